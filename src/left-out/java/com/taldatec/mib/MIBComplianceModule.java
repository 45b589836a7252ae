package com.taldatec.mib;

import com.taldatec.smi.IVariation;
import com.taldatec.smi.ext.SMIRequirementsSpec;
import com.taldatec.smi.ext.SMIVariation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a MODULE clause within a MODULE-COMPLIANCE
 * macro.
 */
public class MIBComplianceModule implements Serializable,
        SMIRequirementsSpec
{
    /**
     * One MODULE clause: an optional module name, an optional list of mandatory group names and a
     * list of variations.
     */
    public static final long serialVersionUID = 1000L;

    protected String moduleName = null;
    /**
     * Starts null, unlike variations, so code reading it must check hasMandatory first.
     */
    protected Vector mandatory = null;
    protected Vector variations = new Vector();
    /**
     * Transient: the user object is not serialized and is null after deserialization.
     */
    protected transient Object userObject = null;

    public MIBComplianceModule()
    {
    }

    public MIBComplianceModule(String moduleName)
    {
        this.moduleName = moduleName;
    }

    /**
     * Copy constructor.
     */
    public MIBComplianceModule(MIBComplianceModule cm)
    {
        if (cm.moduleName != null)
        {
            this.moduleName = new String(cm.moduleName);
        }
        // An empty mandatory Vector is not copied, so the copy then holds null instead of an empty
        // list.
        if (cm.hasMandatory())
        {
            mandatory = new Vector();
            for (Enumeration e = cm.mandatory.elements();
                 e.hasMoreElements(); )
            {
                mandatory.addElement(new String(e.nextElement().toString()));
            }
        }
        if (cm.hasVariations())
        {
            for (Enumeration e = cm.variations.elements();
                 e.hasMoreElements(); )
            {
                Object v = e.nextElement();
                // Only MIBCondGroup and MIBException variations are copied. Elements of any other
                // type are left out of the copy.
                if (v instanceof MIBCondGroup)
                {
                    variations.addElement(new MIBCondGroup((MIBCondGroup)v));
                }
                if (v instanceof MIBException)
                {
                    variations.addElement(new MIBException((MIBException)v));
                }
            }
        }

    }

    /**
     * Checks if there are MANDATORY-GROUPS defined.
     * @return boolean
     */
    public boolean hasMandatory()
    {
        return ((mandatory != null) && (mandatory.size() > 0));
    }

    /**
     * Returns the mandatory groups Vector.
     * @return Vector
     */
    public Vector getMandatoryVector()
    {
        return mandatory;
    }

    /**
     * Returns the mandatory groups as array.
     * @return String[]
     */
    public String[] getMandatory()
    {
        // mandatory must be non-null here, or a NullPointerException is thrown.
        String[] retVal = new String[mandatory.size()];
        mandatory.copyInto(retVal);
        return retVal;
    }

    /**
     * Sets the mandatory list from array.
     * @param mgs String[]
     */
    public final void setMandatory(String[] mgs)
    {
        // The array is copied into a new Vector, so later array changes are not seen.
        mandatory = new Vector(Arrays.asList(mgs));
    }

    /**
     * Sets the mandatory grouop Vector.
     * @param v Vector
     */
    public final void setMandatory(Vector v)
    {
        mandatory = v;
    }

    /**
     * Checks whether there are variations specified by object
     * specifications.
     * @return true, if this entry has variations, otherwise false.
     */
    public boolean hasVariations()
    {
        return ((variations != null) && (variations.size() > 0));
    }

    /**
     * Sets the variation by a SMIVariation array.
     */
    public final void setVariations(SMIVariation[] vs)
    {
        variations = new Vector(Arrays.asList(vs));
    }

    /**
     * Sets the variations vector directly.
     * @param v Vector
     */
    public final void setVariations(Vector v)
    {
        variations = v;
    }

    /**
     * Returns the variations vector directly. To cast the return value
     * into a SMIVariation[] array, use the <code>getVariations()</code>
     * method.
     * @return Vector
     */
    public final Vector getVariationsVector()
    {
        return variations;
    }

    /**
     * Returns the variations as an IVariation array.
     */
    public final IVariation[] getVariations()
    {
        // copyInto throws ArrayStoreException if an element is not a MIBVariation.
        MIBVariation[] retVal = new MIBVariation[variations.size()];
        variations.copyInto(retVal);
        return retVal;
    }


    public final boolean hasModuleName()
    {
        // A null name and an empty name both count as no module name.
        return (moduleName != null) && (moduleName.length() > 0);
    }

    public final String getModuleName()
    {
        return moduleName;
    }

    public final void setModuleName(String name)
    {
        moduleName = name;
    }

    /**
     * Returns this MODULE definition as a string.
     * @param mibVersion int
     * @param mib MIBRepository
     * @return String
     */
    public String toSMI(int mibVersion, MIBRepository mib, MIBComplianceModule v, String tab)
    {
        // v is the counterpart to compare against. If v is null, null is passed on and nothing is
        // compared. If v lacks a part this entry has, "" is passed instead of null.
        StringBuffer retVal = new StringBuffer(tab + "\t");
        MIBObject.addKeyWord(mibVersion, retVal, "MODULE ");
        // The MODULE keyword is always written. The name follows only when it is non-empty, as
        // when the clause refers to the current module.
        if (hasModuleName())
        {
            String s = null;
            if (v != null)
            {
                if (v.hasModuleName())
                {
                    s = v.moduleName;
                }
                else
                {
                    s = "";
                }
            }
            MIBObject.addString(mibVersion, retVal, moduleName, s);
        }
        retVal.append(tab);
        if (hasMandatory())
        {
            retVal.append('\t');
            MIBObject.addKeyWord(mibVersion, retVal, "MANDATORY-GROUPS");
            retVal.append(" {");
            retVal.append(tab);

            String s = null;
            if (v != null)
            {
                if (v.hasMandatory())
                {
                    // The counterpart's groups are formatted with the same indent, so both strings
                    // line up when compared.
                    s = MIBObject.formatObjectRefs(mibVersion, "\t\t\t", v.mandatory.
                                         elements(), tab);
                }
                else
                {
                    s = "";
                }
            }
            MIBObject.addString(mibVersion, retVal,
                      MIBObject.formatObjectRefs(mibVersion, "\t\t\t", mandatory.elements(),
                                       tab), s);
            retVal.append(" }");
            retVal.append(tab);
        }
        // add variations....
        if (variations.size() > 0)
        {
            Enumeration e = null;
            // e stays null without a counterpart, which makes every variation get a null
            // counterpart.
            if (v != null)
            {
                if ((v.variations != null) && (v.variations.size() > 0))
                {
                    e = v.variations.elements();
                }
                else
                {
                    // An empty enumeration makes every variation fall through to a fresh
                    // MIBVariation counterpart.
                    e = new Vector().elements();
                }
            }
            for (Enumeration e1 = variations.elements(); e1.hasMoreElements(); )
            {
                MIBVariation s = (MIBVariation)e1.nextElement();
                MIBVariation e2 = null;
                if (e != null)
                {
                    if (e.hasMoreElements())
                    {
                        // Variations are paired with the counterpart's by position. Extra ones are
                        // compared against an empty MIBVariation.
                        e2 = (MIBVariation)e.nextElement();
                    }
                    else
                    {
                        e2 = new MIBVariation();
                    }
                }
                retVal.append(s.toSMI(mibVersion, mib, e2, tab));
            }
        }
        return retVal.toString();
    }

    public String toString()
    {
        // Returns null when no module name is set.
        return moduleName;
    }

    public Object getUserObject()
    {
        return userObject;
    }

    public void setUserObject(Object object)
    {
        userObject = object;
    }

    /**
     * @param o Object
     * @return boolean
     */
    public boolean equals(Object o)
    {
        if (o instanceof MIBComplianceModule)
        {
            MIBComplianceModule oth = (MIBComplianceModule)o;
            return (MIBObject.saveCompare(mandatory, oth.mandatory)
                    && MIBObject.saveCompare(moduleName, oth.moduleName)
                    && MIBObject.saveCompare(variations, oth.variations));
        }
        return false;
    }

    /**
     * Hash code based on the module name, consistent with equals.
     * @return int
     */
    public int hashCode()
    {
        return (moduleName == null) ? 0 : moduleName.hashCode();
    }

    /**
     * Frees the user object of this module and all sub entries
     * like variations.
     */
    public void freeUserObjects()
    {
        // Mandatory entries are plain names and hold no user object. Only this module and its
        // variations are cleared.
        userObject = null;
        if (hasVariations())
        {
            for (Enumeration e = variations.elements(); e.hasMoreElements(); )
            {
                ((MIBVariation)e.nextElement()).freeUserObjects();
            }
        }
    }

}
