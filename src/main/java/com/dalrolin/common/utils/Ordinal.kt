package com.dalrolin.common.utils

import java.math.BigDecimal

/**
 * A sort position. Stored both as a double and, exactly, as a decimal string.
 */
data class Ordinal(val value: BigDecimal) : Comparable<Ordinal> {

    companion object {

        /**
         * Throws on a string that is not a decimal number.
         */
        fun fromJson(json: String) = Ordinal(BigDecimal(json))

        // The string field is exact, so it wins over the double when both are there.
        fun fromFields(double: Double?, string: String?) =
            string?.let(::fromJson) ?: double?.let { Ordinal(BigDecimal.valueOf(it)) }
    }

    /**
     * The comparison ignores scale, so 1.0 and 1.00 sort as equal even though they are unequal as
     * data.
     */
    override fun compareTo(other: Ordinal) = value.compareTo(other.value)

    override fun toString(): String = value.toPlainString()
}

/**
 * A null ordinal gives (null, null). The double may round, but the string stays exact.
 */
fun Ordinal?.toFields(): Pair<Double?, String?> = this?.value?.toDouble() to this?.toString()
