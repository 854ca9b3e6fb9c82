package net.valralor.showtipsview;

public final class R {
    public static final class anim {
        public static final int fade_in = 2130968582;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130838590;
    }
    public static final class string {
        public static final int app_name = 2131034121;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        /** Application theme. */
        public static final int AppTheme = 2131099649;
    }
}
