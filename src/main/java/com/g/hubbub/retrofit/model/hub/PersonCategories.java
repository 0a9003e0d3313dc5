package com.g.hubbub.retrofit.model.hub;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A titled group of people on a hub page.
 */
public class PersonCategories {

    @SerializedName("title")
    private String title;
    /**
     * people is null when the JSON has no "people" key, so check it before iterating.
     */
    @SerializedName("people")
    private ArrayList<HubPerson> people;

    public String getTitle() {
        return title;
    }

    public ArrayList<HubPerson> getPeople() {
        return people;
    }
}
