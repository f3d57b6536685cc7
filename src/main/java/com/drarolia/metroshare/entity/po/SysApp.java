/*
 * Serializable record of an app release: a version code and name, a download location, a
 * description and a force-upgrade flag. All of them are held as strings, with no parsing.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;

public class SysApp implements Serializable {
	private static final long serialVersionUID = 1L;
	private static SysApp sysApp;
	private String versionCode;
	private String versionName;
	private String downloadUrl;
	private String description;
	private String forceUpgrade;

	/**
	 * Creates one shared SysApp on the first call and returns that same object afterwards. The
	 * private static field has no setter, so the instance is never swapped, and it is not part of
	 * any serialized form.
	 */
	public static SysApp getInstance() {
		if (sysApp == null) {
			sysApp = new SysApp();
		}
		return sysApp;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getForceUpgrade() {
		return forceUpgrade;
	}

	public void setForceUpgrade(String forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}
}
