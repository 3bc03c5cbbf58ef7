/*
 * Stand-in for the watch SDK's RemoteLocation: a position as a location listener hears it.
 */
package com.solvodor.iwds.smartlocation;

public class RemoteLocation {
    private final double latitude;
    private final double longitude;
    private final float accuracy;

    public RemoteLocation(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
