/*
 * Holds a module's subject categories on top of MIBModule and renders PIB-specific SMI text: the
 * definitions header keyword and, when categories are set, a SUBJECT-CATEGORIES clause. The
 * categories list is set through setCategories, shared by copies from getClone, and normalized to
 * an ArrayList when deserialized.
 */
package com.taldatec.mib.pib;

import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.pib.IPibModule;
import com.taldatec.smi.IEnum;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class PIBModule extends MIBModule implements IPibModule
{

    public static final long serialVersionUID = 1000L;

    private List<MIBEnum> categories;

    public PIBModule(String newModuleName, Integer newModuleID)
    {
        super(newModuleName, newModuleID);
    }

    public PIBModule(PIBModule other)
    {
        super(other);
        // The copy refers to the same categories list as the source, so changes to that list show
        // in both modules.
        this.categories = other.categories;
    }

    public void setCategories(List<MIBEnum> categories)
    {
        this.categories = categories;
    }


    public MIBObject getClone()
    {
        return new PIBModule(this);
    }

    @Override
    public List<? extends IEnum> getCategories()
    {
        return this.categories;
    }

    @Override
    protected void toSMIDefinitionsBegin(int mode, StringBuffer buf)
    {
        // For every mode except 8 the header uses the PIB keyword; mode 8 falls back to the
        // superclass header.
        if (mode != 8)
        {
            addKeyWord(mode, buf, " PIB-DEFINITIONS ::= BEGIN");
        }
        else
        {
            super.toSMIDefinitionsBegin(mode, buf);
        }
    }

    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        ObjectInputStream.GetField fields = in.readFields();
        Object cat = fields.get("categories", null);
        // An ArrayList is kept as read, any other list is copied into a new ArrayList, and a
        // missing or null field leaves categories null.
        this.categories = (cat instanceof ArrayList) ? (List<MIBEnum>) cat : (cat != null) ? new ArrayList<>((List<MIBEnum>) cat) : null;
    }

    @Override
    protected String toPIB(int mode, int smiversion)
    {
        PIBModule c = (PIBModule) comparable(mode);
        // Output appears only for a mode other than 8 with a negative smiversion and non-null
        // categories; every other case returns an empty string.
        if ((mode != 8) && (smiversion < 0))
        {
            if (this.categories != null)
            {
                StringBuffer buf = new StringBuffer();
                buf.append('\t');
                addKeyWord(mode, buf, "SUBJECT-CATEGORIES ");
                buf.append(" { ");
                // With more than one category the enums start on a new indented line and the brace
                // closes after a tab; with one or zero they stay inline and close with " }".
                if ((this.categories != null) && (this.categories.size() > 1))
                {
                    buf.append(lineSeparator);
                    buf.append("\t\t\t");
                }
                // The categories of the module returned by comparable(mode), if any, are passed as
                // the comparison next to this module's own.
                MIBSyntax.toSMIEnums(mode, lineSeparator, buf, ((c != null) && (c.categories != null)) ? c.categories.iterator() : null, this.categories);
                if ((this.categories != null) && (this.categories.size() > 1))
                {
                    buf.append('\t');
                    buf.append('}');
                }
                else
                {
                    buf.append(" }");
                }
                buf.append(lineSeparator);
                return buf.toString();
            }
        }
        return "";
    }
}
