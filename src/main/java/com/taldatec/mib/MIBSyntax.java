/*
 * Holds one SMI type definition: a syntax name, a numeric type code, and optional lists of ranges
 * or of named enum values. It answers questions about that definition. Instances start empty, are
 * copied from another ISyntax, or are built from a parsed SmiSyntax. Range and enum queries treat
 * a null list and an empty list alike as absent, and absent ranges mostly mean no restriction.
 * toSMI and toSMIEnums write the definition back as SMI text, optionally pairing each piece with a
 * second syntax for comparison. The isRestrictiveSyntax methods check one definition against
 * another held in a MIBRepository.
 */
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
import java.util.Vector;

public class MIBSyntax implements Serializable, SMISyntax {

  public static final long serialVersionUID = 1000L;

  /**
   * Name of the syntax; readObject passes it through SMI.getCommonIdentifier when an instance is
   * deserialized.
   */
  protected String syntax;
  /**
   * Numeric type code; toSMI branches on it (0, 1 and 3 print the name with ranges, 2 prints
   * SEQUENCE OF), and isRestrictiveSyntax(MIBRepository) examines only type 3.
   */
  protected int type;
  /**
   * Null until a range is added or set; null and empty both make hasRanges return false.
   */
  protected List<MIBRange> ranges = null;
  protected List<MIBEnum> enums = null;

  /**
   * Free slot for callers; being transient, it is null after deserialization, and neither equals
   * nor hashCode looks at it.
   */
  public transient Object userObject;

  public MIBSyntax() {
    this.syntax = null;
    this.type = 0;
  }

  public MIBSyntax(String syntax, int type) {
    this.syntax = syntax;
    this.type = type;
  }

  /**
   * Copies name and type, then casts the enum and range arrays to MIBEnum[] and MIBRange[] for the
   * array setters.
   */
  public MIBSyntax(ISyntax s) {
    this.syntax = s.getSyntax();
    this.type = s.getType();
    if (s.hasEnums()) {
      this.setEnums((MIBEnum[]) s.getEnums());
    }
    if (s.hasRanges()) {
      this.setRanges((MIBRange[]) s.getRanges());
    }
  }

  /**
   * The first element's type decides for all elements. If it is an enumeration, every element
   * becomes a MIBEnum with its value turned into a string; otherwise every element becomes a
   * MIBRange from its min and max. A null or empty element list leaves both lists null.
   */
  public MIBSyntax(SmiSyntax s) {
    this.syntax = s.getSyntaxClause();
    this.type = s.getSyntax();
    List<SmiSyntaxElement> elements = s.getElements();
    if (elements != null && !elements.isEmpty()) {
      if (elements.getFirst().getType() == SmiSyntaxElement.Type.Enumeration) {
        MIBEnum[] enumeration = new MIBEnum[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
          SmiSyntaxElement e = elements.get(i);
          enumeration[i] = new MIBEnum(e.getLabel(), ""+e.getValue(), e.getComment());
        }
        setEnums(enumeration);
      }
      else {
        MIBRange[] rangeList = new MIBRange[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
          SmiSyntaxElement e = elements.get(i);
          rangeList[i] = new MIBRange(e.getMin(), e.getMax());
        }
        setRanges(rangeList);
      }
    }
  }

  public final String getSyntax() {
    return syntax;
  }

  public final void setSyntax(String s) {
    this.syntax = s;
  }

  public final int getType() {
    return type;
  }

  public final void setType(int i) {
    this.type = i;
  }

  public final boolean hasRanges() {
    return (ranges != null) && (ranges.size() > 0);
  }

  @SuppressWarnings("unchecked")
  public final void addRange(MIBRange r) {
    if (ranges == null) {
      ranges = new ArrayList<>(5);
    }
    ranges.add(r);
  }

  /**
   * Returns a new array, so changing it does not alter the list; null when no list exists, but an
   * empty array when the list is empty.
   */
  public IRange[] getRanges() {
    if (ranges == null) {
      return null;
    }

    MIBRange[] r = new MIBRange[ranges.size()];
    ranges.toArray(r);

    return r;
  }

  public void setRanges(MIBRange[] r) {
    this.ranges = MIBRepository.buildVector(r);
  }

  /**
   * Converts each SMIRange bound pair into a MIBRange, replacing any previous ranges; an empty
   * array yields an empty list, which hasRanges reports as no ranges.
   */
  public void setRanges(SMIRange[] r) {
    List<MIBRange> newRanges = new ArrayList<>(r.length + 1);
    for (SMIRange smiRange : r) {
      newRanges.add(new MIBRange(smiRange.getLower(), smiRange.getUpper()));
    }
    this.ranges = newRanges;
  }

  /**
   * Stores the caller's list itself, so later changes made through either reference are shared;
   * getRangesList likewise hands out the live list.
   */
  public final void setRangesVector(List<MIBRange> v) {
    ranges = v;
  }

  public final List<MIBRange> getRangesList() {
    return ranges;
  }

  /**
   * Relies on MIBRange equality; with no ranges the answer is false.
   */
  public final boolean containsRange(MIBRange m) {
    if (hasRanges()) {
      return ranges.contains(m);
    } else {
      return false;
    }
  }

  /**
   * Returns true when m fits inside one listed range, or else when m starts above the lowest lower
   * bound or ends below the highest upper bound; with no ranges it returns true. Example with
   * ranges 0..10 and 20..30: m = 5..8 fits the first range, so true; m = 0..30 fits none, and
   * neither 0 > 0 nor 30 < 30 holds, so false; m = 5..25 fits none but 5 > 0, so true.
   */
  public final boolean isRestrictiveRange(MIBRange m) {
    if (hasRanges()) {
      long max = Long.MIN_VALUE;
      long min = Long.MAX_VALUE;

      for (MIBRange r : ranges) {
        if ((r.getLowerValue() <= m.getLowerValue()) && (r.getUpperValue() >= m.getUpperValue())) {
          return true;
        }
        if (r.getLowerValue() < min) {
          min = r.getLowerValue();
        }
        if (r.getUpperValue() > max) {
          max = r.getUpperValue();
        }
      }
      return (m.getLowerValue() > min) || (m.getUpperValue() < max);
    } else {
      return true;
    }
  }

  /**
   * With ranges present, a copy of this list and the given restrictions are each normalized by
   * MIBRange.normalizeRanges into fresh lists. The two are then compared with
   * MIBRange.compareRanges, where a result of zero or more counts as success. Without ranges any
   * restrictions pass; a null list fails when ranges exist.
   */
  public final boolean isRestrictiveOrSubset(List restrictions) {
    if (hasRanges()) {
      if (restrictions == null) {
        return false;
      }

      List<MIBRange> l = new ArrayList<>(ranges);
      List<MIBRange> normRanges = new ArrayList<>(l.size()+1);
      List normRestrict = new ArrayList<>(restrictions.size()+1);

      MIBRange.normalizeRanges(l, normRanges);
      MIBRange.normalizeRanges(restrictions, normRestrict);

      return MIBRange.compareRanges(normRanges, normRestrict) >= 0;
    } else {
      return true;
    }
  }

  /**
   * Scans for the smallest enum value; with no enums it returns Long.MIN_VALUE, the same value
   * getMaxOfEnums returns in that case.
   */
  public final long getMinOfEnums() {
    if (hasEnums()) {
      long min = Long.MAX_VALUE;

      for (MIBEnum r : enums) {
        if (r.getLongValue() < min) {
          min = r.getLongValue();
        }
      }
      return min;
    } else {
      return Long.MIN_VALUE;
    }
  }

  /**
   * getBitsEnum sizes its buffer from this result, and the Long.MIN_VALUE returned with no enums
   * gives it a zero-length start.
   */
  public final long getMaxOfEnums() {
    if (hasEnums()) {
      long max = Long.MIN_VALUE;

      for (MIBEnum r : enums) {
        if (r.getLongValue() > max) {
          max = r.getLongValue();
        }
      }
      return max;
    } else {
      return Long.MIN_VALUE;
    }
  }

  /**
   * Lowest lower bound over all ranges; Long.MIN_VALUE when there are none.
   */
  public final long getMinOfRanges() {
    if (hasRanges()) {
      long min = Long.MAX_VALUE;

      for (MIBRange r : ranges) {
        if (r.getLowerValue() < min) {
          min = r.getLowerValue();
        }
      }
      return min;
    } else {
      return Long.MIN_VALUE;
    }
  }

  /**
   * With no ranges this returns Long.MAX_VALUE, whereas getMinOfRanges returns Long.MIN_VALUE, so
   * together they span the whole long range.
   */
  public final long getMaxOfRanges() {
    if (hasRanges()) {
      long max = Long.MIN_VALUE;

      for (MIBRange r : ranges) {
        if (r.getUpperValue() > max) {
          max = r.getUpperValue();
        }
      }
      return max;
    } else {
      return Long.MAX_VALUE;
    }
  }

  /**
   * Bounds are inclusive: with ranges 1..5, 5 is included and 6 is not. With no ranges, every
   * number is included.
   */
  public boolean isIncludedInRanges(long num) {
    if (hasRanges()) {
      for (MIBRange r : ranges) {
        if ((num >= r.getLowerValue()) && (num <= r.getUpperValue())) {
          return true;
        }
      }
      return false;
    } else {
      return true;
    }
  }

  public final boolean hasEnums() {
    return (enums != null) && (enums.size() > 0);
  }

  @SuppressWarnings("unchecked")
  public final void addEnum(MIBEnum e) {
    if (enums == null) {
      enums = new ArrayList<>(5);
    }
    enums.add(e);
  }

  /**
   * Null labels are skipped, and a list with no non-null labels gives 0; the enum list is iterated
   * directly, so it must exist.
   */
  public int getMaxEnumLabelLength() {
    int max = 0;

    for (MIBEnum e : enums) {
      if ((e.getLabel() != null) && (e.getLabel().length() > max)) {
        max = e.getLabel().length();
      }
    }

    return max;
  }

  /**
   * Returns Integer.MAX_VALUE when no label is counted.
   */
  public int getMinEnumLabelLength() {
    int min = Integer.MAX_VALUE;

    for (MIBEnum e : enums) {
      if ((e.getLabel() != null) && (e.getLabel().length() < min)) {
        min = e.getLabel().length();
      }
    }

    return min;
  }

  /**
   * Returns a new array copy; null when no list exists, an empty array for an empty list.
   */
  public IEnum[] getEnums() {
    if (enums == null) {
      return null;
    }

    MIBEnum[] e = new MIBEnum[enums.size()];
    enums.toArray(e);

    return e;
  }

  public final void setEnums(MIBEnum[] e) {
    enums = MIBRepository.buildVector(e);
  }

  /**
   * Each SMIEnum is wrapped by the MIBEnum constructor, and the new list replaces any previous
   * enums.
   */
  public final void setEnums(SMIEnum[] e) {
    List<MIBEnum> newEnums = new ArrayList<>();
    for (SMIEnum smiEnum : e) {
      newEnums.add(new MIBEnum(smiEnum));
    }
    this.enums = newEnums;
  }

  public final void setEnumsVector(List<MIBEnum> v) {
    this.enums = v;
  }

  public final List<MIBEnum> getEnumsList() {
    return this.enums;
  }

  /**
   * Returns a new Vector copy, so adding to it leaves this object unchanged.
   */
  public final Vector<MIBEnum> getEnumsVector() {
    return new Vector<>(enums);
  }

  /**
   * Parses labels separated by braces, commas or spaces into a BITS value, where enum value n sets
   * bit n counted from the most significant bit of byte n/8. Example with a=0, b=9 and input {a,
   * b}: the buffer starts at 9/8+1 = 2 bytes. a sets 0x80 in byte 0, and b sets 1 << (7-1) = 0x40
   * in byte 1, giving {0x80, 0x40}. Any unknown label returns null, and a label whose value is not
   * a number is matched but sets nothing.
   */
  public byte[] getBitsEnum(String labels) {
    StringTokenizer st = new StringTokenizer(labels, "{}, ");

    long max = getMaxOfEnums();
    byte[] bits = new byte[(max >= 0) ? ((int) (max / 8) + 1) : 0];

    while (st.hasMoreTokens()) {
      String bit = st.nextToken();
      boolean found = false;
      for (MIBEnum e : enums) {
        if (e.getLabel().equals(bit)) {
          found = true;
          try {
            int bitIndex = (int) Long.parseLong(e.getValue());
            // Grows the buffer when the bit index lands past its current end, keeping the bytes
            // already set.
            if (bitIndex / 8 >= bits.length) {
              byte[] old = bits;
              bits = new byte[bitIndex / 8 + 1];
              System.arraycopy(old, 0, bits, 0, old.length);
            }
            bits[bitIndex / 8] |= (1 << (7 - (bitIndex % 8)));
          } catch (NumberFormatException ex) {
            // ignore
          }
          break;
        }
      }
      if (!found) {
        return null;
      }
    }

    return bits;
  }

  /**
   * Reverses getBitsEnum: each set bit, read most significant first, is written by its enum label
   * or, lacking one, by its index. Example: {0x80, 0x40} with a=0 and no label for 9 gives {a,9};
   * no set bits give {}.
   */
  public String getBitsEnum(byte[] value) {
    StringBuffer buf = new StringBuffer(50);
    buf.append('{');
    boolean first = true;
    for (int i = 0; i < (value.length * 8); i++) {
      if ((value[i / 8] & (1 << (7 - (i % 8)))) > 0) {
        String label = getLabel(i);
        if (!first) {
          buf.append(',');
        }
        first = false;
        if (label != null) {
          buf.append(label);
        } else {
          buf.append(i);
        }
      }
    }
    buf.append('}');

    return buf.toString();
  }

  /**
   * Matches either the label or the enum's toString form and parses the stored value as an int;
   * Integer.MIN_VALUE means no match.
   */
  public final int getEnumValue(String label) {
    for (MIBEnum e : enums) {
      if (e.getLabel().equals(label) || e.toString().equals(label)) {
        return Integer.parseInt(e.getValue());
      }
    }

    return Integer.MIN_VALUE;
  }

  /**
   * For the bits syntax, labels become bytes through getBitsEnum, and each byte is written as \x
   * followed by two lowercase hex digits, so {0x80, 0x05} becomes \x80\x05. The result is null for
   * an unknown label. For other syntaxes it returns the stored value string of the first enum with
   * exactly that label, or null.
   */
  public String getEnum(String label) {
    if (syntax.equals(SMI.SMI_SYNTAX[12])) {
      // Bits
      byte[] bits = getBitsEnum(label);
      if (bits == null) {
        return null;
      }

      StringBuilder buf = new StringBuilder();
      for (byte bit : bits) {
        StringBuilder s = new StringBuilder(Integer.toHexString(bit & 0xff));
        // Pads a one-digit hex string to two digits; the bound is re-read after each insert, so
        // the loop stops once the length reaches two.
        for (int j = 0; j < 2 - s.length(); j++) {
          s.insert(0, "0");
        }
        buf.append("\\x").append(s);
      }

      return buf.toString();
    }

    for (MIBEnum e : enums) {
      if (e.getLabel().equals(label)) {
        return e.getValue();
      }
    }

    return null;
  }

  public final String getLabel(long number) {
    MIBEnum e = getEnum(number);
    if (e == null) {
      return null;
    }
    return e.getLabel();
  }

  /**
   * Compares by numeric value and returns the first match, or null; getLabel builds on this.
   */
  public final MIBEnum getEnum(long number) {
    for (MIBEnum e : enums) {
      if (e.getLongValue() == number) {
        return e;
      }
    }

    return null;
  }

  /**
   * For mode 8 output in toSMI, maps SMI.SMI_SYNTAX entries to other entries of that table. Index
   * 0 becomes 8 only when there are no enums, 3 becomes 5, 4 becomes 7, and anything else is
   * returned unchanged.
   */
  protected final String getSMIv2Syntax() {
    if (syntax.equals(SMI.SMI_SYNTAX[0]) && (!hasEnums())) {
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
   * Builds the SMI text for this syntax, ending with lineSeparator. When compareSyntax is given,
   * each piece goes to MIBObject.addString together with the matching piece of compareSyntax. Type
   * 2 writes SEQUENCE OF and the name. Types 0, 1 and 3 write the name and, when mode has bit 1 or
   * 2 set, the range list. Any other type writes no name. Enums follow in braces for every type.
   */
  public String toSMI(int mode, MIBRepository rep, MIBSyntax compareSyntax, String lineSeparator) {
    StringBuffer buf = new StringBuffer();

    switch (type) {
      case 0:
      case 1:
      case 3: {
        if (mode == 8) {
          buf.append(getSMIv2Syntax());
        } else if (rep != null) {
          if (rep.getObject(syntax) != null) {
            MIBObject.addObjectLink(mode, buf, syntax, (compareSyntax == null) ? null : compareSyntax.syntax);
          } else {
            MIBObject.addString(mode, buf, syntax, (compareSyntax == null) ? null : compareSyntax.syntax);
          }
        } else {
          MIBObject.addString(mode, buf, syntax, (compareSyntax == null) ? null : compareSyntax.syntax);
        }

        if ((((mode & 1) > 0) || ((mode & 2) > 0)) && (hasRanges())) {
          boolean isSize = false;
          MIBSyntax base = null;
          if (rep != null) {
            // The range form depends on the underlying type, so the name is resolved through the
            // repository, falling back to this syntax. Three listed SMI.SMI_SYNTAX entries take
            // SIZE (...) and so need a second closing parenthesis.
            base = rep.resolveTC(syntax);
          }
          if (base == null) {
            base = this;
          }

          if (base.getSyntax().equals(SMI.SMI_SYNTAX[1]) || base.getSyntax().equals(SMI.SMI_SYNTAX[10]) || (base.getSyntax().equals(SMI.SMI_SYNTAX[12]))) {
            isSize = true;
            buf.append(" (");
            MIBObject.addKeyWord(mode, buf, "SIZE");
          }

          buf.append(" (");
          Iterator<MIBRange> rangeCompare = null;
          // Compare ranges are paired by position. A compare syntax with no ranges gives an empty
          // iterator, so each range is then paired with a new MIBRange(0, -1) created below.
          if (compareSyntax != null) {
            if (compareSyntax.hasRanges()) {
              rangeCompare = compareSyntax.ranges.iterator();
            } else {
              rangeCompare = Collections.<MIBRange>emptyList().iterator();
            }
          }
          for (MIBRange rangeItem : ranges) {
            MIBRange compareRange = null;
            if (rangeCompare != null) {
              if (rangeCompare.hasNext()) {
                compareRange = rangeCompare.next();
              } else {
                compareRange = new MIBRange(0L, -1L);
              }
            }

            MIBObject.addString(mode, buf, rangeItem.toSMI(mode), (compareRange == null) ? null : compareRange.toSMI(mode));
            // Separators go only between ranges, so two ranges print as a | b.
            if (ranges.indexOf(rangeItem) < (ranges.size() - 1)) {
              buf.append(" | ");
            }
          }

          buf.append(")");
          if (isSize) {
            buf.append(")");
          }
        }

        break;
      }
      case 2: {
        MIBObject.addKeyWord(mode, buf, "SEQUENCE OF ");
        MIBObject.addString(mode, buf, syntax, (compareSyntax == null) ? null : compareSyntax.syntax);
        break;
      }
      default:
    }

    if (hasEnums()) {
      buf.append(" {");
      buf.append(lineSeparator);
      buf.append("\t\t\t");

      // Enums follow the same pairing rule as ranges, with toSMIEnums supplying its own filler
      // once the compare entries run out.
      Iterator enumCompare = null;
      if (compareSyntax != null) {
        if (compareSyntax.hasEnums()) {
          enumCompare = compareSyntax.enums.iterator();
        } else {
          enumCompare = Collections.emptyIterator();
        }
      }
      toSMIEnums(mode, lineSeparator, buf, enumCompare, enums);

      buf.append("}");
    }

    buf.append(lineSeparator);

    return buf.toString();
  }

  /**
   * Writes enums one after another. Each entry is paired with the next compareIter element, or
   * with a new MIBEnum("", "0") once that runs out; a null compareIter disables pairing. An entry
   * with a comment gets its comma first, then padding and the comment. Other entries are separated
   * by a comma and a new line, and the last is followed by a space before the caller's closing
   * brace.
   */
  public static void toSMIEnums(int mode, String lineSeparator, StringBuffer buf, Iterator<MIBEnum> compareIter, List<MIBEnum> enums) {
    int max = MIBObject.getMaxLength(enums.iterator());

    Iterator en = enums.iterator();
    while (en.hasNext()) {
      MIBEnum compareEnum = null;
      if (compareIter != null) {
        if (compareIter.hasNext()) {
          compareEnum = compareIter.next();
        } else {
          compareEnum = new MIBEnum("", "0");
        }
      }

      MIBEnum e = (MIBEnum) en.next();
      MIBObject.addString(mode, buf, e.toSMI(mode), (compareEnum == null) ? null : compareEnum.toSMI(mode));

      if (e.hasComment()) {
        if (en.hasNext()) {
          buf.append(",");
        }

        // Pads to one column past the longest entry: with max 12 and an entry 7 characters long,
        // 12 - 7 + 1 = 6 spaces come before the tab that starts the comment.
        String space = MIBObject.space((max - e.toString().length() + 1));
        buf.append(space);

        String lines = e.getComment();
        String first = e.getComment();

        // A multi-line comment is split: its first line goes next to the entry, and the remainder
        // keeps its leading newline for the tokenizer below.
        int suffix = lines.indexOf("\n");
        if (suffix >= 0) {
          first = lines.substring(0, suffix);
          lines = lines.substring(suffix);
        } else {
          lines = null;
        }

        MIBObject.addComment(mode, buf, "\t"+first, lineSeparator);

        if (lines != null) {
          // Newlines come back as tokens and are skipped by the index check, because the
          // one-character newline string contains only that token. Each text line starts on a new
          // line indented by four tabs and max spaces; with mode bit 2 set, a bare newline is
          // written instead of lineSeparator.
          StringTokenizer st = new StringTokenizer(lines, "\n", true);

          while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int index = "\n".indexOf(token);
            if (index < 0) {
              if ((mode & 2) > 0) {
                buf.append("\n");
              } else {
                buf.append(lineSeparator);
              }
              buf.append("\t\t\t\t").append(MIBObject.space(max));

              MIBObject.addComment(mode, buf, token, lineSeparator);
            }
          }
        }

        buf.append(lineSeparator);
        buf.append("\t\t\t");
      } else if (en.hasNext()) {
        buf.append(",");

        buf.append(lineSeparator);
        buf.append("\t\t\t");
      } else {
        buf.append(' ');
      }
    }
  }

  /**
   * Checks that a type 3 syntax narrows the definition it names. The repository object must be a
   * MIBTextualConvention, and that convention's syntax must accept this syntax's ranges through
   * isRestrictiveOrSubset. When both have enums, this list may be no longer than the base list,
   * and each value must exist there. Other types pass without a lookup.
   */
  public boolean isRestrictiveSyntax(MIBRepository rep) {
    // only check textual conventions
    if (getType() != 3) {
      return true;
    }

    MIBObject base = rep.getObject(getSyntax());
    if (!(base instanceof MIBTextualConvention mySyntax)) {
      return false;
    }

     if (hasRanges() &&
        (!mySyntax.getSyntax().isRestrictiveOrSubset(getRangesList()))) {
      return false;
    }

    if (hasEnums() && mySyntax.getSyntax().hasEnums()) {
      if (getEnumsList().size() > mySyntax.getSyntax().getEnumsList().size()) {
        return false;
      }
      for (MIBEnum e : getEnumsList()) {
        MIBEnum defined = mySyntax.getSyntax().getEnum(e.getLongValue());
        if (defined == null) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Compares the effective syntaxes the repository derives for this syntax and for refinement.
   * They must share the syntax name, and if this side has enums or ranges the refinement side must
   * have them too. Then each refinement range must satisfy isRestrictiveRange against this side.
   * When the refinement has no ranges but has enums, its values must, by number, be a subset of
   * this side's enums.
   */
  public boolean isRestrictiveSyntax(MIBRepository rep, MIBSyntax refinement) {
    MIBTextualConvention mySyntax = rep.getEffectiveSyntax(this);
    MIBTextualConvention restrictiveSyntax = rep.getEffectiveSyntax(refinement);

    // check compatible syntax
    if (!restrictiveSyntax.getSyntax().getSyntax().equals(mySyntax.getSyntax().getSyntax()) ||
        (restrictiveSyntax.getSyntax().hasEnums() != mySyntax.getSyntax().hasEnums()) && mySyntax.getSyntax().hasEnums() ||
        (restrictiveSyntax.getSyntax().hasRanges() != mySyntax.getSyntax().hasRanges())
            && mySyntax.getSyntax().hasRanges()) {
      return false;
    }

    if (refinement.hasRanges()) {
      for (int i=0; i<refinement.getRangesList().size(); i++) {
        MIBRange r = refinement.getRangesList().get(i);
        if (!mySyntax.getSyntax().isRestrictiveRange(r)) {
          return false;
        }
      }
    } else if (refinement.hasEnums()) {
      // check if it has enums, too
      if (!mySyntax.getSyntax().hasEnums()) {
        return false;
      }
      // if so, check if the enums set to be refined is a subset
      if (refinement.getEnumsList().size() > mySyntax.getSyntax().getEnumsList().size()) {
        return false;
      }
      for (MIBEnum e : refinement.getEnumsList()) {
        MIBEnum defined = mySyntax.getSyntax().getEnum(e.getLongValue());
        if (defined == null) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Compares name, type code, enums and ranges through MIBObject.saveCompare; userObject is not
   * compared.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof MIBSyntax) {
      MIBSyntax s = (MIBSyntax) o;
      return MIBObject.saveCompare(syntax, s.syntax) &&
          (type == s.type) &&
          MIBObject.saveCompare(enums, s.enums) &&
          MIBObject.saveCompare(ranges, s.ranges);
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Uses only the syntax name, which stays consistent with equals; a null syntax hashes to 0.
    return (syntax == null) ? 0 : syntax.hashCode();
  }

  /**
   * Reads fields by name instead of using defaultReadObject. A stored ArrayList is kept as is, any
   * other List is copied into a new ArrayList, and a null value leaves the field null. The syntax
   * name is normalized through SMI.getCommonIdentifier, and type defaults to 0; userObject is not
   * read.
   */
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    ObjectInputStream.GetField fields = s.readFields();

    Object o = fields.get("enums", null);
    if (o instanceof ArrayList) {
      enums = (List) o;
    } else if (o != null) {
      enums = new ArrayList((List) o);
    }
    else {
      enums = null;
    }

    o = fields.get("ranges", null);
    if (o instanceof ArrayList) {
      ranges = (List) o;
    } else if (o != null) {
      ranges = new ArrayList((List) o);
    }
    else {
      ranges = null;
    }

    String newSyntax = (String) fields.get("syntax",null);
    this.syntax = SMI.getCommonIdentifier(newSyntax);
    this.type = fields.get("type", 0);
  }

}
