/*
 * Robolectric tests of the main feed screen. Each test seeds accounts and posts through the API
 * managers against the test server, then drives the dashboard's Recent tab as a signed-in user or
 * as a guest. Each test posts and opens the feed at its own latitude through startFeed, so the
 * counts checked by loaded only see that test's located posts. loaded waits until the Recent
 * page's adapter holds the expected number of located posts. row, item and text then force a
 * layout of the RecyclerView to find and read a post's row. signIn switches the one current
 * session, which both the API calls and the UI act as, so tests sign the viewer back in before
 * tapping.
 */
package com.bramelix.bramelix.ui.fragment;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.*;
import android.text.style.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.*;
import com.bramelix.bramelix.api.model.*;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.*;
import com.bramelix.bramelix.utils.FeedFilterStateUtil;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewDashboardFragmentTest extends ScreenTestBase {

    /**
     * Builds a new manager on each call, so requests go out as whoever is signed in at that
     * moment.
     */
    public static PostsNetworkManager api() {
        return new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    static Post post(String email, String content, double lat, String kind, String image, String video) throws Throwable {
        // Signs in as the author first, so the author's session stays current afterwards and
        // callers sign the viewer in again.
        signIn(email);
        // Longitude is always "20.0", the same as the fix locate delivers, so only the latitude
        // separates one test's posts from another's.
        return api().createPost(content, String.valueOf(lat), "20.0", kind, "overall", "common", "public_comments", 25, image, false, video);
    }

    static Post post(String email, String content, double lat) throws Throwable {
        return post(email, content, lat, "regular", null, null);
    }

    static String nickname() throws Throwable {
        return new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())).getProfile().getNickname();
    }

    /** Location allowed, on, and known, as GeolocationActivity needs it. */
    static void locate(double lat) {
        // Grants the permission, turns on high-accuracy location mode, enables the GPS provider
        // and delivers a GPS fix stamped with the current time.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(20.0);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** The feed with a 25-mile range, so that located posts of other tests stay out. */
    static MainMenuActivity startFeed(double lat) {
        // Written before the activity opens, so the feed starts with this range.
        FeedFilterStateUtil.setRangeFilterValue(2);
        locate(lat);
        return open(MainMenuActivity.class, new Intent());
    }

    /** The Recent tab, once it lists count posts with a location (other tests leave posts without one, shown everywhere). */
    static NewFeedPageFragment loaded(Activity activity, int count) {
        NewDashboardFragment dashboard = (NewDashboardFragment) ((MainMenuActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
        NewFeedPageFragment[] page = new NewFeedPageFragment[1];
        // The tag is the one FragmentPagerAdapter gives page 1. The one-slot array lets the lambda
        // hand the found page back, and posts with latitude 0 are left out of the count.
        waitUntil(() -> (page[0] = (NewFeedPageFragment) dashboard.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1")) != null
                && page[0].getAdapter().getPosts() != null && page[0].getAdapter().getPosts().stream().filter(post -> post.getLatitude() != 0).count() == count);
        return page[0];
    }

    static Post shown(NewFeedPageFragment page, String content) {
        // get() throws NoSuchElementException when no shown post has this exact content.
        return page.getAdapter().getPosts().stream().filter(post -> content.equals(post.getContent())).findFirst().get();
    }

    static View item(RecyclerView list, int position) {
        // An exact 1080 by 5000 measure and layout makes the list lay out its children now.
        // findViewByPosition returns null for any position outside that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static View row(NewFeedPageFragment page, String content) {
        // Lays the list out again for each adapter position and compares the content text. It
        // throws AssertionError with the content when no row matches.
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            if (text(item(page.getPostsRecyclerView(), i), R.id.tv_content).equals(content)) {
                return item(page.getPostsRecyclerView(), i);
            }
        }
        throw new AssertionError(content);
    }

    static String text(View view, int id) {
        // The condition holds at once, so the text is read only after one pass through waitUntil.
        waitUntil(() -> true);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void pick(int item) {
        waitUntil(() -> true);
        // The index is a row of the latest alert dialog's item list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The list of the latest popup window, if it is a shown list. */
    public static ListView popupList() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popup = window == null || !window.isShowing() ? null : window.getContentView();
        // The popup content may be a wrapper view whose first child is the list, so one level is
        // unwrapped.
        popup = popup instanceof ViewGroup && !(popup instanceof ListView) ? ((ViewGroup) popup).getChildAt(0) : popup;
        return popup instanceof ListView ? (ListView) popup : null;
    }

    static Intent started(Activity activity, Class<?> screen) {
        // Takes the next started activity off the shadow's queue, so a second call sees the one
        // after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The filter items live on the dashboard's toolbar, which belongs to the page's parent
     * fragment.
     */
    static void filter(NewFeedPageFragment page, int item) {
        ((android.support.v7.widget.Toolbar) page.getParentFragment().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void signedInFeedListsAndStoresNearPostsPagesOnScrollAndAsksForLocation() throws Throwable {
        String author = createAccount("Author");
        // Twenty-six posts are one more than the first page of 25 that loaded waits for.
        for (int i = 0; i < 26; i++) {
            post(author, "post " + i, 10.0);
        }
        // Posted at 12.0, outside the 10.0 feed's range, so it is never among the counted posts.
        post(author, "far away", 12.0);
        signIn(createAccount("Viewer"));
        NewFeedPageFragment recent = loaded(startFeed(10.0), 25);
        // Scrolling to the 25th row and laying it out binds the end of the first page, which
        // should bring in the 26th post.
        recent.getPostsRecyclerView().scrollToPosition(24);
        item(recent.getPostsRecyclerView(), 24);
        loaded(recent.getActivity(), 26);
        // Passes once every post shown in the adapter is also among the stored regular, overall
        // posts.
        waitUntil(() -> new PostDBManager(recent.getContext()).getPosts(null, PostKind.REGULAR, PostVisibility.OVERALL, null).containsAll(recent.getAdapter().getPosts()));

        // With location switched off, the pause and resume pair makes the page check location
        // again and show the settings prompt.
        Settings.Secure.putInt(recent.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        recent.onPause();
        recent.onResume();
        View message = recent.getView().findViewById(R.id.no_geolocation_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        message.findViewById(R.id.btn_open_settings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(recent.getActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void guestSeesPublicPostsAndIsAskedToRegisterOnAction() throws Throwable {
        post(createAccount("Public"), "for everyone", 13.0);
        // Dropping the session makes the feed load as a guest.
        ApplicationState.getCurrentSession().removeSession();
        MainMenuActivity activity = startFeed(13.0);
        row(loaded(activity, 1), "for everyone").findViewById(R.id.ib_like).performClick();
        waitDialog(str(R.string.to_access_you_must_register));
    }

    @Test
    public void filtersReloadTheTabsAndChangeTheTitle() throws Throwable {
        ProfileNetworkManager profile = new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
        // Ann and Bob are registered directly with these emails and confirmed with the code the
        // test server recorded for each one.
        for (String email : new String[]{"ann@feed.edu", "bob@feed.edu"}) {
            profile.registerNewProfile(email, "password1", "password1", "1990-01-01", "male", email.substring(0, 3) + "Feed");
            profile.confirmProfile(email, sServer.getLastCode(email));
        }
        String author = createAccount("Mixed");
        post(author, "open post", 14.0);
        post(author, "secret post", 14.0, "anonymous", null, null);
        post(author, "a bit away", 14.2);
        post("bob@feed.edu", "for classmates", 14.0);
        signIn(createAccount("Filterer"));
        MainMenuActivity activity = startFeed(14.0);
        NewFeedPageFragment recent = loaded(activity, 4);
        // For Filterer the classmates filter only brings up the change-email dialog.
        filter(recent, R.id.menu_classmates);
        waitDialog(str(R.string.change_email_message));
        filter(recent, R.id.menu_anonymous);
        // The anonymous filter leaves only "secret post" and retitles the toolbar.
        row(loaded(activity, 1), "secret post");
        assertEquals(str(R.string.dashboard_title_anonymous), text(recent.getParentFragment().getView(), R.id.tv_toolbar_title));
        // A second tap on the same item switches the anonymous filter off, so all 4 located posts
        // return.
        filter(recent, R.id.menu_anonymous);
        loaded(activity, 4);
        filter(recent, R.id.menu_range);
        // After the third range choice the count falls from 4 to 3. "a bit away" at 14.2 is the
        // only post not at 14.0.
        pick(3);
        loaded(activity, 3);

        signIn("ann@feed.edu");
        MainMenuActivity student = startFeed(14.0);
        NewFeedPageFragment classmates = loaded(student, 4);
        // The classmates filter is tapped only after the dashboard has loaded its current user.
        waitUntil(() -> ((NewDashboardFragment) classmates.getParentFragment()).getCurrentUser() != null);
        filter(classmates, R.id.menu_classmates);
        // For Ann the classmates filter leaves only Bob's post.
        row(loaded(student, 1), "for classmates");
        assertEquals(str(R.string.dashboard_title_classmates), text(classmates.getParentFragment().getView(), R.id.tv_toolbar_title));
    }

    @Test
    public void likeDislikeAndUndoAreCountedAndKeptAndAGonePostIsRemoved() throws Throwable {
        String author = createAccount("Voted");
        Post post = post(author, "vote on me", 16.0);
        String voter = createAccount("Voter");
        signIn(voter);
        MainMenuActivity activity = startFeed(16.0);
        NewFeedPageFragment recent = loaded(activity, 1);
        // While the like request runs, dislike is disabled. The like button coming back enabled
        // shows that the request has finished.
        row(recent, "vote on me").findViewById(R.id.ib_like).performClick();
        assertEquals("1", text(row(recent, "vote on me"), R.id.tv_likes_dislikes_count));
        assertFalse(row(recent, "vote on me").findViewById(R.id.ib_dislike).isEnabled());
        waitUntil(() -> row(recent, "vote on me").findViewById(R.id.ib_like).isEnabled());
        // The vote is kept in the local database as well as shown.
        assertEquals(1, new PostDBManager(activity).getPostById(post.getId()).getLikes());
        // After a reload from the server the like button is still selected and the count is still
        // 1.
        recent.reloadPosts();
        waitUntil(() -> row(recent, "vote on me").findViewById(R.id.ib_like).isSelected());
        assertEquals("1", text(row(recent, "vote on me"), R.id.tv_likes_dislikes_count));
        // Tapping like again takes the like back, then dislike is cast. Each tap waits for the
        // buttons to be enabled again before the next one.
        for (int button : new int[]{R.id.ib_like, R.id.ib_dislike}) {
            row(recent, "vote on me").findViewById(button).performClick();
            waitUntil(() -> row(recent, "vote on me").findViewById(R.id.ib_dislike).isEnabled());
        }
        assertEquals("-1", text(row(recent, "vote on me"), R.id.tv_likes_dislikes_count));
        Post voted = api().getPostById(post.getId());
        assertEquals(0, voted.getLikes());
        assertEquals(1, voted.getDislikes());
        // The post must now report a lifetime of 86400 less 1800 seconds.
        assertEquals(86400 - 1800, voted.getLifetime());

        // The author deletes the post through the API, and the voter then taps dislike on the row
        // that is still shown.
        signIn(author);
        api().deletePost(post.getId());
        signIn(voter);
        row(recent, "vote on me").findViewById(R.id.ib_dislike).performClick();
        clickOk(str(R.string.post_deleted_alert_message));
        // After the deleted-post alert is confirmed, the row leaves the list.
        loaded(activity, 0);
    }

    @Test
    public void voteAndReportWorkOnATurkishDevice() throws Throwable {
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Post post = post(createAccount("Yazar"), "oy ver", 21.0);
            signIn(createAccount("Okur"));
            MainMenuActivity activity = startFeed(21.0);
            NewFeedPageFragment recent = loaded(activity, 1);
            row(recent, "oy ver").findViewById(R.id.ib_like).performClick();
            waitUntil(() -> row(recent, "oy ver").findViewById(R.id.ib_like).isEnabled());
            assertEquals(1, api().getPostById(post.getId()).getLikes());
            row(recent, "oy ver").findViewById(R.id.ib_flag).performClick();
            // The dialog row picked is the one at the enum constant's ordinal.
            pick(ClaimKind.ILLEGAL_ACTIVITY.ordinal());
            waitDialog(str(R.string.post_claimed_message));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void reportedPostLeavesTheList() throws Throwable {
        post(createAccount("Rude"), "rude words", 17.0);
        signIn(createAccount("Judge"));
        MainMenuActivity activity = startFeed(17.0);
        NewFeedPageFragment recent = loaded(activity, 1);
        row(recent, "rude words").findViewById(R.id.ib_flag).performClick();
        // After the third claim choice the post leaves the list, and it stays gone after a reload.
        pick(2);
        loaded(activity, 0);
        waitDialog(str(R.string.post_claimed_message));
        recent.reloadPosts();
        loaded(activity, 0);
    }

    @Test
    public void ownPostIsDeletedAfterConfirmation() throws Throwable {
        post(createAccount("Deleter"), "regret this", 18.0);
        // No viewer signs in, so the feed opens as Deleter, whom post left signed in.
        MainMenuActivity activity = startFeed(18.0);
        row(loaded(activity, 1), "regret this").findViewById(R.id.ib_more).performClick();
        // The first item of the row's popup menu asks for deletion.
        shadowOf(popupList()).performItemClick(0);
        clickOk(str(R.string.delete_post_question));
        loaded(activity, 0);
    }

    @Test
    public void authorSeesLikersAndOpensALikersProfile() throws Throwable {
        String me = createAccount("Liked");
        Post post = post(me, "like me", 19.0);
        // Each of the 26 fans signs in and likes the post, one more than a page of likers.
        for (int i = 0; i < 26; i++) {
            signIn(createAccount("Fan"));
            api().votePost(post.getId(), VoteKind.LIKE);
        }
        // The id of the last fan to vote, who is still signed in.
        int fan = ApplicationState.getCurrentSession().getUserId();
        signIn(me);
        MainMenuActivity activity = startFeed(19.0);
        row(loaded(activity, 1), "like me").findViewById(R.id.tv_likes_dislikes_count).performClick();
        LikersActivity likers = open(LikersActivity.class, started(activity, LikersActivity.class));
        RecyclerView list = (RecyclerView) likers.findViewById(R.id.rv_likers);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        item(list, 0).performClick();
        // The first row of the likers list is the last fan to vote.
        assertEquals(fan, started(likers, ProfileActivity.class).getIntExtra("userId", 0));
        // Laying out position 24 reaches the end of the first page of likers and loads the 26th.
        list.scrollToPosition(24);
        item(list, 24);
        waitUntil(() -> list.getAdapter().getItemCount() >= 26);
        waitUntil(() -> true);
        // Checked after one more wait pass so that the exact total of 26 is confirmed, not only a
        // lower bound.
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void mediaOpenFullScreenAndAuthorsAndMentionsOpenProfiles() throws Throwable {
        signIn(createAccount("Named"));
        int named = ApplicationState.getCurrentSession().getUserId();
        // The mention is the first user's own nickname, so tapping it should open that user's
        // profile.
        String mention = "@" + nickname();
        String author = createAccount("Shower");
        Post photo = post(author, "a photo by " + mention, 20.0, "regular", "http://127.0.0.1:1/cat.jpg", null);
        // The video post carries a thumbnail URL and a video id. Tapping its image opens the web
        // view with a watch URL built from that id.
        post(author, "a video", 20.0, "regular", "https://img.youtube.com/vi/abcdefghijk/0.jpg", "abcdefghijk");
        post(author, "hidden one", 20.0, "anonymous", null, null);
        signIn(createAccount("Watcher"));
        MainMenuActivity activity = startFeed(20.0);
        NewFeedPageFragment recent = loaded(activity, 3);
        row(recent, "a video").findViewById(R.id.iv_post_photo).performClick();
        Intent video = started(activity, WebViewActivity.class);
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk",
                shadowOf((WebView) open(WebViewActivity.class, video).findViewById(R.id.wv_video)).getLastLoadedUrl());
        View row = row(recent, "a photo by " + mention);
        row.findViewById(R.id.iv_post_photo).performClick();
        open(FullScreenPhotoActivity.class, started(activity, FullScreenPhotoActivity.class));

        row.findViewById(R.id.rl_post_author_header).performClick();
        assertEquals(photo.getUser().getId(), started(activity, ProfileActivity.class).getIntExtra("userId", 0));
        Spanned content = (Spanned) ((TextView) row.findViewById(R.id.tv_content)).getText();
        // The first clickable span in the content must cover exactly the mention text.
        ClickableSpan span = content.getSpans(0, content.length(), ClickableSpan.class)[0];
        assertEquals(mention, content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());
        span.onClick(row);
        assertEquals(named, started(activity, ProfileActivity.class).getIntExtra("userId", 0));
        row(recent, "hidden one").findViewById(R.id.rl_post_author_header).performClick();
        // Tapping the header of the anonymous post starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
