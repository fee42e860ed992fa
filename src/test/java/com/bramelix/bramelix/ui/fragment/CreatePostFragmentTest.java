/*
 * Tests CreatePostActivity from opening to posting, using feed and dialog helpers imported from
 * NewDashboardFragmentTest. Each test places the device at its own latitude, 30 to 35, through
 * open(double, Intent), which also dismisses the first-visit legend. The tests cover the send
 * button's enabling and the chosen settings reaching the server, and a post hidden by feed filters
 * being explained. They also cover the kept draft, the anonymous quota, a cropped gallery image
 * and mention completion. Link previews come from a local HTTP server, and a YouTube-style link
 * opens WebViewActivity.
 */
package com.bramelix.bramelix.ui.fragment;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.UserNetworkManager;
import com.bramelix.bramelix.api.model.*;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.*;
import com.bramelix.bramelix.utils.FeedFilterStateUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.*;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;

import static com.bramelix.bramelix.ui.fragment.NewDashboardFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CreatePostFragmentTest extends ScreenTestBase {

    /**
     * The location is set before opening so the activity sees it at start; the legend only shows
     * on a first visit, so it is dismissed only if showing.
     */
    static CreatePostActivity open(double lat, Intent intent) {
        locate(lat);
        CreatePostActivity activity = open(CreatePostActivity.class, intent);
        // The legend shown on the first visit is dismissed, as a user does.
        Dialog legend = ShadowDialog.getLatestDialog();
        if (legend != null && legend.isShowing()) {
            legend.findViewById(R.id.btn_ok).performClick();
            waitUntil(() -> true);
        }
        return activity;
    }

    static EditText message(Activity activity) {
        return (EditText) activity.findViewById(R.id.et_message);
    }

    @Test
    public void postWithItsSettingsReachesTheFeedAndAHiddenOneIsExplained() throws Throwable {
        signIn(createAccount("Writer"));
        // The anonymous filter starts on; the new post stays hidden in the recent feed until
        // filter() toggles that item below.
        FeedFilterStateUtil.setAnonymousFilterValue(true);
        locate(30.0);
        ActivityController<MainMenuActivity> feed = Robolectric.buildActivity(MainMenuActivity.class).setup();
        NewFeedPageFragment recent = loaded(feed.get(), 0);
        feed.get().findViewById(R.id.fab_create_new_post).performClick();
        // The feed is paused and stopped while the post screen is in front, then restarted and
        // resumed after, as returning to it does.
        feed.pause().stop();
        CreatePostActivity activity = open(30.0, started(feed.get(), CreatePostActivity.class));
        View send = activity.findViewById(R.id.btn_post);
        assertFalse(send.isEnabled());
        // Typing and then clearing leaves send disabled: only non-empty text enables it.
        message(activity).setText("x");
        message(activity).setText("");
        assertFalse(send.isEnabled());
        message(activity).setText("my first post");
        // Each pair is a button and the dialog item then picked: comment kind 0, gender 1 and
        // radius 2, which the checks below show as public_comments, male and a range of about
        // 40.2.
        int[][] choices = {{R.id.ib_comment_kind, 0}, {R.id.ib_gender, 1}, {R.id.ib_radius, 2}};
        for (int[] choice : choices) {
            activity.findViewById(choice[0]).performClick();
            pick(choice[1]);
        }
        // Visibility cannot be changed here: tapping it only shows an alert.
        activity.findViewById(R.id.ib_post_visibility).performClick();
        waitDialog(str(R.string.cant_change_post_visibility_alert));
        send.performClick();
        waitUntil(activity::isFinishing);

        feed.restart().resume();
        String hidden = str(R.string.not_post_visible_filters_reason_message);
        waitUntil(() -> {
            // Each poll advances the main looper by 600 ms so delayed feed work runs, until the
            // recent page shows the hidden-post reason string.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return shows(recent.getView(), hidden);
        });
        filter(recent, R.id.menu_anonymous);
        Post post = shown(loaded(feed.get(), 1), "my first post");
        assertEquals("my first post", post.getContent());
        assertEquals("public_comments", post.getCommentsKind());
        assertEquals("male", post.getGender());
        assertEquals(40.2, post.getRange(), 0.1);
    }

    @Test
    public void draftIsKept() throws Throwable {
        signIn(createAccount("Drafter"));
        CreatePostActivity first = open(31.0, new Intent());
        message(first).setText("half written");
        // The post-kind toggle is selected before closing, so the second open must restore both
        // the text and that selected state, which also leaves send enabled.
        first.findViewById(R.id.ib_post_kind).performClick();
        closeScreens();
        CreatePostActivity second = open(31.0, new Intent());
        assertEquals("half written", message(second).getText().toString());
        assertTrue(second.findViewById(R.id.ib_post_kind).isSelected());
        assertTrue(second.findViewById(R.id.btn_post).isEnabled());
    }

    @Test
    public void lastAnonymousPostIsAnnouncedAndUsesUpTheQuota() throws Throwable {
        String me = createAccount("Whisper");
        // Two anonymous posts go through the helper first; the third, made in the UI, uses up the
        // quota, and its announcing dialog must be confirmed.
        post(me, "one", 32.0, "anonymous", null, null);
        post(me, "two", 32.0, "anonymous", null, null);
        CreatePostActivity activity = open(32.0, new Intent());
        activity.findViewById(R.id.ib_post_kind).performClick();
        activity.findViewById(R.id.ib_radius).performClick();
        pick(3);
        message(activity).setText("three");
        ImageView photo = (ImageView) activity.findViewById(R.id.iv_photo);
        // Waits for the author photo to show the anonymous male drawable, so the kind toggle has
        // taken effect.
        waitUntil(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.ic_anonymous_male);
        int id = ApplicationState.getCurrentSession().getUserId();
        UserDBManager users = new UserDBManager(activity);
        // Waiting for the stored user ensures the count read after posting comes from a present
        // row.
        waitUntil(() -> users.getUser(id) != null);
        activity.findViewById(R.id.btn_post).performClick();
        clickOk(str(R.string.last_anon_post_msg));
        waitUntil(activity::isFinishing);
        assertEquals(0, users.getUser(id).getAvailableAnonymousPostCount());
        User user = new UserNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(activity)).getUserById(id);
        assertEquals(0, user.getAvailableAnonymousPostCount());
        // The restore time must exceed 23 hours: 23 × 3,600,000 = 82,800,000 ms.
        assertTrue(user.getTimeToRestoreAnon() > 23 * 3600000L);
    }

    @Test
    public void galleryImageIsCroppedAndPosted() throws Throwable {
        signIn(createAccount("Painter"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The source is a 40 by 30 PNG, while the posted avatar's file type is checked as jpeg.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CreatePostActivity activity = open(33.0, new Intent());
        activity.findViewById(R.id.ib_radius).performClick();
        pick(3);
        activity.findViewById(R.id.ib_select_image).performClick();
        pick(1);
        Intent cropIntent = started(activity, CropActivity.class);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        // CropActivity's first started intent is the pick; answering it with the file's uri makes
        // it start CropImageActivity, which peek waits for without taking it from the queue.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent cutIntent = started(crop, CropImageActivity.class);
        CropImageActivity cut = Robolectric.buildActivity(CropImageActivity.class, cutIntent).setup().get();
        waitUntil(cut::isFinishing);
        // The cropper's result goes to CropActivity, and CropActivity's result to the post screen;
        // only then is send enabled.
        shadowOf(crop).receiveResult(cutIntent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil(() -> activity.findViewById(R.id.btn_post).isEnabled());
        activity.findViewById(R.id.btn_post).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("jpeg", shown(loaded(startFeed(33.0), 1), "").getAvatar().getFileType());
    }

    @Test
    public void mentionSuggestionsCompleteTheNickname() throws Throwable {
        signIn(createAccount("Quokka"));
        // The nickname is read while Quokka is signed in; then Caller signs in and types "@" plus
        // its first five characters.
        String nick = nickname();
        signIn(createAccount("Caller"));
        EditText message = message(open(34.0, new Intent()));
        message.setText("hi @" + nick.substring(0, 5));
        waitUntil(() -> popupList() != null);
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the suggestion whose nickname matches exactly is clicked; the completion
            // replaces the partial text and adds a space.
            if (((User) list.getAdapter().getItem(i)).getNickname().equals(nick)) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertEquals("hi @" + nick + " ", message.getText().toString());
    }

    @Test
    public void linkGetsItsPreviewAndAYoutubePreviewOpensTheVideo() throws Throwable {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            // Paths ending in "g", such as /pic.png, get the fixed image body as image/png; any
            // other path, such as /page or /youtu.be/abcdefghijk, gets HTML whose og:image is
            // /pic.png.
            boolean image = exchange.getRequestURI().getPath().endsWith("g");
            byte[] body = image ? Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
                    : "<meta property=\"og:image\" content=\"/pic.png\">".getBytes();
            exchange.getResponseHeaders().add("Content-Type", image ? "image/png" : "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        String local = "http://127.0.0.1:" + web.getAddress().getPort();
        // Stands in for the network: YouTube thumbnails come from the local server.
        Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (model, width, height) -> new HttpUrlFetcher(new GlideUrl(model.toStringUrl().replace("https://img.youtube.com", local)));
            }

            public void teardown() {
            }
        });
        try {
            signIn(createAccount("Linker"));
            CreatePostActivity activity = open(35.0, new Intent());
            activity.findViewById(R.id.ib_radius).performClick();
            pick(3);
            message(activity).setText("see " + local + "/page");
            // The remove-image button shows once the link preview loads, and picking an image is
            // disabled while the preview holds the attachment.
            waitUntil(() -> activity.findViewById(R.id.btn_remove_image).getVisibility() == View.VISIBLE);
            assertFalse(activity.findViewById(R.id.ib_select_image).isEnabled());
            activity.findViewById(R.id.btn_post).performClick();
            waitUntil(activity::isFinishing);

            CreatePostActivity video = open(35.0, new Intent());
            // youtu.be/ followed by the id abcdefghijk is taken as a video link, so tapping the
            // preview starts WebViewActivity with that videoId.
            message(video).setText("watch " + local + "/youtu.be/abcdefghijk");
            waitUntil(() -> video.findViewById(R.id.btn_remove_image).getVisibility() == View.VISIBLE);
            video.findViewById(R.id.iv_saved_image).performClick();
            assertEquals("abcdefghijk", started(video, WebViewActivity.class).getStringExtra("videoId"));
        } finally {
            web.stop(0);
        }
        // The feed's post with the page link has, as its avatar original, the og:image path
        // resolved against the page's host, local + "/pic.png".
        assertEquals(local + "/pic.png", shown(loaded(startFeed(35.0), 1), "see " + local + "/page").getAvatar().getOriginal());
    }
}
