/*
 * Exception whose message includes the string that normalized unexpectedly.
 */
package com.dalrolin.common.utils

private class StrangeNormalizationException(str: String) : Exception("strange normalization for $str")
