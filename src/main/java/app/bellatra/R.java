package app.bellatra;

public final class R {
    private R() {
        // Resource constants only.
    }

    public static final class drawable {
        private drawable() {
            // Resource constants only.
        }

        public static int ic_workout = 0x7f04000a;
        public static int ic_progress = 0x7f040008;
        public static int ic_reminders = 0x7f040009;
        public static int ic_profile = 0x7f040007;
    }

    public static final class mipmap {
        private mipmap() {
            // Resource constants only.
        }

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class style {
        private style() {
            // Resource constants only.
        }

        public static int Theme_BellaTra = 0x7f0a0009;
    }
}
