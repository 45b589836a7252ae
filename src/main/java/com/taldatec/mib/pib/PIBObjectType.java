/*
 * Holds the PIB clauses of an object type beyond MIBObjectType: references, tag, uniqueness object
 * names, install errors and an index part, and writes them into the SMI text through overrides of
 * the superclass's output hooks. Each hook receives a second object for comparison and hands its
 * matching value next to this object's own value to addString or MIBSyntax.toSMIEnums. Copies made
 * by getClone copy the lists and the index part, while the setters store the given references as
 * they are. Deserialization reads each field by name and normalizes the lists to ArrayList.
 */
package com.taldatec.mib.pib;

import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBIndexPart;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.ObjectID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class holds the attributes specific to PIB object types.
 *
 */
public class PIBObjectType extends com.taldatec.mib.MIBObjectType
{
    public static final long serialVersionUID = 1000L;
    
    private String           pibReferences;
    private String           tag;
    private List<String>     uniqueObjects;
    private List<MIBEnum>    installErrors;
    private MIBIndexPart     mibIndexPart;

    /**
     * Creates a new empty PIB object type.
     */
    public PIBObjectType()
    {
        super();
    }

    /**
     * Creates a PIB object type for the given values.
     *
     * @param oid                               an ObjectID of a leaf component or null
     * @param name                              the object type's name.
     * @param moduleID                          the referenced MIB module ID
     */
    public PIBObjectType(ObjectID oid, String name, Integer moduleID)
    {
        super(oid, name, moduleID);
    }

    public PIBObjectType(PIBObjectType pibObjectType)
    {
        super(pibObjectType);
        this.pibReferences = pibObjectType.pibReferences;
        this.tag = pibObjectType.tag;
        // The two lists are copied into new ArrayLists, so list changes don't reach the source,
        // though their elements are shared; the index part is copied through the MIBIndexPart copy
        // constructor.
        this.uniqueObjects = (pibObjectType.uniqueObjects == null) ? null : new ArrayList<>(pibObjectType.uniqueObjects);
        this.installErrors = (pibObjectType.installErrors == null) ? null : new ArrayList<>(pibObjectType.installErrors);
        this.mibIndexPart = (pibObjectType.mibIndexPart  == null) ? null : new MIBIndexPart(pibObjectType.mibIndexPart);
    }

    /**
     * Gets the list of object references of the UNIQUENESS clause.
     *
     * @return a list of object names or null.
     */
    public List<String> getUniqueObjects()
    {
        return uniqueObjects;
    }

    public MIBObject getClone()
    {
        return new PIBObjectType(this);
    }

    public String getTag()
    {
        return tag;
    }

    public String getPibReferences()
    {
        return pibReferences;
    }

    public void setInstallErrors(List<MIBEnum> installErrors)
    {
        this.installErrors = installErrors;
    }
    
    public void setUniqueObjects(List<String> uniqueObjects)
    {
        this.uniqueObjects = uniqueObjects;
    }
    
    public void setTag(String tag)
    {
        this.tag = tag;
    }
    
    public void setPibReferences(String pibReferences)
    {
        this.pibReferences = pibReferences;
    }
    
    public void setMibIndexPart(MIBIndexPart mibIndex)
    {
        this.mibIndexPart = mibIndex;
    }
    
    public List<MIBEnum> getInstallErrors()
    {
        return installErrors;
    }
    
    public MIBIndexPart getMibIndexPart()
    {
        return mibIndexPart;
    }

    private void readObject(java.io.ObjectInputStream in)
          throws IOException, ClassNotFoundException
    {
        ObjectInputStream.GetField fields = in.readFields();
        Object ie = fields.get("installErrors", null);
        // Same normalization for both lists: an ArrayList is kept, another List is copied into an
        // ArrayList, and a missing field gives null.
        this.installErrors = (ie instanceof ArrayList) ? (List<MIBEnum>)ie : (ie != null) ? new ArrayList<>((List<MIBEnum>) ie) : null;
        this.mibIndexPart = (MIBIndexPart) fields.get("mibIndexPart", null);
        this.pibReferences = (String) fields.get("pibReferences", null);
        this.tag = (String) fields.get("tag", null);
        Object uo = fields.get("uniqueObjects", null);
        this.uniqueObjects = (uo instanceof ArrayList) ? (List<String>)uo : (uo != null) ? new ArrayList<>((List<String>)uo) : null;
    }

    protected void toSMIIndexPart(int mode, String lineSeparator, MIBObjectType c, StringBuffer buf)
    {
        String cs;
        // The superclass index output is written first, and the PIB index part and UNIQUENESS
        // clause follow it.
        super.toSMIIndexPart(mode, lineSeparator, c, buf);
        // The index part is written only when its list has at least one entry.
        if ((mibIndexPart != null) && ((mibIndexPart.getIndexPartList() != null)
                && (mibIndexPart.getIndexPartList().size() > 0)))
        {
            buf.append('\t');
            cs = null;
            // The comparison text stays null when c is not a PIBObjectType, becomes "" when
            // c.hasIndexPart() is false, and otherwise is c's own rendered index part.
            if (c instanceof PIBObjectType)
            {
                PIBObjectType co = (PIBObjectType) c;
                if (c.hasIndexPart())
                {
                    cs = co.mibIndexPart.toSMI(mode, lineSeparator);
                }
                else
                {
                    cs = "";
                }
            }
            addString(mode, buf, mibIndexPart.toSMI(mode, lineSeparator), cs);
        }

        // A non-null but empty list still prints the clause, as a tab, UNIQUENESS and "{ }" on one
        // line; entries go on following lines indented by two tabs.
        if (uniqueObjects != null)
        {
            buf.append('\t');
            addKeyWord(mode, buf, "UNIQUENESS ");
            buf.append("{");
            if (uniqueObjects.size() > 0)
            {
                buf.append(lineSeparator);
                buf.append(formatObjectRefs(mode, "\t\t", uniqueObjects.iterator(), lineSeparator));
            }
            buf.append(" }");
            buf.append(lineSeparator);
        }
    }

    protected void toSmiAccess(int mode, int smiversion, String lineSeparator, MIBObjectType oc, StringBuffer buf)
    {
        // An smiversion of 1 or more uses the superclass access output; lower versions write
        // PIB-ACCESS, PIB-REFERENCES and PIB-TAG clauses instead, each only when its own value is
        // non-null.
        if (smiversion >= 1)
        {
            super.toSmiAccess(mode, smiversion, lineSeparator, oc, buf);
        }
        else
        {
            // The cast requires oc to be a PIBObjectType or null; a null oc passes null as every
            // comparison value.
            PIBObjectType c = (PIBObjectType) oc;
            if (access != null)
            {
                buf.append('\t');
                addKeyWord(mode, buf, "PIB-ACCESS ");
                addString(mode, buf, access, (c == null) ? null : c.getAccess());
                buf.append(lineSeparator);
            }
            if (getPibReferences() != null)
            {
                buf.append('\t');
                addKeyWord(mode, buf, "PIB-REFERENCES ");
                buf.append("{ ");
                addString(mode, buf, getPibReferences(), (c == null) ? null : c.getPibReferences());
                buf.append(" }" + lineSeparator);
            }
            if (getTag()!= null)
            {
                buf.append('\t');
                addKeyWord(mode, buf, "PIB-TAG ");
                buf.append("{ ");
                addString(mode, buf, getTag(), (c == null) ? null : c.getTag());
                buf.append(" }" + lineSeparator);
            }
        }
    }

    protected String getSMIBeforeReference(int mode, String lineSeparator, MIBObject c)
    {
        PIBObjectType co = null;
        if (c instanceof PIBObjectType)
        {
            co = (PIBObjectType) c;
        }
        StringBuffer buf = new StringBuffer();
        // INSTALL-ERRORS is written only for a non-empty list; otherwise an empty string is
        // returned.
        if ((installErrors != null) && (installErrors.size() > 0))
        {
            buf.append('\t');
            addKeyWord(mode, buf, "INSTALL-ERRORS { ");
            // Starting from an empty iterator means toSMIEnums always gets a non-null comparison,
            // even when c is not a PIBObjectType or has no install errors.
            Iterator<MIBEnum> cit = Collections.<MIBEnum>emptyList().iterator();
            if ((co != null) && (co.getInstallErrors() != null))
            {
                cit = co.getInstallErrors().iterator();
            }
            MIBSyntax.toSMIEnums(mode, lineSeparator, buf, cit, getInstallErrors());
            buf.append("}" + lineSeparator);
        }
        return buf.toString();
    }
}
