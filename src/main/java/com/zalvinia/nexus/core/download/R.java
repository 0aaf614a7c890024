package com.zalvinia.nexus.core.download;

public final class R {
    private R() {}
}
