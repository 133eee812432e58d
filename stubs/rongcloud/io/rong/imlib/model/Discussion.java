// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Discussion {
	private final String id;
	private String name;
	private final String creatorId;
	private final List<String> memberIdList;

	public Discussion(String id, String name, String creatorId, List<String> memberIdList) {
		this.id = id;
		this.name = name;
		this.creatorId = creatorId;
		this.memberIdList = new ArrayList<String>(memberIdList);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public List<String> getMemberIdList() {
		return memberIdList;
	}
}
