/*
 * A presenter type declaring nothing beyond BasePresenter.
 */
package unnamed;

public class TbsPresenter extends BasePresenter {
}
