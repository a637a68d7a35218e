package net.zalvovan.m.billing.raven;

public final class R {
    private R() {
    }

    public static final class string {
        public static int nm_iap_deeplink_failed_to_purchase = 2131624138;
        public static int nm_iap_deeplink_ok = 2131624139;
        public static int nm_iap_deeplink_pending_purchase = 2131624140;
        public static int nm_iap_deeplink_purchase_amount_limit = 2131624141;
        public static int nm_iap_deeplink_purchase_inspection = 2131624142;
        public static int nm_iap_deeplink_purchase_max_number = 2131624143;
        public static int nm_iap_deeplink_purchase_max_number_purchase = 2131624144;
        public static int nm_iap_deeplink_purchase_not_receive = 2131624145;
        public static int nm_iap_deeplink_purchase_unavailable_time = 2131624146;

        private string() {
        }
    }
}
