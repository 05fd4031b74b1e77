// Stand-in for the chat service's push SDK (not served by any registry): pushes kept in memory,
// a list for each chat user, for the users that have not unsubscribed.
package com.quickblox.messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QBPushNotifications {
    private static final Map<Integer, List<String>> inboxes = new HashMap<>();
    private static final Set<Integer> unsubscribed = new HashSet<>();

    public static synchronized void send(List<Integer> userIds, String message) {
        for (Integer userId : userIds) {
            if (!unsubscribed.contains(userId)) {
                getPushes(userId).add(message);
            }
        }
    }

    public static synchronized List<String> getPushes(Integer userId) {
        if (!inboxes.containsKey(userId)) {
            inboxes.put(userId, new ArrayList<String>());
        }
        return inboxes.get(userId);
    }

    public static synchronized void unsubscribe(Integer userId) {
        unsubscribed.add(userId);
        inboxes.remove(userId);
    }
}
