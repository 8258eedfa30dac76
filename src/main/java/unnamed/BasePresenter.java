package unnamed;

/** Presenter of a screen; BaseActivity detaches it in onDestroy. */
public class BasePresenter {
    public BasePresenter() {
    }

    public void detach() {
    }
}
