package com.talvador.smi;

/**
 * One enumeration label(value) or range min..max of a syntax.
 */
public interface SmiSyntaxElement {

    enum Type {
        Enumeration,
        Range
    }

    Type getType();

    String getLabel();

    long getValue();

    long getMin();

    long getMax();

    String getComment();
}
