/*
 * Unpacks each downloaded content archive and installs its contents, showing progress file by file
 * in a dialog. For every entry of the auth result's diff URL list, doInBackground extracts the
 * password-protected zip in files/zip and copies the images, sounds, movies and html files into
 * matching folders under the app's files directory. It also passes each line of order.txt to the
 * callback's sql method, between open and close calls. It then records the level's content version
 * through the callback and, when that version is 1, appends the level to the stored new-class
 * lists. The first failing entry ends the task with false, and onPostExecute reports the result.
 */
package app.auth;

import android.support.v4.app.FragmentTransaction;
import a.a.b.k.n;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.core.base.BaseLoginActivity;
import app.dialog.ProgressDialogFragment;
import app.core.util.PrefsHelper;

import net.lingala.zip4j.core.ZipFile;

import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.connection.bean.LevelResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class UnzipTask extends AsyncTask<Void, Void, Boolean>
{
    public BaseLoginActivity activity;
    public AuthResultBean authResult;
    public UnzipCallback callback;

    public ProgressDialogFragment progressDialog;
    /**
     * Maps level id to level name and is built once in the constructor from the auth result's
     * level list; a level id not in that list maps to null.
     */
    public HashMap<String, String> levelNames;
    /**
     * Besides the two result methods, doInBackground calls open, sql once per script line,
     * setTransactionSuccessful, endTransaction and close in that order on the background thread.
     */
    public interface UnzipCallback {

        void unzipSuccess(AuthResultBean authResult);

        void unzipFailure(AuthResultBean authResult);


        boolean open();
        boolean sql(String sqlCode);
        void setTransactionSuccessful();
        void endTransaction();
        boolean close();

        boolean updateContentsVersion(String levelName, String levelId, int contentVersion);
    }

    public UnzipTask(BaseLoginActivity activity, AuthResultBean authResult, UnzipCallback callback) {
        this.activity = activity;
        this.authResult = authResult;
        this.callback = callback;

        ArrayList<LevelResponse> levelList = authResult.getLevel_list();
        levelNames = new HashMap<>();
        for (LevelResponse levelData : levelList) {
            levelNames.put(levelData.getLevel_id(), levelData.getLevel_name());
        }
    }

    public Boolean doInBackground(Void... params){

        // count is the 1-based index of the archive being processed and is shown as the dialog's
        // current item.
        int count = 1;
        String homeDir = activity.getFilesDir() + "/zip";


        for (DiffUrl diffUrl : authResult.getDiffurl_list()) {
            try {

                File[] list = new File(homeDir).listFiles();
                for (File listItem : list) {

                    if (listItem.isDirectory()) {
                        deleteDirectory(listItem);
                        listItem.delete();
                    }
                }
                progressDialog.updateProgress(0, count);

                n.d(diffUrl.getFilename() + " を解凍中...");

                File zipFile = fileInFolder(homeDir, diffUrl.getFilename());

                ZipFile extractor = new ZipFile(zipFile);
                // Each archive has its own password, taken from its diff URL entry.
                extractor.setPassword(diffUrl.getPass());

                extractor.extractAll(homeDir + "/");

                // If extraction produces no subdirectory, unzipFolder stays the files/zip folder
                // itself.
                File unzipFolder = new File(homeDir + "/");

                // the first subdirectory holds the extracted contents
                for (File file : unzipFolder.listFiles()) {

                    if (!file.isDirectory())
                        continue;

                    unzipFolder = file;
                    break;
                }

                n.d("unzipFolder.exists() : " + unzipFolder.getAbsolutePath() + " : " + unzipFolder.exists());

                if (unzipFolder.exists()) {

                    // This first pass only counts, so the dialog max matches the steps of the copy
                    // pass: one per file in images, sounds, movies and html, plus one for
                    // order.txt. For example, 10 images, 3 sounds and an order.txt give a max of
                    // 14.
                    int fileCountMax = 0;

                    try {
                        if (unzipFolder.isDirectory()) {
                            File imagesFolderMax = new File(unzipFolder, "images");

                            if (imagesFolderMax.exists()) {
                                fileCountMax += imagesFolderMax.listFiles().length;

                                n.b("fileCountMax : images : " + fileCountMax);
                            }

                            File soundsFolderMax = new File(unzipFolder, "sounds");

                            if (soundsFolderMax.exists()) {
                                fileCountMax += soundsFolderMax.listFiles().length;

                                n.b("fileCountMax : sounds : " + fileCountMax);
                            }

                            File moviesFolderMax = new File(unzipFolder, "movies");

                            if (moviesFolderMax.exists()) {
                                fileCountMax += moviesFolderMax.listFiles().length;

                                n.b("fileCountMax : movies : " + fileCountMax);
                            }

                            File htmlFolderMax = new File(unzipFolder, "html");

                            if (htmlFolderMax.exists()) {
                                fileCountMax += htmlFolderMax.listFiles().length;

                                n.b("fileCountMax : html : " + fileCountMax);
                            }

                            File scriptFileMax = new File(unzipFolder, "order.txt");

                            if (scriptFileMax.exists()) {
                                fileCountMax++;

                                n.b("fileCountMax : order : " + fileCountMax);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        // Runs in finally, so the max is reset even when counting throws.
                        progressDialog.resetMax(fileCountMax);

                        n.b("fileCountMax : Total : " + fileCountMax);
                    }
                }

                if (unzipFolder.exists()) {

                    int fileCount = 0;

                    try {
                        if (unzipFolder.isDirectory()) {

                            File imagesFolder = new File(unzipFolder, "images");

                            if (imagesFolder.exists()) {

                                // Each file is copied to the folder of the same name under the
                                // app's files directory and then its extracted copy is deleted;
                                // the emptied category folder is deleted after the loop.
                                for (File image : imagesFolder.listFiles()) {

                                    File dest = new File(activity.getFilesDir() + "/images/" + image.getName());

                                    n.d("image.exists() : " + image.getAbsolutePath() + " : " + image.exists());

                                    copyFile(image, dest);

                                    progressDialog.updateProgress(++fileCount, count);

                                    image.delete();
                                }

                                n.b("fileCount : images : " + fileCount);
                                imagesFolder.delete();
                            }

                            File soundsFolder = new File(unzipFolder, "sounds");

                            if (soundsFolder.exists()) {

                                for (File sound : soundsFolder.listFiles()) {

                                    copyFile(sound, new File(activity.getFilesDir() + "/sounds/" + sound.getName()));

                                    progressDialog.updateProgress(++fileCount, count);

                                    sound.delete();
                                }

                                n.b("fileCount : sounds : " + fileCount);
                                soundsFolder.delete();
                            }

                            File moviesFolder = new File(unzipFolder, "movies");

                            if (moviesFolder.exists()) {

                                for (File movie : moviesFolder.listFiles()) {

                                    File dest = new File(activity.getFilesDir() + "/movies/" + movie.getName());

                                    n.d("movie.exists() : " + movie.getAbsolutePath() + " : " + movie.exists());

                                    copyFile(movie, dest);

                                    progressDialog.updateProgress(++fileCount, count);

                                    movie.delete();
                                }

                                n.b("fileCount : movies : " + fileCount);
                                moviesFolder.delete();
                            }

                            File htmlFolder = new File(unzipFolder, "html");

                            if (htmlFolder.exists()) {

                                for (File html : htmlFolder.listFiles()) {

                                    File dest = new File(activity.getFilesDir() + "/html/" + html.getName());

                                    n.d("html.exists() : " + html.getAbsolutePath() + " : " + html.exists());

                                    copyFile(html, dest);

                                    progressDialog.updateProgress(++fileCount, count);

                                    html.delete();
                                }

                                n.b("fileCount : movies : " + fileCount);
                                htmlFolder.delete();
                            }

                            File scriptFile = new File(unzipFolder, "order.txt");

                            if (scriptFile.exists()) {

                                // order.txt is read only after the media folders are installed;
                                // its lines are handed to the callback between open and close.
                                BufferedReader br = new BufferedReader(new FileReader(scriptFile));

                                callback.open();

                                boolean transactionFlag = false;

                                try {
                                    String line;

                                    // Reading stops at the first empty line, so lines after a
                                    // blank one are never passed to sql.
                                    while ( (line = br.readLine()) != null) {
                                        if (TextUtils.isEmpty(line)) {
                                            break;
                                        }

                                        // A false result from sql stops the script: the extracted
                                        // files and the zip are removed, and the thrown exception
                                        // skips setTransactionSuccessful.
                                        transactionFlag = callback.sql(line);

                                        if (transactionFlag == false) {
                                            n.d("error : line : " + line);
                                            deleteUnzipFiles(unzipFolder, zipFile);
                                            throw new Exception();
                                        }
                                    }

                                    // Reached only when sql returned true for every line read.
                                    callback.setTransactionSuccessful();
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    throw e;
                                } finally {
                                    // endTransaction and close run whether or not the script
                                    // succeeded, and the order.txt step counts once toward
                                    // progress either way.
                                    callback.endTransaction();
                                    callback.close();

                                    br.close();

                                    progressDialog.updateProgress(++fileCount, count);
                                }

                                n.b("fileCount : order : " + fileCount);
                                scriptFile.delete();
                            }

                        }

                        // File.delete removes a directory only if it is empty, so this succeeds
                        // only once all its contents have been moved out or deleted.
                        unzipFolder.delete();
                        zipFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        deleteUnzipFiles(unzipFolder, zipFile);
                        throw e;
                    } finally {
                        n.b("fileCount : Total : " + fileCount);
                    }
                    // レベルのバージョンを更新
                    callback.updateContentsVersion(levelNames.get(diffUrl.getLevel_id()), diffUrl.getLevel_id(), diffUrl.getContent_version());

                    // For content version 1, the level id and name are appended to the
                    // comma-separated lists kept in preferences, so stored ids 5,7 plus level 9
                    // become 5,7,9; this is skipped when the stored id string is exactly one
                    // character long.
                    if(diffUrl.getContent_version() == 1){

                        String subID = PrefsHelper.getString("SP_KEY_NEW_CLASS_ID", "");
                        String subName = PrefsHelper.getString("SP_KEY_NEW_CLASS_NAME", "");

                        if (subID.length() != 1) {
                            subID += "," + diffUrl.getLevel_id();
                            subName += "," + levelNames.get(diffUrl.getLevel_id());

                            PrefsHelper.putString2("SP_KEY_NEW_CLASS_ID", subID);
                            PrefsHelper.putString2("SP_KEY_NEW_CLASS_NAME", subName);
                        }
                    }
                } else {
                    // a missing unzip folder fails this entry
                    throw new NullPointerException();
                }

                zipFile.delete();
            } catch ( Exception e )
            {
                // Any exception, including the missing-folder case, ends the task with false and
                // leaves later archives unprocessed.
                e.printStackTrace();
                return false;
            }

            // Advances only after an archive has been fully handled.
            count++;
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean result){
        super.onPostExecute(result);

        if (progressDialog != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(progressDialog);
            ft.commitAllowingStateLoss();
        }

        if (result) {
            callback.unzipSuccess(authResult);
        } else {
            callback.unzipFailure(authResult);
        }
    }


    /**
     * Recursively deletes everything inside file but keeps file itself, so callers delete the
     * directory afterwards.
     */
    public final void deleteDirectory(File file) {

        for (File listItem : file.listFiles()) {

            if (listItem.isDirectory()) {
                deleteDirectory(listItem);
            }
            listItem.delete();
        }
    }

    /**
     * Copies src to dst in 4 KB chunks and replaces any existing dst; the nested finally blocks
     * close both streams even when a read or write throws. The destination folder must already
     * exist, because FileOutputStream does not create parent directories.
     */
    public final void copyFile(File src, File dst) throws IOException {

        FileInputStream inStream = new FileInputStream(src);
        try {

        FileOutputStream outStream = new FileOutputStream(dst);
        try {

        byte[] buffer = new byte[1024 * 4];

        int size;

        while (-1 != (size = inStream.read(buffer))) {

            outStream.write(buffer, 0, size);
        }

        } finally {
            outStream.close();
        }
        } finally {
            inStream.close();
        }
    }

    /**
     * The zip name must resolve strictly inside files/zip; otherwise an IOException is thrown,
     * which fails the current archive.
     */
    private static File fileInFolder(String folder, String name) throws IOException {
        File file = new File(folder, name);
        String base = new File(folder).getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Failure clean-up: removes the extracted tree, then its folder, then the downloaded zip.
     */
    public final void deleteUnzipFiles(File unzipFolder, File zipFile) {
        deleteDirectory(unzipFolder);
        unzipFolder.delete();

        zipFile.delete();
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // The dialog's item count is the number of archives; the per-archive file max is set later
        // by doInBackground.
        String message = activity.getLocalizedResourceString("C25");

        int max = authResult.getDiffurl_list().size();
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(message, max);

        this.progressDialog = progressDialog;

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(progressDialog, null);
        ft.commitAllowingStateLoss();
    }
}
