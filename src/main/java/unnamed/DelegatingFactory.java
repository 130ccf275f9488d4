/*
 * Concrete ApiFactory that passes its ApiConfig straight to the superclass constructor.
 */
package unnamed;

public final class DelegatingFactory extends ApiFactory
{
    public DelegatingFactory(ApiConfig api)
    {
        super(api);
    }
}
