/*
 * Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent whose data is a package URI for this app's
 * package name, and starts it from the map fragment.
 */
package app.speedtest.map;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens this app's page in the system settings, where the location permission can be granted.
 */
public final class PermissionSettingsClickListener implements View.OnClickListener {

    public final SpeedTestMapFragment fragment;

    public PermissionSettingsClickListener(SpeedTestMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        fragment.startActivity(intent);
    }
}
