/*
 * The response's data is a single Link. Its price is read through a getter, while name and url are
 * public fields.
 */
package cn.branonex.baojia.model;

/**
 * The bottom link of the inquiry result: a second-hand price and where to see it.
 */
public class BottomLinks extends ApiResponse {
    public Link data;

    /** The link. */
    public static class Link {
        private int price;
        public String name;
        public String url;

        public int getPrice() {
            return price;
        }
    }
}
