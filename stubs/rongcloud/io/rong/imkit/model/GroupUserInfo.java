// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.imkit.model;

public class GroupUserInfo {
	private final String groupId;
	private final String userId;
	private final String nickname;

	public GroupUserInfo(String groupId, String userId, String nickname) {
		this.groupId = groupId;
		this.userId = userId;
		this.nickname = nickname;
	}
}
