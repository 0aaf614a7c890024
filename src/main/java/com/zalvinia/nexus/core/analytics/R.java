package com.zalvinia.nexus.core.analytics;

public final class R {
    private R() {}
}
