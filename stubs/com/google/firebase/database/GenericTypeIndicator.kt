package com.google.firebase.database

// Part of the replacement of the Firebase Realtime Database client (see FirebaseDatabase.kt):
// subclassed anonymously, it carries a generic type such as Map<String, X> to DataSnapshot.getValue.

import java.lang.reflect.ParameterizedType

abstract class GenericTypeIndicator<T> {

    internal val type get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
