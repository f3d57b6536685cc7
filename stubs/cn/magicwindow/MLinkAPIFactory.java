// Stand-in for the MagicWindow deep-link SDK (not served by any registry): hands out the link router for a context.
package cn.magicwindow;

import android.content.Context;

import cn.magicwindow.mlink.MLinkAPI;

public class MLinkAPIFactory {
	public static MLinkAPI createAPI(Context context) {
		return new MLinkAPI(context);
	}
}
