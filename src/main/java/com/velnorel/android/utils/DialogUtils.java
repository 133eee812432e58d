/*
 * Builds the app's modal dialogs: loading spinners, confirm and exit prompts, text, checkbox and
 * input prompts, a time prompt, an offline alert, and a dialog whose text carries tappable links.
 * Most builders inflate a layout, wrap its root LinearLayout in a styled Dialog, wire buttons that
 * dismiss and then call the caller's listener, size the window to a fraction of the screen width,
 * and return the dialog without showing it. The loading builders share two static fields, which
 * dismissLoading and a 15-second timeout handler later stop and dismiss. The exit and
 * kicked-offline paths end in logoff, which logs out, posts an unbind request and returns to the
 * login screen.
 */
package com.velnorel.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.common.MyMessageWebViewActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.crm.event.EventEditActivity;
import com.velnorel.android.activity.crm.phone.VelnoRelCallReceiver;
import com.velnorel.android.activity.pushchat.support.ChatManager;
import com.velnorel.android.activity.rongcloud.AppSession;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 通用弹窗.
 */
public class DialogUtils {
	/**
	 * Most recent dialog built by showLoading, createLoading or showLoadingWithMessage. Each of
	 * these calls overwrites it, so dismissLoading and the timeout handler act on whichever dialog
	 * was built last.
	 */
	private static Dialog loadingDialog;
	
	/**
	 * Frame animation of the most recently built loading layout, including the one from
	 * showLoadingAndShow. dismissLoading only dismisses loadingDialog when this is non-null.
	 */
	private static AnimationDrawable animationDrawable;
	
	/**
	 * Time accepted in the open time dialog, or null when none was accepted; the sure button falls
	 * back to the current date-time on null. It is static and shared by every time dialog, so
	 * showTimeSetDialog resets it on each call.
	 */
	private static String selectedTime = null;
	
	/**
	 * 请求网络时候的统一loading框
	 * 
	 * @param context
	 */
	public static Dialog showLoading(Context context) {
		// Inflates the shared loading layout, starts its frame animation, records the dialog in
		// the static fields and schedules a 15000 ms timeout that dismisses it. The dialog is
		// returned unshown, so the caller must call show().
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.request_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.lay_dialog);
		// main animation
		ImageView dialog_img = (ImageView) v.findViewById(R.id.dialog_img);
		// The ImageView's background must be an AnimationDrawable in the layout; otherwise this
		// cast throws ClassCastException.
		animationDrawable = (AnimationDrawable) dialog_img.getBackground();
		animationDrawable.start();
		// create style dialog
		loadingDialog = new Dialog(context, R.style.progress_dialog_style);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The handler binds to the calling thread's Looper. When the delayed message arrives it
		// acts on whatever dialog loadingDialog holds at that moment.
		new DialogTimeoutHandler(context).sendEmptyMessageDelayed(0, 15000);
		return loadingDialog;
	}
	
	/**
	 * Same as showLoading but with no timeout, so the dialog stays until dismissLoading runs or
	 * the caller dismisses it.
	 */
	public static Dialog createLoading(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.request_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.lay_dialog);
		// main animation
		ImageView dialog_img = (ImageView) v.findViewById(R.id.dialog_img);
		animationDrawable = (AnimationDrawable) dialog_img.getBackground();
		animationDrawable.start();
		// create style dialog
		loadingDialog = new Dialog(context, R.style.progress_dialog_style);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;
	}

	/**
	 * 请求网络时候的统一loading框
	 *
	 * @param context
	 */
	public static Dialog showLoadingWithMessage(Context context, String message) {
		// Same loading layout with an optional caption under the animation; no timeout is
		// scheduled.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.request_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.lay_dialog);
		// main animation
		ImageView dialog_img = (ImageView) v.findViewById(R.id.dialog_img);
		// A null or empty message leaves the caption view at its layout visibility; only a
		// non-empty message is set and made visible.
		if (message != null && !"".equals(message)) {
			TextView messageView = (TextView) v.findViewById(R.id.dialog_param_tv);
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}

		animationDrawable = (AnimationDrawable) dialog_img.getBackground();
		animationDrawable.start();
		// create style dialog
		loadingDialog = new Dialog(context, R.style.progress_dialog_style);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;
	}
	
	
	/**
	 * 关闭loading框
	 * */
	public static void dismissLoading(){
		// The dialog is dismissed only when an animation has been recorded. The animation is
		// stopped first so its frame callbacks end before the window goes away. A second call does
		// no harm, because the running check and Dialog.dismiss on a dialog that is not showing
		// change nothing.
		if (animationDrawable != null) {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Time Selected Listener Interface
	 */
	public interface TimeSelectListener {
		/**
		 * Receives the chosen time string: the accepted pick, or DateUtils.currentDateTime() when
		 * nothing valid was picked.
		 */
		void onTimeSelected(String date);
	}

	/**
	 * show time select dialog
	 * @param context
	 * @param timeType
	 * @param time the time set text
	 * @param listener
	 * @return
	 */
	public static Dialog showTimeSetDialog(final Context context, final String timeType
			, final String time,final TimeSelectListener listener) {
		//if user enter again
		selectedTime = null;
		// 加载布局文件
		LayoutInflater inflater = LayoutInflater.from(context);
		// Builds a time prompt. timeType is shown as the warning text and also chooses the rule
		// applied to picks; time is the initial text and must be at least 11 characters long for
		// bindTimeText. The context must be an Activity, because the width is read from its
		// WindowManager.
		View v = inflater.inflate(R.layout.event_list_inform_status_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.event_list_inform_status_dialog_lay);
		TextView time_warn_tv = (TextView) v.findViewById(R.id.event_list_infrom_status_time_warn_tv);
		//date set text view
		final TextView time_set_tv = (TextView) v.findViewById(R.id.event_list_infrom_status_time_set_tv);

		TextView sure_tv = (TextView) v.findViewById(R.id.event_list_infrom_status_sure);
		TextView cancel_tv = (TextView) v.findViewById(R.id.event_list_infrom_status_cancel);

		//set warn text
		time_warn_tv.setText(timeType);
		bindTimeText(time_set_tv, time);

		// 创建dialog
		final Dialog timeSetDialog = new Dialog(context, R.style.event_status_dialog_style);
		timeSetDialog.setCanceledOnTouchOutside(true);
		timeSetDialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		//when click on date set layout
		time_set_tv.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Opens the date-time picker. The picked string is parsed to the minute and
				// compared with the current time parsed to the second.
				PickerUtils.showDateTimeDialog(context,true, new PickerUtils.ValueCallback2() {
					@Override
					public void onValueSelected(String str) {
						Date selectedDate = DateUtils.parseDateMinute(str);
						long selectedMillis = selectedDate.getTime();
						long nowMillis = DateUtils.parseDateTime(DateUtils.currentDateTime()).getTime();
						//if the complete time
						if (timeType.equals(LanguageManager.translate("completeTime"))) {
							if (selectedMillis < nowMillis) {
								selectedTime = str;//record selected time
								bindTimeText(time_set_tv, selectedTime);
							} else {
								ToastUtils.showToast(context, LanguageManager.translate("setTimeNotGreaterThanCurrentTime"));
							}
						} else {
							//注意：开始时间不可小于当前时间
							if (selectedMillis > nowMillis) {
								selectedTime = str;//record selected time
								bindTimeText(time_set_tv, selectedTime);
							} else {
								ToastUtils.showToast(context, LanguageManager.translate("setTimeNotLessThanCurrentTime"));
							}
						}
					}
				});
			}
		});
		
		//sure to set time
		sure_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no accepted pick, this reports the current date-time, not the time passed
				// in as the initial text.
				if (selectedTime == null) {
					listener.onTimeSelected(DateUtils.currentDateTime());
				} else {
					listener.onTimeSelected(selectedTime);
				}	
				// The dialog closes only after the listener has been called.
				timeSetDialog.dismiss();
			}
		});
		
		//cancel to set date(ignore)
		cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeSetDialog.dismiss();
			}
		});

		// set the real width of dialog
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		Window window = timeSetDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// 70% of the display width; for example, 1080 px gives 756 px. The height stays as the
		// style sets it.
		layoutParams.width = (int) (display.getWidth() * 0.7);
		window.setAttributes(layoutParams);

		return timeSetDialog;
	}
	
	/**
	 * 设置时间文本框的样式
	 */
	private static void bindTimeText(TextView time_set_tv,String selectedTime) {
		// Passes the character at index 10 as the third argument to setRelativeDate. A string
		// shorter than 11 characters throws StringIndexOutOfBoundsException, and null throws
		// NullPointerException.
		DateUtils.setRelativeDate(time_set_tv, selectedTime, selectedTime.substring(10, 11));
	}
	
	/**
	 * 请求网络时候的统一loading框
	 * 
	 * @param context
	 * @param isShow
	 *           只显示不控制
	 */
	public static Dialog showLoadingAndShow(Context context, boolean isShow) {
		// Unlike showLoading, this shows the dialog itself and does not store it in loadingDialog,
		// so it must be closed with dismissLoadingDialog(dialog), not dismissLoading. It does
		// overwrite animationDrawable.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.request_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.lay_dialog);
		// main animation
		ImageView dialog_img = (ImageView) v.findViewById(R.id.dialog_img);
		animationDrawable = (AnimationDrawable) dialog_img.getBackground();
		animationDrawable.start();
		// create style dialog
		Dialog dialog = new Dialog(context, R.style.progress_dialog_style);
		dialog.setCanceledOnTouchOutside(false);
		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
		return dialog;
	}
	
	/**
	 * 关闭loading框
	 * */
	public static void dismissLoadingDialog(Dialog dialog) {
		// Stops the shared animation, which is the one most recently started by any loading
		// builder, then dismisses the given dialog. The dialog must be non-null.
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		dialog.dismiss();
	}

	/**
	 * Two-button prompt whose sure action is chosen by actionFlag, which must be non-null because
	 * it is compared with equals. Cancel only dismisses. url is used only by the download action.
	 */
	public static Dialog showExitDialog(final Context context, String message,
			final String actionFlag, final String url) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.app_exit_dialog, null);
		TextView tv = (TextView) v.findViewById(R.id.app_eixt_warn_tv);
		
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.app_exit_lay);
		TextView cancle_tv = (TextView) v.findViewById(R.id.app_exit_cancle);
		
		TextView sure_tv = (TextView) v.findViewById(R.id.app_exit_sure);
		
		tv.setText(message);

		// 创建dialog
		final Dialog dialog = new Dialog(context, R.style.exit_dialog_style);
		
		dialog.setCanceledOnTouchOutside(true);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// cancle exit and then dismiss dialog
						dialog.dismiss();
					}
				});

		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// exit clears the stored account preferences before asking the server to unbind
				// this push user id. On a server error a toast is shown and the dialog stays open.
				// On success, or on network failure, the dialog closes and the app exits.
				if (actionFlag.equals("exit")) {
					// 删除cookie和缓存登录信息
					AccountPreferences accountPrefs = new AccountPreferences(context);
					accountPrefs.clearPrefs();

					final RequestParams params = new RequestParams();
					params.put("jpushUserId", WiseApplication.getInstance().getPushSettings().getUserId());
					HttpUtils.postRequest("pushChat/unbindUserId", params, new WiseResponseHandler() {

						@Override
						public void onSuccess(String content) {
							LogUtils.debug("baiduPushChat==", content);
							if (JsonUtils.hasError(content)) {
								Toast.makeText(context, JsonUtils.getErrorMessage(content,""), Toast.LENGTH_SHORT).show();
							}else{
								//退出登录的时候也表示要解绑手机设备了，即认为手机断开连接了
								WiseApplication.getInstance().getPushSettings().setBound(false);
								// Success also marks the push binding as lost, both in the push
								// settings and in ChatManager.
								ChatManager.setBindFlag(WiseApplication.getInstance(),false);
								dialog.dismiss();
								WiseApplication.getInstance().exitApp();		
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							// network fails also exit the system
							dialog.dismiss();
							WiseApplication.getInstance().exitApp();
						}
					});

				} else if (actionFlag.equals("logoff")) {
					dialog.dismiss();
					// Calls logoff with isCenter false, so the login screen gets the isLogoff
					// extra set to true.
					logoff(context,dialog,false);
				} else if (actionFlag.equals("download")) {
					// Downloads url under the name tempAttachment; the dialog closes only on
					// success.
					FileTransfer.downloadFile(context, url, "tempAttachment", null, new BytesCallback() {

						@Override
						public void onSuccess(byte[] contentByte, String localPath) {
							Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}, null, null, false, null);
				} else if (actionFlag.equals("editEvent")) {
					dialog.dismiss();
					// This cast and the one for createEvent expect the dialog to have been built
					// from the matching activity; any other context throws ClassCastException.
					EventEditActivity activity = (EventEditActivity) context;
					activity.finish();
					ActivityTransitions.startTransition(activity);
				} else if (actionFlag.equals("createEvent")) {
					dialog.dismiss();
					EventActivity eventActivity = (EventActivity) context;
					// Saves an empty draft before finishing. If the starting intent carried
					// onBackKeyDownFlag set to hideAppWindow, the call receiver's back-press
					// handling also runs after finish.
					eventActivity.saveDraft("");
					
					String onBackKeyDownFlag = eventActivity.getIntent().getStringExtra("onBackKeyDownFlag");
					eventActivity.finish();
					ActivityTransitions.startTransition(eventActivity);
					if(onBackKeyDownFlag!=null && "hideAppWindow".equals(onBackKeyDownFlag)){
						VelnoRelCallReceiver.handleActivityBackPress((EventActivity) context);
					}
				} else if (actionFlag.equals("NewPayAVisit")) {
				}
			}
		});

		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		dialog.setCanceledOnTouchOutside(true);
		// Requires an Activity context; see adjustDialogWidth.
		adjustDialogWidth(dialog, context);
		
		return dialog;
	}
	
	/**
	 * Resets the stored token to default when an AppSession exists, logs out of RongIM, then posts
	 * the unbind request for the push user id. isCenter is inverted into the isLogoff extra passed
	 * to the login screen.
	 */
	public static void logoff(final Context context, final Dialog dialog,final boolean isCenter) {
		if ((AppSession.getInstance()) != null) {
			SharedPreferences.Editor preferences = AppSession.getInstance().getPreferences().edit();
			preferences.putString("DEMO_TOKEN", "default");
			preferences.apply();
		}
		RongIM.getInstance().logout();

		final RequestParams params = new RequestParams();
		params.put("jpushUserId", WiseApplication.getInstance().getPushSettings().getUserId());
		HttpUtils.postRequest("pushChat/unbindUserId", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LogUtils.debug("baiduPushChat==", content);
				// A server error only shows a toast and does not open the login screen.
				if (JsonUtils.hasError(content)) {
					ToastUtils.showToast(context, JsonUtils.getErrorMessage(content,""));
				}else{
					//退出登录的时候也表示要解绑手机设备了，即认为手机断开连接了
					WiseApplication.setPrivateCloud(false);
					WiseApplication.getInstance().getPushSettings().setBound(false);
					ChatManager.setBindFlag(WiseApplication.getInstance(),false);
					Intent frontpage = new Intent(context, MyLoginActivity.class);
					frontpage.putExtra("isLogoff", !isCenter ? true : false);
					// CLEAR_TASK together with NEW_TASK clears the current task's activities so
					// back cannot return to them. NEW_TASK also allows starting from a
					// non-Activity context.
					frontpage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(frontpage);	
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// network fails also exit the system
				WiseApplication.setPrivateCloud(false);
				Intent frontpage = new Intent(context, MyLoginActivity.class);
				frontpage.putExtra("isLogoff", !isCenter);
				frontpage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(frontpage);
			}
		});
		
		
	}
	
	/**
	 * 动态改变dialog的宽度
	 * 
	 * @param context
	 */
	private static void adjustDialogWidth(Dialog dialog, Context context) {
		// Sets the window width to 80% of the display width; for example, 1080 px gives 864 px.
		// The cast requires an Activity context and throws ClassCastException for any other kind.
		Window window = dialog.getWindow();
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = (int) (display.getWidth() * 0.8);
		window.setAttributes(layoutParams);
	}

	/**
	 * Closes the current loading dialog when showLoading's 15-second message arrives. It holds the
	 * context weakly, so the pending message does not keep an Activity alive; if the context has
	 * been collected, nothing happens.
	 */
	static class DialogTimeoutHandler extends Handler {
		WeakReference<Context> contextRef;
		
		DialogTimeoutHandler(Context context){
			this.contextRef = new WeakReference<>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get() ;
			// Only animationDrawable is null-checked here. loadingDialog is expected to be set,
			// because showLoading assigns both fields before posting the message.
			if (context !=null &&animationDrawable != null) {
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Generic two-button prompt on the exit layout. Each button dismisses first, then calls its
	 * listener if it is non-null, passing the clicked button's view.
	 */
	public static Dialog showConfirmDialog(final Context context, String message,
										final View.OnClickListener cancelOnClickListener,final View.OnClickListener sureOnClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.app_exit_dialog, null);
		TextView tv = (TextView) v.findViewById(R.id.app_eixt_warn_tv);
		
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.app_exit_lay);
		TextView cancle_tv = (TextView) v.findViewById(R.id.app_exit_cancle);
		
		TextView sure_tv = (TextView) v.findViewById(R.id.app_exit_sure);
		
		tv.setText(message);

		// 创建dialog
		final Dialog dialog = new Dialog(context, R.style.exit_dialog_style);
		
		dialog.setCanceledOnTouchOutside(true);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// cancle exit and then dismiss dialog
						dialog.dismiss();
						if (cancelOnClickListener != null) {
							cancelOnClickListener.onClick(v);
						}
					}
				});

		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (sureOnClickListener != null) {
					sureOnClickListener.onClick(v);
				}
			}
		});

		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		dialog.setCanceledOnTouchOutside(true);
		adjustDialogWidth(dialog, context);
		
		return dialog;
	}
	
	/**
	 * Same flow with an editable field, prefilled with content when content is non-empty. The sure
	 * listener reads the typed text as a String from the clicked view's tag.
	 */
	public static Dialog showEditTextDialog(final Context context, String title,String hint, String content,
			final View.OnClickListener cancelOnClickListener,final View.OnClickListener sureOnClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.app_edit_text_ok_dialog, null);
		TextView title_tv = (TextView) v.findViewById(R.id.app_edit_title_tv);
		
		final EditText content_tv = (EditText) v.findViewById(R.id.app_edit_content_tv);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.app_edit_lay);
		TextView cancle_tv = (TextView) v.findViewById(R.id.app_edit_cancle);
		
		TextView sure_tv = (TextView) v.findViewById(R.id.app_edit_sure);
		
		title_tv.setText(title);
		content_tv.setHint(hint);
		if (content != null && !"".equals(content))
			content_tv.setText(content);

		// 创建dialog
		final Dialog dialog = new Dialog(context, R.style.exit_dialog_style);
		
		dialog.setCanceledOnTouchOutside(true);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// cancle exit and then dismiss dialog
						dialog.dismiss();
						if (cancelOnClickListener != null) {
							cancelOnClickListener.onClick(v);
						}
					}
				});

		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (sureOnClickListener != null) {
					// The tag is set only when a sure listener exists. The dialog has already been
					// dismissed here, but the EditText still holds its text.
					v.setTag(content_tv.getText().toString());
					sureOnClickListener.onClick(v);
				}
			}
		});

		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		dialog.setCanceledOnTouchOutside(true);
		adjustDialogWidth(dialog, context);
		
		return dialog;
	}
	
	/**
	 * Reuses the edit-text layout with the text field hidden and the checkbox shown. The sure
	 * view's tag carries a Boolean for the checked state.
	 */
	public static Dialog showCheckBoxDialog(final Context context, String title,String checkText,
			final View.OnClickListener cancelOnClickListener,final View.OnClickListener sureOnClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.app_edit_text_ok_dialog, null);
		TextView title_tv = (TextView) v.findViewById(R.id.app_edit_title_tv);
		
		final EditText content_tv = (EditText) v.findViewById(R.id.app_edit_content_tv);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.app_edit_lay);
		final CheckBox checkBox = (CheckBox) v.findViewById(R.id.app_edit_check_box);
		TextView cancle_tv = (TextView) v.findViewById(R.id.app_edit_cancle);
		
		TextView sure_tv = (TextView) v.findViewById(R.id.app_edit_sure);
		
		title_tv.setText(title);
		checkBox.setText(checkText);
		content_tv.setVisibility(View.GONE);
		
		checkBox.setVisibility(View.VISIBLE);
		// 创建dialog
		final Dialog dialog = new Dialog(context, R.style.exit_dialog_style);
		
		dialog.setCanceledOnTouchOutside(true);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// cancle exit and then dismiss dialog
						dialog.dismiss();
						if (cancelOnClickListener != null) {
							cancelOnClickListener.onClick(v);
						}
					}
				});

		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (sureOnClickListener != null) {
					v.setTag(checkBox.isChecked());
					sureOnClickListener.onClick(v);
				}
			}
		});

		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		dialog.setCanceledOnTouchOutside(true);
		adjustDialogWidth(dialog, context);
		
		return dialog;
	}
	
	/**
	 * Input prompt whose sure button refuses empty text by showing a toast and keeping the dialog
	 * open. Non-empty text goes into the view's tag before the dialog closes.
	 */
	public static Dialog showInputDialog(final Context context, String title,String hint,
			final View.OnClickListener cancelOnClickListener,final View.OnClickListener sureOnClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.input_dialog_layout, null);
		final TextView input_tv = (TextView) v.findViewById(R.id.input_dialog_warn_tv);
		
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.input_dialog_layout);
		TextView cancle_tv = (TextView) v.findViewById(R.id.input_dialog_exit_cancle);
		
		TextView sure_tv = (TextView) v.findViewById(R.id.input_dialog_exit_sure);
		TextView title_tv = (TextView) v.findViewById(R.id.input_dialog_title);
		
		input_tv.setHint(hint);
		title_tv.setText(title);

		// 创建dialog
		final Dialog dialog = new Dialog(context, R.style.exit_dialog_style);
		
		dialog.setCanceledOnTouchOutside(true);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// cancle exit and then dismiss dialog
						dialog.dismiss();
						if (cancelOnClickListener != null) {
							cancelOnClickListener.onClick(v);
						}
					}
				});

		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty checks only length, so text made only of spaces counts as
				// non-empty and is accepted.
				if (!TextUtils.isEmpty(input_tv.getText().toString())) {
					v.setTag(input_tv.getText().toString());
					dialog.dismiss();
					if (sureOnClickListener != null) {
						sureOnClickListener.onClick(v);
					}
				} else {
					ToastUtils.showToast(context, "内容不能为空");
				}
			}
		});

		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		dialog.setCanceledOnTouchOutside(true);
		adjustDialogWidth(dialog, context);
		
		return dialog;
	}
	
	/**
	 * Alert with a custom title and custom button texts. When reason is KickedOffline, both
	 * buttons ignore the listeners and call logoff: cancel passes isCenter false and sure passes
	 * true, so the login screen gets isLogoff true or false. Any other reason behaves like
	 * showConfirmDialog.
	 */
	public static Dialog showOfflineAlertDialog(final Context context, String title,String message,String cancleText,String sureText,final String reason,
			final View.OnClickListener cancelOnClickListener,final View.OnClickListener sureOnClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.app_exit_dialog, null);
		TextView tv = (TextView) v.findViewById(R.id.app_eixt_warn_tv);

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.app_exit_lay);
		TextView title_tv = (TextView) v.findViewById(R.id.app_eixt_warn_title_tv);

		TextView cancle_tv = (TextView) v.findViewById(R.id.app_exit_cancle);
		
		TextView sure_tv = (TextView) v.findViewById(R.id.app_exit_sure);
		
		tv.setText(message);
		title_tv.setText(title);
		cancle_tv.setText(cancleText);
		sure_tv.setText(sureText);

		// 创建dialog
		final Dialog dialog = new Dialog(context, R.style.exit_dialog_style);
		// For KickedOffline the window is given an overlay type so it can appear above other
		// windows: TYPE_TOAST when isMiuiRom is true, TYPE_SYSTEM_ALERT otherwise, and
		// TYPE_APPLICATION_OVERLAY on Android O and later. These types need the overlay
		// permission.
		if(reason!=null && reason.equals("KickedOffline")){
			int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			if (isMiuiRom()) {
				type = WindowManager.LayoutParams.TYPE_TOAST;
			}else{
				type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
			dialog.getWindow().setType(type);
		}
		dialog.setCanceledOnTouchOutside(true);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancle exit and then dismiss dialog
				dialog.dismiss();
				if (reason != null && reason.equals("KickedOffline")) {
					logoff(context,dialog,false);
				} else {
					if (cancelOnClickListener != null) {
						cancelOnClickListener.onClick(v);
					}
				}
				
			}
		});

		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (reason != null && reason.equals("KickedOffline")) {
					logoff(context,dialog,true);
				} else {
					if (sureOnClickListener != null) {
						sureOnClickListener.onClick(v);
					}			
				}
			}
		});

		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The width is again 80%, but it is read from the WINDOW_SERVICE, so a non-Activity
		// context works on this path. Touches outside do not cancel this dialog.
		if (reason != null && reason.equals("KickedOffline")) {
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = (int) (display.getWidth() * 0.8);
			window.setAttributes(layoutParams);
		} else {
			dialog.setCanceledOnTouchOutside(true);
			adjustDialogWidth(dialog, context);
		}
		
		return dialog;
	}
	
	/**
	 * Loads build.prop from the system root directory into a Properties object and returns true if
	 * any of the three ro.miui keys is present. A read failure is logged and returns false.
	 */
	public static boolean isMiuiRom() {
		boolean isMiuiRom = false;
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream(new File(Environment
					.getRootDirectory(), "build.prop")));
		} catch (IOException e) {
			e.printStackTrace();
			return isMiuiRom;
		}
		if (prop.getProperty("ro.miui.ui.version.code", null) != null
				|| prop.getProperty("ro.miui.ui.version.name", null) != null
				|| prop.getProperty("ro.miui.internal.storage", null) != null) {
			isMiuiRom = true;
		}
		return isMiuiRom;
	}
	
	
	/**
	 * titles and urls are parallel arrays, and urls needs at least titles.length entries. Each
	 * title is turned into a link inside textMessage. An empty title, cancel text or sure text
	 * keeps the layout's default. LinkMovementMethod lets the TextView pass taps to the spans.
	 */
	public static Dialog showLinkTextDialog(final Context context, String[] titles,String[] urls,String title,String textMessage,String cancleText,String sureText,
			final View.OnClickListener cancelOnClickListener,final View.OnClickListener sureOnClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.app_exit_dialog, null);
		TextView tv_title = (TextView) v.findViewById(R.id.app_eixt_warn_title_tv);
		
		TextView tv = (TextView) v.findViewById(R.id.app_eixt_warn_tv);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.app_exit_lay);
		TextView cancle_tv = (TextView) v.findViewById(R.id.app_exit_cancle);
		TextView sure_tv = (TextView) v.findViewById(R.id.app_exit_sure);
		
		if(!StringUtils2.isEmpty(title)){
			tv_title.setText(title);
		}
		
		if(!StringUtils2.isEmpty(cancleText)){
			cancle_tv.setText(cancleText);
		}
		
		if(!StringUtils2.isEmpty(sureText)){
			sure_tv.setText(sureText);
		}
		
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textMessage);
		
		for (int i = 0; i < titles.length; i++) {
			linkifyText(context,titles[i],urls[i],spannableStringBuilder);
		}
		
		tv.setText(spannableStringBuilder);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		

		// 创建dialog
		final Dialog dialog = new Dialog(context, R.style.exit_dialog_style);
		dialog.setCanceledOnTouchOutside(true);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// cancle exit and then dismiss dialog
						dialog.dismiss();
						if (cancelOnClickListener != null) {
							cancelOnClickListener.onClick(v);
						}		
					}
		});

		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (sureOnClickListener != null) {
					sureOnClickListener.onClick(v);
				}		
			}
		});

		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Overrides the earlier true, so touches outside do not cancel this dialog.
		dialog.setCanceledOnTouchOutside(false);
		adjustDialogWidth(dialog, context);
		
		return dialog;
	}

	// The screens name some dialogs above under these names as well.

	public static Dialog createLinkDialog(Context context, String[] titles, String[] urls, String title,
			String textMessage, String cancleText, String sureText, View.OnClickListener cancelOnClickListener,
			View.OnClickListener sureOnClickListener) {
		// Forwards every argument unchanged to showLinkTextDialog.
		return showLinkTextDialog(context, titles, urls, title, textMessage, cancleText, sureText,
				cancelOnClickListener, sureOnClickListener);
	}

	/**
	 * Returns an unshown loading dialog with no timeout, by way of createLoading; getLoadingDialog
	 * below behaves the same.
	 */
	public static Dialog createLoadingDialog(Context context) {
		return createLoading(context);
	}

	public static Dialog getLoadingDialog(Context context) {
		return createLoading(context);
	}

	public static void dismiss() {
		// Closes the dialog built by showLoading, createLoading or showLoadingWithMessage, but not
		// the one from showLoadingAndShow.
		dismissLoading();
	}

	public static Dialog showSendConfirmDialog(Context context, String message,
			View.OnClickListener cancelOnClickListener, View.OnClickListener sureOnClickListener) {
		// Forwards to showConfirmDialog unchanged.
		return showConfirmDialog(context, message, cancelOnClickListener, sureOnClickListener);
	}

	public static Dialog createConfirmDialog(Context context, String message, String actionFlag, String url) {
		// Forwards to showExitDialog, so actionFlag selects the sure action in the same way.
		return showExitDialog(context, message, actionFlag, url);
	}

	/**
	 * Tap target for one matched piece of text. It opens the in-app web view with the url as
	 * loadUrl and the matched text as titleValue.
	 */
	public static class LinkSpan extends ClickableSpan {

		private String title;
		private String url;
		private Context context;

		public LinkSpan(Context context,String title,String url){
			this.title = title;
			this.url = url;
			this.context = context;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, MyMessageWebViewActivity.class);
			intent.putExtra("loadUrl", url);
			intent.putExtra("titleValue", title);
			context.startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the link in the home_blue color with no underline.
			ds.setColor(context.getResources().getColor(R.color.home_blue));
            ds.setUnderlineText(false);
		}
	}

	/**
	 * Compiles keyToLinkify as a regular expression, so characters such as a dot or a parenthesis
	 * act as pattern syntax, and spans every match with a LinkSpan for the url. Example: the key
	 * Terms in "Read Terms and Terms" yields spans 5 to 10 and 15 to 20.
	 */
	private static SpannableStringBuilder linkifyText(Context context,String keyToLinkify,String linkifyUrl,SpannableStringBuilder spannableStringBuilder){

		// 正则匹配
		Pattern p = Pattern.compile(keyToLinkify);
		Matcher m = p.matcher(spannableStringBuilder.toString());

		while (m.find()) {
			int start = m.start();
			int end = m.end();
			String matchedText = m.group();
			// Spans do not change the text, so match offsets taken from the string snapshot stay
			// valid. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
			spannableStringBuilder.setSpan(new LinkSpan(context,matchedText,linkifyUrl), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        
		// Returns the same builder it was given, changed in place.
		return spannableStringBuilder;
	}
}
