/*
 * Pairs an AMap map marker with an integer distance; the no-argument constructor sets neither
 * field.
 */
package com.alterex.eagle.model;

import com.amap.api.maps.model.Marker;

public class SortMarker extends BaseViewModel {

	public Marker marker;
	public int distance;

	public SortMarker(){
		super();
	}



	private static final long serialVersionUID = 7124836555647196078L;
	
}
