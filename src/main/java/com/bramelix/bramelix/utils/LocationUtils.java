/*
 * Holds timing constants for periodic location updates and converts distances between miles,
 * meters and yards by multiplying by fixed factors.
 */
package com.bramelix.bramelix.utils;

public class LocationUtils {

    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 300;
    public static final int FAST_CEILING_IN_SECONDS = 180;
    /**
     * The product is computed as an int and then widened to long: 1000 × 300 = 300000 ms here, and
     * 1000 × 180 = 180000 ms on the next line.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =  MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private static final double METERS_PER_MILE = 1609.3;
    private static final double YARDS_PER_METER = 1.0936133;
    private static final int YARDS_PER_MILE = 1760;
    private static final double MILES_PER_METER = 0.000621371192;

    public static double milesToYards(double miles) {
        return miles * YARDS_PER_MILE;
    }

    /**
     * For example, 1609.3 meters × 0.000621371192 gives about 1.0 mile, which matches
     * METERS_PER_MILE used in the reverse direction.
     */
    public static double metersToMiles(double meters) {
        return meters * MILES_PER_METER;
    }

    public static double milesToMeters(double miles) {
        return miles * METERS_PER_MILE;
    }

    public static double metersToYards(double meters) {
        return meters * YARDS_PER_METER;
    }

}
