// Stand-in for firebase-components internals that ComponentRegistrarProvider names: InvalidRegistrarException and a component holder with its wrapper.
package unnamed;

/** Firebase `InvalidRegistrarException`. */
class RegistrarException extends RuntimeException {
    RegistrarException(String message) {
        super(message);
    }

    RegistrarException(String message, Throwable cause) {
        super(message, cause);
    }
}

/** A firebase component kept for a registrar. */
class ComponentHolder {
}

/** Wraps a ComponentHolder for handing out. */
final class ComponentWrapper {
    final ComponentHolder holder;

    ComponentWrapper(ComponentHolder holder) {
        this.holder = holder;
    }
}
