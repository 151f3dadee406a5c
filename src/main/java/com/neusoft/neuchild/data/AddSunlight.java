package com.neusoft.neuchild.data;

/**
 * Sunlight given for reading, and the medals it earned as JSON.
 */
public class AddSunlight extends BaseModel {
    private int number;
    private String medals;

    public int getNumber() {
        return number;
    }

    public boolean hasMedal() {
        return medals != null && !medals.isEmpty() && !"[]".equals(medals);
    }

    public String getMedalJson() {
        return medals;
    }
}
