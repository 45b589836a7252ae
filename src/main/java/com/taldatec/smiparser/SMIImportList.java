/*
 * Collects the names imported from one source module, in insertion order, in a Vector created by
 * the constructor. getImports returns that same Vector, so changes made through it show up in
 * contains.
 */
package com.taldatec.smiparser;

import java.util.Enumeration;
import java.util.Vector;

/**
* This class is a node that represents an import list in an SMI tree.
*/

public class SMIImportList extends SimpleNode {

    private String source;
    private Vector imports;

    public com.taldatec.smiparser.Token startToken;

    public String comment;

    public static final int ID = -13;

    /**
    * Constructor.
    */

    public SMIImportList() {
        super(ID);
        imports = new Vector();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String s) {
        source = s;
    }

    public void add(String s) {
        imports.addElement(s);
    }

    public Vector getImports() {
        return imports;
    }

    /**
     * Scans by each element's toString with exact, case-sensitive equals; add keeps duplicates,
     * and a null argument throws NullPointerException.
     */
    public boolean contains(String s) {
        Enumeration e = imports.elements();
        while (e.hasMoreElements()) {
            if (s.equals(e.nextElement().toString())) return true;
        }
        return false;
    }
}
