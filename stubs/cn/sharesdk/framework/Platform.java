// Stand-in for ShareSDK (not served by any registry): sign-in is not rebuilt, so authorize()/showUser() report onCancel.
package cn.sharesdk.framework;

/**
 * ShareParams throws away its text and URL in this stub, unlike ShareSDK's, which keeps them.
 */
public class Platform {
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_USER_INFOR = 8;

	public static class ShareParams {
		public void setText(String text) {
		}

		public void setUrl(String url) {
		}
	}

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		if (listener != null) {
			listener.onCancel(this, ACTION_AUTHORIZING);
		}
	}

	public void showUser(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}
}
