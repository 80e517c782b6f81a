package com.dalrolin.common.utils

import com.dalrolin.common.time.Date
import com.dalrolin.common.time.DayOfWeek
import java.util.Calendar

private fun getDaysInMonth(year: Int, month: Int) = Calendar.getInstance().run {
    // clear() drops the current time fields; month is 1-based here and Calendar's is 0-based,
    // hence month - 1.
    clear()
    set(year, month - 1, 1)
    getActualMaximum(Calendar.DAY_OF_MONTH)
}

/**
 * The day numbered dayOfMonth from the start of the month, or from its end (1 being the last day).
 * A day past the month's end gives the last day.
 */
fun getDateInMonth(year: Int, month: Int, dayOfMonth: Int, beginningOfMonth: Boolean): Date {
    val daysInMonth = getDaysInMonth(year, month)

    // From the end, dayOfMonth 1 in a 31-day month gives 31 and 2 gives 30.
    val day = if (beginningOfMonth) dayOfMonth else daysInMonth - dayOfMonth + 1

    // Clamping also turns zero, a negative count, or a count past the start when counting from the
    // end into day 1.
    return Date(year, month, day.coerceIn(1, daysInMonth))
}

/**
 * The weekOfMonth-th dayOfWeek of the month, counted from its start or from its end.
 */
fun getDateInMonth(year: Int, month: Int, weekOfMonth: Int, dayOfWeek: DayOfWeek, beginningOfMonth: Boolean): Date {
    val daysInMonth = getDaysInMonth(year, month)

    val day = if (beginningOfMonth) {
        val firstDayOfWeek = Date(year, month, 1).dayOfWeek

        // The +7 keeps the left operand of % non-negative. Example: the month starts on ordinal 2
        // and ordinal 0 is wanted, so (0 - 2 + 7) % 7 = 5 and the first such day is 6; weekOfMonth
        // 2 gives 13.
        1 + (dayOfWeek.ordinal - firstDayOfWeek.ordinal + 7) % 7 + (weekOfMonth - 1) * 7
    } else {
        val lastDayOfWeek = Date(year, month, daysInMonth).dayOfWeek

        // Example: a 30-day month ends on ordinal 4 and ordinal 1 is wanted, so (4 - 1 + 7) % 7 =
        // 3 and the last such day is 27.
        daysInMonth - (lastDayOfWeek.ordinal - dayOfWeek.ordinal + 7) % 7 - (weekOfMonth - 1) * 7
    }

    return Date(year, month, day)
}

/**
 * The ordinal breaks ties between instances with the same date-time.
 */
val dateAndOrdinalInstanceInfoComparator = compareBy<InstanceInfo>({ it.instanceDateTime }, { it.ordinal })

// For callers that don't need the instances in any order.
val noOpInstanceInfoComparator = Comparator<InstanceInfo> { _, _ -> 0 }

/**
 * A lazy value that invalidate() drops, so the next read computes it again.
 */
class InvalidatableLazy<T>(private val initializer: () -> T) : Lazy<T> {

    private var lazy = lazy(initializer)

    override val value get() = lazy.value

    override fun isInitialized() = lazy.isInitialized()

    /**
     * A fresh lazy replaces the old one, so isInitialized() is false again until the next read.
     */
    fun invalidate() {
        lazy = lazy(initializer)
    }
}

fun <T> invalidatableLazy(initializer: () -> T) = InvalidatableLazy(initializer)

/**
 * Entries whose transform gives null are left out; the others keep their original key.
 */
fun <K, V, R : Any> Map<K, V>.mapValuesNotNull(transform: (Map.Entry<K, V>) -> R?): Map<K, R> =
    entries.mapNotNull { entry -> transform(entry)?.let { entry.key to it } }.toMap()

// Null for an empty list, the element for one, and an exception for more.
fun <T> List<T>.singleOrEmpty(): T? = if (isEmpty()) null else single()

/**
 * A mutable map that calls callback after each change made through it.
 */
class ObservableMap<K, V>(private val map: MutableMap<K, V>) : MutableMap<K, V> by map {

    // Only put, putAll, remove and clear call it; changes made through the delegated keys, values
    // or entries views reach the map without a callback.
    var callback: (() -> Unit)? = null

    override fun put(key: K, value: V) = map.put(key, value).also { callback?.invoke() }

    override fun putAll(from: Map<out K, V>) {
        map.putAll(from)
        callback?.invoke()
    }

    // Called even when the key was absent and nothing was removed.
    override fun remove(key: K) = map.remove(key).also { callback?.invoke() }

    override fun clear() {
        map.clear()
        callback?.invoke()
    }
}

/**
 * The map is copied first, so changes never reach the receiver.
 */
fun <K, V> Map<K, V>.toObservableMap() = ObservableMap(toMutableMap())

// Discards a value, such as a disposable that is never disposed.
fun ignore(@Suppress("UNUSED_PARAMETER") value: Any?) = Unit
