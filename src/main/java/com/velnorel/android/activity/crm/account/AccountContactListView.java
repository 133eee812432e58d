/*
 * Builds a scrolling list of account contact cards, where each card can open the account, call or
 * text its numbers, show its location, open a chat or compose an email. createView posts a single
 * query for up to maxResults Account records and returns the root view at once; the list is filled
 * later, in the success callback, which sorts the records by accountName, binds each row through
 * bindItemView and attaches the per-control click handlers. When the list settles after a scroll,
 * the first visible position is saved to SharedPreferences so the next createView can restore it.
 * The call icon chains splitPhoneNumbers, showPhoneMenu and dialPhone, sharing the static
 * phoneLabels and phoneMap between them.
 */
package com.velnorel.android.activity.crm.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.map.NewNearbyLocationActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static fields are shared by every instance of this class in the process, so two live
 * instances overwrite each other's records, paging values and phone menu data.
 */
public class AccountContactListView extends BaseListAdapter {
	
	private View rootView;
	private DynamicListViewAdapter listAdapter;
	private XListView listView;
	private static List<Map<String,String>> records;
	//电话菜单项集合
	private static Map<String, String> phoneMap;
	/**
	 * Menu labels in display order, each a number, two spaces, then the translated action;
	 * showPhoneMenu reads the chosen action back from this text.
	 */
	private static ArrayList<String> phoneLabels;
	private static String entityName = "Account";
	/**
	 * Fields are joined with "@@@" and sent unchanged as the fieldNames request parameter.
	 */
	private static String fieldNames = "accountName@@@phone@@@phone2@@@email@@@address@@@QQ@@@weibo";
	private static int firstResult = 0;
	/**
	 * Only one request is made, so at most this many records are ever loaded; onLoadMore does
	 * nothing.
	 */
	private static int maxResults = 500;
	private static int totalCount = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * First visible list position, saved when scrolling stops and restored when isEnabled() is
	 * false.
	 */
	private int firstPosition=0;
	
	public AccountContactListView(){};
	
	public AccountContactListView(Context context, String mark, String url) {
		super(context, mark, url);
	}

	@Override
	public View createView() {
		// The preferences file is keyed by the page URL, so each URL keeps its own scroll
		// position; mode 0 is MODE_PRIVATE.
		prefs = this.getContext().getSharedPreferences(
				this.getUrl() + "-firstPosition", 0);
		prefsEditor = prefs.edit();
		// When isEnabled() is true the saved position is reset to 0 and committed; otherwise the
		// last saved value is read back, defaulting to 0.
		if (isEnabled()) {
			prefsEditor.putInt("firstPosition", 0);
			prefsEditor.commit();
			firstPosition=0;
		} else {
			firstPosition = prefs.getInt("firstPosition", 0);
		}
		rootView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.account_home_page_activity_contact_list_layout_view,
				null);
		listView = (XListView) rootView
				.findViewById(R.id.account_home_page_activity_contact_listview);
		//摒除分割线
		listView.setDividerHeight(0); 
		//禁用下拉刷新功能
		listView.setPullRefreshEnable(false);
		//隐藏下拉更多功能
		listView.setPullLoadEnable(false);
		// 初始化首屏初始对象
		RequestParams params = new RequestParams();
		// 查询列表应填入,数据起始和数据条数字段值
		firstResult = 0;
		params.put("firstResult", firstResult);
		params.put("maxResults", maxResults);
		// 查询列表请求所需,实体名称字段值
		params.put("entityName", entityName);
		// 查询列表请求所需,显示字段值
		params.put("fieldNames", fieldNames);
		// 获取页面定义标识编号的传值
		String mark = getKey();
		// 查询列表请求其余所需,显示字段值
		params.put("criteria", mark);
		// 发送查询Account列表请求
		HttpUtils.post("mobileApp/queryListView",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						// An error response only shows a toast; the list keeps no adapter and no
						// count event is posted.
						if (JsonUtils.isError(response)) {
							Toast.makeText(getContext(),
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							//解析列表数据
							DynamicListViewJsonEntity entity = JsonUtils.parseDynamicListView(response);
							totalCount = entity.getData().size();
							// The cast assumes the parsed data is an ArrayList; it is the same
							// list object that is sorted below, so records ends up sorted too.
							records = (ArrayList<Map<String,String>>) entity.getData();
							//判断是否已拉取完所有分页数据
							if(totalCount<maxResults){
								listView.stopLoadMore();
							}
							OnGetViewListener2 getViewListener = new OnGetViewListener2() {
								@Override
								public void onGetView(int position, View convertView, ViewGroup parent,Map<String, String> locateJsonData) {
									//加载数据
									bindItemView(convertView, locateJsonData);
								}
							};
							//对客户名称进行排序
							Collections.sort(entity.getData(), new FieldComparator("accountName"));
							//自动化查找xml布局中的组件，并赋值初始化适配器
							listAdapter = new DynamicListViewAdapter(getContext(), entity, "AccountHomePageDLV$",R.layout.account_home_page_activity_account_listview_item_layout, "","");
							//构造一个加载数据的控制器回调 
							listAdapter.setOnGetViewListener(getViewListener);
							//=============添加列表项控件点击控制===============
							setItemControlListeners(listAdapter);
							
							listAdapter.setOnItemClickListener(new ItemClickListener() {
								@Override
								public void onClick(View v, Map<String, String> locateJsonData) {
									// Opens the account home page with its id and name taken from
									// the tapped row.
									String acId = locateJsonData.get("accountId");
									String acName = locateJsonData.get("accountName");
									Intent intent = new Intent(getContext(),AccountHomePageActivity.class);
									intent.putExtra("accountId", acId);
									intent.putExtra("accountName", acName);
									getContext().startActivity(intent);
								}
							});
							listView.setAdapter(listAdapter);
							//滑动位置监控滚动监听器
							listView.setOnScrollListener(new XListView.ScrollListener() {
								@Override
								public void onScrolling(View view) {}
								@Override
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {
									// The position is saved only when scrolling stops, not on
									// every scroll event, which limits commits to one per gesture.
									if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
										firstPosition = listView.getFirstVisiblePosition(); //获取位置  
										prefsEditor.putInt("firstPosition", firstPosition);  
										prefsEditor.commit();  
									} 
								}
								@Override
								public void onScroll(AbsListView view, int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {}
							});
							// Restoring runs after setAdapter, because setSelectionFromTop needs
							// the rows to exist.
							if(!isEnabled()){
								listView.setSelectionFromTop(firstPosition,0);
							}
							//属性列表中添加没有数据项
							if(totalCount==0){
								rootView =  LayoutInflater.from(getContext()).inflate(R.layout.page_no_data_tips, null);
								TextView tipsTextView = (TextView)rootView.findViewById(R.id.page_no_data_remind);
								tipsTextView.setText(LanguageManager.translate("temporarilyNoData"));
							}
							//发布记录总数
							EventBus.getDefault().post(new CustomizableHomeNumber(totalCount,getUrl()));
						}
					}
				});
		return rootView;
	}

	//==============为TextView设置值===========
	private void bindItemView(View convertView,Map<String, String> locateJsonData) {
		TextView tvPhone = (TextView)convertView.findViewById(R.id.AccountHomePageDLV$tvPhone);
		TextView tvPhone2 = (TextView)convertView.findViewById(R.id.AccountHomePageDLV$tvPhone2);
		ImageView ivCallPhone = (ImageView)convertView.findViewById(R.id.AccountHomePageDLV$ivCallPhone);
		TextView tvAddress = (TextView)convertView.findViewById(R.id.AccountHomePageDLV$tvAddress); 
		ImageView ivEventMap = (ImageView)convertView.findViewById(R.id.AccountHomePageDLV$ivEventMap); 
		TextView tvEmail = (TextView)convertView.findViewById(R.id.AccountHomePageDLV$tvEmail); 
		TextView tvQQ = (TextView)convertView.findViewById(R.id.AccountHomePageDLV$tvQQ); 
		TextView tvWeibo = (TextView)convertView.findViewById(R.id.AccountHomePageDLV$tvWeibo); 
		//================各信息行布局======================
		LinearLayout llPhone = (LinearLayout)convertView.findViewById(R.id.AccountHomePageDLV$tvPhoneEvent);
		LinearLayout llAddress= (LinearLayout)convertView.findViewById(R.id.AccountHomePageDLV$tvAddressEvent);
		LinearLayout llEmail = (LinearLayout)convertView.findViewById(R.id.AccountHomePageDLV$tvEmailEvent);
		LinearLayout llQQ = (LinearLayout)convertView.findViewById(R.id.AccountHomePageDLV$tvQQEvent);
		LinearLayout llWeibo = (LinearLayout)convertView.findViewById(R.id.AccountHomePageDLV$tvWeiboEvent);


		String phone = locateJsonData.get("phone");
		String phone2 = locateJsonData.get("phone2");
		String address = locateJsonData.get("address");
		String email = locateJsonData.get("email");
		String QQ = locateJsonData.get("QQ");
		String weibo = locateJsonData.get("weibo");
		// Every row is made visible first, because a reused item view may still carry GONE from
		// the record it showed before.
		llPhone.setVisibility(View.VISIBLE);
		llAddress.setVisibility(View.VISIBLE);
		llEmail.setVisibility(View.VISIBLE);
		llQQ.setVisibility(View.VISIBLE);
		llWeibo.setVisibility(View.VISIBLE);
		//判断phone和Phone2是否均为空
		if(phone==null||"".equals(phone)){
			if (phone2!=null&&!"".equals(phone2)) {
				tvPhone.setText(phone2);
				tvPhone2.setVisibility(View.INVISIBLE);
			} else {
				llPhone.setVisibility(View.GONE);
			}
		} else {
			// With phone present, the second slot shows only when phone2 is non-empty; a null and
			// an empty string are treated the same.
			if (phone2!=null&&!"".equals(phone2)) {
				tvPhone2.setVisibility(View.VISIBLE);
				tvPhone2.setText(phone2);
			} else {
				tvPhone2.setVisibility(View.INVISIBLE);
			}
		}
		//判断address，是否为空
		if (address!=null&&!"".equals(address)) {
			tvAddress.setText(address);
		}else{
			llAddress.setVisibility(View.GONE);
		}
		//email，判断是否为""，但之后设置属性必须置隐藏
		if(email==null||"".equals(email)){
			llEmail.setVisibility(View.GONE);
		}
		//QQ，判断是否为""，但之后设置属性必须置隐藏
		if(QQ==null||"".equals(QQ)){
			llQQ.setVisibility(View.GONE);
		}
		//weibo，判断是否为""，但之后设置属性必须置隐藏
		if(weibo==null||"".equals(weibo)){
			llWeibo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {}
	@Override
	public void onLoadMore() {}
	
	private void setItemControlListeners(DynamicListViewAdapter dynamicListViewAdapter){
		// Each key is a control's view id name, and each listener receives the clicked view
		// together with that row's data map.
		Map<String,ItemClickListener> controlListeners = new HashMap<String,ItemClickListener>();
	    
	    //=========== 拨打电话图片按钮控制 ===============
	    controlListeners.put("AccountHomePageDLV$ivCallPhone", new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> locateJsonData) {
				//=========================获取电话号码
				String phone = locateJsonData.get("phone"); 
				String phone2  = locateJsonData.get("phone2");
				// Spaces are removed before the empty check, so a number made only of spaces
				// counts as missing and leads to the no-phone toast.
				if(phone!=null) phone = phone.replace(" ", "");
				if(phone2!=null) phone2 = phone2.replace(" ", "");
				if(phone!=null&&!"".equals(phone)||phone2!=null&&!"".equals(phone2)) {
					// The shared menu state is rebuilt on each tap, because splitPhoneNumbers
					// appends to it and needs both objects non-null.
					phoneMap = new HashMap<String,String>();
					phoneLabels = new ArrayList<String>();
					//调用处理拨号和短信逻辑;numbers为拆分出的号码组,phoneMap为菜单项集合
					String[] numbers = splitPhoneNumbers(phone,phone2);
					showPhoneMenu(v,phoneLabels,phoneMap,numbers);
				}else {
					ToastUtils.showToast(v.getContext(),LanguageManager.translate("noPhoneInfo"));
				}
			}
		});
	    //============ 位置定位控制 ==================
	    controlListeners.put("AccountHomePageDLV$ivEventMap", new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> locateJsonData) {
				//================查看位置（跳转到地址位置界面）===========
				Intent intent = new Intent();
				//传递城市
				intent.putExtra("city", locateJsonData.get("city"));
				//传递客户详细
				intent.putExtra("address",locateJsonData.get("address"));
				//传递客户ID
				intent.putExtra("accountName",locateJsonData.get("accountId"));
				// phone is preferred; phone2 is sent under the same "phone" extra only when phone
				// is null or empty, and with neither, no phone extra is added.
				if(locateJsonData.get("phone")!=null && !"".equals(locateJsonData.get("phone"))) {
					//传递电话
					intent.putExtra("phone",locateJsonData.get("phone"));
				}else if(locateJsonData.get("phone2")!=null && !"".equals(locateJsonData.get("phone2"))) {
					//传递电话2
					intent.putExtra("phone",locateJsonData.get("phone2"));
				}
				intent.setClass(getContext(), NewNearbyLocationActivity.class);
				v.getContext().startActivity(intent);
			}
		});
		//qq图片点击
		controlListeners.put("AccountHomePageDLV$ivQQImg", new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> locateJsonData) {
				//================聊天QQ========================
	            String qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + locateJsonData.get("QQ");
	            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(qq));
	            // The chat URI is started only if some installed activity resolves it; otherwise a
	            // long toast is shown.
	            if (v.getContext().getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
	                v.getContext().startActivity(i);
	            } else {
	                Toast.makeText(v.getContext(), LanguageManager.translate("relatedApplicationsAreNotInstalled"), Toast.LENGTH_LONG).show();
	            }
			}
		});
		//电子邮箱点击触发
		controlListeners.put("AccountHomePageDLV$ivEmaliImg", new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> locateJsonData) {
				Uri uri = Uri.parse("mailto:"+locateJsonData.get("email"));
				Intent it = new Intent();
				it= new Intent(Intent.ACTION_SENDTO,uri);
				// Zero matching apps shows a toast, more than one opens a chooser with a
				// translated title, and exactly one is started directly.
				List<ResolveInfo> resInfo = v.getContext().getPackageManager().queryIntentActivities(it, 0);
				if(resInfo.size()<1){
					ToastUtils.showToast(v.getContext(),LanguageManager.translate("relatedApplicationsAreNotInstalled"));
				}else if(resInfo.size()>1){
					Intent ie=Intent.createChooser(it,LanguageManager.translate("selectTheApplication"));
					v.getContext().startActivity(ie);
				}else{
					v.getContext().startActivity(it);
				}
			}
		});
	    dynamicListViewAdapter.setOnItemControlClickListenerMap(controlListeners);
	}
	/*
     * 处理拨号和短信数据
     * */
    private String[] splitPhoneNumbers(String phoneOld,String phoneOld2){
		// phone2 is appended before phone, so its numbers come first in the menu; the "".equals
		// check adds a leading comma only when b already has text.
		StringBuilder b = new StringBuilder();
		if(phoneOld2!=null&&!"".equals(phoneOld2)) {
			// ASCII and full-width commas, the enumeration comma, pipe, backslash and slash are
			// all turned into commas so one split separates every number.
			String phoneNew2 = phoneOld2.replaceAll("[,|，|、|\\\\|\\/]", ",");
			b.append("".equals(b.toString())?phoneNew2:","+phoneNew2);
		}
		if(phoneOld!=null&&!"".equals(phoneOld)) {
			String phoneNew = phoneOld.replaceAll("[,|，|、|\\\\|\\/]", ",");
			b.append("".equals(b.toString())?phoneNew:","+phoneNew);
		}
		String[] strNew = b.toString().split(",");
		//提取电话号码，添加对应的标签组，例如"号码  拨号"，"号码  短信"
		for(int i = 0;i < strNew.length;i++){
			// Example: phone "0571-1234/13800000000" with no phone2 splits into two entries; index
			// 0 fails the 11-digit pattern and gets only a call label and phoneCall0, while index
			// 1 gets call and message labels plus phoneCall1 and phoneSms1.
			if(strNew[i].matches("^(1[0-9])\\d{9}$")){
				phoneLabels.add(strNew[i] + "  " + LanguageManager.translate("makeCall"));
				phoneLabels.add(strNew[i] + "  " + LanguageManager.translate("sendMessage"));
				phoneMap.put("phoneCall"+i, strNew[i]);
				phoneMap.put("phoneSms"+i, strNew[i]);
			}else{
				phoneLabels.add(strNew[i] + "  " + LanguageManager.translate("makeCall"));
				phoneMap.put("phoneCall"+i, strNew[i]);
			}
		}
		// The returned array's indexes are the same i used in the phoneMap keys, which
		// showPhoneMenu depends on.
		return strNew;
	}
	/*
	 * 弹出菜单，返回拨号和短信值
	 * */
	private void showPhoneMenu(final View v, final ArrayList<String> phoneLabels,final Map<String, String> menuMap, final String[] word){
		// The menu takes the labels in list order, so position maps straight to phoneLabels.
		QuickActionPopup2.show(v.getContext(), v, phoneLabels, null,
		new com.popup.menu.listener.ItemClickListener() {
			@Override
			public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view,
					int position, long id) {
				// The chosen label is matched to a number by prefix: the first index whose number
				// plus two spaces starts the label wins, and the label's ending picks text message
				// or call.
				String select = phoneLabels.get(position);
				//遍历获取到得电话号码集合，以选中拨打号码为基准，匹配对应的短信数据值，进行拨打或对应短信操作
				for(int i = 0;i < word.length;i++){
					//判断当前选中的菜单项是否属于集合正确数据项内容
					if(select.startsWith(word[i] + "  ")){
						//如果当前菜单项选中为短信事件，执行调用短信方法体
						if(select.endsWith(LanguageManager.translate("sendMessage"))){
							//获取短信传值
							String sms = menuMap.get("phoneSms"+i);
							// A number containing "****" is refused with a toast, and the method
							// returns before the floating menu is hidden.
							if(sms!=null&&sms.contains("****")){
								ToastUtils.showToast(view.getContext(),LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
								return;
							}
							//短信事件
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + menuMap.get("phoneSms"+i)));
							view.getContext().startActivity(intent);
							//执行拨打电话方法体
						}else if(select.endsWith(LanguageManager.translate("makeCall"))){
							//获取电话号码传值
							String call = menuMap.get("phoneCall"+i);
							if(call!=null&&call.contains("****")){
								ToastUtils.showToast(view.getContext(),LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
								return;
							}
							// Calls are not placed directly here; dialPhone asks the server first
							// and acts on its reply.
							dialPhone(view.getContext(),menuMap.get("phoneCall"+i),view);
						}
						// Stops after the first matching number, so a number repeated in the list
						// always resolves to its first index, whose map value is the same.
						break;
					}
				}
				//隐藏最顶层浮动视图按钮的选中状态
				MaskFloatMenuBuilder.hideMaskFloatMenu((ViewGroup) view.getParent());
			}
		});
	}
	
	//==============拨打电话逻辑==================
	private void dialPhone(final Context context, final String phone,final View view){
		RequestParams params = new RequestParams();
		// The number is sent as msgContent; the server reply decides whether the phone itself
		// dials.
		params.put("msgContent", phone);
		HttpUtils.post("Dial/dialWithMobile", params,new WiseResponseHandler(){
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(context, JsonUtils.getErrorMessage(response, ""));
				} else {
					// The keys are checked in a fixed order and only the first one present is
					// acted on.
					if(JsonUtils.containsKey(response, "nulltoken")) {
						ToastUtils.showToast(context, LanguageManager.translate("get53KFTokenFailed"));
					}else if(JsonUtils.containsKey(response, "nullNumber")) {
						ToastUtils.showToast(context, LanguageManager.translate("PhomeNumberIsEmpty"));
					}else if(JsonUtils.containsKey(response, "cmdError")) {
						String ab = JsonUtils.getString(response, "cmdError");
						///拨打错误编码处理结合
						showErrorMessage(context,ab);
					}else if(JsonUtils.containsKey(response, "dialError")) {
						String ab = JsonUtils.getString(response, "dialError");
						///拨打错误编码处理结合
						showErrorMessage(context,ab);
					}else if(JsonUtils.containsKey(response,"commonUser")) {
						// Only for this reply does the device call the number itself, and only
						// when CALL_PHONE is granted; otherwise the user sees a translated hint.
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				            view.getContext().startActivity(intent);
						} else {
							//获取权限失败，给予用户提示
							ToastUtils.showToast(context, LanguageManager.getCallHint(context));
                        }
					}else if(JsonUtils.containsKey(response, "success")) {
						///拨打成功，不进行处理
					}
				}
				
			}
		});
	}
	
	/**
	 * 拨打错误代码返回给用户的信息提示
	 * */
	private void showErrorMessage(Context context, String req) {
		// The code string must be numeric, since parseInt throws NumberFormatException on other
		// text or null; codes not listed here show no message.
		switch (Integer.parseInt(req)) {
		case 413:
			ToastUtils.showToast(context, LanguageManager.translate("interfaceCallTokenFailed"));
			break;
		case 414:
			ToastUtils.showToast(context, LanguageManager.translate("interfaceCallTokenExpires"));
			break;
		case 502:
			ToastUtils.showToast(context, LanguageManager.translate("systemError"));
			break;
		case 1000:
			ToastUtils.showToast(context, LanguageManager.translate("phoneButtonLocked"));
			break;
		case 1001:
			ToastUtils.showToast(context, LanguageManager.translate("phoneNumberNotFouned"));
			break;
		case 1002:
			ToastUtils.showToast(context, LanguageManager.translate("callFailed"));
			break;
		}
	}
}
