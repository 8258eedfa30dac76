/*
 * An immutable event that carries only a type string fixed at construction.
 */
package unnamed;

public class RefreshEvent {
    private final String type;

    public RefreshEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
