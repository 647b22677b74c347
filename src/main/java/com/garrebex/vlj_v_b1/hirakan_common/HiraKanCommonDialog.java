/*
 * DialogFragment base that builds an untitled, full-screen, centered dialog with a transparent
 * background from a given layout. It wires a close image and a cancel image to stop and release
 * the shared MediaPlayer and then dismiss, and a repeat button to replay it. Subclasses add their
 * own views in createViews and set mMediaPlayer. Every dismiss calls the host activity back
 * through DialogCloseListener, if the host implements it.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.garrebex.vlj_v_b1.R;

public abstract class HiraKanCommonDialog extends DialogFragment {
    /**
     * Player set by subclasses; the close buttons release it and set it to null.
     */
    public MediaPlayer mMediaPlayer;
    public DialogCloseListener listener;

    /**
     * The listener is only set when the host activity implements DialogCloseListener.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogCloseListener) {
            listener = (DialogCloseListener) activity;
        }
    }

    /**
     * The listener is notified on every dismiss.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.dialogClose();
        }
    }

    public abstract void createViews(Dialog dialog);

    private void createView(Dialog dialog) {
        // The layout must contain all three IDs, or setOnClickListener throws on a null view.
        ImageView playBtnClose = dialog.findViewById(R.id.exampleImgClose);
        ImageView playBtnCancel = dialog.findViewById(R.id.playBtnCancel);
        playBtnClose.setOnClickListener(new DismissDialogClickListener());
        playBtnCancel.setOnClickListener(new DismissDialogClickListener());
        Button repeatButton = dialog.findViewById(R.id.buttonRepeat);
        repeatButton.setOnClickListener(new RepeatClickListener());
    }

    public Dialog createDialog(Activity activity, int layoutId) {
        Dialog alertDialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView, or Android throws.
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setContentView(layoutId);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog; the close and cancel images do.
        alertDialog.setCanceledOnTouchOutside(false);
        // The common buttons are wired before the subclass adds its own views.
        createView(alertDialog);
        createViews(alertDialog);
        return alertDialog;
    }

    private class RepeatClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (mMediaPlayer != null) {
                // Starts playback and moves back to position 0, so each press plays the clip again
                // from the start.
                mMediaPlayer.start();
                mMediaPlayer.seekTo(0);
            }
        }
    }

    private class DismissDialogClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
            // The null keeps the repeat listener and later close presses from using the released
            // player.
            mMediaPlayer = null;
            dismiss();
        }
    }
}
