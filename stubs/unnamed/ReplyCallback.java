// Stand-in for Flutter's BasicMessageChannel.Reply / BinaryMessenger.BinaryReply.
package unnamed;

public interface ReplyCallback {
    void onHandledResult(Object reply);
}
