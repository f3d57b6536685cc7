/*
 * Describes a news category by id, name, tenantId and searchName, with one static list shared by
 * the app. The setters for id, name and tenantId trim surrounding whitespace and keep null as
 * null; for example, setName(" Metro ") stores "Metro". setSearchName stores its value unchanged.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing initialises this list, so it stays null until setNewsTypeList is called.
	 */
	private static ArrayList<NewsType> newsTypeList;
    
	private String id;

    private String name;

    private String tenantId;
    
    private String searchName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId == null ? null : tenantId.trim();
    }

	public static ArrayList<NewsType> getNewsTypeList() {
		return newsTypeList;
	}

	public static void setNewsTypeList(ArrayList<NewsType> newsTypeList) {
		NewsType.newsTypeList = newsTypeList;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}


}
