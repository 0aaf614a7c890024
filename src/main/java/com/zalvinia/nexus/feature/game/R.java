package com.zalvinia.nexus.feature.game;

public final class R {
    private R() {}
}
