package com.dalrolin.common.firebase.records.ordinal

/**
 * The entries that changed between two maps of ordinal entries: new or changed ones with their
 * value, removed ones with null.
 */
class OrdinalDiff<T : Any> private constructor(private val changes: Map<String, T?>) {

    companion object {

        /**
         * Keys only in old map to null, and entries new or changed keep their new value. Old {a:1,
         * b:2} and new {b:3, c:4} give {a:null, b:3, c:4}.
         */
        fun <T : Any> diff(old: Map<String, T>, new: Map<String, T>) =
                OrdinalDiff((old.keys - new.keys).associateWith { null } + new.filter { old[it.key] != it.value })
    }

    /**
     * Each change is written at prefix/id; a null value marks a removal.
     */
    fun write(prefix: String, addValue: (String, Any?) -> Unit) = changes.forEach { (id, value) -> addValue("$prefix/$id", value) }
}
