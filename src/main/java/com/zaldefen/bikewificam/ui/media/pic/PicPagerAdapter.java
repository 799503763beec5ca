/*
 * Supplies a ViewPager with one zoomable photo page per MediaInfo, loading each picture with Glide
 * from the picture directory joined with the entry's fileName and falling back to the app icon
 * when loading fails. Pages are built on demand in instantiateItem and added to the container.
 * Each page view is also its own page key, so isViewFromObject compares identity and destroyItem
 * only removes the view. A tap on any page calls the abstract onItemSelected, which a subclass
 * supplies. update swaps the list, but the pager sees the change only after the caller's
 * notifyDataSetChanged.
 */
package com.zaldefen.bikewificam.ui.media.pic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.util.FileUtils;
import com.zaldefen.bikewificam.views.MyPhotoView;

import java.io.File;
import java.util.List;

public abstract class PicPagerAdapter extends PagerAdapter {
    private Context ct;
    private List<MediaInfo> mediaInfos;
    /**
     * Holds only the page built most recently; every instantiateItem overwrites it, so it need not
     * be the page on screen.
     */
    MyPhotoView zoomImageView;



    /**
     * 构造函数
     *
     * @param ct        上下文
     * @param mediaInfos 图片集合
     */
    public PicPagerAdapter(Context ct, List<MediaInfo> mediaInfos) {
        this.ct = ct;
        this.mediaInfos = mediaInfos;
    }

    /**
     * Swaps the list reference only; getCount and new pages read it, and the caller must notify
     * for existing pages to be rebuilt.
     */
    public void update(List<MediaInfo> mediaInfos) {
        this.mediaInfos = mediaInfos;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        zoomImageView = new MyPhotoView(ct);
        zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        zoomImageView.setLayoutParams(lp);
        zoomImageView.enable();
        zoomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected();
            }
        });
        // position comes from the pager in 0..getCount()-1, so the list may only shrink together
        // with a notify.
        MediaInfo info = mediaInfos.get(position);
        // For a fileName of a.jpg the load path is the picture directory, the separator, then
        // a.jpg.
        Glide.with(ct).load(FileUtils.getPicDir() +File.separator + info.fileName).error(R.mipmap.appicon).into(zoomImageView);
        container.addView(zoomImageView);
        // Returning the view itself as the key is what lets isViewFromObject match by identity.
        return zoomImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is built again after a notify, so a refreshed list shows at each position the
     * picture it now holds.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mediaInfos.size();
    }

    /**
     * Called for a click on any page; no position is passed, so the handler cannot tell which
     * picture was tapped.
     */
    public abstract void onItemSelected();

}
