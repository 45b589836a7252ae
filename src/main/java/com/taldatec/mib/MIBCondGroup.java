package com.taldatec.mib;

import com.taldatec.smi.ext.SMIConditionalGroup;

import java.io.Serializable;

/**
 * This class encapsulates a group variation of a compliance statement.
 */
public class MIBCondGroup extends MIBVariation implements
        SMIConditionalGroup, Serializable
{
    /**
     * GROUP variation of a MODULE clause: a group name and a description.
     */
    public static final long serialVersionUID = 1000L;

    public MIBCondGroup()
    {
    }

    public MIBCondGroup(String name, String description)
    {
        setVariation(name);
        setDescription(description);
    }

    /**
     * Copy constructor.
     */
    public MIBCondGroup(MIBCondGroup mv)
    {
        super(mv);
    }

    /**
     * If v is null, nothing is compared. A counterpart without a description is compared against
     * an empty text.
     */
    public String toSMI(int mibVersion, MIBRepository mibRepository, MIBVariation v, String tab)
    {
        StringBuffer retVal = new StringBuffer(tab);
        retVal.append("\t");
        MIBObject.addKeyWord(mibVersion, retVal, "GROUP ");
        MIBObject.addString(mibVersion, retVal, getVariation(),
                  (v == null) ? null : v.getVariation());
        retVal.append(tab);
        retVal.append("\t  ");
        MIBObject.addKeyWord(mibVersion, retVal, "DESCRIPTION");
        // With no description of its own, an empty quoted string "" is written and is not
        // compared.
        if (getDescription() != null)
        {
            retVal.append(tab);
            String s = null;
            if (v != null)
            {
                if (v.getDescription() != null)
                {
                    s = v.getDescription();
                }
                else
                {
                    s = "";
                }
            }
            MIBObject.addText(tab, mibVersion, retVal, MIBObject.formatLines("\t\t",
                    getDescription()), (v == null) ? null : MIBObject.formatLines("\t\t",
                    s));
        }
        else
        {
            MIBObject.addText(tab, mibVersion, retVal, "\"\"");
        }
        return retVal.toString();
    }
}
