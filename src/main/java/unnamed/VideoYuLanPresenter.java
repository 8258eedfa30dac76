/*
 * A presenter type that only extends BasePresenter.
 */
package unnamed;

public class VideoYuLanPresenter extends BasePresenter {
}
