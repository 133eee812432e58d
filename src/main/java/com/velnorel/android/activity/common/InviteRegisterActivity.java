/*
 * Shows the contacts picked for an SMS invitation, taking their names, numbers and count from the
 * launching intent and again from any result returned with RESULT_OK. onCreate binds the views,
 * sets the hint and fills the labels before attaching the click listeners. Both fill paths
 * overwrite the same three fields, so the latest result replaces the earlier selection instead of
 * adding to it.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.LogUtils;

import java.util.ArrayList;

public class InviteRegisterActivity extends BaseActivity{
	
	private ImageView backIcon;
	private TextView hintView, selectedNamesView;
	private String selectedNames,count;
	/**
	 * Starts as an empty list but is replaced by the intent's extra, which is null when the sender
	 * put no "contactNumbers".
	 */
	ArrayList<String> contactNumbers = new ArrayList<String>();
	private TextView countView;
	private Button inviteButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.activity_invite_register);
	    backIcon=(ImageView) findViewById(R.id.invite_register_back);
	    selectedNamesView=(TextView) findViewById(R.id.title_selected_invited_names);
	    countView=(TextView) findViewById(R.id.tv_totalnum);
	    inviteButton=(Button) findViewById(R.id.title_invite_button);
	    hintView=(TextView) findViewById(R.id.tv_invite_hint);
	    hintView.setText("系统管理员可发送邀请短信，邀请联系人注册使用沟通汇");
	    // Must follow the findViewById calls, because it writes into selectedNamesView and
	    // countView.
	    showSelectedContacts();
	    
	    backIcon.setOnClickListener(new InviteBackClickListener(this));
	    selectedNamesView.setOnClickListener(new SelectedNamesClickListener(this));
	    inviteButton.setOnClickListener(new InviteButtonListener(this));
	}
	
	//显示已经选择了的联系人
	@SuppressWarnings("deprecation")
	private void showSelectedContacts(){
		final Intent intent=getIntent();
		selectedNames=intent.getStringExtra("names");
		contactNumbers=intent.getStringArrayListExtra("contactNumbers");
		LogUtils.debug("contactNumbers", contactNumbers+"");
		count=intent.getStringExtra("count");
		if(selectedNames!=null){
			// Drops the first and last characters, so a bracketed list text such as "[Ann, Bo]"
			// shows as "Ann, Bo"; this needs a value at least two characters long.
			String names=selectedNames.toString().substring(1, selectedNames.length()-1);
			selectedNamesView.setText(names);
		}
		/*随着选择的成员数量的改变，改变底部的总共多少人的文字*/
		 if(count==null){
	     	countView.setText("0人");
	     }
	     else{
	     	countView.setText(count+"人");
	     }
	}
	//选择结果返回时，接受已经选择了的联系人信息
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only resultCode is checked and requestCode is ignored, so a RESULT_OK from any launched
	    // screen is read as a new selection; every other result leaves the current selection
	    // untouched.
	    switch(resultCode) {
	      case Activity.RESULT_OK:
	    	  // Repeats the intent handling of showSelectedContacts on the returned intent,
	    	  // replacing names, numbers and count together.
	    	  selectedNames=intent.getStringExtra("names");
	  		  contactNumbers=intent.getStringArrayListExtra("contactNumbers");
		  		LogUtils.debug("contactNumbers", contactNumbers+"");
	  		  count=intent.getStringExtra("count");
	  		  if(selectedNames!=null){
	  			String names=selectedNames.toString().substring(1, selectedNames.length()-1);
	  		    selectedNamesView.setText(names);
	  		  }
	  		 /*随着选择的成员数量的改变，改变底部的总共多少人的文字*/
	         if(count==null){
	        	countView.setText("0人");
	         }
	         else{
	        	countView.setText(count+"人");
	         }
	        break;
	      default:
	        break;
	    }
	}
}
