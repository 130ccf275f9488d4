/*
 * Turns a stored value into a ComponentRegistrar-related object when get() is called, and the
 * one-byte kind decides how the value is read. Kind 0 treats the value as a class name and loads
 * and instantiates it reflectively. Kind 1 returns it cast as an existing registrar. Every other
 * kind wraps it as a ComponentHolder. Nothing is cached, so each get() for kind 0 or the default
 * kind builds a new object.
 */
package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.lang.reflect.InvocationTargetException;

/**
 * Supplies a ComponentRegistrar, either loaded by class name or given directly,
 * or wraps a component holder, depending on the kind.
 */
public final class ComponentRegistrarProvider implements ValueProvider {
    public final byte kind;
    public final Object value;

    public ComponentRegistrarProvider(Object value,byte kind) {
        this.kind=kind;
        this.value=value;
    }

    @Override
    public final Object get() {
        // Kind 0 needs value to be a String, and kind 1 needs a ComponentRegistrar; any other type
        // fails with ClassCastException before anything else runs.
        switch(kind){case 0:
             {
            String className=(String)value;
            ComponentRegistrar componentRegistrar;
            try {
                Class<?> cls =  Class.forName(className);
                // Checking the type before instantiating means a class that is not a registrar
                // fails with a RegistrarException naming it. Without the check it would fail later
                // with a bare ClassCastException.
                if (!ComponentRegistrar.class.isAssignableFrom(cls)) {
                    throw new RegistrarException(
                            "Class "
                                    + className
                                    + " is not an instance of com.google.firebase.components.ComponentRegistrar");
                }
                // getDeclaredConstructor() asks for the no-argument constructor. If it is missing,
                // inaccessible or throws, the catches below rethrow the error as a
                // RegistrarException.
                componentRegistrar = (ComponentRegistrar) cls.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // A class that cannot be found is not an error here: get() returns null, so
                // callers must handle a null registrar.
                componentRegistrar = null;
            } catch (IllegalAccessException e) {
                throw new RegistrarException("Could not instantiate " + className + ".", e);
            } catch (InstantiationException e) {
                throw new RegistrarException("Could not instantiate " + className + ".", e);
            } catch (NoSuchMethodException e) {
                throw new RegistrarException("Could not instantiate " + className, e);
            } catch (InvocationTargetException e) {
                throw new RegistrarException("Could not instantiate " + className, e);
            }
            return componentRegistrar;
        }
            case 1:
                // The default branch catches every kind other than 0 and 1, including negative
                // bytes.
                return (ComponentRegistrar)value;default:
             {
                    ComponentHolder holder=(ComponentHolder)value;
        return new ComponentWrapper(holder);
             }
}
    }
}
