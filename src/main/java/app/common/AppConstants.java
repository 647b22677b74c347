/*
 * Shared constants: integer result and status codes, string status codes, string keys for stored
 * values, and folder names for the diff file types. AuthTask uses RESPONSE_PARAMETER_ERROR and
 * TIMEOUT as result codes and the two CONNECTION_ERROR strings as status codes. Several values
 * repeat across groups, so a code only has meaning together with the field it was read from.
 */
package app.common;

public class AppConstants {

    /**
     * 2000 matches no other int constant in this class.
     */
    public static final int CHANGE_USER_ID = 2000;

    /** 他デバイスログイン成功 */
    public static final int OTHER_DEVICE = 1000;

    /** ログイン時　猶予時間 */
    public static final int LOGIN_IN_GRACE_PERIOD = 1001;

    /** コンテンツ更新処理でエラー */
    public static final int ERROR_UPDATE_CONTENTS = 1010;

    /** パラメーター不正 */
    public static final int RESPONSE_PARAMETER_ERROR = 101;

    /** ログイン時　認証エラー */
    public static final int VALID_ERROR = 100;

    /** ログイン時　認証有効・猶予期間中 */
    public static final int IN_VALID_PERIOD = 1;

    /** ログイン時　認証猶予期間中 */
    public static final int IN_GRACE_PERIOD = 2;

    /** ログイン時　認証切れ */
    public static final int OUT_PERIOD = 3;

    /** ログイン画面で表示するエラーメッセージコード */
    @Deprecated
    public static final int CODE_80 = 80;
    public static final int CODE_90 = 90;
    @Deprecated
    public static final int CODE_91 = 91;
    @Deprecated
    public static final int CODE_92 = 92;
    @Deprecated
    public static final int CODE_93 = 93;
    @Deprecated
    public static final int CODE_94 = 94;
    @Deprecated
    public static final int CODE_95 = 95;
    @Deprecated
    public static final int CODE_98 = 98;
    public static final int CODE_99 = 99;

    /** タイムアウト */
    public static final int TIMEOUT = 81;

    /** 通信エラー（ネットワーク設定を見直し） */
    public static final String CONNECTION_ERROR_NETWORK_SETTINGS = "100";

    /** 通信エラー（サーバーとの通信を確認……) */
    public static final String CONNECTION_ERROR_CONNECTION_SERVER = "101";

    /**
     * This has the same value as OTHER_DEVICE (1000), so a check against 1000 cannot tell the two
     * apart.
     */
    public static final int USER_DATA_DOWNLOAD = 1000;

    public static final String SP_KEY_USER_AGREEMENT = "USER_AGREEMENT";

    /** ログイン画面で入力したユーザIDを保存するキー */
    public static final String SP_KEY_USER_ID = "USER_ID";

    /** どのユーザIDでログインしたか判定するためのキー */
    public static final String SP_KEY_SUCCESS_USER_ID = "SUCCESS_USER_ID";

    /** ログイン情報を保存するログインパスワードキー */
    public static final String SP_KEY_PWD = "PWD";

    /** ログイン情報を保存するログインパスワードの大きさキー */
    public static final String SP_KEY_PWD_SIZE = "PWD_SIZE";

    /** APインストールID */
    public static final String SP_KEY_AP_INSTANCE_ID = "AP_INSTANCE_ID";

    public static final String SP_KEY_INIT = "INIT";

    /**
     * Most key strings here equal their field names, as GRACE_PERIOD and VALID_PERIOD do.
     * SP_KEY_NEW_CLASS_ID and SP_KEY_NEW_CLASS_NAME are the exceptions, because they keep the
     * SP_KEY_ prefix in their values.
     */
    public static final String SP_KEY_GRACE_PERIOD = "GRACE_PERIOD";

    public static final String SP_KEY_VALID_PERIOD = "VALID_PERIOD";

    /** セッションID */
    public static final String SP_KEY_SESSION_ID = "SESSION_ID";

    /** 新組織ID  */
    public static final String SP_KEY_NEW_CLASS_ID = "SP_KEY_NEW_CLASS_ID";

    /** 新組織名  */
    public static final String SP_KEY_NEW_CLASS_NAME = "SP_KEY_NEW_CLASS_NAME";

    /** SHA-512を定義(一意のアルゴリズム名である文字列) */
    public static final String ALGORITHM_NAME = "SHA-512";

    /**
     * GRAMMAR (1) and WORD_BOOK (0) also equal CODE_01 and CODE_00, so they can only be told apart
     * by context.
     */
    public static final int GRAMMAR = 1;

    public static final String CHANGE_KEY_ID_FLAG = "change_key_id_flag";

    public static final int WORD_BOOK = 0;

    /**
     * 10 matches no other int constant in this class.
     */
    public static final int IS_SECRET = 10;

    public static final String BUNDLE_USER_AUTH_TYPE = "USER_AUTH_TYPE";

    /** 差分 ファイル形式[zip] */
    public static final String ZIP = "zip";
    /** 差分 ファイル形式[html] */
    public static final String HTML = "html";
    /** 差分 ファイル形式[movies] */
    public static final String MOVIES = "movies";
    /** 差分 ファイル形式[images] */
    public static final String IMAGES = "images";
    /** 差分 ファイル形式[sounds] */
    public static final String SOUNDS = "sounds";

    /** ログイン画面でKEY_IDを保存するキー */
    public static final String KEY_ID = "key_id";

    /**
     * Each CODE_0n equals n, so CODE_01 to CODE_03 share their values with IN_VALID_PERIOD,
     * IN_GRACE_PERIOD and OUT_PERIOD.
     */
    public static final int CODE_00 = 0;
    public static final int CODE_01 = 1;
    public static final int CODE_02 = 2;
    public static final int CODE_03 = 3;
    public static final int CODE_04 = 4;
    public static final int CODE_05 = 5;
    public static final int CODE_06 = 6;
    public static final int CODE_07 = 7;

    /** ダウンロード失敗 */
    public static final int DOWNLOAD_FAILURE = 5000;

    /**
     * Unlike the SP_KEY_ strings, this key and KEY_ID, CHANGE_KEY_ID_FLAG and FAILURE_START_TIME
     * have lowercase values.
     */
    public static final String SAVE_PASSWORD = "save_password";

    /** ダウンロード失敗開始時刻を保存するキー */
    public static final String FAILURE_START_TIME = "failure_start_time";
    /** ダウンロード失敗開始時刻の初期値 */
    public static final long FAILURE_START_TIME_VALUE = 0;

    /** 差分処理実施したかどうかを判断 */
    public static final String IS_DIFF_DOWNLOADED = "isDiffDownloaded";
}
