/*
 * Collects Closeable sessions so they can all be closed in one call. clear closes each in
 * insertion order and logs an IOException instead of throwing it, so one failure does not stop the
 * rest. It then empties the list.
 */
package session;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<Closeable> sessions = new ArrayList<>();

    public void add(Closeable session) {
        sessions.add(session);
    }

    public void clear() {
        for (Closeable session : sessions) {
            try {
                session.close();
            } catch (IOException e) {
                Log.w("SessionManager", e);
            }
        }
        sessions.clear();
    }
}
