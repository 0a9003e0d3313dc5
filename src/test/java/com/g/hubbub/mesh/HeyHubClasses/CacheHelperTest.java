/*
 * Checks CacheHelper's two merges, one for a chat's posts and one for a conversation's messages. A
 * fresh item replaces its cached copy when the server id or the temporary id matches. The result
 * is ordered newest first by the time given as the second constructor argument and cut to the cap
 * passed last. The builders set only an owner, that time, a server id, a temporary id, a name and
 * a body; every other field is null.
 */
package com.g.hubbub.mesh.HeyHubClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.g.hubbub.retrofit.model.GetMessageConversationModel;
import com.g.hubbub.retrofit.model.community.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Merging of the cached and the fresh lists of a chat (posts) and of a conversation (messages).
@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {

    private static Post post(String id, String temporaryId, long time) {
        // The time goes in both as the string the order follows and inside the body, so each
        // post's text differs.
        Post p = new Post("u1", String.valueOf(time), null, null, id, "Ann", null, null, "at " + time, false, null, null);
        p.setTemporaryUserpostId(temporaryId);
        return p;
    }

    private static GetMessageConversationModel.Message message(String id, String temporaryId, long time) {
        GetMessageConversationModel.Message m = new GetMessageConversationModel.Message("u1", String.valueOf(time),
                null, null, id, "Ann", null, null, "at " + time, false, null, null);
        m.setTemporaryUserpostId(temporaryId);
        return m;
    }

    private static List<String> postIds(List<Post> posts) {
        List<String> ids = new ArrayList<>();
        for (Post p : posts) {
            ids.add(p.getUserpostId());
        }
        return ids;
    }

    @Test
    public void freshPostsReplaceTheirCachedCopiesByServerOrTemporaryIdNewestFirst() {
        Post cachedOld = post("p1", null, 1000);
        Post cachedWithTemp = post("p2", "t2", 2000);
        // A null server id, so only the temporary id can tie this post to its stored copy.
        Post pending = post(null, "t3", 3000);           // sent from here, no server id yet
        Post freshOld = post("p1", null, 1000);
        Post freshWithoutTemp = post("p2", null, 2000);
        Post pendingStored = post("p3", "t3", 3000);     // the server's copy of the pending post
        Post newer = post("p4", null, 4000);

        // A cap of 1000 is above the seven inputs, so nothing is cut. Trace: p1 matches by server
        // id, p2 by server id, t3 by temporary id to p3, and p4 is only fresh, leaving four posts.
        ArrayList<Post> merged = CacheHelper.mergeTwoPostArrays(
                new ArrayList<>(Arrays.asList(cachedOld, cachedWithTemp, pending)),
                new ArrayList<>(Arrays.asList(freshOld, newer, pendingStored, freshWithoutTemp)), 1000);

        assertEquals(Arrays.asList("p4", "p3", "p2", "p1"), postIds(merged));
        // The fresh objects are kept, not the cached ones.
        assertSame(pendingStored, merged.get(1));
        assertSame(freshOld, merged.get(3));
        // the fresh copy keeps the temporary id that local rows are matched by
        assertEquals("t2", merged.get(2).getTemporaryUserpostId());
    }

    @Test
    public void mergedPostsAreCappedToTheNewest() {
        ArrayList<Post> cached = new ArrayList<>(Arrays.asList(post("p1", null, 1000), post("p5", null, 5000)));
        ArrayList<Post> fresh = new ArrayList<>(Arrays.asList(post("p3", null, 3000), post("p2", null, 2000),
                post("p4", null, 4000)));

        // Five posts at 1000 to 5000 with a cap of 3 keep 5000, 4000 and 3000, so the cached p5
        // survives and p1 and p2 are dropped whichever list held them.
        assertEquals(Arrays.asList("p5", "p4", "p3"), postIds(CacheHelper.mergeTwoPostArrays(cached, fresh, 3)));
    }

    @Test
    public void messagesMergeByTemporaryIdNewestFirstAndCapped() {
        ArrayList<GetMessageConversationModel.Message> cached = new ArrayList<>(Arrays.asList(
                message("m1", null, 1000), message("m2", null, 2000), message(null, "t3", 3000)));
        GetMessageConversationModel.Message stored = message("m3", "t3", 3000);
        ArrayList<GetMessageConversationModel.Message> fresh = new ArrayList<>(Arrays.asList(
                stored, message("m4", null, 4000), message("m2", null, 2000)));

        // Trace: m2 is in both lists, pending t3 matches m3, and m4 is new, giving m4, m3, m2 and
        // m1; the cap of 3 drops m1, the oldest.
        ArrayList<GetMessageConversationModel.Message> merged = CacheHelper.mergeTwoMessageArrays(cached, fresh, 3);

        assertEquals(3, merged.size());
        assertEquals("m4", merged.get(0).getUserpostId());
        assertSame(stored, merged.get(1));
        assertEquals("m2", merged.get(2).getUserpostId());
    }
}
