/*
 * Models one OBJECT-TYPE definition of a MIB: access, syntax, units, raw default value, index part
 * and, for a table entry, the ordered names of its columns. The kind of object is derived from
 * these fields rather than stored. A non-empty column list makes a table entry, the columnar flag
 * makes a column, and an accessible access value otherwise makes a scalar. Default values stay as
 * raw text and are converted on demand against the effective syntax a MIBRepository resolves.
 * toSMI writes the definition back as SMI text, passing each clause to the MIBObject helpers
 * together with the matching clause of the object returned by comparable(mode), and for table
 * entries appends a SEQUENCE built from the repository's column objects.
 */
package com.taldatec.mib;

import com.taldatec.smi.IIndexPart;
import com.taldatec.smi.ISyntax;
import com.taldatec.smi.ext.SMIIndexPart;
import com.taldatec.smi.ext.SMIObjectType;
import com.taldatec.smi.ext.SMISyntax;
import com.taldatec.smiparser.SMI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class MIBObjectType
    extends MIBObject
implements Serializable, SMIObjectType {

   public final static long serialVersionUID = 1000;

    /**
     * Access mode of this object type.
     */
    protected String access       = null;

    /**
     * The default value for setting the object.
     */
    protected String defValue     = null;

    /**
     * The syntax of this object type.
     */
    protected MIBSyntax syntax      = null;

    /**
     * The Units clause for this object type.
     */
    protected String units        = null;

    /**
     * The index part of this object type.
     */
    protected MIBIndexPart indexPart  = null;

    /**
     * Contains all entries (columns) of this object, if the
     * object type is a conceptual table entry.
     */
    protected List<String> entries      = null;

    /**
     * Is this object a columnar object of a conceptual table?
     */
    protected boolean columnarObject = false;

    public MIBObjectType() {
       super();
    }

    public MIBObjectType(ObjectID oid, String name, Integer moduleID) {
        super(oid, name, moduleID);
    }

    /**
     * Syntax and index part are copied through their own copy constructors, while the immutable
     * strings are shared. The column list is rebuilt through setTableEntries from the fresh array
     * getTableEntries returns. Because isTable is false for an empty list, an empty column list is
     * not carried over and the copy's list stays null.
     */
    public MIBObjectType(MIBObjectType other) {
        super(other);
        access       = other.access;
        if (other.hasDefaultValue()) {
            defValue     = other.defValue;
        }
        syntax       = (other.getSyntax() == null) ? null : new MIBSyntax(other.getSyntax());
        if (other.hasUnits()) {
            units        = other.units;
        }
        if (other.hasIndexPart()) {
            indexPart    = new MIBIndexPart(other.indexPart);
        }
        if (other.isTable()) {
            setTableEntries(other.getTableEntries());
        }
        columnarObject = other.columnarObject;
    }

    @Override
    public MIBObject getClone() {
        return new MIBObjectType(this);
    }

    @Override
    public final String getTypeString() {
        // getTypeString and getType are final and report the same fixed entry type: element 1 of
        // SMI.ENTRY_TYPES and the number 1.
        return SMI.ENTRY_TYPES[1];
    }

    @Override
    public final int getType() {
        return 1;
    }

    /**
     * Checks run in this order. isScalar already excludes table entries and columns, so the order
     * matters mainly for the last test. An object that is not accessible, has no columns and is
     * not columnar is labelled "Table" when its syntax type is 2 and "Scalar" otherwise, including
     * when it has no syntax at all.
     */
    public final String getSubTypeString() {
        if (isScalar()) {
          return "Scalar";
        }
        if (isTable()) {
          return "TableEntry";
        }
        if (isColumnarObject()) {
          return "Column";
        }
        if ((getSyntax() != null) &&
            (getSyntax().getType() == 2)) {
          return "Table";
        }
        return "Scalar";
    }

    @Override
    public final void setAccess(final String access) {
        this.access = access;
    }

    @Override
    public final String getAccess() {
        return access;
    }

    public final void setSyntax(final MIBSyntax syntax) {
        this.syntax = syntax;
    }

    @Override
    public final void setSyntax(SMISyntax syntax) {
        // The cast means only MIBSyntax instances or null are accepted; any other SMISyntax
        // implementation throws ClassCastException.
        this.syntax = (MIBSyntax)syntax;
    }

    public final MIBSyntax getSyntax() {
        return syntax;
    }

    @Override
    public ISyntax getSyntaxDef() {
        return syntax;
    }

    @Override
    public final boolean hasDefaultValue() {
        return (defValue != null);
    }

    @Override
    public final String getDefaultValue() {
        return defValue;
    }

    /**
     * Converts the raw DEFVAL text into a value meant for display, based on the syntax the
     * repository resolves as effective. Unlike the static getDefaultValue, it returns IpAddress as
     * dotted text and string types through SMI.parseStringConstant. It returns the raw text for
     * syntaxes it does not recognise, and an empty ObjectID for an object name the repository
     * cannot resolve.
     */
    public Object getDefaultValueAsObject(MIBRepository rep)  {
        try {
            if (!hasDefaultValue()) {
                return null;
            }
            MIBSyntax syn;
            syn = rep.getEffectiveSyntax(syntax).getSyntax();
            if (syn.hasEnums()) {
                // The default is an enum label, which getEnum maps to its defined value. An
                // unknown label yields null.
                String en = syn.getEnum(getDefaultValue());
                if (en == null) {
                    return null;
                }
                // Only for the syntax named by SMI.SMI_SYNTAX[12] is the mapped value returned as
                // text. Every other enumerated syntax has it parsed into a number.
                if (!syn.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
                    return SMI.parseLongConstant(en);
                }
                else {
                    return en;
                }
            }
            else {
                if (syn.getSyntax().equals("INTEGER") ||
                    syn.getSyntax().equals("Integer32") ||
                    syn.getSyntax().equals("Counter") ||
                    syn.getSyntax().equals("Counter32") ||
                    syn.getSyntax().equals("UInteger32") ||
                    syn.getSyntax().equals("Unsigned32") ||
                    syn.getSyntax().equals("Gauge") ||
                    syn.getSyntax().equals("Gauge32") ||
                    syn.getSyntax().equals("Counter64") ||
                    syn.getSyntax().equals("TimeTicks")) {
                    return SMI.parseLongConstant(defValue);
                }
                else if (syn.getSyntax().equals("IpAddress")) {
                    byte[] bytes = SMI.stringConstantToByteArray(defValue);
                    if (bytes == null) {
                        // If the constant does not convert to bytes, the all-zero address text is
                        // returned.
                        return "0.0.0.0";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (int i=0; (i < 4) && (i < bytes.length); i++) {
                        buf.append(bytes[i] & 0xFF);
                        if (i < 3) {
                            buf.append(".");
                        }
                    }
                    return buf.toString();
                }
                else if (syn.getSyntax().equals("NetworkAddress") ||
                         syn.getSyntax().equals("Opaque") ||
                         syn.getSyntax().startsWith("OCTET STRING")) {
                    return SMI.parseStringConstant(defValue);
                }
                else if (syn.getSyntax().equals("OBJECT-IDENTITY") ||
                         syn.getSyntax().equals("OBJECT IDENTIFIER")) {
                    // The braced form is split on braces and spaces, and its tokens are joined
                    // with dots. For example, "{ 1 3 6 }" becomes "1.3.6", and "{ iso 3 }" becomes
                    // "iso.3", before being handed to ObjectID.
                    if (defValue.indexOf('{') >= 0) {
                        StringTokenizer st = new StringTokenizer(defValue, "{ }");
                        StringBuilder   buf = new StringBuilder();
                        while (st.hasMoreTokens()) {
                            buf.append(st.nextToken());
                            if (st.hasMoreTokens()) {
                                buf.append('.');
                            }
                        }
                        return new ObjectID(buf.toString());
                    }
                    else {
                        // Without braces, the value is treated as an object name and resolved
                        // through the repository.
                        ObjectID id = rep.getObjectID(defValue);
                        if (id != null) {
                            return id;
                        }
                        else {
                            return new ObjectID();
                        }
                    }
                }
                else {
                    return defValue;
                }
            }
        }
        catch (NumberFormatException nfe) {
        }
        // Reached only when a number parse threw NumberFormatException. Other exceptions propagate
        // to the caller.
        return null;

    }

    /**
     * Converts a raw default value into a typed value for the given syntax. A null default returns
     * null before the repository is consulted. Enumerated syntaxes yield the BITS-style result of
     * getBitsEnum for SMI.SMI_SYNTAX[12], or a parsed number for the rest. IpAddress,
     * NetworkAddress, Opaque and OCTET STRING all yield the byte array of the constant. An
     * unbraced object name yields whatever rep.getObjectID returns, which may be null. Any other
     * syntax yields null.
     */
    public static Object getDefaultValue(MIBRepository rep, MIBSyntax syntax,
                                         String defaultValue)  {
        if (defaultValue == null) {
            return null;
        }
        try {
            MIBSyntax syn = rep.getEffectiveSyntax(syntax).getSyntax();
            if (syn.hasEnums()) {
                if (syn.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
                    return syn.getBitsEnum(defaultValue);
                }
                else {
                    String en = syn.getEnum(defaultValue);
                    if (en == null) {
                        return null;
                    }
                    return SMI.parseLongConstant(en);
                }
            }
            else {
                if (syn.getSyntax().equals("INTEGER") ||
                    syn.getSyntax().equals("Integer32") ||
                    syn.getSyntax().equals("Counter") ||
                    syn.getSyntax().equals("Counter32") ||
                    syn.getSyntax().equals("UInteger32") ||
                    syn.getSyntax().equals("Unsigned32") ||
                    syn.getSyntax().equals("Gauge") ||
                    syn.getSyntax().equals("Gauge32") ||
                    syn.getSyntax().equals("Counter64") ||
                    syn.getSyntax().equals("TimeTicks")) {
                    return (SMI.parseLongConstant(defaultValue));
                }
                else if (syn.getSyntax().equals("IpAddress") ||
                         syn.getSyntax().equals("NetworkAddress") ||
                         syn.getSyntax().equals("Opaque") ||
                         syn.getSyntax().startsWith("OCTET STRING")) {
                    // Here IpAddress is returned as raw bytes, not as dotted text like in
                    // getDefaultValueAsObject.
                    return SMI.stringConstantToByteArray(defaultValue);
                }
                else if (syn.getSyntax().equals("OBJECT-IDENTITY") ||
                         syn.getSyntax().equals("OBJECT IDENTIFIER")) {
                    if (defaultValue.indexOf('{') >= 0) {
                        StringTokenizer st = new StringTokenizer(defaultValue, "{ }");
                        StringBuilder   buf = new StringBuilder();
                        while (st.hasMoreTokens()) {
                            buf.append(st.nextToken());
                            if (st.hasMoreTokens()) {
                                buf.append('.');
                            }
                        }
                        return new ObjectID(buf.toString());
                    }
                    else {
                        ObjectID id = rep.getObjectID(defaultValue);
                        return id;
                    }
                }
                else {
                    return null;
                }
            }
        }
        catch (NumberFormatException nfe) {
        }
        return null;
    }

    /**
     * Delegates to the static overload with this object's own syntax and raw default text.
     */
    public Object getDefaultValue(MIBRepository rep)  {
       return getDefaultValue(rep, getSyntax(), getDefaultValue());
    }

    @Override
    public final void setDefaultValue(final String value) {
        this.defValue = value;
    }

    @Override
    public final boolean hasIndexPart() {
        return (indexPart != null);
    }

    public final MIBIndexPart getIndexPart() {
        return indexPart;
    }

    @Override
    public IIndexPart getIndex() {
       return getIndexPart();
    }

    public final void setIndexPart(final MIBIndexPart indexPart) {
        this.indexPart = indexPart;
    }

    @Override
    public final void setIndexPart(final SMIIndexPart indexPart) {
       this.indexPart = (MIBIndexPart) indexPart;
    }

    @Override
    public final boolean isTable() {
        // A column list that exists but is empty does not count as a table entry.
        return  ((entries != null) && !entries.isEmpty());
    }

    public final boolean isTableSequence() {
        // Unlike isTable, this looks at the syntax type rather than at the column list.
        return (syntax != null) && (syntax.getType() == 2);
    }

    /**
     * Creates the list lazily on the first column. Columns are appended in call order and
     * duplicates are not checked.
     */
    public void addTableEntry(String entry) {
        if (entries == null) {
            entries = new ArrayList<>(5);
        }
        entries.add(entry);
    }

    public final void setTableEntriesVector(final List<String> entries) {
        // An ArrayList argument is kept as given, so later changes the caller makes to it show up
        // here. Any other list is copied, and null clears the columns.
        this.entries = (entries instanceof ArrayList)
                ? (ArrayList<String>) entries
                : (entries != null) ? new ArrayList<>(entries) : null;
    }

    @Override
    public final void setTableEntries(final String[] entries) {
        this.entries = MIBRepository.buildVector(entries);
    }

    /**
     * Returns the live list, which may be null, so changes made through it alter this object
     * directly.
     */
    public final List<String> getTableEntriesList() {
        return entries;
    }

    @Override
    public String[] getTableEntries() {
        if (entries == null) {
            return null;
        }
        String[] dest = new String[entries.size()];
        entries.toArray(dest);
        return dest;
    }

    /**
     * Replaces the first occurrence of oldName among the columns, then in the index part's list
     * when it occurs there. It then resets the syntax text to this object's name with its first
     * letter upper-cased, for example "ifEntry" becomes "IfEntry". It returns false without
     * changing anything when oldName is not a column. It expects the column list to exist, and the
     * index part and syntax to be set whenever the name is found.
     */
    public boolean renameTableEntry(String oldName, String newName) {
        int index = getTableEntriesList().indexOf(oldName);
        if (index < 0) {
            return false;
        }
        else {
            getTableEntriesList().set(index, newName);
            index = ((MIBIndexPart)getIndexPart()).getIndexPartList().indexOf(oldName);
            if (index >= 0) {
                ((MIBIndexPart)getIndexPart()).getIndexPartList().set(index, newName);
            }
            String name = getName();
            if (!name.isEmpty()) {
                getSyntax().setSyntax(name.substring(0,1).toUpperCase() + name.substring(1));
            }
            return true;
        }
    }

    /**
     * Precondition: the column list exists and i is within its bounds.
     */
    public final String getTableEntry(int i) {
        return entries.get(i);
    }

    public final int getTableLength() {
        return entries.size();
    }

    @Override
    public final void setColumnarObject(final boolean co) {
        this.columnarObject = co;
    }

    @Override
    public final boolean isColumnarObject() {
        return columnarObject;
    }

    @Override
    public final void setUnits(String units) {
        this.units = units;
    }

    @Override
    public final String getUnits() {
        return units;
    }

    @Override
    public final boolean hasUnits() {
        return (units != null);
    }

    @Override
    public String toSMI(int mode, int smiversion, MIBRepository rep,
                        String lineSeparator) {
        // c is the object to render side by side, or null. In that case every clause below passes
        // null as its counterpart.
        MIBObjectType c = (MIBObjectType) comparable(mode);

        StringBuffer buf = new StringBuffer();
        addNavigationLinks(this, mode, buf, rep, lineSeparator);
        if (hasComment()) {
            addComment(mode, buf, asn1Comment, lineSeparator);
            buf.append(lineSeparator);
        }

        addObjectRef(null,mode, buf, name, (c == null) ? null : c.name);
        addKeyWord(mode, buf, " OBJECT-TYPE");
        buf.append(lineSeparator);

        // SYNTAX
        buf.append("\t");
        addKeyWord(mode, buf, "SYNTAX  ");
        if (syntax != null) {
            buf.append(syntax.toSMI(mode, rep, (c == null) ? null : c.syntax, lineSeparator));
        }
        // UNITS
        if ((mode != 16) && hasUnits()) {
            buf.append('\t');
            addKeyWord(mode, buf, "UNITS");
            boolean multilineUnits = false;
            // Units that span lines start on a new line with every line prefixed by two tabs, and
            // single-line units follow the keyword after a tab. The counterpart is formatted with
            // the same prefix so its lines match.
            if (units.contains(lineSeparator)) {
                buf.append(lineSeparator);
                multilineUnits = true;
            } else {
                buf.append("\t");
            }
            String cs = null;
            // A comparable object without units contributes an empty string, which keeps it apart
            // from the null used when there is no comparable object at all.
            if (c != null) {
                if (c.hasUnits()) {
                    cs = c.units;
                } else {
                    cs = "";
                }
            }
            String prefix = (multilineUnits) ? "\t\t" : "";
            addText(lineSeparator, mode, buf, formatLines(prefix, units),
                    (cs == null) ? null : formatLines(prefix, cs));
            buf.append(lineSeparator);
        }
        // Clauses come out in a fixed order: name, SYNTAX, UNITS, access, the block from
        // getSMIDefBegin, the index part, DEFVAL, then the closing block from getSMIDefEnd.
        toSmiAccess(mode, smiversion, lineSeparator, c, buf);
        buf.append(getSMIDefBegin(mode, lineSeparator));

        toSMIIndexPart(mode, lineSeparator, c, buf);

        // DEFVAL is written only when either of the two lowest mode bits is set, for example mode
        // 2 or 3 but not 4, and only when a default exists.
        if (((mode & 1) > 0) ||
            ((mode & 2) > 0)) {
            if (defValue != null) {
                buf.append('\t');
                addKeyWord(mode, buf, "DEFVAL ");
                buf.append("{ ");
                String cs = null;
                if (c != null) {
                    if (c.hasDefaultValue()) {
                        cs = c.getDefaultValue();
                    } else {
                        cs = "";
                    }
                }
                addString(mode, buf, defValue, cs);
                buf.append(" }");
                buf.append(lineSeparator);
            }
        }
        buf.append(getSMIDefEnd(mode, rep, asn1CommentInline, lineSeparator));
        buf.append(lineSeparator);

        // The SEQUENCE is appended only with a repository and an existing column list, even an
        // empty one. Its type name comes from syntax.getSyntax(), so the syntax must be set here.
        if ((rep != null) && (entries != null)) {
            buf.append(lineSeparator);
            buf.append(syntax.getSyntax());
            buf.append(" ::= ");
            addKeyWord(mode, buf, "SEQUENCE");
            buf.append(" {");
            buf.append(lineSeparator);
            // Each column name is padded by max - length + 1 spaces so the syntax names line up.
            // With max 10, a seven-letter name gets four spaces.
            int max = getMaxLength(entries.iterator());
            Iterator<String> cit = null;
            // The comparable's columns are walked in step with these. Once it runs out, or when it
            // is not a table at all, each remaining column gets an empty counterpart.
            if (c != null) {
                if (c.isTable()) {
                    cit = c.entries.iterator();
                } else {
                    cit = Collections.emptyIterator();
                }
            }
            // With no columns the loop does not run, so the closing brace goes straight after the
            // opening one.
            if (entries.isEmpty()) {
                buf.append(" }");
            }
            buf.append(lineSeparator);
            for (int entryIdx = 0; entryIdx < entries.size(); entryIdx++) {
                String s = entries.get(entryIdx);
                String cs = null;
                if (cit != null) {
                    if (cit.hasNext()) {
                        cs = cit.next();
                    } else {
                        cs = "";
                    }
                }
                buf.append("\t");
                addObjectLink(mode, buf, s, cs);
                buf.append(space(max - s.length() + 1));
                MIBObjectType o;
                // Each column is looked up in the repository and must be a MIBObjectType. A column
                // not found is written with "?" in place of its syntax.
                o = (MIBObjectType) rep.getObject(s);
                if (o == null) {
                    buf.append("?");
                    // Every column but the last ends with a comma; the last one closes the
                    // SEQUENCE.
                    if (entryIdx < entries.size() - 1) {
                        buf.append(",");
                        buf.append(lineSeparator);
                    } else {
                        buf.append(" }");
                        buf.append(lineSeparator);
                    }
                }
                else {
                    if (o.getSyntax() != null) {
                        buf.append(o.getSyntax().getSyntax());
                    }
                    if (entryIdx < entries.size() - 1) {
                        buf.append(",");
                        buf.append(lineSeparator);
                    } else {
                        buf.append(" }");
                        buf.append(lineSeparator);
                    }
                }
            }
            buf.append(lineSeparator);
        }
        return buf.toString();
    }

    /**
     * Writes the index part's own SMI text after a tab, without adding a line separator. The
     * counterpart is null without a comparable object and empty when it has no index part.
     */
    protected void toSMIIndexPart(int mode, String lineSeparator, MIBObjectType c, StringBuffer buf) {
        if (indexPart != null) {
            buf.append('\t');
            String cs = null;
            if (c != null) {
                if (c.hasIndexPart()) {
                    cs = c.getIndexPart().toSMI(mode, lineSeparator);
                } else {
                    cs = "";
                }
            }
            addString(mode, buf, indexPart.toSMI(mode, lineSeparator), cs);
        }
    }

    protected void toSmiAccess(int mode, int smiversion, String lineSeparator, MIBObjectType c, StringBuffer buf) {
        // Under version 1, ACCESS is written even when access is null. Otherwise, MAX-ACCESS
        // appears only when an access value is set.
        if (smiversion == 1) {      // SMIv1/mixed
            buf.append('\t');
            addKeyWord(mode, buf, "ACCESS  ");
            addString(mode, buf, access, (c == null) ? null : c.access);
            buf.append(lineSeparator);
        } else {
            if (getAccess() != null) {
                buf.append('\t');
                addKeyWord(mode, buf, "MAX-ACCESS ");
                addString(mode, buf, access, (c == null) ? null : c.access);
                buf.append(lineSeparator);
            }
        }
    }

    @Override
    public boolean isScalar() {
        // An object with no columns that is not columnar counts as a scalar only when
        // SMI.isAccessible accepts its access value.
        return (!isTable() && !isColumnarObject() && SMI.isAccessible(getAccess()));
    }

    @Override
    public boolean isStructural() {
        // Covers the remaining case: no columns, not columnar, and an access value
        // SMI.isAccessible rejects.
        return !isTable() && !isColumnarObject() && !isScalar();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MIBObjectType) {
            if (super.equals(o)) {
                MIBObjectType other = (MIBObjectType) o;
                // Beyond the superclass fields, this compares syntax, access, default value,
                // columns and index part through saveCompare. Units and the columnar flag play no
                // part in equality.
                return (saveCompare(syntax,other.syntax))  &&
                       (saveCompare(access,other.access))  &&
                       (saveCompare(defValue,other.defValue))  &&
                       (saveCompare(entries,other.entries)) &&
                       (saveCompare(indexPart,other.indexPart));
            } else
                return false;
        }
        else {
            return false;
        }
    }

    @Override
    public void freeUserObjects() {
        super.freeUserObjects();
        // Also drops the user object attached to the syntax, after the superclass has freed its
        // own.
        if (syntax != null) syntax.userObject = null;
    }

    // Private methods ---------------------------------------------------


    private void readObject(java.io.ObjectInputStream in)
                                  throws IOException, ClassNotFoundException {
        // Each field is read by name with a default, so a stream that lacks one leaves it null or
        // false. The access value is passed through SMI.getCommonIdentifier, and the column list
        // is normalised to an ArrayList just like in setTableEntriesVector.
        final java.io.ObjectInputStream.GetField fields = in.readFields();
        access           = SMI.getCommonIdentifier((String) fields.get("access",null));
        columnarObject   = (boolean) fields.get("columnarObject",false);
        defValue         = (String) fields.get("defValue",null);
        final Object ent = fields.get("entries",null);
        entries          =  (ent instanceof ArrayList)
                                ? (List<String>)ent
                                : (ent != null) ? new ArrayList<>(
                                                       (List<String>)ent)
                                             : null;
        indexPart        = (MIBIndexPart)fields.get("indexPart",null);
        syntax           = (MIBSyntax)fields.get("syntax",null);
        units            = (String)fields.get("units",null);
    }

}
