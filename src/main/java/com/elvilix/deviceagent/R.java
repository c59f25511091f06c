package com.elvilix.deviceagent;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int swift_logo = 2130968595;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131230721;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_SwiftDeviceAgent = 2131296266;
    }
}
