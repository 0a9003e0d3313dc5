/*
 * Gson fills the people list from the "people" key. The list is null if the key is absent.
 */
package com.g.hubbub.retrofit.model.directory;

import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The people directory of the network.
 */
public class DirectoryData {

    @SerializedName("people")
    private ArrayList<HubPerson> people;

    public ArrayList<HubPerson> getPeople() {
        return people;
    }
}
