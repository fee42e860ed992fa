// A small local stand-in for the app's backend, for running and testing on this machine: the in-memory data it keeps.
package com.bramelix.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows, held in memory while it runs, and the rules derived from it
 * (friendship status, what a viewer no longer sees, the anonymous-post quota). Callers hold the
 * store's lock.
 */
final class Store {

    static final long DAY_MS = 86400000L;
    static final long DEFAULT_LIFETIME_S = 86400;
    static final long VOTE_LIFETIME_S = 1800;
    static final long CLAIM_LIFETIME_S = 7200;
    static final int ANON_POSTS_PER_DAY = 3;
    static final int CLAIMS_FOR_ANON_BAN = 5;
    static final String[] SETTINGS = {"private_message", "like", "dislike", "comment", "claim", "post_mention",
            "public_comment_mention", "answer_in_private_comment", "post_after_long_period"};

    /** A stored upload (id > 0) or an outside URL, with its file type and size. */
    static final class Image {
        int mUploadId;
        String mUrl;
        String mFileType;
        int mSize;
    }

    static final class School {
        int mId;
        String mName;
    }

    static final class StudCard {
        int mId;
        long mCreatedAt;
        String mStatus;
        Image mImage;
    }

    static final class Photo {
        int mId;
        int mUserId;
        Image mImage;
    }

    static final class User {
        int mId;
        String mEmail;
        String mPassword;
        boolean mConfirmed;
        String mFacebookId;
        String mNickname;
        String mFirstName = "";
        String mLastName = "";
        String mDescription;
        String mGender;
        String mBirthday;
        long mCreatedAt;
        long mUpdatedAt;
        Image mAvatar;
        String mSchoolEmail;
        School mSchool;
        StudCard mStudCard;
        boolean mLocked;
        final List<Long> mAnonPostTimes = new ArrayList<>();
        final Map<String, Boolean> mSettings = new LinkedHashMap<>();
    }

    static final class Vote {
        int mId;
        int mUserId;
        String mKind;
        long mCreatedAt;
    }

    static final class Claim {
        int mId;
        int mUserId;
        String mKind;
        long mCreatedAt;
    }

    static final class Post {
        int mId;
        int mUserId;
        String mContent;
        Double mLatitude;
        Double mLongitude;
        double mRange;
        long mLifetime = DEFAULT_LIFETIME_S;
        long mCreatedAt;
        long mDeletedAt;
        String mKind;
        String mVisibility;
        String mGender;
        String mCommentsKind;
        Image mImage;
        String mYoutubeVideoId;
        JsonObject mEntity;
        final Map<Integer, Vote> mVotes = new LinkedHashMap<>();
        final Map<Integer, Claim> mClaims = new LinkedHashMap<>();

        long expiresAt() {
            return mCreatedAt + mLifetime * 1000;
        }

        boolean isAnonymous() {
            return "anonymous".equals(mKind);
        }

        int count(String voteKind) {
            int n = 0;
            for (Vote vote : mVotes.values()) {
                n += voteKind.equals(vote.mKind) ? 1 : 0;
            }
            return n;
        }
    }

    static final class Comment {
        int mId;
        int mPostId;
        int mUserId;
        String mContent;
        long mCreatedAt;
        boolean mPrivate;
        int mParentId;
        int mThreadStartId;
        JsonObject mEntity;
    }

    static final class Reply {
        int mId;
        int mCommentId;
        int mUserId;
        String mContent;
        String mKind;
        long mCreatedAt;
    }

    static final class Message {
        int mId;
        int mConversationId;
        int mUserId;
        String mContent;
        long mCreatedAt;
        Image mImage;
    }

    static final class Conversation {
        int mId;
        int mUserA;
        int mUserB;
        long mCreatedAt;
        long mUpdatedAt;
        final List<Message> mMessages = new ArrayList<>();
        final Set<Integer> mUnreadFor = new HashSet<>();
        /** Per user, the last message id when they deleted the conversation; earlier ones stay hidden. */
        final Map<Integer, Integer> mClearedUpTo = new HashMap<>();

        int other(int userId) {
            return mUserA == userId ? mUserB : mUserA;
        }

        List<Message> visibleTo(int userId) {
            int cleared = mClearedUpTo.getOrDefault(userId, 0);
            List<Message> result = new ArrayList<>();
            for (Message message : mMessages) {
                if (message.mId > cleared) {
                    result.add(message);
                }
            }
            return result;
        }
    }

    static final class Notification {
        int mId;
        int mUserId;
        String mType;
        int mFromUserId;
        int mPostId;
        String mMessage;
        long mCreatedAt;
        boolean mRead;
    }

    private int mLastId;
    final Map<Integer, User> mUsers = new LinkedHashMap<>();
    final Map<String, Integer> mSessions = new HashMap<>();
    final Map<Integer, byte[]> mUploads = new HashMap<>();
    final Map<Integer, Photo> mPhotos = new LinkedHashMap<>();
    final Map<String, School> mSchools = new HashMap<>();
    final Map<Integer, Post> mPosts = new LinkedHashMap<>();
    final Map<Integer, Comment> mComments = new LinkedHashMap<>();
    final Map<Integer, Reply> mReplies = new LinkedHashMap<>();
    final Map<Integer, Conversation> mConversations = new LinkedHashMap<>();
    final Map<Integer, Notification> mNotifications = new LinkedHashMap<>();
    /** Friend pairs keyed (smaller id, larger id); requests and blocks keyed (from, to), blocks with their time. */
    final Set<Long> mFriends = new HashSet<>();
    final Set<Long> mRequests = new HashSet<>();
    final Map<Long, Long> mBlocks = new HashMap<>();
    /** Confirmation codes by email, email changes waiting for their code (new email to user id), recovery codes to user id. */
    final Map<String, String> mConfirmationCodes = new HashMap<>();
    final Map<String, Integer> mPendingEmails = new HashMap<>();
    final Map<String, Integer> mRecoveryCodes = new HashMap<>();
    /** The last code of any kind made for each email, for whoever runs the server. */
    final Map<String, String> mLastCodes = new HashMap<>();
    final Map<String, Integer> mDevices = new HashMap<>();
    final List<String[]> mViolations = new ArrayList<>();
    final List<String[]> mFeedback = new ArrayList<>();

    int nextId() {
        return ++mLastId;
    }

    static long key(int from, int to) {
        return ((long) from << 32) | (to & 0xffffffffL);
    }

    static long pair(int a, int b) {
        return key(Math.min(a, b), Math.max(a, b));
    }

    User userByEmail(String email) {
        for (User user : mUsers.values()) {
            if (user.mEmail != null && user.mEmail.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    User userByNickname(String nickname) {
        for (User user : mUsers.values()) {
            if (user.mNickname != null && user.mNickname.equalsIgnoreCase(nickname)) {
                return user;
            }
        }
        return null;
    }

    boolean isFriend(int a, int b) {
        return mFriends.contains(pair(a, b));
    }

    boolean blockedEither(int a, int b) {
        return mBlocks.containsKey(key(a, b)) || mBlocks.containsKey(key(b, a));
    }

    /** The other user's relation as the viewer sees it. */
    String friendshipStatus(int viewer, int other) {
        boolean mine = mBlocks.containsKey(key(viewer, other));
        boolean theirs = mBlocks.containsKey(key(other, viewer));
        if (viewer == other) {
            return "none";
        } else if (mine && theirs) {
            return "both_blocked";
        } else if (mine) {
            return "blocked";
        } else if (theirs) {
            return "blocked_by_other";
        } else if (isFriend(viewer, other)) {
            return "accepted";
        } else if (mRequests.contains(key(viewer, other))) {
            return "pending";
        } else if (mRequests.contains(key(other, viewer))) {
            return "requested";
        }
        return "none";
    }

    /**
     * When the post stopped being visible to the viewer (deleted, expired, claimed by the viewer,
     * or its author and the viewer blocked), or 0 while it is visible. Viewer 0 is a guest.
     */
    long goneAt(int viewer, Post post, long now) {
        if (post.mDeletedAt > 0) {
            return post.mDeletedAt;
        }
        if (post.expiresAt() <= now) {
            return post.expiresAt();
        }
        Claim claim = post.mClaims.get(viewer);
        if (claim != null) {
            return claim.mCreatedAt;
        }
        long blocked = Math.max(mBlocks.getOrDefault(key(viewer, post.mUserId), 0L),
                mBlocks.getOrDefault(key(post.mUserId, viewer), 0L));
        return blocked;
    }

    int likesCollected(User user) {
        int likes = 0;
        for (Post post : mPosts.values()) {
            likes += post.mUserId == user.mId && post.mDeletedAt == 0 ? post.count("like") : 0;
        }
        return likes;
    }

    /** Too many claims on the user's posts take away anonymous posting. */
    boolean hasAnonBan(User user) {
        int claims = 0;
        for (Post post : mPosts.values()) {
            claims += post.mUserId == user.mId ? post.mClaims.size() : 0;
        }
        return claims >= CLAIMS_FOR_ANON_BAN;
    }

    /** Anonymous posts made in the last 24 hours count against the daily quota. */
    int anonAvailable(User user, long now) {
        user.mAnonPostTimes.removeIf(time -> time + DAY_MS <= now);
        return hasAnonBan(user) ? 0 : Math.max(0, ANON_POSTS_PER_DAY - user.mAnonPostTimes.size());
    }

    /** Milliseconds until the next anonymous post comes back, when none is left; else 0. */
    long timeToRestoreAnon(User user, long now) {
        if (anonAvailable(user, now) > 0 || hasAnonBan(user) || user.mAnonPostTimes.isEmpty()) {
            return 0;
        }
        return user.mAnonPostTimes.get(0) + DAY_MS - now;
    }

    int unreadNotifications(User user) {
        int n = 0;
        for (Notification notification : mNotifications.values()) {
            n += notification.mUserId == user.mId && !notification.mRead ? 1 : 0;
        }
        return n;
    }

    int unreadConversations(User user) {
        int n = 0;
        for (Conversation conversation : mConversations.values()) {
            n += conversation.mUnreadFor.contains(user.mId) && !conversation.visibleTo(user.mId).isEmpty() ? 1 : 0;
        }
        return n;
    }

    List<Photo> photosOf(int userId) {
        List<Photo> photos = new ArrayList<>();
        for (Photo photo : mPhotos.values()) {
            if (photo.mUserId == userId) {
                photos.add(photo);
            }
        }
        return photos;
    }

    /** A school for a school address (a domain ending in .edu), made on first use; else null. */
    School schoolFor(String email) {
        String domain = email == null ? "" : email.substring(email.indexOf('@') + 1).toLowerCase();
        if (!domain.endsWith(".edu")) {
            return null;
        }
        return mSchools.computeIfAbsent(domain, d -> {
            School school = new School();
            school.mId = nextId();
            school.mName = d;
            return school;
        });
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
