/*
 * Serializable wrapper holding one nested Facility, which carries only a logo string. The facility
 * field starts null, so it must be set before its logo can be read.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;

public class MetroStationFacility implements Serializable {
	private static final long serialVersionUID = 1L;
	private Facility facility;

	public Facility getFacility() {
		return facility;
	}

	public void setFacility(Facility facility) {
		this.facility = facility;
	}

	public static class Facility implements Serializable {
		private static final long serialVersionUID = 1L;
		private String logo;

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}
	}
}
