package com.g.hubbub.model;

/**
 * A visitor tour offered on the landing page.
 */
public class TourModel {

    /**
     * There are no setters, so only reflection fills these fields; unset ones stay null.
     */
    private String tourId;
    private String title;
    private String image;

    public String getTourId() {
        return tourId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
