// Stand-in for ShareSDK, which is not served here: the signed-in user's data of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void putUserId(String userId) {
		this.userId = userId;
	}

	public void putUserName(String userName) {
		this.userName = userName;
	}
}
