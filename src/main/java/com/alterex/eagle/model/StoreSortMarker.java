/*
 * Pairs an AMap map marker with a float distance; neither field is set on construction.
 */
package com.alterex.eagle.model;

import com.amap.api.maps.model.Marker;

public class StoreSortMarker extends BaseViewModel {
	public Marker marker;
	public float distance;

	public StoreSortMarker() {
		super();
	}
}
