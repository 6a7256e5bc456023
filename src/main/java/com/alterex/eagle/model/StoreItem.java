/*
 * Holds a store's position as a latitude and longitude pair, written through the two setters.
 */
package com.alterex.eagle.model;

/**
 * 店铺位置
 */
public class StoreItem extends BaseViewModel {

	private double latitude;
	private double longitude;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
