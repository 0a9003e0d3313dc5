package com.g.hubbub.retrofit.model.polls;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a poll request: the poll it concerns.
 */
public class CreatePollModel {

    /**
     * Null when the response carries no "poll_id" key.
     */
    @SerializedName("poll_id")
    private String pollId;

    public String getPollId() {
        return pollId;
    }
}
