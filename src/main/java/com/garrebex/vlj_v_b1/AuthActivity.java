/*
 * Handles the local side of a login round trip. After authentication, showInformation may show a
 * notice dialog, replaces the stored user data, merges newly added classes into the saved class
 * selection and re-sorts the saved class names. createServerLoginBean sends back the credentials
 * together with the local level, word and my-word lists. Two transaction sessions share the db
 * field: open, sql, setTransactionSuccessful and close run on a helper's database, while
 * userDataOpen, the userData insert methods, userDataTransactionSuccessful and userDataClose run
 * on an adapter's database. Each session has to be opened before its other calls.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.app.FragmentTransaction;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.auth.DownloadTask;
import app.core.base.BaseLoginActivity;
import app.dialog.InfoListDialogFragment;
import app.core.listener.OnShowListener;
import app.core.user.ClearDataTask;
import app.core.util.PrefsHelper;
import app.core.util.Utils;

import com.garrebex.vlj_common.bean.Level;
import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.connection.bean.LevelRequest;
import com.garrebex.vlj_common.connection.bean.LevelResponse;
import com.garrebex.vlj_common.connection.bean.MyWordList;
import com.garrebex.vlj_common.connection.bean.ServerLoginBean;
import com.garrebex.vlj_common.connection.bean.TrainingList;
import com.garrebex.vlj_common.connection.bean.WordList;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.init.InitializeDatabaseTask;
import com.garrebex.vlj_v_b1.words_detail.WordDetailUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AuthActivity extends BaseLoginActivity implements
        OnShowListener {

    public static final String KANJI_LEVEL_ID = "kan_common";
    public static final String HIRAKATA_LEVEL_ID = "hira_common";
    public static final String KANJI_LEVEL_ID_START = "kan_";
    public static final String HIRAKATA_LEVEL_ID_START = "hira_";

    public static boolean isNewLevel;

    public TextView ezoesikiMenuBtn;
    public ImageButtonPlus mStartBtn;
    public TextView mJpnBtn;
    public TextViewPlus mClassesBtn;

    /**
     * dbHelperM is set only by open, and dbAdapterM is set only by userDataOpen, which the
     * userData methods then rely on.
     */
    public DataBaseHelperMemorization dbHelperM;
    /**
     * Points at the database of whichever session, open or userDataOpen, last began a transaction,
     * so close and userDataClose both end that one.
     */
    public SQLiteDatabase db;
    public DBAdapterMemorization dbAdapterM;

    /**
     * Replaced with a new, empty array each time userDataOpen has begun its transaction.
     */
    public SparseIntArray wordIdSparseIntArray;

    @Override
    public void showInformation(AuthResultBean bean, boolean isExistDiff) {
        // お知らせがある場合はダイアログを表示する
        ArrayList al = new ArrayList<>(bean.getInfo_list());
        // The four menu buttons stay unclickable while the notice dialog is pending; onShow makes
        // them clickable again.
        if (!al.isEmpty()) {

            Log.v("PUSH", "showInformation");

            ezoesikiMenuBtn.setClickable(false);
            mStartBtn.setClickable(false);
            mJpnBtn.setClickable(false);
            mClassesBtn.setClickable(false);

            Fragment newFragment = new InfoListDialogFragment();
            newFragment.setArguments(new Bundle());
            Bundle args = newFragment.getArguments();
            args.putParcelableArrayList("INFORMATION", al);
            newFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(newFragment, null);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, where commit would throw; the addition can then be lost on restore.
            transaction.commitAllowingStateLoss();
        }

        DBAdapterMemorization dbAdapter = new DBAdapterMemorization(this);

        dbAdapter.openM();

        // The stored user data is deleted on every call and is refilled from the bean's my-word
        // and word lists only when isExistDiff is true.
        dbAdapter.deleteUserData();

        if (isExistDiff) {
            final List<MyWordList> myWordList = bean.getMy_word_list();
            for (MyWordList data : myWordList) {
                dbAdapter.insertUserDataUploadMyWord(data);
            }
            final List<WordList> wordList = bean.getWord_list();
            for (WordList data : wordList) {
                dbAdapter.insertUserDataUploadWord(data);
            }
        }
        /*
         * 追加クラス処理
		 */
        String newClassId = PrefsHelper.getString("SP_KEY_NEW_CLASS_ID", "");
        String newClassName = PrefsHelper.getString("SP_KEY_NEW_CLASS_NAME", "");
        StringBuilder className = new StringBuilder(PrefsHelper.getString(
                "SELECT_CLASS_NAME", ""));
        StringBuilder classClassId = new StringBuilder(PrefsHelper.getString(
                "SELECT_CLASS_CLASS_ID", ""));
        // Newly added classes are merged in once. The two new-class keys are comma lists matched
        // by index, so each id needs a name at the same position, and both keys are emptied
        // afterwards.
        if (!TextUtils.isEmpty(newClassId)) {
            List<String> classIdList = Arrays.asList(newClassId.split(","));
            List<String> classNameList = Arrays.asList(newClassName
                    .split(","));
            for (int i = 0; i < classIdList.size(); i++) {
                // Ids that start with voc_ and contain common are never added to the selection.
                if (classIdList.get(i).startsWith("voc_")
                        && classIdList.get(i).contains("common")) {
                    continue;
                }
                // Only the part before the first "-" is kept from both the name and the id.
                // Example: stored ids "a1" and names "Alpha", with new ids "b2-x" and name
                // "Beta-y", give ids "a1,b2" and names "Alpha/Beta".
                String after_x = classNameList.get(i).split("-")[0];
                String classclass_id = classIdList.get(i).split("-")[0];
                // An id already found anywhere in the stored id string, even as a substring, is
                // not added again.
                if (!classClassId.toString().contains(classclass_id)) {
                    // Separators go only between entries: ids are joined with "," and names with
                    // "/".
                    if (classClassId.length() != 0) {
                        // "/"区切り用
                        classClassId.append(",");
                        className.append("/");
                    }
                    classClassId.append(classclass_id);
                    className.append(after_x);
                }
            }
            PrefsHelper.putString2("SELECT_CLASS_NAME", className.toString());
            PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", classClassId.toString());
            PrefsHelper.putString2("SP_KEY_NEW_CLASS_ID", "");
            PrefsHelper.putString2("SP_KEY_NEW_CLASS_NAME", "");
        }

        /*
         * ソート処理
		 */
        StringBuilder className_sort = new StringBuilder(PrefsHelper.getString(
                "SELECT_CLASS_NAME", ""));
        StringBuilder class_id_sort = new StringBuilder(PrefsHelper.getString(
                "SELECT_CLASS_CLASS_ID", ""));
        // Rebuilds the name list from the stored ids. For each id, the first non-common class
        // whose level_id starts with it gives the name before "-", and the number after "," in
        // level_name gives its sort key, or 0 if there is none. An empty stored id string splits
        // to one empty id, which is skipped.
        String[] ids = class_id_sort.toString().split(",");
        String[] allNames = className_sort.toString().split("/");
        List<ClassIdSortBean> sortBeanList = new ArrayList<ClassIdSortBean>();
        for (String id : ids) {
            if (id.isEmpty()) {
                continue;
            }
            // The whole class table is read again for each stored id, and only the first matching
            // level counts.
            ArrayList<Level> levels = dbAdapter.getAllClasses();
            classloop: for (Level levelbean : levels) {
                if (levelbean.getLevel_id().startsWith("voc_")
                        && levelbean.getLevel_id().contains("common")) {
                    continue;
                }
                if (levelbean.getLevel_id().startsWith(id)) {
                    int sortnum = 0;
                    String[] Name_sort = levelbean.getLevel_name().split(",");
                    if (Name_sort.length != 1) {
                        // The text after the first "," must be an integer, or valueOf throws
                        // NumberFormatException. Example: the level name "Beginner-1,3" gives the
                        // name "Beginner" and sort key 3.
                        sortnum = Integer.valueOf(Name_sort[1]);
                    }
                    sortBeanList.add(new ClassIdSortBean(
                            Name_sort[0].split("-")[0], sortnum));
                    break classloop;
                }
            }
        }
        // Sorts by sort key, highest first; Collections.sort is stable, so ties keep the stored id
        // order. Keys 3, 5 and 0 come out as 5, 3, 0.
        Collections.sort(sortBeanList);
        StringBuilder sorted_class_id_sort = new StringBuilder();
        for (ClassIdSortBean bean1 : sortBeanList) {
            if (sorted_class_id_sort.length() != 0) {
                sorted_class_id_sort.append("/");
            }
            sorted_class_id_sort.append(bean1.name);
        }
        // Only the names are rewritten in sorted order; SELECT_CLASS_CLASS_ID keeps its merge
        // order.
        PrefsHelper.putString2("SELECT_CLASS_NAME", sorted_class_id_sort.toString());

        // The adapter is closed before initialize and showTop rebuild the screen.
        dbAdapter.closeM();

        topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
        topImgDummy.setVisibility(View.GONE);

        initialize();
        showTop();
    }

    /**
     * Pairs a class name with its sort key. compareTo puts larger keys first and casts its
     * argument, so comparing with any other type throws ClassCastException.
     */
    class ClassIdSortBean implements Comparable {
        public int sort;
        public String name;

        public ClassIdSortBean(String name, int sort) {
            this.name = name;
            this.sort = sort;
        }

        @Override
        public int compareTo(Object another) {
            ClassIdSortBean anotherBean = (ClassIdSortBean) another;
            if (sort > anotherBean.sort) {
                return -1;
            } else if (sort < anotherBean.sort) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void changeUserInfo() {

        // Shows topImgDummy, which showInformation hides again, and runs ClearDataTask with this
        // activity passed as its listener.
        topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
        topImgDummy.setVisibility(View.VISIBLE);
        ClearDataTask memclear = new ClearDataTask(AuthActivity.this, this);
        memclear.execute();
    }

    @Override
    public boolean close() {

        try {
            // endTransaction commits only if setTransactionSuccessful was called after open;
            // otherwise everything run through sql is rolled back. Any exception, including a
            // missing db after a failed open, returns false.
            db.endTransaction();
            db.close();
            dbHelperM.closeM();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public ServerLoginBean createServerLoginBean() {

        // Credentials and ids come from preferences and are empty strings when unset; the server
        // also gets type 0 and the app's version code.
        String uid = PrefsHelper.getString("USER_ID", "");
        String pwd = PrefsHelper.getString("PWD", "");

        ServerLoginBean bean = new ServerLoginBean();
        bean.setUid(uid);
        bean.setPwd(pwd);
        bean.setType(0);
        bean.setVersion(Utils.getVersionCode(this));
        bean.setInstance_id(PrefsHelper.getString("AP_INSTANCE_ID", ""));
        bean.setSession_id(PrefsHelper.getString("SESSION_ID", ""));

        // DBデータ取得
        DBAdapterMemorization dbAdapter = new DBAdapterMemorization(this);
        // A single adapter session reads the local level, word and my-word lists that go into the
        // request.
        dbAdapter.openM();
        ArrayList<LevelRequest> levelList = dbAdapter
                .getLevelRequest();
        ArrayList<WordList> wordList = dbAdapter.getWordList();
        ArrayList<MyWordList> my_word_list = dbAdapter.getMyWordList();
        dbAdapter.closeM();

        bean.setLevel_list(levelList);
        bean.setMy_word_list(my_word_list);
        bean.setWord_list(wordList);

        return bean;
    }

    @Override
    public void deleteFailure() {
        // エラーの場合、何も行わない
    }

    @Override
    public void deleteMemorization() {
        // Clears the INIT preference flag and the flash card data.
        PrefsHelper.putBoolean2("INIT", false);
        WordDetailUtils.clearFlashCard(this);
    }

    @Override
    public void deleteSuccess() {
        // インサートする
        InitializeDatabaseTask initTask = new InitializeDatabaseTask(
                AuthActivity.this, this);
        // Refills the database through InitializeDatabaseTask, with this activity as its listener.
        initTask.execute();
    }

    @Override
    public void endTransaction() {
        // 何も行わない
    }

    @Override
    public Map<String, Integer> getLevel() {

        DBAdapterMemorization dbAdapter = new DBAdapterMemorization(this);
        dbAdapter.openM();
        ArrayList<Level> levelList = dbAdapter.getAllClasses();
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Maps each level id to its content version; if an id repeats, the last row wins.
        for (Level bean : levelList) {
            map.put(bean.getLevel_id(), bean.getContent_version());
        }
        dbAdapter.closeM();
        return map;
    }

    @Override
    public void googlePlay() {

        final Uri uri = Uri.parse(getString(R.string.app_store_path));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);
    }

    @Override
    public void onShow() {

        // Makes the four menu buttons clickable again after showInformation disabled them.
        ezoesikiMenuBtn.setClickable(true);
        mStartBtn.setClickable(true);
        mJpnBtn.setClickable(true);
        mClassesBtn.setClickable(true);
    }

    @Override
    public boolean open() {

        // Begins the transaction that sql and setTransactionSuccessful use and that close ends;
        // returns false if opening or beginning throws.
        dbHelperM = new DataBaseHelperMemorization(getApplicationContext());
        try {
            db = dbHelperM.openM();
            db.beginTransaction();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void setLevel(List<LevelResponse> list) {
        DBAdapterMemorization dbAdapter = new DBAdapterMemorization(this);

        dbAdapter.openM();

        StringBuilder level_cel = new StringBuilder();
        for (LevelResponse levelBean : list) {
            // Each level from the server is inserted with its name and content version.
            boolean ret = dbAdapter.insertClasses(levelBean.getLevel_id(),
                    levelBean.getLevel_name(), levelBean.getContent_version());
            if (ret) {
                if (level_cel.length() != 0) {
                    level_cel.append(",");
                }
                level_cel.append(levelBean.getLevel_id());
            }
        }

        dbAdapter.closeM();
    }

    @Override
    public void setTransactionSuccessful() {
        // Marks the transaction begun by open for commit, which close then carries out.
        db.setTransactionSuccessful();
    }

    @Override
    public boolean sql(String sql) {
        boolean ret = false;
        try {
            // A failing statement is logged and reported as false, but the transaction stays open,
            // so the caller decides whether to mark it successful.
            db.execSQL(sql);
            ret = true;
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void startDownload(AuthResultBean bean) {
        // DBからレベルリストを取得
        Map<String, Integer> kindsMap = getLevel();

        // 過去にDL済みのZIPの場合、リストから外す
        ArrayList<DiffUrl> list = checkContentsDownloaded(bean.getDiffurl_list());
        // The filtered list is stored on mResultBean, while DownloadTask gets the bean, the
        // level-to-version map from getLevel and this activity as listener.
        mResultBean.setDownloadList(list);

        // ダウンロード処理を開始する
        DownloadTask downloadTask = new DownloadTask(AuthActivity.this, bean,
                kindsMap, this);
        downloadTask.execute();
    }

    @Override
    public boolean updateContentsVersion(String levelId, String levelName,
                                         int ver) {
        boolean ret = true;
        try {
            final DBAdapterMemorization dbAdapterM = new DBAdapterMemorization(
                    AuthActivity.this);
            dbAdapterM.openM();
            // Updates the class's name and content version in a separate adapter session; any
            // exception makes this return false.
            dbAdapterM.changeClasses(levelId, levelName, ver);
            dbAdapterM.closeM();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean userDataClose() {

        try {
            // Ends the userDataOpen transaction, which commits only if
            // userDataTransactionSuccessful ran, then closes the database and the adapter.
            db.endTransaction();
            db.close();
            dbAdapterM.closeM();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean userDataMyWord(final MyWordList bean) {
        try {
            // The new row id is narrowed to int and written back into the bean.
            long id = dbAdapterM.insertUserDataMyWord(bean);
            bean.setMy_word_id((int) id);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Starts a transaction on the adapter's database, which userDataClose ends. A failure is caught
     * and false is returned. Each session gets a fresh SparseIntArray.
     */
    @Override
    public boolean userDataOpen() {

        dbAdapterM = new DBAdapterMemorization(this);
        try {
            dbAdapterM.openM();
            db = dbAdapterM.dbM;
            db.beginTransaction();
            wordIdSparseIntArray = new SparseIntArray();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean userDataTraining(final TrainingList bean) {
        // Training data is accepted and nothing is stored.
        return true;
    }

    @Override
    public boolean userDataTransactionSuccessful() {
        // Returns false when db was never set.
        if (db != null) {
            db.setTransactionSuccessful();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean userDataWord(WordList bean) {
        try {
            // Inserts the word's memorization row inside the userDataOpen transaction; a failure
            // is logged and returns false.
            dbAdapterM.insertUserDataMemorization(bean);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
