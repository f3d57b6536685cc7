/*
 * Keeps two lists of CommonAD entries, a carousel and a set of modules, in one shared instance.
 * getInstance creates that instance lazily. setHomeModule can replace it or set it to null, and
 * getHomeModule returns whatever is currently stored without creating one.
 */
package com.drarolia.metroshare.entity;

import com.drarolia.metroshare.entity.po.CommonAD;

import java.io.Serializable;
import java.util.List;

public class HomeModule implements Serializable {

	private static final long serialVersionUID = -5879772807374707977L;
	private static HomeModule homeModule;
	private List<CommonAD> carousel;
	private List<CommonAD> modules;

	public static HomeModule getInstance() {
		if (homeModule == null) {
			homeModule = new HomeModule();
		}
		return homeModule;
	}

	public List<CommonAD> getCarousel() {
		return carousel;
	}

	public void setCarousel(List<CommonAD> carousel) {
		this.carousel = carousel;
	}

	public List<CommonAD> getModules() {
		return modules;
	}

	public void setModules(List<CommonAD> modules) {
		this.modules = modules;
	}

	public static HomeModule getHomeModule() {
		return homeModule;
	}

	public static void setHomeModule(HomeModule homeModule) {
		HomeModule.homeModule = homeModule;
	}


}
