package com.google.firebase.database

// Part of the replacement of the Firebase Realtime Database client (see FirebaseDatabase.kt): the
// data at one path, read out as the app's classes by CustomClassMapper.

class DataSnapshot internal constructor(val key: String?, private val node: Any?) {

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>) = CustomClassMapper.fromTree(node, valueType) as T?

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(genericTypeIndicator: GenericTypeIndicator<T>) =
            CustomClassMapper.fromTree(node, genericTypeIndicator.type) as T?
}
