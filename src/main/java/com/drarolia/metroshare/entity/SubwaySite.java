/*
 * Serializable class with no fields or methods beyond its serialVersionUID.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class SubwaySite implements Serializable {
	private static final long serialVersionUID = 1L;
}
