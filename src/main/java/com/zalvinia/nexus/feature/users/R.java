package com.zalvinia.nexus.feature.users;

public final class R {
    private R() {}
}
