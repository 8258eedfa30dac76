/*
 * Immutable event holding one type string, set in the constructor and read back.
 */
package unnamed;

public class LoginStateEvent {
    private final String type;

    public LoginStateEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
