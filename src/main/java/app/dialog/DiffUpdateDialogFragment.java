/*
 * Builds a full-screen, non-cancelable dialog that asks whether to start a diff update. Its labels
 * come from the host activity's localized strings and from the isDiffDownloaded, file_size and mid
 * arguments. The host activity must implement DiffUpdateCallback, which onAttach captures, and
 * must also be a BaseLoginActivity for the string lookups. Each button gets a listener that holds
 * this fragment: OK and cancel dismiss it and report through getCallback, while the Wi-Fi button
 * opens system settings and leaves the dialog up.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.core.base.BaseLoginActivity;

import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.R;

public class DiffUpdateDialogFragment extends android.support.v4.app.DialogFragment {
    private DiffUpdateCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: an activity that does not implement DiffUpdateCallback throws
        // ClassCastException here, at attach time.
        this.callback = ((DiffUpdateCallback) activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        //タイトル非表示
        Window window = dialog.getWindow();
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent background means only the layout's own drawing shows, without the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // レイアウト設定
        dialog.setContentView(R.layout.dialog_diff_update);

        dialog.setCanceledOnTouchOutside(false);
        // Together with the key listener set below, this leaves the buttons as the only way to
        // close the dialog.
        dialog.setCancelable(false);

        //幅指定
        DisplayMetrics metrix = getResources().getDisplayMetrics();
        int dialogWidth = metrix.widthPixels;
        // The compound assignment multiplies as a double and truncates back to int, so a 1080 px
        // wide screen gives 972.
        dialogWidth *= 0.9;
        WindowManager.LayoutParams lalams = dialog.getWindow().getAttributes();
        lalams.width = dialogWidth;
        dialog.getWindow().setAttributes(lalams);

        Bundle args = getArguments();
        boolean diffDownloaded = args.getBoolean("isDiffDownloaded");
        BaseLoginActivity loginController = ((BaseLoginActivity) getActivity());

        // Display localize Title
        TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTextView.setText(loginController.getLocalizedResourceString("C39"));

        TextView titleLabel = (TextView) dialog.findViewById(R.id.titleLabel);
        titleLabel.setText(loginController.getLocalizedResourceString("C20"));

        TextViewPlus btnStart = (TextViewPlus) dialog.findViewById(R.id.button1);
        btnStart.setText(loginController.getLocalizedResourceString("C18"));
        btnStart.setOnClickListener(new DiffUpdateOkListener(this));

        //戻るキー・検索キーを無効にする
        dialog.setOnKeyListener(new DiffUpdateKeyListener(this));

        TextViewPlus btnCancel = (TextViewPlus) dialog.findViewById(R.id.button2);

        // The cancel label depends on whether the diff is already downloaded, and the cancel
        // listener passes the same flag on to onButtonCancel.
        if (diffDownloaded) {
            btnCancel.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C19"));
        } else {
            btnCancel.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C11"));
        }

        btnCancel.setOnClickListener(new DiffUpdateCancelListener(this, diffDownloaded));

        TextViewPlus btnChangeWifi = (TextViewPlus) dialog.findViewById(R.id.button3);
        btnChangeWifi.setText(loginController.getLocalizedResourceString("C9"));
        btnChangeWifi.setOnClickListener(new DiffUpdateWifiListener(this));

        TextView sizeTxt = (TextView) dialog.findViewById(R.id.sizeLabel);
        String label = loginController.getLocalizedResourceString("C21");

        // Puts the file_size argument in place of each XXX in the localized size text.
        label = label.replaceAll("XXX", args.getString("file_size"));
        sizeTxt.setText(label);

        TextView wifiTxt = (TextView) dialog.findViewById(R.id.wifiLabel);
        wifiTxt.setText(loginController.getLocalizedResourceString("C22"));

        String mid = args.getString("mid");
        TextView midTextView = (TextView) dialog.findViewById(R.id.midTextView);
        midTextView.setText(mid);

        return dialog;

    }

    /**
     * Static accessor that the listener classes use to reach the callback captured in onAttach.
     */
    public static DiffUpdateCallback getCallback(DiffUpdateDialogFragment fragment) {
        return fragment.callback;
    }

    public interface DiffUpdateCallback {
        void onButtonCancel(boolean isDiffDownloaded);

        void onButtonOK();
    }
}
