package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * A NotificationCompat.Builder whose settings are plain fields (title, text, contentIntent,
 * progress, and the icon and flags in {@link #notification}), applied when it is built.
 */
public final class NotificationBuilder extends NotificationCompat.Builder {
    public CharSequence title;
    public CharSequence text;
    public PendingIntent contentIntent;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    /** Holds the small icon and the flags (see {@link #setFlags}). */
    public final Notification notification = new Notification();

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    /** Cuts a text to the length the system keeps in a notification. */
    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /** Adds the given Notification.FLAG_* bits to the built notification. */
    public void setFlags(int flags) {
        notification.flags |= flags;
    }

    @Override
    public Notification build() {
        setSmallIcon(notification.icon);
        setContentTitle(title);
        setContentText(text);
        setContentIntent(contentIntent);
        setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        setProgress(progressMax, progress, progressIndeterminate);
        Notification built = super.build();
        built.flags |= notification.flags;
        return built;
    }
}
