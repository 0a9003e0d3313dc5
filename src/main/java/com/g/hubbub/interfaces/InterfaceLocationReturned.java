package com.g.hubbub.interfaces;

import android.location.Location;

/**
 * Receives the outcome of a location search: an accurate fix, an inaccurate one, or none in time.
 */
public interface InterfaceLocationReturned {

    void locationReturned(Location location);

    void inaccurateLocationFound(Location location, boolean timedOut);

    /**
     * Both handlers pass whether location permission and settings were on, not whether the search
     * timed out.
     */
    void locationSearchTimeout(boolean timedOut);
}
