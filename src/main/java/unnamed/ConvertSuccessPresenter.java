/*
 * A BasePresenter subclass with no members; detach remains the inherited empty method.
 */
package unnamed;

public class ConvertSuccessPresenter extends BasePresenter {
}
