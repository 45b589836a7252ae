/*
 * Converts between SNMP4J Variable values and Java values or text for display and editing, guided
 * by a MIB object type, its effective syntax and an optional RFC 2579 style display hint. Each
 * instance holds an integer syntax code chosen at construction, and that code selects the branch
 * taken by toNative, fromString, fromNative, getNativeExample, isNumber and isSyntaxCompatible.
 * getDisplayHint prefers an override hint over the MIB hint. toNative renders hinted values as
 * strings through formatString and formatLong, and otherwise returns typed objects; fromString and
 * fromNative go the other way, using scanString and scanLong to invert hints and fromHexString and
 * fromBinaryString to invert the unhinted forms. Static helpers turn MIB default-value literals
 * into Variables and split a varbind into index, value and object OID text through a
 * MIBRepository.
 */
package com.taldatec.snmpvalue;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.mib.OrderedMapEntry;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmpvalue.types.ComparableIpAddress;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.StringTokenizer;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * The <code>ValueConverter</code> class converts varbind values into a string
 * representation that is more human readable or  manageable by dialogs.
 */
public class ValueConverter implements Comparator, Serializable {

  public static final long serialVersionUID = -9073989472934609617L;
  /**
   * MIB object type this converter belongs to; it stays null for converters built from a bare
   * syntax code or SNMP4J class, and isWritable then reports false.
   */
  protected MIBObjectType ot;
  protected MIBSyntax effectiveSyntax;
  protected String displayHint;
  /**
   * When non-null, this hint replaces displayHint in every conversion because getDisplayHint
   * checks it first.
   */
  protected String overrideDisplayHint;
  /**
   * Syntax code that selects conversion branches throughout the class; it stays -1 only until a
   * constructor assigns it.
   */
  protected int smiSyntax = -1;

  /**
   * Copies all five fields, so the copy shares the same object type and syntax references as the
   * original.
   */
  public ValueConverter(ValueConverter other) {
    ot = other.ot;
    effectiveSyntax = other.effectiveSyntax;
    displayHint = other.displayHint;
    smiSyntax = other.smiSyntax;
    overrideDisplayHint = other.overrideDisplayHint;
  }

  /**
   * Surrounding quotes are stripped from the hint through MIBObject.getUnquotedString, and the
   * syntax code is looked up from the effective syntax name.
   */
  public ValueConverter(MIBObjectType objectType, MIBSyntax effectiveSyntax,
                        String displayHint) {
    ot = objectType;
    this.effectiveSyntax = effectiveSyntax;
    if (displayHint != null) {
      displayHint = MIBObject.getUnquotedString(displayHint);
    }
    this.displayHint = displayHint;
    smiSyntax = SMI.smiSyntax(effectiveSyntax.getSyntax());
    // unknown syntaxes are treated like TimeTicks
    if (smiSyntax < 0) {
      smiSyntax = 11;
    }
  }

  /**
   * Maps the SNMP4J class to a syntax code first, so for example Counter32.class yields code 3;
   * unlisted classes yield 14.
   */
  public ValueConverter(Class snmpClass) {
    this(getSmiSyntax(snmpClass));
  }

  public ValueConverter(int smiSyntax) {
    this.smiSyntax = smiSyntax;
    this.displayHint = null;
    // The syntax name is read from SMI.SMI_SYNTAX at this index, so the code must lie within that
    // array or construction fails with an index exception.
    this.effectiveSyntax = new MIBSyntax(SMI.SMI_SYNTAX[smiSyntax], 0);
    this.ot = null;
  }

  /**
   * Compares the exact class, so a subclass of a listed type is not matched and falls through to
   * code 14.
   */
  private static int getSmiSyntax(Class snmpClass) {
    int smiSyntax = 0;
    if (snmpClass.equals(Integer32.class)) {
      smiSyntax = 0;
    } else if (snmpClass.equals(Counter32.class)) {
      smiSyntax = 3;
    } else if (snmpClass.equals(Counter64.class)) {
      smiSyntax = 6;
    } else if (snmpClass.equals(OctetString.class)) {
      smiSyntax = 1;
    } else if (snmpClass.equals(OID.class)) {
      smiSyntax = 2;
    } else if (snmpClass.equals(IpAddress.class)) {
      smiSyntax = 9;
    } else if (snmpClass.equals(Gauge32.class)) {
      smiSyntax = 4;
    } else if (snmpClass.equals(TimeTicks.class)) {
      smiSyntax = 11;
    } else {
      smiSyntax = 14;
    }
    return smiSyntax;
  }

  /**
   * Maps an SNMP4J SMIConstants syntax tag to this class's syntax code; any tag not listed, such
   * as Opaque, yields 14.
   */
  public static int getSmiSyntax(int snmpSyntax) {
    int smiSyntax = 0;
    switch (snmpSyntax) {
      case SMIConstants.SYNTAX_INTEGER:
        smiSyntax = 0;
        break;
      case SMIConstants.SYNTAX_OCTET_STRING:
        smiSyntax = 1;
        break;
      case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
        smiSyntax = 2;
        break;
      case SMIConstants.SYNTAX_IPADDRESS:
        smiSyntax = 9;
        break;
      case SMIConstants.SYNTAX_COUNTER32:
        smiSyntax = 3;
        break;
      case SMIConstants.SYNTAX_GAUGE32:
        smiSyntax = 7;
        break;
      case SMIConstants.SYNTAX_TIMETICKS:
        smiSyntax = 11;
        break;
      case SMIConstants.SYNTAX_COUNTER64:
        smiSyntax = 6;
        break;
      default:
        smiSyntax = 14;
        break;
    }
    return smiSyntax;
  }

  /**
   * Several codes share one SNMP4J tag here, for example both 0 and 8 map to SYNTAX_INTEGER and 4,
   * 7 and 13 map to SYNTAX_GAUGE32; codes outside the listed ones map to SYNTAX_NULL.
   */
  public static int getSnmpSyntax(int smiSyntax) {
    int snmpSyntax = 0;
    switch (smiSyntax) {
      case 0:
      case 8:
        snmpSyntax = SMIConstants.SYNTAX_INTEGER;
        break;
      case 1:
        snmpSyntax = SMIConstants.SYNTAX_OCTET_STRING;
        break;
      case 2:
        snmpSyntax = SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
        break;
      case 3:
      case 5:
        snmpSyntax = SMIConstants.SYNTAX_COUNTER32;
        break;
      case 4:
      case 7:
      case 13:
        snmpSyntax = SMIConstants.SYNTAX_GAUGE32;
        break;
      case 6:
        snmpSyntax = SMIConstants.SYNTAX_COUNTER64;
        break;
      case 9:
      case 15:
        snmpSyntax = SMIConstants.SYNTAX_IPADDRESS;
        break;
      case 10:
        snmpSyntax = SMIConstants.SYNTAX_OPAQUE;
        break;
      case 11:
        snmpSyntax = SMIConstants.SYNTAX_TIMETICKS;
        break;
      case 12:
        snmpSyntax = SMIConstants.SYNTAX_OCTET_STRING;
        break;
      default:
        snmpSyntax = SMIConstants.SYNTAX_NULL;
        break;
    }
    return snmpSyntax;
  }

  /**
   * Sets the object type that represents the value type.
   *
   * @param ot
   *    the object type.
   */
  public void setObjectType(MIBObjectType ot) {
    this.ot = ot;
  }

  /**
   * Gets the object type that represents the value type.
   * @return
   *    an object type or <code>null</code> if the value converter is not
   *    associated to a MIB object.
   */
  public MIBObjectType getObjectType() {
    return ot;
  }

  /**
   * Returns the display hint to be used.
   *
   * @return
   *    a display hint overridden by <code>setOverrideDisplayHint</code>
   *    if present or otherwise or <code>null</code> if neither a overriding
   *    nor a native display hint is present.
   */
  public String getDisplayHint() {
    return (overrideDisplayHint != null) ? overrideDisplayHint : displayHint;
  }

  /**
   * Returns the native display hint as parsed from the MIB if present.
   *
   * @return
   *    the display hint specified in the MIB or <code>null</code> otherwise.
   */
  public String getNativeDisplayHint() {
    return displayHint;
  }

  /**
   * Returns the override display hint.
   * @return
   *    the overriding display hint.
   */
  public String getOverrideDisplayHint() {
    return overrideDisplayHint;
  }

  /**
   * Sets an optional overriding display hint.
   *
   * @param displayHint
   *    the overriding display hint. Use <code>null</code> to clear any previously
   *    used display hint.
   */
  public void setOverrideDisplayHint(String displayHint) {
    this.overrideDisplayHint = displayHint;
  }

  public void setDisplayHint(String displayHint) {
    this.displayHint = displayHint;
  }

  public void setEffectiveSyntax(MIBSyntax effectiveSyntax) {
    this.effectiveSyntax = effectiveSyntax;
  }

  /**
   * Converts a <code>Variable</code> into a more
   * readable <code>Object</code> using the object's display hint if available.
   *
   * @param variable
   *     the input value.
   * @return
   *     an <code>Object</code> which reflects the type of the input variable
   *     or <code>null</code> if the variable type is not supported.
   */
  public Object toNative(Variable variable) {
    return toNative(variable, false);
  }

  /**
   * With a hint, only octet strings and integer-valued variables are formatted, and any other type
   * such as IpAddress or OID falls through to null. In SNMP4J, Counter32, Gauge32 and TimeTicks
   * subclass UnsignedInteger32 and so take that branch.
   */
  public Object toNative(Variable variable, boolean withLabels) {
    if (getDisplayHint() != null) {
      if (variable instanceof OctetString) {
        return formatString((OctetString) variable, getDisplayHint());
      } else if (variable instanceof Integer32) {
        return formatLong((long) ((Integer32) variable).getValue(), getDisplayHint());
      } else if (variable instanceof UnsignedInteger32) {
        return formatLong(((UnsignedInteger32) variable).getValue(), getDisplayHint());
      } else if (variable instanceof Counter64) {
        return formatLong(((Counter64) variable).getValue(), getDisplayHint());
      }
    } else {
      if (variable instanceof Integer32) {
        // Enum labels are offered only on request and only when the syntax defines enums; a number
        // with no matching label is returned as the plain Integer.
        if (withLabels && (getEffectiveSyntax().hasEnums())) {
          MIBEnum e = getEffectiveSyntax().getEnum(((Integer32) variable).getValue());
          if (e != null) {
            return e.toString();
          }
        }
        return ((Integer32) variable).getValue();
      } else if (variable instanceof UnsignedInteger32) {
        return ((UnsignedInteger32) variable).getValue();
      } else if (variable instanceof OctetString) {
        // Code 12 values are shown as space-separated bit groups, all other octet strings as hex,
        // matching what fromNative parses back for these codes.
        if (this.smiSyntax == 12) {
          return toBinaryString((OctetString) variable);
        } else {
          return ((OctetString) variable).toHexString();
        }
      } else if (variable instanceof Counter64) {
        // Counter64 is converted through its decimal text so the result is a BigDecimal rather
        // than a possibly negative long.
        return (new BigDecimal(new BigInteger(variable.toString())));
      } else if (variable instanceof IpAddress) {
        return new ComparableIpAddress(variable.toString());
      } else if (variable instanceof OID) {
        return new ObjectID(variable.toString());
      }
    }
    return null;
  }

  /**
   * Renders an octet string into a binary representation of its contents
   * where each byte is shown as eight bits and the bytes are separated
   * by a space.
   *
   * @param os
   *    the OCTET STRING variable.
   * @return
   *    the binary representation of the string bytes.
   */
  public static String toBinaryString(OctetString os) {
    // Bits are emitted from the most significant down; for byte 0xA5 followed by 0x01 the result
    // is "10100101 00000001".
    byte[] bytes = os.getValue();
    StringBuilder buf = new StringBuilder(bytes.length*9);
    for (int i=0; i<bytes.length; i++) {
      for (int j=0; j<8; j++) {
        // Testing with greater-than-zero still works for the top bit, because the byte is promoted
        // to int with sign extension and the masked result stays positive.
        if ((bytes[i] & (1 << (7-j))) > 0) {
          buf.append('1');
        }
        else {
          buf.append('0');
        }
      }
      if (i+1 < bytes.length) {
        buf.append(" ");
      }
    }
    return buf.toString();
  }

  /**
   * Renders an octet string into printable characters where each
   * non-printable byte is replaced by a '.'.
   *
   * @param os
   *    the OCTET STRING variable.
   * @return
   *    the printable representation of the string bytes or an empty string
   *    if <code>os</code> is <code>null</code>.
   */
  public static String getPrintableString(OctetString os) {
    // Only bytes 32 to 126 pass through as characters; for bytes 'A', 0x0A the result is "A.".
    // Bytes from 128 up are negative as Java bytes and so also become '.'.
    if (os == null) return "";
    byte[] bytes = os.getValue();
    StringBuilder buf = new StringBuilder(bytes.length+1);
    for (byte aByte : bytes) {
      if ((aByte >= 32) && (aByte < 127))
        buf.append((char) aByte);
      else
        buf.append('.');
    }
    return buf.toString();
  }

  /**
   * Converts a string consisting of 0, 1 and spaces into an OCTET STRING
   * value.
   *
   * @param binString
   *    a valid binary string.
   * @return
   *    the corresponding {@link OctetString} or <code>null</code> if the
   *    given string has an invalid format.
   */
  public static OctetString fromBinaryString(String binString) {
    try {
      // Each space-separated token is cut into groups of eight characters, so "1111111100" yields
      // groups "11111111" and "00".
      StringTokenizer st = new StringTokenizer(binString," ");
      OctetString os = new OctetString();
      while (st.hasMoreTokens()) {
        String t = st.nextToken();
        // A group shorter than eight is padded on the right, so "101" becomes "10100000", which is
        // 160 and is stored as the byte -96 after the cast.
        for (int i=0; i< t.length(); i+=8) {
          String val;
          if (i+8 < t.length()) {
            val = t.substring(i,i+8);
          }
          else {
            val = t.substring(i);
          }
          // if fewer than 8 bits - add zeros at the right
          if (val.length() < 8) {
            StringBuilder buf = new StringBuilder(8);
            buf.append(val);
            while (buf.length() < 8) {
              buf.append('0');
            }
            val = buf.toString();
          }
          // parse as a signed byte
          os.append((byte)Integer.parseInt(val,2));
        }
      }
      return os;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Converts a literal string into a native <code>Variable</code>
   *
   * @param object
   *    The string representation of the value.
   * @return
   *    a Variable representing the specified object or <code>null</code> if the string
   *    does not have the format expected by this object.
   * @see #fromNative
   */
  public Variable fromString(String object) {
    // Converts text typed by a user into a Variable by picking a Java number or string type from
    // the syntax code and passing it to fromNative.
    if (object == null) return null;
    switch (smiSyntax) {
      case 0:
      case 8:
        // For enumerated integers, text not starting with a digit is first tried as a label;
        // getEnumValue signals no match with Integer.MIN_VALUE, and the text is then parsed as a
        // plain integer, so "-1" still works.
        if (effectiveSyntax.hasEnums() && (!object.isEmpty())) {
          if (!Character.isDigit(object.charAt(0))) {
            try {
              int e = effectiveSyntax.getEnumValue(object);
              if (e != Integer.MIN_VALUE) {
                return fromNative(e);
              }
            } catch (Exception e) {}
          }
        }
        try {
          return fromNative(Integer.valueOf(object));
        } catch (Exception ex) {
          return null;
        }
      case 1:
      case 10:
      case 12:
        return fromNative(object);
      case 2:
        return new OID(object);
      case 3:
      case 4:
      case 5:
      case 7:
      case 11:
      case 13:
        // These codes are parsed as Long so that fromNative can choose Counter32, Gauge32 or
        // TimeTicks by the same code.
        try {
          return fromNative(Long.valueOf(object));
        } catch (Exception ex) {
          return null;
        }
      case 6:
        try {
          return fromNative(new BigDecimal(object));
        } catch (Exception ex) {
          return null;
        }
      case 9:
        return fromNative(object);
      default:
        return null;
    }
  }

  /**
   * Converts a native type into a Variable.
   *
   * @param object
   *    a native value Object. The object type is expected to have the
   *    format as if it were returned from a regular SNMP GET request.
   *    In addition the native value objects may have a format as they
   *    would be generated from the <code>toNative</code>.
   * @return
   *    the value Object by considering the valid SNMP syntax and return the
   *    corresponding SNMP4J <code>Variable</code>.
   */
  public Variable fromNative(Object object) {
    // Java Integer values become Integer32 whatever the syntax code, while Long values are mapped
    // by the code; any exception in the conversions below yields null.
    try {
      if (object instanceof Integer) {
        return new Integer32(((Integer)object).intValue());
      } else if (object instanceof Long) {
        switch(smiSyntax) {
          case 0:
          case 8:
            // intValue keeps only the low 32 bits of the long.
            return new Integer32(((Long)object).intValue());
          case 3:
          case 5:
            return new Counter32(((Long)object).longValue());
          case 11:
            return new TimeTicks(((Long)object).longValue());
          default:
            return new Gauge32(((Long)object).longValue());
        }
      } else if (object instanceof BigDecimal) {
        // The BigDecimal is narrowed with longValue, which drops any fraction before building the
        // Counter64.
        return new Counter64(((BigDecimal)object).longValue());
      } else if (object instanceof String) {
        String s = (String)object;
        // Strings for enumerated syntaxes are handled before any display hint is looked at. For
        // code 12 syntax, text containing '{' is resolved as named bits through getBitsEnum, and
        // other text is parsed as a bit string.
        if (effectiveSyntax.hasEnums()) {
          if (effectiveSyntax.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
            if (s.indexOf('{') >= 0) {
              byte[] v = effectiveSyntax.getBitsEnum(s);
              if (v != null) {
                return new OctetString(v);
              } else return null;
            } else {
              return new OctetString(fromBinaryString(s));
            }
          }
          if (!s.isEmpty()) {
            // A leading decimal digit means the text is a number; otherwise it is looked up as an
            // enum label, and no match returns null.
            if (Character.getType(s.charAt(0)) == Character.DECIMAL_DIGIT_NUMBER) {
              return new Integer32(Integer.parseInt(s));
            }
            int i = effectiveSyntax.getEnumValue(s);
            if (i != Integer.MIN_VALUE) {
              return new Integer32(i);
            }
          }
          return null;
        } else if ((getDisplayHint() != null) && (smiSyntax != 2)) {
          switch (smiSyntax) {
            case 0:
            case 8:
              Long l =  scanLong(getDisplayHint(), s);
              if (l == null) return null;
              return new Integer32(l.intValue());
            case 3:
            case 5:
              l = scanLong(getDisplayHint(), s);
              if (l == null) return null;
              return new Counter32(l);
            case 4:
            case 7:
            case 13:
              l = scanLong(getDisplayHint(), s);
              if (l == null) return null;
              return new Gauge32(l);
            case 1:
            case 10:
            case 12:
              return scanString(getDisplayHint(), s);
            case 6:
              l = scanLong(getDisplayHint(), s);
              if (l == null) return null;
              return new Counter64(l);
            default:
              return null;
          }
        } else {
          // Without hints or enums the text is expected in the form toNative produces, for example
          // colon-separated hex for octet strings and dotted numbers for addresses.
          switch (smiSyntax) {
            case 0:
            case 8:
              return new Integer32(Integer.parseInt(object.toString()));
            case 3:
            case 5:
              return new Counter32(Long.parseLong(object.toString()));
            case 4:
            case 7:
              return new Gauge32(Long.parseLong(object.toString()));
            case 1:
              return fromHexString(s);
            case 12:
              return fromBinaryString(s);
            case 10:
              Opaque os = new Opaque();
              OctetString oss = fromHexString(s);
              if (oss == null) return null;
              os.setValue(oss.getValue());
              return os;
            case 11:
              TimeTicks t = new TimeTicks();
              // TimeTicks parses the text itself through its setValue(String) method.
              t.setValue(object.toString());
              return t;
            case 2:
              return new OID(s);
            case 9:
              ObjectID id = new ObjectID(s);
              try {
                if (!(id.isValid() && (id.size() == 4) && (id.getSubIDAsLong(0) <= 255L) &&
                  (id.getSubIDAsLong(1) <= 255L) &&
                  (id.getSubIDAsLong(2) <= 255L) &&
                  (id.getSubIDAsLong(3) <= 255L))) {
                  return null;
                }
              } catch (ObjectIDFormatException ex) {
                // A malformed sub-identifier leaves the switch and reaches the null return after
                // the if chain.
                break;
              }
              return new IpAddress(id.asByteArray());
            default:
              return null;
          }
        }
      } else if (object instanceof ComparableIpAddress) {
        return new IpAddress(object.toString());
      } else if (object instanceof ObjectID) {
        if (smiSyntax == 9) {
          return new IpAddress(object.toString());
        }
        else {
          return new OID(object.toString());
        }
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Formats a long integer value according to the specified display hint.
   *
   * @param value
   *    a long value.
   * @param displayHint
   *    a valid display hint (see RFC 2579 for the definition).
   * @return
   *    the formatted value as a String for integer values. Only very simple
   *    display hints are supported by this method which do not support
   *    repetitions or any text constants and only support one format
   *    specification.
   */
  public static String formatLong(Long value, String displayHint) {
    // Only the first hint character selects the radix; characters other than b, d, o and x, or an
    // empty hint, give null.
    if ((displayHint == null) || (displayHint.isEmpty())) return null;
    String s = null;
    char c = displayHint.charAt(0);
    switch (c) {
      case 'b':
        s = Long.toBinaryString(value);
        break;
      case 'd':
        // For a hint such as "d-2", dec is the number of implied decimal places; plain "d" keeps
        // dec at -1 and prints the number unchanged.
        int dec = -1;
        if (displayHint.length() > 2) {
          if (displayHint.charAt(1) == '-') {
            dec = Integer.parseInt(displayHint.substring(2));
          }
        }
        s = value.toString();
        if (dec > 0) {
          String sign = "";
          if (s.startsWith("-")) {
            sign = "-";
            s = s.substring(1);
          }
          // Example with dec 2: 12345 gives pos 3 and "123.45"; 5 gives pos -1, one padding zero
          // and "0.05"; -5 keeps its sign in front and gives "-0.05".
          int pos = s.length() - dec;
          if (pos <= 0) {
            StringBuffer zeros = new StringBuffer("0.");
            for (int z = pos; z < 0; z++) {
              zeros.append('0');
            }
            s = sign + zeros + s;
          }
          else {
            s = sign + s.substring(0,pos)+"."+s.substring(pos);
          }
        }
        break;
      case 'o':
        s = Long.toOctalString(value);
        break;
      case 'x':
        s = Long.toHexString(value);
        break;
    }
    return s;
  }

  public static String formatString(OctetString value, String displayHint) {
    if (displayHint == null) return value.toString();
    OctetString output = new OctetString();
    int pd=0;
    int pv=0;
    while ((pv < value.length()) && (pd < displayHint.length())) {
      // assume 1
      int repetition=1;
      Character sep = null;
      Character repTerm=null;
      // A leading '*' takes the repeat count from the next value byte, read as unsigned 0 to 255.
      if (displayHint.charAt(pd) == '*') {
        pd++;
        repetition = 0xff & value.get(pv++);
      }
      int end = pd;
      while ((end < displayHint.length()) && Character.isDigit(displayHint.charAt(end))) {
        end++;
      }
      // A hint position with no byte count, or a count running to the end of the hint with no
      // format letter, aborts formatting and returns the plain string form of the value.
      if (end == pd) return value.toString();
      String str = null;
      if (end >= displayHint.length()) return value.toString();
      str = displayHint.substring(pd, end);
      // The byte count is capped at 65535.
      int n = Math.min(Integer.parseInt(str), 0xFFFF);
      pd = end;
      char mode = displayHint.charAt(pd++);
      // check if there is a separator
      if ((pd < displayHint.length()) && (!Character.isDigit(displayHint.charAt(pd))) &&
        (displayHint.charAt(pd) != '*')) {
        sep = displayHint.charAt(pd);
        pd++;
        if ((pd < displayHint.length()) && (!Character.isDigit(displayHint.charAt(pd))) &&
          (displayHint.charAt(pd) != '*')) {
          repTerm = displayHint.charAt(pd);
          pd++;
        }
      }
      for (int k = 0; k < repetition; k++) {
        // The last group is cut short to the bytes that remain, so a 3-byte value under "2x" ends
        // with a 1-byte group.
        if (pv + n >= value.length()) {
          n = value.length() - pv;
        }
        if ((n <= 0) || (pv >= value.length())) break;
        byte[] val = new byte[n];
        for (int z = 0; z < n; z++) {
          val[z] = value.get(pv + z);
        }
        pv += n;
        if ((mode == 'a') || (mode == 't')) {
          output.append(val);
        } else {
          // Non-text groups are read as a big-endian unsigned number, so bytes 0x01, 0x02 under
          // "2d" give 258.
          long l = 0;
          int len = val.length;
          for (byte v : val) {
            l = (long) ((l * 256) + (0xFF & v));
          }
          switch (mode) {
            case 'b':
              output.append(Long.toBinaryString(l));
              break;
            case 'd':
              output.append(Long.toString(l));
              break;
            case 'o':
              output.append(Long.toOctalString(l));
              break;
            case 'x':
              // Hex output is left-padded to two digits per byte, so byte 0x0A under "1x" gives
              // "0a" rather than "a".
              String h = Long.toHexString(l);
              int expectedLen = len * 2;
              while (h.length() < expectedLen) {
                h = "0" + h;
              }
              output.append(h);
              break;
          }
        }
        // The separator is skipped after the final value byte, so no trailing '.' appears.
        if ((sep != null) && (pv < value.length())) {
          output.append((byte) sep.charValue());
        }
        if ((k + 1 < repetition) && (repTerm != null)) {
          output.append((byte) repTerm.charValue());
        }
        if (pd >= displayHint.length()) {
          pd = 0;
        }
      }
    }
    return new String(output.getValue());
  }

  /**
   * Inverts formatString: each format step reads a byte count, a letter and optional separator,
   * scans matching characters from the value and writes the number as that many big-endian bytes.
   * A count of 2 with value 258 writes 0x01, 0x02.
   */
  public static OctetString scanString(String format,String value) {
    if (format == null) {
      return new OctetString(value);
    }
    int i = 0;
    int fmt = 0;

    int last = 0;
    boolean have_pfx = false;
    int pfx = 0;
    boolean valid = false;
    int vv = 0;
    if (value == null) return null;
    OctetString out = new OctetString();
    while ((fmt < format.length()) && (i < value.length())) {
      last = fmt;
      have_pfx = false;
      for (pfx = 0; (fmt < format.length()) && (Character.isDigit(format.charAt(fmt))); fmt++) {
        pfx = pfx * 10 + format.charAt(fmt) - '0';
        have_pfx = true;
      }
      if (!have_pfx) pfx = 1;
      valid = false;
      switch (format.charAt(fmt)) {
        case 'a':
        case 't':
          // Text steps copy up to pfx characters and add no number bytes, since valid stays false
          // for them.
          if (pfx < value.length()-i) {
            out.append(value.substring(i,i+pfx).getBytes());
            i+=pfx;
          }
          else {
            out.append(value.substring(i).getBytes());
            i = value.length();
          }
          break;
        case 'b':
          int start = i;
          while ((i < value.length()) && ((value.charAt(i) == '0') ||
                 (value.charAt(i) == '1'))) {
            i++;
          }
          try {
            vv = Integer.parseInt(value.substring(start,i),2);
            valid = true;
          }
          catch(NumberFormatException nfe) {
            valid = false;
          }
          break;
        case 'd':
          start = i;
          while ((i < value.length()) && Character.isDigit(value.charAt(i))) {
            i++;
          }
          try {
            vv = Integer.parseInt(value.substring(start,i),10);
            valid = true;
          }
          catch (NumberFormatException nfe) {
            valid = false;
          }
          break;
        case 'o':
          start = i;
          while ((i < value.length()) && (value.charAt(i) >= '0' && value.charAt(i)  <= '7')) {
            i++;
          }
          try {
            vv = Integer.parseInt(value.substring(start,i),8);
            valid = true;
          }
          catch (NumberFormatException nfe) {
            valid = false;
          }
          break;
        case 'x':
          start = i;
          while ((i < value.length()) && ((value.charAt(i) >= '0' && value.charAt(i) <= '9') ||
                                            (value.charAt(i) >= 'A' && value.charAt(i) <= 'F') ||
                                            (value.charAt(i) >= 'a' && value.charAt(i) <= 'f'))) {
            i++;
          }
          try {
            vv = Integer.parseInt(value.substring(start, i),16);
            valid = true;
          } catch (NumberFormatException nfe) {
            valid = false;
          }
          break;
        default:
          return null;
      }
      fmt++;
      if (valid) {
        while (pfx > 0) {
          // Writes the most significant of the requested bytes first; bytes beyond the low four
          // are taken from shifts wider than an int and are not meaningful.
          byte c = (byte)((vv >> ((pfx-1) *8)) & 0xFF);
          out.append(c);
          pfx--;
        }
      }
      // A non-digit, non-'*' character after the letter is treated as a separator: it is skipped
      // in the format, and one non-digit character is skipped in the value.
      if (fmt < format.length() && format.charAt(fmt) != '*') {
        if (!Character.isDigit(format.charAt(fmt))) fmt++;
        if (i < value.length() && !Character.isDigit(value.charAt(i))) i++;
      }
      if ((fmt >= format.length()) && (i < value.length())) {
        if (valid) {
          fmt = last;
        } else {
          return null;
        }
      }
    }
    return out;
  }

  /**
   * Inverts formatLong for hints of a single letter b, o or x, or d with an optional "-n" decimal
   * count; any other hint shape returns null. Parsing errors in the plain radix cases are thrown
   * as NumberFormatException.
   */
  public static Long scanLong(String format, String value) throws NumberFormatException {
    if (format == null) {
      return Long.valueOf(value);
    }
    Long out = null;
    long l = 0;
    int v = 0;
    int dpt = 0;
    int i = 0;
    boolean sign = false;

    if ((format.isEmpty()) || (value == null) || (value.isEmpty())) {
      return null;
    }
    switch (format.charAt(0)) {
      case 'b':
        if (format.length() > 1) break;
        out = Long.parseLong(value, 2);
        break;
      case 'd':
        if (format.length() == 1) {
          out = Long.valueOf(value);
          break;
        }
        if (format.charAt(1) == '-') {
          if (Character.isDigit(format.charAt(2))) {
            dpt = 0;
            // Reads the digits after "d-" into dpt; any character left after them makes the hint
            // unsupported.
            for (i = 0; (i + 2 < format.length()) && (Character.isDigit(format.charAt(2 + i))); i++) {
              dpt = dpt * 10 + (format.charAt(2 + i) - '0');
            }
          }
          if (2 + i < format.length()) {
            break;
          }
          if (value.charAt(0) == '-') {
            sign = true;
            v++;
          }
          // use a fixed decimal point
          int frac = -1;
          l = 0;
          // Digits are gathered into one long and frac counts the digits after the decimal point;
          // a second '.' or any other character stops the loop and leaves the result null.
          while ((v < value.length()) &&
                 ((Character.isDigit(value.charAt(v))) || (value.charAt(v) == '.'))) {
            if (value.charAt(v) == '.') {
              if (frac >= 0) break;
              else frac = 0;
            } else {
              l = l * 10 + (value.charAt(v) - '0');
              if (frac >= 0) frac++;
            }
            v++;
          }
          if (v >= value.length()) {
            if (frac < 0) frac = 0;
            // The value is scaled to exactly dpt decimals: with "d-2", "1.5" becomes 150, "-3"
            // becomes -300 and "1.234" is truncated to 123.
            while (frac < dpt) {
              l *= 10;
              frac++;
            }
            while (frac > dpt) {
              l /= 10;
              frac--;
            }
            out = (sign) ? -1 * l : l;
          }
          break;
        } else break;
      case 'o':
        if (format.length() > 1) break;
        out = Long.parseLong(value, 8);
        break;
      case 'x':
        if (format.length() > 1) break;
        out = Long.parseLong(value, 16);
        break;
    }
    return out;
  }

  /**
   * Converts a hex string into an <code>OctetString</code> by interpreting
   * the string as a set of hexadecimal bytes. The default delimiter between
   * bytes is ':' for chars without a delimiter. Additionally, a space character
   * is also supported as delimiter.
   *
   * @param hexString
   *    the string in hexadecimal format.
   * @return
   *    an OctetString instance or <code>null</code> if the string is not a valid
   *    hexadecimal representation of a byte string.
   */
  public static OctetString fromHexString(String hexString) {
    try {
      // An odd length counts as delimited, so such text is tokenized and not read as byte pairs;
      // "0a1b" is read as pairs 0x0a, 0x1b, while "abc" becomes one token above 255 and yields
      // null.
      boolean deliFound = (hexString.length()%2 == 1);
      for (int i=0; i<hexString.length(); i++) {
        char c = hexString.charAt(i);
        switch (c) {
          case '"':
          case ' ':
          case ':':
            deliFound = true;
            break;
        }
      }
      OctetString val = new OctetString();
      if (!deliFound) {
        for (int i=0; i< hexString.length(); i+=2) {
          String t = hexString.substring(i,i+2);
          int iv = Integer.valueOf(t,16);
          if ((iv < 0) || (iv > 255)) {
            return null;
          }
          byte c = (byte)(iv & 0xFF);
          val.append(c);
        }
        return val;
      }
      boolean escaped = false;
      // Delimiters are returned as tokens so that quotes can be seen; an opening quote appends the
      // single token after it as literal characters and the closing quote toggles back.
      StringTokenizer st = new StringTokenizer(hexString," :\"", true);
      while (st.hasMoreTokens()) {
        String t = st.nextToken();
        if (t.equals("\"")) {
          escaped= !escaped;
          if (escaped && (st.hasMoreTokens())) {
            val.append(st.nextToken());
          }
          continue;
        }
        if (t.equals(" ") || (t.equals(":"))) {
          continue;
        }
        int iv = Integer.valueOf(t,16);
        if ((iv < 0) || (iv > 255)) {
          return null;
        }
        byte c = (byte)(iv & 0xFF);
        val.append(c);
      }
      return val;
    }
    catch (Exception ex) {
      return null;
    }
  }

  public MIBSyntax getEffectiveSyntax() {
    return effectiveSyntax;
  }

  /**
   * Uses the first argument's natural ordering; a non-Comparable first argument or a failed
   * comparison, such as mismatched types, counts as equal.
   */
  public int compare(Object a, Object b) {
    try {
      if (!(a instanceof Comparable)) return 0;
      return ((Comparable)a).compareTo(b);
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Parses a literal string usually used in MIB modules.
   *
   * @param value
   *    a MIB string constant.
   * @return
   *    the long value of the string.
   * @throws NumberFormatException
   *    if value is not a valid constant.
   */
  public static long parseLongConstant(String value) throws NumberFormatException {
    return SMI.parseLongConstant(value);
  }

  /**
   * Parses a literal string usually used in MIB modules.
   *
   * @param value
   *    a MIB string constant.
   * @return
   *    the string value.
   * @throws NumberFormatException
   *    if value is not a valid constant.
   */
  public static OctetString parseStringConstant(String value) throws NumberFormatException {
    // Quoted text yields its characters between the first pair of double quotes; "'...'h",
    // "'...'o" and "'...'b" literals are cut into fixed groups of 2, 4 or 8 digits, so "'0A1B'h"
    // yields bytes 0x0A, 0x1B.
    int radix = 10;
    int step = 3;
    if (value.startsWith("\"")) {
      StringTokenizer st = new StringTokenizer(value, "\"");
      if (!st.hasMoreTokens()) return new OctetString();
      return new OctetString(st.nextToken());
    } else if (value.startsWith("'")) {
      if (value.endsWith("h") || value.endsWith("H")) {
        radix = 16;
        step = 2;
      }
      if (value.endsWith("o") || value.endsWith("O")) {
        radix = 8;
        step = 4;
      }
      if (value.endsWith("b") || value.endsWith("B")) {
        radix = 2;
        step = 8;
      }
      StringTokenizer st = new StringTokenizer(value, "'");
      if (!st.hasMoreTokens()) throw new NumberFormatException("String must be enclosed in '.");
      String s = st.nextToken();
      if (s.isEmpty()) return new OctetString();
      try {
        OctetString buf = new OctetString();
        for (int i=0; i<s.length(); i+=step) {
          // If the digit count is not a multiple of the group size, the last substring runs past
          // the end and the caught exception yields an empty OctetString.
          byte c = (byte)Integer.parseInt(s.substring(i,i+step),radix);
          buf.append(c);
        }
        return buf;
      }
      catch (StringIndexOutOfBoundsException siobe) {
        return new OctetString();
      }
    } else {
      return new OctetString(value);
    }
  }

  /**
   * Builds the MIB default value of the object type as a Variable of the given syntax, returning
   * null when there is no default or a numeric constant cannot be parsed.
   */
  public static Variable getDefaultValue(MIBRepository rep, MIBObjectType ot, MIBSyntax syn) {
    try {
      if (!ot.hasDefaultValue()) {
        return null;
      }
      String defValue = ot.getDefaultValue();
      if (syn.hasEnums()) {
        // Enumerated integers resolve the default label through the syntax and parse the result as
        // a constant, while code 12 syntaxes turn a set of bit names into bytes; an unknown label
        // gives null.
        if (!syn.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
          String en = syn.getEnum(defValue);
          if (en == null) {
            return null;
          }
          return new Integer32((int)parseLongConstant(en));
        } else {
          byte[] b= syn.getBitsEnum(defValue);
          if (b == null) {
            return null;
          }
          return new OctetString(b);
        }
      } else if (syn.getSyntax().equals("INTEGER") || syn.getSyntax().equals("Integer32")) {
        return new Integer32((int)parseLongConstant(defValue));
      } else if (syn.getSyntax().equals("Counter") || syn.getSyntax().equals("Counter32")) {
        return new Counter32(parseLongConstant(defValue));
      } else if (syn.getSyntax().equals("UInteger32") || syn.getSyntax().equals("Unsigned32") ||
              syn.getSyntax().equals("Gauge") || syn.getSyntax().equals("Gauge32")) {
        return new Gauge32(parseLongConstant(defValue));
      } else if (syn.getSyntax().equals("Counter64")) {
        return new Counter64(parseLongConstant(defValue));
      } else if (syn.getSyntax().equals("TimeTicks")) {
        return new TimeTicks(parseLongConstant(defValue));
      } else if (syn.getSyntax().equals("IpAddress") || syn.getSyntax().equals("NetworkAddress")) {
        IpAddress ipAddress = new IpAddress();
        try {
          // A malformed address literal leaves the IpAddress at its initial value rather than
          // failing the default.
          ipAddress.setAddress(parseStringConstant(defValue).getValue());
        } catch (Exception e) {
          // ignore
        }
        return ipAddress;
      } else if (syn.getSyntax().equals("Opaque")) {
        Opaque opaque = new Opaque();
        opaque.setValue(parseStringConstant(defValue));
        return opaque;
      } else if (syn.getSyntax().startsWith("OCTET STRING")) {
        return parseStringConstant(defValue);
      } else if (syn.getSyntax().equals("OBJECT-IDENTITY") ||
        syn.getSyntax().equals("OBJECT IDENTIFIER")) {
        // A braced value such as "{ iso 3 6 }" is joined with dots into "iso.3.6"; other text is
        // tried as a numeric OID, then as a name in the repository, and falls back to an empty
        // OID.
        if (defValue.indexOf('{') >= 0) {
          StringTokenizer st = new StringTokenizer(defValue, "{ }");
          StringBuilder buf = new StringBuilder();
          while (st.hasMoreTokens()) {
            buf.append(st.nextToken());
            if (st.hasMoreTokens()) {
              buf.append('.');
            }
          }
          return new OID(buf.toString());
        } else {
          ObjectID id = new ObjectID(defValue);
          if (id.isValid()) {
            return new OID(id.toString());
          }
          id = rep.getObjectID(defValue);
          if (id != null) {
            return new OID(id.toString());
          }
          return new OID();
        }
      } else {
        return new OctetString(defValue);
      }
    } catch (NumberFormatException nfe) {
      return null;
    }
  }

  public int getSMISyntax() {
    return smiSyntax;
  }

  /**
   * Returns a zero or empty value of the Java type that fromNative maps to this syntax code, such
   * as Long for counter and gauge codes or BigDecimal for code 6.
   */
  public Object getNativeExample() {
    switch(smiSyntax) {
      case 0:
      case 8:
        return Integer.valueOf(0);
      case 3:
      case 4:
      case 5:
      case 7:
      case 11:
      case 13:
        return Long.valueOf(0);
      case 6:
        return new BigDecimal(0);
      case 1:
      case 10:
      case 12:
        return "";
      case 2:
        return new ObjectID("0.0");
      case 9:
        return new ComparableIpAddress("0.0.0.0");
      default:
        return "";
    }
  }

  public boolean isNumber() {
    switch(smiSyntax) {
      case 0:
      case 8:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 11:
      case 13:
        return true;
      case 1:
      case 10:
      case 12:
      case 2:
      case 9:
      default:
        return false;
    }
  }

  /**
   * Codes not listed here accept any SNMP tag, while code 14 accepts only SYNTAX_NULL.
   */
  public boolean isSyntaxCompatible(int snmpSyntax) {
    switch (smiSyntax) {
      case 0:
      case 8:
        return (snmpSyntax == SMIConstants.SYNTAX_INTEGER);
      case 3:
      case 5:
        return (snmpSyntax == SMIConstants.SYNTAX_COUNTER32);
      case 6:
        return (snmpSyntax == SMIConstants.SYNTAX_COUNTER64);
      case 4:
      case 7:
      case 13:
        return (snmpSyntax == SMIConstants.SYNTAX_GAUGE32);
      case 11:
        return (snmpSyntax == SMIConstants.SYNTAX_TIMETICKS);
      case 1:
        return (snmpSyntax == SMIConstants.SYNTAX_OCTET_STRING);
      case 10:
        return (snmpSyntax == SMIConstants.SYNTAX_OPAQUE);
      case 12:
        return (snmpSyntax == SMIConstants.SYNTAX_OCTET_STRING);
      case 2:
        return (snmpSyntax == SMIConstants.SYNTAX_OBJECT_IDENTIFIER);
      case 9:
        return (snmpSyntax == SMIConstants.SYNTAX_IPADDRESS);
      case 14:
        return (snmpSyntax == SMIConstants.SYNTAX_NULL);
      default:
        return true;
    }
  }

  /**
   * Names the three SNMPv2 exception tags; any other tag gives null.
   */
  public static String getExceptionString(int snmpSyntax) {
    switch (snmpSyntax) {
      case SMIConstants.EXCEPTION_NO_SUCH_OBJECT:
        return "noSuchObject";
      case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE:
        return "noSuchInstance";
      case SMIConstants.EXCEPTION_END_OF_MIB_VIEW:
        return "endOfMibView";
      default:
        return null;
    }
  }

  public boolean isWritable() {
    if (ot != null) {
      return SMI.isWritable(ot.getAccess());
    }
    return false;
  }

  /**
   * Returns index text, value text and object OID text for a varbind, after the repository splits
   * its OID into object and instance parts. Index text is filled only for columnar objects whose
   * table parent is found, and stays null for scalars; an unsplittable OID yields null.
   */
  public static String[] toString(MIBRepository rep, VariableBinding vb, ValueConverter vc, Object nativeValue) {
    String[] result = new String[3];
    ObjectID id = new ObjectID(vb.getOid().getValue());
    OrderedMapEntry p = null;
    try {
      p = rep.getSplittedObjectID(id);
      if (p == null) return null;
      ObjectID obj = (ObjectID)p.getKey();
      ObjectID ins = (ObjectID)p.getValue();
      if ((obj != null) && (ins != null)) {
        // A supplied converter supplies the object type, so the repository lookup is skipped;
        // without one, a converter is built from the object's effective syntax.
        MIBObject mobj = (vc != null) ? vc.getObjectType() : rep.getObject(obj);
        if (mobj instanceof MIBObjectType) {
          MIBObjectType ot = (MIBObjectType)mobj;
          if (ot.isColumnarObject()) {
            MIBObjectType table = (MIBObjectType)rep.getParent(ot);
            if (table != null) {
              if (vc == null) {
                MIBTextualConvention tc = rep.getEffectiveSyntax(ot.getSyntax());
                vc = new ValueConverter(ot, tc.getSyntax(), tc.getDisplayHint());
              }
              IndexStruct[] indexStruct = table.getIndexPart().getIndexStruct(rep);
              ObjectID[] index = rep.getIndexObjectIDs(ins, indexStruct);
              ValueConverter[] indexVCs = IndexConverter.getIndexValueConverter(rep, table);
              result[0] = IndexConverter.getIndexString(indexVCs, indexStruct, index);
              result[1] = ""+vc.toNative(vb.getVariable());
              result[2] = ot.getOid().toString();
            }
          }
          else if (ot.isScalar()) {
            result[0] = null;
            MIBTextualConvention tc = rep.getEffectiveSyntax(ot.getSyntax());
            if (vc == null) {
              vc = new ValueConverter(ot, tc.getSyntax(), tc.getDisplayHint());
            }
            // A precomputed native value is used only for scalars; columnar values are always
            // converted again from the varbind.
            if (nativeValue == null) {
              result[1] = ""+vc.toNative(vb.getVariable());
            }
            else {
              result[1] = ""+nativeValue;
            }
            result[2] = ot.getOid().toString();
          }
        }
      }
      return result;
    }
    catch (ObjectIDFormatException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Resolves the object's syntax through the repository to its underlying syntax and display hint
   * before building the converter.
   */
  public static ValueConverter create(MIBObjectType ot, MIBRepository rep) {
    MIBTextualConvention tc = rep.getEffectiveSyntax(ot.getSyntax());
    return new ValueConverter(ot, tc.getSyntax(), tc.getDisplayHint());
  }

  /**
   * The override display hint is not included in this text.
   */
  public String toString() {
    return "ValueConverter{objectType="+
           ot+
           ",effectiveSyntax="+
           effectiveSyntax+",displayHint="+
           displayHint+",smiSyntax="+
           smiSyntax+"}";
  }
}
