/*
 * Shows the bundled user agreement page in a WebView, inside a full-screen, non-cancelable dialog
 * with OK and cancel buttons labelled from the host's localized strings. No callback is read in
 * onAttach. The button listeners read the public callback field through getCallback, so it must be
 * assigned before either button is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import app.core.base.BaseLoginActivity;
import app.core.listener.UserAgreementListener;

import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.R;

public class UserAgreementDialogFragment extends BaseDialogFragment {
    private WebView webView;
    public UserAgreementListener callback;

    public UserAgreementDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        //タイトル非表示
        Window window = dialog.getWindow();
        // Requested before setContentView, since window features cannot be added afterwards.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //レイアウト設定
        dialog.setContentView(R.layout.fragment_dialog_user_agreement);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        //幅指定
        DisplayMetrics metrix = getResources().getDisplayMetrics();
        int dialogWidth = metrix.widthPixels;
        // The int is multiplied and truncated, so a 1080 px wide screen gives 972.
        dialogWidth *= 0.9;
        WindowManager.LayoutParams lalams = dialog.getWindow().getAttributes();
        lalams.width = dialogWidth;
        dialog.getWindow().setAttributes(lalams);


        // The host activity must be a BaseLoginActivity for the localized labels.
        BaseLoginActivity loginController = ((BaseLoginActivity) getActivity());

        // Display localize Title
        TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTextView.setText(loginController.getLocalizedResourceString("C1"));

        //ロードする
        this.webView = (WebView) dialog.findViewById(R.id.webView);
        // Loads a page from the app's assets, so no network access is needed to show it.
        this.webView.loadUrl("file:///android_asset/user_agreement.html");

        TextViewPlus startBtn = (TextViewPlus) dialog.findViewById(R.id.button1);
        startBtn.setText(loginController.getLocalizedResourceString("C2"));
        // The OK and cancel listeners receive the Dialog itself and dismiss it directly.
        startBtn.setOnClickListener(new UserAgreementOkListener(this, dialog));

        TextViewPlus cancelBtn = (TextViewPlus) dialog.findViewById(R.id.button2);
        cancelBtn.setText(loginController.getLocalizedResourceString("C3"));
        cancelBtn.setOnClickListener(new UserAgreementCancelListener(this, dialog));

        //戻るキー・検索キーを無効にする
        dialog.setOnKeyListener(new UserAgreementKeyListener(this));

        return dialog;
    }


    public static UserAgreementListener getCallback(UserAgreementDialogFragment fragment) {
        return fragment.callback;
    }
}
