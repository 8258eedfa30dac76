package unnamed;

/** A tap on a file tile of the merge list: -1 asks for more files, else the index to remove. */
public class FileItemEvent {
    private final int position;

    public FileItemEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
