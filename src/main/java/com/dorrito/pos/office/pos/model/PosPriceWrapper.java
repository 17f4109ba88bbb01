/*
 * Bundles a list of per-seat-type price entries with an integer-keyed map of strings, so both
 * travel together as one value; the constructor and setters keep the given references without
 * copying them.
 */
package com.dorrito.pos.office.pos.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PosPriceWrapper {

    private ArrayList<PosSeatDetails> arrobjSeatDetails;
    /**
     * Being a LinkedHashMap, this map iterates in the order its entries were put in.
     */
    private LinkedHashMap<Integer,String> currencyMap;

    public PosPriceWrapper(ArrayList<PosSeatDetails> arrobjSeatDetails, LinkedHashMap<Integer, String> currencyMap) {
        this.arrobjSeatDetails = arrobjSeatDetails;
        this.currencyMap = currencyMap;
    }

    public ArrayList<PosSeatDetails> getArrobjSeatDetails() {
        return arrobjSeatDetails;
    }

    public void setArrobjSeatDetails(ArrayList<PosSeatDetails> arrobjSeatDetails) {
        this.arrobjSeatDetails = arrobjSeatDetails;
    }

    public LinkedHashMap<Integer, String> getCurrencyMap() {
        return currencyMap;
    }

    public void setCurrencyMap(LinkedHashMap<Integer, String> currencyMap) {
        this.currencyMap = currencyMap;
    }
}
