/*
 * Shows a full-screen, non-cancelable dialog at 90% of the screen width; the only content set here
 * is the message argument.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;

public class ProgressSpinnerDialogFragment extends android.support.v4.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        //タイトル非表示
        Window window = dialog.getWindow();
        // Requested before setContentView, as window features must be.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //レイアウト設定
        dialog.setContentView(R.layout.fragment_dialog_progress_spinner);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(false);

        //幅指定
        DisplayMetrics metrix = getResources().getDisplayMetrics();
        int dialogWidth = metrix.widthPixels;
        // The int is multiplied by 0.9 and truncated, so a 720 px screen gives a 648 px dialog.
        dialogWidth *= 0.9;
        WindowManager.LayoutParams lalams = dialog.getWindow().getAttributes();
        lalams.width = dialogWidth;
        dialog.getWindow().setAttributes(lalams);

        Bundle args = getArguments();
        // The arguments bundle must be set, and the message text is shown as given.
        String message = args.getString("message");
        TextView textView = (TextView) dialog.findViewById(R.id.messageTextView);
        textView.setText(message);

        // Key events go to a SpareKeyListener built with this fragment.
        dialog.setOnKeyListener(new SpareKeyListener(this));

        return dialog;
    }
}
