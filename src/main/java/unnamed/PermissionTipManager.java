package unnamed;

/** The hint shown beside a system permission request; every permission result dismisses it. */
public class PermissionTipManager {
    private static final PermissionTipManager INSTANCE = new PermissionTipManager();

    public static PermissionTipManager getInstance() {
        return INSTANCE;
    }

    // Nothing in the app shows the hint, so there is nothing on screen to take down.
    public void dismiss() {
    }
}
