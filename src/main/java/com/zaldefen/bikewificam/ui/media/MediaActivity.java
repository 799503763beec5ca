/*
 * Lists stored media of one type, chosen by an intent extra, using a MediaPresenter that is handed
 * this activity as its IMediaView and reloads the list on every resume. The title bar drives edit
 * mode. While editing, tapping a row toggles its selection and keeps the select-all state in step.
 * Delete asks for confirmation, drops the chosen items from the shown list, then hands them to the
 * presenter. Outside edit mode, a tap opens the picture viewer or the video player with the file
 * name.
 */
package com.zaldefen.bikewificam.ui.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldefen.bikewificam.BaseActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.presenter.MediaPresenter;
import com.zaldefen.bikewificam.ui.media.pic.PicShowActivity;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivityCM;
import com.zaldefen.bikewificam.views.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体列表页
 */
public class MediaActivity extends BaseActivity implements IMediaView,
        CommonTitleBar.OnTitleBarListener, AdapterView.OnItemClickListener {

    private ListView mLvMedia;
    private CommonTitleBar mTitleBar;
    private MediaPresenter mMediaPresenter;
    private View mEmptyView;
    private MediaListAdapter mListAdapter;
    /**
     * Holds the latest list passed to setMediaListView; the delete and select-all scans read it
     * and it is null until the first load.
     */
    private List<MediaInfo> mMediaInfoList;
    /**
     * Follows the title bar's edit and cancel events and decides whether a row tap selects or
     * opens.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        mTitleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        mTitleBar.showRightEditBtn(View.VISIBLE);
        mLvMedia = (ListView) findViewById(R.id.lv_media);
        mEmptyView = findViewById(R.id.rl_file_empty);
        // The type defaults to TYPE_PIC, the same value onItemClick treats as a picture.
        int type = getIntent().getIntExtra("EXTRA_MIDEA_TYPE", MediaPresenter.TYPE_PIC);
        mMediaPresenter = new MediaPresenter(this, type);
        mTitleBar.setOnTitleBarListener(this);
        mLvMedia.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means files changed elsewhere, e.g. after returning from a
        // viewer, appear without reopening the screen.
        mMediaPresenter.refreshMediaList();
    }

    @Override
    public void setCommonDataView(int title) {
        mTitleBar.setTitle(title);
    }

    /**
     * The first call creates the adapter and later calls reuse it; both paths hide the empty view.
     */
    @Override
    public void setMediaListView(List<MediaInfo> infoList) {
        mEmptyView.setVisibility(View.GONE);
        mMediaInfoList = infoList;
        if (mListAdapter == null) {
            mListAdapter = new MediaListAdapter(this, infoList);
            mLvMedia.setAdapter(mListAdapter);
        } else {
            mListAdapter.update(infoList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMediaListEmptyView(String msg) {
        mEmptyView.setVisibility(View.VISIBLE);
        mTitleBar.setEdit(false);
    }

    @Override
    public void onClick(int event) {
        if (CommonTitleBar.EVENT_BACK == event) {
            finish();
        } else if (CommonTitleBar.EVENT_RIGHT_EDIT_EDIT == event) {
            isEdit = true;
            if (mListAdapter != null) {
                mListAdapter.setEdit(true);
            }
        } else if (CommonTitleBar.EVENT_RIGHT_EDIT_CANCEL == event) {
            isEdit = false;
            if (mListAdapter != null) {
                mListAdapter.setEdit(false);
            }
        } else if (CommonTitleBar.EVENT_RIGHT_EDIT_DELETE == event) {
            handleDeleteFile();
        }
    }

    /**
     * Collects every row whose isSelected is true; with five rows and rows 1 and 3 selected, two
     * items go to the confirmation dialog. With none selected, only a toast is shown.
     */
    private void handleDeleteFile() {
        final List<MediaInfo> deleteFiles = new ArrayList<>();
        for (int i = 0; mMediaInfoList != null && i < mMediaInfoList.size(); i++) {
            if (mMediaInfoList.get(i).isSelected) {
                deleteFiles.add(mMediaInfoList.get(i));
            }
        }
        if (deleteFiles.size() == 0) {
            Toast.makeText(this, R.string.delete_selected_file, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed by back or an outside tap, so one of its two buttons
            // must be chosen.
            builder.setCancelable(false);
            builder.setTitle(R.string.be_careful);
            builder.setMessage(R.string.delete_);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mTitleBar.setSelectedAll(false);
                    // The rows are removed from the shown list and the adapter is redrawn before
                    // the presenter is asked to delete the files, so they vanish at once.
                    // removeAll matches items by MediaInfo.equals.
                    mMediaInfoList.removeAll(deleteFiles);
                    mListAdapter.notifyDataSetChanged();
                    mMediaPresenter.handleDeleteFile(deleteFiles);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onSelectedAll(boolean isSelected) {
        if (mListAdapter != null) {
            mListAdapter.setSelectedAll(isSelected);
        }
    }

    /**
     * 处理全选按钮的变换
     */
    public void handleSelectedAll() {
        boolean isSelectedAll = true;
        for (int i = 0; mMediaInfoList != null && i < mMediaInfoList.size(); i++) {
            if (!mMediaInfoList.get(i).isSelected) {
                isSelectedAll = false;
                break;
            }
        }
        mTitleBar.setSelectedAll(isSelectedAll);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaInfo info = (MediaInfo) mListAdapter.getItem(position);
        if (isEdit) {
            // The selection flag is flipped on the item object itself, the rows are redrawn, and
            // then the select-all button is recomputed from the whole list.
            info.isSelected = !info.isSelected;
            mListAdapter.notifyDataSetChanged();
            handleSelectedAll();
        } else {
            // Items whose type is neither picture nor video do nothing when tapped.
            if (MediaInfo.TYPE_PIC == info.type) {
                //点击图片
                Intent intent = new Intent(MediaActivity.this, PicShowActivity.class);
                // Only the file name is passed; the opened screen has to find the file from that
                // name.
                intent.putExtra("EXTRA_SELECTED_NAME", info.fileName);
                startActivity(intent);
            } else if (MediaInfo.TYPE_VIDEO == info.type) {
                //点击视频
                Intent intent = new Intent(MediaActivity.this, VideoPlayActivityCM.class);
                intent.putExtra("EXTRA_SELECTED_NAME", info.fileName);
                startActivity(intent);
            }
        }
    }
}
