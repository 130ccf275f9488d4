// Stand-in for Flutter's message codecs (StandardMethodCodec): the plainest codec, values pass through as they are.
package unnamed;

public final class PassThroughCodec {
    public static final PassThroughCodec INSTANCE = new PassThroughCodec();

    /** Encodes an event value for the Dart side (Flutter: encodeSuccessEnvelope): here the value itself. */
    public Object convert(Object value) {
        return value;
    }
}
