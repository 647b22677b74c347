/*
 * Shows a full-screen, non-cancellable result dialog for a NazoriTotalJudge passed in the
 * arguments: a judge image for the average score, a message, and action buttons picked from the
 * cleared flag and whether the level changed. Retry, level-up and next buttons report to a
 * listener taken in onAttach from the target fragment, or else the host, and then dismiss; the
 * close button only dismisses. With no judge argument, the dialog dismisses itself at once.
 */
package com.garrebex.vlj_v_b1.nazori.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriTotalJudge;
import com.garrebex.vlj_v_b1.nazori.utils.NazoriUtils;
import com.garrebex.vlj_v_b1.nazori.utils.SoundUtils;

import java.util.HashMap;

public class JudgeDialog extends DialogFragment {

    // Constants
    public static final String IS_NEXT_WORD = "is_next_word";
    /**
     * Argument keys read in onCreateDialog; the tagengo map uses a string-resource key instead.
     */
    public static final String NAZORI_TOTAL_JUDGE = "nazori_total_judge";

    /**
     * Read with a default of 1, which selects the rank-style text on button1.
     */
    public static final String SEARCH_CATEGORY = "search_category";

    // Fields
    public JudgeDialogListener listener;

    /**
     * The framework needs this no-argument constructor to recreate the dialog; everything else
     * comes from the arguments.
     */
    public JudgeDialog() {
        super();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A target fragment takes precedence over the host, and it must implement
        // JudgeDialogListener or attaching throws.
        Fragment fragment = getTargetFragment();
        try {
            // In case that this dialog is attached on a fragment.
            listener = fragment != null ? (JudgeDialogListener) fragment : (JudgeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Don't implement SplashListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        SoundUtils.stopSound();

        final NazoriTotalJudge nazoriTotalJudge = (NazoriTotalJudge) getArguments().getSerializable(NAZORI_TOTAL_JUDGE);
        // With no judge, an empty dialog is returned after dismissing with state loss allowed, so
        // none of the views below are touched.
        if (nazoriTotalJudge == null) {
            // とりあえず。
            dismissAllowingStateLoss();
            return dialog;
        }

        // A missing flag reads as false, which keeps button3 hidden.
        final boolean isNextWord = getArguments().getBoolean(IS_NEXT_WORD);
        final int searchCategory = getArguments().getInt(SEARCH_CATEGORY, 1);

        HashMap<String, String> tagengo = (HashMap<String, String>) getArguments().getSerializable(getString(R.string.param_tagengo));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // requestFeature has to come before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_judge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Fields.
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(tagengo.get("318"));
        ImageView scoreImageView = (ImageView) dialog.findViewById(R.id.scoreImageView);
        scoreImageView.setImageResource(NazoriUtils.getJudgeImage(nazoriTotalJudge.averageScore));
        TextView scoreTextView = (TextView) dialog.findViewById(R.id.scoreTextView);
        scoreTextView.setText(String.format("%d 点", nazoriTotalJudge.averageScore));
        scoreTextView.setVisibility(View.GONE);

        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(getMessage(nazoriTotalJudge, tagengo));

        // Retry appears only when not cleared and the level is unchanged: old 2, new 2 shows it,
        // while old 2, new 3 hides it.
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        if (nazoriTotalJudge.isCleared) {
            button1.setVisibility(View.GONE);
        } else {
            button1.setVisibility(nazoriTotalJudge.oldLevel == nazoriTotalJudge.newLevel ? View.VISIBLE : View.GONE);
        }
        // The text is set even when the button is hidden.
        if (searchCategory == 1) {
            button1.setText(String.format(tagengo.get("321"), nazoriTotalJudge.oldLevel));
        } else {
            button1.setText(tagengo.get("325"));
        }

        // Shown only when not cleared and the level changed, so for an uncleared result exactly
        // one of button1 and button2 is visible.
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        if (nazoriTotalJudge.isCleared) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setVisibility(nazoriTotalJudge.oldLevel != nazoriTotalJudge.newLevel ? View.VISIBLE : View.GONE);
        }
        button2.setText(String.format(tagengo.get("320"), nazoriTotalJudge.newLevel));

        // Shown only when cleared and a next word exists; a cleared result without a next word
        // leaves only the close button.
        Button button3 = (Button) dialog.findViewById(R.id.button3);
        button3.setVisibility(nazoriTotalJudge.isCleared && isNextWord ? View.VISIBLE : View.GONE);
        button3.setText(tagengo.get("324"));

        // Listeners
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reports the old level, while level-up below reports the new one.
                listener.retry(nazoriTotalJudge.oldLevel);
                dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.levelUp(nazoriTotalJudge.newLevel);
                dismiss();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.nextNazori();
                dismiss();
            }
        });
        // Only dismisses; no listener method is called.
        View closeButton = dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Cleared gives text 323; otherwise a rise, such as 2 to 3, formats text 319 with both levels,
     * and an equal or lower level gives an empty message.
     */
    private String getMessage(NazoriTotalJudge nazoriTotalJudge, HashMap<String, String> tagengo) {
        final int oldLevel = nazoriTotalJudge.oldLevel;
        final int newLevel = nazoriTotalJudge.newLevel;

        if (nazoriTotalJudge.isCleared) {
            return tagengo.get("323");
        } else {
            if (oldLevel < newLevel) {
                return String.format(tagengo.get("319"), oldLevel, newLevel);
            } else {
                return "";
            }
        }
    }

    /**
     * Interface.
     */
    public interface JudgeDialogListener {

        /**
         * retry receives the old level and levelUp the new level, matching the buttons that call
         * them.
         */
        public void retry(int level);

        public void levelUp(int level);

        public void nextNazori();

        public void close();
    }
}
