// Stand-ins for small library data types the unused library pieces name: Pigeon's deep equality helpers (FlutterFire messages), firebase-sessions' DataCollectionState, a releasable resource (DataStore) and androidx.window's three-part Version number.
package unnamed

/** The deepEquals/deepHash helpers of Pigeon-generated messages: arrays, lists and maps by content. */
object DeepEquality {
    @JvmStatic
    fun deepEquals(a: Any?, b: Any?): Boolean {
        if (a is ByteArray && b is ByteArray) return a.contentEquals(b)
        if (a is IntArray && b is IntArray) return a.contentEquals(b)
        if (a is LongArray && b is LongArray) return a.contentEquals(b)
        if (a is DoubleArray && b is DoubleArray) return a.contentEquals(b)
        if (a is Array<*> && b is Array<*>) return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
        if (a is List<*> && b is List<*>) return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
        if (a is Map<*, *> && b is Map<*, *>) {
            return a.size == b.size && a.all { (key, value) -> b.containsKey(key) && deepEquals(value, b[key]) }
        }
        return a == b
    }

    @JvmStatic
    fun deepHash(value: Any?): Int = when (value) {
        is ByteArray -> value.contentHashCode()
        is IntArray -> value.contentHashCode()
        is LongArray -> value.contentHashCode()
        is DoubleArray -> value.contentHashCode()
        is Array<*> -> value.fold(1) { result, item -> 31 * result + deepHash(item) }
        is List<*> -> value.fold(1) { result, item -> 31 * result + deepHash(item) }
        is Map<*, *> -> value.entries.sumOf { (key, item) -> deepHash(key) xor deepHash(item) }
        else -> value?.hashCode() ?: 0
    }
}

/** firebase-sessions' data-collection state of a session. */
class DataCollectionState

/** A resource given back when its user is done with it. */
interface Releasable {
    fun release()
}

/** androidx.window `Version`: a number in three parts. */
class SplitNumber(val high: Long, val middle: Long, val low: Long)
