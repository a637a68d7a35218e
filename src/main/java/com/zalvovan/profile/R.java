package com.zalvovan.profile;

public final class R {
    private R() {}

    public static final class attr {
        public static int buttonSize = 2130903124;
        public static int circleCrop = 2130903143;
        public static int colorScheme = 2130903161;
        public static int imageAspectRatio = 2130903315;
        public static int imageAspectRatioAdjust = 2130903316;
        public static int scopeUris = 2130903505;

        private attr() {}
    }

    public static final class color {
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

        private color() {}
    }

    public static final class dimen {
        public static int uiview_gnb_height = 2131099942;
        public static int uiview_gnb_left_button_width = 2131099943;
        public static int uiview_gnb_right_button_width = 2131099944;

        private dimen() {}
    }

    public static final class drawable {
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

        private drawable() {}
    }

    public static final class id {
        public static int adjust_height = 2131230785;
        public static int adjust_width = 2131230786;
        public static int auto = 2131230798;
        public static int dark = 2131230850;
        public static int dialog_left_button = 2131230859;
        public static int dialog_message_text = 2131230860;
        public static int dialog_right_button = 2131230861;
        public static int icon_only = 2131230905;
        public static int light = 2131230920;
        public static int none = 2131231055;
        public static int standard = 2131231137;
        public static int wide = 2131231196;

        private id() {}
    }

    public static final class integer {
        public static int google_play_services_version = 2131296260;

        private integer() {}
    }

    public static final class layout {
        public static int nm_confirm_dialog_no_titlebar = 2131427372;
        public static int nm_network_error = 2131427380;

        private layout() {}
    }

    public static final class string {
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

        private string() {}
    }

    public static final class styleable {
        public static int LoadingImageView_circleCrop;
        public static int LoadingImageView_imageAspectRatio = 1;
        public static int LoadingImageView_imageAspectRatioAdjust = 2;
        public static int SignInButton_buttonSize;
        public static int SignInButton_colorScheme = 1;
        public static int SignInButton_scopeUris = 2;
        public static int[] LoadingImageView = {2130903143, 2130903315, 2130903316};
        public static int[] SignInButton = {2130903124, 2130903161, 2130903505};

        private styleable() {}
    }
}
