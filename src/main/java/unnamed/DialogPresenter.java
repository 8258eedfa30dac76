/*
 * BasePresenter subclass with no members; detach stays the inherited no-op.
 */
package unnamed;

public class DialogPresenter extends BasePresenter {
}
