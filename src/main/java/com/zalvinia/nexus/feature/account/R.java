package com.zalvinia.nexus.feature.account;

/**
 * R class for feature:account module
 * Contains string resources for account features
 */
public final class R {
    private R() {}
    
    public static final class string {
        private string() {}
        
        public static int account_bootstrap_title = 2131755052;
        public static int account_bootstrap_subtitle = 2131755051;
        public static int account_bootstrap_action = 2131755050;
    }
}
