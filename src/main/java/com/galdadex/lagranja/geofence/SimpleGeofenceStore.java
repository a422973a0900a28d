package com.galdadex.lagranja.geofence;

// SKELETON: no behaviour yet
public class SimpleGeofenceStore {
}
