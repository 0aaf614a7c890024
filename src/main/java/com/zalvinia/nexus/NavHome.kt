/*
 * A serializable singleton with no properties, so it carries no data and every reference is the
 * same instance.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
object NavHome
