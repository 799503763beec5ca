/*
 * Shows and edits the access-point name and password of the connected device. On create it takes
 * the shared LanDevice from MirrorApp and closes at once if there is none; otherwise it registers
 * itself for results and asks for the device attributes, whose reply fills the two fields. Tapping
 * the title bar's done action checks the input and sends setDeviceAp, and the reply shows a
 * success or failure dialog. The result listener follows visibility: onStop removes it and onStart
 * adds it back, so replies reach this screen only while it is shown.
 */
package com.zaldefen.bikewificam.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.views.SettingCommonTitleBar;
import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.callback.OnEventCallback;
import com.zaldefen.lan.entity.DeviceAttr;
import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.GetDevAttrResult;

/**
 * 设置界面 设置WiFi名和密码
 */
public class SettingActivity extends BaseActivity implements SettingCommonTitleBar.OnTitleBarListener, OnEventCallback {
    protected SettingCommonTitleBar mTitleBar;
    protected EditText mEtSSID;
    protected EditText mEtPsw;
    protected LanDevice lanDevice;
    private WifiInfo wifiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.wifi);
        mTitleBar.showRightEditWanCheng(View.VISIBLE);
        mEtSSID = findViewById(R.id.et_ssid);
        mEtPsw = findViewById(R.id.et_pass_word);
        // When this is null the activity finishes before any listener is set, which is why onStart
        // and onStop check lanDevice for null.
        lanDevice = MirrorApp.getInstance().lanDevice;
        if (lanDevice == null) {
            finish();
            return;
        } else {
            // Registration comes before getDevAttr so that the attribute reply is delivered to
            // onEventResult.
            lanDevice.getConnection().registerOnEventCallback(this);
            lanDevice.getConnection().getDevAttr();
            mTitleBar.setOnTitleBarListener(this);
        }

    }

    @Override
    public void onClick(int event) {
        // Only the back and done events act; cancel, delete and edit are accepted and do nothing.
        if (SettingCommonTitleBar.EVENT_BACK == event) {
            finish();
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_CANCEL == event) {
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_DELETE == event) {
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_EDIT == event) {
        } else if (SettingCommonTitleBar.EVENT_RIGHT_EDIT_WANCHENG == event) {
            // Sending only starts here after handleModify's checks pass; the outcome arrives later
            // in onEventResult.
            handleModify();
        }
    }

    @Override
    public void onSelectedAll(boolean isSelected) {

    }

    /**
     * Used for input errors and for success or failure notices alike; both arguments are string
     * resource ids, message first and title second, and the single button just dismisses the
     * dialog.
     */
    public void showErrorDialog(int msg, int title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.wan_cheng, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Checks run in order and stop at the first failure: empty SSID, empty password, then a
     * password under 8 characters after trimming, e.g. "  abc1234 " trims to 7 characters and is
     * rejected.
     */
    public void handleModify() {
        String ssid = mEtSSID.getText().toString().trim();
        String psw = mEtPsw.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            showErrorDialog(R.string.ssid_un_empty, R.string.format_error);
        } else if (TextUtils.isEmpty(psw)) {
            showErrorDialog(R.string.psw_can_not_empty, R.string.format_error);
        } else if (psw.length() < 8) {
            showErrorDialog(R.string.psw_length_, R.string.format_error);
        } else {
            // Passes the trimmed values as typed; the third argument is always 0 here.
            lanDevice.getConnection().setDeviceAp(ssid, psw, 0);
        }
    }

    @Override
    public void onEvent(LanDevice lanDevice, int eventType, int eventSubType, String data) {

    }

    @Override
    public void onEventResult(LanDevice lanDevice, BaseResult baseResult) {

        // Replies for any other command are ignored.
        if (baseResult.getPlatCmd() == BaseResult.PlatCmd.setDeviceAp) {
            int code = baseResult.getResponseCode();
            // A response code of 0 counts as success; any other value shows the failure notice.
            if (code == 0) {
                showErrorDialog(R.string.edit_success, R.string.notice);
            } else {
                showErrorDialog(R.string.edit_falied, R.string.notice);
            }

        } else if (baseResult.getPlatCmd() == BaseResult.PlatCmd.getDevAttr) {
            int code = baseResult.getResponseCode();
            if (code == 0) {
                // The cast depends on getDevAttr replies arriving as GetDevAttrResult.
                GetDevAttrResult res = (GetDevAttrResult) baseResult;
                DeviceAttr attr = res.getDeviceAttr();
                // A reply with no attributes clears both fields rather than leaving earlier text.
                if (attr == null) {
                    mEtSSID.setText("");
                    mEtPsw.setText("");
                } else {
                    mEtSSID.setText(attr.apSsid);
                    mEtPsw.setText(attr.apPsw);
                }

            } else {
                // A failed read sends another request, whose reply comes back through this same
                // method.
                lanDevice.getConnection().getDevAttr();
            }
        }

    }

    @Override
    protected void onStart() {
        // Registered again when the screen comes back, as onStop removes it.
        super.onStart();
        if (lanDevice != null) {
            lanDevice.getConnection().registerOnEventCallback(this);
        }
    }

    @Override
    protected void onStop() {
        // After this the connection no longer has this activity as a listener, so replies while
        // hidden are not handled here.
        super.onStop();
        if (lanDevice != null) {
            lanDevice.getConnection().unregisterOnEventCallback(this);
        }
    }
}
