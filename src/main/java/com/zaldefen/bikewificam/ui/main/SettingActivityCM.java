/*
 * Settings screen that adds the app's version name and a blank title to the inherited screen, and
 * checks the SSID and password typed by the user before sending them to the device. The device is
 * called only when every check passes.
 */
package com.zaldefen.bikewificam.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.ui.setting.SettingActivity;
import com.zaldefen.bikewificam.util.APKVersionCodeUtils;

public class SettingActivityCM extends SettingActivity {
    private TextView mVersion;
    String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The version name comes from the installed package and is written once, at creation.
        mVersion = (TextView) findViewById(R.id.version_txt);
        versionName = APKVersionCodeUtils.getVerName(this);
        mVersion.setText(versionName);

        // Overrides whatever title the superclass set with an empty one.
        mTitleBar.setTitle("");
    }

    /**
     * Checks run in order and the first failure shows its dialog and stops. For example, SSID
     * "Cam" with password "1234567" (7 chars) passes the SSID checks and fails the short-password
     * check.
     */
    @Override
    public void handleModify() {
        // Both fields are trimmed, so leading and trailing spaces are neither sent nor counted
        // toward the lengths.
        String ssid = mEtSSID.getText().toString().trim();
        String psw = mEtPsw.getText().toString().trim();

        if (TextUtils.isEmpty(ssid)) {
            showErrorDialog(R.string.ssid_un_empty, R.string.format_error);
        } else if (ssid.length() > 32) {
            showErrorDialog(R.string.ssid_max_length, R.string.format_error);
        } else if (psw.length() < 8 || TextUtils.isEmpty(psw)) {
            showErrorDialog(R.string.psw_length_, R.string.format_error);

        } else if (psw.length() > 32) {
            showErrorDialog(R.string.psw_max_length, R.string.format_error);

        } else {
            // Reached only for a 1–32 char SSID and an 8–32 char password; the third argument is
            // always 0 here.
            lanDevice.getConnection().setDeviceAp(ssid, psw, 0);
        }
    }
}
