package unnamed;

/**
 * A finished task's outcome handed to a ResultCallback (the shape of kotlin.Result): either the
 * task's value, or a Failure carrying its exception.
 */
public class WrapperBase {
    public final Object value;

    public WrapperBase(Object value) {
        this.value = value;
    }

    public final Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Result(" + value + ")";
    }
}
