/*
 * Shows the review details for one store: a total score passed in by the intent, three sub-scores
 * fetched in the background, and three tabs (all, good, bad) that each show a fragment. onCreate
 * draws the total and puts the "all" fragment in place. onResume starts a thread that asks
 * EvaluateConnection for the sub-scores, stores them in fields, and posts message 7 so the
 * main-thread handler can copy them into ScoreDetail. Tab clicks move the underline and switch
 * fragments by hiding the current one and then adding or showing the target, so each fragment
 * keeps its state.
 */
package com.obdalix.xyk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalix.view.ScoreDetail;
import com.obdalix.view.TitleBar;
import com.obdalix.xyk.connection.EvaluateConnection;
import com.obdalix.xyk.fragment.AllFragment;
import com.obdalix.xyk.fragment.BadFragment;
import com.obdalix.xyk.fragment.GoodFragment;
import com.obdalix.xyk.manager.ExitApplication;
import com.example.agan.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class AssessForStoreActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Total from the "sum" extra, or 0 when the extra is absent; it is shown once in onCreate.
	 */
	private double goodtotal;
	private GoodFragment good;
	private BadFragment bad;
	/**
	 * Fragment currently on screen. Both switchContent overloads compare against it to skip a
	 * switch to the same fragment, and set it before committing.
	 */
	private Fragment mcontent = null;
	private AllFragment all;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private LinearLayout allTextView;
	private LinearLayout goodTextView;
	private LinearLayout badTextView;
	/**
	 * line1 to line3 underline the all, good and bad tabs; exactly one is visible after onCreate
	 * and after each tab click.
	 */
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;
	private TextView tv_total;
	private ScoreDetail scoreDetail;
	/**
	 * Set from the intent extra "storeId" in onCreate and again in onResume, so the page shown
	 * holds its own store. While it is -1, onResume skips the score request.
	 */
	public static int storeId ;
	/**
	 * Written by the onResume worker thread before it posts message 7, then read by the handler on
	 * the main thread.
	 */
	private double skill;
	private double att;
	private double enviro;
	/**
	 * A new worker is created on every resume, and only the latest one is kept here for onDestroy
	 * to interrupt.
	 */
	private Thread thread;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_for_store);
		TitleBar titleBar = (TitleBar) this.findViewById(R.id.titleBarView1);
		titleBar.initTitleBar(R.drawable.icon_back,"评价详情",-1, this);
		ExitApplication.getInstance().addActivity(this);
		this.findViewById(R.id.titilebar_left).setOnClickListener(this);
		storeId = getIntent().getIntExtra("storeId", -1);
		goodtotal = getIntent().getDoubleExtra("sum",0);
		tv_total = (TextView) findViewById(R.id.total);
		String html = "<font color='red'>0分</font>";
		tv_total.setText(Html.fromHtml(html));
		scoreDetail = (ScoreDetail) findViewById(R.id.score_detail);
		
		
		// The "0.00" pattern always keeps two decimals, e.g. 4.5 becomes "4.50" and 0 becomes
		// "0.00".
		DecimalFormat df = new DecimalFormat("0.00");
				
		String html1 = "<font color='red'>"+df.format(goodtotal)+"分</font>";
		tv_total.setText(Html.fromHtml(html1));
		
		
		
		
		allTextView = (LinearLayout) findViewById(R.id.all);
		goodTextView = (LinearLayout) findViewById(R.id.good);
		badTextView = (LinearLayout) findViewById(R.id.bad);
		line1 = (ImageView) findViewById(R.id.line1);
		line1.setVisibility(View.VISIBLE);
		line2 = (ImageView) findViewById(R.id.line2);
		line2.setVisibility(View.GONE);
		line3 = (ImageView) findViewById(R.id.line3);
		line3.setVisibility(View.GONE);
		
		allTextView.setOnClickListener(this);
		goodTextView.setOnClickListener(this);
		badTextView.setOnClickListener(this);
		
		
		// The three tab fragments are created once and reused by every later switch.
		manager =getSupportFragmentManager();
		
		all = new AllFragment();
		good = new GoodFragment();
		bad = new BadFragment();

		// The single-argument overload uses replace because nothing is in the container yet.
		switchContent(all);
	}

	
	
	
	/**
	 * Reads storeId again on every resume and refetches the sub-scores on a background thread, so
	 * returning to the page refreshes them.
	 */
	@Override
	protected void onResume() {
		storeId = getIntent().getIntExtra("storeId", -1);
		thread = new Thread(){
			public void run() {
				try {
					// When the extra was missing (-1), nothing is fetched and ScoreDetail keeps
					// its current values.
					if (storeId!=-1) {
						JSONObject jsonObect = EvaluateConnection.findSum(AssessForStoreActivity.this,storeId+"");
						// Any exception, such as a missing key or a failed request, lands in the
						// catch below, so no message is posted and the view is left unchanged.
						skill = jsonObect.getDouble("skill");
						att = jsonObect.getDouble("attitude");
						enviro = jsonObect.getDouble("surroundings");
						// The values travel through the fields; message 7 only signals that they
						// are ready.
						Message message = handler.obtainMessage();
						message.what = 7;
						handler.sendMessage(message);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		
		super.onResume();
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 7:
				scoreDetail.setTechnology(skill);
				scoreDetail.setAttitude(att);
				scoreDetail.setEnvironment(enviro);
				// Forces a redraw so the new values appear.
				scoreDetail.invalidate();
				break;
			}
		}
	};
	
	public void setScoreDetail(){
		// 获取评分详情界面，并且给评分详情赋值
			/*
			 * 下面为评分详情赋值
			 */
			scoreDetail.setTechnology(3.74);
			scoreDetail.setAttitude(4.87);
			scoreDetail.setEnvironment(1.19);

	}
	
	
	/**
	 * Each tab shows only its own underline and switches to its fragment, passing mcontent as the
	 * fragment to hide; the back arrow finishes the activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all:
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			switchContent(mcontent, all);
			break;

		case R.id.good:
			line2.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			switchContent(mcontent, good);
			break;
		case R.id.bad:
			line3.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			switchContent(mcontent, bad);
			break;
			
		case R.id.titilebar_left:
			finish();
			break;
		default:
			break;
		}

	}

	// 用指定的Fragment替换当前内容
	private void switchContent(Fragment to) {
		// Skipped when the target is already shown; otherwise replace removes whatever is in the
		// container.
		if (mcontent != to) {
			mcontent = to;
			manager.beginTransaction().replace(R.id.content, to).commit();
		}
	}

	/**
	 * Keeps fragments attached by hiding and showing them instead of replacing them; from must be
	 * the fragment now on screen.
	 */
	private void switchContent(Fragment from, Fragment to) {
		if (mcontent != to) {
			mcontent = to;
			transaction = manager.beginTransaction();
			// A fragment is added to the container only on its first display; later switches only
			// show it again.
			if (!to.isAdded()) {
				// 先隐藏当前fragment，在判断被添加过没，如果没，则添加，显示。
				transaction.hide(from).add(R.id.content, to).commit();

			} else {
				// 隐藏当前显示的，显示切换的。
				transaction.hide(from).show(to).commit();

			}
		}
	}
	/**
	 * Interrupts the latest score worker; any exception here is printed and ignored, so
	 * super.onDestroy still runs.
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
}
