/*
 * Stores one element of an SMI syntax, either a range whose lower end is value and upper end is
 * max, or a labelled value.
 */
package com.talvador.smi;

final class SmiSyntaxElementImpl implements SmiSyntaxElement {
    private final String label;
    private final long value;
    /**
     * Null when the element has a single value; getMax then falls back to value.
     */
    private final Long max;
    private final Type type;
    private final String comment;

    SmiSyntaxElementImpl(Type type, String label, long value, Long max, String comment) {
        this.type = type;
        this.label = label;
        this.value = value;
        this.max = max;
        this.comment = comment;
    }

    SmiSyntaxElementImpl(Type type, String label, long value, Long max) {
        this(type, label, value, max, null);
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final long getValue() {
        return value;
    }

    @Override
    public final long getMin() {
        return value;
    }

    @Override
    public final long getMax() {
        return max != null ? max : value;
    }

    @Override
    public final Type getType() {
        return type;
    }

    @Override
    public final String getComment() {
        return comment;
    }

    @Override
    public final String toString() {
        // A range prints as min..max, e.g. value 0 with max 255 gives 0..255, but collapses to one
        // number when both ends match, e.g. value 8 with max null gives 8. Any other type prints
        // label(value), such as up(1).
        if (type == Type.Range) {
            if (getMax() != getMin()) {
                return getMin() + ".." + getMax();
            } else {
                return "" + getMin();
            }
        }
        return getLabel() + "(" + getValue() + ")";
    }
}
