/*
 * Lets the user create a personal vocabulary entry, or edit or delete an existing one, and saves
 * it through DBAdapterMemorization. onCreate reads an optional "my_word" bean: null means a new
 * entry, otherwise the form is filled from it and the delete button is shown. The part of speech
 * and lesson are chosen in other activities started for a result, and onActivityResult stores the
 * choices in mSelectHinshi and the lesson fields. onClickNextBtn reads the form and these fields
 * into ContentValues, then inserts or updates the row. The save button is enabled only while the
 * reading field holds text other than newlines, and the isDone and isDelete flags ignore repeated
 * taps while a save or delete dialog is in progress.
 */
package com.garrebex.vlj_v_b1;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.bean.Hinshi;
import com.garrebex.vlj_v_b1.bean.MyWordCategory;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBClassBean;
import com.garrebex.vlj_v_b1.db.beans.DBMyWordSummaryBean;
import com.garrebex.vlj_v_b1.util.HinshiUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MyWordEditActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell the part-of-speech picker result apart from
     * the lesson picker result.
     */
    public static final int REQUEST_CODE_SELECT_HINSHI = 1;
    public static final int REQUEST_CODE_SELECT_LESSON = 2;

    /**
     * Lesson id used when no lesson is chosen, when the lesson picker returns -1, or when a stored
     * lesson id is not found; onCreate blanks the displayed name for this id.
     */
    public static final int DEFAULT_LESSON_ID = 1000;

    /**
     * Selected part of speech; its id is saved as card_id and drives situation_id. setHinshi reads
     * it without a null check, so it must be set before setHinshi runs.
     */
    public Hinshi mSelectHinshi = null;
    /**
     * Null when creating a new entry and non-null when editing that row; it decides the title,
     * delete button visibility, insert versus update, and the result sent back.
     */
    public DBMyWordSummaryBean mDBMyWordSummaryBean = null;
    public ArrayList<MyWordCategory> mCategoryList;
    public int mSelectLessonId = DEFAULT_LESSON_ID;
    /**
     * Name shown on the lesson button; an empty string leaves the button blank.
     */
    public String mSelectLessonName = "";

    /**
     * Set while the delete confirmation dialog is open and cleared by either of its buttons, so
     * that repeated taps do not stack dialogs.
     */
    public boolean isDelete;
    /**
     * Set while a save runs and cleared on success or failure, so that a second tap on the header
     * button does nothing meanwhile.
     */
    public boolean isDone;

    /**
     * Empties the four text fields, sets the part of speech to the one with id 0, resets the
     * lesson to the default id with an empty name, and refreshes both displays.
     */
    private void clear() {
        EditText description1 = (EditText) findViewById(R.id.EditText_rubi);
        description1.setText("");
        EditText description2 = (EditText) findViewById(R.id.EditText_kanji);
        description2.setText("");
        EditText description3 = (EditText) findViewById(R.id.EditText_englis);
        description3.setText("");
        EditText description4 = (EditText) findViewById(R.id.descriptionEditText);
        description4.setText("");
        mSelectHinshi = HinshiUtils.getHinshi(MyWordEditActivity.this, 0);
        setHinshi();
        mSelectLessonId = DEFAULT_LESSON_ID;
        mSelectLessonName = "";
        setLesson();
    }


    @Override
    public void onClickNextBtn(View v) {
        // The isDone flag, together with disabling the button, keeps a double tap from writing the
        // same entry twice.
        if (!isDone) {
            final ImageView button2 = (ImageView) findViewById(R.id.headerImgNext);
            button2.setEnabled(false);
            isDone = true;

            EditText rubiText = (EditText)findViewById(R.id.EditText_rubi);
            String rubi = rubiText.getText().toString();
            EditText kanjiText = (EditText)findViewById(R.id.EditText_kanji);
            String kanji = kanjiText.getText().toString();
            EditText englishText = (EditText)findViewById(R.id.EditText_englis);
            String english = englishText.getText().toString();
            EditText descriptionText = (EditText)findViewById(R.id.descriptionEditText);
            String description = descriptionText.getText().toString();
            EditText categoryText = (EditText)findViewById(R.id.categoryEditText);
            String category = categoryText.getText().toString();

            ContentValues cv = new ContentValues();
            // card_id stores the part-of-speech id, or 0 when none is selected.
            cv.put("card_id", null != mSelectHinshi ? mSelectHinshi.id : 0);
            cv.put("lesson_id", mSelectLessonId);

            // situation id derived from the part-of-speech id
            int situationId = 1001;
            // Worked mapping: id 3 gives 1003 and id 8 gives 1008. Ids 9 through 15 keep the
            // default 1001. Id 16 gives 16 - 7 + 1000 = 1009, and id 20 gives 1013.
            if (mSelectHinshi.id < 9) {
                situationId = mSelectHinshi.id + 1000;
            }
            if (16 <= mSelectHinshi.id) {
                situationId = mSelectHinshi.id - 7 + 1000;
            }
            cv.put("situation_id", situationId);
            cv.put("short_hiragana", rubi);
            cv.put("short_kanji", kanji);
            // Katakana is always saved blank, and sort is always saved as 0.
            cv.put("short_katakana", "");
            cv.put("english", english);
            cv.put("sort", 0);
            // Stores a combined search string built from the reading, kanji and English fields.
            cv.put("search_word", getSearchWord(rubi, kanji, english));
            cv.put("register_from", 1);
            cv.put("description", description);

            DBAdapterMemorization db = new DBAdapterMemorization(this);
            // Any exception from opening the database, writing or closing lands in the catch below
            // and shows an error dialog. The inner finally closes the database even when the write
            // throws.
            try {
                db.openM();
                try {
                    // A new entry is inserted; an existing entry is updated by its row id.
                    if (null == mDBMyWordSummaryBean) {
                        db.dbMemorizationInsert(cv);
                    } else {
                        db.dbMemorizationUpdate(cv, mDBMyWordSummaryBean.id);
                    }
                } finally {
                    db.closeM();
                }

                isDone = false;
                // A new entry just finishes with no result. An edit returns RESULT_OK with EDIT_ID
                // and STATE 0 so that the caller can tell it apart from a delete, which sends
                // STATE 1.
                if (null == mDBMyWordSummaryBean) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("EDIT_ID", mDBMyWordSummaryBean.id);
                    bundle.putInt("STATE", 0);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                AlertDialog.Builder subbuilder = new AlertDialog.Builder(MyWordEditActivity.this);
                // The message key depends on the mode: "151" when an insert failed and "155" when
                // an update failed.
                subbuilder.setMessage(getLocalizedResourceString(null == mDBMyWordSummaryBean ? "151" : "155"));
                subbuilder.setPositiveButton(getLocalizedResourceString("183"), null);
                subbuilder.setCancelable(false);
                subbuilder.show();
                isDone = false;
            }
            // Re-enables the button after a failure so that the user can retry; after a success
            // the activity is already finishing.
            button2.setEnabled(true);
        }
    }
    /**
     * Prefixes each non-empty part with "!!!" and joins the parts with commas, in the order
     * reading, kanji, English. For example, "ねこ", "猫" and "" give "!!!ねこ,!!!猫". When all three are
     * empty or null the result is "", because TextUtils.isEmpty treats null as empty.
     */
    public static String getSearchWord(String shortHiragana, String shortKanji, String english) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(shortHiragana)) {
            sb.append("!!!").append(shortHiragana);
        }
        if (!TextUtils.isEmpty(shortKanji)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("!!!").append(shortKanji);
        }
        if (!TextUtils.isEmpty(english)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("!!!").append(english);
        }
        return sb.toString();
    }

    /**
     * Looks up the first character of s in ten string-array resources, checked in order, and
     * returns 1 to 10 for the first array that contains it, or -1 if none does. s must have at
     * least one character, because substring(0, 1) throws on an empty string.
     */
    private int getSituationKey(String s) {

        int key = -1;
        String column = s.substring(0, 1);

        if (Arrays.asList(getResources().getStringArray(R.array.a_o)).contains(column)) {
            key = 1;
        } else if (Arrays.asList(getResources().getStringArray(R.array.ka_ko)).contains(column)) {
            key = 2;
        } else if (Arrays.asList(getResources().getStringArray(R.array.sa_so)).contains(column)) {
            key = 3;
        } else if (Arrays.asList(getResources().getStringArray(R.array.ta_to)).contains(column)) {
            key = 4;
        } else if (Arrays.asList(getResources().getStringArray(R.array.na_no)).contains(column)) {
            key = 5;
        } else if (Arrays.asList(getResources().getStringArray(R.array.ha_ho)).contains(column)) {
            key = 6;
        } else if (Arrays.asList(getResources().getStringArray(R.array.ma_mo)).contains(column)) {
            key = 7;
        } else if (Arrays.asList(getResources().getStringArray(R.array.ya_yo)).contains(column)) {
            key = 8;
        } else if (Arrays.asList(getResources().getStringArray(R.array.ra_ro)).contains(column)) {
            key = 9;
        } else if (Arrays.asList(getResources().getStringArray(R.array.wa_wo_n)).contains(column)) {
            key = 10;
        }
        return key;
    }

    private void next() {
        finish();
    }

    /**
     * Hides the icon when the part of speech has no drawable (resourceId 0 or less), then shows
     * its name on the picker button and its description text.
     */
    private void setHinshi() {
        ImageView imageView = (ImageView) findViewById(R.id.hinshiImageView);
        if (mSelectHinshi.resourceId <= 0) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(mSelectHinshi.resourceId);
        }
        TextView textView = (TextView) findViewById(R.id.selectHinshiButton);
        textView.setText(mSelectHinshi.name);
        TextView descriptionTextView = (TextView) findViewById(R.id.descriptionAnnounceTextView);
        descriptionTextView.setText(mSelectHinshi.description);
    }

    private void setLesson() {
        Button button = (Button) findViewById(R.id.lessonButton);
        button.setText(mSelectLessonName);
    }

    /**
     * Asks for confirmation before deleting the entry being edited. It relies on
     * mDBMyWordSummaryBean being non-null, and onCreate makes the delete button visible only in
     * that case.
     */
    public void deleteButton(View view) {
        if (!isDelete) {
            isDelete = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLocalizedResourceString("154"));
            builder.setPositiveButton(getLocalizedResourceString("183"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DBAdapterMemorization db = new DBAdapterMemorization(MyWordEditActivity.this);
                    try {
                        db.openM();
                        try {
                            // Closes the database in finally even if the delete throws, so that a
                            // failure still reaches the error dialog with the database closed.
                            db.dbMemorizationDelete(mDBMyWordSummaryBean);
                        } finally {
                            db.closeM();
                        }

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // STATE 1 tells the caller the entry was deleted; unlike an edit, no
                        // EDIT_ID is sent.
                        bundle.putInt("STATE", 1);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        AlertDialog.Builder subbuilder = new AlertDialog.Builder(MyWordEditActivity.this);
                        subbuilder.setCancelable(false);
                        subbuilder.setMessage(getLocalizedResourceString("156"));
                        subbuilder.setPositiveButton(getLocalizedResourceString("183"), null);
                        subbuilder.show();
                    }
                    // Cleared after both success and failure, so that delete can be tried again.
                    isDelete = false;
                }
            });
            builder.setNegativeButton(getLocalizedResourceString("15"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDelete = false;
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Opens the part-of-speech picker; its choice comes back through onActivityResult under
     * REQUEST_CODE_SELECT_HINSHI.
     */
    public void selectHinshiButton(View v) {
        Intent intent = new Intent(getApplicationContext(), HinshiSelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_HINSHI);
    }

    public void lessonButton(View v) {
        // Opens ClassActivity with the "lesson" flag set to true; the chosen lesson comes back
        // under REQUEST_CODE_SELECT_LESSON.
        Intent intent = new Intent(getApplicationContext(), ClassActivity.class);
        intent.putExtra("lesson", true);
        startActivityForResult(intent, REQUEST_CODE_SELECT_LESSON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_HINSHI:
                if (resultCode == RESULT_OK) {
                    //選択結果の処理
                    mSelectHinshi = (Hinshi) intent.getSerializableExtra("hinshi");
                    setHinshi();
                }
                break;
            case REQUEST_CODE_SELECT_LESSON:
                if (resultCode == RESULT_OK) {
                    //選択結果の処理
                    //選択されたレッスンIDを取得する
                    String lessonId = intent.getStringExtra("lessonId");
                    String lessonName = intent.getStringExtra("lessonName");
                    // An empty or missing id leaves the current lesson unchanged. Otherwise the id
                    // is parsed from a string, and Integer.valueOf throws on non-numeric text.
                    if (!TextUtils.isEmpty(lessonId)) {
                        mSelectLessonId = Integer.valueOf(lessonId);
                        // A returned -1 is stored as the default lesson id, while the returned
                        // name is still shown.
                        if (mSelectLessonId == -1) {
                            mSelectLessonId = DEFAULT_LESSON_ID;
                        }
                        mSelectLessonName = lessonName;
                        setLesson();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_my_word_edit);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setHeader(R.drawable.toolbar, true, true, false, false, false, 0);

        final ImageView headerImgNext = (ImageView) findViewById(R.id.headerImgNext);
        headerImgNext.setImageDrawable(this.getResources().getDrawable(R.drawable.done));
        // Save starts disabled and drawn at half opacity (128 of 255) until the reading field has
        // text.
        headerImgNext.setEnabled(false);
        headerImgNext.setAlpha(128);

        Intent startIntent = getIntent();
        mDBMyWordSummaryBean = (DBMyWordSummaryBean) startIntent.getSerializableExtra("my_word");

        TextView headerTxtTitle = (TextView) findViewById(R.id.headerTxtTitle);
        headerTxtTitle.setText(getLocalizedResourceString(mDBMyWordSummaryBean == null ? "139" : "152"));

        // A new entry starts with part of speech 0; an edit starts with the stored cardId.
        mSelectHinshi = HinshiUtils.getHinshi(MyWordEditActivity.this, mDBMyWordSummaryBean == null ? 0 : mDBMyWordSummaryBean.cardId);
        setHinshi();

        DBAdapterMemorization db = new DBAdapterMemorization(this);
        db.openM();
        // Loads the lesson list so that a stored lesson id can be turned back into its display
        // name.
        ArrayList<DBClassBean> classList = db.classSearch(-1);
        db.closeM();

        int selectLessonId = -1;
        if (mDBMyWordSummaryBean != null) {
            selectLessonId = mDBMyWordSummaryBean.lessonId;
        }
        // Only a positive stored id is searched. If no lesson in the list matches, mSelectLessonId
        // keeps its initial default and the name stays empty.
        if (selectLessonId > 0) {

            for (int i = 0; i < classList.size(); i++) {
                DBClassBean classBean = classList.get(i);
                if (classBean.getId() == selectLessonId) {
                    mSelectLessonId = classBean.getId();
                    mSelectLessonName = classBean.getLessonName();
                    break;
                }
            }
        } else {
            mSelectLessonId = DEFAULT_LESSON_ID;
            mSelectLessonName = "";
        }
        // The default lesson is always shown with a blank name, even if the list contains a lesson
        // with id 1000 and its name was copied above.
        if (mSelectLessonId == 1000) {
            mSelectLessonName = "";
        }
        setLesson();

        Button deleteButton = (Button) findViewById(R.id.deleteButton);
        if (mDBMyWordSummaryBean != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        final EditText rubiEditText = (EditText) findViewById(R.id.EditText_rubi);
        final EditText kanjiEditText = (EditText) findViewById(R.id.EditText_kanji);
        EditText englishEditText = (EditText) findViewById(R.id.EditText_englis);
        EditText descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);

        if (mDBMyWordSummaryBean != null) {
            rubiEditText.setText(mDBMyWordSummaryBean.shortHiragana);
            // The text watcher is attached only further down, so this setText does not trigger it;
            // Save must be enabled here by hand when the stored reading is non-empty.
            if (!TextUtils.isEmpty(mDBMyWordSummaryBean.shortHiragana)) {
                headerImgNext.setEnabled(true);
                headerImgNext.setAlpha(255);
            }
            kanjiEditText.setText(mDBMyWordSummaryBean.shortKanji);
            englishEditText.setText(mDBMyWordSummaryBean.english);
            descriptionEditText.setText(mDBMyWordSummaryBean.description);
        }

        // Each of the four fields hides the soft keyboard when it loses focus.
        rubiEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMM.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        rubiEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A newline typed in the reading field is stripped and focus moves to the kanji
                // field. The setText call re-enters this method, but the new text has no newline,
                // so it does not loop.
                if(null != charSequence && charSequence.toString().contains("\n")) {//改行があれば削除して、次フォーカスへ
                    rubiEditText.setText(charSequence.toString().replaceAll("\n", ""));
                    kanjiEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Save is enabled only when the reading, with newlines removed, is non-empty; for
                // example, a reading made only of newlines keeps Save disabled.
                if (TextUtils.isEmpty(editable.toString().replaceAll("\n", ""))) {
                    headerImgNext.setEnabled(false);
                    headerImgNext.setAlpha(128);
                } else {
                    headerImgNext.setEnabled(true);
                    headerImgNext.setAlpha(255);
                }
            }
        });
        kanjiEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMM.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        englishEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMM.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        descriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMM.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // Field labels are filled from localized resource keys "140" to "145", one key per label.
        TextView hinshiTextView = (TextView) findViewById(R.id.hinshiTextView);
        hinshiTextView.setText(getLocalizedResourceString("140"));
        TextView yomikataTextView = (TextView) findViewById(R.id.yomikataTextView);
        yomikataTextView.setText(getLocalizedResourceString("141"));
        TextView kanjiTextView = (TextView) findViewById(R.id.kanjiTextView);
        kanjiTextView.setText(getLocalizedResourceString("142"));
        TextView englishTextView = (TextView) findViewById(R.id.englishTextView);
        englishTextView.setText(getLocalizedResourceString("143"));
        TextView lessonTextView = (TextView) findViewById(R.id.lessonTextView);
        lessonTextView.setText(getLocalizedResourceString("144"));
        TextView descriptionTextView = (TextView)findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(getLocalizedResourceString("145"));
    }
}
