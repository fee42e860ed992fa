// A small local stand-in for the app's backend, for running and testing on this machine (JDK HTTP server, Gson, data in memory).
package com.bramelix.backend;

import com.bramelix.backend.Request.ApiError;
import com.bramelix.backend.Request.FilePart;
import com.bramelix.backend.Store.Claim;
import com.bramelix.backend.Store.Comment;
import com.bramelix.backend.Store.Conversation;
import com.bramelix.backend.Store.Image;
import com.bramelix.backend.Store.Message;
import com.bramelix.backend.Store.Notification;
import com.bramelix.backend.Store.Photo;
import com.bramelix.backend.Store.Post;
import com.bramelix.backend.Store.Reply;
import com.bramelix.backend.Store.StudCard;
import com.bramelix.backend.Store.User;
import com.bramelix.backend.Store.Vote;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every endpoint of the app's Retrofit services from memory. Start it with
 * {@code java -cp <classes>:gson-2.8.5.jar com.bramelix.backend.BackendServer <port>} (0 picks a
 * free port) or from a test with {@link #start(int)}. Mail can't be sent here, so confirmation,
 * recovery and email-change codes are written to standard output and kept for
 * {@link #getLastCode(String)}.
 */
public final class BackendServer {

    private static final int API_VERSION = 3;
    private static final int PAGE_SIZE = 25;
    private static final int MAX_GALLERY_PHOTOS = 4;
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final List<String> CLAIM_KINDS =
            Arrays.asList("obscene_explicit", "about_me", "hate_speech", "bullying", "illegal_activity");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern NICKNAME = Pattern.compile("[A-Za-z0-9_-]{1,30}");
    private static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_-]+)");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);
    private static final Pattern YOUTUBE = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:[^#]*&)?v=|embed/|shorts/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})");
    private static final Pattern META_TAG = Pattern.compile("(?is)<meta\\b[^>]*>");
    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    private static final Pattern UPLOAD_PATH = Pattern.compile("/uploads/(\\d+)(\\.\\w+)?");
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store mStore = new Store();
    private final List<Route> mRoutes = new ArrayList<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;

    private interface Handler {
        JsonElement handle(Request request) throws IOException;
    }

    private static final class Route {
        final String mMethod;
        final Pattern mPattern;
        final boolean mAuth;
        final Handler mHandler;

        Route(String method, Pattern pattern, boolean auth, Handler handler) {
            mMethod = method;
            mPattern = pattern;
            mAuth = auth;
            mHandler = handler;
        }
    }

    private BackendServer() {
        addRoutes();
    }

    /** Starts a server on 127.0.0.1 at the port (0 for a free one) and returns it running. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.mExecutor = Executors.newCachedThreadPool();
        server.mServer.setExecutor(server.mExecutor);
        server.mServer.createContext("/", server::dispatch);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The last confirmation, recovery or email-change code made for the email, or null. */
    public String getLastCode(String email) {
        synchronized (mStore) {
            return mStore.mLastCodes.get(email.trim().toLowerCase());
        }
    }

    /** Locks (bans) or unlocks the account with this email: a locked account gets 423 everywhere. */
    public void setLocked(String email, boolean locked) {
        synchronized (mStore) {
            User user = mStore.userByEmail(email.trim());
            if (user != null) {
                user.mLocked = locked;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getPort());
    }

    // ---------------------------------------------------------------- routing

    private void on(String method, String path, boolean auth, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(path.replace("#", "(\\d+)")), auth, handler));
    }

    private void addRoutes() {
        on("GET", "/version", false, r -> obj("version_number", API_VERSION));
        on("POST", "/session", false, this::login);
        on("POST", "/facebook/session", false, this::facebookLogin);
        on("DELETE", "/session", true, this::logout);
        on("POST", "/devices", true, this::addDevice);
        on("POST", "/profile", false, this::register);
        on("POST", "/confirmation", false, this::confirm);
        on("POST", "/resend_confirmation", false, this::resendConfirmation);
        on("GET", "/profile", true, r -> userJson(r.mUser, r));
        on("PUT", "/profile", true, this::updateProfile);
        on("GET", "/photos", true, r -> all(mStore.photosOf(r.mUser.mId), p -> photoJson(p, r)));
        on("POST", "/photos", true, this::addPhoto);
        on("DELETE", "/photos/#", true, this::removePhoto);
        on("POST", "/change_email", true, this::changeEmail);
        on("POST", "/recovery", false, this::recover);
        on("POST", "/password", false, this::setNewPassword);
        on("GET", "/users/#", true, r -> userJson(user(r.pathInt(1)), r));
        on("GET", "/check_nickname", false, this::checkNicknameFree);
        on("GET", "/users/#/photos", true, r -> all(mStore.photosOf(user(r.pathInt(1)).mId), p -> photoJson(p, r)));
        on("GET", "/users/#/users_posts", true, this::userPosts);
        on("GET", "/deleted_posts", true, this::deletedPosts);
        on("GET", "/posts", true, this::feed);
        on("GET", "/public_posts", false, this::feed);
        on("POST", "/posts", true, this::createPost);
        on("GET", "/posts/#", true, r -> postJson(visiblePost(r), r));
        on("DELETE", "/posts/#", true, this::deletePost);
        on("POST", "/posts/#/vote", true, this::vote);
        on("DELETE", "/posts/#/vote", true, this::unvote);
        on("POST", "/web_preview", true, this::webPreview);
        on("GET", "/posts/#/private_comments", true, this::privateComments);
        on("GET", "/posts/#/public_comments", true, this::publicComments);
        on("GET", "/posts/#/comments_threads/#", true, this::threadComments);
        on("POST", "/posts/#/private_comments", true, this::createPrivateComment);
        on("POST", "/posts/#/public_comments", true, this::createPublicComment);
        on("POST", "/comments/#/reply", true, this::createReply);
        on("GET", "/comments/#/replies", true, this::replies);
        on("GET", "/posts/#/likers", true, this::likers);
        on("POST", "/posts/#/claim", true, this::claim);
        on("DELETE", "/posts/#/claim", true, this::unclaim);
        on("GET", "/posts_mentions", true, this::postMentions);
        on("GET", "/posts/#/comments_mentions", true, this::commentMentions);
        on("GET", "/friends", true, this::friends);
        on("GET", "/friendship_inbox_requests", true,
                r -> page(r, usersWhere(u -> mStore.mRequests.contains(Store.key(u.mId, r.mUser.mId))), u -> userJson(u, r)));
        on("GET", "/friendship_outbox_requests", true,
                r -> page(r, usersWhere(u -> mStore.mRequests.contains(Store.key(r.mUser.mId, u.mId))), u -> userJson(u, r)));
        on("GET", "/blocked_users", true,
                r -> page(r, usersWhere(u -> mStore.mBlocks.containsKey(Store.key(r.mUser.mId, u.mId))), u -> userJson(u, r)));
        on("DELETE", "/users/#/friendship_remove", true, this::removeFriendship);
        on("POST", "/users/#/friendship_request", true, this::requestFriendship);
        on("POST", "/users/#/friendship_approve", true, this::approveFriendship);
        on("POST", "/users/#/block", true, this::block);
        on("DELETE", "/users/#/block", true, this::unblock);
        on("POST", "/users/#/violations", true, this::reportViolation);
        on("GET", "/conversations", true, this::conversations);
        on("POST", "/conversations", true, this::createConversation);
        on("GET", "/conversations/#", true, r -> conversationJson(conversation(r), r));
        on("DELETE", "/conversations/#", true, this::deleteConversation);
        on("GET", "/conversations/#/messages", true, this::messages);
        on("POST", "/conversations/#/messages", true, this::createMessage);
        on("GET", "/notifications", true, this::notifications);
        on("PUT", "/notifications/#", true, this::markNotificationRead);
        on("POST", "/read_notifications", true, this::markAllNotificationsRead);
        on("GET", "/notification_settings", true, r -> settingsJson(r.mUser));
        on("PUT", "/notification_settings", true, this::changeSettings);
        on("POST", "/stud_card_photo", true, this::studCardPhoto);
        on("POST", "/feedback", false, this::feedback);
    }

    private void dispatch(HttpExchange exchange) {
        int status = 200;
        try {
            Request request = new Request(exchange);
            Matcher upload = UPLOAD_PATH.matcher(request.mPath);
            if ("GET".equals(request.mMethod) && upload.matches()) {
                serveUpload(exchange, Integer.parseInt(upload.group(1)));
                return;
            }
            Route route = null;
            boolean pathKnown = false;
            for (Route candidate : mRoutes) {
                Matcher matcher = candidate.mPattern.matcher(request.mPath);
                if (matcher.matches()) {
                    pathKnown = true;
                    if (candidate.mMethod.equals(request.mMethod)) {
                        route = candidate;
                        request.mPathMatch = matcher;
                        break;
                    }
                }
            }
            if (route == null) {
                throw new ApiError(pathKnown ? 405 : 404, "path", pathKnown ? "does not take " + request.mMethod : "is not found");
            }
            JsonElement body;
            if ("/web_preview".equals(request.mPath)) {
                // Reads a page (maybe on this very server) without holding the store.
                synchronized (mStore) {
                    request.mUser = authenticate(request);
                }
                body = route.mHandler.handle(request);
            } else {
                synchronized (mStore) {
                    if (route.mAuth) {
                        request.mUser = authenticate(request);
                    }
                    body = route.mHandler.handle(request);
                }
            }
            status = body == null ? 204 : 200;
            Request.sendJson(exchange, status, body);
        } catch (ApiError e) {
            status = e.mStatus;
            sendQuietly(exchange, status, Request.errorBody(e.mField, e.getMessage()));
        } catch (Exception e) {
            status = 500;
            e.printStackTrace();
            sendQuietly(exchange, status, Request.errorBody("server", "failed: " + e));
        } finally {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            exchange.close();
        }
    }

    private static void sendQuietly(HttpExchange exchange, int status, JsonElement body) {
        try {
            Request.sendJson(exchange, status, body);
        } catch (IOException ignored) {
            // The client went away.
        }
    }

    private User authenticate(Request request) {
        String token = request.token();
        Integer userId = token == null ? null : mStore.mSessions.get(token);
        User user = userId == null ? null : mStore.mUsers.get(userId);
        if (user == null) {
            throw new ApiError(401, "token", "is missing or no longer valid, please sign in again");
        }
        if (user.mLocked) {
            throw locked();
        }
        return user;
    }

    private static ApiError locked() {
        return new ApiError(423, "account", "is locked by the moderators, please contact support");
    }

    // ---------------------------------------------------------------- sessions and profile

    private JsonElement login(Request r) {
        String email = r.required("session[email]", "email").trim();
        String password = r.required("session[password]", "password");
        User user = mStore.userByEmail(email);
        if (user == null) {
            throw new ApiError(422, "email", "is not registered");
        }
        if (!password.equals(user.mPassword)) {
            throw new ApiError(422, "password", "is incorrect");
        }
        if (!user.mConfirmed) {
            throw new ApiError(403, "email", "is not confirmed yet, enter the code sent to it");
        }
        if (user.mLocked) {
            throw locked();
        }
        return obj("token", newSession(user));
    }

    /**
     * Facebook can't be reached here, so the access token itself stands for the Facebook account,
     * and the email Facebook hands over with the account is made from it.
     */
    private JsonElement facebookLogin(Request r) {
        String accessToken = r.required("facebook[access_token]", "access_token").trim();
        User user = null;
        for (User candidate : mStore.mUsers.values()) {
            if (accessToken.equals(candidate.mFacebookId)) {
                user = candidate;
            }
        }
        if (user == null) {
            user = newUser();
            user.mFacebookId = accessToken;
            // Facebook hands over the address the person registered with. Here the address is
            // built from the token: characters other than letters, digits, dots and hyphens are
            // stripped, and the result goes under the reserved example top-level domain, so no
            // mailbox ever receives anything sent to it.
            user.mEmail = accessToken.replaceAll("[^A-Za-z0-9.-]", "") + "@facebook.example";
            user.mConfirmed = true;
        }
        if (user.mLocked) {
            throw locked();
        }
        return obj("token", newSession(user));
    }

    private JsonElement logout(Request r) {
        mStore.mSessions.remove(r.token());
        return null;
    }

    private JsonElement addDevice(Request r) {
        mStore.mDevices.put(r.required("device[token]", "token").trim(), r.mUser.mId);
        return null;
    }

    private JsonElement register(Request r) {
        String email = r.required("profile[email]", "email").trim();
        checkNewEmail(email, "email", null);
        String password = r.required("profile[password]", "password");
        checkPassword(password, r.field("profile[password_confirmation]"));
        String nickname = r.field("profile[nickname]");
        if (nickname != null) {
            checkNickname(nickname.trim(), null);
        }
        String gender = gender(r.field("profile[gender]"));
        String birthday = r.field("profile[birthday]");
        if (birthday != null && !birthday.trim().isEmpty()) {
            try {
                LocalDate.parse(birthday.trim());
            } catch (RuntimeException e) {
                throw new ApiError(422, "birthday", "is not a date (yyyy-MM-dd)");
            }
        }
        User user = newUser();
        user.mEmail = email;
        user.mPassword = password;
        user.mNickname = nickname == null ? null : nickname.trim();
        user.mGender = gender;
        user.mBirthday = birthday;
        sendCode(email, "confirmation");
        return null;
    }

    /** Confirms a new account, or an email change, by the code sent to that email. */
    private JsonElement confirm(Request r) {
        String email = r.required("confirmation[email]", "email").trim();
        String code = r.required("confirmation[code]", "code").trim();
        String key = email.toLowerCase();
        if (!code.equals(mStore.mConfirmationCodes.get(key))) {
            throw new ApiError(422, "code", "is invalid");
        }
        Integer changing = mStore.mPendingEmails.get(key);
        User user = changing != null ? mStore.mUsers.get(changing) : mStore.userByEmail(email);
        if (user == null) {
            throw new ApiError(404, "email", "is not registered");
        }
        if (changing != null && mStore.userByEmail(email) != null && mStore.userByEmail(email) != user) {
            throw new ApiError(422, "email", "has already been taken");
        }
        mStore.mConfirmationCodes.remove(key);
        mStore.mPendingEmails.remove(key);
        if (changing != null) {
            user.mEmail = email;
        }
        user.mConfirmed = true;
        Store.School school = mStore.schoolFor(email);
        if (school != null) {
            user.mSchool = school;
            user.mSchoolEmail = email;
        }
        user.mUpdatedAt = System.currentTimeMillis();
        return null;
    }

    private JsonElement resendConfirmation(Request r) {
        String email = r.required("confirmation[email]", "email").trim();
        User user = mStore.userByEmail(email);
        if (!mStore.mPendingEmails.containsKey(email.toLowerCase())) {
            if (user == null) {
                throw new ApiError(422, "email", "is not registered");
            }
            if (user.mConfirmed) {
                throw new ApiError(422, "email", "is already confirmed");
            }
        }
        sendCode(email, "confirmation");
        return null;
    }

    private JsonElement updateProfile(Request r) {
        User user = r.mUser;
        if (r.mFields.isEmpty() && r.mFiles.isEmpty()) {
            return null;
        }
        String password = r.field("profile[password]");
        if (password != null) {
            if (user.mPassword != null && !user.mPassword.equals(r.field("profile[old_password]"))) {
                throw new ApiError(422, "old_password", "is incorrect");
            }
            checkPassword(password, r.field("profile[password_confirmation]"));
        }
        String nickname = r.field("profile[nickname]");
        if (nickname != null) {
            nickname = nickname.trim();
            checkNickname(nickname, user);
        }
        String gender = gender(r.field("profile[gender]"));
        FilePart avatar = r.mFiles.get("profile[avatar]");
        if (password != null) {
            user.mPassword = password;
        }
        if (nickname != null) {
            user.mNickname = nickname;
        }
        if (gender != null) {
            user.mGender = gender;
        }
        if (r.field("profile[first_name]") != null) {
            user.mFirstName = r.field("profile[first_name]").trim();
        }
        if (r.field("profile[last_name]") != null) {
            user.mLastName = r.field("profile[last_name]").trim();
        }
        if (r.field("profile[description]") != null) {
            user.mDescription = r.field("profile[description]").trim();
        }
        if (avatar != null) {
            user.mAvatar = storeUpload(avatar);
        }
        user.mUpdatedAt = System.currentTimeMillis();
        return userJson(user, r);
    }

    private JsonElement addPhoto(Request r) {
        FilePart file = r.mFiles.get("photo[avatar]");
        if (file == null || file.mBytes.length == 0) {
            throw new ApiError(422, "avatar", "can't be blank");
        }
        if (mStore.photosOf(r.mUser.mId).size() >= MAX_GALLERY_PHOTOS) {
            throw new ApiError(422, "photos", "are limited to " + MAX_GALLERY_PHOTOS + " per profile");
        }
        Photo photo = new Photo();
        photo.mId = mStore.nextId();
        photo.mUserId = r.mUser.mId;
        photo.mImage = storeUpload(file);
        mStore.mPhotos.put(photo.mId, photo);
        return null;
    }

    private JsonElement removePhoto(Request r) {
        Photo photo = mStore.mPhotos.get(r.pathInt(1));
        if (photo == null || photo.mUserId != r.mUser.mId) {
            throw new ApiError(404, "photo", "is not found");
        }
        mStore.mPhotos.remove(photo.mId);
        return null;
    }

    private JsonElement changeEmail(Request r) {
        User user = r.mUser;
        String oldEmail = r.required("email[old_email]", "old_email").trim();
        String newEmail = r.required("email[new_email]", "new_email").trim();
        if (user.mEmail != null && !user.mEmail.equalsIgnoreCase(oldEmail)) {
            throw new ApiError(422, "old_email", "doesn't match your current email");
        }
        if (newEmail.equalsIgnoreCase(user.mEmail)) {
            throw new ApiError(422, "new_email", "is the same as the current email");
        }
        checkNewEmail(newEmail, "new_email", user);
        mStore.mPendingEmails.put(newEmail.toLowerCase(), user.mId);
        sendCode(newEmail, "email change");
        return null;
    }

    private JsonElement recover(Request r) {
        String email = r.required("email", "email").trim();
        User user = mStore.userByEmail(email);
        if (user == null) {
            throw new ApiError(422, "email", "is not registered");
        }
        mStore.mRecoveryCodes.put(sendCode(email, "recovery"), user.mId);
        return null;
    }

    private JsonElement setNewPassword(Request r) {
        String code = r.required("password[code]", "code").trim();
        String password = r.required("password[new_password]", "password");
        Integer userId = mStore.mRecoveryCodes.get(code);
        if (userId == null) {
            throw new ApiError(422, "code", "is invalid or has been used");
        }
        checkPassword(password, r.field("password[new_password_confirmation]"));
        mStore.mRecoveryCodes.remove(code);
        User user = mStore.mUsers.get(userId);
        user.mPassword = password;
        // The code reached the account's mailbox, which is what confirmation proves too.
        user.mConfirmed = true;
        return null;
    }

    private JsonElement checkNicknameFree(Request r) {
        String nickname = r.query("q");
        checkNickname(nickname == null ? "" : nickname.trim(), null);
        return null;
    }

    private JsonElement studCardPhoto(Request r) {
        FilePart file = r.mFiles.get("stud_card[avatar]");
        if (file == null || file.mBytes.length == 0) {
            throw new ApiError(422, "avatar", "can't be blank");
        }
        StudCard card = new StudCard();
        card.mId = mStore.nextId();
        card.mCreatedAt = System.currentTimeMillis();
        card.mStatus = "pending";
        card.mImage = storeUpload(file);
        r.mUser.mStudCard = card;
        return studCardJson(card, r);
    }

    private JsonElement reportViolation(Request r) {
        User target = user(r.pathInt(1));
        String message = r.required("violation[message]", "message").trim();
        mStore.mViolations.add(new String[]{String.valueOf(r.mUser.mId), String.valueOf(target.mId), message});
        return null;
    }

    private JsonElement feedback(Request r) {
        String email = r.required("feedback[email]", "email").trim();
        String message = r.required("feedback[message]", "message").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(422, "email", "is invalid");
        }
        mStore.mFeedback.add(new String[]{email, message});
        return null;
    }

    // ---------------------------------------------------------------- posts

    private JsonElement feed(Request r) {
        User viewer = r.mUser;
        int viewerId = viewer == null ? 0 : viewer.mId;
        String kind = r.query("kind");
        String visibility = r.query("visibility");
        String sort = r.query("sort_by");
        Double latitude = number(r.query("latitude"));
        Double longitude = number(r.query("longitude"));
        Double radius = number(r.query("radius"));
        Double timestamp = number(r.query("timestamp"));
        boolean located = latitude != null && longitude != null;
        long now = System.currentTimeMillis();
        List<Post> posts = new ArrayList<>();
        for (Post post : mStore.mPosts.values()) {
            User author = mStore.mUsers.get(post.mUserId);
            if (mStore.goneAt(viewerId, post, now) > 0
                    || timestamp != null && post.mCreatedAt > timestamp * 1000
                    || "anonymous".equals(kind) && !post.isAnonymous()
                    || !inAudience(post, author, viewer, visibility)) {
                continue;
            }
            if (located && post.mLatitude != null) {
                double distance = Store.distanceKm(latitude, longitude, post.mLatitude, post.mLongitude);
                if (radius != null && distance > radius || distance > post.mRange) {
                    continue;
                }
            }
            posts.add(post);
        }
        Comparator<Post> recent = Comparator.comparingLong((Post p) -> p.mCreatedAt).thenComparingInt(p -> p.mId).reversed();
        if ("popular".equals(sort)) {
            posts.sort(Comparator.comparingInt((Post p) -> p.count("dislike") - p.count("like")).thenComparing(recent));
        } else if ("nearest".equals(sort) && located) {
            posts.sort(Comparator.comparingDouble((Post p) -> p.mLatitude == null ? Double.MAX_VALUE
                    : Store.distanceKm(latitude, longitude, p.mLatitude, p.mLongitude)).thenComparing(recent));
        } else {
            posts.sort(recent);
        }
        return page(r, posts, p -> postJson(p, r));
    }

    /**
     * Who a post is for: guests see `overall` posts; the school tab shows posts by the viewer's
     * schoolmates; otherwise `overall` posts, posts of the viewer's school and posts of users with no
     * school. The post's audience gender must be the viewer's or `common` (own posts always pass).
     */
    private boolean inAudience(Post post, User author, User viewer, String visibility) {
        if (viewer == null) {
            return "overall".equals(post.mVisibility);
        }
        boolean sameSchool = viewer.mSchool != null && author.mSchool == viewer.mSchool;
        boolean visible = "school".equals(visibility) ? sameSchool
                : "overall".equals(post.mVisibility) || sameSchool || author.mSchool == null;
        boolean forGender = post.mUserId == viewer.mId || viewer.mGender == null
                || "common".equals(post.mGender) || viewer.mGender.equals(post.mGender);
        return visible && forGender;
    }

    private JsonElement deletedPosts(Request r) {
        Double timestamp = number(r.query("timestamp"));
        long since = timestamp == null ? 0 : (long) (timestamp * 1000);
        long now = System.currentTimeMillis();
        JsonArray ids = new JsonArray();
        for (Post post : mStore.mPosts.values()) {
            long gone = mStore.goneAt(r.mUser.mId, post, now);
            if (gone > 0 && gone >= since) {
                ids.add(post.mId);
            }
        }
        return ids;
    }

    private JsonElement userPosts(Request r) {
        User owner = user(r.pathInt(1));
        long now = System.currentTimeMillis();
        List<Post> posts = new ArrayList<>();
        for (Post post : mStore.mPosts.values()) {
            // Another user's anonymous posts stay off their profile.
            if (post.mUserId == owner.mId && mStore.goneAt(r.mUser.mId, post, now) == 0
                    && (owner == r.mUser || !post.isAnonymous())) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparingLong((Post p) -> p.mCreatedAt).thenComparingInt(p -> p.mId).reversed());
        return page(r, posts, p -> postJson(p, r));
    }

    private JsonElement createPost(Request r) {
        User user = r.mUser;
        long now = System.currentTimeMillis();
        String content = r.field("post[content]") == null ? "" : r.field("post[content]").trim();
        FilePart file = r.mFiles.get("post[avatar]");
        String avatarUrl = r.field("post[avatar]");
        Image image = file != null ? storeUpload(file) : blank(avatarUrl) ? null : externalImage(avatarUrl.trim());
        if (content.isEmpty() && image == null) {
            throw new ApiError(422, "content", "can't be blank");
        }
        Double latitude = coordinate(r.field("post[latitude]"), "latitude");
        Double longitude = coordinate(r.field("post[longitude]"), "longitude");
        String kind = oneOf(r.field("post[kind]"), "kind", "regular", "anonymous");
        Double range = coordinate(r.field("post[range]"), "range");
        if (range != null && range <= 0) {
            throw new ApiError(422, "range", "must be greater than 0");
        }
        Post post = new Post();
        post.mVisibility = oneOf(r.field("post[visibility]"), "visibility", "overall", "school");
        post.mGender = oneOf(r.field("post[gender]"), "gender", "common", "male", "female");
        post.mCommentsKind = oneOf(r.field("post[comments_kind]"), "comments_kind", "public_comments", "private_comments");
        if ("anonymous".equals(kind) && mStore.anonAvailable(user, now) == 0) {
            throw new ApiError(422, "anonymous_posts", mStore.hasAnonBan(user)
                    ? "are blocked because your posts were flagged too often" : "are used up for now, more come back soon");
        }
        post.mId = mStore.nextId();
        post.mUserId = user.mId;
        post.mContent = content;
        if (latitude != null && longitude != null) {
            post.mLatitude = latitude;
            post.mLongitude = longitude;
        }
        post.mRange = range == null ? 25.0 : range;
        post.mCreatedAt = now;
        post.mKind = kind;
        post.mImage = image;
        post.mYoutubeVideoId = blank(r.field("post[youtube_video_id]")) ? null : r.field("post[youtube_video_id]").trim();
        post.mEntity = entity(content, true);
        mStore.mPosts.put(post.mId, post);
        if (post.isAnonymous()) {
            user.mAnonPostTimes.add(now);
        }
        for (JsonElement mention : post.mEntity.getAsJsonArray("user_mentions")) {
            notify(mention.getAsJsonObject().get("user_id").getAsInt(), user.mId, !post.isAnonymous(), "mention",
                    post.mId, "mentioned you in a post", "post_mention");
        }
        if (!post.isAnonymous()) {
            for (User friend : usersWhere(u -> mStore.isFriend(u.mId, user.mId))) {
                notify(friend.mId, user.mId, true, "post_connection", post.mId, "published a new post", null);
            }
        }
        return postJson(post, r);
    }

    private JsonElement deletePost(Request r) {
        Post post = mStore.mPosts.get(r.pathInt(1));
        if (post == null || post.mDeletedAt > 0) {
            throw new ApiError(404, "post", "is not found");
        }
        if (post.mUserId != r.mUser.mId) {
            throw new ApiError(403, "post", "can only be deleted by its author");
        }
        post.mDeletedAt = System.currentTimeMillis();
        return null;
    }

    /** A vote replaces the voter's earlier one; each like adds and each dislike takes lifetime. */
    private JsonElement vote(Request r) {
        Post post = visiblePost(r);
        String kind = oneOf(r.field("vote[kind]"), "kind", null, "like", "dislike");
        Vote vote = post.mVotes.get(r.mUser.mId);
        if (vote != null) {
            post.mLifetime -= voteEffect(vote.mKind);
        } else {
            vote = new Vote();
            vote.mId = mStore.nextId();
            vote.mUserId = r.mUser.mId;
        }
        if (!kind.equals(vote.mKind)) {
            notify(post.mUserId, r.mUser.mId, true, "vote", post.mId,
                    "like".equals(kind) ? "liked your post" : "disliked your post", kind);
        }
        vote.mKind = kind;
        vote.mCreatedAt = System.currentTimeMillis();
        post.mVotes.put(vote.mUserId, vote);
        post.mLifetime += voteEffect(kind);
        return obj("id", vote.mId, "kind", kind, "post", postJson(post, r));
    }

    private JsonElement unvote(Request r) {
        Post post = visiblePost(r);
        Vote vote = post.mVotes.remove(r.mUser.mId);
        if (vote == null) {
            throw new ApiError(404, "vote", "is not found");
        }
        post.mLifetime -= voteEffect(vote.mKind);
        return obj("id", vote.mId, "kind", vote.mKind, "post", postJson(post, r));
    }

    private static long voteEffect(String kind) {
        return "like".equals(kind) ? Store.VOTE_LIFETIME_S : -Store.VOTE_LIFETIME_S;
    }

    private JsonElement likers(Request r) {
        Post post = visiblePost(r);
        List<Vote> likes = new ArrayList<>();
        for (Vote vote : post.mVotes.values()) {
            if ("like".equals(vote.mKind)) {
                likes.add(vote);
            }
        }
        likes.sort(Comparator.comparingLong((Vote v) -> v.mCreatedAt).thenComparingInt(v -> v.mId).reversed());
        return page(r, likes, v -> obj("id", v.mId, "user", userJson(mStore.mUsers.get(v.mUserId), r),
                "created_at", date(v.mCreatedAt)));
    }

    /** A claim hides the post from the claimer and shortens its life. */
    private JsonElement claim(Request r) {
        Post post = visiblePost(r);
        String kind = oneOf(r.field("kind"), "kind", null, CLAIM_KINDS.toArray(new String[0]));
        Claim claim = new Claim();
        claim.mId = mStore.nextId();
        claim.mUserId = r.mUser.mId;
        claim.mKind = kind;
        claim.mCreatedAt = System.currentTimeMillis();
        post.mClaims.put(claim.mUserId, claim);
        post.mLifetime -= Store.CLAIM_LIFETIME_S;
        notify(post.mUserId, r.mUser.mId, false, "claim", post.mId,
                "Your post was flagged (" + kind.replace('_', ' ') + ")", "claim");
        return obj("id", claim.mId, "kind", kind, "post_id", post.mId);
    }

    private JsonElement unclaim(Request r) {
        Post post = mStore.mPosts.get(r.pathInt(1));
        Claim claim = post == null || post.mDeletedAt > 0 ? null : post.mClaims.remove(r.mUser.mId);
        if (claim == null) {
            throw new ApiError(404, "claim", "is not found");
        }
        post.mLifetime += Store.CLAIM_LIFETIME_S;
        return null;
    }

    /** YouTube links give their video id without a fetch; other pages are read for og:image and a title. */
    private JsonElement webPreview(Request r) throws IOException {
        String url = r.required("preview[url]", "url").trim();
        JsonArray images = new JsonArray();
        JsonArray videos = new JsonArray();
        String title = null;
        Matcher youtube = YOUTUBE.matcher(url);
        if (youtube.find()) {
            videos.add(obj("video_id", youtube.group(1), "provider", "youtube"));
            images.add(obj("url", "https://img.youtube.com/vi/" + youtube.group(1) + "/hqdefault.jpg", "type", "jpg"));
        } else {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.contains("://") ? url : "http://" + url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                String type = connection.getContentType() == null ? "" : connection.getContentType().toLowerCase();
                if (type.startsWith("image/")) {
                    images.add(obj("url", connection.getURL().toString(), "type", type.substring(6).split(";")[0].trim()));
                } else {
                    String html = readPage(connection, type);
                    title = metaContent(html, "og:title");
                    Matcher titleTag = TITLE.matcher(html);
                    if (title == null && titleTag.find()) {
                        title = titleTag.group(1).trim().replace("&amp;", "&");
                    }
                    String image = metaContent(html, "og:image");
                    image = image != null ? image : metaContent(html, "twitter:image");
                    if (image != null && !image.isEmpty()) {
                        String absolute = new URL(connection.getURL(), image).toString();
                        images.add(obj("url", absolute, "type", externalImage(absolute).mFileType));
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                System.out.println("web_preview could not read " + url + ": " + e);
            }
        }
        return obj("title", title, "images", images, "videos", videos);
    }

    private static String readPage(HttpURLConnection connection, String contentType) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        Matcher declared = Pattern.compile("charset=([\\w-]+)").matcher(contentType);
        if (declared.find() && Charset.isSupported(declared.group(1))) {
            charset = Charset.forName(declared.group(1));
        }
        try (InputStream in = connection.getInputStream()) {
            byte[] bytes = new byte[1 << 20];
            int length = 0;
            for (int n; length < bytes.length && (n = in.read(bytes, length, bytes.length - length)) > 0; ) {
                length += n;
            }
            return new String(bytes, 0, length, charset);
        }
    }

    private static String metaContent(String html, String property) {
        Matcher tag = META_TAG.matcher(html);
        while (tag.find()) {
            String text = tag.group();
            if (property.equalsIgnoreCase(attribute(text, "property")) || property.equalsIgnoreCase(attribute(text, "name"))) {
                String content = attribute(text, "content");
                return content == null ? null : content.trim().replace("&amp;", "&");
            }
        }
        return null;
    }

    private static String attribute(String tag, String name) {
        Matcher matcher = Pattern.compile("(?is)\\s" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1) != null ? matcher.group(1) : matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
    }

    // ---------------------------------------------------------------- comments and replies

    private JsonElement publicComments(Request r) {
        Post post = visiblePost(r);
        List<Comment> comments = commentsWhere(c -> c.mPostId == post.mId && !c.mPrivate
                && !mStore.blockedEither(c.mUserId, r.mUser.mId));
        comments.sort(Comparator.comparingLong((Comment c) -> c.mCreatedAt).thenComparingInt(c -> c.mId).reversed());
        return page(r, comments, c -> commentJson(c, r));
    }

    /** The author gets every private thread of the post; anyone else only their own thread. */
    private JsonElement privateComments(Request r) {
        Post post = visiblePost(r);
        List<Comment> comments = commentsWhere(c -> c.mPostId == post.mId && c.mPrivate
                && (post.mUserId == r.mUser.mId || threadOwner(c) == r.mUser.mId));
        return page(r, comments, c -> commentJson(c, r));
    }

    private JsonElement threadComments(Request r) {
        Post post = visiblePost(r);
        Comment start = mStore.mComments.get(r.pathInt(2));
        if (start == null || start.mPostId != post.mId || !start.mPrivate || start.mThreadStartId != start.mId
                || post.mUserId != r.mUser.mId && start.mUserId != r.mUser.mId) {
            throw new ApiError(404, "thread", "is not found");
        }
        return page(r, commentsWhere(c -> c.mThreadStartId == start.mId && c.mPrivate), c -> commentJson(c, r));
    }

    /**
     * A commenter writes in their own thread of the post (started by their first private comment);
     * the author answers in the thread named by thread_start_id.
     */
    private JsonElement createPrivateComment(Request r) {
        Post post = visiblePost(r);
        User user = r.mUser;
        String content = r.required("comment[content]", "content").trim();
        String threadField = r.field("comment[thread_start_id]");
        boolean isAuthor = post.mUserId == user.mId;
        Comment start = null;
        if (!blank(threadField)) {
            try {
                start = mStore.mComments.get(Integer.parseInt(threadField.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(422, "thread_start_id", "is not a number");
            }
            if (start == null || start.mPostId != post.mId || !start.mPrivate || start.mThreadStartId != start.mId
                    || !isAuthor && start.mUserId != user.mId) {
                throw new ApiError(422, "thread_start_id", "is not one of your threads on this post");
            }
        } else if (isAuthor) {
            throw new ApiError(422, "thread_start_id", "can't be blank when the author answers");
        } else {
            List<Comment> own = commentsWhere(c -> c.mPostId == post.mId && c.mPrivate && c.mThreadStartId == c.mId
                    && c.mUserId == user.mId);
            start = own.isEmpty() ? null : own.get(0);
        }
        Comment comment = newComment(post, user, content, true);
        if (start != null) {
            Comment thread = start;
            List<Comment> earlier = commentsWhere(c -> c.mThreadStartId == thread.mId && c.mId != comment.mId);
            comment.mThreadStartId = start.mId;
            comment.mParentId = earlier.get(earlier.size() - 1).mId;
        } else {
            comment.mThreadStartId = comment.mId;
        }
        if (isAuthor) {
            notify(start.mUserId, user.mId, !post.isAnonymous(), "comment_answers", post.mId,
                    "answered your comment", "answer_in_private_comment");
        } else {
            notify(post.mUserId, user.mId, true, "comment", post.mId, "commented on your post", "comment");
        }
        return commentJson(comment, r);
    }

    private JsonElement createPublicComment(Request r) {
        Post post = visiblePost(r);
        User user = r.mUser;
        Comment comment = newComment(post, user, r.required("comment[content]", "content").trim(), false);
        boolean showAuthor = !(post.isAnonymous() && post.mUserId == user.mId);
        notify(post.mUserId, user.mId, true, "comment", post.mId, "commented on your post", "comment");
        for (JsonElement mention : comment.mEntity.getAsJsonArray("user_mentions")) {
            notify(mention.getAsJsonObject().get("user_id").getAsInt(), user.mId, showAuthor, "mention", post.mId,
                    "mentioned you in a comment", "public_comment_mention");
        }
        return commentJson(comment, r);
    }

    private Comment newComment(Post post, User user, String content, boolean isPrivate) {
        Comment comment = new Comment();
        comment.mId = mStore.nextId();
        comment.mPostId = post.mId;
        comment.mUserId = user.mId;
        comment.mContent = content;
        comment.mCreatedAt = System.currentTimeMillis();
        comment.mPrivate = isPrivate;
        comment.mEntity = entity(content, false);
        mStore.mComments.put(comment.mId, comment);
        return comment;
    }

    private int threadOwner(Comment comment) {
        Comment start = mStore.mComments.get(comment.mThreadStartId);
        return start == null ? 0 : start.mUserId;
    }

    private boolean canSee(Comment comment, Post post, User viewer) {
        return !comment.mPrivate || post.mUserId == viewer.mId || threadOwner(comment) == viewer.mId;
    }

    private Comment commentOf(Request r) {
        Comment comment = mStore.mComments.get(r.pathInt(1));
        Post post = comment == null ? null : mStore.mPosts.get(comment.mPostId);
        if (post == null || mStore.goneAt(r.mUser.mId, post, System.currentTimeMillis()) > 0 || !canSee(comment, post, r.mUser)) {
            throw new ApiError(404, "comment", "is not found");
        }
        return comment;
    }

    private JsonElement createReply(Request r) {
        Comment comment = commentOf(r);
        Post post = mStore.mPosts.get(comment.mPostId);
        Reply reply = new Reply();
        reply.mId = mStore.nextId();
        reply.mCommentId = comment.mId;
        reply.mUserId = r.mUser.mId;
        reply.mContent = r.required("reply[content]", "content").trim();
        reply.mKind = post.isAnonymous() && post.mUserId == r.mUser.mId ? "anonymous" : "common";
        reply.mCreatedAt = System.currentTimeMillis();
        mStore.mReplies.put(reply.mId, reply);
        return replyJson(reply, r);
    }

    private JsonElement replies(Request r) {
        Comment comment = commentOf(r);
        List<Reply> replies = new ArrayList<>();
        for (Reply reply : mStore.mReplies.values()) {
            if (reply.mCommentId == comment.mId) {
                replies.add(reply);
            }
        }
        return page(r, replies, reply -> replyJson(reply, r));
    }

    // ---------------------------------------------------------------- mentions and friends

    /** Users whose nickname starts with q, friends first, without the viewer and blocked users. */
    private JsonElement postMentions(Request r) {
        return page(r, mentionable(r, new LinkedHashSet<>(), usersWhere(u -> true)), u -> userJson(u, r));
    }

    /** The post's author (unless anonymous) and the commenters the viewer can see come first, then everyone else. */
    private JsonElement commentMentions(Request r) {
        Post post = visiblePost(r);
        Set<Integer> first = new LinkedHashSet<>();
        if (!post.isAnonymous()) {
            first.add(post.mUserId);
        }
        for (Comment comment : mStore.mComments.values()) {
            if (comment.mPostId == post.mId && canSee(comment, post, r.mUser)
                    && !(post.isAnonymous() && comment.mUserId == post.mUserId)) {
                first.add(comment.mUserId);
            }
        }
        List<User> participants = new ArrayList<>();
        for (int id : first) {
            participants.add(mStore.mUsers.get(id));
        }
        participants.addAll(usersWhere(u -> !first.contains(u.mId) && mStore.isFriend(u.mId, r.mUser.mId)));
        return page(r, mentionable(r, first, participants), u -> userJson(u, r));
    }

    private List<User> mentionable(Request r, Set<Integer> participants, List<User> candidates) {
        String q = r.query("q") == null ? "" : r.query("q").trim().toLowerCase();
        int viewer = r.mUser.mId;
        List<User> result = new ArrayList<>();
        for (User user : candidates) {
            if (user.mId != viewer && user.mNickname != null && user.mConfirmed && !mStore.blockedEither(viewer, user.mId)
                    && user.mNickname.toLowerCase().startsWith(q)) {
                result.add(user);
            }
        }
        result.sort(Comparator.comparing((User u) -> !participants.contains(u.mId))
                .thenComparing(u -> !mStore.isFriend(u.mId, viewer))
                .thenComparing(u -> u.mNickname.toLowerCase()));
        return result;
    }

    private JsonElement friends(Request r) {
        String q = r.query("q") == null ? "" : r.query("q").trim().toLowerCase();
        List<User> friends = usersWhere(u -> mStore.isFriend(u.mId, r.mUser.mId)
                && (u.mFirstName + " " + u.mLastName + " " + u.mNickname).toLowerCase().contains(q));
        return page(r, friends, u -> userJson(u, r));
    }

    private User other(Request r) {
        User target = user(r.pathInt(1));
        if (target == r.mUser) {
            throw new ApiError(422, "user", "can't be yourself");
        }
        return target;
    }

    private JsonElement requestFriendship(Request r) {
        User target = other(r);
        int me = r.mUser.mId;
        if (mStore.blockedEither(me, target.mId)) {
            throw new ApiError(422, "user", "is blocked");
        }
        if (mStore.isFriend(me, target.mId)) {
            return null;
        }
        if (mStore.mRequests.remove(Store.key(target.mId, me))) {
            mStore.mFriends.add(Store.pair(me, target.mId));
            notify(target.mId, me, true, "connection", 0, "accepted your connection request", null);
        } else if (mStore.mRequests.add(Store.key(me, target.mId))) {
            notify(target.mId, me, true, "connection", 0, "wants to connect with you", null);
        }
        return null;
    }

    private JsonElement approveFriendship(Request r) {
        User target = other(r);
        int me = r.mUser.mId;
        if (!mStore.mRequests.remove(Store.key(target.mId, me))) {
            if (mStore.isFriend(me, target.mId)) {
                return null;
            }
            throw new ApiError(422, "user", "has not asked to connect with you");
        }
        mStore.mFriends.add(Store.pair(me, target.mId));
        notify(target.mId, me, true, "connection", 0, "accepted your connection request", null);
        return null;
    }

    private JsonElement removeFriendship(Request r) {
        User target = user(r.pathInt(1));
        dropFriendship(r.mUser.mId, target.mId);
        return null;
    }

    private void dropFriendship(int a, int b) {
        mStore.mFriends.remove(Store.pair(a, b));
        mStore.mRequests.remove(Store.key(a, b));
        mStore.mRequests.remove(Store.key(b, a));
    }

    private JsonElement block(Request r) {
        User target = other(r);
        mStore.mBlocks.putIfAbsent(Store.key(r.mUser.mId, target.mId), System.currentTimeMillis());
        dropFriendship(r.mUser.mId, target.mId);
        return null;
    }

    private JsonElement unblock(Request r) {
        mStore.mBlocks.remove(Store.key(r.mUser.mId, user(r.pathInt(1)).mId));
        return null;
    }

    // ---------------------------------------------------------------- conversations

    private Conversation conversation(Request r) {
        Conversation conversation = mStore.mConversations.get(r.pathInt(1));
        if (conversation == null || conversation.mUserA != r.mUser.mId && conversation.mUserB != r.mUser.mId) {
            throw new ApiError(404, "conversation", "is not found");
        }
        return conversation;
    }

    /** Conversations with a message the viewer can see, latest first. */
    private JsonElement conversations(Request r) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : mStore.mConversations.values()) {
            if ((conversation.mUserA == r.mUser.mId || conversation.mUserB == r.mUser.mId)
                    && !conversation.visibleTo(r.mUser.mId).isEmpty()) {
                list.add(conversation);
            }
        }
        list.sort(Comparator.comparingLong((Conversation c) -> c.mUpdatedAt).thenComparingInt(c -> c.mId).reversed());
        return page(r, list, c -> conversationJson(c, r));
    }

    /** Returns the existing conversation between the two users, or starts one. */
    private JsonElement createConversation(Request r) {
        int recipientId;
        try {
            recipientId = Integer.parseInt(r.required("conversation[recipient_id]", "recipient_id").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "recipient_id", "is not a number");
        }
        User recipient = mStore.mUsers.get(recipientId);
        int me = r.mUser.mId;
        if (recipient == null) {
            throw new ApiError(422, "recipient_id", "does not exist");
        }
        if (recipientId == me) {
            throw new ApiError(422, "recipient_id", "can't be yourself");
        }
        if (mStore.blockedEither(me, recipientId)) {
            throw new ApiError(422, "recipient_id", "is blocked");
        }
        for (Conversation conversation : mStore.mConversations.values()) {
            if (conversation.other(me) == recipientId && conversation.other(recipientId) == me) {
                return conversationJson(conversation, r);
            }
        }
        Conversation conversation = new Conversation();
        conversation.mId = mStore.nextId();
        conversation.mUserA = me;
        conversation.mUserB = recipientId;
        conversation.mCreatedAt = System.currentTimeMillis();
        conversation.mUpdatedAt = conversation.mCreatedAt;
        mStore.mConversations.put(conversation.mId, conversation);
        return conversationJson(conversation, r);
    }

    /** Page 1 holds the newest 25 messages; reading them marks the conversation read. */
    private JsonElement messages(Request r) {
        Conversation conversation = conversation(r);
        List<Message> messages = conversation.visibleTo(r.mUser.mId);
        messages.sort(Comparator.comparingInt((Message m) -> m.mId).reversed());
        conversation.mUnreadFor.remove(r.mUser.mId);
        return page(r, messages, m -> messageJson(m, r));
    }

    private JsonElement createMessage(Request r) {
        Conversation conversation = conversation(r);
        int me = r.mUser.mId;
        String content = r.field("message[content]") == null ? "" : r.field("message[content]");
        FilePart image = r.mFiles.get("message[image]");
        if (content.trim().isEmpty() && (image == null || image.mBytes.length == 0)) {
            throw new ApiError(422, "content", "can't be blank");
        }
        if (mStore.blockedEither(me, conversation.other(me))) {
            throw new ApiError(422, "recipient", "is blocked, the message can't be sent");
        }
        Message message = new Message();
        message.mId = mStore.nextId();
        message.mConversationId = conversation.mId;
        message.mUserId = me;
        message.mContent = content;
        message.mCreatedAt = System.currentTimeMillis();
        message.mImage = image == null ? null : storeUpload(image);
        conversation.mMessages.add(message);
        conversation.mUpdatedAt = message.mCreatedAt;
        conversation.mUnreadFor.add(conversation.other(me));
        return messageJson(message, r);
    }

    /** Hides the conversation's messages so far from the requester; new messages bring it back. */
    private JsonElement deleteConversation(Request r) {
        Conversation conversation = conversation(r);
        List<Message> messages = conversation.mMessages;
        conversation.mClearedUpTo.put(r.mUser.mId, messages.isEmpty() ? 0 : messages.get(messages.size() - 1).mId);
        conversation.mUnreadFor.remove(r.mUser.mId);
        return null;
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Records what one user did to another, unless it is to themselves or the recipient turned that
     * kind off (setting null: always). showActor false keeps from_user empty (anonymous authors, claims).
     */
    private void notify(int toId, int actorId, boolean showActor, String type, int postId, String message, String setting) {
        User to = mStore.mUsers.get(toId);
        if (to == null || toId == actorId || setting != null && !to.mSettings.getOrDefault(setting, true)) {
            return;
        }
        Notification notification = new Notification();
        notification.mId = mStore.nextId();
        notification.mUserId = toId;
        notification.mType = type;
        notification.mFromUserId = showActor ? actorId : 0;
        notification.mPostId = postId;
        notification.mMessage = message;
        notification.mCreatedAt = System.currentTimeMillis();
        mStore.mNotifications.put(notification.mId, notification);
    }

    private JsonElement notifications(Request r) {
        List<String> types = r.queryAll("type[]");
        List<Notification> list = new ArrayList<>();
        for (Notification notification : mStore.mNotifications.values()) {
            if (notification.mUserId == r.mUser.mId && (types.isEmpty() || types.contains(notification.mType))) {
                list.add(notification);
            }
        }
        list.sort(Comparator.comparingLong((Notification n) -> n.mCreatedAt).thenComparingInt(n -> n.mId).reversed());
        return page(r, list, n -> notificationJson(n, r));
    }

    private JsonElement markNotificationRead(Request r) {
        Notification notification = mStore.mNotifications.get(r.pathInt(1));
        if (notification == null || notification.mUserId != r.mUser.mId) {
            throw new ApiError(404, "notification", "is not found");
        }
        notification.mRead = true;
        return notificationJson(notification, r);
    }

    private JsonElement markAllNotificationsRead(Request r) {
        for (Notification notification : mStore.mNotifications.values()) {
            if (notification.mUserId == r.mUser.mId) {
                notification.mRead = true;
            }
        }
        return null;
    }

    private JsonElement changeSettings(Request r) {
        for (String key : Store.SETTINGS) {
            String value = r.field("notification_settings[" + key + "]");
            if (value != null) {
                r.mUser.mSettings.put(key, Boolean.parseBoolean(value.trim()));
            }
        }
        return settingsJson(r.mUser);
    }

    // ---------------------------------------------------------------- JSON views

    private JsonObject userJson(User user, Request r) {
        User viewer = r.mUser;
        boolean self = viewer == user;
        long now = System.currentTimeMillis();
        JsonArray photos = new JsonArray();
        for (Photo photo : mStore.photosOf(user.mId)) {
            photos.add(photoJson(photo, r));
        }
        JsonElement school = user.mSchool == null ? null : obj("id", user.mSchool.mId, "name", user.mSchool.mName);
        return obj("id", user.mId,
                "email", self ? user.mEmail : null,
                "school_email", self ? user.mSchoolEmail : null,
                "nickname", user.mNickname,
                "first_name", user.mFirstName,
                "last_name", user.mLastName,
                "description", user.mDescription,
                "gender", user.mGender,
                "avatar", user.mAvatar == null ? imageJson(new Image(), r) : imageJson(user.mAvatar, r),
                "created_at", date(user.mCreatedAt),
                "updated_at", date(user.mUpdatedAt),
                "likes_collected", mStore.likesCollected(user),
                "available_anonymous_post_count", self ? mStore.anonAvailable(user, now) : 0,
                "friendship_status", viewer == null ? "none" : mStore.friendshipStatus(viewer.mId, user.mId),
                "enabled", !user.mLocked,
                "has_anon_ban", mStore.hasAnonBan(user),
                "validated", user.mSchool != null,
                "school", school,
                "photos", photos,
                "stud_card_photo", user.mStudCard == null ? null : studCardJson(user.mStudCard, r),
                "time_to_restore_anon", self ? mStore.timeToRestoreAnon(user, now) : 0,
                "unread_conversations_count", self ? mStore.unreadConversations(user) : 0,
                "unread_notifications_count", self ? mStore.unreadNotifications(user) : 0);
    }

    private JsonObject postJson(Post post, Request r) {
        int viewer = r.mUser == null ? 0 : r.mUser.mId;
        List<Comment> comments = commentsWhere(c -> c.mPostId == post.mId);
        boolean commented = false;
        for (Comment comment : comments) {
            commented |= comment.mUserId == viewer;
        }
        Vote myVote = post.mVotes.get(viewer);
        return obj("id", post.mId,
                "content", post.mContent,
                "latitude", post.mLatitude,
                "longitude", post.mLongitude,
                "range", post.mRange,
                "lifetime", post.mLifetime,
                "created_at", date(post.mCreatedAt),
                "address", null,
                "kind", post.mKind,
                "visibility", post.mVisibility,
                "gender", post.mGender,
                "comments_kind", post.mCommentsKind,
                "avatar", post.mImage == null ? null : imageJson(post.mImage, r),
                "likes", post.count("like"),
                "dislikes", post.count("dislike"),
                "user", userJson(mStore.mUsers.get(post.mUserId), r),
                "comments_count", comments.size(),
                "commented_by_you", commented,
                "my_vote", myVote == null ? null : myVote.mKind,
                "youtube_video_id", post.mYoutubeVideoId,
                "entity", post.mEntity);
    }

    private JsonObject commentJson(Comment comment, Request r) {
        int replies = 0;
        for (Reply reply : mStore.mReplies.values()) {
            replies += reply.mCommentId == comment.mId ? 1 : 0;
        }
        return obj("id", comment.mId,
                "post_id", comment.mPostId,
                "user", userJson(mStore.mUsers.get(comment.mUserId), r),
                "content", comment.mContent,
                "created_at", date(comment.mCreatedAt),
                "parent_id", comment.mParentId,
                "thread_start_id", comment.mThreadStartId,
                "replies_count", replies,
                "entity", comment.mEntity);
    }

    private JsonObject replyJson(Reply reply, Request r) {
        return obj("id", reply.mId, "comment_id", reply.mCommentId, "user", userJson(mStore.mUsers.get(reply.mUserId), r),
                "content", reply.mContent, "kind", reply.mKind, "created_at", date(reply.mCreatedAt));
    }

    private JsonObject conversationJson(Conversation conversation, Request r) {
        List<Message> visible = conversation.visibleTo(r.mUser.mId);
        return obj("id", conversation.mId,
                "interlocutor", userJson(mStore.mUsers.get(conversation.other(r.mUser.mId)), r),
                "created_at", date(conversation.mCreatedAt),
                "updated_at", date(conversation.mUpdatedAt),
                "unread", conversation.mUnreadFor.contains(r.mUser.mId),
                "last_message", visible.isEmpty() ? null : messageJson(visible.get(visible.size() - 1), r));
    }

    private JsonObject messageJson(Message message, Request r) {
        return obj("id", message.mId, "conversation_id", message.mConversationId, "user_id", message.mUserId,
                "content", message.mContent, "created_at", date(message.mCreatedAt),
                "image", message.mImage == null ? null : imageJson(message.mImage, r));
    }

    private JsonObject notificationJson(Notification notification, Request r) {
        User from = mStore.mUsers.get(notification.mFromUserId);
        return obj("id", notification.mId,
                "notification_type", notification.mType,
                "post_id", notification.mPostId,
                "message", notification.mMessage,
                "from_user", from == null ? null : userJson(from, r),
                "created_at", date(notification.mCreatedAt),
                "status", notification.mRead ? "read" : "unread");
    }

    private static JsonObject settingsJson(User user) {
        JsonObject settings = new JsonObject();
        for (String key : Store.SETTINGS) {
            settings.addProperty(key, user.mSettings.getOrDefault(key, true));
        }
        return settings;
    }

    private JsonObject photoJson(Photo photo, Request r) {
        return obj("id", photo.mId, "avatar", imageJson(photo.mImage, r));
    }

    private JsonObject studCardJson(StudCard card, Request r) {
        return obj("id", card.mId, "created_at", date(card.mCreatedAt), "status", card.mStatus, "avatar", imageJson(card.mImage, r));
    }

    /** Uploads are served from this server at an absolute URL built from the request's host. */
    private static JsonObject imageJson(Image image, Request r) {
        String url = image.mUploadId > 0
                ? r.baseUrl() + "/uploads/" + image.mUploadId + "." + ("jpeg".equals(image.mFileType) ? "jpg" : image.mFileType)
                : image.mUrl;
        return obj("medium", url, "original", url, "file_type", image.mFileType, "original_file_size", image.mSize);
    }

    private static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    /** A JSON object from name/value pairs (String, Number, Boolean, JsonElement or null). */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value == null ? JsonNull.INSTANCE
                    : value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value)
                    : new JsonPrimitive(value.toString()));
        }
        return object;
    }

    /** {"data":[...],"current_page":N,"total_pages":M}, 25 a page, total_pages at least 1. */
    private static <T> JsonObject page(Request r, List<T> items, Function<T, JsonElement> view) {
        int page = r.page();
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            data.add(view.apply(items.get(i)));
        }
        return obj("data", data, "current_page", page, "total_pages", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    /** The whole list as one page (lists the app asks for without a page). */
    private static <T> JsonObject all(List<T> items, Function<T, JsonElement> view) {
        JsonArray data = new JsonArray();
        for (T item : items) {
            data.add(view.apply(item));
        }
        return obj("data", data, "current_page", 1, "total_pages", 1);
    }

    // ---------------------------------------------------------------- helpers

    private User newUser() {
        User user = new User();
        user.mId = mStore.nextId();
        user.mCreatedAt = System.currentTimeMillis();
        user.mUpdatedAt = user.mCreatedAt;
        for (String key : Store.SETTINGS) {
            user.mSettings.put(key, true);
        }
        mStore.mUsers.put(user.mId, user);
        return user;
    }

    private String newSession(User user) {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        mStore.mSessions.put(token.toString(), user.mId);
        return token.toString();
    }

    /** Makes a random code for the email; with no mail here, it goes to the log and to getLastCode. */
    private String sendCode(String email, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        if (!"recovery".equals(purpose)) {
            mStore.mConfirmationCodes.put(email.toLowerCase(), code);
        }
        mStore.mLastCodes.put(email.toLowerCase(), code);
        System.out.println(purpose + " code for " + email + ": " + code);
        return code;
    }

    private void checkNewEmail(String email, String key, User self) {
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(422, key, "is invalid");
        }
        User owner = mStore.userByEmail(email);
        Integer pendingFor = mStore.mPendingEmails.get(email.toLowerCase());
        if (owner != null && owner != self || pendingFor != null && (self == null || pendingFor != self.mId)) {
            throw new ApiError(422, key, "has already been taken");
        }
    }

    private static void checkPassword(String password, String confirmation) {
        if (password.length() < MIN_PASSWORD_LENGTH) {
            throw new ApiError(422, "password", "is too short (minimum is " + MIN_PASSWORD_LENGTH + " characters)");
        }
        if (confirmation != null && !confirmation.equals(password)) {
            throw new ApiError(422, "password_confirmation", "doesn't match Password");
        }
    }

    private void checkNickname(String nickname, User self) {
        if (nickname.isEmpty()) {
            throw new ApiError(422, "nickname", "can't be blank");
        }
        if (!NICKNAME.matcher(nickname).matches()) {
            throw new ApiError(422, "nickname", "may only have 1 to 30 letters, digits, _ and -");
        }
        User owner = mStore.userByNickname(nickname);
        if (owner != null && owner != self) {
            throw new ApiError(422, "nickname", "has already been taken");
        }
    }

    private static String gender(String value) {
        return blank(value) ? null : oneOf(value, "gender", null, "male", "female");
    }

    /** The value (lowercase) if it is the default or one of the others, the default when absent, else 422. */
    private static String oneOf(String value, String key, String fallback, String... others) {
        if (blank(value) && fallback != null) {
            return fallback;
        }
        String lower = value == null ? "" : value.trim().toLowerCase();
        List<String> allowed = new ArrayList<>(Arrays.asList(others));
        if (fallback != null) {
            allowed.add(0, fallback);
        }
        for (String candidate : allowed) {
            if (candidate.equals(lower)) {
                return candidate;
            }
        }
        throw new ApiError(422, key, blank(value) ? "can't be blank" : "is not one of " + String.join(", ", allowed));
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Double number(String value) {
        try {
            return blank(value) ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A decimal form field; empty means none (a post without a location). */
    private static Double coordinate(String value, String key) {
        if (blank(value)) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, key, "is not a number");
        }
    }

    private User user(int id) {
        User user = mStore.mUsers.get(id);
        if (user == null) {
            throw new ApiError(404, "user", "is not found");
        }
        return user;
    }

    private List<User> usersWhere(java.util.function.Predicate<User> test) {
        List<User> users = new ArrayList<>();
        for (User user : mStore.mUsers.values()) {
            if (test.test(user)) {
                users.add(user);
            }
        }
        return users;
    }

    private List<Comment> commentsWhere(java.util.function.Predicate<Comment> test) {
        List<Comment> comments = new ArrayList<>();
        for (Comment comment : mStore.mComments.values()) {
            if (test.test(comment)) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /** The post of path group 1, or 404 when it is deleted, expired or otherwise gone for the viewer. */
    private Post visiblePost(Request r) {
        Post post = mStore.mPosts.get(r.pathInt(1));
        if (post == null || mStore.goneAt(r.mUser.mId, post, System.currentTimeMillis()) > 0) {
            throw new ApiError(404, "post", "is not found or has expired");
        }
        return post;
    }

    /**
     * Mentions of known nicknames (`@name`, end index inclusive) and, for posts, hashtags (`#tag`,
     * end exclusive). Post indices count code points; comment indices are UTF-16 offsets.
     */
    private JsonObject entity(String content, boolean isPost) {
        JsonArray mentions = new JsonArray();
        JsonArray hashtags = new JsonArray();
        Matcher mention = MENTION.matcher(content);
        while (mention.find()) {
            User user = mStore.userByNickname(mention.group(1));
            if (user != null) {
                mentions.add(obj("user_id", user.mId, "indices",
                        indices(content, mention.start(), mention.end() - 1, isPost)));
            }
        }
        Matcher hashtag = HASHTAG.matcher(content);
        while (isPost && hashtag.find()) {
            hashtags.add(obj("hashtag", hashtag.group(1), "indices", indices(content, hashtag.start(), hashtag.end(), true)));
        }
        return obj("user_mentions", mentions, "hashtags", hashtags);
    }

    private static JsonArray indices(String content, int start, int end, boolean codePoints) {
        JsonArray indices = new JsonArray();
        indices.add(codePoints ? content.codePointCount(0, start) : start);
        indices.add(codePoints ? content.codePointCount(0, end) : end);
        return indices;
    }

    private Image storeUpload(FilePart file) {
        Image image = new Image();
        image.mUploadId = mStore.nextId();
        image.mFileType = fileType(file.mBytes);
        image.mSize = file.mBytes.length;
        mStore.mUploads.put(image.mUploadId, file.mBytes);
        return image;
    }

    /** An image kept at an outside URL; its type comes from the extension. */
    private static Image externalImage(String url) {
        Image image = new Image();
        image.mUrl = url;
        String path = url.toLowerCase().replaceAll("[?#].*$", "");
        image.mFileType = path.endsWith(".gif") ? "gif" : path.endsWith(".png") ? "png" : "jpeg";
        return image;
    }

    /** The client sends every file as image/jpeg, so the type is read from the bytes. */
    private static String fileType(byte[] bytes) {
        if (bytes.length >= 4 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8') {
            return "gif";
        }
        if (bytes.length >= 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return "png";
        }
        return "jpeg";
    }

    private void serveUpload(HttpExchange exchange, int id) throws IOException {
        byte[] bytes;
        synchronized (mStore) {
            bytes = mStore.mUploads.get(id);
        }
        if (bytes == null) {
            throw new ApiError(404, "upload", "is not found");
        }
        Request.send(exchange, 200, "image/" + fileType(bytes), bytes);
    }
}
