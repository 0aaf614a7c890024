package com.zalvinia.nexus.core.ui;

/**
 * R class for core:ui module
 * Contains resource references used by UI components
 */
public final class R {
    private R() {}
    
    public static final class font {
        private font() {}
        
        public static int rubik_medium = 2131296258;
        public static int rubik_semibold = 2131296259;
        public static int inter_regular = 2131296256;
        public static int inter_semibold = 2131296257;
    }
}
