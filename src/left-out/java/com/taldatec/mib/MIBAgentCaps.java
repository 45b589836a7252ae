package com.taldatec.mib;

import com.taldatec.smi.IImplementationSpec;
import com.taldatec.smi.ext.SMIAgentCapabilities;
import com.taldatec.smi.ext.SMIImplementationSpec;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * AGENT-CAPABILITIES entry of SMI entry type 9, holding a product release and a Vector of
 * MIBSupportedModule entries.
 */
public class MIBAgentCaps extends MIBObject implements Serializable,
                                                       SMIAgentCapabilities
{
    public static final long serialVersionUID = 1000L;

    protected String productRelease = null;
    protected Vector modules = new Vector();

    public MIBAgentCaps()
    {
    }

    public MIBAgentCaps(ObjectID id, String name, Integer status)
    {
        super(id, name, status);
    }

    public MIBAgentCaps(MIBAgentCaps ac)
    {
        super(ac);
        productRelease = ac.productRelease;
        // Each supported module is copied, so changing a module of the clone does not touch the
        // source. The release string is immutable and is shared.
        for (Enumeration e = ac.modules.elements(); e.hasMoreElements(); )
        {
            modules.addElement(new MIBSupportedModule((MIBSupportedModule)e.nextElement()));
        }
    }

    public MIBObject getClone()
    {
        return new MIBAgentCaps(this);
    }

    public final String getTypeString()
    {
        return SMI.ENTRY_TYPES[9];
    }

    public final int getType()
    {
        return 9;
    }

    public final void setProductRelease(String release)
    {
        productRelease = release;
    }

    public final String getProductRelease()
    {
        return productRelease;
    }

    public final void setModules(SMIImplementationSpec[] modules)
    {
        // The array is copied into a new Vector, so later changes to the array are not seen.
        // Elements must be MIBSupportedModule for getImplementationSpecs and toSMI.
        this.modules = new Vector(Arrays.asList(modules));
    }

    public final void setModules(Vector modules)
    {
        // The Vector is kept as given, not copied, so the caller's later changes show up here.
        this.modules = modules;
    }

    public final Vector getModules()
    {
        return modules;
    }

    /**
     * Returns the supported modules as array.
     * @return IImplementationSpec[]
     */
    public final IImplementationSpec[] getImplementationSpecs()
    {
        // copyInto throws ArrayStoreException if any element is not a MIBSupportedModule.
        MIBSupportedModule[] smspecs = new MIBSupportedModule[modules.size()];
        modules.copyInto(smspecs);
        return smspecs;
    }


    /**
     * Returns the SMI MIB as a string.
     *
     * @param mibVersion The MIB version: 1 or 2.
     * @param outOptions The SMIOutputOptions to decide how to format the
     * object.
     * @param mib        The MIBRepository which holds the object.
     * @param tab        The indentation.
     * @return String
     */
    public String toSMI(int mibVersion, int outOptions, MIBRepository mib,
                        String tab)
    {
        // owner is the entry to compare against. When it is null, every comparison argument below
        // is passed as null.
        MIBAgentCaps owner = (MIBAgentCaps)comparable(mibVersion);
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
            addObjectRef(null, mibVersion, retVal, name,
                         (owner == null) ? null : owner.name);
            addKeyWord(mibVersion, retVal, " AGENT-CAPABILITIES");
            retVal.append(tab);
            retVal.append(tab);
            retVal.append("\t");
            addKeyWord(mibVersion, retVal, "PRODUCT-RELEASE");
            retVal.append(tab);

            addText(tab, mibVersion, retVal,
                    formatLines("\t\t", productRelease),
                    (owner == null) ? null :
                    formatLines("\t\t", owner.productRelease));
            retVal.append(tab);

            retVal.append(getSMIDefBegin(mibVersion, tab));

            Enumeration nextEntry = null;
            // Without an owner or owner modules, nextEntry stays null and each module is written
            // with a null counterpart.
            if ((owner != null) && (owner.modules != null))
            {
                nextEntry = owner.modules.elements();
            }

            for (Enumeration e = modules.elements(); e.hasMoreElements(); )
            {
                MIBSupportedModule next = null;
                if (nextEntry != null)
                {
                    if (nextEntry.hasMoreElements())
                    {
                        next = (MIBSupportedModule)nextEntry.nextElement();
                    }
                    else
                    {
                        // Modules are paired with the owner's by position. When the owner has
                        // fewer, an empty module stands in, so the extra ones are still compared.
                        next = new MIBSupportedModule();
                    }
                }
                retVal.append(((MIBSupportedModule)e.nextElement()).toSMI(mibVersion, mib, next, tab));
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
        if ((o instanceof MIBAgentCaps) && (super.equals(o)))
        {
            MIBAgentCaps oth = (MIBAgentCaps)o;
            return (saveCompare(productRelease, oth.productRelease) &&
                    saveCompare(modules, oth.modules));
        }
        return false;
    }

    public void freeUserObjects()
    {
        super.freeUserObjects();
        for (Enumeration e = modules.elements(); e.hasMoreElements(); )
        {
            ((MIBSupportedModule)e.nextElement()).freeUserObjects();
        }
    }
}
