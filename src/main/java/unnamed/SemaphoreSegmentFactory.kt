/*
 * A two-argument function reference. Its invoke reads a Number as a long id and a PermitSegment as
 * the previous segment, then returns a new PermitSegment(id, previous, 0). The companion holds one
 * shared instance.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class SemaphoreSegmentFactory(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any {
        val long = (o as Number).toLong()
        val segment = o1 as PermitSegment
        return PermitSegment(long, segment, 0)
    }

    companion object {
        val instance = SemaphoreSegmentFactory(
            2,
            SemaphoreDefaults::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1,
        )
    }
}
