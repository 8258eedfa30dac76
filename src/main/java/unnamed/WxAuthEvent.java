package unnamed;

/** The code WeChat's SendAuth returns. */
public class WxAuthEvent {
    private final String code;

    public WxAuthEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
