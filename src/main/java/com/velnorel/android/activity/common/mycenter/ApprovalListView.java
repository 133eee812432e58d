/*
 * Shows a pull-to-refresh, paged list of approval records fetched from the mobileApp/queryListView
 * endpoint, and routes taps on each row to detail, profile, map, file and status screens.
 * createView sends the first page request and, on success, builds the DynamicListViewAdapter,
 * whose row callback runs bindItemView for every row, and registers the per-control click
 * listeners. onRefresh and onLoadMore both go through loadList, which pages by firstResult and
 * refills or extends dataList. adapter, dataList and jsonEntity are shared by all of these and are
 * only set once createView's first response succeeds, so refresh, load-more and removeRecord need
 * that response first.
 */
package com.velnorel.android.activity.common.mycenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.approval.SendToNextApproverActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.RelateRecordInfo;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.VoiceView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import com.chat.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * List adapter for approval records. It owns the XListView passed in and acts as its refresh and
 * load-more listener.
 */
public class ApprovalListView extends BaseListAdapter {

	/**
	 * Parsed form of the latest list response; createView and each loadList success replace it.
	 */
	private DynamicListViewJsonEntity jsonEntity;
	/**
	 * Created once in createView's success callback; loadList later hands it the updated dataList.
	 */
	protected DynamicListViewAdapter adapter;
	/**
	 * Rows currently shown. loadList clears it on refresh and appends pages to it, and
	 * removeRecord deletes from it.
	 */
	private List<Map<String, String>> dataList;
	/**
	 * Column names joined with "@@@" and sent as fieldNames on every query. bindItemView also
	 * reads keys not listed here, such as myAvatar, sharingAt, attachmentFileSizes, voiceDurations
	 * and the "-value" keys, so those come from the response as returned, and a missing one reads
	 * as null.
	 */
	private String fieldNames = "approvalId@@@accountId@@@contactId@@@approverId@@@content@@@location@@@locationData@@@voiceFileUrl@@@"
			+ "photoFileUrl@@@attachmentFileUrl@@@beginTime@@@endTime@@@travelCity@@@approvalHours@@@approvalAmount@@@"
			+ "commentCount@@@finished@@@sharingCount@@@historyCount@@@tags@@@createdOn@@@createdBy@@@owningUser@@@isPrivate@@@"
			+ "systemTypeCode@@@relateId@@@relateRecordContent";

	/**
	 * Holds the "finished" value of the row bound most recently; bindItemView handles "-1", "0",
	 * "1" and "2".
	 */
	private String finishedState;
	private TextView stateView;
	/**
	 * Replaced on each setIconImage call, so it only refers to the icon of the last row bound.
	 */
	private com.teldarel.font.IconDrawable iconDrawable;
	/**
	 * Built afresh by each showStatusMenu call; the popup callback looks the chosen label up in it
	 * by position.
	 */
	private ArrayList<String> statusOptions;
	/**
	 * Row offset sent with the latest request: 0 for the first page and refreshes, the current row
	 * count for load-more.
	 */
	private int firstResult;
	/**
	 * Compared with the size of each returned page to decide when to show "no more data". It
	 * starts at 20, the same as the first request's maxResults, and loadList sends it as maxResults.
	 */
	private int pageSize = 20;
	/**
	 * Outcome of the most recent comment-privilege check made by the comment click listener.
	 */
	private boolean canComment;
	/**
	 * Created on the first playVoice call, using that tap's icon, and reused for every later clip.
	 */
	private VoicePlayer voicePlayer;
	/**
	 * Replaced on each playVoice call with an animator for the tapped clip's icon, then passed to
	 * the player.
	 */
	private VoiceIconAnimator voicePlaybackHelper;

	/**
	 * Passes "modifiedOn" to the base adapter along with url and key, then sets the list up for
	 * both pull gestures. It registers this object as the XListView listener, so those gestures
	 * reach onRefresh and onLoadMore.
	 */
	public ApprovalListView(Context context, String url, String key,
			XListView listView) {
		super(context, url, key, "modifiedOn", listView);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// Keeps child views inside a row from taking focus ahead of the row itself.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setFastScrollEnabled(true);
		listView.setSelector(R.color.transparent);
		listView.setBackgroundResource(R.color.main_viewgroup_bg);
		listView.setDivider(null);
	}

	@Override
	public View createView() {
		// First page request, from row 0.
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(0));
		firstResult = 0;
		// The literal 20 matches the starting pageSize, which the success branch below compares
		// the page size against.
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", getUrl());
		params.put("fieldNames", fieldNames);
		params.put("criteria", getKey());

		HttpUtils.request("mobileApp/queryListView",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.log("attachment", response);
						// On an error response only a toast is shown, and adapter, dataList and
						// jsonEntity stay unset.
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(response, ""));
						} else {
							// The adapter is built only after a successful response, so adapter
							// and dataList stay null until then. onRefresh, onLoadMore and
							// removeRecord all dereference them.
							jsonEntity = JsonUtils.parseListView(response);
							// Binds each row the adapter produces by passing its view and data map
							// to bindItemView.
							OnGetViewListener2 itemBinder = new OnGetViewListener2() {

								@Override
								public void onGetView(int itemIndex,
										View convertView, ViewGroup parent,
										Map<String, String> mapData) {
									bindItemView(convertView, mapData);
								}
							};
							// Each key in the click-listener map starts with the same
							// "approval_fragment_item_" prefix given here.
							adapter = new DynamicListViewAdapter(getContext(),
									jsonEntity, "approval_fragment_item_",
									R.layout.approval_fragment_item, null,
									null, itemBinder);
							// Must run after the adapter exists, because it finishes by calling
							// adapter.setOnItemControlClickListenerMap.
							initItemClickListeners();
							dataList = jsonEntity.getData();
							getListView().setAdapter(adapter);

							// For example, a first page of 12 rows is fewer than 20, so the footer
							// switches to "no more data" at once.
							if (jsonEntity.getData().size() < pageSize) {
								getListView().showNoMoreData();
							}
						}
					}
				});
		return getListView();
	}

	/**
	 * Fills one row. It looks every child view up again on each call and decides each section's
	 * visibility from the row map. The approval type code picks the type label and which detail,
	 * amount and travel sections appear. Attachment, photo and voice lists are split from
	 * "|||"-joined strings and rebuilt here.
	 */
	private void bindItemView(View convertView, Map<String, String> mapData) {
		ImageView headImage = (ImageView) convertView
				.findViewById(R.id.approval_fragment_item_head_img);
		TextView owningUserText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_OwningUser);
		TextView createdOnText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_createdon_tv);
		TextView approvalTypeText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_type);
		TextView describeText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_describe);
		RelativeLayout detailLayout = (RelativeLayout) convertView
				.findViewById(R.id.approval_fragment_item_approval_detail);

		TextView startDateText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_startdate);
		TextView endDateText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_enddate);
		TextView workingHoursText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_working_hours);
		TextView travelPlaceText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_travel_place);
		TextView travelCostText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_travel_cost);

		LinearLayout expenseLayout = (LinearLayout) convertView
				.findViewById(R.id.approval_fragment_item_approval_expense_layout);
		TextView expenseText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_expense);
		LinearLayout attachLayout = (LinearLayout) convertView
				.findViewById(R.id.approval_fragment_item_attach_gridview);
		TextView quoteAmountText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_quote_amount);

		LinearLayout voiceLayout = (LinearLayout) convertView
				.findViewById(R.id.approval_fragment_item_voice_gridview);

		GridView photoGrid = (GridView) convertView
				.findViewById(R.id.approval_fragment_item_photo_gridview);

		LinearLayout customerLayout = (LinearLayout) convertView
				.findViewById(R.id.approval_fragment_item_customer_layout);
		TextView customerAccountText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_customer_account);
		TextView customerContactText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_customer_contact);
		TextView customerSplitText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_customer_split);
		LinearLayout locationLayout = (LinearLayout) convertView
				.findViewById(R.id.approval_fragment_item_location_layout);
		TextView locationText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_location_tv);
		LinearLayout tagLayout = (LinearLayout) convertView
				.findViewById(R.id.approval_fragment_item_tag_layout);
		TextView tagsText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_tags_tv);
		LinearLayout relateRecordLayout = (LinearLayout) convertView
				.findViewById(R.id.approval_fragment_item_relate_record_layout);
		TextView relateRecordText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_relate_record_tv);
		TextView approverText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approver_tv);
		// stateView is a field and is reassigned on every bind; showStatusMenu points it at the
		// tapped row's state view before writing to it.
		stateView = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_approval_state);
		ImageView moreImage = (ImageView) convertView
				.findViewById(R.id.approval_fragment_item_more_img);
		TextView recordCountText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_record_count);
		TextView historyCountText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_history_count);
		TextView moreCountText = (TextView) convertView
				.findViewById(R.id.approval_fragment_item_more_count);

		final String avatarUrl = mapData.get("myAvatar");
		final String createdOn = mapData.get("createdOn");
		String beginTime = mapData.get("beginTime");
		String endTime = mapData.get("endTime");
		// systemTypeCode must be a numeric string; Integer.parseInt throws NumberFormatException
		// on null or non-numeric text.
		int systemTypeCode = Integer.parseInt(mapData.get("systemTypeCode"));
		String approvalHours = mapData.get("approvalHours");
		String travelCity = mapData.get("travelCity");
		// All three amounts hold the same approvalAmount value. systemTypeCode decides which one
		// appears: travel cost for type 4, expense for type 5, quote amount for types 6 and 7.
		String travelAmount = mapData.get("approvalAmount").toString();
		String quoteAmount = mapData.get("approvalAmount").toString();
		String expenseAmount = mapData.get("approvalAmount").toString();
		// The "|||"-joined URL and size strings go through StringUtils2.removeEdges with "|||" and
		// are later split on FileTransfer.tripleBarField.
		String photoUrls = StringUtils2.removeEdges(mapData.get("photoFileUrl"), "|||");
		String accountId = mapData.get("accountId");
		String contactId = mapData.get("contactId");
		String locationData = mapData.get("location");
		String tags = mapData.get("tags");
		String relateId = mapData.get("relateId-value");
		String relateRecordContent = mapData.get("relateRecordContent");
		String sharingAt = mapData.get("sharingAt");

		String attachmentUrls = StringUtils2.removeEdges(mapData.get("attachmentFileUrl"), "|||");
		String attachmentSizes = StringUtils2.removeEdges(mapData.get("attachmentFileSizes"), "|||");
		String voiceFileUrls = StringUtils2.removeEdges(mapData.get("voiceFileUrl"), "|||");
		String voiceDurations = StringUtils2.removeEdges(mapData.get("voiceDurations"), "|||");

		finishedState = mapData.get("finished");
		owningUserText.setText(mapData.get("owningUser"));
		// createdOn must hold at least 11 characters. The single character at index 10 goes to
		// setFriendlyTime together with the full timestamp.
		if (createdOnText != null) {
			DateUtils.setFriendlyTime(createdOnText, createdOn,
					createdOn.substring(10, 11));
		}
		// Codes 1 to 7 each pick a translated type label; any other code leaves the label's
		// existing text unchanged.
		switch (systemTypeCode) {
		case 1:
			approvalTypeText.setText(LanguageManager.translate("generalApproval"));
			break;
		case 2:
			approvalTypeText.setText(LanguageManager.translate("leaveApproval"));
			break;
		case 3:
			approvalTypeText.setText(LanguageManager.translate("overtimeApproval"));
			break;
		case 4:
			approvalTypeText.setText(LanguageManager.translate("businessTravelApproval"));
			break;
		case 5:
			approvalTypeText.setText(LanguageManager.translate("costApproval"));
			break;
		case 6:
			approvalTypeText.setText(LanguageManager.translate("quoteApproval"));
			break;
		case 7:
			approvalTypeText.setText(LanguageManager.translate("contractApproval"));
			break;
		}
		// Hidden by default; only the type 4 branch below can make it visible again.
		travelCostText.setVisibility(View.GONE);
		describeText.setText(mapData.get("content").trim());
		// Replaces the plain text set just above with an emoji-parsed version that has the shared
		// mentions coloured.
		setHighlightedText(describeText, mapData.get("content"),
				sharingAt);

		// Maps finished to a label and background: "-1" refused, "1" agreed, "0" pending, "2"
		// cancelled. Any other value leaves the state view as it was.
		if (finishedState.equals("-1")) {
			stateView.setText(LanguageManager.translate("auditRefuse"));
			stateView
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
		} else if (finishedState.equals("1")) {
			stateView.setText(LanguageManager.translate("auditAgree"));
			stateView
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
		} else if (finishedState.equals("0")) {
			stateView.setText(LanguageManager.translate("toBeAudited"));
			stateView
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
		} else if (finishedState.equals("2")) {
			stateView.setText(LanguageManager.translate("auditCancelle"));
			stateView
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		}
		// The date-range block only applies to leave (2), overtime (3) and business travel (4).
		// The start and end dates are filled only when both are non-empty, using the character at
		// index 10 of each.
		if (systemTypeCode != 2 && systemTypeCode != 3
				&& systemTypeCode != 4) {
			detailLayout.setVisibility(View.GONE);
		} else {
			if (beginTime != null && !"".equals(beginTime) &&  endTime != null && !"".equals(endTime)) {
				detailLayout.setVisibility(View.VISIBLE);			
				String beginDate = beginTime.substring(10, 11);
				String endDate = endTime.substring(10, 11);
				DateUtils.setFriendlyTime(startDateText, beginTime, beginDate);
				DateUtils.setFriendlyTime(endDateText, endTime, endDate);
			}
			// Leave hours get a "-" prefix and overtime hours a "+" prefix. For example,
			// approvalHours "8" on a leave row shows "-8" followed by the translated hour unit.
			if (systemTypeCode == 2) {
				travelPlaceText.setVisibility(View.GONE);
				travelCostText.setVisibility(View.GONE);
				if (approvalHours != null && !"".equals(approvalHours)) {
					workingHoursText.setVisibility(View.VISIBLE);
					workingHoursText.setText("-" + approvalHours + LanguageManager.translate("hourUnit"));
				} else {
					workingHoursText.setVisibility(View.INVISIBLE);
				}
			} else if (systemTypeCode == 3) {
				travelPlaceText.setVisibility(View.GONE);
				travelCostText.setVisibility(View.GONE);
				if (approvalHours != null && !"".equals(approvalHours)) {
					workingHoursText.setVisibility(View.VISIBLE);
					workingHoursText.setText("+" + approvalHours + LanguageManager.translate("hourUnit"));
				} else {
					workingHoursText.setVisibility(View.INVISIBLE);
				}
			} else if (systemTypeCode == 4) {	
				workingHoursText.setVisibility(View.GONE);
				if (travelCity != null && !"".equals(travelCity) && (travelAmount == null || "".equals(travelAmount))) {
					travelPlaceText.setVisibility(View.VISIBLE);	
					travelPlaceText.setText(travelCity);
				} else if (travelAmount != null && !"".equals(travelAmount) && (travelCity == null || "".equals(travelCity))) {
					travelCostText.setVisibility(View.VISIBLE);	
					// formatMoney groups the integer digits, so an amount of "12500" appears as
					// "12,500" inside the fixed label.
					travelCostText.setText("\u51fa\u5dee\u8d39\u7528: \uffe5" + formatMoney(travelAmount) + " " +LanguageManager.translate("yuan"));
				} else if (travelCity != null && !"".equals(travelCity)
						&& travelAmount != null && !"".equals(travelAmount)) {
					travelPlaceText.setVisibility(View.VISIBLE);		
					travelCostText.setVisibility(View.VISIBLE);	
					travelPlaceText.setText(travelCity);
					travelCostText.setText("\u51fa\u5dee\u8d39\u7528: \uffe5  " + formatMoney(travelAmount) + " " +LanguageManager.translate("yuan"));
				}		
			}
		}
	
		// The expense amount for type 5 is shown raw, without formatMoney grouping.
		if (systemTypeCode == 5
				&& expenseAmount != null && !"".equals(expenseAmount)) {
			expenseLayout.setVisibility(View.VISIBLE);
			expenseText.setText(expenseAmount);
		} else {
			expenseLayout.setVisibility(View.GONE);
		}
		// Attachments are shown only when both the URL list and the size list are non-empty,
		// because addAttachmentViews pairs them by index.
		if (attachmentUrls == null || "".equals(attachmentUrls)
				|| attachmentSizes == null || "".equals(attachmentSizes)) {
			attachLayout.setVisibility(View.GONE);
		} else {
			attachLayout.setVisibility(View.VISIBLE);
			addAttachmentViews(attachmentUrls.split(FileTransfer.tripleBarField),
					attachmentSizes.split(FileTransfer.tripleBarField), attachLayout);
		}
		// Quote and contract approvals show the amount with thousands separators, for example
		// "3000000" as "3,000,000".
		if (systemTypeCode == 6 || systemTypeCode == 7) {
			if (quoteAmount != null && !"".equals(quoteAmount)) {
				quoteAmountText.setVisibility(View.VISIBLE);
				quoteAmountText.setText("\uffe5: " + formatMoney(quoteAmount)+ " " + LanguageManager.translate("yuan"));
			} else {
				quoteAmountText.setVisibility(View.GONE);
			}
		} else {
			quoteAmountText.setVisibility(View.GONE);
		}
		// Shows the account alone, the contact alone, or both with the separator view between
		// them; both empty hides the whole customer block.
		if ((accountId == null || "".equals(accountId))
				&& (contactId == null || "".equals(contactId))) {
			customerLayout.setVisibility(View.GONE);
		} else {
			customerLayout.setVisibility(View.VISIBLE);
			if (accountId != null && !"".equals(accountId)
					&& (contactId == null || "".equals(contactId))) {
				customerAccountText.setVisibility(View.VISIBLE);
				customerContactText.setVisibility(View.GONE);
				customerSplitText.setVisibility(View.GONE);
				customerAccountText.setText(accountId);
			} else if (contactId != null && !"".equals(contactId)
					&& (accountId == null || "".equals(accountId))) {
				customerAccountText.setVisibility(View.GONE);
				customerContactText.setVisibility(View.VISIBLE);
				customerSplitText.setVisibility(View.GONE);
				customerContactText.setText(contactId);
			} else if (contactId != null && !"".equals(contactId)
					&& accountId != null && !"".equals(accountId)) {
				customerAccountText.setVisibility(View.VISIBLE);
				customerContactText.setVisibility(View.VISIBLE);
				customerSplitText.setVisibility(View.VISIBLE);
				customerAccountText.setText(accountId);
				customerContactText.setText(contactId);
			}
		}
		if (locationData != null && !"".equals(locationData)) {
			locationLayout.setVisibility(View.VISIBLE);
			locationText.setText(locationData);
		} else {
			locationLayout.setVisibility(View.GONE);
		}
		if (tags != null && !"".equals(tags)) {
			tagLayout.setVisibility(View.VISIBLE);
			tagsText.setText(tags);
		} else {
			tagLayout.setVisibility(View.GONE);
		}
		// The relate text joins its parts with ":::"; for example "a:::b" is shown as "a - b".
		// relateRecordContent must be non-null whenever relateId is set.
		if (relateId == null || "".equals(relateId)) {
			relateRecordLayout.setVisibility(View.GONE);
		} else {
			relateRecordLayout.setVisibility(View.VISIBLE);	
			relateRecordText.setText(relateRecordContent.replace(":::", " - "));
		}
		approverText.setText(mapData.get("approverId"));
		// The photo grid gets a fresh adapter on each bind, so a recycled row never keeps the
		// previous row's photos.
		if (photoUrls != null && !"".equals(photoUrls)) {
			photoGrid.setVisibility(View.VISIBLE);
			setupPhotoGrid(photoUrls.split(FileTransfer.tripleBarField), photoGrid);
		} else {
			photoGrid.setVisibility(View.GONE);
		}
		// Like attachments, voice clips need both the URL list and the duration list, which are
		// paired by index.
		if (voiceFileUrls == null || "".equals(voiceFileUrls)
				|| voiceDurations == null || "".equals(voiceDurations)) {
			voiceLayout.setVisibility(View.GONE);
		} else {
			voiceLayout.setVisibility(View.VISIBLE);
			addVoiceViews(voiceFileUrls.split(FileTransfer.tripleBarField),
					voiceDurations.split(FileTransfer.tripleBarField), voiceLayout);
		}

		// Draws the share glyph in dark gray at size 24 with alpha 122.
		setIconImage(moreImage, com.teldarel.font.IconFonts.IconGlyph.fa_share_alt, R.color.third_dark_gray,
				24, 122);

		// The record count combines comments and history; for example, 3 comments and 2 history
		// entries show 5. Each of these counts must parse as an int.
		int countInt = Integer.parseInt(mapData.get("commentCount"));
		int historyCount = Integer.parseInt(mapData.get("historyCount"));
		countInt += historyCount;
		setCountText(countInt, recordCountText);
		setCountText(Integer.parseInt(mapData.get("sharingCount")),
				moreCountText);
		setCountText(Integer.parseInt(mapData.get("historyCount")),
				historyCountText);

		loadAvatar(avatarUrl, headImage);
	}

	private void setHighlightedText(TextView tv, String createdText,
			String shareTo) {
		if (shareTo == null || "".equals(shareTo)) {
			SpannableStringBuilder htmlBuilder = EmojiManager.getInstance().parseEmoji(getContext(), tv, createdText);
			tv.setText(htmlBuilder);
			return;
		}
		// start index of each highlighted mention -> mention text
		SparseArray<String> mIndexValue = new SparseArray<String>();
		shareTo = shareTo.replace(",", "").replace(" ", "");
		String[] shareNames = shareTo.split("@");
		Pattern p = Pattern.compile("@(.*?) ");
		Matcher m = p.matcher(createdText);
		while (m.find()) {
			String tmp = m.group(1);
			if (LanguageManager.translate("wholeCompany").equals(tmp)) {
				// indexOf finds the first occurrence only, so a repeated mention colours only its
				// first position.
				int start = createdText.indexOf("@" +LanguageManager.translate("wholeCompany"));
				mIndexValue.put(start, "@" + LanguageManager.translate("wholeCompany") + " ") ;
				continue;
			}
			for (int i = 0; i < shareNames.length; i++) {
				if (shareNames[i].equals(tmp)) {
					// For example, in "hi @a ok" the match "a" gives start 3 and value "@a ", so
					// characters 3 to 6 get coloured, including the trailing space.
					int start = createdText.indexOf("@" + shareNames[i]);
					mIndexValue.put(start, "@" + shareNames[i] + " ");
				}
			}
		}
		SpannableStringBuilder htmlBuilder = EmojiManager.getInstance().parseEmoji(getContext(), tv, createdText);
		for (int i = 0; i < mIndexValue.size(); i++) {
			int start = mIndexValue.keyAt(i);
			String val = mIndexValue.get(start, "");
			// Span positions come from createdText and are applied to the emoji-parsed builder.
			htmlBuilder.setSpan(new ForegroundColorSpan(getContext()
					.getResources().getColor(R.color.home_blue)), start,
					start + val.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tv.setText(htmlBuilder);
	}

	// Inserts thousands separators into the integer part of an amount.
	private String formatMoney(String money) {
		// Only a dot after the first character splits off decimals. Text such as ".5" has mIndex
		// 0, so it is grouped as a whole.
		int mIndex = money.indexOf(".");
		String decimals ="";
		if (mIndex > 0) {
			decimals = money.substring(mIndex, money.length());
			money = money.replace(decimals, "");
		}
		String newString = reverseString(money);
		String midString = "";
		// Groups the reversed digits in threes. For "1234567.89": decimals ".89", reversed
		// "7654321", groups "765,432,1", reversed back "1,234,567", result "1,234,567.89".
		for (int i = 0; i < newString.length(); i++) {
			if ((i * 3 + 3) > newString.length()) {
				midString += newString.substring(i * 3, newString.length()); break;
			}
			midString += (newString.substring(i * 3, i * 3 + 3) + ","); 
		}
		// With a digit count that is a multiple of three, such as "123456", the loop leaves
		// "654,321,"; this strips the trailing comma before reversing back to "123,456".
		if (midString.endsWith(",")) {
			midString = midString.substring(0, midString.length() - 1);
		}
		String finalString = reverseString(midString);
		return finalString + decimals;
	}

	/**
	 * Reverses the string character by character; formatMoney uses it so that grouping can start
	 * at the least significant digit.
	 */
	private String reverseString(String input) {
		char[] array = input.toCharArray();
		StringBuffer sbf = new StringBuffer();
		for (int i = array.length - 1; i >= 0; i--) {
			sbf = sbf.append(array[i]);
		}
		return sbf.toString();
	}

	/**
	 * Clears the container first so that a recycled row does not pile up clips from earlier binds.
	 * voiceDurations needs at least as many entries as voiceUrls, or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void addVoiceViews(String[] voiceUrls, final String[] voiceDurations,
			LinearLayout voiceGrid) {
		if (voiceGrid != null) {
			voiceGrid.removeAllViews();
		}

		for (int i = 0; i < voiceUrls.length; i++) {
			final VoiceView voiceView = new VoiceView(getContext());
			voiceView.setVoiceDuration(voiceDurations[i]);
			voiceView.setVoiceUrl(voiceUrls[i]);		
			voiceView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playVoice(voiceView.getVoiceUrl(), voiceView.getIconImg());
				}
			});
			voiceGrid.addView(voiceView);
		}
	}

	/**
	 * Plays a clip from the "tempVoice" cache when FileCacheUtils finds it there. Otherwise the
	 * clip is downloaded into that cache first and played in the download's success callback.
	 * Download failures and progress are not handled here.
	 */
	private void playVoice(String voiceUrl, ImageView voiceIcon) {
		String voiceFilePath = FileCacheUtils.getExistingFilePath("tempVoice", voiceUrl);

		if (voicePlayer == null) {
			voicePlayer = new VoicePlayer(voiceIcon);
		}

		// A new animator is made on every tap, so the tapped clip's icon animates even though the
		// player was built with the first tapped icon.
		voicePlaybackHelper = new VoiceIconAnimator(voiceIcon);
		
		if (voiceFilePath != null) {
			voicePlayer.startPlayback(voiceFilePath, voicePlaybackHelper);
		} else {
			FileTransfer.downloadFile(getContext(), voiceUrl, "tempVoice", null,
					new BytesCallback() {
						@Override
						public void onSuccess(byte[] fileBytes, String filePath) {
							voicePlayer.startPlayback(filePath, voicePlaybackHelper);
						}
					}, null, null, false, null);
		}
	}

	/**
	 * Tapping a photo opens EventBigImgsActivity with the whole URL array and the tapped position,
	 * so the viewer can start at that image.
	 */
	private void setupPhotoGrid(final String[] photoUrls, GridView photoGrid) {
		photoGrid.setAdapter(new EventListPhotoGridViewAdapter(getContext(),
				photoUrls));
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				Intent intent = new Intent(getContext(), EventBigImgsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("photoUrls", photoUrls);
				getContext().startActivity(intent);
			}
		});
	}

	
	/**
	 * Rebuilds the attachment views for a row, pairing URLs with sizes by index. Each size must
	 * parse as a long, or Long.parseLong throws NumberFormatException.
	 */
	private void addAttachmentViews(final String[] attachmentUrls, String[] _attachmentSizes, LinearLayout attachmentGrid) {
		if (attachmentGrid != null) {
			attachmentGrid.removeAllViews();
		}
		for (int i = 0; i < attachmentUrls.length; i++) {
			AttachView attachmentView = new AttachView(getContext());
			attachmentView.setAttachUrl(attachmentUrls[i]);
			attachmentView.setFileSize(Long.parseLong(_attachmentSizes[i]));
			attachmentView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Reads the URL back from the tapped view rather than capturing the loop
					// index.
					AttachView item = (AttachView)v;
					downloadAttachment(item.getAttachUrl());
				}
			});
			attachmentGrid.addView(attachmentView);
		}
	}

	/**
	 * Downloads into "tempAttachment" and opens the file with deleteAfterOpen set. On failure it
	 * shows a translated toast; progress reports are ignored.
	 */
	private void downloadAttachment(String attachUrl){
		FileTransfer.downloadFile(getContext(), attachUrl, "tempAttachment", null,
				new BytesCallback() {
					@Override
					public void onSuccess(byte[] fileBytes, String filePath) {
						openFile(filePath, true);
					}
				}, new TransferFailureListener() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse,
							Throwable e) {
						ToastUtils.showToast(getContext(), LanguageManager.translate("fileDownloadFailed"));
					}
				}, new TransferProgressListener() {
					@Override
					public void onProgress(int progress,
							int total) {
					}
				}, false, null);
	}
	
	private void openFile(String realPath, boolean deleteAfterOpen) {
		FileOpener fileOpener = new FileOpener(getContext());
		fileOpener.openFile(getContext(), realPath, deleteAfterOpen);
	}

	/**
	 * Builds a font-icon drawable with the given glyph, colour, size and alpha, and sets it on the
	 * image view.
	 */
	private void setIconImage(ImageView signImage, com.teldarel.font.IconFonts.IconGlyph iconcode,
			int colorRes, int sizeDp, int alpha) {
		iconDrawable = new com.teldarel.font.IconDrawable(getContext(), iconcode);
		iconDrawable.setColorRes(colorRes).setSize(sizeDp).setAlpha(alpha);
		signImage.setImageDrawable(iconDrawable);
	}
	
	/**
	 * A non-empty URL is loaded with the default avatar as both placeholder and error image.
	 * Otherwise Picasso loads the default avatar directly, so a recycled row's previous avatar is
	 * replaced.
	 */
	private void loadAvatar(String avatarUrl, ImageView head) {
		if (avatarUrl != null && !"".equals(avatarUrl)) {
			ImageLoader.displayImageWithError(getContext(), head, avatarUrl,
					R.drawable.default_avatar, R.drawable.default_avatar);
		} else {
			Picasso.with(getContext()).load(R.drawable.default_avatar)
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar).into(head);
		}
	}

	private void setCountText(int number, TextView numberTv) {
		numberTv.setText(number + "");
	}

	/**
	 * selectParam tells the detail screen which view to open with, and the comment and sharing
	 * counts are passed along. getContext() must be an Activity, because it is cast to start the
	 * detail screen for a result and to set the slide animation.
	 */
	private void openApprovalDetail(String selectParam, String approvalId, int systemType, Map<String, String> pMapData) {
		Intent openApprovalDetail = new Intent();
		openApprovalDetail.setClass(getContext(), ApprovalDetailActivity.class);
		openApprovalDetail.putExtra("approvalId", approvalId);
		openApprovalDetail.putExtra("approvalType", systemType);
		openApprovalDetail.putExtra("approvalParam", selectParam);
		openApprovalDetail.putExtra("commentCount", pMapData.get("commentCount"));
		openApprovalDetail.putExtra("sharingCount", (pMapData.get("sharingCount")));
		((Activity) getContext()).startActivityForResult(openApprovalDetail,
				1103);
		((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
	}

	/**
	 * Init item click listeners.
	 */
	private void initItemClickListeners() {
		Map<String, ItemClickListener> maps = new HashMap<String, ItemClickListener>();

		ItemClickListener locationClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				// locationData must be "longitude,latitude". For example, "1.5,2.5" sends
				// longitude 1.5 and latitude 2.5 as floats. An empty or null value ignores the
				// tap.
				String mapLocation = itemData.get("locationData");
				String locationText = itemData.get("accountId");
				if (mapLocation == null || mapLocation.equals("")) {
					return;
				} else {
					String longitude = mapLocation.split(",")[0];
					String latitude = mapLocation.split(",")[1];
					Intent intent = new Intent(getContext(), ShowAddressOnMapActivity.class);
					intent.putExtra("longitude", Float.valueOf(longitude));
					intent.putExtra("latitude", Float.valueOf(latitude));
					intent.putExtra("accountName", locationText);
					intent.putExtra("searchType", "CoordinateSearch");
					((Activity) getContext()).startActivity(intent);
					ActivityTransitions.applyTransition((Activity) getContext());
				}
			}
		};
		
		
		ItemClickListener accountClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				// The account id goes in from "accountId-value", and the display name from
				// "accountId", the text bindItemView put on screen.
				String accountIdVsalue = itemData.get("accountId-value");
				String accountName = itemData.get("accountId");

				Intent intent = new Intent(getContext(), AccountHomePageActivity.class);

				intent.putExtra("accountId", accountIdVsalue);
				intent.putExtra("accountName", accountName);
				((Activity) getContext()).startActivity(intent);
				// JUST FOR CHANGE ANIMATION
				ActivityTransitions.applyTransition((Activity)getContext());
			}
		};
		
		ItemClickListener contactClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				String accountIdVsalue = itemData.get("accountId-value");
				String contactIdVsalue = itemData.get("contactId-value");
				String contactName = itemData.get("contactId");
				String accountName = itemData.get("accountId");

				Intent intent = new Intent(getContext(), ContactHomePageActivity.class);

				intent.putExtra("accountId", accountIdVsalue);
				intent.putExtra("accountName", accountName);
				intent.putExtra("contactId", contactIdVsalue);
				intent.putExtra("contactName", contactName);
				((Activity) getContext()).startActivity(intent);
				// JUST FOR CHANGE ANIMATION
				ActivityTransitions.applyTransition((Activity)getContext());
			}
		};
		
		ItemClickListener ownerClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				String ownerId = itemData.get("owningUser-value");
				openUserHomePage(ownerId);
			}
		};
		
		// A tap on the row itself opens the detail screen in its default view.
		ItemClickListener approvalDetailClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				String approvalId = itemData.get("approvalId");
				int systemTypeCode = Integer.parseInt(itemData.get("systemTypeCode"));
				openApprovalDetail("ApprovalDetailMsgParam", approvalId, systemTypeCode, itemData);
			}
		};
		
		
		ItemClickListener approverClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				String approverId = itemData.get("approverId-value");
				openUserHomePage(approverId);
			}
		};

		
		ItemClickListener relateRecordClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				openRelateRecord(itemData);
			}
		};
		
		// Before opening the comment view, asks the server whether the current user holds
		// ALLOW_COMMENT on this approval. The answer is read from the returned map under key 307;
		// if that key is absent, unboxing null throws. Without the privilege, a toast is shown
		// instead.
		ItemClickListener commentClickListener = new ItemClickListener() {
			public void onClick(View view, final Map<String, String> itemData) {
				List<Integer> pCodeList = new ArrayList<Integer>();
			    pCodeList.add(Privileges.ALLOW_COMMENT.getCode());
			    RequestParams params = new RequestParams();		
				params.put("pCodeList", JsonUtils.toJson(pCodeList));
			    params.put("objectId", itemData.get("approvalId"));
			    HttpUtils.request("mobileApp/checkPrivilegesOn",
			    		params, new WiseResponseHandler() {
			 
					@Override
					public void onSuccess(String content) {
						Map<Integer, Boolean> privilegesMap = JsonUtils.fromJson(content, new TypeToken<Map<Integer, Boolean>>(){});
					    canComment = privilegesMap.get(307);
					    if (canComment) {
							String approvalId = itemData.get("approvalId");
							int systemTypeCode = Integer.parseInt(itemData.get("systemTypeCode"));
							openApprovalDetail("approvalCommentParam", approvalId, systemTypeCode, itemData);
					    } else {
					    	Toast.makeText(getContext(), LanguageManager.translate("noPrivilegeOperation"), Toast.LENGTH_SHORT).show();
					    }
					}
			    });
			}
		};
		
		// The history and share counters open the same detail screen, each with its own
		// approvalParam value.
		ItemClickListener historyClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				String approvalId = itemData.get("approvalId");
				int systemTypeCode = Integer.parseInt(itemData.get("systemTypeCode"));
				openApprovalDetail("approvalHistoryParam", approvalId, systemTypeCode, itemData);
			}
		};
		
		ItemClickListener shareClickListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> itemData) {
				String approvalId = itemData.get("approvalId");
				int systemTypeCode = Integer.parseInt(itemData.get("systemTypeCode"));
				openApprovalDetail("approvalShareParam", approvalId, systemTypeCode, itemData);
			}
		};
		
		// Only the current approver may change the status. Finished "1" or "-1" reports the
		// approval as completed, "2" as cancelled, and any other value opens the status menu on
		// the tapped state view.
		ItemClickListener approvalStateClickListener = new ItemClickListener() {
			public void onClick(View view, final Map<String, String> itemData) {				
				final String approvalId = itemData.get("approvalId");
				String currentApprover = itemData.get("approverId-value");
				String myId = WiseApplication.getUserId();
				// approverId-value must be present; calling equals on a null approver throws.
				if (currentApprover.equals(myId)) {
					if (itemData.get("finished").equals("1") || itemData.get("finished").equals("-1")) {
						Toast.makeText(getContext(), LanguageManager.translate("approvalHadBeenCompleted"), Toast.LENGTH_SHORT).show();						
					} else if (itemData.get("finished").equals("2")) {
						Toast.makeText(getContext(), LanguageManager.translate("approvalHadBeenCancelled"), Toast.LENGTH_SHORT).show();
					} else {
						showStatusMenu(approvalId, view);
					}
				} else {
					Toast.makeText(getContext(), LanguageManager.translate("noPrivilegeOperation"), Toast.LENGTH_SHORT).show();
				}
			}
		};

		maps.put("approval_fragment_item_location_layout", locationClickListener);
		maps.put("approval_fragment_item_approver_tv", approverClickListener);
		maps.put("approval_fragment_item_history_layout", historyClickListener);
		maps.put("approval_fragment_item_customer_account", accountClickListener);
		maps.put("approval_fragment_item_customer_contact", contactClickListener);
		maps.put("approval_fragment_item_head_img", ownerClickListener);
		maps.put("approval_fragment_item_record_layout", commentClickListener);
		maps.put("approval_fragment_item_more_layout", shareClickListener);
		maps.put("approval_fragment_item_layout", approvalDetailClickListener);
		maps.put("approval_fragment_item_approval_state", approvalStateClickListener);
		// The relate-record block and its text view share one listener, so a tap on either opens
		// the related record.
		maps.put("approval_fragment_item_relate_record_layout", relateRecordClickListener);
		maps.put("approval_fragment_item_relate_record_tv", relateRecordClickListener);
		adapter.setOnItemControlClickListenerMap(maps);
	}

	/**
	 * Opens MyHomePageActivity for the given user id with the shared transition animation.
	 */
	private void openUserHomePage(String userId) {
		Intent intent = new Intent(getContext(), MyHomePageActivity.class);
		intent.putExtra("userId", userId);
		((Activity) getContext()).startActivity(intent);
		ActivityTransitions.applyTransition((Activity)getContext());
	}
	
	/**
	 * Asks the server what relateId points to and opens the matching screen. No record shows a
	 * toast; otherwise the entity id prefix picks the screen. "002-" opens an account, "003-" a
	 * contact, "004-" an event, "011-" an approval and "027-" a user page. Any other prefix opens
	 * the generic home page for the returned entity name.
	 */
	protected void openRelateRecord(Map<String, String> itemData) {
		final String relateId  = itemData.get("relateId-value");
		RequestParams params = new RequestParams();
		params.put("relateId", relateId);		
		HttpUtils.request("mobileApp/getRelateRecordInfo",
				params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				LogUtils.d("AsyncHttpClient", response);
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(getContext(),
							JsonUtils.getErrorMessage(response, ""));
				} else {
					RelateRecordInfo recordInfo = JsonUtils.fromJson(response, new TypeToken<RelateRecordInfo>() {});		
					if (!recordInfo.getHasRecord()) {
						ToastUtils.showToast(getContext(),
								LanguageManager.translate("recordNotExistOrDelete"));
					} else if (recordInfo.getEntityId().startsWith("002-")) {
						Intent intent = new Intent(getContext(), AccountHomePageActivity.class);
						intent.putExtra("accountId", relateId);
						intent.putExtra("accountName", recordInfo.getAccountName());			
						((Activity) getContext()).startActivity(intent);
						ActivityTransitions.applyTransition((Activity)getContext());
					} else if (recordInfo.getEntityId().startsWith("003-")) {
						Intent intent = new Intent(getContext(), ContactHomePageActivity.class);
						intent.putExtra("accountId", recordInfo.getAccountId());
						intent.putExtra("accountName", recordInfo.getAccountName());						
						intent.putExtra("contactId", relateId);
						intent.putExtra("contactName", recordInfo.getContactName());			
						((Activity) getContext()).startActivity(intent);
						ActivityTransitions.applyTransition((Activity)getContext());
					} else if (recordInfo.getEntityId().startsWith("004-")) {
						Intent intent = new Intent();
						intent.setClass(getContext(), EventViewGraphActivity.class);
						intent.putExtra("activityId", relateId);
						intent.putExtra("systemType", recordInfo.getSystemType());
						intent.putExtra("eventMsgParam", "eventMsgParam");
						((Activity) getContext()).startActivity(intent);
					} else if (recordInfo.getEntityId().startsWith("011-")) {
						Intent intent = new Intent(getContext(), ApprovalDetailActivity.class);
						intent.putExtra("approvalId", relateId);
						intent.putExtra("approvalParam", "ApprovalDetailMsgParam");
						((Activity) getContext()).startActivity(intent);
					} else if (recordInfo.getEntityId().startsWith("027-")) {
						openUserHomePage(relateId);
					} else {
						Intent intent = new Intent((Activity) getContext(), GenericHomePageActivity.class);
						intent.putExtra("entityName", recordInfo.getEntity());
						intent.putExtra("entityId", relateId);
						((Activity) getContext()).startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Offers agree, refuse and reconsider. The choice is matched back by comparing translated
	 * labels, so the three labels must differ. The tapped state view is updated at once, before
	 * SendToNextApproverActivity is started for a result with suggest "agree", "refuse" or "wait".
	 */
	public void showStatusMenu(final String approvalId, View view) {
		statusOptions = new ArrayList<String>();
		statusOptions.add(LanguageManager.translate("approval.status.agree"));
		statusOptions.add(LanguageManager.translate("approval.status.refuse"));
		statusOptions.add(LanguageManager.translate("approval.status.reconsideration"));
		
		// The view passed in must be the row's state TextView, since it is cast here.
		final TextView tappedStateView = (TextView) view;
		QuickActionPopup2.show(view.getContext(), view, statusOptions, null,
				new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						String status = statusOptions.get(position);
						stateView = tappedStateView;
						if (status.equals(LanguageManager.translate("approval.status.agree"))) {
							stateView.setText(LanguageManager.translate("auditAgree"));
							stateView
									.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
							Intent intent = new Intent();
							intent.setClass(getContext(),
									SendToNextApproverActivity.class);
							intent.putExtra("approvalId", approvalId);
							intent.putExtra("suggest", "agree");
							((Activity) getContext()).startActivityForResult(intent,
									2008);
						} else if (status.equals(LanguageManager.translate("approval.status.refuse"))) {
							stateView.setText(LanguageManager.translate("auditRefuse"));
							stateView
									.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);			
							Intent intent = new Intent();
							intent.setClass(getContext(),
									SendToNextApproverActivity.class);
							intent.putExtra("approvalId", approvalId);
							intent.putExtra("suggest", "refuse");
							((Activity) getContext()).startActivityForResult(intent,
									2008);
						} else if (status.equals(LanguageManager.translate("approval.status.reconsideration"))) {
							stateView.setText(LanguageManager.translate("toBeAudited"));
							stateView
									.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);							
							Intent intent = new Intent();
							intent.setClass(getContext(),
									SendToNextApproverActivity.class);
							intent.putExtra("approvalId", approvalId);
							intent.putExtra("suggest", "wait");
							((Activity) getContext()).startActivityForResult(intent,
									2008);		
						}
					}
				});
	}
	
	@Override
	public void onRefresh() {
		loadList(false);
	}

	@Override
	public void onLoadMore() {
		loadList(true);
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current time,
	 * formatted by DateUtils2.formatMinute.
	 */
	private void stopLoading() {
		getListView().stopRefresh();
		getListView().stopLoadMore();
		getListView().setRefreshTime(
				DateUtils2.formatMinute(new java.util.Date()));
	}

	/**
	 * A refresh starts again from row 0 and replaces the list; a load more starts after the rows
	 * already shown. pageSize is sent as maxResults and is also the threshold for showing "no more data".
	 */
	private void loadList(final boolean isLoadMore) {
		if (isLoadMore) {
			// For example, with 20 rows held, the next request starts at firstResult 20.
			firstResult = dataList.size();
		} else {
			firstResult = 0;
		}

		RequestParams params = new RequestParams();
		// firstResult is set above from the load type.
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(pageSize));
		params.put("entityName", getUrl());
		params.put("fieldNames", fieldNames);
		params.put("criteria", getKey());

		HttpUtils.request("mobileApp/queryListView",
				params, new WiseResponseHandler() {
					// All handling happens in this byte-array callback; the body is decoded with
					// new String(byte[]) using the platform default charset. The String overload
					// below does nothing.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] errorResponse) {
						if (JsonUtils.hasError(new String(errorResponse))) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(new String(errorResponse), ""));
						} else {
							jsonEntity = JsonUtils
									.parseListView(new String(errorResponse));
							if (!isLoadMore) {
								// A refresh empties the shared list only after a successful
								// response, so an error leaves the old rows on screen.
								dataList.clear();
							}
							if (jsonEntity.getData().size() == 0) {
								ToastUtils.showToast(getContext(),
										LanguageManager.translate("noMore"));
							} else {
								// New rows are appended to the list the adapter already holds. A
								// page with no rows shows a toast and adds nothing.
								dataList.addAll(jsonEntity.getData());
							}
							// The adapter is given the list again and the indicators are stopped
							// after every non-error response, including empty pages.
							adapter.setNewData(dataList);
							stopLoading();
							// For example, a load-more returning 7 rows is fewer than pageSize 20,
							// so the footer shows "no more data".
							if (jsonEntity.getData().size() < pageSize) {
								getListView().showNoMoreData();
							}
						}
					}

					@Override
					public void onSuccess(String dataString) {
					}
                });
	}
	
	// Removes the approval with the given id from the list.
	@Override
	public void removeRecord(String approvalId) {
		// Calls the base implementation first, then removes the first row whose approvalId
		// matches. It stops right after the removal, because continuing the for-each after
		// changing the list would throw ConcurrentModificationException.
		super.removeRecord(approvalId);
		int count = 0;
		for (Map<String, String> approvalMap: dataList) {
			if (approvalId.equals(approvalMap.get("approvalId"))) {
				dataList.remove(count);
				adapter.notifyDataSetChanged();
				break;
			}
			count++;
		}
	}
}
