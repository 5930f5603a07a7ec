/*
 * Shows one voucher's details and lets the user buy it. onCreate fills the views from the Chit
 * passed in the launching Intent, then a worker thread looks up the store. The store's address and
 * coordinates are handed to the main thread through the Handler, which then sets up the map. The
 * location callback centres the map, and the buy button opens a dialog where either payment option
 * requests an order number off the main thread and starts the matching payment screen. Map and
 * thread cleanup follow the activity lifecycle callbacks.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.CalculateConnection;
import com.obdalix.xyk.connection.FeedbackConnection;
import com.obdalix.xyk.connection.PayConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Chit;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

/**
 * Handles its own clicks: the buy button, the map area and the title bar back button all route to
 * onClick.
 */
public class ChitDetailActivity extends BaseActivity implements OnClickListener {
    private Chit chit;
    private Button btn_buy;
    private TextView title, validity, value, face_value, surplus, has_sale, tel,
            address, explain;
    private LinearLayout ll_map;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageView adv;
    /**
     * The store coordinates are written by the store-lookup thread and the user's coordinates by
     * the location callback. Both stay 0.0 until then, and those zeros are what the map activity
     * receives if it is opened early.
     */
    private double longitude, latitude, my_longitude, my_latitude;
    private String store_address;
    /**
     * The thread and thread3 fields are kept so onDestroy can interrupt them. The thread2 field is
     * never assigned in this class.
     */
    private Thread thread, thread3, thread2;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Bitmap storePhoto;

    /**
     * Runs on the main thread, so worker threads post here instead of touching views directly.
     * Code 2 means the store lookup succeeded.
     */
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    // The looked-up store address replaces the one from the Chit that initView
                    // set.
                    address.setText(store_address);
                    showMap();

                    break;
                case 7:

                    adv.setBackground(new BitmapDrawable(getResources(), storePhoto));

                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Records the user's position for the map activity, but centres the map on the store, not on
     * the user.
     */
    BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            my_longitude = location.getLongitude(); // 获取经度
            my_latitude = location.getLatitude(); // 获取纬度

            LatLng cenpt = null;
            // LatLng takes latitude first, so this is (store y, store x) as read from the lookup
            // reply.
            cenpt = new LatLng(latitude, longitude);
            MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                    .zoom(15).build();

            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mMapStatus);
            // mBaiduMap is assigned in showMap before this listener is registered, so it is
            // non-null here.
            mBaiduMap.setMapStatus(mMapStatusUpdate);


        }
    };
    private LocationClient locationClient;
    /**
     * Created only in showMap, so a null value means the map was never set up.
     */
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu map SDK has to be initialised before inflating a layout that contains a
        // MapView, so this must stay above setContentView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_chit_detail);

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Images are cached in memory and on disk. The blank drawable is shown while loading, for
        // an empty URI and on failure.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.blank)
                .showImageForEmptyUri(R.drawable.blank)
                .showImageOnFail(R.drawable.blank).build();

        // The launching Intent must carry a serialized Chit under "chit"; initView and the threads
        // dereference it without a null check.
        chit = (Chit) getIntent().getSerializableExtra("chit");
        initTitleBar(R.drawable.icon_back, "划算", -1, this);
        initView();
        ExitApplication.getInstance().addActivity(this);
        // Store lookup runs off the main thread because CalculateConnection does network I/O. A
        // null reply or state "-1" shows a toast and leaves the map unset.
        thread = new Thread() {
            public void run() {
                try {

                    JSONObject jsonObject = CalculateConnection.FindStore(chit
                            .getStoreId());
                    if (jsonObject == null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(ChitDetailActivity.this, "服务器繁忙");

                            }
                        });
                    } else if ("-1".equals(jsonObject.getString("state"))) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(ChitDetailActivity.this,
                                        "抱歉，没有该店铺信息");

                            }
                        });

                    } else {

                        // The reply's "y" is taken as latitude and "x" as longitude.
                        store_address = jsonObject.getString("storeAddress");
                        latitude = jsonObject.getDouble("y");

                        longitude = jsonObject.getDouble("x");
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        handler.sendMessage(message);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        // Any exception, including a missing JSON key, is only printed, so the address and map
        // simply stay unset.
        thread.start();

    }

    @SuppressLint("NewApi")
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        // The title is the store name followed by the face value and a voucher suffix.
        title.setText(chit.getStore_name() + chit.getFace_value() + "元代金券");
        validity = (TextView) findViewById(R.id.validity);
        validity.setText(chit.getStart_time() + "至" + chit.getEnd_time());
        value = (TextView) findViewById(R.id.value);
        value.setText(chit.getValue());
        // 设置中划线并加清晰
        face_value = (TextView) findViewById(R.id.face_value);
        face_value.setText("市场价：" + chit.getFace_value() + "元");
        // Setting the flags this way replaces the paint's existing flags, which is why
        // anti-aliasing is switched back on on the next line.
        face_value.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        face_value.getPaint().setAntiAlias(true);

        surplus = (TextView) findViewById(R.id.surplus);
        // getTotal must hold an integer string; otherwise parseInt throws and onCreate fails.
        surplus.setText("剩余：" + Integer.parseInt(chit.getTotal()) + "份");
        has_sale = (TextView) findViewById(R.id.has_sale);
        has_sale.setText("已售" + chit.getSale_number() + "份");
        tel = (TextView) findViewById(R.id.tel);
        tel.setText(chit.getStore_tel());
        address = (TextView) findViewById(R.id.address);
        address.setText(chit.getStore_address());
        btn_buy = (Button) findViewById(R.id.btn_buy);

        btn_buy.setOnClickListener(this);

        ll_map = (LinearLayout) findViewById(R.id.ll_map);
        ll_map.setOnClickListener(this);
        adv = (ImageView) findViewById(R.id.adv);

        // The icon value from the Chit is appended straight to the album base URL.
        imageLoader.displayImage(
                "http://203.0.113.10:8080/album" + chit.getIcon(),
                adv, options);

        findViewById(R.id.titilebar_left).setOnClickListener(this);
        explain = (TextView) findViewById(R.id.explain);
        explain.setText(chit.getExplain());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
                getNoticeDialog();

                break;
            case R.id.ll_map:
                Intent intent = new Intent(ChitDetailActivity.this,
                        MapViewActivity.class);
                // These values are only filled once the store lookup and the location callback
                // have run; before that the map activity gets 0.0 for each.
                intent.putExtra("store_latitude", latitude);
                intent.putExtra("store_longitude", longitude);
                intent.putExtra("my_latitude", my_latitude);
                intent.putExtra("my_longitude", my_longitude);
                startActivity(intent);

                break;
            case R.id.titilebar_left:
                finish();
                break;

            default:
                break;
        }
    }

    // 付款方式选择弹框
    public void getNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // One dialog view holds both payment choices, and each choice dismisses the dialog before
        // starting its own thread.
        View view = LayoutInflater.from(this).inflate(R.layout.pay_way, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Zero spacing makes the custom layout fill the dialog without the default padding.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        TextView wpay = (TextView) view.findViewById(R.id.wpay);
        wpay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both payment handlers store their thread in thread3, so a later click replaces
                // the reference that onDestroy interrupts.
                thread3 = new Thread() {
                    public void run() {
                        try {
                            // The stored customer id is decrypted, then sent with type "2" to get
                            // an order number; network work keeps this off the main thread.
                            String orderNumber = PayConnection.getOrderNumber(ChitDetailActivity.this, DesAndBase64.decrypt(FeedbackConnection.getCustomId(ChitDetailActivity.this)), "2");
                            Intent intent = new Intent(ChitDetailActivity.this, WechatPayActivity.class);
                            // The payment screen gets the voucher's price (getValue, not the face
                            // value), plus the store and voucher ids and the fromChit flag.
                            intent.putExtra("money", chit.getValue());
                            intent.putExtra("orderNumber", orderNumber);
                            intent.putExtra("fromChit", true);
                            intent.putExtra("storeId", chit.getStoreId());
                            intent.putExtra("chitId", chit.getId());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread3.start();
            }
        });
        TextView onlinepay = (TextView) view.findViewById(R.id.onlinepay);
        onlinepay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                thread3 = new Thread() {
                    public void run() {
                        try {
                            // Same order-number request as the other payment option, but this one
                            // starts PayDemoActivity.
                            String orderNumber = PayConnection.getOrderNumber(ChitDetailActivity.this, DesAndBase64.decrypt(FeedbackConnection.getCustomId(ChitDetailActivity.this)), "2");
                            Intent intent = new Intent(ChitDetailActivity.this, PayDemoActivity.class);
                            intent.putExtra("money", chit.getValue());
                            intent.putExtra("orderNumber", orderNumber);
                            intent.putExtra("fromChit", true);
                            intent.putExtra("storeId", chit.getStoreId());
                            intent.putExtra("chitId", chit.getId());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread3.start();
            }
        });

    }

    /**
     * Called from the handler once the store has been found, so the map and location client exist
     * only after a successful lookup.
     */
    private void showMap() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.start();
        // The listener is attached after start; location updates then arrive through
        // mBDLocationListener.
        mLocationClient.registerLocationListener(mBDLocationListener);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.setOnClickListener(this);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

    }

    /**
     * The MapView needs the activity's pause and resume calls forwarded to it, and it may still be
     * null if the store lookup has not succeeded.
     */
    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map and its location client exist only once the store has arrived (showMap).
        if (mLocationClient != null) {
            // The location client and MapView are created together in showMap, so one null check
            // covers both.
            mLocationClient.stop();
            mMapView.onDestroy();
        }
        // A thread field left null, because its path never ran, throws on interrupt; the catch
        // ensures super.onDestroy still runs. An interrupt does not stop a blocking network call
        // that is already running.
        try {
            thread.interrupt();
            thread2.interrupt();
            thread3.interrupt();

            thread = null;
            thread2 = null;
            thread3 = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
