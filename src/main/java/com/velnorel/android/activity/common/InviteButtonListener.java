package com.velnorel.android.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.velnorel.android.utils.ToastUtils;

/**
 * Invite button of the invite screen: opens the phone's messages with an invitation to register,
 * addressed to the picked numbers.
 */
class InviteButtonListener implements View.OnClickListener {

	private final InviteRegisterActivity activity;

	InviteButtonListener(InviteRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.contactNumbers == null || activity.contactNumbers.isEmpty()) {
			ToastUtils.showToast(activity, "请选择邀请的人");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + TextUtils.join(";", activity.contactNumbers)));
		intent.putExtra("sms_body", "邀请你注册使用沟通汇，一起处理客户和工作。");
		activity.startActivity(intent);
	}
}
