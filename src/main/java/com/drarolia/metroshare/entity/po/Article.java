/*
 * Article with an id and a title; the static list, read and replaced through getList and setList,
 * is shared class-wide and is not part of an article's serialized form.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.ArrayList;

public class Article implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ArrayList<Article> list;
	private String id;
	private String title;

	public static ArrayList<Article> getList() {
		return list;
	}

	public static void setList(ArrayList<Article> list) {
		Article.list = list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
