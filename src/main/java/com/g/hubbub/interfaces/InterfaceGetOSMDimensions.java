package com.g.hubbub.interfaces;

import com.g.hubbub.retrofit.storage.HubGeometry;

import java.util.List;

/**
 * Receives a hub's outlines on the map, or an error when they could not be had.
 */
public interface InterfaceGetOSMDimensions {

    /**
     * A hub may have several outlines, hence the list.
     */
    void hubGeometryReturned(List<HubGeometry> hubGeometry);

    void onError();
}
