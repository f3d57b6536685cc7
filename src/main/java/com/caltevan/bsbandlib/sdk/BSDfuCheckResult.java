/*
 * Holds the outcome of a firmware version check: device type, the current and offered major/minor
 * versions, check time, download URL, update flags, target device name and address, and the
 * downloaded file. Setters are package-private, so only SDK code fills it in. Outside the package
 * only the type, version and flag getters are visible. copyOf gives a field-by-field copy.
 */
package com.caltevan.bsbandlib.sdk;

import java.io.File;

/**
 * 固件版本检查结果
 */
public class BSDfuCheckResult {
    /**
     * -1 marks a type or version that has not been set yet.
     */
    private int mDeviceType = -1;
    private int mOldMajorVersion = -1;
    private int mOldMinorVersion = -1;
    private int mNewMajorVersion = -1;
    private int mNewMinorVersion = -1;
    /**
     * 0 means no check time has been recorded.
     */
    private long mCheckTime = 0;
    private String downloadUrl;
    /**
     * The two flags are set independently; nothing here keeps mustUpdate false when hasNewVersion
     * is false.
     */
    private boolean hasNewVersion = false;
    private boolean mustUpdate = false;
    private String updateDeviceName;
    private String updateDeviceAddress;
    private File firmwareFile;

    BSDfuCheckResult() {
    }

    /**
     * Shallow copy that shares the String and File references; both types are immutable, so the
     * copy cannot be changed through them. A null source gives null.
     */
    static BSDfuCheckResult copyOf(BSDfuCheckResult src) {
        if (src == null) {
            return null;
        }
        BSDfuCheckResult result = new BSDfuCheckResult();
        result.mDeviceType = src.mDeviceType;
        result.mOldMajorVersion = src.mOldMajorVersion;
        result.mOldMinorVersion = src.mOldMinorVersion;
        result.mNewMajorVersion = src.mNewMajorVersion;
        result.mNewMinorVersion = src.mNewMinorVersion;
        result.mCheckTime = src.mCheckTime;
        result.downloadUrl = src.downloadUrl;
        result.hasNewVersion = src.hasNewVersion;
        result.mustUpdate = src.mustUpdate;
        result.updateDeviceName = src.updateDeviceName;
        result.updateDeviceAddress = src.updateDeviceAddress;
        result.firmwareFile = src.firmwareFile;
        return result;
    }

    /**
     * 服务器返回的mustupdate：1为强制升级
     */
    static boolean parseMustUpdate(int mustUpdate) {
        // Only the exact value 1 means forced; 0, 2 or any negative value give false.
        return mustUpdate == 1;
    }

    public int getmDeviceType() {
        return mDeviceType;
    }

    void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public int getmOldMajorVersion() {
        return mOldMajorVersion;
    }

    void setOldMajorVersion(int oldMajorVersion) {
        this.mOldMajorVersion = oldMajorVersion;
    }

    public int getmOldMinorVersion() {
        return mOldMinorVersion;
    }

    void setOldMinorVersion(int oldMinorVersion) {
        this.mOldMinorVersion = oldMinorVersion;
    }

    public int getmNewMajorVersion() {
        return mNewMajorVersion;
    }

    void setNewMajorVersion(int newMajorVersion) {
        this.mNewMajorVersion = newMajorVersion;
    }

    public int getmNewMinorVersion() {
        return mNewMinorVersion;
    }

    void setNewMinorVersion(int newMinorVersion) {
        this.mNewMinorVersion = newMinorVersion;
    }

    long getmCheckTime() {
        return mCheckTime;
    }

    void setCheckTime(long checkTime) {
        this.mCheckTime = checkTime;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    String getUpdateDeviceName() {
        return updateDeviceName;
    }

    void setUpdateDeviceName(String updateDeviceName) {
        this.updateDeviceName = updateDeviceName;
    }

    String getUpdateDeviceAddress() {
        return updateDeviceAddress;
    }

    void setUpdateDeviceAddress(String updateDeviceAddress) {
        this.updateDeviceAddress = updateDeviceAddress;
    }

    File getFirmwareFile() {
        return firmwareFile;
    }

    void setFirmwareFile(File firmwareFile) {
        this.firmwareFile = firmwareFile;
    }
}
