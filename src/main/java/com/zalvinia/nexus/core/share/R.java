package com.zalvinia.nexus.core.share;

public final class R {
    private R() {}
}
