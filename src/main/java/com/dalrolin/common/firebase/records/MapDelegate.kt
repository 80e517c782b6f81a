/*
 * Gives a typed-key view over a string-keyed map read from a property, and pushes each change to a
 * RemoteRecord. Writes edit the property's map in place, send one path-keyed value to the record,
 * then invalidate the cached typed view.
 */
package com.dalrolin.common.firebase.records

import com.dalrolin.common.utils.invalidatableLazy
import kotlin.reflect.KProperty0

class MapDelegate<Key : Any, Value : Any>(
        private val property: KProperty0<*>,
        private val record: RemoteRecord,
        private val superKey: String,
        private val keySerializer: (Key) -> String,
        private val keyDeserializer: (String) -> Key) {

    /**
     * Rebuilt from the property on first read after each invalidate.
     */
    private val mapProperty = invalidatableLazy {
        @Suppress("UNCHECKED_CAST")
        (property.get() as Map<String, Value>).mapKeys { keyDeserializer(it.key) }
    }

    private val jsonMap
        get() = @Suppress("UNCHECKED_CAST") (property.get() as MutableMap<String, Value>)

    val map
        get() = mapProperty.value

    /**
     * For example, superKey "s", property "p" and key "k" give the path "s/p/k"; removal sends
     * null.
     */
    private fun setValueJson(key: String, value: Value?) = record.addValue("$superKey/${property.name}/$key", value)

    fun setValue(key: Key, value: Value) {
        val jsonKey = keySerializer(key)

        // Equal values are skipped, so nothing reaches the record and the cache stays valid.
        if (jsonMap[jsonKey] == value) return

        jsonMap[jsonKey] = value
        setValueJson(jsonKey, value)
        mapProperty.invalidate()
    }

    fun removeValue(key: Key) {
        val jsonKey = keySerializer(key)

        if (!jsonMap.containsKey(jsonKey)) return

        jsonMap.remove(jsonKey)
        setValueJson(jsonKey, null)
        mapProperty.invalidate()
    }
}
