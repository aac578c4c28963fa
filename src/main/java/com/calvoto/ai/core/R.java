package com.calvoto.ai.core;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int imgview_overlay = 2131362121;
        public static final int overlayView = 2131362244;

        private id() {
        }
    }

    public static final class layout {
        public static final int image_with_overlay_view = 2131558467;

        private layout() {
        }
    }
}
