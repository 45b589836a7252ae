package com.taldatec.smiparser;

import java.util.Vector;

/**
 * This class is a node that represents an index in an SMI tree.
 */

public class SMIIndex extends SimpleNode {

    public static final int ID = -14;
    public static final int INDEX = 1;
    public static final int AUGMENT = 2;

    private Vector indecies;
    /**
     * Defaults to INDEX (1).
     */
    private int type = 1;
    private boolean implied = false;

    /**
     * Constructor.
     */

    public SMIIndex() {
        super(ID);
        indecies = new Vector();
    }

    /**
    * Returns the index identifiers.
    * @return A vector containing the index identifiers.
    */

    public Vector getIndecies() {
        return indecies;
    }

    /**
    * Adds an index identifier.
    * @param identifier An index identifier.
    */

    public void addIndex(com.taldatec.smiparser.StringToken identifier) {
        indecies.addElement(identifier);
    }

    /**
    * Adds an augmented entry identifier and sets the type to AUGMENT.
    * @param identifier The augmented entry identifier.
    */

    public void addAugment(com.taldatec.smiparser.StringToken identifier) {
        type = AUGMENT;
        indecies.addElement(identifier);
    }

    /**
    * Flags the last index is implied.
    */

    public void setImplied() {
        implied = true;
    }

    /**
    * Gets whether the last index is implied.
    * @return <code>true</code> if implied.
    */

    public boolean getImplied() {
        return implied;
    }

    /**
    * Gets the type of this index clause.
    * @return one of INDEX and AUGMENT.
    */

    public int getType() {
        return type;
    }

    /**
     * No check is made that type is INDEX or AUGMENT.
     */
    public void setType(int type) {
        this.type = type;
    }

}
