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
    private boolean partner;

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

    /**
     * VIP state 1 is a VIP whose time has not run out.
     */
    public boolean isVip() {
        return vipState == 1;
    }

    /**
     * A user of a partner school or library, who may take the partner's library books.
     */
    public boolean isPartnerUser() {
        return partner;
    }

    /**
     * The name shown to others: the user's name, or the id when there is none.
     */
    public String getShowName() {
        return name == null || name.isEmpty() ? String.valueOf(id) : name;
    }

    /**
     * VIP state 2 is a VIP whose time has run out.
     */
    public boolean isVipExpired() {
        return vipState == 2;
    }

    /**
     * The days until the VIP out time (its yyyy-MM-dd day), counting a started day; 0 without one.
     */
    public int getVipDays() {
        if (vipOutTime == null || vipOutTime.length() < 10) {
            return 0;
        }
        try {
            long end = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                    .parse(vipOutTime.substring(0, 10)).getTime() + 24L * 3600 * 1000;
            return (int) Math.ceil((end - System.currentTimeMillis()) / (24.0 * 3600 * 1000));
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
