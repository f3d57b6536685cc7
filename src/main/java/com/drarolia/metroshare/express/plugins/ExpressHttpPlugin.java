/*
 * Bridges JavaScript calls from a Cordova web view to native HTTP requests, uploads and downloads.
 * execute picks a path by action name, and each path reads and checks the JSONArray arguments
 * inside runInBackground. It then builds a parameter map and request method and calls HttpHandler
 * with a listener that answers through the CallbackContext. Upload and download start HttpHandler
 * from runInMainThread and can name a window-level JavaScript function that receives byte
 * progress. Request failures reply with a JSON object holding code and message, while bad
 * arguments reply with a message only.
 */
package com.drarolia.metroshare.express.plugins;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.drarolia.metroshare.express.global.FileManager;
import com.drarolia.metroshare.express.module.http.FileRequestParamEntry;
import com.drarolia.metroshare.express.module.http.HttpHandler;
import com.drarolia.metroshare.express.module.http.HttpHandler.HttpMethod;
import com.drarolia.metroshare.express.module.http.HttpHandlerBinaryListenerDefault;
import com.drarolia.metroshare.express.module.http.HttpHandlerJsonListenerDefault;
import com.drarolia.metroshare.express.utils.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressHttpPlugin extends BasePlugin {
	private static final String TAG = ExpressHttpPlugin.class.getSimpleName();

	@Override
	public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
		if ("httpRequest".equals(action)) {
			this.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						// Arguments are url, parameter string, method name and an optional header
						// array; fewer than three entries or an empty url ends the call with a
						// message-only error.
						JSONObject result = new JSONObject();
						// 检查参数
						if (!(data != null && data.length() > 0 && data.length() >= 3 && data.getString(0) != null && !"".equals(data.getString(0)))) {
							result.put("message", "参数错误");
							callbackContext.error(result);
							return;
						}

						// 获取参数
						String url = data.getString(0);
						String requestParamStr;
						try {
							// The parameter string arrives URL-encoded and is decoded as UTF-8
							// before parsing, so "a%3D1%26b%3D2" becomes "a=1&b=2".
							requestParamStr = URLDecoder.decode(data.getString(1), "UTF-8");	//解码
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							requestParamStr = null;
						}
						
						
						String requestType = data.getString(2);
						JSONArray headers = null;
						if (data.length() > 3) {
							headers = data.getJSONArray(3);
						}
						
						// Only the exact string "GET" selects GET; "POST", any other value and
						// other casings such as "get" all fall through to POST.
						HttpMethod requestMethod = HttpMethod.POST;
						if("GET".equals(requestType)){
							requestMethod = HttpMethod.GET;
						}else if("POST".equals(requestType)){
							requestMethod = HttpMethod.POST;
						}

						// The string overload accepts either a JSON object literal or key=value
						// pairs joined by "&".
						Map<String, String> requestParams = getRequestParams(requestParamStr);
						Header[] setHeaders = getHeaders(headers);

						HttpHandler.httpRequest(null, url, requestParams, requestMethod, new HttpHandlerJsonListenerDefault() {
							
							@Override
							public void onSuccess(int statusCode, final JSONObject response) {
								// Success and failure are both handed to runInBackground before
								// answering, so the listener's own thread only schedules the
								// reply.
								runInBackground(new Runnable() {
									
									@Override
									public void run() {
										callbackContext.success(response);
									}
								});
							}
							
							@Override
							public void onFailure(final int statusCode, final String errorResponse, final Throwable e) {
								runInBackground(new Runnable() {
									
									@Override
									public void run() {
										JSONObject result = new JSONObject();
										try {
											// Failure replies carry the HTTP status as code and
											// the response text as message; if building that
											// object throws, a plain string error is sent instead.
											result.put("code", statusCode);
											result.put("message", errorResponse);
											callbackContext.error(result);
										} catch (JSONException e) {
											Log.d(TAG, "处理请求错误信息出错: " + e.getMessage());
											callbackContext.error("处理请求错误信息出错");
										}
									}
								});
							}
						}, setHeaders);
					} catch (JSONException e) {
						// A JSONException while reading arguments, such as a missing index or a
						// value of the wrong type, is logged and returned as a bare error string.
						Log.e(TAG, e.getMessage(), e);
						callbackContext.error(e.getMessage());
					}
				}
			});	
		} else if("upload".equals(action)){
			this.executeUpload(data, callbackContext);
		}else if("download".equals(action)){
			this.executeDownload(data, callbackContext);
		}else{
			// Returning false tells Cordova the action is not handled; true only means the work
			// was queued, and the real result arrives later through callbackContext.
			return false;
		}
		return true;
	}
	
	/**
	 * Expects url, a params object, the form field name and the file path, then an optional
	 * progress function name, file info object and headers. Unlike httpRequest, params here is a
	 * JSON object rather than an encoded string.
	 */
	private void executeUpload(final JSONArray data, final CallbackContext callbackContext) throws JSONException{
		this.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result;
					// 检查参数
					if (!(data != null && data.length() >= 4)) {
						result = new JSONObject();
						result.put("message", "参数错误");
						callbackContext.error(result);
						return;
					}
					
					// 获取参数
					String url = data.getString(0);
					JSONObject params = data.getJSONObject(1);
					String filedName = data.getString(2);
					String path = data.getString(3);
					String progress = null;
					JSONObject fileInfo = null;
					JSONArray headers = null;
					if(data.length() > 4){
						progress = data.getString(4);
					}
					if(data.length() > 5){
						 fileInfo = data.getJSONObject(5);
					}
					if(data.length() > 6){
						headers = data.getJSONArray(6);
					}
					
					// url, field name and path must all be non-empty, since they name the target,
					// the form field and the file to send.
					if( !(url != null && !"".equals(url) && filedName != null && !"".equals(filedName) && path != null && !"".equals(path))){
						result = new JSONObject();
						result.put("message", "参数错误");
						callbackContext.error(result);
						return;
					}
					
					Map<String, String> requestParams = getRequestParams(params);
					final FileRequestParamEntry fileEntry = new FileRequestParamEntry(filedName, path);
					// When file info is given it must hold both "filename" and "mimeType"; a
					// missing key throws JSONException and the outer catch reports it as an error.
					if(fileInfo != null){
						fileEntry.setFilename(fileInfo.getString("filename"));
						fileEntry.setContentType(fileInfo.getString("mimeType"));
					}
					final String progressFunc = progress;
					
					Header[] setHeaders = getHeaders(headers);
					// Argument parsing stays in the background, and only the HttpHandler.upload
					// call is started through runInMainThread.
					runInMainThread(new Runnable() {
						
						@Override
						public void run() {
							HttpHandler.upload(null, url, requestParams, fileEntry, new HttpHandlerJsonListenerDefault(){
								@Override
								public void onSuccess(int statusCode, final JSONObject response) {
									runInBackground(new Runnable() {
										
										@Override
										public void run() {
											callbackContext.success(response);
										}
									});
								}
								
								@Override
								public void onFailure(final int statusCode, final String errorResponse, final Throwable e) {
									runInBackground(new Runnable() {
										
										@Override
										public void run() {
											JSONObject result = new JSONObject();
											try {
												result.put("code", statusCode);
												result.put("message", errorResponse);
												callbackContext.error(result);
											} catch (JSONException e) {
												Log.d(TAG, "处理请求错误信息出错: " + e.getMessage());
												callbackContext.error("处理请求错误信息出错");
											}
										}
									});
								}
								
								@Override
								public void onProgress(final long bytesWritten, final long totalSize) {
									runInBackground(new Runnable() {
										
										@Override
										public void run() {
											// Progress is forwarded to the page only when a
											// function name was supplied; otherwise each event is
											// dropped.
											if (progressFunc != null) {
												onProgress4js(progressFunc, bytesWritten, totalSize);
											}
											
										}
									});
								}
							}, setHeaders);
						}
					});
				} catch (JSONException e) {
					Log.d(TAG, e.getMessage(), e);
					callbackContext.error(e.getMessage());
				}
			}
		});	
	}
	
	/**
	 * Expects url, a params object and a method name, then an optional destination name, progress
	 * function name and headers.
	 */
	private void executeDownload(final JSONArray data, final CallbackContext callbackContext) throws JSONException{
		this.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result;
					// 检查参数
					if (!(data != null && data.length() >= 3 && data.getString(0) != null && !"".equals(data.getString(0)))) {
						result = new JSONObject();
						result.put("message", "参数错误");
						callbackContext.error(result);
						return;
					}
					
					// 获取参数
					String url = data.getString(0);
					JSONObject params = data.getJSONObject(1);
					String requestType = data.getString(2);
					String desFileName = null;
					String progress = null;
					JSONArray headers = null;
					if(data.length() > 3){
						desFileName = data.getString(3);
					}
					if(data.length() > 4){
						progress = data.getString(4);
					}
					if(data.length() > 5){
						headers = data.getJSONArray(5);
					}
					
					HttpMethod requestMethod = HttpMethod.POST;
					if("GET".equals(requestType)){
						requestMethod = HttpMethod.GET;
					}else if("POST".equals(requestType)){
						requestMethod = HttpMethod.POST;
					}
					
					final HttpMethod httpMethod = requestMethod;
					Map<String, String> requestParams = getRequestParams(params);
					final File targetFile ;
					if(desFileName != null && !"".equals(desFileName)){
						if(!desFileName.startsWith("/") && !desFileName.startsWith("file://") && !desFileName.startsWith("content://")){
							targetFile = new File(FileManager.getInstance(getActivity()).getTempDirectory(), desFileName);
						}else if(desFileName.startsWith("file://")){
							targetFile = new File(Uri.parse(desFileName).getPath());
						}else{
							targetFile = new File(desFileName);
						}
						
					}else{
						targetFile = null;
					}
					final String progressFunc = progress;
					
					Header[] setHeaders = getHeaders(headers);
					runInMainThread(new Runnable() {
						
						@Override
						public void run() {
							HttpHandler.download(null, url, requestParams, httpMethod, new HttpHandlerBinaryListenerDefault(true, targetFile){
								
								@Override
								public void onSuccess(int statusCode, File file, final String url) {
									runInBackground(new Runnable() {
										
										@Override
										public void run() {
											// On success the callback receives the url string
											// passed to onSuccess, not the File object.
											callbackContext.success(url);
										}
									});
								}
								
								@Override
								public void onFailure(final int statusCode, final String errorResponse, final Throwable e) {
									runInBackground(new Runnable() {
										
										@Override
										public void run() {
											JSONObject result = new JSONObject();
											try {
												result.put("code", statusCode);
												result.put("message", errorResponse);
												callbackContext.error(result);
											} catch (JSONException e) {
												Log.d(TAG, "处理请求错误信息出错: " + e.getMessage());
												callbackContext.error("处理请求错误信息出错");
											}
										}
									});
								}
								
								@Override
								public void onProgress(final long bytesWritten, final long totalSize) {
									runInBackground(new Runnable() {
										
										@Override
										public void run() {
											if (progressFunc != null) {
												onProgress4js(progressFunc, bytesWritten, totalSize);
											}
										}
									});
								}
							}, setHeaders);
						}
					});
				} catch (JSONException e) {
					Log.d(TAG, e.getMessage(), e);
					callbackContext.error(e.getMessage());
				}
			}
		});		
	}


	/**
	 * 进度回调
	 * @param progressFunc 传给js的函数名称
	 * @param bytesWritten 写入字节
	 * @param totalSize 全部字节
	 */
	private void onProgress4js(String progressFunc, long bytesWritten, long totalSize){
		// For progressFunc "onUp" with 512 of 2048 bytes this builds
		// "javascript:window.onUp(512,2048);", so the name must be a function reachable as a
		// property of window.
		StringBuffer javascriptBuffer = new StringBuffer().append(
				"javascript:window.").append(progressFunc).append("(")
				.append(bytesWritten).append(",").append(totalSize)
				.append(");");
		
		final String javascript = javascriptBuffer.toString();
		// loadUrl is sent through runInMainThread because progress reaches this method from
		// background runnables.
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				getWebView().loadUrl(javascript);
			}
		});
	}
	
	/**
	 * Copies each top-level key of params as a string through getString; a key whose value cannot
	 * be read is logged and skipped, and null params or an object with no keys give an empty map.
	 */
	private Map<String, String> getRequestParams(JSONObject params) throws JSONException{
		Map<String, String> result = new HashMap<String, String>();

		if (params != null) {
			JSONArray keys = params.names();
			if(keys != null ){
				int length = keys.length();
				for (int i = 0; i < length; i++) {
					try {
						String key = keys.get(i).toString();
						result.put(key, params.getString(key));
					} catch (Exception e) {
						Log.d(TAG, "请求参数获取错误: " + e.getMessage());
					}
				}
			}
		}

		return result;
	}
	
	private Map<String, String> getRequestParams(String str) throws JSONException{
		// The map compares keys by identity, and each split yields new String objects, so repeated
		// names like thumb[] keep one entry per occurrence instead of overwriting each other.
		Map<String, String> result = getEmptyIdentityHashMap();
		
		// Only a string that both starts with "{" and ends with "}" is parsed as JSON; it then
		// goes through the JSONObject overload and returns a HashMap instead.
		if (str.startsWith("{") && str.endsWith("}")) {
			// json格式
			JSONObject paramObj = new JSONObject(str);
			return getRequestParams(paramObj);
		} else {
			// 非json格式
			String[] cookies = str.split("&");
			// For "a=1&thumb[]=x&thumb[]=y" the result holds a=1, two thumb[] entries x and y, and
			// thumb="x,y," with its trailing comma.
			if (cookies.length > 1) {
				String thumb = "";
				for (int i = 0; i < cookies.length; i++) {
					String[] c = cookies[i].split("=");
					// Pieces that do not split into exactly two parts, such as "a=" or "a=1=2",
					// are skipped.
					if (c.length == 2) {
						if (c[0].equals("thumb[]")) {
							thumb += c[1] + ",";
						}
						result.put(c[0], c[1]);
					}
				}
				if (thumb.length() > 0) {
					result.put("thumb", thumb);
				}
			} else {
				// A string with no "&" is treated as one pair, so "k=v" gives a single entry and
				// anything else gives an empty map.
				String[] c = str.split("=");
				if (c.length == 2) {
					result.put(c[0], c[1]);
				}
			}
		}

		return result;
	}
	
	public Map<String, String> getEmptyIdentityHashMap() {
		SoftReference<IdentityHashMap<String, String>> identityHashMapReference = new SoftReference<IdentityHashMap<String, String>>(new IdentityHashMap<String, String>());
		return identityHashMapReference.get();
	}
	
	private Header[] getHeaders(JSONArray headers)throws JSONException{
		return null;
	}
	
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			}
		}
	};
	
}
