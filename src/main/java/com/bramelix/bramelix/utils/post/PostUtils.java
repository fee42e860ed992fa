/*
 * Supplies post range choices and applies the local effects of votes and claims to a Post. Ranges
 * are stored in kilometres and scaled by the UnitLocale multiplier when read by index, and the
 * display array resource is picked from the same locale setting. votePost maps a VoteAction to one
 * private helper that sets the caller's vote, adjusts the like or dislike count and shifts the
 * post lifetime by thirty minutes. Every change is made on the Post object passed in.
 */
package com.bramelix.bramelix.utils.post;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.utils.UnitLocale;

import java.util.ArrayList;
import java.util.List;

public class PostUtils {

    /**
     * 2 * 60 * 60 = 7200 seconds, taken off the lifetime by claimPost.
     */
    public static final int POST_CLAIM_FINE_SECONDS = 2 * 60 * 60;
    /**
     * 30 * 60 = 1800 seconds, added or removed per vote change.
     */
    public static final int POST_LIFETIME_EXTRA_SECONDS = 30 * 60;

    /**
     * Order matters because getRangeByIndex reads by position: index 0 is 250, 4 is 99999, and any
     * index outside 0..4 throws IndexOutOfBoundsException.
     */
    private static List<Float> sPostRangeListKm = new ArrayList<>();

    static {
        sPostRangeListKm.add(250f);
        sPostRangeListKm.add(100f);
        sPostRangeListKm.add(25f);
        sPostRangeListKm.add(10f);
        sPostRangeListKm.add(99999f);
    }

    /**
     * Returns the same list object, so changes made by a caller alter what getRangeByIndex
     * returns.
     */
    public static List<Float> getPostRangeListKm() {
        return sPostRangeListKm;
    }

    public static float getRangeByIndex(int index) {
        // For index 1 the result is 100 times the locale multiplier, so the unit follows
        // UnitLocale rather than always being kilometres.
        return sPostRangeListKm.get(index) * UnitLocale.getRangeMultiplier();
    }

    public static int getRangeDisplayValuesArrayResId() {
        return UnitLocale.getDefault() == UnitLocale.LocaleEnum.IMPERIAL ? R.array.range_imperial : R.array.range_metric;
    }

    public enum VoteAction {
        LIKE(VoteKind.LIKE),
        /**
         * Undoing a like still refers to the LIKE kind, and UNDISLIKE likewise maps to DISLIKE.
         */
        UNLIKE(VoteKind.LIKE),
        DISLIKE(VoteKind.DISLIKE),
        UNDISLIKE(VoteKind.DISLIKE);

        private VoteKind mVoteKind;

        VoteAction(VoteKind voteKind) {
            mVoteKind = voteKind;
        }

        public VoteKind getVoteKind() {
            return mVoteKind;
        }
    }

    public static void claimPost(Post post) {
        post.setLifetime(post.getLifetime() - POST_CLAIM_FINE_SECONDS);
    }

    public static void votePost(VoteAction action, Post post) {
        // All four enum values have a case; a null action throws NullPointerException at the
        // switch.
        switch (action) {
            case LIKE:
                likePost(post);
                break;
            case UNLIKE:
                unlikePost(post);
                break;
            case DISLIKE:
                dislikePost(post);
                break;
            case UNDISLIKE:
                undislikePost(post);
                break;
        }
    }

    private static void likePost(Post post) {
        post.setMyVote(VoteKind.LIKE.toString());
        post.setLikes(post.getLikes() + 1);
        post.setLifetime(post.getLifetime() + POST_LIFETIME_EXTRA_SECONDS);
    }

    private static void unlikePost(Post post) {
        // Reverses likePost exactly: clears the vote, takes one from likes and removes the 1800
        // seconds a like added.
        post.setMyVote(null);
        post.setLikes(post.getLikes() - 1);
        post.setLifetime(post.getLifetime() - POST_LIFETIME_EXTRA_SECONDS);
    }

    private static void dislikePost(Post post) {
        post.setMyVote(VoteKind.DISLIKE.toString());
        post.setDislikes(post.getDislikes() + 1);
        // A dislike shortens the lifetime by 1800 seconds, the opposite of a like.
        post.setLifetime(post.getLifetime() - POST_LIFETIME_EXTRA_SECONDS);
    }

    private static void undislikePost(Post post) {
        post.setMyVote(null);
        post.setDislikes(post.getDislikes() - 1);
        // Restores the 1800 seconds the dislike removed.
        post.setLifetime(post.getLifetime() + POST_LIFETIME_EXTRA_SECONDS);
    }
}
