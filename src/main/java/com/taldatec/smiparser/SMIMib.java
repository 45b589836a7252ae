package com.taldatec.smiparser;

import com.taldatec.mib.MIBImport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents an SMI MIB in a parser tree.
 */

public class SMIMib extends SimpleNode {

    private String name;
    private Token  token;

    public static final int ID = -4;

    /**
     * Contains the SMI version of this MIB, 1 or 2
     */
    public int version = 1;

    /**
     * ASN1 Comment of this MIB
     */
    public String asn1Comment;

    /**
     * ASN1 End Comment of this MIB
     */
    public String asn1EndComment;

    /**
     * A LinkedHashMap keeps imports in insertion order. Importing the same macro again replaces
     * its source module.
     */
    private Map<String, String> macroImports;
    private List<SMIImportList> importLists;

    /**
    * Constructor.
    * @param n   Name.
    * @param t token
    */

    public SMIMib(String n, com.taldatec.smiparser.Token t) {
        super(ID);
        macroImports = new LinkedHashMap<String, String>();
        importLists = new ArrayList<SMIImportList>();
        name = n;
        token = t;
    }

    /**
     * Adds a MACRO to the list of imports of this MIB.
     * @param o imported object
     * @param module MIB from which this object is imported from.
     */

    public void addImport(String o, String module) {
        macroImports.put(o, module);
    }

    /**
     * Returns the MIB from which the specified macro is imported.
     * @param macro macro to be looked up
     */

    public String getImport(String macro) {
        return macroImports.get(macro);
    }

    /**
     * Returns a collection with strings containing the names of the MIBs
     * that contain the macros imported from by this module.
     * @return a Collection containing Strings of MIB module names.
     */

    public Collection<String> getImportSources() {
        // A live view with one entry per macro, so a module name can appear more than once.
        return macroImports.values();
    }

    /**
     * Returns a collection with {@link com.taldatec.mib.MIBImport} objects
     * containing complete information of the imported objects. The
     * attribute {@link com.taldatec.mib.MIBImport#getUserObject()} for each returned
     * MIBImport object will be a <code>Token</code> array holding the start
     * and the end token of the import list.
     * @return the collection of MIBImport objects
     */

    public Collection<MIBImport> getImports() {
        // Merges import lists that share a source into one MIBImport, kept in first-seen order.
        Map<String, MIBImport> instantMIBImports = new LinkedHashMap<String, MIBImport>();
        for (SMIImportList importList : importLists) {
            MIBImport i = instantMIBImports.get(importList.getSource());
            if (i == null) {
                i = new MIBImport(importList.getSource());
                instantMIBImports.put(importList.getSource(), i);
            }
            for (Object imp : importList.getImports()) {
                i.addImport((String) imp);
            }
            // When a source appears in several lists, the last list's tokens win.
            i.setUserObject(new Token[]{importList.startToken, importList.getToken()});
        }
        return instantMIBImports.values();
    }

    public String getName() {
        return name;

    }

    /**
    * Returns the token of this MIB.
    * @return the token.
    */

    public Token getToken() {
        return token;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List getImportList() {
        return importLists;
    }

    public String toString() {
        return name;
    }

}
