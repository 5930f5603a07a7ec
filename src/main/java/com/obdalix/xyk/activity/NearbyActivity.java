/*
 * Lets the user pick a date and time for a car wash appointment, stores it, and moves on to
 * AppointmentResponseActivity. If the "appointment_state" preferences already hold isAddData true,
 * the screen skips its own layout. In that case it forwards at once with the stored orderTime, or
 * an empty string if none is stored.
 */
package com.obdalix.xyk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.manager.ExitApplication;
import com.example.agan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * @ClassName: NearbyActivity
 * @Description: 附近洗车店：选择预约时间后把洗车需求发送给附近的洗车店
 */
public class NearbyActivity extends BaseActivity implements OnClickListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button commit;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("appointment_state", Context.MODE_PRIVATE);
		if (sp.getBoolean("isAddData", false)) {
			// 已发送过预约，直接查看店家的响应
			toResponse(sp.getString("orderTime", ""));
			// Returning here means the layout and pickers are never set up. The activity only
			// forwards and finishes.
			return;
		}
		setContentView(R.layout.activity_nearby);
		// This activity is the title bar's click listener, so its clicks arrive in onClick.
		initTitleBar(R.drawable.icon_back, "附近洗车店", -1, this);
		ExitApplication.getInstance().addActivity(this);

		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A click on the title bar's left view closes the screen.
		case R.id.titilebar_left:
			finish();
			break;
		case R.id.commit:
			int year = datePicker.getYear();
			// DatePicker months are zero-based, like Calendar's, so the value is passed through
			// unchanged. Example: March gives 2, which is formatted as "03".
			int month = datePicker.getMonth();
			int day = datePicker.getDayOfMonth();
			Integer hour = timePicker.getCurrentHour();
			Integer minute = timePicker.getCurrentMinute();
			Calendar calendar = Calendar.getInstance();
			// Seconds and milliseconds keep their values from the current time. The format below
			// has minute precision, so they are not shown.
			calendar.set(year, month, day, hour, minute);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String orderTime = sdf.format(calendar.getTime());
			Editor editor = sp.edit();
			editor.putString("orderTime", orderTime);
			// commit writes synchronously, so orderTime is stored before the next screen starts.
			editor.commit();
			toResponse(orderTime);
			break;
		}
	}

	/** 进入店家响应界面 */
	private void toResponse(String orderTime) {
		Intent intent = new Intent(this, AppointmentResponseActivity.class);
		intent.putExtra("orderTime", orderTime);
		startActivity(intent);
		// Finishing removes this screen, so going back from the response screen skips it.
		finish();
	}
}
