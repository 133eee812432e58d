/*
 * Empty JCommonService subclass that adds nothing to the JPush service.
 */
package com.velnorel.android.activity.pushchat.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
