package com.zalvinia.nexus.core.network;

public final class R {
    private R() {}
}
