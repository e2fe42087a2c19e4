/*
 * Lazily created shared store for banner ad settings. It keeps one integer each for AdMob and
 * Yandex in landscape and portrait, plus a padding flag per orientation. Values are plain fields
 * that stay at 0 and false until their setters are called.
 */
package com.valsarex.limeiptw;

import java.util.Observable;

/**
 * Класс для хранения информация о баннерной рекламе
 */
public class BannerAds extends Observable {
	private int landAdMobs, portAdMobs;
	private int landYandex, portYandex;
	private boolean paddingPort, paddingLand;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static BannerAds instance;
	public void setLandAdMobs(int landAdMobs) {
		this.landAdMobs = landAdMobs;
	}

	public void setPortAdMobs(int portAdMobs) {
		this.portAdMobs = portAdMobs;
	}

	public void setLandYandex(int landYandex) {
		this.landYandex = landYandex;
	}

	public void setPortYandex(int portYandex) {
		this.portYandex = portYandex;
	}

	public void setPaddingPort(boolean paddingPort) {
		this.paddingPort = paddingPort;
	}

	public void setPaddingLand(boolean paddingLand) {
		this.paddingLand = paddingLand;
	}

	public int getLandAdMobs() {
		return landAdMobs;
	}

	public int getPortAdMobs() {
		return portAdMobs;
	}

	public int getLandYandex() {
		return landYandex;
	}

	public int getPortYandex() {
		return portYandex;
	}

	public boolean getPaddingPort() {
		return paddingPort;
	}

	public boolean getPaddingLand() {
		return paddingLand;
	}

	public static BannerAds getInstance() {
		if (instance == null) {
			instance = new BannerAds();
		}
		return instance;
	}
}
