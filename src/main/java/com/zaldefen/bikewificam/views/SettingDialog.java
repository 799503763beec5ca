/*
 * Shows a dialog with a transparent background and the caller's view as its window content as soon
 * as the object is built, with the soft keyboard requested; dismiss closes it.
 */
package com.zaldefen.bikewificam.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

public class SettingDialog {


  private Context mContext;
  private AlertDialog mAlertDialog;
  private EditText mSSIDEt, mPwdEt;
  private ImageView mCancelImg, mSureImg;

  /**
   * show() runs before the window changes, so setContentView afterwards replaces the default
   * AlertDialog content with contentView.
   */
  public SettingDialog(Context context, View contentView) {
    this.mContext = context;
    mAlertDialog = new AlertDialog.Builder(mContext).create();
    mAlertDialog.show();
    Window window = mAlertDialog.getWindow();
    // A color of 0x00 is fully transparent, so only contentView's own drawing is visible.
    ColorDrawable dw = new ColorDrawable(0x00);
    window.setBackgroundDrawable(dw);
    // allow the content to take focus and show the soft keyboard
    mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    window.setContentView(contentView);
  }

  /**
   * There is no method to show the dialog again after this.
   */
  public void dismiss() {
    mAlertDialog.dismiss();
  }
}
