/*
 * Wraps a description string in a parse-tree node with ID -7, and getValue and toString return it
 * as given. The three-argument constructor also stores a token through setToken and sets
 * alreadyAssigned, which the one-argument form leaves false.
 */
package com.taldatec.smiparser;

/**
 * SMI Description definition.
 */

public class SMIDescription extends SimpleNode {

    private String description = null;

    public boolean  alreadyAssigned;

    public static final int ID = -7;

    /**
     * Constructor.
     */
    public SMIDescription(String d) {
        super(ID);
        description = d;
    }

    /**
     * Constructor.
     */
    public SMIDescription(String d, com.taldatec.smiparser.Token t, boolean f) {
        super(ID);
        description = d;
        alreadyAssigned = f;
        setToken(t);
    }

    /**
    * @return the description string
    */
    public String getValue() {
        return description;
    }

    public String toString() {
        return description;
    }

}
