/*
 * Process-wide string map held in a static field. getSysmap yields null until setSysmap stores
 * one, and the map is shared by reference.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.Map;

public class SysParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private static Map<String, String> sysmap;

	public static Map<String, String> getSysmap() {
		return sysmap;
	}

	public static void setSysmap(Map<String, String> sysmap) {
		SysParam.sysmap = sysmap;
	}
}
