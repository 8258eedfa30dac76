/*
 * Adds no members to BasePresenter, so detach stays the inherited no-op.
 */
package unnamed;

public class CadToImagePresenter extends BasePresenter {
}
