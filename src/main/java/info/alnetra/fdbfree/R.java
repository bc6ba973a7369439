package info.alnetra.fdbfree;

public final class R {
    public static final class xml {
        public static final int camera_provider_paths=0x7f050000;
        public static final int config=0x7f050001;
        public static final int emailcomposer_provider_paths=0x7f050002;
    }
    public static final class string {
        public static final int activity_name=0x7f040000;
        public static final int app_name=0x7f040001;
        public static final int launcher_name=0x7f040002;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class layout {
        public static final int printer_list_item=0x7f020000;
        public static final int select_printer_activity=0x7f020001;
    }
    public static final class drawable {
        public static final int ic_action_next_item=0x7f010000;
        public static final int ic_action_previous_item=0x7f010001;
        public static final int ic_action_remove=0x7f010002;
        public static final int screen=0x7f010003;
    }
}
