package com.google.firebase.database

// Replacement of the Firebase Realtime Database client (com.google.firebase.database), which no
// registry here serves. It keeps the whole JSON tree on this device, in a file among the files of
// the app that FirebaseApp was initialized with, and offers only what the app calls: references by path, push ids, setValue and
// multi-path updateChildren, and value listeners fired on the main thread when their data changes.

import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.database.core.Path
import org.json.JSONObject
import java.io.File
import java.util.TreeMap
import kotlin.random.Random

class FirebaseDatabase private constructor(private val file: File) {

    companion object {

        private val instances = mutableMapOf<File, FirebaseDatabase>()

        @JvmStatic
        fun getInstance() = synchronized(instances) {
            val file = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-database.json")
            instances.getOrPut(file) { FirebaseDatabase(file) }
        }

        private fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWithTo(TreeMap()) { fromJson(value.get(it)) }
            is Int -> value.toLong()
            else -> value
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    // Nodes are String, Long, Double, Boolean or a TreeMap of non-empty nodes; a write copies the
    // maps along its path, so a node once read never changes.
    private var root: Any? = if (file.exists()) fromJson(JSONObject(file.readText())) else null

    private val listeners = mutableListOf<Pair<Path, ValueEventListener>>()

    val reference get() = DatabaseReference(this, Path(listOf()))

    /**
     * These ids vary in length; Firebase push ids are always 20 characters.
     */
    internal fun newId() = System.currentTimeMillis().toString(36) + Random.nextLong().toULong().toString(36)

    @Synchronized
    internal fun read(path: Path) = path.segments.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    @Synchronized
    internal fun update(values: Map<Path, Any?>) {
        val before = listeners.map { it to read(it.first) }

        values.forEach { (path, value) -> root = put(root, path.segments, CustomClassMapper.toTree(value)) }

        @Suppress("UNCHECKED_CAST")
        file.writeText(JSONObject((root ?: mapOf<String, Any>()) as Map<String, Any>).toString())

        before.filter { (entry, node) -> read(entry.first) != node }.forEach { (entry, _) -> post(entry) }
    }

    private fun put(node: Any?, segments: List<String>, value: Any?): Any? {
        if (segments.isEmpty()) return value

        @Suppress("UNCHECKED_CAST")
        val map = TreeMap((node as? Map<String, Any>).orEmpty())
        val child = put(map[segments.first()], segments.drop(1), value)
        if (child == null) map.remove(segments.first()) else map[segments.first()] = child

        return map.ifEmpty { null }
    }

    @Synchronized
    internal fun addListener(path: Path, listener: ValueEventListener) {
        val entry = path to listener
        listeners += entry
        post(entry)
    }

    @Synchronized
    internal fun removeListener(path: Path, listener: ValueEventListener) {
        listeners.removeAll { it.first == path && it.second == listener }
    }

    private fun post(entry: Pair<Path, ValueEventListener>) {
        val snapshot = DataSnapshot(entry.first.segments.lastOrNull(), read(entry.first))

        handler.post {
            if (synchronized(this) { listeners.any { it === entry } }) entry.second.onDataChange(snapshot)
        }
    }
}
