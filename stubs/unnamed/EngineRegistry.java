// Stand-in for Flutter's GeneratedPluginRegister / GeneratedPluginRegistrant: registers the app's plugins on an
// engine. The generated list comes from the Dart side's pubspec, which is not here, so it starts empty.
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EngineRegistry {
    /** The plugin registrants that registerPlugins applies to an engine. */
    public static final List<Consumer<FlutterEngine>> registrants = new CopyOnWriteArrayList<>();

    private EngineRegistry() {}

    public static void registerPlugins(FlutterEngine engine) {
        for (Consumer<FlutterEngine> registrant : registrants) {
            registrant.accept(engine);
            engine.plugins.add(registrant);
        }
    }
}
