/*
 * A dialog that shows a score, a name and a text, and runs a countdown before revealing the score.
 * onCreate copies the fields into the views and starts a thread that posts a CHANGE message each
 * second and a GET message at the end. The handler uses these messages to update the share button
 * and then reveal the score. Sharing sends a text message through the WeChat API that the
 * constructor registers; the dismiss icon shows a toast and closes the dialog. Score, name and adv
 * must be set before onCreate, since setters called later do not touch the views.
 */
package com.obdalix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyDialog extends Dialog implements View.OnClickListener {

	private TextView tv_score;
	private TextView tv_name;
	private TextView tv_adv;
	private Button btn_share;
	private ImageView dismiss;
	/**
	 * Seconds left, decremented by the countdown thread and read by the handler. Starting from 5,
	 * the button shows about 4 down to 0 seconds before GET.
	 */
	private int time = 5;
	protected static final int CHANGE = 0;
	/**
	 * Only the dismiss click and the setter change this flag; it is false by default.
	 */
	private boolean flag = false;
	private Double score;
	private String name;
	private String adv;
	private GifView jinbi;
	protected static final int GET = 1;
	private Context context;
	private IWXAPI api;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdv() {
		return adv;
	}

	public void setAdv(String adv) {
		this.adv = adv;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public MyDialog(Context context) {
		// The defaults show "0.0分" for the score and "——null" for the name.
		this(context, 0, 0, null, null);
	}

	/**
	 * Sets context and api, both of which onClick uses; the one-argument constructor comes here too.
	 */
	public MyDialog(Context context, int theme, double score, String name,
			String adv) {
		super(context, theme);
		this.context = context;
		this.score = score;
		this.name = name;
		this.adv = adv;

		// onClick's sendReq relies on this api, created with the application context and
		// registered under the same id string.
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(),
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载视图，并设置点击事件
		setContentView(R.layout.activity_get_envelop);
		tv_score = (TextView) findViewById(R.id.score);
		tv_name = (TextView) findViewById(R.id.name);
		tv_adv = (TextView) findViewById(R.id.adv);
		dismiss = (ImageView) findViewById(R.id.dismiss);
		dismiss.setOnClickListener(this);
		// The Double is concatenated as text, so 8.5 shows "8.5分". The score stays hidden until
		// GET.
		tv_score.setText(score + "分");
		tv_score.setVisibility(View.GONE);
		tv_name.setText("——" + name);
		tv_adv.setText(adv);
		btn_share = (Button) findViewById(R.id.btn_share);
		// The button also has no listener yet; the GET case attaches one.
		btn_share.setClickable(false);
		jinbi = (GifView) findViewById(R.id.jinbi);
		jinbi.setMovieResource(R.drawable.jinbi);
		jinbi.setMovieTime(500);

		// The thread only posts messages, so every view change happens on the handler's thread. An
		// interrupt during sleep is logged, and the loop goes on.
		new Thread() {
			public void run() {
				while (time > 0) {
					time--;
					Message msg = new Message();
					msg.what = CHANGE;
					handler.sendMessage(msg);
					try {

						Thread.sleep(1000);

					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
				// GET is sent once, after time reaches 0.
				Message msg = new Message();
				msg.what = GET;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A Handler made with no Looper argument binds to the thread that builds the dialog, which is
	 * where handleMessage runs.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHANGE:
				btn_share.setText(time + "秒");
				break;
			case GET:
				jinbi.setVisibility(View.GONE);
				tv_score.setVisibility(View.VISIBLE);
				btn_share.setClickable(true);
				btn_share.setText("运气太好，炫耀一下！");
				btn_share.setOnClickListener(MyDialog.this);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:

			String text = "share our application";
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(textObj);
			msg.mediaObject = textObj;
			msg.description = text;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			// 调用api接口发送数据到微信
			api.sendReq(req);
			break;
		case R.id.dismiss:
			// Dismissing also sets flag to false.
			ToastUtil.show(context, "红包已到账");
			this.dismiss();
			flag = false;
			break;
		}
	}
}
