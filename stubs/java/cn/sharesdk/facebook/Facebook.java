// Stand-in for ShareSDK's Facebook platform, which is not served here: only its name.
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
