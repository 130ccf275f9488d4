/*
 * Holds a nullable file name and a data-store flag, with equality and hashing done field by field
 * through DeepEquality.
 */
package unnamed

data class SharedPreferencesPigeonOptions(val fileName: String?, val useDataStore: Boolean) {
    /**
     * Only the exact class compares equal, and both fields are compared deeply through
     * DeepEquality.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other.javaClass != SharedPreferencesPigeonOptions::class.java) {
            return false
        }
        if (this === other) {
            return true
        }
        val that = other as SharedPreferencesPigeonOptions
        return DeepEquality.deepEquals(fileName, that.fileName) &&
            DeepEquality.deepEquals(useDataStore, that.useDataStore)
    }

    override fun hashCode(): Int {
        // Seeds with the class's identity hash, so values differ between runs, then mixes in
        // fileName and useDataStore with multiplier 31, the same fields equals compares.
        var result = SharedPreferencesPigeonOptions::class.java.hashCode()
        result = 31 * result + DeepEquality.deepHash(fileName)
        result = 31 * result + DeepEquality.deepHash(useDataStore)
        return result
    }
}
