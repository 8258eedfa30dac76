package unnamed;

/** The QQ result callback that ignores every outcome. */
public class DefaultResultCallback {
}
