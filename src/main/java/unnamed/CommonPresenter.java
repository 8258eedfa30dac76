/*
 * Empty BasePresenter subclass; its whole behaviour is the inherited no-op detach.
 */
package unnamed;

public class CommonPresenter extends BasePresenter {
}
