/*
 * Runs the main feed screen: a tabbed ViewPager of three feed pages under a toolbar whose menu
 * holds the anonymous, classmates and range filters, plus a button for creating a post. Filter
 * state is read back from FeedFilterStateUtil when the toolbar is built and written back on every
 * change; each change updates the title and reloads each page fragment that already exists.
 * Whether the session is authorized decides, through the inner factory, which menu and button
 * listeners are installed. The current user is fetched on each start, and its school decides
 * whether the classmates filter can be toggled. setupTips queues tip anchors in TipsManagerNew,
 * which calls back onNextTip; that scrolls the anchor into view and shows a popup whose dismissal
 * advances to the next tip.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CreatePostActivity;
import com.bramelix.bramelix.ui.activity.FragmentActivity;
import com.bramelix.bramelix.ui.adapter.FeedViewPagerAdapter;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;
import com.bramelix.bramelix.ui.dialog.RangeDialog;
import com.bramelix.bramelix.ui.widget.TipPopup;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.FeedFilterStateUtil;
import com.bramelix.bramelix.utils.Utils;
import com.bramelix.bramelix.utils.events.EmailChangedEvent;
import com.bramelix.bramelix.utils.tips.TipsManagerNew;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewDashboardFragment extends ToolbarFragment implements ViewPager.OnPageChangeListener, TipsManagerNew.TipsEventListener {
    private static final String TAG = NewDashboardFragment.class.getSimpleName();

    /**
     * Picks authorized or unauthorized listener implementations; it is created in onCreate so it
     * exists before onViewCreated and initToolbar use it.
     */
    private DashboardComponentsFactory mDashboardComponentsFactory;
    /**
     * Stays null until GetUserSubscriber receives the user, so filter checks made before the fetch
     * completes treat the user as having no school.
     */
    private User mCurrentUser;
    private GetUserTask mGetUserTask;
    /**
     * Selected range position, seeded from the saved filter and replaced whenever the range dialog
     * reports a selection; it is handed back to the dialog so the current choice is preselected.
     */
    private int mRangeIndex;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private AppBarLayout mAppbar;
    private FloatingActionButton mFab;
    /**
     * Kept so onStop can dismiss a tip that is still showing.
     */
    private TipPopup mTipPop;
    /**
     * List position of the post whose view anchors the flag tip; onNextTip scrolls the feed to
     * this position before showing a tip.
     */
    private int mPostForTipsPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because onViewCreated and initToolbar both ask it for
        // listeners.
        mDashboardComponentsFactory = new DashboardComponentsFactory();
        mGetUserTask = new GetUserTask();
        mRangeIndex = FeedFilterStateUtil.getRangeSavedFilter();
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            // The counter is only advanced for authorized sessions; setupTips shows the flag tip
            // only once it exceeds 1, so an authorized user never sees that tip on the first
            // visit.
            TipsSharedPreferencesManager.getInstance().incrementDashboardVisitingCounter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending user request so its subscriber does not store a user into a destroyed
        // fragment.
        mGetUserTask.unsubscribe();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the title from the menu check states; mCurrentUser may still be null here, so the
        // school id used is 0.
        updateTitle();
        // EventBus throws if the same subscriber is registered twice, so the check keeps repeated
        // starts safe; registering also delivers any sticky EmailChangedEvent right away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            // Re-fetched on every start, so a school added while the screen was stopped becomes
            // visible to the classmates filter.
            getUser();
            AnalyticsUtils.screenCheck("Feed");
        } else {
            AnalyticsUtils.postEvent("unregistred_feed", "Unregitered feed", "Feed for unregistred users", 1);
            AnalyticsUtils.screenCheck("Unregitered feed");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Tips are stopped before the popup is dismissed; the popup's dismiss listener still calls
        // nextTip on the manager.
        TipsManagerNew.getInstance().onStop();
        if (mTipPop != null) {
            mTipPop.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter receives this fragment, so the pages it creates can reach the filter getters
        // and setupTips.
        FeedViewPagerAdapter adapter = new FeedViewPagerAdapter(getChildFragmentManager(), this);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);

        mFab = (FloatingActionButton) view.findViewById(R.id.fab_create_new_post);
        // The listener is chosen once, from the authorization state at the time the view is
        // created.
        mFab.setOnClickListener(mDashboardComponentsFactory.createOnCreateNewPostButtonClickListener());

        mAppbar = (AppBarLayout) view.findViewById(R.id.abl_posts);

        initTabs(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener and releasing the adapter pairs with the setup in onViewCreated;
        // a recreated view builds a fresh adapter.
        mViewPager.removeOnPageChangeListener(this);
        ((FeedViewPagerAdapter) mViewPager.getAdapter()).release();
    }

    /**
     * Forwards the location to all three pages; a page the pager has not created yet has no
     * fragment under its tag and is skipped.
     */
    @Override
    public void onLocationInitialized(Location location) {
        for (int i = 0; i < 3; i++) {
            NewFeedPageFragment fragment = getFragmentByTabPosition(i);
            if (fragment != null) fragment.onLocationInitialized(location);
        }
    }

    private NewFeedPageFragment getFragmentByTabPosition(int i) {
        // Looks the page up by the tag from getPageFragmentTag, so it returns null for any page
        // not added under that exact tag.
        return (NewFeedPageFragment) getChildFragmentManager().findFragmentByTag(getPageFragmentTag(i));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected : " + position);
        sendSelectedTabInfoToAnalytics(position);

    }

    /**
     * Sends one analytics event named after the current filter pair and the tab: positions 0, 1
     * and 2 map to Popular, Recent and Nearest, and other positions send nothing. Nothing is sent
     * for unauthorized sessions. For example, classmates on, anonymous off and position 1 sends
     * "Classmate_Feed_Recent".
     */
    private void sendSelectedTabInfoToAnalytics(int position) {
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            PostVisibility visibility = getCurrentPostVisibility();
            PostKind kind = getCurrentPostKind();

            if (visibility == PostVisibility.SCHOOL && kind == PostKind.ANONYMOUS) {
                switch (position) {
                    case 0:
                        AnalyticsUtils.postEvent("Classmate_anonymous_Feed_Popular", "Feed", "Switch sort order or filter", 1);
                        break;
                    case 1:
                        AnalyticsUtils.postEvent("Classmate_anonymous_Feed_Recent", "Feed", "Switch sort order or filter", 1);
                        break;
                    case 2:
                        AnalyticsUtils.postEvent("Classmate_anonymous_Feed_Nearest", "Feed", "Switch sort order or filter", 1);
                        break;
                    default:
                        break;
                }
            } else if (visibility == PostVisibility.SCHOOL && kind == PostKind.REGULAR) {
                switch (position) {
                    case 0:
                        AnalyticsUtils.postEvent("Classmate_Feed_Popular", "Feed", "Switch sort order or filter", 1);
                        break;
                    case 1:
                        AnalyticsUtils.postEvent("Classmate_Feed_Recent", "Feed", "Switch sort order or filter", 1);
                        break;
                    case 2:
                        AnalyticsUtils.postEvent("Classmate_Feed_Nearest", "Feed", "Switch sort order or filter", 1);
                        break;
                    default:
                        break;
                }
            } else if (visibility == PostVisibility.OVERALL && kind == PostKind.ANONYMOUS) {
                switch (position) {
                    case 0:
                        AnalyticsUtils.postEvent("Overall_anonymous_Feed_Popular", "Feed", "Switch sort order or filter", 1);
                        break;
                    case 1:
                        AnalyticsUtils.postEvent("Overall_anonymous_Feed_Recent", "Feed", "Switch sort order or filter", 1);
                        break;
                    case 2:
                        AnalyticsUtils.postEvent("Overall_anonymous_Feed_Nearest", "Feed", "Switch sort order or filter", 1);
                        break;
                    default:
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        AnalyticsUtils.postEvent("Overall_Feed_Popular", "Feed", "Switch sort order or filter", 1);
                        break;
                    case 1:
                        AnalyticsUtils.postEvent("Overall_Feed_Recent", "Feed", "Switch sort order or filter", 1);
                        break;
                    case 2:
                        AnalyticsUtils.postEvent("Overall_Feed_Nearest", "Feed", "Switch sort order or filter", 1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sticky delivery means an event posted while this screen was not registered still shows the
     * dialog at the next registration in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventEmailChangedEvent(EmailChangedEvent event) {
        NewAlertDialog.getAlertDialog(ApplicationState.getContext().getString(R.string.email_changed))
                .show(getChildFragmentManager(), NewAlertDialog.class.getSimpleName());
        // Removing the sticky copy stops the same dialog from appearing again on every later
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    private final class DashboardComponentsFactory {

        /**
         * Chosen when initToolbar runs, so the listener reflects the authorization state at that
         * moment.
         */
        public Toolbar.OnMenuItemClickListener createFilterItemSelectedListener() {
            return ApplicationState.getCurrentSession().isAuthorized()
                    ? new FilterItemSelectedListenerAuthorized() : new FilterItemSelectedListenerUnauthorized();
        }

        private View.OnClickListener createOnCreateNewPostButtonClickListener() {
            return ApplicationState.getCurrentSession().isAuthorized()
                    ? new OnCreateNewPostButtonClickListenerAuthorized() : new OnCreateNewPostButtonClickListenerUnauthorized();
        }
    }

    /**
     * Replaces the toolbar's layout params with new ones of full width and wrapped height. With
     * enable true the toolbar scrolls off with content and reappears on any upward scroll; with
     * false only the snap flag is set, which has no effect without the scroll flag, so the toolbar
     * stays pinned.
     */
    public void enableToolbarScrolling(boolean enable) {
        AppBarLayout.LayoutParams toolbarLayoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT,
                AppBarLayout.LayoutParams.WRAP_CONTENT);
        toolbarLayoutParams.setScrollFlags(enable ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        mToolbar.setLayoutParams(toolbarLayoutParams);
    }

    public PostKind getCurrentPostKind() {
        // The menu check state is the source of truth for the filter; initToolbar restores it from
        // FeedFilterStateUtil, and the authorized menu listener toggles it.
        boolean anonymousSelected = mToolbar.getMenu().findItem(R.id.menu_anonymous).isChecked();
        return anonymousSelected ? PostKind.ANONYMOUS : PostKind.REGULAR;
    }

    public PostVisibility getCurrentPostVisibility() {
        // Falls back to school id 0 when the user is not loaded yet or has no school.
        int schoolId = mCurrentUser != null && mCurrentUser.getSchool() != null ? mCurrentUser.getSchool().getId() : 0;
        boolean classmatesSelected = mToolbar.getMenu().findItem(R.id.menu_classmates).isChecked();
        return classmatesSelected ? PostVisibility.SCHOOL.forSchoolId(schoolId) : PostVisibility.OVERALL.forSchoolId(schoolId);
    }

    public int getRangeIndex() {
        return mRangeIndex;
    }

    /**
     * Queues the tips for the feed and starts showing them; it does nothing when the fragment is
     * not attached to an activity. The flag tip anchors to the flag button inside the given item
     * view, and only from the second counted dashboard visit onward. The validate-email tip is
     * added only when a loaded user has no school.
     */
    public void setupTips(View item, int position) {
        if (getActivity()!= null) {
            mPostForTipsPosition = position;
            TipsManagerNew.getInstance().initTipsManager(this, getActivity());
            TipsManagerNew.TipEntity tipFlag, tipValidateN;
            if (TipsSharedPreferencesManager.getInstance().getDashboardVisitingCounts() > 1) {
                if (item != null) {
                    ImageButton flag = (ImageButton) item.findViewById(R.id.ib_flag);
                    tipFlag = new TipsManagerNew.TipEntity(flag, getActivity().getString(R.string.tip_feed_flag), "com.mlsdev.bramelix.feed_is_flag");
                    TipsManagerNew.getInstance().addViewForTips(tipFlag);
                }
            }

            // Locate the toolbar's overflow menu button to anchor the tip to it
            View menuGroupPost = null;
            int count = mToolbar.getChildCount();
            for (int i = 0; i < count; i++) {
                View layout = mToolbar.getChildAt(i);
                if (layout instanceof ActionMenuView) {
                    int count2 = ((ActionMenuView) layout).getChildCount();
                    for (int j = 0; j < count2; j++) {
                        View curNode = ((ViewGroup) layout).getChildAt(j);
                        // Matches on the class's simple name and keeps the last match; if nothing
                        // matches, the anchor stays null.
                        if (curNode.getClass().getSimpleName().equalsIgnoreCase("OverflowMenuButton")) {
                            menuGroupPost = curNode;
                        }
                    }
                }
            }

            if (mCurrentUser != null && mCurrentUser.getSchool() == null) {
                tipValidateN = new TipsManagerNew.TipEntity(menuGroupPost, getActivity().getString(R.string.tip_feed_validate_email), "com.mlsdev.bramelix.feed_is_validate_email");
                TipsManagerNew.getInstance().addViewForTips(tipValidateN);
            }

            TipsManagerNew.getInstance().setResendToController(true);
            TipsManagerNew.getInstance().onStartShowing();

        }
    }

    @Override
    protected void initToolbar(View view) {
        // The base class sets up mToolbar first; the menu must be inflated before its items can be
        // checked below.
        super.initToolbar(view);
        mToolbar.inflateMenu(R.menu.menu_dashboard);
        mToolbar.setOnMenuItemClickListener(mDashboardComponentsFactory.createFilterItemSelectedListener());
        setToolbarElevation(0);
        // Restores the saved filter state into the menu items, which getCurrentPostKind and
        // getCurrentPostVisibility read later.
        mToolbar.getMenu().findItem(R.id.menu_anonymous).setChecked(FeedFilterStateUtil.isAnonymousFilterActive());
        mToolbar.getMenu().findItem(R.id.menu_classmates).setChecked(FeedFilterStateUtil.isClassmatesFilterActive());
        // Starts pinned; pages can switch scrolling on through enableToolbarScrolling.
        enableToolbarScrolling(false);
    }

    private void showRangeDialog() {
        // The dialog reports its choice to OnRangeSelectListener, which stores, persists and
        // reloads.
        new RangeDialog()
                .withOnRangeSelectListener(new OnRangeSelectListener())
                .forRangeIndex(mRangeIndex)
                .show(getActivity().getSupportFragmentManager(), "");
    }

    private String getPageFragmentTag(int page) {
        // Builds the tag from the pager's view id and the page index, for example
        // "android:switcher:" followed by that id and ":2" for the third page.
        return "android:switcher:" + R.id.viewpager + ":" + page;
    }

    private void getUser() {
        // The result arrives in GetUserSubscriber, which only stores the user; the title and menu
        // are not refreshed from it.
        mGetUserTask.forId(ApplicationState.getCurrentSession().getUserId())
                .execute(new GetUserSubscriber(getBaseActivity()));
    }

    /**
     * Updates the title first so it matches the new filters, then reloads only the pages that
     * already exist; pages created later pick the filters up through the getters.
     */
    private void reloadPosts() {
        updateTitle();
        for (int i = 0; i < 3; i++) {
            NewFeedPageFragment fragment = getFragmentByTabPosition(i);
            if (fragment != null) fragment.reloadPosts();
        }
    }

    private boolean isUserAuthorizedAndHasSchool() {
        // Requires both a loaded user and a school; until getUser completes, this is false even
        // for a user who has a school.
        return mCurrentUser != null && mCurrentUser.getSchool() != null;
    }

    private void showChangeEmailScreen() {
        // Offers to change the email now or later; only the positive choice opens
        // FragmentActivity, passing 1 under "fragment_id_key".
        NewPositiveNegativeDialog
                .getDialog(getString(R.string.change_email_message), getString(R.string.now), getString(R.string.later))
                .withOnOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent changeEmailIntent = new Intent(NewDashboardFragment.this.getActivity().getApplicationContext(), FragmentActivity.class);
                        changeEmailIntent.putExtra("fragment_id_key", 1);
                        startActivity(changeEmailIntent);
                    }
                })
                .show(getActivity().getSupportFragmentManager(), "");
    }

    private void updateTitle(){
        // Both values come from the toolbar menu, so mToolbar must be set up before this runs.
        PostVisibility visibility = getCurrentPostVisibility();
        PostKind kind = getCurrentPostKind();

        if (visibility == PostVisibility.OVERALL && kind == PostKind.REGULAR) {
            setTitle(R.string.dashboard_title_bramelix);
        } else if (visibility == PostVisibility.OVERALL && kind == PostKind.ANONYMOUS) {
            setTitle(R.string.dashboard_title_anonymous);
        } else if (visibility == PostVisibility.SCHOOL && kind == PostKind.ANONYMOUS) {
            setTitle(R.string.dashboard_title_anonymous_classmates);
        } else {
            setTitle(R.string.dashboard_title_classmates);
        }
    }

    private class FilterItemSelectedListenerAuthorized implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Log.d(TAG, "onMenuItemClick : " + item.getTitle());

            // Range opens its dialog; anonymous always toggles; classmates toggles only with a
            // loaded user that has a school, and otherwise the change-email dialog is shown
            // instead of toggling.
            if (item.getItemId() == R.id.menu_range) {
                showRangeDialog();
            } else if (item.getItemId() == R.id.menu_anonymous
                    || (item.getItemId() == R.id.menu_classmates && isUserAuthorizedAndHasSchool())) {
                // The new check state is saved first, so reloadPosts and the pages read the
                // updated filter from the menu.
                item.setChecked(!item.isChecked());
                switch (item.getItemId()) {
                    case R.id.menu_anonymous:
                        FeedFilterStateUtil.setAnonymousFilterValue(item.isChecked());
                        break;
                    case R.id.menu_classmates:
                        FeedFilterStateUtil.setClassmatesFilterValue(item.isChecked());
                        break;
                }
                reloadPosts();
            } else if (item.getItemId() == R.id.menu_classmates && !isUserAuthorizedAndHasSchool()) {
                showChangeEmailScreen();
            }
            // Always reports the click as handled, including for items not matched above.
            return true;
        }

    }

    private class FilterItemSelectedListenerUnauthorized implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Every menu item, range included, is routed to the activity's unauthorized handling,
            // and the click is reported as not handled.
            getMainMenuActivity().handleUnauthorizedAction();
            return false;
        }

    }

    private class OnRangeSelectListener implements RangeDialog.OnRangeSelectListener {

        @Override
        public void onRangeSelected(double range, int position) {
            // The index is stored for any position, but it is persisted and logged only for 0 to
            // 4; for example, position 3 saves 3 and sends "Range_filter_set_4".
            mRangeIndex = position;

            switch (position) {
                case 0:
                    FeedFilterStateUtil.setRangeFilterValue(0);
                    AnalyticsUtils.postEvent("Range_filter_set_1", "Feed", "Change range filter settings", 1);
                    break;
                case 1:
                    FeedFilterStateUtil.setRangeFilterValue(1);
                    AnalyticsUtils.postEvent("Range_filter_set_2", "Feed", "Change range filter settings", 1);
                    break;
                case 2:
                    FeedFilterStateUtil.setRangeFilterValue(2);
                    AnalyticsUtils.postEvent("Range_filter_set_3", "Feed", "Change range filter settings", 1);
                    break;
                case 3:
                    FeedFilterStateUtil.setRangeFilterValue(3);
                    AnalyticsUtils.postEvent("Range_filter_set_4", "Feed", "Change range filter settings", 1);
                    break;
                case 4:
                    FeedFilterStateUtil.setRangeFilterValue(4);
                    AnalyticsUtils.postEvent("Range_filter_set_5", "Feed", "Change range filter settings", 1);
                    break;
            }
            // Reloads for every selection, even when the position was outside 0 to 4.
            reloadPosts();
        }

    }

    private class OnCreateNewPostButtonClickListenerAuthorized implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The same analytics event is sent for authorized and unauthorized taps, so the two
            // cases are not told apart in analytics.
            AnalyticsUtils.postEvent("Create_post_button_tap", "Feed", "Create post", 1);
            System.gc();
            startActivity(new Intent(getContext(), CreatePostActivity.class));
        }

    }

    private class OnCreateNewPostButtonClickListenerUnauthorized implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsUtils.postEvent("Create_post_button_tap", "Feed", "Create post", 1);
            getMainMenuActivity().handleUnauthorizedAction();
        }

    }

    private class GetUserSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public GetUserSubscriber(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        public void onNext(User user) {
            // Only stores the user; the title and any tips already queued are not updated when it
            // arrives.
            mCurrentUser = user;
        }

    }

    private void initTabs(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Deferred with post so the tabs are wired after the pager is laid out; isAdded guards
        // against the fragment being detached before the runnable runs.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mTabLayout.setupWithViewPager(mViewPager);
                    // Tab labels are taken by index, so the array needs at least as many entries
                    // as the pager has tabs.
                    String[] tabsName = getResources().getStringArray(R.array.tabs_name);
                    for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                        mTabLayout.getTabAt(i).setText(tabsName[i]);
                    }

                    // Starts on the second tab, so the Recent page is shown first.
                    mTabLayout.getTabAt(1).select();

                    mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // Drives the pager from the selected tab position rather than from the
                            // tab object.
                            mViewPager.setCurrentItem(mTabLayout.getSelectedTabPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                            // Reselecting the current tab scrolls that page back to the top.
                            NewFeedPageFragment fragment = getFragmentByTabPosition(mTabLayout.getSelectedTabPosition());
                            fragment.scrollToTop();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onTipsEnd() {
        // Called when the tip queue is exhausted, so the manager is stopped.
        TipsManagerNew.getInstance().onStop();
    }

    @Override
    public void onNextTip(final TipsManagerNew.TipEntity tip) {
        // Closes the side menu, expands the app bar and shows the create button so the tip anchors
        // are on screen before any location is measured.
        getMainMenuActivity().closeSideMenu();
        mAppbar.setExpanded(true);
        mFab.show();

        int[] onScreenLocationItem = new int[2];
        int[] onScreenLocationRecycler = new int[2];

        tip.getAnchorView().getLocationOnScreen(onScreenLocationItem);
        // Nothing is shown unless the selected tab's page fragment exists.
        NewFeedPageFragment pageFragment = getSelectedPageFragment();

        if (pageFragment != null) {
            pageFragment.getPostsRecyclerView().getLocationOnScreen(onScreenLocationRecycler);

            Log.e("Recycler location ", onScreenLocationRecycler[0] + " " + onScreenLocationRecycler[1]);
            Log.e("Item location ", onScreenLocationItem[0] + " " + onScreenLocationItem[1]);

            Pair<Integer, Integer> size = Utils.getScreenResolution(getActivity());

            // Scrolls when the anchor lies below the second value of the resolution pair or is at
            // least 100 px above it; anchors within 100 px of it are left alone. For example, with
            // 1920 and an anchor at y 1500, the gap is 420, so the list scrolls the tip post with
            // offset 1500 - 1920 = -420. With the anchor at y 1850 the gap is 70 and nothing
            // scrolls.
            if (size.second < onScreenLocationItem[1] || size.second - onScreenLocationItem[1] >= 100) {
                int offset = onScreenLocationItem[1] - size.second;
                ((LinearLayoutManager) pageFragment.getPostsRecyclerView().getLayoutManager()).scrollToPositionWithOffset(mPostForTipsPosition, offset);
            }

            // Waits 200 ms off the main thread, then shows the tip on the main thread, leaving
            // time for the scroll and the app bar expansion to settle before the popup is
            // anchored.
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            showTip(tip);
                        }
                    });


        }
    }

    @Nullable
    private NewFeedPageFragment getSelectedPageFragment() {
        // Can be null when the selected page has not been added yet.
        return getFragmentByTabPosition(mTabLayout.getSelectedTabPosition());
    }

    /**
     * Each dismissal asks the manager for the next tip, so tips are chained one popup at a time;
     * the popup is kept in mTipPop so onStop can close it.
     */
    private void showTip(final TipsManagerNew.TipEntity tip) {
        if (getActivity() != null) {
            mTipPop = new TipPopup(getActivity(), tip.getMessage());
            mTipPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    TipsManagerNew.getInstance().nextTip();
                }
            });
            mTipPop.show(tip.getAnchorView());
        }
    }


    /**
     * Lets a page check by identity whether it is the page under the selected tab.
     */
    public boolean isCurrentFragment(Fragment fragment) {
        return getSelectedPageFragment() == fragment;
    }
}
