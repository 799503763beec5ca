/*
 * Shows a list of saved pictures or videos, chosen by an intent extra, and lets the user select
 * entries to delete or share them. A MediaPresenter built in create loads the list and hands it
 * back through setMediaListView or setMediaListEmptyView. The list is kept in mMediaInfoList and
 * shared with MediaListAdapter, whose isSelected flags drive share and delete. The txt_edit label
 * cycles editState through 0, 1 and 2; a long press, the cancel button and item taps also set it,
 * and handleSelectedAll recomputes it from the selection. A confirmed delete removes the entries
 * from the shared list, passes them to the presenter, then asks the media scanner to rescan each
 * path.
 */
package com.zaldefen.bikewificam.ui.media;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.bikewificam.BaseMvvmActivity;
import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.databinding.ActivityChildMediaBinding;
import com.zaldefen.bikewificam.domain.MediaInfo;
import com.zaldefen.bikewificam.presenter.MediaPresenter;
import com.zaldefen.bikewificam.ui.media.pic.PicShowActivityCM;
import com.zaldefen.bikewificam.ui.media.video.VideoPlayActivityCM;
import com.zaldefen.bikewificam.util.EventHelper;
import com.zaldefen.bikewificam.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体列表展示界面
 *
 */

public class MediaChildActivity extends BaseMvvmActivity<ActivityChildMediaBinding> implements IMediaView, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created on the first list delivery; null until then, so every use from a click handler is
     * guarded or comes after a list exists.
     */
    private MediaListAdapter mListAdapter;
    /**
     * Same list object the adapter renders, since the adapter's constructor and update store the
     * reference as given; removing entries here changes what the adapter shows after a redraw.
     */
    private List<MediaInfo> mMediaInfoList;

    private TextView mTextEdit;
    //0: 刚进入详情界面  1: 全选 2: 删除
    private int editState = 0;
    /**
     * True while taps toggle selection instead of opening the file; set by a long press or the
     * edit label, and cleared only by the cancel button.
     */
    private boolean isItemEdit = false;
    /**
     * Set from the intent in getIntentExtras; passed to the presenter and used in share to pick
     * the MIME type and folder.
     */
    int type;
    MediaPresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_child_media;
    }

    @Override
    protected void getIntentExtras(Intent intent) {
        // A missing extra falls back to TYPE_PIC, which the rest of this class treats as the
        // picture list; TYPE_VIDEO is the video list.
        type = getIntent().getIntExtra("EXTRA_MIDEA_TYPE", MediaPresenter.TYPE_PIC);
    }

    @Override
    protected void setViewModel() {

    }

    @Override
    protected void create(Bundle savedInstanceState) {
        mPresenter = new MediaPresenter(this, type);

        // The results reach this class through the IMediaView callbacks setMediaListView and
        // setMediaListEmptyView.
        mPresenter.refreshMediaList();
        EventHelper.setClickListener(this, mBinding.deleteLayout, mBinding.shareLayout, mBinding.cancelLayout);
        mBinding.lvMedia.setOnItemClickListener(this);
        // Sharing is hidden from the bottom bar, and share runs only from a click on this layout.
        mBinding.shareLayout.setVisibility(View.GONE);
        mBinding.lvMedia.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters selection mode at state 1 but leaves the label text and any
                // existing selections as they are, unlike the edit label's state 0 branch, which
                // also clears all selections.
                editState = 1;
                isItemEdit = true;
                mBinding.bottomLayout.setVisibility(View.VISIBLE);
                if (mListAdapter != null) {
                    mListAdapter.setEdit(true);
                }
                // Returning true consumes the press, so onItemClick does not also toggle the
                // pressed item.
                return true;
            }
        });

        mTextEdit = (TextView) findViewById(R.id.txt_edit);
        mTextEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isItemEdit = true;

                // State 0 shows the checkboxes with nothing selected, state 1 selects every entry
                // and relabels the button to delete, and state 2 opens the delete confirmation.
                if (editState == 2) {
                    handleDeleteFile();
                    // The dialog from handleDeleteFile has not been answered yet here, so this
                    // check sees the list before any removal; the dialog's cancel button later
                    // sets the label back to delete and the state to 2.
                    if (mMediaInfoList == null || mMediaInfoList.size() == 0) {
                        mTextEdit.setText(R.string.title_edit);
                        editState = 0;
                    } else {
                        mTextEdit.setText(R.string.select_all);
                        editState = 1;
                    }
                } else if (editState == 0) {
                    editState = 1;
                    mBinding.bottomLayout.setVisibility(View.VISIBLE);
                    mTextEdit.setText(R.string.select_all);

                    if (mListAdapter != null) {
                        mListAdapter.setEdit(true);
                        mListAdapter.setSelectedAll(false);
                    }

                } else if (editState == 1) {
                    editState = 2;
                    mTextEdit.setText(R.string.delete);
                    if (mListAdapter != null) {
                        mListAdapter.setEdit(true);
                        mListAdapter.setSelectedAll(true);
                    }
                }


            }
        });
    }


    public void backClick(View view) {
        finish();
    }

    @Override
    public void setCommonDataView(int title) {

    }

    @Override
    protected void handleVideoViewParams(int orientation) {
        super.handleVideoViewParams(orientation);
        // Only portrait hides the status bar; other orientations keep whatever the base handling
        // set.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            setStatusBarHide(true);
    }


    @Override
    public void setMediaListView(List<MediaInfo> mediaInfos) {
        // Each delivery hides the empty label; the first one creates the adapter, and later ones
        // swap the list in and redraw.
        mBinding.emptyTv.setVisibility(View.GONE);
        mMediaInfoList = mediaInfos;
        if (mListAdapter == null) {
            mListAdapter = new MediaListAdapter(this, mediaInfos);
            mBinding.lvMedia.setAdapter(mListAdapter);
        } else {
            mListAdapter.update(mediaInfos);
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMediaListEmptyView(String desc) {
        // Only the empty label is shown; the list view and mMediaInfoList are left as they were.
        mBinding.emptyTv.setVisibility(View.VISIBLE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_layout:
                // The bottom delete button and the state 2 edit label both lead to the same
                // confirmation dialog.
                handleDeleteFile();
                break;
            case R.id.share_layout:
                share();

                break;

            case R.id.cancel_layout:
                // setEdit(false) also clears every isSelected flag, so a later share or delete
                // starts with nothing selected.
                editState = 0;
                isItemEdit = false;
                mBinding.bottomLayout.setVisibility(View.GONE);
                if (mListAdapter != null) {
                    mListAdapter.setEdit(false);
                }

                break;

            default:
                break;
        }

    }

    /**
     * Collects the selected entries and sends them in one ACTION_SEND_MULTIPLE chooser. Pictures
     * get content URIs through getImageContentUri; videos get file URIs built from the record
     * folder. Entries whose URI resolves to null are skipped, so the chooser can receive fewer
     * items than were selected.
     */
    private void share() {
        List<MediaInfo> selectedFiles = new ArrayList<>();
        for (int i = 0; mMediaInfoList != null && i < mMediaInfoList.size(); i++) {
            if (mMediaInfoList.get(i).isSelected) {
                selectedFiles.add(mMediaInfoList.get(i));
            }
        }
        int count=selectedFiles.size();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

        if (type == MediaPresenter.TYPE_PIC) {
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT,getText(R.string.share_pictures));
        } else if (type == MediaPresenter.TYPE_VIDEO) {
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT,getText(R.string.share_videos));
        } else {
            // Any type other than TYPE_PIC or TYPE_VIDEO aborts before an intent is started.
            return;
        }
        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        for (int i = 0; i < count; i++) {
            Uri u=null;
            if(type == MediaPresenter.TYPE_PIC){
                u=getImageContentUri(this, FileUtils.getPicDir()
                        + File.separator + selectedFiles.get(i).fileName);
            }else{
                File videoFile = new File(FileUtils.getRecordDir() + File.separator + selectedFiles.get(i).fileName);
                u= Uri.fromFile(videoFile);
            }
            if (u != null) {
                imageUris.add(u);
            }
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }
    protected static Uri getImageContentUri(Context ctx, String filePath) {
        Uri uri=null;
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",

                new String[] {filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri=Uri.withAppendedPath(baseUri, "" + id);
        } else {
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both branches, including after the insert.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }
    /**
     * Copies the selected entries into a final list so the dialog callback acts on the set
     * selected when the dialog opened; because the dialog cannot be dismissed without a button,
     * that set cannot change meanwhile. With nothing selected, only a toast appears.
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
            builder.setCancelable(false);// 不可取消dialog窗体，只能通过点击确定或取消按钮
            builder.setTitle(R.string.be_careful);
            builder.setMessage(R.string.delete_);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The captured entries are the same objects held in the list, so removeAll
                    // drops them; because the adapter holds this list, notifying it redraws
                    // without those rows.
                    mMediaInfoList.removeAll(deleteFiles);
                    mListAdapter.notifyDataSetChanged();
                    mPresenter.handleDeleteFile(deleteFiles);
                    for (MediaInfo m : deleteFiles) {
                        String path = null;
                        // The folder comes from each entry's own type, not from the screen's type
                        // field.
                        if (m.type == MediaInfo.TYPE_PIC) {
                            path = FileUtils.getPicDir() + File.separator + m.fileName;
                        } else {
                            path = FileUtils.getRecordDir() + File.separator + m.fileName;
                        }
                        // One rescan is requested per deleted file, after the presenter call.
                        updateFileFromDatabase(MediaChildActivity.this, new File(path));
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining keeps the selection and returns the label to delete, overriding
                    // the select_all text the edit label set right after opening this dialog.
                    mTextEdit.setText(R.string.delete);
                    editState = 2;
                }
            });
            builder.show();

        }
    }

    /*
   更新图片或录像到相册
    */
    public static void updateFileFromDatabase(Context context, File file) {
        // From KitKat on, the whole external storage root and then the single file are passed to
        // MediaScannerConnection; older releases broadcast ACTION_MEDIA_MOUNTED for the storage
        // root instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] paths = {Environment.getExternalStorageDirectory().toString()};
            MediaScannerConnection.scanFile(context, paths, null, null);
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });

        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Finds the audio MediaStore row whose DATA equals the path and deletes it by its _ID,
     * returning early when no row matches.
     */
    private void deleteFromSystem(String path) {

        String[] retCol = {MediaStore.Audio.Media._ID};
        //执行查询语句
        Cursor cur = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, retCol,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{path}, null);
        if (cur.getCount() == 0) {
            return;
        }
        cur.moveToFirst();
        // 将光标移动到下一开始获取资源ID
        int ringtoneID = cur.getInt(cur.
                getColumnIndex(MediaStore.Audio.Media._ID));
        cur.close();
        cur = null;
        try {
            //组合ringtone路径
            Uri ringtoneUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    ringtoneID);
            getContentResolver().delete(ringtoneUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    根据列表中是否有记录被选中更新编辑按钮状态
     */
    public void handleSelectedAll() {
        // Stops at the first selected entry with state 2; if no entry is selected, every pass sets
        // state 1. So entries [no, no, yes] end at 2 and [no, no] end at 1, while an empty list
        // changes nothing.
        for (int i = 0; mMediaInfoList != null && i < mMediaInfoList.size(); i++) {
            if (mMediaInfoList.get(i).isSelected) {
                mTextEdit.setText(R.string.delete);
                editState = 2;
                break;
            } else {
                mTextEdit.setText(R.string.select_all);
                editState = 1;
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap flips the entry and recomputes the edit label; otherwise the
        // entry's type picks the viewer activity, which receives only the file name.
        MediaInfo m = (MediaInfo) mListAdapter.getItem(position);
        if (isItemEdit) {
            m.isSelected = !m.isSelected;
            mListAdapter.notifyDataSetChanged();
            handleSelectedAll();
        } else {
            // Entries of any other type do nothing when tapped.
            if (MediaInfo.TYPE_PIC == m.type) {
                Intent intent = new Intent(this, PicShowActivityCM.class);
                intent.putExtra("EXTRA_SELECTED_NAME", m.fileName);
                startActivity(intent);
            } else if (MediaInfo.TYPE_VIDEO == m.type) {
                Intent intent = new Intent(this, VideoPlayActivityCM.class);
                intent.putExtra("EXTRA_SELECTED_NAME", m.fileName);
                startActivity(intent);
            }
        }
    }
}
