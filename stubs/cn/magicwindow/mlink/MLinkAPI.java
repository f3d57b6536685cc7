// Stand-in for the MagicWindow deep-link SDK (not served by any registry): routes a link to the callback registered
// under its first path segment or host, with the query parameters; there is no deferred link to hand out.
package cn.magicwindow.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MLinkAPI {
	private static final Map<String, MLinkCallback> callbacks = new HashMap<String, MLinkCallback>();
	private static MLinkCallback defaultCallback;

	private final Context context;

	public MLinkAPI(Context context) {
		this.context = context;
	}

	public void registerDefault(MLinkCallback callback) {
		defaultCallback = callback;
	}

	public void register(String key, MLinkCallback callback) {
		callbacks.put(key, callback);
	}

	public void router(Uri uri) {
		router(context, uri);
	}

	public void router(Context context, Uri uri) {
		if (uri == null) {
			return;
		}
		MLinkCallback callback = null;
		List<String> segments = uri.getPathSegments();
		if (!segments.isEmpty()) {
			callback = callbacks.get(segments.get(0));
		}
		if (callback == null && uri.getHost() != null) {
			callback = callbacks.get(uri.getHost());
		}
		if (callback == null) {
			callback = defaultCallback;
		}
		if (callback == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames()) {
				params.put(name, uri.getQueryParameter(name));
			}
		}
		callback.execute(params, uri, context);
	}

	public void checkYYB() {
	}

	public void checkYYB(Context context, YYBCallback callback) {
		callback.onFailed(context);
	}
}
