/*
 * Writes the auth result's my-word, word and training lists through the Callback one item at a
 * time, while a dialog tracks one running count across all three lists. doInBackground calls
 * userDataOpen, then userDataMyWord, userDataWord and userDataTraining for each item, then
 * userDataTransactionSuccessful; userDataClose always runs last. onPostExecute removes the dialog
 * and calls userDataSuccess.
 */
package app.auth;

import android.support.v4.app.FragmentTransaction;

import android.os.AsyncTask;

import app.core.base.BaseLoginActivity;
import app.dialog.ProgressDialogFragment;

import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.MyWordList;
import com.garrebex.vlj_common.connection.bean.TrainingList;
import com.garrebex.vlj_common.connection.bean.WordList;

import java.util.ArrayList;

public class UserDataTask extends AsyncTask<String, Integer, Boolean>
{
    public ProgressDialogFragment progressDialog;

    public BaseLoginActivity activity;
    public AuthResultBean authResult;
    public Callback callback;

    public interface Callback {
        boolean userDataOpen();

        boolean userDataTransactionSuccessful();

        boolean userDataClose();

        boolean userDataMyWord(MyWordList myWord);

        boolean userDataWord(WordList word);

        boolean userDataTraining(TrainingList training);

        void userDataSuccess();
    }

    public UserDataTask(BaseLoginActivity activity, AuthResultBean authResult, Callback callback) {
        this.activity = activity;
        this.authResult = authResult;
        this.callback = callback;
    }

    /**
     * The callbacks' boolean results are not checked, so only a thrown exception skips
     * userDataTransactionSuccessful and returns false.
     */
    public Boolean doInBackground(String... params){

        // count keeps rising across the three loops: with 2 my-words, 3 words and 1 training
        // record, progress runs from 1 to 6 against the max of 6 set in onPreExecute.
        int count = 1;
        ArrayList<WordList> wordList = authResult.getWord_list();
        ArrayList<MyWordList> myWordList = authResult.getMy_word_list();
        ArrayList<TrainingList> trainingList = authResult.getTraining_list();


        try{

            callback.userDataOpen();

            for (MyWordList data : myWordList) {
                callback.userDataMyWord(data);
                progressDialog.updateProgress(count, count);

                count++;
            }

            for (WordList data : wordList) {
                callback.userDataWord(data);
                progressDialog.updateProgress(count, count);

                count++;
            }

            for (TrainingList data : trainingList) {
                callback.userDataTraining(data);
                progressDialog.updateProgress(count, count);

                count++;
            }

            callback.userDataTransactionSuccessful();
        } catch(Exception e) {
            return false;
        } finally {
            callback.userDataClose();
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

        // userDataSuccess is called whatever doInBackground returned.
        callback.userDataSuccess();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        ArrayList<WordList> wordList = authResult.getWord_list();
        ArrayList<MyWordList> myWordList = authResult.getMy_word_list();
        ArrayList<TrainingList> trainingList = authResult.getTraining_list();


        // One progress step for each item in all three lists, matching the running count in
        // doInBackground.
        int max = wordList.size() + myWordList.size() + trainingList.size();

        String message = activity.getLocalizedResourceString("C41");

        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(message, max);

        this.progressDialog = progressDialog;

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(progressDialog, null);
        ft.commitAllowingStateLoss();
    }
}
