package com.taldatec.mib;

import com.taldatec.smi.ISyntax;
import com.taldatec.smi.IVariation;
import com.taldatec.smi.ext.SMISyntax;
import com.taldatec.smi.ext.SMIVariation;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MIBVariation implements Serializable, SMIVariation
{
    public static final long serialVersionUID = 1000L;
    /**
     * The syntax of the object.
     */
    private MIBSyntax syntax = null;

    /**
     * The write syntax (if available) of an object.
     */
    private MIBSyntax writeSyntax = null;

    /**
     * The object variation.
     */
    private String variation = null;

    /**
     * The access rights.
     */
    private String access = null;

    /**
     * The objects required by this object for row creation.
     */
    private ArrayList<String> creationRequires = new ArrayList<>();

    /**
     * The default value of this object as a string representation.
     */
    private String defval = null;

    /**
     * The description text.
     */
    private String description = null;

    /**
     * A user object that can be assigned to the variation.
     */
    private transient Object userObject = null;

    /**
     * Creates a new instance of the MIBVariation class.
     */
    public MIBVariation()
    {
    }

    /**
     * Creates a new instance of the MIBVariation class.
     */
    public MIBVariation(String variation, String descr)
    {
        this.variation = variation;
        this.description = descr;
    }

    /**
     * Creates a new instance of the MIBVariation class.
     */
    public MIBVariation(MIBVariation other)
    {
        this.variation = other.variation;
        // Syntaxes are copied through the MIBSyntax copy constructor, while the creation-requires
        // strings and the user object are shared by reference.
        if (other.hasSyntax())
        {
            this.syntax = new MIBSyntax(other.syntax);
        }
        if (other.hasWriteSyntax())
        {
            this.writeSyntax = new MIBSyntax(other.writeSyntax);
        }
        this.access = other.access;
        this.defval = other.defval;
        if (other.hasCreationRequires())
        {
            for (String cr : other.creationRequires)
            {
                this.creationRequires.add(cr);
            }
        }
        this.description = other.description;
        this.userObject = other.userObject;
    }

    /**
     * Creates a new instance of the MIBVariation class from an IVariation.
     */
    public MIBVariation(IVariation other)
    {
        variation = other.getVariation();
        if (other.hasSyntax())
        {
            this.syntax = new MIBSyntax(other.getSyntaxDef());
        }
        if (other.hasWriteSyntax())
        {
            this.writeSyntax = new MIBSyntax(other.getWriteSyntaxDef());
        }
        if (other.hasAccess())
        {
            access = other.getAccess();
        }
        if (other.hasDefaultValue())
        {
            defval = other.getDefval();
        }
        // A null array from the source means no requirements, and the list stays empty rather than
        // becoming null.
        String[] creationRequiresList = other.getCreationRequires();
        if (creationRequiresList != null)
        {
            Collections.addAll(creationRequires, other.getCreationRequires());
        }
        description = other.getDescription();
        // Only a MIBVariation carries a user object. For any other IVariation it stays null.
        if (other instanceof MIBVariation)
        {
            userObject = ((MIBVariation) other).userObject;
        }
    }

    /**
     * Returns the syntax of the object.
     *
     * @return a MIBSyntax.
     */
    public MIBSyntax getSyntax()
    {
        return syntax;
    }

    /**
     * Returns the syntax of the object.
     *
     * @return an ISyntax.
     */
    public ISyntax getSyntaxDef()
    {
        return syntax;
    }

    /**
     * Returns the write syntax of the object.
     *
     * @return an ISyntax.
     */
    public ISyntax getWriteSyntaxDef()
    {
        return writeSyntax;
    }

    /**
     * Identifies whether this object has a defined syntax or not.
     *
     * @return true if a syntax is available.
     */
    public boolean hasSyntax()
    {
        return syntax != null;
    }

    /**
     * Identifies whether this object has a defined write syntax or not.
     *
     * @return true if a write syntax is available.
     */
    public boolean hasWriteSyntax()
    {
        return writeSyntax != null;
    }

    /**
     * Identifies whether this object has a defined access or not.
     *
     * @return true if an access is available.
     */
    public boolean hasAccess()
    {
        return access != null;
    }

    /**
     * Identifies whether this object has a default value or not.
     *
     * @return true if a default value is available.
     */
    public boolean hasDefaultValue()
    {
        return defval != null;
    }

    /**
     * Sets the syntax of the object.
     *
     * @param newSyntax a SMISyntax.
     */
    public void setSyntaxDef(SMISyntax newSyntax)
    {
        // The cast throws ClassCastException if any SMISyntax other than a MIBSyntax is passed in.
        syntax = (MIBSyntax)newSyntax;
    }

    /**
     * Sets the syntax of the object.
     *
     * @param newSyntax a MIBSyntax.
     */
    public void setSyntax(MIBSyntax newSyntax)
    {
        syntax = newSyntax;
    }

    /**
     * Sets the write syntax of the object.
     *
     * @param newWriteSyntax a MIBSyntax.
     */
    public void setWriteSyntax(MIBSyntax newWriteSyntax)
    {
        writeSyntax = newWriteSyntax;
    }

    /**
     * Sets the write syntax of the object.
     *
     * @param newWriteSyntax a SMISyntax.
     */
    public void setWriteSyntaxDef(SMISyntax newWriteSyntax)
    {
        // Like setSyntaxDef, only MIBSyntax instances are accepted, and any other SMISyntax fails
        // on the cast.
        writeSyntax = (MIBSyntax)newWriteSyntax;
    }

    /**
     * Returns the write syntax of the object.
     *
     * @return a MIBSyntax.
     */
    public MIBSyntax getWriteSyntax()
    {
        return writeSyntax;
    }

    /**
     * Sets the variation identifier.
     *
     * @param newVariation a String.
     */
    public void setVariation(String newVariation)
    {
        variation = newVariation;
    }

    /**
     * Returns the object variation.
     *
     * @return a String.
     */
    public String getVariation()
    {
        return variation;
    }

    /**
     * Sets the access rights.
     *
     * @param newAccess a String.
     */
    public void setAccess(String newAccess)
    {
        access = newAccess;
    }

    /**
     * Returns the access rights.
     *
     * @return a String.
     */
    public String getAccess()
    {
        return access;
    }

    /**
     * Checks for the availability for creation requirements in this object.
     *
     * @return true if the object has creation requirements, else false.
     */
    public boolean hasCreationRequires()
    {
        return creationRequires != null && creationRequires.size() > 0;
    }

    /**
     * Sets the objects that are required for row creation.
     *
     * @param newCreationRequires a String[].
     */
    public void setCreationRequires(String[] newCreationRequires)
    {
        // Arrays.asList gives a fixed-size view, so it is wrapped in a new ArrayList to keep the
        // field growable. A null array fails here with a NullPointerException.
        creationRequires = new ArrayList<>(Arrays.asList(newCreationRequires));
    }

    /**
     * Sets the objects that are required for row creation.
     *
     * @param newCreationRequires a List of String.
     */
    public void setCreationRequires(List<String> newCreationRequires)
    {
        // An ArrayList argument is kept by reference, not copied, so later changes by the caller
        // show up in this variation. Any other List is copied into a new ArrayList.
        creationRequires =
                newCreationRequires instanceof ArrayList ?
                        (ArrayList<String>) newCreationRequires :
                        new ArrayList<>(newCreationRequires);
    }

    /**
     * Returns the list of objects that are required for row creation.
     *
     * @return a List of String.
     */
    public List<String> getCreationRequiresList()
    {
        // Returns the live internal list, so callers that modify it change this variation
        // directly.
        return creationRequires;
    }

    /**
     * Returns the list of objects that are required for row creation.
     *
     * @return a String[].
     */
    public String[] getCreationRequires()
    {
        // Copies into a new array of exact size, so changes to the returned array do not affect
        // the stored list. An empty list yields a zero-length array, never null.
        String[] s = new String[creationRequires.size()];
        creationRequires.toArray(s);
        return s;
    }

    /**
     * Sets the default values of the object.
     *
     * @param newDefval a String.
     */
    public void setDefval(String newDefval)
    {
        defval = newDefval;
    }

    /**
     * Returns the default values of the object.
     *
     * @return a String.
     */
    public String getDefval()
    {
        return defval;
    }

    /**
     * Sets the description text.
     *
     * @param newDescription a String.
     */
    public void setDescription(String newDescription)
    {
        description = newDescription;
    }

    /**
     * Returns the description text.
     *
     * @return a String.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Creates an SMI Code representation of the actual object.
     */
    public String toSMI(int mode, MIBRepository rep, MIBVariation c, String lineSeparator)
    {
        StringBuffer buf = new StringBuffer(lineSeparator + "\t");
        MIBObject.addKeyWord(mode, buf, "VARIATION ");
        MIBObject.addString(mode, buf, variation, c == null ? null : c.variation);

        if (syntax != null)
        {
            buf.append(lineSeparator);
            buf.append("\t  ");
            MIBObject.addKeyWord(mode, buf, "SYNTAX   ");
            MIBSyntax cs = null;
            // A non-null c without a syntax gets an empty MIBSyntax as its counterpart, so this
            // syntax is treated as new rather than as having nothing to compare with.
            if (c != null)
            {
                if (c.syntax != null)
                {
                    cs = c.syntax;
                }
                else
                {
                    cs = new MIBSyntax();
                }
            }
            buf.append(syntax.toSMI(mode, rep, cs, lineSeparator));
        }
        if (writeSyntax != null)
        {
            buf.append(lineSeparator);
            buf.append("\t  ");
            MIBObject.addKeyWord(mode, buf, "WRITE-SYNTAX ");
            MIBSyntax cs = null;
            if (c != null)
            {
                if (c.writeSyntax != null)
                {
                    cs = c.writeSyntax;
                }
                else
                {
                    cs = new MIBSyntax();
                }
            }
            buf.append(writeSyntax.toSMI(mode, rep, cs, lineSeparator));
        }
        if (access != null)
        {
            buf.append(lineSeparator);
            buf.append("\t  ");
            MIBObject.addKeyWord(mode, buf, "ACCESS ");
            String cs = null;
            if (c != null)
            {
                if (c.access != null)
                {
                    cs = c.access;
                }
                else
                {
                    cs = "";
                }
            }
            MIBObject.addString(mode, buf, access, cs);
            buf.append(lineSeparator);
        }

        // The clause is written only when at least one object is required. An empty list leaves
        // CREATION-REQUIRES out entirely.
        if (creationRequires != null && creationRequires.size() > 0)
        {
            buf.append(lineSeparator);
            buf.append("\t  ");
            MIBObject.addKeyWord(mode, buf, "CREATION-REQUIRES");
            buf.append(" {");
            buf.append(lineSeparator);
            String cs = null;
            if (c != null)
            {
                if (c.creationRequires != null && c.creationRequires.size() > 0)
                {
                    // Both lists are formatted the same way with the same indent, so the
                    // comparison works on text laid out identically.
                    cs = MIBObject.formatObjectRefs(mode, "\t\t\t", c.creationRequires.iterator(), lineSeparator);
                }
                else
                {
                    cs = "";
                }
            }
            MIBObject.addString(mode, buf, MIBObject.formatObjectRefs(mode, "\t\t\t", creationRequires.iterator(), lineSeparator), cs);
            buf.append(" }");
        }
        if (defval != null)
        {
            buf.append(lineSeparator);
            buf.append("\t  ");
            MIBObject.addKeyWord(mode, buf, "DEFVAL");
            buf.append(" { ");
            String cs = null;
            if (c != null)
            {
                if (c.defval != null)
                {
                    cs = c.defval;
                }
                else
                {
                    cs = "";
                }
            }
            MIBObject.addString(mode, buf, defval, cs);
            buf.append(" }");
        }
        // DESCRIPTION is always written. A null description is shown as an empty quoted string, so
        // the clause is never left without a value.
        buf.append(lineSeparator);
        buf.append("\t  ");
        MIBObject.addKeyWord(mode, buf, "DESCRIPTION");
        if (description != null)
        {
            buf.append(lineSeparator);
            String cs = null;
            if (c != null)
            {
                // A blank description in c counts as absent, so it is compared against an empty
                // string.
                if (c.description != null && c.description.length() > 0)
                {
                    cs = MIBObject.formatLines("\t\t", c.description);
                }
                else
                {
                    cs = "";
                }
            }
            MIBObject.addText(lineSeparator, mode, buf, MIBObject.formatLines("\t\t", description), cs);
        }
        else
        {
            MIBObject.addText(lineSeparator, mode, buf, "\"\"");
        }
        return buf.toString();
    }

    /**
     * Returns a string represenation of this object.
     *
     * @return this object as a string.
     */
    public String toString()
    {
        // Returns null when no variation name has been set.
        return variation;
    }

    /**
     * Returns the user object.
     *
     * @return the user object.
     */
    public Object getUserObject()
    {
        return userObject;
    }

    /**
     * Sets the user object.
     *
     * @param userObject the user object.
     */
    public void setUserObject(Object userObject)
    {
        this.userObject = userObject;
    }

    /**
     * Compares this variation with another one.
     *
     * @param o an object to compare with.
     * @return a boolean.
     */
    @Override
    public boolean equals(Object o)
    {
        // The user object is left out of the comparison, so two variations that differ only in
        // userObject are equal.
        if (o instanceof MIBVariation)
        {
            MIBVariation c = (MIBVariation) o;
            return (MIBObject.saveCompare(syntax, c.syntax)
                    && MIBObject.saveCompare(writeSyntax, c.writeSyntax)
                    && MIBObject.saveCompare(variation, c.variation)
                    && MIBObject.saveCompare(access, c.access)
                    && MIBObject.saveCompare(creationRequires, c.creationRequires)
                    && MIBObject.saveCompare(defval, c.defval)
                    && MIBObject.saveCompare(description, c.description));
        }
        return false;
    }

    /**
     * Uses only the variation name, which equals also compares; a null name hashes to 0.
     */
    @Override
    public int hashCode()
    {
        return (variation == null) ? 0 : variation.hashCode();
    }

    /**
     * Clears the user objects held here and in both syntaxes, while leaving all MIB data
     * untouched.
     */
    public void freeUserObjects()
    {
        userObject = null;
        if (hasSyntax()) syntax.userObject = null;
        if (hasWriteSyntax()) writeSyntax.userObject = null;
    }

    /**
     * Custom deserialization reads fields in a fixed order: access, creationRequires, defval,
     * description, syntax, variation, writeSyntax. The stream must have been written in that same
     * order, so renaming, adding or reordering fields here must be matched on the writing side or
     * older streams fail to load. The transient userObject is never read and stays null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // use a shared instance for the access string
        access = SMI.getCommonIdentifier((String)in.readObject());
        // The stored requirement list may arrive as an ArrayList, as some other Collection, or as
        // null. It is normalized so that creationRequires is never null after loading, which
        // getCreationRequires relies on when it calls size().
        Object cr = in.readObject();
        creationRequires =
                cr instanceof ArrayList ? (ArrayList<String>)cr :
                        (cr != null ? new ArrayList<>((Collection)cr) : new ArrayList<>());
        defval = (String)in.readObject();
        description = (String)in.readObject();
        syntax = (MIBSyntax)in.readObject();
        variation = (String)in.readObject();
        writeSyntax = (MIBSyntax)in.readObject();
    }
}
