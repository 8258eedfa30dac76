/*
 * Declares nothing beyond BasePresenter, whose detach does no work here.
 */
package unnamed;

public class CompressPresenter extends BasePresenter {
}
