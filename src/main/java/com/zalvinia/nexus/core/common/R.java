package com.zalvinia.nexus.core.common;

public final class R {
    private R() {}
}
