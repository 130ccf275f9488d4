package unnamed;

/**
 * Composable operations; each returns a Chainable, an Element or a reduced value.
 */
public interface Chainable {
    Chainable flatMap(ElementKey flatMapper);

    Object reduce(Object evalValue, BinaryFunction accumulator);

    Chainable zip(Chainable other);

    Element lift(ElementKey flatMapper);
}
