/*
 * Works like the common title bar and uses the same toolbar layout, with one more button,
 * btn_right_wan_cheng, that reports EVENT_RIGHT_EDIT_WANCHENG. The delete button is relabelled
 * with R.string.wan_cheng but still reports EVENT_RIGHT_EDIT_DELETE. The edit button goes through
 * handleEdit, which flips isEdit, reports the edit or cancel event and calls handleEidtLayout. In
 * this bar that step animates only the delete button, and does so at once. The select-all checkbox
 * is not animated, though a change to it is still reported to onSelectedAll.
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

public class SettingCommonTitleBar extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  public static interface OnTitleBarListener {
    void onClick(int eventid);
    void onSelectedAll(boolean isSelectedAll);
  }

  /**
   * The first six codes match the common bar's values; -106 is added for the extra button.
   */
  public static int EVENT_BACK = -100;
  public static int EVENT_RIGHT_ADD = -101;
  public static int EVENT_RIGHT_EDIT_EDIT = -102;
  public static int EVENT_RIGHT_EDIT_CANCEL = -103;
  public static int EVENT_RIGHT_EDIT_SELECTED_ALL = -104;
  public static int EVENT_RIGHT_EDIT_DELETE = -105;
  public static int EVENT_RIGHT_EDIT_WANCHENG= -106;

  private OnTitleBarListener listener;

  private ImageButton leftBtnBack;
  private TextView titleTvMiddle;
  private ImageButton rightBtnAdd;
  private Button rightBtnEdit;
  private Button rightBtnDelete;
  /**
   * Looked up from the shared toolbar layout; its visibility is set through showRightEditWanCheng.
   */
  private Button rightBtnWanCheng;
  private CheckBox rightCbSelected;


  public SettingCommonTitleBar(Context context) {
    super(context);
  }

  public SettingCommonTitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    View view = View.inflate(getContext(), R.layout.common_toolbar, null);
    addView(view);

    leftBtnBack = (ImageButton) findViewById(R.id.btn_left_backspace);
    titleTvMiddle = (TextView) findViewById(R.id.tv_main_title);
    rightBtnAdd = (ImageButton) findViewById(R.id.btn_right_add);
    rightBtnEdit = (Button) findViewById(R.id.btn_right_edit);
    rightBtnWanCheng= (Button) findViewById(R.id.btn_right_wan_cheng);
    rightBtnDelete = (Button) findViewById(R.id.btn_delete);
    // This text overrides the layout's label, but a click still maps by id to
    // EVENT_RIGHT_EDIT_DELETE.
    rightBtnDelete.setText(R.string.wan_cheng);
    rightCbSelected = (CheckBox) findViewById(R.id.cb_file_selected);

    leftBtnBack.setOnClickListener(this);
    rightBtnAdd.setOnClickListener(this);
    rightBtnEdit.setOnClickListener(this);
    rightBtnWanCheng.setOnClickListener(this);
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
  public void showRightEditWanCheng(int visibilityState) {
    rightBtnWanCheng.setVisibility(visibilityState);
  }

  public void showRightSettingBtn(int visibilityState) {
    rightBtnAdd.setBackgroundResource(R.mipmap.ic_com_settings_def);
    rightBtnAdd.setVisibility(visibilityState);
  }


  @Override
  public void onClick(View v) {
    // While no listener is set every click is dropped, including the edit toggle.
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
        case R.id.btn_right_wan_cheng:
          listener.onClick(EVENT_RIGHT_EDIT_WANCHENG);
          break;
        case R.id.btn_delete:
          listener.onClick(EVENT_RIGHT_EDIT_DELETE);
          break;
      }
    }
  }

  boolean isEdit;

  /**
   * Leaving edit mode unchecks the checkbox with its listener detached, so no onSelectedAll fires;
   * the mode event is sent before isEdit flips.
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

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    listener.onSelectedAll(isChecked);

  }

  /**
   * Changes the checkbox without calling onSelectedAll back.
   */
  public void setSelectedAll(boolean isSelectedAll) {
    rightCbSelected.setOnCheckedChangeListener(null);
    rightCbSelected.setChecked(isSelectedAll);
    rightCbSelected.setOnCheckedChangeListener(this);
  }

  /**
   * Stores the opposite of the target so handleEdit's flip lands on it. Example: in edit mode,
   * setEdit(false) stores true, takes the cancel branch and ends false. A request for the current
   * mode is ignored.
   */
  public void setEdit(boolean isEdit) {
    if (isEdit != this.isEdit) {
      this.isEdit = !isEdit;
      handleEdit();
    }
  }

  /**
   * Nothing is posted here: the delete button slides left by its own measured width and fades in
   * straight away. A width of 80 moves it to -80, and leaving edit mode returns it to 0 and alpha
   * 0.
   */
  private void handleEidtLayout(final boolean idedit) {
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator animatorTran = ObjectAnimator.ofFloat(rightBtnDelete, "translationX", idedit ? -rightBtnDelete.getMeasuredWidth() : 0);
    animatorTran.setInterpolator(new DecelerateInterpolator(2f));
    animatorTran.setDuration(200);
    ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(rightBtnDelete, "alpha", idedit ? 1 : 0);
    animatorAlpha.setDuration(200);
    animatorSet.play(animatorTran).with(animatorAlpha);
    animatorSet.start();
    rightBtnDelete.setEnabled(idedit);

    // isEdit already equals idedit because this runs after the flip; in edit mode the back button
    // and title fade out and are disabled.
    ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(leftBtnBack, "alpha", isEdit ? 0 : 1);
    animatorAlpha2.setDuration(200);
    animatorAlpha2.start();
    leftBtnBack.setEnabled(!isEdit);

    animatorAlpha2 = ObjectAnimator.ofFloat(titleTvMiddle, "alpha", !isEdit ? 1 : 0);
    animatorAlpha2.setDuration(200);
    animatorAlpha2.start();
    titleTvMiddle.setEnabled(!isEdit);

  }


}
