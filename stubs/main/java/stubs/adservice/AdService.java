package stubs.adservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside ad service SDK that AiADSdkForProductionRelease hands its events to.
 * It sends nothing: it keeps and prints each event, so tests and examples can see what reached it.
 */
public final class AdService {

    private static final List<String> EVENTS = new ArrayList<>();

    private AdService() {
    }

    /** Starts the service for an app (here only printed). */
    public static void init(Context context, String appKey) {
        System.out.println("[AdService] init appKey=" + appKey);
    }

    /** Records one event; revenue is null for events without a sale. */
    public static void trackEvent(long eventId, String userId, Double revenue) {
        String event = eventId + " user=" + userId + " revenue=" + revenue;
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        System.out.println("[AdService] event " + event);
    }

    /** Events handed over so far, oldest first, each as "eventId user=userId revenue=revenue". */
    public static List<String> trackedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Forgets the recorded events. */
    public static void clear() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
