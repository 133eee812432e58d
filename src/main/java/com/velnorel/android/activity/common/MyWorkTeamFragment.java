/*
 * Lists the signed-in user's work teams, with the primary teams placed first. onCreateView
 * inflates the layout and draws the three title icons, onAttach keeps the host activity, and
 * onActivityCreated starts a GET request and wires the click listeners. showTeams turns the
 * returned teams into seven index-aligned lists and gives them to a new adapter. onResume asks for
 * the teams again, so the list is refreshed each time the fragment returns to the screen.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.SlidingMainActivity;
import com.velnorel.android.activity.workteam.WorkTeamFragmentAdapter;
import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyWorkTeamFragment extends Fragment{

	private ImageView menuIcon, moreIcon,searchIcon;

	/**
	 * This list and the six below are parallel: index i of each describes the same team, in the
	 * order showTeams adds them.
	 */
	ArrayList<String> teamNames;
	private ArrayList<String> creatorNames;
    private ArrayList<Double> userCounts;
    private ArrayList<String> descriptions;
    private ArrayList<String> teamIds;
    private ArrayList<String> logoPics;
    private ArrayList<Integer> primaryFlags;
	private ListView teamListView;
	private WorkTeamFragmentAdapter teamAdapter;
	List<WorkTeam> teams;
	LinearLayout emptyView;
	Button leftButton;
	Button rightButton;
	/**
	 * Set in onAttach by casting the host, so hosting this fragment in any other activity type
	 * throws ClassCastException.
	 */
	SlidingMainActivity mainActivity;
	TextView nameView, sizeView,ownerView;
	private TextView titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		View layoutView = inflater.inflate(R.layout.fragment_left_myworkteam, null);
		menuIcon=(ImageView) layoutView.findViewById(R.id.overflow_menu);
		searchIcon=(ImageView) layoutView.findViewById(R.id.search_menu);
		moreIcon=(ImageView) layoutView.findViewById(R.id.more_menu);
		teamListView=(ListView) layoutView.findViewById(R.id.lv_myworkteam);
		emptyView=(LinearLayout) layoutView.findViewById(R.id.layout_empty);
		leftButton=(Button) layoutView.findViewById(R.id.btn_workteam_leftbutton);
		rightButton=(Button) layoutView.findViewById(R.id.btn_workteam_rightbutton);
		titleView=(TextView) layoutView.findViewById(R.id.myworkteam_title_right);
		// Single choice lets the list keep one row checked.
		teamListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		 // Each title icon is a font glyph drawn white at size 32 with alpha 222 of 255; the
		 // application context is used for the drawable rather than the activity.
		 com.teldarel.font.IconDrawable menuDrawable= new com.teldarel.font.IconDrawable(getActivity().getApplicationContext(),com.teldarel.font.IconFonts.IconGlyph.fa_navicon);
		  menuDrawable.setColorRes(R.color.pure_white).setSize(32).setAlpha(222);
		  menuIcon.setImageDrawable(menuDrawable);
		   
		  com.teldarel.font.IconDrawable searchDrawable= new com.teldarel.font.IconDrawable(getActivity().getApplicationContext(),com.teldarel.font.IconFonts.IconGlyph.fa_search);
		  searchDrawable.setColorRes(R.color.pure_white).setSize(32).setAlpha(222);
		  searchIcon.setImageDrawable(searchDrawable);
		  
		  com.teldarel.font.IconDrawable moreDrawable= new com.teldarel.font.IconDrawable(getActivity().getApplicationContext(),com.teldarel.font.IconFonts.IconGlyph.fa_ellipsis_h);
		  moreDrawable.setColorRes(R.color.pure_white).setSize(32).setAlpha(222);
		  moreIcon.setImageDrawable(moreDrawable);
		return layoutView;
	}



	@Override
	public void onAttach(Activity activity) {
		// The activity is stored before the superclass call, so mainActivity is set before
		// anything that super.onAttach may trigger.
		mainActivity=(SlidingMainActivity) activity;
		super.onAttach(activity);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first display both this call and the one in onResume send a request, so the list can
		// be built twice.
		loadTeams();
		moreIcon.setOnClickListener(new MoreClickListener(this));
		menuIcon.setOnClickListener(new MenuClickListener(this));
		searchIcon.setOnClickListener(new SearchClickListener(this));
		teamListView.setOnItemClickListener(new TeamItemClickListener(this));
		titleView.setOnClickListener(new TitleClickListener(this));
	}
	

	//	显示工作组列表
	public void loadTeams(){
		 // Sends no parameters; the server works out the user from the session the ApiClient
		 // carries.
		 ApiClient.get("mobileCS/getWorkTeamsOfUser", null, new TeamsResponseHandler(this));
	}
	
	/**
	 * Makes two passes so that primary teams come first. For example, teams [A id 1 not primary, B
	 * id 2 primary] give the order B, A. The second pass skips ids already added, so a repeated
	 * non-primary id appears once.
	 */
	public void showTeams(List<WorkTeam> workTeams){
		try{
			teamNames=new ArrayList<String>();
	        creatorNames=new ArrayList<String>();
	        userCounts=new ArrayList<Double>();
	        descriptions=new ArrayList<String>();
	        teamIds=new ArrayList<String>();
	        logoPics=new ArrayList<String>();
	        primaryFlags=new ArrayList<Integer>();
	        int i=0;
			for(i=0;i<workTeams.size();i++){
					// Only a flag equal to exactly 1 counts as primary; any other value waits for
					// the second pass.
					if(workTeams.get(i).getIsPrimary()==1){
						teamNames.add(workTeams.get(i).get("teamName").toString());
	                	creatorNames.add(workTeams.get(i).get("createdBy_label").toString());
	                	// userCount must already be a Double in the team's map; any other type
	                	// throws, and the catch below then leaves the previous adapter on screen.
	                	userCounts.add((Double)workTeams.get(i).get("userCount"));
	                	descriptions.add(workTeams.get(i).getDescription());
	                	teamIds.add(workTeams.get(i).get("workTeamId").toString());
	                	logoPics.add(workTeams.get(i).getLogoPic());
	                	primaryFlags.add(workTeams.get(i).getIsPrimary());
					}
			}
			for(i=0;i<workTeams.size();i++){
				// contains scans the whole id list, so this pass costs time proportional to n
				// squared in the number of teams.
				if(!teamIds.contains(workTeams.get(i).get("workTeamId").toString())){
					teamNames.add(workTeams.get(i).get("teamName").toString());
                	creatorNames.add(workTeams.get(i).get("createdBy_label").toString());
                	userCounts.add((Double)workTeams.get(i).get("userCount"));
                	descriptions.add(workTeams.get(i).getDescription());
                	teamIds.add(workTeams.get(i).get("workTeamId").toString());
                	logoPics.add(workTeams.get(i).getLogoPic());
                	primaryFlags.add(workTeams.get(i).getIsPrimary());
				}
			}
			LogUtils.debug("teamName", teamNames+"");
			// A fresh adapter is built on every load, so no row state carries over from the
			// previous list.
			teamAdapter  = new WorkTeamFragmentAdapter(logoPics, teamNames, teamIds, creatorNames, userCounts, descriptions,primaryFlags,mainActivity); 
			teamListView.setAdapter(teamAdapter);
			teamAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onResume() {
		loadTeams();
		// The empty view is hidden on every resume, before the new request has answered.
		emptyView.setVisibility(View.INVISIBLE);
		super.onResume();
	}
	
}
