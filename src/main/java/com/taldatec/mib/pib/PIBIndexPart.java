package com.taldatec.mib.pib;

import com.taldatec.mib.MIBIndexPart;
import com.taldatec.mib.MIBObject;

import java.util.List;

/**
 * The index part of a PIB row definition (SPPI, RFC 3159): a PIB-INDEX
 * ({@link #INDEX}), AUGMENTS ({@link #AUGMENT}) or EXTENDS ({@link #EXTENDS})
 * clause.
 */
public class PIBIndexPart extends MIBIndexPart
{
    public static final long serialVersionUID = 1000L;

    /**
     * Type of an EXTENDS clause.
     */
    public static final int EXTENDS = 3;

    public PIBIndexPart(int type, List<String> indexes)
    {
        super(type, indexes);
    }

    /**
     * Is this a PIB-INDEX clause?
     * @return boolean
     */
    public boolean isIndex()
    {
        return (getType() == INDEX);
    }

    /**
     * Is this an EXTENDS clause?
     * @return boolean
     */
    public boolean isExtends()
    {
        return (getType() == EXTENDS);
    }

    /**
     * Returns this index part as SMI string.
     *
     * @param mode the output mode
     * @param lineSeparator String
     * @return this index part as SMI string.
     */
    @Override
    public String toSMI(int mode, String lineSeparator)
    {
        if (isAugment()) {
            return super.toSMI(mode, lineSeparator);
        }
        StringBuffer buf = new StringBuffer();
        MIBObject.addKeyWord(mode, buf, isExtends() ? "EXTENDS " : "PIB-INDEX ");
        buf.append("{");
        buf.append(lineSeparator);
        buf.append(MIBObject.formatObjectRefs(mode, "\t\t", indecies.iterator(),
            lineSeparator));
        buf.append(" }");
        buf.append(lineSeparator);
        return buf.toString();
    }
}
