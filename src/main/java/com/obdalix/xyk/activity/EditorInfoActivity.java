/*
 * Shows and edits the signed-in user's profile, filling the form from the shared
 * MineConnection.customer and MineConnection.showPhotoList. The car photos in the grid are
 * reloaded in onResume by a background fetch, which posts FRESH so the handler copies the
 * refreshed list on the UI thread. Saving validates the form, builds a new Customer and posts it
 * from a worker thread. Toasts and the move to MineActivity depend on the result. The address
 * comes back from ProvinceActivity through onActivityResult, and tapping a photo opens
 * CarInfoActivity.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdalix.view.MyGridView;
import com.obdalix.xyk.adapter.PicGridViewAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.entity.CarPhotos;
import com.obdalix.xyk.entity.Customer;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.ProvinceActivity;
import com.example.agan.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EditorInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	protected static final String Spinner = null;
	private RadioButton woman;
	private RadioButton man;
	private MyGridView gv_cars;
	private ImageView iv_save;
	private TextView account; // 账号
	private EditText name; // 姓名
	private EditText age;// 年龄
	private EditText hobby; // 爱好
	private SharedPreferences sp;
	private Customer customer; // 客户信息
	
	private LinearLayout ll_address;
	private TextView tv_s;
	private ImageView iv_go;
	/**
	 * 省列表
	 */
	private List<String> provinceList;
	/**
	 * 市列表
	 */
	private List<String> areaList;
	private List<String> cityList;
	private List<String> cityCode;

	private String provinceId = "430000";
	private String cityId = "";

	private DESUtil des;
	
	private List<PhotoEntiy> photosList;
	private PicGridViewAdapter adapter;
	private CarPhotos photos=null;
	private boolean isLongClick=false;
	private RadioGroup radioGroup;
	
	
	private AlertDialog dialog;
	private Thread thread;
	private Thread thread2;
	private static final int FRESH=0;
	private Thread thread3;
	/**
	 * Runs on the UI thread. On FRESH it empties photosList and refills it from
	 * MineConnection.showPhotoList. It then builds a fresh adapter, so the grid shows whatever the
	 * last fetch stored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) 
		  { 
		        switch (msg.what) { 
			        case FRESH: 
			        	photosList.clear();
			        	for (int i = 0; i < MineConnection.showPhotoList.size(); i++) {
							photosList.add(MineConnection.showPhotoList.get(i));
						}
			        	adapter=new PicGridViewAdapter(photosList, EditorInfoActivity.this,true);
			        	gv_cars.setAdapter(adapter);
			            break; 
			        default: 
			        	break;
				}   
		  };
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_info);
		initTitleBar(R.drawable.icon_back, "个人资料", R.drawable.icon_save,  this);
		
		ExitApplication.getInstance().addActivity(this);
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		// initView reads this shared object, so it has to be assigned before initView runs. If it
		// is null, the form fields stay blank.
		customer=MineConnection.customer;
		findViewById(R.id.titilebar_left).setOnClickListener(this);
		
		
		des = new DESUtil();
		try {
			initView();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void initView() throws UnsupportedEncodingException {
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		tv_s = (TextView) findViewById(R.id.tv_s);
		iv_go=(ImageView) findViewById(R.id.iv_go);
		account = (TextView) findViewById(R.id.account);
		name = (EditText) findViewById(R.id.name);
		age=(EditText) findViewById(R.id.age);
		hobby = (EditText) findViewById(R.id.hobby);
		
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
		man=(RadioButton) findViewById(R.id.man);
		woman=(RadioButton) findViewById(R.id.woman);
		
		if (customer!=null) {
			// The string "--" marks a field the server has no value for. Such fields keep their
			// hint or stay empty instead of showing the dash.
			if ("--".equals(customer.getAddress())) {
				tv_s.setHint("请选择");
			}else {
				tv_s.setText(customer.getAddress());
			}
			
			if ("--".equals(customer.getPhone())) {
				account.setText("未填写");
			}else {
				account.setText(customer.getPhone());
			}
			if (!("--".equals(customer.getName()))) {
				name.setText(customer.getName());
			}
			// An age of 0 is treated as not set and leaves the field empty.
			if (customer.getAge()!=0) {
				age.setText(customer.getAge()+"");
			}
			if (!(customer.getPleasure().equals("--"))) {
				hobby.setText(customer.getPleasure());
			}
			// Only these two values check a button. Any other value, including "--", leaves both
			// unchecked.
			if(customer.getSex().equals("男")){
				man.setChecked(true);
			}else if(customer.getSex().equals("女")){
				woman.setChecked(true);
			}
		}
		
		gv_cars=(MyGridView) findViewById(R.id.gv_cars);
		photosList=new ArrayList<PhotoEntiy>();
		// The grid starts from whatever photos are already cached. onResume replaces them once the
		// refresh completes.
		for (int i = 0; i < MineConnection.showPhotoList.size(); i++) {
			photosList.add(MineConnection.showPhotoList.get(i));
		}
		adapter=new PicGridViewAdapter(photosList, this,true);
		gv_cars.setAdapter(adapter);
		gv_cars.setOnItemClickListener(this);
		
		iv_save=(ImageView) findViewById(R.id.titlebar_image_right);
		iv_save.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// A new thread is started on every resume. It blocks on getPersonalInfo and then posts
		// FRESH, so the grid is rebuilt after each return to this screen.
		thread3=new Thread(){
			public void run() {
				try {
					if (handler!=null) {
						MineConnection.getPersonalInfo(EditorInfoActivity.this);
						Message message = handler.obtainMessage();
						message.what = FRESH;
						handler.sendMessage(message);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread3.start();
		super.onResume();
	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_address:
			Intent intent = new Intent(this, ProvinceActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.titilebar_left:
			finish();
			break;
		case R.id.titlebar_image_right:
			// Checks run in the order name, age, address. Only the first missing field is
			// reported, and nothing is sent.
			if (name.getText().toString().isEmpty()) {
				ToastUtil.show(this, "姓名不能为空");
				return;
			}else if (age.getText().toString().isEmpty()) {
				ToastUtil.show(this, "请输入年龄");
				return;
			}else if (tv_s.getText().toString().isEmpty()) {
				ToastUtil.show(this, "请选择居住所在地");
				return;
			}
			String nameString=name.getText().toString();
			String ageString=age.getText().toString();
			// Sex stays "--" when neither radio button is checked, and pleasure stays "--" when
			// hobby is empty. This matches the marker that initView treats as unset.
			String sex="--",pleasure="--";
			int sexId=radioGroup.getCheckedRadioButtonId();
			if (sexId==R.id.man) {
				sex="男";
			}else if (sexId==R.id.woman) {
				sex="女";
			}
			final String address=tv_s.getText().toString();
			if (!hobby.getText().toString().isEmpty()) {
				pleasure=hobby.getText().toString();
			} 
			// This local variable shadows the field and is final so the worker thread can capture
			// it. The field loaded in onCreate is not updated.
			final Customer customer=new Customer();
			customer.setPhone(account.getText().toString());
			customer.setName(nameString);
			customer.setAge(Integer.parseInt(ageString));
			customer.setSex(sex);
			customer.setPleasure(pleasure);
			customer.setAddress(address);
			
			// saveInfo runs off the UI thread. Both toasts are posted back through runOnUiThread,
			// while startTo is called directly from the worker.
			thread2 = new Thread(){
				public void run() {
					boolean flag=MineConnection.saveInfo(EditorInfoActivity.this, customer);
					if (flag) {
						startTo(MineActivity.class);
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(EditorInfoActivity.this, "保存成功");
							};
						});
					}else {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(EditorInfoActivity.this, "网络异常");
							};
						});
						
					}
				};
			};
			thread2.start();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 20 is used, whatever the request code. The "addr" extra replaces the
		// address text.
		if (resultCode == 20) {
			tv_s.setText(data.getStringExtra("addr"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int carId=-1;
		// The last grid position always passes -1. For example, with three photos, positions 0 and
		// 1 pass their photo ids and position 2 passes -1.
		if (position!=photosList.size()-1) {
			PhotoEntiy photoEntiy=(PhotoEntiy) adapter.getItem(position);
			carId=photoEntiy.getId();
		}
		Intent intent=new Intent(EditorInfoActivity.this,CarInfoActivity.class);
		intent.putExtra("carId", carId);
		startActivity(intent);
	}
}
