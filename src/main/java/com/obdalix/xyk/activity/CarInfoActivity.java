/*
 * Shows one car from MineConnection.carList, chosen by the "carId" extra: its plate, brand, type,
 * price and photos. When no car matches, it uses a placeholder whose "--" fields and zero price
 * display as the not-filled text. Tapping a photo opens PreviewActivity with that photo's path.
 * Both edit entry points pass the same carId to EditCarInfoActivity and close this screen.
 */
package com.obdalix.xyk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalix.view.MyGridView;
import com.obdalix.xyk.adapter.PicGridViewAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.entity.Car;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.manager.ExitApplication;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CarInfoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView bus_number;
	private TextView type;
	private TextView brand;
	private TextView price;
	private ImageView iv_editor;
	private ImageView iv_back;
	private MyGridView gv_pic;
	private LinearLayout ll_edit;
	private PicGridViewAdapter adapter;
	private static final int FRESH = 0;
	private int carId;
	private Car car;
	private List<PhotoEntiy> pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_info);
		carId = getIntent().getIntExtra("carId", -1);
		// The loop does not break, so if ids repeat, the last matching car wins; the -1 default
		// matches only a car whose id is -1.
		for (Car car1 : MineConnection.carList) {
			if (car1.getCarId() == carId) {
				car = car1;
			}
		}
		// The placeholder uses the same "--" and 0 markers that initView treats as not filled.
		if (car == null) {
			car = new Car();
			car.setCarBand("--");
			car.setCarType("--");
			car.setCarPrice(0.0f);
			car.setCarNumber("--");
		}
		ExitApplication.getInstance().addActivity(this);
		initTitleBar(R.drawable.icon_back, "", R.drawable.icon_editor, this);
		initView();
	}

	private void initView() {
		findViewById(R.id.titilebar_left).setOnClickListener(this);

		bus_number = (TextView) findViewById(R.id.bus_number);
		String num=car.getCarNumber();
		// "--" marks a missing value. Putting the literal first means a null field does not throw.
		if("--".equals(num)){
			bus_number.setText("未填写");
		}else{
			bus_number.setText(num);
		}
		
		brand = (TextView) findViewById(R.id.brand);
		String ba=car.getCarBand();
		if("--".equals(ba)){
			brand.setText("未填写");
		}else{
			brand.setText(ba);
		}
		
		type = (TextView) findViewById(R.id.type);
		String tp=car.getCarType();
		if("--".equals(tp)){
			type.setText("未填写");
		}else{
			type.setText(tp);
		}
		
		price = (TextView) findViewById(R.id.price);
		// The stored price is divided by 10000 to show it in units of ten thousand, e.g. 125000
		// gives 12.5 and is shown as "12.5万元". Only an exact 0 shows the not-filled text.
		float pr=car.getCarPrice()/10000f;
		if(0.0f!=pr){
			price.setText(pr+"万元");
		}else{
			price.setText("未填写");
		}
		
		gv_pic = (MyGridView) findViewById(R.id.gv_pic);
		// The photos are copied from the set into a list so that the adapter and onItemClick index
		// the same order; that order is whatever the set's iterator gives.
		pics = new ArrayList<PhotoEntiy>();
		Set<PhotoEntiy> carphoto=car.getCarphoto();
		if(carphoto!=null){
			for (PhotoEntiy photoEntiy : carphoto) {
				pics.add(photoEntiy);
			}
		}
		adapter = new PicGridViewAdapter(pics, CarInfoActivity.this, false);
		gv_pic.setAdapter(adapter);
		gv_pic.setOnItemClickListener(this);

		iv_editor = (ImageView) findViewById(R.id.titlebar_image_right);
		iv_editor.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.titilebar_left);
		iv_back.setOnClickListener(this);

		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		ll_edit.setOnClickListener(this);
	}

	/**
	 * The edit row and the title-bar edit icon do the same thing: open the editor for this carId
	 * and finish, so returning from the editor does not come back to this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_edit:
			Intent intent2 = new Intent(this, EditCarInfoActivity.class);
			intent2.putExtra("carId", carId);
			startActivity(intent2);
			finish();

			break;
		case R.id.titilebar_left:
			this.finish();
			break;
		case R.id.titlebar_image_right:
			Intent intent = new Intent(this, EditCarInfoActivity.class);
			intent.putExtra("carId", carId);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes pics, the same list the adapter was built from.
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("url", pics.get(position).getPhotoPath());
		startActivity(intent);
	}
}
