/*
 * Robolectric tests of the survey flow, driven through the screens as a resident uses them. The
 * helpers chain in this order: openSurveys logs in and opens the list from the home menu,
 * surveyList waits for its rows, open taps a row and builds the SurveySubmitionActivity it starts
 * for a result, start leaves the intro screen, and answerChoices answers the choice questions and
 * submits. open keeps the started intent in surveyIntent so a test can later hand the survey's
 * result back to the list. Assertions read the server's "surveyResponses" store, the dialogs and
 * snackbars shown, and the list's already-taken marker.
 */
package com.alnora.myapartment.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnora.myapartment.AppTestBase;
import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SurveyTest extends AppTestBase {

    /**
     * Overwritten by every open call, so a test must use it before opening another survey.
     */
    private Intent surveyIntent;

    /** Logs in as a resident and opens the survey list from the home screen's menu. */
    private SurveyListActivity openSurveys() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("resident@example.com", "pass1234")).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_surveys);
        return surveyList(shadowOf(home).getNextStartedActivity());
    }

    private static SurveyListActivity surveyList(Intent intent) {
        // Fails here, with a clear message, if the menu item starts some other activity.
        assertEquals(SurveyListActivity.class.getName(), intent.getComponent().getClassName());
        SurveyListActivity list = Robolectric.buildActivity(SurveyListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits until two rows are laid out, so callers can tap a row at once.
        waitFor(() -> rows.getChildCount() == 2);
        return list;
    }

    /** Taps a row and opens the survey screen it starts. */
    private SurveySubmitionActivity open(SurveyListActivity list, int row) {
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Request code 10 is also the result code the survey sets and the first test hands back to
        // the list.
        assertEquals(10, started.requestCode);
        surveyIntent = started.intent;
        return Robolectric.buildActivity(SurveySubmitionActivity.class, surveyIntent).setup().get();
    }

    private static TextView text(SurveySubmitionActivity survey, int id) {
        return survey.findViewById(id);
    }

    /** Taps "Start Survey" and waits for the first question. */
    private static void start(SurveySubmitionActivity survey) {
        // Before the survey starts, the previous button is labelled "Start Survey"; once the first
        // question loads, the next button turns visible.
        assertEquals("Start Survey", text(survey, R.id.previous_btn).getText().toString());
        text(survey, R.id.previous_btn).performClick();
        waitFor(() -> text(survey, R.id.next_btn).getVisibility() == View.VISIBLE);
    }

    /** Answers the Amenities survey's radio and check box questions from its first question on. */
    private static void answerChoices(SurveySubmitionActivity survey) {
        // The first tap leaves question 1, so any text answer must be typed before this helper
        // runs.
        TextView next = text(survey, R.id.next_btn);
        next.performClick();
        assertEquals("Q.2 -", text(survey, R.id.question_number).getText().toString());
        RadioGroup radio = find(survey.findViewById(R.id.radioboxtype_answer_layout), RadioGroup.class);
        // Picks the second option, which the first test expects to be stored as answer id 122.
        radio.getChildAt(1).performClick();
        next.performClick();
        // The check boxes sit inside the layout's first child, not in the layout itself.
        ViewGroup boxes = (ViewGroup) ((ViewGroup) survey.findViewById(R.id.checkboxtype_answer_layout)).getChildAt(0);
        boxes.getChildAt(0).performClick();
        // Ticks the first and third boxes, stored as [131,133] in the first test.
        boxes.getChildAt(2).performClick();
        // On the last question the next button reads "Submit", so this tap sends the answers.
        assertEquals("Submit", next.getText().toString());
        next.performClick();
    }

    @Test
    public void residentTakesASurveyFromTheList() {
        SurveyListActivity list = openSurveys();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals("Amenities", ((TextView) rows.getChildAt(0).findViewById(R.id.survey_title)).getText().toString());
        SurveySubmitionActivity survey = open(list, 0);
        start(survey);
        assertEquals("What should we improve first?", text(survey, R.id.question_text).getText().toString());
        // Answers question 1, which answerChoices then leaves with its first tap.
        find(survey.findViewById(R.id.texttype_answer_layout), EditText.class).setText("More benches");
        answerChoices(survey);
        AlertDialog done = (AlertDialog) waitForDialog("Your survey submited successfully");
        JsonObject stored = server.store.list("surveyResponses").get(0).getAsJsonObject();
        // 4 is the logged-in resident's person id in the test data.
        assertEquals(4, stored.get("personId").getAsInt());
        // The text answer is sent as answerText; choice answers are sent as a JSON array of option
        // ids written as a string.
        assertEquals("[{\"questionId\":11,\"answerText\":\"More benches\"},{\"questionId\":12,\"answers\":\"[122]\"},"
                + "{\"questionId\":13,\"answers\":\"[131,133]\"}]", stored.get("answers").toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(survey::isFinishing);
        assertEquals(10, shadowOf(survey).getResultCode());

        // the row comes back answered, and the stand-in lists the survey as taken
        shadowOf(list).receiveResult(surveyIntent, 10, shadowOf(survey).getResultIntent());
        // After the result arrives, the list shows row 0 as already taken.
        assertEquals(View.VISIBLE, open(list, 0).findViewById(R.id.survey_alreadytaken).getVisibility());
        // A fresh list, built without the menu, reloads from the server, so this shows the server
        // also records the survey as taken.
        SurveyListActivity reloaded = surveyList(new Intent(context, SurveyListActivity.class));
        assertEquals(View.VISIBLE, open(reloaded, 0).findViewById(R.id.survey_alreadytaken).getVisibility());
    }

    @Test
    public void anUnansweredQuestionStopsTheSubmit() {
        SurveySubmitionActivity survey = open(openSurveys(), 0);
        start(survey);
        // Question 1 is left empty here, so the submit is refused.
        answerChoices(survey);
        waitForSnackbar(survey, "Please complete all the questions before submitting the survey.");
        assertEquals(0, server.store.list("surveyResponses").size());
    }

    @Test
    public void startingASurveyWhoseQuestionsFailedToLoadTriesAgain() {
        SurveyListActivity list = openSurveys();
        // Removing survey 1 from the server makes loading its questions fail.
        JsonObject amenities = server.store.find("surveys", "surveyId", 1);
        server.store.list("surveys").remove(amenities);
        SurveySubmitionActivity survey = open(list, 0);
        // Taps the button directly, because start would wait for a question that never appears.
        text(survey, R.id.previous_btn).performClick();
        waitForSnackbar(survey, "Server not reachable. Please check your internet connectivity or try after sometime.");
        // The intro stays on screen, so the user can tap Start again.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.survey_information).getVisibility());

        server.store.list("surveys").add(amenities);
        // The same activity reloads the questions on the second tap, now that the survey is back.
        start(survey);
        assertEquals("What should we improve first?", text(survey, R.id.question_text).getText().toString());
    }
}
