package unnamed;

/** Answer of the agreement dialog: true when the user agreed. */
public interface AgreementCallback {
    void onResult(boolean result);
}
