/*
 * Displays a finished car-wash evaluation passed as an Evaluate under the "store" extra. The date,
 * store icon and name appear at once. A worker thread fetches the stored scores by order number,
 * decrypts the "est" field and copies the scores and comment into the Evaluate, then posts message
 * 1. The handler fills three read-only rating bars, their text labels and the comment on the main
 * thread. A null response shows a "server busy" toast instead.
 */
package com.obdalix.xyk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.EvaluateConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Evaluate;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

/**
 * 已评价页面
 *
 */
public class HasEvaluateActivity extends BaseActivity implements View.OnClickListener  {

	private TextView date,store_name,tv1;
	private RatingBar ratingBar;
	private TextView tv2;
	private RatingBar ratingBar1;
	private TextView tv3;
	private RatingBar ratingBar2;
	private TextView comment;
	private Evaluate evaluate;
	private DisplayImageOptions options;
	private ImageView back;
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private ImageView store_icon;
	private Thread thread;
	/**
	 * Case 1 reads the fields the worker wrote before posting. ratingBar shows the skill score,
	 * ratingBar1 attitude and ratingBar2 surroundings, each labelled by showTV.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				ratingBar.setRating(evaluate.getTechnology_score());
				showTV(evaluate.getTechnology_score(), tv1);
				ratingBar1.setRating(evaluate.getAttitude_score());
				showTV(evaluate.getAttitude_score(),tv2);
				ratingBar2.setRating(evaluate.getEnvironment_score());
				showTV(evaluate.getEnvironment_score(), tv3);
				comment.setText(evaluate.getComment());
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_has_evaluate);
		// Initialises the shared loader with a default configuration before initView calls
		// displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()//
		.cacheInMemory(true)//
		.cacheOnDisc(true)//
		.imageScaleType(ImageScaleType.NONE)//
		.bitmapConfig(Bitmap.Config.RGB_565)//
		.showImageOnLoading(R.drawable.blank)//
		.showImageForEmptyUri(R.drawable.blank)//
		.showImageOnFail(R.drawable.blank)//
		.build();// 构建完成
		evaluate = (Evaluate) getIntent().getSerializableExtra("store");
		initTitleBar(R.drawable.icon_back, "洗车评价", -1, this);
		initView();
		ExitApplication.getInstance().addActivity(this);
	}
	
	private void initView(){
		date = (TextView) findViewById(R.id.date);
		date.setText(evaluate.getDate());
		store_icon = (ImageView) findViewById(R.id.store_icon);
		ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/album"+evaluate.getIcon(), store_icon, options);
		store_name = (TextView) findViewById(R.id.store_name);
		store_name.setText(evaluate.getStore_name());
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// Indicator mode makes the bars display-only, so the user cannot change a submitted score.
		ratingBar.setIsIndicator(true);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar1.setIsIndicator(true);
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar2.setIsIndicator(true);
		comment = (TextView) findViewById(R.id.comment);
		back = (ImageView) findViewById(R.id.titilebar_left);
		back.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.titilebar_left);
		back.setOnClickListener(this);
		
		thread=new Thread(){
			public void run() {
				try{
				// A null result is treated as a failed request; the toast is posted through
				// runOnUiThread so it is shown from the main thread.
				JSONObject json=EvaluateConnection.finishedEvaluate(HasEvaluateActivity.this, evaluate.getOrderNumber());
				if(json==null){
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.show(HasEvaluateActivity.this, "服务器繁忙");
						}
					});
				}else {

					String string = json.getString("est");
					DESUtil desUtil = DesAndBase64.getDes();
					string = desUtil.decrypt(string);
					JSONObject object = new JSONObject(string);
					// Server keys map onto the entity as skill→technology,
					// surroundings→environment, and service→comment text.
					evaluate.setAttitude_score((float) object.getDouble("attitude"));
					evaluate.setTechnology_score((float) object.getDouble("skill"));
					evaluate.setEnvironment_score((float) object.getDouble("surroundings"));
					evaluate.setComment(object.getString("service"));

					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}
	
	/**
	 * Picks a label by upper bound: ≤1 很差, ≤2 差, ≤3 一般, ≤4 好, ≤5 很好. A score of 3.5 gives 好; above
	 * 5 the text is left unchanged.
	 */
	private void showTV(float score,TextView tv){
		if(score<=1){
			tv.setText("很差");
		}else if(score<=2){
			tv.setText("差");
		}else if(score<=3){
			tv.setText("一般");
		}else if(score<=4){
			tv.setText("好");
		}else if(score<=5){
			tv.setText("很好");
		}
	}

	@Override
	public void onClick(View v) {
		// The only listener registered is the title-bar back button, so any click ends the
		// activity.
		finish();
		
	}

}
