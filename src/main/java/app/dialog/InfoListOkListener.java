/*
 * OK-button handler that only dismisses the info list; InfoListDismissListener notifies the host.
 */
package app.dialog;

import android.view.View;

public class InfoListOkListener implements View.OnClickListener {
    private final InfoListDialogFragment fragment;

    public InfoListOkListener(InfoListDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
