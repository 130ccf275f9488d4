// Stand-in for Flutter's codec-level pieces (MethodCodec, BinaryMessageHandler, StringCodec, MethodCall, FlutterException, FlutterInjector, the deferred-components channel handler) that AndroidHelper's library roles use.
package unnamed

import java.nio.ByteBuffer

/** Flutter `MethodCodec`. */
interface CallCodec {
    fun encodeSuccess(result: Any?): ByteBuffer?
    fun encodeErrorWithStacktrace(message: String?, stacktrace: String?): ByteBuffer?
    fun encodeError(details: Any?, code: String?, message: String?): ByteBuffer?
    fun encodeCall(call: ValuePair): ByteBuffer?
    fun decodeCall(buffer: ByteBuffer?): ValuePair
    fun decodeEnvelope(buffer: ByteBuffer): Any?
}

/** Flutter `BinaryMessenger.BinaryMessageHandler`. */
interface MessageHandler {
    fun consumeBuffer(buffer: ByteBuffer?, reply: ReplyCallback)
}

/** A pair of values: Flutter's `MethodCall` (method, arguments) in the codec, or ReLinker's zip file and entry. */
class ValuePair {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField val kind: Byte
    @JvmField val flag: Boolean

    constructor(first: Any?, second: Any?, kind: Byte, flag: Boolean) {
        this.first = first
        this.second = second
        this.kind = kind
        this.flag = flag
    }

    constructor(kind: Byte) {
        this.kind = kind
        this.flag = false
    }
}

/** Flutter `FlutterException`: an error envelope from the other side (details, code, message in this code's order). */
class PlatformCallException(val details: Any?, val code: String, message: String?) : RuntimeException(message)

/** Flutter `StringCodec`: UTF-8 text in direct byte buffers. */
object TextCodec {
    @JvmStatic
    fun encode(text: String?): ByteBuffer? {
        if (text == null) return null
        val bytes = text.toByteArray(Charsets.UTF_8)
        val buffer = ByteBuffer.allocateDirect(bytes.size)
        buffer.put(bytes)
        return buffer
    }

    @JvmStatic
    fun decode(buffer: ByteBuffer?): String? {
        if (buffer == null) return null
        val length = buffer.remaining()
        val bytes = ByteArray(length)
        buffer.get(bytes)
        return String(bytes, Charsets.UTF_8)
    }
}

/** Flutter `FlutterInjector`: the process-wide injector. */
class Injector private constructor() {
    companion object {
        private val INSTANCE = Injector()

        @JvmStatic
        fun instance(): Injector = INSTANCE
    }
}

/**
 * Handler of the flutter/deferredcomponent channel. No deferred-component manager is installed here, so every
 * call is answered as not implemented.
 */
class DeferredComponentHandler(val owner: AndroidHelper) : PlatformCallHandler {
    override fun onMethodCall(call: DataHolder, result: CallResult) {
        result.notImplemented()
    }
}
