package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class MessageFileFilter2 implements FilenameFilter {
	final MessageStore store;

	MessageFileFilter2(MessageStore store) {
		this.store = store;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith("messages");
	}
}
