package com.google.android.gms.plus;

/**
 * Wrapper class for R values, for when the application R class is not available.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_plusone_medium_off_client = 0x7f070087;
        public static int ic_plusone_small_off_client = 0x7f070088;
        public static int ic_plusone_standard_off_client = 0x7f070089;
        public static int ic_plusone_tall_off_client = 0x7f07008a;
    }
}
