package com.neusoft.neuchild.data;

/**
 * A user's VIP state as the server knows it: state 1 is VIP until the out time.
 */
public class VipStatus extends BaseModel {
    private int vip_state;
    private String vip_out_time;

    public int getVipState() {
        return vip_state;
    }

    public String getVipOutTime() {
        return vip_out_time;
    }
}
