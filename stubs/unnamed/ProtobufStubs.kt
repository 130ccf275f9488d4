// Stand-in for protobuf-lite (GeneratedMessageLite and its builder, ByteString, CodedOutputStream/CodedInputStream, UnknownFieldSetLite, Internal) and the DataStore preferences protos (PreferenceMap, Value, StringSet) that it shades, under the names the code uses.
package unnamed

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Logger

/** protobuf `InvalidProtocolBufferException`. */
class InvalidProtoException(message: String) : IOException(message)

/** Factories of protobuf's parse errors. */
object ProtocolErrors {
    @JvmStatic
    fun parseFailure(message: String): InvalidProtoException = InvalidProtoException(message)

    @JvmStatic
    fun invalidWireType(): InvalidProtoException = InvalidProtoException("Protocol message tag had invalid wire type.")
}

/** protobuf `Internal`. */
object ProtoInternal {
    @JvmField
    val emptyBytes = ByteArray(0)
}

/** protobuf `ByteString.ByteArrayCopier`. */
interface ByteArrayCopier {
    fun copyRange(bytes: ByteArray, offset: Int, length: Int): ByteArray
}

/** protobuf `ByteString`: an immutable byte sequence. */
class ByteSequence private constructor(private val bytes: ByteArray) {
    fun size(): Int = bytes.size

    /** Copies the first size bytes into target. */
    fun copyInto(size: Int, target: ByteArray) {
        System.arraycopy(bytes, 0, target, 0, size)
    }

    fun toByteArray(): ByteArray = bytes.copyOf()

    companion object {
        @JvmStatic
        fun copyFrom(bytes: ByteArray, offset: Int, length: Int): ByteSequence =
            ByteSequence(bytes.copyOfRange(offset, offset + length))
    }
}

/** protobuf `MessageInfo`: the schema of a message type, here its default instance. */
class MessageSchemaInfo(val defaultInstance: WrapperSource)

/** protobuf `MessageInfoFactory`. */
interface MessageInfoSource {
    fun supportsType(c: Class<*>): Boolean
    fun getMessageInfo(c: Class<*>): MessageSchemaInfo?
}

/** protobuf `UnknownFieldSetLite`: fields kept by tag as read. */
class UnknownFields private constructor(var mutable: Boolean) {
    val tags = ArrayList<Int>()
    val values = ArrayList<Any?>()

    fun store(tag: Int, value: Any?) {
        // Writing to an immutable set fails here with IllegalStateException from check(), whereas
        // protobuf's UnknownFieldSetLite throws UnsupportedOperationException for the same misuse.
        check(mutable) { "UnknownFields is immutable" }
        tags.add(tag)
        values.add(value)
    }

    companion object {
        @JvmField
        val EMPTY = UnknownFields(false)

        @JvmStatic
        fun create(): UnknownFields = UnknownFields(true)
    }
}

/** protobuf `GeneratedMessageLite<M, B>`: the unknown fields of a message. */
abstract class LiteMessage<M, B> {
    var unknownFields: UnknownFields = UnknownFields.EMPTY
}

/** protobuf `GeneratedMessageLite` as a message type. */
abstract class WrapperSource : LiteMessage<WrapperSource, ProtoBuilder>() {
    /** 3 builds the message info, 4 a new empty instance, 5 a new builder, 6 the default instance. */
    fun dynamicMethod(method: Int): Any? = when (method) {
        3 -> MessageSchemaInfo(defaultInstanceOf(javaClass))
        4 -> javaClass.getDeclaredConstructor().newInstance()
        5 -> ProtoBuilder(defaultInstanceOf(javaClass))
        6 -> defaultInstanceOf(javaClass)
        else -> throw UnsupportedOperationException()
    }

    /** A mutable copy of this message. */
    abstract fun copy(): WrapperSource

    abstract fun serializedSize(schema: Any?): Int

    abstract fun writeTo(output: ProtoOutput)

    /** Reads this message's fields from input until its end. */
    abstract fun mergeFrom(input: CodedInput)

    /** Keeps a field this message does not know. */
    protected fun skipField(reader: FieldReader) {
        if (!AndroidHelper.parseUnknownField(0, reader, AndroidHelper.mutableUnknownFields(this))) {
            throw ProtocolErrors.parseFailure("Protocol message end-group tag did not match expected tag.")
        }
    }

    companion object {
        private val defaults = ConcurrentHashMap<Class<*>, WrapperSource>()

        @JvmStatic
        fun defaultInstanceOf(c: Class<out WrapperSource>): WrapperSource =
            defaults.getOrPut(c) { c.getDeclaredConstructor().newInstance() }
    }
}

/** protobuf `GeneratedMessageLite.Builder`: edits a copy of the message, copying again after build. */
class ProtoBuilder(defaultInstance: WrapperSource) {
    var instance: WrapperSource = defaultInstance.copy()
    private var built = false

    fun copyOnWrite() {
        if (built) {
            instance = instance.copy()
            built = false
        }
    }

    /**
     * This build() skips the initialization check of protobuf's Builder.build(), which throws
     * UninitializedMessageException when a message lacks a required field; here any state is
     * returned as it stands.
     */
    fun build(): Any {
        built = true
        return instance
    }
}

/** protobuf `CodedOutputStream.OutputStreamEncoder`: a buffered proto writer over a stream. */
class ProtoOutput(private val out: OutputStream, bufferSize: Int) {
    private val buffer = ByteArray(bufferSize)
    var position: Int = 0
        private set

    private fun writeByte(b: Int) {
        if (buffer.isEmpty()) {
            out.write(b)
            return
        }
        if (position == buffer.size) flushBuffer()
        buffer[position++] = b.toByte()
    }

    private fun flushBuffer() {
        out.write(buffer, 0, position)
        position = 0
    }

    fun flush() {
        if (position > 0) flushBuffer()
        out.flush()
    }

    fun writeVarint(value: Long) {
        var v = value
        while (v and 0x7FL.inv() != 0L) {
            writeByte(((v and 0x7F) or 0x80).toInt())
            v = v ushr 7
        }
        writeByte(v.toInt())
    }

    fun writeTag(field: Int, wireType: Int) = writeVarint(((field shl 3) or wireType).toLong())

    fun writeFixed32(value: Int) {
        for (i in 0 until 4) writeByte((value ushr (8 * i)) and 0xFF)
    }

    fun writeFixed64(value: Long) {
        for (i in 0 until 8) writeByte(((value ushr (8 * i)) and 0xFF).toInt())
    }

    fun writeBytes(bytes: ByteArray) {
        writeVarint(bytes.size.toLong())
        for (b in bytes) writeByte(b.toInt() and 0xFF)
    }

    fun writeMessage(field: Int, message: WrapperSource) {
        writeTag(field, 2)
        writeVarint(message.serializedSize(null).toLong())
        message.writeTo(this)
    }

    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger(ProtoOutput::class.java.name)

        fun varintSize(value: Long): Int {
            var v = value
            var n = 1
            while (v and 0x7FL.inv() != 0L) {
                v = v ushr 7
                n++
            }
            return n
        }

        fun tagSize(field: Int): Int = varintSize((field shl 3).toLong())

        fun bytesSize(length: Int): Int = varintSize(length.toLong()) + length

        fun messageSize(field: Int, message: WrapperSource): Int = tagSize(field) + bytesSize(message.serializedSize(null))
    }
}

/** protobuf `CodedInputStream` over bytes [start, end). */
class CodedInput(private val bytes: ByteArray, private var pos: Int, private val end: Int) {
    fun isAtEnd(): Boolean = pos >= end

    private fun readByte(): Int {
        if (pos >= end) throw ProtocolErrors.parseFailure("While parsing a protocol message, the input ended unexpectedly in the middle of a field.")
        return bytes[pos++].toInt() and 0xFF
    }

    fun readInt64(): Long {
        var result = 0L
        var shift = 0
        while (shift < 64) {
            val b = readByte()
            result = result or ((b and 0x7F).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
        throw ProtocolErrors.parseFailure("CodedInputStream encountered a malformed varint.")
    }

    fun readFixed32(): Int {
        var v = 0
        for (i in 0 until 4) v = v or (readByte() shl (8 * i))
        return v
    }

    fun readFixed64(): Long {
        var v = 0L
        for (i in 0 until 8) v = v or (readByte().toLong() shl (8 * i))
        return v
    }

    fun readRawBytes(): ByteArray {
        val length = readInt64().toInt()
        if (length < 0 || length > end - pos) throw ProtocolErrors.parseFailure("While parsing a protocol message, the input ended unexpectedly in the middle of a field.")
        val out = bytes.copyOfRange(pos, pos + length)
        pos += length
        return out
    }

    /** A reader over the next length-delimited field. */
    fun readNested(): CodedInput {
        val length = readInt64().toInt()
        if (length < 0 || length > end - pos) throw ProtocolErrors.parseFailure("While parsing a protocol message, the input ended unexpectedly in the middle of a field.")
        val nested = CodedInput(bytes, pos, pos + length)
        pos += length
        return nested
    }
}

/** protobuf `CodedInputStreamReader`: walks the fields of a CodedInput. */
class FieldReader(val input: Any) {
    var tag: Int = 0
        private set

    /** The next field's number, or Int.MAX_VALUE at the end of the input. */
    fun nextFieldNumber(): Int {
        val coded = input as CodedInput
        if (coded.isAtEnd()) {
            tag = 0
            return Int.MAX_VALUE
        }
        tag = coded.readInt64().toInt()
        if (tag == 0) throw ProtocolErrors.parseFailure("Protocol message contained an invalid tag (zero).")
        return tag ushr 3
    }

    fun requireWireType(wireType: Int) {
        if ((tag and 7) != wireType) throw ProtocolErrors.invalidWireType()
    }

    fun readBytes(): Any {
        requireWireType(2)
        val raw = (input as CodedInput).readRawBytes()
        return ByteSequence.copyFrom(raw, 0, raw.size)
    }
}

/** DataStore `PreferencesProto.StringSet`: repeated string strings = 1. */
class StringSetProto : WrapperSource() {
    private val strings = ArrayList<String>()

    fun addAllStrings(values: Iterable<*>) {
        for (v in values) strings.add(v as String)
    }

    fun getStringsList(): List<String> = strings

    override fun copy(): WrapperSource = StringSetProto().also { it.strings.addAll(strings) }

    override fun serializedSize(schema: Any?): Int = strings.sumOf { ProtoOutput.tagSize(1) + ProtoOutput.bytesSize(it.toByteArray().size) }

    override fun writeTo(output: ProtoOutput) {
        for (s in strings) {
            output.writeTag(1, 2)
            output.writeBytes(s.toByteArray())
        }
    }

    override fun mergeFrom(input: CodedInput) {
        val reader = FieldReader(input)
        while (true) {
            when (reader.nextFieldNumber()) {
                Int.MAX_VALUE -> return
                1 -> {
                    reader.requireWireType(2)
                    strings.add(String(input.readRawBytes()))
                }
                else -> skipField(reader)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): ProtoBuilder = ProtoBuilder(defaultInstanceOf(StringSetProto::class.java))
    }
}

/**
 * DataStore `PreferencesProto.Value`: one of boolean = 1, float = 2, integer = 3, long = 4, string = 5,
 * string_set = 6, double = 7, bytes = 8. getValueCase() is the case's ordinal + 1 in that order, 9 when none is set.
 */
class PreferenceValueProto : WrapperSource() {
    private var field: Int = 0
    private var value: Any? = null

    private fun set(f: Int, v: Any?) {
        field = f
        value = v
    }

    fun setBoolean(v: Boolean) = set(1, v)
    fun setFloat(v: Float) = set(2, v)
    fun setInteger(v: Int) = set(3, v)
    fun setLong(v: Long) = set(4, v)
    fun setString(v: String) = set(5, v)
    fun setStringSet(v: StringSetProto) = set(6, v)
    fun setDouble(v: Double) = set(7, v)
    fun setBytes(v: ByteSequence) = set(8, v)

    fun getValueCase(): Int = if (field == 0) 9 else field

    fun getBoolean(): Boolean = if (field == 1) value as Boolean else false
    fun getFloat(): Float = if (field == 2) value as Float else 0f
    fun getInteger(): Int = if (field == 3) value as Int else 0
    fun getLong(): Long = if (field == 4) value as Long else 0L
    fun getString(): String = if (field == 5) value as String else ""
    fun getStringSet(): StringSetProto = if (field == 6) value as StringSetProto else defaultInstanceOf(StringSetProto::class.java) as StringSetProto
    fun getDouble(): Double = if (field == 7) value as Double else 0.0
    fun getBytes(): ByteSequence = if (field == 8) value as ByteSequence else ByteSequence.copyFrom(ProtoInternal.emptyBytes, 0, 0)

    override fun copy(): WrapperSource = PreferenceValueProto().also { it.set(field, value) }

    override fun serializedSize(schema: Any?): Int = when (field) {
        0 -> 0
        1 -> ProtoOutput.tagSize(1) + 1
        2 -> ProtoOutput.tagSize(2) + 4
        3 -> ProtoOutput.tagSize(3) + ProtoOutput.varintSize((value as Int).toLong())
        4 -> ProtoOutput.tagSize(4) + ProtoOutput.varintSize(value as Long)
        5 -> ProtoOutput.tagSize(5) + ProtoOutput.bytesSize((value as String).toByteArray().size)
        6 -> ProtoOutput.messageSize(6, value as StringSetProto)
        7 -> ProtoOutput.tagSize(7) + 8
        else -> ProtoOutput.tagSize(8) + ProtoOutput.bytesSize((value as ByteSequence).size())
    }

    override fun writeTo(output: ProtoOutput) {
        when (field) {
            0 -> {}
            1 -> { output.writeTag(1, 0); output.writeVarint(if (value as Boolean) 1 else 0) }
            2 -> { output.writeTag(2, 5); output.writeFixed32(java.lang.Float.floatToRawIntBits(value as Float)) }
            3 -> { output.writeTag(3, 0); output.writeVarint((value as Int).toLong()) }
            4 -> { output.writeTag(4, 0); output.writeVarint(value as Long) }
            5 -> { output.writeTag(5, 2); output.writeBytes((value as String).toByteArray()) }
            6 -> output.writeMessage(6, value as StringSetProto)
            7 -> { output.writeTag(7, 1); output.writeFixed64(java.lang.Double.doubleToRawLongBits(value as Double)) }
            else -> { output.writeTag(8, 2); output.writeBytes((value as ByteSequence).toByteArray()) }
        }
    }

    override fun mergeFrom(input: CodedInput) {
        val reader = FieldReader(input)
        while (true) {
            when (reader.nextFieldNumber()) {
                Int.MAX_VALUE -> return
                1 -> { reader.requireWireType(0); set(1, input.readInt64() != 0L) }
                2 -> { reader.requireWireType(5); set(2, java.lang.Float.intBitsToFloat(input.readFixed32())) }
                3 -> { reader.requireWireType(0); set(3, input.readInt64().toInt()) }
                4 -> { reader.requireWireType(0); set(4, input.readInt64()) }
                5 -> { reader.requireWireType(2); set(5, String(input.readRawBytes())) }
                6 -> { reader.requireWireType(2); set(6, StringSetProto().also { it.mergeFrom(input.readNested()) }) }
                7 -> { reader.requireWireType(1); set(7, java.lang.Double.longBitsToDouble(input.readFixed64())) }
                8 -> set(8, reader.readBytes())
                else -> skipField(reader)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): ProtoBuilder = ProtoBuilder(defaultInstanceOf(PreferenceValueProto::class.java))
    }
}

/** DataStore `PreferencesProto.PreferenceMap`: map<string, Value> preferences = 1. */
class PreferenceMapProto : WrapperSource() {
    private val preferences = LinkedHashMap<String, PreferenceValueProto>()

    fun mutableEntries(): MutableMap<String, PreferenceValueProto> = preferences

    fun entries(): Map<String, PreferenceValueProto> = preferences

    private fun entrySize(key: String, value: PreferenceValueProto): Int =
        ProtoOutput.tagSize(1) + ProtoOutput.bytesSize(key.toByteArray().size) + ProtoOutput.messageSize(2, value)

    override fun copy(): WrapperSource = PreferenceMapProto().also { it.preferences.putAll(preferences) }

    override fun serializedSize(schema: Any?): Int =
        preferences.entries.sumOf { (k, v) -> ProtoOutput.tagSize(1) + ProtoOutput.bytesSize(entrySize(k, v)) }

    override fun writeTo(output: ProtoOutput) {
        for ((key, value) in preferences) {
            output.writeTag(1, 2)
            output.writeVarint(entrySize(key, value).toLong())
            output.writeTag(1, 2)
            output.writeBytes(key.toByteArray())
            output.writeMessage(2, value)
        }
    }

    override fun mergeFrom(input: CodedInput) {
        val reader = FieldReader(input)
        while (true) {
            when (reader.nextFieldNumber()) {
                Int.MAX_VALUE -> return
                1 -> {
                    reader.requireWireType(2)
                    val entry = input.readNested()
                    val entryReader = FieldReader(entry)
                    var key = ""
                    val value = PreferenceValueProto()
                    while (true) {
                        when (entryReader.nextFieldNumber()) {
                            Int.MAX_VALUE -> break
                            1 -> { entryReader.requireWireType(2); key = String(entry.readRawBytes()) }
                            2 -> { entryReader.requireWireType(2); value.mergeFrom(entry.readNested()) }
                            else -> value.skipEntryField(entryReader)
                        }
                    }
                    preferences[key] = value
                }
                else -> skipField(reader)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): ProtoBuilder = ProtoBuilder(defaultInstanceOf(PreferenceMapProto::class.java))

        @JvmStatic
        fun parseFrom(stream: InputStream): PreferenceMapProto {
            val bytes = stream.readBytes()
            val message = PreferenceMapProto()
            message.mergeFrom(CodedInput(bytes, 0, bytes.size))
            return message
        }
    }
}

/** Skips an unknown field of a map entry. */
private fun PreferenceValueProto.skipEntryField(reader: FieldReader) {
    if (!AndroidHelper.parseUnknownField(0, reader, UnknownFields.create())) {
        throw ProtocolErrors.parseFailure("Protocol message end-group tag did not match expected tag.")
    }
}
