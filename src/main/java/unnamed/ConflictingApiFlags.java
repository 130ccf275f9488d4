package unnamed;

/**
 * Holds the flag for removing conflicting first-party APIs.
 */
public final class ConflictingApiFlags {
    /**
     * A single shared instance, created once when this class is initialized.
     */
    public static final Flag removeConflictingApisFlag = FlagFactories.factory.create("measurement.remove_conflicting_first_party_apis.dev", false);
}
