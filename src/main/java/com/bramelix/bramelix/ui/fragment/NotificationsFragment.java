/*
 * Shows the user's notifications as a paged list with swipe refresh, a retry button, type filters
 * and a mark-all-read action. Loading follows the lifecycle: onStart attaches the endless-scroll
 * listener and requests page 1, and later pages come from that listener. Every request goes
 * through the one GetNotificationsTask created in onCreate, and its result goes to a
 * GetNotificationsListSubscriber that fills the adapter and sets the progress, empty and retry
 * views. Filter choices are kept in the app's shared preferences under the menu item id as a
 * string; initToolbar restores the check marks from them, and getFiltersList turns them into
 * notification type names for each request. Tapping a notification marks it read and opens the
 * screen for its type, and a settings tip dialog may appear on view creation depending on a stored
 * push counter.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Notification;
import com.bramelix.bramelix.api.model.NotificationType;
import com.bramelix.bramelix.listener.EndlessRecyclerViewScrollListener;
import com.bramelix.bramelix.task.notification.GetNotificationsTask;
import com.bramelix.bramelix.task.notification.MarkAllNotificationAsReadTask;
import com.bramelix.bramelix.task.notification.MarkNotificationAsRead;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CommentsActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.activity.SettingsActivity;
import com.bramelix.bramelix.ui.adapter.NotificationsAdapter;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationsFragment extends ToolbarFragment {

    private static final String TAG = NotificationsFragment.class.getSimpleName();

    /**
     * Page asked for on a fresh load; onStart, swipe refresh, retry and filter changes all request
     * this page.
     */
    private static final int FIRST_PAGE = 1;

    /**
     * Preference keys recording which of the three tip tiers in setupTips has been shown; showing
     * a higher tier also marks every lower key.
     */
    private static final String NOTIFICATION_POPUP_IS_SHOWED = "com.mlsdev.bramelix.notification_popup_is_showed";
    private static final String NOTIFICATION_POPUP_IS_SHOWED_2 = "com.mlsdev.bramelix.notification_popup_is_showed_2";
    private static final String NOTIFICATION_POPUP_IS_SHOWED_3 = "com.mlsdev.bramelix.notification_popup_is_showed_3";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private EndlessRecyclerViewScrollListener mScrollListener;
    private FrameLayout mFrameLayout;
    private NotificationsAdapter mAdapter;
    /**
     * One instance serves every page request. reset() is called before reloading from page 1 on
     * swipe refresh and filter changes, and onDestroy unsubscribes it along with the mark-all
     * task.
     */
    private GetNotificationsTask mGetNotificationsTask;
    private MarkAllNotificationAsReadTask mMarkAllNotificationAsReadTask;
    /**
     * Ids of the four filter menu items; a toolbar click on one of these toggles and stores that
     * filter, as handled in OnNotificationMenuItemClickListener.
     */
    private Set<Integer> mFilterIdsSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGetNotificationsTask = new GetNotificationsTask();
        mMarkAllNotificationAsReadTask = new MarkAllNotificationAsReadTask();

        mFilterIdsSet = new HashSet<>();
        mFilterIdsSet.add(R.id.menu_filter_add_remove_contact);
        mFilterIdsSet.add(R.id.menu_filter_comments);
        mFilterIdsSet.add(R.id.menu_filter_like_dislike);
        mFilterIdsSet.add(R.id.menu_filter_mentions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are created in onCreate and released here, so their requests are tied to the
        // fragment's whole life rather than to the time it is visible.
        mGetNotificationsTask.unsubscribe();
        mMarkAllNotificationAsReadTask.unsubscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener is built around this layout manager but is only attached in onStart
        // and detached in onStop, so scrolling cannot ask for more pages while the fragment is
        // stopped.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext());
        mAdapter = new NotificationsAdapter();
        mAdapter.setOnNotificationClickListener(new NotificationClickListener());
        mScrollListener = new NotificationsEndlessScrollListener(layoutManager);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_notifications);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.fl_container);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh resets the task before asking for page 1; the retry button below
                // reloads page 1 without a reset.
                mGetNotificationsTask.reset();
                loadNotifications(FIRST_PAGE);
            }
        });
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRetryView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotifications(FIRST_PAGE);
            }
        });

        AnalyticsUtils.screenCheck("Notification");

        // Runs on every view creation, but each tier's dialog shows at most once because its
        // watched flag is stored before the dialog is shown.
        setupTips();
    }

    /**
     * Picks a tier from the stored push counter: 3 to 7 uses the first key, 8 to 11 the second, 12
     * and up the third, and below 3 nothing is shown. A tier's dialog appears only if that tier's
     * own key is unwatched, and showing it marks that key plus all lower ones. For example, a
     * counter of 9 with the second key unset marks the first and second keys and shows the dialog;
     * once the counter reaches 12, the third tier can still show once.
     */
    private void setupTips() {
        int counter = TipsSharedPreferencesManager.getInstance().getPushCounts();
        if (counter >= 3 && counter < 8) {
            if (!TipsSharedPreferencesManager.getInstance().isTipWatched(NOTIFICATION_POPUP_IS_SHOWED)) {
                TipsSharedPreferencesManager.getInstance().setTipWatched(NOTIFICATION_POPUP_IS_SHOWED);
                showNotifPopupAlertDialog();
            }
        } else if (counter >= 8 && counter < 12) {
            if (!TipsSharedPreferencesManager.getInstance()
                    .isTipWatched(NOTIFICATION_POPUP_IS_SHOWED_2)) {
                TipsSharedPreferencesManager.getInstance().setTipWatched(NOTIFICATION_POPUP_IS_SHOWED);
                TipsSharedPreferencesManager.getInstance().setTipWatched(NOTIFICATION_POPUP_IS_SHOWED_2);
                showNotifPopupAlertDialog();
            }
        } else if (counter >= 12) {
            if (!TipsSharedPreferencesManager.getInstance()
                    .isTipWatched(NOTIFICATION_POPUP_IS_SHOWED_3)) {
                TipsSharedPreferencesManager.getInstance().setTipWatched(NOTIFICATION_POPUP_IS_SHOWED);
                TipsSharedPreferencesManager.getInstance().setTipWatched(NOTIFICATION_POPUP_IS_SHOWED_2);
                TipsSharedPreferencesManager.getInstance().setTipWatched(NOTIFICATION_POPUP_IS_SHOWED_3);
                showNotifPopupAlertDialog();
            }
        }
    }

    private void showNotifPopupAlertDialog() {
        // The OK button only dismisses; the cancel-side button, labelled with the open settings
        // string, starts SettingsActivity.
        NewAlertDialog dialog = NewPositiveNegativeDialog.getDialog(
                getString(R.string.notif_open_settings_message),
                getString(R.string.ok),
                getString(R.string.open_settings))
                .withOnOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .withOnCancelClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
                    }
                });
        // Not cancelable, so a back press or a tap outside does not close it; the user has to pick
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), NewPositiveNegativeDialog.class.getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop; every start, including a return from another screen,
        // requests page 1 again.
        mRecyclerView.addOnScrollListener(mScrollListener);
        loadNotifications(FIRST_PAGE);
    }

    @Override
    public void onStop() {
        super.onStop();
        mRecyclerView.removeOnScrollListener(mScrollListener);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);

        mToolbar.inflateMenu(R.menu.menu_notifications);
        mToolbar.setOnMenuItemClickListener(new OnNotificationMenuItemClickListener());

        // Check marks come from the same preferences that the filter toggle writes, keyed by the
        // item id as a decimal string; items never toggled read as unchecked. The loop also visits
        // non-filter items such as mark all, which simply read false.
        Menu menu = mToolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i)
                    .setChecked(ApplicationState.getSharedPreferences()
                            .getBoolean(String.valueOf(menu.getItem(i).getItemId()), false));
        }

        setTitle(R.string.notification_title);
    }

    /**
     * The progress bar is shown only for a first-page load into an empty list while no swipe
     * refresh is running; the subscriber hides it again on completion or error. The filter list is
     * read from preferences on every call, so a toggle takes effect on the next request.
     */
    private void loadNotifications(int page) {
        if (page == FIRST_PAGE && mAdapter.getItemCount() == 0 &&
                !mSwipeRefreshLayout.isRefreshing()) { // Don't show if SwipeRefresh is used
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mGetNotificationsTask.page(page).
                withFilter(getFiltersList()).
                execute(
                        new GetNotificationsListSubscriber(
                                (BaseActivity) getActivity()));
    }

    /**
     * Maps each checked filter to notification type names, and the comments filter adds both
     * COMMENT and COMMENT_ANSWERS. With nothing checked the list is empty. For example, likes and
     * mentions checked give [VOTE, MENTION].
     */
    private List<String> getFiltersList() {
        List<String> filtersList = new ArrayList<>();
        if (ApplicationState.getSharedPreferences().getBoolean(String.valueOf(R.id.menu_filter_like_dislike), false)) {
            filtersList.add(NotificationType.VOTE.toString());
        }

        if (ApplicationState.getSharedPreferences().getBoolean(String.valueOf(R.id.menu_filter_comments), false)) {
            filtersList.add(NotificationType.COMMENT.toString());
            filtersList.add(NotificationType.COMMENT_ANSWERS.toString());
        }

        if (ApplicationState.getSharedPreferences()
                .getBoolean(String.valueOf(R.id.menu_filter_add_remove_contact), false)) {
            filtersList.add(NotificationType.CONNECTION.toString());
        }
        if (ApplicationState.getSharedPreferences().getBoolean(String.valueOf(R.id.menu_filter_mentions), false)) {
            filtersList.add(NotificationType.MENTION.toString());
        }
        return filtersList;
    }

    private class GetNotificationsListSubscriber
            extends BaseActivity.DefaultSubscriber<List<Notification>> {

        public GetNotificationsListSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(List<Notification> notificationList) {
            // The adapter receives the list as delivered, then the host's current user is
            // reloaded; the host activity must be a MainMenuActivity, or the cast throws
            // ClassCastException.
            mAdapter.setData(notificationList);
            ((MainMenuActivity) getActivity()).loadCurrentUser();
        }

        @Override
        public void onCompleted() {
            // Clears every loading indicator and shows the empty view only when the adapter ends
            // up with zero items.
            mSwipeRefreshLayout.setRefreshing(false);
            mRetryView.setVisibility(View.GONE);
            mEmptyListView.setVisibility(mAdapter.getItemCount() != 0 ? View.INVISIBLE : View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError(Throwable error) {
            // After the base subscriber's error handling, the retry button takes the place of the
            // empty view.
            super.onError(error);
            mRetryView.setVisibility(View.VISIBLE);
            mEmptyListView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private class MarkNotificationAsReadSubscriber
            extends BaseActivity.DefaultSubscriber<Notification> {

        public MarkNotificationAsReadSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(Notification notification) {
            // Only redraws, since NotificationClickListener has already set the tapped
            // notification's status locally.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MarkAllNotificationsAsReadSubscriber extends BaseActivity.DefaultSubscriber<Void> {

        public MarkAllNotificationsAsReadSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted() {
            // Runs once the server call completes: every loaded notification is set to READ
            // locally instead of reloading the list, then the list is redrawn and the host's
            // current user reloaded.
            for (Notification notification : mAdapter.getData()) {
                notification.setStatus(Notification.STATUS.READ.toString());
            }

            mAdapter.notifyDataSetChanged();
            ((MainMenuActivity) getActivity()).loadCurrentUser();
        }
    }

    private class NotificationsEndlessScrollListener extends EndlessRecyclerViewScrollListener {

        public NotificationsEndlessScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // The listener supplies the next page number, and the request uses the same task and
            // the current filters.
            loadNotifications(page);
        }
    }

    private class NotificationClickListener
            implements NotificationsAdapter.OnNotificationClickListener {

        @Override
        public void onNotificationClick(View view, Notification notification) {
            // The server is asked only for items not yet read. The local status is set and the
            // list redrawn right away either way, without waiting for the response. Each tap runs
            // its own task, so a second tap does not cancel the first one's request.
            if (notification.getStatus() != Notification.STATUS.READ) {
                new MarkNotificationAsRead().notification(notification).
                        execute(
                                new MarkNotificationAsReadSubscriber(
                                        (BaseActivity) getActivity()));
            }

            AnalyticsUtils.postEvent("Tap_on_notification", "Notification", "Go to", 1);
            notification.setStatus(Notification.STATUS.READ.toString());
            mAdapter.notifyDataSetChanged();
            Intent intent;
            // Profile and comment screens get their id through a Bundle under userId or postId; a
            // type with no case below stays marked read and opens nothing.
            switch (notification.getNotificationType()) {
                case CONNECTION:
                    intent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);
                    Bundle params = new Bundle();
                    params.putInt("userId", notification.getFromUser().getId());

                    intent.putExtras(params);
                    getBaseActivity().startActivity(intent);
                    break;
                case VOTE:
                case MENTION:
                case COMMENT:
                case COMMENT_ANSWERS:
                case POST_CONNECTION:
                    intent = new Intent(getActivity().getApplicationContext(), CommentsActivity.class);
                    params = new Bundle();
                    params.putInt("postId", notification.getPostId());

                    intent.putExtras(params);
                    getBaseActivity().startActivity(intent);
                    break;
                // Opens the terms page through ACTION_VIEW, so whichever app handles web links
                // shows it.
                case TOS:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.service.example/terms"));
                    startActivity(browserIntent);
                    break;
            }
        }
    }

    private class OnNotificationMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Posts an analytics event for the likes, comments and contact filters before the
            // toggle below. item.isChecked() still holds the old state here, so a checked item
            // reports its _off event. The mentions filter has no case and posts no event.
            switch (item.getItemId()) {
                case R.id.menu_filter_like_dislike:
                    if (item.isChecked()) {
                        AnalyticsUtils.postEvent("Post_like_dislike_checkbox_off", "Notification", "Change filter", -2);
                    } else {
                        AnalyticsUtils.postEvent("Post_like_dislike_checkbox_on", "Notification", "Change filter", 1);
                    }
                    break;
                case R.id.menu_filter_comments:
                    if (item.isChecked()) {
                        AnalyticsUtils.postEvent("Comments_off", "Notification", "Change filter", -2);
                    } else {
                        AnalyticsUtils.postEvent("Comments_on", "Notification", "Change filter", 1);
                    }
                    break;
                case R.id.menu_filter_add_remove_contact:
                    if (item.isChecked()) {
                        AnalyticsUtils.postEvent("Accepted_friend_request_off", "Notification", "Change filter", -2);
                    } else {
                        AnalyticsUtils.postEvent("Accepted_friend_request_on", "Notification", "Change filter", 1);
                    }
                    break;
            }

            // Mark all asks for confirmation first, and the task runs only after OK; the dialog is
            // shown through the activity's fragment manager.
            if (item.getItemId() == R.id.menu_mark_all) {
                NewPositiveNegativeDialog.getDialog(getString(R.string.mark_notifications_as_read_question))
                        .withOnOkClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMarkAllNotificationAsReadTask.execute(
                                        new MarkAllNotificationsAsReadSubscriber(
                                                (BaseActivity) getActivity()));
                                dialog.dismiss();
                            }
                        }).show(getActivity().getSupportFragmentManager(), "");
            } else if (mFilterIdsSet.contains(item.getItemId())) {
                // Flips and stores the check state, then clears the shown list and resets the task
                // so the next load starts from page 1 with the new filter. apply() writes to disk
                // in the background, but the in-memory preferences already hold the new value, so
                // getFiltersList sees it at once.
                item.setChecked(!item.isChecked());
                ApplicationState.getSharedPreferences().edit()
                        .putBoolean(String.valueOf(item.getItemId()), item.isChecked()).apply();

                mAdapter.setData(null);
                mGetNotificationsTask.reset();
                loadNotifications(FIRST_PAGE);
            } else {
                // Any other item is reported as unhandled.
                return false;
            }

            return true;
        }
    }
}
