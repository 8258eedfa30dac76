/*
 * Declares a presenter type that adds nothing to BasePresenter.
 */
package unnamed;

public class PdfSignPresenter extends BasePresenter {
}
