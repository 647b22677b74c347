/*
 * OK-button handler for the diff update dialog. It dismisses the fragment, then calls onButtonOK
 * on the callback captured when the fragment attached.
 */
package app.dialog;

import android.view.View;

public class DiffUpdateOkListener implements View.OnClickListener {
    private final DiffUpdateDialogFragment fragment;

    public DiffUpdateOkListener(DiffUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
        DiffUpdateDialogFragment.getCallback(this.fragment).onButtonOK();
    }
}
