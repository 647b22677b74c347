/*
 * Runs a login request in the background and reports the outcome through one of three AuthCallback
 * methods. onPreExecute shows a progress dialog. doInBackground picks the server URL, checks
 * connectivity, encodes loginBean as JSON and passes it through requestAuth and postRequest, which
 * POST it and decode the reply into an AuthResultBean. Each failure inside doInBackground becomes
 * a bean with st set to 1, so onPostExecute only has to remove the dialog and branch on st. The
 * server URL and User-Agent are static, so all instances share whichever values were set last.
 */
package app.auth;

import android.support.v4.app.FragmentTransaction;
import a.a.b.k.n;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.common.AppConstants;
import app.core.base.BaseLoginActivity;
import app.core.util.Utils;
import app.dialog.ProgressDialogFragment;

import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.ServerLoginBean;
import com.garrebex.vlj_v_b1.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public class AuthTask extends AsyncTask<String, Void, AuthResultBean> {
    public BaseLoginActivity activity;
    public ServerLoginBean loginBean;
    /**
     * doInBackground writes this before postRequest reads it, and postRequest depends on that
     * order because it takes no URL parameter.
     */
    public static String serverAddress;
    public static String userAgent;
    public AuthCallback callback;

    public ProgressDialogFragment progressDialog;

    public interface AuthCallback {
        void authSuccess(AuthResultBean authResult);
        void authFailure(int code, String message, String statusCode);
        void authConnectionTimeout();
    }

    public AuthTask(BaseLoginActivity activity, ServerLoginBean loginBean, AuthCallback callback, String userAgent) {
        this.activity = activity;
        this.loginBean = loginBean;
        this.callback = callback;
        // The value is stored statically, so constructing a second task replaces the User-Agent
        // seen by any task still running.
        AuthTask.userAgent = userAgent;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // The dialog is created with 3 steps, matching the three progress updates doInBackground
        // makes on the success path.
        progressDialog = ProgressDialogFragment.newInstance(activity.getLocalizedResourceString("C15"), 3);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(progressDialog, null);
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state; the remove in onPostExecute commits the same way.
        ft.commitAllowingStateLoss();
    }

    @Override
    public AuthResultBean doInBackground(String... str) {
        AuthResultBean authResult;
        try {
            // 接続先サーバの決定
            if(str == null) {
                serverAddress = activity.getString(R.string.server_path);
            }else {
                // A null array, an empty array or an empty first element all fall back to the
                // server_path resource, so execute() with no arguments uses the default server.
                serverAddress = str.length == 0 ? activity.getString(R.string.server_path) : str[0];
            }
            if(TextUtils.isEmpty(serverAddress)) {
                serverAddress = activity.getString(R.string.server_path);
            }

            // 接続可否確認
            if(Utils.isNetworkConnected(activity)) {
                // A JSONException from encoding here or decoding in requestAuth is caught below
                // and reported as a response parameter error.
                String requestData = JSON.encode(loginBean);

                // Only the length of the request is logged, not its content.
                Log.v(n.a, "request : " + requestData.length());

                //サーバアクセス
                progressDialog.updateProgress(1, 1);
                // Returns a bean with st 1 for an empty body, and throws IOException for
                // connection failures and non-200 responses.
                authResult = requestAuth(activity, requestData);
                progressDialog.updateProgress(2, 2);


                //正常の場合
                if(authResult == null || authResult.getSt()!= -1) {
                    // A null result and any bean whose st is not -1 are returned unchanged;
                    // onPostExecute then treats only st 0 as success.
                    progressDialog.updateProgress(3, 3);
                    return authResult;
                }
                //異常　ー　1（サービス異常）
                else {
                    // A decoded st of -1 is replaced with a parameter-error bean, and setSt(1)
                    // below marks it as a failure.
                    authResult = new AuthResultBean();
                    authResult.setCd(AppConstants.RESPONSE_PARAMETER_ERROR);
                    authResult.setMsg("レスポンスパラメータ不正");
                }
            }
            //ネットワーク未接続
            else {
                authResult = new AuthResultBean();
                authResult.setCd(AppConstants.TIMEOUT);
                authResult.setMsg("タイムアウト");
                // The status "100" separates a missing network from the server-side failures,
                // which carry "101" or an HTTP code.
                authResult.setStatusCode(AppConstants.CONNECTION_ERROR_NETWORK_SETTINGS);
            }
            // Only the two error branches above reach this line; the success branch has already
            // returned.
            authResult.setSt(1);
        } catch (JSONException e) {
            //異常　ー　1
            authResult = new AuthResultBean();
            authResult.setCd(AppConstants.RESPONSE_PARAMETER_ERROR);
            authResult.setMsg("レスポンスパラメータ不正");
            authResult.setSt(1);
        } catch (IOException e) {
            //異常　ー　1
            authResult = new AuthResultBean();
            authResult.setCd(AppConstants.TIMEOUT);
            authResult.setMsg("タイムアウト");
            // The message is the status string postRequest put in the exception: "101" for
            // connection or read failures, or the HTTP code, such as "500".
            authResult.setStatusCode(e.getMessage());
            authResult.setSt(1);
        }
        return authResult;
    }

    @Override
    public void onPostExecute(AuthResultBean result) {
        super.onPostExecute(result);

        // progressDialogを閉じる
        if (progressDialog != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(progressDialog);
            ft.commitAllowingStateLoss();
        }

        if (result != null) {
            // st 0 is the only success value; any other value, including the 1 set for local
            // errors, goes to authFailure with the bean's code, message and status.
            if (result.getSt() == 0) {
                callback.authSuccess(result);
            } else {
                int code = result.getCd();
                String msg = result.getMsg();
                callback.authFailure(code, msg, result.getStatusCode());
            }
        } else {
            // Only a null result reaches this branch, which happens when requestAuth returned
            // null.
            callback.authConnectionTimeout();
        }
    }

    public static AuthResultBean requestAuth(Context context, String requestData) throws IOException {
        String response = "";
        response = postRequest(requestData);
        AuthResultBean authResult;
        if(response.length() != 0) {
            // Every doubled bracket is collapsed, so "[[1,2]]" decodes as "[1,2]"; nested arrays
            // in the reply are flattened in the same way.
            String temp1 = response.replace("[[", "[");
            String temp2 = temp1.replace("]]", "]");
            String temp3 = temp2.replaceAll("\\/", "/");
            Log.v("test", "response : " + temp2);

            authResult = JSON.decode(temp3, AuthResultBean.class);
        } else {
            // An empty body skips decoding and yields a parameter-error bean with st 1.
            authResult = new AuthResultBean();
            authResult.setCd(AppConstants.RESPONSE_PARAMETER_ERROR);
            authResult.setMsg("レスポンスパラメータ不正");
            authResult.setSt(1);
        }
        return authResult;
    }

    /**
     * Sends str as a UTF-8 POST body to serverAddress with the static User-Agent. For a 200
     * response it returns the body with its line breaks removed, since readLine drops them. An I/O
     * failure or a non-200 status surfaces as an IOException whose message is a status string.
     */
    public static String postRequest(String str) throws IOException {
        HttpURLConnection http = null;

        StringBuilder buf = new StringBuilder();
        // This stays -1 until getResponseCode succeeds, which lets the catch block tell a failure
        // before any response from one after it.
        int responseCode = -1;
        try {
            final String enc = "UTF-8";	// 文字エンコーディング
            // 送信ログ(デバッグ用)
            Log.v("test", "mServerAddress : " + serverAddress);
            // URLConnectionオブジェクト生成
            final URL url = new URL(serverAddress);
            http = (HttpURLConnection)url.openConnection();
            http.setRequestProperty("User-Agent", userAgent);

            // リクエストボディの送信を有効化
            http.setDoOutput(true);

            // POST指定
            http.setRequestMethod("POST");

            // タイムアウト指定
            http.setConnectTimeout(5 * 1000);	// 接続タイムアウト5秒
            // The connect and read steps each time out after 5 seconds (5 * 1000 ms).
            http.setReadTimeout(5 * 1000);		// データ取得タイムアウト5秒

            // 接続
            http.connect();

            // データ書き込み
            final OutputStream out = http.getOutputStream();
            final String datas = str.replaceAll("/", "\\/");
            out.write(datas.getBytes(enc));
            out.flush();
            out.close();

            // レスポンスコード取得
            responseCode = http.getResponseCode();
            Log.v("vlj", "responseCode : " + responseCode);
            // A non-200 status is thrown inside the try, so it passes through the catch below,
            // which rethrows it with the same code as its message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), enc));
                final StringBuilder out2 = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    out2.append(line);
                }

                buf.append(out2.toString());
                reader.close();
                http.disconnect();
            } else {
                // 異常終了
                throw new IOException(String.valueOf(responseCode));
            }
        } catch (final IOException e) {
            // 接続失敗・レスポンス読み込み失敗
            if (responseCode == -1 || responseCode == HttpURLConnection.HTTP_OK) {
                // -1 means no response code was obtained and 200 means the body read failed; both
                // are reported as "101".
                throw new IOException(AppConstants.CONNECTION_ERROR_CONNECTION_SERVER);
            }else {
                // Any other status is reported as its number, so a 404 response becomes the
                // message "404".
                throw new IOException(String.valueOf(responseCode));
            }

        } finally {
            // This runs on every path, so the connection is released even when an exception is
            // rethrown.
            if (http != null) {
                http.disconnect();
            }
        }
        return buf.toString();
    }
}
