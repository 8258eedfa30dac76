/*
 * Empty presenter; construction and detach both come unchanged from BasePresenter.
 */
package unnamed;

public class DefaultPresenter extends BasePresenter {
}
