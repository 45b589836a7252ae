package com.taldatec.mib;

import com.taldatec.smi.IRequirementsSpec;
import com.taldatec.smi.ext.SMIComplianceStatement;
import com.taldatec.smi.ext.SMIRequirementsSpec;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is an representation of a compliance statement for SMI
 * version 2.
 */
public class MIBCompliance extends MIBObject
        implements Serializable, SMIComplianceStatement
{
    /**
     * Entry of SMI entry type 8, holding a Vector of MIBComplianceModule entries in source order.
     */
    public static final long serialVersionUID = 1000L;
    /**
     * The compliance modules.
     */
    protected Vector modules = new Vector();

    /**
     * Creates a MIBCompliance.
     */
    public MIBCompliance()
    {
    }

    /**
     * Creates a MIBCompliance with the specified <code>ObjectID</code>,
     * name and status - calls super constructor with given parameter.
     */
    public MIBCompliance(ObjectID objectID, String name, Integer status)
    {
        super(objectID, name, status);
    }

    /**
     * Copy constructor.
     */
    public MIBCompliance(MIBCompliance ob)
    {
        super(ob);
        // Every element is cast and copied, so the source must hold only MIBComplianceModule
        // entries. The clone shares no module with the source.
        for (Enumeration e = ob.modules.elements(); e.hasMoreElements(); )
        {
            modules.addElement(new MIBComplianceModule((MIBComplianceModule)
                                                       e.nextElement()));
        }
    }

    /**
     * Creates a copy of this MIBObject. The copy will be
     * independent from this object and has the same type.
     * @return MIBObject - the clone.
     */
    public MIBObject getClone()
    {
        return new MIBCompliance(this);
    }

    /**
     * Sets the modules Vector.
     * @param v Vector
     */
    public void setModules(Vector v)
    {
        // The Vector is stored as given, not copied.
        modules = v;
    }

    /**
     * Returns the type as string.
     *
     * @return String
     */
    public String getTypeString()
    {
        return SMI.ENTRY_TYPES[8];
    }

    /**
     * Returns the type of the entry as SMI constant.
     * @return int
     */
    public int getType()
    {
        return 8;
    }

    /**
     * Return the modules Vector.
     * @return Vector
     */
    public Vector getModules()
    {
        return modules;
    }

    public final IRequirementsSpec[] getRequirements()
    {
        // copyInto throws ArrayStoreException if an element is not a MIBComplianceModule.
        MIBComplianceModule[] smrspecs = new MIBComplianceModule[modules.size()];
        modules.copyInto(smrspecs);
        return smrspecs;
    }

    /**
     * Set the requirements from a SMIRequirementsSpec array.
     * @param modules SMIRequirementsSpec[]
     */
    public final void setRequirements(SMIRequirementsSpec[]modules)
    {
        // The array is copied into a new Vector, so later array changes are not seen.
        this.modules = new Vector(Arrays.asList(modules));
    }


    /**
     * Returns the SMI MIB as a string.
     *
     * @param mibVersion The MIB version: 1 or 2.
     * @param outOptions The SMIOutputOptions to decide how to format the
     * object.
     * @param mib        The MIBRepository which contains this object.
     * @param tab        The indentation.
     * @return String
     */
    public String toSMI(int mibVersion, int outOptions, MIBRepository mib, String tab)
    {
        // owner is the entry to compare against. When it is null, each module gets a null
        // counterpart.
        MIBCompliance owner = (MIBCompliance)comparable(mibVersion);
        // An outOptions of 1 or less produces an empty string.
        if (outOptions > 1)
        {
            StringBuffer retVal = new StringBuffer(tab);
            addNavigationLinks(this, mibVersion, retVal, mib, tab);
            if (hasComment())
            {
                addComment(mibVersion, retVal, asn1Comment, tab);
                retVal.append(tab);
            }
            addObjectRef(null, mibVersion, retVal, name, (owner == null) ? null : owner.name);
            addKeyWord(mibVersion, retVal, " MODULE-COMPLIANCE");
            retVal.append(tab);
            retVal.append(getSMIDefBegin(mibVersion, tab));

            Enumeration nextEntry = null;
            // owner.modules must be non-null whenever owner is set.
            if (owner != null)
            {
                nextEntry = owner.modules.elements();
            }


            Object next = null;
            for (Enumeration e = modules.elements(); e.hasMoreElements(); )
            {
                MIBComplianceModule s = null;

                if (nextEntry != null)
                {
                    if (nextEntry.hasMoreElements())
                    {
                        s = (MIBComplianceModule)nextEntry.nextElement();
                    }
                    else
                    {
                        // When the owner has fewer modules, a module named "" stands in as the
                        // counterpart, so the extra modules are still compared.
                        s = new MIBComplianceModule("");
                    }
                }
                // The counterpart is taken before the type check. A non-module element still uses
                // up one owner entry, which keeps later modules paired by position.
                next = e.nextElement();
                if (next instanceof MIBComplianceModule)
                {
                    retVal.append(((MIBComplianceModule)next).toSMI(mibVersion, mib, s, tab));
                }
                else
                {
                    // Elements that are not MIBComplianceModule are written through toString and
                    // get no comparison.
                    retVal.append(next.toString());
                }
            }

            retVal.append(tab);
            retVal.append(getSMIDefEnd(mibVersion, mib, asn1CommentInline,
                                       tab));

            return retVal.toString();
        }

        return "";
    }

    public boolean equals(Object o)
    {
        if ((o instanceof MIBCompliance) && (super.equals(o)))
        {
            MIBCompliance oth = (MIBCompliance)o;
            return saveCompare(modules, oth.modules);
        }
        return false;
    }

    public void freeUserObjects()
    {
        super.freeUserObjects();
        // Every element is cast here. An element of any other type throws ClassCastException.
        for (Enumeration e = modules.elements(); e.hasMoreElements(); )
        {
            ((MIBComplianceModule)e.nextElement()).freeUserObjects();
        }
    }

}
