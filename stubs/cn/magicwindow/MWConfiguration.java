// Stand-in for the MagicWindow deep-link SDK (not served by any registry): SDK settings with chained setters (not kept).
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {
	public MWConfiguration(Context context) {
	}

	public MWConfiguration setLogEnable(boolean logEnable) {
		return this;
	}

	public MWConfiguration setSharePlatform(int sharePlatform) {
		return this;
	}
}
