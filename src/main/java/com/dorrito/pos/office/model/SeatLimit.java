package com.dorrito.pos.office.model;

import androidx.annotation.NonNull;

/**
 * Per-class seat limits. Each defaults to 0 when never set.
 */
public class SeatLimit {


    private int intNormalSeatLimit = 0;
    private int intVipSeatLimit = 0;
    private int intBclassSeatLimit = 0;

    public int getIntNormalSeatLimit() {
        return intNormalSeatLimit;
    }

    public void setIntNormalSeatLimit(int intNormalSeatLimit) {
        this.intNormalSeatLimit = intNormalSeatLimit;
    }

    public int getIntVipSeatLimit() {
        return intVipSeatLimit;
    }

    public void setIntVipSeatLimit(int intVipSeatLimit) {
        this.intVipSeatLimit = intVipSeatLimit;
    }

    public int getIntBclassSeatLimit() {
        return intBclassSeatLimit;
    }

    public void setIntBclassSeatLimit(int intBclassSeatLimit) {
        this.intBclassSeatLimit = intBclassSeatLimit;
    }

    @NonNull
    @Override
    public String toString() {
        // Limits 2, 1 and 0 print as "2 <=> 1 <=> 0".
        return intNormalSeatLimit + " <=> " + intVipSeatLimit + " <=> " + intBclassSeatLimit;
    }
}
