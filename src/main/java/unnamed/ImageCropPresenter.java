/*
 * Empty presenter subclass relying wholly on BasePresenter's constructor and detach.
 */
package unnamed;

public class ImageCropPresenter extends BasePresenter {
}
