// Stand-in for Flutter's GeneratedPluginRegister / GeneratedPluginRegistrant: registers the app's plugins on an
// engine. The generated list comes from the Dart side's pubspec, which is not here, so there are none to register.
package unnamed;

public final class EngineRegistry {
    private EngineRegistry() {}

    public static void registerPlugins(FlutterEngine engine) {
    }
}
