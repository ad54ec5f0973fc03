/*
 * Response read through public fields: data holds the article's title, publish time and content,
 * the dealer's name, phone and address, the mode and gift pair, and the YiCheCarModel car types on
 * offer.
 */
package cn.branonex.baojia.model;

import java.util.List;

/**
 * A price-cut article: the dealer's offer and the car types in it. Mode "1": the offer is a gift
 * rather than a price.
 */
public class PriceDetailResponse extends ApiResponse {
    public Detail data;

    /** The article. */
    public static class Detail {
        public String title;
        public String publishTime;
        public String dealerName;
        public String dealerTel;
        public String dealerAddress;
        public String content;
        public String mode;
        public String gift;
        public List<YiCheCarModel> list;
    }
}
