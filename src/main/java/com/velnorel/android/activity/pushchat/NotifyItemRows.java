package com.velnorel.android.activity.pushchat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * What the comment, like and task notification screens share: a list answer read into rows
 * (notify_item_tv + field name: who, what, when, likes, with the sender's avatar), and the activity a row
 * is about opened on its own screen once its type is known.
 */
final class NotifyItemRows {

	interface AvatarLoader {
		void loadAvatar(String avatarUrl, ImageView avatarView);
	}

	private NotifyItemRows() {
	}

	/** The rows of a list answer; an error answer is told and gives no rows. */
	static DynamicListViewJsonEntity parse(Activity activity, String response) {
		DynamicListViewJsonEntity entity = null;
		if (JsonUtils.isErrorResponse(response)) {
			ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
		} else {
			entity = JsonUtils.parseDynamicListView(response);
		}
		if (entity == null) {
			entity = new DynamicListViewJsonEntity();
		}
		if (entity.getData() == null) {
			entity.setData(new ArrayList<Map<String, String>>());
		}
		return entity;
	}

	static DynamicListViewAdapter adapter(Activity activity, DynamicListViewJsonEntity entity,
			final AvatarLoader avatars, ItemClickListener click) {
		DynamicListViewAdapter adapter = new DynamicListViewAdapter(activity, entity, "notify_item_",
				R.layout.notify_item_list_item, null, null, new OnGetViewListener2() {
					@Override
					public void onGetView(int position, View view, ViewGroup parent, Map<String, String> item) {
						avatars.loadAvatar(item.get("myAvatar"), (ImageView) view.findViewById(R.id.notify_item_avatar));
					}
				});
		adapter.setOnItemClickListener(click);
		return adapter;
	}

	/** The answer to the type query of an activity: the activity opens with its system type. */
	static void openActivity(Activity activity, String objectId, String response) {
		DynamicListViewJsonEntity entity = parse(activity, response);
		if (entity.getData().isEmpty()) {
			ToastUtils.showToast(activity, LanguageManager.translate("recordNotExistOrDelete"));
			return;
		}
		open(activity, objectId, entity.getData().get(0).get("systemTypeCode"));
	}

	static void open(Activity activity, String activityId, String systemTypeCode) {
		Intent intent = new Intent(activity, EventViewGraphActivity.class);
		intent.putExtra("activityId", activityId);
		intent.putExtra("systemType", systemTypeCode);
		intent.putExtra("eventMsgParam", "eventMsgParam");
		activity.startActivity(intent);
	}
}
