package com.zalvinia.nexus;

/** Build constants of the internal build 1.0.6-internal, which carries the developer tools. */
public final class BuildConfig {
    private BuildConfig() {}

    public static final boolean DEVELOPER_TOOLS = true;
}
