// Stand-in for MPAndroidChart (chart renderer): the data a PieChart shows, one data set.
package com.github.mikephil.charting.data;

/** The data of a pie chart. */
public class PieData {

    private final PieDataSet objDataSet;

    public PieData(PieDataSet dataSet) {
        objDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return objDataSet;
    }
}
