package com.dalrolin.common.firebase.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

interface DeepCopy<T> {

    /**
     * Implementations pass their own serializer to the helper below.
     */
    fun deepCopy(): T

    /**
     * Runs the value through its serializer, so nested maps and objects come out as new instances.
     */
    fun deepCopy(serializer: KSerializer<T>, value: T): T =
            Json.decodeFromJsonElement(serializer, Json.encodeToJsonElement(serializer, value))
}
