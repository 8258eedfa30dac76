/*
 * An immutable event with a type and an optional VIP name.
 */
package unnamed;

public class VipStateEvent {
    private final String type;
    private final String vipName;

    /**
     * The one-argument form leaves the VIP name null.
     */
    public VipStateEvent(String type) {
        this(type, null);
    }

    public VipStateEvent(String type, String vipName) {
        this.type = type;
        this.vipName = vipName;
    }

    public String getType() {
        return type;
    }

    public String getVipName() {
        return vipName;
    }
}
