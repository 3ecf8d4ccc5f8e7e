/*
 * Keeps an in-memory whitelist of nicks, each with an optional UUID, and compares names without
 * regard to case. The whole set is replaced on each update while it stays readable from other
 * threads.
 */
package com.zalmetra.auth;

import com.zalmetra.auth.backend.BackendClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WhitelistStore {

    /** lowercase nick -> lowercase uuid, possibly empty */
    private final Map<String, String> byNick = new ConcurrentHashMap<>();
    /**
     * Stays false until the first update, and an update with an empty list also sets it.
     */
    private volatile boolean loaded = false;
    private volatile long lastSync = 0;

    /**
     * Blank or null nicks are skipped, and a null UUID is stored as empty. If a nick appears
     * twice, the later entry wins.
     */
    public void update(List<BackendClient.WhitelistEntry> entries) {
        Map<String, String> next = new ConcurrentHashMap<>();
        for (BackendClient.WhitelistEntry e : entries) {
            if (e.nick() == null || e.nick().isBlank()) continue;
            next.put(e.nick().toLowerCase(Locale.ROOT),
                    e.uuid() == null ? "" : e.uuid().toLowerCase(Locale.ROOT));
        }
        // Adding the new entries before removing stale keys means a concurrent reader never sees a
        // transiently empty map; for example, going from {a,b} to {b,c} passes through {a,b,c}.
        byNick.putAll(next);
        byNick.keySet().retainAll(next.keySet());
        loaded = true;
        lastSync = System.currentTimeMillis();
    }

    public boolean contains(String nick, String uuid) {
        String key = nick.toLowerCase(Locale.ROOT);
        String expectedUuid = byNick.get(key);
        if (expectedUuid == null) return false;
        // An empty stored UUID, or no UUID supplied, makes a nick match enough; otherwise the
        // UUIDs must be equal, ignoring case.
        if (expectedUuid.isEmpty() || uuid == null || uuid.isBlank()) return true;
        return expectedUuid.equalsIgnoreCase(uuid);
    }

    public boolean isWhitelisted(String nick) {
        return byNick.containsKey(nick.toLowerCase(Locale.ROOT));
    }

    public boolean isLoaded() { return loaded; }
    public long lastSync() { return lastSync; }
    public int size() { return byNick.size(); }
    /**
     * Returns a copy, so callers can iterate while updates run.
     */
    public Collection<String> nicks() { return new ArrayList<>(byNick.keySet()); }
}
