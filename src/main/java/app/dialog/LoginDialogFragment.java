/*
 * Builds the full-screen, non-cancelable login dialog from the USER_AUTH_TYPE and mid arguments
 * and from values kept through PrefsHelper. The saved password is never shown: the field holds one
 * placeholder character per stored length, and touching it clears the field and sets
 * passwordTouched. Two text watchers keep the login button enabled only while both fields are
 * non-empty. The OK, cancel and Wi-Fi listeners report to the LoginCallback supplied by the host
 * activity, which must also be a BaseLoginActivity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.core.base.BaseLoginActivity;
import app.core.util.PrefsHelper;

import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.R;

public class LoginDialogFragment extends android.support.v4.app.DialogFragment {
    private LoginCallback callback;
    /**
     * Package-private so that LoginPasswordTouchListener can set it and LoginOkListener can report
     * it as isPasswordChanged; false means the placeholder text was never cleared.
     */
    boolean passwordTouched = false;

    public LoginDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: an activity without LoginCallback throws ClassCastException when
        // attaching.
        this.callback = ((LoginCallback) activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        //タイトル非表示
        Window window = dialog.getWindow();
        // Requested before setContentView, which window features require.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //レイアウト設定
        dialog.setContentView(R.layout.dialog_login2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        //幅指定
        DisplayMetrics metrix = getResources().getDisplayMetrics();
        int dialogWidth = metrix.widthPixels;
        // The int is multiplied and truncated, so a 1440 px wide screen gives 1296.
        dialogWidth *= 0.9;
        WindowManager.LayoutParams lalams = dialog.getWindow().getAttributes();
        lalams.width = dialogWidth;
        dialog.getWindow().setAttributes(lalams);

        Bundle args = getArguments();

        int userAuthType = args.getInt("USER_AUTH_TYPE");
        String mid = args.getString("mid");
        TextView midTextView = (TextView) dialog.findViewById(R.id.midTextView);
        midTextView.setText(mid);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTextView.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C4"));

        TextView loginTxtLabel = (TextView) dialog.findViewById(R.id.loginTxtLabel);
        loginTxtLabel.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C5"));

        EditText loginUser = (EditText) dialog.findViewById(R.id.loginUserEditText);
        // Prefilled from the saved USER_ID, or left empty when none is stored.
        String userId = PrefsHelper.getString("USER_ID", "");
        loginUser.setText(userId);
        loginUser.setHint(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C6"));

        EditText passwordEditText = (EditText) dialog.findViewById(R.id.loginPassEditText);
        passwordEditText.setHint(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C7"));

        // Reset on every build, so only touches on this dialog's field count.
        this.passwordTouched = false;
        CheckBox savePasswordBox = (CheckBox) dialog.findViewById(R.id.savePasswordCheckBox);
        savePasswordBox.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C8"));
        // Defaults to checked when save_password has never been stored.
        savePasswordBox.setChecked(PrefsHelper.getBoolean("save_password", true));

        // Only the stored length is read: a PWD_SIZE of 6 fills the field with six @ characters,
        // and 0 leaves it empty.
        int size = PrefsHelper.getInt("PWD_SIZE", 0);

        StringBuilder builder = new StringBuilder();
        //保存済みパスワードの長さ分のダミー文字を表示する
        for (int i = 0; i < size; i++) {
            builder.append("@");
        }
        passwordEditText.setText(builder.toString());
        //入力フォームをタッチ時点でパスワードテキストを削除する
        passwordEditText.setOnTouchListener(new LoginPasswordTouchListener(this, passwordEditText));

        TextView button1 = (TextView) dialog.findViewById(R.id.button1);
        String currentPasswordText = passwordEditText.getText().toString();
        // Computed here because the watchers are attached only after these fields are filled. With
        // a saved user id and a PWD_SIZE above 0, the button starts enabled.
        boolean isEnabled = !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(currentPasswordText);
        button1.setEnabled(isEnabled);
        button1.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C10"));
        button1.setOnClickListener(new LoginOkListener(this, dialog, loginUser, savePasswordBox));

        //戻るキー・検索キーを無効にする
        dialog.setOnKeyListener(new LoginKeyListener(this));

        //認証種別によってキャンセルボタンの文言を切り替える
        TextViewPlus cancelBtn = (TextViewPlus) dialog.findViewById(R.id.button2);

        // Auth type 3 gets the C11 label and any other value gets C12; the type is also passed
        // back through onLoginButtonCancel.
        if (userAuthType == 3) {
            cancelBtn.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C11"));
        } else {
            cancelBtn.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C12"));
        }

        cancelBtn.setOnClickListener(new LoginCancelListener(this, userAuthType));

        TextViewPlus changeBtn = (TextViewPlus) dialog.findViewById(R.id.button3);
        changeBtn.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C9"));
        changeBtn.setOnClickListener(new LoginWifiListener(this));

        // Added last so that the earlier setText calls do not fire them; each watcher re-checks
        // both fields after every edit.
        loginUser.addTextChangedListener(new LoginUserTextWatcher(this, passwordEditText, button1));
        passwordEditText.addTextChangedListener(new LoginPasswordTextWatcher(this, loginUser, button1));

        return dialog;

    }

    public static LoginCallback getCallback(LoginDialogFragment fragment) {
        return fragment.callback;
    }

    public interface LoginCallback {
        void onLoginButtonCancel(int authType);

        /**
         * isPasswordChanged receives passwordTouched, which tells the host whether password holds
         * typed text or the @ placeholder.
         */
        void onLoginButtonOK(String userId, String password, boolean shouldSavePassword, boolean isPasswordChanged);
    }
}
