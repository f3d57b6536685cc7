// Stand-in for the MagicWindow deep-link SDK (not served by any registry): result of looking for a deferred link.
package cn.magicwindow.mlink;

import android.content.Context;

public interface YYBCallback {
	void onFailed(Context context);

	void onSuccess();
}
