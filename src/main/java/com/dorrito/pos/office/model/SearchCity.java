package com.dorrito.pos.office.model;

/**
 * City offered in the city search boxes, shown by its name.
 */
public class SearchCity {

    private int intCityId;
    private String strCityName;

    public int getIntCityId() {
        return intCityId;
    }

    public void setIntCityId(int intCityId) {
        this.intCityId = intCityId;
    }

    public String getStrCityName() {
        return strCityName;
    }

    public void setStrCityName(String strCityName) {
        this.strCityName = strCityName;
    }

    @Override
    public String toString() {
        return strCityName;
    }
}
