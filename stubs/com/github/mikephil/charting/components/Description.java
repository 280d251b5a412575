// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.components;

/** A caption drawn in the lower right corner of the plot when its text is not empty. */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
