package com.alnora.myapartment.survey;

import java.io.Serializable;

/**
 * One survey of the list. It travels to SurveySubmitionActivity and back in a Bundle, which marks
 * it done after a successful submit.
 */
public class SurveyListitem implements Serializable {

    private int surveyId;
    private String surveyTitle;
    private String surveyDescription;
    /**
     * Epoch milliseconds as decimal text; "-1" means no date.
     */
    private String surveyStartDate;
    /**
     * 0 while the user has not taken the survey, 1 after.
     */
    private int isSurveyDone;

    public SurveyListitem(int surveyId, String surveyTitle, String surveyDescription, String surveyStartDate, int isSurveyDone) {
        this.surveyId = surveyId;
        this.surveyTitle = surveyTitle;
        this.surveyDescription = surveyDescription;
        this.surveyStartDate = surveyStartDate;
        this.isSurveyDone = isSurveyDone;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }

    public String getSurveyStartDate() {
        return surveyStartDate;
    }

    public int getIsSurveyDone() {
        return isSurveyDone;
    }

    public void setIsSurveyDone(int isSurveyDone) {
        this.isSurveyDone = isSurveyDone;
    }
}
