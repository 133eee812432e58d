/*
 * Builds an editable or read-only form for one record of a server-defined entity and gathers its
 * values back. The open* methods record host, entity and id and call loadLayout, which posts the
 * request, merges initial, loaded and draft values into data, builds sections with one typed
 * component per cell, then wires the header and footer buttons. Lookups, pictures, attachments and
 * locations start child screens or the location client, and onActivityResult writes their results
 * back, chosen mostly by result code. The page status and the location state are static and shared
 * by all instances, and clearState must run before the same instance rebuilds.
 */
package com.velnorel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;


import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.account.AccountBusinessInfomationListActivity;
import com.velnorel.android.activity.crm.account.AccountContactCompositeCreateActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.crm.lookup.MultiLinkageLookupActivity;
import com.velnorel.android.activity.crm.lookup.MultipleReferenceListActiviry;
import com.velnorel.android.activity.customizable.GenericDetailEditListActivity;
import com.velnorel.android.activity.customizable.GenericDetailListActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.activity.customizable.GenericListFragment;
import com.velnorel.android.activity.customizable.GenericSingleDetailActivity;
import com.velnorel.android.activity.customizable.RepeatCustomEntitiesActivity;
import com.velnorel.android.adapter.CustomizableListViewAdapter;
import com.velnorel.android.adapter.DetailEditAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.layout.components.customizable.AttachmentComponent;
import com.velnorel.android.layout.components.customizable.BooleanComponent;
import com.velnorel.android.layout.components.customizable.Cell;
import com.velnorel.android.layout.components.customizable.CustomizableLayout;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.layout.components.customizable.DatePickerComponent;
import com.velnorel.android.layout.components.customizable.LocationComponent;
import com.velnorel.android.layout.components.customizable.LookupComponent;
import com.velnorel.android.layout.components.customizable.LookupMultipleComponent;
import com.velnorel.android.layout.components.customizable.MobileBaseLayoutComponent;
import com.velnorel.android.layout.components.customizable.MoneyComponent;
import com.velnorel.android.layout.components.customizable.MultiOptionComponent;
import com.velnorel.android.layout.components.customizable.NumberComponent;
import com.velnorel.android.layout.components.customizable.Option;
import com.velnorel.android.layout.components.customizable.PickListComponent;
import com.velnorel.android.layout.components.customizable.PictureComponent;
import com.velnorel.android.layout.components.customizable.TextAreaComponent;
import com.velnorel.android.layout.components.customizable.TextComponent;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.CustomizableLayoutJsonEntity;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.model.ID;
import com.velnorel.android.model.MappingDataJsonEntity;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.SerializableMap;
import com.velnorel.android.model.generic.DraftRecordEntity;
import com.velnorel.android.model.generic.UpdatedFieldsEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LocationListener2;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.NoScrollListView;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.utils.ui.IdGenerator;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity that builds the customizable layout of an entity record.
 */
public class CustomizableLayoutActivity extends BaseActivity {

	/**
	 * Static layout params giving a child five weight units in a LinearLayout; being static, the
	 * one object is shared by every user in the process.
	 */
	public static final LinearLayout.LayoutParams weightFiveLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 5);

	/**
	 * Weight-two counterpart of the params above, likewise one shared static object.
	 */
	public static final LinearLayout.LayoutParams weightTwoLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2);
	
	
	//intent flag.
	private static final int REQUEST_ADD_DETAIL_CODE = 2101;
	
	// UI: the root layout of the page.
	protected RelativeLayout rootLayout;
	
	// UI: the header of whole layout. 
	private View headerView;

	/**
	 * Save listener from the last open* call; bindEditButton passes it on when the page is
	 * reopened for editing.
	 */
	private View.OnClickListener pageListener;
	
	/**
	 * Stored by setBackClickListener at the same time as it is bound to the header back button.
	 */
	private View.OnClickListener backClickListener;

	/**
	 * Set by setDeleteClickListener but bound to the footer delete button only by bindDeleteButton
	 * at the end of loadLayout, so it must be set before a load completes to take effect.
	 */
	private View.OnClickListener deleteClickListener;

	// DATA: the page status of this activity. NEWPAGE, EDITPAGE, READONLYPAGE
	private static String pageStatus;

	/**
	 * Last address passed to updateLocationResult. Static, so shared by every instance;
	 * collectFormData falls back to it when an auto-located field has no value of its own.
	 */
	private static String locationAddress;
	
	/**
	 * Last coordinates from updateLocationResult, joined as X comma Y; read together with
	 * locationAddress by collectFormData.
	 */
	private static String locationCoordinates;
	
	/**
	 * Edit text of the most recently bound location component; each bindLocationComponent call
	 * replaces it.
	 */
	private static EditText locationEditText;
	
	/**
	 * Save field of the most recently bound location component, replaced on each
	 * bindLocationComponent call.
	 */
	private static TextView locationInputSaveField;  

	/**
	 * Static map from field name to location component, filled while cells are built;
	 * updateLocationResult looks up the requesting field here, and clearState and onDestroy remove
	 * only this page's entries so other instances keep theirs.
	 */
	protected static Map<String, LocationComponent> locationComponentMap = new HashMap<String, LocationComponent>();	// All locationComponents has field name map.
	
	/**
	 * Static list of auto-locating components on new pages; a manual location result writes its
	 * address into every one of them.
	 */
	private static List<LocationComponent> locationComponents = new ArrayList<LocationComponent>();		// locationComponents that locate automatically.

	/**
	 * True while the latest request came from startLocation(true, ...), as loadLayout does;
	 * updateLocationResult then only stores the address and coordinates and writes to no
	 * component.
	 */
	private static boolean autoLocating = false;
	
	/**
	 * Created only on new and edit pages of a main entity that has a detail entity; null
	 * otherwise, which setAddDetailClickListener checks.
	 */
	private Button addDetailButton;		// the btns to add detail
	
 	/**
 	 * Field definitions from the layout response; buildSection and collectFormData iterate them,
 	 * and clearState resets them to null.
 	 */
 	private List<CustomizableLayoutField> fields = null; //this data from layout response
	
 	/**
 	 * Suffix of the data key that holds a lookup's id or a pick list's stored value, so field
 	 * owner reads owner-value.
 	 */
 	private static final String POSTFIX_VALUE = "-value";
	
 	/**
 	 * Suffix of the data key that holds a field's display text, so field owner reads owner-dValue.
 	 */
 	private static final String POSTFIX_DVALUE = "-dValue";
	
 	/**
 	 * Target of the last camera capture, set by openCamera and read when the camera result
 	 * returns.
 	 */
 	private Uri photoUri;
	
 	/**
 	 * Replaced on each load; buildLayoutView, getDetailEntityName and the detail openers
 	 * dereference it, so they must only run after a successful load.
 	 */
 	protected CustomizableLayout layout;		// DATA: the layout. this is parsed from JSON

 	// UI: the main content of the page.
 	protected LinearLayout contentLayout;
	
	// UI: the scrollView of the page.
 	protected ScrollView scrollView;
 	
 	// UI: the detail EditList
 	protected DetailEditAdapter detailEditAdapter;
 	
 	// DATA: the componentList of this page. This is a list for save and traverse. 
 	protected ArrayList<MobileBaseLayoutComponent> components = new ArrayList<MobileBaseLayoutComponent>();
	
 	// DATA: the lookupComponentMap of this page. This is a map for find a component by fieldName. Lookup
 	protected Map<String, LookupComponent> lookupComponentMap = new HashMap<String, LookupComponent>();	// All lookupComponents has field name map.
 	
 	// DATA: all lookupComponents of this page. Lookup
 	protected ArrayList<LookupComponent> lookupComponents = new ArrayList<LookupComponent>();
 	
 	// DATA: the lookupMultipleMap of this page. This is a map for find a component by fieldName. LookupMultiple
 	protected Map<String, LookupMultipleComponent> lookupMultipleMap = new HashMap<String, LookupMultipleComponent>(); // All lookupMultipleComponents has field name map.
 	
 	// DATA: all lookupMultipleComponents of this page. LookupMultiple
 	protected ArrayList<LookupMultipleComponent> lookupMultipleComponents = new ArrayList<LookupMultipleComponent>();
 	
 	// DATA: the pictureComponentMap of this page. This is a map for find a component by fieldName. Pictures
 	protected Map<String, PictureComponent> pictureComponentMap = new HashMap<String, PictureComponent>(); // All pictureComponents has field name map.
 	
 	// DATA: all PictureComponent of this page. Pictures
 	protected ArrayList<PictureComponent> pictureComponents = new ArrayList<PictureComponent>();
 	
 	// DATA: the attachmentComponentMap of this page. This is a map for find a component by fieldName. Attachment
 	protected Map<String, AttachmentComponent> attachmentComponentMap = new HashMap<String, AttachmentComponent>(); // All attachmentComponents has field name map.
 	
 	// DATA: all attachmentComponents of this page. Attachment
 	protected ArrayList<AttachmentComponent> attachmentComponents = new ArrayList<AttachmentComponent>();
 	
	// DATA: the sectionLayouts of this page. This is a list for save and traverse. 
 	protected List<LinearLayout> sectionLayouts = new ArrayList<LinearLayout>();
	 
 	// DATA: the section headers of this page, null for sections without title. 
 	protected List<View> sectionHeaders = new ArrayList<View>();

 	// DATA: the entityName of this layout. please see init methods.
 	protected String entityName;
	
 	// DATA: the initData of this layout. please see init methods.
 	// the value will not change and can be used in NEWPAGE and EDITPAGE and READONLYPAGE status.
 	protected Map<String, String> data = new HashMap<String, String>();
	
 	// DATA: the detail data of this layout. please see init methods.
 	private ArrayList<Map<String, String>> detailData = null;
	
 	// DATA: the entityId after init or edit or save.
 	protected String entityId;
	
 	// DATA: the idFieldName of this layout. please see init methods.
 	private String idFieldName;

 	// DATA: the dirty flag. if have changed in all components can be set this to true and use this to check if save.
 	private boolean dirty = false;

 	// DATA: the view of hosting activity.
 	private Activity hostActivity;
	
 	// DATA: the current value of all picture component. This is a map for save and traverse. 
 	protected Map<String, StringBuffer> pictureValues = new HashMap<String, StringBuffer>();
 	
 	// DATA: the current value of all picture file list. This is a map for save and traverse. 
 	protected Map<String, ArrayList<String>> pictureFileLists = new HashMap<String, ArrayList<String>>();
 	
	// DATA: the next request code of photo code. 
	private int nextPhotoListCode = 0; 
	
	// DATA: the next request code of camera code. 
	private int nextCameraCode = 20; 
	
	// DATA: the request codes of all photo code. 
	private Map<String, Integer> photoListCodes = new HashMap<String, Integer>(); 
	
	// DATA: the request codes of all camera code. 
	private Map<String, Integer> cameraCodes = new HashMap<String, Integer>(); 
	
	/**
	 * Attachment component whose add button opened the file picker; the 1004 result adds the
	 * chosen file to this one.
	 */
	private AttachmentComponent currentAttachment;
	
	// DATA: the loading flags of picture component. This is a map for save and traverse. 
	protected Map<String, Boolean> uploadFlags = new HashMap<String, Boolean>();

	
	/**
	 * Labels of the photo source menu, rebuilt on each showPhotoSourceMenu call; the item click
	 * matches the chosen label text against the translated strings.
	 */
	private ArrayList<String> photoMenuItems;
	
	// DATA: field name to display label of the lookup fields
	private HashMap<String, String> createNameMap = new HashMap<String, String>();
	
	/**
	 * Set only by the *WithDraft openers; when non-null, loadLayout merges its detail rows and
	 * main values, and addCellComponent takes pick list, lookup and attachment values from it.
	 */
	private DraftRecordEntity draftRecord;
	
	/**
	 * Title text of the last single lookup result, stored in onActivityResult.
	 */
	private String lookupFieldValue = "";
	/**
	 * Location entity of the last bound location component.
	 */
	private String locationEntity;
	/**
	 * Entity label from the layout response, used in the title and in the detail section header.
	 */
	private String entityLabel;
	
	// 定位客户端
	private LocationClient locationClient;
	/**
	 * Registered on every new location client in startLocation and unregistered before that client
	 * is replaced or the page is destroyed.
	 */
	LocationListener2 locationListener = new LocationListener2("customizableLayoutActivity");
	
	/**
	 * Created in loadLayout before the view is built; LookupTouchListener posts its delayed tap
	 * check here, so lookups only respond after a load.
	 */
	protected Handler handler;
	/**
	 * Scratch buffer reset by getRequiredFieldNames and getDisplayLabel.
	 */
	private StringBuffer requiredFieldNames;
	
	/**
	 * Lets only the first upload success or failure on this page show a toast; after that, uploads
	 * finish silently.
	 */
	private boolean showUploadToast = true;
	/**
	 * Component last scrolled to by scrollToComponent.
	 */
	private MobileBaseLayoutComponent focusedComponent;
	/**
	 * Handed to each DetailEditAdapter so a focused detail-row component is scrolled into view on
	 * the main scroll view.
	 */
	private ComponentFocusListener componentFocusListener = new ComponentFocusListener(){
		@Override
		public void onFocus(MobileBaseLayoutComponent component) {
			scrollToComponent(component);
		}
	};
	/**
	 * Applies integer results from the detail editor to main-form components: every component
	 * whose field name equals an item's name gets the value as text, so a value 3 becomes "3".
	 */
	private UpdatedFieldsListener updatedFieldsListener = new UpdatedFieldsListener(){
		@Override
		public void onFieldsUpdated(List<UpdatedFieldsEntity> items) {
			for(UpdatedFieldsEntity ue : items){
				String fieldName = ue.getName(); 
				int actionResult = ue.getValue();
				
				for (MobileBaseLayoutComponent component : components) {
					if(fieldName.equals(component.getFieldName())) {
						component.setValue("" + actionResult);
					}
				}
			}
		}
	};
	
	/**
	 * Each required component adds a comma and its name, so required fields a and c give ",a,c",
	 * and dropping the first character returns "a,c"; with no required field the result is an
	 * empty string.
	 */
	protected String getRequiredFieldNames() {
		requiredFieldNames = new StringBuffer();
		for (MobileBaseLayoutComponent component : this.components) {
			if (component.getRequired()) {
				requiredFieldNames.append(",").append(component.getFieldName());
			}
		}

		if (!StringUtils2.isEmpty(requiredFieldNames.toString())) {
			return requiredFieldNames.substring(1);
		}

		return "";
	}
	
	/**
	 * Scans all components and returns the label of the last one with this field name, or the
	 * field name itself when none matches.
	 */
	protected String getDisplayLabel(String fieldName) {
		requiredFieldNames = new StringBuffer();
		String displaylabel = fieldName;
		for (MobileBaseLayoutComponent component : this.components) {
			if (component.getFieldName().equals(fieldName)) {
				displaylabel = component.getDisplayLable();
			}
		}
		return displaylabel;
	}
	
	
	/**
	 * public method for Validate required fields in Activity.
	 * 
	 * @return the boolean flag of validate result. true: passed. false: have required field no value.
	 */
	protected boolean validateRequiredFields() {
		
		// Labels of empty required fields, each followed by the separator 、.
		StringBuffer requiredFieldNames = new StringBuffer();
		
		boolean pass = true;
		// Every component is checked rather than stopping at the first failure, so all missing
		// labels are listed, and each failing component is scrolled to and turned red by
		// scrollToComponent.
		for (MobileBaseLayoutComponent component : components) {
			// Resets every label to the normal color first, so labels marked red by an earlier
			// failed check return to normal once filled.
			component.setLabelTextColor(getResources().getColor(R.color.customizable_layout_label_color));
			// Lookups are judged by their id value, not the shown text; a null or whitespace-only
			// id counts as empty. Read-only components never fail the required check.
			if (component instanceof LookupComponent) {
				
				LookupComponent lookupComponent = (LookupComponent) component;
				
				if ((component.getRequired())
						&& (!component.getReadonly())
						&& ((lookupComponent.getIdValue() == null) || ("".equals(lookupComponent.getIdValue().trim())))) {
					scrollToComponent(component);
					requiredFieldNames.append(component.getDisplayLable()).append("、");
					pass = false;
				}				
			} else if (component instanceof LookupMultipleComponent) {
				LookupMultipleComponent lookupMultipleComponent = (LookupMultipleComponent) component;
				if ((component.getRequired())
						&& (!component.getReadonly())
						&& ((lookupMultipleComponent.getIdValue() == null) || ("".equals(lookupMultipleComponent.getIdValue().trim())))) {
					scrollToComponent(component);
					requiredFieldNames.append(component.getDisplayLable()).append("、");
					pass=false;
				}				
			} else if (component instanceof LocationComponent) {
				// Location fields are judged by the component's own value.
				LocationComponent locationComponent = (LocationComponent) component;
				if ((component.getRequired())
						&& (!component.getReadonly())
						&& ((locationComponent.getValue() == null) || ("".equals(locationComponent.getValue().trim())))) {
					scrollToComponent(component);
					requiredFieldNames.append(component.getDisplayLable()).append("、");
					pass=false;
				}	
				
			} else {			
				if ((component.getRequired())
						&& (!component.getReadonly())
						&& ((component.getValue() == null) || ("".equals(component.getValue().trim())))) {
					scrollToComponent(component);
					requiredFieldNames.append(component.getDisplayLable()).append("、");
					pass=false;
				}	
				
				// A non-empty text field also runs its linked-field check; a non-empty message is
				// shown in its own toast and fails the form without being added to the missing
				// list.
				if(component instanceof TextComponent){
					if(component.getValue()!=null && !"".equals(component.getValue().trim())){
						String checkResult = ((TextComponent)component).checkLinkedFieldValue();
						if(checkResult!=null && !"".equals(checkResult)){
							ToastUtils.showToast(this, checkResult);
							scrollToComponent(component);
							pass=false;
						}
					}
				}
				
			}
		}
		
		// Drops the trailing separator, so Name、Phone、 becomes Name、Phone, which is quoted into
		// the translated cannotBeEmpty format.
		if(!pass && !StringUtils2.isEmpty(requiredFieldNames.toString())){
			requiredFieldNames.deleteCharAt(requiredFieldNames.length()-1);
			ToastUtils.showLongToast(this, String.format(LanguageManager.translate("cannotBeEmpty"),"'"+requiredFieldNames.toString()+"'"));
		}
					
		return pass;
	}
	
	/**
	 * Asks every component, without stopping at the first change, and returns true if any reports
	 * a changed value; an empty page returns false.
	 */
	protected boolean hasChangedValues() {
		
		boolean hasChanged = false;
		
		for (MobileBaseLayoutComponent component : components) {
			hasChanged = component.isChangeValue() ? true : hasChanged;
		}
		
		return hasChanged;
	}
	
	/**
	 * protected method for collect the form data. if need more fine control should override this method.
	 * 
	 * @param withEntityPrefix
	 *            the collected data has entity prefix or not.
	 * @return the data
	 */
	protected HashMap<String, String> collectFormData(
			boolean withEntityPrefix, boolean collectDvalue, boolean hasShowDateValue) {
		
		// Keys depend on withEntityPrefix: for entity Account and lookup field owner they are
		// Account.owner, Account.owner-value and Account.owner-dValue, or owner, owner-value and
		// owner-dValue without the prefix.
		HashMap<String, String> obj = new HashMap<String, String>();		
		
		// First pass, auto-located Location fields only: the last matching location component's
		// value is used, and when it is empty the static address and coordinates are joined with
		// dollarSeparator instead. The second pass below writes the same key again from the
		// component.
		for(CustomizableLayoutField field:fields){
			if(field.getFieldType() != null && !"".equals(field.getFieldType()) 
					&& "Location".equals(field.getFieldType()) && field.getAutoLocation()){
				
				//field type是Location,并且自动定位，先取地址和经纬度，取不到（用户没定位时）则取默认的地址和经纬度
				String locationValue = "";
				for(MobileBaseLayoutComponent component: components){
					locationValue = component instanceof LocationComponent &&
							component.getFieldName() != null && component.getFieldName().equals(field.getFieldName()) ?
							((LocationComponent)component).getValue() : locationValue;
				}
				 
				if(withEntityPrefix){
					if(locationValue != null && !"".equals(locationValue)){
						obj.put(field.getEntityName() + "." + field.getFieldName(), locationValue);
					}else{
						obj.put(field.getEntityName() + "." + field.getFieldName(), locationAddress + FileTransfer.dollarSeparator + locationCoordinates);
					}
				}else{
					if(locationValue != null && !"".equals(locationValue)){
						obj.put(field.getFieldName() ,locationValue);
					}else{
						obj.put(field.getFieldName() , locationAddress + FileTransfer.dollarSeparator + locationCoordinates);
					}
				}
			}
		}
		
		// Second pass, one or more entries per component by type; a -dValue entry is added only
		// when collectDvalue or hasShowDateValue is set and the display text is not blank.
		for (MobileBaseLayoutComponent component : components) {
			
			System.out.println("2 value:" + component.getValue());
			
			// Lookups store the id under both the bare key and the -value key.
			if (component instanceof LookupComponent) {
				LookupComponent lookupComponent = (LookupComponent) component;
				if (withEntityPrefix) {
					obj.put(component.getEntityName() + "." + component.getFieldName(), lookupComponent.getIdValue());
					obj.put(component.getEntityName() + "." + component.getFieldName()+ POSTFIX_VALUE, lookupComponent.getIdValue());					
					if ((collectDvalue || hasShowDateValue)
							&& (lookupComponent.getValueForDisplay() != null)
							&& (!"".equals(lookupComponent.getValueForDisplay().trim()))) {
						obj.put(component.getEntityName() + "." + component.getFieldName() + POSTFIX_DVALUE, lookupComponent.getValueForDisplay());
					}					
				} else {
					obj.put(component.getFieldName(), lookupComponent.getIdValue());
					obj.put(component.getFieldName() + POSTFIX_VALUE, lookupComponent.getIdValue());
					if ((collectDvalue || hasShowDateValue)
							&& (lookupComponent.getValueForDisplay() != null)
							&& (!"".equals(lookupComponent.getValueForDisplay().trim()))) {
						obj.put(component.getFieldName() + POSTFIX_DVALUE, lookupComponent.getValueForDisplay());
					}	
				}				
			} else if (component instanceof LookupMultipleComponent) {
				LookupMultipleComponent lookupMultipleComponent = (LookupMultipleComponent) component;
				if (withEntityPrefix) {
					
					obj.put(component.getEntityName() + "." + component.getFieldName(), lookupMultipleComponent.getIdValue());
					obj.put(component.getEntityName() + "." + component.getFieldName()+ POSTFIX_VALUE, lookupMultipleComponent.getIdValue());
					if ((collectDvalue || hasShowDateValue)
							&& (lookupMultipleComponent.getValueForDisplay() != null)
							&& (!"".equals(lookupMultipleComponent.getValueForDisplay().trim()))) {
						obj.put(component.getEntityName() + "." + component.getFieldName() + POSTFIX_DVALUE, lookupMultipleComponent.getValueForDisplay());
					}
				} else {
					obj.put(component.getFieldName(), lookupMultipleComponent.getIdValue());
					obj.put(component.getFieldName() + POSTFIX_VALUE, lookupMultipleComponent.getIdValue());
					if ((collectDvalue || hasShowDateValue)
							&& (lookupMultipleComponent.getValueForDisplay() != null)
							&& (!"".equals(lookupMultipleComponent.getValueForDisplay().trim()))) {
						obj.put(component.getFieldName() + POSTFIX_DVALUE, lookupMultipleComponent.getValueForDisplay());
					}					
				}
			} else if(component instanceof PictureComponent){
				// Pictures and attachments put their -dValue under the bare field name even when
				// withEntityPrefix is set.
				PictureComponent pictureComponent = (PictureComponent) component;
				if (withEntityPrefix) {
					obj.put(component.getEntityName() + "." + component.getFieldName(), ((PictureComponent)component).getValue());
					if ((collectDvalue || hasShowDateValue)
							&& (pictureComponent.getValueForDisplay() != null)
							&& (!"".equals(pictureComponent.getValueForDisplay().trim()))) {
						obj.put(component.getFieldName()+POSTFIX_DVALUE, pictureComponent.getValueForDisplay());
					}
				}else{
					obj.put(component.getFieldName(), ((PictureComponent)component).getValue());
					if ((collectDvalue || hasShowDateValue)
							&& (pictureComponent.getValueForDisplay() != null)
							&& (!"".equals(pictureComponent.getValueForDisplay().trim()))) {
						obj.put(component.getFieldName()+POSTFIX_DVALUE, pictureComponent.getValueForDisplay());
					}
				}				
			} else if(component instanceof AttachmentComponent){
				// Attachments report the text of their initial attachment buffer as the value.
				AttachmentComponent pictureComponent = (AttachmentComponent) component;
				if (withEntityPrefix) {
					obj.put(component.getEntityName() + "." + component.getFieldName(), ((AttachmentComponent)component).getInitAttachmentBuffter().toString());
					if ((collectDvalue || hasShowDateValue)
							&& (pictureComponent.getValueForDisplay() != null)
							&& (!"".equals(pictureComponent.getValueForDisplay().trim()))) {
						obj.put(component.getFieldName()+POSTFIX_DVALUE, pictureComponent.getValueForDisplay());
					}
					
				}else{
					obj.put(component.getFieldName(), ((AttachmentComponent)component).getInitAttachmentBuffter().toString());
					if ((collectDvalue || hasShowDateValue)
							&& (pictureComponent.getValueForDisplay() != null)
							&& (!"".equals(pictureComponent.getValueForDisplay().trim()))) {
						obj.put(component.getFieldName()+POSTFIX_DVALUE, pictureComponent.getValueForDisplay());
					}
				}				
			}else{				
				//totally readonly textComponent
				if ((component instanceof TextComponent)
						&& (!((TextComponent)component).isReadable())) {
					// Text fields that are not readable are skipped, so no key at all is written
					// for them.
					continue;
				}	
				
				if (withEntityPrefix) {
					
					obj.put(component.getEntityName() + "." + component.getFieldName(), component.getValue());	
					if((collectDvalue || hasShowDateValue) && 
							component.getValueForDisplay()!=null && !"".equals(component.getValueForDisplay().trim())){
						// Like pictures, plain fields keep their -dValue under the bare field name
						// even with the prefix.
						obj.put(component.getFieldName()+POSTFIX_DVALUE, component.getValueForDisplay());
					}
				} else {
					obj.put(component.getFieldName(), component.getValue());	
					if ((collectDvalue || hasShowDateValue)
							&& (component.getValueForDisplay() != null)
							&& (!"".equals(component.getValueForDisplay().trim()))) {
						obj.put(component.getFieldName()+ POSTFIX_DVALUE, component.getValueForDisplay());
					}
				}
				
				//需要时日期取显示状态的日期
				if(hasShowDateValue){
					// With hasShowDateValue, a date picker's displayed date is written under the
					// bare field name, on top of any prefixed key written above.
					if(component instanceof DatePickerComponent){
						obj.put(component.getFieldName(), ((DatePickerComponent)component).getShowDateValue());
					}
				}
			}
		}
		
		// The record id from data is written last, so it replaces any component value under the
		// same key; nothing is added when data holds no id.
		if (withEntityPrefix) {
			if (data.get(idFieldName) != null) {
				obj.put(entityName + "." + idFieldName, data.get(idFieldName));
			}
		} else {
			if (data.get(idFieldName) != null) {
				obj.put(idFieldName, data.get(idFieldName));
			}
		}
		
		return obj;
	}
	
	/**
	 * Must be set before loadLayout to take effect; otherwise loadLayout creates an empty list, to
	 * which draft rows may be appended.
	 */
	protected void setDetailData(ArrayList<Map<String, String>> detailData) {
		this.detailData = detailData;
	}

	/**
	 * The master record the detail lines belong to (a price book chosen for them, say).
	 */
	protected void setMasterIdValue(String masterIdValue) {
		// Has no effect until loadDetailEditList has created the adapter.
		if (detailEditAdapter != null) {
			detailEditAdapter.setMainId(masterIdValue);
		}
	}

	protected ArrayList<Map<String, String>> getDetailData() {
		return this.detailData;
	}
	
	/**
	 * Writes the static status, so it changes the status seen by every instance; buildLayoutView,
	 * addCellComponent and createComponent all read it.
	 */
	public void setPageStatus(String pageStatus) {
		CustomizableLayoutActivity.pageStatus = pageStatus;
	}
	
	public String getPageStatus() {
		return CustomizableLayoutActivity.pageStatus;
	}

	/**
	 * An overload chosen whenever a String is passed, so such calls come here instead of
	 * Activity.setTitle(CharSequence). It does nothing before the header exists, refreshes the
	 * translated save and edit labels, and relabels the save button when restoring a draft.
	 */
	public void setTitle(String title) {
		if (this.headerView != null) {
			TextView titleTV = (TextView) this.headerView
					.findViewById(R.id.customizable_layout_header_title_tv);
			titleTV.setText(title);
			TextView saveBtn = (TextView) this.headerView.findViewById(R.id.customizable_layout_header_saveBtn);
			TextView editBtn = (TextView) this.headerView.findViewById(R.id.customizable_layout_header_editBtn);
			saveBtn.setText(LanguageManager.translate("save"));
			editBtn.setText(LanguageManager.translate("edit"));
			
			if(draftRecord != null) {
				Button draftBtn = (Button)this.headerView.findViewById(R.id.customizable_layout_header_saveBtn);
				draftBtn.setText(LanguageManager.translate("transferRecord"));
			}
		}
	}
	
	public String getIdFieldName() {
		return this.idFieldName;
	}
	
	public String getEntityId() {
		return this.entityId;
	}
	
	/**
	 * Null unless the loaded layout is a main entity with a non-empty detail entity name; layout
	 * must not be null.
	 */
	public String getDetailEntityName() {
		if (layout.isMainEntity()) {
			if (layout.getDetailEntityName() != null
					&& !layout.getDetailEntityName().equals("")) {
				return layout.getDetailEntityName();
			}
		}
		return null;
	}
	
	public boolean isDirty() {
		return this.dirty;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	protected List<MobileBaseLayoutComponent> getComponents() {
		return this.components;
	}
	
	/**
	 * Case-insensitive match on both names; entityName must be non-null, and the first match or
	 * null is returned.
	 */
	protected MobileBaseLayoutComponent findComponent(String entityName, String fieldName) {
		for (MobileBaseLayoutComponent component : getComponents()) {
			if (entityName.equalsIgnoreCase(component.getEntityName()) && fieldName.equalsIgnoreCase(component.getFieldName())) {
				return component;
			}
		}
		return null;
	}
	
	// Header Buttons methods.
	// 1 back button.
	public void setBackClickListener(View.OnClickListener onClickListener) {
		// Requires rootLayout, so it can only run after buildLayoutView; loadLayout itself
		// installs a back listener that finishes the activity, replacing any set earlier.
		ImageView backBtn = (ImageView) this.rootLayout
				.findViewById(R.id.customizable_layout_header_back_btn);
		if (backBtn != null) {
			this.backClickListener = onClickListener;
			backBtn.setOnClickListener(onClickListener);
		}
	}
	
	// 2 save button.
	public void setSaveClickListener(final View.OnClickListener onClickListener) {
		Button saveBtn = (Button) this.rootLayout
				.findViewById(R.id.customizable_layout_header_saveBtn);
		if (saveBtn != null) {			
			// Each call installs a new ThrottledClickListener whose single clicks are forwarded to
			// the given listener; a null listener leaves the button doing nothing.
			saveBtn.setOnClickListener(new ThrottledClickListener() {				
				@Override
				protected void onSingleClick(View v) {
					if(onClickListener != null){
						onClickListener.onClick(v);
					}					
				}
			});
		}
	}
	
	// Footer/BottomButtons method.
	// 1 details button.
	public void setAddDetailClickListener(View.OnClickListener onClickListener) {
		// Only new and edit pages wire the button, and only when buildLayoutView created it.
		if ("NEWPAGE".equals(pageStatus)
				|| "EDITPAGE".equals(pageStatus)) {
			if (this.addDetailButton != null) {
				this.addDetailButton.setOnClickListener(onClickListener);
			}
		}
	}
	
	// Footer/BottomButtons method.
	// 2 delete button.
	public void setDeleteClickListener(View.OnClickListener onClickListener) {
		this.deleteClickListener = onClickListener;
	}
	
	protected void hideSaveButton() {
		Button saveBtn = (Button) this.rootLayout
				.findViewById(R.id.customizable_layout_header_saveBtn);
		if (saveBtn != null) {
			saveBtn.setVisibility(View.GONE);
		}
	}
	
	protected void hideEditButton() {
		Button editBtn = (Button) this.rootLayout
				.findViewById(R.id.customizable_layout_header_editBtn);
		if (editBtn != null) {
			editBtn.setVisibility(View.GONE);
		}
	}
	
	protected void hideFooter() {
		// Tries the footer with a detail button first, then the one without; addFooter adds at
		// most one of them.
		View footer = this
				.findViewById(R.id.customizable_layout_footer_layout);
		if (footer != null) {
			footer.setVisibility(View.GONE);
			return;
		} else {
			footer = this.findViewById(R.id.customizable_layout_footer_nd_layout);
			if (footer != null) {
				footer.setVisibility(View.GONE);
				return;
			}
		}
	}
	
	/**
	 * Binds the header edit button to reopen the same record in edit mode on this instance.
	 */
	private void bindEditButton() {
		Button editBtn = (Button) this.rootLayout
				.findViewById(R.id.customizable_layout_header_editBtn);
		if (editBtn != null) {			
			editBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Copies host, entity, id and save listener first because clearState nulls
					// entityName, data and the page views before the reload.
					Activity _hostActivity = hostActivity;
					String _entityName = entityName;
					String _entityId = entityId;
					View.OnClickListener _onClickListener = pageListener;

					clearState();
					// The status must be set before openEditRecord, since buildLayoutView reads
					// it; once the new page loads, its callback hides the edit button.
					CustomizableLayoutActivity.pageStatus = "EDITPAGE";
					
					openEditRecord(_hostActivity,
							_entityName, _entityId, "","", _onClickListener, new ViewClickListener(){
	
								@Override
								public void onViewClick(View v) {
									hideEditButton();								
								}
								
							});					
				}
			});
		}
	}
	
	/**
	 * Opens a new record from a draft; the caller sets the page status first. Only the entity name
	 * is sent, and the draft's rows and values are merged when the response arrives in loadLayout.
	 */
	protected void openNewRecordWithDraft(Activity activity, String entityName,DraftRecordEntity d, 
			View.OnClickListener onClickListener, ViewClickListener listener) {

		hostActivity = activity;
		this.entityName = entityName;
		this.entityId = null;
		this.draftRecord = d;
		
		this.pageListener = onClickListener;
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		loadLayout(activity, onClickListener, listener, params, null, false, true, false, true, LanguageManager.translate("newAdd"));
	}
	
	/**
	 * Asks the record list to reload when it is shown again (after a record was saved here).
	 */
	protected void setNeedRefresh(boolean needRefresh) {
		// The flag lives on GenericListFragment, so it affects the list page rather than this
		// instance.
		GenericListFragment.setNeedRefresh(needRefresh);
	}

	/**
	 * Subclasses return true to send the related id as entityId and to pass isCopyQuote to the
	 * detail edit list.
	 */
	protected boolean isCopyQuote(){
		return false;
	}
	
	/**
	 * Subclasses may return a filter for the schedule pick list of Chance records; null or empty
	 * selects the default filtering in filterPickListEntries.
	 */
	protected String getPickListFilter() {
		return null;
	}
	
	protected void openRelatedRecordWithDraft(Activity activity, String entityName, String
			relatedId, String userId, String layoutName, DraftRecordEntity d,
			View.OnClickListener onClickListener, ViewClickListener listener) {

		hostActivity = activity;
		this.entityName = entityName;
		this.draftRecord = d;
		this.entityId = null;
		
		this.pageListener = onClickListener;
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		// When copying, the related id is sent as the record id to load from; otherwise as
		// relativeId. Null history and layout type go out as empty strings.
		if(this.isCopyQuote()){
			params.put("entityId", relatedId);
		}else{
			params.put("relativeId", relatedId);
		}
		params.put("historyId", userId == null ? "" : userId);
		params.put("layoutType", layoutName == null ? "" : layoutName);
		
		loadLayout(activity, onClickListener, listener, params, null, false, true, false, true, LanguageManager.translate("newAdd"));
	}
	
	/**
	 * Loads the layout from the server, builds the page and shows it in the given activity.
	 */
	protected void loadLayout(final Activity activity, final View.OnClickListener onClickListener,
			final ViewClickListener listener, RequestParams params, final Map<String, String> initData,
			final Boolean readOnly, final Boolean hasChildren, final Boolean isReadonlyPage, final Boolean isNewPage,
			String title) {
		// Shows the loading dialog unless the host is finishing; each return path in onSuccess
		// dismisses it again.
		if (!hostActivity.isFinishing()) {
			DialogUtils.getLoadingDialog(hostActivity).show();
		}
		HttpUtils.post("mobileApp/queryCustomizableLayout", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.d("response:", response);
				
				if (!JsonUtils.isSuccess(response)) {
					DialogUtils.dismissLoading();
					ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("requestDataFailed"));
					return;
				}
				
				if (JsonUtils.hasError(response)) {
					DialogUtils.dismissLoading();
					ToastUtils.showToast(CustomizableLayoutActivity.this, JsonUtils.getErrorMessage(response, ""));
					return;
				}
				
				// Starts a fix in auto mode so a later collectFormData can fall back to it; auto
				// mode means the result is only stored, not written into fields.
				CustomizableLayoutActivity.this.startLocation(true, "");
				CustomizableLayoutJsonEntity entity = JsonUtils.parseLayout(response);
				System.out.println("cljEntity:" + entity);
				entityLabel = entity.getEntityLabel();
				// detailData may already hold rows from setDetailData; draft rows are appended
				// after them.
				if (detailData == null) {
					detailData = new ArrayList<Map<String, String>>();
				}
				if (draftRecord != null) {
					List<Map<String, String>> draftDetailData = draftRecord.getDetailData();
					if (draftDetailData != null && draftDetailData.size() > 0) {
						detailData.addAll(draftDetailData);
					}
				}
				layout = entity.getLayout();
				fields = entity.getFields();
				idFieldName = entity.getIdFieldName();
				
				// A layout with no sections, or a single section with no rows, counts as
				// incomplete: a toast is shown and the activity finishes without building
				// anything.
				if (layout == null
						|| layout.getSections().size() == 0
						|| (layout.getSections().size() == 1 && layout.getSections().get(0).getRows().size() == 0)) {
					ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("checkIfThelayoutComplted"));
					DialogUtils.dismissLoading();
					CustomizableLayoutActivity.this.finish();
					return;
				}
				
				// Merge order: initData first, then loaded values over it; without initData, the
				// loaded map replaces data outright.
				if (initData == null) {
					data = entity.getData();
				} else {
					for (Map.Entry<String, String> entry : initData.entrySet()) {
						data.put(entry.getKey(), entry.getValue());
					}
					if (entity.getData() != null) {
						data.putAll(entity.getData());
					}
				}
				
				// values saved in the draft override the loaded data
				if (draftRecord != null) {
					// Draft entity data is a JSON object string whose string map overrides loaded
					// values; a parse error only prints the stack trace, leaving the loaded values
					// in place.
					String entityData = draftRecord.getMainData().getEntityData();
					if (entityData != null) {
						try {
							if (!"".equals(entityData)) {
								Map<String, String> draftData = JsonUtils.parseStringMap(new JSONObject(entityData).toString());
								if (draftData != null) {
									data.putAll(draftData);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Created once and reused across reloads; it must exist before buildLayoutView
				// because lookup touch listeners post to it.
				if (handler == null) {
					handler = new Handler();
				}
				
				// Must follow the data merge, since every cell reads its starting value from data
				// while being built.
				View view = buildLayoutView(readOnly, hasChildren, isReadonlyPage, isNewPage);
				bindEditButton();
				// The view is shown in the host activity given to the opener, which may be another
				// activity than this one.
				activity.setContentView(view);
				
				if (lookupCallback != null) {
					lookupCallback.onLayoutLoaded();
				}
				
				// Installed after the build because setBackClickListener looks the button up in
				// rootLayout.
				setBackClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomizableLayoutActivity.this.finish();
					}
				});
				
				// Title by status: new and edit pages put the translated action before the entity
				// label; any other status puts the translated particulars after it.
				if ("NEWPAGE".equals(pageStatus)) {
					CustomizableLayoutActivity.this.setTitle(LanguageManager.translate("newAdd") + entity.getEntityLabel());
				} else if ("EDITPAGE".equals(pageStatus)) {
					CustomizableLayoutActivity.this.setTitle(LanguageManager.translate("edit") + entity.getEntityLabel());
				} else {
					CustomizableLayoutActivity.this.setTitle(entity.getEntityLabel() + LanguageManager.translate("particulars"));
				}
				
				if (onClickListener != null) {
					setSaveClickListener(onClickListener);
				}
				
				if (listener != null) {
					listener.onViewClick(view);
				}
				
				// Bound here, after buildLayoutView added any footer, so setDeleteClickListener
				// must have run before this point.
				bindDeleteButton();
				DialogUtils.dismissLoading();
			}
		});
	}
	
	/**
	 * Opens a new record with caller values, which the loaded values then override key by key.
	 */
	protected void openNewRecordWithData(Activity activity, String entityName, 
			Map<String, String> initData, 
			View.OnClickListener onClickListener, ViewClickListener listener) {

		hostActivity = activity;
		this.entityName = entityName;
		this.entityId = null;
		
		this.pageListener = onClickListener;
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		loadLayout(activity, onClickListener, listener, params, initData, false, true, false, true, LanguageManager.translate("newAdd"));
	}
	
	/**
	 * Opens a new record related to entityId, which is sent as relativeId; the page's own entityId
	 * stays null.
	 */
	protected void openRelatedRecordWithData(Activity activity, String entityName, 
			String entityId, String historyId, String layoutName, 
			Map<String, String> initData, 
			View.OnClickListener onClickListener, ViewClickListener listener) {

		hostActivity = activity;
		this.entityName = entityName;
		this.entityId = null;
		
		this.pageListener = onClickListener;
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		params.put("relativeId", entityId);
		params.put("historyId", historyId == null ? "" : historyId);
		params.put("layoutType", layoutName == null ? "" : layoutName);
		
		loadLayout(activity, onClickListener, listener, params, initData, false, true, false, true, LanguageManager.translate("newAdd"));
	}
	
	/**
	 * Loads an existing record for editing; isNewPage is false, so auto-located fields do not
	 * start a fix of their own.
	 */
	protected void openEditRecord(Activity activity, String entityName,
			String entityId, String historyId, String layoutName, 
			View.OnClickListener onClickListener,
			ViewClickListener listener) {

		hostActivity = activity;
		this.entityName = entityName;
		this.entityId = entityId;

		this.pageListener = onClickListener;
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		params.put("entityId", entityId);
		params.put("historyId", historyId == null ? "" : historyId);
		params.put("layoutType", layoutName == null ? "" : layoutName);
		
		
		loadLayout(activity, onClickListener, listener, params, null, false, true, false, false, LanguageManager.translate("edit"));
	}

	/**
	 * Loads with readOnly and isReadonlyPage true, so empty fields are skipped, section headers
	 * are left out and a footer is added.
	 */
	protected void openViewRecord(Activity activity, String entityName,
			String entityId, View.OnClickListener onClickListener,
			ViewClickListener listener) {
		hostActivity = activity;
		this.entityName = entityName;
		this.entityId = entityId;

		this.pageListener = onClickListener;
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		params.put("entityId", entityId);
		loadLayout(activity, onClickListener, listener, params, null, true, false, true, false, LanguageManager.translate("btnView"));
	}
	
	/**
	 * Captures the entity name before clearState nulls it, then opens the record's home page with
	 * request code 2206.
	 */
	protected void openHomePage(String entityId) {
		String _entityName = this.entityName;
		clearState();
		
		Intent intent = new Intent(this, GenericHomePageActivity.class);
		intent.putExtra("entityName", _entityName);
		intent.putExtra("entityId", entityId);
		intent.putExtra("listFragmentReloadRefreshFlag", true);
		intent.putExtra("needAutoShowSubmitAuditFlow", true);
		startActivityForResult(intent, 2206);
	}
	
	/**
	 * Detail records open through the same home page screen.
	 */
	protected void openDetailPage(String detailId) {
		this.openHomePage(detailId);
	}

	/**
	 * protected method for build the layout view after parse JSON
	 * 
	 * @param readOnly
	 *            the readOnly flag
	 * @param hasChildren
	 *            the hasChildren flag
	 * @param isReadonlyPage
	 *            the isReadonlyPage flag
	 * @param isNewPage
	 *            the isNewPage flag
	 * @return the rootView of this layout.
	 */
	@SuppressLint("NewApi")
	protected View buildLayoutView(Boolean readOnly, Boolean hasChildren,
			Boolean isReadonlyPage, Boolean isNewPage) {
		// Add root layout;
		this.rootLayout = new RelativeLayout(this);
		this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Add header;
		this.headerView = this.getLayoutInflater().inflate(
				R.layout.customizable_layout_header_layout, null);
		// Generated ids let the scroll view be placed below the header, and above the add-detail
		// button, by RelativeLayout rules.
		int headerViewID = IdGenerator.nextId();
		this.headerView.setId(headerViewID);
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// -1 is the value of RelativeLayout.TRUE.
		headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		
		// From KitKat on, top padding equal to the status bar height keeps the header clear of the
		// status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			this.rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
		}
				
		this.headerView.setLayoutParams(headerLayoutParams);
		this.rootLayout.addView(this.headerView);
		this.rootLayout.setFitsSystemWindows(true);
		// Add Bottom just main entity will see it.
		int buttonViewId = 0;
		// The add-detail button exists only on new and edit pages of a main entity with a detail
		// entity; otherwise buttonViewId stays 0.
		if (this.layout != null && this.layout.isMainEntity()) {
			if (this.getDetailEntityName() != null) {
				// Add the bottom button to add details.
				if ("NEWPAGE".equals(pageStatus) || "EDITPAGE".equals(pageStatus)) {
					
					prepareRootLayout(this.rootLayout);
					
					this.addDetailButton = new Button(this);
					RelativeLayout.LayoutParams addDetailButtonLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					int buttonPadding = DensityUtils.dpToPx(this, 6);
					addDetailButtonLayoutParams.setMargins(0, 0, 0, 0);
					buttonViewId = IdGenerator.nextId();
					this.addDetailButton.setId(buttonViewId);
					addDetailButtonLayoutParams.addRule(
							RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.TRUE);
					this.addDetailButton
							.setLayoutParams(addDetailButtonLayoutParams);
					this.addDetailButton.setText(LanguageManager.translate("additionDetails"));
					this.addDetailButton.setTextSize(17);
					this.addDetailButton.setPadding(0, buttonPadding, 0,
							buttonPadding);
					
					this.addDetailButton
							.setBackgroundResource(R.drawable.save_add_selector);
					this.rootLayout.addView(this.addDetailButton);
					
				}
			} 
		}

		// Add content scrollView.
		this.scrollView = new ScrollView(this);
		// Placed below the header and above the add-detail button, with a 40 dp bottom margin that
		// the end of this method removes unless a read-only footer is added.
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayoutParams.addRule(RelativeLayout.BELOW, headerViewID); // below
																			// headerView
		contentLayoutParams.addRule(RelativeLayout.ABOVE, buttonViewId); // above
																			// bottomView
		contentLayoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(hostActivity, 40)); // 下方留出40dp的底部布局高度
		this.scrollView.setLayoutParams(contentLayoutParams);
		this.scrollView.setFillViewport(true);
		// Runs before contentLayout exists: buildSections only fills sectionLayouts and
		// sectionHeaders, which the loop below attaches.
		this.buildSections(readOnly, hasChildren, isReadonlyPage, isNewPage);

		
		this.contentLayout = new LinearLayout(this);		
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A 15 dp gap put above every titled section header after the first, and above the detail
		// section.
		layoutParams.topMargin = DensityUtils.dpToPx(this, 15);
	    
		boolean firstTitle = true;
		// sectionHeaders has one entry per section, null for untitled ones, so the same index
		// pairs a header with its layout. Read-only pages show no headers at all.
		for (int i = 0; i < this.sectionLayouts.size(); i++) {			
			if(!isReadonlyPage) {
				View sectionHeader = this.sectionHeaders.get(i);					
				if (sectionHeader != null) {
					if (!firstTitle) {
						sectionHeader.setLayoutParams(layoutParams);
					}
					firstTitle = false;
					this.contentLayout.addView(sectionHeader);
				}
			}
			
			LinearLayout sectionLayout = this.sectionLayouts.get(i);
			this.contentLayout.addView(sectionLayout);
		}
		
		prepareRootLayout(this.rootLayout);
		
		//add detail section list.
		if (layout != null && layout.isMainEntity()) {
			// Detail section: a header labelled with the entity label plus the translated detail
			// word, and a body that loadDetailEditList fills when its request returns.
			if (getDetailEntityName() != null) {
				final RelativeLayout relativeLayout = new RelativeLayout(this);
				relativeLayout.setLayoutParams(layoutParams);
				
				View sectionHeader = this.getLayoutInflater().inflate(R.layout.editable_activity_section_header, null);
				TextView sectionLabel = (TextView) sectionHeader.findViewById(R.id.section_label_tv);
				sectionLabel.setText(entityLabel+LanguageManager.translate("detail"));
				int sectionHeaderID = IdGenerator.nextId(); //section header的ID
				sectionHeader.setId(sectionHeaderID); 

				relativeLayout.addView(sectionHeader);
				
				RelativeLayout.LayoutParams sectionContentLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				sectionContentLayoutParams.addRule(RelativeLayout.BELOW, sectionHeaderID);
				
				final LinearLayout sectionDetailLayout = new LinearLayout(this);
				sectionDetailLayout.setOrientation(LinearLayout.VERTICAL);
				sectionDetailLayout.setLayoutParams(sectionContentLayoutParams);
				
					final GoogleIconTextView sectionHeaderIcon = (GoogleIconTextView)sectionHeader.findViewById(R.id.section_header_right_icon);
					// The request runs asynchronously; on new pages its response also collapses or
					// expands the body by the first section's packUpDetail.
					loadDetailEditList(scrollView, sectionDetailLayout, sectionHeaderIcon, getDetailEntityName(), entityId);
					if(layout.getSections() != null && layout.getSections().size()>0){
						CustomizableLayoutSection section = layout.getSections().get(0);
						String isSpread = section.getIsSpread();
						if(isSpread != null && !"false".equals(isSpread)){
						}
					}
					
					// Tapping the header toggles the detail body and swaps the icon between E313
					// when shown and E315 when hidden.
					sectionHeader.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if (sectionDetailLayout.getVisibility() == View.GONE) {
								sectionDetailLayout.setVisibility(View.VISIBLE);
								sectionHeaderIcon.setIconValue("E313");
							} else {
								sectionDetailLayout.setVisibility(View.GONE);
								sectionHeaderIcon.setIconValue("E315");
							}
						}
				});
				relativeLayout.addView(sectionDetailLayout);
				this.contentLayout.addView(relativeLayout);
			}
		}
		
		//end
		this.scrollView.addView(this.contentLayout);
		this.rootLayout.addView(this.scrollView);

		// 只读页面添加底部布局
		if(layout.isMainEntity() && getDetailEntityName() != null
				&& "READONLYPAGE".equals(pageStatus)){
			// Read-only pages get a footer, with the detail button only for a main entity with
			// details; other pages drop the 40 dp margin reserved for it.
			addFooter(true, readOnly, pageStatus);
		}else if("READONLYPAGE".equals(pageStatus)){
			addFooter(false, readOnly, pageStatus);
		}else{
			contentLayoutParams.setMargins(0, 0, 0, 0);
			this.scrollView.setLayoutParams(contentLayoutParams);
		}
		
		return this.rootLayout;
	}
	
	/**
	 * Asks the server for the detail edit layout and builds a DetailEditAdapter that renders rows
	 * into contentLayout. New pages pass the current detail rows and add one blank row; other
	 * statuses build the adapter without rows. Failures only show a toast.
	 */
	protected void loadDetailEditList(final ScrollView scrollView, final LinearLayout contentLayout, final GoogleIconTextView sectionHeaderIcon, final String entityName, final String masterDetailId){
		
		final RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		params.put("masterDetailId", masterDetailId);
		
		HttpUtils.post("mobileApp/queryCustomizableEditListLayout", params, new WiseResponseHandler(){

			@Override
			public void onSuccess(String response) {
				Log.d("response:", response);
				
				if(!JsonUtils.isSuccess(response))
		        {
		        	ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("requestDataFailed"));
		            return;
		        }

		        if(JsonUtils.hasError(response))
		        {
		            String errorInfo = JsonUtils.getErrorMessage(response, "");
		            ToastUtils.showToast(CustomizableLayoutActivity.this, errorInfo);
		            return;
		        }
		        
		        CustomizableLayoutJsonEntity entity = JsonUtils.parseLayout(response);
		        // The adapter field is replaced on every response, so a reload builds a fresh one.
		        if("NEWPAGE".equals(pageStatus)){
		        	//保存当前移动端详情编辑列表适配器
		        	detailEditAdapter = new DetailEditAdapter(CustomizableLayoutActivity.this, getPageStatus(), entityName, getDetailData(), entity, contentLayout, componentFocusListener);
		        	detailEditAdapter.setMainId(masterDetailId);
		        	detailEditAdapter.setUpdateListener(updatedFieldsListener);//添加更新字段的监听器
		        	//添加初始化行
		        	detailEditAdapter.addNewRow();
					//按第一个栏目的设置收起或展开详情编辑页面
					if(layout.getSections() != null && layout.getSections().size()>0){
						// Only new pages apply the first section's packUpDetail: false shows the
						// rows with icon E313, true hides them with E315.
						CustomizableLayoutSection section = layout.getSections().get(0);
						boolean packUpDetail = section.getPackUpDetail();
						if(!packUpDetail){
							contentLayout.setVisibility(View.VISIBLE);
							sectionHeaderIcon.setIconValue("E313");
						}else{
							contentLayout.setVisibility(View.GONE);
							sectionHeaderIcon.setIconValue("E315");
						}
					}
					
		        }else{
		        	//保存当前移动端详情编辑列表适配器
		        	detailEditAdapter = new DetailEditAdapter(CustomizableLayoutActivity.this, getPageStatus(), entityName, entity, contentLayout, componentFocusListener);
		        	detailEditAdapter.setMainId(masterDetailId);
		        	detailEditAdapter.setUpdateListener(updatedFieldsListener);//添加更新字段的监听器
		        }

			}
			
		});
	
	
	}
	
	private void prepareRootLayout(RelativeLayout rootView) {
		
	}
	
	/**
	 * Inflates the footer with or without the detail button and pins it to the bottom of
	 * rootLayout.
	 */
	private void addFooter(boolean hasDetail, boolean readOnly, String pageStatus) {
		View footerView;
		if (hasDetail) {
			footerView = this.getLayoutInflater().inflate(
					R.layout.customizable_layout_footer_layout, null);
			TextView mDetailCountTV = (TextView)footerView.findViewById(R.id.customizable_layout_footer_show_detail_tv);
			// With no detail rows, the count text becomes the translated addition prompt.
			if (this.detailData == null || this.detailData.size() <= 0) {
				mDetailCountTV.setText(LanguageManager.translate("additionDetails"));
			}
		} else {
			footerView = this.getLayoutInflater()
					.inflate(R.layout
							.customizable_layout_footer_nodetail_layout, null);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		footerView.setLayoutParams(layoutParams);
		this.rootLayout.addView(footerView);
		
		//进入详情编辑列表
		RelativeLayout  showDetialBtn = (RelativeLayout) footerView
				.findViewById(R.id.customizable_layout_footer_show_detail_btn);
		if (showDetialBtn != null){
			showDetialBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Existing rows open the read list; with none, the edit list opens with one
					// row whose detail id field holds an id from ID.newID(0).
					if( detailData != null  && detailData.size()>0){
						openDetailList(readOnly, pageStatus);
					}else{
						List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
						Map<String, String> rowData = new HashMap<String, String>();
						rowData.put(layout.getDetailIdFieldName(), ID.newID(0).toString());
						listData.add(rowData);
						openDetailEditList(listData, null);
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Does nothing when the page has no footer delete button; a null listener clears any earlier
	 * one.
	 */
	private void bindDeleteButton() {
		RelativeLayout deleteBtn = (RelativeLayout) this.rootLayout
				.findViewById(R.id.customizable_layout_footer_delete_btn);
		if (deleteBtn != null) {
			deleteBtn.setOnClickListener(this.deleteClickListener);
		}
	}
	
	/**
	 * Opens the detail list with request code 9999, passing the master entity, id field and id so
	 * rows can be tied to it; a null detailData is sent as an empty list.
	 */
	private void openDetailList(boolean readonly, String pageStatus) {

		Intent i = new Intent(CustomizableLayoutActivity.this,
				GenericDetailListActivity.class);
		i.putExtra("entityName", this.layout.getDetailEntityName());
		i.putExtra("masterEntityName", this.entityName);
		i.putExtra("masterIdName", this.idFieldName);
		i.putExtra("masterIdValue", this.entityId);
		i.putExtra("readonly", readonly);
		i.putExtra("pageStatus", pageStatus);
		
		if (this.detailData == null) {
			i.putExtra("dataList", new ArrayList<Map<String, String>>());
		} else {
			i.putExtra("dataList", this.detailData);
		}
		startActivityForResult(i, 9999);
	}
	
	/**
	 * Opens the detail edit list in edit status with REQUEST_ADD_DETAIL_CODE; data is cast to
	 * Serializable for the intent, so it must be a serializable list at run time.
	 */
	protected void openDetailEditList(List<Map<String, String>> data, ArrayList<ArrayList<MappingDataJsonEntity>> mappingDatas) {

		Intent i = new Intent(CustomizableLayoutActivity.this,
				GenericDetailEditListActivity.class);
		i.putExtra("entityName", this.layout.getDetailEntityName());
		i.putExtra("masterEntityName", this.entityName);
		i.putExtra("masterIdName", this.idFieldName);
		i.putExtra("masterIdValue", this.entityId);
		i.putExtra("pageStatus", "EDITPAGE");
		i.putExtra("fillDefaultValueFlag", "true"); //是否填充默认值的标记
		
		i.putExtra("dataList", (Serializable)data);
		i.putExtra("mappingDatas", mappingDatas);
		
		i.putExtra("isCopyQuote", this.isCopyQuote());
		
		startActivityForResult(i, REQUEST_ADD_DETAIL_CODE);
	} 
	
	/**
	 * private method for build all sections of the layout this method need: the
	 * layout already parsed.
	 * 
	 * @param readOnly
	 * @param hasChildren
	 * @param isReadonlyPage
	 * @param isNewPage
	 */
	private void buildSections(Boolean readOnly, Boolean hasChildren,
			Boolean isReadonlyPage, Boolean isNewPage) {
		// Builds sections in layout order; each appends exactly one entry to sectionLayouts and
		// one to sectionHeaders.
		List<CustomizableLayoutSection> sections = this.layout.getSections();
		for (int i = 0; i < sections.size(); i++) {
			buildSection(sections.get(i), this.fields, readOnly,
					hasChildren, isReadonlyPage, isNewPage);
		}
	}

	/**
	 * private method for build the given section of the layout this method need: the layout already parsed.
	 * 
	 * @param section
	 *            the section to be build.
	 * @param fields
	 *            all fields used to create the component.
	 * @param readOnly
	 *            the readOnly flag
	 * @param hasChildren
	 *            the hasChildren flag
	 * @param isReadonlyPage
	 *            the isReadonlyPage flag
	 * @param isNewPage
	 *            the isNewPage flag
	 */
	private void buildSection(final CustomizableLayoutSection section,
			List<CustomizableLayoutField> fields, Boolean readOnly,
			Boolean hasChildren, Boolean isReadonlyPage, Boolean isNewPage) {

		final LinearLayout sectionLayout = new LinearLayout(this);
		sectionLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams sectionLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sectionLayoutParams.setMargins(0, 0, 0, 0);
		sectionLayout.setPadding(0, 0, 0, 0);
		sectionLayout.setLayoutParams(sectionLayoutParams);

		String sectionTitle = section.getTitle();

	    
		// Only titled sections get a header; untitled ones add null to sectionHeaders so indexes
		// stay aligned with sectionLayouts.
		if (sectionTitle != null) {
			final View sectionHeader = this.getLayoutInflater().inflate(R.layout.editable_activity_section_header, null);
			TextView sectionLabel = (TextView) sectionHeader.findViewById(R.id.section_label_tv);
			sectionLabel.setText(sectionTitle);
			final GoogleIconTextView sectionHeaderIcon = (GoogleIconTextView)sectionHeader.findViewById(R.id.section_header_right_icon);
			String isSpread = section.getIsSpread();
			// Any isSpread other than null or "false" collapses the section, so "true" hides it
			// while null or "false" shows it with icon E313. A collapsed section keeps the
			// header's default icon until tapped.
			boolean collapse = (isSpread != null && !"false".equals(isSpread));
			if (collapse) {
				sectionLayout.setVisibility(View.GONE);
			} else {
				sectionHeaderIcon.setIconValue("E313");
			}
			
			sectionHeader.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (sectionLayout.getVisibility() == View.GONE) {
						sectionLayout.setVisibility(View.VISIBLE);
						sectionHeaderIcon.setIconValue("E313");
					} else {
						sectionLayout.setVisibility(View.GONE);
						sectionHeaderIcon.setIconValue("E315");
					}
				}
			});
			
			this.sectionHeaders.add(sectionHeader);

		} else {
			this.sectionHeaders.add(null);
		}

		// add cellLayout into section Layout
		if (section.obtainCells() != null
				&& section.obtainCells().size() > 0) {
			// On editable pages a divider opens the section; on read-only pages the first cell
			// comes without one.
			if(!isReadonlyPage){
				addDivider(sectionLayout);
			}
			
			for (Cell cell : section.obtainCells()) {
				
				// Cells without a matching field definition are skipped, so addCellComponent can
				// rely on a match.
				CustomizableLayoutField matchedField = findField(fields, cell);
				if (matchedField == null) {
					continue;
				}
				// A divider follows a cell only when addCellComponent reports it was added or had
				// an unknown type.
				if(addCellComponent(sectionLayout, fields, cell, readOnly, isNewPage, hasChildren, isReadonlyPage)){
					addDivider(sectionLayout);
				}
			}
		}

		this.sectionLayouts.add(sectionLayout);
	}
	
	/**
	 * Adds a one-pixel, full-width light gray line.
	 */
	private void addDivider(LinearLayout viewGroup){
		TextView divider = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(layoutParams);
		divider.setBackgroundColor(0xffdedede);
		viewGroup.addView(divider);
	}
	
	/**
	 * Case-insensitive match of entity and field name; the first match wins and null means none.
	 * Static, so the read-only builder shares it.
	 */
	private static CustomizableLayoutField findField(
			List<CustomizableLayoutField> fields, Cell cell) {
		for (CustomizableLayoutField field : fields) {
			if (field.getEntityName().equalsIgnoreCase(cell.getEntity())
					&& field.getFieldName().equalsIgnoreCase(cell.getName())) {
				return field;
			}
		}
		return null;
	}
	
	/**
	 * Filters entries by integer value. With no filter, values 4, 5, 6 and 7 are dropped; with
	 * "true", 4, 5 and 6 are dropped but 7 kept; with any other filter only 4, 5 and 6 remain. For
	 * entries 1 to 7 and the filter "false", the result is 4, 5 and 6.
	 */
	private List<PickListEntry> filterPickListEntries(List<PickListEntry> originEntries) {
		
		List<PickListEntry> filteredEntries = new ArrayList<PickListEntry>();
		for (PickListEntry item : originEntries) {
			
			// getPickListFilter is called again for each entry, so an override is evaluated every
			// time.
			if (TextUtils.isEmpty(getPickListFilter())) {
				if (4 == item.getValue() 
						|| 5 == item.getValue() 
						|| 6 == item.getValue()
						|| 7 == item.getValue()) {
					//不添加
				} else {
					filteredEntries.add(item);
				}
			} else {
				boolean isDisqualified = false;
				if (4 == item.getValue() 
						|| 5 == item.getValue() 
						|| 6 == item.getValue()){
					isDisqualified = true;
				}
				
				if ("true".equals(getPickListFilter())) {
					if (!isDisqualified) {
						filteredEntries.add(item);
					}
				} else {
					if (isDisqualified) {
						filteredEntries.add(item);
					}
				}
			}
		}
		
		return filteredEntries;
	}
	
	/**
	 * private method for add cell component to the given LinearLayout.
	 * 
	 * @param layout
	 *            the layout to add component.
	 * @param fields
	 *            all fields used to create the component.
	 * @param readOnly
	 *            the readOnly flag
	 * @param isNewPage
	 *            the isNewPage flag
	 * @param hasChildren
	 *            the hasChildren flag
	 * @param isReadonlyPage
	 *            the isReadonlyPage flag
	 * @return true if a divider should follow the cell.
	 */
	private boolean addCellComponent(LinearLayout layout,
			List<CustomizableLayoutField> fields, Cell cell, 
			Boolean readOnly, Boolean isNewPage,
			Boolean hasChildren, Boolean isReadonlyPage) {
		
		//匹配的field
		CustomizableLayoutField matchedField = null;
		// 根据Cell的EntityName和fieldName匹配到对应的field,取出field中得各种属性
		matchedField = findField(fields, cell);

		// matchedField is non-null here because buildSection skips cells without a field.
		String fieldName = matchedField.getFieldName();
		String fieldType = matchedField.getFieldType();
		String displayLable = matchedField.getDisplayLabel();
		String defaultValue = cell.getDefaultValue();
		// Any non-blank req text makes the cell required.
		boolean required = (cell.getReq() != null)
				&& (!"".equals(cell.getReq().trim()));
		
		// Holds the value the component starts with, for every field type.
		String pickListAfterFilter = null;
		
		// Pick lists start from the stored -value entry. On a new page the first entry marked
		// default replaces it, and a draft replaces that with the plain field value.
		if ("PickList".equalsIgnoreCase(fieldType)) {
			pickListAfterFilter = data.containsKey(fieldName + POSTFIX_VALUE)
					 ? data.get(fieldName + POSTFIX_VALUE) : "";
			List<PickListEntry> pickListEntries = matchedField.getListEntries();
			
			if("NEWPAGE".equals(pageStatus)){
				for (PickListEntry item : pickListEntries) {
					if (item.isDefault()) {
						pickListAfterFilter = String.valueOf(item.getValue());
						break;
					}
				}
				
				// 草稿中使用保存的值
				if(draftRecord != null) {
					pickListAfterFilter = data
			                .containsKey(fieldName) ? data
			                        .get(fieldName) : "";
				}
			}
		} else {
			// Other types start from the plain data value; resolveDefaultValue fills it only on
			// new pages when it is empty.
			String fieldValue = data.containsKey(fieldName) ? data.get(fieldName)
					: "";
			pickListAfterFilter = resolveDefaultValue(cell, defaultValue, fieldValue, pageStatus,
					this.fields, fieldName);
		}

		// Read-only pages hide empty fields: no component is made, and false means no divider
		// follows.
		if (isReadonlyPage && (pickListAfterFilter == null || "".equals(pickListAfterFilter.trim()))) {
			return false;
		}
		
		// 根据readOnly和pageStatus
		if ("READONLYPAGE".equals(pageStatus)) {
			readOnly = true;
		} else {
			
			if ("NEWPAGE".equals(pageStatus)) {
				
				if (cell.isCanCreate() == false || cell.isCompute()
						|| matchedField.isCompute()) {
					readOnly = true;
				}
			} else if ("EDITPAGE".equals(pageStatus)) {
				if (cell.isCanUpdate() == false || cell.isCompute()
						|| matchedField.isCompute()) {
					readOnly = true;
				}
			}
		}
		
		//过滤掉某些客户状态
		if ("Chance".equals(this.entityName) && "schedule".equals(fieldName)) {
			// The filtered list replaces the field's entries, so any later component built from
			// the same field sees only the filtered ones.
			List<PickListEntry> filteredEntries = filterPickListEntries(matchedField.getListEntries());
			matchedField.setListEntries(filteredEntries);
		}

		// Null for an unknown field type; nothing is then added, but true is still returned so a
		// divider follows.
		MobileBaseLayoutComponent component = createComponent(CustomizableLayoutActivity.this,
				matchedField, cell, fieldType, fieldName, displayLable,
				readOnly, required, pickListAfterFilter, this.scrollView);

		if (component != null) {
			
			//过滤掉某些客户状态
			if ("Chance".equals(this.entityName) && "schedule".equals(fieldName)
					&& !TextUtils.isEmpty(getPickListFilter())) {
				// With a filter set, the schedule value is set to 7 for "true" and 4 otherwise;
				// the value assignment just below can replace it.
				if ("true".equals(getPickListFilter())) {
					component.setValue("7");
				} else {
					component.setValue("4");
				}
			}
			
			// Computed fields show the translated hint that they are filled after saving.
			// Read-only fields on new or edit pages show their value, or that hint when empty;
			// every other case simply takes the value.
			if(cell.isCompute() || matchedField.isCompute()){
				component.setHint(LanguageManager.translate("autoCreateAfterSave"));
			} else if (readOnly) {
				
				if (("NEWPAGE".equals(pageStatus)
						|| "EDITPAGE".equals(pageStatus))) {
					
					if (pickListAfterFilter != null
							&& !"".equals(pickListAfterFilter)) {
						component.setValue(pickListAfterFilter);
					}else{
						component.setHint(LanguageManager.translate("autoCreateAfterSave"));
					}
				} else {
					component.setValue(pickListAfterFilter);
				}
			} else {
				component.setValue(pickListAfterFilter);
			}
			
			// Fields the user may not read are built but not kept: returning false leaves them out
			// of components and the layout, so collectFormData never sees them.
			if ("READONLYPAGE".equals(pageStatus)
					&& !cell.isReadable()) {
				//部分可读
				return false;
			}
			if ("NEWPAGE".equals(pageStatus)
					&& !cell.isCanCreate() && !cell.isReadable()) {
				//部分可读
				return false;
			}
			if ("EDITPAGE".equals(pageStatus)
					&& !cell.isCanUpdate() && !cell.isReadable()) {
				return false;
			}
			
			// Only kept components are tracked, validated and collected.
			this.components.add(component);

			if ("Lookup".equalsIgnoreCase(fieldType)) {

				// A lookup's text comes from the -dValue entry when present, otherwise the
				// resolved value serves as display text; its id comes from the -value entry.
				String initValue = this.data.get(cell.getName() + POSTFIX_DVALUE);
                if (initValue != null && !"".equals(initValue.trim())) {
                    // 将加载的显示值放入编辑框
                    component.setValue(initValue);
					component.setValueForDisplay(initValue);
				} else {
					component.setValueForDisplay(pickListAfterFilter);
				}

				String lookupIdFieldValue = !data.containsKey(fieldName
						+ POSTFIX_VALUE) ? "" : data.get(fieldName
						+ POSTFIX_VALUE);

				((LookupComponent) component).setIdValue(lookupIdFieldValue);
				// In a draft with no stored id, the resolved value is used as the id.
				if (this.draftRecord != null) {
					if ("".equals(lookupIdFieldValue)
							&& !"".equals(pickListAfterFilter)) {
						((LookupComponent) component).setIdValue(pickListAfterFilter);
					}
				}
					
				lookupComponentMap.put(fieldName, (LookupComponent) component);
				lookupComponents.add((LookupComponent) component);
				// Records the field's label in createNameMap, which every lookup screen receives,
				// then binds the tap that opens the lookup.
				this.createNameMap.put(component.getFieldName(), component.getDisplayLable());
				bindLookupTouch((LookupComponent) component, null, matchedField.getFieldMapping(), false);
			} else if ("referencelist".equalsIgnoreCase(fieldType)) {
				String initValue = this.data.get(cell.getName() + POSTFIX_DVALUE);
				if (initValue != null && !"".equals(initValue.trim())) {
					// 将加载的显示值放入编辑框
					component.setValue(initValue);
					component.setValueForDisplay(initValue);
				} else {
					component.setValueForDisplay(pickListAfterFilter);
				}

				String lookupIdFieldValue = !data.containsKey(fieldName
						+ POSTFIX_VALUE) ? "" : data.get(fieldName
						+ POSTFIX_VALUE);

				((LookupMultipleComponent) component).setIdValue(lookupIdFieldValue);
				if (this.draftRecord != null) {
					if ("".equals(lookupIdFieldValue)
							&& !"".equals(pickListAfterFilter)) {
						((LookupMultipleComponent) component)
								.setIdValue(pickListAfterFilter);
					}
				}
				
				lookupMultipleMap.put(fieldName,
						(LookupMultipleComponent) component);
				lookupMultipleComponents
				.add((LookupMultipleComponent) component);
				this.createNameMap.put(component.getFieldName(), component.getDisplayLable());
				bindLookupTouch(null, (LookupMultipleComponent) component, matchedField.getFieldMapping(), true);
			} else if ("Picture".equalsIgnoreCase(fieldType)) {
				String pictureFielValue = data.get(cell.getName());
				((PictureComponent) component).setValue(pictureFielValue);
				// Each picture field gets its own pair of request codes: the first gets 0 and 20,
				// the second 1 and 21, and so on; onActivityResult finds the field by them.
				this.photoListCodes.put(fieldName, this.nextPhotoListCode);
				this.cameraCodes.put(fieldName, this.nextCameraCode);
				this.nextPhotoListCode++;
				this.nextCameraCode++;

				if (pictureFielValue != null
						&& !"".equals(pictureFielValue.trim())) {
					// A stored value is split on barPattern; each piece is shown as a photo and
					// collected into pictureFileLists.
					String[] pictures = pictureFielValue.split(FileTransfer.barPattern);
					StringBuffer values = new StringBuffer();
					ArrayList<String> temps = new ArrayList<String>();
					// The buffer starts from the resolved value, and addPhotoToList appends new
					// uploads to it.
					values.append(pickListAfterFilter);
					this.pictureValues.put(fieldName, values);

					PictureComponent pictureComponent = ((PictureComponent) component);
					for (int i = 0; i < pictures.length; i++) {
						temps.add(pictures[i]);
						pictureFileLists.put(fieldName, temps);
						pictureComponent.addPhotoToContainer(pictureComponent.getDragPhotoLayout(), pictures[i], "fileUri");
					}
				}
				
				pictureComponentMap.put(fieldName, (PictureComponent)component);
				pictureComponents.add((PictureComponent)component);
				
				bindPictureAdd((PictureComponent) component, cell.isAllowPhotograph(), cell.isAllowUpload());

			} else if ("attachment".equalsIgnoreCase(fieldType)) {
			    // A draft passes the stored value as the id with true; otherwise the page's entity
			    // id is passed with false.
			    String attachValue = data.get(component.getFieldName());
			    if(attachValue != null  && !"".equals(attachValue)){
			        ((AttachmentComponent) component).setValue(attachValue);
					// 草稿箱传recordId，而正常新建（编辑）不传recordId
			        if(this.draftRecord != null){
			        	((AttachmentComponent) component).setIdValue(attachValue, true);
			        }else{
			        	((AttachmentComponent) component)
                                        .setIdValue(CustomizableLayoutActivity.this.entityId, false);
			        }
			    }

			    attachmentComponentMap.put(fieldName, (AttachmentComponent)component);
			    attachmentComponents.add((AttachmentComponent)component); 
			    
			    bindAttachmentAdd((AttachmentComponent) component);

			} else if ("Location".equalsIgnoreCase(fieldType)) {
				// The value is split on dollarPattern: the part before is the address, the part
				// after, if any, the coordinates.
				locationComponentMap.put(fieldName, (LocationComponent) component);				
				String[] valueArray = pickListAfterFilter.split(FileTransfer.dollarPattern);
				
				((LocationComponent) component).setInputValue(valueArray[0]); // 地址
				if (valueArray.length > 1) {
					((LocationComponent) component).setInputLatLngValue(valueArray[1]); // 经纬度
				}
				
				bindLocationComponent((LocationComponent) component, cell.isAutoLocation(), isNewPage);
				
			} else if ("Text".equalsIgnoreCase(fieldType) && !readOnly && cell.getEntity().equals("Account") 
					&& fieldName.equals("accountName")) {
				// Editable account name fields of Account cells get the duplicate-check and
				// business-lookup buttons.
				bindAccountRepeatCheck(this,((TextComponent) component));
			}

			// Added last, so all type-specific setup has run before the view is attached.
			layout.addView(component.getView());
		}
		
		return true;
	}
	
	/**
     * 查重图标
     */
    private void bindAccountRepeatCheck(final Context context ,final TextComponent component) {
         
         // Sends the current name as a JSON map. A response with checkRepeatError shows failure,
         // one with result shows that there are no duplicates, and anything else is stored on
         // WiseApplication and opens the duplicate list in show-only mode.
         component.getRepeatIcon().setOnClickListener(new View.OnClickListener() {          
              @Override
              public void onClick(View v) {
                   
                   HashMap<String, String> entityData = new HashMap<String, String>();
                   entityData.put("accountName", component.getValue());
                   
                   /*  根据客户名称查重 */
                   RequestParams params = new RequestParams();
                   params.put("entityName", CustomizableLayoutActivity.this.entityName);
                   params.put("entityData", JsonUtils.toJson(entityData));
         
                   HttpUtils.post("mobileRepeat/checkRepeat", params, new WiseResponseHandler() {
                         @Override
                         public void onSuccess(String response) {
                              Log.d("response:", response);
                              
                              if(!JsonUtils.isSuccess(response))
                              {
                                   ToastUtils.showToast(context, LanguageManager.translate("repeatCheckFailed"));
                                   return;
                              }
         
                              if(JsonUtils.hasError(response))
                              {
                                   String errorInfo = JsonUtils.getErrorMessage(response, "");
                                   ToastUtils.showToast(context, errorInfo);
                                   return;
                              }
                              
                              if(JsonUtils.hasField(response, "checkRepeatError")){
                                   ToastUtils.showToast(context, LanguageManager.translate("repeatCheckFailed"));
                              }else if(JsonUtils.hasField(response, "result")){
                            	  ToastUtils.showToast(context, LanguageManager.translate("noDuplicateCustomers"));
                              }else{
                                  Intent intent = new Intent(context, RepeatCustomEntitiesActivity.class);
                                  intent.putExtra("entityName", CustomizableLayoutActivity.this.entityName);
                                  WiseApplication.setRepeatCheckResult(response);
                                  intent.putExtra("isFromAccountContactComposite", true);
                                  intent.putExtra("isOnlyShow", true);
                                  CustomizableLayoutActivity.this.startActivity(intent);
                              }
                              
                              return;
                         }       
                   });   
              }
         });
         
         // The business button may be absent, hence the null check. An empty name only shows a
         // toast; a name with matches opens the match list with request code 10003, whose result
         // code 10004 is handled by backfillFromBusiness.
         ImageView imageView = component.getBusinessImg();
         if(imageView != null){
             imageView.setOnClickListener(new View.OnClickListener() {  
                 @Override  
                 public void onClick(View v) {
                     final String accountName = component.getValue();  
                
                     if (accountName == null || "".equals(accountName)) {
                   	  ToastUtils.showToast(context, LanguageManager.translate("customerNameIsEmpty"));
                   	  return;
                     } else {
                   	  RequestParams params = new RequestParams();
                         params.put("term", accountName);
                         
                         HttpUtils.post("MobileBusinessCircle/queryBusinessInfoList", params, new WiseResponseHandler(){
                             @Override
                             public void onSuccess(String response) {
                                 if(JsonUtils.hasError(response)){
                                     String errorInfo = JsonUtils.getErrorMessage(response, "");
                                     ToastUtils.showToast(context, errorInfo);
                                     return;
                                 }
                                 
                                 List<HashMap<String, String>> listData = null;
                                 listData = JsonUtils.parseList(response, new TypeToken<List<HashMap<String, String>>>(){});
							
                                 if(listData != null && listData.size()>0){
                                     Intent intent = new Intent(context, AccountBusinessInfomationListActivity.class);
                                     intent.putExtra("businessResponse", response);
                                     intent.putExtra("searchVal", accountName);
                                     
                                     CustomizableLayoutActivity.this.startActivityForResult(intent, 10003);
                                 }else{
                                 	ToastUtils.showToast(context, LanguageManager.translate("notMatchedToBusinessInformation"));
                                 }
                             }
                          });
                   	  }
                      
                 }
                 
             });
         }	
	}
    
	/**
	 * Read-only components get no behavior. The static edit text and save field always point at
	 * the component bound last.
	 */
	protected void bindLocationComponent(LocationComponent locationComponent, boolean autoLocation, boolean isNewPage) {
		// 如果组件是禁用的，则不予处理
		if (locationComponent.getReadonly()) {
			return ;
		}		
		
		final String fieldName = locationComponent.getFieldName();
		locationEntity = locationComponent.getLocationEntity();
		locationEditText = locationComponent.getEditText();
		
		locationInputSaveField = locationComponent.getInputSaveField();
		final ImageView imageView = locationComponent.getLocationUploadImg();
		
		//locationComponents是全局列表变量，集合内的组件都需要自动定位
		if(autoLocation){	
			
		    //新增页面自动定位
		    if(isNewPage){
		    	// On new pages an auto-located field joins the static auto list and starts a
		    	// manual fix for itself, so the result is written into it.
		    	locationComponents.add(locationComponent);
		    	startLocation(false, fieldName);
			}
		    
			// Auto-located fields cannot be focused, so the user cannot type into them.
			locationEditText.setFocusable(false);
		}else{		

			//手动定位的，点击发起定位
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startLocation(false, fieldName);
				}
			});		
			    
		}
	
		
	}

	/**
	 * Each call replaces the client: the old one is unregistered and stopped, and a fresh one is
	 * created, configured, started and asked for a location. auto decides how updateLocationResult
	 * treats the result, and fieldName tells the listener which field asked.
	 */
	public void startLocation(boolean auto, String fieldName) {

		autoLocating = auto;
		
		locationListener.setFieldName(fieldName);		
		
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
		locationClient.registerLocationListener(locationListener );    //注册监听函数
		
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);  
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		option.setAddrType("all");//返回地址信息
		option.setScanSpan(500);//设置发起定位请求的间隔
		
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();    
	}
	
	/**
	 * Static callback for a fix; the address and X,Y coordinates are always stored, so X 1.5 and Y
	 * 2.5 give 1.5,2.5. Only a manual request with a non-empty address writes to components: every
	 * auto component gets the address, then the requesting field gets it again and, with
	 * coordinates, address and coordinates joined by dollarSeparator.
	 */
	public static void updateLocationResult(String _fieldName, String _locationAddress, String _LocationX, String _LocationY) {

		locationAddress = _locationAddress; // 仅保存地址
		locationCoordinates = _LocationX + "," + _LocationY; // 仅保存经纬度

		if(!autoLocating){
			if(_locationAddress == null || _locationAddress.equals("")){
				
			}else{				
				//设置所有自动定位组建的地址
				for (int i = 0; i < locationComponents.size(); i++){
					locationComponents.get(i).getEditText().setText(_locationAddress);
					locationComponents.get(i).getInputSaveField().setText(_locationAddress);
					locationComponents.get(i).getEditText().setFocusable(false);
				}
				
				//获取当前fieldName的定位，再次覆盖设置，防止用户在当前组件修改地址后，再次点击按钮定位时被覆盖该组件的地址
				locationComponentMap.get(_fieldName).getEditText().setText(_locationAddress);	
				locationComponentMap.get(_fieldName).getInputSaveField().setText(_locationAddress);	
				
				//设置经纬度
				if(_LocationX != "" && _LocationX != null && _LocationY != "" && _LocationY != null){
					locationComponentMap.get(_fieldName).getInputSaveField().setText(_locationAddress + FileTransfer.dollarSeparator + locationCoordinates);
					locationComponentMap.get(_fieldName).getInputLatLngField().setText(locationCoordinates);
				}
				
			}
			
		}
	
	
	}

	/**
	 * private method for create the component by field's fieldType.
	 * 
	 * @param field
	 *            the field to determined the fieldType.
	 * @return the component created.
	 */
	private static MobileBaseLayoutComponent createComponent(
			Context context, CustomizableLayoutField field, Cell cell, String fieldType,
			String fieldName, String displayLable, boolean readOnly,
			boolean required, String value, ScrollView scrollView) {
		
		// Dispatches on field type case-insensitively: the phone, email, url and similar types
		// share TextComponent with the type passed on, percent uses NumberComponent, and an
		// unknown type yields null.
		MobileBaseLayoutComponent component = null;

		if ("Text".equalsIgnoreCase(fieldType)) {
			component = new TextComponent(context, cell.getEntity(),
					fieldName, displayLable, readOnly, required, value);
		} else if("mobilephone".equalsIgnoreCase(fieldType) 
				|| "phone".equalsIgnoreCase(fieldType)
				|| "qq".equalsIgnoreCase(fieldType) 
				|| "weibo".equalsIgnoreCase(fieldType)
				|| "wechat".equalsIgnoreCase(fieldType)
				|| "url".equalsIgnoreCase(fieldType)
				|| "email".equalsIgnoreCase(fieldType)
				|| "autonumber".equalsIgnoreCase(fieldType)) {
			component = new TextComponent(context, cell.getEntity(), fieldName, displayLable, fieldType, readOnly, required, value);
		} else if ("TextArea".equalsIgnoreCase(fieldType)) {
			// TextArea rows default to 3 when the cell gives none.
			int rows = cell.getRows() > 0 ? cell.getRows() : 3;
			component = new TextAreaComponent(context, cell.getEntity(),
					fieldName, displayLable, rows, readOnly, required, value);
		} else if ("Number".equalsIgnoreCase(fieldType)) {
			component = new NumberComponent(context, cell.getEntity(),
					fieldName, displayLable, readOnly, required, value);
		} else if ("percent".equalsIgnoreCase(fieldType)) {
			component = new NumberComponent(context, cell.getEntity(),fieldName, displayLable, readOnly, required, value);
		} else if ("Money".equalsIgnoreCase(fieldType)) {
			component = new MoneyComponent(context, cell.getEntity(),
					fieldName, displayLable, readOnly, required, value);
		} else if ("Multi".equalsIgnoreCase(fieldType)) {
			List<Option> optionItems = field.getOptionItems();
			component = new MultiOptionComponent(context, cell.getEntity(),
					fieldName, displayLable, optionItems, readOnly, required, value);
		} else if ("PickList".equalsIgnoreCase(fieldType)) {
			List<PickListEntry> listEntries = field.getListEntries();
			component = new PickListComponent(context, cell.getEntity(),
					fieldName, displayLable, listEntries, readOnly, required,
					value);
		} else if ("DatePicker".equalsIgnoreCase(fieldType)) {
			String dateType = field.getDateType();
			// The date picker also gets the cell length, the date type and the static page status.
			component = new DatePickerComponent(context, cell.getEntity(),
					fieldName, displayLable, cell.getLength(), dateType,
					readOnly, required, value,pageStatus);
		} else if ("Bool".equalsIgnoreCase(fieldType)
				|| "Boolean".equalsIgnoreCase(fieldType)) {
			component = new BooleanComponent(context, cell.getEntity(),
					fieldName, displayLable, readOnly, required, value);
		} else if ("Lookup".equalsIgnoreCase(fieldType)) {
			String lookupEntity = field.getLookupEntity();
			String lookupShowFields = field.getLookupShowFields();
			component = new LookupComponent(context, cell.getEntity(), fieldName, displayLable,
					lookupEntity, lookupShowFields, readOnly, required, value);
		} else if ("referencelist".equalsIgnoreCase(fieldType)) {
			String lookupEntity = field.getLookupEntity();
			String lookupShowFields = field.getLookupShowFields();
			component = new LookupMultipleComponent(context, cell.getEntity(),
					fieldName, displayLable, lookupEntity, lookupShowFields,
					readOnly, required, value);
		} else if ("Picture".equalsIgnoreCase(fieldType)) {

			component = new PictureComponent(context, cell.getEntity(), fieldName, 
					displayLable, cell.getPictures(), cell.isAllowPhotograph(), cell.isAllowUpload(), readOnly, required, scrollView, value);
		} else if ("Location".equalsIgnoreCase(fieldType)) {

			component = new LocationComponent(context, cell.getEntity(), fieldName, 
					displayLable, cell.isAutoLocation(), readOnly, required, value);
		}else if ("attachment".equalsIgnoreCase(fieldType)) {

                  component = new AttachmentComponent(context, cell.getEntity(), fieldName, 
                          displayLable, cell.isAllowUpload(), readOnly, required, scrollView, value);
             }
		
		// Every created component gets its cell and the current static page status.
		if (component != null) {
			component.setLayoutCell(cell);
			component.setPageStatus(CustomizableLayoutActivity.pageStatus);

		}

		return component;

	}
	
	/**
	 * Returns defaultValue, the loaded value, unless it is empty on a new page while the strategy
	 * is non-empty and not "undefined"; in that case the strategy is resolved and returned
	 * instead.
	 */
	private static String resolveDefaultValue(Cell cellDefine, String defaultValueStrategy,
			String defaultValue, String pageStatus,
			List<CustomizableLayoutField> fields, String fieldName) {

		//查询的字段没有值时，新建页面按默认值策略取值
		if (StringUtils2.isEmpty(defaultValue)
				&& !StringUtils2.isEmpty(defaultValueStrategy)
				&& "NEWPAGE".equalsIgnoreCase(pageStatus)
				&& !"undefined".equals(defaultValueStrategy)) {
			
			// Date cells: $NOW$ becomes the current time formatted by cell length, from year at 1
			// to second at 6; any other strategy is cut to 4, 7, 10, 13, 16 or 19 characters for
			// lengths 1 to 6, so a 19-character value at length 3 keeps its first 10. Other
			// lengths leave it unchanged.
			if (cellDefine.getType().equalsIgnoreCase("date")
					|| cellDefine.getType().equalsIgnoreCase("datetime")) {
				
				if(defaultValueStrategy.equalsIgnoreCase("$NOW$")){
					if(cellDefine.getLength() == 1) {
						defaultValueStrategy = DateUtils2.formatYear(new Date());
					}else if(cellDefine.getLength() == 2) {
						defaultValueStrategy = DateUtils2.formatMonth(new Date());
					}else if(cellDefine.getLength() == 3){
						defaultValueStrategy = DateUtils2.formatDay(new Date());
					}else if(cellDefine.getLength() == 4){
						defaultValueStrategy = DateUtils2.formatHour(new Date());
					}else if(cellDefine.getLength() == 5){
						defaultValueStrategy = DateUtils2.formatMinute(new Date());
					}else if(cellDefine.getLength() == 6){
						defaultValueStrategy = DateUtils2.formatSecond(new Date());
					}
				}else{
					// 按日期长度截取默认值
					if(cellDefine.getLength() == 1) {
						if(defaultValueStrategy.length() > 4)
							defaultValueStrategy = defaultValueStrategy.substring(0, 4);
					}else if(cellDefine.getLength() == 2) {
						if(defaultValueStrategy.length() > 7)
							defaultValueStrategy = defaultValueStrategy.substring(0, 7);
					}else if(cellDefine.getLength() == 3){
						if(defaultValueStrategy.length() > 10)
							defaultValueStrategy = defaultValueStrategy.substring(0, 10);
					}else if(cellDefine.getLength() == 4){
						if(defaultValueStrategy.length() > 13)
							defaultValueStrategy = defaultValueStrategy.substring(0, 13);
					}else if(cellDefine.getLength() == 5){
						if(defaultValueStrategy.length() > 16)
							defaultValueStrategy = defaultValueStrategy.substring(0, 16);
					}else if(cellDefine.getLength() == 6){
						if(defaultValueStrategy.length() > 19)
							defaultValueStrategy = defaultValueStrategy.substring(0, 19);
					}
				}
				
			} else {
				//自定义实体
				for (CustomizableLayoutField field : fields) {
					// Other types take the matching field definition's default instead of the
					// cell's strategy; the last match by field and entity name wins, and with no
					// match the strategy is kept.
					if (field.getFieldName().equals(fieldName)
							&& field.getEntityName().equals(cellDefine.getEntity())) {
						defaultValueStrategy = field.getDefaultValue();
					}
				}
			}
			defaultValue = defaultValueStrategy;
		}
		return defaultValue;

	}
	
	/**
	 * protected method for bind lookup fieldTouch event. this method can be override. in this impl this method will
	 * implement the lookup fieldTouch and selected item value display and put
	 * to the component.
	 * 
	 * @param _lookupComponent
	 *            参照单选组件对象
	 * @param _LookupMultipleComponent
	 *            参照多选组件对象
	 * @param fieldMapping
	 *            the field mapping of the lookup field.
	 * @param isMultiple
	 *            true for the multiple reference component.
	 */
	protected void bindLookupTouch(final LookupComponent _lookupComponent, final LookupMultipleComponent _LookupMultipleComponent, 
										final Map<String, String> fieldMapping, final boolean isMultiple) {
		// Read-only lookups get no listener; the box's touch listener tells a tap from a scroll
		// before opening a lookup screen.
		if (!isMultiple){ //单选模式
			if (_lookupComponent.getReadonly()) {
				return;
			}
			final String fieldName = _lookupComponent.getFieldName();
			final String lookupEntity = _lookupComponent.getLookupEntity();
	
			final String lookupShowFields = _lookupComponent.getLookupShowFields();

			_lookupComponent.getLookupBox().setOnTouchListener(
							new LookupTouchListener(_lookupComponent, _LookupMultipleComponent, fieldName, lookupEntity, lookupShowFields, fieldMapping, isMultiple));
			
		} else {	//多选模式
			if (_LookupMultipleComponent.getReadonly()) {
				return;
			}

			final String fieldName = _LookupMultipleComponent.getFieldName();
			final String lookupEntity = _LookupMultipleComponent.getLookupEntity();
	
			final String lookupShowFields = _LookupMultipleComponent.getLookupShowFields();
			
			_LookupMultipleComponent.getLookupBox().setOnTouchListener(
							new LookupTouchListener(_lookupComponent, _LookupMultipleComponent, fieldName, lookupEntity, lookupShowFields, fieldMapping, isMultiple));
		}


		
	}
	
	/**
	 * Opens the lookup screen on a tap but not on a scroll over the box. Each down resets the move
	 * position and posts a check 200 ms later; the check opens the screen if no move arrived, or
	 * if the last move stayed under 5 pixels from the down point on both axes.
	 */
	class LookupTouchListener implements View.OnTouchListener{
		private float downX;
		private float downY;
		private float upX;
		private float upY;
		
		//对外部变量取值
		private LookupComponent lookupComponent;
		private LookupMultipleComponent lookupMultipleComponent;
		
		private String fieldName ;
		private String lookupEntity ;
		private String lookupShowFields ;
		private HashMap<String, String> fieldMapping;
		private String entityName;
		private boolean multiple ;
		
		/**
		 * Cleared once the check opens a screen, so one down opens at most one screen.
		 */
		private boolean tapPending = true;

		public LookupTouchListener(LookupComponent _lookupComponent, LookupMultipleComponent _LookupMultipleComponent,
				String _fieldName, String _lookupEntity, String _lookupShowFields, Map<String, String> _fieldMapping, boolean _isMultiple) {
			fieldName = _fieldName;
			this.lookupEntity = _lookupEntity;
			this.lookupShowFields = _lookupShowFields;
			this.lookupComponent = _lookupComponent;
			this.lookupMultipleComponent = _LookupMultipleComponent;
			
			// Copied into a HashMap, which putExtra accepts as a Serializable; a null mapping
			// gives an empty one.
			fieldMapping = new HashMap<String, String>();
			if (_fieldMapping != null) {
				fieldMapping.putAll(_fieldMapping);
			}
			
			if (!_isMultiple){
				this.entityName = _lookupComponent.getEntityName();
			} else {
				this.entityName = _LookupMultipleComponent.getEntityName();
			}
			this.multiple = _isMultiple;
		}

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{ 
					 downX = event.getX();  
					 downY = event.getY();
					 upX = 0.0f;  		//重置，否则会每次点击会直接打开移动端引用列表
					 upY = 0.0f;		
					 tapPending = true;
					 
					handler.postDelayed(new Runnable() {
						public void run() {
							// A down at (100, 200) with a last move at (103, 202) differs by 3 and
							// 2, so the screen opens; a move to (100, 260) differs by 60 and
							// counts as scrolling.
							synchronized (CustomizableLayoutActivity.this) {
								if ((tapPending && Math.abs(downX - upX) < 5
										&& Math.abs(downY - upY) < 5)
										|| (upX == 0.0f && upY == 0.0f)) {
									tapPending = false;
									Intent intent = null;
									if (!multiple) {
										// Single lookups on Subject or Area use the multi-level
										// picker and other single lookups the entity list;
										// multiple lookups use the multi-select list.
										if ("Subject".equals(lookupEntity) || "Area".equals(lookupEntity)) {
											intent = new Intent(v.getContext(), MultiLinkageLookupActivity.class);
										} else {
											intent = new Intent(v.getContext(), LookupEntityListActivity.class);
										}
									} else {
										intent = new Intent(v.getContext(), MultipleReferenceListActiviry.class);
									}
									intent.putExtra("createNameMap", createNameMap); //参照字段名与显示名的Map
									intent.putExtra("field", fieldName);
									intent.putExtra("lookupEntity", lookupEntity);
									intent.putExtra("lookupShowFields",lookupShowFields);
									intent.putExtra("fieldMapping", fieldMapping);
									intent.putExtra("EntityName", entityName);

									if (!multiple){
										intent.putExtra("relationField", lookupComponent.getRelationField());
										intent.putExtra("relationFieldShowValue", lookupComponent.getRelationFieldShow());
										
										// Single lookups use request code 2000 and multiple ones
										// 2030; onActivityResult handles their results under
										// result codes 2001 and 2031.
										startActivityForResult(intent, 2000);
									} else {
										intent.putExtra("relationField", lookupMultipleComponent.getRelationField());
										intent.putExtra("relationFieldShowValue", lookupMultipleComponent.getRelationFieldShow());
										
										startActivityForResult(
												intent,
												2030);
									}
								}
							}
						}
					}, 200);
	
					break;
				}
				case MotionEvent.ACTION_MOVE:
					upX = event.getX();
					upY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					break;
			}
			// Returning false leaves the event unconsumed, so the box still handles it in its
			// normal way.
			return false;
		}
	}

	private void bindAttachmentAdd(final AttachmentComponent _attachmentComponent) {
		// 如果组件是禁用的，则不予处理
		if (_attachmentComponent.getReadonly()) {
			return ;
		}

		final String fieldName = _attachmentComponent.getFieldName();
		
		final String lookupEntity = _attachmentComponent.getLookupEntity();

		ImageView imageView = _attachmentComponent.getAttachmentAddImg();

		// Read-only attachments get no listener; the add image opens the local file picker for
		// this field.
		imageView.setOnClickListener(new AttachmentAddClickListener(
				fieldName, lookupEntity));

	}

	class AttachmentAddClickListener implements View.OnClickListener {

		private String fieldName;
		public AttachmentAddClickListener(String _fieldName, String _lookupEntity) {
			this.fieldName = _fieldName;
		}

		@Override
		public void onClick(View v) {
			openLocalFiles(this.fieldName);
		}

	}
	
	/**
	 * The 1004 result handler reads only a file path, so the target component is remembered here;
	 * request code 1.
	 */
	private void openLocalFiles(String fieldName) {
		currentAttachment = attachmentComponentMap.get(fieldName);
		Intent intent = new Intent(this, LocalFilesActivity.class);
		intent.putExtra("attachParam", "eventAttach");
		startActivityForResult(intent, 1);
		ActivityTransitions.enterAnimation(this);
	}
	
	/**
	 * Read-only pictures get no listener; the add image chooses a photo source from the cell's
	 * photograph and upload permissions.
	 */
	protected void bindPictureAdd(final PictureComponent pictureComponent,
			boolean allowPhotograph, boolean allowUpload) {
		// 如果组件是禁用的，则不予处理
		if (pictureComponent.getReadonly()) {
			return ;
		}

		final String fieldName = pictureComponent.getFieldName();
		
		final String lookupEntity = pictureComponent.getLookupEntity();

		ImageView imageView = pictureComponent.getPhotoAddImg();

		pictureComponent.getPhotoShowLay();
		pictureComponent.getProgressBar();
		pictureComponent.getPictureUrlField();
		
		imageView.setOnClickListener(new PhotoAddClickListener(
				fieldName, lookupEntity, allowPhotograph, allowUpload));

	}
	
	/**
	 * Offers gallery upload or camera; the chosen item is matched by its translated text.
	 */
	private void showPhotoSourceMenu(View view, final String fieldName) {
		this.photoMenuItems = new ArrayList<String>();
		this.photoMenuItems.add(LanguageManager.translate("uploadMobilePhonePhotos"));
		this.photoMenuItems.add(LanguageManager.translate("takePictureAndUpload"));
		
		QuickActionPopup2.show(view.getContext(), view, photoMenuItems, null,
				new com.popup.menu.listener.ItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long arg3) {
						String itemString = photoMenuItems.get(position);
						
						if (itemString
								.equals(LanguageManager.translate("uploadMobilePhonePhotos"))) {
							openPhotoList(fieldName);
						} else if (itemString
								.equals(LanguageManager.translate("takePictureAndUpload"))) {
							openCamera(fieldName);
						}
					}
				});
	}
	
	/**
	 * Opens the photo picker with this field's current list and buffer under its own request code;
	 * on result code 1112, onActivityResult finds the field from that code.
	 */
	private void openPhotoList(String fieldName) {
		ArrayList<String> temps = new ArrayList<String>();
		String values = "";
		if(pictureValues.containsKey(fieldName)){
			values = pictureValues.get(fieldName).toString();
		}
		Intent intent = new Intent();
		intent.setClass(this, EventImgFileListActivity.class);
		intent.putStringArrayListExtra("photolists", pictureFileLists.containsKey(fieldName) ? pictureFileLists
						.get(fieldName) : temps);
		intent.putExtra("photobuffer", values);
		this.startActivityForResult(intent, photoListCodes.get(fieldName));
	}

	/**
	 * photoUri ends as the file Uri of a new file named by the current time in milliseconds under
	 * DCIM/WisPhoto; the camera writes through the Uri from FileTransfer.getFileUri, and the
	 * RESULT_OK branch reads the file path.
	 */
	private void openCamera(String fieldName) {
		photoUri = this.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath() + "/WisPhoto");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		File f = new File(dir, "wis_" + System.currentTimeMillis() + ".jpg");
		photoUri = Uri.fromFile(f);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileTransfer.getFileUri(this, f));
		this.startActivityForResult(intent, cameraCodes.get(fieldName));
	}
	
	/**
	 * Chooses by permissions: both give a menu, upload only opens the picker, photograph only
	 * opens the camera, and neither shows a no-privilege toast.
	 */
	class PhotoAddClickListener implements View.OnClickListener {

		private String fieldName;

		private boolean allowUpload;
		
		private boolean allowPhotograph;

		public PhotoAddClickListener(String _fieldName, String _lookupEntity,
				boolean _allowPhotograph, boolean _allowUpload) {
			this.fieldName = _fieldName;
			this.allowUpload = _allowUpload;
			this.allowPhotograph = _allowPhotograph;
		}

		@Override
		public void onClick(View v) {
			if (allowPhotograph && allowUpload) {
				showPhotoSourceMenu(v, fieldName);
			} else if (!allowPhotograph && allowUpload) {
				openPhotoList(fieldName);
			} else if (allowPhotograph && !allowUpload) {
				openCamera(fieldName);
			} else {
				ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("noPrivilegeCheckFlowOrder"));
				return;
			}
		}
	}
	
	//加载只读Layout
	public static void loadReadOnlyLayout(final Context context, String entityName, final String entityId, String entityHistoryId, String layoutName, 
			final ViewClickListener viewClickListener, final LayoutLoadListener loadListener, final FieldRenderer fieldRenderer, final ErrorListener errorListener) {

		// Static read-only loader usable from any context; it touches no instance fields but sets
		// the shared page status to READONLYPAGE, which every instance then sees.
		RequestParams params = new RequestParams();
	    params.put("entityName", entityName);
	    params.put("entityId", entityId);
	    params.put("historyId", entityHistoryId == null ? "" : entityHistoryId);
	    params.put("layoutType", layoutName == null ? "" : layoutName);
	    HttpUtils.post("mobileApp/queryCustomizableLayout", params, new WiseResponseHandler(){
	           
	    	@Override
	        public void onSuccess(String response) {
	            
	    		Log.d("response:", response);
	
	            if(!JsonUtils.isSuccess(response))
	            {
	            	ToastUtils.showToast(context, LanguageManager.translate("checkIfThelayoutComplted"));
	                return;
	            }
	
	            // On error the message goes to errorListener, replaced by a generic layout message
	            // when it equals the request-failure text; the context is then finished, so
	            // errorListener must be non-null and context an Activity.
	            if(JsonUtils.hasError(response))
	            {
	                String errorInfo = JsonUtils.getMessage(response);
	                String reqErrInfo = LanguageManager.translate("requestDataFailed");
	                if(!reqErrInfo.equals(errorInfo)){
	                	errorListener.onError(errorInfo);
	                }else{
	                	errorListener.onError(LanguageManager.translate("checkIfThelayoutComplted"));
	                }
	                
	                ((Activity) context).finish();
                	DialogUtils.dismissLoading();
	                return;
	            }
	
	            CustomizableLayoutActivity.pageStatus = "READONLYPAGE";
	            
	            CustomizableLayoutJsonEntity layoutEntity = JsonUtils.parseLayout(response);
	                                         
	            // The built view goes to viewClickListener; it is not set as content here.
	            View contentView = buildReadOnlyView(context, entityId, layoutEntity, fieldRenderer);
		            
	            
		     			if (viewClickListener != null) {
		     			viewClickListener.onViewClick(contentView);	
		     		}
	
	            	if (loadListener != null) {
	            	loadListener.onLayoutLoaded(layoutEntity);
	            	}
               
	        }
	    });

	}

	/**
	 * private method for build the readonly layout view after parse JSON
	 * 
	 * @param context
	 *            the context
	 * @param entityId
	 *            the id of the record
	 * @param entity
	 *            the parsed layout
	 * @param fieldRenderer
	 *            the optional field renderer
	 * @return the rootView of this layout.
	 */
	static private View buildReadOnlyView(Context context, String entityId, CustomizableLayoutJsonEntity entity, FieldRenderer fieldRenderer) {
		
		// Builds a white scrolling column of sections holding only readable, non-empty fields,
		// each followed by a divider, then adds the detail list when the layout has one.
		ScrollView rootScrollView = new ScrollView(context);
		rootScrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootScrollView.setBackgroundColor(Color.WHITE);
		
		LinearLayout contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentLayoutParams);		
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		
		Map<String, String> data = entity.getData();
		
		List<CustomizableLayoutField> fields = entity.getFields();
		
		if (fields != null && entity.getLayout() != null) {
			
			LinearLayout.LayoutParams sectionHeaderLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			sectionHeaderLayoutParams.topMargin = DensityUtils.dpToPx(context, 15);

			
			// Counts titled sections so only the first header goes without the 15 dp top margin.
			int titleCounter = 0;
			for (CustomizableLayoutSection section : entity.getLayout().getSections()) {
				String sectionTitle = section.getTitle();
				
				LinearLayout subContentLayout = new LinearLayout(context);
				subContentLayout.setLayoutParams(contentLayoutParams);
				subContentLayout.setOrientation(LinearLayout.VERTICAL);
				subContentLayout.setBackgroundColor(Color.WHITE);
				
				if (sectionTitle != null) {
					
					View sectionHeader = LayoutInflater.from(context).inflate(
							R.layout.editable_activity_section_header, null);

					TextView title = (TextView) sectionHeader
							.findViewById(R.id.section_label_tv);

					title.setText(sectionTitle);
					if (titleCounter != 0) {
						sectionHeader.setLayoutParams(sectionHeaderLayoutParams);
					}
					
					titleCounter++;
					
					final GoogleIconTextView sectionHeaderIcon = (GoogleIconTextView)sectionHeader.findViewById(R.id.section_header_right_icon);
					final LinearLayout _subContentLayout = subContentLayout;
					String isSpread = section.getIsSpread();
					// Same collapse rule as editable sections: any isSpread other than null or
					// "false" hides the section.
					boolean collapse = (isSpread != null && !"false".equals(isSpread)) ? true : false;
					if (collapse) {
						subContentLayout.setVisibility(View.GONE);
					} else {
						sectionHeaderIcon.setIconValue("E313");
					}
					
					sectionHeader.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if (_subContentLayout.getVisibility() == View.GONE) {
								_subContentLayout.setVisibility(View.VISIBLE);
								sectionHeaderIcon.setIconValue("E313");
							} else {
								_subContentLayout.setVisibility(View.GONE);
								sectionHeaderIcon.setIconValue("E315");
							}
						}
					});
					
					contentLayout.addView(sectionHeader);
				}
				
				for (Cell cell : section.obtainCells()) {
					CustomizableLayoutField field = findField(fields, cell);

					// Only readable fields with non-blank values are shown; pick lists read the
					// -value entry, others the plain one.
					if (field != null && field.isReadable()) {					
											
						String fieldName = field.getFieldName();
						String fieldType = field.getFieldType();
						String displayLabel = field.getDisplayLabel();

						String fieldValue = "";
						if ("PickList".equalsIgnoreCase(fieldType)) {
							fieldValue = !data.containsKey(fieldName
									+ POSTFIX_VALUE) ? "" : data.get(fieldName
									+ POSTFIX_VALUE);
						} else {
							fieldValue = !data.containsKey(fieldName) ? ""
									: data.get(fieldName);
						}

						// 空值不显示
						if (fieldValue == null || "".equals(fieldValue.trim())) {
							continue;
						}

						// Components here are always read-only and never required.
						MobileBaseLayoutComponent component = createComponent(context, 
								field, cell, fieldType, fieldName, displayLabel, true, false,
								fieldValue, rootScrollView);
									
						if (component != null) {
							
							fillComponentValue(component, fieldName, fieldType, fieldValue, entity.getIdFieldName(), data);
							
							// The renderer may decorate each row after its value is filled, and
							// gets the full data map.
							if(fieldRenderer != null){
								fieldRenderer.renderField(context, (LinearLayout)component.getView(), field, data);
							}
							
							subContentLayout.addView(component.getView());
							
							//divider
							TextView divider = new TextView(context);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
							divider.setLayoutParams(layoutParams);
							divider.setBackgroundColor(0xffe2e2e2);
							subContentLayout.addView(divider);
						}
					}
				}
				
				contentLayout.addView(subContentLayout);
			}
			}
		
		//detail section list.
		CustomizableLayout layout = entity.getLayout();
		// Detail rows are queried by the entityId passed in, while the master id shown on row
		// pages comes from data under the id field.
		if (layout != null && layout.isMainEntity() && !TextUtils.isEmpty(layout.getDetailEntityName())) {
			addDetailListSection(context, contentLayout, entity.getEntityName(), entity.getData().get(entity.getIdFieldName()),
									entity.getIdFieldName(), entity.getLayout().getDetailEntityName(), entityId, false);
		}
		//end		

		rootScrollView.addView(contentLayout);

		return rootScrollView;
	}
	
    /**
     * 添加detail section in readonly mode.
     */
    static protected void addDetailListSection(final Context context, final LinearLayout parent, final String masterEntityName, 
    		final String masterMainValue, final String masterMainName,
    		final String detailName, final String detailMainValue,
    		final boolean readonly) {
    	// Fetches up to 99999 detail rows whose masterDetailId equals detailMainValue and, when
    	// the response arrives, appends a header and a non-scrolling list to parent, after
    	// whatever parent holds by then.
    	RequestParams params = new RequestParams();
        params.put("entityName", detailName);
        
        params.put("criteria", String.format("$masterDetailId$='%s'", detailMainValue));
        params.put("firstResult", "0");
        params.put("maxResults", "99999");

        HttpUtils.post("mobileApp/queryCustomizableListView", params, new WiseResponseHandler() {

            @Override
            public void onSuccess(String response) {

                LogUtils.log("response:", response);

                if(!JsonUtils.isSuccess(response)) {
                	ToastUtils.showToast(context, LanguageManager.translate("requestDataFailed"));
                    return;
                }

                if(JsonUtils.hasError(response))
                {
                    String errorInfo = JsonUtils.getErrorMessage(response, "");
                    ToastUtils.showToast(context, errorInfo);
                    return;
                }

                if(JsonUtils.hasField(response, "layoutError")){
                	ToastUtils.showToast(context, LanguageManager.translate("checkIfThelayoutComplted"));
                    return;
                }

                final CustomizableListViewJsonEntity entity = JsonUtils.parseCustomizableListView(response);
                
                // Tapping a row opens its detail page with request code 9999; context must be an
                // Activity.
                ItemClickListener itemClickListener = new ItemClickListener() {

                    @Override
                    public void onClick(View view, Map<String, String> rowData) {

                        // open here.
                        Intent intent = new Intent(context, GenericSingleDetailActivity.class);
                        intent.putExtra("detailEntityName", entity.getEntityName());
                        intent.putExtra("detailIdValue", rowData.get(entity.getIdFieldName()));
                        intent.putExtra("mainEntityName", masterEntityName);
                        intent.putExtra("mainIdValue", masterMainValue);
                        intent.putExtra("mainIdFieldName", masterMainName);
                        ((Activity)context).startActivityForResult(intent, 9999);
                    }
                };
                
                // Field names are shown only when the section flag is the string "true".
                boolean showFieldName = "true".equals(entity.getSection().getIsShowFieldName()) ? true : false;
                CustomizableListViewAdapter adapter = new CustomizableListViewAdapter(context, entity, itemClickListener, null, false, showFieldName);
                								
    			LinearLayout.LayoutParams sectionHeaderLayoutParams = new LinearLayout.LayoutParams(
    					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			sectionHeaderLayoutParams.topMargin = DensityUtils.dpToPx(context, 15);
    			//Section Header added. 			
        		View sectionHeader = LayoutInflater.from(context).inflate(
						R.layout.editable_activity_section_header, null);

				TextView title = (TextView) sectionHeader
						.findViewById(R.id.section_label_tv);

				title.setText(entity.getEntityLabel());
        		sectionHeader.setLayoutParams(sectionHeaderLayoutParams);
				final GoogleIconTextView sectionHeaderIcon = (GoogleIconTextView)sectionHeader.findViewById(R.id.section_header_right_icon);
				sectionHeader.setTag("detailSectionHeader");
				parent.addView(sectionHeader);

        		final ListView detailList = new NoScrollListView(context);
        		detailList.setDividerHeight(DensityUtils.dpToPx(context, 8));
        		detailList.setPadding(DensityUtils.dpToPx(context, 4), 0, DensityUtils.dpToPx(context, 4), 0);//列表分隔符宽度为8，左右间距预留4个宽度
				detailList.setDivider(null);
        		detailList.setAdapter(adapter);
        		
        		// Same collapse rule as the sections: any isSpread other than null or "false"
        		// hides the list.
        		String isSpread = entity.getSection().getIsSpread();
					boolean collapse = (isSpread != null && !"false".equals(isSpread)) ? true : false;
					if (collapse) {
						detailList.setVisibility(View.GONE);
					} else {
						sectionHeaderIcon.setIconValue("E313");
					}
					
					sectionHeader.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {							
							if (detailList.getVisibility() == View.GONE) {
								detailList.setVisibility(View.VISIBLE);
								sectionHeaderIcon.setIconValue("E313");
							} else {
								detailList.setVisibility(View.GONE);
								sectionHeaderIcon.setIconValue("E315");
							}
						}
				});
				
        		parent.addView(detailList);
            }
        });
    }
    
	/**
	 * Sets the plain value, then type extras: lookup id from -value, each picture piece split on
	 * barPattern as an id, attachment value with the record id (matched case-sensitively on
	 * "attachment"), or location address and coordinates split on dollarPattern. A null component
	 * is ignored.
	 */
	static protected void fillComponentValue(MobileBaseLayoutComponent component, String fieldName, String fieldType, String fieldValue, String idFieldName, Map<String,String> data) {
		if (component != null){
		component.setValue(fieldValue);
		
		if("Lookup".equalsIgnoreCase(fieldType)){
			String lookValue="";
			lookValue=!data.containsKey(fieldName+POSTFIX_VALUE) ? "" : data.get(fieldName+POSTFIX_VALUE);
			((LookupComponent)component).setIdValue(lookValue);
		}else if ("Picture".equalsIgnoreCase(fieldType)) {
			String[] pictureFielValue =fieldValue.split(FileTransfer.barPattern);
			for (int i = 0; i < pictureFielValue.length; i++) {
				((PictureComponent) component).setIdValue(pictureFielValue[i]);
			}
		}else if ("attachment".equals(fieldType)) {
               String attachValue = data.get(component.getFieldName());
               //记录的UUID
               String idValue = data.get(idFieldName);
               if(attachValue != null && !"".equals(attachValue)){
                   ((AttachmentComponent) component).setValue(attachValue);
                   ((AttachmentComponent) component).setIdValue(idValue, false);
               }
		}else if ("Location".equalsIgnoreCase(fieldType)) {
				String[] valueArray = fieldValue.split(FileTransfer.dollarPattern);
				((LocationComponent)component).setInputValue(valueArray[0]); // 地址
				//兼容处理，防止数据库保存的地址格式不正确（$符号）
				if (valueArray.length > 1) {
					((LocationComponent) component).setInputLatLngValue(valueArray[1]); // 经纬度
				}		
		}
		
	}
	}
	
	/**
	 * Set before the load finishes to receive onLayoutLoaded.
	 */
	protected void setLookupCallback(LookupCallback lookupCallback) {
		this.lookupCallback = lookupCallback;
	}
	
	/**
	 * onLookupChanged runs after a single or multiple lookup result is applied, with the other
	 * argument null; onLayoutLoaded runs right after the content view is set.
	 */
	public static interface LookupCallback {
		
		void onLookupChanged(LookupComponent lookupComponent, LookupMultipleComponent lookupMultipleComponent);
		
		void onLayoutLoaded();
	}

	private LookupCallback lookupCallback;

	/**
	 * Called for each read-only row after its value is filled.
	 */
	public static interface FieldRenderer {

		void renderField(Context context, LinearLayout rowLayout, CustomizableLayoutField field, Map<String, String> data);

	}

	/**
	 * Receives the parsed entity after the read-only view is built.
	 */
	public static interface LayoutLoadListener {

		void onLayoutLoaded(CustomizableLayoutJsonEntity entity);

	}
	
	/**
	 * Receives field updates from the detail editor; see updatedFieldsListener.
	 */
	public static interface UpdatedFieldsListener {

		void onFieldsUpdated(List<UpdatedFieldsEntity> items);

	}
	
	/**
	 * Receives error text from loadReadOnlyLayout.
	 */
	public static interface ErrorListener {

		void onError(String errorInfo);

	}
	
	/**
	 * Receives the component that gained focus.
	 */
	public static interface ComponentFocusListener {
		void onFocus(MobileBaseLayoutComponent component);
	}

	/**
	 * Dispatches mostly on result code rather than request code, so each child screen's result
	 * code must stay distinct. Only 7001, forwarded to the detail adapter, and the business
	 * result, request 10003 with result 10004, test the request code; picture results are matched
	 * to a field by request code after the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 7001){ //详情编辑列表拍照返回
			if(detailEditAdapter != null){
				detailEditAdapter.onActivityResult(requestCode, resultCode, data);
			}
		}else if(resultCode == 2001) {
			// A single lookup result names the field it belongs to; a clear result only flags the
			// component, otherwise id, text and display text are set.
			String field = data.getStringExtra("field");
			String id = data.getStringExtra("idValue");			// ID
			String title = data.getStringExtra("fieldValue");	// Title
			lookupFieldValue = title;
			String lookupFieldEntityName = data.getStringExtra("entityName"); //Lookup字段的实体名称
			
			//设置移动端单选属性，实现清楚按钮功能
			boolean isClearData = data.hasExtra("isClearData")? data.getBooleanExtra("isClearData", false): false;
			
			LookupComponent component = lookupComponentMap.get(field);
			
			if(component != null) {
				if(!isClearData) {
					component.setIdValue(id);
					component.setValue(title);
					component.setValueForDisplay(title);
				} else {
					component.setIsClearData(isClearData);
				}
			}
			
			//需要传入回填字段
			HashMap<String, String> backfillData = (HashMap<String, String>) data.getSerializableExtra("backfillData");
			
			// The callback runs before backfill, with a null component when the field is not on
			// this page.
			if(lookupCallback != null) {
				lookupCallback.onLookupChanged(component, null);
			}
			
			if (backfillData != null && backfillData.size() > 0) {

				// Backfill only reaches components of the returned entity.
				backfillComponents(backfillData, lookupFieldEntityName);
			}
			
		} else if(resultCode == 2031) { //参照多选
			String mutipleField = data.getStringExtra("field");
			ArrayList<String> mutipleID = data.getStringArrayListExtra("idValue");
			ArrayList<String> mutipleTilte = data.getStringArrayListExtra("fieldValue");
			String mutipleEntityName = data.getStringExtra("entityName");
			LookupMultipleComponent component = lookupMultipleMap.get(mutipleField);
			
			// Ids and titles are joined with a trailing comma, so ids a and b become "a,b,".
			String  idValue = "";
			String  fieldValue = "";
			
			for (String item : mutipleID){
				idValue += item + ",";
			}
			
			for (String item : mutipleTilte){
				fieldValue += item + ",";
			}
			
			if(component != null) {
				component.setIdValue(idValue);
				component.setValue(fieldValue);
				component.setValueForDisplay(fieldValue);
			}
			
			HashMap<String, String> backfillData = (HashMap<String, String>) data.getSerializableExtra("backfillData");
			
			if(lookupCallback != null) {
				lookupCallback.onLookupChanged(null, component);
			}
			
			if (backfillData != null && backfillData.size() > 0) {

				backfillComponents(backfillData, mutipleEntityName);
			}
			
		} else if (resultCode == 3201) { 
			
			// Opens the combined account and contact creation page; a search word is passed as the
			// account name for Account lookups, or as initial contact name data otherwise.
			Intent intent = new Intent(this,
					AccountContactCompositeCreateActivity.class);
			intent.putExtra("pageStatus", "NEWPAGE");
			intent.putExtra("fieldMapping",
					data.getSerializableExtra("fieldMapping"));
			if (!StringUtils2.isEmpty(data.getStringExtra("searchWord"))) {

				HashMap<String, String> initDatas = new HashMap<String, String>();

				if ("Account".equalsIgnoreCase(data
						.getStringExtra("lookupEntity"))) {
					intent.putExtra("accountName",
							data.getStringExtra("searchWord"));
				} else {
					initDatas.put("contactName",
							data.getStringExtra("searchWord"));
				}
				
				SerializableMap sbf = new SerializableMap();
				sbf.setMap(initDatas);
				Bundle bundle = new Bundle();
				bundle.putSerializable("initData", sbf);
                intent.putExtras(bundle);
				intent.putExtra("initFormWithDataFlag","true");
			}
			intent.putExtra("fromLookupEntityACTFlag","true");
			
			CustomizableLayoutActivity.this.startActivityForResult(intent, 9999);
			
		}else if (resultCode == 3202){
			//客户下一步的返回结果
			backfillFromIntent(data);
		}
		else if (resultCode == 1112) {
			// Finds the picture field whose photo list request code matches, clears its shown
			// list, then uploads each existing file and shows other paths directly.
			for (String key : photoListCodes.keySet()) {
				if (photoListCodes.get(key).intValue() == requestCode) {
					final String fieldName = key;
					final PictureComponent pictureComponent = pictureComponentMap.get(key);
					ArrayList<String> photoLists = data.getStringArrayListExtra("files");
					boolean isCutted = data.getBooleanExtra("isOriginal", false);
					// photoLists must be non-null; an empty list leaves the field unchanged.
					if (photoLists.size() > 0) {
						pictureComponent.setClearDataSourceList();
						pictureComponent.getPhotoShowLay().setVisibility(View.VISIBLE);
						
						for (String path : photoLists) {
							
							if (path == null || "".equals(path)) {
								continue;
							}
							
							File _tempFile = new File(path);
							
							if(_tempFile.exists() == true) {
								//file
								final int fileLength = Long.valueOf(
									      new File(path).length()).
										    intValue();
								//for original.
								if(isCutted || path.contains("/IM/picFile")){
									// Originals and paths under /IM/picFile are uploaded as they
									// are; other files are compressed first by
									// ImageUtils.saveImageAsync and the compressed copy is
									// uploaded.
									uploadPhoto(fieldName, path, "photo", true, fileLength, -1);
									continue;
								}
						
								ImageUtils.saveImageAsync(path, new File(path).getName(), new ImageUtils.PathCallback() {
									
									@Override
									public void onPathReady(String compressedPath) {
										
										uploadPhoto(fieldName, compressedPath, "photo", true, fileLength, -1); //图片添加时的上传
										
									}
								});
							} else {
								//url
								String _suffix = null;
								StringBuffer _url = new StringBuffer(path);
	
								if(!path.endsWith(FileTransfer.barSeparator)) {
									_suffix = FileTransfer.barSeparator;
									_url.append(_suffix);
								}
	
								// Paths that are not existing files are treated as stored URLs:
								// each piece split on barPattern is shown without uploading.
								if(path.contains(FileTransfer.barSeparator)) {
									String[] pictures =path.split(FileTransfer.barPattern);
									for (int i = 0; i < pictures.length; i++) {
										pictureComponent.addPhotoToContainer(pictureComponent.getDragPhotoLayout(), pictures[i], "fileUri");
									}
								}else{
									pictureComponent.addPhotoToContainer(pictureComponent.getDragPhotoLayout(), path, "fileUri");
								}
							}
							

						}
					}
				}
			}

		} else if (resultCode == 1004) {
			
			// The chosen file is rejected when already attached, when 52428800 bytes (50 MiB) or
			// larger, or when empty; otherwise it is added to currentAttachment with its size in
			// bytes.
			String filepath = data.getStringExtra("filepath");
			if(filepath == null || "".equals(filepath)){
				return;
			}
			
			if (!currentAttachment.getInitAttachmentList().contains(filepath)) {
				
				File file = new File(filepath);
				
				if(file.length() >= 52428800L){
					ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("uploadFileSizeMustNotExceed50M"));
					
				}else if(file.length() < 1L){
					ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("notUploadEmptyFile"));
				}else{
					String fileSize = Long.valueOf(
						      file.length()).
							    intValue() + ""; //byte
					
											
					currentAttachment.addAttachToContainer(filepath, fileSize, "localFilePath");
				}	
			}
			else {
				ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("theAttachmentHasBeenUploadedTips"));
				return;
			}
				
		}else if(resultCode == 2005){
			// Tag results set the tags field of components whose entity matches the returned one.
			for(MobileBaseLayoutComponent component : components){
				if("tags".equals(component.getFieldName()) && component.getEntityName().equals(data.getStringExtra("entityName")) ){
						component.setValue(data.getStringExtra("tags"));
				}
			}
		}
		// 获取相机拍摄的图片
		else if (resultCode == RESULT_OK) {

			// Camera results: the field is found by camera request code, and the path comes from
			// photoUri, either its file path after a media scan broadcast or column 1 of a content
			// query.
			for (String key : cameraCodes.keySet()) {
				if (cameraCodes.get(key).intValue() == requestCode) {
					String selectPath = "";
					if ("file".equals(photoUri
							.getScheme())) {
						selectPath = photoUri.getPath();
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								photoUri);
						sendBroadcast(intent);
					} else {
						Cursor cursor = CustomizableLayoutActivity.this
								.getContentResolver().query(photoUri, null,
										null, null, null);
						cursor.moveToFirst();
						selectPath = cursor.getString(1);
					}

					// Blank paths are skipped; otherwise the photo is uploaded with its size in
					// bytes.
					if (selectPath == null || "".equals(selectPath)) {
						continue;
					}
						final int fileLength = Long.valueOf(
							      new File(selectPath).length()).
								    intValue();
							uploadPhoto(key, selectPath, "photo", true, fileLength, -1);
				}
			}
		}else if (requestCode == 10003 && resultCode == 10004) {
			// Applies the chosen business record's values to the account form.
			backfillFromBusiness(data.getStringExtra("businessResponse"));
		}else if(resultCode == 2019) {
			// Sets the account name of components whose entity matches the returned one.
			for(MobileBaseLayoutComponent component : components){
				if("accountName".equals(component.getFieldName()) && component.getEntityName().equals(data.getStringExtra("entityName")) ){
						component.setValue(data.getStringExtra("AccountName"));
				}
			}
		}
	}
	
	/**
	 * 获取营业信息搜索匹配的值
	 */
	private void backfillFromBusiness(String response){
		// mappings pairs a business key with a form field name, and layout pairs a business name
		// with its value. An Account component whose field equals a mapping value takes the layout
		// value whose name equals that mapping key; location components get it as input text only.
		String mappingStr = JsonUtils.getString(response, "mappings");
		String layoutStr = JsonUtils.getString(response, "layout");
		
		List<HashMap<String, String>> mappingList = JsonUtils.parseList(mappingStr, new TypeToken<List<HashMap<String, String>>>() {});	
		List<HashMap<String, String>> layoutList = JsonUtils.parseList(layoutStr, new TypeToken<List<HashMap<String, String>>>() {});
		
		for(MobileBaseLayoutComponent component : components){	
			for(HashMap<String , String> mapping : mappingList){
				String key = mapping.get("key");				
				String value = mapping.get("value");
				//find the corresponding module key
				if(value.equals(component.getFieldName())
						&& "Account".equals(component.getEntityName())){ //客户
					List<HashMap<String, String>> baseInfoList = layoutList;	
					//find the corresponding value
					for(HashMap<String , String> baseInfo : baseInfoList){
						if(baseInfo.get("name").equals(key)){
							String bValue = baseInfo.get("value");
							if(component instanceof LocationComponent){
								((LocationComponent) component).setInputValue(bValue);	
								continue;
							}
							
							component.setValue(bValue);
						}
					}
				}
			}
		}
	}
	
	private void uploadPhoto(final String fieldName,
			final String selectPath, final String type, boolean needOriging, int fileSize, int tryTimes) {

		// Does nothing for a field without a picture component.
		final PictureComponent pictureComponent = pictureComponentMap.get(fieldName);
		
		if(pictureComponent == null){
			return;
		}

		// Sets the flag under key fileName to false during the upload; both listeners set it back
		// to true.
		uploadFlags.put("fileName", false);

		FileTransfer.uploadFile(this, selectPath, new TransferSuccessListener() {

			@Override
			public void onSuccess(String fileName, String filePath)
					 {

				// Photo uploads append the stored path to the buffer and show it in the container.
				if (type.equals("photo")) {
					addPhotoToList(pictureComponent.getPhotoShowLay(), filePath, pictureComponent);
					
					pictureComponent.addPhotoToContainer(pictureComponent.getDragPhotoLayout(), filePath, "fileUri");
				}

				// Only the first result on this page shows a toast.
				if(showUploadToast){
					ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("uploadSuccess"));
					showUploadToast = false;
				}
				
				uploadFlags.put("fileName", true);

				return;
			}

		}, new TransferFailureListener() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
	                               byte[] responseBody, Throwable error) {
				// On failure the progress bar is hidden and the flag reset; the photo is not
				// added.
				pictureComponent.getProgressBar().setVisibility(View.GONE);//图片上传失败 取消上传动画
				//显示图片上传失败
				if(showUploadToast){
					ToastUtils.showToast(CustomizableLayoutActivity.this, LanguageManager.translate("uploadFail"));
					showUploadToast = false;
				}
				
				uploadFlags.put("fileName", true);
				
			}
		}, new TransferProgressListener() {
			@Override
             public void onProgress(int bytesWritten, int totalSize) {
				 // Percentage sent, so 512 of 2048 bytes gives 25; passed together with the total
				 // size to updateUploadProgress.
				 int progress  = bytesWritten *100/totalSize;
				 updateUploadProgress(progress, totalSize, pictureComponent);
             }
         }, needOriging, fileSize, tryTimes);

	}
	
	/**
	 * Appends the path and barSeparator to the field's buffer and list, and sets the buffer as the
	 * component value: with an earlier path a, uploading b gives a, separator, b, separator. Blank
	 * paths are ignored.
	 */
	private void addPhotoToList(LinearLayout photoShowLay, String filePath, PictureComponent pictureComponent) {
		String fieldName = pictureComponent.getFieldName();
		if(filePath != null && !filePath.equals("")) {			
			photoShowLay.setVisibility(View.VISIBLE);
			pictureComponent.getProgressBar().setVisibility(View.GONE);
			
			StringBuffer values = new StringBuffer();
			ArrayList<String> temps = new ArrayList<String>();
			if (pictureValues.containsKey(fieldName)) {
				values.append(pictureValues.get(fieldName));
			}
			
			values.append(filePath + FileTransfer.barSeparator);
			
			if (pictureFileLists.containsKey(fieldName)){
				temps = pictureFileLists.get(fieldName);
			}
			temps.add(filePath);//加入数组
			
			pictureComponent.setValue(values.toString());
			
			pictureValues.put(fieldName, values);
			pictureFileLists.put(fieldName, temps);//加入数组
		}
	}
	
	/**
	 * Shows and sets the bar only while the first argument is below the second; uploadPhoto passes
	 * the percentage, then the total size, so 25 with a total of 2048 shows 25 of 100.
	 */
	public void updateUploadProgress(int totalWrite, int progress, final PictureComponent pictureComponent){
		
		if(totalWrite < progress){
			pictureComponent.getProgressBar().setMax(100);
			pictureComponent.getProgressBar().setVisibility(View.VISIBLE);
					pictureComponent.getProgressBar().setProgress(totalWrite);
		}		
	}
	
	/**
	 * 回填字段
	 */
	private void backfillComponents(HashMap<String, String> data, String entityName){
		// Copies backfill values into components of the given entity whose field name is a key.
		// Lookups take their id from -value and are cleared when it is blank; pick lists match by
		// label; booleans take -value as value and the plain entry as display; location sets input
		// text; others set the value.
		MobileBaseLayoutComponent component;
		for (Iterator<MobileBaseLayoutComponent> iterator = components.iterator(); iterator.hasNext();) {
			component = iterator.next();
			//在data的key，查找相同，或者相同名称
			if (data.containsKey(component.getFieldName()) && entityName.equals(component.getEntityName())) {
				
				if (component instanceof LookupComponent) {
					String backfillId = data.get(component.getFieldName() + "-value");
					if (backfillId != null && !"".equals(backfillId.trim())) {
						((LookupComponent) component).setValue(data.get(component.getFieldName()));
						((LookupComponent) component).setIdValue(backfillId);
						component.setValueForDisplay(data.get(component.getFieldName()));
					} else {
						((LookupComponent) component).setValue("");
						((LookupComponent) component).setIdValue("");
						component.setValueForDisplay("");
					}
					
				} else if (component instanceof LookupMultipleComponent) {
					String backfillId = data.get(component.getFieldName() + "-value");
					if (backfillId != null && !"".equals(backfillId.trim())) {
						((LookupMultipleComponent) component).setValue(data.get(component.getFieldName()));
						((LookupMultipleComponent) component).setIdValue(backfillId);
						component.setValueForDisplay(data.get(component.getFieldName()));
					} else {
						((LookupMultipleComponent) component).setValue("");
						((LookupMultipleComponent) component).setIdValue("");
						component.setValueForDisplay("");
					}
				} else if (component instanceof PickListComponent) {
					
					((PickListComponent) component).setValueForLabel(data.get(component.getFieldName()));
				} else if (component instanceof BooleanComponent) {
					
					component.setValue(data.get(component.getFieldName() + "-value"));
					component.setValueForDisplay(data.get(component.getFieldName()));
				} else if (component instanceof LocationComponent) {
					((LocationComponent) component).setInputValue(data.get(component.getFieldName()));
				}
				
				else {
					component.setValue(data.get(component.getFieldName()));
				}
			}
		}
}

	//回填联系人和客户数据到参照字段
	private void backfillFromIntent(Intent i){
		// Fills every Contact lookup from contactId and contactName and every Account lookup from
		// accountId and accountName, clearing them when the id is empty; backfillData must be
		// present.
		HashMap<String, String> backfillData = (HashMap<String, String>)i.getSerializableExtra("backfillData");
		
		for (Iterator<MobileBaseLayoutComponent> iterator = this.components.iterator(); iterator.hasNext();){
			MobileBaseLayoutComponent component = iterator.next();
			
			if((component instanceof LookupComponent)){
				LookupComponent lookComponent = (LookupComponent) component;
				if("Contact".equalsIgnoreCase(lookComponent.getLookupEntity())){
					//联系人
					String contactId = backfillData.get("contactId");
					if(!StringUtils2.isEmpty(contactId)){
						lookComponent.setValue(backfillData.get("contactName"));
						lookComponent.setIdValue(contactId);
						lookComponent.setValueForDisplay(backfillData.get("contactName"));
					}else{
						lookComponent.setValue("");
						lookComponent.setIdValue("");
						lookComponent.setValueForDisplay("");
					}
				}else if ("Account".equalsIgnoreCase(lookComponent.getLookupEntity())){
					//客户
					String accountId = backfillData.get("accountId");
					if(!StringUtils2.isEmpty(accountId)){
						lookComponent.setValue(backfillData.get("accountName"));
						lookComponent.setIdValue(accountId);
						lookComponent.setValueForDisplay(backfillData.get("accountName"));
					}else{
						lookComponent.setValue("");
						lookComponent.setIdValue("");
						lookComponent.setValueForDisplay("");
					}
				}
			}
		}
	}
	
	
	//  清除缓存的状态
	protected void clearState() {
		
		// Resets the page so a new layout can be built on this instance: removes views, drops this
		// page's components from the static location list and map, clears component lists and
		// maps, and nulls layout, fields, entity name, data and header. Entity id, host, listeners
		// and the detail adapter stay.
		if(this.rootLayout != null){
			this.rootLayout.removeAllViews();
			this.contentLayout = null;
			this.scrollView = null;
			this.rootLayout = null;
			this.addDetailButton = null;
		}
		
		// The static collections may hold other instances' components, so only this page's are
		// removed.
		locationComponents.removeAll(this.components);
		locationComponentMap.values().removeAll(this.components);
		this.components.clear();
		this.lookupComponentMap.clear();
		this.lookupComponents.clear();
		this.lookupMultipleMap.clear();
		this.lookupMultipleComponents.clear();
		this.sectionHeaders.clear();
		this.sectionLayouts.clear();
		pictureComponentMap.clear();
		pictureComponents.clear();
		this.pictureValues.clear();
		this.pictureFileLists.clear();
		
		this.layout = null;
		this.fields = null;

		this.entityName = null;
		this.data = null;
		this.headerView = null;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Stops location updates and removes this page's static entries, so later location results
		// no longer write into this page's views.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationComponents.removeAll(this.components);
		locationComponentMap.values().removeAll(this.components);
		if (detailEditAdapter != null) {
			detailEditAdapter.release();
		}
		super.onDestroy();
	}
	
	/**
	 * A method to find height of the status bar
	 */
	public int getStatusBarHeight() {
		// Reads the platform status_bar_height dimension, in pixels.
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
		return resources.getDimensionPixelSize(resourceId);
	}
	
	/**
	 * Posted to the scroll view so it runs after pending layout; marks the label red, requests
	 * focus, and scrolls by the component's screen y minus the scroll view's window y, so 900 and
	 * 150 scroll by 750. scrollView must exist.
	 */
	private void scrollToComponent(MobileBaseLayoutComponent component) {
		final MobileBaseLayoutComponent finalComponent = component;
		scrollView.post(new Runnable() {
			public void run() {
				focusedComponent = finalComponent;
				finalComponent.setLabelTextColor(Color.RED);
				finalComponent.requestFocus();
				
				int[] location = new int[2];
				int[] contentLocation = new int[2];

				finalComponent.getView().getLocationOnScreen(location);
				scrollView.getLocationInWindow(contentLocation);
				scrollView.smoothScrollBy(0, location[1] - contentLocation[1]);
			}
		});
	}

}
