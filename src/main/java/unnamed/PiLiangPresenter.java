/*
 * A presenter type with no members beyond those of BasePresenter.
 */
package unnamed;

public class PiLiangPresenter extends BasePresenter {
}
