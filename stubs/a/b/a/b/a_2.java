// Stand-in for the in-process broadcast library that SettingsActivity and MonitorService use, which no registry here serves: a small working replacement.
package a.b.a.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts intents to the receivers registered in this process, on the caller's thread.
 */
public final class a_2 {
    private static a_2 instance;

    private final Context context;
    private final List<Pair<BroadcastReceiver, IntentFilter>> receivers = new ArrayList<>();

    private a_2(Context context) {this.context = context;}

    /** The app's one instance. */
    public static synchronized a_2 a(Context context) {
        if (instance == null) instance = new a_2(context.getApplicationContext());
        return instance;
    }

    /** Registers a receiver for the actions of the filter. */
    public synchronized void b(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Pair<>(receiver, filter));
    }

    /** Hands the intent to each receiver registered for its action; false when there is none. */
    public boolean c(Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<>();
        synchronized (this) {
            for (Pair<BroadcastReceiver, IntentFilter> entry : receivers) {
                if (entry.second.hasAction(intent.getAction())) matching.add(entry.first);
            }
        }
        // A receiver may unregister itself while it runs, so the matches are collected first.
        for (BroadcastReceiver receiver : matching) receiver.onReceive(context, intent);
        return !matching.isEmpty();
    }

    /** Removes every registration of the receiver. */
    public synchronized void d(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i).first == receiver) receivers.remove(i);
        }
    }
}
