/*
 * Shows one address on a Baidu map and lets the user open a route page to it. The launching intent
 * gives either an address to geocode or coordinates to reverse-geocode. The GeoCoder callbacks in
 * this class then fill the destination fields and draw a marker with an info window titled by the
 * account name. Meanwhile a LocationClient fills the start fields from the device's position as
 * fixes arrive. The confirm button passes both sets of fields to GoHereActivity, using whatever
 * values they hold at that moment.
 */
package com.velnorel.android.activity.crm.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.i18n.LanguageManager;

public class ShowAddressOnMapActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {

	ImageView backButton;
	Button confirmButton;

	Button extraButton = null;

	// ------ 定位 相关参数 ------ //
	private LocationClient locationClient;
	private BDAbstractLocationListener locationListener;

	// ------ 地图交互 相关参数 ------ //
	View markerView = null; // 添加InfoWindow的View
	MapView mapView = null;
	BaiduMap baiduMap = null;
	private InfoWindow infoWindow;
	GeoCoder geoCoder = null; // 搜索模块

	// 地址搜索 相关参数
	private String accountName;

	// 保存定位信息
	private String startAddress;
	/**
	 * Stay at 0 and null until the first location fix, so a route opened before then carries these
	 * initial values.
	 */
	private double startLatitude = 0;
	private double startLongitude = 0;
	private String startCity;

	/**
	 * Set from the intent for coordinate searches, or from the geocode result for address
	 * searches.
	 */
	private double endLatitude = 0;
	private double endLongitude = 0;
	private String endAddress;
	private String endCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_address_on_map_activity_layout);

		mapView = (MapView) findViewById(R.id.show_address_on_map_activity_bmapView);
		// baiduMap is the map controller used by every marker and status call below.
		baiduMap = mapView.getMap();

		backButton = (ImageView) findViewById(R.id.show_address_on_map_activity_back_btn);
		confirmButton = (Button) findViewById(R.id.show_address_on_map_activity_confirm_btn);

		// 初始化搜索模块，注册事件监听
		geoCoder = GeoCoder.newInstance();
		// Results come back to onGetGeoCodeResult or onGetReverseGeoCodeResult on this activity.
		geoCoder.setOnGetGeoCodeResultListener(this);

		// 获取前一个页面传过来的意图对象
		Intent intent = getIntent();
		// Becomes the info window title. When it is null or empty, createPopView hides the title.
		accountName = intent.getStringExtra("accountName");

		// 获取搜索类型
		String searchType = intent.getStringExtra("searchType");
		// 如果是地址搜索
		if (searchType != null && searchType.equals("AddressSearch")) {
			endAddress = intent.getStringExtra("address");
			// An empty city is passed, so the lookup relies on the address text alone.
			geoCoder.geocode(new GeoCodeOption().city("").address(
					endAddress));
		}
		// 如果是坐标搜索
		else if (searchType != null && searchType.equals("CoordinateSearch")) {

			// 获取经纬度参数
			endLongitude = intent.getFloatExtra("longitude", 116.40388f);
			// Only float extras are read and widened to double. The literals are used when an
			// extra is absent.
			endLatitude = intent.getFloatExtra("latitude", 39.91501f);
			// Kept as the address for now, but replaced by the reverse-geocode address when that
			// lookup succeeds.
			endAddress = intent.getStringExtra("address");
			LatLng latilong = new LatLng(endLatitude, endLongitude);
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(latilong));
		}

		// With any other or missing searchType, no lookup runs and the end fields keep their
		// initial values.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 启动路径页面
				Intent intent = new Intent(ShowAddressOnMapActivity.this,
						GoHereActivity.class);

				// Key spellings differ: the start keys are lowercase, "startlatitude" and
				// "startlongitude", while the end keys are camel case.
				intent.putExtra("startAddress", startAddress);
				intent.putExtra("startlatitude", startLatitude);
				intent.putExtra("startlongitude", startLongitude);
				intent.putExtra("endLatitude", endLatitude);
				intent.putExtra("endLongitude", endLongitude);
				intent.putExtra("endAddress", endAddress);
				intent.putExtra("currentCity", startCity);
				intent.putExtra("endCity", endCity);
				startActivity(intent);

			}

		});

		// -------- 启动定位 --------
		// 定位初始化
		locationClient = new LocationClient(getApplicationContext());

		// 这个类继承了百度定位的抽象类，重写了接收到定位后保存位置的方法
		locationListener = new LocationReceiver();
		locationClient.registerLocationListener(locationListener);
		// Starting location after the listener is registered ensures no fix arrives unheard.
		startLocation();
	}

	/**
	 * 方法描述：配置定位参数并开启定位
	 * 
	 */
	public void startLocation() {

		LocationClientOption option = new LocationClientOption();
		// Requests GPS, street address and device direction, and returns coordinates in Baidu's
		// bd09ll system.
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);// 设置需要地址信息
		// 设置需要设备方向信息
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
		locationClient.start();// 开启请求

	}

	// ------------------------------------------- 以下是百度API相关
	// --------------------------------------------

	private View createPopView(String desc, String addr) {

		// 定义一个view
		View popView = getLayoutInflater().inflate(
				R.layout.common_map_location_popview,
				null);

		TextView markerTitle = (TextView) popView
				.findViewById(R.id.marker_title);
		// The popup view is inflated without a parent, so it is rendered into a bitmap for the
		// InfoWindow.
		TextView markerText = (TextView) popView.findViewById(R.id.marker_text);

		// 判断desc是否为空
		if (desc == null || "".equals(desc)) {
			markerTitle.setVisibility(View.GONE);
		} else {
			markerTitle.setText(desc);
		}

		markerText.setText(addr);
		return popView;
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered and the client stopped before the map and geocoder are
		// destroyed.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
		mapView.onDestroy();
		geoCoder.destroy();
		super.onDestroy();
	}

	/**
	 * 描述：返回 Activity
	 * 
	 */
	public void back(View v) {
		// 返回上一个页面
		onBackPressed();

		// Runs after onBackPressed to apply the shared finish transition.
		ActivityTransitions.finishTransition(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null or failed result only shows a toast. The end fields and the map are left as they
		// were.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, LanguageManager.translate("noResultsFound"),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Clearing first leaves a single marker and info window after each successful lookup.
		baiduMap.clear();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		addMarker(result.getLocation(), result.getAddress());
		// The geocoded point overwrites the destination coordinates. endAddress keeps the intent's
		// text, not result.getAddress().
		endLongitude = result.getLocation().longitude;
		endLatitude = result.getLocation().latitude;
		// 终点城市取当前定位城市
		endCity = startCity;
		String strInfo = String.format("纬度：%f 经度：%f", endLatitude, endLongitude);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, LanguageManager.translate("noResultsFound"),
					Toast.LENGTH_LONG).show();
			return;
		}
		baiduMap.clear();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		// The returned address and city replace the intent's address for the route page.
		endAddress = result.getAddress();
		endCity = result.getAddressDetail().city;
		addMarker(result.getLocation(), result.getAddress());
	}

	/**
	 * 添加地图覆盖物
	 * 
	 * @param point
	 *            经纬度
	 * @param address
	 *            地址
	 */
	private void addMarker(LatLng point, String address) {
		// 定义Maker坐标点
		LatLng latLng = new LatLng(point.latitude, point.longitude);

		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions()
				.position(latLng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding))
				.zIndex(9).draggable(true);

		// 在地图上添加Marker，并显示
		baiduMap.addOverlay(option);

		// Title comes from accountName, and the body comes from the address passed to addMarker.
		markerView = createPopView(accountName, address);

		// 设置 InfoWindow
		infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(markerView),
				latLng, -47, null);
		baiduMap.showInfoWindow(infoWindow);
	}

	// ------------------------------------------ 以下是百度定位相关代码
	// ------------------------------------------
	/**
	 * 定位接受器
	 */
	public class LocationReceiver extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// mapView 销毁后不在处理新接收的位置
			if (location == null || mapView == null) {
				return;
			}

			// ==============保存当前地址信息================

			startCity = location.getCity();
			// These four fields are overwritten on every fix, so the route page gets the most
			// recent position at the moment of the click.
			startAddress = location.getAddrStr();
			startLatitude = location.getLatitude();
			startLongitude = location.getLongitude();

			// This local LatLng is built and then left unused by the rest of the method.
			LatLng startLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());

		}
	}
	// ------------------------------------------------------------------------------------------------

}
