/*
 * Opens the system Wi-Fi settings screen from the diff update dialog, without dismissing the
 * dialog or notifying the callback.
 */
package app.dialog;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

public class DiffUpdateWifiListener implements View.OnClickListener {
    private final DiffUpdateDialogFragment fragment;

    public DiffUpdateWifiListener(DiffUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
