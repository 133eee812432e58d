/*
 * Handles broadcasts whose action is "repeating" by posting a request with no parameters to the
 * mobileApp/noop endpoint. The response is logged under the "receiver" tag. Broadcasts with any
 * other action are ignored.
 */
package com.velnorel.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

public class PullReceiver extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("repeating")){
            HttpUtils.post("mobileApp/noop", null, new WiseResponseHandler() {
                @Override
                public void onSuccess(final String response) {
                    LogUtils.debug("receiver", response);
                    if (JsonUtils.isSuccess(response)){
                        
                    }
                }
            });
        }
    }

}
