package cn.branonex.baojia.model;

/**
 * A dealer's price entry for a car type in a city: its type (2 the last comparison) and time (in
 * seconds), the price as quoted before.
 */
public class DealerPrice {
    private String dealerId;
    private int type;
    private Long lastMatchTime;
    private String lastMatchPrice;

    public DealerPrice(Dealer dealer, int type, Long lastMatchTime) {
        this.dealerId = String.valueOf(dealer.getDealerID());
        this.type = type;
        this.lastMatchTime = lastMatchTime;
        this.lastMatchPrice = dealer.getLastMatchPrice();
    }

    public String getDealerId() {
        return dealerId;
    }
}
