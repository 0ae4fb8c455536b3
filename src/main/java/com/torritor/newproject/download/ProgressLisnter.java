package com.torritor.newproject.download;

/**
 * Both callbacks are called on the thread running Net.downloadFile. Sizes are in bytes.
 */
public interface ProgressLisnter {
	/**
	 * 更新下载文件的长度
	 * @param fileSize 文件总长度
	 */
	public abstract void onFileSize(long fileSize);
	/**
	 * 更新下载文件的大小
	 * @param downLoadedSize 文件已下载长度
	 */
	public abstract void onDownLoadFileSize(long downLoadedSize);
}
