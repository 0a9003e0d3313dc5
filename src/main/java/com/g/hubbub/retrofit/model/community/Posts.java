package com.g.hubbub.retrofit.model.community;

import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The answer to a chat posts request: the posts and the chat's members.
 */
public class Posts {

    /**
     * Either list is null, not empty, when the answer leaves its key out.
     */
    @SerializedName("posts")
    private List<Post> posts;
    @SerializedName("community_joined_users")
    private List<HubPerson> communityJoinedUsers;

    public List<Post> getPosts() {
        return posts;
    }

    public List<HubPerson> getCommunityJoinedUsers() {
        return communityJoinedUsers;
    }
}
