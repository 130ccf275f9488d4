/*
 * Declares chaining operations keyed by coroutine context keys, a fold with a Kotlin two-argument
 * function, and pairing of two chains.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface Chainable {
    Chainable flatMap(CoroutineContext.Key flatMapper);

    Object reduce(Object evalValue, Function2 accumulator);

    Chainable zip(Chainable other);

    CoroutineContext.Element lift(CoroutineContext.Key flatMapper);
}
