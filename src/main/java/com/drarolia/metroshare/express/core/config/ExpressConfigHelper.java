/*
 * Reads the XML resource named express with a pull parser and builds an ExpressConfig from it in
 * one pass over the events. The default-handler and handler tags set the two class names. A pages
 * start tag opens a fresh map, which the page tags fill, and the matching pages end tag stores
 * that map in the config. If the parser or I/O fails, the error is logged and null is returned.
 */
package com.drarolia.metroshare.express.core.config;

import android.content.Context;
import android.content.res.Resources;

import com.drarolia.metroshare.express.utils.Log;
import com.drarolia.metroshare.express.utils.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * express.xml配置文件解析
 * 
 */
public class ExpressConfigHelper {
	private static final String TAG = ExpressConfigHelper.class.getSimpleName();
	
	
	private static final String EXPRESS_CONFIG_NAME = "express";
	
	
	private Context context;
	
	/**
	 * 构造方法
	 * @param context
	 */
	public ExpressConfigHelper(Context context) {
		this.context = context;
	}

	/**
	 * 解析Express配置文件
	 * @return
	 */
	public ExpressConfig parseExpressConfig() {
		Resources resources = context.getResources();
		// The resource id is looked up by name and type at run time rather than through a
		// generated constant.
		int resourceId = ResourceUtils.getResourceId(context, EXPRESS_CONFIG_NAME, "xml");
		ExpressConfig expressConfig = new ExpressConfig();
		
		XmlPullParser xpp = resources.getXml(resourceId);
		int et;
		try {
			et = xpp.getEventType();
			// Stays null until a pages start tag is seen. Each pages element replaces it, so a
			// second pages block starts with an empty map.
			Map<String, String> pageIds = null;
			while (et != XmlPullParser.END_DOCUMENT) {
				switch (et) {
					case XmlPullParser.START_DOCUMENT:
						Log.d(TAG, "开始解析express.xml文件！");
						break;
					case XmlPullParser.START_TAG:
						String startTagName = xpp.getName();
						// Tag names are compared ignoring case, so Handler or HANDLER also match.
						// An empty or missing class attribute leaves the earlier value in place.
						if (startTagName.equalsIgnoreCase("default-handler")) {
							String className = xpp.getAttributeValue(null, "class");
							if (className != null && !"".equals(className)) {
								expressConfig.setChangePageDefaultClassName(className.trim());
							}
						} else if (startTagName.equalsIgnoreCase("handler")) {
							String className = xpp.getAttributeValue(null, "class");
							if (className != null && !"".equals(className)) {
								expressConfig.setChangePageClassName(className.trim());
							}
						} else if (startTagName.equalsIgnoreCase("pages")) {
							pageIds = new HashMap<String, String>();
						} else if (startTagName.equalsIgnoreCase("page")) {
							String id = xpp.getAttributeValue(null, "id");
							String className = xpp.getAttributeValue(null, "class");
							// An id that is blank after trimming is dropped, while the class only
							// has to be present. For example, id=" home " with class=" A " stores
							// home mapped to A.
							if (id != null && !"".equals(id.trim()) && className != null) {
								pageIds.put(id.trim(), className.trim());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String endTagName = xpp.getName();
						// The config keeps the same map object, so later puts into it are visible
						// through getPageIds.
						if (endTagName.equalsIgnoreCase("pages")) {
							expressConfig.setPageIds(pageIds);
						}
						break;
				}
				// Events other than start and end tags, such as text, pass through the switch
				// unhandled and are skipped here.
				et = xpp.next();
			}
			Log.d(TAG, "完成解析express.xml文件！");
			return expressConfig;
		} catch (XmlPullParserException e) {
			Log.d(TAG, "解析Express.xml出错: " + e.getMessage(), e);
		} catch (IOException e) {
			Log.d(TAG, "解析Express.xml出错: " + e.getMessage(), e);
		}
		
		// Reached only after one of the caught exceptions, so callers must handle a null config.
		return null;
	}
	
}
