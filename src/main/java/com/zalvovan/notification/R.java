package com.zalvovan.notification;

/** @brief Resource id class */
public final class R {

    private R() {
    }

    /** @brief Attribute id class */
    public static final class attr {
        private attr() {}

        /** @brief Attribute id */
        public static int circleCrop = 0x7f030067;
        /** @brief Attribute id */
        public static int imageAspectRatio = 0x7f030113;
        /** @brief Attribute id */
        public static int imageAspectRatioAdjust = 0x7f030114;
        /** @brief Attribute id */
        public static int buttonSize = 0x7f030054;
        /** @brief Attribute id */
        public static int colorScheme = 0x7f030079;
        /** @brief Attribute id */
        public static int scopeUris = 0x7f0301d1;
    }

    /** @brief Color id class */
    public static final class color {
        private color() {}

        /** @brief Color id */
        public static int common_google_signin_btn_text_dark = 0x7f050040;
        /** @brief Color id */
        public static int common_google_signin_btn_text_dark_default = 0x7f050041;
        /** @brief Color id */
        public static int common_google_signin_btn_text_dark_disabled = 0x7f050042;
        /** @brief Color id */
        public static int common_google_signin_btn_text_dark_focused = 0x7f050043;
        /** @brief Color id */
        public static int common_google_signin_btn_text_dark_pressed = 0x7f050044;
        /** @brief Color id */
        public static int common_google_signin_btn_text_light = 0x7f050045;
        /** @brief Color id */
        public static int common_google_signin_btn_text_light_default = 0x7f050046;
        /** @brief Color id */
        public static int common_google_signin_btn_text_light_disabled = 0x7f050047;
        /** @brief Color id */
        public static int common_google_signin_btn_text_light_focused = 0x7f050048;
        /** @brief Color id */
        public static int common_google_signin_btn_text_light_pressed = 0x7f050049;
    }

    /** @brief Dimen id class */
    public static final class dimen {
        private dimen() {}

        /** @brief Dimen id */
        public static int uiview_gnb_height = 0x7f060126;
        /** @brief Dimen id */
        public static int uiview_gnb_left_button_width = 0x7f060127;
        /** @brief Dimen id */
        public static int uiview_gnb_right_button_width = 0x7f060128;
    }

    /** @brief Drawable id class */
    public static final class drawable {
        private drawable() {}


        /** @brief Drawable id */
        public static int nm_promotion_progressbar_2 = 0x7f0700d4;
        /** @brief Drawable id */
        public static int nm_promotion_progressbar_3 = 0x7f0700d5;
        /** @brief Drawable id */
        public static int common_google_signin_btn_icon_dark_normal = 0x7f07006d;
        /** @brief Drawable id */
        public static int common_google_signin_btn_text_light = 0x7f070079;
        /** @brief Drawable id */
        public static int nm_promotion_title_background = 0x7f0700d7;
        /** @brief Drawable id */
        public static int common_google_signin_btn_text_light_normal = 0x7f07007b;
        /** @brief Drawable id */
        public static int nm_promotion_close_button_drawable = 0x7f0700d0;
        /** @brief Drawable id */
        public static int common_google_signin_btn_text_dark_focused = 0x7f070075;
        /** @brief Drawable id */
        public static int nm_promotion_checkbox = 0x7f0700cc;
        /** @brief Drawable id */
        public static int nm_promotion_checkbox_drawable = 0x7f0700ce;
        /** @brief Drawable id */
        public static int common_google_signin_btn_icon_dark = 0x7f07006b;
        /** @brief Drawable id */
        public static int nm_promotion_progressbar = 0x7f0700d2;
        /** @brief Drawable id */
        public static int common_google_signin_btn_icon_dark_focused = 0x7f07006c;
        /** @brief Drawable id */
        public static int common_google_signin_btn_text_light_focused = 0x7f07007a;
        /** @brief Drawable id */
        public static int common_full_open_on_phone = 0x7f07006a;
        /** @brief Drawable id */
        public static int common_google_signin_btn_icon_light = 0x7f070070;
        /** @brief Drawable id */
        public static int nm_promotion_progressbar_4 = 0x7f0700d6;
        /** @brief Drawable id */
        public static int ic_plusone_medium_off_client = 0x7f070087;
        /** @brief Drawable id */
        public static int common_google_signin_btn_text_dark_normal = 0x7f070076;
        /** @brief Drawable id */
        public static int nm_network_error_character = 0x7f0700ca;
        /** @brief Drawable id */
        public static int common_google_signin_btn_text_dark = 0x7f070074;
        /** @brief Drawable id */
        public static int common_google_signin_btn_icon_light_normal = 0x7f070072;
        /** @brief Drawable id */
        public static int nm_promotion_progressbar_1 = 0x7f0700d3;
        /** @brief Drawable id */
        public static int nm_progress = 0x7f0700cb;
        /** @brief Drawable id */
        public static int nm_promotion_close_button = 0x7f0700cf;
        /** @brief Drawable id */
        public static int nm_promotion_checkbox_checked = 0x7f0700cd;
        /** @brief Drawable id */
        public static int common_google_signin_btn_icon_light_focused = 0x7f070071;
        /** @brief Drawable id */
        public static int nm_dialog_right_button = 0x7f07009c;
        /** @brief Drawable id */
        public static int nm_dialog_left_button = 0x7f07009b;
        /** @brief Drawable id */
        public static int ic_plusone_tall_off_client = 0x7f07008a;
        /** @brief Drawable id */
        public static int nm_promotion_close_button_pressed = 0x7f0700d1;
        /** @brief Drawable id */
        public static int nm_dialog_background = 0x7f07009a;
        /** @brief Drawable id */
        public static int ic_plusone_small_off_client = 0x7f070088;
        /** @brief Drawable id */
        public static int ic_plusone_standard_off_client = 0x7f070089;
    }

    /** @brief Id class */
    public static final class id {
        private id() {}

        /** @brief Id */
        public static int dialog_message_text = 0x7f08008c;
        /** @brief Id */
        public static int dialog_left_button = 0x7f08008b;
        /** @brief Id */
        public static int light = 0x7f0800c8;
        /** @brief Id */
        public static int auto = 0x7f08004e;
        /** @brief Id */
        public static int adjust_height = 0x7f080041;
        /** @brief Id */
        public static int none = 0x7f08014f;
        /** @brief Id */
        public static int dark = 0x7f080082;
        /** @brief Id */
        public static int adjust_width = 0x7f080042;
        /** @brief Id */
        public static int standard = 0x7f0801a1;
        /** @brief Id */
        public static int icon_only = 0x7f0800b9;
        /** @brief Id */
        public static int wide = 0x7f0801dc;
        /** @brief Id */
        public static int dialog_right_button = 0x7f08008d;
    }

    /** @brief Integer id class */
    public static final class integer {
        private integer() {}

        /** @brief Integer id */
        public static int google_play_services_version = 0x7f090004;
    }

    /** @brief Layout id class */
    public static final class layout {
        private layout() {}

        /** @brief Layout id */
        public static int nm_network_error = 0x7f0b0034;
        /** @brief Layout id */
        public static int nm_confirm_dialog_no_titlebar = 0x7f0b002c;
    }

    /** @brief String id class */
    public static final class string {
        private string() {}

        /** @brief String id */
        public static int push_run = 0x7f0e0118;
        /** @brief String id */
        public static int push_close = 0x7f0e0117;
        /** @brief String id */
        public static int common_signin_button_text_long = 0x7f0e0085;
        /** @brief String id */
        public static int common_google_play_services_wear_update_text = 0x7f0e0082;
        /** @brief String id */
        public static int nm_uiview_download_game_cancle = 0x7f0e00f1;
        /** @brief String id */
        public static int common_open_on_phone = 0x7f0e0083;
        /** @brief String id */
        public static int nm_uiview_ok = 0x7f0e00f5;
        /** @brief String id */
        public static int common_google_play_services_notification_ticker = 0x7f0e007b;
        /** @brief String id */
        public static int nm_uiview_network_error = 0x7f0e00f4;
        /** @brief String id */
        public static int common_google_play_services_install_button = 0x7f0e0077;
        /** @brief String id */
        public static int common_google_play_services_install_title = 0x7f0e0079;
        /** @brief String id */
        public static int nm_promotion_unexpected_error = 0x7f0e00d4;
        /** @brief String id */
        public static int nm_uiview_start_game_desc = 0x7f0e00f8;
        /** @brief String id */
        public static int common_google_play_services_enable_button = 0x7f0e0074;
        /** @brief String id */
        public static int nm_uiview_download_game_desc = 0x7f0e00f3;
        /** @brief String id */
        public static int common_google_play_services_update_button = 0x7f0e007e;
        /** @brief String id */
        public static int common_google_play_services_unsupported_text = 0x7f0e007d;
        /** @brief String id */
        public static int nm_failed_to_purchase = 0x7f0e00c4;
        /** @brief String id */
        public static int nm_uiview_download_game_confirm = 0x7f0e00f2;
        /** @brief String id */
        public static int nm_uiview_start_game_confirm = 0x7f0e00f7;
        /** @brief String id */
        public static int common_signin_button_text = 0x7f0e0084;
        /** @brief String id */
        public static int common_google_play_services_unknown_issue = 0x7f0e007c;
        /** @brief String id */
        public static int nm_promotion_not_show_today = 0x7f0e00d3;
        /** @brief String id */
        public static int common_google_play_services_enable_title = 0x7f0e0076;
        /** @brief String id */
        public static int common_google_play_services_update_title = 0x7f0e0080;
        /** @brief String id */
        public static int nm_uiview_start_game_cancle = 0x7f0e00f6;
        /** @brief String id */
        public static int common_google_play_services_updating_text = 0x7f0e0081;
        /** @brief String id */
        public static int common_google_play_services_update_text = 0x7f0e007f;
        /** @brief String id */
        public static int common_google_play_services_enable_text = 0x7f0e0075;
    }

    /** @brief Styleable id class */
    public static final class styleable {
        /** Attribute 설정을 위한 attrs.xml 에 설정한 attribute ID 값의 배열. */
        public static int[] LoadingImageView = {
            0x7f030067, 0x7f030113, 0x7f030114
        };
        /** @brief LoadingImageView */
        public static int LoadingImageView_imageAspectRatio = 1;
        /** @brief LoadingImageView */
        public static int LoadingImageView_imageAspectRatioAdjust = 2;
        /** @brief LoadingImageView */
        public static int LoadingImageView_circleCrop = 0;
        /** Attribute 설정을 위한 attrs.xml 에 설정한 attribute ID 값의 배열. */
        public static int[] SignInButton = {
            0x7f030054, 0x7f030079, 0x7f0301d1
        };
        /** @brief SignInButton */
        public static int SignInButton_buttonSize = 0;
        /** @brief SignInButton */
        public static int SignInButton_colorScheme = 1;
        /** @brief SignInButton */
        public static int SignInButton_scopeUris = 2;

        private styleable() {}
    }
}
