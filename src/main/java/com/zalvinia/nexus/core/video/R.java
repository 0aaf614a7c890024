package com.zalvinia.nexus.core.video;

public final class R {
    private R() {}
}
