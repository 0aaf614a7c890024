package com.zalvinia.nexus.feature.assets;

public final class R {
    private R() {}
}
