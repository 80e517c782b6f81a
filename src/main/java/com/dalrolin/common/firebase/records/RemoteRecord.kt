package com.dalrolin.common.firebase.records

import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * A record of the database that collects its own changes. Paths are relative to the root of the
 * record's kind (tasks, users...). A new record is written whole, with its children, on its first
 * save; after that only the values changed since the last save are written.
 */
abstract class RemoteRecord(private var isNew: Boolean) {

    /**
     * Pending changes, keyed by full path; a later change to the same path replaces the earlier
     * one.
     */
    private val values = mutableMapOf<String, Any?>()

    private var shouldDelete = false
    private var deleted = false

    abstract val key: String

    abstract val createObject: Any

    open val children: Collection<RemoteRecord> = listOf()

    abstract fun deleteFromParent()

    fun addValue(path: String, value: Any?) {
        values[path] = value
    }

    fun <T> setProperty(property: KMutableProperty0<T>, value: T) = property.setProperty(value, key)

    fun <T> KMutableProperty0<T>.setProperty(value: T, committerKey: String) {
        set(value)
        addValue("$committerKey/$name", value)
    }

    /**
     * Marks the record for deletion; the next save writes null at its key and only then removes
     * it from its parent.
     */
    fun delete() {
        shouldDelete = true
    }

    /**
     * Moves the changes since the last save into values, the record's own and its children's.
     */
    fun getValues(values: MutableMap<String, Any?>) {
        when {
            deleted -> return
            // Deletion wins over isNew: a new record deleted before its first save writes null,
            // never its object.
            shouldDelete -> {
                deleted = true
                values[key] = null
                deleteFromParent()
            }
            // createObject already holds every change, so pending values of the record and its
            // children are dropped.
            isNew -> {
                values[key] = createObject
                setSaved()
            }
            else -> {
                // Children are only visited for a record already saved; a new one writes them
                // inside createObject.
                values.putAll(this.values)
                this.values.clear()

                children.forEach { it.getValues(values) }
            }
        }
    }

    private fun setSaved() {
        isNew = false
        values.clear()
        children.forEach { it.setSaved() }
    }

    /**
     * A property delegate that writes each change of a JSON property at "committerKey/name",
     * committerKey being the record's key unless given.
     */
    class Committer<T>(private val property: KMutableProperty0<T>, private val committerKey: String? = null) {

        operator fun getValue(thisRef: RemoteRecord, property: KProperty<*>) = this.property.get()

        operator fun setValue(thisRef: RemoteRecord, property: KProperty<*>, value: T) = thisRef.run {
            this@Committer.property.setProperty(value, committerKey ?: key)
        }
    }

    /**
     * A Committer for a model value that is stored in another form: the JSON value is mapped on
     * first read, and each new value is written mapped back.
     */
    class LazyMappingCommitter<J, M>(
            private val property: KMutableProperty0<J>,
            private val fromJson: (J) -> M,
            private val toJson: (M) -> J,
    ) {

        /**
         * The JSON value is mapped only on first read.
         */
        private var value: Lazy<M> = lazy { fromJson(property.get()) }

        operator fun getValue(thisRef: RemoteRecord, property: KProperty<*>) = value.value

        operator fun setValue(thisRef: RemoteRecord, property: KProperty<*>, value: M) {
            thisRef.setProperty(this.property, toJson(value))
            // The model value is cached as given, so the JSON isn't mapped again.
            this.value = lazyOf(value)
        }
    }
}
