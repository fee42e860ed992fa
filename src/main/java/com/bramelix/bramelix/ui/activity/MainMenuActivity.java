/*
 * Hosts the app's signed-in shell: a side drawer picks which content screen fills the main
 * container, and the drawer header shows the current user's photo, name and unread counts. Drawer
 * clicks, header clicks and navigateTo all end up in navigateMenu, which creates or reuses one
 * cached screen per menu item, swaps it in, and records it as the current item. The user record is
 * fetched in onStart and again on every push broadcast received while resumed; each fetch
 * refreshes badges and the toolbar menu icon, and may prompt for a missing nickname or gender.
 * Play Services are checked at creation before GCM registration starts, and logout or sign-in both
 * hand off to the login screen.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.gcm.RegistrationIntentService;
import com.bramelix.bramelix.gcm.event.EventFriendRequestNotification;
import com.bramelix.bramelix.gcm.event.EventMessageNotification;
import com.bramelix.bramelix.gcm.event.EventPostNotification;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.task.profile.LogoutTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.dialog.AboutDialog;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeNeutralDialog;
import com.bramelix.bramelix.ui.fragment.ConnectionsFragment;
import com.bramelix.bramelix.ui.fragment.ConversationsFragment;
import com.bramelix.bramelix.ui.fragment.MainMenuFragment;
import com.bramelix.bramelix.ui.fragment.NewDashboardFragment;
import com.bramelix.bramelix.ui.fragment.NotificationsFragment;
import com.bramelix.bramelix.ui.fragment.SupportFragment;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;
import com.bramelix.bramelix.ui.fragment.profile.ProfileFragment;
import com.bramelix.bramelix.utils.AnalyticsUtils;
import com.bramelix.bramelix.utils.ReminderManager;
import com.bramelix.bramelix.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import rx.Subscriber;

public class MainMenuActivity extends GeolocationActivity implements Drawer.OnDrawerItemClickListener, Drawer.OnDrawerListener {

    /**
     * Request code passed to the Play Services error dialog when the problem can be resolved by
     * the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * One screen instance per menu item id, created on first visit and reused on later visits, so
     * a screen keeps its state across drawer switches.
     */
    private SparseArray<MainMenuFragment> mFragmentArray;
    private Drawer mDrawer;

    private TextView mTvUserName;
    private ImageView mIvUserPhoto;

    /**
     * Id of the content item now shown; -1 until the first navigation. About and logout never get
     * stored here, because neither replaces the content.
     */
    private int mCurrentNavigateItemId = -1;

    private GetUserTask mGetUserTask;
    private LogoutTask mLogoutTask;

    /**
     * Tracks whether mPushReceiver is registered, so onPause unregisters only what onResume
     * registered.
     */
    private boolean mIsPushReceiverRegistered;
    private PushReceiver mPushReceiver;

    private User mUser;
    /**
     * Kept while a prompt is on screen so repeated user reloads do not stack duplicate dialogs;
     * reset to null when the user confirms.
     */
    private NewAlertDialog changeNicknameDialog;
    private NewAlertDialog changeGenderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        mPushReceiver = new PushReceiver();
        mLogoutTask = new LogoutTask();
        mGetUserTask = new GetUserTask();
        mFragmentArray = new SparseArray<>();
        initComponents();
        // GCM registration is skipped for guests and whenever checkPlayServices reports a problem,
        // including the resolvable case where an error dialog is shown instead.
        if (checkPlayServices() && ApplicationState.getCurrentSession().isAuthorized()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        saveStartTime();
    }

    /**
     * Records the launch time in app state and schedules the weekly reminder on every creation of
     * this screen.
     */
    private void saveStartTime() {
        ApplicationState.saveStartTime(System.currentTimeMillis());
        ReminderManager reminderManager = new ReminderManager(this);
        reminderManager.setWeeklyReminder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register receiver for push notifications
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        registerReceiver(mPushReceiver, filter);
        mIsPushReceiverRegistered = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsPushReceiverRegistered) {
            unregisterReceiver(mPushReceiver);
            mIsPushReceiverRegistered = false;
        }
    }

    @Override
    protected void initComponents() {
        initNavigationView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the checked state of the tapped options item before the default handling runs.
        if (item.isChecked()) {
            item.setChecked(false);
        } else {
            item.setChecked(true);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens login with a "showRegistration" flag set to true, plus the same "no_flags_key" extra
     * that onLoginClicked sends.
     */
    public void onRegistrationClicked() {
        Intent loginScreenIntent = new Intent(getApplicationContext(), LoginActivity.class);
        Bundle params = new Bundle();
        params.putBoolean("showRegistration", true);
        loginScreenIntent.putExtras(params);
        loginScreenIntent.putExtra("no_flags_key", true);
        startActivity(loginScreenIntent);
    }

    public void onLoginClicked() {
        Intent loginScreenIntent = new Intent(getApplicationContext(), LoginActivity.class);
        loginScreenIntent.putExtra("no_flags_key", true);
        startActivity(loginScreenIntent);
    }

    /**
     * Central router for menu ids. A new content id is stored as current before getFragment runs,
     * because getFragment calls updateMenuIcon, which looks up the fragment under
     * mCurrentNavigateItemId. Picking the item already shown does not rebuild it; a guest doing so
     * is sent to login instead. The drawer is closed on every path.
     */
    private void navigateMenu(int navigateItemId) {
        if (mCurrentNavigateItemId != navigateItemId) {
            if (navigateItemId != R.id.menu_about && navigateItemId != R.id.menu_logout) {
                mCurrentNavigateItemId = navigateItemId;
            }
            switch (navigateItemId) {
                case R.id.menu_dashboard:
                case R.id.menu_notifications:
                case R.id.menu_chats:
                case R.id.menu_profile:
                case R.id.menu_contacts:
                case R.id.menu_support:
                    // Each content id goes through the cache in getFragment and then replaces
                    // whatever is in the content container.
                    commitFragment(getFragment(navigateItemId));
                    break;
                case R.id.menu_about:
                    showAbout();
                    break;
                case R.id.menu_logout:
                    // The last drawer item reads "sign in" for guests, so the same id either logs
                    // out or opens the login screen, depending on the session.
                    boolean isAuthorized = ApplicationState.getCurrentSession().isAuthorized();
                    if (isAuthorized) {
                        AnalyticsUtils.postEvent("Log_out", "Side menu", "Go to", 1);
                        // LogoutSubscriber leaves this screen whether the logout call succeeds or
                        // fails.
                        mLogoutTask.execute(new LogoutSubscriber(this));
                    } else {
                        onLoginClicked();
                    }
                    break;
                default:
                    break;
            }
        } else if (navigateItemId == R.id.menu_about) {
            showAbout();
        } else {
            if (!ApplicationState.getCurrentSession().isAuthorized()) {
                onLoginClicked();
            }
        }
        mDrawer.closeDrawer();
    }

    private void showAbout() {
        AnalyticsUtils.postEvent("About", "Side menu", "Go to", 1);
        AboutDialog.newInstance().show(getSupportFragmentManager(), "");
    }

    /**
     * Opens the drawer if it is closed, otherwise closes it, for callers such as a toolbar menu
     * button.
     */
    public void toggleSideMenu() {
        if (mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
        } else {
            mDrawer.openDrawer();
        }
    }

    public void closeSideMenu() {
        if (mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
        }
    }

    /**
     * Shows a three-way prompt for guests: the positive button goes to registration, the neutral
     * button goes to login, and cancel only records an analytics event. The cast is applied to the
     * result of the cancel-listener call so that the neutral listener can be attached to the same
     * dialog.
     */
    public void handleUnauthorizedAction() {
        ((NewPositiveNegativeNeutralDialog) NewPositiveNegativeNeutralDialog.getDialog(getString(R.string.to_access_you_must_register), getString(R.string.register_now),
                getString(R.string.later), getString(R.string.i_already_have_an_account))
                .withOnOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.postEvent("Unregistred_feed_pop_up_Create", "Unregitered feed", "Registration", 1);
                        onRegistrationClicked();
                    }
                }).withOnCancelClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsUtils.postEvent("Unregistred_feed_pop_up_Later", "Unregitered feed", "Unauthorized", 1);
            }
        })).withOnNeutralClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsUtils.postEvent("Unregistred_feed_pop_up_Have", "Unregitered feed", "Login", 1);
                onLoginClicked();
            }
        }).show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onLocationInitialized(Location location) {
        super.onLocationInitialized(location);

        MainMenuFragment currentFragment = mFragmentArray.get(mCurrentNavigateItemId);
        if (currentFragment != null) {
            currentFragment.onLocationInitialized(location);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        Log.d("MainMenuActivity", "onStart");
        // Guests have no user record to show, so the header is filled only for an authorized
        // session; loading in onStart refreshes it whenever the screen returns to the foreground.
        if (ApplicationState.getCurrentSession().isAuthorized()) {
            initDrawerHeader();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MainMenuActivity", "onStop");
        // Cancels a user fetch still in flight so its callback does not touch views after the
        // screen stops; onStart starts a new fetch.
        if (mGetUserTask != null) {
            mGetUserTask.unsubscribe();
        }
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("MainMenuActivity", "onDestroy");

        // Cancels a pending logout callback and drops all cached screens, since they belong to
        // this activity instance.
        mLogoutTask.unsubscribe();
        mFragmentArray.clear();
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        navigateMenu((int) drawerItem.getIdentifier());
        return false;
    }

    public void initDrawerHeader() {
        loadCurrentUser();
    }

    /**
     * Fetches the session user and applies the result to the header, the badges and the menu icon.
     * Completion and errors are ignored, so a failed fetch leaves the header as it was. This runs
     * both from onStart and from PushReceiver.
     */
    public void loadCurrentUser() {
        int userId = ApplicationState.getCurrentSession().getUserId();
        mGetUserTask.forId(userId).execute(new Subscriber<User>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(User user) {
                mUser = user;

                // Without an avatar the photo view is left unchanged; a failed load shows the
                // default avatar.
                if (user.getAvatar() != null) {
                    Glide.with(MainMenuActivity.this).load(user.getAvatar().getOriginal())
                            .error(R.drawable.avatar_default).into(mIvUserPhoto);
                }

                mTvUserName.setText(UserHelper.getFullName(user));

                updateBadges(user);
                updateMenuIcon();

                // Nickname is checked first. A missing, empty or literal "null" nickname prompts
                // for one, and the gender prompt is considered only when a nickname is present.
                // Both dialogs cannot be dismissed by tapping outside, so the user must confirm.
                if (TextUtils.isEmpty(user.getNickname()) || user.getNickname().equalsIgnoreCase("null")) {
                    if (changeNicknameDialog == null) {
                        changeNicknameDialog = NewAlertDialog.getAlertDialog(getString(R.string.please_add_nickname), getString(R.string.enter_nickname_label));
                        changeNicknameDialog.setCancelable(false);
                        changeNicknameDialog.withOnOkClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                startEditNicknameActivity();
                                changeNicknameDialog = null;
                            }
                        });
                        changeNicknameDialog.show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
                    }
                } else if (user.getGender() == null || TextUtils.isEmpty(user.getGender().toString()) || user.getGender().toString().equalsIgnoreCase("null")) {
                    if (changeGenderDialog == null) {
                        changeGenderDialog = NewAlertDialog.getAlertDialog(getString(R.string.please_set_gender), getString(R.string.set_gender_label));
                        changeGenderDialog.setCancelable(false);
                        changeGenderDialog.withOnOkClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainMenuActivity.this, SetGenderActivity.class);
                                startActivity(intent);
                                changeGenderDialog = null;
                            }
                        });
                        changeGenderDialog.show(getSupportFragmentManager(), "");
                    }
                }
            }
        });
    }

    /**
     * Opens profile editing with "editProfileKey" set to 0 and a nested "args_key" bundle whose
     * "edit_nickname" flag is true. A garbage collection is requested just before the launch.
     */
    private void startEditNicknameActivity() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editProfileKey", 0);
        Bundle extra = new Bundle();
        extra.putBoolean("edit_nickname", true);
        bundle.putBundle("args_key", extra);
        intent.putExtras(bundle);
        System.gc();
        startActivity(intent);
    }

    /**
     * A zero count passes null, which clears the badge; for example, 3 unread notifications shows
     * "3" on the notifications item. Only notifications and chats carry badges.
     */
    private void updateBadges(User user) {
        mDrawer.updateBadge(R.id.menu_notifications, user.getUnreadNotificationsCount() == 0 ? null : new StringHolder(String.valueOf(user.getUnreadNotificationsCount())));
        mDrawer.updateBadge(R.id.menu_chats, user.getUnreadConversationsCount() == 0 ? null : new StringHolder(String.valueOf(user.getUnreadConversationsCount())));
    }

    /**
     * Uses the last loaded user. If either unread count is above zero, the toolbar of the current
     * screen gets the unread-menu icon, otherwise the plain menu icon. The cached screen under the
     * current id is cast to ToolbarFragment to set it.
     */
    private void updateMenuIcon() {
        if (mUser != null && (mUser.getUnreadConversationsCount() > 0 || mUser.getUnreadNotificationsCount() > 0)) {
            ToolbarFragment currentFragment = (ToolbarFragment) mFragmentArray.get(mCurrentNavigateItemId);
            currentFragment.setNavigationIcon(Utils.getUnreadMenuIcon(getApplicationContext()));
        } else {
            ToolbarFragment currentFragment = (ToolbarFragment) mFragmentArray.get(mCurrentNavigateItemId);
            currentFragment.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu));
        }
    }

    private void initNavigationView() {
        // Guests see every item disabled except the last one, which is labeled "sign in" instead
        // of logout.
        boolean itemEnabled = ApplicationState.getCurrentSession().isAuthorized();
        // Badges use white text on the send-button color, 20dp corners and 1 unit of padding.
        BadgeStyle badgeStyle = new BadgeStyle().withTextColor(0xFFFFFFFF).withColorRes(R.color.btnSend).withCornersDp(20).withPadding(1);
        // create the drawer and remember the `Drawer` result object
        mDrawer = new DrawerBuilder(this)
                .withRootView(R.id.fl_main_container)
                .withHeader(R.layout.layout_navigation)
                .withDrawerWidthRes(R.dimen.drawer_width)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(R.id.menu_dashboard).withName(R.string.settings_menu_dashboard).withIcon(R.drawable.radar).withEnabled(itemEnabled),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withIdentifier(R.id.menu_notifications).withName(R.string.settings_menu_notifications).withIcon(R.drawable.notifications).withEnabled(itemEnabled).withBadgeStyle(badgeStyle),
                        new PrimaryDrawerItem().withIdentifier(R.id.menu_chats).withName(R.string.settings_menu_chats).withIcon(R.drawable.chat_green).withEnabled(itemEnabled).withBadgeStyle(badgeStyle),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withIdentifier(R.id.menu_contacts).withName(R.string.settings_menu_connections).withIcon(R.drawable.contacts).withEnabled(itemEnabled),
                        new PrimaryDrawerItem().withIdentifier(R.id.menu_support).withName(R.string.settings_menu_support).withIcon(R.drawable.support).withEnabled(itemEnabled),
                        new PrimaryDrawerItem().withIdentifier(R.id.menu_about).withName(R.string.settings_menu_about).withIcon(R.drawable.about).withSelectable(false).withEnabled(itemEnabled),
                        new PrimaryDrawerItem().withIdentifier(R.id.menu_logout).withName(ApplicationState.getCurrentSession().isAuthorized() ? R.string.settings_menu_logout : R.string.sign_in).withIcon(R.drawable.logout).withSelectable(false))
                .withOnDrawerItemClickListener(this).withOnDrawerListener(this)
                .build();

        // The header views must be looked up before any user data arrives, because loadCurrentUser
        // writes into mIvUserPhoto and mTvUserName.
        initNavigationHeader();

        // select the dashboard item initially
        mDrawer.setSelection(R.id.menu_dashboard);
    }

    /**
     * A click on the header clears the drawer highlight, since profile has no drawer item of its
     * own, and then routes to the profile screen. The header is hidden entirely for guests.
     */
    private void initNavigationHeader() {
        View headerView = mDrawer.getHeader();
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.deselect();
                navigateMenu(R.id.menu_profile);
            }
        });

        mIvUserPhoto = (ImageView) headerView.findViewById(R.id.iv_photo);
        mTvUserName = (TextView) headerView.findViewById(R.id.tv_name);

        if (!ApplicationState.getCurrentSession().isAuthorized()) {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the cached screen for a menu id, or builds it on the first request and caches it.
     * The analytics event for an item is posted only on that first creation, not on later visits.
     * The profile screen gets the session user id as its "userId" argument. The new screen is
     * added to the cache before updateMenuIcon runs, so the icon lookup finds it.
     */
    private MainMenuFragment getFragment(int navigateItemId) {
        MainMenuFragment fragment = mFragmentArray.get(navigateItemId);
        if (fragment == null) {
            switch (navigateItemId) {
                case R.id.menu_dashboard:
                    AnalyticsUtils.postEvent("Feed", "Side menu", "Go to", 1);
                    fragment = new NewDashboardFragment();
                    break;
                case R.id.menu_notifications:
                    AnalyticsUtils.postEvent("Notification", "Side menu", "Go to", 1);
                    fragment = new NotificationsFragment();
                    break;
                case R.id.menu_chats:
                    AnalyticsUtils.postEvent("Chats", "Side menu", "Go to", 1);
                    fragment = new ConversationsFragment();
                    break;
                case R.id.menu_profile:
                    AnalyticsUtils.postEvent("User_profile", "Side menu", "Go to", 1);
                    fragment = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", ApplicationState.getCurrentSession().getUserId());
                    fragment.setArguments(bundle);
                    break;
                case R.id.menu_contacts:
                    AnalyticsUtils.postEvent("Connections", "Side menu", "Go to", 1);
                    fragment = new ConnectionsFragment();
                    break;
                case R.id.menu_support:
                    AnalyticsUtils.postEvent("Support", "Side menu", "Go to", 1);
                    fragment = new SupportFragment();
                    break;
                default:
                    break;
            }
            mFragmentArray.append(navigateItemId, fragment);
        }
        updateMenuIcon();
        return fragment;
    }

    /**
     * commitAllowingStateLoss does not throw when the activity has already saved its state, such
     * as a navigation triggered around a pause, but that fragment change may be lost if the state
     * is later restored.
     */
    private void commitFragment(MainMenuFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Returns true only when Play Services report SUCCESS. If the problem can be resolved, the
     * platform error dialog is shown; otherwise a toast explains that the device is not supported
     * and the activity finishes. Both of these cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, R.string.this_device_is_not_supported, Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Moves the drawer selection to the given id; the drawer library by default fires the item
     * click listener for this, so navigation runs through navigateMenu.
     */
    public void navigateTo(int menuId) {
        mDrawer.setSelection(menuId);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        MainMenuFragment currentFragment = getFragment(mCurrentNavigateItemId);
        currentFragment.hideKeyboard();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    /**
     * Registered only between onResume and onPause; each received push triggers a fresh user fetch
     * so the badges and the icon stay current.
     */
    private class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCurrentUser();
        }
    }

    /**
     * Handles the result of the logout task. Error and completion take the same path, so the user
     * always ends up on the login screen.
     */
    private class LogoutSubscriber extends DefaultSubscriber<Void> {

        public LogoutSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            openLoginScreen();
        }

        @Override
        public void onCompleted() {
            openLoginScreen();
        }

        /**
         * Clears shown notifications, opens login and finishes this activity so it does not stay
         * on the back stack.
         */
        private void openLoginScreen() {
            closeAllNotifications();
            MainMenuActivity.this.startActivity(new Intent(MainMenuActivity.this, LoginActivity.class));
            MainMenuActivity.this.finish();
        }
    }

    @Override
    protected void initBusSubscriber() {
        mSubscriber = new MainMenuEventBusSubscriber();
    }

    /**
     * Suppresses the base class's handling of a push event when the screen that already lists that
     * kind of event is the one shown: chats for messages, notifications for friend requests and
     * posts.
     */
    public class MainMenuEventBusSubscriber extends EventBusSubscriber {

        @Override
        public void onMessageNotification(EventMessageNotification event) {
            if (!(mFragmentArray.get(mCurrentNavigateItemId) instanceof ConversationsFragment)) {
                super.onMessageNotification(event);
            }
        }

        @Override
        public void onFriendNotification(EventFriendRequestNotification event) {
            if (!(mFragmentArray.get(mCurrentNavigateItemId) instanceof NotificationsFragment)) {
                super.onFriendNotification(event);
            }
        }

        @Override
        public void onPostNotification(EventPostNotification event) {
            if (!(mFragmentArray.get(mCurrentNavigateItemId) instanceof NotificationsFragment)) {
                super.onPostNotification(event);
            }
        }
    }
}
