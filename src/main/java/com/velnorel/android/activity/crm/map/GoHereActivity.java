/*
 * Shows route plans between a start and an end coordinate passed in the launching intent, and
 * offers turn-by-turn navigation or hand-off to an installed map app. onCreate reads the extras,
 * wires the views and fires a driving search. Each search callback records routeType, copies its
 * route lines into routeLines and the pager data, then calls showRoute, which draws the chosen
 * line and fills the step list. The step buttons then walk selectedRouteLine through stepIndex.
 * routeType, routeLines, selectedRouteLine and stepIndex are shared by these paths, so routeType
 * must be set before routeLines is read.
 */
package com.velnorel.android.activity.crm.map;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.map.adapter.RouteAdapter;
import com.velnorel.android.adapter.crm.map.RoutePlanPagerAdapter;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ListDialogs;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoHereRoutePlanListView;
import com.velnorel.android.widget.SlidingBottomDrawer;

import java.io.File;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 去这里-显示路线规划的详细信息
 */
public class GoHereActivity extends com.velnorel.android.activity.BaseActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

    // 起点地址
    private String startAddress;
    // 终点地址
    private String endAddress;
    // 当前城市
    private String currentCity;
    // 终点城市
    private String endCity;
    // 起点地址纬度
    private double startLatitude;
    // 起点地址经度
    private double startLongitude;
    // 终点地址的纬度
    private double endLatitude;
    // 终点地址的经度
    private double endLongitude;
    // 起点地址输入框
    private EditText startAddressEdit;
    // 终点地址输入框
    private EditText endAddressEdit;
    // 驾车线路
    Button driveRoutePlanButton = null;
    // 公交线路
    Button busRoutePlanButton = null;
    // 步行线路
    Button walkRoutePlanButton = null;
    Button bikeRoutePlanButton = null;
    Button unusedButton = null;
    // 上一个按钮
    ImageView previousStepButton = null;
    // 下一个按钮
    ImageView nextStepButton = null;
    // 当前步骤的索引
    int stepIndex = -1;
    // 选中路线的对象
    private RouteLine selectedRouteLine = null;
    // 选中该路线
    boolean selectedFlag = false;
    // 标题
    private TextView titleView = null;
    // 导航详情页面
    private RouteAdapter routeAdapter;
    // 0,1,2 代表不同的路线，单同一时间只能有一种路线
    private int routeType = 0;
    // 地图
    MapView mapView = null;
    // 百度地图
    BaiduMap baiduMap = null;
    // 存放路线提示信息的viewpager
    private ViewPager routeViewPager;
    // 放入路线的list集合
    private List<Map<String, String>> routeInfoList;
    // viewpager的适配器
    private RoutePlanPagerAdapter routePagerAdapter;
    // 路线规划的搜索类
    RoutePlanSearch routePlanSearch = null;
    // 存放路线的集合
    private List<RouteLine> routeLines;
    // 底部的slidingbottomdrawer
    private SlidingBottomDrawer bottomDrawer;
    // 路线详情对应的listview
    private GoHereRoutePlanListView routePlanListView;
    // 存放路线的容器
    private RelativeLayout routeListLayout;
    // 全局应用
    WiseApplication wiseApplication = null;
    // 我的位置自带的图片
    private ImageSpan locationImageSpan = null;
    // 启动百度导航引擎的初始化信息
    private String naviInitMessage;
    // 百度导航存放的文件夹路径
    private String naviDir = null;
    // 开始导航
    private RelativeLayout navigationLayout;

    // 调用其他地图app进行导航
    private RelativeLayout otherMapAppLayout;
    // 存放能够启动其他地图应用的intent集合
    private List<Intent> mapAppIntents = new ArrayList<Intent>();
    // 存放能够启动其他地图应用的名字集合
    private ArrayList<String> mapAppNames = new ArrayList<String>();

    /**
     * Sets up the screen in a fixed order. The extras are read first because the end field and the
     * map-app intents use them. The search listener is registered before the first search, and
     * buildMapAppList runs before its layout's visibility is decided. The initial driving search
     * runs only after every view and listener it touches exists.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wiseApplication = (WiseApplication) getApplication();
        setContentView(R.layout.go_here_route_plan_activity);

        // A missing coordinate extra reads as 0. The start keys are all lower case and the end
        // keys are camel case, so callers must use exactly these spellings.
        Intent intent = getIntent();
        // 获得起点地址
        startAddress = intent.getStringExtra("startAddress");
        // 获得终点地址
        endAddress = intent.getStringExtra("endAddress");
        // 获得当前的城市
        currentCity = intent.getStringExtra("currentCity");
        // 获得终点的城市
        endCity = intent.getStringExtra("endCity");
        // 获得起点地址的纬度
        startLatitude = intent.getDoubleExtra("startlatitude", 0);
        // 获得起点地址的经度
        startLongitude = intent.getDoubleExtra("startlongitude", 0);
        // 获得终点地址的纬度
        endLatitude = intent.getDoubleExtra("endLatitude", 0);
        // 获得终点地址的经度
        endLongitude = intent.getDoubleExtra("endLongitude", 0);

        // This listener and the route-plan listener below must be in place before the
        // onRoutePlanClick call at the end of onCreate, or the first result would go unhandled.
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // 注册地图点击事件监听器
        baiduMap.setOnMapClickListener(this);
        // 初始化百度路线规划搜索对象
        routePlanSearch = RoutePlanSearch.newInstance();
        // 注册百度路线规划搜索结果的监听的回调
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        // 准备需要启动的其他地图应用
        buildMapAppList();
        // 其它地图参与导航
        otherMapAppLayout = (RelativeLayout) findViewById(R.id.other_map_app_layout);
        // The entry is shown and made clickable only when at least one map app intent resolved.
        // Otherwise it keeps the visibility set by the layout and gets no click listener.
        if (null != mapAppIntents && mapAppIntents.size() > 0) {
            otherMapAppLayout.setVisibility(View.VISIBLE);
            otherMapAppLayout.setOnClickListener(this);
        }


        // 开始导航按钮
        navigationLayout = (RelativeLayout) findViewById(R.id.navigation_layout);
        // Clicks go to this activity's onClick, which dispatches on the view id.
        navigationLayout.setOnClickListener(this);
        // 各种出行按钮
        driveRoutePlanButton = (Button) findViewById(R.id.drive_routeplan);
        busRoutePlanButton = (Button) findViewById(R.id.bus_routeplan);
        walkRoutePlanButton = (Button) findViewById(R.id.walk_routeplan);
        // 下面两个按钮初始化默认隐藏
        previousStepButton = (ImageView) findViewById(R.id.pre);
        nextStepButton = (ImageView) findViewById(R.id.next);
        // The step buttons stay hidden until showRoute has drawn a route and set stepIndex to 0.
        previousStepButton.setVisibility(View.INVISIBLE);
        nextStepButton.setVisibility(View.INVISIBLE);

        ImageView back = (ImageView) findViewById(R.id.back_routeplan);

        bottomDrawer = (SlidingBottomDrawer) findViewById(R.id.go_here_route_plan_sliding_bottom_drawer);

        routeViewPager = (ViewPager) findViewById(R.id.go_here_viewpager);
        routePlanListView = (GoHereRoutePlanListView) findViewById(R.id.go_here_activity_route_plan_list_view);
        routeListLayout = (RelativeLayout) findViewById(R.id.go_here_rl);

        // 路线提示信息的viewpager滑动事件监听器
        routeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page positions line up with routeLines indexes because showRouteResults builds
                // the pager data from the same list in the same order.
                showRoute(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // 隐藏地图内置的缩放控件
        int childCount = mapView.getChildCount();
        View zoom = null;
        // 开始隐藏
        for (int i = 0; i < childCount; i++) {
            // Looks only at the direct children of the MapView and stops at the first ZoomControls
            // found. If none is found, nothing is hidden.
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        if (zoom != null)
            zoom.setVisibility(View.GONE);


        startAddressEdit = (EditText) findViewById(R.id.start_address);

        // 起点地址 输入框焦点改变事件的监听
        startAddressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Acts only when the text is exactly the translated "myLocation" label. It then
                // swaps the icon between its selected and unselected drawable to match focus. Any
                // other text is left alone.
                EditText editText = (EditText) v;
                SpannableString ss = new SpannableString(LanguageManager.translate("myLocation"));
                if (editText.getEditableText().toString()
                        .equals(LanguageManager.translate("myLocation"))) {
                    Drawable myLocationDrawable = null;
                    if (hasFocus) {
                        myLocationDrawable = getResources().getDrawable(R.drawable.mylocationselected);
                    } else {
                        myLocationDrawable = getResources().getDrawable(R.drawable.mylocationunselected);

                    }

                    myLocationDrawable.setBounds(0, 0, myLocationDrawable.getIntrinsicWidth(),
                            myLocationDrawable.getIntrinsicHeight());
                    locationImageSpan = new ImageSpan(myLocationDrawable);
                    // The image span covers characters 0 to 4 of the label, so those four
                    // characters are drawn as the icon.
                    ss.setSpan(locationImageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startAddressEdit.setText(ss);
                    startAddressEdit
                            .setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });

        // 起点地址 输入框内容改变事件的监听
        startAddressEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // If the user types beside the label, for example the label followed by "a", the
                // text both contains the label and is longer than it. The field is then reset to
                // the bare label with the selected icon. setText calls this method again, but the
                // text length now equals the label length, so the check fails and the recursion
                // stops.
                String text = s.toString();

                if (text.contains(LanguageManager.translate("myLocation")) && text.length() > LanguageManager.translate("myLocation").length()) {

                    SpannableString ss = new SpannableString(LanguageManager.translate("myLocation"));

                    Drawable myLocationDrawable = getResources().getDrawable(R.drawable.mylocationselected);

                    myLocationDrawable.setBounds(0, 0, myLocationDrawable.getIntrinsicWidth(),
                            myLocationDrawable.getIntrinsicHeight());
                    locationImageSpan = new ImageSpan(myLocationDrawable);
                    ss.setSpan(locationImageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startAddressEdit.setText(ss);
                    startAddressEdit
                            .setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });


        endAddressEdit = (EditText) findViewById(R.id.end_address);
        // Only the part before the first "$$" is shown. For example, "Shop$$Floor 2" becomes
        // "Shop". Text without "$$" is shown as is.
        if (endAddress != null && endAddress.contains("$$")) {
            String[] splitAddress = endAddress.split("\\$\\$");
            endAddressEdit.setText(splitAddress[0]);
        }else {
            endAddressEdit.setText(endAddress);
        }

        // 由于线路显示的时候需要区分是哪一种线路的所以在这里定义
        OnClickListener routeTypeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three travel-mode buttons. searchRoute tells them apart
                // by comparing the view.
                onRoutePlanClick(v);
            }
        };

        // 上一步下一步的点击事件
        OnClickListener RoutePlanNodeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared by the previous and next buttons. nodeClick tells them apart by view id.
                nodeClick(v);
            }
        };

        driveRoutePlanButton.setOnClickListener(routeTypeListener);
        busRoutePlanButton.setOnClickListener(routeTypeListener);
        walkRoutePlanButton.setOnClickListener(routeTypeListener);

        previousStepButton.setOnClickListener(RoutePlanNodeListener);
        nextStepButton.setOnClickListener(RoutePlanNodeListener);

        // Unlike back(View) and the back key, this path also plays the exit transition after
        // finishing.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoHereActivity.this.finish();
                ActivityTransitions.applyExitTransition(GoHereActivity.this);
            }
        });
        // Runs the first search in driving mode, which also paints the driving button white.
        onRoutePlanClick(driveRoutePlanButton);

        // When no external storage path is available, the navigation engine's init is never
        // called.
        if (prepareNaviDir()) {
            // 初始化百度导航引擎
            initBaiduNavi();
        }

    }

    /**
     * 根据所点击的出行方式按钮查询起点到终点的路线
     *
     * @param v 被点击的出行方式按钮
     */
    void onRoutePlanClick(View v) {
        // Drops the current selection and hides the step buttons before a new search, so stepping
        // can't act on the previous mode's route while the new result is pending.
        selectedRouteLine = null;
        previousStepButton.setVisibility(View.INVISIBLE);
        nextStepButton.setVisibility(View.INVISIBLE);

        // Removes the previous route overlay and any open info window.
        baiduMap.clear();

        // 当所选起点是当前位置时
        if (startAddressEdit.getText().toString().equals(LanguageManager.translate("myLocation"))) {
            // The search nodes are built only from the coordinate extras, so text typed into the
            // address fields does not change what is searched.
            searchRoute(v, PlanNode.withLocation(
                    new LatLng(startLatitude, startLongitude)),
                    PlanNode.withLocation(new LatLng(endLatitude, endLongitude)));

        } else {//当所选起点不是当前位置时
            searchRoute(v, PlanNode.withLocation(
                    new LatLng(startLatitude, startLongitude)),
                    PlanNode.withLocation(new LatLng(endLatitude, endLongitude)));
        }
    }

    /**
     * 按出行方式发起路线搜索并切换按钮背景
     *
     * @param v             被点击的出行方式按钮
     * @param startPlanNode 起点
     * @param endPlanNode   终点
     */
    private void searchRoute(View v, PlanNode startPlanNode,
                             PlanNode endPlanNode) {
        // 线路的查询类型
        if (driveRoutePlanButton.equals(v)) {
            // The result arrives in onGetDrivingRouteResult. The chosen mode's button turns white
            // and the other two turn gray.
            routePlanSearch
                    .drivingSearch((new DrivingRoutePlanOption()).from(
                            startPlanNode).to(endPlanNode));

            driveRoutePlanButton
                    .setBackgroundResource(R.drawable.icon_route_car_white);
            busRoutePlanButton
                    .setBackgroundResource(R.drawable.icon_route_bus_gray);
            walkRoutePlanButton
                    .setBackgroundResource(R.drawable.icon_route_foot_gray);
        } else if (busRoutePlanButton.equals(v)) {

            // A transit search needs a city. Without one, only a toast is shown, with no search
            // and no change to the button backgrounds.
            if (currentCity == null) {
                ToastUtils.showToast(GoHereActivity.this, LanguageManager.translate("noCityUnableToSearchBusRoutes"));
            } else {

                routePlanSearch
                        .transitSearch((new TransitRoutePlanOption())
                                .from(startPlanNode).city(currentCity)
                                .to(endPlanNode));

                driveRoutePlanButton
                        .setBackgroundResource(R.drawable.icon_route_car_gray);
                busRoutePlanButton
                        .setBackgroundResource(R.drawable.icon_route_bus_white);
                walkRoutePlanButton
                        .setBackgroundResource(R.drawable.icon_route_foot_gray);
            }
        } else if (walkRoutePlanButton.equals(v)) {

            // The result arrives in onGetWalkingRouteResult.
            routePlanSearch
                    .walkingSearch((new WalkingRoutePlanOption()).from(
                            startPlanNode).to(endPlanNode));

            driveRoutePlanButton
                    .setBackgroundResource(R.drawable.icon_route_car_gray);
            busRoutePlanButton
                    .setBackgroundResource(R.drawable.icon_route_bus_gray);
            walkRoutePlanButton
                    .setBackgroundResource(R.drawable.icon_route_foot_white);
        }
    }

    /**
     * 上一步下一步按钮的点击事件
     *
     * @param view 被点击的按钮
     */
    public void nodeClick(View view) {

        // Moves stepIndex one step forward or back within selectedRouteLine, centers the map on
        // that step's entrance and opens an info window with its instructions. Nothing happens
        // until showRoute has selected a route.
        LatLng nodeLocation = null;
        String nodeTitle = null;

        if (selectedRouteLine == null || selectedRouteLine.getAllStep() == null) {

            return;
        }

        // Before any route is shown, stepIndex is -1, so the previous button has nothing to go
        // back to.
        if (stepIndex == -1 && view.getId() == R.id.pre) {
            return;
        }

        // 设置节点路线覆盖物
        if (view.getId() == R.id.next) {
            // Clamps at the last step. With 3 steps, stepIndex 2 equals 3 - 1 and returns;
            // stepIndex 1 advances to 2.
            if (stepIndex >= selectedRouteLine.getAllStep().size() - 1) {

                return;
            }
            // 设置节点索引
            stepIndex++;
        } else if (view.getId() == R.id.pre) {
            // Clamps at the first step. Because showRoute starts at 0, the first next press opens
            // step 1, and step 0 only gets an info window when previous returns to it.
            if (stepIndex <= 0) {
                return;
            }
            // 设置节点索引
            stepIndex--;
        }

        // The step class depends on which search produced the route. A step of any other class
        // leaves nodeLocation null and returns below, although stepIndex has already moved.
        Object step = selectedRouteLine.getAllStep().get(stepIndex);
        if (step instanceof DrivingRouteLine.DrivingStep) {
            nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance()
                    .getLocation();
            nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();

        } else if (step instanceof WalkingRouteLine.WalkingStep) {
            nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance()
                    .getLocation();
            nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();

        } else if (step instanceof TransitRouteLine.TransitStep) {
            nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance()
                    .getLocation();
            nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();

        }

        if (nodeLocation == null || nodeTitle == null) {
            return;
        }

        // 显示并更新覆盖物
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
        // The info window is anchored at the step entrance with a vertical offset of 0. Its
        // content is built by buildPopView with the instruction text as the title and an empty
        // body.
        baiduMap.showInfoWindow(new InfoWindow(buildPopView(nodeTitle, ""),
                nodeLocation, 0));

    }

    /**
     * 构建显示在infowindow中的view
     *
     * @param title 标题
     * @param text  内容
     * @return 构建好的view
     */
    private View buildPopView(String title, String text) {
        // Inflates a fresh view on each call. The title row is hidden when the title is null or
        // empty.
        View v = getLayoutInflater().inflate(
                R.layout.common_map_location_popview, null);
        TextView titleText = (TextView) v.findViewById(R.id.marker_title);
        TextView contentText = (TextView) v.findViewById(R.id.marker_text);

        if (title != null && !"".equals(title)) {
            titleText.setText(title);

        } else {
            titleText.setVisibility(View.GONE);
        }

        contentText.setText(text);
        // The body text is set but always hidden, so only the title is visible.
        contentText.setVisibility(View.GONE);

        return v;
    }

    @Override
    protected void onPause() {
        // The MapView is told about each lifecycle change before the superclass handles it.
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
        mapView.onDestroy();
        // Releases the route search object together with the map view when the screen is
        // destroyed.
        routePlanSearch.destroy();

        super.onDestroy();
    }

    /**
     * Finishes without the exit transition that the header back button plays.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen. Every key returns false, so the event is reported as
        // not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * searchRoute never requests mass transit, indoor or biking routes, so these callbacks do
     * nothing.
     */
    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult arg0) {
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult arg0) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Records driving as 0 before anything else, because showRoute casts routeLines entries
        // according to routeType. The drawer is collapsed and the route list hidden until a usable
        // result arrives, so a failed search leaves them hidden.
        routeType = 0;
        bottomDrawer.collapse();
        routeListLayout.setVisibility(View.GONE);
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, LanguageManager.translate("noPlanForDrivingCar"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

            List<DrivingRouteLine> drivingRouteLines = result.getRouteLines();
            // An empty result list shows no toast and leaves the route list hidden.
            if (drivingRouteLines.size() > 0) {

                List<RouteLine> realRouteLines = new ArrayList<RouteLine>(
                        drivingRouteLines);
                showRouteResults(realRouteLines);
            }
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // Records transit as 2. Any error or null result shows the no-plan toast. A null result
        // stops here. An ambiguous address then also shows its own message.
        routeType = 2;
        bottomDrawer.collapse();
        routeListLayout.setVisibility(View.GONE);
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, LanguageManager.translate("noRelevantTakeBusPlan"), Toast.LENGTH_SHORT).show();
        }
        if (result == null) {
            return;
        }
        // Only NO_ERROR with at least one line reaches showRouteResults.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            Toast.makeText(this, LanguageManager.translate("startingOrPassingPointIsAmbiguous"), Toast.LENGTH_SHORT).show();
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<TransitRouteLine> transitRouteLines = result.getRouteLines();
            if (result.getRouteLines().size() > 0) {

                List<RouteLine> realRouteLines = new ArrayList<RouteLine>(
                        transitRouteLines);
                showRouteResults(realRouteLines);
            }
        }
    }

    /**
     * 格式化时间
     *
     * @param duration 时间值,单位是s
     * @return 格式化后的时间
     */
    private String formatDuration(int duration) {
        // Builds hours plus minutes from whole seconds for durations of 60 s or more. 3725 gives
        // hour 1 and minute 2. 125 gives hour 0 and minute 2, shown as 0 hours 2 minutes. 3600
        // gives hour 1 and minute 0, so the minute part is dropped. Zero or negative durations
        // return an empty string.
        String timeString = "";

        if (duration >= 60) { // 超过1min
            int hour = duration / 3600;
            int minute = (duration - hour * 3600) / 60;

            timeString = minute != 0 ? hour
                    + LanguageManager.translate("hourUnit") + minute + LanguageManager.translate("minute") : hour
                    + LanguageManager.translate("hourUnit");
        } else if (duration < 60 && duration > 0) { // 不足1min
            // Any duration from 1 to 59 seconds rounds up to 1 minute, since 59 / 60 is 0, plus 1.
            int minute = duration / 60 + 1;
            timeString = minute + LanguageManager.translate("minutesUnit");
        }

        return timeString;
    }

    /**
     * 格式化距离
     *
     * @param distance 距离值,单位是m
     * @return 格式化后的距离
     */
    private String formatDistance(int distance) {
        // Values above 999 m become kilometres with one decimal, rounded half up: 1250 gives 1.3
        // km and 1000 gives 1.0 km. Values up to 999 keep metres, so 999 gives 999 m.
        BigDecimal de = new BigDecimal(distance);

        return de.compareTo(new BigDecimal(999)) > 0 ? de.divide(new BigDecimal(
                1000), 1, BigDecimal.ROUND_HALF_UP).toString()
                + LanguageManager.translate("km")
                : de + LanguageManager.translate("m");
    }

    /**
     * Replaces the contents of routeLines and routeInfoList with the new result, builds the pager
     * pages and draws the first route. The caller must already have set routeType to match the
     * line class in the list.
     */
    private void showRouteResults(List<RouteLine> routeLineList) {

        // 数据准备
        if (routeInfoList == null) {
            routeInfoList = new ArrayList<Map<String, String>>();
        } else {
            routeInfoList.clear();
        }

        if (routeLines == null) {
            routeLines = new ArrayList<RouteLine>();
        } else {
            routeLines.clear();
        }
        // routeLines is a separate copy owned by this activity, so showRoute and the pager read
        // from it and not from the caller's list.
        routeLines.addAll(routeLineList);

        Map<String, String> map = null;
        // Each route gets one map, holding its formatted time and distance under the keys
        // "transitTime" and "transitDistance". Entry i in routeInfoList therefore describes
        // routeLines entry i.
        for (int i = 0, len = routeLineList.size(); i < len; i++) {
            map = new HashMap<String, String>();
            RouteLine routeLine = routeLineList.get(i);

            String transitTime = formatDuration(routeLine.getDuration());
            String transitDistance = formatDistance(routeLine.getDistance());

            map.put("transitTime", transitTime);
            map.put("transitDistance", transitDistance);

            routeInfoList.add(map);

        }

        routeListLayout.setVisibility(View.VISIBLE);
        // A new adapter is built for each result, so the pager starts from the new data instead of
        // the previous mode's pages.
        routePagerAdapter = new RoutePlanPagerAdapter(this, routeInfoList);
        routeViewPager.setAdapter(routePagerAdapter);
        // Draws route 0 directly, so the first route appears even if the pager raises no
        // page-selected event for it.
        showRoute(0);

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Records walking as 1 before showRouteResults reads it. Failure handling matches the
        // driving callback.
        routeType = 1;
        bottomDrawer.collapse();
        routeListLayout.setVisibility(View.GONE);
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, LanguageManager.translate("noRelatedPlanForWarlk"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

            List<WalkingRouteLine> walkingRouteLines = result.getRouteLines();

            // 数据处理
            if (walkingRouteLines.size() > 0) {
                List<RouteLine> realRouteLines = new ArrayList<RouteLine>(
                        walkingRouteLines);
                showRouteResults(realRouteLines);
            }

        }
    }

    /**
     * The map click listener is registered in onCreate, but a plain map click does nothing, and a
     * POI click returns false.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {

        return false;
    }

    /**
     * 显示路线信息
     *
     * @param index 路线的索引
     */
    private void showRoute(int index) {

        // Builds the overlay class that matches routeType (0 driving, 1 walking, 2 transit) and
        // casts routeLines[index] to it. Any other routeType leaves overlay null, so nothing
        // changes.
        OverlayManager overlay = null;

        // 判断是哪一种类型的路线规划
        switch (routeType) {
            case 0:
                overlay = new DrivingRouteOverlay(baiduMap);
                ((DrivingRouteOverlay) overlay).setData((DrivingRouteLine) routeLines
                        .get(index));
                break;

            case 2:
                overlay = new TransitRouteOverlay(baiduMap);
                ((TransitRouteOverlay) overlay).setData((TransitRouteLine) routeLines
                        .get(index));
                break;

            case 1:
                overlay = new WalkingRouteOverlay(baiduMap);
                ((WalkingRouteOverlay) overlay).setData((WalkingRouteLine) routeLines
                        .get(index));
                break;
            default:
                break;
        }

        if (overlay != null) {
            // This becomes the route that nodeClick steps through.
            selectedRouteLine = routeLines.get(index);
            // Clears the old overlay right before adding the new one, so only one route is ever
            // drawn.
            baiduMap.clear();
            overlay.addToMap();
            // zoomToSpan fits the whole route, and the status update that follows then recenters
            // on the start point.
            overlay.zoomToSpan();

            // 定位到起点位置
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
                    routeLines.get(index).getStarting().getLocation()));

            // The overlay also becomes the marker-click handler for its own markers.
            baiduMap.setOnMarkerClickListener(overlay);

            // Stepping starts at the first step, and the step buttons become usable.
            stepIndex = 0;
            previousStepButton.setVisibility(View.VISIBLE);
            nextStepButton.setVisibility(View.VISIBLE);
            // The adapter is created once and then refilled through setData, keeping the list view
            // bound to the same instance.
            if (routeAdapter == null) {
                routeAdapter = new RouteAdapter(this, routeLines.get(index).getAllStep(),
                        routeType);
                routePlanListView.setAdapter(routeAdapter);
            } else {
                routeAdapter.setData(routeLines.get(index).getAllStep(),
                        routeType);
            }

        }

    }

    /**
     * 使用百度导航从起点导航到终点
     */
    private void startNavigation() {

        // Does nothing until the navigation engine reports that it is initialized.
        if (BaiduNaviManager.isNaviInited()) {
            // BNRoutePlanNode takes longitude before latitude, and the coordinates are marked as
            // Baidu BD09LL.
            BNRoutePlanNode startPoint = new BNRoutePlanNode(startLongitude, startLatitude, startAddress, null,
                    CoordinateType.BD09LL);
            BNRoutePlanNode endPoint = new BNRoutePlanNode(endLongitude, endLatitude, endAddress, null
                    , CoordinateType.BD09LL);

            if (startPoint == null || endPoint == null) {
                return;
            }

            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(startPoint);
            list.add(endPoint);

            // The list order sets start then end. The listener keeps both nodes so they can be
            // passed on to NavigationActivity.
            BaiduNaviManager.getInstance().launchNavigator(this,
                    list, 1, true, new NaviRoutePlanListener(startPoint, endPoint));
        }
    }


    /**
     * 导航回调监听器
     *
     */
    public class NaviRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        // 起点和终点的位置
        private BNRoutePlanNode startNode = null;
        private BNRoutePlanNode endNode = null;
        /**
         * 保存起点和终点
         */
        public NaviRoutePlanListener(BNRoutePlanNode startNode, BNRoutePlanNode endNode) {
            // Holds the nodes passed to launchNavigator so onJumpToNavigator can forward them.
            this.startNode = startNode;
            this.endNode = endNode;
        }

        /**
         * Sends both nodes to NavigationActivity as serializable extras under "sRoutePlanNode" and
         * "eRoutePlanNode", the keys that activity must read.
         */
        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(GoHereActivity.this, NavigationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("sRoutePlanNode", startNode);
            bundle.putSerializable("eRoutePlanNode", endNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * Only a toast is shown. The screen stays on the route plan.
         */
        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(GoHereActivity.this, LanguageManager.translate("routePlan", "fail"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化百度导航引擎
     */
    private void initBaiduNavi() {
        // The engine uses naviDir as its storage root and "VelnoRelNavigation" as its folder
        // name, matching the folder created in prepareNaviDir.
        BaiduNaviManager.getInstance().init(this, naviDir, "VelnoRelNavigation",
                new BaiduNaviManager.NaviInitListener() {

                    @Override
                    public void onAuthResult(int status, String msg) {
                        // Status 0 counts as a successful key check. Any other status logs the
                        // failure together with the message from the engine.
                        if (0 == status) {
                            naviInitMessage = "key校验成功!";
                        } else {
                            naviInitMessage = "key校验失败, " + msg;
                        }

                        Log.i("TAG", naviInitMessage);
                    }

                    @Override
                    public void initSuccess() {
                    }

                    @Override
                    public void initStart() {
                    }

                    @Override
                    public void initFailed() {
                        // Only a toast is shown here. startNavigation checks isNaviInited before
                        // it launches anything.
                        Toast.makeText(GoHereActivity.this,"百度导航引擎初始化失败",Toast.LENGTH_SHORT).show();
                    }
                },
                null,
                null,
                null);
    }

    /**
     * 准备百度导航存放数据的文件夹
     */
    private boolean prepareNaviDir() {

        // Returns false when no external storage path is found or when creating the folder throws.
        // Otherwise it returns true, with naviDir holding the storage root that initBaiduNavi
        // passes to the engine.
        boolean dirCreat = false;

        naviDir = getSdcardPath();
        if (naviDir == null) {
            return dirCreat;
        }

        // The folder name must match the one passed to init in initBaiduNavi.
        File dir = new File(naviDir, "VelnoRelNavigation");
        if (!dir.exists()) {
            try {
                dir.mkdir();

            } catch (Exception e) {
                e.printStackTrace();
                return dirCreat;
            }
        }

        dirCreat = true;

        return dirCreat;
    }

    /**
     * 获得sd卡路径
     *
     * @return sd卡路径，未挂载时为null
     */
    private String getSdcardPath() {
        String sdcardPath = null;

        // Returns null unless external storage is reported as mounted. prepareNaviDir checks for
        // that null.
        boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdcardPath = Environment.getExternalStorageDirectory().toString();
        }

        return sdcardPath;
    }

    @Override
    public void onClick(View v) {// 复写的方法
        // Handles the two layouts registered with this in onCreate. Every click first passes to
        // the superclass.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_layout:
                startNavigation();
                break;
            case R.id.other_map_app_layout:
                ListDialogs.showListDialog(this, LanguageManager.translate("selectAnOpenMode"), mapAppNames, new ListDialogs.ItemSelectListener() {

                    @Override
                    public void onItemSelected(DialogInterface dialog, int which, CharSequence text) {
                        // mapAppNames and mapAppIntents are filled in pairs in buildMapAppList, so
                        // the dialog index selects the matching intent. The intent is checked
                        // again before starting it, so an app that no longer resolves gets a toast
                        // instead of an ActivityNotFoundException.
                        Intent intent = mapAppIntents.get(which);
                        if (isIntentResolvable(intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtils.showToast(GoHereActivity.this, LanguageManager.translate("openFail"));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }



    /**
     * 构建百度地图Intent
     *
     * @return 构建成功的Intent
     */
    private Intent buildBaiduMapIntent() {
        // Builds a map-app direction intent from the start and end coordinates and endAddress. It
        // returns null if no installed app can handle the intent.
        Intent bdIntent = null;

        String naviMode = null;

        switch (routeType) {
            case 0:
                naviMode = "driving";
                break;
            case 1:
                naviMode = "transit";
                break;
            case 2:
                naviMode = "walking";
                break;
            default:
                naviMode = null;
                break;
        }

        // 构建百度地图URI
        StringBuilder bdUriBuilder = new StringBuilder();
        // The origin is labelled with a fixed name and the destination with endAddress. Each pairs
        // its label with latitude,longitude, and src carries this app's package name.
        bdUriBuilder.append("baidumap://map/direction?");
        bdUriBuilder.append("origin=");
        bdUriBuilder.append("name:").append("我的位置")
                .append("|latlng:")
                .append(startLatitude).append(",").append(startLongitude);
        bdUriBuilder.append("&destination=");
        bdUriBuilder.append("name:").append(endAddress)
                .append("|latlng:")
                .append(endLatitude).append(",").append(endLongitude);
        bdUriBuilder.append("&mode=").append(naviMode);
        bdUriBuilder.append("&target=").append("1");
        bdUriBuilder.append("&src=").append(getPackageName());

        Uri bdMapUri = Uri.parse(bdUriBuilder.toString());
        // 构建百度地图Intent
        bdIntent = new Intent(Intent.ACTION_VIEW, bdMapUri);
        // NEW_TASK makes the map app open in its own task.
        bdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 若无百度地图就不要启动百度地图了
        bdIntent = isIntentResolvable(bdIntent) ? bdIntent : null;

        return bdIntent;
    }

    /**
     * 构建高德地图Intent
     *
     * @return 构建成功的Intent
     */
    private Intent buildGaodeMapIntent() {
        // Builds a route intent aimed only at the package named below. It returns null if that
        // package cannot handle it.
        Intent gaodeIntent = null;

        int naviMode = 0;

        switch (routeType) {
            case 0:
                naviMode = 2;
                break;
            case 1:
                naviMode = 4;
                break;
            case 2:
                naviMode = 1;
                break;
            default:
                naviMode = 0;
                break;
        }

        StringBuffer gaodeUri = new StringBuffer();
        gaodeUri.append("androidamap://route?");
        gaodeUri.append("sourceApplication=")
                .append(getString(R.string.app_info_of_application_name));
        gaodeUri.append("&slat=").append(startLatitude);
        gaodeUri.append("&slon=").append(startLongitude);
        gaodeUri.append("&sname=").append("我的位置");
        gaodeUri.append("&dlat=").append(endLatitude);
        gaodeUri.append("&dlon=").append(endLongitude);
        gaodeUri.append("&dname=").append(endAddress);
        gaodeUri.append("&dev=").append(0);
        gaodeUri.append("&m=").append(0);
        gaodeUri.append("&t=").append(naviMode);

        gaodeIntent = new Intent();
        gaodeIntent.setAction(Intent.ACTION_VIEW);
        gaodeIntent.setData(Uri.parse(gaodeUri.toString()));
        // Restricting the intent to one package means resolveActivity finds only that app, even if
        // other apps handle the same URI.
        gaodeIntent.setPackage("com.autonavi.minimap");

        // 若无高德地图就不要启动高德地图了
        gaodeIntent = isIntentResolvable(gaodeIntent) ? gaodeIntent : null;

        return gaodeIntent;
    }

    /**
     * 构建腾讯地图Intent
     *
     * @return 构建成功的Intent
     */
    private Intent buildTencentMapIntent() {
        // Builds a route-plan intent from a URI string. It returns null if the string fails to
        // parse or no app resolves it.
        Intent txIntent = null;

        String naviMode = null;

        switch (routeType) {
            case 0:
                naviMode = "drive";
                break;
            case 1:
                naviMode = "bus";
                break;
            case 2:
                naviMode = "walk";
                break;
            default:
                naviMode = null;
                break;
        }

        StringBuffer txUri = new StringBuffer();
        txUri.append("qqmap://map/routeplan?");
        txUri.append("type=").append(naviMode);
        txUri.append("&fromcoord=").append(startLatitude)
                .append(",").append(startLongitude);
        txUri.append("我的位置");
        txUri.append("&dlat=");
        txUri.append("&tocoord=").append(endLatitude)
                .append(",").append(endLongitude);
        txUri.append("&to=").append(endAddress);
        txUri.append("&policy=").append("1");
        txUri.append("&referer=").append("gth");

        try {
            // On URISyntaxException, txIntent stays null, and the resolvability check below then
            // returns null.
            txIntent = Intent.parseUri(txUri.toString(), 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // 若无腾讯地图就不要启动腾讯地图了
        txIntent = isIntentResolvable(txIntent) ? txIntent : null;

        return txIntent;
    }

    /**
     * 判断Intent是否可以被解析
     *
     * @param intent 要判断的Intent
     * @return true:该Intent能够被成功解析；false:无法解析该Intent
     */
    private boolean isIntentResolvable(Intent intent) {
        // Returns false for null and otherwise asks the package manager whether any activity
        // matches.
        boolean isResolvable = false;

        if (intent == null) {
            return isResolvable;
        }

        if (intent.resolveActivity(getPackageManager()) != null) {
            isResolvable = true;
        }

        return isResolvable;
    }

    /**
     * 构建能够启动手机上地图应用的Intent列表
     */
    private void buildMapAppList() {
        // Adds entries in a fixed order (Baidu, Gaode, Tencent) and only for intents that
        // resolved, keeping names and intents index-aligned. It is called from onCreate before any
        // search result sets routeType, so each builder sees the initial 0 and uses its case-0
        // mode.
        Intent bdMapIntent = buildBaiduMapIntent();
        if (bdMapIntent != null) {
            mapAppNames.add(LanguageManager.translate("BaiduMap"));
            mapAppIntents.add(bdMapIntent);
        }

        Intent gdMapIntent = buildGaodeMapIntent();
        if (gdMapIntent != null) {
            mapAppNames.add(LanguageManager.translate("GaodeMap"));
            mapAppIntents.add(gdMapIntent);
        }

        Intent txMapIntent = buildTencentMapIntent();
        if (txMapIntent != null) {
            mapAppNames.add(LanguageManager.translate("TencentMap"));
            mapAppIntents.add(txMapIntent);
        }
    }


}
