/*
 * Immutable event pairing a type string with a goods name, both fixed at construction.
 */
package unnamed;

public class PayGoodsEvent {
    private final String type;
    private final String goodsName;

    public PayGoodsEvent(String type, String goodsName) {
        this.type = type;
        this.goodsName = goodsName;
    }

    public String getType() {
        return type;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
