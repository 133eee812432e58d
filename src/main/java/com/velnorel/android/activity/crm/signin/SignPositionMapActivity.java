/*
 * Shows one sign-in or sign-out point on a Baidu map, taking its coordinates, kind and name from
 * the launching intent. onCreate binds the views and the map, then readIntentExtras sets the
 * heading, parses the coordinates and calls addMarker. addMarker drops a marker, centres the map
 * on it and opens an info window labelled with the point name. The map view's pause, resume and
 * destroy follow the activity's own lifecycle.
 */
package com.velnorel.android.activity.crm.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.i18n.LanguageManager;

public class SignPositionMapActivity extends BaseActivity {
    MapView mapView = null;
    
    private LatLng position;
    private double latitude;
    private double longitude;
    
    private String lngLatString;
    private String pointType;
    private String pointName;

    private TextView typeText;
    
    private ImageView backButton;
    
    BaiduMap baiduMap;
    
    private View popView = null;
    private InfoWindow infoWindow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_position_map_activity);
        
        backButton = (ImageView) findViewById(R.id.sign_position_map_activity_back_btn);
        typeText = (TextView) findViewById(R.id.sign_position_map_activity_type);
        mapView = (MapView) findViewById(R.id.sign_position_map_activity_bmapView);
        baiduMap = mapView.getMap();
        this.readIntentExtras();
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
    }
    
    /**
     * Map view lifecycle calls mirror the activity's, so the map pauses, resumes and releases
     * along with it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
    
    private void readIntentExtras(){
        Intent intent = getIntent();
        
        // The lngLat and pointType extras are required, since both are dereferenced below and a
        // missing one throws NullPointerException.
        lngLatString = intent.getStringExtra("lngLat");
        pointType = intent.getStringExtra("pointType");
        pointName = intent.getStringExtra("pointName");
        
        // Only the exact value "signIn" shows the check-in heading; any other type is labelled a
        // check-out point.
        if(pointType.equals("signIn")){
            //签到点
            typeText.setText(LanguageManager.translate("checkInPoint"));
        }else{
            //签退点
            typeText.setText(LanguageManager.translate("checkOutPoint"));
        }
        
        // The first comma-separated part is read as latitude and the second as longitude, so
        // "30.5,114.3" gives latitude 30.5 and longitude 114.3; fewer than two parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] lnglat = lngLatString.split(",");
        latitude = Double.parseDouble(lnglat[0]);
        longitude = Double.parseDouble(lnglat[1]);
        
        position = new LatLng(latitude, longitude);
        
        addMarker();
    }
    
    /**
     * Centres the map on the marker before showing the info window over the same point.
     */
    private void addMarker(){
        OverlayOptions option= new MarkerOptions()
        .position(position)
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding));
        baiduMap.addOverlay(option);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(position);
        baiduMap.setMapStatus(u);
        showInfoWindow(position,pointName);
    }
    
    private void showInfoWindow(LatLng postion,String pointName){
        popView = createPopView(pointName);
        // The popup view is rendered to a bitmap and anchored at the marker position with a
        // vertical offset and no click listener.
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView),
                postion, -47, null);
        baiduMap.showInfoWindow(infoWindow);
    }
    
    private View createPopView(String pointName){
        View view = getLayoutInflater().inflate(
                R.layout.common_map_location_popview, null);

        TextView markerTitle = (TextView) view.findViewById(R.id.marker_title);
        // Only the name line is used; the title line is hidden.
        markerTitle.setVisibility(View.GONE);
        TextView markerText = (TextView) view.findViewById(R.id.marker_text);
        markerText.setText(pointName);
        
        return view;
    }
    
}
