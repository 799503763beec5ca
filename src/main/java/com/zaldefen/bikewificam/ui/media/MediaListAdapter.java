/*
 * Turns the list of MediaInfo entries into ListView rows, keeping the caller's list object rather
 * than a copy, so removals made by the activity show after notifyDataSetChanged. Each row shows
 * the file name, a checkbox visible only in edit mode, a time and a thumbnail. Pictures use their
 * modification time and a Glide-loaded image from the picture folder; videos use their recTime
 * text and a fixed drawable. setEdit and setSelectedAll change the selection flags on the shared
 * entries and redraw.
 */
package com.zaldefen.bikewificam.ui.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaldefen.bikewificam.MirrorApp;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 媒体列表适配器
 */

public class MediaListAdapter extends BaseAdapter {
	private Context ct;
	private List<MediaInfo> mediaInfoList;
	/**
	 * Reused for every picture row; formats with the device's default locale and time zone.
	 */
	private SimpleDateFormat simpleDateFormat;
	private boolean isEdit;

	public MediaListAdapter(Context ct, List<MediaInfo> mediaInfoList) {
		super();
		this.ct = ct;
		this.mediaInfoList = mediaInfoList;
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getCount() {
		return mediaInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their ViewHolder from the tag, so every view set below is set again
		// for each position.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.item_media_, null);
			holder = new ViewHolder();
			holder.ivMedia = (ImageView) convertView.findViewById(R.id.iv_media);
			holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tvModifyTime = (TextView) convertView.findViewById(R.id.tv_modify_time);
			holder.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_file_selected);
			holder.ivVideoFlag = (ImageView) convertView.findViewById(R.id.iv_video_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MediaInfo info = mediaInfoList.get(position);
		holder.tvFileName.setText(info.fileName);
		if (isEdit) {
			holder.cbSelected.setVisibility(View.VISIBLE);
			holder.cbSelected.setChecked(info.isSelected);
		}else{
			holder.cbSelected.setVisibility(View.GONE);
			// The checked state is set even while hidden, so a recycled row never keeps another
			// entry's tick.
			holder.cbSelected.setChecked(info.isSelected);
		}


		if (info.type == MediaInfo.TYPE_PIC) {
			String picDir = FileUtils.getPicDir();
			holder.ivVideoFlag.setVisibility(View.GONE);
			holder.tvModifyTime.setText(simpleDateFormat.format(new Date(info.lastModifyTime)));
			// If the picture fails to load, the video drawable is shown in its place.
			Glide.with(MirrorApp.getInstance()).load(picDir + File.separator + info.fileName).error(R.drawable.video_record_img).into(holder.ivMedia);
				
		} else if (info.type == MediaInfo.TYPE_VIDEO) {
			FileUtils.getRecordDir();

			holder.ivVideoFlag.setVisibility(View.GONE);
			holder.tvModifyTime.setText(info.recTime);

			// A picture this recycled row was still loading must not land on the video row.
			Glide.clear(holder.ivMedia);
			holder.ivMedia.setImageResource(R.drawable.video_record_img);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView ivMedia;
		TextView tvFileName;
		TextView tvModifyTime;
		CheckBox cbSelected;
		ImageView ivVideoFlag;
	}

	public void update(List<MediaInfo> mediaList) {
		this.mediaInfoList = mediaList;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		if (!isEdit) {
			// Leaving edit mode clears every selection; entering it keeps the current selections.
			for (MediaInfo info : mediaInfoList) {
				info.isSelected = false;
			}
		}
		notifyDataSetChanged();
	}


	public void setSelectedAll(boolean isSelectAll) {

		for (int i = 0; mediaInfoList != null && i < mediaInfoList.size(); i++) {
			// The activity passes false when the edit label first enters selection mode and true
			// for select all.
			mediaInfoList.get(i).isSelected = isSelectAll;
		}
		notifyDataSetChanged();
	}

}
