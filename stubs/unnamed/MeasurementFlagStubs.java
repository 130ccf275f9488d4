// Stand-in for Play-services measurement flag internals (PhenotypeFlag, its factory, the registered-flag list and the flag-group suppliers) that FlagValueResolver and ConflictingApiFlags read.
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The measurement flag-supplier lambda (a Supplier). */
interface ValueSource {
    Object resolve();
}

/** One measurement flag: a name and its value (the default, as nothing here overrides it). */
final class Flag {
    final String name;
    final Object value;

    Flag(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    Object get() {
        return value;
    }
}

/** Every flag made by a FlagFactory, once per name. */
final class FlagRegistry {
    static final List<Flag> FLAGS = new CopyOnWriteArrayList<>();

    private FlagRegistry() {}
}

/** The PhenotypeFlag factory: makes a flag or returns the one already registered under that name. */
final class FlagFactory {
    Flag longFlag(long defaultValue, String name, int id) {
        return flag(name, defaultValue);
    }

    Flag stringFlag(int id, String name, String defaultValue) {
        return flag(name, defaultValue);
    }

    Flag booleanFlag(int id, String name, boolean defaultValue) {
        return flag(name, defaultValue);
    }

    Flag create(String name, boolean defaultValue) {
        return flag(name, defaultValue);
    }

    private static Flag flag(String name, Object defaultValue) {
        synchronized (FlagRegistry.FLAGS) {
            for (Flag flag : FlagRegistry.FLAGS) {
                if (flag.name.equals(name)) return flag;
            }
            Flag flag = new Flag(name, defaultValue);
            FlagRegistry.FLAGS.add(flag);
            return flag;
        }
    }
}

final class FlagFactories {
    static final FlagFactory factory = new FlagFactory();

    private FlagFactories() {}
}

final class MeasurementConfigFlags {
    static final FlagFactory factory = FlagFactories.factory;
}

final class AttributionServiceFlags {
    static final FlagFactory factory = FlagFactories.factory;
}

/** Suppliers.ofInstance: holds one value. */
final class InstanceHolder {
    final Object value;

    InstanceHolder(Object value) {
        this.value = value;
    }
}

/** A flag-group supplier: hands out its group's flags object. */
class FlagGroupSupplier {
    final InstanceHolder supplier;

    FlagGroupSupplier(Object flags) {
        this.supplier = new InstanceHolder(flags);
    }

    Object get() {
        return supplier.value;
    }
}

final class MeasurementConfigSupplier extends FlagGroupSupplier {
    static final MeasurementConfigSupplier INSTANCE = new MeasurementConfigSupplier();

    private MeasurementConfigSupplier() {
        super(new MeasurementConfigFlags());
    }
}

final class AttributionServiceSupplier extends FlagGroupSupplier {
    static final AttributionServiceSupplier INSTANCE = new AttributionServiceSupplier();

    private AttributionServiceSupplier() {
        super(new AttributionServiceFlags());
    }
}

// The holder-based groups below: the code names neither their flags nor their defaults, so each flag is
// registered under its holder's name with the type's zero value.

final class ClientFlags {
    static final Flag flag = FlagFactories.factory.create("ClientFlags.flag", false);
}

final class ClientFlagsSupplier extends FlagGroupSupplier {
    static final ClientFlagsSupplier INSTANCE = new ClientFlagsSupplier();

    private ClientFlagsSupplier() {
        super(new ClientFlags());
    }
}

final class ServiceFlags {
    static final Flag flag = FlagFactories.factory.create("ServiceFlags.flag", false);
}

final class ServiceFlagsSupplier extends FlagGroupSupplier {
    static final ServiceFlagsSupplier INSTANCE = new ServiceFlagsSupplier();

    private ServiceFlagsSupplier() {
        super(new ServiceFlags());
    }
}

final class SdkFlags {
    static final Flag flag = FlagFactories.factory.create("SdkFlags.flag", false);
}

final class SdkFlagsSupplier extends FlagGroupSupplier {
    static final SdkFlagsSupplier INSTANCE = new SdkFlagsSupplier();

    private SdkFlagsSupplier() {
        super(new SdkFlags());
    }
}

final class LimitFlags {
    static final Flag flag = FlagFactories.factory.longFlag(0L, "LimitFlags.flag", 0);
}

final class LimitFlagsSupplier extends FlagGroupSupplier {
    static final LimitFlagsSupplier INSTANCE = new LimitFlagsSupplier();

    private LimitFlagsSupplier() {
        super(new LimitFlags());
    }
}

final class UploadFlags {
    static final Flag secondaryFlag = FlagFactories.factory.create("UploadFlags.secondaryFlag", false);
}

final class UploadFlagsSupplier extends FlagGroupSupplier {
    static final UploadFlagsSupplier INSTANCE = new UploadFlagsSupplier();

    private UploadFlagsSupplier() {
        super(new UploadFlags());
    }
}

final class SessionFlags {
    static final Flag flag = FlagFactories.factory.create("SessionFlags.flag", false);
}

final class SessionFlagsSupplier extends FlagGroupSupplier {
    static final SessionFlagsSupplier INSTANCE = new SessionFlagsSupplier();

    private SessionFlagsSupplier() {
        super(new SessionFlags());
    }
}

final class ConsentFlags {
    static final Flag secondaryFlag = FlagFactories.factory.create("ConsentFlags.secondaryFlag", false);
}

final class ConsentFlagsSupplier extends FlagGroupSupplier {
    static final ConsentFlagsSupplier INSTANCE = new ConsentFlagsSupplier();

    private ConsentFlagsSupplier() {
        super(new ConsentFlags());
    }
}

final class QeFlags {
    static final Flag flag = FlagFactories.factory.create("QeFlags.flag", false);
}

final class QeFlagsSupplier extends FlagGroupSupplier {
    static final QeFlagsSupplier INSTANCE = new QeFlagsSupplier();

    private QeFlagsSupplier() {
        super(new QeFlags());
    }
}
