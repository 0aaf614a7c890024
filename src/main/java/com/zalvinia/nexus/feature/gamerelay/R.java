package com.zalvinia.nexus.feature.gamerelay;

public final class R {
    private R() {}
}
