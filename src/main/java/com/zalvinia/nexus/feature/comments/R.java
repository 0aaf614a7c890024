package com.zalvinia.nexus.feature.comments;

public final class R {
    private R() {}
}
