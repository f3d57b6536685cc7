/*
 * Sends a JSON body over HTTP on whatever thread runs it and reports failures as numeric codes to
 * an optional callback. The url, method and body fields must be set before run. signRequest may be
 * called first to add a sign field. run builds the request through buildHttpRequest and reads a
 * 200 response into responseText, and into response when parseJson is set. Success is exposed only
 * through the public succeeded flag, not through the callback.
 */
package com.caltevan.bsbandlib.net;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest implements Runnable {

    private static final String LOG_TAG = "NetworkRequest";

    /**
     * Both limits are in milliseconds: 10 seconds to open the connection and 10 seconds of silence
     * while reading.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int SOCKET_TIMEOUT_MS = 10000;

    public static enum HttpMethod {
        GET,
        POST,
    }

    protected static String baseUrl;

    protected HttpMethod method;
    protected String url;
    protected JSONObject body;
    protected String responseText;
    protected JSONObject response;

    protected String appId;
    protected String signKey;

    /**
     * When true, run also parses the text into response; otherwise only responseText is kept.
     */
    protected boolean parseJson = false;

    /**
     * Set only after a 200 response has been fully read and, if requested, parsed.
     */
    public boolean succeeded = false;

    protected RequestCallback listener;

    public BaseRequest(RequestCallback callbackListener, String appId, String signKey) {
        this.listener = callbackListener;
        this.appId = appId;
        this.signKey = signKey;
    }

    public void run() {
        BufferedReader br = null;
        responseText = null;
        response = null;
        try {
            // send HTTP
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_MS);
            // 手机的代理设置(http.proxyHost/http.proxyPort)，Apache 的客户端自己不读取
            String proxyHost = System.getProperty("http.proxyHost");
            if (proxyHost != null && proxyHost.length() > 0) {
                // The port comes from the http.proxyPort system property and falls back to 80 when
                // that property is absent or not a number.
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
            }
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            HttpResponse httpResponse = httpClient.execute(buildHttpRequest(url, body, method));
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            LogUtil.log(LOG_TAG, "statuscode=" + statusCode + " HttpStatus.SC_OK=" + HttpStatus.SC_OK);
            // Any other status, including other 2xx codes, reports error 1001 and leaves
            // responseText null.
            if(statusCode == HttpStatus.SC_OK) {
                // read response
                br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                StringBuilder sb = new StringBuilder();
                String line;
                while((line = br.readLine()) != null){
                    // readLine drops line terminators, so a multi-line body is joined into a
                    // single line.
                    sb.append(line);
                }

                responseText = sb.toString();

                if(parseJson) {
                    if(responseText == null ||
                            responseText.length() <= 0 ||
                            responseText.charAt(0) != '{' ||
                            responseText.charAt(responseText.length() - 1) != '}') {
                        // A body not already wrapped in braces is cut down to the span from the
                        // first {" to the last "}, so callback({"a":1}) becomes {"a":1}.
                        int beginIdx = responseText.indexOf("{\"");
                        int endIdx = responseText.lastIndexOf("\"}");
                        // When there is no such span, or it is inverted, the failure is reported
                        // as a JSON error with code 2002.
                        if (beginIdx < 0 || endIdx < beginIdx) {
                            throw new JSONException("No JSON object in response");
                        }
                        responseText = responseText.substring(beginIdx, endIdx + 2);

                        response = new JSONObject(responseText);
                    }
                    response = new JSONObject(responseText);
                }
                succeeded = true;
            } else {
                if (listener!=null) listener.onRequestOccurError(1001);
            }
        } catch (SocketTimeoutException ex){
            LogUtil.logError("SocketTimeoutException", ex.getMessage(),ex);
            if (listener!=null) listener.onRequestOccurError(1002);
        }catch (ConnectTimeoutException ex){
            LogUtil.logError("ConnectTimeoutException", ex.getMessage(),ex);
            if (listener!=null) listener.onRequestOccurError(1003);
        }catch (HttpHostConnectException ex){
            LogUtil.logError("HttpHostConnectException", ex.getMessage(),ex);
            if (listener!=null) listener.onRequestOccurError(1004);
        }catch (ClientProtocolException ex) {
            LogUtil.logError("ClientProtocolException", ex.getMessage(),ex);
            if (listener!=null) listener.onRequestOccurError(1005);
        } catch (IOException ex) {
            LogUtil.logError("IOException", ex.getMessage(),ex);
            if (listener!=null) listener.onRequestOccurError(2001);
        } catch (JSONException ex) {
            LogUtil.logError("JSONException", ex.getMessage(),ex);
            if (listener!=null) listener.onRequestOccurError(2002);
        } finally {
            // The reader is opened only on a 200 response. A failed close reports 2001 even after
            // the request succeeded.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    LogUtil.logError("JSONException", ex.getMessage(),ex);
                    if (listener!=null) listener.onRequestOccurError(2001);
                }
            }
        }
    }

    /**
     * Only POST produces a request; any other method yields null.
     */
    protected static HttpUriRequest buildHttpRequest(String url, JSONObject json, HttpMethod method) {
        if (method.equals(HttpMethod.POST)) {
            try {
                String postText = json.toString();
                LogUtil.log(LOG_TAG, "Send =" + postText + " url=" + url);
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("charset", "UTF-8");
                // The body is encoded as UTF-8, and an unsupported charset is rethrown as an
                // unchecked exception.
                StringEntity entity = new StringEntity(postText,"UTF-8");
                entity.setContentType("text/json");
                entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(entity);
                return httpPost;
            } catch (UnsupportedCharsetException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Joins the body's ct, op, appid and token strings in that order, appends signKey, hashes the
     * result with FileUtil.makeMD5 and stores it under sign. For example, ct "1", op "q", appid
     * "a" and token "t" give the string 1qat followed by the key.
     */
    protected void signRequest(){
    	try {
			String sign_string = body.getString("ct");
			sign_string += body.getString("op");
			sign_string += body.getString("appid");
			sign_string += body.getString("token");
			sign_string += signKey;
			
			// getBytes uses the platform default charset, so the hash of non-ASCII values depends
			// on that setting.
			byte[] sign_bytes = sign_string.getBytes();
			String final_sign_string = FileUtil.makeMD5(sign_bytes);
			
			body.put("sign", final_sign_string);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
