// Stand-in for small Play-services pieces that FlagValueResolver, DelegatingFactory, ResultProvider and AbstractContainer name: Dynamite's VersionPolicy types, the RemoteCall interface with its client and method key, and bare API/result base types.
package unnamed;

import android.content.Context;

/** Dynamite `VersionPolicy.selectModule`. */
interface ModuleVersionPolicy {
    VersionSelection evaluate(Context context, String moduleName, VersionLookup lookup);
}

/** Dynamite `VersionPolicy.IVersions`: the module versions found on the device. */
interface VersionLookup {
    int getLocalVersion(Context context, String moduleName);

    int getRemoteVersion(Context context, String moduleName, boolean forceStaging);
}

/** Dynamite `VersionPolicy.SelectionResult`: choice -1 local, 1 remote, 0 none. */
class VersionSelection {
    public int localVersion;
    public int remoteVersion;
    public int choice;
}

/** Play-services `RemoteCall<A, L>`: runs a call on an API client, reporting to a completion source. */
interface PairConsumer {
    void accept(Object client, Object sink);
}

/** A Play-services API client (the `A` of a RemoteCall). */
class RemoteClient {
}

/** The method key of the remote call (its value is not in this code). */
final class RemoteConstants {
    static final int CODE = 0;

    private RemoteConstants() {}
}

/** A Play-services API's options. */
class ApiConfig {
}

/** A Play-services API object built on its options. */
class ApiFactory {
    final ApiConfig api;

    ApiFactory(ApiConfig api) {
        this.api = api;
    }
}

/** A Play-services `Result`-like source of an outcome. */
interface Source {
}

/** The outcome a ResultProvider exposes. */
class ResultData {
}

/** A bare base class with nothing in it. */
abstract class ContainerBase {
}
