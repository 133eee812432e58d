/*
 * Binds a list of audit-history JSON entries to recycled rows, keeping found views in a view
 * holder stored in each row's tag. For each entry it fills the step summary (previous auditor with
 * a colored state, or the next step's name and comma-joined auditors), the audit time and remark,
 * the visibility of the recall and backward controls, the avatar, the attachment views and the
 * photo grid. The refused flag and the selected backward index are set by the caller and only
 * change how rows look the next time they are bound. An optional hook receives each row partway
 * through binding. Tapping an attachment downloads it behind a lazily created loading dialog and
 * then opens it, while tapping a photo opens a full-size viewer with all of the entry's photo
 * URLs.
 */
package com.velnorel.android.adapter.crm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.widget.multimedia.AttachView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuditFlowHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<JSONObject> mHistoriesList;
	/**
	 * Only checked for null; when it is null, buildAuditFlowResultLayout returns early and the
	 * step summary is left as the recycled row had it.
	 */
	private JSONObject mAuditFlowModel;
	private OnGetViewListener _onGetViewListener;
	/**
	 * One loading dialog shared by every download; it is created on the first progress callback
	 * and dismissed on success or failure.
	 */
	private Dialog progressDialog;

	/**
	 * When true, the backward button may appear on rows other than the last.
	 */
	private boolean _isRefusedState = false;

	/**
	 * Row index whose backward button gets the normal background; -1 means none, and every other
	 * row gets the disabled background.
	 */
	private int isSelectedBackwardIndex = -1;

	public AuditFlowHistoryAdapter(Context context,JSONObject auditFlowModel,
			List<JSONObject> data) {
		this.mContext = context;
		this.mHistoriesList = data;
		this.mAuditFlowModel = auditFlowModel;
	}

	@Override
	public int getCount() {
		return mHistoriesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoriesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isRefusedState() {
		return _isRefusedState;
	}

	public void setIsRefusedState(boolean isRefusedState) {
		this._isRefusedState = isRefusedState;
	}

	public int getSelectedBackwardIndex() {
		return isSelectedBackwardIndex;
	}

	public void setSelectedBackwardIndex(int selectedBackwardIndex) {
		this.isSelectedBackwardIndex = selectedBackwardIndex;
	}

	public OnGetViewListener getOnGetViewListener() {
		return _onGetViewListener;
	}

	public void setOnGetViewListener(OnGetViewListener onGetViewListener) {
		this._onGetViewListener = onGetViewListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.audit_flow_history_item_view, null);
			holder = new ItemViewHolder();
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.audit_flow_history_item_view_item_layout);
			holder.headIv = (ImageView) convertView
					.findViewById(R.id.audit_flow_history_item_view_head);
			holder.approvalContentLayout = (RelativeLayout) convertView
					.findViewById(R.id.audit_flow_history_item_view_approval_content_layout);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.audit_flow_history_item_view_Content);
			holder.createdOnTv = (TextView) convertView
					.findViewById(R.id.audit_flow_history_item_view_CreatedOn);
			holder.recorveryTv = (TextView) convertView
					.findViewById(R.id.audit_flow_history_item_view_recorvery);
			holder.backwardBtn = (Button) convertView
					.findViewById(R.id.audit_flow_history_item_view_backward);

			holder.attachLayout = (LinearLayout) convertView
					.findViewById(R.id.audit_flow_history_item_view_comment_attach_gridview);
			holder.photoGridView = (GridView) convertView
					.findViewById(R.id.audit_flow_history_item_view_comment_photo_gridview);
			holder.prevStepLayout = (LinearLayout) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_prev_step_layout);
			holder.prevStepText = (TextView) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_previous_step_text);
			holder.prevStepAuditersName = (TextView) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_previous_step_auditers_name);
			holder.prevStepState = (TextView) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_previous_step_state);
			holder.nextStepLayout = (LinearLayout) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_next_step_layout);
			holder.flowStepName = (TextView) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_flow_step_name);
			holder.auditersName = (TextView) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_auditers_name);
			holder.nextAuditState = (TextView) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_next_audit_state);
			holder.oneText = (TextView) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_one_text);
			holder.twoText = (TextView) convertView
					.findViewById(R.id.audit_flow_item_result_approval_step_laout_two_text);

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Any JSON error stops binding this row partway, so a recycled row can keep the previous
		// entry's values for everything not yet set.
		try {
			JSONObject history = mHistoriesList.get(position);
			buildAuditFlowResultLayout(holder, history, mAuditFlowModel);
			// Text is set from the key when present and cleared otherwise, so a reused row with no
			// auditOn or remark shows no text for it.
			if (!history.isNull("auditOn")) {
				holder.createdOnTv.setText(history.getString("auditOn"));
			} else {
				holder.createdOnTv.setText("");
			}
			if (!history.isNull("remark")) {
				holder.contentTv.setText(history.getString("remark"));
			} else {
				holder.contentTv.setText("");
			}

			// The hook runs after the time and remark are set but before the control, avatar and
			// media logic, so any change it makes to those views may be overwritten below.
			if (this._onGetViewListener != null) {
				this._onGetViewListener.onGetView(position, convertView,
						parent, history);
			}

			// 相关属性的获取
			if (!history.isNull("backward") && !history.isNull("recorvery")) {
				boolean backward = history.getBoolean("backward");
				String recorvery = history.getString("recorvery");
				String strAuditerUserId = "";
				if (!history.isNull("auditer")) {
					strAuditerUserId = history.getJSONObject("auditer")
							.getString("userId");
				}

				int maxPosition = getCount() - 1;

				// 设置只有最后一个提交人才可以撤回，其他的都不能
				// 想要可以撤回，要满足三个条件，
				// 1 ，backward=否的 recorvery =是的。 （backward是否进入该流程的标志(没有后退的)，recorvery：该记录是否可以撤回）
				// 2， 是最后一个Item。
				// 3 ，提交人userId等于本人的userId
				if (!backward && recorvery.equals("1")
						&& position == maxPosition
						&& strAuditerUserId.equals(WiseApplication.getUserId())) {
					holder.recorveryTv.setVisibility(View.VISIBLE);
				} else {
					holder.recorveryTv.setVisibility(View.INVISIBLE);
				}

				// 设置后退按钮是否显示，前提是工作流是被拒绝状态的
				// 要是被拒绝的状态则在重新提交的基础上才有可能后退
				// backward： 进入是否是该流程的标志（该状态没有后退）
				if (_isRefusedState && !backward && position != maxPosition) {
					holder.backwardBtn.setVisibility(View.VISIBLE);
				} else {
					holder.backwardBtn.setVisibility(View.INVISIBLE);
				}
			}
			// The background is refreshed on every bind, so changing the selected index takes
			// effect on the rows that are bound afterwards.
			if (this.isSelectedBackwardIndex >= 0) {
				if (this.isSelectedBackwardIndex == position) {
					holder.backwardBtn.setBackgroundResource(R.drawable.blue_normal);
				} else {
					holder.backwardBtn.setBackgroundResource(R.drawable.blue_disabled);
				}
			} else {
				holder.backwardBtn.setBackgroundResource(R.drawable.blue_disabled);
			}

			// 头像
			String headurl = "";
			// A missing auditer or an empty pic value falls back to the default avatar.
			if (!history.isNull("auditer")) {
				headurl = history.getJSONObject("auditer").getString("pic");
			}
			if (!headurl.equals("")) {
				showAvatarImg(headurl, holder.headIv);
			} else {
				holder.headIv.setImageResource(R.drawable.default_avatar);
			}

			// 多个附件
			if (!history.isNull("attachments")
					&& !"".equals(history.getString("attachments"))) {
				holder.attachLayout.setVisibility(View.VISIBLE);
				showMultipleAttach(
						history.getString("attachments").split(
								FileTransfer.tripleBarPattern),
						holder.attachLayout);
			} else {
				holder.attachLayout.setVisibility(View.GONE);
			}
			// 多个图片
			if (!history.isNull("photos")
					&& !"".equals(history.getString("photos"))) {
				holder.photoGridView.setVisibility(View.VISIBLE);
				showMultiplePhoto(
						history.getString("photos").split(
								FileTransfer.tripleBarPattern), holder.photoGridView);
			} else {
				holder.photoGridView.setVisibility(View.GONE);
			}

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private void buildAuditFlowResultLayout(ItemViewHolder holder,
			JSONObject history, JSONObject auditFlowItem) {

		try {
			if (history == null)
				return;
			if (auditFlowItem == null)
				return;

			// An entry with no auditState is treated as state 4.
			int auditState = 4;// 默认为4：等待提交状态

			if (!history.isNull("auditState")) {
				auditState = history.getInt("auditState");
			}

			String previousAuditersName = "";
			if (!history.isNull("auditer")) {
				previousAuditersName = history.getJSONObject("auditer")
						.getString("userName");
			}

			String nextAuditersName = "";
			// Names are joined with commas and the trailing comma is cut; for example, users A and
			// B give "A,B", while an empty array leaves "" and the else branch below is used.
			if (!history.isNull("nextAuditers")) {// 有下一步审核人。。自然有下一步审核了
				JSONArray nextAuditers = history.getJSONArray("nextAuditers");

				List<JSONObject> listMaps = JsonUtils.toJsonObjectList(nextAuditers);
				for (JSONObject maps : listMaps) {
					nextAuditersName += maps.get("userName") + ",";
				}
				if (nextAuditersName.length() > 0) {
					nextAuditersName = nextAuditersName.substring(0,
							nextAuditersName.length() - 1);
				}

			}

			holder.approvalContentLayout.setVisibility(View.VISIBLE);
			// 已提交、同意、转审、复议、及时保留状态下，
			// 如果有下一个审核人，那也就证明还没有到最后审核人，则显示下一步审核信息
			if ((auditState == 0
					|| auditState == 1
					|| auditState == -2
					|| auditState == 3
					|| auditState == 7)
					&& nextAuditersName != null && !"".equals(nextAuditersName)) {
				holder.prevStepLayout.setVisibility(View.VISIBLE);
				holder.prevStepAuditersName.setText(previousAuditersName);

				// Reads the key again; in this branch the state differs from the default 4, so the
				// key was present.
				this.setAuditFlowStateColor(history.getInt("auditState"),
						holder.prevStepState);
				holder.prevStepState.setText(history.getString("auditStateLabel"));

				holder.flowStepName.setVisibility(View.VISIBLE);
				holder.oneText.setVisibility(View.VISIBLE);
				// The "]" prefix and the separate oneText view frame the step name only in this
				// branch; the else branch pads with spaces instead.
				holder.twoText.setText("]" + LanguageManager.translate("auditBy")
						+ "");

				holder.flowStepName.setText(history.getString("nextStepName"));

				holder.auditersName.setText(nextAuditersName);
				holder.nextAuditState.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
				holder.nextAuditState.setText(LanguageManager.translate("toBeAudited"));
			} else {
				holder.prevStepLayout.setVisibility(View.GONE);
				holder.flowStepName.setVisibility(View.GONE);
				holder.oneText.setVisibility(View.GONE);
				holder.twoText.setText(" " + LanguageManager.translate("auditBy")
						+ " ");
				// In state 4 no auditor has acted yet, so the owner placeholder and the
				// waiting-to-submit badge are shown.
				if (auditState == 4) {
					holder.auditersName.setText(LanguageManager
							.translate("owningUser"));
					holder.nextAuditState.setBackgroundResource(R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
					holder.nextAuditState.setText(LanguageManager
							.translate("auditTOSubmit"));
				} else {
					holder.auditersName.setText(previousAuditersName);
					this.setAuditFlowStateColor(
							history.getInt("auditState"), holder.nextAuditState);
					holder.nextAuditState.setText(history.getString("auditStateLabel"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps an audit state to its badge background; an unlisted state keeps whatever background the
	 * view already had, but the 2 dp padding is applied in every case.
	 */
	private void setAuditFlowStateColor(int state, TextView target) {

		switch (state) {
		case 4:
			target.setBackgroundResource(R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
			break;
		case 0:
			target.setBackgroundResource(R.drawable.approval_fragment_item_approval_submitted_bg);
			break;
		case 1:
			target.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
			break;
		case 2:
		case 5:
			target.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
			break;
		case -1:
			target.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
			break;
		case 3:
			target.setBackgroundResource(R.drawable.approval_fragment_item_approval_reconsider_bg);
			break;
		case -2:
			target.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
			break;
		case 7:
			target.setBackgroundResource(R.drawable.approval_fragment_item_approval_timely_reservation_bg);
			break;
		default:

			break;
		}

		int padding = DensityUtils.dip2px(mContext, 2);
		target.setPadding(padding, padding, padding, padding);
	}

	/**
	 * 显示头像(用于审核历史记录)
	 * 
	 * @param avatarUrl
	 * @param iv
	 */
	private void showAvatarImg(String avatarUrl, ImageView iv) {
		if (avatarUrl != null && !"".equals(avatarUrl)) {
			iv.setTag(FileTransfer.encodeFileUrl(avatarUrl));
			ImageLoader.displayImageWithError(mContext, iv, avatarUrl,
					R.drawable.default_avatar, R.drawable.default_avatar);
		} else {
			iv.setImageResource(R.drawable.default_avatar);
		}
	}

	public class ItemViewHolder {

		public RelativeLayout approvalContentLayout;// 内容layout
		public TextView contentTv;// 评论内容：remark
		public TextView createdOnTv;// 评论时间
		public ImageView headIv;// 头像
		public TextView recorveryTv;// 撤回按钮
		public Button backwardBtn;// 退回按钮

		/** 相应的布局 */
		public LinearLayout itemLayout;

		/** 附件 */
		public LinearLayout attachLayout;
		/** 图片 */
		public GridView photoGridView;

		/** 审核阶段通过后相应显示界面布局 */
		public LinearLayout prevStepLayout;// 以前的步骤
		public TextView prevStepText;// 以前层的步骤：文本，加上当前是多少步骤
		public TextView prevStepAuditersName;// 之前步骤的审核人，是否是某人审核了提交的
		public TextView prevStepState;// 之前步骤审核人的审核状态

		public LinearLayout nextStepLayout;// 下一步骤进度及其下一步审核人
		public TextView flowStepName;// 下一步骤名字
		public TextView auditersName;// 下一步审核人名字
		public TextView nextAuditState;// 自动审核的状态
		public TextView oneText;// ]audit符号：有但不显示
		public TextView twoText;// audit符号：显示

	}

	public interface OnGetViewListener {
		void onGetView(int position, View view, ViewGroup parent,
				JSONObject data);
	}

	/**
	 * 用于显示多个附件
	 * 
	 * @param urls
	 * @param attachLayout
	 */
	private void showMultipleAttach(String[] urls, LinearLayout attachLayout) {
		// Recycled rows still hold the previous entry's attachment views, so they are cleared
		// before the new ones are added.
		if (attachLayout != null)
			attachLayout.removeAllViews();// 清空已添加的视图
		for (int i = 0; i < urls.length; i++) {
			AttachView av = new AttachView(mContext);
			av.setAttachUrl(urls[i]);
			av.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is read back from the tapped view, so each click downloads its own
					// attachment.
					setDownLoadAccessory(((AttachView) v).getAttachUrl());
				}
			});
			attachLayout.addView(av);
		}
	}

	/**
	 * 下载附件
	 * 
	 * @param attachUri
	 */
	protected void setDownLoadAccessory(String attachUri) {
		// The dialog appears only once progress is first reported; success dismisses it, clears
		// the field so the next download creates a new one, and then opens the saved file.
		FileTransfer.downloadFile(mContext, attachUri, "tempAttachment", null,
				new BytesCallback() {
					@Override
					public void onSuccess(byte[] responseBytes, String path) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						selectFileOpenMode(path, true);// 选择用的软件打开该文件
					}
				}, new TransferFailureListener() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (progressDialog != null)
							progressDialog.dismiss();

						ToastUtils.showToast(mContext, LanguageManager
								.translate("fileDownloadFailed"));
					}
				}, new TransferProgressListener() {
					@Override
					public void onProgress(int bytesWritten, int totalBytes) {
						if (progressDialog == null)
							progressDialog = DialogUtils.showLoadingAndShow(
									mContext, false);
					}
				}, false, null);

	}

	/**
	 * 打开已下载文件
	 * 
	 * @param url
	 */
	private void selectFileOpenMode(String url, final boolean isOpenOutFile) {
		// 选择用的软件打开该文件
		new FileOpener(mContext).openFile(mContext, url, isOpenOutFile);
	}

	/**
	 * 多个图片
	 * 
	 * @param photoUrls
	 * @param listView
	 */
	private void showMultiplePhoto(final String[] photoUrls, GridView listView) {
		// A new grid adapter is created on each bind, so a recycled grid always shows the current
		// entry's photos.
		listView.setAdapter(new EventListPhotoGridViewAdapter(mContext,
				photoUrls));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { // 跳转到大图浏览界面
				// The viewer receives the full URL array and the tapped index, so it can start at
				// that photo.
				Intent i = new Intent(mContext, EventBigImgsActivity.class);
				i.putExtra("position", position);
				i.putExtra("photoUrls", photoUrls);
				mContext.startActivity(i);
			}
		});
	}
}
