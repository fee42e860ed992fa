package com.google.android.gms.measurement;

public final class R
{
  public static final class raw
  {
    public static final int gtm_analytics = 2131099648;
  }
  
  public static final class id
  {
    public static final int adjust_height = 2131624052;
    public static final int adjust_width = 2131624053;
    public static final int auto = 2131624044;
    public static final int dark = 2131624073;
    public static final int hybrid = 2131624054;
    public static final int icon_only = 2131624070;
    public static final int light = 2131624074;
    public static final int match_parent = 2131624075;
    public static final int none = 2131623981;
    public static final int normal = 2131623972;
    public static final int satellite = 2131624055;
    public static final int standard = 2131624071;
    public static final int terrain = 2131624056;
    public static final int wide = 2131624072;
    public static final int wrap_content = 2131623991;
  }
  
  public static final class string
  {
    public static final int accept = 2131165256;
    public static final int auth_google_play_services_client_facebook_display_name = 2131165272;
    public static final int auth_google_play_services_client_google_display_name = 2131165273;
    public static final int common_android_wear_notification_needs_update_text = 2131165220;
    public static final int common_android_wear_update_text = 2131165221;
    public static final int common_android_wear_update_title = 2131165222;
    public static final int common_google_play_services_api_unavailable_text = 2131165223;
    public static final int common_google_play_services_enable_button = 2131165224;
    public static final int common_google_play_services_enable_text = 2131165225;
    public static final int common_google_play_services_enable_title = 2131165226;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165227;
    public static final int common_google_play_services_install_button = 2131165228;
    public static final int common_google_play_services_install_text_phone = 2131165229;
    public static final int common_google_play_services_install_text_tablet = 2131165230;
    public static final int common_google_play_services_install_title = 2131165231;
    public static final int common_google_play_services_invalid_account_text = 2131165232;
    public static final int common_google_play_services_invalid_account_title = 2131165233;
    public static final int common_google_play_services_needs_enabling_title = 2131165234;
    public static final int common_google_play_services_network_error_text = 2131165235;
    public static final int common_google_play_services_network_error_title = 2131165236;
    public static final int common_google_play_services_notification_needs_update_title = 2131165237;
    public static final int common_google_play_services_notification_ticker = 2131165238;
    public static final int common_google_play_services_sign_in_failed_text = 2131165239;
    public static final int common_google_play_services_sign_in_failed_title = 2131165240;
    public static final int common_google_play_services_unknown_issue = 2131165241;
    public static final int common_google_play_services_unsupported_text = 2131165242;
    public static final int common_google_play_services_unsupported_title = 2131165243;
    public static final int common_google_play_services_update_button = 2131165244;
    public static final int common_google_play_services_update_text = 2131165245;
    public static final int common_google_play_services_update_title = 2131165246;
    public static final int common_google_play_services_updating_text = 2131165247;
    public static final int common_google_play_services_updating_title = 2131165248;
    public static final int common_open_on_phone = 2131165249;
    public static final int common_signin_button_text = 2131165250;
    public static final int common_signin_button_text_long = 2131165251;
    public static final int decline = 2131165336;
  }
  
  public static final class color
  {
    public static final int common_action_bar_splitter = 2131558464;
    public static final int common_google_signin_btn_text_dark = 2131558919;
    public static final int common_google_signin_btn_text_dark_default = 2131558465;
    public static final int common_google_signin_btn_text_dark_disabled = 2131558466;
    public static final int common_google_signin_btn_text_dark_focused = 2131558467;
    public static final int common_google_signin_btn_text_dark_pressed = 2131558468;
    public static final int common_google_signin_btn_text_light = 2131558920;
    public static final int common_google_signin_btn_text_light_default = 2131558469;
    public static final int common_google_signin_btn_text_light_disabled = 2131558470;
    public static final int common_google_signin_btn_text_light_focused = 2131558471;
    public static final int common_google_signin_btn_text_light_pressed = 2131558472;
    public static final int common_plus_signin_btn_text_dark = 2131558921;
    public static final int common_plus_signin_btn_text_dark_default = 2131558473;
    public static final int common_plus_signin_btn_text_dark_disabled = 2131558474;
    public static final int common_plus_signin_btn_text_dark_focused = 2131558475;
    public static final int common_plus_signin_btn_text_dark_pressed = 2131558476;
    public static final int common_plus_signin_btn_text_light = 2131558922;
    public static final int common_plus_signin_btn_text_light_default = 2131558477;
    public static final int common_plus_signin_btn_text_light_disabled = 2131558478;
    public static final int common_plus_signin_btn_text_light_focused = 2131558479;
    public static final int common_plus_signin_btn_text_light_pressed = 2131558480;
  }
  
  public static final class drawable
  {
    public static final int common_full_open_on_phone = 2130837672;
    public static final int common_google_signin_btn_icon_dark = 2130837673;
    public static final int common_google_signin_btn_icon_dark_disabled = 2130837674;
    public static final int common_google_signin_btn_icon_dark_focused = 2130837675;
    public static final int common_google_signin_btn_icon_dark_normal = 2130837676;
    public static final int common_google_signin_btn_icon_dark_pressed = 2130837677;
    public static final int common_google_signin_btn_icon_light = 2130837678;
    public static final int common_google_signin_btn_icon_light_disabled = 2130837679;
    public static final int common_google_signin_btn_icon_light_focused = 2130837680;
    public static final int common_google_signin_btn_icon_light_normal = 2130837681;
    public static final int common_google_signin_btn_icon_light_pressed = 2130837682;
    public static final int common_google_signin_btn_text_dark = 2130837683;
    public static final int common_google_signin_btn_text_dark_disabled = 2130837684;
    public static final int common_google_signin_btn_text_dark_focused = 2130837685;
    public static final int common_google_signin_btn_text_dark_normal = 2130837686;
    public static final int common_google_signin_btn_text_dark_pressed = 2130837687;
    public static final int common_google_signin_btn_text_light = 2130837688;
    public static final int common_google_signin_btn_text_light_disabled = 2130837689;
    public static final int common_google_signin_btn_text_light_focused = 2130837690;
    public static final int common_google_signin_btn_text_light_normal = 2130837691;
    public static final int common_google_signin_btn_text_light_pressed = 2130837692;
    public static final int common_ic_googleplayservices = 2130837693;
    public static final int common_plus_signin_btn_icon_dark = 2130837694;
    public static final int common_plus_signin_btn_icon_dark_disabled = 2130837695;
    public static final int common_plus_signin_btn_icon_dark_focused = 2130837696;
    public static final int common_plus_signin_btn_icon_dark_normal = 2130837697;
    public static final int common_plus_signin_btn_icon_dark_pressed = 2130837698;
    public static final int common_plus_signin_btn_icon_light = 2130837699;
    public static final int common_plus_signin_btn_icon_light_disabled = 2130837700;
    public static final int common_plus_signin_btn_icon_light_focused = 2130837701;
    public static final int common_plus_signin_btn_icon_light_normal = 2130837702;
    public static final int common_plus_signin_btn_icon_light_pressed = 2130837703;
    public static final int common_plus_signin_btn_text_dark = 2130837704;
    public static final int common_plus_signin_btn_text_dark_disabled = 2130837705;
    public static final int common_plus_signin_btn_text_dark_focused = 2130837706;
    public static final int common_plus_signin_btn_text_dark_normal = 2130837707;
    public static final int common_plus_signin_btn_text_dark_pressed = 2130837708;
    public static final int common_plus_signin_btn_text_light = 2130837709;
    public static final int common_plus_signin_btn_text_light_disabled = 2130837710;
    public static final int common_plus_signin_btn_text_light_focused = 2130837711;
    public static final int common_plus_signin_btn_text_light_normal = 2130837712;
    public static final int common_plus_signin_btn_text_light_pressed = 2130837713;
    public static final int powered_by_google_dark = 2130838714;
    public static final int powered_by_google_light = 2130838715;
  }
  
  public static final class integer
  {
    public static final int google_play_services_version = 2131427339;
  }
  
  public static final class attr
  {
    public static final int ambientEnabled = 2130772446;
    public static final int buttonSize = 2130772537;
    public static final int cameraBearing = 2130772431;
    public static final int cameraTargetLat = 2130772432;
    public static final int cameraTargetLng = 2130772433;
    public static final int cameraTilt = 2130772434;
    public static final int cameraZoom = 2130772435;
    public static final int circleCrop = 2130772429;
    public static final int colorScheme = 2130772538;
    public static final int imageAspectRatio = 2130772428;
    public static final int imageAspectRatioAdjust = 2130772427;
    public static final int liteMode = 2130772436;
    public static final int mapType = 2130772430;
    public static final int scopeUris = 2130772539;
    public static final int uiCompass = 2130772437;
    public static final int uiMapToolbar = 2130772445;
    public static final int uiRotateGestures = 2130772438;
    public static final int uiScrollGestures = 2130772439;
    public static final int uiTiltGestures = 2130772440;
    public static final int uiZoomControls = 2130772441;
    public static final int uiZoomGestures = 2130772442;
    public static final int useViewLifecycle = 2130772443;
    public static final int zOrderOnTop = 2130772444;
  }
  
  public static final class styleable
  {
    public static final int[] LoadingImageView = { 2130772427, 2130772428, 2130772429 };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] MapAttrs = { 2130772430, 2130772431, 2130772432, 2130772433, 2130772434, 2130772435, 2130772436, 2130772437, 2130772438, 2130772439, 2130772440, 2130772441, 2130772442, 2130772443, 2130772444, 2130772445, 2130772446 };
    public static final int MapAttrs_ambientEnabled = 16;
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraTargetLat = 2;
    public static final int MapAttrs_cameraTargetLng = 3;
    public static final int MapAttrs_cameraTilt = 4;
    public static final int MapAttrs_cameraZoom = 5;
    public static final int MapAttrs_liteMode = 6;
    public static final int MapAttrs_mapType = 0;
    public static final int MapAttrs_uiCompass = 7;
    public static final int MapAttrs_uiMapToolbar = 15;
    public static final int MapAttrs_uiRotateGestures = 8;
    public static final int MapAttrs_uiScrollGestures = 9;
    public static final int MapAttrs_uiTiltGestures = 10;
    public static final int MapAttrs_uiZoomControls = 11;
    public static final int MapAttrs_uiZoomGestures = 12;
    public static final int MapAttrs_useViewLifecycle = 13;
    public static final int MapAttrs_zOrderOnTop = 14;
    public static final int[] SignInButton = { 2130772537, 2130772538, 2130772539 };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
  }
}
