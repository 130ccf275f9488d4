// Stand-in for kotlin.collections.EmptyList, read from Kotlin under two member names (INSTANCE, value).
package unnamed

class EmptyListHolder private constructor() {
    companion object {
        /** The empty list, typed so that it fits any List<T>. */
        @JvmField
        val INSTANCE: List<Nothing> = emptyList()

        @JvmField
        val value: List<Nothing> = INSTANCE
    }
}
