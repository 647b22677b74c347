/*
 * Logs each dismissal and calls onShow on the host activity captured by InfoListDialogFragment,
 * whichever way the info list dialog was closed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.util.Log;

public class InfoListDismissListener implements DialogInterface.OnDismissListener {
    private final InfoListDialogFragment fragment;

    public InfoListDismissListener(InfoListDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.v("DISMISS", "dismiss");
        InfoListDialogFragment.getCallback(this.fragment).onShow();
    }
}
