/*
 * Converts SNMP4J Variable values to display strings or native Java objects and back, driven by an
 * integer syntax code, an optional MIB effective syntax with enum or BITS labels, and a
 * DISPLAY-HINT. A converter is built from an object type and its effective syntax, from a Variable
 * class, or from a bare syntax code. The code stored in smiSyntax then picks the branch in
 * toNative, fromString, fromNative and the helper predicates. toNative applies formatLong or
 * formatString when a hint is present, while fromString and fromNative go the other way through
 * scanLong, scanString, fromHexString and fromBinaryString. getDisplayHint lets an override hint
 * replace the MIB hint in both directions, and static helpers build default values from MIB
 * constants and render a VariableBinding as index, value and OID text through a MIBRepository.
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
 * The ValueConverter helps to convert a Variable to a String and
 * native Java object based on syntax information and display hints.
 */
public class ValueConverter
    implements Serializable, Comparator {

  public static final long serialVersionUID = -9073989472934609617L;

  /**
   * Object type this converter serves; it stays null for the Class and int constructors, and
   * isWritable then returns false.
   */
  protected MIBObjectType ot;
  /**
   * Syntax whose enum and BITS labels are consulted by toNative, fromString and fromNative; the
   * int constructor builds it from SMI.SMI_SYNTAX.
   */
  protected MIBSyntax effectiveSyntax;
  /**
   * Hint taken from the MIB; getDisplayHint prefers overrideDisplayHint over it.
   */
  protected String displayHint;
  protected String overrideDisplayHint;
  /**
   * Syntax code that drives every switch in this class, -1 until a constructor sets it;
   * getSnmpSyntax shows how each code maps to an SNMP4J type, e.g. 0 and 8 to SYNTAX_INTEGER.
   */
  protected int smiSyntax = -1;

  /**
   * Creates a <code>ValueConverter</code> object by cloning
   * <code>vconv</code>.
   */
  public ValueConverter(ValueConverter vconv) {
    // Copies field references only, so the object type and syntax instances are shared with vconv
    // rather than duplicated.
    this.ot = vconv.ot;
    this.effectiveSyntax = vconv.effectiveSyntax;
    this.displayHint = vconv.displayHint;
    this.smiSyntax = vconv.smiSyntax;
    this.overrideDisplayHint = vconv.overrideDisplayHint;
  }

  /**
   * Creates a <code>ValueConverter</code> object for the specified
   * object type.
   *
   * @param type              the object type for that this converter shall be used.
   * @param displayHint       the display hint.
   */
  public ValueConverter(MIBObjectType type, MIBSyntax effectiveSyntax,
                        String displayHint) {

    this.ot = type;
    this.effectiveSyntax = effectiveSyntax;

    // A null hint stays null, so toNative and fromNative use their hint-free branches for this
    // converter unless an override is set.
    if (displayHint != null) {
      displayHint = MIBObject.getUnquotedString(displayHint);
    }

    this.displayHint = displayHint;
    // A negative result from SMI.smiSyntax falls back to code 11, which getSnmpSyntax maps to
    // SYNTAX_TIMETICKS.
    smiSyntax = SMI.smiSyntax(effectiveSyntax.getSyntax());
    if (smiSyntax < 0) {
      smiSyntax = 11;
    }
  }


  /**
   * Creates a <code>ValueConverter</code> object for Variables of type
   * <code>snmpClass</code>
   *
   * @param snmpClass    the class of the Variables to convert.
   */
  public ValueConverter(Class snmpClass) {
    // Maps the SNMP4J class to a syntax code through nested conditionals; any class not listed,
    // such as Opaque, gets code 14, which isSyntaxCompatible matches only to SYNTAX_NULL.
    this(snmpClass.equals(Integer32.class) ? 0 :
        (snmpClass.equals(Counter32.class) ? 3 :
            (snmpClass.equals(Counter64.class) ? 6 :
                (snmpClass.equals(OctetString.class) ? 1 :
                    (snmpClass.equals(OID.class) ? 2 :
                        (snmpClass.equals(IpAddress.class) ? 9 :
                            (snmpClass.equals(Gauge32.class) ? 4 :
                                (snmpClass.equals(TimeTicks.class) ? 11 :
                                    14))))))));
  }

  /**
   * Creates a new <code>ValueConverter</code> object that converts
   * values into <code>String</code>s or native Java data types.
   */
  public ValueConverter(int smiSyntax) {
    this.smiSyntax = smiSyntax;
    this.displayHint = null;
    // smiSyntax indexes SMI.SMI_SYNTAX directly, so a code outside that array throws
    // ArrayIndexOutOfBoundsException here.
    this.effectiveSyntax = new MIBSyntax(SMI.SMI_SYNTAX[smiSyntax], 0);
    this.ot = null;
  }

  /**
   * Maps an SMIConstants syntax to a syntax code; syntaxes not listed, such as Opaque or NULL,
   * give 14.
   */
  public static int getSmiSyntax(int snmpSyntax) {
    switch (snmpSyntax) {
      case SMIConstants.SYNTAX_INTEGER:
        return 0;
      case SMIConstants.SYNTAX_COUNTER32:
        return 3;
      case SMIConstants.SYNTAX_COUNTER64:
        return 6;
      case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
        return 2;
      case SMIConstants.SYNTAX_OCTET_STRING:
        return 1;
      case SMIConstants.SYNTAX_TIMETICKS:
        return 11;
      case SMIConstants.SYNTAX_IPADDRESS:
        return 9;
      case SMIConstants.SYNTAX_GAUGE32:
        return 7;
    }
    return 14;
  }

  /**
   * Goes the other way from getSmiSyntax, but several codes collapse onto one SNMP4J syntax (3 and
   * 5 to Counter32; 4, 7 and 13 to Gauge32), so the mapping is not one-to-one, and any unlisted
   * code, such as 14 or -1, gives SYNTAX_NULL.
   */
  public static int getSnmpSyntax(int smiSyntax) {
    switch (smiSyntax) {
      case 0:
      case 8:
        return SMIConstants.SYNTAX_INTEGER;
      case 3:
      case 5:
        return SMIConstants.SYNTAX_COUNTER32;
      case 6:
        return SMIConstants.SYNTAX_COUNTER64;
      case 2:
        return SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
      case 1:
        return SMIConstants.SYNTAX_OCTET_STRING;
      case 11:
        return SMIConstants.SYNTAX_TIMETICKS;
      case 4:
      case 7:
      case 13:
        return SMIConstants.SYNTAX_GAUGE32;
      case 9:
      case 15:
        return SMIConstants.SYNTAX_IPADDRESS;
      case 10:
        return SMIConstants.SYNTAX_OPAQUE;
      case 12:
        return SMIConstants.SYNTAX_OCTET_STRING;
    }
    return SMIConstants.SYNTAX_NULL;
  }

  /**
   * Replacing the object type changes isWritable but leaves the syntax code and hint as they were.
   */
  public void setObjectType(MIBObjectType objectType) {
    this.ot = objectType;
  }

  public MIBObjectType getObjectType() {
    return ot;
  }

  /**
   * Every conversion path calls this rather than reading displayHint, so a non-null override
   * changes both formatting and parsing.
   */
  public String getDisplayHint() {
    if (overrideDisplayHint != null) {
      return overrideDisplayHint;
    } else {
      return displayHint;
    }
  }

  /**
   * Returns the MIB hint even while an override is set.
   */
  public String getNativeDisplayHint() {
    return displayHint;
  }

  public String getOverrideDisplayHint() {
    return overrideDisplayHint;
  }

  /**
   * Passing null removes the override and brings the MIB hint back into effect.
   */
  public void setOverrideDisplayHint(String dh) {
    this.overrideDisplayHint = dh;
  }

  /**
   * Unlike the constructor, stores the hint as given, without passing it through
   * getUnquotedString.
   */
  public void setDisplayHint(String displayHint) {
    this.displayHint = displayHint;
  }

  /**
   * Does not recompute smiSyntax, so the code chosen at construction keeps driving the switches
   * while enum lookups use the new syntax.
   */
  public void setEffectiveSyntax(MIBSyntax effectiveSyntax) {
    this.effectiveSyntax = effectiveSyntax;
  }

  public Object toNative(Variable var) {
    return toNative(var, false);
  }

  /**
   * With a hint, only OctetString, Integer32, UnsignedInteger32 and Counter64 are formatted, and
   * anything else, such as an IpAddress, reaches the final return null. Counter32, Gauge32 and
   * TimeTicks extend UnsignedInteger32 in SNMP4J and take that branch. labels only matters on the
   * hint-free path.
   */
  public Object toNative(Variable var, boolean labels) {

    if (getDisplayHint() != null) {
      if (var instanceof OctetString) {
        return formatString((OctetString) var, getDisplayHint());
      } else if (var instanceof Integer32) {
        // Integer32 values are widened to long so formatLong treats all integer types alike;
        // formatLong returns null for an unknown hint letter, and that null is passed on.
        return formatLong((long) ((Integer32) var).getValue(),
            getDisplayHint());
      } else if (var instanceof UnsignedInteger32) {
        return formatLong(((UnsignedInteger32) var).getValue(),
            getDisplayHint());
      } else if (var instanceof Counter64) {
        return formatLong(((Counter64) var).getValue(), getDisplayHint());
      }
    } else {
      if (var instanceof Integer32) {
        if (labels) {
          // The enum label is looked up only when labels is true; otherwise, or when no label
          // matches, the plain Integer is returned, e.g. 3 with no matching enum gives Integer 3.
          if (getEffectiveSyntax().hasEnums()) {
            MIBEnum enm = getEffectiveSyntax().getEnum(((Integer32) var).getValue());
            if (enm != null) {
              return enm.toString();
            }
          }
        }
        return ((Integer32) var).getValue();
      }
      if (var instanceof UnsignedInteger32) {
        // Comes back as a Long, because UnsignedInteger32 keeps its 32-bit unsigned value in a
        // long.
        return ((UnsignedInteger32) var).getValue();
      }
      if (var instanceof OctetString) {
        // BITS
        if (smiSyntax == 12) {
          return toBinaryString((OctetString) var);
        }
        // Other octet strings come back as hex text, which fromHexString can parse again for code
        // 1.
        return ((OctetString) var).toHexString();
      }
      if (var instanceof Counter64) {
        // Counter64 text becomes a BigDecimal, the same type fromNative accepts for building a
        // Counter64.
        return new BigDecimal(new BigInteger(var.toString()));
      }
      if (var instanceof IpAddress) {
        // IpAddress and OID become comparable wrappers, the same types getNativeExample returns
        // for codes 9 and 2.
        return new ComparableIpAddress(var.toString());
      }
      if (var instanceof OID) {
        return new ObjectID(var.toString());
      }
    }
    return null;
  }

  /**
   * Writes each byte as eight bits, most significant first, with a space between bytes: {0xA0,
   * 0x01} gives "10100000 00000001". The byte is sign-extended to int before masking, but each
   * mask keeps a single bit, so negative bytes are still read correctly.
   */
  public static String toBinaryString(OctetString var) {
    byte[] bytes = var.getValue();

    StringBuilder result = new StringBuilder(bytes.length * 9);
    for (int i = 0, mask; i < bytes.length; i++) {
      for (int j = 0; j < 8; j++) {
        mask = (1 << (7 - j));
        if ((bytes[i] & mask) > 0) {
          result.append('1');
        } else {
          result.append('0');
        }
      }
      if (i + 1 < bytes.length) {
        result.append(" ");
      }
    }
    return result.toString();
  }

  /**
   * Bytes 32 to 126 are copied as characters and all others become '.', so {0x41, 0x00} gives
   * "A."; a null var gives the empty string.
   */
  public static String getPrintableString(OctetString var) {
    if (var == null) {
      return "";
    }
    byte[] bytes = var.getValue();
    StringBuilder result = new StringBuilder(bytes.length + 1);
    for (byte b : bytes) {
      if ((b >= 32) && (b < 127)) {
        result.append((char) b);
      } else {
        result.append('.');
      }
    }
    return result.toString();
  }


  /**
   * Reverses toBinaryString: each space-separated token is cut into 8-character chunks, and a
   * short last chunk is padded on the right with '0', so "101" gives 0xA0 and "1111111101" gives
   * 0xFF, 0x40. Any parse error, such as a '2' in the input, makes the whole call return null.
   */
  public static OctetString fromBinaryString(String var) {
    try {
      StringTokenizer st = new StringTokenizer(var, " ");
      OctetString os = new OctetString();

      while (st.hasMoreTokens()) {
        String byteString = st.nextToken();
        for (int i = 0; i < byteString.length(); i += 8) {
          String thisByte;
          if (i + 8 < byteString.length()) {
            thisByte = byteString.substring(i, i + 8);
          } else {
            thisByte = byteString.substring(i);
          }
          if (thisByte.length() < 8) {
            StringBuilder sb = new StringBuilder(8);
            sb.append(thisByte);
            while (sb.length() < 8) {
              sb.append('0');
            }
            thisByte = sb.toString();
          }
          // parseInt of eight binary digits yields 0 to 255; the byte cast keeps the bit pattern,
          // so 255 is stored as -1.
          int b = Integer.parseInt(thisByte, 2);
          os.append((byte) b);
        }
      }
      return os;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Parses user text by smiSyntax and hands fromNative a boxed value of the type it expects:
   * Integer for codes 0 and 8, Long for the unsigned codes, BigDecimal for 6, and the raw String
   * for the rest. A null value or an unknown code gives null.
   */
  public Variable fromString(String value) {
    if (value == null) {
      return null;
    }

    switch (smiSyntax) {
      case 0:
      case 8:
        // Enum names are tried only when the text does not start with a digit, so "-5" first tries
        // the label lookup and, finding none, falls through to the numeric parse below. A result
        // of Integer.MIN_VALUE is treated as no matching label.
        if (effectiveSyntax.hasEnums() && (!value.isEmpty()) &&
            (!Character.isDigit(value.charAt(0)))) {
          try {
            int e = effectiveSyntax.getEnumValue(value);
            if (e != Integer.MIN_VALUE) {
              return fromNative(e);
            }
          } catch (Exception ex) {
            // ignore
          }
        }

        try {
          // Text that is neither a known label nor a number makes valueOf throw, which yields
          // null.
          return fromNative(Integer.valueOf(value));
        } catch (Exception ex) {
          return null;
        }
      case 3:
      case 4:
      case 5:
      case 7:
      case 11:
      case 13:
        try {
          // These codes are parsed as Long so fromNative can pick Counter32, TimeTicks or Gauge32
          // by smiSyntax; text beyond the Long range yields null.
          return fromNative(Long.valueOf(value));
        } catch (Exception ex) {
          return null;
        }
      case 6:
        try {
          // BigDecimal accepts fractions such as "1.9", but fromNative keeps only longValue,
          // giving 1.
          return fromNative(new BigDecimal(value));
        } catch (Exception ex) {
          return null;
        }
      case 2:
        // OIDs skip fromNative and go straight to the SNMP4J OID parser.
        return new OID(value);
      case 9:
        return fromNative(value);
      case 1:
      case 10:
      case 12:
        return fromNative(value);
    }
    return null;
  }

  /**
   * Converts a native Java object or a <code>String</code> to a
   * <code>Variable</code>.
   *
   * @param value  the value to convert.
   * @return       the converted <code>Variable</code> or <code>null</code> if the
   *               specified data cannot be converted to a value of correct data
   *               type.
   */
  public Variable fromNative(Object value) {
    // Branches on the Java type of value first and on smiSyntax second; any exception raised
    // inside, such as a NumberFormatException, ends in null.
    try {
      if (value instanceof Integer) {
        // An Integer always becomes an Integer32, whatever smiSyntax says.
        return new Integer32(((Integer) value).intValue());
      } else if (value instanceof Long) {
        // A Long picks its wrapper by code; codes not listed, including 4, 7 and 13, fall to
        // Gauge32.
        switch (smiSyntax) {
          case 3:
          case 5:
            return new Counter32((Long) value);
          case 0:
          case 8:
            // For codes 0 and 8 the long is narrowed with intValue, so values beyond the int range
            // wrap around.
            return new Integer32(((Long) value).intValue());
          case 11:
            return new TimeTicks((Long) value);
          default:
            return new Gauge32((Long) value);
        }
      } else if (value instanceof BigDecimal) {
        // longValue drops any fraction and keeps only the low 64 bits of larger numbers.
        return new Counter64(((BigDecimal) value).longValue());
      } else if (value instanceof String) {
        String s = (String) value;
        // Syntaxes with labels are handled in this block and never reach the hint-based branches
        // below.
        if (effectiveSyntax.hasEnums()) {
          // For the BITS syntax, text containing '{' is treated as a set of bit labels resolved by
          // getBitsEnum; other text is read as binary digits.
          if (effectiveSyntax.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
            if (s.indexOf('{') >= 0) {
              byte[] enums = effectiveSyntax.getBitsEnum(s);
              if (enums == null) {
                return null;
              }
              return new OctetString(enums);
            } else {
              // try binary
              return new OctetString(fromBinaryString(s));
            }
          }
          // A leading decimal digit means a numeric value, so "2" gives Integer32 2 even when 2
          // has no label; otherwise the text must be a label name, and an empty or unknown name
          // gives null.
          if (!s.isEmpty()) {
            if (Character.getType(s.charAt(0)) ==
                Character.DECIMAL_DIGIT_NUMBER) {
              return new Integer32(Integer.parseInt(s));
            }
            int v = effectiveSyntax.getEnumValue(s);
            if (v != Integer.MIN_VALUE) {
              return new Integer32(v);
            }
          }
          return null;
        }
        // OIDs always take this plain branch, even when a hint is set.
        if (getDisplayHint() == null ||
            smiSyntax == 2) {
          // Plain parsing by code; codes not listed, such as 6 and 13, reach the return null
          // below.
          switch (smiSyntax) {
            case 0:
            case 8:
              return new Integer32(Integer.parseInt(value.toString()));
            case 3:
            case 5:
              return new Counter32(Long.parseLong(value.toString()));
            case 11:
              TimeTicks tt = new TimeTicks();
              // TimeTicks parses the text itself through setValue.
              tt.setValue(value.toString());
              return tt;
            case 4:
            case 7:
              return new Gauge32(Long.parseLong(value.toString()));
            case 2:
              return new OID(s);
            case 9:
              ObjectID id = new ObjectID(s);
              try {
                if (id.isValid() && id.size() == 4 &&
                    (id.getSubIDAsLong(0) <= 0xFF) &&
                    (id.getSubIDAsLong(1) <= 0xFF) &&
                    (id.getSubIDAsLong(2) <= 0xFF) &&
                    (id.getSubIDAsLong(3) <= 0xFF)) {
                  return new IpAddress(id.asByteArray());
                }
              } catch (ObjectIDFormatException ex) {
                return null;
              }
              return null;
            case 1:
              // Hex text is accepted with or without delimiters, in the forms fromHexString reads.
              return fromHexString(s);
            case 12:
              return fromBinaryString(s);
            case 10:
              Opaque opaque = new Opaque();
              // Opaque content is read as hex and copied in only when that parse succeeds.
              OctetString os = fromHexString(s);
              if (os == null) {
                return null;
              }
              opaque.setValue(os.getValue());
              return opaque;
          }
          return null;
        } else {

          // convert string with display hint
          switch (smiSyntax) {
            case 0:
            case 8:
              // Every numeric code here parses through scanLong, so a "d-2" hint turns "1.5" into
              // 150; a null from scanLong means the text did not fit the hint.
              Long val = scanLong(getDisplayHint(), s);
              if (val == null) {
                return null;
              }
              return new Integer32(val.intValue());
            case 3:
            case 5:
              val = scanLong(getDisplayHint(), s);
              if (val == null) {
                return null;
              }
              return new Counter32(val.longValue());
            case 6:
              val = scanLong(getDisplayHint(), s);
              if (val == null) {
                return null;
              }
              return new Counter64(val.longValue());
            case 4:
            case 7:
            case 13:
              val = scanLong(getDisplayHint(), s);
              if (val == null) {
                return null;
              }
              return new Gauge32(val.longValue());
            case 1:
            case 10:
            case 12:
              // Octet-string codes are parsed back through scanString using the same hint that
              // formatString uses for output.
              return scanString(getDisplayHint(), s);
          }
          return null;
        }
      } else if (value instanceof ComparableIpAddress) {
        return new IpAddress(value.toString());
      } else if (value instanceof ObjectID) {
        // An ObjectID becomes an IpAddress only for code 9; for every other code it becomes an
        // OID.
        if (smiSyntax == 9) {
          return new IpAddress(value.toString());
        }
        return new OID((value).toString());
      }
    } catch (Exception ex) {
      return null;
    }
    return null;
  }

  /**
   * Applies an integer DISPLAY-HINT. "d-N" inserts a decimal point N digits from the right; for
   * example, 12345 with "d-2" gives "123.45", and 5 with "d-2" gives "0.05". Returns null for an
   * empty or null format, or an unknown format letter.
   */
  public static String formatLong(Long value, String format) {
    String result = null;

    if ((format == null) || (format.isEmpty())) {
      return null;
    }
    switch (format.charAt(0)) {
      // For 'b', 'o' and 'x' any text after the letter is ignored, and negative values come out as
      // 64-bit two's complement, as Long.toBinaryString and its siblings produce them.
      case 'b':
        result = Long.toBinaryString(value);
        break;
      case 'd':
        int points = -1;
        // points stays -1 for a plain "d" or a two-character format such as "d-", so the value is
        // printed unchanged.
        if ((format.length() > 2) && (format.charAt(1) == '-')) {
          points = Integer.parseInt(format.substring(2));
        }
        result = value.toString();
        if (points > 0) {
          // The sign is put back in front, so -5 with "d-2" gives "-0.05".
          String sign = "";
          if (result.startsWith("-")) {
            sign = "-";
            result = result.substring(1);
          }
          // p is the number of digits left of the point; 100 with "d-3" gives p = 0, so the zero
          // branch prints "0.100".
          int p = result.length() - points;
          if (p <= 0) {
            StringBuilder zeros = new StringBuilder("0.");
            // Adds one zero per missing digit, e.g. 7 with "d-4" gives p = -3 and the result
            // "0.0007".
            for (int z = p; z < 0; z++) {
              zeros.append('0');
            }
            result = sign + zeros + result;
          } else {
            result = sign + result.substring(0, p) + '.' + result.substring(p);
          }
        }
        break;
      case 'o':
        result = Long.toOctalString(value);
        break;
      case 'x':
        result = Long.toHexString(value);
        break;
    }
    return result;
  }

  public static String formatString(OctetString value, String format) {
    if (format == null) {
      return value.toString();
    }
    int f = 0;
    int s = 0;
    OctetString result = new OctetString();
    // Stops when either the value or the format is used up; the format restart below keeps f in
    // range for long values.
    while ((s < value.length()) &&
        (f < format.length())) {
      int repeat = 1;
      Character sep1 = null;
      Character sep2 = null;
      int partStart = f;
      // With '*', the next value octet is consumed as the repeat count, 0 to 255; a count of 0
      // runs no repetitions for this part.
      if (format.charAt(f) == '*') {
        f++;
        repeat = (value.get(s++) & 0xFF);
      }
      int j = f;
      while ((j < format.length()) &&
          (Character.isDigit(format.charAt(j)))) {
        j++;
      }
      // A part without a length, or one whose digits end the format, makes the whole result fall
      // back to value.toString(), discarding anything already formatted.
      if (j == f) {
        return value.toString();
      }
      if (j >= format.length()) {
        return value.toString();
      }
      // Lengths above 0xFFFF are capped, which bounds the byte array allocated per repetition.
      int octetLength = Math.min(Integer.parseInt(format.substring(f, j)), 0xFFFF);
      f = j;
      char type = format.charAt(f++);
      // A separator is any character that is neither a digit nor '*', since those start the next
      // part; sep2 is only read after a sep1 was found.
      if (f< format.length() && (!Character.isDigit(format.charAt(f)) &&
          (format.charAt(f) != '*'))) {
        sep1 = format.charAt(f++);
        if (f < format.length() && (!Character.isDigit(format.charAt(f))) &&
            (format.charAt(f) != '*')) {
          sep2 = format.charAt(f++);
        }
      }
      int r = 0;
      while (r < repeat) {
        // The last repetition is shortened to the octets left, so "4x" on three bytes formats
        // those three.
        if (s + octetLength >= value.length()) {
          octetLength = value.length() - s;
        }
        if (octetLength <= 0) {
          break;
        }
        if (s >= value.length()) {
          break;
        }
        byte[] arr2 = new byte[octetLength];
        for (int i = 0; i < arr2.length; i++) {
          arr2[i] = value.get(s + i);
        }
        s += octetLength;
        // 'a' and 't' copy raw octets; every other letter packs the octets big-endian into a long,
        // e.g. {0x01, 0x02} with "2d" gives 258. More than eight octets overflow the long and
        // leave only the last eight.
        if ((type == 'a') || (type == 't')) {
          result.append(arr2);
        } else {
          long num = 0L;
          int len = arr2.length;
          for (byte b : arr2) {
            num = (num << 8) + (b & 0xFF);
          }
          // An unknown letter writes nothing for the value but still consumes its octets.
          switch (type) {
            case 'b':
              result.append(Long.toBinaryString(num));
              break;
            case 'd':
              result.append(Long.toString(num));
              break;
            case 'o':

              result.append(Long.toOctalString(num));

              break;
            case 'x':
              String hex = Long.toHexString(num);
              // Hex output is zero-padded to two digits per octet, so {0x0A} with "1x" gives "0a".
              while (hex.length() < (len << 1)) {
                hex = "0" + hex;
              }
              result.append(hex);
              break;
          }
        }
        // sep1 is left out after the final octet of the value, so no trailing separator appears.
        if (sep1 != null) {
          if (s < value.length()) {
            result.append((byte) sep1.charValue());
          }
        }
        // sep2 goes only between repetitions of a '*' part, not after the last one.
        if (r + 1 < repeat) {
          if (sep2 != null) {
            result.append((byte) sep2.charValue());
          }
        }
        // Resets to the start of the last part so it is reused for the remaining octets.
        // This assumes parts are consumed as a whole.
        if (f >= format.length()) {
          f = partStart;
        }
        r++;
      }
    }
    // The bytes are decoded with the platform default charset, as new String(byte[]) does.
    return new String(result.getValue());
  }

  public static OctetString scanString(String format, String value) {
    if (format == null) {
      return new OctetString(value);
    }
    String s = value;
    String f = format;
    int i = 0; // index for s
    int j = 0; // index for f
    int number = 0;
    boolean countFound = false;

    if (value == null) {
      return null;
    }

    OctetString result = new OctetString();

    int repeatPos = -1; // position of the repeat count octet of the current part
    while ((j < f.length()) && (i < s.length())) {
      int mark = j;
      // For '*', a zero placeholder octet is written first and incremented once per repetition
      // that consumes input, so it ends up holding the repeat count.
      if (f.charAt(j) == '*') {
        j++;
        mark = j;
        repeatPos = result.length();
        result.append((byte) 0);
      } else if ((j == 0) || (f.charAt(j - 1) != '*')) {
        repeatPos = -1;
      }
      countFound = false;
      int count = 0;
      while ((j < f.length()) && (Character.isDigit(f.charAt(j)))) {
        count = (count * 10) + f.charAt(j) - '0';
        countFound = true;
        j++;
      }

      // A part with no length counts as one octet.
      if (!countFound) {
        count = 1;
      }
      int start = i;
      // only numeric formats yield a number to append
      boolean ok = false;
      // 'a' and 't' copy up to count characters as bytes; the numeric letters read the longest run
      // of valid digits starting at i.
      switch (f.charAt(j)) {
        case 'a':
        case 't':
          if (count < s.length() - i) {
            result.append(s.substring(i, i + count).getBytes());
            i += count;
          } else {
            result.append(s.substring(i).getBytes());
            i = s.length();
          }
          break;
        case 'b':
          i = start;
          while ((i < s.length()) &&
              ((s.charAt(i) == '0') ||
                  (s.charAt(i) == '1'))) {
            i++;
          }
          try {
            // An empty run, as when the text has a letter where digits are expected, makes
            // parseInt throw; ok then stays false and no octets are written.
            number = Integer.parseInt(s.substring(start, i), 2);
            ok = true;
          } catch (NumberFormatException num) {
            ok = false;
          }
          break;
        case 'd':
          i = start;
          while ((i < s.length() &&
              Character.isDigit(s.charAt(i)))) {
            i++;
          }
          try {
            number = Integer.parseInt(s.substring(start, i));
            ok = true;
          } catch (NumberFormatException num) {
            ok = false;
          }
          break;
        case 'o':
          i = start;
          while ((i < s.length()) &&
              (s.charAt(i) >= '0') && (s.charAt(i) <= '7')) {
            i++;
          }
          try {
            number = Integer.parseInt(s.substring(start, i), 8);
            ok = true;
          } catch (NumberFormatException num) {
            ok = false;
          }
          break;
        case 'x':
          i = start;
          while ((i < s.length()) &&
              (((s.charAt(i) >= '0') && (s.charAt(i) <= '9')) ||
                  ((s.charAt(i) >= 'A') && (s.charAt(i) <= 'F')) ||
                  ((s.charAt(i) >= 'a') && (s.charAt(i) <= 'f')))) {
            i++;
          }
          try {
            number = Integer.parseInt(s.substring(start, i), 16);
            ok = true;
          } catch (NumberFormatException num) {
            ok = false;
          }
          break;
        default:
          return null;
      }
      j++;
      // The repeat placeholder grows only when this part consumed some input.
      if ((repeatPos >= 0) && (i > start)) {
        result.set(repeatPos, (byte) (result.get(repeatPos) + 1));
      }
      if (ok) {
        while (count > 0) {
          // Writes count octets of number, most significant first; any octet beyond the fourth
          // from the right is 0 because number is an int. E.g. 258 with count 2 gives {0x01,
          // 0x02}, and with count 6 gives {0, 0, 0, 0, 1, 2}.
          result.append((count > 4) ? (byte) 0 : (byte) (number >> ((count - 1) << 3)));
          count--;
        }
      }
      // Skips one separator character in the format and one non-digit character in the text; the
      // text character is not compared with the format's separator.
      if (j < f.length() && (f.charAt(j) != '*')) {
        if (!Character.isDigit(f.charAt(j))) {
          j++;
        }
        if (i < s.length() && !Character.isDigit(s.charAt(i))) {
          i++;
        }
      }
      // When the format runs out with text left, a numeric part is reused from mark, and otherwise
      // the call returns null. So "2a" on "abcd" gives null, while on "ab" it gives {'a', 'b'}.
      if (j >= f.length() && i < s.length()) {
        if (ok) {
          j = mark;
        } else
          return null;
      }
    }
    return result;
  }

  /**
   * Parses a number under an integer DISPLAY-HINT, reversing formatLong. A null format uses
   * Long.valueOf and may throw; an empty format, or a null or empty value, gives null. 'b', 'o'
   * and 'x' accept only the bare letter, and any longer format gives null.
   */
  public static Long scanLong(String format, String value) throws NumberFormatException {
    if (format == null) {
      return Long.valueOf(value);
    }


    String s = value;
    String f = format;

    int i = 0;
    Long n = null;

    int mark = 0;    // if != -1 we got an implicit decimal point
    int precision = 0;  // number of digits after decimal point

    int j = 0;
    boolean minus = false;

    if ((f.isEmpty()) || (s == null) || (s.isEmpty())) {
      return null;
    }

    switch (f.charAt(0)) {
      case 'b':

        if (f.length() <= 1) {
          n = Long.parseLong(s, 2);
        }

        break;
      case 'd':
        // "d" alone parses a plain long; "d-N" scales the text to N decimal places; any other 'd'
        // format, such as "d2", leaves n null.
        if (f.length() == 1) {
          n = Long.valueOf(s);
        } else if (f.charAt(1) == '-') {
          j = 0;

          // Reads the N of "d-N" into precision; characters left after those digits make the check
          // below fail, and the result stays null.
          if (Character.isDigit(f.charAt(j + 2))) {
            precision = 0;
            while ((j + 2 < f.length()) && Character.isDigit(f.charAt(j + 2))) {
              precision = precision * 10 + f.charAt(j + 2) - '0';
              j++;
            }
          }
          if (j + 2 >= f.length()) {
            i = 0;

            if (s.charAt(i) == '-') {
              minus = true;
              i++;
            }
            mark = -1;
            long sn = 0L;
            // Collects the digits into sn, skipping the point, while mark counts digits after the
            // point; mark stays -1 if no point appears, and a second point stops the scan.
            while ((i < s.length()) &&
                (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
              if (s.charAt(i) == '.') {
                if (mark >= 0) {
                  break;
                }
                mark = 0;
              } else {
                sn = sn * 10 + (s.charAt(i) - '0');
                if (mark >= 0) {
                  mark++;
                }
              }
              i++;
            }

            // Only text consumed to its end is accepted, so "1.2.3" or "12x" gives null.
            if (i >= s.length()) {
              // no decimal point given: no digits after it
              if (mark < 0) {
                mark = 0;
              }
              // do scaling now
              if (mark < precision) { // we need zeros
                // Scales by the gap between the digits given and precision: with "d-2", "1.5"
                // (mark 1) becomes 150, "7" becomes 700, and "1.234" is cut to 123 with no
                // rounding.
                while (mark < precision) {
                  sn *= 10;
                  mark++;
                }
              } else if (mark > precision) {
                while (mark > precision) {
                  sn /= 10;
                  mark--;
                }
              }

              // The sign is applied last, so "-0.05" with "d-2" gives -5.
              n = minus ? -1L * sn : sn;
            }
          }
        }

        break;
      case 'o':

        if (f.length() <= 1) {
          n = Long.parseLong(s, 8);
        }

        break;
      case 'x':

        if (f.length() <= 1) {
          n = Long.parseLong(s, 16);
        }

        break;
    }
    return n;
  }

  /**
   * Parses hex octets in two layouts. Without delimiters and with even length, each pair is one
   * octet: "0a1B" gives {0x0A, 0x1B}. With a space, ':' or '"' anywhere, or an odd length, tokens
   * between delimiters are hex octets and quoted text is copied as bytes, so "01:02 ff" gives
   * three octets. Any parse error or out-of-range token gives null.
   */
  public static OctetString fromHexString(String os) {
    try {
      boolean delim = false;
      // Odd length forces token mode, so "abc" is read as the single token 0xABC, which exceeds
      // 0xFF and gives null.
      if (os.length() % 2 == 1) {
        delim = true;
      }
      int i, val;
      // find the delimiter, if any
      for (i = 0; i < os.length(); i++) {
        switch (os.charAt(i)) {
          case ' ':
          case '"':
          case ':':
            delim = true;
            break;
        }
      }
      OctetString result = new OctetString();
      if (!delim) {
        for (i = 0; i < os.length(); i += 2) {
          String num = os.substring(i, i + 2);
          val = Integer.valueOf(num, 16);
          if ((val < 0) || (val > 0xFF)) {
            return null;
          }
          result.append((byte) val);
        }
        return result;
      }
      boolean enclosed = false;
      // Delimiters come back as tokens, so each '"' toggles the quoted state and spaces and colons
      // are skipped.
      StringTokenizer st = new StringTokenizer(os, " :\"", true);
      while (st.hasMoreTokens()) {
        String s = st.nextToken();
        if (s.equals("\"")) {
          enclosed = !enclosed;
          // Only the one token right after an opening quote is copied as text; for the quoted text
          // a b, the space ends that copy and "b" is then read as the hex octet 0x0B.
          if (enclosed && st.hasMoreTokens()) {
            s = st.nextToken();
            result.append(s);
          }
        } else if (!(s.equals(" ")) && !(s.equals(":"))) {
          // Integer.valueOf accepts a sign, so "-1" parses to -1 and is rejected by the range
          // check.
          val = Integer.valueOf(s, 16);
          if ((!(val < 0)) && (!(val > 0xFF))) {
            result.append((byte) val);
          } else {
            return null;
          }
        }
      }
      return result;
    } catch (Exception ex) {
      return null;
    }
  }

  public MIBSyntax getEffectiveSyntax() {
    return effectiveSyntax;
  }

  /**
   * Delegates to compareTo of obj1; a non-Comparable obj1 or any exception, such as a
   * ClassCastException between different types, counts as equal and returns 0.
   */
  @Override
  public int compare(Object obj1, Object obj2) {
    try {
      if (!(obj1 instanceof Comparable)) {
        return 0;
      }
      return ((Comparable) obj1).compareTo(obj2);
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Converts a MIB constant into its long value.
   *
   * @param s the string representation of the constant.
   * @return the long equivalent of the given constant string.
   * @throws NumberFormatException if the constant is not legal.
   */
  public static long parseLongConstant(String s) throws NumberFormatException {
    return SMI.parseLongConstant(s);
  }

  /**
   * Converts a MIB constant into an OCTET STRING value.
   */
  public static OctetString parseStringConstant(String s) throws NumberFormatException {
    // Reads a MIB string constant: text in double quotes gives its content, a single-quoted string
    // with suffix h, o or b is cut into chunks of 2, 4 or 8 digits in base 16, 8 or 2, and an
    // unquoted string is taken as text. Without a known suffix the defaults apply, base 10 with 3
    // digits per octet; "'0A0B'H" gives {0x0A, 0x0B}.
    StringTokenizer st;
    int i;
    int base = 10;
    int len = 3;

    if (s.startsWith("\"")) {
      st = new StringTokenizer(s, "\"");
      // A constant made of two double quotes has no token between them and yields an empty
      // OctetString.
      if (!st.hasMoreTokens()) {
        return new OctetString();
      }
      return new OctetString(st.nextToken());
    }
    if (s.startsWith("'")) {
      if ((s.endsWith("h")) || (s.endsWith("H"))) {
        base = 16;
        len = 2;
      }
      if ((s.endsWith("o")) || (s.endsWith("O"))) {
        base = 8;
        len = 4;
      }
      if ((s.endsWith("b")) || (s.endsWith("B"))) {
        base = 2;
        len = 8;
      }
      // discard leading and trailing '
      st = new StringTokenizer(s, "'");
      if (!st.hasMoreTokens()) {
        throw new NumberFormatException("String must be enclosed in '.");
      }
      // Only the first token is kept; for "'0A0B'H" the tokens are "0A0B" and "H", so the digits
      // are "0A0B".
      s = st.nextToken();

      if (s.isEmpty()) {
        return new OctetString();
      }

      try {
        OctetString os = new OctetString();
        // A digit count that is not a multiple of the chunk length makes substring throw, and the
        // whole constant becomes an empty OctetString, e.g. "'0A0B0'H".
        for (i = 0; i < s.length(); i += len) {
          String ns = s.substring(i, i + len);
          // The byte cast keeps the low eight bits, so "FF" in base 16 is stored as -1, the 0xFF
          // bit pattern.
          byte b = (byte) Integer.parseInt(ns, base);
          os.append(b);
        }
        return os;
      } catch (StringIndexOutOfBoundsException siobe) {
        return new OctetString();
      }
    }
    return new OctetString(s);
  }

  /**
   * Builds the Variable for an object's default value from its effective syntax: labelled syntaxes
   * go through the enum tables, and other syntaxes are matched by name and parsed with
   * parseLongConstant or parseStringConstant. A missing default, an unknown label or a
   * NumberFormatException gives null; an unrecognised syntax name falls back to the text as an
   * OctetString.
   */
  public static Variable getDefaultValue(MIBRepository repository,
                                         MIBObjectType type,
                                         MIBSyntax effectiveSyntax) {
    try {
      if (!type.hasDefaultValue()) {
        return null;
      }
      String value = type.getDefaultValue();
      if (effectiveSyntax.hasEnums()) {
        // is it a bit type?
        if (!effectiveSyntax.getSyntax().equals(SMI.SMI_SYNTAX[12])) {
          // getEnum maps the default's label to a constant string, which parseLongConstant then
          // turns into the Integer32 value.
          String v = effectiveSyntax.getEnum(value);
          if (v == null) {
            return null;
          }
          return new Integer32((int) parseLongConstant(v));
        } else {
          byte[] bits = effectiveSyntax.getBitsEnum(value);
          if (bits == null) {
            return null;
          }
          return new OctetString(bits);
        }
      }

      if (effectiveSyntax.getSyntax().equals("INTEGER") ||
          effectiveSyntax.getSyntax().equals("Integer32")) {
        return new Integer32((int) parseLongConstant(value));
      } else if (effectiveSyntax.getSyntax().equals("Counter") ||
          effectiveSyntax.getSyntax().equals("Counter32")) {
        return new Counter32(parseLongConstant(value));
      } else if (effectiveSyntax.getSyntax().equals("UInteger32") ||
          effectiveSyntax.getSyntax().equals("Unsigned32") ||
          effectiveSyntax.getSyntax().equals("Gauge") ||
          effectiveSyntax.getSyntax().equals("Gauge32")) {
        return new Gauge32(parseLongConstant(value));
      } else if (effectiveSyntax.getSyntax().equals("Counter64")) {
        return new Counter64(parseLongConstant(value));
      } else if (effectiveSyntax.getSyntax().equals("TimeTicks")) {
        return new TimeTicks(parseLongConstant(value));
      } else if (effectiveSyntax.getSyntax().equals("IpAddress") ||
          effectiveSyntax.getSyntax().equals("NetworkAddress")) {
        IpAddress ip = new IpAddress();
        // Address parse errors are swallowed, leaving the IpAddress in its default state.
        try {
          ip.setAddress(parseStringConstant(value).getValue());
        } catch (Exception iae) {
        }
        return ip;
      } else if (effectiveSyntax.getSyntax().equals("Opaque")) {
        Opaque opaque = new Opaque();
        opaque.setValue(parseStringConstant(value));
        return opaque;
      } else if (effectiveSyntax.getSyntax().startsWith("OCTET STRING")) {
        return parseStringConstant(value);
      } else if (effectiveSyntax.getSyntax().equals("OBJECT-IDENTITY") || effectiveSyntax.getSyntax().equals("OBJECT IDENTIFIER")) {
        // suppose oid
        if (value.indexOf('{') >= 0) {
          StringTokenizer st = new StringTokenizer(value, "{ }");
          StringBuilder sb = new StringBuilder();
          while (st.hasMoreTokens()) {
            sb.append(st.nextToken());
            if (st.hasMoreTokens()) {
              sb.append('.');
            }
          }
          return new OID(sb.toString());
        }
        // Otherwise the value is tried as a dotted OID, then as a name the repository resolves,
        // and finally an empty OID is returned.
        ObjectID oid = new ObjectID(value);
        if (oid.isValid()) {
          return new OID(oid.toString());
        }

        oid = repository.getObjectID(value);
        if (oid != null) {
          return new OID(oid.toString());
        }
        return new OID();
      }
      // fall back to string
      return new OctetString(value);
    } catch (NumberFormatException nex) {
      return null;
    }
  }

  public int getSMISyntax() {
    return smiSyntax;
  }

  /**
   * Returns a zero or empty value of a Java type that fromNative accepts for this code, so each
   * result can be passed straight back to it; unknown codes give the empty string.
   */
  public Object getNativeExample() {
    switch (smiSyntax) {
      case 3:
      case 4:
      case 5:
      case 7:
      case 11:
      case 13:
        return Long.valueOf(0L);
      case 9:
        return new ComparableIpAddress("0.0.0.0");
      case 2:
        return new ObjectID("0.0");
      case 6:
        return new BigDecimal(0);
      case 0:
      case 8:
        return Integer.valueOf(0);
      case 1:
      case 10:
      case 12:
        return "";
    }
    return "";
  }

  /**
   * True exactly for the codes that fromString parses as Integer, Long or BigDecimal: 0, 3 to 8,
   * 11 and 13.
   */
  public boolean isNumber() {
    switch (smiSyntax) {
      case 0:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 11:
      case 13:
        return true;
    }
    return false;
  }

  /**
   * Checks whether an SMIConstants syntax matches this converter's code; codes not listed, such as
   * -1 or 15, accept any syntax.
   */
  public boolean isSyntaxCompatible(int syntax) {
    switch (smiSyntax) {
      case 14:
        return (syntax == SMIConstants.SYNTAX_NULL);
      case 9:
        return (syntax == SMIConstants.SYNTAX_IPADDRESS);
      case 0:
      case 8:
        return (syntax == SMIConstants.SYNTAX_INTEGER);
      case 1:
      case 12:
        return (syntax == SMIConstants.SYNTAX_OCTET_STRING);
      case 10:
        return (syntax == SMIConstants.SYNTAX_OPAQUE);
      case 2:
        return (syntax == SMIConstants.SYNTAX_OBJECT_IDENTIFIER);
      case 6:
        return (syntax == SMIConstants.SYNTAX_COUNTER64);
      case 11:
        return (syntax == SMIConstants.SYNTAX_TIMETICKS);
      case 3:
      case 5:
        return (syntax == SMIConstants.SYNTAX_COUNTER32);
      case 4:
      case 7:
      case 13:
        return (syntax == SMIConstants.SYNTAX_GAUGE32);
    }
    return true;
  }

  /**
   * Gives the name of each of the three exception syntaxes and null for any other, so a null
   * result means the syntax is not an exception marker.
   */
  public static String getExceptionString(int syntax) {
    switch (syntax) {
      case SMIConstants.EXCEPTION_NO_SUCH_OBJECT:
        return "noSuchObject";
      case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE:
        return "noSuchInstance";
      case SMIConstants.EXCEPTION_END_OF_MIB_VIEW:
        return "endOfMibView";
    }
    return null;
  }

  /**
   * A converter without an object type, as built from a class or a code, is never writable.
   */
  public boolean isWritable() {
    if (ot != null) {
      return SMI.isWritable(ot.getAccess());
    }
    return false;
  }

  /**
   * Renders a binding as three strings: the decoded table index (null for scalars), the converted
   * value and the object's OID. Returns null when the repository cannot split the OID or the OID
   * is malformed; when no object is found, or it is neither a column nor a scalar, all three
   * entries stay null.
   */
  public static String[] toString(MIBRepository repository, VariableBinding vb,
                                  ValueConverter vc,
                                  Object nativeValue) {
    String[] res = new String[3];

    ObjectID oid = new ObjectID(vb.getOid().getValue());
    try {
      // The repository splits the binding OID into the registered object's OID as key and the
      // instance suffix as value.
      OrderedMapEntry sIDs = repository.getSplittedObjectID(oid);
      if (sIDs == null) {
        return null;
      }
      ObjectID baseID = (ObjectID) sIDs.getKey();
      ObjectID instance = (ObjectID) sIDs.getValue();

      if ((baseID != null) && (instance != null)) {
        MIBObject obj;

        // A supplied converter decides the object type, so the repository lookup by baseID is
        // skipped.
        if (vc != null) {
          obj = vc.getObjectType();
        } else {
          obj = repository.getObject(baseID);
        }
        if (obj instanceof MIBObjectType) {
          MIBObjectType mibType = (MIBObjectType) obj;
          if (mibType.isColumnarObject()) {
            // For a column, the parent object carries the index definition used to decode the
            // instance suffix.
            MIBObjectType col =
                (MIBObjectType) repository.getParent(mibType);
            if (col != null) {
              if (vc == null) {
                MIBTextualConvention textualConvention =
                    repository.getEffectiveSyntax(mibType.getSyntax());
                vc = new ValueConverter(mibType,
                    textualConvention.getSyntax(),
                    textualConvention.getDisplayHint());
              }

              IndexStruct[] idxStructs;
              idxStructs = col.getIndexPart().getIndexStruct(repository);

              // Splits the instance suffix into one sub-OID per index component described by
              // idxStructs.
              ObjectID[] indexes = repository.getIndexObjectIDs(instance, idxStructs);

              res[0] = IndexConverter.getIndexString(
                  IndexConverter.getIndexValueConverter(repository, col), idxStructs, indexes);
              // For columns nativeValue is ignored, and a null from toNative becomes the text
              // "null".
              res[1] = "" + vc.toNative(vb.getVariable());
              res[2] = mibType.getOid().toString();
            }
          } else if (mibType.isScalar()) {
            res[0] = null;

            MIBTextualConvention textualConvention =
                repository.getEffectiveSyntax(mibType.getSyntax());

            if (vc == null) {
              vc = new ValueConverter(mibType,
                  textualConvention.getSyntax(),
                  textualConvention.getDisplayHint());
            }
            // For scalars a supplied nativeValue takes the place of converting the bound Variable.
            if (nativeValue == null) {
              res[1] = "" + vc.toNative(vb.getVariable());
            } else {
              res[1] = "" + nativeValue;
            }
            res[2] = mibType.getOid().toString();
          }
        } // end if mibType
      } // end if oid found
    } // end try
    catch (ObjectIDFormatException ex) {
      ex.printStackTrace();
      return null;
    }
    return res;
  }

  /**
   * Performs the same construction the static toString uses when no converter is given: the
   * object's syntax is resolved to its textual convention, whose syntax and hint feed the
   * constructor.
   */
  public static ValueConverter create(MIBObjectType mtype,
                                      MIBRepository repository) {
    MIBTextualConvention textualConvention = repository.getEffectiveSyntax(mtype.getSyntax());
    return new ValueConverter(mtype, textualConvention.getSyntax(),
        textualConvention.getDisplayHint());
  }

  /**
   * Lists the MIB hint only, not overrideDisplayHint.
   */
  @Override
  public String toString() {
    return "ValueConverter{" +
        "objectType=" + ot +
        ",effectiveSyntax=" + effectiveSyntax +
        ",displayHint=" + displayHint +
        ",smiSyntax=" + smiSyntax +
        "}";
  }
}
