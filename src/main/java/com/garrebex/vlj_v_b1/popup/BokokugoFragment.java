/*
 * Builds a full-screen dialog without a title and with a transparent window background, showing
 * the LABEL and BOKOKUGO strings from the fragment arguments and closing only through its close
 * image or the back key.
 */
package com.garrebex.vlj_v_b1.popup;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;

public class BokokugoFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity());
        // requestFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dlg.setContentView(R.layout.fragment_bokokugo);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Touching outside does not close it; the back key still cancels, since the dialog stays
        // cancelable.
        dlg.setCanceledOnTouchOutside(false);
        TextView labelTxt = (TextView) dlg.findViewById(R.id.englishTextView);
        TextView englishTxt = (TextView) dlg.findViewById(R.id.wordTxtEnglish);

        // getArguments must be non-null here; a missing key yields null, which setText shows as
        // empty text.
        Bundle bundle = getArguments();
        labelTxt.setText(bundle.getString("LABEL"));
        englishTxt.setText(bundle.getString("BOKOKUGO"));

        dlg.findViewById(R.id.exampleImgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dlg;
    }
}
