/*
 * Immutable event carrying a type plus optional payment details: amount, pay type, item, name and
 * count.
 */
package unnamed;

/** MainActivity's event: pay results ("updata", "pay"), read badge ("read"/"unread"), logout ("chehui"), "login". */
public class PayResultEvent {
    private final String type;
    private final String money;
    private final String payType;
    private final String item;
    private final String name;
    private final int num;

    public PayResultEvent(String type) {
        // The short form fills every detail with an empty string and num with 0, so short-form
        // events never return null details.
        this(type, "", "", "", "", 0);
    }

    public PayResultEvent(String type, String money, String payType, String item, String name, int num) {
        this.type = type;
        this.money = money;
        this.payType = payType;
        this.item = item;
        this.name = name;
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getPayType() {
        return payType;
    }

    public String getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }
}
