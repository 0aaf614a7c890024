package co.ab180.airbridge.internal.support

import java.math.BigDecimal

/**
 * Map {@code Double.NEGATIVE_INFINITY} to {@code Double.MIN_VALUE}, and
 * {@code Double.POSITIVE_INFINITY} to {@code Double.MAX_VALUE}.
 */
fun Double.sanitize(): Double = clampInfinite(this)

/**
 * Map a negative (<0) {@code BigDecimal} to {@code BigDecimal.ZERO}.
 */
fun BigDecimal.sanitize(): BigDecimal = clampNegative(this)

/**
 * Map {@code Double.NEGATIVE_INFINITY} to {@code Double.MIN_VALUE}, and
 * {@code Double.POSITIVE_INFINITY} to {@code Double.MAX_VALUE}.
 */
private fun clampInfinite(value: Double): Double = when (value) {
    // Infinite doubles become finite extremes so callers always get a finite number.
    Double.POSITIVE_INFINITY -> Double.MAX_VALUE
    // MIN_VALUE is the smallest positive double, not the most negative, so negative infinity maps
    // to a tiny positive value.
    Double.NEGATIVE_INFINITY -> Double.MIN_VALUE
    else -> value
}

/**
 * Map a negative (<0) {@code BigDecimal} to {@code BigDecimal.ZERO}.
 */
private fun clampNegative(value: BigDecimal): BigDecimal =
    if (value < BigDecimal.ZERO) BigDecimal.ZERO else value
