/*
 * Lists the user's own registered words, filtered by a search text, and lets the user open, edit,
 * delete or add entries. Each load runs MyWordSummaryTask on AsyncTask's serial executor: it
 * queries dbAdapter with mSearchWord in the background, then on the UI thread rebuilds a
 * WordAdapter over mDataArray and scrolls back to the saved mPosition and mY. onResume starts a
 * load, onPause cancels it and records the scroll position, and a new search resets that position
 * to the top. An edit or detail screen that returns RESULT_OK triggers another load, as does a
 * confirmed delete.
 */
package com.garrebex.vlj_v_b1;

import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.bean.MyWordCategory;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBMyWordSummaryBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordSearchBean;
import com.garrebex.vlj_v_b1.util.WordListUtils;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyWordSummaryActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Request codes matched in onActivityResult: edit results come from MyWordEditActivity,
     * started from the long-press menu, and detail results come from WordBookActivity, started by
     * a tap.
     */
    public static final int REQUEST_CODE_WORD_EDIT = 0x01;
    public static final int REQUEST_CODE_WORD_DETAIL = 0x02;

    public ListView mListView;
    public WordAdapter mAdapter;
    public DBAdapterMemorization dbAdapter;
    public ArrayList<DBMyWordSummaryBean> mDataArray;
    /**
     * Search text passed to the query; it starts empty and is set only from the search field, by
     * the keyboard search action or by searchBtnFreeWord.
     */
    public String mSearchWord = "";
    public boolean isRefresh;

    public MyWordSummaryTask task;
    public ArrayList<MyWordCategory> mCategoryList;
    public SparseArray<ArrayList<DBMyWordSummaryBean>> mDataSparseArray;
    /**
     * Scroll state restored after each load: the index of the first visible row and the pixel
     * offset of its top; both go back to 0 on a new search so results open at the top.
     */
    public int mPosition = 0;
    public int mY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_word_summary);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setHeader(R.drawable.toolbar, true, true, false, true, true, 0);

        final TextView headerText = (TextView) findViewById(R.id.headerTxtTitle);
        headerText.setText(getLocalizedResourceString("136"));

        final EditText edit = (EditText) findViewById(R.id.searchEditWord);
        edit.setHint(getLocalizedResourceString("7"));
        edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,
                                          int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action starts a query, but every editor action is
                // reported as handled by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(edit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    mSearchWord = edit.getText().toString();
                    mPosition = 0;
                    mY = 0;

                    getDb();
                }
                return true;
            }
        });

        final ImageView headerImgNext = (ImageView) findViewById(R.id.headerImgNext);
        Drawable drawable = this.getResources().getDrawable(R.drawable.plusbutton);
        headerImgNext.setImageDrawable(drawable);

        // When the update flag is false it is stored under the "DB" key; when it is true nothing
        // is written here.
        if (TopActivity.sUpdateDBFlag == false) {
            setSPKeyValue("DB", TopActivity.sUpdateDBFlag);
        }

        mListView = (ListView) findViewById(R.id.wyWordListView);
        dbAdapter = new DBAdapterMemorization(this);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        getWidth();
    }

    /**
     * Each call starts a new load on the serial executor, so loads run one at a time; the task
     * field is simply replaced by the newest task.
     */
    private void getDb() {
        task = new MyWordSummaryTask();
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling with interruption means onPostExecute is skipped for this load, so the list
        // keeps its previous adapter until the next onResume starts a fresh load.
        if (task != null) {
            task.cancel(true);
            task = null;

            dbAdapter.closeM();
        }

        // With no visible rows, because the list is empty or not yet laid out, the saved position
        // falls back to the top.
        if (mListView.getChildAt(0) != null) {
            // 上のViewのY座標を取得
            mPosition = mListView.getFirstVisiblePosition();
            // This is negative when the first row is partly scrolled off, e.g. -40 if 40 px of it
            // are above the list's top; setSelectionFromTop later restores that exact offset.
            mY = mListView.getChildAt(0).getTop();

        } else {
            mPosition = 0;
            mY = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every return to the screen, which also picks up changes made by screens
        // started without a result, and reapplies the scroll saved in onPause.
        getDb();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // onActivityResult is delivered before onResume, which queues another load; the serial
        // executor runs the two one after the other.
        switch (requestCode) {
            case REQUEST_CODE_WORD_EDIT:
                // Only RESULT_OK with an Intent triggers a load here; other outcomes rely on the
                // reload from onResume.
                if (resultCode == RESULT_OK && data != null) {
                    data.getIntExtra("state", 0);
                    // データ登録/更新/削除が行われた場合はListViewを更新
                    isRefresh = true;
                    getDb();
                }
                break;

            case REQUEST_CODE_WORD_DETAIL:
                if (resultCode == RESULT_OK && data != null) {
                    data.getIntExtra("STATE", 0);

                    // データの更新/削除が行われた場合はListViewを更新
                    isRefresh = true;
                    getDb();
                }
                break;
        }
    }

    @Override
    public void onClickNextBtn(View v) {
        Intent intent = new Intent(getApplicationContext(), MyWordEditActivity.class);
        // Started without a request code, so no onActivityResult follows; the list is refreshed by
        // onResume when this screen comes back.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private int getWidth() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Runs the query off the UI thread. mDataArray and the list adapter are replaced only in
     * onPostExecute, on the UI thread.
     */
    @SuppressWarnings("rawtypes")
    private class MyWordSummaryTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<DBMyWordSummaryBean> mResult;

        @Override
        public Void doInBackground(Void... params) {
            try {
                // If openM reports failure, mResult stays null and onPostExecute keeps the
                // previous list.
                if (dbAdapter.openM()) {
                    mResult = dbAdapter.myWordSummary(mSearchWord);
                }

                dbAdapter.closeM();

                Log.d(n.a, "dbAdapter.closeM();");

            } catch (Exception e) {
                if (dbAdapter != null && dbAdapter.isOpen()) {
                    dbAdapter.closeM();
                }
            } finally {
                if (dbAdapter != null && dbAdapter.isOpen()) {
                    dbAdapter.closeM();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A failed load keeps the last data. If the very first load fails, mDataArray stays
            // null and no adapter is set, so the list stays empty.
            if (mResult != null) {
                mDataArray = mResult;
            }
            if (mDataArray != null) {
                // Each load builds a new adapter that replaces the old one; setSelectionFromTop
                // then reapplies mPosition and mY, which are 0 after a search.
                mAdapter = new WordAdapter(getApplicationContext(), mDataArray);

                mListView.setAdapter(mAdapter);
                mListView.setSelectionFromTop(mPosition, mY);
            }
        }

    }

    private class WordAdapter extends ArrayAdapter<DBMyWordSummaryBean> {

        public LayoutInflater inflater;

        public WordAdapter(Context context,
                           List<DBMyWordSummaryBean> data) {

            super(context, 0, data);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {

            DBMyWordSummaryBean myData = getItem(position);
            // Each row is converted to DBWordSearchBean because WordListUtils.showWord takes that
            // type to build the row text.
            DBWordSearchBean data = convert(myData);

            ViewHolder viewHolder;

            // Only newly inflated rows look up their views; recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.search_row, null);

                viewHolder = new ViewHolder();
                viewHolder.rowTxt = (TextView) convertView.findViewById(R.id.rowTxt);
                viewHolder.rowTxtId = (TextView) convertView.findViewById(R.id.rowTxtId);
                viewHolder.myWordImageView = (ImageView) convertView.findViewById(R.id.myWordImageView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.rowTxt.setText(WordListUtils.showWord(data));
            // The id is shown as plain decimal text, e.g. 42 becomes "42".
            viewHolder.rowTxtId.setText(new StringBuilder().append(myData.id).toString());

            return convertView;
        }

        private DBWordSearchBean convert(DBMyWordSummaryBean myData) {

            DBWordSearchBean data = new DBWordSearchBean();

            data.setCardID(myData.cardId);
            data.setEnglish(myData.english);
            data.setId(myData.id);
            data.setLongHiragana(myData.longHiragana);
            // registerFrom is always 1 for these rows; the other fields are copied one to one from
            // the bean.
            data.setRegisterFrom(1);
            data.setShortHiragana(myData.shortHiragana);
            data.setShortKanji(myData.shortKanji);
            data.setShortKatakana(myData.shortKatakana);

            return data;
        }
    }

    /**
     * Caches a row's views in its tag so getView can skip findViewById when a row is recycled.
     */
    private static class ViewHolder {
        public TextView rowTxt;
        public TextView rowTxtId;
        public ImageView myWordImageView;
    }

    /**
     * Set by a long press and cleared by a menu choice or by dismissal; while it is set,
     * onItemClick does nothing.
     */
    public boolean mIsLongClick;

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

        if (mIsLongClick == false) {
            DBMyWordSummaryBean data = mDataArray.get(position);

            // WordBookActivity receives the current search text and the tapped position, with TYPE
            // 3, rather than the row itself.
            Intent intent = new Intent(getApplicationContext(), WordBookActivity.class);
            intent.putExtra("MY_WORD_SEARCHTEXT", mSearchWord);
            intent.putExtra("POSITION", position);
            intent.putExtra("TYPE", 3);
            startActivityForResult(intent, REQUEST_CODE_WORD_DETAIL);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
                                   View view,
                                   final int position,
                                   long id) {

        mIsLongClick = true;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyWordSummaryActivity.this);
        // Saved so the reload after an edit or delete returns to the same scroll place; a row was
        // just pressed, so child 0 exists here.
        mPosition = mListView.getFirstVisiblePosition();
        mY = mListView.getChildAt(0).getTop();

        String list[] = {
                getLocalizedResourceString("137"), getLocalizedResourceString("138"), getLocalizedResourceString("185")
        };

        alertDialog.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                mIsLongClick = false;

                switch (which) {
                    case 0:
                        // Edit: the row bean goes to MyWordEditActivity as a Serializable extra,
                        // and a RESULT_OK reply reloads the list through onActivityResult.
                        Intent intent = new Intent(getApplicationContext(), MyWordEditActivity.class);
                        intent.putExtra("my_word", (Serializable) mDataArray.get(position));
                        startActivityForResult(intent, REQUEST_CODE_WORD_EDIT);

                        break;

                    case 1:
                        // Delete asks for confirmation first; the negative button only closes the
                        // dialog.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyWordSummaryActivity.this);

                        alertDialog.setMessage(getLocalizedResourceString("154"));
                        alertDialog.setPositiveButton(getLocalizedResourceString("183"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // A separate adapter instance is opened and closed here, apart
                                // from the dbAdapter field that the load task opens and closes.
                                DBAdapterMemorization dBAdapter = new DBAdapterMemorization(MyWordSummaryActivity.this);
                                try {
                                    dBAdapter.openM();
                                    dBAdapter.dbMemorizationDelete(mDataArray.get(position));

                                    // Reached only when the delete does not throw; on failure an
                                    // error dialog is shown and the list is not reloaded here.
                                    getDb();
                                } catch (Exception e) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyWordSummaryActivity.this);

                                    alertDialog.setMessage(getLocalizedResourceString("156"));
                                    alertDialog.setPositiveButton(getLocalizedResourceString("183"), null);
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();

                                } finally {
                                    dBAdapter.closeM();
                                }
                            }

                        });
                        alertDialog.setNegativeButton(getLocalizedResourceString("15"), null);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                        break;

                    case 2:
                        // Does the same as the header plus button: it opens MyWordEditActivity
                        // with no word attached.
                        MyWordSummaryActivity.this.onClickNextBtn(null);
                        break;
                    default:
                        break;
                }

            }
        });
        // show() returns the dialog, so the flag is also cleared when the menu is cancelled
        // without a choice.
        alertDialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsLongClick = false;
            }
        });

        // Returning false leaves the long press unconsumed, so the list may still deliver
        // onItemClick on release; mIsLongClick, set above, keeps that click from opening the
        // detail screen.
        return false;
    }

    /**
     * Click handler for the search button, mirroring the keyboard search action: it hides the
     * keyboard, takes the text, resets the scroll to the top and reloads.
     */
    public void searchBtnFreeWord(View v) {

        final EditText edit = (EditText) findViewById(R.id.searchEditWord);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        mSearchWord = edit.getText().toString();
        mPosition = 0;
        mY = 0;

        getDb();

    }

}
