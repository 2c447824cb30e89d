// Stand-in for the outside ad service SDK that AiADSdkForProductionRelease hands its events to.
package stubs.adservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside ad service SDK: it sends nothing, it keeps and prints each event.
 */
public final class AdService {

    private static final List<String> EVENTS = new ArrayList<>();

    private AdService() {
    }

    /** Records one event; revenue is null for events without a sale. */
    public static synchronized void trackEvent(long eventId, String userId, Double revenue) {
        String event = eventId + " user=" + userId + " revenue=" + revenue;
        EVENTS.add(event);
        System.out.println("[AdService] event " + event);
    }

    /** Events so far, oldest first, as "eventId user=userId revenue=revenue". */
    public static synchronized List<String> trackedEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized void clear() {
        EVENTS.clear();
    }
}
