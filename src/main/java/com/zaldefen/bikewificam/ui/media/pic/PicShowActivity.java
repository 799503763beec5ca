/*
 * Full-screen picture browser. onCreate reads the selected file name from the intent and passes it
 * to PicShowPresenter, which drives the screen back through the IPicShowView methods
 * setMediaInfoList and showMediaInfoSelectedView. Each page change is reported to the presenter,
 * and the last page the user landed on is kept so that a later list refresh stays there. Tapping a
 * picture slides the top bar out of view or back, and the back button finishes the activity.
 */
package com.zaldefen.bikewificam.ui.media.pic;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.presenter.PicShowPresenter;

import java.text.SimpleDateFormat;
import java.util.List;

public class PicShowActivity extends BaseActivity implements IPicShowView, ViewPager.OnPageChangeListener,View.OnClickListener {
    private ViewPager mViewPager;
    private PicPagerAdapter mPagerAdapter;
    private View mViewTop;
    private TextView mTvFileName;
    private ImageButton mIbtnBack;
    private PicShowPresenter mShowPresenter;
    private SimpleDateFormat simpleDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_show);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mViewTop = findViewById(R.id.rl_top);
        mTvFileName = (TextView) findViewById(R.id.tv_file_name);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // getStringExtra gives null when the extra is absent, and that null is then passed to the
        // presenter.
        String fileName = getIntent().getStringExtra("EXTRA_SELECTED_NAME");
        mShowPresenter = new PicShowPresenter(this, fileName);
        mViewPager.addOnPageChangeListener(this);
        mIbtnBack.setOnClickListener(this);
    }

    @Override
    protected void handleVideoViewParams(int orientation) {
        super.handleVideoViewParams(orientation);
    }
    /**
     * -1 means onPageSelected has not run yet, so setMediaInfoList still honours the presenter's
     * choice.
     */
    private int oldPosition = -1;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Recorded before the presenter is told, so a refresh triggered by the presenter keeps the
        // user on this page.
        oldPosition = position;
        mShowPresenter.updateItemSelectedInfo(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setMediaInfoList(List<MediaInfo> mediaInfoList, int selected) {
        // The first call creates and attaches the adapter. Later calls reuse it, swap the list and
        // notify, and because getItemPosition returns POSITION_NONE every page is rebuilt.
        if (mPagerAdapter == null) {
            mPagerAdapter = new PicPagerAdapter(this, mediaInfoList) {
                @Override
                public void onItemSelected() {
                    handleItemSelected();
                }
            };
            mViewPager.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.update(mediaInfoList);
            mPagerAdapter.notifyDataSetChanged();
        }
        // 已浏览过某页时，刷新后仍停留在该页
        if(selected!=oldPosition && oldPosition!=-1){
            selected = oldPosition;
        }
        // false jumps straight to the page without a smooth-scroll animation.
        mViewPager.setCurrentItem(selected,false);

    }

    /**
     * true while the top bar is in its resting place.
     */
    private boolean isShow = true;

    private void handleItemSelected() {
        // When the bar is shown it moves up by its own height, measured at tap time, so it leaves
        // the screen. When it is hidden it returns to 0.
        ObjectAnimator animatorTop = ObjectAnimator.ofFloat(mViewTop, "translationY", isShow ? -mViewTop.getHeight() : 0);
        animatorTop.setDuration(200);
        animatorTop.start();
        // Flipped after the animation starts, so the next tap reverses it.
        isShow = !isShow;
    }

    @Override
    public void showMediaInfoSelectedView(MediaInfo mediaInfo) {
        mTvFileName.setText(mediaInfo.fileName);

    }

    @Override
    public void deleteFile() {
        mShowPresenter.deleteFile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_back:
                finish();
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch events unconsumed at the activity level.
        return false;
    }
}
