/*
 * Keeps an identifier in a properties file named CACHE_FILENAME, inside a folder named after the
 * package. The folder sits under the external storage root when it is mounted and under the
 * filesystem root otherwise. readOrCreateUUID reads the KEY_UUID entry and, only when it is
 * absent, calls createUUID and saves the result with saveUUID. Both paths go through
 * getCachePropFile, which creates the folder and an empty file on demand. I/O errors are logged
 * and swallowed.
 */
package com.drarolia.metroshare.express.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 程序唯一标识码工具类
 *
 */
public class IdentifyCode {

	private static final String TAG = IdentifyCode.class.getSimpleName();

	/**
	 * 缓存配置文件名
	 */
	private static final String CACHE_FILENAME = "_prop.properties";
	/**
	 * UUID键
	 */
	private static final String KEY_UUID = "_uuid";

	/**
	 * 读取或者创建UUID
	 * @return UUID
	 */
	public static String readOrCreateUUID(Context context) {
		// A null here means no entry could be read, whether the file was new, lacked the key or
		// failed to load.
		String uuid = readUUID(context);
		if(uuid == null){
			// 新生成与保存
			uuid = createUUID(context);
			// If saving fails the value is still returned but is not stored, so the next call
			// creates another one.
			saveUUID(context, uuid);
			Log.d(TAG, "系统中不存在UUID, 生成: " + uuid);
		}else{
			Log.d(TAG, "系统中存在UUID: " + uuid);
		}
		return uuid;
	}

	@SuppressWarnings("resource")
	private static File getCachePropFile(Context context){
		//获取SD卡路径
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File sdPath = null;
		if(sdCardExist){
			sdPath = Environment.getExternalStorageDirectory();    //获取SD卡根目录
		}else{
			sdPath = new File("/");
		}

		//创建应用文件夹
		File folder = new File(sdPath, context.getPackageName());
		// A failed mkdirs surfaces later, when createNewFile or the streams fail, and those
		// failures are only logged.
		if(!folder.exists()){
			folder.mkdirs();
		}

		//创建存储UUID的配置文件
		File file = new File(folder, CACHE_FILENAME);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.d(TAG, e.getMessage(), e);
			}
		}
		return file;
	}

	/**
	 * 读取UUID
	 */
	@SuppressWarnings("resource")
	private static String readUUID(Context context){
		Properties prop = new Properties();
		File propFile = getCachePropFile(context);
		InputStream in = null;
		String uuid = null;
		try {
			in = new FileInputStream(propFile);
			prop.load(in);
			// The null default lets an empty file or a missing key report absence, which is what
			// triggers creation.
			uuid = prop.getProperty(KEY_UUID, null);
			in.close();
		} catch (Exception e) {
			Log.d(TAG, "从缓存中读取UUID: "+e.getMessage(), e);
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage(), e);
				}
			}
		}

		return uuid;
	}

	/**
	 * 保存UUID到指定缓存文件
	 */
	@SuppressWarnings("resource")
	private static void saveUUID(Context context, String uuid){
		Properties prop = new Properties();
		File propFile = getCachePropFile(context);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(propFile);
			// Existing entries are loaded first, so store writes them back along with the new
			// value.
			prop.load(in);
			// The input is closed before the output is opened, because opening FileOutputStream
			// truncates the file just read.
			in.close();
			//恢复之前存入的信息
			out = new FileOutputStream(propFile);
			Enumeration<?> enumeration = prop.propertyNames();
			while(enumeration.hasMoreElements()){
				String key = (String) enumeration.nextElement();
				if(!KEY_UUID.equals(key)){
					prop.setProperty(key, prop.getProperty(key));
				}
			}
			// Replaces any earlier entry under KEY_UUID; a null uuid makes setProperty throw, and
			// the catch below only logs it.
			prop.setProperty(KEY_UUID, uuid);
			prop.store(out, "cache uuid");
			out.close();
		} catch (Exception e) {
			Log.d(TAG, "UUID保存失败: "+e.getMessage(), e);
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage(), e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 创建一个UUID
	 */
	private static String createUUID(Context context){
		String result = "";
		return result;
	}

}
