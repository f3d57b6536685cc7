/*
 * Serializable class that carries no fields beyond its serialVersionUID.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;

public class Label implements Serializable {
	private static final long serialVersionUID = 1L;
}
