// Stand-in for the MPAndroidChart library, which is not served here: the point the user touched,
// handed to the marker; nothing in the app reads it.
package com.github.mikephil.charting.highlight;

/**
 * Empty here; MPAndroidChart's Highlight holds the touched point's x and y values.
 */
public class Highlight {
}
