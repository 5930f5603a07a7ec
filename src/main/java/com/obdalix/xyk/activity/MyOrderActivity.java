/*
 * Shows one of two order-list fragments inside R.id.content and switches between them from two tab
 * labels. onCreate puts the appointment fragment in place with a replace transaction, and each tab
 * click restyles both labels and then calls the two-argument switchContent. That method hides the
 * visible fragment and adds or shows the other one. Both switchContent overloads read and write
 * mcontent, so the one-argument replace has to run first: the hide calls that come later depend on
 * the fragment it placed.
 */
package com.obdalix.xyk.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalix.view.TitleBar;
import com.obdalix.xyk.fragment.AppointmentOrder;
import com.obdalix.xyk.fragment.FreeOrder;
import com.obdalix.xyk.manager.ExitApplication;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 * 
 */
public class MyOrderActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * The fragment currently shown in R.id.content; both switchContent overloads compare against
	 * it, so tapping the tab that is already active does nothing.
	 */
	private Fragment mcontent = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private LinearLayout content;

	private List<Fragment> fragments;

	private FragmentManager manager;

	private AppointmentOrder appointmentOrder;

	private FreeOrder freeOrder;

	private FragmentTransaction transaction;// fragment事务类

	private TitleBar titleBar;

	private FragmentStatePagerAdapter madapter;

	private TextView free, appoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_my_order);

		// Configures the shared ImageLoader singleton with default settings for this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		titleBar = (TitleBar) findViewById(R.id.titleBarView1);
		titleBar.initTitleBar(R.drawable.icon_back, "我的订单", -1, this);

		ExitApplication.getInstance().addActivity(this);

		content = (LinearLayout) findViewById(R.id.content);

		fragments = new ArrayList<Fragment>();
		manager = getSupportFragmentManager();

		appointmentOrder = new AppointmentOrder();
		freeOrder = new FreeOrder();

		// The appointment page is the starting page. The replace form leaves it as the only
		// fragment in the container, so later two-argument switches can hide it.
		switchContent(appointmentOrder);

		ImageView backImageView = (ImageView) findViewById(R.id.titilebar_left);
		backImageView.setOnClickListener(this);

		appoint = (TextView) findViewById(R.id.appoint);
		free = (TextView) findViewById(R.id.free);
		appoint.setOnClickListener(this);
		free.setOnClickListener(this);
	}

	/**
	 * Each tab click swaps the two labels' styles, so the chosen label turns white on its selected
	 * drawable and the other loses its background, and then swaps the fragments.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free:
			free.setTextColor(Color.WHITE);
			free.setBackgroundResource(R.drawable.queue_btn_choose2);
			appoint.setTextColor(0xFFF19803);
			appoint.setBackgroundColor(Color.TRANSPARENT);
			// There are only two pages, so the one to hide is always the other page, whichever was
			// on screen.
			switchContent(appointmentOrder, freeOrder);
			break;
		case R.id.appoint:
			appoint.setTextColor(Color.WHITE);
			appoint.setBackgroundResource(R.drawable.queue_btn_choose1);
			free.setTextColor(0xFFF19803);
			free.setBackgroundColor(Color.TRANSPARENT);
			switchContent(freeOrder, appointmentOrder);
			break;
		case R.id.titilebar_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Used only for the first page: replace clears whatever the container holds and inserts the
	 * fragment.
	 */
	private void switchContent(Fragment fragment) {
		if (mcontent != fragment) {
			mcontent = fragment;
			manager.beginTransaction().replace(R.id.content, fragment)
					.commit();
		}
	}

	/**
	 * Hides rather than removes, so the hidden fragment keeps its view and state. For example, the
	 * first tap on the free tab adds freeOrder, the next tap on the appointment tab only shows
	 * appointmentOrder, and later taps on the free tab only show freeOrder.
	 */
	private void switchContent(Fragment from, Fragment to) {
		if (mcontent != to) {
			mcontent = to;
			transaction = manager.beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.content, to).commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}

}
