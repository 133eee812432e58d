/*
 * Composer toolbar: a row of up to six buttons, a one-pixel divider, and three 180 dp panels
 * placed at the same spot below the divider: voice recording, an emoji picker and an icon grid for
 * overflow buttons. Every button carries an event constant as its tag, and onClick switches on
 * that tag. Depending on the tag it shows one panel and hides the others, forwards the click to
 * ToolbarListener, or opens a popup that picks a visibility mode and saves its label in
 * AccountPreferences. Voice results come back from VoiceToolLayout through the RecordingListener
 * methods and are passed on to ToolbarListener.onVoiceRecorded.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.popup.menu.listener.ItemClickListener;
import com.chat.emoji.EmojiWidget;
import com.velnorel.android.R;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.IdGenerator;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.List;

public class WorkToolbar extends RelativeLayout implements View.OnClickListener,
		VoiceToolLayout.RecordingListener {
	private TextView visibilityLabel;
	private EditText inputEditText;
	private AccountPreferences preferenceStore;
	private VoiceToolLayout voiceLayout;
	private EmojiWidget emojiWidget;
	private View moreLayout;
	private ToolbarListener toolbarListener;
	/**
	 * Set by onRecordStart and cleared by onRecordCancel, which VoiceToolLayout calls on every
	 * release of a started recording.
	 */
	private boolean recording;
	private ArrayList<String> visibilityOptions;
	private int entityId;
	private String entityName;
	/**
	 * 0 means default visibility and -1 means visible to all. It starts at 0 and changes only
	 * through the popup.
	 */
	private int visibilityMode;
	private boolean showLocation;
	private boolean showTag; 
	private boolean showPrivate;

	public WorkToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}


	public WorkToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.WorkToolBar);
		// Attribute index 0 is tag, 1 is location and 2 is private, and each defaults to true when
		// the XML omits it. The other constructors skip this step and leave all three flags false,
		// so the private, tag and location buttons are left out.
		showLocation = a.getBoolean(1, true);
		showTag = a.getBoolean(0, true);
		showPrivate = a.getBoolean(2, true);
		a.recycle();
		
		init(context);
	}


	public WorkToolbar(Context context) {
		super(context);
		
		init(context);
	}


	private void init(Context context) {
		this.setBackgroundResource(R.color.white);
		preferenceStore = new AccountPreferences(context);
		buildButtons(context);
	}

	/**
	 * Builds the item list in display order, then splits it: the first six items go to the top row
	 * and the rest go to the grid panel.
	 */
	private void buildButtons(Context context) {
		List<ToolItem> items = new ArrayList<WorkToolbar.ToolItem>();
		if(showPrivate) items.add(new ToolItem(true,Event_ACTIVITY_BAR_CLICK_PRIVATE));
		items.add(new ToolItem(R.drawable.iconfont_face, null, null, Event_ACTIVITY_BAR_CLICK_FACE));
		items.add(new ToolItem(R.drawable.iconfont_at, null, null, Event_ACTIVITY_BAR_CLICK_AT));
		items.add(new ToolItem(R.drawable.iconfont_photo, null, null, Event_ACTIVITY_BAR_CLICK_PHOTO));
		items.add(new ToolItem(R.drawable.iconfont_voice, null, null, Event_ACTIVITY_BAR_CLICK_VOICE));
		items.add(new ToolItem(R.drawable.iconfont_attachment, "E226",LanguageManager.translate("attachment"), Event_ACTIVITY_BAR_CLICK_ATTACHMENT));
		if(showTag) items.add(new ToolItem(R.drawable.iconfont_loyalty, "E89A","标签", Event_ACTIVITY_BAR_CLICK_TAG));
		if(showLocation) items.add(new ToolItem(R.drawable.iconfont_location, "E0C8","定位", Event_ACTIVITY_BAR_CLICK_LOCATION));
		// With more than six items, a More button is inserted at index 5 so that it is the last
		// button in the row. With all three flags true, the eight items become nine: private,
		// face, at, photo, voice and more in the row, and attachment, tag and location in the
		// grid. With all flags false, only five items exist, no More button is added, and all of
		// them sit in the row.
		if(items.size()>6)
			items.add(5, new ToolItem(R.drawable.icon_font_more, null, null, Event_ACTIVITY_BAR_CLICK_MORE));

		View tool = buildToolRow(context, items);
		tool.setId(IdGenerator.nextId());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tool.setLayoutParams(params);
		// The margins are set on the params object already attached to the view, so they take
		// effect when the view is added.
		params.rightMargin = dpToPx(5F);
		params.leftMargin = dpToPx(5F);
		params.topMargin = dpToPx(7F);
		params.bottomMargin = dpToPx(5F);
		addView(tool);

		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		// The divider and the panels are positioned with BELOW rules, which is why the row and the
		// line get generated ids.
		lineParams.addRule(RelativeLayout.BELOW, tool.getId());
		View line = new View(context);
		line.setId(IdGenerator.nextId());
		line.setBackgroundColor(Color.parseColor("#CCCCCC"));
		line.setLayoutParams(lineParams);
		addView(line);

		// One params object is shared by all three panels, so they occupy the same area; onClick
		// shows them one at a time.
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dpToPx(180F));
		panelParams.addRule(RelativeLayout.BELOW, line.getId());
		voiceLayout = new VoiceToolLayout(context);
		voiceLayout.setLayoutParams(panelParams);
		voiceLayout.setVisibility(View.GONE);
		// Recording events from the voice panel come back to this toolbar.
		voiceLayout.setOnRecordingListener(this);

		emojiWidget = new EmojiWidget(context);
		emojiWidget.setLayoutParams(panelParams);
		emojiWidget.setVisibility(View.GONE);

		addView(voiceLayout);
		addView(emojiWidget);

		if(items.size()>6){
			moreLayout = buildMoreLayout(context, items);
			moreLayout.setLayoutParams(panelParams);
			moreLayout.setVisibility(View.GONE);
			addView(moreLayout);
		}else{
			// A plain View that is never added to the layout keeps moreLayout non-null for the
			// methods that change or read its visibility.
			moreLayout = new View(context);
		}
		
	}
	
	private View buildMoreLayout(Context context,List<ToolItem> items) {

		
		ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		WorkMoreToolLayout moreTool = new WorkMoreToolLayout(context);
		
		// Starts at index 6, right after the six items buildToolRow places in the row, so each
		// item appears in exactly one place.
		for(int i = 6;i<items.size();i++){
			ToolItem item = items.get(i);
			View view = buildIconTextItem(context,item.getIconValue(),item.getLabel());
			view.setLayoutParams(textViewParams);
			// Grid items carry the same event tags and click handler as the row buttons, so
			// onClick handles both alike.
			view.setTag(item.getId());
			view.setOnClickListener(this);
			moreTool.addView(view);
		}
		
		return moreTool;
	}

	private View buildToolRow(Context context,List<ToolItem> items) {
		// 表情，@，图片，语音,标签
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.2F);
		RelativeLayout.LayoutParams itemImageParams = new RelativeLayout.LayoutParams(
				dpToPx(25F), dpToPx(25F));
		itemImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout linear = new LinearLayout(context);
		int length = Math.min(items.size(),6);
		for(int i = 0;i<length;i++){
			View view = null;
			// The spacer item becomes the visibility dropdown and gets weight 1.2 against 1 for
			// each icon button, making it slightly wider.
			if(items.get(i).isSpacer()){
				view =buildPrivateButton(context);
				view.setLayoutParams(spacerParams);
			}else{
				view = buildIconItem(context,items.get(i).getIconRes(),itemImageParams);
				view.setLayoutParams(itemParams);
			}
			view.setTag(items.get(i).getId());
			view.setOnClickListener(this);
			linear.addView(view);
		}
		return linear;
	}

	/**
	 * Assigns visibilityLabel, so after a rebuild the popup handler updates the label of the
	 * newest button.
	 */
	private View buildPrivateButton(Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundResource(R.drawable.event_activity_private_btn_shape);

		
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		visibilityLabel = new TextView(context);
		// The label needs an id because the arrow is placed to its right and aligned to its
		// bottom.
		visibilityLabel.setId(IdGenerator.nextId());
		visibilityLabel.setSingleLine();
		visibilityLabel.setText(LanguageManager.translate("default"));
		visibilityLabel
				.setTextColor(this.getResources().getColor(R.color.short_white));
		visibilityLabel.setTextSize(14F);
		visibilityLabel.setLayoutParams(labelParams);
		layout.addView(visibilityLabel);

		ImageView arrowVisibilityView = new ImageView(context);
		arrowVisibilityView.setImageResource(R.drawable.event_text_arrow);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
				dpToPx(4F), dpToPx(4F));
		arrowParams.addRule(RelativeLayout.ALIGN_BOTTOM, visibilityLabel.getId());
		arrowParams.addRule(RelativeLayout.RIGHT_OF, visibilityLabel.getId());
		arrowVisibilityView.setLayoutParams(arrowParams);
		layout.addView(arrowVisibilityView);
		return layout;
	}

	private View buildIconItem(Context context,int iconRes,RelativeLayout.LayoutParams itemImageParams) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundResource(R.drawable.event_text_click_bg_selector);
		
		ImageView paste = new ImageView(context);
		paste.setLayoutParams(itemImageParams);
		paste.setImageResource(iconRes);
		layout.addView(paste);

		return layout;
	}

	private View buildIconTextItem(Context context, String icon,String label) {
		
		RelativeLayout container  = new RelativeLayout(context);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		GoogleIconTextView  itemIcon = new GoogleIconTextView(context);
		// The icon view needs an id for the label's BELOW rule.
		itemIcon.setId(IdGenerator.nextId());
		itemIcon.setBackgroundResource(R.drawable.work_toolbar_more_item_bg);
		itemIcon.setIconValue(icon); 
		itemIcon.setTextColor(Color.parseColor("#8F8F8F"));
		itemIcon.setTextSize(35F);
		itemIcon.setPadding(dpToPx(5F), dpToPx(5F), dpToPx(5F), dpToPx(5F));
		itemIcon.setGravity(Gravity.CENTER);
		itemIcon.setLayoutParams(iconParams);

		RelativeLayout.LayoutParams labelParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
        labelParams.addRule(RelativeLayout.BELOW, itemIcon.getId());
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView labelView = new TextView(context);
		labelView.setText(label);
		labelView.setTextColor(Color.parseColor("#8F8F8F"));
		labelView.setLayoutParams(labelParams);
		
		container.addView(itemIcon);
		container.addView(labelView);
		return container;
	}
	
	/**
	 * Converts density-independent pixels to pixels using this view's context.
	 */
	private int dpToPx(float dp) {
		return DensityUtils.dip2px(getContext(), dp);
	}

	/**
	 * Distinct values used as view tags and passed to ToolbarListener as the click type; onClick
	 * switches on them.
	 */
	private static final int Event_ACTIVITY_BAR_CLICK_PRIVATE = 0;
	private static final int Event_ACTIVITY_BAR_CLICK_PHOTO = 2;
	private static final int Event_ACTIVITY_BAR_CLICK_AT = 4;
	private static final int Event_ACTIVITY_BAR_CLICK_ATTACHMENT = 5;
	private static final int Event_ACTIVITY_BAR_CLICK_MORE = 6;
	private static final int Event_ACTIVITY_BAR_CLICK_FACE = 8;
	private static final int Event_ACTIVITY_BAR_CLICK_VOICE = 3;
	private static final int Event_ACTIVITY_BAR_CLICK_LOCATION = 7;
	private static final int Event_ACTIVITY_BAR_CLICK_TAG = 9;

	@Override
	public void onClick(View v) {
		// Nothing happens without a ToolbarListener, not even the panel changes, because the whole
		// switch sits inside this check.
		if (toolbarListener != null) {
			// Every clickable view built here has an Integer tag taken from a ToolItem id, so the
			// unboxing cast holds.
			int id = (Integer)v.getTag();
			switch (id) {
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_VOICE:
				voiceLayout.setVisibility(View.VISIBLE);
				emojiWidget.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				toolbarListener.onToolbarClick(v, id);
				break;
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_PRIVATE:
				// The option list is rebuilt on every click and kept in a field, so the item
				// callback can map the chosen position back to its text.
				visibilityOptions = new ArrayList<String>();
				visibilityOptions
						.add(LanguageManager.translate("defaultVisibleUsePrivilege"));
				visibilityOptions.add(LanguageManager.translate("overtVisibleToAll"));
				QuickActionPopup2.show(v.getContext(), v,
						visibilityOptions, "请选择默认/公开状态",
						new ItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								String visibility = visibilityOptions.get(position);

								// The choice is recognised by comparing its translated text; both
								// sides come from LanguageManager.translate with the same key.
								if (visibility.equals(LanguageManager.translate("defaultVisibleUsePrivilege"))) {
									// 默认可见
									visibilityLabel
											.setText(LanguageManager.translate("default"));
									visibilityMode = -0;// 默认可见使用权查

									String entityKey = String
											.valueOf(entityId);
									// Stores the shown label, not the mode number, under
									// entityName followed by entityId.
									preferenceStore.putString(entityName
											+ entityKey,
											LanguageManager.translate("default"));
								} else if (visibility
										.equals(LanguageManager
												.translate("overtVisibleToAll"))) {
									// 公开可见
									visibilityLabel
											.setText(LanguageManager.translate("overt"));
									visibilityMode = -1;// 公开可见
									String entityKey = String
											.valueOf(entityId);
									preferenceStore.putString(entityName
											+ entityKey, LanguageManager
											.translate("overt"));
								} 
							}
						});
				break;
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_PHOTO:
				// 点拍照按钮
				toolbarListener.onToolbarClick(v, id);
				break;
				
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_AT:
				// @用户按钮
				toolbarListener.onToolbarClick(v, id);
				break;
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_ATTACHMENT:
				// 点击添加附件按钮
				toolbarListener.onToolbarClick(v, id);
				break;
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_MORE:
				// More toggles its own grid, and opening it also hides the emoji and voice panels.
				if (moreLayout.getVisibility()==View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
				} else {
					moreLayout.setVisibility(View.VISIBLE);
					emojiWidget.setVisibility(View.GONE);
					voiceLayout.setVisibility(View.GONE);
				}
				toolbarListener.onToolbarClick(v, id);
				break;
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_FACE:
				// 点击显示表情按钮， 显示emoji的widget
				emojiWidget.bindEditText(inputEditText);
				emojiWidget.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				toolbarListener.onToolbarClick(v, id);
				break;
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_LOCATION://参数位置信息
				toolbarListener.onToolbarClick(v, id);
	            break;
			case WorkToolbar.Event_ACTIVITY_BAR_CLICK_TAG://添加标签
				toolbarListener.onToolbarClick(v, id);
				// 点击添加标签按钮
				hideAllPanels();
	            break;
			}
		}
	}

	@Override
	public void onRecordStart() {
		recording = true;
	}

	@Override
	public void onRecordCancel() {
		recording = false;
	}

	@Override
	public void onRecordFinish(String fileName, String audiotime) {
		voiceLayout.setVisibility(View.GONE);
		if (toolbarListener != null) {
			toolbarListener.onVoiceRecorded(fileName, audiotime);
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public void setInputEditText(EditText inputEditText) {
		this.inputEditText = inputEditText;
	}

	public void setOnWorkToolBarListeners(ToolbarListener toolbarListener) {
		this.toolbarListener = toolbarListener;
	}
	
	/**
	 * Rebuilds every child from scratch. This replaces the panels, resets the visibility label to
	 * its default text and leaves all panels closed, while visibilityMode keeps its value.
	 */
	public void setShowLocation(boolean show){
		showLocation = show;
		this.removeAllViews();
		buildButtons(getContext());
	}

	public static interface ToolbarListener {
		void onToolbarClick(View view, int type);

		void onVoiceRecorded(String fileName, String audiotime);
	}

	public void hideAllPanels() {
		moreLayout.setVisibility(View.GONE);
		emojiWidget.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
	}

	/**
	 * True when any of the three panels is VISIBLE; GONE and INVISIBLE both count as hidden.
	 */
	public boolean isAnyPanelVisible() {
		return emojiWidget.getVisibility() == View.VISIBLE
				|| voiceLayout.getVisibility() == View.VISIBLE
				|| moreLayout.getVisibility() == View.VISIBLE;
	}

	public int getVisibilityMode() {
		return visibilityMode;
	}
	
	/**
	 * A toolbar entry. Icon items carry a drawable for the row plus an icon string and label for
	 * the grid, while the spacer form marks the visibility dropdown and has no icon.
	 */
	private class ToolItem{
		private int iconRes;
		private String iconValue;
		private String label;
		private int id;
		private boolean spacer;
		
		public ToolItem(int iconRes, String iconValue, String label, int id) {
			super();
			this.iconRes = iconRes;
			this.iconValue = iconValue;
			this.label = label;
			this.id = id;
		}
		
		public ToolItem(boolean spacer,int id) {
			super();
			this.spacer = spacer;
			this.id = id;
		}

		public int getIconRes() {
			return iconRes;
		}
		public String getIconValue() {
			return iconValue;
		}
		public String getLabel() {
			return label;
		}
		public boolean isSpacer() {
			return spacer;
		}
		public int getId() {
			return id;
		}
		
	}
}
