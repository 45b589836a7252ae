package com.taldatec.smiparser;

/**
* This class is a node that represents a filename in an SMI tree.
*/

public class SMIFile extends SimpleNode {

    /**
     * Set only by the constructor and may be null.
     */
    private String name;

    public static final int ID = -5;

    /**
    * Constructor.
    * @param n   Filename.
    */

    public SMIFile(String n) {
        super(ID);
        name = n;
    }

    /**
    * Returns this file's name.
    * @return the name.
    */

    public String getName() {
        return name;

    }

    /**
    * Returns the value of this node.
    * @return the name.
    */

    public String toString() {
        return name;
    }

}
