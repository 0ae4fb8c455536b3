/*
 * Downloads a URL to a file on a separate thread and turns progress callbacks from Net into
 * throttled Handler messages. run() starts a second thread for updataRunnable, which records the
 * total size and the downloaded size. It posts message 1 for progress, or 2 when the counts match,
 * and also clears MyApplication.isdownload.
 */
package com.torritor.newproject.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;

import com.torritor.newproject.activity.base.BaseActivity;
import com.torritor.newproject.application.MyApplication;

import java.io.File;

public class DownloadThread extends Thread {
	private String durl;
    private File file;
    private int blockSize;
    private long time = 0;
    int downLoadFileSize;
    private NotificationManager mNotificationManager = null;
	private Notification mNotification;
	private BaseActivity activity;
	/**
	 * A Handler built with no Looper argument binds to the constructing thread's looper, so this
	 * object must be created on a looper thread; only what == -1 shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				String error = msg.getData().getString("error");
				activity.showToast(error);
				break;
			}
		}
	};
	public DownloadThread(String durl, File file, int blockSize, long time, BaseActivity activity) {
		this.durl = durl;
		this.file = file;
		this.blockSize = blockSize;
		this.activity = activity;
		notificationInit();
	}

	@Override
	public void run(){
		new Thread(updataRunnable).start();
	}

	
	Runnable updataRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Net.getInstance().downloadFile(file, durl, new ProgressLisnter() {
					@Override
					public void onFileSize(long newblockSize) {
						blockSize = (int)newblockSize;
					}
					@Override
					public void onDownLoadFileSize(long newdownLoadFileSize) {
						downLoadFileSize = (int)newdownLoadFileSize;
						sendMsg(1);
						if(downLoadFileSize == blockSize){
							sendMsg(2);
							MyApplication.isdownload = false;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void sendMsg(int what) {
		// 进度消息最多每500毫秒发送一次
		if(what == 1){
			// Progress messages are dropped when less than 500 ms passed since the last one: with
			// time at 0 the first goes out, one 300 ms later is dropped, and one at 520 ms is
			// sent.
			if(System.currentTimeMillis() - time < 500){
				return;
			}
		}
		time = System.currentTimeMillis();
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	private void notificationInit() {
	}
	
}
