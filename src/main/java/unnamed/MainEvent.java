package unnamed;

/** Kind ("login", "exit", "add", "del" ...) and list position of a main-screen event. */
public class MainEvent {
    private String type;
    private int position;

    public MainEvent() {
    }

    public MainEvent(String type, int position) {
        this.type = type;
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
