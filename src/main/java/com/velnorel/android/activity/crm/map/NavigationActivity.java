/*
 * Hosts the Baidu turn-by-turn navigation view full screen and forwards each lifecycle and system
 * event to BNRouteGuideManager. The start node arrives as a serializable intent extra. A
 * main-thread Handler adds a custom start-point icon layer when the activity resumes. It also
 * holds branches that hide that layer or reset the destination.
 */
package com.velnorel.android.activity.crm.map;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRouteGuideManager.CustomizedLayerItem;
import com.baidu.navisdk.adapter.BNRouteGuideManager.OnNavigationListener;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends Activity {

	/**
	 * startNode is read from the launching intent. Nothing in this class assigns endNode.
	 */
	private BNRoutePlanNode startNode = null;
	private BNRoutePlanNode endNode = null;

	/**
	 * Created once on the main looper. It is used by onResume and carries the layer and
	 * destination actions.
	 */
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Built before the navigation view so that onResume always finds a handler.
		initHandler();

		View viewNav = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

		}

		// 获取sdk导航界面的view
		viewNav = BNRouteGuideManager.getInstance().onCreate(this,
				new OnNavigationListener() {

					@Override
					public void onNaviGuideEnd() {
						// 此调用表示导航已经结束
						finish();
						// finish() runs first, and the toast still shows because it uses the
						// application's toast queue rather than this window.
						Toast.makeText(NavigationActivity.this, LanguageManager.translate("endOfTheNavigation"),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void notifyOtherAction(int actionType, int arg1,
							int arg2, Object obj) {
						Log.e("NavigationActAction", "actionType:" + actionType
								+ "arg1:" + arg1 + "arg2:" + arg2 + "obj:"
								+ obj.toString());
					}
				});

		// The title is removed and the content set only when the SDK returns a view. Otherwise the
		// activity stays without content.
		if (null != viewNav) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(viewNav);
		}

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundleGet = intent.getExtras();
			if (bundleGet != null) {
				// Reads the extra stored under key "sRoutePlanNode". With no intent or extras,
				// startNode stays null and no marker item is added.
				startNode = (BNRoutePlanNode) bundleGet
						.getSerializable("sRoutePlanNode");
			}
		}

	}

	@Override
	protected void onResume() {
		// The SDK resumes before the framework's onResume. The other forwarding methods likewise
		// order the SDK call and the super call.
		BNRouteGuideManager.getInstance().onResume();
		super.onResume();
		
		// 添加导航场景下的自定义图标图层
		if (null != handler) {
			// Posts message 1, which handleMessage turns into showStartMarker.
			handler.sendEmptyMessageAtTime(1, 2000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BNRouteGuideManager.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		BNRouteGuideManager.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		BNRouteGuideManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The SDK handles back navigation, and super is not called, so the activity does not
		// finish here.
		BNRouteGuideManager.getInstance().onBackPressed(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Items are set only when startNode exists, but the custom layer is switched on in both cases.
	 * The icon is placed at the start node's own coordinate type.
	 */
	private void showStartMarker() {
		List<CustomizedLayerItem> items = new ArrayList<CustomizedLayerItem>();
		if (null != startNode) {
			items.add(new CustomizedLayerItem(startNode.getLongitude(),
					startNode.getLatitude(), startNode.getCoordinateType(),
					getResources().getDrawable(R.drawable.ic_launcher),
					3));
			BNRouteGuideManager.getInstance().setCustomizedLayerItems(items);
		}
		BNRouteGuideManager.getInstance().showCustomizedLayer(true);
	}

	private void initHandler() {
		if (null == handler) {
			handler = new Handler(getMainLooper()) {
				public void handleMessage(android.os.Message msg) {
					// Message codes: 1 shows the start marker, 2 hides the custom layer, and 3
					// resets the navigation destination from endNode.
					if (msg.what == 1) {
						showStartMarker();
					} else if (msg.what == 2) {
						BNRouteGuideManager.getInstance().showCustomizedLayer(
								false);
					} else if (msg.what == 3) {
						// The new end node keeps endNode's position, name and description, and is
						// tagged as GCJ02 coordinates.
						BNRouteGuideManager.getInstance().resetEndNodeInNavi(
								new BNRoutePlanNode(endNode.getLongitude(),
										endNode.getLatitude(), endNode
												.getName(), endNode
												.getDescription(),
										CoordinateType.GCJ02));
					}
				};
			};
		}
	}
}
