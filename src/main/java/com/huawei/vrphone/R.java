package com.huawei.vrphone;

public final class R {
    public static final class string {
        public static final int phone_calling = 0x7f050001;
        public static final int phone_caller_name = 0x7f050003;
        public static final int phone_incall = 0x7f050002;
        public static final int phone_othercall_message = 0x7f050004;
        public static final int app_name = 0x7f050000;
    }

    public static final class anim {
        public static final int fade_in = 0x7f040000;
        public static final int fade_out = 0x7f040001;
    }

    public static final class drawable {
        public static final int app_banner = 0x7f020000;
        public static final int app_icon = 0x7f020001;
    }

    public static final class attr {
    }
}
