/*
 * Keeps one process-wide list of activities in the order they were added. Callers add and remove
 * activities themselves; finishAll finishes each one and empties the list.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's live activities, oldest first. */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        // Removes only the first equal entry, so an activity added twice stays listed once.
        activities.remove(activity);
    }

    public void finishAll() {
        // Loops over a copy, so a remove on this list during finish cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
