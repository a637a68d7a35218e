package com.zalvovan.core;

public final class R {
    private R() {}

    public static final class drawable {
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

        private drawable(){}
    }
    public static final class id {
        public static int dialog_left_button = 2131230859;
        public static int dialog_message_text = 2131230860;
        public static int dialog_right_button = 2131230861;

        private id() {}
    }

    public static final class layout {
        public static int nm_confirm_dialog_no_titlebar = 2131427372;
        public static int nm_network_error = 2131427380;

        private layout() {}
    }
    public static final class dimen {
        public static int uiview_gnb_height = 2131099942;
        public static int uiview_gnb_left_button_width = 2131099943;
        public static int uiview_gnb_right_button_width = 2131099944;

        private dimen() {}
    }
    public static final class string {

        public static int nm_uiview_network_error = 2131624180;
        public static int nm_uiview_download_game_confirm = 2131624178;
        public static int nm_uiview_download_game_cancle = 2131624177;
        public static int nm_uiview_start_game_confirm = 2131624183;
        public static int nm_uiview_start_game_cancle = 2131624182;
        public static int nm_uiview_upload_size_error = 2131624186;
        public static int nm_uiview_upload_extension_error = 2131624185;
        public static int nm_uiview_download_game_desc = 2131624179;
        public static int nm_uiview_start_game_desc = 2131624184;

        public static int nm_failed_to_purchase = 2131624132;
        public static int nm_promotion_unexpected_error = 2131624148;
        public static int nm_promotion_not_show_today = 2131624147;

        public static int nm_uiview_ok = 2131624181;

        private string() {}
    }
}
