/*
 * Downloads each content archive listed in an auth result into the app's files/zip folder while a
 * progress dialog shows byte progress per file. onPreExecute runs first on the UI thread: it
 * copies the download list into downloadList and adds the dialog. doInBackground then fetches the
 * files one after another over HTTP GET. onPostExecute removes the dialog and reports success or
 * failure to the DownloadCallback, passing the same auth result. The first file that fails ends
 * the loop, so later files are not fetched.
 */
package app.auth;

import android.support.v4.app.FragmentTransaction;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.core.base.BaseLoginActivity;
import app.dialog.ProgressDialogFragment;
import app.io.Closer;

import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class DownloadTask extends AsyncTask<Void, Void, Boolean>
{
    public BaseLoginActivity activity;
    public AuthResultBean authResult;
    public DownloadCallback callback;

    /**
     * Set by onPreExecute from authResult, so it holds a value only once the task has been
     * executed.
     */
    public ArrayList<DiffUrl> downloadList;
    /**
     * Stays null when the download list is empty, because onPreExecute returns before creating the
     * dialog; doInBackground then has nothing to loop over and never touches it.
     */
    public ProgressDialogFragment progressDialog;

    public interface DownloadCallback {
        void downloadSuccess(AuthResultBean authResult);

        void downloadFailure(AuthResultBean authResult);
    }

    public DownloadTask(BaseLoginActivity activity, AuthResultBean authResult, Map<String, Integer> prevContentsVersion, DownloadCallback callback) {
        this.activity = activity;
        this.authResult = authResult;
        this.callback = callback;
    }

    public Boolean doInBackground(Void... params){
        int count = 1;

        for (DiffUrl data : downloadList) {

            try {
                // Each file gets its own bar: the max becomes the file's byte size and the
                // position restarts at 0, while count is the 1-based number of the file, so the
                // third entry shows as file 3.
                progressDialog.resetMax((int) data.getFilesize());
                progressDialog.updateProgress(0, count);

                URL url = new URL(data.getUrl());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(5000);
                urlConnection.connect();

                // Only 200 and 206 are accepted; any other status becomes an IOException carrying
                // the code, which the outer catch turns into a false result.
                if (urlConnection.getResponseCode() != 200 && urlConnection.getResponseCode() != 206) {
                    urlConnection.disconnect();
                    throw new IOException("" + urlConnection.getResponseCode());
                }


                String filePath = activity.getFilesDir() + "/zip";
                // fileInFolder throws IOException for names that resolve outside files/zip, which
                // fails the whole task.
                File file = fileInFolder(filePath, data.getFilename());

                // A file left over from an earlier run is removed so the download starts from an
                // empty file.
                if (file.exists()) {
                    file.delete();
                }

                InputStream is = null;
                OutputStream os = null;
                try {
                    is = new BufferedInputStream(urlConnection.getInputStream());
                    os = new FileOutputStream(file);

                    // Reads in 100 KB chunks; total is the running byte count, so a 250 KB file
                    // reports 100 KB, 200 KB, then 250 KB against the max set above.
                    byte[] data2 = new byte[100 * 1024];
                    int current = 0;
                    int total = 0;
                    int filesize = (int) data.getFilesize();

                    current = is.read(data2);

                    while (current != -1) {
                        os.write(data2, 0, current);

                        total += current;

                        Log.v("test", "" + filesize + ":" + total);
                        progressDialog.updateProgress(total, count);

                        current = is.read(data2);
                    }
                    os.close();
                    is.close();
                } finally {
                    Closer.closeQuietly(os);
                    Closer.closeQuietly(is);
                    urlConnection.disconnect();
                }
                count++;
            } catch (Exception e) {
                e.printStackTrace();

                // Any failure removes the partly written file before returning false; if the name
                // itself was rejected, fileInFolder throws again and that IOException is
                // swallowed.
                String filePath = activity.getFilesDir() + "/zip";
                try {
                    File file = fileInFolder(filePath, data.getFilename());

                    if (file.exists()) {
                        file.delete();
                    }
                } catch (IOException ignored) {
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Resolves name inside folder and accepts it only if its canonical path lies strictly below
     * the folder's canonical path; a name such as ../a.zip resolves beside the folder and throws
     * IOException.
     */
    private static File fileInFolder(String folder, String name) throws IOException {
        File file = new File(folder, name);
        String base = new File(folder).getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    @Override
    public void onPostExecute(Boolean result){
        super.onPostExecute(result);

        // The dialog is null when there was nothing to download; commitAllowingStateLoss lets the
        // removal go through even after the activity state has been saved.
        if (progressDialog != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(progressDialog);
            ft.commitAllowingStateLoss();
        }

        if (result) {
            callback.downloadSuccess(authResult);
        } else {

            callback.downloadFailure(authResult);
        }
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();


        downloadList = authResult.getDownloadList();

        if (downloadList.size() == 0) {
            return ;
        }

        int totalFilesize = 0;

        for (DiffUrl data : downloadList) {
            totalFilesize += data.getFilesize();
        }

        String message = activity.getLocalizedResourceString("C23");

        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        int max = downloadList.size();

        // The first bar is sized to the first file; doInBackground resets the max for every file
        // anyway.
        int maxSize = (int) downloadList.get(0).getFilesize();

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("max", max);
        args.putInt("max_size", maxSize);
        progressDialog.setArguments(args);
        this.progressDialog = progressDialog;

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(progressDialog, null);
        ft.commitAllowingStateLoss();
    }
}
