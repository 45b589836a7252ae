package com.taldatec.mib;

import com.taldatec.smi.ISyntax;
import com.taldatec.smi.ext.SMISyntax;
import com.taldatec.smi.ext.SMITextualConvention;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;

/**
 * This is the textual convention implementation class
 */

public class MIBTextualConvention
    extends MIBObject
    implements Serializable, SMITextualConvention {
    /**
     * The class is Serializable and this value is fixed, so stream compatibility of the fields
     * below depends on it staying 1000L.
     */
    public static final long serialVersionUID = 1000L;

    protected MIBSyntax syntax = null;
    protected String displayHint = null;

/**
 * Creates a MIB textual convention object.
 */
    public MIBTextualConvention() {
    }

/**
 * Creates a MIB textual convention object with an associated name.
 * @param name the name of the textual convention
 */
    public MIBTextualConvention(String name) {
        super(name);
    }

/**
 * Creates a MIB textual convention object with an associated name and type.
 * @param name the name of the textual convention
 * @param type the type of the textual convention
 */
    public MIBTextualConvention(String name, Integer type) {
        super(name, type);
    }

/**
 * Copies a given MIB textual convention.
 * @param copytc the textual convention to be copied.
 */
    public MIBTextualConvention(MIBTextualConvention copytc) {
        super(copytc);
        // The syntax is duplicated so the copy can change it without touching the source, while
        // the display hint String is immutable and can be shared.
        syntax = new MIBSyntax(copytc.syntax);
        displayHint = copytc.displayHint;
    }

    public MIBObject getClone() {
        return new MIBTextualConvention(this);
    }

    public String getTypeString() {
        // Index 4 must stay equal to the value getType() returns so the type name and type code
        // agree.
        return SMI.ENTRY_TYPES[4];
    }

    public int getType() {
        return 4;
    }


/**
 * Sets the SMI definition of the Syntax clause. It is an instance of MIBSyntax and is is dereferenced to the instance.
 * @param syntaxDef the SMI definition of the Syntax clause
 */
    public void setSyntaxDef(SMISyntax syntaxDef) {
        // Any SMISyntax that is not a MIBSyntax fails here with a ClassCastException.
        syntax = (MIBSyntax)syntaxDef;
    }

/**
 * Sets the Syntax clause.
 * @param syntax the Syntax clause
 */
    public void setSyntax(MIBSyntax syntax) {
        this.syntax = syntax;
    }

/**
 * Returns the Syntax clause.
 * @return the Syntax clause
 */
    public MIBSyntax getSyntax() {
        return syntax;
    }

    public ISyntax getSyntaxDef() {
        return ((ISyntax)syntax);
    }

    public void setDisplayHint(String s) {
        displayHint= s;
    }

    public String getDisplayHint() {
        return displayHint;
    }

    public boolean hasDisplayHint() {
        return (displayHint != null && displayHint.length() > 0);
    }

/**
 * Returns the SMI representation of this textual convention according to the given format.
 * @param state the state
 * @param format the format
 * @param mib the MIB repository
 * @param nl new line characters, e.g. "\n" or "\r\n".
 * @return the SMI representation of this textual convention
 */
    public String toSMI(int state, int format,
                        MIBRepository mib, String nl) {
        // comp is the counterpart to diff against for this state; null means no comparison and
        // every null check below falls back to plain output.
        MIBTextualConvention comp = (MIBTextualConvention)comparable(state);
        StringBuffer smi = new StringBuffer();
        if (hasComment()) {
            addComment(state, smi, asn1Comment, nl);
            smi.append(nl);
        }
        addObjectRef(null, state, smi, name,
                     (comp == null ? null : comp.name));
        // Only a set, non-zero status produces the full TEXTUAL-CONVENTION macro; otherwise the
        // output is a plain type assignment "name ::= syntax".
        if (hasStatus() && (SMI.statusType(status) != 0)) {
            smi.append(" ::= ");
            addKeyWord(state, smi, "TEXTUAL-CONVENTION");
            smi.append(nl);
            if (hasDisplayHint()) {
                smi.append('\t');
                addKeyWord(state, smi, "DISPLAY-HINT ");
                String hint = null;
                // A null hint means no comparison, while an empty string stands for a counterpart
                // that has no hint.
                if (comp != null) {
                    if (comp.hasDisplayHint()) {
                        hint = comp.displayHint;
                    } else {
                        hint = "";
                    }
                }
                addString(state, smi, displayHint, hint);
                smi.append(nl);
            }
            smi.append(getSMIDefBegin(state, nl));
            smi.append('\t');
            addKeyWord(state, smi, "SYNTAX ");
            smi.append(syntax.toSMI(state, mib, (comp == null ? null : comp.syntax), nl));
        } else {
            smi.append(" ::= ");
            smi.append(syntax.toSMI(state, mib, (comp == null ? null : comp.syntax), nl));
        }
        smi.append(nl);
        return smi.toString();
    }

    /**
 * Determines whether two MIB textual convention objects are equal. Two objects are equal if all attributes match.
 * @param o the object to compare with
 * @return true if both objects have the same values for each attribute or false otherwise.
 */
    public boolean equals(Object o) {
        // The type check must come first so the cast below cannot fail, and the inherited
        // attributes must match too.
        boolean sup = o instanceof MIBTextualConvention && super.equals(o);
        if (sup) {
            MIBTextualConvention entryObject = (MIBTextualConvention)o;
            return saveCompare(syntax,entryObject.syntax) && 
                saveCompare(displayHint, entryObject.displayHint);
        }
        return false;
    }

/**
 * Returns a hashcode for this object derived from its name.
 * @return the hashcode of the name
 */
    public int hashCode() {
        // Only the name is hashed, so conventions differing only in syntax or hint share a hash
        // code.
        return name.hashCode();
    }
	
/**
 * Frees all userObject references.
 */
    public void freeUserObjects() {
        super.freeUserObjects();

        if (syntax != null) {
            // The syntax carries its own userObject, which must be cleared along with the
            // inherited ones.
            syntax.userObject = null;
        }
    }


}
