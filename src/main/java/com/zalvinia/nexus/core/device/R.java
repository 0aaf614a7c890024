package com.zalvinia.nexus.core.device;

public final class R {
    private R() {}
}
