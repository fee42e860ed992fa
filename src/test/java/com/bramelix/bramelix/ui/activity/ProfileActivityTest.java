/*
 * Tests of another user's profile and of one's own cover connection requests, blocking, the friend
 * chat button, the options menu and the photo gallery. Set-up is done through the network managers
 * with different sessions before signing in as the viewer, and the screen is then driven by taps
 * and chooser dialogs. The static helpers here open a profile, create posts, pick chooser items,
 * run toolbar menu items and find header views; other test classes reuse them. Most checks poll
 * with `waitUntil`, because each action goes through the server before the screen updates.
 */
package com.bramelix.bramelix.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.manager.*;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.database.manager.*;
import com.bramelix.bramelix.ui.ScreenTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.mime.TypedFile;

import static com.bramelix.bramelix.ui.activity.ConnectionsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends ScreenTestBase {

    /** The user's profile once loaded (its title set). */
    static ProfileActivity profile(int userId) {
        // The user is passed in the "userId" extra; a non-empty toolbar title is taken as the sign
        // that the profile has loaded.
        ProfileActivity activity = open(ProfileActivity.class, new Intent().putExtra("userId", userId));
        waitUntil(() -> ((TextView) activity.findViewById(R.id.tv_toolbar_title)).length() > 0);
        return activity;
    }

    public static PostsNetworkManager posts() {
        return new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    /** A public-comments post by the signed-in user. */
    public static Post post(String text) throws Throwable {
        // Creates the post through the network manager as whoever is signed in, with
        // "public_comments" and otherwise fixed arguments.
        return posts().createPost(text, null, null, "regular", "overall", "common", "public_comments", 25, null, false, null);
    }

    /** Picks the item of the chooser dialog on screen. */
    public static void choose(int item) {
        // Waits until the latest dialog is an `AlertDialog`, then clicks the item at this index of
        // its list.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    static boolean hasMenu(Activity activity, int itemId) {
        // `findItem` returns null for an item that is not on the current menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId) != null;
    }

    /** Picks the second entry of the menu item's chooser, then OK when a confirmation is asked. */
    static void menu(Activity activity, int itemId, boolean confirm) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Index 1 is the second entry of the chooser the menu item opens.
        choose(1);
        if (confirm) {
            AlertDialog[] dialog = new AlertDialog[1];
            // Polls until the latest dialog has a positive button, so the confirmation has
            // replaced the chooser; the array lets the lambda hand that dialog out.
            waitUntil(() -> (dialog[0] = (AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
            dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** A view of the profile's header. */
    public static View header(Activity activity, int id) {
        // The header is row 0 of the posts list and is null until the list has bound it.
        View row = row((RecyclerView) activity.findViewById(R.id.rv_posts), 0);
        return row == null ? null : row.findViewById(id);
    }

    static String button(Activity activity) {
        return ((TextView) header(activity, R.id.btn_accept_cancel_button)).getText().toString();
    }

    @Test
    public void addCancelBlockAndUnblockFromProfile() throws Throwable {
        String ann = createAccount("Ann");
        int bobId = idOf(createAccount("Bob"));
        // The post, its comment and the gallery photo are created before signing in as Ann, and
        // the test expects them to appear on Bob's profile.
        int postId = post("mine").getId();
        CommentsNetworkManager comments = new CommentsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
        int commentId = comments.createPublicComment(postId, "hello").getId();
        new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()))
                .uploadPhotoToGallery(new TypedFile("image/jpeg", CropActivityTest.image("p.jpg", Bitmap.CompressFormat.JPEG)), false);
        signIn(ann);
        // The post and its comments are cached locally, so blocking can later be seen removing the
        // comment from the local database.
        new PostDBManager(ApplicationState.getContext()).createOrUpdate(posts().getPostById(postId));
        CommentDBManager commentDb = new CommentDBManager(ApplicationState.getContext());
        commentDb.createOrUpdate(comments.getPublicComments(postId, 1).getData());
        assertNotNull(commentDb.getByCommentId(commentId));
        ProfileActivity activity = profile(bobId);
        // A stranger's profile offers "Add connection", and Bob's post appears in row 1 below the
        // header.
        waitUntil(() -> header(activity, R.id.btn_accept_cancel_button) != null && button(activity).equals("Add connection"));
        waitUntil(() -> row((RecyclerView) activity.findViewById(R.id.rv_posts), 1) != null && shows(activity.findViewById(R.id.rv_posts), "mine"));
        ((ViewGroup) header(activity, R.id.ll_photos)).getChildAt(0).performClick();
        ProfilePhotoViewerActivity photo = follow(activity, ProfilePhotoViewerActivity.class);
        waitText(photo, "1 of 1");
        // A photo in someone else's gallery offers no remove item.
        assertFalse(hasMenu(photo, R.id.menu_remove));
        header(activity, R.id.btn_accept_cancel_button).performClick();
        waitDialog(str(R.string.request_sent));
        waitUntil(() -> button(activity).equals("Cancel request"));
        // After the request, Bob is first in Ann's outbox; cancelling empties it.
        assertEquals(bobId, friends().getFriendshipOutbox(1).getData().get(0).getId());
        header(activity, R.id.btn_accept_cancel_button).performClick();
        waitDialog(str(R.string.request_canceled));
        assertTrue(friends().getFriendshipOutbox(1).getData().isEmpty());

        // Blocking needs confirmation; it also drops Bob's cached comment and hides the chat
        // button.
        menu(activity, R.id.menu_block_user, true);
        waitDialog(str(R.string.user_blocked));
        assertEquals(bobId, friends().getBlockedUsers(1).getData().get(0).getId());
        assertNull(commentDb.getByCommentId(commentId));
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        // Unblocking asks for no confirmation.
        menu(activity, R.id.menu_unblock_user, false);
        waitDialog(str(R.string.user_unblocked));
        assertTrue(friends().getBlockedUsers(1).getData().isEmpty());
    }

    @Test
    public void friendsFabOpensChatAndMenuRemovesFriend() throws Throwable {
        String ann = createAccount("Ann"), bob = createAccount("Bob");
        int annId = idOf(ann), bobId = idOf(bob);
        // The request is sent before signing in as Ann, who then approves it, so the two are
        // connected when her view opens.
        friends().createFriendship(annId);
        signIn(ann);
        friends().approveFriendship(bobId);
        ProfileActivity activity = profile(bobId);
        View fab = activity.findViewById(R.id.fab);
        waitUntil(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // The chat button opens a chat with Bob.
        LikersActivityTest.assertChatWith(activity, "Bob");

        menu(activity, R.id.menu_remove, true);
        waitDialog(str(R.string.friend_removed));
        assertTrue(friends().getFriends(1, null).getData().isEmpty());
        // After removal the chat button hides and the block item comes back.
        assertEquals(View.GONE, fab.getVisibility());
        assertTrue(hasMenu(activity, R.id.menu_block_user));
        // A disabled account's profile offers neither.
        sServer.setLocked(bob, true);
        ProfileActivity disabled = profile(bobId);
        assertEquals(View.GONE, disabled.findViewById(R.id.fab).getVisibility());
        assertFalse(hasMenu(disabled, R.id.menu_block_user));
    }

    @Test
    public void bannerAcceptsRequestAndBlockedByOtherCanBlockBack() throws Throwable {
        String ann = createAccount("Ann"), cid = createAccount("Cid");
        int annId = idOf(ann), bobId = idOf(createAccount("Bob"));
        // A request toward Ann and a block of Ann are made before she signs in. Bob's profile then
        // shows her an incoming request, and Cid's profile belongs to someone who blocked her.
        friends().createFriendship(annId);
        int cidId = idOf(cid);
        friends().blockUser(annId);
        signIn(ann);

        ProfileActivity activity = profile(bobId);
        View fab = activity.findViewById(R.id.fab);
        waitText(activity, str(R.string.sent_request));
        // While a request is pending, the chat button, the header button and the block item are
        // hidden until it is accepted.
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(View.GONE, header(activity, R.id.btn_accept_cancel_button).getVisibility());
        assertFalse(hasMenu(activity, R.id.menu_block_user));
        click(activity, R.id.btn_accept);
        waitDialog(str(R.string.request_accepted));
        assertEquals(bobId, friends().getFriends(1, null).getData().get(0).getId());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertTrue(hasMenu(activity, R.id.menu_remove));

        ProfileActivity blockedBy = profile(cidId);
        // A profile whose owner blocked the viewer still offers blocking back, but no chat button.
        waitUntil(() -> hasMenu(blockedBy, R.id.menu_block_user));
        assertEquals(View.GONE, blockedBy.findViewById(R.id.fab).getVisibility());
        menu(blockedBy, R.id.menu_block_user, true);
        waitUntil(() -> hasMenu(blockedBy, R.id.menu_unblock_user));
    }

    @Test
    public void galleryPhotoIsAddedViewedAndRemoved() throws Throwable {
        int me = idOf(createAccount("Ann"));
        // Camera and storage permissions are granted so the photo chooser can proceed without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity activity = profile(me);
        // Waits until the photo strip of her own profile has four children before tapping the
        // first one.
        waitUntil(() -> header(activity, R.id.ll_photos) != null && ((ViewGroup) header(activity, R.id.ll_photos)).getChildCount() == 4);
        ((ViewGroup) header(activity, R.id.ll_photos)).getChildAt(0).performClick();
        choose(0);
        CropActivityTest.pick(activity, null);
        ProfileNetworkManager profile = new ProfileNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(activity));
        // Polls the server until the uploaded photo is listed.
        waitUntil(() -> api(profile::getPhotos).getData().size() == 1);

        Intent[] viewer = new Intent[1];
        // Each poll taps the first photo again and drains the started intents until the viewer
        // appears, discarding any other screens started before it.
        waitUntil(() -> {
            ((ViewGroup) header(activity, R.id.ll_photos)).getChildAt(0).performClick();
            while ((viewer[0] = shadowOf(activity).getNextStartedActivity()) != null
                    && !new ComponentName(activity, ProfilePhotoViewerActivity.class).equals(viewer[0].getComponent())) {
                // skips the crop screens
            }
            return viewer[0] != null;
        });
        ProfilePhotoViewerActivity photos = open(ProfilePhotoViewerActivity.class, viewer[0]);
        waitText(photos, "1 of 1");
        ((Toolbar) photos.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_remove, 0);
        // Removing the photo finishes the viewer, and the server's gallery is empty afterwards.
        waitUntil(photos::isFinishing);
        assertTrue(profile.getPhotos().getData().isEmpty());
    }
}
