/*
 * Downloads an update package to external storage in the background, shows its progress in a
 * notification, and can then open the system installer on it. A client binds, gets the instance
 * through MyBinder.getService, calls setHandler and then download. download posts the notification
 * and starts a DownloadTask thread, which writes the file and reports through the handler with
 * what 3 on success or 4 on failure. installApk opens the same fixed path, so it belongs after
 * message 3.
 */
package com.obdalix.xyk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdalix.xyk.activity.SettingActivity;
import com.example.agan.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * <p>
 * 下载并安装更新安装包的服务
 * </p>
 * 
 */
public class MyService extends Service {
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private HttpURLConnection conn;
	private RandomAccessFile raf;
	/**
	 * Must be set before the download thread finishes, because run sends its result messages to it
	 * without checking for null.
	 */
	private Handler handler;

	/**
	 * Each bind returns a new MyBinder, but every one hands back this same service instance, which
	 * only a client in the same process can use directly.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		IBinder binder = new MyBinder();
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public class MyBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 下载
	public void download() {
		// Notification id 0 is used for the start, every progress update and the failure cancel,
		// so they all replace one entry.
		updateNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(MyService.this, SettingActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		updateNotification.icon = R.drawable.icon_start;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(this, "下载进度", "0%",
				updatePendingIntent);
		// Keeps the user from clearing the progress notification while the download runs.
		updateNotification.flags |= Notification.FLAG_NO_CLEAR;
		updateNotificationManager.notify(0, updateNotification);
		// 下载安装包的路径
		String apkUrl = "http://203.0.113.10:8080/server/vu/download.do?type=2";
		// 安装包的保存路径
		String savePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/agan.apk";
		// Network and file work run on this separate thread, so download returns at once.
		DownloadTask task = new DownloadTask(apkUrl, savePath);
		// 启动线程开始执行下载任务
		task.start();
	}

	// 安装
	public void installApk() {
		// Points at the same path download writes, so it opens whatever file the last successful
		// download left there.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/agan.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	class DownloadTask extends Thread {
		private String downloadUrl;// 下载链接地址
		private String filePath;

		public DownloadTask(String downloadUrl, String fileptah) {
			this.downloadUrl = downloadUrl;
			this.filePath = fileptah;
		}

		public void run() {
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			// Becomes true only once the whole stream is copied; the finally block uses it to tell
			// success from failure.
			boolean done = false;
			try {
				// 1.根据下载路径获取连接
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 2.设置本地文件对象
				File file = new File(filePath);

				// 3.获取服务器响应流
				// 获得文件的长度
				int fileSize = conn.getContentLength();

				InputStream input = conn.getInputStream();
				bis = new BufferedInputStream(input);

				// 4.创建输出流,与本地文件关联
				fos = new FileOutputStream(file);

				// 5.读取服务器响应写入本地缓冲区

				// 6.将本地缓冲区写入文件
				int flag = 0;
				int downloadedAllSize = 0;
				byte[] buffer = new byte[1024];
				int len;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					downloadedAllSize += len;  
					// flag counts reads, not bytes, so the notification refreshes once per 100
					// reads of up to 1024 bytes each, no more than 102400 bytes apart.
					flag++;
					if (flag == 100) {
						// Multiplying by 100L makes the arithmetic long, so large files do not
						// overflow int; 512000 of 2048000 bytes gives 51200000 / 2048000 = 25%.
						updateNotification.setLatestEventInfo(MyService.this,
								"阿甘洗车已下载",
								(int) (downloadedAllSize * 100L / fileSize) + "%",
								updatePendingIntent);
						updateNotificationManager.notify(0,
								updateNotification);
						flag = 0;
					}
				}
				done = true;
				Message message = handler.obtainMessage();
				// what 3 tells the client the file is complete and ready for installApk.
				message.what = 3;
				handler.sendMessage(message);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// 7.关闭流
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 下载失败：删除不完整的安装包，取消通知，告知界面
				if (!done) {
					// Deleting the file here keeps installApk from opening a truncated package.
					new File(filePath).delete();
					updateNotificationManager.cancel(0);
					handler.sendEmptyMessage(4);
				}
			}
		}
	}
}
