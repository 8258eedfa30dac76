/*
 * Presenter subclass adding nothing; it inherits BasePresenter's constructor and empty detach.
 */
package unnamed;

public class BindPhonePresenter extends BasePresenter {
}
