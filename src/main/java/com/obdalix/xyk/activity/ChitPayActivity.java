/*
 * Lets the user pay a merchant in points. onCreate reads the store and the source screen from the
 * intent, registers two broadcast receivers, and starts a thread that fetches the balance and
 * payment password and hands the balance to the handler. On commit, an amount within the balance
 * normally goes straight to the confirm dialog. For the payOne source it first sends a request to
 * the store and waits in a dialog until a confirm or reject broadcast arrives. Confirming opens a
 * password view, and a matching password starts a background payment call chosen by isFrom; the
 * activity then finishes with a success or failure toast.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.PayConnection;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.obdalix.xyk.view.DialogWidget;
import com.obdalix.xyk.view.PayPasswordView;
import com.example.agan.R;

import org.json.JSONObject;

/**
 * 筹码支付
 *
 */
public class ChitPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView balance;
	private EditText payNumber;
	private Button cancle, commit;
	private AlertDialog dialog, dialog1;
	/**
	 * Point balance, written by the fetch thread and read in onClick. It stays 0 until the fetch
	 * succeeds, so every positive amount is refused before then.
	 */
	private int integral = 0;
	private DialogWidget mDialogWidget;
	/**
	 * Payment password from the server, compared as a plain string in onSurePay. The value "--"
	 * means none is set, and it is null until the fetch returns.
	 */
	private String pay_password;
	private int storeId;
	private String phone;
	private String storeName;
	/**
	 * Source screen from the "activity" extra. "freeDetail" buys a service and "payOne" pays by
	 * code after store consent; any other value skips the store request and makes no payment call,
	 * so result stays false.
	 */
	private String isFrom;
	private int serviceId;
	private String serviceName;
	private Thread thread, thread2, thread3; // 查询账户余额,向商家发送消息，消费
	private StoreConfirmReceiver receiver;
	private StoreConfirmReceiver1 receiver1;

	/**
	 * Runs UI work posted from threads and receivers: 1 opens the confirm dialog, 2 shows the
	 * fetched balance, 3 shows the failure dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				getNotice2Dialog();
				break;
			case 2:
				String html = "<font color='#444'>您当前的积分余额为</font><font color='#fe9803'>"
						+ integral + "积分</font>";
				balance.setText(Html.fromHtml(html));
				break;
			case 3:
				showFailure();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chit_pay);
		initTitleBar(R.drawable.icon_back, "积分支付", -1, this);
		ExitApplication.getInstance().addActivity(this);
		findViewById(R.id.titilebar_left).setOnClickListener(this);
		balance = (TextView) findViewById(R.id.balance);
		String html = "<font color='#444'>您当前的积分余额为</font><font color='#fe9803'>"
				+ "0积分" + "</font>";
		balance.setText(Html.fromHtml(html));
		payNumber = (EditText) findViewById(R.id.payNumber);
		// A nonzero "chit" extra prefills the amount; 0 or an absent extra leaves the field empty.
		if (getIntent().getIntExtra("chit", 0) != 0) {
			payNumber.setText(getIntent().getIntExtra("chit", 0) + "");
		}
		Intent intent = getIntent();
		isFrom = intent.getStringExtra("activity");
		if ("freeDetail".equals(isFrom)) {
			serviceId = intent.getIntExtra("serviceItemId", -1);
			serviceName = intent.getStringExtra("serviceName");
		} else if ("payOne".equals(isFrom)) {

		}
		// Both receivers below stay registered until onDestroy unregisters them.
		storeId = intent.getIntExtra("storeId", -1);
		phone = intent.getStringExtra("phone");
		storeName = intent.getStringExtra("storeName");
		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(this);
		// 商家确认(积分支付)
		receiver = new StoreConfirmReceiver();
		IntentFilter filter = new IntentFilter("com.xyk.storeConfirm");
		registerReceiver(receiver, filter);
		// 商家拒绝(积分支付)
		receiver1 = new StoreConfirmReceiver1();
		IntentFilter filter1 = new IntentFilter("com.xyk.storeConfirm1");
		registerReceiver(receiver1, filter1);
		// 查询余额
		thread = new Thread() {
			public void run() {
				try {
					JSONObject json = PayConnection.getPayOrIn(ChitPayActivity.this);
					if (json == null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.show(ChitPayActivity.this, "服务器繁忙");
							}
						});
					} else {
						// getString and getInt throw if a key is missing; the catch below then
						// only logs, and integral stays 0.
						pay_password = json.getString("pay");
						if ("--".equals(pay_password)) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.show(ChitPayActivity.this,
											"请设置支付密码");
								}
							});

						}
						integral = json.getInt("integral");
						Message message = handler.obtainMessage();
						message.what = 2;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			finish();
			break;
		case R.id.commit:
			if (payNumber.getText().toString().isEmpty()) {
				ToastUtil.show(this, "请确认支付的积分");
				return;
			} else {
				// Equal amounts pass. With a balance of 50, input 50 or 30 proceeds, while 60 gets
				// the toast asking the user to check the points.
				if (Integer.parseInt(payNumber.getText().toString()) <= integral) {
					if ("--".equals(pay_password)) {
						ToastUtil.show(this, "请设置支付密码");
						return;
					}
					// payOne needs the store's consent before the password step.
					// StoreConfirmReceiver then opens the confirm dialog through handler message
					// 1.
					if ("payOne".equals(isFrom)) {
						getNotice1Dialog();// 弹出等待商家回复框
						// 向商家发送给支付消息
						thread2 = new Thread() {

							public void run() {
								try {
									// The amount is sent as typed text and is read from the field
									// on this background thread.
									PayConnection.sendMessageToStore(ChitPayActivity.this,
											storeId + "", payNumber.getText()
													.toString(), phone);

								} catch (Exception e) {
									e.printStackTrace();
								}
							};

						};
						thread2.start();

					} else {
						// 获取密码
						getNotice2Dialog();
					}
				} else {
					// 积分不足，不能进行当前的支付
					ToastUtil
							.show(this,
									"请确认支付的积分");
				}
			}
			break;
		case R.id.titilebar_left:
			finish();
			break;
		default:
			break;
		}

	}

	// 等待商家回复的窗口
	public void getNotice1Dialog() {
		// Builds the waiting dialog and keeps it in dialog1 so both receivers can dismiss it when
		// the store answers. Its cancel button closes the whole activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.notice1, null);
		Button cancle = (Button) view.findViewById(R.id.btn_cancle);
		builder.setView(view);
		dialog1 = builder.create();
		// Setting the view again with zero spacing makes the layout fill the dialog without the
		// default padding.
		dialog1.setView(view, 0, 0, 0, 0);
		dialog1.getWindow().setGravity(Gravity.CENTER);
		dialog1.show();
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unregisterReceiver(receiver1);
		try {
			thread.interrupt();
			thread2.interrupt();
			thread3.interrupt();
			thread = null;
			thread2 = null;
			thread3 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 用户确认之后，进行获取用户密码的窗口
	public void getNotice2Dialog() {
		// Shows the amount for a last confirmation and keeps the dialog in the field dialog, which
		// StoreConfirmReceiver checks before opening another. Confirm swaps it for the password
		// widget; cancel finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.notice2, null);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		tv1.setText("您确认支付" +payNumber.getText().toString() + "积分吗？");
		Button cancle = (Button) view.findViewById(R.id.cancle);
		builder.setView(view);
		Button commit = (Button) view.findViewById(R.id.commit);
		builder.setView(view);
		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// mDialogWidget must be assigned before the password view calls back, since both
				// callbacks dismiss it through this field and then clear it.
				mDialogWidget = new DialogWidget(ChitPayActivity.this,
						getDecorViewDialog());
				mDialogWidget.show();
			}
		});

	}
	
	/** 商家同意后，弹出 **/
	class StoreConfirmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Opens the confirm dialog only when none exists yet or the existing one is hidden, so
			// a broadcast arriving while it is visible adds no second copy.
			dialog1.dismiss();
			if (null == dialog) { //点击商家确认，dialog还未赋值
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			} else if (!dialog.isShowing()) {
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			} 
		}
	}

	/** 商家拒绝后，弹出 **/
	class StoreConfirmReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Closes the waiting dialog and posts message 3 so the failure dialog is built by the
			// handler.
			dialog1.dismiss();
			Message message = handler.obtainMessage();
			message.what = 3;
			handler.sendMessage(message);
		}
	}

	public void showFailure() {
		// Uses a local dialog rather than the field, so the back button closes only this dialog
		// and the activity stays open for another attempt.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.chit_pay_failure, null);
		Button back = (Button) view.findViewById(R.id.back);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	protected View getDecorViewDialog() {
		// The view gets the amount to display and a listener. The entered password is compared
		// with pay_password here, before any network call is made.
		return PayPasswordView.getInstance(payNumber.getText().toString(),
				this, new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String password) {
						if (password.equals(pay_password)) {
							mDialogWidget.dismiss();
							mDialogWidget = null;
							// The payment runs off the main thread. Both outcomes toast on the UI
							// thread and finish the activity; an exception is only logged and
							// leaves the activity open.
							thread3 = new Thread() {
								public void run() {
									boolean result = false;
									try {
										// freeDetail sends the amount parsed as an int with the
										// service and store names. payOne sends the amount as text
										// with the literal "2".
										if ("freeDetail".equals(isFrom)) {
											result = PayConnection
													.buyService(ChitPayActivity.this,
															storeId,
															serviceId,
															Integer.parseInt(payNumber
																	.getText()
																	.toString()),
															serviceName,
															storeName);

										} else if ("payOne".equals(isFrom)) {
											result = PayConnection
													.codePay(ChitPayActivity.this,
															payNumber
																	.getText()
																	.toString(),
															storeId, "2");

										}
										if (result) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(
															getApplicationContext(),
															"交易成功",
															Toast.LENGTH_SHORT)
															.show();
													finish();
												}
											});
										} else {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(
															getApplicationContext(),
															"交易失败",
															Toast.LENGTH_SHORT)
															.show();
													finish();
												}
											});
										}

									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							};
							thread3.start();

						} else {
							ToastUtil.show(getApplicationContext(),"密码错误");
						}

					}

					@Override
					public void onCancelPay() {
						// Cancelling closes the widget but keeps the activity open so the user can
						// try again.
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "交易已取消",
								Toast.LENGTH_SHORT).show();

					}
				}).getView();
	}

}
