/*
 * Plain decimal text, with every ruler label and line shown.
 */
package com.norleria.icontrazioni.widget;

class DefaultValueFormatter implements ValueFormatter {

    @Override
    public String format(int value) {
        return String.valueOf(value);
    }

    @Override
    public boolean isLabelVisible(int value) {
        return true;
    }
}
