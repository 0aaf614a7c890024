package com.zalvinia.nexus.feature.report;

public final class R {
    private R() {}
}
