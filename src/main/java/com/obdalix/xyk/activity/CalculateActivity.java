/*
 * Hosts one section of the app's bottom navigation and toggles between CalculateFragment and
 * ChitFragment using the two halves of a picture title bar. onCreate styles both bars, marks this
 * section in the navigation bar, and shows CalculateFragment first. Choosing another navigation
 * entry opens that activity and starts a shared thread that finishes this one after 100 ms.
 * Title-bar clicks swap the colour pairs and switch fragments by hiding one and adding or showing
 * the other, so both keep their state.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obdalix.view.NavigationView;
import com.obdalix.view.PicTitleBar;
import com.obdalix.xyk.fragment.CalculateFragment;
import com.obdalix.xyk.fragment.ChitFragment;
import com.obdalix.xyk.manager.ExitApplication;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CalculateActivity extends FragmentActivity implements
		View.OnClickListener {
	private PicTitleBar titleBar;
	private NavigationView footbar;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CalculateFragment calculateFragment;
	private ChitFragment chitFragment;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * 当前显示fragment
	 */
	private Fragment mcontent;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculate);
		// Initialises the shared ImageLoader singleton with its default configuration for this
		// context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 设置titleBar ，footBar
		titleBar = (PicTitleBar) this.findViewById(R.id.titlebar);
		// The arguments are the left drawable, colour and text, then the right drawable, colour
		// and text. This starting pair is the same one a left-label click restores, which matches
		// CalculateFragment being shown first.
		titleBar.initTitleBar(R.drawable.bg_left1,
				Color.rgb(254, 152, 3),
				"划算",
				R.drawable.bg_right1, 
				Color.rgb(255, 255, 255),
				"代金券",
				this);
		TextView title_left = (TextView) this.findViewById(R.id.titlebar_left);
		title_left.setOnClickListener(this);
		TextView title_right = (TextView) this.findViewById(R.id.titlebar_right);
		title_right.setOnClickListener(this);
		
		footbar = (NavigationView) this.findViewById(R.id.navigation_bar);
		// The icons and colours follow the order wash, surprise, calculate, mine. The third entry
		// gets the _act icon and the orange colour (255, 153, 0), which marks this section as
		// current; the others are grey.
		footbar.initNavigationView(R.drawable.icon_clean, R.drawable.icon_surprise,
				R.drawable.icon_huasuan_act,R.drawable.icon_mine,
				Color.rgb(102, 102, 102),
				Color.rgb(102, 102, 102),
				Color.rgb(255, 153, 0),
				Color.rgb(102, 102, 102));
		navigationBarSetListener();

		manager = getSupportFragmentManager();
		calculateFragment = new CalculateFragment();
		chitFragment = new ChitFragment();

		// 显示第一个加载的Fragment
		switchContent(calculateFragment);
		
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * The calculate entry is registered too, but onClick has no case for it, so tapping the
	 * current section does nothing.
	 */
	private void navigationBarSetListener() {
		findViewById(R.id.wash).setOnClickListener(this);
		findViewById(R.id.suprise).setOnClickListener(this);
		findViewById(R.id.calculate).setOnClickListener(this);
		findViewById(R.id.mine).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The finisher thread sleeps 100 ms before calling finish, so the new activity is started
		// first. A Thread can be started only once; a later start throws
		// IllegalThreadStateException, which is caught and printed, and the new activity is still
		// opened.
		case R.id.wash:
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			break;
		case R.id.suprise:
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent1 = new Intent(this, SupriseActivity.class);
			startActivity(intent1);
			break;
		case R.id.mine:
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent2= new Intent(this, MineActivity.class);
			startActivity(intent2);
			break;
		case R.id.titlebar_left:
			// Restores the starting colour pair and shows CalculateFragment; switchContent does
			// nothing if it is already the current fragment.
			titleBar.setTitle(R.drawable.bg_left1,
					Color.rgb(254, 152, 3),
					R.drawable.bg_right1, 
					Color.rgb(255, 255, 255));
			switchContent(chitFragment, calculateFragment);
			break;
		case R.id.titlebar_right:
			// Mirrors the left case: the drawables and text colours swap sides, and ChitFragment
			// is shown.
			titleBar.setTitle(R.drawable.bg_left,
					Color.rgb(255, 255, 255),
					R.drawable.bg_right, 
					Color.rgb(254, 152, 3));
			switchContent(calculateFragment, chitFragment);
			break;
		}
	}

	// 用指定的Fragment替换当前内容
	private void switchContent(Fragment to) {
		// Used only for the first fragment: replace clears the container, and the call is skipped
		// when the target is already current.
		if (mcontent != to) {
			mcontent = to;
			manager.beginTransaction().replace(R.id.content, to).commit();
		}
	}

	private void switchContent(Fragment from, Fragment to) {
		// The hide and then add-or-show order keeps both fragments attached; a fragment is added
		// only the first time it is shown.
		if (mcontent != to) {
			mcontent = to;
			transaction = manager.beginTransaction();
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
	 * Shared by all three navigation cases. If it is interrupted during the sleep, it prints the
	 * exception and still calls finish.
	 */
	Thread thread = new Thread() {

		@Override
		public void run() {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CalculateActivity.this.finish();
		}
	};

	/**
	 * Interrupts the finisher thread, and any exception is printed, so super.onDestroy always
	 * runs.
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
