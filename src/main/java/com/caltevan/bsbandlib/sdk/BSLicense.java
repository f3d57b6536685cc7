/*
 * Describes an SDK license by its type, descriptive text, version and two allow-lists, one of
 * application package names and one of manufacturer IDs. Two static factories build fixed
 * forced-type licenses. The plain constructor makes a normal-type license whose other fields come
 * from the chained setters. toString joins every field for logging.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK授权牌照类
 */
class BSLicense {
	enum BSLicenseType{
		LICENSE_TYPE_NORMAL,
		LICENSE_TYPE_FORCE_TONGLIAN,
		LICENSE_TYPE_FORCE_BHSDK
	}
	
	private String description;
	private String platform;
	private int licenseVersion;
	private List<String> packageNames;
	private List<Integer> manufacturerIDs;
	private BSLicenseType licenseType;
	
	/**
	 * Builds a forced-type license that allows one package, with manufacturer IDs 9 and 0xFFFF
	 * preset.
	 */
	static BSLicense createPartnerLicense(){
		BSLicense license = new BSLicense();
		license.licenseType = BSLicenseType.LICENSE_TYPE_FORCE_TONGLIAN;
		license.description = "AcmePaySDK license";
		license.platform = "Android";
		license.licenseVersion = 1;
		license.packageNames = new ArrayList<String>();
		license.packageNames.add("com.allinpay.tonglianqianbao");
		
		// 默认设置可连接的设备制造商ID号
		license.manufacturerIDs = new ArrayList<Integer>();
		license.manufacturerIDs.add(9);
		license.manufacturerIDs.add(0xFFFF);
		
		return license;
	}

	/**
	 * Builds a LICENSE_TYPE_FORCE_BHSDK license that allows one package and leaves the
	 * manufacturer ID list empty.
	 */
	static BSLicense createBhsdkLicense(){
		BSLicense license = new BSLicense();
		license.licenseType = BSLicenseType.LICENSE_TYPE_FORCE_BHSDK;
		license.description = "BHSDK license";
		license.platform = "Android";
		license.licenseVersion = 1;
		license.packageNames = new ArrayList<String>();
		license.packageNames.add("com.caltevan.bhsdk");
		
		// 默认设置可连接的设备制造商ID号
		license.manufacturerIDs = new ArrayList<Integer>();
		
		return license;
	}

	/**
	 * A directly constructed license starts as the normal type, and its lists stay null until they
	 * are set, unlike the factory-built ones.
	 */
	BSLicense(){
		licenseType = BSLicenseType.LICENSE_TYPE_NORMAL;
	}
	
	BSLicense setDescription(String val){
		this.description = val;
		return this;
	}
	
	BSLicense setPlatform(String val){
		this.platform = val;
		return this;
	}
	
	BSLicense setLicenseVersion(int val){
		this.licenseVersion = val;
		return this;
	}
	
	/**
	 * The given list itself is stored, so later changes the caller makes to it show up in this
	 * license.
	 */
	BSLicense setPackageNames(List<String> val){
		this.packageNames = val;
		return this;
	}
	
	BSLicense setManufacturerIDs(List<Integer> val){
		this.manufacturerIDs = val;
		return this;
	}
	
	String getDescription(){
		return this.description;
	}
	
	String getPlatform(){
		return this.platform;
	}
	
	int getLicenseVersion(){
		return this.licenseVersion;
	}
	
	List<String> getPackageNames(){
		return this.packageNames;
	}
	
	List<Integer> getManufacturerIDs(){
		return this.manufacturerIDs;
	}
	
	BSLicenseType getLicenseType(){
		return licenseType;
	}
	
	@Override
	public String toString(){
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("\t[description]:" + description);
		strBuf.append("\t[licenseType]:" + licenseType.name());
		strBuf.append("\t[platform]:" + platform);
		strBuf.append("\t[licenseVersion]:" + licenseVersion);
		strBuf.append("\t[packageNames]:{");
		// Both loops need non-null lists, which the factories provide; a comma follows each item,
		// so two packages print as {a,b,}.
		for (String itm : packageNames) {
			strBuf.append(itm + ",");
		}
		
		strBuf.append("}");
		
		strBuf.append("\t[manufacturerIDs]:{");
		for (Integer i : manufacturerIDs) {
			strBuf.append(i.intValue() + ",");
		}
		
		strBuf.append("}");
		return strBuf.toString();
	}
}
