package com.zalvinia.nexus.feature.feed;

public final class R {
    private R() {}
}
