package com.zalvovan.gamereview;

/** aapt-generated resource map class. */
public final class R {
  private R() {}

  /** aapt-generated attributes map class */
  public static final class attr {
    private attr() {}

    public static int buttonSize = 2130903124;

    public static int circleCrop = 2130903143;

    public static int colorScheme = 2130903161;

    public static int imageAspectRatio = 2130903315;

    public static int imageAspectRatioAdjust = 2130903316;

    public static int scopeUris = 2130903505;
  }

  /** aapt-generated color constants map class */
  public static final class color {
    private color() {}

    public static int common_google_signin_btn_text_dark = 2131034176;

    public static int common_google_signin_btn_text_dark_default = 2131034177;

    public static int common_google_signin_btn_text_dark_disabled = 2131034178;

    public static int common_google_signin_btn_text_dark_focused = 2131034179;

    public static int common_google_signin_btn_text_dark_pressed = 2131034180;

    public static int common_google_signin_btn_text_light = 2131034181;

    public static int common_google_signin_btn_text_light_default = 2131034182;

    public static int common_google_signin_btn_text_light_disabled = 2131034183;

    public static int common_google_signin_btn_text_light_focused = 2131034184;

    public static int common_google_signin_btn_text_light_pressed = 2131034185;
  }

  /** aapt-generated dimension constants map class */
  public static final class dimen {
    private dimen() {}

    public static int nm_gamereview_ask_button_padding = 2131099822;

    public static int nm_gamereview_ask_size_default = 2131099823;

    public static int nm_gamereview_button_height = 2131099824;

    public static int nm_gamereview_confirm_button_padding = 2131099825;

    public static int nm_gamereview_confirm_size_default = 2131099826;

    public static int nm_gamereview_description_height = 2131099827;

    public static int nm_gamereview_description_margin_left = 2131099828;

    public static int nm_gamereview_description_margin_right = 2131099829;

    public static int nm_gamereview_description_margin_top = 2131099830;

    public static int nm_gamereview_description_size_default = 2131099831;

    public static int nm_gamereview_description_width = 2131099832;

    public static int nm_gamereview_error_margin_top = 2131099833;

    public static int nm_gamereview_error_size_default = 2131099834;

    public static int nm_gamereview_height = 2131099835;

    public static int nm_gamereview_image_height = 2131099836;

    public static int nm_gamereview_opinion_controller_height = 2131099837;

    public static int nm_gamereview_opinion_gnb_button_height = 2131099838;

    public static int nm_gamereview_opinion_gnb_button_width = 2131099839;

    public static int nm_gamereview_opinion_gnb_height = 2131099840;

    public static int nm_gamereview_opinion_progressbar_height = 2131099841;

    public static int nm_gamereview_title_height = 2131099842;

    public static int nm_gamereview_title_margin_bottom = 2131099843;

    public static int nm_gamereview_title_margin_left = 2131099844;

    public static int nm_gamereview_title_margin_right = 2131099845;

    public static int nm_gamereview_title_margin_top = 2131099846;

    public static int nm_gamereview_title_size_default = 2131099847;

    public static int nm_gamereview_title_width = 2131099848;

    public static int nm_gamereview_width = 2131099849;

    public static int uiview_gnb_height = 2131099942;

    public static int uiview_gnb_left_button_width = 2131099943;

    public static int uiview_gnb_right_button_width = 2131099944;
  }

  /** aapt-generated drawable resource constants map class */
  public static final class drawable {
    private drawable() {}

    public static int common_full_open_on_phone = 2131165290;

    public static int common_google_signin_btn_icon_dark = 2131165291;

    public static int common_google_signin_btn_icon_dark_focused = 2131165292;

    public static int common_google_signin_btn_icon_dark_normal = 2131165293;

    public static int common_google_signin_btn_icon_light = 2131165296;

    public static int common_google_signin_btn_icon_light_focused = 2131165297;

    public static int common_google_signin_btn_icon_light_normal = 2131165298;

    public static int common_google_signin_btn_text_dark = 2131165300;

    public static int common_google_signin_btn_text_dark_focused = 2131165301;

    public static int common_google_signin_btn_text_dark_normal = 2131165302;

    public static int common_google_signin_btn_text_light = 2131165305;

    public static int common_google_signin_btn_text_light_focused = 2131165306;

    public static int common_google_signin_btn_text_light_normal = 2131165307;

    public static int ic_plusone_medium_off_client = 2131165319;

    public static int ic_plusone_small_off_client = 2131165320;

    public static int ic_plusone_standard_off_client = 2131165321;

    public static int ic_plusone_tall_off_client = 2131165322;

    public static int nm_dialog_background = 2131165338;

    public static int nm_dialog_left_button = 2131165339;

    public static int nm_dialog_right_button = 2131165340;

    public static int nm_gamereview_background = 2131165353;

    public static int nm_gamereview_confirm_button = 2131165354;

    public static int nm_gamereview_error = 2131165355;

    public static int nm_gamereview_later_button = 2131165356;

    public static int nm_gamereview_market_button = 2131165357;

    public static int nm_gamereview_opinion_back_button = 2131165358;

    public static int nm_gamereview_opinion_back_button_disabled = 2131165359;

    public static int nm_gamereview_opinion_back_button_drawable = 2131165360;

    public static int nm_gamereview_opinion_back_button_enabled = 2131165361;

    public static int nm_gamereview_opinion_browser_button_disabled = 2131165362;

    public static int nm_gamereview_opinion_browser_button_drawable = 2131165363;

    public static int nm_gamereview_opinion_browser_button_enabled = 2131165364;

    public static int nm_gamereview_opinion_button = 2131165365;

    public static int nm_gamereview_opinion_checkbox = 2131165366;

    public static int nm_gamereview_opinion_checkbox_checked = 2131165367;

    public static int nm_gamereview_opinion_checkbox_drawable = 2131165368;

    public static int nm_gamereview_opinion_close_button = 2131165369;

    public static int nm_gamereview_opinion_dimmed_back_button = 2131165370;

    public static int nm_gamereview_opinion_do_not_show_today = 2131165371;

    public static int nm_gamereview_opinion_forward_button_disabled = 2131165372;

    public static int nm_gamereview_opinion_forward_button_drawable = 2131165373;

    public static int nm_gamereview_opinion_forward_button_enabled = 2131165374;

    public static int nm_gamereview_opinion_progressbar = 2131165375;

    public static int nm_gamereview_opinion_refresh_button_disabled = 2131165376;

    public static int nm_gamereview_opinion_refresh_button_drawable = 2131165377;

    public static int nm_gamereview_opinion_refresh_button_enabled = 2131165378;

    public static int nm_gamereview_opinion_round_rect = 2131165379;

    public static int nm_gamereview_opinion_share_button_disabled = 2131165380;

    public static int nm_gamereview_opinion_share_button_drawable = 2131165381;

    public static int nm_gamereview_opinion_share_button_enabled = 2131165382;

    public static int nm_gamereview_opinion_stop_button_disabled = 2131165383;

    public static int nm_gamereview_opinion_stop_button_drawable = 2131165384;

    public static int nm_gamereview_opinion_stop_button_enabled = 2131165385;

    public static int nm_network_error_character = 2131165386;

    public static int nm_progress = 2131165387;

    public static int nm_promotion_checkbox = 2131165388;

    public static int nm_promotion_checkbox_checked = 2131165389;

    public static int nm_promotion_checkbox_drawable = 2131165390;

    public static int nm_promotion_close_button = 2131165391;

    public static int nm_promotion_close_button_drawable = 2131165392;

    public static int nm_promotion_close_button_pressed = 2131165393;

    public static int nm_promotion_progressbar = 2131165394;

    public static int nm_promotion_progressbar_1 = 2131165395;

    public static int nm_promotion_progressbar_2 = 2131165396;

    public static int nm_promotion_progressbar_3 = 2131165397;

    public static int nm_promotion_progressbar_4 = 2131165398;

    public static int nm_promotion_title_background = 2131165399;
  }

  /** aapt-generated id constants map class */
  public static final class id {
    private id() {}

    public static int adjust_height = 2131230785;

    public static int adjust_width = 2131230786;

    public static int auto = 2131230798;

    public static int button = 2131230816;

    public static int center = 2131230823;

    public static int dark = 2131230850;

    public static int dialog_left_button = 2131230859;

    public static int dialog_message_text = 2131230860;

    public static int dialog_right_button = 2131230861;

    public static int icon_only = 2131230905;

    public static int light = 2131230920;

    public static int nm_gamereview_ask = 2131230961;

    public static int nm_gamereview_background = 2131230962;

    public static int nm_gamereview_confirm = 2131230963;

    public static int nm_gamereview_description = 2131230964;

    public static int nm_gamereview_error_background = 2131230965;

    public static int nm_gamereview_error_confirm = 2131230966;

    public static int nm_gamereview_error_description = 2131230967;

    public static int nm_gamereview_error_round_layout = 2131230968;

    public static int nm_gamereview_later = 2131230969;

    public static int nm_gamereview_market = 2131230970;

    public static int nm_gamereview_opinion = 2131230971;

    public static int nm_gamereview_opinion_backpressed = 2131230972;

    public static int nm_gamereview_opinion_browser = 2131230973;

    public static int nm_gamereview_opinion_checkbox = 2131230974;

    public static int nm_gamereview_opinion_close = 2131230975;

    public static int nm_gamereview_opinion_controller = 2131230976;

    public static int nm_gamereview_opinion_dimmed_stroke_view = 2131230977;

    public static int nm_gamereview_opinion_error_layout = 2131230978;

    public static int nm_gamereview_opinion_forward = 2131230979;

    public static int nm_gamereview_opinion_frame = 2131230980;

    public static int nm_gamereview_opinion_not_show_today = 2131230981;

    public static int nm_gamereview_opinion_progressbar = 2131230982;

    public static int nm_gamereview_opinion_refresh = 2131230983;

    public static int nm_gamereview_opinion_share = 2131230984;

    public static int nm_gamereview_opinion_stop = 2131230985;

    public static int nm_gamereview_opinion_textview = 2131230986;

    public static int nm_gamereview_opinion_title = 2131230987;

    public static int nm_gamereview_opinion_title_stroke_view = 2131230988;

    public static int nm_gamereview_opinion_titlebar = 2131230989;

    public static int nm_gamereview_opinion_titlebar_back = 2131230990;

    public static int nm_gamereview_opinion_titlebar_back_black = 2131230991;

    public static int nm_gamereview_opinion_webview = 2131230992;

    public static int nm_gamereview_round_layout = 2131230993;

    public static int nm_gamereview_safe_area = 2131230994;

    public static int nm_gamereview_title = 2131230995;

    public static int none = 2131231055;

    public static int normal = 2131231056;

    public static int progressBar = 2131231082;

    public static int radio = 2131231089;

    public static int standard = 2131231137;

    public static int text = 2131231163;

    public static int text2 = 2131231164;

    public static int wide = 2131231196;

    public static int wrap_content = 2131231200;
  }

  /** aapt-generated integer constants map class */
  public static final class integer {
    private integer() {}

    public static int google_play_services_version = 2131296260;
  }

  /** aapt-generated layout resource constants map class */
  public static final class layout {
    private layout() {}

    public static int nm_confirm_dialog_no_titlebar = 2131427372;

    public static int nm_gamereview_error = 2131427376;

    public static int nm_gamereview_opinion_dimmed_view = 2131427377;

    public static int nm_gamereview_opinion_view = 2131427378;

    public static int nm_gamereview_view = 2131427379;

    public static int nm_network_error = 2131427380;
  }

  /** aapt-generated string resource constants map class */
  public static final class string {
    private string() {}

    public static int common_google_play_services_enable_button = 2131624052;

    public static int common_google_play_services_enable_text = 2131624053;

    public static int common_google_play_services_enable_title = 2131624054;

    public static int common_google_play_services_install_button = 2131624055;

    public static int common_google_play_services_install_title = 2131624057;

    public static int common_google_play_services_notification_ticker = 2131624059;

    public static int common_google_play_services_unknown_issue = 2131624060;

    public static int common_google_play_services_unsupported_text = 2131624061;

    public static int common_google_play_services_update_button = 2131624062;

    public static int common_google_play_services_update_text = 2131624063;

    public static int common_google_play_services_update_title = 2131624064;

    public static int common_google_play_services_updating_text = 2131624065;

    public static int common_google_play_services_wear_update_text = 2131624066;

    public static int common_open_on_phone = 2131624067;

    public static int common_signin_button_text = 2131624068;

    public static int common_signin_button_text_long = 2131624069;

    public static int nm_failed_to_purchase = 2131624132;

    public static int nm_gamereview_confirm = 2131624133;

    public static int nm_gamereview_not_show_today = 2131624134;

    public static int nm_gamereview_ok = 2131624135;

    public static int nm_gamereview_unexpected_error = 2131624136;

    public static int nm_gamereview_unexpected_error_try_again = 2131624137;

    public static int nm_promotion_not_show_today = 2131624147;

    public static int nm_promotion_unexpected_error = 2131624148;

    public static int nm_uiview_download_game_cancle = 2131624177;

    public static int nm_uiview_download_game_confirm = 2131624178;

    public static int nm_uiview_download_game_desc = 2131624179;

    public static int nm_uiview_network_error = 2131624180;

    public static int nm_uiview_ok = 2131624181;

    public static int nm_uiview_start_game_cancle = 2131624182;

    public static int nm_uiview_start_game_confirm = 2131624183;

    public static int nm_uiview_start_game_desc = 2131624184;

    public static int push_close = 2131624215;

    public static int push_run = 2131624216;
  }

  /** aapt-generated styleable constants map class */
  public static final class styleable {
    private styleable() {}

    public static int[] LoadingImageView = {
      2130903143, 2130903315, 2130903316
    };

    public static int LoadingImageView_circleCrop = 0;

    public static int LoadingImageView_imageAspectRatio = 1;

    public static int LoadingImageView_imageAspectRatioAdjust = 2;

    public static int[] SignInButton = {
      2130903124, 2130903161, 2130903505
    };

    public static int SignInButton_buttonSize = 0;

    public static int SignInButton_colorScheme = 1;

    public static int SignInButton_scopeUris = 2;
  }
}
