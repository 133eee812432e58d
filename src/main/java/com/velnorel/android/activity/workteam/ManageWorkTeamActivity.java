package com.velnorel.android.activity.workteam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.LogUtils;

import java.util.ArrayList;

/**
 * Screen for one work team: the team creator gets invite, rename, delete and member removal, while
 * any other user gets quit and set-primary.
 */
public class ManageWorkTeamActivity extends BaseActivity {

	private ImageView backButton;
	ListView memberListView;
	private String workTeamName;
	String workTeamId;
	private String teamCreator;
	WorkTeam workTeam;

	EditText nameEditText;

	ArrayList<String> memberNames;
	ArrayList<String> memberIds;
	ArrayList<String> memberPhones;
	SimpleAdapter memberAdapter;

	ArrayList<String> selectedNames;

	private LinearLayout ownerPanel;
	private LinearLayout memberPanel;

	private Button joinButton;
	private Button renameButton;
	private Button deleteButton;
	private Button quitButton;
	private Button inviteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manage_work_team);
		
		backButton = (ImageView)findViewById(R.id.imageView_manage_work_team_back);
		memberListView = (ListView)findViewById(R.id.listView_manage_work_team_members);
		ownerPanel = (LinearLayout)findViewById(R.id.opwner_panel);
		memberPanel = (LinearLayout)findViewById(R.id.member_panel);
		joinButton = (Button)findViewById(R.id.button_member_join);
		renameButton = (Button)findViewById(R.id.button_owner_rename);
		deleteButton = (Button)findViewById(R.id.button_owner_delete);
		quitButton = (Button)findViewById(R.id.button_member_quit);
		inviteButton = (Button)findViewById(R.id.button_owner_invite);
		
		com.teldarel.font.IconDrawable faBack = new com.teldarel.font.IconDrawable(this, com.teldarel.font.IconFonts.IconGlyph.fa_long_arrow_left);
		faBack.setColorRes(R.color.bar_color).setSize(32).setAlpha(222);
		backButton.setImageDrawable(faBack);
    	
		/** Get work team information from the pass in Intent*/
		Intent intent = this.getIntent();
		// The extras bundle must carry these keys; a missing "teamCreator" leaves null here and
		// the role check below throws.
		workTeamName = intent.getExtras().getString("workTeamName");
		workTeamId= intent.getExtras().getString("workTeamId");
		teamCreator = intent.getExtras().getString("teamCreator");
		workTeam = (WorkTeam)intent.getExtras().get("workTeam");
		LogUtils.debug("intent", ""+workTeam);

		// The member request starts before the listeners are attached, so the result can arrive
		// while buttons are still being wired.
		loadMembers();

		/** Based on the role of current user - creator of team or member, set different buttons */
		if (teamCreator.equals(WiseApplication.getCurrentUserId())) {
			/** Current user is team creator */
			memberPanel.setVisibility(View.VISIBLE);
			// Panel visibility is taken as written: creators get memberPanel visible and
			// ownerPanel hidden, and members get the reverse.
			ownerPanel.setVisibility(View.INVISIBLE);
			
			/** Set work team creator's listeners to buttons */
			inviteButton.setOnClickListener(new InviteClickListener(this));
			deleteButton.setOnClickListener(new DeleteTeamClickListener(this));

			/** When clicked, allows user to change the work team's name */
			renameButton.setOnClickListener(new RenameClickListener(this));

			/** Allow user to remove members from the work team */
			memberListView.setOnItemClickListener(new MemberItemClickListener(this));
		} else {
			/** Current user is only a team member */
			memberPanel.setVisibility(View.INVISIBLE);
			ownerPanel.setVisibility(View.VISIBLE);
			
			/** Set work team member's listeners to buttons */
			quitButton.setOnClickListener(new QuitClickListener(this));
			joinButton.setOnClickListener(new SetPrimaryClickListener(this));
		}
		
		backButton.setOnClickListener(new BackClickListener(this));
	}

	/**
	 * 	Set current work team as the primary team which is currently interacted.
	 * 
	 * @param workTeamID The unique id of the work team to be set as a primary work team
	 */
	public void setPrimaryWorkTeam(String workTeamID){
		// Each call builds fresh params, so no earlier request's values carry over.
		RequestParams params = new RequestParams();
		params.put("workTeamId", workTeamID);
		ApiClient.request("mobileCS/setPrimaryWorkTeam", params, new SetPrimaryCallback(this));
	}

	/**
	 * Request deletion of the work team
	 * @param workTeamID The unique id of the work team to be deleted
	 */
	public void deleteWorkTeam(String workTeamID){
		RequestParams params = new RequestParams();
		params.put("workTeamId", workTeamID);
		ApiClient.request("mobileCS/deleteWorkTeam", params, new DeleteWorkTeamCallback(this));
	}

	/**
	 *  Show a Dialog to allow user to enter a new name for the work team
	 */
	protected void showRenameDialog() {
		// A team search with an empty keyword is sent before the dialog opens; its result is
		// handled by SearchWorkTeamCallback, separately from the rename itself.
		RequestParams params = new RequestParams();
		params.put("keyword", "");
		ApiClient.request("mobileCS/searchWorkTeam", params, new SearchWorkTeamCallback(this));
		/** Inflate the dialog's input view */
		LayoutInflater inflater = LayoutInflater.from(ManageWorkTeamActivity.this);
		final View textEntryView = inflater.inflate(R.layout.alert_dialog_text_entry_vm,null);
		nameEditText = (EditText) textEntryView.findViewById(R.id.editText_rename);
		// The field starts with the name passed in the Intent, which is not updated by this method
		// after a rename.
		nameEditText.setText(workTeamName);

		/** 
		 * Build a Dialog with title, input field and 2 buttons
		 */
		RenameConfirmListener confirmListener = new RenameConfirmListener(this);

		// setButton and setButton2 fill the positive and negative slots, so confirm and cancel go
		// to different listeners.
		AlertDialog dialog = new AlertDialog.Builder(ManageWorkTeamActivity.this).create();
		dialog.setTitle("重命名");
		dialog.setView(textEntryView);
		dialog.setButton("确定", confirmListener);
		dialog.setButton2("取消",
				new RenameCancelListener(this));
		dialog.show();
	}

	/**
	 * Call the API layer's method to quit from an existing work team
	 */
	protected void quitWorkTeam() {
		RequestParams params = new RequestParams();
		// Uses the team id field from the Intent rather than a parameter, unlike
		// setPrimaryWorkTeam and deleteWorkTeam.
		params.put("workTeamId", workTeamId);
		ApiClient.request("mobileCS/quitFromWorkTeam", params, new QuitWorkTeamCallback(this));
	}

	private void loadMembers() {

		RequestParams params = new RequestParams();
		params.put("workTeamId", workTeamId);
		ApiClient.request("mobileCS/getUsersOfWorkTeam", params, new LoadMembersCallback(this));
	}
}
