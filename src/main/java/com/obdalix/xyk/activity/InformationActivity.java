/*
 * Shows the signed-in customer's profile and car photo grid using data held in static fields of
 * MineConnection, and opens EditorInfoActivity for editing. Text fields equal to "--" and an age
 * of 0 are shown as "未填写". When the editor returns RESULT_OK, onActivityResult writes the returned
 * Customer into the text views.
 */
package com.obdalix.xyk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalix.view.MyGridView;
import com.obdalix.xyk.adapter.PicGridViewAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.entity.Car;
import com.obdalix.xyk.entity.Customer;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;

public class InformationActivity extends BaseActivity implements View.OnClickListener {
	private TextView account,name,sex,age,hobby,address;
	private PicGridViewAdapter adapter;
	private List<PhotoEntiy> currentPic;
	private MyGridView gv_cars;
	private LinearLayout ll_edit;
	private static final int FRESH=0;
	public static List<Car> carList;
	private Customer cu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		this.initTitleBar(R.drawable.icon_back, "个人资料", R.drawable.icon_editor, this);
		initView();
		ExitApplication.getInstance().addActivity(this);
	}
	private void initView(){
		// When MineConnection.customer is null, only a network-error toast appears: the text
		// views, back button and grid are left unbound, and the edit actions do nothing because cu
		// is null.
		cu=MineConnection.customer;
		if(cu!=null){
			account=(TextView) findViewById(R.id.account);
			if(cu.getPhone().equals("--")){//"--"表示未填写
				account.setText("未填写");
			}else{
				account.setText(cu.getPhone());
			}
			
			name=(TextView) findViewById(R.id.name);
			if(cu.getName().equals("--")){
				name.setText("未填写");
			}else{
				name.setText(cu.getName());
			}
			sex=(TextView) findViewById(R.id.sex);
			if(cu.getSex().equals("--")){
				sex.setText("未填写");
			}else{
				sex.setText(cu.getSex());
			}
			age=(TextView) findViewById(R.id.age1);
			if(cu.getAge()==0){//年龄为0表示未填写
				age.setText("未填写");
			}else{
				age.setText(cu.getAge()+"");
			}
			hobby=(TextView) findViewById(R.id.hobby);
			if(cu.getPleasure().equals("--")){
				hobby.setText("未填写");
			}else{
				hobby.setText(cu.getPleasure());
			}
			address=(TextView) findViewById(R.id.address);
			if(cu.getAddress().equals("--")){
				address.setText("未填写");
			}else{
				address.setText(cu.getAddress());
			}
			
			ImageView backImageView=(ImageView) findViewById(R.id.titilebar_left);
			backImageView.setOnClickListener(this);
			
			
			gv_cars=(MyGridView) findViewById(R.id.gv_cars);
			currentPic = new ArrayList<PhotoEntiy>();
			// The freshly created list is replaced at once, so the adapter gets the shared
			// MineConnection.showPhotoList.
			currentPic = MineConnection.showPhotoList;
			// 给gridview填充数据
			adapter = new PicGridViewAdapter(currentPic,
					InformationActivity.this,false);
			gv_cars.setAdapter(adapter);
			findViewById(R.id.titlebar_image_right)
			.setOnClickListener(this);
		}else{
			ToastUtil.show(this, "网络异常");
		}
		
		ll_edit=(LinearLayout) findViewById(R.id.ll_edit);
		ll_edit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_edit:
			if(cu!=null){
				startTo(EditorInfoActivity.class);				
			}
			break;
		case R.id.titilebar_left:// 当点击返回时
			finish();
			break;
		case R.id.titlebar_image_right:
			if(cu!=null){
				startTo(EditorInfoActivity.class);				
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Values are shown exactly as the editor returns them, without the "--" to 未填写 mapping that
	 * initView applies.
	 */
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			Customer customer=(Customer) data.getSerializableExtra("data");
			account.setText(customer.getPhone());
			name.setText(customer.getName());
			sex.setText(customer.getSex());
			age.setText(customer.getAge()+"");
			hobby.setText(customer.getPleasure());
			address.setText(customer.getAddress());
		}
		super.onActivityResult(requestCode, resultCode, data);
		}
}
