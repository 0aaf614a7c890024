package com.zalvinia.nexus.core.share

/** Per-environment share-link domain. */
enum class ShareEnvironment {
    /**
     * Order and names are not mapped to ShareDomains constants in the shown code.
     */
    Ppe,
    Staging,
}
