/*
 * An empty subclass of BasePresenter that adds nothing to it.
 */
package unnamed;

public class AllFilePresenter extends BasePresenter {
}
