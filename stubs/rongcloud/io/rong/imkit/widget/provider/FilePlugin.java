// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// FilePlugin: picks a file and sends it as a FileMessage.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

public class FilePlugin implements IPluginModule {
	private RongExtension extension;

	@Override
	public Drawable obtainDrawable(Context context) {
		return new ColorDrawable(0xFF7CB342);
	}

	@Override
	public String obtainTitle(Context context) {
		return "File";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		this.extension = extension;
		extension.startActivityForPluginResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 24, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && extension != null) {
			FileMessage file = new FileMessage();
			file.setLocalPath(data.getData());
			file.setName(data.getData().getLastPathSegment());
			RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), file),
					null, null, null);
		}
	}
}
