package com.zalvinia.nexus.feature.moderation;

public final class R {
    private R() {}
}
