/*
 * Sends HTTP GET, POST, multipart upload and download requests and passes the results to
 * caller-supplied listeners. Every request goes through executeHttpRequest, which takes the shared
 * SyncHttpClient, merges in the common parameters from HttpHelper, converts the caller's Apache
 * headers and sends the call. JSON calls get a handler from createJsonHttpResponseHandler that
 * turns the body into a JSONObject. Downloads use a binary handler that can also write the bytes
 * to a file. Listener callbacks run in the order onStart, then onBeforeHandle during parsing or
 * before saving, then onSuccess or onFailure, then onFinish.
 */
package com.drarolia.metroshare.express.module.http;

import android.app.Service;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.drarolia.metroshare.express.global.FileManager;
import com.drarolia.metroshare.express.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Http 请求处理器
 *
 */
public class HttpHandler {

	private final static String TAG = "HttpHandler";

	/**
	 * Lazily created by getHttpClient and shared by every caller after that; the request paths
	 * below do not read it.
	 */
	private static AsyncHttpClient httpClient;
	/**
	 * Lazily created by getSyncHttpClient; this single blocking client carries every request the
	 * class sends.
	 */
	private static SyncHttpClient syncHttpClient;

	/**
	 * Only these two methods are dispatched in executeHttpRequest.
	 */
	public enum HttpMethod {
		POST,
		GET
	}

	/**
	 * Throws so that even reflective instantiation fails; the class is used only through its
	 * static members.
	 */
	private HttpHandler() {
		throw new RuntimeException("Unsupported instance!");
	}

	/**
	 * 创建- {@link AsyncHttpClient} 的 instance
	 */
	public static synchronized AsyncHttpClient getHttpClient(Context context) {
		// 创建全局的唯一的 httpClient 实例
		if (httpClient == null) {
			// A Service context gets a SyncHttpClient, which blocks the calling thread, in place
			// of the callback-based async client. The choice is made only on the first call,
			// because later calls return the cached instance whatever context they pass.
			if(context != null && context instanceof Service){
				httpClient = new SyncHttpClient();
			} else {
				httpClient = new AsyncHttpClient();
			}
			
			// 设置 timeout
			Map<String, Object> httpClientConfig = new HashMap<String, Object>();
			// Values are in milliseconds and are applied through setHttpClientProperties, which
			// parses them back from their string form.
			httpClientConfig.put("timeout", 12000); // 设置请求数据超时时间，默认为 12 000 毫秒
			httpClientConfig.put("connectTimeout", 10000); // 设置连接超时时间
			setHttpClientProperties(httpClient, httpClientConfig);
		}

		return httpClient;
	}

	/**
	 * 创建 - {@link SyncHttpClient} 的 instance
	 */
	public static synchronized SyncHttpClient getSyncHttpClient(Context context) {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (syncHttpClient == null) {
			// 创建全局的唯一的 syncHttpClient 实例
			syncHttpClient = new SyncHttpClient();

			// 设置 timeout
			Map<String, Object> httpClientConfig = new HashMap<String, Object>();
			httpClientConfig.put("timeout", 12000); // 设置请求数据超时时间，默认为 12 000 毫秒
			httpClientConfig.put("connectTimeout", 10000); // 设置连接超时时间
			setHttpClientProperties(syncHttpClient, httpClientConfig);
			// loopj 不读取 JVM 的代理设置(http.proxyHost/http.proxyPort)
			if (System.getProperty("http.proxyHost") != null) {
				// Integer.getInteger reads the http.proxyPort system property and falls back to 80
				// when it is absent or not a number.
				syncHttpClient.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
			}
		}

		return syncHttpClient;
	}

	/**
	 * 更新 httpClient 属性参数配置
	 */
	public static void setHttpClientProperties(AsyncHttpClient httpClient, Map<String, Object> params) {
		// A null client or map leaves the client unchanged; keys missing from the map are skipped
		// one by one.
		if (httpClient != null && params != null) {
			if (params.get("timeout") != null) {
				// Values go through toString and parseInt, so 12000 and "12000" both work, while a
				// non-numeric value throws NumberFormatException.
				httpClient.setTimeout(Integer.parseInt(params.get("timeout").toString()));
			}
			if (params.get("connectTimeout") != null) {
				httpClient.setConnectTimeout(Integer.parseInt(params.get("connectTimeout").toString()));
			}
			// responseTimeout is never put by the factory methods here, so it only takes effect
			// when a caller passes it in.
			if (params.get("responseTimeout") != null) {
				httpClient.setResponseTimeout(Integer.parseInt(params.get("responseTimeout").toString()));
			}
		}
	}

	/**
	 * Context-free overloads pass a null context down, which reaches getSyncHttpClient,
	 * HttpHelper.collectCommonParams and the client call itself.
	 */
	public static void getRequest(String targetUrl, Map<String, String> paramsMap,
	                              HttpHandlerJsonListener httpHandlerJsonListener,
	                              Header[] headers) {

		httpRequest(null, targetUrl, paramsMap, HttpMethod.GET, httpHandlerJsonListener, headers);
	}

	public static void postRequest(String targetUrl, Map<String, String> paramsMap,
	                               HttpHandlerJsonListener httpHandlerJsonListener,
	                               Header[] headers) {

		httpRequest(null, targetUrl, paramsMap, HttpMethod.POST, httpHandlerJsonListener, headers);
	}

	/**
	 * Same as the overload without a context, but the given context is used to build the client
	 * and collect the common parameters.
	 */
	public static void getRequest(Context context, String targetUrl, Map<String, String> paramsMap,
	                              HttpHandlerJsonListener httpHandlerJsonListener,
	                              Header[] headers) {

		httpRequest(context, targetUrl, paramsMap, HttpMethod.GET, httpHandlerJsonListener, headers);
	}

	public static void postRequest(Context context, String targetUrl, Map<String, String> paramsMap,
	                               HttpHandlerJsonListener httpHandlerJsonListener,
	                               Header[] headers) {

		httpRequest(context, targetUrl, paramsMap, HttpMethod.POST, httpHandlerJsonListener, headers);
	}

	/**
	 * Runs on the caller's thread. Because the client is a SyncHttpClient, the handler callbacks
	 * have normally fired by the time this returns.
	 */
	public static void httpRequest(Context context, String targetUrl, Map<String, String> paramsMap,
	                               HttpMethod httpMethod,
	                               HttpHandlerJsonListener httpHandlerJsonListener,
	                               Header[] headers) {

		// paramsMap holds only the request-specific values; the common parameters are added later
		// in executeHttpRequest.
		RequestParams params = new RequestParams(paramsMap);

		if(httpHandlerJsonListener != null) {
			// onStart fires before any network work, so a listener always sees it before
			// onBeforeHandle, onSuccess or onFailure.
			httpHandlerJsonListener.onStart();
		}

		// 在处理中将 params 与 通用参数合并
		executeHttpRequest(context, targetUrl, params, httpMethod,
				createJsonHttpResponseHandler(context, targetUrl, paramsMap, httpHandlerJsonListener), headers);
	}

	/**
	 * The context, targetUrl and paramsMap arguments are not read by the handler; only the
	 * listener is used.
	 */
	private static BaseJsonHttpResponseHandler<JSONObject> createJsonHttpResponseHandler(final Context context,
	                                                                                    final String targetUrl,
	                                                                                    final Map<String, String> paramsMap,
	                                                                                    final HttpHandlerJsonListener httpHandlerJsonListener) {
		// 创建将响应解析为 JSON 的处理器
		return new BaseJsonHttpResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String rawJsonResponse, JSONObject response) {
				// A null listener makes the response go unused, though parsing still runs.
				if(httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onSuccess(statusCode, response);
					httpHandlerJsonListener.onFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
				if(httpHandlerJsonListener != null) {
					// The message comes straight from the throwable, so the listener may get a
					// null message when the error carries none.
					httpHandlerJsonListener.onFailure(statusCode, throwable.getMessage(), throwable);
					httpHandlerJsonListener.onFinish();
				}
			}

			@Override
			protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// parseResponse runs before onSuccess or onFailure, so onBeforeHandle comes ahead
				// of the result callbacks. A null body gives a null JSONObject; a body that is not
				// valid JSON makes the JSONObject constructor throw.
				if(httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onBeforeHandle();
				}

				return (rawJsonData != null ? new JSONObject(rawJsonData) : null);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// The super call keeps the library's own progress handling before the listener
				// hears of it.
				super.onProgress(bytesWritten, totalSize);

				if(httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);

				if(httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onRetry(retryNo);
				}
			}
		};
	}

	/**
	 * All upload overloads end in the FileRequestParamEntry variant below; path-based ones wrap
	 * the path in a File first, and context-free ones pass a null context.
	 */
	public static void upload(String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, String path,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(null, targetUrl, paramsMap, fileKey, new File(path), httpHandlerJsonListener, headers);
	}

	/**
	 * Lets the caller set the multipart content type and file name instead of relying on the
	 * entry's defaults.
	 */
	public static void upload(Context context, String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, String path, String contentType, String fileName,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(context, targetUrl, paramsMap, new FileRequestParamEntry(fileKey, path, contentType, fileName), httpHandlerJsonListener, headers);
	}

	public static void upload(String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, File file,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(null, targetUrl, paramsMap, fileKey, file, httpHandlerJsonListener, headers);
	}

	public static void upload(Context context, String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, File file, String contentType, String fileName,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(context, targetUrl, paramsMap, new FileRequestParamEntry(fileKey, file, contentType, fileName), httpHandlerJsonListener, headers);
	}

	public static void upload(Context context, String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, String path,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(context, targetUrl, paramsMap, fileKey, new File(path), httpHandlerJsonListener, headers);
	}

	public static void upload(Context context, String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, File file,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(context, targetUrl, paramsMap, new FileRequestParamEntry(fileKey, file), httpHandlerJsonListener, headers);
	}

	public static void upload(String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, byte[] bytes,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(null, targetUrl, paramsMap, new FileRequestParamEntry(fileKey, bytes), httpHandlerJsonListener, headers);
	}

	public static void upload(Context context, String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, byte[] bytes,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(context, targetUrl, paramsMap, new FileRequestParamEntry(fileKey, bytes), httpHandlerJsonListener, headers);
	}

	public static void upload(String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, InputStream inputStream,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(null, targetUrl, paramsMap, new FileRequestParamEntry(fileKey, inputStream), httpHandlerJsonListener, headers);
	}

	public static void upload(Context context, String targetUrl, Map<String, String> paramsMap,
	                          String fileKey, InputStream inputStream,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		upload(context, targetUrl, paramsMap, new FileRequestParamEntry(fileKey, inputStream), httpHandlerJsonListener, headers);
	}

	/**
	 * Uploads are always sent as POST, and the file part is added alongside the ordinary form
	 * fields from paramsMap.
	 */
	public static void upload(Context context, String targetUrl, Map<String, String> paramsMap,
	                          FileRequestParamEntry fileRequestParamEntry,
	                          HttpHandlerJsonListener httpHandlerJsonListener,
	                          Header[] headers) {
		if(httpHandlerJsonListener != null) {
			httpHandlerJsonListener.onStart();
		}

		RequestParams params = new RequestParams(paramsMap);
		// A null entry sends only the form fields, still as a multipart-capable POST.
		if (fileRequestParamEntry != null) {
			try {
				String filekey = fileRequestParamEntry.getKey();
				String contentType = fileRequestParamEntry.getContentType();
				String filename = fileRequestParamEntry.getFilename();

				// Only one source is used, in the order File, path, bytes, stream; for example, an
				// entry holding both a File and bytes uploads just the File.
				if (fileRequestParamEntry.getFile() != null) {
					params.put(filekey, fileRequestParamEntry.getFile(), contentType, filename);
				} else if (fileRequestParamEntry.getPath() != null) {
					params.put(filekey, new File(fileRequestParamEntry.getPath()), contentType, filename);
				} else if (fileRequestParamEntry.getBytes() != null) {
					// The trailing true lets the library close the stream after sending; bytes are
					// wrapped in a ByteArrayInputStream so they go through the stream variant.
					params.put(filekey, new ByteArrayInputStream(fileRequestParamEntry.getBytes()), filename, contentType, true);
				} else if (fileRequestParamEntry.getInputStream() != null) {
					params.put(filekey, fileRequestParamEntry.getInputStream(), filename, contentType, true);
				}
			} catch (FileNotFoundException e) {
				// A missing or unreadable file stops the upload before any request is sent.
				Log.e(TAG, "上传文件失败: " + e.getMessage(), e);

				if(httpHandlerJsonListener != null) {
					// 500 here is a local code chosen to mark the failure; no HTTP response exists
					// at this point.
					httpHandlerJsonListener.onFailure(500, "上传文件失败: " + e.getMessage(), e);
					httpHandlerJsonListener.onFinish();
				}

				// Returning here skips executeHttpRequest, so onFinish above is the last callback
				// the listener gets.
				return;
			}
		}

		// 在处理中将 params 与 通用参数合并
		executeHttpRequest(context, targetUrl, params, HttpMethod.POST,
				createJsonHttpResponseHandler(context, targetUrl, paramsMap, httpHandlerJsonListener), headers);
	}

	/**
	 * Unlike uploads, the caller picks GET or POST. The body is passed to the listener as a byte
	 * array, saved to a file, or both.
	 */
	public static void download(final Context context, final String targetUrl, Map<String, String> paramsMap,
	                            HttpMethod httpMethod,
	                            final HttpHandlerBinaryListener httpHandlerBinaryListener,
	                            Header[] headers) {

		RequestParams params = new RequestParams(paramsMap);

		if(httpHandlerBinaryListener != null) {
			httpHandlerBinaryListener.onStart();
		}

		// 在处理中将 params 与 通用参数合并
		executeHttpRequest(context, targetUrl, params, httpMethod, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] binary) {
				// HttpHelper sees every successful download, even when no listener is set.
				HttpHelper.handleRequestSuccess(context, statusCode, binary, binary);
				Log.d(TAG, "文件下载成功: " + targetUrl);

				if(httpHandlerBinaryListener != null) {
					// onBeforeHandle comes first, whether or not the bytes will be saved.
					httpHandlerBinaryListener.onBeforeHandle();

					if(httpHandlerBinaryListener.isAutoSave()) {
						// With auto-save on, the listener gets onSuccess twice: here with the raw
						// bytes, then again with the saved File and its path, or onFailure if
						// saving fails.
						httpHandlerBinaryListener.onSuccess(statusCode, binary);

						File targetFile = httpHandlerBinaryListener.getTargetFile();
						// Without a target file the response headers are logged and the bytes go
						// to a fresh file with a random UUID name and a .dat suffix in the
						// FileManager temp directory, so downloads never overwrite each other
						// there.
						if(targetFile == null) {
							Log.d(TAG, "下载文件时header参数: ");
							for(cz.msebera.android.httpclient.Header header : headers) {
								Log.d(TAG, "header item: name = " + header.getName() + ", value = " + header.getValue());
							}

							// 获取临时文件
							targetFile = new File(FileManager.getInstance(context).getTempDirectory(), UUID.randomUUID().toString() + ".dat");
						}

						// A directory can't be written as a file, so that case is reported through
						// onFailure instead.
						if (!targetFile.isDirectory()) {
							if (targetFile.exists()) {
								// deleteOnExit only marks the file for removal when the JVM exits;
								// the FileOutputStream below still opens and truncates the
								// existing file right away.
								targetFile.deleteOnExit();
							}

							FileOutputStream fos = null;
							try {
								// The whole body is already in memory, so it is written in one
								// call.
								fos = new FileOutputStream(targetFile);
								fos.write(binary);
								fos.flush();
								fos.close();

								// This onSuccess runs only after close has succeeded, so the file
								// is complete when the listener reads it.
								httpHandlerBinaryListener.onSuccess(statusCode, targetFile, targetFile.getAbsolutePath());
							} catch (Exception e) {
								if (targetFile.exists()) {
									// Any write error marks the partial file for deletion at JVM
									// exit and reports the error through onFailure.
									targetFile.deleteOnExit();
								}

								httpHandlerBinaryListener.onFailure(statusCode, e.getMessage(), e);

							} finally {
								try {
									if (fos != null) {
										// This second close is harmless after the one in the try
										// block; it matters when an exception skipped the first.
										fos.close();
									}
								} catch (IOException e) {
									Log.d(TAG, e.getMessage(), e);
								}
							}

						} else {
							// 目标路径不是文件
							httpHandlerBinaryListener.onFailure(statusCode,
									"保存数据到目标路径失败",
									new RuntimeException("目标路径不是文件"));
						}

					} else {
						// Without auto-save the listener gets only the raw bytes and nothing is
						// written to disk.
						httpHandlerBinaryListener.onSuccess(statusCode, binary);
					}

					// onFinish follows both the saved and the unsaved path, and also the
					// directory-failure branch.
					httpHandlerBinaryListener.onFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error) {
				// HttpHelper sees the failure before the log line and the listener.
				HttpHelper.handleRequestFailure(context, statusCode, errorResponse, error);
				Log.d(TAG, "文件下载失败: " + targetUrl + ",statusCode = " + statusCode + ", error = " + error.getMessage(), error);

				if(httpHandlerBinaryListener != null) {
					httpHandlerBinaryListener.onFailure(statusCode, error.getMessage(), error);
					httpHandlerBinaryListener.onFinish();
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);

				if(httpHandlerBinaryListener != null) {
					httpHandlerBinaryListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);

				if(httpHandlerBinaryListener != null) {
					httpHandlerBinaryListener.onRetry(retryNo);
				}
			}
		}, headers);
	}

	/**
	 * Every request path ends here. A GET puts params in the query string; a POST sends them as
	 * the body with a null content type, so the library picks one.
	 */
	private static void executeHttpRequest(Context context, String targetUrl, RequestParams params, HttpMethod httpMethod,
	                                        AsyncHttpResponseHandler httpResponseHandler,
	                                        Header[] headers) {

		// The blocking client is always used here, whatever the context; getHttpClient is not
		// consulted.
		SyncHttpClient httpClient = getSyncHttpClient(context);

		// 合并Common 参数
		Map<String, Object> commonParamsMap = HttpHelper.collectCommonParams(context);

		// When HttpHelper gives null or an empty map, the caller's params are sent unchanged.
		if (commonParamsMap != null && commonParamsMap.size() > 0) {
			// 地址中已带 token 时不再重复添加
			if (targetUrl.contains("access_token")) {
				// A URL that already contains access_token loses the common token and "tid"
				// entries, so those values are not sent twice. The check is a plain substring
				// match anywhere in the URL.
				commonParamsMap.remove(HttpHelper.COMMON_KEY_TOKEN);
				commonParamsMap.remove("tid");
			}

			// The shown callers always build params before calling, so this branch only covers a
			// direct null.
			if (params == null) {
				params = new RequestParams(commonParamsMap);
			} else {
				for (Map.Entry<String, Object> entry : commonParamsMap.entrySet()) {
					// Null keys and null values are skipped; every other common entry is put into
					// the caller's params.
					if (entry.getKey() != null) {
						if (entry.getValue() != null) {
							params.put(entry.getKey(), entry.getValue());
						}
					}
				}
			}
		}

		// 执行请求
		cz.msebera.android.httpclient.Header[] requestHeaders = toClientHeaders(headers);
		// Only GET and POST are handled; no other value is sent.
		if (httpMethod == HttpMethod.GET) {
			httpClient.get(context, targetUrl, requestHeaders, params, httpResponseHandler);
		} else if (httpMethod == HttpMethod.POST) {
			httpClient.post(context, targetUrl, requestHeaders, params, null, httpResponseHandler);
		}
	}

	/**
	 * Maps each org.apache.http.Header, by name and value, to the header type the client expects;
	 * a null array stays null and the order is kept.
	 */
	private static cz.msebera.android.httpclient.Header[] toClientHeaders(Header[] headers) {
		if (headers == null) {
			return null;
		}
		cz.msebera.android.httpclient.Header[] result = new cz.msebera.android.httpclient.Header[headers.length];
		for (int i = 0; i < headers.length; i++) {
			result[i] = new cz.msebera.android.httpclient.message.BasicHeader(headers[i].getName(), headers[i].getValue());
		}
		return result;
	}
}
