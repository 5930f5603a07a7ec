/*
 * Lets the user rate one car-wash visit, passed in through the intent as "evaluate", on three star
 * bars and leave a text comment. Every rating change the user makes goes through onRatingChanged,
 * which turns the score into a message code, and the handler then writes a word label under the
 * matching bar. The finish button copies the three scores and the comment into the Evaluate, sets
 * its status to 1 and saves it on a background thread. If the save succeeds, it opens
 * HasEvaluateActivity with the updated object and closes this screen; otherwise it shows a toast.
 * onDestroy interrupts the save thread.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.EvaluateConnection;
import com.obdalix.xyk.entity.Evaluate;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NotEvaluateActivity extends BaseActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageView back;
	private Button finish;
	private ImageView store_icon;//商铺icon
	private TextView store_name;//商铺名称
	private RatingBar ratingBar,ratingBar1,ratingBar2;
	private TextView tv1,tv2,tv3;//评分等级
	private EditText comment;//评论

	/**
	 * Images are cached in memory and on disc, are not scaled, and use RGB_565; the blank drawable
	 * covers loading, an empty URI and failure.
	 */
	private DisplayImageOptions options;

	private Evaluate evaluate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_not_evaluate);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.blank)
				.showImageForEmptyUri(R.drawable.blank)
				.showImageOnFail(R.drawable.blank).build();
		
		// The extra must be present: initView reads the icon and store name from it, and onClick
		// fills it in and sends it.
		evaluate = (Evaluate) getIntent().getSerializableExtra("evaluate");
		
		initTitleBar(R.drawable.icon_back, "洗车评价", -1, this);

		initView();
		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() {
		store_icon = (ImageView) findViewById(R.id.store_icon);
		// The icon path held by the Evaluate is appended to a fixed album base URL.
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/album"+evaluate.getIcon(), store_icon, options);
		store_name = (TextView) findViewById(R.id.store_name);
		store_name.setText(evaluate.getStore_name());
		
		tv1 = (TextView) findViewById(R.id.tv1);
		// All three grade labels stay hidden until the user first rates something; the handler
		// reveals them.
		tv1.setVisibility(View.GONE);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv2.setVisibility(View.GONE);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv3.setVisibility(View.GONE);

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// One listener serves all three bars, and onRatingChanged tells them apart by view id.
		ratingBar.setOnRatingBarChangeListener(this);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar1.setOnRatingBarChangeListener(this);
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar2.setOnRatingBarChangeListener(this);
		
		comment = (EditText) findViewById(R.id.comment);

		finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.titilebar_left);
		back.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			// ratingBar holds the technology score, ratingBar1 attitude and ratingBar2
			// environment, matching the setters below.
			float technology = ratingBar.getRating();
			float attitude = ratingBar1.getRating();
			float enviroment = ratingBar2.getRating();
			
			String str;
            // An empty comment is stored as the placeholder "--".
            if(comment.getText().toString().isEmpty()){
            	str = "--";
            }else{
            	str = comment.getText().toString();
            }
            
            evaluate.setTechnology_score(technology);
            evaluate.setEnvironment_score(enviroment);
            evaluate.setAttitude_score(attitude);
            evaluate.setComment(str);
            evaluate.setStatus(1);
			// The network save runs off the UI thread. It is kept in a field so that onDestroy can
			// interrupt it.
			thread = new Thread() {

				@Override
				public void run() {
					try {
						// A true result means the save succeeded; false leads to the "server busy"
						// toast.
						boolean is = EvaluateConnection.saveEvaluate(evaluate,NotEvaluateActivity.this);
                        if(is){
                        	// The updated Evaluate, now holding the scores and comment, goes on
                        	// under the "store" key.
                        	Intent intent = new Intent(NotEvaluateActivity.this,HasEvaluateActivity.class);
                        	intent.putExtra("store", evaluate);
                        	startActivity(intent);
                        	finish();
                        }else{
                        	// A toast has to be shown on the UI thread, so it is posted through
                        	// runOnUiThread.
                        	runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.show(NotEvaluateActivity.this, "服务器繁忙，请稍后再试");
								}
							});
                        		
                        }
					} catch (Exception e) {

						e.printStackTrace();

					}

				}
			};
			thread.start();

			break;
		case R.id.titilebar_left:
			finish();
			break;
		}
	}

	/**
	 * Only the most recent save thread is held, because each tap on finish replaces it.
	 */
	private Thread thread;

	/**
	 * If finish was never tapped, thread is null; the exception this raises is caught and printed,
	 * so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread. In arg1, the ones digit is the grade from 1 to 5 and the tens digit
	 * picks the label: 0 for tv1, 1 for tv2, 2 for tv3. For example, 14 writes "好" into tv2. All
	 * three labels become visible on every message, even though only one text changes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			switch (msg.arg1) {
			case WORST:
				tv1.setText("很差");
				break;
			case BAD:
				tv1.setText("差");
				break;
			case GENERAL:
				tv1.setText("一般");
				break;
			case GOOD:
				tv1.setText("好");
				break;
			case BEST:
				tv1.setText("很好");
				break;

			case WORST1:
				tv2.setText("很差");
				break;
			case BAD1:
				tv2.setText("差");
				break;
			case GENERAL1:
				tv2.setText("一般");
				break;
			case GOOD1:
				tv2.setText("好");
				break;
			case BEST1:
				tv2.setText("很好");
				break;
				
			case WORST2:
				tv3.setText("很差");
				break;
			case BAD2:
				tv3.setText("差");
				break;
			case GENERAL2:
				tv3.setText("一般");
				break;
			case GOOD2:
				tv3.setText("好");
				break;
			case BEST2:
				tv3.setText("很好");
				break;

			default:
				break;
			}
		};
	};

	/*
	 * 评分等级
	 */
	private static final int WORST = 1;

	private static final int BAD = 2;

	private static final int GENERAL = 3;

	private static final int GOOD = 4;

	private static final int BEST = 5;
	/**
	 * Codes 11 to 15 are the same five grades for ratingBar1 and update tv2.
	 */
	private static final int WORST1 = 11;

	private static final int BAD1 = 12;

	private static final int GENERAL1 = 13;

	private static final int GOOD1 = 14;

	private static final int BEST1 = 15;
	/**
	 * Codes 21 to 25 are the grades for ratingBar2 and update tv3.
	 */
	private static final int WORST2 = 21;

	private static final int BAD2 = 22;

	private static final int GENERAL2 = 23;

	private static final int GOOD2 = 24;

	private static final int BEST2 = 25;

	/**
	 * Only changes the user makes are handled. Upper bounds are inclusive, so 2.5 stars falls in
	 * "score <= 3" and becomes GENERAL. A score of 0 matches no branch, arg1 stays 0, and the
	 * handler only reveals the labels.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		if (fromUser) {
			float score = ratingBar.getRating();
			switch (ratingBar.getId()) {
			case R.id.ratingBar:
				Message msg = new Message();
				if (score <= 1) {// 很差
					msg.arg1 = WORST;
				} else if (score <= 2) {// 差
					msg.arg1 = BAD;
				} else if (score <= 3) {// 一般
					msg.arg1 = GENERAL;
				} else if (score <= 4) {// 好
					msg.arg1 = GOOD;
				} else if (score <= 5) {// 很好
					msg.arg1 = BEST;
				}
				// The label update is queued on the handler instead of applied directly, so it
				// runs on a later pass of the main loop.
				handler.sendMessage(msg);

				break;
			case R.id.ratingBar1:
				Message msg1 = new Message();
				if (score <= 1) {// 很差
					msg1.arg1 = WORST1;
				} else if (score <= 2) {// 差
					msg1.arg1 = BAD1;
				} else if (score <= 3) {// 一般
					msg1.arg1 = GENERAL1;
				} else if (score <= 4) {// 好
					msg1.arg1 = GOOD1;
				} else if (score <= 5) {// 很好
					msg1.arg1 = BEST1;
				}
				handler.sendMessage(msg1);

				break;
			case R.id.ratingBar2:
				Message msg2 = new Message();
				if (score <= 1) {// 很差
					msg2.arg1 = WORST2;
				} else if (score <= 2) {// 差
					msg2.arg1 = BAD2;
				} else if (score <= 3) {// 一般
					msg2.arg1 = GENERAL2;
				} else if (score <= 4) {// 好
					msg2.arg1 = GOOD2;
				} else if (score <= 5) {// 很好
					msg2.arg1 = BEST2;
				}
				handler.sendMessage(msg2);

				break;
			}

		}
	}
	
	

}
