/*
 * A Source that can also hand back a ResultData through getResult().
 */
package unnamed;

public interface ResultProvider extends Source
{
    ResultData getResult();
}
