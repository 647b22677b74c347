/*
 * Cancel-button handler for the diff update dialog. It closes the dialog, then tells the host
 * activity's callback whether the diff was already downloaded.
 */
package app.dialog;

import android.view.View;

public class DiffUpdateCancelListener implements View.OnClickListener {
    private final DiffUpdateDialogFragment fragment;
    private final boolean diffDownloaded;

    public DiffUpdateCancelListener(DiffUpdateDialogFragment fragment, boolean diffDownloaded) {
        this.fragment = fragment;
        this.diffDownloaded = diffDownloaded;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
        DiffUpdateDialogFragment.getCallback(this.fragment).onButtonCancel(diffDownloaded);

    }

}
