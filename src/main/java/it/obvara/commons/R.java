package it.obvara.commons;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f0200a0;
        public static final int ic_launcher=0x7f0200a1;
    }
    public static final class id {
        public static final int capture_image=0x7f0c0050;
        public static final int change_camera=0x7f0c0051;
        public static final int surfaceview=0x7f0c004f;
    }
    public static final class layout {
        public static final int camera_activity=0x7f040021;
    }
    public static final class string {
        public static final int app_name=0x7f050027;
    }
    public static final class style {
        public static final int AppTheme=0x7f090001;
    }
}
