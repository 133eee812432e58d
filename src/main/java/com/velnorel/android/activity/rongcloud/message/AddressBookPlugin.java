/*
 * Adds a chat-extension plugin that lets the user pick a phone contact and then sends that
 * contact's name and phone number as a text message into the current conversation. A click records
 * the conversation type and target id, then opens the system contact picker. The picker result
 * arrives in onActivityResult, which passes the contact URI to a handler thread started in the
 * constructor. On that thread, queryContact reads the contact rows and SendAddressBookRunnable
 * builds and sends the message, using the conversation fields saved by the most recent click.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class AddressBookPlugin implements IPluginModule {
	/**
	 * Set from the fragment on each click and read later by onActivityResult and queryContact, so
	 * onClick must run before a result is handled.
	 */
	FragmentActivity activity;
	/**
	 * Request code passed along with the picker intent.
	 */
	private int requestCode = 20;
	/**
	 * Conversation of the latest click; the background runnable reads these fields when it builds
	 * the message.
	 */
	Conversation.ConversationType conversationType;
	String targetId;

	public AddressBookPlugin(RongContext content) {
		// Field initializers run before the constructor body, so handlerThread already exists here
		// even though it is declared further down; it is started first so that getLooper can
		// return its looper.
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	@Override
	public Drawable obtainDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.de_contacts);
	}

	@Override
	public String obtainTitle(Context context) {
		return LanguageManager.translate("addressBook");
	}

	@Override
	public void onClick(Fragment fragment, RongExtension extension) {
		this.conversationType = extension.getConversationType();
		this.targetId = extension.getTargetId();
		activity = fragment.getActivity();

		// ACTION_PICK on Contacts.CONTENT_URI opens the system contact picker, and the chosen
		// contact's URI comes back as the result data.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(Contacts.CONTENT_URI);
		// Passing this plugin routes the picker result back to onActivityResult.
		extension.startActivityForPluginResult(intent, requestCode, this);
	}

	HandlerThread handlerThread = new HandlerThread("RongDemo");
	Handler handler;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with a content-scheme URI is processed, and the provider queries
		// and send then run on the handler thread.
		if (resultCode == activity.RESULT_OK) {
			if (data.getData() != null) {
				if ("content".equals(data.getData().getScheme())) {
					handler.post(new SendAddressBookRunnable(data.getData()));
				}
			}
		}
	}

	/**
	 * Returns a two-element array: index 0 holds the display name and index 1 holds the number
	 * from the first phone row for that contact, or null when there is no phone row.
	 */
	private String[] queryContact(final Uri uri) {
		String[] contact = new String[2];
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		cursor.moveToFirst();
		if (cursor != null) {
			cursor.moveToFirst();

			int c = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
			if (contact.length > 0) {
				contact[0] = cursor.getString(c);
			}
			String contactId = cursor.getString(cursor
					.getColumnIndex(Contacts._ID));
			// The selection is built by concatenating the _ID read from the first cursor; for
			// example, contactId 42 gives CONTACT_ID=42.
			Cursor phone = resolver
					.query(Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contactId, null, null);
			if (phone != null) {
				// Only the first matching phone row is read, so a contact with several numbers
				// contributes just one.
				if (phone.moveToFirst()) {
					contact[1] = phone.getString(phone.getColumnIndex(Phone.NUMBER));
				}
			}
			phone.close();
			cursor.close();
		}
		return contact;
	}

	class SendAddressBookRunnable implements Runnable {
		Uri uri;

		public SendAddressBookRunnable(Uri uri) {
			this.uri = uri;
		}

		@Override
		public void run() {
			// Name and number are joined by a newline, and a null element is concatenated as the
			// text null.
			String[] contact = queryContact(uri);
			TextMessage content = TextMessage.obtain(contact[0] + "\n"
					+ contact[1]);

			// The message is sent only while the IM client reports CONNECTED; otherwise the picked
			// contact is dropped.
			if (RongIM
					.getInstance()
					.getCurrentConnectionStatus()
					.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
				Message message = Message.obtain(targetId, conversationType,
						content);
				// The translated string goes in as the push content, and the empty callbacks mean
				// no send outcome is acted on.
				RongIM.getInstance().sendMessage(message,
						LanguageManager.translate("anIMAddressBookMessage"),
						null, new IRongCallback.ISendMessageCallback() {
							@Override
							public void onAttached(Message message) {
							}

							@Override
							public void onSuccess(Message message) {
							}

							@Override
							public void onError(Message message,
									RongIMClient.ErrorCode errorCode) {
							}
						});
			}
		}
	}

}
