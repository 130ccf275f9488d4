/*
 * Carries the fields of one error report and gives it equality and hashing that compare each field
 * through DeepEquality.
 */
package unnamed

data class RecordErrorRequest(
    val exception: String,
    val information: String,
    val reason: String?,
    val fatal: Boolean,
    val buildId: String,
    val loadingUnits: List<*>,
    val stackTraceElements: List<*>
) {
    /**
     * Returns false for null or any other class before the identity shortcut, then requires every
     * field to match deeply, in declaration order.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other.javaClass != RecordErrorRequest::class.java) {
            return false
        }
        if (this === other) {
            return true
        }
        val that = other as RecordErrorRequest
        return DeepEquality.deepEquals(exception, that.exception) &&
            DeepEquality.deepEquals(information, that.information) &&
            DeepEquality.deepEquals(reason, that.reason) &&
            DeepEquality.deepEquals(fatal, that.fatal) &&
            DeepEquality.deepEquals(buildId, that.buildId) &&
            DeepEquality.deepEquals(loadingUnits, that.loadingUnits) &&
            DeepEquality.deepEquals(stackTraceElements, that.stackTraceElements)
    }

    override fun hashCode(): Int {
        // Starts from the class's own hash code, which is an identity hash and can differ between
        // runs, then folds in the seven fields with multiplier 31. Hash values are therefore not
        // stable across processes.
        var result = RecordErrorRequest::class.java.hashCode()
        result = 31 * result + DeepEquality.deepHash(exception)
        result = 31 * result + DeepEquality.deepHash(information)
        result = 31 * result + DeepEquality.deepHash(reason)
        result = 31 * result + DeepEquality.deepHash(fatal)
        result = 31 * result + DeepEquality.deepHash(buildId)
        result = 31 * result + DeepEquality.deepHash(loadingUnits)
        result = 31 * result + DeepEquality.deepHash(stackTraceElements)
        return result
    }
}
