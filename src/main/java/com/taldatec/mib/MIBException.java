package com.taldatec.mib;

import com.taldatec.smi.ext.SMIException;

import java.io.Serializable;

/**
 * This class encapsultaes an exception of a compliance statement.
 */
public class MIBException extends MIBVariation implements SMIException,
        Serializable
{
    /**
     * OBJECT variation of a MODULE clause, with optional SYNTAX, WRITE-SYNTAX and MIN-ACCESS parts
     * and a DESCRIPTION.
     */
    public static final long serialVersionUID = 1000L;

    public MIBException()
    {
    }

    public MIBException(String variation, String description)
    {
        setVariation(variation);
        setDescription(description);
    }
    /**
     * Copy constructor.
     */
    public MIBException(MIBException mv)
    {
        super(mv);
    }

    /**
     * The clauses are written in a fixed order: OBJECT, SYNTAX, WRITE-SYNTAX, MIN-ACCESS,
     * DESCRIPTION. Each optional clause is written only when it is set here.
     */
    public String toSMI(int mibVersion, MIBRepository mibRepository, MIBVariation v, String tab)
    {
        StringBuffer retVal = new StringBuffer();
        retVal.append(tab);
        retVal.append("\t");
        MIBObject.addKeyWord(mibVersion, retVal, "OBJECT ");
        MIBObject.addString(mibVersion, retVal, getVariation(), (v == null) ? null : v.getVariation());
        retVal.append(tab);
        if (getSyntax() != null)
        {
            retVal.append("\t  ");
            MIBObject.addKeyWord(mibVersion, retVal, "SYNTAX ");
            MIBSyntax sv = null;
            if (v != null)
            {
                if (v.getSyntax() != null)
                {
                    sv = v.getSyntax();
                }
                else
                {
                    // A counterpart without a syntax is compared against an empty MIBSyntax, so
                    // the syntax is still compared.
                    sv = new MIBSyntax();
                }
            }
            retVal.append(getSyntax().toSMI(mibVersion, mibRepository, sv, tab));
        }
        if (getWriteSyntax() != null)
        {
            retVal.append("\t  ");
            MIBObject.addKeyWord(mibVersion, retVal, "WRITE-SYNTAX ");
            MIBSyntax wsv = null;
            if (v != null)
            {
                if (v.getWriteSyntax() != null)
                {
                    wsv = v.getWriteSyntax();
                }
                else
                {
                    wsv = new MIBSyntax();
                }
            }
            retVal.append(getWriteSyntax().toSMI(mibVersion, mibRepository, wsv, tab));
        }
        if (getAccess() != null)
        {
            retVal.append("\t  ");
            MIBObject.addKeyWord(mibVersion, retVal, "MIN-ACCESS ");
            String s = null;
            if (v != null)
            {
                if (v.getAccess() != null)
                {
                    s = v.getAccess();
                }
                else
                {
                    // A counterpart without an access value is compared against "".
                    s = "";
                }
            }
            MIBObject.addString(mibVersion, retVal, getAccess(), s);
            retVal.append(tab);
        }
        retVal.append("\t  ");
        MIBObject.addKeyWord(mibVersion, retVal, "DESCRIPTION ");
        retVal.append(tab);
        // The counterpart's description is passed on as it is, with no "" in place of a missing
        // one.
        MIBObject.addText(tab, mibVersion, retVal, MIBObject.formatLines("\t\t",
                getDescription()), (v == null) ? null : MIBObject.formatLines("\t\t",
                v.getDescription()));
        return retVal.toString();
    }
}
