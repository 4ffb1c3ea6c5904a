/*
 * A plain holder of one place, set once by the constructor and only read through getters
 * afterwards. TipLocationManager fills it both from sight entries and from log readings.
 */
package org.velvato.android.tipple.base;

/**
 * One place: a sight from the .loc file, or a point of a user trail from a log.
 */
public class TipLocation
{
    /**
     * For a log reading this holds the entry's action, and description_ holds its time, as
     * loadUserTrail fills them.
     */
    protected String title_;
    protected String description_;
    protected double latitude_;
    protected double longitude_;
    /** The radius of the place, in km */
    protected double radius_km_;

    public TipLocation(String title, String description,
                       double latitude, double longitude, double radius_km)
    {
        title_ = title;
        description_ = description;
        latitude_ = latitude;
        longitude_ = longitude;
        radius_km_ = radius_km;
    }

    public String getTitle()
    {
        return title_;
    }
    public String getDescription()
    {
        return description_;
    }
    public double getLatitude()
    {
        return latitude_;
    }
    public double getLongitude()
    {
        return longitude_;
    }
    public double getRadiusKM()
    {
        return radius_km_;
    }
}
