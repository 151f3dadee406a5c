package com.neusoft.neuchild.data;

/**
 * An order the server prepared for payment: what is bought, its amount and WeChat's prepay id.
 */
public class PayOrder extends BaseModel {
    private String order_id;
    private String prepay_id;
    private String amount;

    public String getOrderId() {
        return order_id;
    }

    public String getPrepayId() {
        return prepay_id;
    }

    public String getAmount() {
        return amount;
    }
}
