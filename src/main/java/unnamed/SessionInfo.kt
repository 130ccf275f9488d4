package unnamed

/**
 * A POJO that stores firebase session data.
 */
public data class SessionInfo(
    val sessionId: String,
    val firstSessionId: String,
    val sessionIndex: Int,
    val eventTimestampUs: Long,
    val dataCollectionStatus: DataCollectionState,
    val firebaseInstallationId: String,
    val firebaseAuthenticationToken: String
)
