/*
 * Adds no members to BasePresenter; construction and detach are inherited.
 */
package unnamed;

public class MainPresenter extends BasePresenter {
}
