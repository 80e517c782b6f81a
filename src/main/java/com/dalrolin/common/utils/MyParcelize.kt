package com.dalrolin.common.utils

/**
 * Marks a class for the parcelize compiler plugin, which the build points at this annotation
 * (its additionalAnnotation option).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class MyParcelize
