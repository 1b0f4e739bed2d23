/*
 * Sets chart value text; isLabelVisible also hides ruler lines.
 */
package com.norleria.icontrazioni.widget;

public interface ValueFormatter {

    public String format(int value);

    public boolean isLabelVisible(int value);
}
