/*
 * Shows a two-choice tracing dialog for one script code and reports the chosen mode to its
 * listener. newInstance stores the code and the localized label map in the arguments. onAttach
 * takes the listener from the target fragment, or else the host context. onCreateDialog builds a
 * full-screen, non-cancelable window whose choice buttons call selectNazoriMenu and then dismiss.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.app.DialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garrebex.vlj_v_b1.customview.MenuDialogButtonView;

import java.util.HashMap;

public class MenuDialog extends DialogFragment {

    /**
     * Set in onAttach, which runs before onCreateDialog, so the click handlers find it filled.
     */
    public MenuDialogListener listener;

    /**
     * Values go into the fragment arguments, which are kept when the fragment is recreated; type
     * is 1001 or 1002 from MenuActivity, and the labels come from tagengo keys "304" and "305".
     */
    public static MenuDialog newInstance(Context context, int type, HashMap<String, String> tagengo) {
        MenuDialog fragment = new MenuDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("tagengo", tagengo);
        fragment.setArguments(args);
        return fragment;
    }

    public interface MenuDialogListener {
        /**
         * type is 1 from jiButton or 2 from soundButton; id is the script code given to
         * newInstance.
         */
        void selectNazoriMenu(int type, int id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A target fragment, when set, takes precedence over the host; whichever is used must
        // implement MenuDialogListener, or attaching throws ClassCastException.
        Fragment target = getTargetFragment();
        try {
            if(target != null)
                listener = (MenuDialogListener) target;
            else
                listener = (MenuDialogListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException("Don't implement HistoryDialogListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(this.getActivity());
        // Back presses and outside touches cannot close the dialog, so only its three buttons
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final int type = this.getArguments().getInt("type");
        final HashMap<String, String> tagengo = (HashMap<String, String>)this.getArguments().getSerializable("tagengo");

        // requestFeature has to come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_menu);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final MenuDialogButtonView jiButton = (MenuDialogButtonView) dialog.findViewById(R.id.jiButton);
        jiButton.setData(false, tagengo.get("304"));
        jiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * ここで親アクティビティのメソッド呼び出す
                 */
                listener.selectNazoriMenu(1, type);
                dismiss();
            }
        });
        final MenuDialogButtonView soundButton = (MenuDialogButtonView) dialog.findViewById(R.id.soundButton);
        soundButton.setData(false, tagengo.get("305"));
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * ここで親アクティビティのメソッド呼び出す
                 */
                listener.selectNazoriMenu(2, type);
                dismiss();
            }
        });

        // Closes the dialog without calling the listener, so no screen starts.
        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                dismiss();
            }
        });

        return dialog;
    }

}
