package com.taldatec.mib;

import com.taldatec.smi.ISyntax;
import com.taldatec.smi.ext.SMISyntax;
import com.taldatec.smi.ext.SMIVariation;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the entry object variation class
 */

public class MIBVariation
    implements Serializable, SMIVariation {

    public static final long serialVersionUID = 1000L;

    private MIBSyntax    syntax = null;
    private MIBSyntax    writeSyntax = null;
    private String       variation = null;
    private String       access = null;
    /**
     * Starts empty, but setCreationRequires(Vector) can store null, which is why the readers below
     * check for null.
     */
    private Vector       creationRequires = new Vector();
    private String       defval = null;
    private String       description = null;
    /**
     * Transient, so it is always null after deserialization and is never part of equality.
     */
    private transient Object       userObject = null;

    public MIBVariation() {
    }

    public MIBVariation(String variation, String description) {
        this.variation = variation;
        this.description  = description;
    }

    /**
     * Copy constructor of variation object.
     */
    public MIBVariation(MIBVariation copyvar) {
        this.variation           = copyvar.variation;

        // Syntaxes are deep-copied so the copy can be edited independently, and absent clauses
        // stay null.
        if (copyvar.hasSyntax()) {
            this.syntax              = new MIBSyntax(copyvar.syntax);
        }
        if (copyvar.hasWriteSyntax()) {
            this.writeSyntax         = new MIBSyntax(copyvar.writeSyntax);
        }
        if (copyvar.hasAccess()) {
            this.access              = new String(copyvar.access);
        }
        if (copyvar.hasDefaultValue()) {
            this.defval              = new String(copyvar.defval);
        }
        // This builds a new vector, but the elements themselves are shared with the source.
        if (copyvar.hasCreationRequires()) {
            Enumeration        e = copyvar.creationRequires.elements();
            while (e.hasMoreElements()) {
                this.creationRequires.addElement(e.nextElement());
            }
        }
        this.description         = copyvar.description;
    }

/**
 * Returns the Syntax clause of this variation.
 * @return the Syntax clause
 */
    public MIBSyntax getSyntax() {
        return this.syntax;
    }

    public ISyntax getSyntaxDef() {
        return this.syntax;
    }

    public ISyntax getWriteSyntaxDef() {
        return this.writeSyntax;
    }

    public boolean hasSyntax() {
        return (syntax != null);
    }

    public boolean hasWriteSyntax() {
        return (writeSyntax != null);
    }

    public boolean hasAccess() {
        return (access != null);
    }

    public boolean hasDefaultValue() {
        return (defval != null);
    }

/**
 * Sets the SMI definition of the Syntax clause. It is an instance of MIBSyntax and is is dereferenced to the instance and sets the Syntax clause of this variation.
 * @param syntaxDef the SMI definition of the Syntax clause
 */
    public void setSyntaxDef(SMISyntax syntaxDef) {
        // Any SMISyntax that is not a MIBSyntax fails here with a ClassCastException.
        this.syntax = (MIBSyntax)syntaxDef;
    }

/**
 * Sets the Syntax clause.
 * @param syntax the Syntax clause
 */
    public void setSyntax(MIBSyntax syntax) {
        this.syntax = syntax;
    }

    public void setWriteSyntax(MIBSyntax syntax) {
        this.writeSyntax = syntax;
    }

    public void setWriteSyntaxDef(SMISyntax writeSyntaxDef) {
        this.writeSyntax = (MIBSyntax)writeSyntaxDef;
    }

    public MIBSyntax getWriteSyntax() {
        return this.writeSyntax;
    }

/**
 * Sets the name of the variation.
 * @param variation the variation name of this object
 */
    public void setVariation(String variation) {
        this.variation = variation;
    }

/**
 * Returns the name of this variation.
 * @return the name of this variation
 */
    public String getVariation() {
        return this.variation;
    }

/**
 * Sets the Access clause.
 * @param access the Access clause
 */
    public void setAccess(String access) {
        this.access = access;
    }

/**
 * Returns the Access clause.
 * @return the Access clause
 */
    public String getAccess() {
        return this.access;
    }

/**
 * Determines if this variation has any requirements for creating rows.
 * @return true if this variation has any requirenments
 */
    public boolean hasCreationRequires() {
        return (creationRequires != null && creationRequires.size() > 0);
    }

/**
 * Sets the Creation Requirensts to an array of name references that must be used to create a row at this variation.
 * @param creatr an array of name references
 */
    public void setCreationRequires(String[] creatr) {
        // The elements are copied into a new Vector, so later changes to the array are not seen; a
        // null array throws NullPointerException.
        this.creationRequires = new Vector(Arrays.asList(creatr));
    }
	
/**
 * Sets the Creation Requirensts to a vector of name references that must be used to create a row at this variation.
 * @param creatr a vector of name references
 */
    public void setCreationRequires(Vector creatr) {
        // The vector is stored as given, not copied, so caller changes show through; null is
        // accepted and reads as no requirements.
        this.creationRequires = creatr;
    }

/**
 * Returns the Creation Requirensts as a vector.
 * @return the Creation Requirensts vector
 */
    public Vector getCreationRequiresVector() {
        // This returns the live vector, so changes made to it alter this variation.
        return this.creationRequires;
    }

/**
 * Returns the Creation Requirensts as a string array.
 * @return the Creation Requirensts array
 */
    public String[] getCreationRequires() {
        if (this.creationRequires == null) {
            return new String[0];
        }
        String[] v = new String[this.creationRequires.size()];
        // copyInto throws ArrayStoreException if any element is not a String.
        this.creationRequires.copyInto(v);
        return v;
    }

/**
 * Sets the DefVal clause.
 * @param defval the DefVal clause
 */
    public void setDefval(String defval) {
        this.defval = defval;
    }

/**
 * Returns the DefVal clause.
 * @return the DefVal clause
 */
    public String getDefval() {
        return this.defval;
    }

/**
 * Sets the description clause of this variation.
 * @param description the description clause of this variation
 */
    public void setDescription(String description) {
        this.description = description;
    }

/**
 * Returns the description clause of this variation.
 * @return the description clause of this variation
 */
    public String getDescription() {
        return this.description;
    }

/**
 * Returns the SMI representation of this variation risp. the difference against the given variation.
 * @param state the state
 * @param mib the MIB repository in which the variation is defined
 * @param var the variation to use for diff
 * @param nl new line characters, e.g. "\n" or "\r\n".
 * @return the SMI representation of this variation risp. the difference against var
 */
    public String toSMI(int state, 
                        MIBRepository mib, MIBVariation var,
                        String nl) {
        final String tab = "\t";

        // The buffer starts with a newline and tab so each variation begins on its own indented
        // line.
        StringBuffer smi = new StringBuffer(nl + tab);
        MIBObject.addKeyWord(state, smi, "VARIATION ");

        MIBObject.addString(state, smi, variation, (var == null ? null : var.variation));
        if (syntax != null) {
            smi.append(nl);
            smi.append(tab + "  ");
            MIBObject.addKeyWord(state, smi, "SYNTAX   ");

            // With no counterpart, varSyntax stays null and nothing is compared. A counterpart
            // without a syntax is given an empty MIBSyntax, so this clause is diffed against
            // nothing rather than skipped.
            MIBSyntax varSyntax = null;
            if (var != null) {
                if (var.syntax != null) {
                    varSyntax = var.syntax;
                } else {
                    varSyntax = new MIBSyntax();
                }
            }
            smi.append(syntax.toSMI(state, mib, varSyntax, nl));
        }

        if (writeSyntax != null) {
            smi.append(nl);
            smi.append(tab + "  ");
            MIBObject.addKeyWord(state, smi, "WRITE-SYNTAX ");

            // This follows the same rule as SYNTAX: null means no diff and an empty MIBSyntax
            // stands for a missing counterpart clause.
            MIBSyntax varWSyntax = null;
            if (var != null) {
                if (var.writeSyntax != null) {
                    varWSyntax = var.writeSyntax;
                } else {
                    varWSyntax = new MIBSyntax();
                }
            }
            smi.append(writeSyntax.toSMI(state, mib, varWSyntax, nl));
        }

        if (access != null) {
            smi.append(nl);
            smi.append(tab + "  ");
            MIBObject.addKeyWord(state, smi, "ACCESS ");
            // A null access means no comparison, while an empty string marks a counterpart without
            // an ACCESS clause.
            String varAccess = null;
            if (var != null) {
                if (var.access != null) {
                    varAccess = var.access;
                } else {
                    varAccess = "";
                }
            }
            MIBObject.addString(state, smi, access, varAccess);
            smi.append(nl);
        }

        if (creationRequires != null && creationRequires.size() > 0) {
            smi.append(nl);
            smi.append(tab + "  ");
            MIBObject.addKeyWord(state, smi, "CREATION-REQUIRES");
            smi.append(" {");
            smi.append(nl);
            Vector varCR = null;
            String crstr = null;
            if (var != null) {
                if (var.creationRequires != null && 
                    var.creationRequires.size() > 0) {
                    varCR = var.creationRequires;
                    // The counterpart list is formatted with the same indentation as this side so
                    // both strings line up when compared.
                    crstr = MIBObject.formatObjectRefs(state, tab+tab+tab, 
                                             varCR.elements(),
                                             nl);
                } else {
                    crstr = "";
                }
            }
            MIBObject.addString(state, smi, 
                      MIBObject.formatObjectRefs(state, tab+tab+tab, 
                                       creationRequires.elements(),
                                       nl),
                      crstr);

            smi.append(" }");
        }

        if (defval != null) {
            smi.append(nl);
            smi.append(tab + "  ");
            MIBObject.addKeyWord(state, smi, "DEFVAL");
            smi.append(" { ");
            // A null value means no comparison, while an empty string marks a counterpart without
            // a DEFVAL.
            String varDef = null;
            if (var != null) {
                if (var.defval != null) {
                    varDef = var.defval;
                } else {
                    varDef = "";
                }
            }
            MIBObject.addString(state, smi, defval, varDef);
            smi.append(" }");
        }

        // finally the description
        smi.append(nl);
        // DESCRIPTION is always written, because the clause is mandatory in the output even when
        // no text is set.
        smi.append(tab + "  ");
        MIBObject.addKeyWord(state, smi, "DESCRIPTION");
        if (description != null) {
            smi.append(nl);
            String varDesc = null;
            if (var != null) {
                // An empty counterpart description is treated the same as a missing one.
                if (var.description != null && 
                    var.description.length() > 0) {
                    // The counterpart is formatted with the same indent as this side so the texts
                    // match line for line.
                    varDesc = MIBObject.formatLines(tab + tab, 
                                          var.description);
                } else {
                    varDesc = "";
                }
            }
            MIBObject.addText(nl, state, smi, MIBObject.formatLines(tab+tab, description), varDesc);
        } else {
            // With no description, an empty quoted string keeps the clause well formed.
            MIBObject.addText(nl, state, smi, "\"\"");
        }

        return smi.toString();
    }

/**
 * Returns a string representation, which is in this case the variation name.
 * @return the name of the variation
 */
    public String toString() {
        return variation;
    }

/**
 * Returns the user defined object of this variation.
 */
    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object object) {
        this.userObject = object;
    }

/**
 * Determines whether two MIB variation objects are equal. Two objects are equal if all attributes match.
 * @param o the object to compare with
 * @return true if both objects have the same values for each attribute or false otherwise.
 */
    public boolean equals(Object o) {
        if (o instanceof MIBVariation) {
            MIBVariation var = (MIBVariation)o;
            // Every clause takes part, but userObject does not.
            return 
                MIBObject.saveCompare(syntax, var.syntax) &&
                MIBObject.saveCompare(writeSyntax, var.writeSyntax) &&
                MIBObject.saveCompare(variation, var.variation) &&
                MIBObject.saveCompare(access, var.access) &&
                MIBObject.saveCompare(creationRequires, var.creationRequires) &&
                MIBObject.saveCompare(defval, var.defval) &&
                MIBObject.saveCompare(description, var.description);
        }
        return false;
    }

    public int hashCode() {
        // Only the variation name, which equals also compares; a null name hashes to 0.
        return (variation == null) ? 0 : variation.hashCode();
    }

    public void freeUserObjects() {
        // Syntaxes hold their own userObject references, so these are cleared with this one.
        userObject = null;
        if (hasSyntax()) {
            syntax.userObject = null;
        }
        if (hasWriteSyntax()) {
            writeSyntax.userObject = null;
        }
    }

    private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException 
    {
        // Default fields must be restored before access can be passed through
        // SMI.getCommonIdentifier.
        in.defaultReadObject();
        // do housekeeping
        access = SMI.getCommonIdentifier(access);
    }

}
