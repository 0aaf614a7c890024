package com.zalvinia.nexus.feature.notifications;

public final class R {
    private R() {}
}
