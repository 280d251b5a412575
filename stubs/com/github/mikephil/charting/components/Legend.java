// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.components;

/** The key of colours and data-set labels, drawn in the upper left corner of the plot. */
public class Legend extends ComponentBase {
}
