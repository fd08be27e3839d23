// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app from its callers.
package com.github.mikephil.charting.components;

/** While enabled, the chart draws a colour box and the label of each labelled data set. */
public class Legend extends ComponentBase {
}
