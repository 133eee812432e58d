package com.velnorel.android.activity.workteam;

import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.listview.XListView.XListViewListener;
import com.velnorel.android.model.workteam.SharingHistory;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  An Activity that lists the current user's data sharing history
 *  in an XListView with pull to refresh and load more.
 *
 */
public class ShareLogActivity extends BaseActivity implements XListViewListener {
	
	/** The custom XListView that has inner "pull to refresh" and "add more" functionalities */
	XListView listView;
	/** Custom XListView adapter */
	ShareLogActivityAdapter adapter;
	RequestParams params;
	List<SharingHistory> sharingHistory;
	
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<String> types = new ArrayList<String>();
	ArrayList<String> times = new ArrayList<String>();
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> contents = new ArrayList<String>();
	
	/** Paging of the data loaded from server, starting from the first log */
	int firstResult, maxResults;
	{
		firstResult = 0;
		maxResults = 20;
	}
	private ImageView backButton;
	private ImageView searchButton;
	private ImageView moreButton;
	private Button allButton;
	private Button sentButton;
	private Button receivedButton;
    
    /** Handler used to delay the refresh and load more actions */
    private Handler handler = new Handler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_log);
		
		/** Find and match the views in the layout xml file and java program */
		backButton = (ImageView)findViewById(R.id.imageview_share_log_back);
		searchButton = (ImageView)findViewById(R.id.imageView_share_log_search);
		moreButton = (ImageView)findViewById(R.id.imageView_share_log_morebuttons);
		listView = (XListView)findViewById(R.id.xlistView_share_log);
		allButton = (Button)findViewById(R.id.share_log_showall);
		sentButton =(Button)findViewById(R.id.share_log_showsend);
		receivedButton = (Button)findViewById(R.id.share_log_showreceived);
    	
		// Single choice mode means at most one row is checked at a time.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		com.teldarel.font.IconDrawable faBack = new com.teldarel.font.IconDrawable(this, com.teldarel.font.IconFonts.IconGlyph.fa_long_arrow_left);
		faBack.setColorRes(R.color.bar_color).setSize(32).setAlpha(222);
		backButton.setImageDrawable(faBack);
    	
		com.teldarel.font.IconDrawable faSearch = new com.teldarel.font.IconDrawable(getApplicationContext(), com.teldarel.font.IconFonts.IconGlyph.fa_search);
		faSearch.setColorRes(R.color.bar_color).setSize(32).setAlpha(222);
		searchButton.setImageDrawable(faSearch);
    	
		com.teldarel.font.IconDrawable faMore = new com.teldarel.font.IconDrawable(getApplicationContext(), com.teldarel.font.IconFonts.IconGlyph.fa_ellipsis_h);
		faMore.setColorRes(R.color.bar_color).setSize(32).setAlpha(222);
		moreButton.setImageDrawable(faMore);

		backButton.setOnClickListener(new ShareLogBackListener(this));
		
		/** Load all share logs */
		loadSharingHistory();
		listView.setOnItemClickListener(new ShareLogItemClickListener(this));
	}
	
	/** Set up refresh and load more on the XListView, then load the sharing history */
    private void loadSharingHistory() {
    	
    	/** Enable ListView to have both "pull refresh" and "load more" functions */
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		// The params are kept in a field so refresh and load-more can reuse or change the paging
		// values.
		params = new RequestParams();
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(maxResults));
		
		/** Get sharing logs for current user from the server side */
		ApiClient.request("mobileApp/getMySharingHistory", params, new SharingHistoryCallback(this));
	}
	
    /** Stop refreshing and loading, and show the time of this update */
	final void onLoadComplete () {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The shown refresh time is the time the load completed on this device, not a time sent by
		// the server.
		listView.setRefreshTime(DateFormatUtil.format(new Date()));
	}
	
	@Override
	public void onRefresh() {
		// Refresh and load-more run 2000 ms later on the main thread through the handler, and the
		// runnables keep this activity referenced until they run.
		handler.postDelayed(new RefreshRunnable(this), 2000);
	}
	
	@Override
	public void onLoadMore() {
		handler.postDelayed(new LoadMoreRunnable(this), 2000);
	}
}
