/*
 * A BasePresenter subclass that declares nothing; detach stays the inherited no-op.
 */
package unnamed;

public class ImagePreviewPresenter extends BasePresenter {
}
