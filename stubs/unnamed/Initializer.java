// Stand-in for kotlin.jvm.functions.Function0 (a no-argument initializer) as the decompiled code names it.
package unnamed;

public interface Initializer {
    Object invoke();
}
