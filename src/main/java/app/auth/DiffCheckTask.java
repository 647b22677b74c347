/*
 * Checks the zip files downloaded to files/zip against the diff list in authResult and reports the
 * result through CheckCallback. doInBackground first requires the number of .zip files to equal
 * the list length. It then requires every listed name to exist and no unlisted zip to remain, and
 * finally each file's SHA-512 hash to equal its listed hash. A count mismatch or a missing name
 * empties the whole zip folder, while an extra file or a bad hash deletes only that file.
 * onPostExecute removes the progress dialog and passes the same authResult to either callback.
 */
package app.auth;

import android.support.v4.app.FragmentTransaction;
import a.a.b.k.n;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.core.base.BaseLoginActivity;
import app.dialog.ProgressDialogFragment;
import app.io.FileHasher;

import com.google.common.hash.Hashing;

import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiffCheckTask extends AsyncTask<Void, Void, Boolean> {

    /** アクティビティインスタンス */
    public BaseLoginActivity activity;

    /** アクセス結果Bean */
    public AuthResultBean authResult;

    /** Callback */
    public CheckCallback callback;

    /** 進捗ダイアログ */
    public ProgressDialogFragment progressDialog;

    public interface CheckCallback {
        void checkSuccess(AuthResultBean authResult);
        void checkFailure(AuthResultBean authResult);
    }

    public DiffCheckTask(BaseLoginActivity activity, AuthResultBean authResult, CheckCallback callback) {
        this.activity = activity;
        this.authResult = authResult;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // The dialog has one step per listed diff, matching one update per hash check.
        progressDialog = ProgressDialogFragment.newInstance(activity.getLocalizedResourceString("C24"), authResult.getDiffurl_list().size());
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(progressDialog, null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Boolean doInBackground(Void[] params) {
        // 差分対象コンテンツリスト
        List<DiffUrl> diffList = authResult.getDiffurl_list();
        // ダウンロードzipフォルダ
        File diffDir = new File(activity.getFilesDir() + "/zip");
        // 実在zipフォルダリスト
        List<File> zipFileList = new ArrayList<File>();

        File dirFiles[] = diffDir.listFiles();

        // Only regular files ending in .zip are counted; subdirectories and other files are
        // ignored here but are still removed by clearFiles.
        for (File file : dirFiles) {
            if (file.isFile() && file.getName().endsWith(".zip")) {
                zipFileList.add(file);
            }
        }

        // Example: three listed diffs but two zips on disk empties the folder and fails without
        // any hashing.
        if (zipFileList.size() != diffList.size()) {
            // ファイル数が一致しない
            clearFiles(diffDir);
            return false;
        } else {
            // ファイル数が一致
            boolean canUnZip = true;

            // diffList(情報) vs zipFileList(実ファイル一覧)
            ArrayList<String> infoNames = new ArrayList<>();
            ArrayList<String> zipNames = new ArrayList<>();

            for (DiffUrl diffUrl : diffList) {
                infoNames.add(diffUrl.getFilename());
            }

            for (File file : zipFileList) {
                zipNames.add(file.getName());
            }

            // ファイル名チェック
            for (String infoName : infoNames) {
                // Equal counts are not enough: with a.zip and b.zip listed but a.zip and c.zip
                // present, b.zip is missing, so everything is cleared.
                if (!zipNames.contains(infoName)) {
                    // zipNamesにinfoNameがない
                    clearFiles(diffDir);
                    canUnZip = false;
                }
            }

            if (canUnZip) {
                // infoNamesにzipNameがない
                for (String zipName : zipNames) {
                    // This runs only when every listed name exists; an unlisted zip is deleted on
                    // its own, but the check still fails.
                    if (!infoNames.contains(zipName)) {
                        new File(diffDir, zipName).delete();
                        canUnZip = false;
                    }
                }
            }

            if (canUnZip) {
                int diffCount = 1;
                for (DiffUrl diffUrl : diffList) {
                    // Both arguments are the 1-based index of the diff being checked.
                    progressDialog.updateProgress(diffCount, diffCount);

                    // ダウンロード済zipファイル
                    File zipFile = new File(activity.getFilesDir() + "/zip", diffUrl.getFilename());
                    if (!zipFile.exists()) {
                        return false;
                    }

                    try {
                        // Guava's HashCode.toString gives lowercase hex, so the listed hash must
                        // be in that form to match; TextUtils.equals also accepts a null listed
                        // hash.
                        String fileHash = FileHasher.hash(zipFile, Hashing.sha512()).toString();
                        if (!TextUtils.equals(fileHash, diffUrl.getHash())) {
                            // Only the failing file is deleted, and checking stops at the first
                            // mismatch, leaving later files unchecked.
                            zipFile.delete();
                            Log.v(n.a, "hashCheckError diffUrl.getFilename() : " + diffUrl.getFilename());
                            return false;
                        } else {
                            diffCount++;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // progressDialogを閉じる
        if (progressDialog != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(progressDialog);
            ft.commitAllowingStateLoss();
        }

        // doInBackground returns a non-null Boolean on every path, so unboxing here does not fail.
        if (result) {
            callback.checkSuccess(authResult);
        } else {
            callback.checkFailure(authResult);
        }
    }

    /**
     * zipフォルダ再帰削除
     * @param dir
     */
    public final void clearDirectory(File dir) {
        // Children are deleted depth-first, so each subdirectory is already empty when delete is
        // called on it; dir itself is kept.
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file);
            }
            file.delete();
        }
    }

    /**
     * 差分ファイル削除処理
     * @param file
     */
    public final void clearFiles(File file) {
        clearDirectory(file);
    }
}
