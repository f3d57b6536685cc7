/*
 * Sends HTTP requests to one fixed API base address and returns each response body as a string.
 * Paths that do not start with "http" are appended to the base address; full URLs pass through
 * unchanged, except in the multipart method, which always prefixes it. POST, PUT-upload and DELETE
 * share one static OkHttp client with 30-second timeouts, while GET builds its own client with
 * 60-second timeouts. The multipart method writes the request by hand over HttpURLConnection
 * instead. Most methods print the URL, parameters and response to standard output and return null
 * when the call fails.
 */
package com.drarolia.metroshare.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Lazily created singleton; instances hold no state, since every method works only with the
     * static fields.
     */
    private static HttpHelper http = null;
    private static String url = "http://api.example/";
    /**
     * Built once in the static block and shared by sendPost, uploadFile and sendDelete.
     */
    private static final OkHttpClient okHttpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS);

        okHttpClient = builder.build();
    }

    private HttpHelper() {
    }

    /**
     * Creates the single instance on the first call and returns the same object afterwards.
     */
    public static HttpHelper getInstance() {
        if (null == http) {
            http = new HttpHelper();
        }
        return http;
    }

    /**
     * Sends the parameters as a URL-encoded form body and returns the raw response text, or null
     * on any exception; the HTTP status is not checked, so an error response's body is returned
     * like a successful one.
     */
    public String sendPost(String suburl, Map<String, Object> params) {
        if (!suburl.startsWith("http")) {
            suburl = url + suburl;
        }
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (params == null) {
                params = new HashMap<>();
            }
            JSONObject jSONObject = new JSONObject();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Entries whose value is null or whose toString() is empty are left out of both
                // the form and the logged JSON, so {a:1, b:""} sends only a=1.
                if (!(e.getValue() == null || StringUtils.isEmpty(e.getValue().toString()))) {
                    String value = e.getValue().toString();
                    builder.add(e.getKey(), value);
                    jSONObject.put(e.getKey(), value);
                }
            }
            System.out.println("请求url:  " + suburl);
            System.out.println("请求报文:  " + jSONObject.toString());
            RequestBody formBody = builder.build();
            Request request = new Request.Builder().url(suburl).post(formBody).header("User-Agent", "Apache-HttpClient/UNAVAILABLE").build();
            ResponseBody body = okHttpClient.newCall(request).execute().body();
            // string() reads the whole body into memory.
            String str = body == null ? null : body.string();
            System.out.println("请求响应:  " + str);
            return str;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a query string from the parameters and issues a GET with an Accept: application/json
     * header; only IOException is caught and turned into null.
     */
    public String sendGet(String suburl, Map<String, Object> params) {
        if (!suburl.startsWith("http")) {
            suburl = url + suburl;
        }
        try {
            // A new client is built on each call, giving GET 60-second timeouts instead of the
            // shared client's 30.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params == null) {
                params = new HashMap<>();
            }
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> e : set) {
                if (e.getValue() == null) {
                    continue;
                }
                formBuilder.add(e.getKey(), e.getValue().toString());
            }
            System.out.println("请求url:  " + suburl);
            System.out.println("请求报文:  " + maptoUrl(params));
            // The query string comes from maptoUrl, so null values are skipped and both keys and
            // values are URL-encoded.
            Request request = new Request.Builder().url(suburl + maptoUrl(params)).get().header("Accept", "application/json").build();
            ResponseBody body = okHttpClient.newCall(request).execute().body();
            String str = body == null ? null : body.string();
            System.out.println("请求响应:  " + str);
            return str;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Builds "?k1=v1&k2=v2" with keys and values URL-encoded as UTF-8 and null values skipped; for
     * {a:1, b:"x y"} the result is "?a=1&b=x+y".
     */
    private static String maptoUrl(Map<String, Object> param) {
        if (param == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder("?");
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            try {
                buffer.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Drops the final character: the trailing "&" normally, or the lone "?" when the map is
        // empty or every value is null, which yields "".
        return buffer.substring(0, buffer.length() - 1);
    }
    
    /**
     * Hand-writes a multipart/form-data POST: one text part per parameter, then one file part per
     * stream, then the closing boundary, and returns the response text. The path is always
     * appended to the base address.
     */
    public String sendPostForMultipart(String suburl, Map<String,Object> params, Map<String,InputStream> imgs) throws Exception {
    	String err = ""; 
        // A random UUID serves as the part separator, so it is unlikely to occur inside the
        // uploaded data.
        final String boundary = UUID.randomUUID().toString(); 
        final String newLine = "\r\n";  
        final String boundaryPrefix = "--";
        final int TIMEOUT_MILLIS = 1000 * 60 * 1 ;
        final int BUFFER_SIZE = 1024 * 5; 
        DataOutputStream outputStream = null;  
		DataInputStream inputStream = null; 
		HttpURLConnection connection = null;
        String uri = url + suburl;
        try {  
            // 1. 建立连接  
        	connection = (HttpURLConnection) (new URL(uri).openConnection()); 
        	connection.setReadTimeout(TIMEOUT_MILLIS);  
            connection.setDoInput(true);  
            connection.setDoOutput(true);  
            connection.setUseCaches(false);  
            connection.setRequestMethod("POST"); 
            connection.setRequestProperty("connection", "keep-alive");  
            connection.setRequestProperty("User-Agent", "appclient1.0"); 
            connection.setRequestProperty("Charsert", "UTF-8");
            // The boundary given here must match the one written before each part and in the
            // closing line, or the server cannot split the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // 2. 写入参数  
            // 获取输出流  
            outputStream = new DataOutputStream(connection.getOutputStream());  
             // 构建表单字段内容    
            if (params != null) {  
            	StringBuilder sd = new StringBuilder();
                for (Map.Entry<String, Object> set : params.entrySet()) {
                    if(set == null){
                        continue;
                    }
                    sd.append(boundaryPrefix).append(boundary).append(newLine);  
                    // Each text part is "--boundary", its headers, a blank line, then the value's
                    // toString() followed by CRLF.
                    sd.append("Content-Disposition: form-data; " + "name=\""+ set.getKey() + "\""+ newLine);    
                    sd.append("Content-Type: " + "text/plain; charset=UTF-8"+ newLine);    
                    sd.append("Content-Transfer-Encoding: 8bit" + newLine);        
                    sd.append(newLine);   
                    sd.append(set.getValue()); 
                    sd.append(newLine);    
                }  
                // getBytes() with no argument encodes using the platform default charset, even
                // though the part headers declare UTF-8.
                outputStream.write(sd.toString().getBytes());
            }
            // 发送图片数据  
            if (imgs != null) {
            	StringBuilder sd = new StringBuilder();
                for (Map.Entry<String, InputStream> set : imgs.entrySet()) {  
                    if(set == null){
                        continue;
                    }
                    sd.setLength(0);
                    sd.append(boundaryPrefix).append(boundary).append(newLine);  
                    // 请求普通信息头
                    sd.append("Content-Disposition: form-data; name=\"avatar\"; "+ "filename=\"" + set.getKey() +".png"+"\""+newLine);    
                    sd.append("Content-Type: application/octet-stream; charset=UTF-8"+ newLine);
                    sd.append(newLine);
                    outputStream.write(sd.toString().getBytes());
                    InputStream in = null;  
                    in = set.getValue();  
                    try {
                        byte[] bufferOut = new byte[BUFFER_SIZE];  
                        // Copies the stream in chunks of up to 5 KB until read returns -1; a null
                        // stream leaves the part with an empty body.
                        for (;in != null;){
                            int bytes = in.read(bufferOut);  
                            if (bytes == -1){
                                break;  
                            }
                            outputStream.write(bufferOut, 0, bytes);  
                        }
                        outputStream.writeBytes(newLine);
                        outputStream.flush(); 
                    } catch (Exception e) {
                        throw e;
                    } finally{
                        if(null != in){
                            // Each input stream is closed here even if copying fails, so the
                            // caller does not need to close it.
                            in.close();
                        }
                    }
                }    
            }
            // The closing boundary carries the extra "--" suffix that marks the end of the
            // multipart body.
            outputStream.writeBytes(boundaryPrefix+ boundary + boundaryPrefix+ newLine);
            outputStream.flush();
            // 3. 从服务器获得回答的内容  
            inputStream = new DataInputStream(connection.getInputStream());  
            byte[] bufferIn = new byte[1024];  
            ByteArrayOutputStream bytesIn = new ByteArrayOutputStream();
            int length;
            while ((length = inputStream.read(bufferIn, 0, bufferIn.length)) != -1) {
                bytesIn.write(bufferIn, 0, length);
            }
            // The response code is read only after the body has been fully read, so a non-200
            // status still throws even though the body was received.
            int responseCode = connection.getResponseCode();
            if(bytesIn.size() > 0) {
            	err = new String(bytesIn.toByteArray());
            }
            if(responseCode != HttpURLConnection.HTTP_OK) {
            	throw new Exception("response code is not 200. responseCode = " + responseCode);
            }
        } catch (SocketTimeoutException e) {
        	// on timeout, return whatever was read so far
        } finally {
        	// Streams and the connection are released whether the call succeeds, throws or times
        	// out.
        	if (outputStream != null) {
                outputStream.close();  
		    }
        	if (inputStream != null) {
                inputStream.close();  
		    }
		    if (connection != null) {
		        connection.disconnect();      
		    }
        }
        return err;
    }

    /**
     * Uploads the file with PUT as a multipart form part named "file" that keeps the file's own
     * name; a missing file raises FileNotFoundException, which is caught, so the method returns
     * null.
     */
    public String uploadFile(String suburl, File file) {
        if (!suburl.startsWith("http")) {
            suburl = url + suburl;
        }
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            if (file.exists()) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                RequestBody multiRequestBody = builder.setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), requestBody)
                        .build();
                Request request = new Request.Builder().url(suburl).put(multiRequestBody).build();
                return okHttpClient.newCall(request).execute().body().string();
            }
            throw new FileNotFoundException();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a DELETE with the parameters in the query string and an empty form body, returning the
     * response text or null on any exception.
     */
    public String sendDelete(String suburl, Map<String, Object> params) throws Exception {
        if (!suburl.startsWith("http")) {
            suburl = url + suburl;
        }
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (params == null) {
                params = new HashMap<>();
            }
            JSONObject jSONObject = new JSONObject();
            String urlParam = "";
            if (null != params && params.size() > 0) {
                if (null != params.entrySet()) {
                    for (Map.Entry<String, Object> e : params.entrySet()) {
                        String key = e.getKey();
                        String value = "";
                        if (e.getValue() != null) {
                            // Only the value is URL-encoded and the key is used as given; a null
                            // value becomes an empty value, so {id:5, tag:null} yields
                            // "?id=5&tag=".
                            value = URLEncoder.encode(e.getValue().toString(), "UTF-8");
                        }
                        urlParam += key + "=" + value + "&";
                    }
                    // Removes the trailing "&" and adds the "?"; this runs only when the map is
                    // non-empty, so at least one pair is present.
                    urlParam = "?" + urlParam.substring(0, urlParam.length() - 1);
                }
            }

            System.out.println("请求url:  " + suburl);
            System.out.println("请求报文:  " + jSONObject.toString());
            RequestBody formBody = builder.build();
            Request request = new Request.Builder().url(suburl + urlParam).delete(formBody).build();
            ResponseBody body = okHttpClient.newCall(request).execute().body();
            String str = body == null ? null : body.string();
            System.out.println("请求响应:  " + str);
            return str;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }
}
