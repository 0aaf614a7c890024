/*
 * A shared lambda with no arguments that always returns null, typed Nothing?.
 */
package com.zalvinia.nexus

internal val NullProvider: () -> Nothing? = { null }
