package co.ab180.airbridge.internal.support

import java.math.BigDecimal

/**
 * Stores bytes as a non-negative BigDecimal; every factory clamps negatives to zero after scaling.
 */
class ByteSize(private val bytes: BigDecimal) : Comparable<ByteSize> {

    companion object {

        /**
         * 1024, so units are binary: fromMegabytes(1.5) holds 1.5 × 1048576 = 1572864 bytes.
         */
        private val bytesPerKilobyte = BigDecimal(2).pow(10)

        /**
         * Create a new {@link ByteSize} instance from the number of bytes.
         * Negative numbers are treated as 0.
         */
        fun fromBytes(bytes: Double): ByteSize = ByteSize(
            BigDecimal.valueOf(bytes).sanitize()
        )

        /**
         * Create a new {@link ByteSize} instance from the number of bytes.
         * Negative numbers are treated as 0.
         */
        fun fromBytes(bytes: Long) = ByteSize(BigDecimal(bytes).sanitize())

        /**
         * Create a new {@link ByteSize} instance from the number of gigabytes.
         */
        fun fromGigabytes(gigabytes: Double) = ByteSize(
            BigDecimal.valueOf(gigabytes).multiply(bytesPerKilobyte.pow(3)).sanitize()
        )

        /**
         * Create a new {@link ByteSize} instance from the number of kilobytes.
         */
        fun fromKilobytes(kilobytes: Double) = ByteSize(
            BigDecimal.valueOf(kilobytes).multiply(bytesPerKilobyte).sanitize()
        )

        /**
         * Create a new {@link ByteSize} instance from the number of megabytes.
         */
        fun fromMegabytes(megabytes: Double) = ByteSize(
            BigDecimal.valueOf(megabytes).multiply(bytesPerKilobyte.pow(2)).sanitize()
        )

        /**
         * Create a new {@link ByteSize} instance from the number of terabytes.
         */
        fun fromTerabytes(terabytes: Double) = ByteSize(
            BigDecimal.valueOf(terabytes).multiply(bytesPerKilobyte.pow(4)).sanitize()
        )
    }

    /**
     * Returns the number of bytes in this {@link ByteSize}.
     * If the number of bytes is infinite, this function either returns {@code Double.MAX_VALUE} or
     * {@code Double.MIN_VALUE}.
     */
    fun getBytes(): Double = bytes.toDouble().sanitize()

    /**
     * Returns the number of gibibytes in this {@link ByteSize}.
     * If the number of gibibytes is infinite, this function either returns {@code Double.MAX_VALUE} or
     * {@code Double.MIN_VALUE}.
     */
    fun getGigabytes(): Double = bytes.divide(bytesPerKilobyte.pow(3)).toDouble().sanitize()

    /**
     * Returns the number of kibibytes in this {@link ByteSize}.
     * If the number of kibibytes is infinite, this function either returns {@code Double.MAX_VALUE} or
     * {@code Double.MIN_VALUE}.
     */
    fun getKilobytes(): Double = bytes.divide(bytesPerKilobyte).toDouble().sanitize()

    /**
     * Returns the number of mebibytes in this {@link ByteSize}.
     * If the number of mebibytes is infinite, this function either returns {@code Double.MAX_VALUE} or
     * {@code Double.MIN_VALUE}.
     */
    fun getMegabytes(): Double = bytes.divide(bytesPerKilobyte.pow(2)).toDouble().sanitize()

    /**
     * Returns the number of tebibytes in this {@link ByteSize}.
     * If the number of tebibytes is infinite, this function either returns {@code Double.MAX_VALUE} or
     * {@code Double.MIN_VALUE}.
     */
    fun getTerabytes(): Double = bytes.divide(bytesPerKilobyte.pow(4)).toDouble().sanitize()

    /**
     * Compares this object with the specified object for order. Returns a negative integer, zero,
     * or a positive integer as this object is less than, equal to, or greater than the specified
     * object.
     */
    override fun compareTo(other: ByteSize) = when {
        // Ordering and equality go through the Double byte count, so sizes that differ only beyond
        // Double precision compare equal.
        this.getBytes() == other.getBytes() -> 0
        this.getBytes() > other.getBytes() -> 1
        else -> -1
    }

    /**
     * Returns a hash code based on the number of bytes.
     */
    override fun hashCode(): Int = getBytes().hashCode()

    /**
     * Indicates whether some other object is "equal to" this ByteSize instance. The result is
     * {@code true} if and only if the argument is not null and is a ByteSize instance that
     * represents the same bytes as this object.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            // Equality uses the same Double comparison as compareTo and hashCode, keeping the
            // three consistent.
            other === this -> true
            other !is ByteSize -> false
            else -> this.getBytes() == other.getBytes()
        }
    }
}
