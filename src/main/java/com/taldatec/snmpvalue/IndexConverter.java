package com.taldatec.snmpvalue;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;

import java.util.List;

import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * Converts the index part of a table instance OID into index values and
 * text, following the index encoding of RFC 2578 section 7.7: an integer
 * index is one sub-identifier; an IpAddress four; a NetworkAddress five (a 1
 * followed by the four octets); a string or OID index of fixed length, or the
 * last index if IMPLIED, one sub-identifier per octet or sub-identifier; any
 * other string or OID index is preceded by its length.
 * <p>
 * {@link MIBRepository#getIndexObjectIDs(ObjectID, IndexStruct[])} splits an
 * index into the parts converted here. The quoted text form, which
 * <code>SmiManager</code> parses back, puts strings in the fixed-length quote
 * if they have no length sub-identifier and in the variable-length quote
 * otherwise; a quote inside is written as its escape sequence, whose first
 * character is the escape character.
 */
public final class IndexConverter {

  /**
   * The encoding of index strings that contain non-printable characters: a
   * quoted string that starts with the tag gives its octets as numbers of the
   * radix, separated by the delimiter, e.g. <code>"#x0a:0d"</code>.
   */
  public enum StringFormat {
    hex("#x", ':', 16),
    decimal("#d", '.', 10),
    octal("#o", ':', 8),
    binary("#b", ':', 2);

    private final String tag;
    private final char delimiter;
    private final int radix;

    StringFormat(String tag, char delimiter, int radix) {
      this.tag = tag;
      this.delimiter = delimiter;
      this.radix = radix;
    }

    public char getDelimiter() {
      return delimiter;
    }

    public int getRadix() {
      return radix;
    }

    /**
     * @param tag a tag such as "#x".
     * @return the format with the tag, or <code>null</code>.
     */
    public static StringFormat getFormat(String tag) {
      for (StringFormat format : values()) {
        if (format.tag.equals(tag)) {
          return format;
        }
      }
      return null;
    }

    /**
     * @param radix 16, 10, 8 or 2.
     * @return the format with the radix, or <code>null</code> (e.g. for 0,
     *         which prints strings as they are).
     */
    public static StringFormat getFormat(int radix) {
      for (StringFormat format : values()) {
        if (format.radix == radix) {
          return format;
        }
      }
      return null;
    }
  }

  private IndexConverter() {
  }

  /**
   * Gets the value converters of the index objects of a table entry, in
   * the order of its INDEX clause.
   *
   * @param repository the MIB repository.
   * @param tableEntry a table entry (conceptual row) object type.
   * @return the converters, or <code>null</code> if the object type is not a
   *         table entry or its index objects are unknown.
   */
  public static ValueConverter[] getIndexValueConverter(MIBRepository repository,
                                                        MIBObjectType tableEntry) {
    if (!tableEntry.isTable()) {
      return null;
    }
    List<? extends MIBObjectType> indexObjects =
        repository.getColumnarObjectsOfTable(tableEntry, true, false);
    if (indexObjects == null) {
      return null;
    }
    ValueConverter[] converters = new ValueConverter[indexObjects.size()];
    for (int i = 0; i < converters.length; i++) {
      converters[i] = ValueConverter.create(indexObjects.get(i), repository);
    }
    return converters;
  }

  /**
   * Decodes the index parts of an instance OID into values.
   *
   * @param struct the encoding of each index part.
   * @param ids the index parts, as split by
   *            {@link MIBRepository#getIndexObjectIDs(ObjectID, IndexStruct[])}.
   * @return one value per index part (<code>null</code> for a part that is
   *         missing or of an unknown type), or <code>null</code> if
   *         <code>ids</code> is <code>null</code>.
   */
  public static Variable[] getIndexVariables(IndexStruct[] struct, ObjectID[] ids) {
    if (ids == null) {
      return null;
    }
    Variable[] result = new Variable[Math.min(struct.length, ids.length)];
    for (int i = 0; i < result.length; i++) {
      result[i] = getIndexVariable(struct[i], ids[i]);
    }
    return result;
  }

  private static Variable getIndexVariable(IndexStruct struct, ObjectID id) {
    if ((struct == null) || (id == null)) {
      return null;
    }
    long[] subIDs = id.getLongArray();
    int start = hasLengthSubID(struct) ? 1 : 0;
    switch (struct.baseType) {
      case 0:
        return (subIDs[0] > Integer.MAX_VALUE) ?
            new Gauge32(subIDs[0]) : new Integer32((int) subIDs[0]);
      case 1:
        return new OctetString(toBytes(subIDs, start, subIDs.length));
      case 3:
        int[] value = new int[subIDs.length - start];
        for (int i = 0; i < value.length; i++) {
          value[i] = (int) subIDs[start + i];
        }
        return new OID(value);
      case 5:
        return new IpAddress(toBytes(subIDs, 0, 4));
      case 12:
        return new IpAddress(toBytes(subIDs, 1, 5));
    }
    return null;
  }

  private static boolean hasLengthSubID(IndexStruct struct) {
    return !struct.impliedLength && (struct.minLength != struct.maxLength);
  }

  private static byte[] toBytes(long[] subIDs, int from, int to) {
    byte[] bytes = new byte[to - from];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) subIDs[from + i];
    }
    return bytes;
  }

  /**
   * Formats the index parts of an instance OID as text, the parts
   * separated by dots.
   *
   * @param converters the value converters of the index objects, or
   *                   <code>null</code>.
   * @param struct the encoding of each index part.
   * @param ids the index parts.
   * @return the index as text.
   */
  public static String getIndexString(ValueConverter[] converters, IndexStruct[] struct,
                                      ObjectID[] ids) {
    return getIndexString(converters, struct, ids, false, null, null, null, null, null);
  }

  /**
   * Formats the index parts of an instance OID as text, the parts
   * separated by dots. With <code>quote</code> the text can be parsed back
   * into the index: strings and OIDs are quoted, as are other values whose
   * text is not a number.
   *
   * @param converters the value converters of the index objects, or
   *                   <code>null</code>.
   * @param struct the encoding of each index part.
   * @param ids the index parts.
   * @param quote whether to quote.
   * @param fixedLengthQuote the quote of values without length sub-identifier.
   * @param variableLengthQuote the quote of values with length sub-identifier.
   * @param fixedLengthQuoteEscape the escape sequence of the fixed-length quote.
   * @param variableLengthQuoteEscape the escape sequence of the variable-length
   *                                  quote.
   * @param nonPrintableFormat the encoding of strings with non-printable
   *                           characters, or <code>null</code> to write them
   *                           as they are.
   * @return the index as text.
   */
  public static String getIndexString(ValueConverter[] converters, IndexStruct[] struct,
                                      ObjectID[] ids, boolean quote,
                                      String fixedLengthQuote, String variableLengthQuote,
                                      String fixedLengthQuoteEscape,
                                      String variableLengthQuoteEscape,
                                      StringFormat nonPrintableFormat) {
    return format(converters, struct, getIndexVariables(struct, ids), quote,
        fixedLengthQuote, variableLengthQuote, fixedLengthQuoteEscape,
        variableLengthQuoteEscape, nonPrintableFormat);
  }

  /**
   * Formats index values of a table entry as text, like
   * {@link #getIndexString(ValueConverter[], IndexStruct[], ObjectID[], boolean, String, String, String, String, StringFormat)}.
   *
   * @param repository the MIB repository.
   * @param tableEntry the table entry.
   * @param indexValues the values of the index objects, in the order of the
   *                    INDEX clause.
   * @return the index as text, or <code>null</code> if the index of the table
   *         entry is unknown.
   */
  public static String getIndexValueString(MIBRepository repository, MIBObjectType tableEntry,
                                           Variable[] indexValues, boolean quote,
                                           String fixedLengthQuote, String variableLengthQuote,
                                           String fixedLengthQuoteEscape,
                                           String variableLengthQuoteEscape,
                                           StringFormat nonPrintableFormat) {
    IndexStruct[] struct = tableEntry.getIndexPart().getIndexStruct(repository);
    if (struct == null) {
      return null;
    }
    return format(getIndexValueConverter(repository, tableEntry), struct, indexValues, quote,
        fixedLengthQuote, variableLengthQuote, fixedLengthQuoteEscape,
        variableLengthQuoteEscape, nonPrintableFormat);
  }

  private static String format(ValueConverter[] converters, IndexStruct[] struct,
                               Variable[] values, boolean quote,
                               String fixedLengthQuote, String variableLengthQuote,
                               String fixedLengthQuoteEscape,
                               String variableLengthQuoteEscape,
                               StringFormat nonPrintableFormat) {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      if (i > 0) {
        buf.append('.');
      }
      IndexStruct s = (i < struct.length) ? struct[i] : null;
      Variable v = values[i];
      if (v == null) {
        continue;
      }
      Object text = null;
      if ((converters != null) && (i < converters.length) && (converters[i] != null)) {
        text = converters[i].toNative(v, true);
      }
      String t = (text == null) ? v.toString() : text.toString();
      if (!quote || (s == null)) {
        buf.append(t);
        continue;
      }
      boolean noLength = !hasLengthSubID(s);
      String q = noLength ? fixedLengthQuote : variableLengthQuote;
      String escape = noLength ? fixedLengthQuoteEscape : variableLengthQuoteEscape;
      switch (s.baseType) {
        case 1:
          if ((nonPrintableFormat != null) && !isPrintable(t)) {
            byte[] bytes = (v instanceof OctetString) ?
                ((OctetString) v).getValue() : t.getBytes();
            buf.append(q).append(nonPrintableFormat.tag);
            appendOctets(buf, bytes, nonPrintableFormat);
            buf.append(q);
          }
          else {
            appendQuoted(buf, t, q, escape);
          }
          break;
        case 3:
          appendQuoted(buf, t, q, escape);
          break;
        case 5:
          buf.append(t);
          break;
        case 12:
          buf.append("1.").append(t);
          break;
        default:
          if (isNumber(t)) {
            buf.append(t);
          }
          else {
            appendQuoted(buf, t, variableLengthQuote, variableLengthQuoteEscape);
          }
      }
    }
    return buf.toString();
  }

  /**
   * Writes text quoted. The quote inside is written as the escape sequence
   * and the escape character (the first character of the escape sequence) is
   * doubled. Text starting with '#' or the escape character gets an escaped
   * escape character in front, so that it is not read as an encoded string.
   */
  private static void appendQuoted(StringBuilder buf, String text, String quote,
                                   String escape) {
    char esc = escape.charAt(0);
    buf.append(quote);
    if ((text.length() >= 2) && ((text.charAt(0) == '#') || (text.charAt(0) == esc))) {
      buf.append(esc).append(esc);
    }
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote.indexOf(c) >= 0) {
        buf.append(escape);
      }
      else if (c == esc) {
        buf.append(esc).append(esc);
      }
      else {
        buf.append(c);
      }
    }
    buf.append(quote);
  }

  private static void appendOctets(StringBuilder buf, byte[] bytes, StringFormat format) {
    for (int i = 0; i < bytes.length; i++) {
      if (i > 0) {
        buf.append(format.delimiter);
      }
      buf.append(Integer.toString(bytes[i] & 0xFF, format.radix));
    }
  }

  private static boolean isPrintable(String text) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isISOControl(c) || (c == '\uFFFD')) {
        return false;
      }
    }
    return true;
  }

  private static boolean isNumber(String text) {
    if (text.isEmpty()) {
      return false;
    }
    for (int i = 0; i < text.length(); i++) {
      if (!Character.isDigit(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
