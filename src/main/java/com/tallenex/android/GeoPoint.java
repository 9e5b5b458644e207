/*
 * A mutable pair of latitude and longitude values.
 */
package com.tallenex.android;

class GeoPoint {
	
	public double latitude;
	public double longitude;
	
	public GeoPoint(double latitude, double longitude){
		
		this.latitude = latitude;
		this.longitude = longitude;
		
	}
}
