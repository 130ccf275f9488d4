/*
 * Maps a one-byte kind to a single measurement flag lookup and returns the flag's value boxed as a
 * Long, Integer, String or Boolean, depending on the flag. Code uses the shared static instances,
 * each of which fixes one kind, and resolve() switches on that kind. Most kinds build a named flag
 * through a factory, while a few read a static flag from a holder class after fetching that holder
 * from its supplier. The same kind field also steers evaluate(), which compares a local and a
 * remote module version taken from a VersionLookup. Instances hold only the final kind, so they
 * keep no state that changes between calls.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Resolves measurement flag values by kind; also serves as a module version
 * policy and as a consumer that does nothing.
 */
public final class FlagValueResolver implements ValueSource, ModuleVersionPolicy, PairConsumer {
    /**
     * Static instances of FlagValueResolver for different use cases.
     */
    public static final FlagValueResolver ATTRIBUTION_CACHE_TTL = new FlagValueResolver((byte) 0);
    public static final FlagValueResolver MAX_BUNDLES = new FlagValueResolver((byte) 1);
    public static final FlagValueResolver MAX_DAILY_DCU_REALTIME_EVENTS = new FlagValueResolver((byte) 2);
    public static final FlagValueResolver ATTRIBUTION_URI_AUTHORITY = new FlagValueResolver((byte) 3);
    public static final FlagValueResolver SESSION_ENGAGEMENT_INTERVAL = new FlagValueResolver((byte) 4);
    public static final FlagValueResolver ATTRIBUTION_USER_PROPERTIES = new FlagValueResolver((byte) 5);
    public static final FlagValueResolver ATTRIBUTION_QUERY_PARAMETERS_TO_REMOVE = new FlagValueResolver((byte) 6);
    public static final FlagValueResolver ATTRIBUTION_MAX_QUEUE_TIME = new FlagValueResolver((byte) 7);
    public static final FlagValueResolver ATTRIBUTION_MIN_TIME_AFTER_BOOT = new FlagValueResolver((byte) 8);
    public static final FlagValueResolver MAX_TRIGGER_REGISTRATIONS_PER_DAY = new FlagValueResolver((byte) 9);
    public static final FlagValueResolver NOTIFY_TRIGGER_URIS_ON_BACKGROUNDED = new FlagValueResolver((byte) 10);
    public static final FlagValueResolver DEFAULT_FLAG_VALUES = new FlagValueResolver((byte) 11);
    public static final FlagValueResolver MAX_BUNDLE_SIZE = new FlagValueResolver((byte) 12);
    public static final FlagValueResolver CLIENT_FLAG = new FlagValueResolver((byte) 13);
    public static final FlagValueResolver SERVICE_FLAG = new FlagValueResolver((byte) 14);
    public static final FlagValueResolver SDK_FLAG = new FlagValueResolver((byte) 15);
    public static final FlagValueResolver LIMIT_FLAG = new FlagValueResolver((byte) 16);
    public static final FlagValueResolver UPLOAD_FLAG = new FlagValueResolver((byte) 17);
    public static final FlagValueResolver MAX_EVENTS_PER_BUNDLE = new FlagValueResolver((byte) 18);
    public static final FlagValueResolver ATTRIBUTION_SERVICE = new FlagValueResolver((byte) 19);
    public static final FlagValueResolver ATTRIBUTION_UUID_GENERATION = new FlagValueResolver((byte) 20);
    public static final FlagValueResolver ENABLE_MAX_TRIGGER_URIS_QUERIED_AT_ONCE = new FlagValueResolver((byte) 21);
    public static final FlagValueResolver TRIGGER_URIS_HIGH_PRIORITY = new FlagValueResolver((byte) 22);
    public static final FlagValueResolver SESSION_FLAG = new FlagValueResolver((byte) 23);
    public static final FlagValueResolver AD_ID_CACHE_TIME = new FlagValueResolver((byte) 24);
    public static final FlagValueResolver CONSENT_FLAG = new FlagValueResolver((byte) 25);
    public static final FlagValueResolver QE_FLAG = new FlagValueResolver((byte) 26);
    /**
     * Kind 29 has no case of its own in resolve(), so it reaches the default branch and reads the
     * same QE flag as kind 26. Kinds 27 and 28 have no static instance in this class.
     */
    public static final FlagValueResolver PRIORITY_FLAG = new FlagValueResolver((byte) 29);

    /**
     * Internal type identifier for this resolver instance.
     */
    public final byte kind;

    /**
     * Constructs a FlagValueResolver with the specified type identifier.
     * @param kind the type identifier
     */
    public FlagValueResolver(byte kind) {
        // The kind is not range-checked. Any byte is accepted, and a kind without a matching case
        // falls to the default branch of resolve() and of evaluate().
        this.kind = kind;
    }

    /**
     * Resolves and returns the flag value based on the internal type identifier.
     *
     * @return the resolved flag value as an Object
     */
    @Override
    public Object resolve() {
        // Kinds 0–12, 18 and 24 build their flag through MeasurementConfigFlags.factory, and kinds
        // 19–22 through AttributionServiceFlags.factory. Kinds 13–17, 23, 25 and the default read
        // a static flag on a holder class. The argument order differs by factory method: longFlag
        // takes the long literal first, while stringFlag and booleanFlag take the int first and
        // the literal last.
        switch (kind) {
            case 0: {
                // Reading the non-constant static FlagRegistry.FLAGS makes the JVM initialise
                // FlagRegistry, if that has not happened yet, before the flag below is built.
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                // Kinds 0, 4, 7 and 24 return the Long unchanged, while kinds 1, 2, 8, 9, 12 and
                // 18 narrow the value to an int. Callers must therefore cast the result to the
                // boxed type that matches the kind.
                return (Long) MeasurementConfigFlags.factory.longFlag(604800000L, "measurement.sdk.attribution.cache.ttl", 61).get();
            }
            case 1: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                long longValue = ((Long) MeasurementConfigFlags.factory.longFlag(100L, "measurement.upload.max_bundles", 67).get()).longValue();
                // The (int) cast keeps only the low 32 bits. The 100L shown gives 100, but a value
                // of 2147483648L would come back as -2147483648.
                return (int) longValue;
            }
            case 2: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                long longValue = ((Long) MeasurementConfigFlags.factory.longFlag(1L, "measurement.dma_consent.max_daily_dcu_realtime_events", 18).get()).longValue();
                return (int) longValue;
            }
            case 3: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                // String kinds 3, 5 and 6 return the flag's String as is, with no splitting or
                // parsing here.
                return (String) MeasurementConfigFlags.factory.stringFlag(56, "measurement.rb.attribution.uri_authority", "google-analytics.com").get();
            }
            case 4: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                return (Long) MeasurementConfigFlags.factory.longFlag(3600000L, "measurement.session.engagement_interval", 12).get();
            }
            case 5: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                return (String) MeasurementConfigFlags.factory.stringFlag(80, "measurement.rb.attribution.user_properties", "_npa,npa|_fot,fot").get();
            }
            case 6: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                return (String) MeasurementConfigFlags.factory.stringFlag(59, "measurement.rb.attribution.query_parameters_to_remove", "").get();
            }
            case 7: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                return (Long) MeasurementConfigFlags.factory.longFlag(864000000L, "measurement.rb.attribution.max_queue_time", 57).get();
            }
            case 8: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                long longValue = ((Long) MeasurementConfigFlags.factory.longFlag(90L, "measurement.rb.attribution.client.min_time_after_boot_seconds", 55).get()).longValue();
                return (int) longValue;
            }
            case 9: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                long longValue = ((Long) MeasurementConfigFlags.factory.longFlag(1000L, "measurement.rb.max_trigger_registrations_per_day", 24).get()).longValue();
                return (int) longValue;
            }
            case 10: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                // Boolean kinds return the Boolean object that the flag's get() produces.
                return (Boolean) MeasurementConfigFlags.factory.booleanFlag(31, "measurement.config.notify_trigger_uris_on_backgrounded", true).get();
            }
            case 11: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                return (Boolean) MeasurementConfigFlags.factory.booleanFlag(10, "measurement.config.default_flag_values", true).get();
            }
            case 12: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                long longValue = ((Long) MeasurementConfigFlags.factory.longFlag(65536L, "measurement.upload.max_bundle_size", 66).get()).longValue();
                return (int) longValue;
            }
            case 13: {
                List registered = FlagRegistry.FLAGS;
                // The holder is fetched from its supplier and cast. If the supplier holds some
                // other type, this throws ClassCastException before the static flag is read.
                ClientFlags holder = (ClientFlags) ClientFlagsSupplier.INSTANCE.supplier.value;
                return (Boolean) ClientFlags.flag.get();
            }
            case 14: {
                List registered = FlagRegistry.FLAGS;
                ServiceFlags holder = (ServiceFlags) ServiceFlagsSupplier.INSTANCE.supplier.value;
                return (Boolean) ServiceFlags.flag.get();
            }
            case 15: {
                List registered = FlagRegistry.FLAGS;
                SdkFlags holder = (SdkFlags) SdkFlagsSupplier.INSTANCE.supplier.value;
                return (Boolean) SdkFlags.flag.get();
            }
            case 16: {
                List registered = FlagRegistry.FLAGS;
                LimitFlags holder = (LimitFlags) LimitFlagsSupplier.INSTANCE.supplier.value;
                // Kind 16 narrows the Long to an int, as the configured limits do. For example,
                // 4294967297L becomes 1.
                return (int) ((Long) LimitFlags.flag.get()).longValue();
            }
            case 17: {
                List registered = FlagRegistry.FLAGS;
                UploadFlags holder = (UploadFlags) UploadFlagsSupplier.INSTANCE.supplier.value;
                // Kinds 17 and 25 read secondaryFlag on their holder, while the other holder kinds
                // read flag.
                return (Boolean) UploadFlags.secondaryFlag.get();
            }
            case 18: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                long longValue = ((Long) MeasurementConfigFlags.factory.longFlag(1000L, "measurement.upload.max_events_per_bundle", 70).get()).longValue();
                return (int) longValue;
            }
            case 19: {
                List registered = FlagRegistry.FLAGS;
                // Kinds 19–22 prepare AttributionServiceSupplier rather than
                // MeasurementConfigSupplier, which matches the factory they use.
                AttributionServiceSupplier.INSTANCE.get();
                return (Boolean) AttributionServiceFlags.factory.booleanFlag(6, "measurement.rb.attribution.service", true).get();
            }
            case 20: {
                List registered = FlagRegistry.FLAGS;
                AttributionServiceSupplier.INSTANCE.get();
                return (Boolean) AttributionServiceFlags.factory.booleanFlag(8, "measurement.rb.attribution.uuid_generation", true).get();
            }
            case 21: {
                List registered = FlagRegistry.FLAGS;
                AttributionServiceSupplier.INSTANCE.get();
                return (Boolean) AttributionServiceFlags.factory.booleanFlag(4, "measurement.rb.attribution.service.enable_max_trigger_uris_queried_at_once", true).get();
            }
            case 22: {
                List registered = FlagRegistry.FLAGS;
                AttributionServiceSupplier.INSTANCE.get();
                return (Boolean) AttributionServiceFlags.factory.booleanFlag(2, "measurement.rb.attribution.service.trigger_uris_high_priority", true).get();
            }
            case 23: {
                List registered = FlagRegistry.FLAGS;
                SessionFlags holder = (SessionFlags) SessionFlagsSupplier.INSTANCE.supplier.value;
                return (Boolean) SessionFlags.flag.get();
            }
            case 24: {
                List registered = FlagRegistry.FLAGS;
                MeasurementConfigSupplier.INSTANCE.get();
                return (Long) MeasurementConfigFlags.factory.longFlag(10000L, "measurement.ad_id_cache_time", 0).get();
            }
            case 25: {
                // Unlike the other kinds, kind 25 and the default do not touch FlagRegistry.FLAGS.
                ConsentFlags holder = (ConsentFlags) ConsentFlagsSupplier.INSTANCE.supplier.value;
                // new Boolean makes a fresh object instead of reusing Boolean.TRUE or
                // Boolean.FALSE, so these results must be compared with equals() and not with ==.
                return new Boolean(((Boolean) ConsentFlags.secondaryFlag.get()).booleanValue());
            }
            default: {
                QeFlags holder = (QeFlags) QeFlagsSupplier.INSTANCE.supplier.value;
                return new Boolean(((Boolean) QeFlags.flag.get()).booleanValue());
            }
        }
    }

    /**
     * A null argument passes both casts, but a non-null argument of another type throws
     * ClassCastException.
     */
    @Override
    public void accept(Object t, Object u) {
        TaskSource sink = (TaskSource) u;
        RemoteClient client = (RemoteClient) t;
        int code = RemoteConstants.CODE;
        // Does nothing beyond the casts and the constant read.
    }

    /**
     * Fills a new VersionSelection with the versions it looked up and a choice of -1, 0 or 1,
     * worked out from those versions. Kind 27 uses a short-circuit rule, and every other kind uses
     * a comparison.
     */
    @Override
    public VersionSelection evaluate(Context context, String moduleName, VersionLookup lookup) {
        switch (kind) {
            // Kind 27 asks for the remote version only when the local version is 0. For example,
            // local 4 gives choice -1 and leaves remoteVersion unset.
            case 27: {
                VersionSelection selection = new VersionSelection();
                int localVersion = lookup.getLocalVersion(context, moduleName);
                selection.localVersion = localVersion;
                if (localVersion != 0) {
                    selection.choice = -1;
                } else {
                    int remoteVersion = lookup.getRemoteVersion(context, moduleName, true);
                    selection.remoteVersion = remoteVersion;
                    // When both versions are 0, choice is never assigned, so it keeps whatever
                    // value VersionSelection starts with.
                    if (remoteVersion != 0) {
                        selection.choice = 1;
                    }
                }
                return selection;
            }
            // The default kinds always query both versions, even when the local one alone would
            // settle the choice.
            default: {
                VersionSelection selection = new VersionSelection();
                int localVersion = lookup.getLocalVersion(context, moduleName);
                selection.localVersion = localVersion;
                int remoteVersion = lookup.getRemoteVersion(context, moduleName, true);
                selection.remoteVersion = remoteVersion;
                int choice = -1;
                if (localVersion == 0) {
                    localVersion = 0;
                    // Both versions 0 gives choice 0, and this is the only path on which the
                    // default branch sets 0.
                    if (remoteVersion == 0) {
                        choice = 0;
                        selection.choice = choice;
                        return selection;
                    }
                }
                // Local 3 and remote 5 give 1, and local 0 and remote 7 also give 1. Local 5 and
                // remote 3 give -1, as do equal versions such as 5 and 5.
                if (localVersion < remoteVersion) {
                    choice = 1;
                }
                selection.choice = choice;
                return selection;
            }
        }
    }
}
