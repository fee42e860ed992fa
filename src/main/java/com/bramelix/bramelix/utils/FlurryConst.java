/*
 * Holds fixed string values in three nested groups, Screen, Event and Action, with no methods or
 * state of its own. Every field in an interface is implicitly public, static and final. Each value
 * is a string literal or a concatenation of constant fields, so each is a compile-time constant
 * that the Java compiler copies into any class that reads it. A class compiled against an older
 * value keeps that older text until it is recompiled itself, so rebuild every class that refers to
 * a value after editing it. The values are exact, case-sensitive text, and any change of spelling
 * or spacing hands every caller a different string.
 */
package com.bramelix.bramelix.utils;

/**
 * Declares no fields of its own; it only groups the three nested interfaces, so callers write
 * FlurryConst.Screen.Feed, FlurryConst.Event.Feed and so on.
 */
public interface FlurryConst {

    /**
     * Screen values are words separated by spaces, while the matching Event values mostly use
     * underscores: Screen.SignUpStep1 is "Sign up step 1" but Event.SignUpStep1 is
     * "Sign_up_step_1", so the two groups cannot stand in for one another. Names repeat across
     * groups, sometimes with equal text, as Screen.Feed and Event.Feed both hold "Feed", which is
     * why each use has to name its group.
     */
    interface Screen {
        String UserProfile = "User profile";
        String Feed = "Feed";
        String OtherUsersProfile = "Other users";
        String PostWithPublicComments = "Public comments list";
        String PrivateCommentsRoom = "Private comments room";
        String LikesList = "Post likes list";
        String CreatePost = "Create post";
        String SignUpStep1 = "Sign up step 1";
        String SignUpStep2 = "Sign up step 2";
        String SignUpStep3 = "Sign up step 3";
        String Sign_in = "Sign in";
        String UnregistredFeed = "Unregitered feed";
        String UserProfileSettingsChangeNameAndDescription = "User profile settings change name & description";
        String UserProfileSettingsChangeEmail = "User profile settings change email";
        String UserProfileSettingsChangePasswrod = "User profile settings change passwrod";
        String UserProfileSettingsChangeEmailVerificationCode = "User profile settings change email verification code";
        String Notification = "Notification";
        String UserProfileSettingsBlackList = "User profile settings black list";
        String UserProfileSettings = "User profile settings";
        String FriendList = "Friend list";
        String FriendListIncomingRequest = "Friend list incoming request";
        String FriendListOutgoingRequest = "Friend list outgoing request";
        String SideMenu = "Side menu";
        String UnregistredFeedSideMenu = "Unregistred feed side menu";
        String Support = "Support";
        String Tutorial = "Tutorial";
        String SplashScreen = "Splash screen";
    }

    /**
     * Holds most of the values and groups related ones by name: paired On and Off values such as
     * ChatsOn and ChatsOff, numbered steps such as SignUpStep1 to SignUpStep3 and RangeFilterSet1
     * to RangeFilterSet5, and the feed variants at the end. A few values are built from an earlier
     * field rather than written out, so changing that field's text also changes the values derived
     * from it.
     */
    interface Event {
        String RunApp = "run_app";
        String ReadTutorial = "read_tutorial";
        String SwitchClassmates = "Switch_classmates";
        String SwitchAnonymous = "Switch_anonymous";
        String SwitchAuditoryGender = "Switch_auditory_gender";
        String SetUpRange = "Set_up_range";
        String RangeFilterSet1 = "Range_filter_set_1";
        String RangeFilterSet2 = "Range_filter_set_2";
        String RangeFilterSet3 = "Range_filter_set_3";
        String RangeFilterSet4 = "Range_filter_set_4";
        String RangeFilterSet5 = "Range_filter_set_5";


        String SwitchCommentType = "Switch_comment_type";
        String PrivateCommentOn = "Private_comment_on";
        String PrivateCommentOff = "Private_comment_off";
        String CommentsOn = "Comments_on";
        String CommentsOff = "Comments_off";

        String AcceptRequest = "Accept_request";

        String Connections = "Connections";
        String Chats = "Chats";
        String CancelRequest = "Cancel_request";
        String BreakConnection = "Break_connection";
        String BlockUser = "Block_user";
        String UnblockUser = "Unblock_user";
        String UnblockUserViaBlackList = "Unblock_user_via_black_list";
        String BeginChat = "Begin_chat";
        String EnterOneToOneChat = "enter_one_to_one_chat";
        String SendConnectionRequest = "Send_connection_request";
        String ChatsOn = "Chats_on";
        String ChatsOff = "Chats_off";
        String AcceptedFriendRequestOn = "Accepted_friend_request_on";
        String AcceptedFriendRequestOff = "Accepted_friend_request_off";
        String PostButtonTap = "Post_button_tap";

        String LikePost = "Like_post";
        String DislikePost = "Dislike_post";
        String FlagPost = "Flag_post";
        String OpenPost = "Open_post";
        String PostLikeDislikeCheckboxOn = "Post_like_dislike_checkbox_on";
        String PostLikeDislikeCheckboxOff = "Post_like_dislike_checkbox_off";
        String FlagPostOn = "Flag_post_on";
        String FlagPostOff = "Flag_post_off";
        String Feed = "Feed";
        String Notification = "Notification";
        String About = "About";
        String SignIn = "Sign_in";
        String SignUpStep1 = "Sign_up_step_1";
        String SignUpStep2 = "Sign_up_step_2";
        String SignUpStep3 = "Sign_up_step_3";
        String LogOut = "Log_out";
        String SendSupportMsg = "Send_support_msg";
        String Support = "Support";
        String ClassmatesValidation = "Classmates_validation";
        /**
         * Built by concatenation, so this resolves to "Classmates_validation_popup_now" and the
         * next line resolves to "Classmates_validation_popup_Later"; editing ClassmatesValidation
         * changes all three values.
         */
        String ClassmatesValidation_popup_now = ClassmatesValidation + "_popup_now";
        String ClassmatesValidation_popup_Later = ClassmatesValidation + "_popup_Later";
        String UserProfile = "User_profile";
        String TapOnNotification = "Tap_on_notification";
        String ChangeNameAndDescriptionSave = "Change_name_and_description_save";
        String ChangeEmail = "Change_email";
        /**
         * Resolves to "Change_email_save" and follows ChangeEmail's text, while
         * ChangeEmailVerificationCode below is written out in full and does not follow it.
         */
        String ChangeEmailSave = ChangeEmail + "_save";
        String ChangeEmailVerificationCode = "Change_email_verification_code";
        String ChangePasswordSave = "Change_password_save";
        String PostOwnerProfile = "Post_owner_profile";
        String GoTo = "Go_to";
        String CreatePostButtonTap = "Create_post_button_tap";
        String PostCreated = "Post created";

        //unregistred feed
        String UnregistredFeed = "unregistred_feed";
        /**
         * These pop-up and side-menu values spell out their prefix in full, with a capital first
         * letter, instead of deriving it from UnregistredFeed, so they do not change when that
         * value changes.
         */
        String UnregistredFeedPopUpCreateAccount = "Unregistred_feed_pop_up_Create";
        String UnregistredFeedPopUpHaveAccount = "Unregistred_feed_pop_up_Have";
        String UnregistredFeedPopUpLater = "Unregistred_feed_pop_up_Later";
        String UnregistredFeedSideMenuSignInButton = "Unregistred_feed_side_menu_sign_in_button";
        String UnregistredFeedSideMenuSignUpButton = "Unregistred_feed_side_menu_sign_up_button";

        /**
         * Twelve values, one for each combination of audience (Overall or Classmate), anonymous or
         * not, and order (Nearest, Recent or Popular): 2 × 2 × 3 = 12. Each one is a literal, so
         * adding a new audience or order means adding its full set of names by hand to keep the
         * grid complete.
         */
        String OverallFeedNearest = "Overall_Feed_Nearest";
        String OverallFeedRecent = "Overall_Feed_Recent";
        String OverallFeedPopular = "Overall_Feed_Popular";
        String ClassmateFeedNearest = "Classmate_Feed_Nearest";
        String ClassmateFeedRecent = "Classmate_Feed_Recent";
        String ClassmateFeedPopular = "Classmate_Feed_Popular";
        String OverallAnonymousFeedNearest = "Overall_anonymous_Feed_Nearest";
        String OverallAnonymousFeedRecent = "Overall_anonymous_Feed_Recent";
        String OverallAnonymousFeedPopular = "Overall_anonymous_Feed_Popular";
        String ClassmateAnonymousFeedNearest = "Classmate_anonymous_Feed_Nearest";
        String ClassmateAnonymousFeedRecent = "Classmate_anonymous_Feed_Recent";
        String ClassmateAnonymousFeedPopular = "Classmate_anonymous_Feed_Popular";
    }

    /**
     * Action values are space-separated phrases, and some share their text with a value in another
     * group. OpenCreatePostScreen holds "Create post", the same text as Screen.CreatePost, and
     * PostCreated matches Event.PostCreated, so the text alone does not show which group a value
     * came from.
     */
    interface Action {
        String RunApp = "Run app";
        String Unauthorized = "Unauthorized";
        String Registration = "Registration";
        String Login = "Login";
        String EnterVerificationCodeAndGoNext = "Enter varification code and go next";
        String ReadTutorialTillTheEnd = "Read tutorial till the end";
        String LoginSuccess = "Login success";
        String FeedForUnregistredUsers = "Feed for unregistred users";

        String ChangeFilter = "Change filter";

        String BlockUser = "Block user";
        String UnblockUser = "Unblock user";
        String BeginChat = "Begin chat";
        String ClosePopup = "Close layout_popup";
        String TapOnPostBodyOrCommentsButton = "Tap on post body or comments button";
        String LikePost = "Like post";
        String DislikePost = "Dislike post";
        String PostWasFlagged = "Post was flagged";
        String GoTo = "Go to";
        String GetMoreAnonPosts = "Get more anon posts";
        String OpenCreatePostScreen = "Create post";
        String SendPost = "Send post";
        String PostCreated = "Post created";
        String TapOnClassmateFilterNonClassmateUser = "Tap on classmate filter (non-classmate user)";
        String TapOnNowAndGoToChangeEmail = "Tap on now and go to change email";
        String SaveChanges = "Save changes";

        String ChangeRelationStatus = "Change relation status";
        String CancelRelationStatusChange = "Cancel relation status change";
        String GoToThePostOwnerProfile = "Go to the post owner profile";
        String EnterOneToOneChat = "Enter one to one chat";
        String SendMessage = "Send message";
        String PostSettings = "Post settings";
        String ChangeRangeFilterSettings = "Change range filter settings";
        String SwitchSortOrderOrFilter = "Switch sort order or filter";
    }
}
