package com.welritia.bugfraudsdklib;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131427369;

        private string() {
        }
    }

    public static final class style {
        public static final int Bugfraud_Internal_Theme_Transparent = 2131493026;

        private style() {
        }
    }
}
