package com.zalvinia.nexus.feature.home;

public final class R {
    private R() {}
}
