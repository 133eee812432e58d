package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class MessageFileFilter2 implements FilenameFilter {
	final SessionStorage store;

	MessageFileFilter2(SessionStorage store) {
		this.store = store;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith("messages");
	}
}
