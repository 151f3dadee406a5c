package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A signed-in user. Id -1 with an empty name is the guest.
 */
public class User extends BaseModel implements Serializable {
    private int id = -1;
    private String name = "";
    private int vipState;
    private String vipOutTime;
    /**
     * 1 when the account is bound to a phone number; the school module needs a bound account.
     */
    private int bindPhoneState;

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }

    public String getVipOutTime() {
        return vipOutTime;
    }

    public void setVipOutTime(String vipOutTime) {
        this.vipOutTime = vipOutTime;
    }

    public int getBindPhoneState() {
        return bindPhoneState;
    }
}
