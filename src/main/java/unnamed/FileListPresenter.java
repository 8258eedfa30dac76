/*
 * BasePresenter subclass with no members of its own; detach is inherited.
 */
package unnamed;

public class FileListPresenter extends BasePresenter {
}
