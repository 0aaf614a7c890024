package com.zalvinia.nexus.core.web;

public final class R {
    private R() {}
}
