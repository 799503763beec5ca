/*
 * Turns a RelativeLayout into a title bar built from the shared toolbar layout. Button presses go
 * to one OnTitleBarListener as negative event codes. The edit button toggles an edit mode:
 * handleEdit flips isEdit, swaps the button text, resets the select-all checkbox and reports the
 * edit or cancel event. It then calls handleEidtLayout, which slides the checkbox and delete
 * button in or out and fades the back button and title. setEdit drives the same path from code,
 * and setSelectedAll sets the checkbox without echoing it back to the listener. Child views are
 * looked up only in onFinishInflate, so the bar must come from an inflated layout before any
 * setter is used.
 */
package com.zaldefen.bikewificam.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.bikewificam.R;

public class CommonTitleBar extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  /**
   * Receives the bar's events: onClick gets one of the EVENT_ codes, and onSelectedAll gets the
   * select-all checkbox state when the user toggles it.
   */
  public static interface OnTitleBarListener {
    void onClick(int eventid);
    void onSelectedAll(boolean isSelectedAll);
  }

  /**
   * Distinct negative values, so a listener can tell them apart in a switch.
   */
  public static int EVENT_BACK = -100;
  public static int EVENT_RIGHT_ADD = -101;
  public static int EVENT_RIGHT_EDIT_EDIT = -102;
  public static int EVENT_RIGHT_EDIT_CANCEL = -103;
  public static int EVENT_RIGHT_EDIT_SELECTED_ALL = -104;
  public static int EVENT_RIGHT_EDIT_DELETE = -105;

  /**
   * May be null, and onClick then ignores clicks. handleEdit and onCheckedChanged call it without
   * a check, so it must be set before setEdit is used or the checkbox changes.
   */
  private OnTitleBarListener listener;

  private ImageButton leftBtnBack;
  private TextView titleTvMiddle;
  private ImageButton rightBtnAdd;
  private Button rightBtnEdit;
  private Button rightBtnDelete;
  private CheckBox rightCbSelected;


  public CommonTitleBar(Context context) {
    super(context);
  }

  public CommonTitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The layout is inflated with no parent and then added as a child of this bar, so the lookups
    // below search inside it.
    View view = View.inflate(getContext(), R.layout.common_toolbar, null);
    addView(view);

    leftBtnBack = (ImageButton) findViewById(R.id.btn_left_backspace);
    titleTvMiddle = (TextView) findViewById(R.id.tv_main_title);
    rightBtnAdd = (ImageButton) findViewById(R.id.btn_right_add);
    rightBtnEdit = (Button) findViewById(R.id.btn_right_edit);
    rightBtnDelete = (Button) findViewById(R.id.btn_delete);
    rightCbSelected = (CheckBox) findViewById(R.id.cb_file_selected);

    // The four buttons share this class's onClick, which tells them apart by view id; the checkbox
    // reports through onCheckedChanged.
    leftBtnBack.setOnClickListener(this);
    rightBtnAdd.setOnClickListener(this);
    rightBtnEdit.setOnClickListener(this);
    rightBtnDelete.setOnClickListener(this);
    rightCbSelected.setOnCheckedChangeListener(this);

  }

  public void setOnTitleBarListener(OnTitleBarListener listener) {
    this.listener = listener;
  }

  public void setTitle(int titleId) {
    titleTvMiddle.setText(titleId);
  }
  public void setTitle(String title) {
    titleTvMiddle.setText(title);
  }

  public void showLeftBackBtn(int visibilityState) {
    leftBtnBack.setVisibility(visibilityState);
  }

  public void showRightAddBtn(int visibilityState) {
    rightBtnAdd.setVisibility(visibilityState);
  }

  public void showRightEditBtn(int visibilityState) {
    rightBtnEdit.setVisibility(visibilityState);
  }

  /**
   * Reuses the add button's slot with a settings icon; a click still reports EVENT_RIGHT_ADD
   * because the view id is unchanged.
   */
  public void showRightSettingBtn(int visibilityState) {
    rightBtnAdd.setBackgroundResource(R.mipmap.ic_com_settings_def);
    rightBtnAdd.setVisibility(visibilityState);
  }


  @Override
  public void onClick(View v) {
    // With no listener every click is dropped, including the edit toggle, so the user cannot enter
    // edit mode until one is set.
    if(listener != null) {
      switch (v.getId()) {
        case R.id.btn_left_backspace:
          listener.onClick(EVENT_BACK);
          break;
        case R.id.btn_right_add:
          listener.onClick(EVENT_RIGHT_ADD);
          break;
        case R.id.btn_right_edit:

          handleEdit();

          break;
        case R.id.btn_delete:
          listener.onClick(EVENT_RIGHT_EDIT_DELETE);
          break;
      }
    }
  }

  /**
   * Current edit mode, false at start; changed by handleEdit and setEdit.
   */
  boolean isEdit;

  /**
   * Leaving edit mode unchecks the checkbox with its listener detached, so the reset fires no
   * onSelectedAll. The mode event is sent before the flag flips and before the layout animates.
   */
  private void handleEdit() {
    if (isEdit) {
      rightBtnEdit.setText(R.string.title_edit);
      rightCbSelected.setOnCheckedChangeListener(null);
      rightCbSelected.setChecked(false);
      rightCbSelected.setOnCheckedChangeListener(this);
      listener.onClick(EVENT_RIGHT_EDIT_CANCEL);
    } else {
      rightBtnEdit.setText(R.string.cancel);
      listener.onClick(EVENT_RIGHT_EDIT_EDIT);
    }
    isEdit = !(isEdit);

    handleEidtLayout(isEdit);
  }

  /**
   * Fires for user taps; both places in this class that set the checkbox in code detach this
   * listener first.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    listener.onSelectedAll(isChecked);

  }

  /**
   * Updates the checkbox to match the caller's selection without sending onSelectedAll back to the
   * caller.
   */
  public void setSelectedAll(boolean isSelectedAll) {
    rightCbSelected.setOnCheckedChangeListener(null);
    rightCbSelected.setChecked(isSelectedAll);
    rightCbSelected.setOnCheckedChangeListener(this);
  }

  /**
   * Stores the opposite of the target so that handleEdit's flip lands on it and runs the same
   * text, event and animation path. Example: isEdit false, setEdit(true) stores false, handleEdit
   * takes the enter branch and ends with true. Asking for the current mode does nothing.
   */
  public void setEdit(boolean isEdit) {
    if (isEdit != this.isEdit) {
      this.isEdit = !isEdit;
      handleEdit();
    }
  }

  /** The pending slides of the checkbox and the delete button, dropped when the mode changes again. */
  private Runnable checkboxSlide, deleteSlide;

  /**
   * idedit equals isEdit at every call, so the fades below, which read the field, agree with the
   * slides.
   */
  private void handleEidtLayout(final boolean idedit) {

    // When entering edit mode the checkbox moves at 0 ms and the delete button at 200 ms. When
    // leaving, the order is reversed. The two controls therefore animate one after the other
    // instead of together. Slides still pending from the last change are dropped first.
    removeCallbacks(checkboxSlide);
    removeCallbacks(deleteSlide);
    postDelayed(checkboxSlide = new Runnable() {
      @Override
      public void run() {
        AnimatorSet animatorSet = new AnimatorSet();
        // In edit mode the checkbox moves left by its own width plus the delete button's width.
        // With widths 60 and 80 it goes to -140 while the delete button goes to -80. Leaving edit
        // mode returns both to 0.
        ObjectAnimator animatorTran = ObjectAnimator.ofFloat(rightCbSelected, "translationX", idedit ? -(rightCbSelected.getMeasuredWidth() + rightBtnDelete.getMeasuredWidth()) : 0);
        animatorTran.setInterpolator(new DecelerateInterpolator(2f));
        animatorTran.setDuration(200);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(rightCbSelected, "alpha", idedit ? 1 : 0);
        animatorAlpha.setDuration(200);
        animatorSet.play(animatorTran).with(animatorAlpha);
        animatorSet.start();
        // Disabled while faded out, so the hidden checkbox takes no taps.
        rightCbSelected.setEnabled(idedit);
      }
    }, idedit ? 0 : 200);

    postDelayed(deleteSlide = new Runnable() {
      @Override
      public void run() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorTran = ObjectAnimator.ofFloat(rightBtnDelete, "translationX", idedit ? -rightBtnDelete.getMeasuredWidth() : 0);
        animatorTran.setInterpolator(new DecelerateInterpolator(2f));
        animatorTran.setDuration(200);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(rightBtnDelete, "alpha", idedit ? 1 : 0);
        animatorAlpha.setDuration(200);
        animatorSet.play(animatorTran).with(animatorAlpha);
        animatorSet.start();
        rightBtnDelete.setEnabled(idedit);
      }
    }, idedit ? 200 : 0);


    // These fades start at once rather than through the posted delays, and the back button and
    // title are disabled while faded out.
    ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(leftBtnBack, "alpha", isEdit ? 0 : 1);
    animatorAlpha.setDuration(200);
    animatorAlpha.start();
    leftBtnBack.setEnabled(!isEdit);

    animatorAlpha = ObjectAnimator.ofFloat(titleTvMiddle, "alpha", !isEdit ? 1 : 0);
    animatorAlpha.setDuration(200);
    animatorAlpha.start();
    titleTvMiddle.setEnabled(!isEdit);
  }


}
