package com.google.firebase.database

// Part of the replacement of the Firebase Realtime Database client (see FirebaseDatabase.kt): maps
// values to the tree and back as Firebase does. Objects are written through their public getters
// (getX, isX) and read through a no-argument constructor, then a setter or else the field of each
// property. Maps need String keys, numbers are kept as Long or Double, enums as their names, lists
// as maps keyed by index, and empty maps and nulls are left out.

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.TreeMap

internal object CustomClassMapper {

    fun toTree(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Double, is Float -> (value as Number).toDouble()
        is Number -> value.toLong()
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries
                .mapNotNull { (key, child) -> toTree(child)?.let { key as String to it } }
                .toMap(TreeMap())
                .ifEmpty { null }
        is Collection<*> -> toTree(value.withIndex().associate { it.index.toString() to it.value })
        else -> toTree(getters(value.javaClass).mapValues { it.value.invoke(value) })
    }

    private fun getters(cls: Class<*>) = cls.methods
            .filter { it.parameterCount == 0 && !Modifier.isStatic(it.modifiers) && it.declaringClass != Any::class.java }
            .mapNotNull { method -> propertyName(method)?.let { it to method } }
            .toMap()

    private fun propertyName(method: Method): String? {
        val name = method.name
        val prefix = when {
            name.startsWith("get") -> "get"
            name.startsWith("is") && method.returnType in listOf(Boolean::class.java, Boolean::class.javaObjectType) -> "is"
            else -> return null
        }
        return name.removePrefix(prefix).takeIf { it.isNotEmpty() }?.replaceFirstChar { it.lowercase() }
    }

    fun fromTree(node: Any?, type: Type): Any? = when {
        node == null -> null
        type is WildcardType -> fromTree(node, type.upperBounds[0])
        type is ParameterizedType -> {
            val rawType = type.rawType as Class<*>
            val arguments = type.actualTypeArguments

            when {
                Map::class.java.isAssignableFrom(rawType) ->
                    (node as Map<*, *>).entries.associateTo(HashMap()) { it.key to fromTree(it.value, arguments[1]) }
                Collection::class.java.isAssignableFrom(rawType) -> listFromTree(node).mapTo(ArrayList()) { fromTree(it, arguments[0]) }
                else -> fromTree(node, rawType)
            }
        }
        else -> fromClass(node, type as Class<*>)
    }

    private fun listFromTree(node: Any?) = (node as Map<*, *>).entries.sortedBy { (it.key as String).toInt() }.map { it.value }

    private fun fromClass(node: Any, cls: Class<*>): Any? = when (cls) {
        Long::class.java, Long::class.javaObjectType -> (node as Number).toLong()
        Int::class.java, Int::class.javaObjectType -> (node as Number).toInt()
        Double::class.java, Double::class.javaObjectType -> (node as Number).toDouble()
        Float::class.java, Float::class.javaObjectType -> (node as Number).toFloat()
        String::class.java, Boolean::class.java, Boolean::class.javaObjectType, Any::class.java -> node
        else -> when {
            cls.isEnum -> cls.enumConstants.single { (it as Enum<*>).name == node }
            Map::class.java.isAssignableFrom(cls) -> HashMap(node as Map<*, *>)
            Collection::class.java.isAssignableFrom(cls) -> ArrayList(listFromTree(node))
            else -> fromMap(node as Map<*, *>, cls)
        }
    }

    private fun fromMap(node: Map<*, *>, cls: Class<*>) = cls.getDeclaredConstructor().newInstance().also { value ->
        node.forEach { (key, child) ->
            val name = (key as String).replaceFirstChar { it.uppercase() }
            val setter = cls.methods.firstOrNull { it.name == "set$name" && it.parameterCount == 1 }

            if (setter != null) {
                setter.invoke(value, fromTree(child, setter.genericParameterTypes[0]))
            } else {
                // A key with neither a setter nor a field is dropped silently here. Firebase logs
                // a warning for it.
                field(cls, key)?.let {
                    it.isAccessible = true
                    it.set(value, fromTree(child, it.genericType))
                }
            }
        }
    }

    private fun field(cls: Class<*>?, name: String): Field? = cls?.let {
        it.declaredFields.firstOrNull { field -> field.name == name && !Modifier.isStatic(field.modifiers) }
                ?: field(it.superclass, name)
    }
}
