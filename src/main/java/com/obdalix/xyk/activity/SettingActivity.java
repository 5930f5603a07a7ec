/*
 * Settings screen that opens the information, account and pay-password screens, checks for app
 * updates and logs out. The update check calls MineConnection.isUpdate on a worker thread and
 * posts codes to handler. Code 1 opens a dialog with a download button, 2 a plain "latest version"
 * dialog, and 4 a network toast. The download button binds MyService, gives it the same handler
 * and calls download. Code 3 then launches the installer for agan.apk in external storage. Logout
 * clears stored flags and credentials, stops JPush and calls ExitApplication.exit().
 */
package com.obdalix.xyk.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.service.MyService;
import com.obdalix.xyk.utils.PreferenceUtils;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.io.File;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout information;// 基础信息
	private LinearLayout account;// 账户信息
	private LinearLayout pay_password;// 支付密码
	private RelativeLayout exit;// 退出登录
	private RelativeLayout update; //更新
	private MyService my_service;
	private ImageView new_icon; //新版本图标
	private Thread thread;
	/**
	 * Version code that getVersion fills as a side effect; getVersion must run before the update
	 * thread reads it.
	 */
	private int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitleBar(R.drawable.icon_back, "设置", -1, this);
		ExitApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		information = (LinearLayout) findViewById(R.id.information);
		account = (LinearLayout) findViewById(R.id.account);
		pay_password = (LinearLayout) findViewById(R.id.pay_password);
		exit = (RelativeLayout) findViewById(R.id.exit);
		update = (RelativeLayout) findViewById(R.id.update);
		new_icon =(ImageView) findViewById(R.id.new_icon);
		new_icon.setVisibility(View.GONE);
		information.setOnClickListener(this);
		account.setOnClickListener(this);
		pay_password.setOnClickListener(this);
		update.setOnClickListener(this);
		exit.setOnClickListener(this);
		ImageView backImageView = (ImageView) findViewById(R.id.titilebar_left);
		backImageView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account:
			startTo(AccountActivity.class);
			break;
		case R.id.information:
			startTo(InformationActivity.class);
			break;
		case R.id.pay_password:
			startTo(PayPasswordSettingActivity.class);
			break;
		case R.id.update:
			// getVersion runs on the UI thread before the thread starts, which also sets code for
			// the isUpdate call.
			final String version = getVersion();
			thread = new Thread(){
				public void run() {
					try {
						JSONObject json =MineConnection.isUpdate(version,code);
						// A null reply counts as a network failure (code 4). A state other than
						// "1" or "-1" posts nothing, so no dialog appears.
						if(json == null){
							Message message = handler.obtainMessage();
							message.what =4;
							handler.sendMessage(message);
						}else{
							String state = json.getString("state");
							if("1".equals(state)){
								String versionString = json.getString("version");
								Message message = handler.obtainMessage();
								message.what = 1;
								message.obj = versionString;
								handler.sendMessage(message);
							}else if("-1".equals(state)){
								Message message = handler.obtainMessage();
								message.what = 2;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				};
			};
			thread.start();
			//启动一个检查更新的线程
			break;
		case R.id.exit:
			getNoticeDialog();
			break;
		case R.id.titilebar_left:
			finish();
			break;
		default:
			break;
		}
	}
	//获取版本号
	private String getVersion() {
		// Returns the version_name string resource followed by the package's versionName. If the
		// lookup throws, it returns can_not_find_version_name and code keeps its previous value, 0
		// at first.
		String  versionName;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
					0);
			 versionName = packInfo.versionName;
			 code = packInfo.versionCode;
			versionName = getString(R.string.version_name) + versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = getString(R.string.can_not_find_version_name);
		}
		return versionName;
	}
	/**
	 * Created on the UI thread, so the dialogs and the installer intent start there. This handler
	 * is handed to MyService before download(), so the service's messages arrive here.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				//更新
				String versionString = (String) msg.obj;
				getVersionDialog("最新版"+versionString,true);
				break;
			case 2:
				//无更新
				getVersionDialog("已是最新版本",false);
				break;
			case 3:
				//打开文件
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				String appName = "agan.apk";
				// Installs from the fixed file agan.apk in the external storage root, passed as a
				// file Uri with the APK MIME type.
				installIntent.setDataAndType(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()+ "/"
						+ appName)), "application/vnd.android.package-archive");
				startActivity(installIntent);
				break;
				
			case 4:
				ToastUtil.show(SettingActivity.this, "网络异常");
				break;
			}
		}
	};
	/**
	 * 更新声明dialog
	 */
	public void getVersionDialog(String noticeString,boolean show){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.version1, null);
		TextView notice = (TextView) view.findViewById(R.id.notice);
		final Button button  = (Button) view.findViewById(R.id.download);
		// show decides whether the download button is visible and clickable; with false, the
		// dialog only displays noticeString.
		if(show){
			button.setVisibility(View.VISIBLE);
			button.setClickable(true);
		}else{
			button.setVisibility(View.GONE);
			button.setClickable(false);
		}
			notice.setText(noticeString);
			builder.setView(view);
			final AlertDialog dialog = builder.create();
			dialog.setView(view, 0, 0, 0, 0);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			// 显示dialog
			dialog.show();
			// 设置dialog事件
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Binds by action, limited to this package. The connection callback, not this
					// click, starts the download once binding completes.
					intent.setAction("com.xyk.myService");
					intent.setPackage(getPackageName());
					// Kept in the conn field so onDestroy can unbind; each click replaces it with
					// a new connection.
					conn = new ServiceConnection() {

						@Override
						public void onServiceDisconnected(ComponentName name) {

						}

						@Override
						public void onServiceConnected(ComponentName name,
								IBinder service) {
							my_service = ((MyService.MyBinder) service).getService();
							// The handler is set before download() is called.
							my_service.setHandler(handler);
							my_service.download();
						}
					};
					bindService(intent, conn, Service.BIND_AUTO_CREATE);
					dialog.dismiss();
				}
			});
	
	}
	/**
	 * Null until a download is requested; onDestroy unbinds only when it is set.
	 */
	private ServiceConnection conn = null;
	/**
	 * 退出登录dialog
	 */
	private void getNoticeDialog() {
		// Builds the centered logout confirmation. Cancel only dismisses it, and commit clears the
		// stored state and exits.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.exit, null);
		Button commit = (Button) view.findViewById(R.id.commit);
		Button cancle = (Button) view.findViewById(R.id.cancle);
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// 显示dialog
		dialog.show();
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确认退出登录的事件
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();			
				// Resets isAddData in "appointment_state" and commits it before the "config"
				// preferences that hold the remembered user name and password are cleared.
				SharedPreferences sp1 = getSharedPreferences("appointment_state",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = sp1.edit();
				edit.putBoolean("isAddData", false);
				edit.commit();
				// 清空记住的用户名和密码
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				PreferenceUtils.clearPreference(SettingActivity.this, sp);
				// 停掉极光推送:
				JPushInterface.stopPush(SettingActivity.this);
				// Called last, after the preferences are committed and push is stopped.
				ExitApplication.getInstance().exit();

			}
		});
	}
	protected void onDestroy() {
		// Unbinds only if a download bound the service. interrupt() is inside the try because
		// thread stays null when no update check ran, and that exception is just printed.
		if (conn != null) {
			unbindService(conn);
		}
		try{
			thread.interrupt();
			thread = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
