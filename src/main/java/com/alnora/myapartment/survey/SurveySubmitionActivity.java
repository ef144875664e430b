/*
 * Runs one survey for the user, from an intro screen through one question at a time to submission.
 * The launch intent carries a serialized SurveyListitem whose done flag picks between a "Start
 * Survey" intro and an already-taken notice. Pressing start posts the survey id to the server, and
 * each returned question becomes a SurveyQestionAnswerList entry shown by swapping a text, radio
 * or checkbox view into its container. The shared index position drives the view builders, the
 * button labels and the answer recording that runs before every move. Submit validates all entries
 * into a JSON array and posts it, and on success a dialog returns the item marked done through
 * setResult.
 */
package com.alnora.myapartment.survey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.alnora.myapartment.R;
import com.alnora.myapartment.data.ApartmentContract;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.Utility;
import com.alnora.myapartment.welcomescreens.WelcomeScreen;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
This class shows all survey questions one by one.
It also loads the survey questions from the server and sends the survey answers to the server.
 */
public class SurveySubmitionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key used both for the outer intent extra and for the SurveyListitem entry inside that
     * extra's Bundle. showMessageDialog reads the same nested bundle back with this key when it
     * builds the result intent.
     */
    public static String EXTRA_SURVEY_LIST = "extrasurveyList";
    /**
     * Key for the caller's list index. It travels inside the nested bundle and is put back
     * unchanged into the result intent, so the caller can tell which row to update.
     */
    public static String EXTRA_CLICKED_ITEM_POSITION = "clickedItemPosition";
    /**
     * Index into surveyQestionAnswerLists of the question on screen. Every view builder and
     * setAnserInJsonArray read the entry at this index, and onClick moves it by one before
     * redrawing.
     */
    int position;
    /**
     * These TextViews serve as buttons, and onClick decides what next_btn does from its current
     * label. Changing a label therefore changes behavior: "Submit" submits, and anything else
     * advances.
     */
    private TextView previous_btn, next_btn;
    /**
     * Default preferences, assigned in onCreate. Both network tasks read the selected server index
     * from it in the background, so it must be set before either task starts.
     */
    SharedPreferences sharedPreferences;
    /**
     * The three answer containers each hold one question's answer view at a time and are swapped
     * by setUIView. survey_information is the intro block, question_answerlayout wraps the
     * question, and linearLayout is hidden once the survey is already done.
     */
    private LinearLayout linearLayout,
            texttype_answer_layout,
            checkboxtype_answer_layout,
            radioboxtype_answer_layout,
            survey_information,
            question_answerlayout;
    private AppCompatTextView survey_title, question_number, survey_description, questionText;
    /**
     * This is true until "Start Survey" is pressed, and again when no questions arrive. Both the
     * previous-button logic and the back-key confirmation depend on it.
     */
    boolean falg_surveystart = true;
    /**
     * One entry per fetched question, in server order. Each entry also keeps the answer view built
     * for it, so text and checkbox answers survive moving back and forth.
     */
    List<SurveyQestionAnswerList> surveyQestionAnswerLists = new ArrayList<>();
    /**
     * Read from the intent in onCreate. Its survey id is what GetSurveyDetail sends to fetch the
     * questions.
     */
    SurveyListitem survey_listitem = null;
    /**
     * Copied from the item in onCreate. 0 leads to the intro with a start button, while any other
     * value shows the already-taken notice with both buttons hidden.
     */
    int isSurveyDone = 0;
    /**
     * Rebuilt by validation on each submit attempt with one object per question. Its string form
     * becomes the "response" field posted by SendSurveyDetail.
     */
    JSONArray answersJsonArray = new JSONArray();
    /**
     * Set while the list is still empty, so it starts at -1. onClick reassigns it on every next
     * press, and setUIActionButton uses its own local of the same name instead.
     */
    int size = surveyQestionAnswerLists.size() - 1;
    /**
     * The edit text of the text question shown most recently. setAnserInJsonArray reads its text,
     * so it must be the view of the entry at position when a text answer is recorded.
     */
    AppCompatEditText appCompatEditText = null;

    //starting point of  SurveySubmitionActivity
    public static void launch(Context context, SurveyListitem surveyListitem, int clickedItemPosition) {
        // The context is cast to Activity so the screen can be started for a result. Request code
        // 10 matches the result code set when the success dialog closes.
        Intent intent = getLaunchIntent(context, surveyListitem, clickedItemPosition);
        ((Activity) context).startActivityForResult(intent, 10);
    }

    /**
     * Stores the item and the index in a nested Bundle under EXTRA_SURVEY_LIST rather than as
     * top-level extras. onCreate and the success dialog read it back with getBundleExtra under
     * that key, so the two must stay in step. The item has to be Serializable for putSerializable.
     */
    public static Intent getLaunchIntent(Context context, SurveyListitem surveyListitem, int clickedItemPosition) {
        Intent intent = new Intent(context, SurveySubmitionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SURVEY_LIST, surveyListitem);
        bundle.putInt(EXTRA_CLICKED_ITEM_POSITION, clickedItemPosition);
        intent.putExtra(EXTRA_SURVEY_LIST, bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_submition);
        // Set before any listener is attached, because both background tasks read the server index
        // from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The views must be looked up before the intent data is applied, since the title and
        // description views are written a few lines below.
        inItIntitilizedView();
        Intent intent = getIntent();
        // Without the extra, survey_listitem stays null and isSurveyDone keeps its default of 0,
        // so the intro branch below is taken.
        if (intent != null && intent.hasExtra(EXTRA_SURVEY_LIST)) {
            Bundle bundle = intent.getBundleExtra(EXTRA_SURVEY_LIST);
            if (bundle != null) {
                survey_listitem = (SurveyListitem) bundle.getSerializable(EXTRA_SURVEY_LIST);
                // This flag alone chooses between the two screen setups that follow.
                isSurveyDone = survey_listitem.getIsSurveyDone();
                String survey_title1 = survey_listitem.getSurveyTitle();
                String survey_description = survey_listitem.getSurveyDescription();
                // "this." is needed because the local strings above share their names with the
                // view fields.
                this.survey_title.setText(survey_title1);
                this.survey_description.setText(survey_description);
                getSupportActionBar().setTitle(survey_title1);


            }
        }
        previous_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);

        // Survey not yet taken: the intro with title and description shows, previous_btn is
        // relabeled "Start Survey", and next_btn is hidden and made unclickable until the
        // questions load.
        if (isSurveyDone == 0) {
            survey_information.setVisibility(View.GONE);
            findViewById(R.id.survey_alreadytaken).setVisibility(View.GONE);
            survey_information.setVisibility(View.VISIBLE);
            question_answerlayout.setVisibility(View.GONE);
            previous_btn.setVisibility(View.VISIBLE);
            previous_btn.setText("Start Survey");
            next_btn.setVisibility(View.GONE);
            next_btn.setClickable(false);
            next_btn.setText("");
        } else {
            // Already taken: only the intro and the already-taken notice stay visible. The buttons
            // and the bottom linearLayout are hidden, so no fetch can start from this screen.
            String survey_title = survey_listitem.getSurveyTitle();
            String survey_description = survey_listitem.getSurveyDescription();
            this.survey_title.setText(survey_title);
            this.survey_description.setText(survey_description);
            getSupportActionBar().setTitle(survey_title);
            survey_information.setVisibility(View.VISIBLE);
            question_answerlayout.setVisibility(View.GONE);
            findViewById(R.id.survey_alreadytaken).setVisibility(View.VISIBLE);
            previous_btn.setVisibility(View.GONE);
            next_btn.setVisibility(View.GONE);
            previous_btn.setOnClickListener(this);
            next_btn.setOnClickListener(this);
            linearLayout.setVisibility(View.GONE);
        }


    }

    //initilized the view
    private void inItIntitilizedView() {
        // Called once from onCreate, before any listener can fire. Every id must exist in
        // activity_survey_submition for the later casts and calls to work.
        texttype_answer_layout = (LinearLayout) findViewById(R.id.texttype_answer_layout);
        checkboxtype_answer_layout = (LinearLayout) findViewById(R.id.checkboxtype_answer_layout);
        radioboxtype_answer_layout = (LinearLayout) findViewById(R.id.radioboxtype_answer_layout);
        survey_information = (LinearLayout) findViewById(R.id.survey_information);
        question_answerlayout = (LinearLayout) findViewById(R.id.question_answerlayout);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        survey_title = (AppCompatTextView) findViewById(R.id.survey_title);
        survey_description = (AppCompatTextView) findViewById(R.id.survey_description);
        questionText = (AppCompatTextView) findViewById(R.id.question_text);
        previous_btn = (TextView) findViewById(R.id.previous_btn);
        next_btn = (TextView) findViewById(R.id.next_btn);
        question_number = (AppCompatTextView) findViewById(R.id.question_number);
    }

    /**
     * Sets button labels, visibility and clickability from position and the last index, which is
     * the count minus one. A first chain also swaps the intro for the question layout, and a
     * second chain then overrides the buttons alone. With three questions (size 2): position 0
     * ends with Next only, 1 with Previous and Next, and 2 with Previous and Submit. With two
     * questions (size 1), the first branch sets Submit at position 0, but the second chain's
     * position-0 branch replaces it with Next.
     */
    private void setUIActionButton() {
        // This local hides the field of the same name, so the field's value is not used here.
        int size = surveyQestionAnswerLists.size() - 1;
        if (position == 0 && size == 1) {
            previous_btn.setText("");
            previous_btn.setVisibility(View.GONE);
            previous_btn.setClickable(false);
            next_btn.setText("Submit");
            next_btn.setVisibility(View.VISIBLE);
            next_btn.setClickable(true);
            survey_information.setVisibility(View.GONE);
            question_answerlayout.setVisibility(View.VISIBLE);
        } else if (position == 0) {
            previous_btn.setText("");
            previous_btn.setVisibility(View.GONE);
            previous_btn.setClickable(false);
            next_btn.setText("Next");
            next_btn.setClickable(true);
            next_btn.setVisibility(View.VISIBLE);
            survey_information.setVisibility(View.GONE);
            question_answerlayout.setVisibility(View.VISIBLE);
        } else if (size == position) {
            previous_btn.setText("Previous");
            previous_btn.setVisibility(View.VISIBLE);
            next_btn.setText("Submit");
            next_btn.setVisibility(View.VISIBLE);
            survey_information.setVisibility(View.GONE);
            question_answerlayout.setVisibility(View.VISIBLE);
        } else if (!falg_surveystart && position == 0 && position == size - 1) {
            falg_surveystart = false;
            previous_btn.setText("");
            previous_btn.setClickable(false);
            next_btn.setText("Submit");
            previous_btn.setVisibility(View.GONE);
            next_btn.setVisibility(View.VISIBLE);
            survey_information.setVisibility(View.GONE);
            question_answerlayout.setVisibility(View.VISIBLE);
        } else if ((position != 0 && position != size) && !falg_surveystart) {
            previous_btn.setText("Previous");
            previous_btn.setClickable(true);
            next_btn.setText("Next");
            next_btn.setClickable(true);
            next_btn.setVisibility(View.VISIBLE);
            previous_btn.setVisibility(View.VISIBLE);
            survey_information.setVisibility(View.GONE);
            question_answerlayout.setVisibility(View.VISIBLE);
        }
        // The second chain runs on every call and has the final say on the buttons. It decides
        // from size and position alone, ignoring the start flag. With one question (size 0,
        // position 0) it leaves only a Submit button.
        if ((size == 0) && position == size) {
            previous_btn.setText("");
            previous_btn.setClickable(false);
            next_btn.setText("Submit");
            next_btn.setVisibility(View.VISIBLE);
            next_btn.setClickable(true);
            previous_btn.setVisibility(View.GONE);
        } else if (size > 0 && (position != 0) && size == position) {
            previous_btn.setText("Previous");
            previous_btn.setClickable(true);
            next_btn.setText("Submit");
            next_btn.setVisibility(View.VISIBLE);
            next_btn.setClickable(true);
            previous_btn.setVisibility(View.VISIBLE);
        } else if (size > 0 && (position == 0)) {
            previous_btn.setText("");
            previous_btn.setClickable(false);
            next_btn.setText("Next");
            next_btn.setVisibility(View.VISIBLE);
            next_btn.setClickable(true);
            previous_btn.setVisibility(View.GONE);
        } else if (size > 0 && size != position) {
            previous_btn.setText("Previous");
            previous_btn.setClickable(true);
            next_btn.setText("Next");
            next_btn.setVisibility(View.VISIBLE);
            next_btn.setClickable(true);
            previous_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the container for the type id (1 text, 2 radio, 3 checkbox) and fills it for the
     * entry at position. Any other id changes nothing, so the previous question's container stays
     * as it was. It touches different views from setUIActionButton, so the order of the two calls
     * in onClick does not matter.
     */
    private void setUIView(int answerTypeEnumId) {
        switch (answerTypeEnumId) {
            case 1:
                texttype_answer_layout.setVisibility(View.VISIBLE);
                checkboxtype_answer_layout.setVisibility(View.GONE);
                radioboxtype_answer_layout.setVisibility(View.GONE);
                setEdittext();
                break;
            case 2:
                texttype_answer_layout.setVisibility(View.GONE);
                checkboxtype_answer_layout.setVisibility(View.GONE);
                radioboxtype_answer_layout.setVisibility(View.VISIBLE);
                setRadioButton();
                break;
            case 3:
                texttype_answer_layout.setVisibility(View.GONE);
                checkboxtype_answer_layout.setVisibility(View.VISIBLE);
                radioboxtype_answer_layout.setVisibility(View.GONE);
                setCheckBoxtype();
                break;

        }
    }

    /**
     * Builds the edit text once per question and caches it on the entry; later visits reattach
     * that same view, so typed text survives navigation. Both branches point the shared
     * appCompatEditText at this question's view, which setAnserInJsonArray reads afterwards.
     */
    private void setEdittext() {
        SurveyQestionAnswerList surveyQestionAnswerList = surveyQestionAnswerLists.get(position);
        questionText.setText(surveyQestionAnswerList.getQuestionText());
        if (surveyQestionAnswerList.getView() == null) {
            TableRow.LayoutParams signature_pad_description_params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            // Detaches the previous question's edit text before adding the new one. A View can
            // have only one parent, so this container holds just the current question's field.
            texttype_answer_layout.removeAllViews();
            appCompatEditText = new AppCompatEditText(this);
            appCompatEditText.setHint("Write your answer");// set the hint text
            appCompatEditText.setLayoutParams(signature_pad_description_params);
            // The multi-line flag lets a long answer wrap over several lines.
            appCompatEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            appCompatEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // This second call replaces the first, so the keyboard action ends up as Next.
            appCompatEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            appCompatEditText.setPadding(20, 16, 16, 16);

            texttype_answer_layout.addView(appCompatEditText);
            surveyQestionAnswerList.setView(appCompatEditText);
            // The entry was already changed in place through the reference from get, and set
            // stores the same object back.
            surveyQestionAnswerLists.set(position, surveyQestionAnswerList);
        } else {
            // Removing first also detaches this cached view if it is still the current child.
            // addView would throw IllegalStateException on a view that already has a parent.
            texttype_answer_layout.removeAllViews();
            questionText.setText(surveyQestionAnswerList.getQuestionText());
            appCompatEditText = (AppCompatEditText) surveyQestionAnswerList.getView();
            texttype_answer_layout.addView(appCompatEditText);
            surveyQestionAnswerList.setView(appCompatEditText);
            surveyQestionAnswerLists.set(position, surveyQestionAnswerList);
        }
    }

    /**
     * Once a fetch has started or questions are showing for a survey not yet taken, back asks for
     * confirmation. Otherwise it closes at once.
     */
    @Override
    public void onBackPressed() {

        if (isSurveyDone == 0 && !falg_surveystart) {
            showMessageDialogAlert(this);
        } else {
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {

                // The toolbar up arrow follows the same rule as the back key, so both exits behave
                // alike.
                if (isSurveyDone == 0 && !falg_surveystart) {
                    showMessageDialogAlert(this);
                } else {
                    finish();
                }
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a vertical LinearLayout of checkboxes from the question's answerOfQArray JSON. Each
     * box is tagged with its answerId as an Integer, which is what the recording and validation
     * methods read back. The layout is built only on the first visit and cached on the entry, so
     * checked boxes persist on later visits.
     */
    private void setCheckBoxtype() {
        SurveyQestionAnswerList surveyQestionAnswerList = surveyQestionAnswerLists.get(position);
        questionText.setText(surveyQestionAnswerList.getQuestionText());
        if (surveyQestionAnswerList.getView() == null) {
            try {
                // If the stored string or any option fails to parse, the exception is only printed
                // and no layout is cached for the question.
                JSONArray jsonArray = new JSONArray(surveyQestionAnswerList.getAnswerOfQArray());
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                checkboxtype_answer_layout.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    AppCompatCheckBox appCompatCheckBox = new AppCompatCheckBox(this);
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int id = jsonObject.getInt("answerId");
                    String text = jsonObject.getString("answerText");
                    appCompatCheckBox.setText(text);
                    appCompatCheckBox.setTag(id);
                    appCompatCheckBox.setPadding(16, 12, 16, 16);
                    appCompatCheckBox.setTextSize(16f);
                    linearLayout.addView(appCompatCheckBox);
                }
                checkboxtype_answer_layout.addView(linearLayout);
                surveyQestionAnswerList.setView(linearLayout);
                surveyQestionAnswerLists.set(position, surveyQestionAnswerList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Reattaches the cached layout, keeping whatever boxes were checked earlier.
            checkboxtype_answer_layout.removeAllViews();
            LinearLayout linearLayout = (LinearLayout) surveyQestionAnswerList.getView();
            checkboxtype_answer_layout.addView(linearLayout);
            surveyQestionAnswerList.setView(linearLayout);
            surveyQestionAnswerLists.set(position, surveyQestionAnswerList);
        }
    }

    /**
     * Unlike the other two builders, this creates a new RadioGroup on every visit. It re-checks
     * the button whose tag equals the stored radio id, so the selection survives navigation
     * through that id rather than through a cached view.
     */
    private void setRadioButton() {

        final SurveyQestionAnswerList surveyQestionAnswerList = surveyQestionAnswerLists.get(position);
        questionText.setText(surveyQestionAnswerList.getQuestionText());
        // Final so the listener added after the try block can capture it.
        final RadioGroup radioGroup = new RadioGroup(this);
        try {
            JSONArray jsonArray = new JSONArray(surveyQestionAnswerList.getAnswerOfQArray());
            radioboxtype_answer_layout.removeAllViews();
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < jsonArray.length(); i++) {
                AppCompatRadioButton appCompatRadioButton = new AppCompatRadioButton(this);
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Log.e("JSONObject", jsonArray.getJSONObject(i).toString());
                int id = jsonObject.getInt("answerId");
                String text = jsonObject.getString("answerText");
                appCompatRadioButton.setText(text);
                appCompatRadioButton.setTag(id);
                appCompatRadioButton.setPadding(16, 12, 16, 16);
                appCompatRadioButton.setTextSize(16f);
                radioGroup.addView(appCompatRadioButton);
                // Clears the picked flag for each option; only the listener below sets it true
                // again, when the user actually picks.
                surveyQestionAnswerList.setRadiobtn(false);
                // Restores an earlier pick: for options with ids 5, 6 and 7 and a stored id of 6,
                // only the second button is checked.
                if (surveyQestionAnswerList.getRadio_btnid() == id) {
                    appCompatRadioButton.setChecked(true);
                }
            }
            radioboxtype_answer_layout.setVisibility(View.VISIBLE);
            radioboxtype_answer_layout.removeAllViews();
            surveyQestionAnswerList.setView(radioGroup);
            radioboxtype_answer_layout.addView(radioGroup);
            surveyQestionAnswerLists.set(position, surveyQestionAnswerList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is attached after the restoring setChecked calls above, so restoring a
        // selection does not fire it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The group is attached to the activity's layout by now, so findViewById can
                // locate the checked button by its id.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) findViewById(selectedId);
                surveyQestionAnswerList.setRadiobtn(true);
                // Stores the answerId from the tag rather than the view id, because the buttons
                // get their view ids at runtime and are recreated on every visit.
                surveyQestionAnswerList.setRadio_btnid((Integer) radioButton.getTag());
                surveyQestionAnswerLists.set(position, surveyQestionAnswerList);
                Log.e("answerId", radioButton.getTag() + "");
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // Refreshes the field from the current list size on each press.
                size = surveyQestionAnswerLists.size() - 1;
                // The label written by setUIActionButton decides between submitting and advancing.
                if (next_btn.getText().toString().equalsIgnoreCase("Submit")) {
                    // Records the answer on screen first, so the last question's text or choice is
                    // stored before validation reads the entries.
                    setAnserInJsonArray();

                    if (validation()) {
                        // SendSurveyDetail is abstract, so an empty anonymous subclass is what
                        // gets executed.
                        new SendSurveyDetail() {
                        }.execute(answersJsonArray.toString());
                    }
                } else {
                    // Recording must come before the increment, because setAnserInJsonArray reads
                    // the entry at position.
                    setAnserInJsonArray();
                    position++;
                    // The shown number is one-based: position 0 displays "Q.1 -".
                    question_number.setText("Q." + (position + 1) + " -");
                    setUIView(surveyQestionAnswerLists.get(position).getAnswerTypeEnumId());
                    setUIActionButton();
                }
                break;
            case R.id.previous_btn:
                // The previous button doubles as the "Start Survey" button while the intro is
                // shown. The flag is cleared before the fetch and set again when no questions
                // arrive, so this branch runs until they load and back presses ask for
                // confirmation from then on.
                if (position == 0 && falg_surveystart) {
                    falg_surveystart = false;
                    previous_btn.setText("Start Survey");
                    // The survey id is sent as a string. The question list is filled and the first
                    // question drawn only in the task's onPostExecute.
                    new GetSurveyDetail() {
                    }.execute(String.valueOf(survey_listitem.getSurveyId()));
                } else {
                    // As with next, the current answer is saved before position moves back.
                    setAnserInJsonArray();
                    position--;
                    question_number.setText("Q." + (position + 1) + " -");
                    setUIActionButton();
                    setUIView(surveyQestionAnswerLists.get(position).getAnswerTypeEnumId());
                }

        }
    }


    /**
     * Copies the answer on screen into the entry at position and sets its answer_submited flag.
     * Text answers come from the shared edit text, the radio answer becomes a one-element JSON
     * array of the stored id, and checkbox answers become a JSON array of the checked tags.
     * answersJsonArray is not touched here; validation builds it.
     */
    private void setAnserInJsonArray() {
        SurveyQestionAnswerList surveyQestionAnswerList = surveyQestionAnswerLists.get(position);
        switch (surveyQestionAnswerList.getAnswerTypeEnumId()) {
            case 1:
                // Text is trimmed, and a blank answer counts as unanswered while leaving any
                // earlier user_answer in place.
                if (appCompatEditText != null && !appCompatEditText.getText().toString().trim().isEmpty()) {
                    surveyQestionAnswerList.setUser_answer(appCompatEditText.getText().toString().trim());
                    surveyQestionAnswerList.setAnswer_submited(true);
                } else {
                    surveyQestionAnswerList.setAnswer_submited(false);
                }
                surveyQestionAnswerLists.set(position, surveyQestionAnswerList);
                break;
            case 2:
                surveyQestionAnswerList = surveyQestionAnswerLists.get(position);
                try {
                    JSONArray jsonArray = new JSONArray(surveyQestionAnswerList.getAnswerOfQArray());
                    // Compares every option with the stored radio id. For options 5, 6 and 7 with
                    // a stored id of 6, user_answer becomes "[6]".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int answerid = jsonObject.getInt("answerId");
                        // this answer is the selected radio button
                        if (surveyQestionAnswerList.getRadio_btnid() == answerid) {
                            JSONArray radio_array = new JSONArray();
                            radio_array.put(answerid);
                            surveyQestionAnswerLists.get(position).setUser_answer(radio_array.toString());
                            surveyQestionAnswerList.setAnswer_submited(true);
                        } else {
                            surveyQestionAnswerList.setAnswer_submited(false);
                        }
                        surveyQestionAnswerLists.set(position, surveyQestionAnswerList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Checkboxes are read only when the entry already has a user_answer. The first
                // child of the checkbox container is this question's cached layout while it is on
                // screen.
                if (surveyQestionAnswerList.getUser_answer() != null) {
                    JSONArray jsonArray = new JSONArray();
                    LinearLayout linearLayout = (LinearLayout) checkboxtype_answer_layout.getChildAt(0);
                    boolean flag = true;
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
                        if (checkBox.isChecked()) {
                            // The Integer tag goes through String and Integer.valueOf to become
                            // the numeric id. With boxes tagged 3 and 8 checked, the array reads
                            // "[3,8]".
                            jsonArray.put(Integer.valueOf(String.valueOf(checkBox.getTag())));
                            flag = false;
                        }
                    }
                    if (!flag) {
                        surveyQestionAnswerList.setView(linearLayout);
                        checkboxtype_answer_layout.removeAllViews();
                        checkboxtype_answer_layout.addView(linearLayout);
                        surveyQestionAnswerLists.get(position).setUser_answer(jsonArray.toString());
                        surveyQestionAnswerList.setAnswer_submited(true);
                    } else {
                        surveyQestionAnswerList.setAnswer_submited(false);
                    }
                } else {
                    surveyQestionAnswerList.setAnswer_submited(false);
                }
                break;
        }
    }


    //It send all survey question id and related answers to server
    abstract class SendSurveyDetail extends AsyncTask<String, Void, String> {
        /**
         * Per-task state: the progress dialog made in onPreExecute is dismissed in onPostExecute,
         * and result holds the body read in the background.
         */
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(
                    SurveySubmitionActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            // Only outside touches are blocked here, so the back key can still dismiss this
            // dialog, unlike the one in GetSurveyDetail.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            result = null;
            // Preference index of the chosen base URL, defaulting to 0. The save-response path
            // from Utility is appended to it.
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            String url = Utility.URLList[selectedUrlPosition].concat(Utility.saveResponse());

            try {

                // The session id is sent twice: as the Cookie header and as the sessionId form
                // field.
                String jsession_id = Utility.getPreferredSessionId(SurveySubmitionActivity.this);
                URL apiUrl = new URL(url);
                urlConnection = (HttpURLConnection) apiUrl.openConnection();
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Cookie", jsession_id);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Utility.getQuery encodes these fields as the form body. "response" carries the
                // answers array string passed to execute.
                ContentValues contentValues = new ContentValues();
                contentValues.put("sessionId", jsession_id);
                contentValues.put("response", strings[0]);

                // setDoOutput(true) makes this a request with a body. Writing and closing the
                // stream sends the form before the response is read.
                OutputStream out = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(out, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                out.close();
                urlConnection.connect();

                // The body is read line by line with a newline after each line; the JSON parser
                // later skips that whitespace.
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream, "iso-8859-1"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.d("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {

            } catch (IOException ioe) {
                ioe.printStackTrace();

            } catch (NullPointerException npe) {

            } finally {
                // The connection is released on success and after any caught failure. On failure
                // result stays null, so onPostExecute only dismisses the dialog.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }
            return result;
        }

        /**
         * The reply is nested: the outer object's "result" is itself a JSON string that is parsed
         * again, and its "response" field gives the status. For example,
         * {"result":"{\"response\":\"success\"}"} takes the success branch.
         */
        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            JSONObject jsonObject = null;
            try {

                if (jsonResponse != null) {
                    jsonObject = new JSONObject(jsonResponse);
                    String result = jsonObject.getString("result");
                    jsonObject = new JSONObject(result);
                    String responseStatus = jsonObject.getString("response");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        // The dialog's close button is what returns the item, marked done, to the
                        // caller.
                        showMessageDialog(SurveySubmitionActivity.this, "Your survey submited successfully");
                        // If the server reports a roleId different from the one stored on the
                        // device, LogOut is started.
                        if (jsonObject.has("roleId") && jsonObject.getInt("roleId") != Utility.getRoleId(SurveySubmitionActivity.this)) {
                            new LogOut(SurveySubmitionActivity.this, false);
                        }
                    } else if (responseStatus.equalsIgnoreCase("alreadyResponded")) {
                        // Uses the same dialog, so the caller's item is marked done on close in
                        // this case too.
                        showMessageDialog(SurveySubmitionActivity.this, "Survey already done");
                    } else if (responseStatus.equalsIgnoreCase("failure")) {
                        // a failure response needs no action
                    } else if (responseStatus.equalsIgnoreCase("logout")) {
                        // A logout status clears the stored user, role, session, login status and
                        // user info, resets the token flag, deletes the complaint book rows, and
                        // opens the welcome screen.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SurveySubmitionActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        SurveySubmitionActivity.this.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI,
                                null,
                                null);
                        WelcomeScreen.launch(SurveySubmitionActivity.this);
                        finish();
                    } else if (responseStatus.equalsIgnoreCase("roleId")) {
                        // A status of "roleId" shows the incomplete-survey message through
                        // Utility's dialog.
                        Utility.showMessageDialog(SurveySubmitionActivity.this, "Please complete all the questions before submitting the survey.");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
            }

            // Runs after every branch, including parse failures, because those exceptions are
            // caught above.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }


    }



    /**
     * Walks the questions in order and adds one object per valid answer to a fresh
     * answersJsonArray. It stops at the first invalid one, shows a Snackbar and returns false. It
     * returns true only if every question passes; an empty list, or any type id other than 1 to 3,
     * yields false.
     */
    private boolean validation() {
        boolean flag = false;
        // Reset on every attempt, so a rejected submit followed by another does not leave
        // duplicate objects in the array.
        answersJsonArray = new JSONArray();
        for (int i = 0; i < surveyQestionAnswerLists.size(); i++) {
            SurveyQestionAnswerList surveyQestionAnswerList = surveyQestionAnswerLists.get(i);
            flag = false;
            int answerTypeEnumId = surveyQestionAnswerList.getAnswerTypeEnumId();
            switch (answerTypeEnumId) {
                case 1:
                    if (validEditTextTypeAnswer(surveyQestionAnswerList)) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    break;
                case 2:
                    if (validRadioTypeAnswer(surveyQestionAnswerList)) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    break;
                case 3:
                    if (validCheckBoxTypeAnswer(surveyQestionAnswerList)) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    break;
            }
            if (!flag) {
                Snackbar.make(findViewById(android.R.id.content), "Please complete all the questions before submitting the survey.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                return flag;
            }
        }


        return flag;
    }

    /**
     * Checks the text in the question's cached view but sends the user_answer saved by
     * setAnserInJsonArray, as {"questionId":id,"answerText":text}. A text question never shown has
     * no view and fails.
     */
    private boolean validEditTextTypeAnswer(SurveyQestionAnswerList surveyQestionAnswerList) {
        AppCompatEditText appCompatEditText = (AppCompatEditText) surveyQestionAnswerList.getView();
        if (appCompatEditText != null && !appCompatEditText.getText().toString().trim().equalsIgnoreCase("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("questionId", surveyQestionAnswerList.getSurveyQuestionId());
                jsonObject.put("answerText", surveyQestionAnswerList.getUser_answer());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            answersJsonArray.put(jsonObject);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-reads the checked boxes from the layout cached when the question was shown. It overwrites
     * user_answer with that array even when nothing is checked ("[]"). A passing answer is sent
     * under "answers" as the array's string form, for example "[3,8]".
     */
    private boolean validCheckBoxTypeAnswer(SurveyQestionAnswerList surveyQestionAnswerList) {
        JSONArray jsonArray = new JSONArray();
        LinearLayout linearLayout = (LinearLayout) surveyQestionAnswerList.getView();
        boolean flag = true;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
            if (checkBox.isChecked()) {
                jsonArray.put(Integer.valueOf(String.valueOf(checkBox.getTag())));
                flag = false;
            }
        }
        surveyQestionAnswerList.setUser_answer(jsonArray.toString());
        if (!flag) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("questionId", surveyQestionAnswerList.getSurveyQuestionId());
                jsonObject.put("answers", surveyQestionAnswerList.getUser_answer());
                answersJsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            surveyQestionAnswerList.setAnswer_submited(false);
            return false;
        }

        return true;
    }

    /**
     * Passes only when the stored radio id matches one of the question's option ids. It then sends
     * the saved user_answer, for example "[6]", under "answers".
     */
    private boolean validRadioTypeAnswer(SurveyQestionAnswerList surveyQestionAnswerList) {
        try {
            JSONArray jsonArray = new JSONArray(surveyQestionAnswerList.getAnswerOfQArray());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int answerid = jsonObject.getInt("answerId");
                String answertext = jsonObject.getString("answerText");
                // this answer is the selected radio button
                if (answerid == surveyQestionAnswerList.getRadio_btnid()) {
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("questionId", surveyQestionAnswerList.getSurveyQuestionId());
                        jsonObject.put("answers", surveyQestionAnswerList.getUser_answer());
                        answersJsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            }
            // Reached only when no option matched, and the method then returns false.
            surveyQestionAnswerList.setAnswer_submited(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    //show alert message after a successful survey submit event
    private void showMessageDialog(Activity context, String message) {
        // The dialog cannot be canceled, so its close button is the only way out. That button
        // rebuilds the item from the launch intent with isSurveyDone set to 1, puts it back with
        // the unchanged index, and finishes with result code 10. A missing window or a null is
        // swallowed, and no dialog shows.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            builder.setMessage(message)
                    .setTitle(getString(R.string.app_name))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.close_btn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = getIntent();
                                    Bundle bundle = intent.getBundleExtra(EXTRA_SURVEY_LIST);
                                    // The item is read back from the launch intent rather than
                                    // from the field, and its done flag is set on that copy.
                                    survey_listitem = (SurveyListitem) bundle.getSerializable(EXTRA_SURVEY_LIST);
                                    int clickedPostion = bundle.getInt(EXTRA_CLICKED_ITEM_POSITION);
                                    survey_listitem.setIsSurveyDone(1);
                                    bundle.putSerializable(EXTRA_SURVEY_LIST, survey_listitem);
                                    bundle.putInt(EXTRA_CLICKED_ITEM_POSITION, clickedPostion);
                                    intent.putExtra(EXTRA_SURVEY_LIST, bundle);
                                    // Result code 10 matches the request code used in launch.
                                    setResult(10, intent);
                                    finish();
                                }
                            });
            builder.create().show();
        } catch (NullPointerException | WindowManager.BadTokenException badTokenException) {
        }
    }


    //download survey questions sand answer details related to slected survey id
    abstract class GetSurveyDetail extends AsyncTask<String, Void, String> {
        /**
         * Same shape as SendSurveyDetail's state: dialog from onPreExecute, body string from
         * doInBackground.
         */
        private InputStream inputStream = null;
        private StringBuilder stringBuilder = null;
        private String result = null;
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(
                    SurveySubmitionActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Also blocks the back key, so the user waits until the questions have loaded or the
            // request has failed.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            result = null;
            int selectedUrlPosition = sharedPreferences.getInt("selectedUrlPosition", 0);
            // Same base-URL choice as the submit task, with the questions-by-survey path appended.
            String url = Utility.URLList[selectedUrlPosition].concat(Utility.getQuestionBySurveyId());

            try {

                String jsession_id = Utility.getPreferredSessionId(SurveySubmitionActivity.this);
                URL apiUrl = new URL(url);
                urlConnection = (HttpURLConnection) apiUrl.openConnection();
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Cookie", jsession_id);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // The survey id string passed to execute is sent as the surveyId form field next
                // to the session id.
                String surveyId = strings[0];
                ContentValues contentValues = new ContentValues();
                contentValues.put("sessionId", jsession_id);
                contentValues.put("surveyId", surveyId);

                OutputStream out = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(out, "UTF-8"));
                writer.write(Utility.getQuery(contentValues));
                writer.flush();
                writer.close();
                out.close();
                urlConnection.connect();

                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream, "UTF-8"), 8);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(reader.readLine() + "\n");
                    String line = "0";
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    result = stringBuilder.toString();
                } catch (Exception e) {
                    Log.d("log_tag", "Error converting result " + e.toString());
                }

            } catch (MalformedURLException e) {
            } catch (IOException ioe) {
                ioe.printStackTrace();

            } catch (NullPointerException npe) {

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            JSONObject jsonObject = null;
            try {

                if (jsonResponse != null) {
                    // Same nested layout as the submit reply: "result" holds a JSON string whose
                    // "response" is the status.
                    jsonObject = new JSONObject(jsonResponse);
                    String result = jsonObject.getString("result");
                    jsonObject = new JSONObject(result);
                    String responseStatus = jsonObject.getString("response");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        // Each item in "data" gives the answer type id, the question id, the
                        // question text and an array of options.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject questionObject = jsonArray.getJSONObject(i);
                            int answerTypeEnumId = questionObject.getInt("answerTypeEnumId");
                            int surveyQuestionId = questionObject.getInt("surveyQuestionId");
                            String questionText = questionObject.getString("questionText");
                            JSONArray answerOfQArray = questionObject.getJSONArray("answerOfQArray");
                            for (int j = 0; j < answerOfQArray.length(); j++) {
                                JSONObject jsonObject1 = answerOfQArray.getJSONObject(j);
                                // Every option gets "select": false before the array is stored on
                                // the entry as a string.
                                jsonObject1.put("select", false);
                            }
                            String answerOfQuestion = answerOfQArray.toString();
                            SurveyQestionAnswerList surveyQestionAnswerList = new SurveyQestionAnswerList(answerTypeEnumId, answerOfQuestion, questionText, surveyQuestionId);

                            // Questions are appended to the list, never cleared. This is fine
                            // because the fetch runs again only while the list is empty.
                            surveyQestionAnswerLists.add(surveyQestionAnswerList);
                        }
                        // With at least one question loaded, the first one is drawn and the
                        // buttons are set for position 0.
                        if (surveyQestionAnswerLists.size() != 0) {
                            position = 0;
                            setUIView(surveyQestionAnswerLists.get(position).getAnswerTypeEnumId());
                            setUIActionButton();
                        } else {
                            // A success with an empty data array hides both buttons and the
                            // question layout.
                            texttype_answer_layout.setVisibility(View.VISIBLE);
                            checkboxtype_answer_layout.setVisibility(View.GONE);
                            radioboxtype_answer_layout.setVisibility(View.GONE);
                            previous_btn.setVisibility(View.GONE);
                            next_btn.setVisibility(View.GONE);
                            question_answerlayout.setVisibility(View.GONE);
                        }
                        // Same role check as after submitting: a differing roleId starts LogOut.
                        if (jsonObject.has("roleId") && jsonObject.getInt("roleId") != Utility.getRoleId(SurveySubmitionActivity.this)) {
                            new LogOut(SurveySubmitionActivity.this, false);
                        }
                    } else if (responseStatus.equalsIgnoreCase("logout")) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SurveySubmitionActivity.this).edit();
                        editor.putInt(getResources().getString(R.string.user_id), -1);
                        editor.putInt(getResources().getString(R.string.role_id), -1);
                        editor.putString(getResources().getString(R.string.j_session_id), "");
                        editor.putInt(getResources().getString(R.string.login_status), 0);
                        editor.putString(getResources().getString(R.string.user_info), "");
                        editor.putBoolean("sentTokenToServer", false);
                        editor.apply();
                        SurveySubmitionActivity.this.getContentResolver().delete(ApartmentContract.ComplaintBookEntry.CONTENT_URI,
                                null,
                                null);
                        WelcomeScreen.launch(SurveySubmitionActivity.this);
                        finish();
                    } else {
                        Snackbar.make(SurveySubmitionActivity.this.findViewById(android.R.id.content), "Server not reachable. Please check your internet connectivity or try after sometime.",
                                Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
            }

            // When nothing loaded, whether from a network failure, a parse error, empty data or
            // another status, the start flag returns to true. The next press of "Start Survey"
            // then fetches again, and back exits without asking.
            if (surveyQestionAnswerLists.isEmpty()) {
                falg_surveystart = true;
            }
            if (progressDialog != null) {
                surveyQestionAnswerLists.size();
                progressDialog.dismiss();
            }

        }

    }

    // Function for hiding keyboard
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On finger up while some view has focus, the event is dispatched first, and then the
        // keyboard is handled. If focus stayed on the same view and the touch fell inside it,
        // nothing more happens. If focus moved to another text field, the keyboard stays.
        // Otherwise the keyboard is hidden and focus is cleared.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View view = getCurrentFocus();
            if (view != null) {
                boolean ret = super.dispatchTouchEvent(event);
                View view1 = getCurrentFocus();
                // If dispatching cleared focus, the earlier view is used, so the comparison and
                // the window token below still have a view.
                if (view1 == null) view1 = view;

                if (view1.equals(view)) {
                    int scroll[] = new int[2];
                    view.getLocationOnScreen(scroll);
                    Rect rect = new Rect();
                    rect.set(scroll[0], scroll[1], scroll[0] + view.getWidth(), scroll[1] + view.getHeight());
                    // Example: a field at (0,200) of size 300x100 spans x 0 to 300 and y 200 to
                    // 300, so a tap at (150,250) keeps the keyboard up.
                    if (rect.contains((int) event.getX(), (int) event.getY())) return ret;
                } else if (view1 instanceof EditText || view1 instanceof AppCompatEditText) {
                    return ret;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                view1.clearFocus();
                return ret;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    //Show app close dialog message
    private void showMessageDialogAlert(Activity context) {
        // Asks before leaving a survey in progress. Exit finishes with no result set, so the
        // caller gets no updated item, and Cancel only closes the dialog. A missing window or a
        // null is swallowed, and no dialog shows.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            builder.setMessage(" Do you want to exit this screen?")
                    .setTitle("Alert")
                    .setCancelable(false)
                    .setPositiveButton("Exit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            });

            builder.create().show();
        } catch (NullPointerException | WindowManager.BadTokenException badTokenException) {
        }
    }
}
