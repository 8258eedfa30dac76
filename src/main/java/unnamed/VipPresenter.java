/*
 * A presenter type with no members of its own.
 */
package unnamed;

public class VipPresenter extends BasePresenter {
}
