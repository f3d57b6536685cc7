/*
 * Serializable message holding an int code, text, a url, a list of ArticleList entries and a
 * fromtuling flag, with a static list shared by all callers for keeping such messages. The nested
 * ArticleList holds four strings per entry; because list is a serialized field, each entry is
 * written along with the message.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TulingMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Class-wide list, null until setTulingMessageList stores one; being static, it is not part of
	 * any serialized message.
	 */
	private static ArrayList<TulingMessage> tulingMessageList;
	/**
	 * Primitive, so an unset code reads as 0 rather than null.
	 */
	private int code;
	private String text;
	private String url;
	private ArrayList<ArticleList> list;
	/**
	 * Primitive flag; false unless setFromtuling(true) is called.
	 */
	private boolean fromtuling;

	public static ArrayList<TulingMessage> getTulingMessageList() {
		return tulingMessageList;
	}

	public static void setTulingMessageList(ArrayList<TulingMessage> tulingMessageList) {
		TulingMessage.tulingMessageList = tulingMessageList;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<ArticleList> getList() {
		return list;
	}

	public void setList(ArrayList<ArticleList> list) {
		this.list = list;
	}

	public boolean isFromtuling() {
		return fromtuling;
	}

	public void setFromtuling(boolean fromtuling) {
		this.fromtuling = fromtuling;
	}

	/**
	 * Static nested class, so entries can be built without an enclosing TulingMessage; its own
	 * serialVersionUID is what deserialization checks for these entries.
	 */
	public static class ArticleList implements Serializable {
		private static final long serialVersionUID = 1L;
		private String article;
		private String source;
		private String icon;
		private String detailurl;

		public String getArticle() {
			return article;
		}

		public void setArticle(String article) {
			this.article = article;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getDetailurl() {
			return detailurl;
		}

		public void setDetailurl(String detailurl) {
			this.detailurl = detailurl;
		}
	}
}
