/*
 * Final wrapper around a source object; all its behaviour comes from WrapperBase.
 */
package unnamed;

public final class ResultWrapper extends WrapperBase {
    public ResultWrapper(Object source) {
        super(source);
    }
}
