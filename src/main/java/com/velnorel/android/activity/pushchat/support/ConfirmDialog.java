/*
 * Builds QuickActionPopup confirmations, either with two buttons or with a single cancel button.
 * All popups made here share one static enter animation and one static exit animation. Each button
 * listener dismisses the popup first and then runs the caller's callback if it is not null.
 * showQuickAction and showQuickActionList show the popup while building it, while buildQuickAction
 * only configures the popup, without animations, and leaves showing it to the caller.
 */
package com.velnorel.android.activity.pushchat.support;

import android.content.Context;

import com.popup.animation.PopupAnimation;
import com.popup.animation.enter.EnterAnimation;
import com.popup.animation.exit.ExitAnimation;
import com.popup.dialog.listener.ConfirmCallback;
import com.velnorel.android.widget.quickaction.QuickActionPopup;

/**
 * 确认对话框
 * 
 */
public class ConfirmDialog {
	
    /**
     * Static, so one instance serves every popup built by this class.
     */
    private static PopupAnimation popupEnterAnim = new EnterAnimation();
    
    private static PopupAnimation popupExitAnim = new ExitAnimation();


	public static QuickActionPopup showQuickAction(Context context,String title,int titleSize,String buttonTxt,String confirmTxt,final ConfirmCallback buttonCallback,final ConfirmCallback confirmCallback){
		final QuickActionPopup actionPopup = new QuickActionPopup(context);
		actionPopup
		.title(title)
		.style(1)
		.buttonText(buttonTxt, confirmTxt)
		.titleTextSize(titleSize)
		.showAnim(popupEnterAnim)
        .dismissAnim(popupExitAnim)
		.show();
		// Listeners are attached after show(), once the popup is already visible.
		actionPopup.setButtonListeners(new ConfirmCallback() {
			@Override
			public void onButtonClick() {	
				actionPopup.dismiss();
				if (buttonCallback != null) {
					buttonCallback.onButtonClick();
				}				
			}
		}, new ConfirmCallback() {
			@Override
			public void onButtonClick() {
				actionPopup.dismiss();
				if (confirmCallback != null) {
					confirmCallback.onButtonClick();
				}		
			}
		});
		
		return actionPopup;
	}
	
	/**
	 * Same two-button setup as showQuickAction, but without animations and without show(), so the
	 * caller decides when to display it.
	 */
	public static QuickActionPopup buildQuickAction(Context context,String title,int titleSize,String buttonTxt,String confirmTxt,final ConfirmCallback buttonCallback,final ConfirmCallback confirmCallback){
		final QuickActionPopup actionPopup = new QuickActionPopup(context);
		actionPopup
		.title(title)
		.style(1)
		.buttonText(buttonTxt, confirmTxt)
		.titleTextSize(titleSize);
		
		actionPopup.setButtonListeners(new ConfirmCallback() {
			@Override
			public void onButtonClick() {	
				actionPopup.dismiss();
				if (buttonCallback != null) {
					buttonCallback.onButtonClick();
				}				
			}
		}, new ConfirmCallback() {
			@Override
			public void onButtonClick() {
				actionPopup.dismiss();
				if (confirmCallback != null) {
					confirmCallback.onButtonClick();
				}		
			}
		});
		
		return actionPopup;
	}

    public static QuickActionPopup showQuickActionCancelable(Context context,String title,String cancelTxt,int size,boolean cancelable,final ConfirmCallback callback) {
    	
    	QuickActionPopup actionPopup = showQuickActionList(context,title, cancelTxt, size, callback);
    	// Applied after showQuickActionList has already shown the popup; false keeps taps outside
    	// it from closing it.
    	actionPopup.setCanceledOnTouchOutside(cancelable);
    	
    	return actionPopup;
    }
   
	public static QuickActionPopup showQuickActionList(Context context,String title,String cancelTxt,int size,final ConfirmCallback callback) {
		
		final QuickActionPopup qaPopup = new QuickActionPopup(context);
		
		qaPopup
				.title(title)
				.titleTextSize(size)
		        .buttonCount(1)
				.buttonTexts(new String[] { cancelTxt })
		        .showAnim(popupEnterAnim)
		        .dismissAnim(popupExitAnim)
				.show();
        // One callback for the single button set by buttonCount(1).
        qaPopup.setButtonListenerArray(new ConfirmCallback[] { new ConfirmCallback() {
            public void onButtonClick() {
            	qaPopup.dismiss();
            	if (callback != null) {
					callback.onButtonClick();
				}
            }

         } });
		return qaPopup;
	}

}
