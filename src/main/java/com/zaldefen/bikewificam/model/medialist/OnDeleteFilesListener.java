/*
 * Callback that MediaListModel.deleteFiles takes, to learn when deleting has finished.
 */
package com.zaldefen.bikewificam.model.medialist;

/**
 * 文件删除完成的回调
 */
public interface OnDeleteFilesListener {
    void onDeleteFinished();
}
