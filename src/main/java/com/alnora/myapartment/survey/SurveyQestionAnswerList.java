/*
 * Holds one survey question as received (type id, text, id and answer options as a raw string)
 * plus the user's answer state for it. The question fields are set only by the constructor, while
 * answer text, submit flag, radio state, bound View and parsed JSONArray change through setters.
 * The class is Serializable, but the transient View and JSONArray are skipped and come back null
 * after deserialization.
 */
package com.alnora.myapartment.survey;

import android.view.View;

import java.io.Serializable;

import org.json.JSONArray;

public class SurveyQestionAnswerList implements Serializable {

    private int answerTypeEnumId;
    private String questionText;
    private int surveyQuestionId;
    private String answerOfQArray;
    /**
     * Starts as an empty string, not null, so it can be read before any answer is stored.
     */
    private String user_answer = "";
    private boolean answer_submited = false;
    private transient View view = null;
    private boolean radiobtn = false;
    /**
     * Stays 0 until a radio button id is stored with setRadio_btnid.
     */
    private int radio_btnid = 0;
    private transient JSONArray jsonArray_answer;

    /**
     * answerOfQArray is kept as the raw string; jsonArray_answer is not built from it here and
     * stays null until setJsonArray_answer is called.
     */
    public SurveyQestionAnswerList(int answerTypeEnumId, String answerOfQArray, String questionText, int surveyQuestionId){
       this.answerTypeEnumId = answerTypeEnumId;
       this.answerOfQArray = answerOfQArray;
       this.questionText = questionText;
       this.surveyQuestionId = surveyQuestionId;
   }

    public int getAnswerTypeEnumId() {
        return this.answerTypeEnumId;
    }


    public String getQuestionText() {
        return this.questionText;
    }


    public int getSurveyQuestionId() {
        return this.surveyQuestionId;
    }

    public String getAnswerOfQArray() {
        return this.answerOfQArray;
    }

    public String getUser_answer() {
        return user_answer;
    }

    public void setUser_answer(String user_answer) {
        this.user_answer = user_answer;
    }

    public boolean isAnswer_submited() {
        return answer_submited;
    }

    public void setAnswer_submited(boolean answer_submited) {
        this.answer_submited = answer_submited;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public JSONArray getJsonArray_answer() {
        return jsonArray_answer;
    }

    public void setJsonArray_answer(JSONArray jsonArray_answer) {
        this.jsonArray_answer = jsonArray_answer;
    }

    public boolean isRadiobtn() {
        return radiobtn;
    }

    public void setRadiobtn(boolean radiobtn) {
        this.radiobtn = radiobtn;
    }

    public int getRadio_btnid() {
        return radio_btnid;
    }

    public void setRadio_btnid(int radio_btnid) {
        this.radio_btnid = radio_btnid;
    }
}
