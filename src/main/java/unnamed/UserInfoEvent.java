/*
 * An immutable event carrying a type and a VIP name, both set at construction.
 */
package unnamed;

public class UserInfoEvent {
    private final String type;
    private final String vipName;

    public UserInfoEvent(String type, String vipName) {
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
