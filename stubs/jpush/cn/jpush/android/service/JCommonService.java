// Stand-in for the JPush Android client (cn.jpush.android.*): the service an app declares so the push client can
// run in its process. Here the push client runs in-process (see JPushInterface), so the service only stays bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class JCommonService extends Service {
	private final IBinder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
