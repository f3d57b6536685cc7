/*
 * Pairs each sleep algorithm variant with a fixed version label string, which getVersionName hands
 * back unchanged.
 */
package com.caltevan.bsbandlib.sleepalgo;

public enum AlgoVersion {
    VCOMB_2_AIX("V2.08"),
    VCOMB_3_AIX("V1.05"),
    VCOMB_NEW_V001("V3.23"),
    VCOMB_NEW_V002("V4.04");
    
    /**
     * The empty default is always replaced, since the only constructor assigns it.
     */
    private String m_strVersion = "";

    AlgoVersion(String strVersion) {
        this.m_strVersion = strVersion;
    }

    public String getVersionName() {
        return this.m_strVersion;
    }
}
