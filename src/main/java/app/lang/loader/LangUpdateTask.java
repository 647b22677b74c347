/*
 * Runs a language-data sync in the background. onPreExecute shows a spinner, doInBackground calls
 * syncLanguages, and onPostExecute removes the spinner and reports the result through langSuccess
 * or langFailure. syncLanguages posts the locally known languages as JSON and inserts the
 * languages the reply lists that are new locally. Then, for each package URL, it downloads a zip
 * into filesDir/zip, checks its SHA-512, extracts it with the given password and copies its
 * images, sounds, movies and html into matching filesDir folders. An order.txt in the package is
 * run line by line as SQL, and only after that does the language's version rise. Every database
 * call goes through the LangStore, which is closed when the package loop ends.
 */
package app.lang.loader;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import a.a.b.k.n;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.dialog.ProgressSpinnerDialogFragment;
import app.core.util.Utils;

import com.google.common.hash.Hashing;
import app.io.FileHasher;
import app.io.Closer;

import net.lingala.zip4j.core.ZipFile;

import com.garrebex.vlj_common.connection.bean.LangListRequest;
import com.garrebex.vlj_common.connection.bean.LangListResponse;
import com.garrebex.vlj_common.connection.bean.LangRequest;
import com.garrebex.vlj_common.connection.bean.LangResponse;
import com.garrebex.vlj_common.connection.bean.LangUrlList;
import com.garrebex.vlj_v_b1.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * Language data preparation task
 */
public class LangUpdateTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set in onPreExecute and removed in onPostExecute. The null check there covers the case where
     * it was never created.
     */
    public ProgressSpinnerDialogFragment progressDialog;
    /**
     * Supplies string resources, the network check, the files directory for all downloads, and the
     * fragment manager for the dialog.
     */
    public FragmentActivity activity;
    /**
     * Receives every database call of the sync and the final success or failure callback.
     */
    public LangStore store;

    public LangUpdateTask(FragmentActivity activity, LangStore store) {
        super();
        this.activity = activity;
        this.store = store;
    }

    /**
     * Posts request to the URL in the lang_server_path resource and returns the whole body.
     * readLine strips line breaks and lines are appended directly, so the body has none. Connect
     * and read each time out after 5000 ms. Every failure becomes an IOException whose message is
     * a code: the HTTP status if the server answered with something other than 200, otherwise 101.
     */
    public static String postLangRequest(Context context, String request) throws IOException {
        int responseCode = -1;
        StringBuilder sb = new StringBuilder();
        String encoding = "UTF-8";
        HttpURLConnection connection = null;
        OutputStream os = null;
        BufferedReader reader = null;

        try {
            Log.v("test","mServerAddress : " + context.getString(R.string.lang_server_path));
            URL url = new URL(context.getString(R.string.lang_server_path));
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("User-Agent", "VLJWordBook");
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            String postData = request;

            os = connection.getOutputStream();
            os.write(postData.replaceAll("/", "\\/").getBytes(encoding));
            os.flush();
            os.close();
            responseCode = connection.getResponseCode();
            Log.v("vlj","responseCode : " + responseCode);
            // A non-200 status is thrown here and rethrown by the catch below with the same text,
            // so 404 gives IOException("404").
            if(responseCode != HttpURLConnection.HTTP_OK){
                throw new IOException(String.valueOf(responseCode));
            }

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), encoding));
            StringBuilder sb2 = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb2.append(line);
            }
            sb.append(sb2.toString());
            reader.close();
            connection.disconnect();
        } catch (IOException e) {
            // 接続・読込時の失敗は 101 として扱う
            if(responseCode == -1 || responseCode == HttpURLConnection.HTTP_OK) {
                throw new IOException("101");
            } else {
                throw new IOException(String.valueOf(responseCode));
            }
        } finally {
            // Runs on success and on failure, so the streams and connection are released even when
            // the catch rethrows.
            Closer.closeQuietly(os);
            Closer.closeQuietly(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Posts the request and decodes the reply into a LangResponse with JSONIC. An empty body
     * raises an IOException with no message, and a body that does not fit LangResponse fails with
     * JSONException.
     */
    public static LangResponse fetchLangResponse(Context context, String request) throws JSONException, IOException {
        String response = postLangRequest(context, request);

        if (response.length() == 0) {
            throw new IOException();
        }

        // 二重の角括弧を一重にしてからデコード
        String res = response.replace("[[", "[");
        // Both replacements hit every occurrence, not only the outer pair. [[{"a":1}]] becomes
        // [{"a":1}], and a [[ or ]] inside a string value is altered too.
        String res2 = res.replace("]]", "]");
        Log.v("test","response : " + res2);
        return JSON.decode(res2.replaceAll("\\/", "/"), LangResponse.class);
    }

    /**
     * 言語データ取得
     */
    @Override
    public Boolean doInBackground(Void... strings) {
        // The result is false when an exception leaves syncLanguages: a failed request or decode,
        // the insert transaction, or a non-numeric ap_type. Failures inside one package are
        // handled within syncLanguages and still give true, as does having no network.
        Boolean bret = false;
        try {
            syncLanguages();

            bret = true;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return bret;
    }

    /**
     * 言語データ取得を完了
     */
    @Override
    public void onPostExecute(final Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // commitAllowingStateLoss lets removal happen after the activity saved its state. Any
        // other failure is swallowed so the store callback below still runs.
        try {
            if (progressDialog != null) {
                final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.remove(progressDialog);
                ft.commitAllowingStateLoss();
            }
        } catch(Exception ex) {

        }

        // onPostExecute runs on the UI thread, so exactly one of these callbacks is called there
        // per finished task.
        if(aBoolean) {
            store.langSuccess();
        } else {
            store.langFailure();
        }
    }

    /**
     * 言語データ取得 開始
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Adds the spinner with the message Updating... as a fragment with no container before the
        // background work starts. Failures are ignored, so the task runs even without the dialog.
        try {
            progressDialog = new ProgressSpinnerDialogFragment();
            Bundle argument = new Bundle();
            argument.putString("message", "Updating...");
            progressDialog.setArguments(argument);
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(progressDialog, null);
            ft.commitAllowingStateLoss();
        } catch(Exception ex) {

        }
    }

    /**
     * 言語データ同期
     */
    public final void syncLanguages() throws IOException {
        // The local list is sent to the server as is and also reduced to its lang_id values in
        // ids. The insert loop below checks ids so that stored languages are not inserted twice.
        List<LangListRequest> localList = store.langList();
        // 重複チェック用。
        List<String> ids = new ArrayList<>();
        for( LangListRequest bean : localList ) {
            ids.add(bean.getLang_id());
        }

        LangRequest request = new LangRequest();
        request.setLang_list(
                localList
        );
        // ap_type is a string resource parsed to an Integer. A non-numeric value throws
        // NumberFormatException out of this method.
        request.setType(
                Integer.valueOf(activity.getString(R.string.ap_type))
        );
        request.setOs(0);
        // With no network the method returns at once, touching neither the database nor any files.
        if(Utils.isNetworkConnected(activity)) {
            String requestStr = JSON.encode(request);
            n.d("request : " + requestStr);
            LangResponse response = fetchLangResponse(activity, requestStr);

            // All new languages go in one transaction. setTransactionSuccessful is reached only if
            // every insert returned, and endTransaction runs either way.
            store.beginTransaction();
            try {
            for (LangListResponse data : response.getLang_list()) {
                ContentValues values = new ContentValues();
                values.put("lang_id", data.getLang_id());
                values.put("lang_name", data.getLang_name());
                values.put("sort", data.getSort());

                // Known ids are skipped. A new row starts at version 0 until a package for it
                // installs and raises the version below.
                if (ids.contains(data.getLang_id())) {
                    continue;
                }
                values.put("version", 0);
                store.insertLang(values);
            }
            store.setTransactionSuccessful();
            } finally {
                store.endTransaction();
            }

            // Each package entry has its own try. Any exception from download, hash check,
            // extraction, SQL or the version update is caught at the end of the entry, its zip is
            // deleted, and the loop moves on to the next entry.
            for (LangUrlList data : response.getLang_url_list()) {
                try {
                    URL url = new URL(data.getUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    // A 200 or 206 status counts as a usable download. Any other status
                    // disconnects and skips the entry without raising an error.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK ||
                            conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                        // The zip is stored as filesDir/zip/<filename>, and an earlier copy is
                        // deleted first.
                        String zipFolder = activity.getFilesDir() + "/" + "zip";
                        File file = new File(zipFolder, data.getFilename());
                        boolean fileExists = file.exists();
                        if (fileExists) {
                            file.delete();
                        }

                        InputStream in = conn.getInputStream();
                        InputStream bis = new BufferedInputStream(in);

                        OutputStream output = null;
                        try {
                            output = new FileOutputStream(file);

                            // The body is copied in 1024 * 100 = 102400-byte chunks until read
                            // returns -1.
                            byte buffer[] = new byte[1024 * 100];
                            int length = bis.read(buffer);

                            while (length != (-1)) {
                                output.write(buffer, 0, length);
                                length = bis.read(buffer);
                            }
                            output.close();
                            bis.close();
                        } finally {
                            Closer.closeQuietly(output);
                            Closer.closeQuietly(bis);
                            conn.disconnect();
                        }

                        // zipフォルダ内のフォルダをクリア
                        File basePath = new File(activity.getFilesDir() + "/" + "zip");
                        // Removing directories left by earlier extractions matters because the new
                        // content is later found as the first directory under zip/. Plain files
                        // such as the downloaded zip are kept.
                        for (File path : basePath.listFiles()) {
                            if (path.isDirectory()) {
                                deleteDirectory(path);
                                path.delete();
                            }
                        }

                        // hashチェック
                        try {
                            // The SHA-512 text must equal data.getHash() exactly, since
                            // TextUtils.equals is case-sensitive. On a mismatch the file is
                            // deleted and the exception reaches the per-entry catch, so the
                            // version is not raised.
                            String hashStr = FileHasher.hash(file, Hashing.sha512()).toString();
                            if (!TextUtils.equals(hashStr, data.getHash())) {
                                file.delete();
                                n.d("hashCheckError diffUrl.getFilename() : " + data.getFilename());
                                throw new IOException("hashCheckError : " + data.getFilename());
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            throw ex;
                        }
                        n.d(data.getFilename() + " を解凍中...");

                        // zip4j decrypts the archive with the entry's password and extracts all of
                        // it into filesDir/zip/.
                        ZipFile extractor = new ZipFile(file);
                        extractor.setPassword(data.getPass());
                        String destPath = activity.getFilesDir() + "/" + "zip/";
                        extractor.extractAll(destPath);

                        File source = new File(destPath);

                        // 最初に見つかったフォルダ、なければ展開先そのものを使う
                        File unzipFolder = source;
                        // File.listFiles gives no order guarantee, so with several top-level
                        // directories the pick is not fixed. After the clearing step above, only
                        // this archive's directories are present.
                        for (File path : source.listFiles()) {
                            if (path.isDirectory()) {
                                unzipFolder = path;
                                break;
                            }
                        }
                        boolean unzipFolderExists = unzipFolder.exists();
                        n.d("unzipFolder.exists() : " + unzipFolder.getAbsolutePath() + " : " + unzipFolder.exists());
                        // A missing folder is turned into a NullPointerException. The per-entry
                        // catch handles it like any other failure, so the version stays unchanged.
                        if (unzipFolderExists) {
                            try {
                                if (unzipFolder.isDirectory()) {
                                    // images
                                    File imageSrcFolder = new File(unzipFolder, "images");
                                    boolean imageFolderExists = imageSrcFolder.exists();
                                    if (imageFolderExists) {
                                        // Each file is copied to filesDir/images under the same
                                        // name, overwriting a file of that name, and the extracted
                                        // copy is deleted. filesDir/images must already exist,
                                        // since copyFile creates no folders. The emptied folder is
                                        // removed afterwards.
                                        for (File image : imageSrcFolder.listFiles()) {
                                            // 複数の場合があるのでループ対象
                                            String imagePath = activity.getFilesDir() + "/" + "images" + "/" + image.getName();
                                            File imageDstFile = new File(imagePath);
                                            n.d("image.exists() : " + image.getAbsolutePath() + " : " + image.exists());
                                            copyFile(image, imageDstFile);
                                            image.delete();
                                        }

                                        imageSrcFolder.delete();
                                    }

                                    File soundSrcFolder = new File(unzipFolder, "sounds");
                                    boolean soundFolderExists = soundSrcFolder.exists();
                                    if (soundFolderExists) {
                                        // Same copy-then-delete steps as images, into
                                        // filesDir/sounds.
                                        for (File sound : soundSrcFolder.listFiles()) {
                                            // 複数の場合があるのでループ対象
                                            String soundPath = activity.getFilesDir() + "/" + "sounds" + "/" + sound.getName();
                                            File soundDstFile = new File(soundPath);
                                            copyFile(sound, soundDstFile);
                                            sound.delete();
                                        }

                                        soundSrcFolder.delete();
                                    }

                                    File movieSrcFolder = new File(unzipFolder, "movies");
                                    boolean movieFolderExists = movieSrcFolder.exists();
                                    if (movieFolderExists) {
                                        // Same copy-then-delete steps as images, into
                                        // filesDir/movies.
                                        for (File movie : movieSrcFolder.listFiles()) {
                                            // 複数の場合があるのでループ対象
                                            String moviePath = activity.getFilesDir() + "/" + "movies" + "/" + movie.getName();
                                            File movieDstFile = new File(moviePath);
                                            n.d("movie.exists() : " + movie.getAbsolutePath() + " : " + movie.exists());
                                            copyFile(movie, movieDstFile);
                                            movie.delete();
                                        }

                                        movieSrcFolder.delete();
                                    }

                                    File htmlSrcFolder = new File(unzipFolder, "html");
                                    boolean htmlFolderExists = htmlSrcFolder.exists();
                                    if (htmlFolderExists) {
                                        // Same copy-then-delete steps as images, into
                                        // filesDir/html.
                                        for (File html : htmlSrcFolder.listFiles()) {
                                            // 複数の場合があるのでループ対象
                                            String htmlPath = activity.getFilesDir() + "/" + "html" + "/" + html.getName();
                                            File htmlDstFile = new File(htmlPath);
                                            copyFile(html, htmlDstFile);
                                            html.delete();
                                        }

                                        htmlSrcFolder.delete();
                                    }

                                    // SQLorderのファイルを取得
                                    File sqlorderFile = new File(unzipFolder, "order.txt");
                                    if (sqlorderFile.exists()) {
                                        InputStream fis = new FileInputStream(sqlorderFile);
                                        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                                        BufferedReader pinReader = new BufferedReader(isr);
                                        String line = null;

                                        // Each line must hold one complete statement, and all
                                        // lines share one transaction. Reading stops at the first
                                        // empty line, so statements after a blank line never run.
                                        // If a statement throws, setTransactionSuccessful is
                                        // skipped, the reader closes, and the exception goes to
                                        // the cleanup catch below.
                                        store.beginTransaction();
                                        try {
                                            while ((line = pinReader.readLine()) != null) {
                                                if (TextUtils.isEmpty(line))
                                                    break;
                                                n.a("sqllog", line);
                                                store.execSQL(line);
                                            }
                                            store.setTransactionSuccessful();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            throw ex;
                                        } finally {
                                            pinReader.close();
                                            store.endTransaction();
                                        }

                                        // order.txt is deleted only after its statements were
                                        // marked successful. On error, it goes with the rest of
                                        // the extracted folder.
                                        sqlorderFile.delete();
                                    }
                                }

                                // 解凍後の残骸を削除
                                unzipFolder.delete();
                                file.delete();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // On any install failure, the extracted folder and its contents
                                // are removed along with the zip before the exception goes on to
                                // the per-entry catch.
                                deleteFolderAndFile(unzipFolder, file);
                                throw ex;
                            }
                        } else {
                            throw new NullPointerException();
                        }

                        // 解凍処理が最後まで行け場合、verをアップする。
                        store.beginTransaction();
                        try {
                            ContentValues values = new ContentValues();
                            // The row's version becomes the package version from the response,
                            // matched on the entry's lang_id.
                            values.put("version", data.getVersion());
                            store.updateLang(values, "lang_id = ?", new String[]{data.getLang_id()});
                            store.setTransactionSuccessful();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            throw ex;
                        } finally {
                            store.endTransaction();
                        }
                        //ZIPファイル削除
                        file.delete();
                    } else {
                        // A status other than 200 or 206 only closes the connection, and the entry
                        // is skipped silently.
                        conn.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // エラーが起こった可能性があるので、ZIPファイルを削除
                    String zipFolder = activity.getFilesDir() + "/" + "zip";
                    File file = new File(zipFolder, data.getFilename());
                    boolean fileExists = file.exists();
                    if (fileExists) {
                        file.delete();
                    }
                } finally {
                    store.endTransaction();
                }
            }
            // Reached only on the network path, after every package entry has been tried.
            store.close();
        }
    }

    /**
     * Deletes everything inside dir, recursing into subdirectories first so each is empty before
     * its own delete. dir itself is left for the caller. dir must be an existing directory:
     * listFiles returns null otherwise and the loop throws NullPointerException.
     */
    public final void deleteDirectory(File dir){
        try {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                }
                file.delete();
            }
        } catch(Exception ex) {
            throw ex;
        }
    }

    /**
     * Copies source to dest through a 4096-byte buffer, creating or overwriting dest. The parent
     * folder of dest must exist. The finally block also closes both streams when a read or write
     * throws.
     */
    public final void copyFile(File source, File dest) throws IOException {
        BufferedInputStream bs = new BufferedInputStream(new FileInputStream(source));
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(dest));

            byte[] buffer = new byte[4096];
            int readSize = 0;

            while (-1 != (readSize = bs.read(buffer))) {
                bos.write(buffer, 0, readSize);
            }

            bos.flush();
            bs.close();
            bos.close();
        } finally {
            Closer.closeQuietly(bs);
            Closer.closeQuietly(bos);
        }
    }

    /**
     * Removes the folder's contents, then the folder, then the file. Used to clean up after a
     * failed package install.
     */
    public final void deleteFolderAndFile(File targetFolder, File targetFile) {
        deleteDirectory(targetFolder);
        targetFolder.delete();
        targetFile.delete();
    }
}
