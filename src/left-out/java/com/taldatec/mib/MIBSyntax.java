package com.taldatec.mib;

import com.taldatec.smi.IEnum;
import com.taldatec.smi.IRange;
import com.taldatec.smi.ISyntax;
import com.taldatec.smi.ext.SMIEnum;
import com.taldatec.smi.ext.SMISyntax;
import com.taldatec.smiparser.SMI;
import com.taldatec.smiparser.SMIRange;
import com.talvador.smi.SmiSyntax;
import com.talvador.smi.SmiSyntaxElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <code>MIBSyntax</code> provides information about the syntax
 * of a MIB object, such as enumerations and ranges.
 *
 */
public class MIBSyntax implements SMISyntax, Serializable {

    public static final long serialVersionUID = 1000L;

    protected String syntax;
    protected int type;

    protected List<MIBRange> ranges  = null; // MIBRange list or null

    protected List<MIBEnum> enums = null; // MIBEnum list or null

    /** Space for bean users to associate data with the objects **/
    public transient Object userObject;

    /**
     * Default public constructor of the MIBSyntax class.
     * Sets syntax to unknown.
     */
    public MIBSyntax() {
        super();
        this.syntax = null;
        type = 0;
    }

    /**
     * Creates a new <code>MIBSyntax</code> instance with the supplied
     * parameter.
     *
     * @param syntax a <code>String</code> value
     * @param type an <code>int</code> value (see <code>SMISyntax</code> interface)
     */
    public MIBSyntax(String syntax, int type) {
        this.syntax = syntax;
        this.type = type;
    }

    /**
     * Assumes the ISyntax stores MIBEnum and MIBRange arrays; other array types throw
     * ClassCastException.
     */
    public MIBSyntax(ISyntax s) {
        syntax = s.getSyntax();
        type = s.getType();
        if (s.hasEnums()) {
            setEnums((MIBEnum[])s.getEnums());
        }
        if (s.hasRanges()) {
            setRanges((MIBRange[])s.getRanges());
        }
    }

    public MIBSyntax(SmiSyntax smi) {
        super();
        syntax = smi.getSyntaxClause();
        type = smi.getSyntax();
        List elements = smi.getElements();
        if ((elements != null) && !elements.isEmpty()) {
            // Whether all elements are enumerations or all are ranges is decided by the first
            // element alone.
            SmiSyntaxElement sse = (SmiSyntaxElement)elements.getFirst();
            if (sse.getType() == SmiSyntaxElement.Type.Enumeration) {
                SmiSyntaxElement el;
                MIBEnum[] e = new MIBEnum[elements.size()];
                for (int i=0; i<elements.size(); i++) {
                    el = (SmiSyntaxElement)elements.get(i);
                    e[i] = new MIBEnum(el.getLabel(),""+el.getValue(),el.getComment());
                }
                setEnums(e);
            }
            else {
                SmiSyntaxElement el;
                MIBRange[] r = new MIBRange[elements.size()];
                for (int i=0; i<elements.size(); i++) {
                    el = (SmiSyntaxElement)elements.get(i);
                    r[i] = new MIBRange(el.getMin(), el.getMax());
                }
                setRanges(r);
            }
        }
    }

    /**
     * Returns the syntax of the MIBSyntax object.
     *
     * @return the syntax (may be package relative)
     * @see com.taldatec.smi.ISyntax#getSyntax
     */
    @Override
    public final String getSyntax() {
        return syntax;
    }

    /**
     * Sets the syntax of the MIBSyntax object.
     *
     * @param syntax the fully qualified syntax name
     * @see com.taldatec.smi.ISyntax#setSyntax
     */
    @Override
    public final void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    /**
     * Returns the type of the MIBSyntax object. That is, whether it
     * is a sequence, sequence of or textual convention.
     *
     * @return the type
     * @see com.taldatec.smi.ISyntax#getType
     */
    @Override
    public final int getType() {
        return type;
    }

    /**
     * Sets the type of this MIBSyntax.
     *
     * @param t an int value
     * @see com.taldatec.smi.ISyntax#setType
     */
    @Override
    public final void setType(int t) {
        type = t;
    }

    /**
     * Returns <TT>true</TT> if this MIBSyntax has ranges.
     *
     * @return a <code>boolean</code> value
     * @see com.taldatec.smi.ISyntax#hasRanges
     */
    @Override
    public final boolean hasRanges() {
        if (ranges != null && ranges.size() > 0) {
            return true;
        }
        return false;
    }

    public final void addRange(MIBRange range) {
        if (ranges == null) {
            ranges = new ArrayList<MIBRange>(5);
        }
        ranges.add(range);
    }

    /**
     * Returns the <TT>MIBRange</TT> array of this MIBSyntax without any
     * interpretation.
     *
     * @return a <code>MIBRange</code> array or <TT>null</TT> if no ranges are set
     * @see com.taldatec.smi.ISyntax#getRanges
     */
    @Override
    public IRange[] getRanges() {
        // Returns null rather than an empty array when ranges were never set. An empty list still
        // yields an empty array.
        if (ranges == null) return null;
        MIBRange[] r = new MIBRange[ranges.size()];
        ranges.toArray(r);
        return r;
    }

    /**
     * Sets the ranges of this MIBSyntax object.
     *
     * @param ranges a <code>MIBRange[]</code> value
     */
    public void setRanges(MIBRange[] ranges) {
        this.ranges = MIBRepository.buildVector(ranges);
    }

    /**
     * Copies only lower and upper bounds into new MIBRange objects; a null array throws.
     */
    public void setRanges(SMIRange[] ranges) {
        List<MIBRange> rangeList = new ArrayList<MIBRange>(ranges.length+1);
        for (SMIRange range: ranges) {
            rangeList.add(new MIBRange(range.getLower(), range.getUpper()));
        }
        this.ranges = rangeList;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up in this syntax.
     */
    public final void setRangesVector(List<MIBRange> v) {
        ranges = v;
    }

    /**
     * Returns the original ranges as list. This is used only for obtaining
     * the exact object representation, not a working copy, to avoid invoking
     * getRanges().
     *
     * @return a <code>List&lt;MIBRange&gt;</code> of natural ranges as provided
     * by the providing MIBObject.
     */
    public final List<MIBRange> getRangesList() {
        // Returns the live list, or null, not a copy.
        return ranges;
    }

    /**
     * Returns <TT>true</TT> if the specified range
     * is one of the ranges of this syntax.
     *
     * @param range an <code>MIBRange</code> value
     * @return a <code>boolean</code> value
     */
    public final boolean containsRange(MIBRange range) {
        if (!hasRanges()) {
            return false;
        }
        return ranges.contains(range);
    }

    /**
     * Returns <TT>true</TT> if the specified range
     * restricts the currently stored range of this object.
     *
     * @param range an <code>MIBRange</code> value
     * @return a <code>boolean</code> value
     */
    public final boolean isRestrictiveRange(MIBRange range) {
        // A range counts as restrictive when it fits inside any single stored range, or when it
        // does not cover the whole span from the smallest lower bound to the largest upper bound.
        // With no stored ranges, every range counts as restrictive.
        if (!hasRanges()) {
            return true;
        }
        long min,max;
        max = Long.MIN_VALUE;
        min = Long.MAX_VALUE;
        for (MIBRange r: ranges) {
            if ((r.getLowerValue() <= range.getLowerValue()) &&
                    (r.getUpperValue() >= range.getUpperValue())) {
                return true;
            }
            if (r.getLowerValue() < min) {
                min = r.getLowerValue();
            }
            if (r.getUpperValue() > max) {
                max = r.getUpperValue();
            }
        }
        // Covering the full span means the range is not restrictive. For example, stored {1..5,
        // 10..20} with range 0..30 gives false, while range 6..9 gives true.
        if ((range.getLowerValue() <= min) &&
                (range.getUpperValue() >= max)) {
            return false;
        }
        return true;
    }

    /**
     * Both lists are normalized into fresh lists before comparison, so neither the stored ranges
     * nor r are reordered or merged in place. Without stored ranges the result is true; with a
     * null r it is false.
     */
    public final boolean isRestrictiveOrSubset(List r) {
        if (!hasRanges()) {
            return true;
        }
        if (r == null) {
            return false;
        }
        // normalize both range lists before comparing them
        List v1 = new ArrayList(ranges);
        List v2 = new ArrayList(v1.size()+1);
        List v3 = new ArrayList(r.size() +1);
        MIBRange.normalizeRanges(v1, v2);
        MIBRange.normalizeRanges(r, v3);
        return (MIBRange.compareRanges(v2, v3) >= 0);
    }

    /**
     * Gets the minimum of the enumeration values.
     *
     * @return the minimum of the enumeration values or <i>Long.MIN_VALUE</i>
     * if there are no enumerations.
     */
    public final long getMinOfEnums() {
        // Without enums this returns Long.MIN_VALUE, which getBitsEnum treats as a negative
        // maximum and so starts with an empty vector.
        if (!hasEnums()) {
            return Long.MIN_VALUE;
        }
        long min = Long.MAX_VALUE;
        for (MIBEnum e: enums) {
            if (e.getLongValue() < min) {
                min = e.getLongValue();
            }
        }
        return min;
    }

    /**
     * Gets the maximum of the enumeration values.
     *
     * @return the maximum of the enumeration values or <i>Long.MIN_VALUE</i>
     * if there are no enumerations.
     */
    public final long getMaxOfEnums() {
        if (!hasEnums()) {
            return Long.MIN_VALUE;
        }
        long max = Long.MIN_VALUE;
        for (MIBEnum e: enums) {
            if (e.getLongValue() > max) {
                max = e.getLongValue();
            }
        }
        return max;
    }

    /**
     * Gets the minimum lower bound of the ranges.
     *
     * @return the minimum lower bound of the ranges or <i>Long.MIN_VALUE</i>
     * if there are no ranges.
     */
    public final long getMinOfRanges() {
        if (!hasRanges()) {
            return Long.MIN_VALUE;
        }
        long min = Long.MAX_VALUE;
        for (MIBRange r: ranges) {
            if (r.getLowerValue() < min) {
                min = r.getLowerValue();
            }
        }
        return min;
    }

    /**
     * Gets the maximum upper bound of the ranges.
     *
     * @return the maximum upper bound of the ranges or <i>Long.MAX_VALUE</i>
     * if there are no ranges.
     */
    public final long getMaxOfRanges() {
        // Unlike the other bound getters, an empty range list yields Long.MAX_VALUE, meaning there
        // is no upper limit.
        if (!hasRanges()) {
            return Long.MAX_VALUE;
        }
        long max = Long.MIN_VALUE;
        for (MIBRange r: ranges) {
            if (r.getUpperValue() > max) {
                max = r.getUpperValue();
            }
        }
        return max;
    }

    /**
     * Validate a value against one of the ranges. Without ranges any value
     * is accepted.
     */
    public boolean isIncludedInRanges(long value) {
        if (hasRanges()) {
            for (MIBRange r: ranges) {
                if (value >= r.getLowerValue() &&
                    value <= r.getUpperValue()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns <TT>true</TT> if this MIBSyntax has enumerations.
     *
     * @return a <code>boolean</code> value
     * @see com.taldatec.smi.ISyntax#hasEnums
     */
    @Override
    public final boolean hasEnums() {
        if (enums != null && enums.size() > 0) {
            return true;
        }
        return false;
    }

    public final void addEnum(MIBEnum e) {
        if (enums == null) {
            enums = new ArrayList<MIBEnum>(5);
        }
        enums.add(e);
    }

    /**
     * Assumes enums is not null. Labels that are null are ignored, and the result is 0 when no
     * label counts.
     */
    public int getMaxEnumLabelLength() {
        int length = 0;
        for (MIBEnum e: enums) {
            if (e.getLabel() != null && e.getLabel().length() > length) {
                length = e.getLabel().length();
            }
        }
        return length;
    }

    /**
     * Returns Integer.MAX_VALUE when no enum has a label, and throws if enums is null.
     */
    public int getMinEnumLabelLength() {
        int length = Integer.MAX_VALUE;
        for (MIBEnum e: enums) {
            if (e.getLabel() != null && e.getLabel().length() < length) {
                length = e.getLabel().length();
            }
        }
        return length;
    }


    /**
     * Returns the enumerations as an array of <TT>MIBEnum</TT>.
     *
     * @return a <code>MIBEnum[]</code> value or <TT>null</TT> if no enumerations are set
     * @see com.taldatec.smi.ISyntax#getEnums
     */
    @Override
    public IEnum[] getEnums() {
        if (enums == null) {
            return null;
        }
        MIBEnum[] e = new MIBEnum[enums.size()];
        enums.toArray(e);
        return e;
    }

    /**
     * Sets the enums of this MIBSyntax.
     *
     * @param enumerations a <code>MIBEnum[]</code> value
     */
    public final void setEnums(MIBEnum[] enumerations) {
        enums = MIBRepository.buildVector(enumerations);
    }

    public final void setEnums(SMIEnum[] enumerations) {
        List<MIBEnum> retVal = new ArrayList<MIBEnum>();

        for (SMIEnum smie : enumerations) {
            retVal.add(new MIBEnum(smie));
        }

        this.enums = retVal;
    }

    public final void setEnumsVector(List<MIBEnum> v) {
        enums = v;
    }

    /**
     * Returns the raw enums list with directly referenced objects.
     * Note that these objects mustn't be modified, as this would
     * affect all objects currently working on the <TT>MIBObject</TT>.
     * The purpose of this method is to be able to perform intense work
     * on the original syntax objects without creating copies.
     *
     * @return a <code>List&lt;MIBEnum&gt;</code> of direct enumeration
     * references.
     */
    public final List<MIBEnum> getEnumsList() {
        return enums;
    }

    /**
     * Builds a BITS bit vector from a label list such as "{a, b}"; braces, commas and spaces all
     * act as separators. Bit n lives in byte n/8 at mask 1<<(7-n%8), so bit 0 is the most
     * significant bit of byte 0. For example, value 9 sets byte 1 to 0x40. Returns null as soon as
     * one label is not an enumeration label.
     */
    public byte[] getBitsEnum(String labelList) {
        StringTokenizer tok =
                new StringTokenizer(labelList,"{}, ");
        // The initial size covers the largest enum value, e.g. max 9 gives 9/8+1 = 2 bytes.
        // Without enumerations it starts empty and grows on demand.
        int size = (getMaxOfEnums() >= 0)?
            (int)(getMaxOfEnums()/8)+1:0;
        byte[] bitvector = new byte[size];
        while (tok.hasMoreTokens()) {
            String label = tok.nextToken();
            boolean found = false;
            for (MIBEnum e: enums) {
                if (e.getLabel().equals(label)) {
                    found = true;
                    try {
                        // A value that does not parse as a number is skipped, but the label still
                        // counts as found.
                        int value = (int)Long.parseLong(e.getValue());
                        // Grows the vector when a value lies beyond the current length, keeping
                        // the bits already set.
                        if (value/8 >= bitvector.length) {
                            byte[] nbitvector = new byte[value/8+1];
                            System.arraycopy(bitvector,0,
                                             nbitvector,0,
                                             bitvector.length);
                            bitvector = nbitvector;
                        }
                        bitvector[value/8] |= 1 << (7-(value % 8));
                    }
                    catch (NumberFormatException ex) {

                    }
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return bitvector;
    }

    /**
     * Renders a bit vector as "{label,label}". It scans every bit, value.length*8 in total, in the
     * same MSB-first order used to build vectors. A set bit without a label is written as its
     * number.
     */
    public String getBitsEnum(byte[] value) {
        StringBuffer result = new StringBuffer(50);
        result.append('{');
        boolean firstBit = true;
        for (int i=0; i<value.length<<3; i++) {
            String label;
            // The masked byte is promoted to int, so testing the top bit (mask 0x80) still yields
            // a positive result.
            if ((value[i/8] & (1 << (7-i % 8))) > 0) {
                label = getLabel(i);
                if (!firstBit) {
                    result.append(',');
                }
                firstBit = false;
                if (label != null) {
                    result.append(label);
                }
                else {
                    result.append(i);
                }
            }
        }
        result.append('}');
        return result.toString();
    }

    /**
     * Matches either the bare label or the enum's string form. Returns Integer.MIN_VALUE when
     * nothing matches, and throws if enums is null.
     */
    public final int getEnumValue(String label) {
        for (MIBEnum e: enums) {
            if (e.getLabel().equals(label) || e.toString().equals(label)) {
                return Integer.parseInt(e.getValue());
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns the object value/syntax
     * which matches the label of an enumeration element
     * and <TT>null</TT> if the label is not defined in
     * the enumeration list.
     *
     * @param label a <code>String</code> value
     * @return a <code>String</code> value
     */
    public String getEnum(String label) {
        // For the BITS syntax the labels are turned into a bit vector and returned as "\xHH"
        // pairs, one per byte.
        if (syntax.equals(SMI.SMI_SYNTAX[12])) {
            // need to convert to bit string
            byte[] retval = getBitsEnum(label);
            if (retval == null) {
                return null;
            }
            StringBuilder bitStr = new StringBuilder();
            for (byte b : retval) {
                StringBuilder next = new StringBuilder(Integer.toHexString(b & 0xFF));
                // Pads a single hex digit to two, e.g. 0x5 becomes "05". The bound 2-next.length()
                // is re-evaluated as next grows, so at most one zero is inserted.
                for (int i=0; i<2-next.length(); i++) {
                    next.insert(0, "0");
                }
                bitStr.append("\\x").append(next);
            }
            return bitStr.toString();
        }
        for (MIBEnum e: enums) {
            if (e.getLabel().equals(label)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the label which corresponds to an enum value
     * or <TT>null</TT> if the enum value has no label.
     *
     * @param value a <code>long</code> value
     * @return a <code>String</code> value
     */
    public final String getLabel(long value) {
        MIBEnum e = getEnum(value);
        if (e == null) {
            return null;
        }
        return e.getLabel();
    }

    /**
     * Returns a MIBEnum object which covers the given value.
     *
     * @param value a <code>long</code> value
     * @return a <code>MIBEnum</code> value or <TT>null</TT> if
     *         no such enumeration has been defined.
     */
    public final MIBEnum getEnum(long value) {
        // Throws when enums is null, so callers check hasEnums first, or the syntax must be known
        // to carry enums.
        for (MIBEnum e: enums) {
            if (e.getLongValue() == value) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns a proper syntax representation for SMIv2.
     *
     * @return a <code>String</code> value
     */
    protected final String getSMIv2Syntax() {
        // Maps legacy syntax names to their SMIv2 counterparts. Entry 0 is mapped only when it
        // carries no enumerations.
        if (syntax.equals(SMI.SMI_SYNTAX[0]) &&
            !hasEnums()) {
            return SMI.SMI_SYNTAX[8];
        }
        if (syntax.equals(SMI.SMI_SYNTAX[3])) {
            return SMI.SMI_SYNTAX[5];
        }
        if (syntax.equals(SMI.SMI_SYNTAX[4])) {
            return SMI.SMI_SYNTAX[7];
        }
        return syntax;
    }

    /**
     * Returns this syntax as SMI element.
     *
     * @param outputFormat the mode (see MIBObject)
     * @param rep a valid type repository
     * @param cmpto the optional target syntax to compare to
     * @return a <code>String</code> value
     */
    public String toSMI(int outputFormat, MIBRepository rep,
                        MIBSyntax cmpto, String lineSeparator) {
        // Types 0, 1 and 3 print the syntax name, plus ranges for output formats with bit 1 or bit
        // 2 set. Type 2 prints "SEQUENCE OF". Enumerations are appended for every type.
        StringBuffer buf = new StringBuffer();
        switch (type) {
        case 0:
        case 1:
        case 3:
            // Output format 8 rewrites the syntax name through getSMIv2Syntax instead of linking
            // or highlighting it.
            if (outputFormat == 8) {
                buf.append(getSMIv2Syntax());
            }
            else {
                if (rep != null) {
                    if (rep.getObject(syntax) != null) {
                        MIBObject.addObjectLink(outputFormat, buf,  syntax,
                                                (cmpto == null) ? null : cmpto.syntax);
                    }
                    else {
                        MIBObject.addString(outputFormat,buf,syntax,
                                            (cmpto == null) ? null : cmpto.syntax);
                    }
                }
                else {
                    MIBObject.addString(outputFormat,buf,syntax,
                                        (cmpto == null) ? null : cmpto.syntax);
                }
            }
            if (((outputFormat & 1) > 0 || (outputFormat & 2) > 0) &&
                hasRanges()) {
                boolean isString = false;
                MIBSyntax textualTC = null;
                if (rep != null) {
                    // The size-versus-value decision uses the resolved textual convention where
                    // possible, so a string-based convention gets a SIZE clause.
                    textualTC = rep.resolveTC(syntax);
                }
                if (textualTC == null) {
                    textualTC = this;
                }
                if (textualTC.getSyntax().equals(SMI.SMI_SYNTAX[1]) ||
                        textualTC.getSyntax().equals(SMI.SMI_SYNTAX[10]) ||
                        textualTC.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
                    isString = true;
                    buf.append(" (");
                    MIBObject.addKeyWord(outputFormat,buf,"SIZE");
                }
                buf.append(" (");
                Iterator it = null;
                // The iterator over cmpto's ranges walks in step with our ranges. Once it is
                // exhausted, the empty range 0..-1 stands in, so that every extra range of ours
                // differs from its counterpart.
                if (cmpto != null) {
                    if (cmpto.hasRanges()) {
                        it = cmpto.ranges.iterator();
                    }
                    else {
                        it = Collections.emptyList().iterator();
                    }
                }
                for (MIBRange r: ranges) {
                    MIBRange comprange = null;
                    if (it != null) {
                        if (it.hasNext()) {
                            comprange = (MIBRange)it.next();
                        }
                        else {
                            comprange = new MIBRange(0L,-1L);
                        }
                    }
                    MIBObject.addString(outputFormat,buf,r.toSMI(outputFormat),
                                        (comprange == null) ? null : comprange.toSMI(outputFormat));
                    // indexOf finds the first equal element, so a duplicated range can make a
                    // trailing separator fall in the wrong place.
                    if (ranges.indexOf(r) < ranges.size() - 1) {
                        buf.append(" | ");
                    }
                }
                buf.append(")");
                if (isString) {
                    buf.append(")");
                }
            }
            break;
        case 2:
            MIBObject.addKeyWord(outputFormat,buf,"SEQUENCE OF ");
            MIBObject.addString(outputFormat,buf,syntax,
                                (cmpto == null) ? null : cmpto.syntax);
            break;
        default:
            break;
        }
        if (hasEnums()) {
            buf.append(" {");
            buf.append(lineSeparator);
            buf.append("\t\t\t");
            Iterator<MIBEnum> it = null;
            if (cmpto != null) {
                if (cmpto.hasEnums()) {
                    it = cmpto.enums.iterator();
                }
                else {
                    it = Collections.emptyIterator();
                }
            }
            toSMIEnums(outputFormat,lineSeparator,
                       buf,it,enums);
            buf.append("}");
        }
        buf.append(lineSeparator);
        return buf.toString();
    }


    /**
     * Writes the enum elements separated by commas, with comments aligned after the longest label.
     * When cen is not null, each element is paired with the next element from cen, or with an
     * empty enum once cen runs out, for difference output.
     */
    public static void toSMIEnums(int outputFormat, String lineSeparator,
                                  StringBuffer buf, Iterator<MIBEnum> cen, List<MIBEnum> enums) {
        int labelLen = MIBObject.getMaxLength(enums.iterator());
        for (Iterator<MIBEnum> it = enums.iterator(); it.hasNext();) {
            MIBEnum c = null;
            if (cen != null) {
                if (cen.hasNext()) {
                    c = (MIBEnum)cen.next();
                }
                else {
                    c = new MIBEnum("", "0");
                }
            }
            MIBEnum e = (MIBEnum)it.next();
            MIBObject.addString(outputFormat,buf,e.toSMI(outputFormat),
                                (c == null) ? null : c.toSMI(outputFormat));
            if (e.hasComment()) {
                if (it.hasNext()) {
                    buf.append(",");
                }
                buf.append(MIBObject.space(labelLen - e.toString().length()+1));
                String s = e.getComment();
                String line = e.getComment();
                // Only the first comment line follows the element directly. The remaining lines
                // are indented to the comment column.
                int index = s.indexOf("\n");
                String nextlines = null;
                if (index < 0) {
                    line = s;
                }
                else {
                    line = s.substring(0, index);
                    nextlines = s.substring(index);
                }
                MIBObject.addComment(outputFormat,buf,"\t"+line,lineSeparator);
                if (nextlines != null) {
                    StringTokenizer tok =
                            new StringTokenizer(nextlines, "\n", true);

                    while (tok.hasMoreTokens()) {
                        String ntoken = tok.nextToken();
                        // The tokenizer also returns the "\n" delimiters, which are skipped here.
                        // Because of this an empty string token would count as a delimiter too,
                        // but the tokenizer never yields one.
                        if ("\n".indexOf(ntoken) < 0) {
                            // Output format bit 2 forces a plain "\n" between comment lines
                            // instead of lineSeparator.
                            if ((outputFormat & 2) > 0) {
                                buf.append("\n");
                            } else {
                                buf.append(lineSeparator);
                            }
                            buf.append("\t\t\t\t").append(MIBObject.space(labelLen));
                            MIBObject.addComment(outputFormat, buf, ntoken, lineSeparator);
                        }
                    }
                }
                buf.append(lineSeparator);
                buf.append("\t\t\t");
            }
            else {
                if (it.hasNext()) {
                    buf.append(",");
                    buf.append(lineSeparator);
                    buf.append("\t\t\t");
                }
                else {
                    buf.append(' ');
                }
            }
        }
    }

    /**
     * Only a syntax of type 3 is checked further; every other type counts as restrictive. For type
     * 3, the referenced syntax must resolve to a textual convention, and the ranges and enums must
     * stay within it.
     */
    public boolean isRestrictiveSyntax(MIBRepository rep) {
        if (getType() != 3) {
            return true;
        }
        MIBObject o = rep.getObject(getSyntax());
        if (!(o instanceof MIBTextualConvention)) {
            return false; // inheriting anything else than a
                // textual convention is always non-restrictive
        }
        else { // if TC: check if range is subset of TC
            // do we have ranges?
            MIBTextualConvention tc = (MIBTextualConvention)o;
            if (hasRanges()) {
                // are the same, or one includes the other?
                if (!tc.getSyntax().isRestrictiveOrSubset(getRangesList())) {
                    return false;
                }
            }
            if (hasEnums() && tc.getSyntax().hasEnums()) {
                // Having more enumerations than the convention already rules out a subset. Each
                // remaining value must then exist in the convention.
                if (getEnumsList().size() > tc.getSyntax().getEnumsList().size()) {
                    return false;
                }
                for (MIBEnum e: getEnumsList()) {
                    MIBEnum ce = tc.getSyntax().getEnum(e.getLongValue());
                    if (ce == null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Are these syntax objects restrictive in same way.
     */
    public boolean isRestrictiveSyntax(MIBRepository rep,
                                          MIBSyntax compareTo) {
        // Both syntaxes are resolved to their effective textual conventions first. This assumes
        // the repository resolves both, because a null result would fail below.
        MIBTextualConvention myTC = rep.getEffectiveSyntax(this);
        MIBTextualConvention cmpTC = rep.getEffectiveSyntax(compareTo);

        // both effective syntaxes must match, then the ranges or
        // enumerations of compareTo must restrict ours
        if (cmpTC.getSyntax().getSyntax().equals(
                myTC.getSyntax().getSyntax()) &&
            (cmpTC.getSyntax().hasEnums() == myTC.getSyntax().hasEnums() ||
             !myTC.getSyntax().hasEnums()) &&
            (cmpTC.getSyntax().hasRanges() == myTC.getSyntax().hasRanges() ||
             !myTC.getSyntax().hasRanges())) {
            // When compareTo has ranges, only the ranges are checked and its enums are ignored.
            if (compareTo.hasRanges()) {
                for (int i=0; i<compareTo.getRangesList().size(); i++) {
                    MIBRange r = (MIBRange)compareTo.getRangesList().
                            get(i);
                    if (!myTC.getSyntax().isRestrictiveRange(r)) {
                        return false;
                    }
                }
                return true;
            }
            else if (compareTo.hasEnums()) {
                if (!myTC.getSyntax().hasEnums()) {
                    return false;
                }
                if (compareTo.getEnumsList().size() > myTC.getSyntax().getEnumsList().size()) {
                    return false;
                }
                for (MIBEnum e: compareTo.getEnumsList()) {
                    MIBEnum ce = myTC.getSyntax().getEnum(e.getLongValue());
                    if (ce == null) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MIBSyntax) {
            MIBSyntax syn = (MIBSyntax)o;
            if (MIBObject.saveCompare(syntax,syn.syntax) &&
                type == syn.type &&
                MIBObject.saveCompare(enums, syn.enums) &&
                MIBObject.saveCompare(ranges, syn.ranges)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the syntax only, which stays consistent with equals because equal objects have
        // equal syntax. A null syntax hashes to 0.
        return (syntax == null) ? 0 : syntax.hashCode();
    }

    /**
     * Reads the fields by name, so serialized forms holding any List for enums or ranges are
     * converted to ArrayList. The syntax name is normalized through SMI.getCommonIdentifier on
     * load.
     */
    @SuppressWarnings("unchecked")
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream.GetField fields = in.readFields();

        Object o = fields.get("enums", null);
        enums = (o instanceof ArrayList) ? (ArrayList)o :
                ((o != null) ? new ArrayList((List)o) : null);

        o = fields.get("ranges", null);
        ranges = (o instanceof ArrayList) ? (ArrayList)o :
                ((o != null) ? new ArrayList((List)o) : null);

        syntax = SMI.getCommonIdentifier((String)fields.get("syntax", null));
        type = fields.get("type", 0);
    }


}
