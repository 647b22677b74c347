/*
 * Runs an activity's login and content-update flow. A login dialog or activity meta-data supplies
 * credentials, and AuthTask sends them to the server. A successful result is stored in
 * mResultBean, and the session and credentials go into PrefsHelper. The flow may then fetch user
 * data, picks the diff packages that are newer than the installed levels, and runs them through
 * the subclass's startDownload, then DiffCheckTask, then UnzipTask before calling showInformation.
 * Failures open MessageDialogFragment dialogs whose request codes are dispatched in
 * onMessageDialogButtonOK and onMessageDialogButtonCancel, and many of those reopen the login
 * dialog.
 */
package app.core.base;

import android.support.v4.app.FragmentTransaction;
import a.a.b.k.n;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.auth.AuthTask;
import app.auth.DiffCheckTask;
import app.auth.DownloadTask;
import app.auth.UnzipTask;
import app.auth.UserDataTask;
import app.base.BaseActivity2;
import app.core.listener.RefreshListener;
import app.core.user.ClearDataTask;
import app.core.util.PrefsHelper;
import app.core.util.Utils;
import app.dialog.DiffUpdateDialogFragment;
import app.dialog.LoginDialogFragment;
import app.dialog.MessageDialogFragment;

import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.connection.bean.LevelResponse;
import com.garrebex.vlj_common.connection.bean.ServerLoginBean;
import com.garrebex.vlj_v_b1.R;

import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Abstract activity base: subclasses supply the screens, level storage, localized strings and the
 * ServerLoginBean template, while this class owns the order of the login, download, check and
 * unzip callbacks.
 */
public abstract class BaseLoginActivity extends DoubleClickGuard
        implements AuthTask.AuthCallback,
        DownloadTask.DownloadCallback,
        DiffCheckTask.CheckCallback,
        UnzipTask.UnzipCallback,
        MessageDialogFragment.MessageDialogListener,
        LoginDialogFragment.LoginCallback, DiffUpdateDialogFragment.DiffUpdateCallback,
        UserDataTask.Callback, ClearDataTask.CleanupCallback , RefreshListener{

    /**
     * Returned by getCommonLocalizationManager; it is never assigned in this class, so a subclass
     * must set it before that getter is used.
     */
    public BaseActivity2 mLocalizationManager;
    /**
     * Last server result; authSuccess sets it, and every later step (userData, diffDownload,
     * retries from dialogs) reads it, so those steps assume authentication has succeeded first.
     */
    public AuthResultBean mResultBean = null;
    /**
     * Login input held from onLoginButtonOK until saveUidPwd resets it; an empty value makes
     * authSuccess save only the session.
     */
    public String mInputUserId;
    /**
     * Either a fresh SHA-512 hex digest of the typed password or the stored PWD value, never the
     * raw text.
     */
    public String mInputPassword;
    /**
     * Instance id created in connectToServer for a different user; it is persisted only when
     * saveUidPwd runs.
     */
    public String mNewApInstanceId;
    public boolean mInputIsSavePassword;
    public int mInputPasswordLength;
    /**
     * Re-read from the isDiffDownloaded preference; it decides whether an error dialog offers an
     * offline view (message C12) or finishing (C11).
     */
    public boolean mIsDiffDownloaded;
    /**
     * True once UserDataTask has succeeded for this login; passed on to showInformation.
     */
    public boolean mIsUserDataDownload;
    static public final int DOWNLOAD_ERROR_MINUTE = 5;
    static public final int DOWNLOAD_ERROR_TIME = 10;
    /**
     * Hidden in onLoginButtonCancel for cancel types other than 1, 2 and 3.
     */
    public ImageView topImgDummy;
    public ArrayList<Long> failureList;
    /**
     * Map of level id to installed content version; checkContentsDownloaded replaces it with
     * getLevel() on each call.
     */
    public Map<String, Integer> classMap = new HashMap<>();
    /**
     * Mode passed to the login dialog: 1, 2, 3 or 1000 from getUserAuthType, or 10 when a login is
     * forced.
     */
    public int userAuthType;

    public abstract void googlePlay();
    public abstract void showInformation(AuthResultBean result, boolean isUserDataDownLoaded);
    public abstract void startDownload(AuthResultBean result);
    public abstract String getAppName();
    public abstract void setLevel(List<LevelResponse> list);
    public abstract Map<String, Integer> getLevel();
    public abstract void initialize();
    public abstract void changeUserInfo();
    public abstract void loginCancel();
    public abstract void showTop();
    public abstract String getLocalizedResourceString(String id);
    public abstract boolean isSelectedJapanese();
    public abstract ServerLoginBean createServerLoginBean();

    /**
     * User-agent value handed to AuthTask with every login request.
     */
    public String UA = "test";

    /**
     * Meta-data credentials take priority: when loginAutomatically handles the start, no dialog
     * appears. Otherwise the mode comes from isLoginForce or getUserAuthType, but it is overridden
     * to 3 while no content has ever been unzipped. For example, a forced login (10) on a fresh
     * install still shows mode 3. mid is passed through as the dialog's message id.
     */
    public void startLoginActivity(boolean isLoginForce, String mid, boolean isFirst){
        if(loginAutomatically(isFirst)){
            return;
        }
        userAuthType = isLoginForce ? 10 : getUserAuthType();
        mIsDiffDownloaded = PrefsHelper.getBoolean("isDiffDownloaded", false);
        if(!mIsDiffDownloaded){
            userAuthType = 3;
        }

        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("USER_AUTH_TYPE", userAuthType);
        bundle.putString("mid", mid);
        fragment.setArguments(bundle);
        // add the fragment without a container view
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, null);
        transaction.commitAllowingStateLoss();
    }

    public BaseActivity2 getCommonLocalizationManager(){
        return this.mLocalizationManager;
    }


    /**
     * Opens a browser on a page path built from getAppName plus a suffix chosen by
     * isSelectedJapanese.
     */
    public void onNTT(View v){
        String url = "http://learning-app.example/app/"
                + getAppName()
                + ((isSelectedJapanese())? "/link_company" : "/link_company_en");
        Uri uri = Uri.parse(url);
        Log.v("uri", "uri : " + uri.toString());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

    }

    /**
     * Same as onNTT with the partner page suffixes.
     */
    public void onSNG(View v){
        String url = "http://learning-app.example/app/"
                + getAppName()
                + ((isSelectedJapanese())? "/link_partner" : "/link_partner_en");
        Uri uri = Uri.parse(url);
        Log.v("uri", "uri : " + uri.toString());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

    }

    // 1000: key id changed, 1: within valid period, 2: within grace period, 3: expired
    public int getUserAuthType(){

        String keyIdInPrefs = PrefsHelper.getString("key_id", "");

        if(!TextUtils.isEmpty(keyIdInPrefs)) {

            if(!checkLoginID()){
                PrefsHelper.putString2("SESSION_ID", "");
                PrefsHelper.putLong2("VALID_PERIOD", 0);
                PrefsHelper.putLong2("GRACE_PERIOD", 0);
                PrefsHelper.putString2("AP_INSTANCE_ID", UUID.randomUUID().toString());
                return 1000;
            }
        }

        // Deadlines are epoch milliseconds saved by saveSession; missing values read as 0, so a
        // device without a session gets 3. Example: valid 1000, grace 2000, now 1500 gives 2.
        long validPeriod = PrefsHelper.getLong("VALID_PERIOD", 0);
        long gracePeriod = PrefsHelper.getLong("GRACE_PERIOD", 0);
        Date now = new Date();
        long nowTime = now.getTime();

        if (nowTime < validPeriod) {
            return 1;
        } else if (nowTime < gracePeriod) {
            return 2;
        }

        return 3;
    }

    @Override
    public void authSuccess(AuthResultBean result) {
        mResultBean = result;
        Utils.clearFailureTimes();

        if (TextUtils.isEmpty(mInputUserId)) {
            saveSession();

        } else {
            if (isSameId(mInputUserId)) {
                saveSession();
                saveUidPwd();

            } else {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                        2000,
                        getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C44"),
                        getString(R.string.mid_10002000),
                        1,
                        getLocalizedResourceString("C18"),
                        getLocalizedResourceString("C19"), true);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(messageDialogFragment, null);
                transaction.commitAllowingStateLoss();
                return;

            }
        }
        authSuccess();

    }

    /**
     * Post-login steps shared with refreshSuccess. SUCCESS_USER_ID is copied from USER_ID, which
     * saveUidPwd has just written in the same-user path. key_id is then stored so that later
     * checkLoginID calls pass. Levels from the result are applied before userData decides whether
     * to ask about user data.
     */
    private void authSuccess(){
        mIsUserDataDownload = false;
        PrefsHelper.putString2("SUCCESS_USER_ID", PrefsHelper.getString("USER_ID", ""));

        PrefsHelper.putString2("key_id", n.a(this));

        ArrayList<LevelResponse> levelList = mResultBean.getLevel_list();
        if (levelList != null) {
            setLevel(levelList);
        }
        userData();


    }

    @Override
    public void authFailure(int errorCode, String errorMessage, String messageId) {
        MessageDialogFragment messageDialogFragment = null;
        switch (errorCode) {
            case 1:
                messageDialogFragment = MessageDialogFragment.newInstance(
                        errorCode,
                        getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C28"),
                        getString(R.string.mid_10000001),
                        0,
                        getLocalizedResourceString("C27"), null, false);
                break;
            case 2:
                messageDialogFragment = MessageDialogFragment.newInstance(
                        errorCode,
                        getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C29"),
                        getString(R.string.mid_10000002),
                        0,
                        getLocalizedResourceString("C27"), null, true);
                break;
            case 3:
                // Zeroing both deadlines makes the following getUserAuthType return 3 unless the
                // key check yields 1000.
                PrefsHelper.putLong2("VALID_PERIOD", 0);
                PrefsHelper.putLong2("GRACE_PERIOD", 0);

                userAuthType = getUserAuthType();
                startLoginActivity(false, getString(R.string.mid_10000003), false);
                return;
            case 4:
                PrefsHelper.putLong2("VALID_PERIOD", 0);
                PrefsHelper.putLong2("GRACE_PERIOD", 0);

                userAuthType = getUserAuthType();
                messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                        getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C30"),
                        getString(R.string.mid_10000004),
                        1,
                        getLocalizedResourceString("C27"), null, true);
                break;
            case 5:
                PrefsHelper.putLong2("VALID_PERIOD", 0);
                PrefsHelper.putLong2("GRACE_PERIOD", 0);

                userAuthType = getUserAuthType();
                messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                        getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C31"),
                        getString(R.string.mid_10000005),
                        1,
                        getLocalizedResourceString("C27"), null, true);
                break;
            case 6:
                userAuthType = getUserAuthType();
                messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                        getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C32"),
                        getString(R.string.mid_10000006),
                        1,
                        getLocalizedResourceString("C27"), null, true);
                break;
            case 7:
                userAuthType = getUserAuthType();
                messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                        getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C33"),
                        getString(R.string.mid_10000007),
                        1,
                        getLocalizedResourceString("C27"), null, true);
                break;
            case 81:
                userAuthType = getUserAuthType();
                // The failure is recorded before the check, so this attempt already counts toward
                // Utils.isFailureTimes; the true branch shows C40 with messageId in place of XXX,
                // the other branch shows C50.
                Utils.setFailureTimes(getApplicationContext());
                if(Utils.isFailureTimes(getApplicationContext())){
                    messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                            getLocalizedResourceString("C4"),
                            getLocalizedResourceString("C40").replaceAll("XXX", messageId),
                            getString(R.string.mid_10000081),
                            1,
                            getLocalizedResourceString("C27"), null, true);
                } else {
                    messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                            getLocalizedResourceString("C4"),
                            getLocalizedResourceString("C50"),
                            getString(R.string.mid_10000081),
                            1,
                            getLocalizedResourceString("C27"), null, true);
                }
                break;
            case 90:
                userAuthType = getUserAuthType();
                // The server's messageId fills the XXX placeholder; if it is empty, the numeric
                // code is shown instead, e.g. 90.
                String messageStr = TextUtils.isEmpty(messageId) ? String.valueOf(errorCode) : messageId;
                String tempStr = getLocalizedResourceString("C34");
                tempStr = tempStr.replaceAll("XXX", messageStr);
                messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                        getLocalizedResourceString("C4"), tempStr,
                        getString(R.string.mid_10000090),
                        2,
                        getLocalizedResourceString("C27"), null, true);
                break;
            case 99:
                userAuthType = getUserAuthType();
                String messageStr2 = TextUtils.isEmpty(messageId) ? String.valueOf(errorCode) : messageId;
                String tempStr2 = getLocalizedResourceString("C36");
                tempStr2 = tempStr2.replaceAll("XXX", messageStr2);
                messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                        getLocalizedResourceString("C4"), tempStr2,
                        getString(R.string.mid_10000099),
                        2,
                        getLocalizedResourceString("C27"), null, true);
                break;
            case 101:
                userAuthType = getUserAuthType();
                String messageStr3 = TextUtils.isEmpty(messageId) ? String.valueOf(errorCode) : messageId;
                String tempStr3 = getLocalizedResourceString("C35");
                tempStr3 = tempStr3.replaceAll("XXX", messageStr3);
                messageDialogFragment = MessageDialogFragment.newInstance(errorCode,
                        getLocalizedResourceString("C4"), tempStr3,
                        getString(R.string.mid_10000101),
                        2,
                        getLocalizedResourceString("C27"), null, true);
                break;
        }

        if (messageDialogFragment == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(messageDialogFragment, null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void authConnectionTimeout() {
        userAuthType = getUserAuthType();
        startLoginActivity(false, getString(R.string.mid_10000081), false);
    }

    @Override
    public void downloadSuccess(AuthResultBean result) {
        Log.d(n.a, "Downloading success.");
        new DiffCheckTask(this, result, this).execute();
    }

    @Override
    public void downloadFailure(AuthResultBean result) {
        Log.d(n.a, "Downloading failed.");
        Utils.setFailureTimes(getApplicationContext());
        if(Utils.isFailureTimes(getApplicationContext())){
            showErrorDownloadDialog(result);
        }else {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    5000,
                    getLocalizedResourceString("C4"),
                    getLocalizedResourceString("C50"),
                    getString(R.string.mid_10000081),
                    1,
                    getLocalizedResourceString("C27"), null, true);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(messageDialogFragment, null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void checkSuccess(AuthResultBean result) {
        Log.d(n.a, "check success.");
        new UnzipTask(this, result, this).execute();
    }

    @Override
    public void checkFailure(AuthResultBean result) {
        Log.d(n.a, "check failure.");
        showErrorDialog(result, getString(R.string.mid_10001010));
    }

    @Override
    public void unzipSuccess(AuthResultBean result) {
        Log.d(n.a, "unzip success.");
        // This flag ends the forced mode 3 in startLoginActivity and lets loginAutomatically skip
        // login on first start.
        PrefsHelper.putBoolean2("isDiffDownloaded", true);
        showInformation(result, mIsUserDataDownload);
    }

    @Override
    public void unzipFailure(AuthResultBean result) {
        Log.d(n.a, "unzip failure.");
        showErrorDialog(result, getString(R.string.mid_10001011));

    }

    @Override
    public void onMessageDialogButtonCancel(int requestCode) {
        switch(requestCode) {
            case 1000:
                diffDownload();
                break;
            case 1010:
                if (mIsDiffDownloaded) {
                    showInformation(mResultBean, mIsUserDataDownload);
                } else {
                    this.finish();
                }
                break;
            case 2000:
                startLoginActivity(false, getString(R.string.mid_10002000), true);
                break;
        }
    }

    @Override
    public void onMessageDialogButtonOK(int requestCode) {
        switch (requestCode) {
            case 1:
                googlePlay();
                break;
            case 2:
                this.finish();
                break;
            case 1010:
                if(Utils.isFailureTimes(getApplicationContext())) {
                    startDownload(mResultBean);
                }else{
                    downloadFailure(mResultBean);
                }
                break;
            case 5000:
                diffDownload();
                break;
            case 1000:
                new UserDataTask(this, mResultBean, this).execute();
                break;
            case 1001:
                loginCancel();
                break;
            case 7:
                startLoginActivity(false, getString(R.string.mid_10000007), true);
                break;
            case 6:
                startLoginActivity(false, getString(R.string.mid_10000006), true);
                break;
            case 5:
                startLoginActivity(false, getString(R.string.mid_10000005), true);
                break;
            case 4:
                startLoginActivity(false, getString(R.string.mid_10000004), true);
                break;
            case 90:
                startLoginActivity(false, getString(R.string.mid_10000090), true);
                break;
            case 99:
                startLoginActivity(false, getString(R.string.mid_10000099), true);
                break;
            case 101:
                startLoginActivity(false, getString(R.string.mid_10000101), true);
                break;
            case 2000:
                changeUserInfo();
                break;
            case 81:
                startLoginActivity(false, getString(R.string.mid_10000081), true);
                break;
            case 100:
                googlePlay();
                break;
        }
    }

    @Override
    public void onLoginButtonOK(String id, String password, boolean isSavePassword,
            boolean isNewPassword) {
        if(Utils.isFailureTimes(getApplicationContext())) {
            mInputUserId = id;
            if (isNewPassword) {
                mInputPassword = hash(password);
                mInputPasswordLength = password.length();
            } else {
                mInputPassword = PrefsHelper.getString("PWD", "");
                mInputPasswordLength = PrefsHelper.getInt("PWD_SIZE", 0);
            }
            mInputIsSavePassword = isSavePassword;

            connectToServer();
        }else{
            authFailure(81, "", "200");
        }
    }

    @Override
    public void onLoginButtonCancel(int type) {
        switch (type){
            case 1:
            case 2:
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                        1001,
                        getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C38"),
                        getString(R.string.mid_10001001),
                        1,
                        getLocalizedResourceString("C27"), null, true);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(messageDialogFragment, null);
                transaction.commitAllowingStateLoss();
                break;
            case 3:
                finish();
                break;
            default:
                topImgDummy.setVisibility(View.GONE);
                getUserAuthType();
                break;
        }
    }

    @Override
    public void onButtonCancel(boolean isOfflineView) {
        if(isOfflineView){
            showInformation(mResultBean, mIsUserDataDownload);
        }else{
            finish();
        }
    }

    @Override
    public void onButtonOK() {
        if(Utils.isFailureTimes(getApplicationContext())) {
            startDownload(mResultBean);
        }else{
            downloadFailure(mResultBean);
        }
    }

    /**
     * The empty session id makes the server authenticate by user id and password. For a user other
     * than the last successful one, the level, word, my-word and training lists are sent empty and
     * a new instance id is attached.
     */
    private void connectToServer() {
        ServerLoginBean loginBean = createServerLoginBean();
        loginBean.setUid(mInputUserId);
        loginBean.setPwd(mInputPassword);
        loginBean.setSession_id("");

        if (!isSameId(mInputUserId)) {
            loginBean.setLevel_list(new ArrayList<>());
            loginBean.setMy_word_list(new ArrayList<>());
            loginBean.setTraining_list(new ArrayList<>());
            loginBean.setWord_list(new ArrayList<>());
            mNewApInstanceId = UUID.randomUUID().toString();
            loginBean.setInstance_id(mNewApInstanceId);
        }

        new AuthTask(this, loginBean, this, UA).execute();
    }

    /**
     * Returns the lowercase hex SHA-512 of the bytes from getBytes(): 64 bytes become 128
     * characters, and a byte of -1 formats as "ff". Returns an empty string if the algorithm is
     * unavailable.
     */
    private String hash(String rawPassword) {
        String hashPassword = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(rawPassword.getBytes());
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();

            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            hashPassword = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashPassword;
    }

    private boolean isSameId(String id) {
        // The id itself is the default, so when PrefsHelper falls back to it the comparison is
        // true and a first login on the device counts as the same user.
        String uid = PrefsHelper.getString("SUCCESS_USER_ID", id);
        return id.equals(uid);
    }

    /**
     * Returns true when it has taken over the start. That happens when the activity's meta-data
     * holds LoginId, LoginHash and a positive LoginPasswordLength. On a first start that already
     * has content and an unexpired session (type not 3), it returns true without logging in.
     * Otherwise it stores the hash as the saved password and logs in with isNewPassword false, so
     * that stored hash is sent. Missing meta-data returns false and the normal dialog is shown.
     */
    private boolean loginAutomatically(boolean isFirst){
        Bundle data;
        try{
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            data = info.metaData;
            if(data == null){
                return false;
            }
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }

        String loginId = data.getString("LoginId");
        String loginHash = data.getString("LoginHash");
        int loginPasswordLength = data.getInt("LoginPasswordLength", 0);

        if(loginId == null || loginHash == null || loginPasswordLength <= 0){
            return false;
        }

        boolean isDiffDownloaded = PrefsHelper.getBoolean("isDiffDownloaded", false);
        // getUserAuthType runs here for its result, but it can also clear the session when the key
        // check fails.
        if(isFirst && isDiffDownloaded && getUserAuthType() != 3){
            return true;
        }

        PrefsHelper.putString2("PWD", loginHash);
        PrefsHelper.putInt2("PWD_SIZE",loginPasswordLength);

        onLoginButtonOK(loginId, "", true, false);
        return true;
    }
    /**
     * A result without a session id leaves the stored session and deadlines unchanged.
     */
    private void saveSession() {
        String sessionId = mResultBean.getSession_id();

        if (!TextUtils.isEmpty(sessionId)) {
            long validPeriod = mResultBean.getValid_period();
            long gracePeriod = mResultBean.getGrace_period();
            PrefsHelper.putString2("SESSION_ID", sessionId);
            PrefsHelper.putLong2("VALID_PERIOD", validPeriod);
            PrefsHelper.putLong2("GRACE_PERIOD", gracePeriod);
        }
    }

    /**
     * Persists the held input, then resets every input field so that a later authSuccess without
     * new input only saves the session.
     */
    private void saveUidPwd() {

        PrefsHelper.putString2("USER_ID", mInputUserId);
        int pwdSize = PrefsHelper.getInt("PWD_SIZE", 0);
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < pwdSize; i++) {
            pwd.append("@");
        }

        // PWD_SIZE is kept only when saving the password was chosen; 0 marks it as not saved, even
        // though PWD is written either way.
        if (mInputIsSavePassword) {
            PrefsHelper.putInt2("PWD_SIZE", mInputPasswordLength);
        } else {
            PrefsHelper.putInt2("PWD_SIZE", 0);
        }
        PrefsHelper.putBoolean2("save_password", mInputIsSavePassword);
        if (!TextUtils.isEmpty(mNewApInstanceId)) {
            PrefsHelper.putString2("AP_INSTANCE_ID", mNewApInstanceId);
        }
        PrefsHelper.putString2("PWD", mInputPassword);
        mInputUserId = null;
        mInputPassword = null;
        mInputIsSavePassword = false;
        mInputPasswordLength = 0;
        mNewApInstanceId = null;
    }

    @Override
    public void userDataSuccess() {
        mIsUserDataDownload = true;
        diffDownload();
    }

    public void userDataFailure() {
    }

    /**
     * Compares the value returned by n.a(this) with the key_id that the private authSuccess
     * stores.
     */
    public boolean checkLoginID(){
        String keyId = n.a(this);
        String tmp = PrefsHelper.getString("key_id", "");
        return keyId.equals(tmp);
    }

    /**
     * If the server returned no word, my-word or training entries, the user-data prompt is
     * skipped. Otherwise dialog 1000 asks first: OK downloads the user data, and Cancel goes
     * straight to diffDownload.
     */
    private void userData() {
        if (mResultBean.getWord_list().isEmpty() && mResultBean.getMy_word_list().isEmpty()
                && mResultBean.getTraining_list().isEmpty()) {
            diffDownload();
        }else{
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1000,
                    getLocalizedResourceString("C16"),
                    getLocalizedResourceString("C17"),
                    getString(R.string.mid_10001000),
                    0,
                    getLocalizedResourceString("C18"),
                    getLocalizedResourceString("C19"), true);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(messageDialogFragment, null);
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * With no diff URLs the current content is shown at once. When URLs exist but every package is
     * already installed, DiffCheckTask runs with an empty download list and no download happens.
     * Otherwise DiffUpdateDialogFragment asks first, showing the total size in MB; its OK button
     * leads to startDownload through onButtonOK.
     */
    private void diffDownload() {
        mIsDiffDownloaded = PrefsHelper.getBoolean("isDiffDownloaded", false);

        List<DiffUrl> diffUrlList = mResultBean.getDiffurl_list();
        if (diffUrlList != null && diffUrlList.size() != 0) {
            ArrayList<DiffUrl> downloadList = checkContentsDownloaded(diffUrlList);
            // The filtered list goes onto mResultBean, the object every later task receives.
            mResultBean.setDownloadList(downloadList);
            if (downloadList.size() == 0) {
                new DiffCheckTask(this, mResultBean, this).execute();
            } else {
                String sumSize = getSumSize(downloadList);
                String mid = getString(R.string.mid_00000020);
                boolean isDiffDownloaded = mIsDiffDownloaded;
                DiffUpdateDialogFragment fragment = new DiffUpdateDialogFragment();
                fragment.setArguments(new Bundle());
                Bundle arguments = fragment.getArguments();
                arguments.putString("file_size", sumSize);
                arguments.putString("mid", mid);
                arguments.putBoolean("isDiffDownloaded", isDiffDownloaded);
                fragment.setArguments(arguments);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(fragment, null);
                transaction.commitAllowingStateLoss();
            }
        } else {
            showInformation(mResultBean, mIsUserDataDownload);


        }
    }

    /**
     * Formats the total size in MB with one decimal, rounded half-up, and never below 0.1.
     * Example: 1,300,000 bytes / 1,048,576 = 1.2398, giving "1.2". 50,000 bytes is about 0.048,
     * raised to "0.1". An empty list also gives "0.1".
     */
    private String getSumSize(ArrayList<DiffUrl> downloadList) {
        long sum=0;
        for(DiffUrl url:downloadList){
            sum = sum + url.getFilesize();
        }
        double sizeMB=Double.valueOf(sum)/1024/1024;
        if(sizeMB<0.1){
            sizeMB=0.1;
        }
        BigDecimal mBD=new BigDecimal(String.valueOf(sizeMB));
        mBD=mBD.setScale(1, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(mBD.doubleValue());
    }

    /**
     * A package is queued when its content version is higher than the installed version for its
     * level (0 if the level is unknown) and its zip/<filename> entry under the files directory
     * does not exist. Example: installed {L1: 3}, URL for L1 at version 4 with no directory, so it
     * is queued; at version 3 it is skipped.
     */
    public ArrayList<DiffUrl> checkContentsDownloaded(List<DiffUrl> url_list) {
        ArrayList<DiffUrl> downloadList = new ArrayList<DiffUrl>();

        classMap=getLevel();
        for(DiffUrl url : url_list){
            int thisVersion =0;
            if(classMap.containsKey(url.getLevel_id())){
               thisVersion = classMap.get(url.getLevel_id());
            }
            if(url.getContent_version()>thisVersion){
                File unzipedDir = new File(getFilesDir(), "zip/" + url.getFilename());
                if(!unzipedDir.exists()){
                    downloadList.add(url);
                }
            }
        }

        return downloadList;
    }

    /**
     * Uses request code 1010 so the buttons route to the retry and offline cases above; the
     * C12/C11 choice matches what Cancel will do.
     */
    private void showErrorDialog(AuthResultBean result , String mid) {

        String messageId;
        messageId = (mIsDiffDownloaded) ? "C12" : "C11";

        String message = getLocalizedResourceString(messageId);
        String title = getLocalizedResourceString("C37");


        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                1010,
                getLocalizedResourceString("C39"), title, mid,
                1,
                getLocalizedResourceString("C27"), message, true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(messageDialogFragment, null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Download-failure variant of showErrorDialog with a fixed detail message id.
     */
    private void showErrorDownloadDialog(AuthResultBean result){
        String messageId;
        messageId = (mIsDiffDownloaded) ? "C12" : "C11";
        String detailMid = getString(R.string.mid_10001012);
        String message = getLocalizedResourceString(messageId);
        String title = getLocalizedResourceString("C37");

        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                1010,
                getLocalizedResourceString("C39"), title, detailMid,
                1,
                getLocalizedResourceString("C27"), message, true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(messageDialogFragment, null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void refreshSuccess() {
        saveUidPwd();
        saveSession();
        authSuccess();
    }

    @Override
    public void refreshFailure() {

    }
}
