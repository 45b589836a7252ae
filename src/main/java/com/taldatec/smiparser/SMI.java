/*
 * Central lookup tables for SMI parsing: name arrays for constructs, access, status and syntax
 * whose positions match the int constants declared beside them, plus static helpers that search
 * them. Most helpers do a linear search and return the matching position or group, or -1
 * (STA_UNDEFINED for status) when nothing matches. The is* predicates build on accessType and
 * basicSyntax. A static initializer merges the status, access and syntax names into one sorted
 * array for getCommonIdentifier's binary search. The remaining methods turn quoted ASN.1 literals
 * ('..'h, '..'o, '..'b or "..") into numbers, bytes or escaped text.
 */
package com.taldatec.smiparser;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 *
 * The definition of SMI keywords and constants. <BR>
 */
public class SMI {

  // generic constants:
  final public static String     LINE_SEPARATOR         = "\n";
  final public static String     ALL_LINE_SEPARATORS       = "\r\n";
  final public static int    SUPPORTED_OBJECT_TYPES = 6;
  // MIB formatting constants:
  final public static int    STANDARD = 1;
  /**
   * STANDARD and these flags are distinct powers of two, from 1 up to 1 << 10 = 1024, so formats
   * combine with | and are tested with &; for example HTML | WITH_COMMENTS is 2 + 32 = 34.
   */
  final public static int    HTML = 2;
  final public static int    HTML_LINKED = 4;
  final public static int    TO_SMI_V2 = 8;
  final public static int    TO_SMI_V1 = 1 << 4;
  final public static int    WITH_COMMENTS = 1 << 5;
  final public static int    OMIT_OBJECTS = 1 << 6;
  final public static int    PRESERVED_ORDER = 1 << 7;
  final public static int    GROUPING_BY_TYPE = 1 << 8;
  final public static int    NAVIGATION_LINKS = 1 << 9;
  final public static int    INLINE_COMMENTS = 1 << 10;
  // SMI macro construct types
  final public static int OBJECT_IDENTITY = 0,
    OBJECT_TYPE = 1,
    TRAP_TYPE = 2,
    NOTIFICATION_TYPE = 3,
    TEXTUAL_CONVENTION = 4,
    MODULE_IDENTITY = 5,
    OBJECT_GROUP = 6,
    NOTIFICATION_GROUP = 7,
    MODULE_COMPLIANCE = 8,
    AGENT_CAPABILITIES = 9,
    OBJECT_NAME = 10,
    SEQUENCE = 11;
  // SMI access definitions
  final public static int ACC_NOACCESS = 0,
    ACC_READONLY = 1,
    ACC_READWRITE = 2,
    ACC_READCREATE = 3,
    ACC_WRITEONLY = 4,
    ACC_ACCESSIBLE_FOR_NOTIFY = 5,
    ACC_NOT_IMPLEMENTED = 6;
  // SMI status definitions
  final public static int STA_UNDEFINED = 0,
    STA_MANDATORY = 1,
    STA_OPTIONAL = 2,
    STA_OBSOLETE = 3,
    STA_DEPRECATED = 4,
    STA_CURRENT = 5;
  // SMI syntax type definitions
  final public static int SYN_SIMPLE = 0,
    SYN_APPLICATION = 1,
    SYN_SEQUENCE = 2,
    SYN_CONVENTION = 3;
  // SMI MIB definitions
  final public static String smiv2MIBs[] = { "SNMPv2-SMI",
                                             "SNMPv2-TC",
                                             "SNMPv2-CONF" };

  final public static String smiv1MIBs[] = { "RFC1155-SMI",
                                             "RFC-1212",
                                             "RFC-1215" };
  final public static String pibMIBs[][] = { { "COPS-PR-SPPI",
                                               "COPS-PR-SPPI-TC" }
  };

  /**
   * Index 0 holds the SMIv1 modules and index 1 the SMIv2 modules, so an SMI version of 1 or 2
   * minus one selects a set; smiConstructs below uses the same order.
   */
  final public static String [][] smiMIBs = { smiv1MIBs, smiv2MIBs };

  // SMI MacroDef definitions
  final public static String smiv2Constructs[][] = {
    { "MODULE-IDENTITY",
      "OBJECT-IDENTITY",
      "OBJECT-TYPE",
      "NOTIFICATION-TYPE",
      "Counter32",
      "Counter64",
      "Gauge32",
      "Integer32",
      "IpAddress",
      "Opaque",
      "TimeTicks",
      "Unsigned32" },
    { "TEXTUAL-CONVENTION"
      },
    { "OBJECT-GROUP",
      "NOTIFICATION-GROUP",
      "MODULE-COMPLIANCE",
      "AGENT-CAPABILITIES" }
  };
 
  // PIB SMI MacroDef definitions
  final public static String pibConstructs[][][] = {
    { { "MODULE-IDENTITY",
        "OBJECT-IDENTITY",
        "OBJECT-TYPE",
        "NOTIFICATION-TYPE",
        "Integer32",
        "IpAddress",
        "Opaque",
        "TimeTicks",
        "Unsigned32",
        "Integer64",
        "Unsigned64",
        "TEXTUAL-CONVENTION",
        "OBJECT-GROUP",
        "MODULE-COMPLIANCE" },
      { "InstanceId",
        "ReferenceId",
        "Prid",
        "TagId",
        "TagReferenceId" }
      }
  };

  /**
   * Grouped like smiv2Constructs, and getKeyWordType returns the group index, but the groups mean
   * different things: here 0 is OBJECT-IDENTITY with the SMIv1 application types, 1 is OBJECT-TYPE
   * and 2 is TRAP-TYPE, whereas in SMIv2 group 1 is TEXTUAL-CONVENTION.
   */
  final public static String smiv1Constructs[][] = {
    { "OBJECT-IDENTITY",
      "Counter",
      "Gauge",
      "IpAddress",
      "Opaque",
      "TimeTicks",
      "NetworkAddress"
      },
    { "OBJECT-TYPE" },
    { "TRAP-TYPE" }
  };

  final public static String smiConstructs[][][] = { smiv1Constructs,
                                              smiv2Constructs };
  // ASN1 macro constructs
  final public static String asn1Constructs[] = {
    "INTEGER",
    "OCTET STRING",
    "BITS"
  };

  // SMI Status definitions
  final public static String STATUS[] = {
    "undefined",
    "mandatory",
    "optional",
    "obsolete",
    "deprecated",
    "current" };

  // well known root object identifiers
  final public static String rootOids[][] = {
    { "iso", "1" },
    { "ccitt", "0" },
    { "joint-iso-ccitt", "2" },
    { "org", "1.3" },
    { "dod", "1.3.6" },
    { "internet", "1.3.6.1" },
    { "mgmt", "1.3.6.1.2" },
    { "mib-2", "1.3.6.1.2.1" },
    { "mib", "1.3.6.1.2.1" },
    { "experimental", "1.3.6.1.3" },
    { "private", "1.3.6.1.4" },
    { "enterprises", "1.3.6.1.4.1" } };

    // SMI access definitions
  final public static String ACCESS[] = {
    "not-accessible",
    "read-only",
    "read-write",
    "read-create",
    "write-only",
    "accessible-for-notify",
    "not-implemented" };

    // SMIs PCS access definitions
  final public static String PIB_ACCESS[] = {
    "install",
    "notify",
    "install-notify",
    "report-only" };

    // SMIv1 access values

  final static public int[] SMIv1_ACCESS = {   0,
                                               ACC_READONLY,
                                               ACC_READWRITE,
                                               ACC_WRITEONLY
                                            };

    // SMI object definitions
  final public static String ENTRY_TYPES[] = {"OBJECT-IDENTITY",
    "OBJECT-TYPE",
    "TRAP-TYPE",
    "NOTIFICATION-TYPE",
    "TEXTUAL-CONVENTION",
    "MODULE-IDENTITY",
    "OBJECT-GROUP",
    "NOTIFICATION-GROUP",
    "MODULE-COMPLIANCE",
    "AGENT-CAPABILITIES",
    "OBJECT IDENTIFIER"};

    // SMI syntax types
  final public static String SYNTAX_TYPES[] = {"simple",
    "application",
    "sequence",
    "textual convention"};

    // SMI Syntax
  final public static String BASIC_SYNTAX[] = new String[] {
    "Integer", "String", "Hex String", "Object ID", "Null", "IpAddress",
    "Counter", "Counter64", "Gauge", "TimeTicks", "Opaque" };
  /**
   * Values 0 to 10 name their BASIC_SYNTAX entries by position, while SYN_NULL and SYN_NETADDRESS
   * lie past its end; SMI_SYNTAX_MAPPING translates each SMI type to one of these codes.
   */
  final public static int
    SYN_NUMBER = 0,
    SYN_STRING = 1,
    SYN_HEXSTRING = 2,
    SYN_OBJECT = 3,
    SYN_EMPTY = 4,
    SYN_IPADDRESS = 5,
    SYN_COUNTER = 6,
    SYN_COUNTER64 = 7,
    SYN_GAUGE = 8,
    SYN_TIMETICKS = 9,
    SYN_OPAQUE = 10,
    SYN_NULL = 11,
    SYN_NETADDRESS = 12;


  /**
   * Positions here equal the SMI_ constants and the entries of SMI_SYNTAX_MAPPING, so all three
   * must stay in step; e.g. "Unsigned32" sits at 13 = SMI_UNSIGNED32 and maps to SYN_GAUGE.
   */
  final public static String SMI_SYNTAX[] = {
    "INTEGER",
    "OCTET STRING",
    "OBJECT IDENTIFIER",
    "Counter",
    "Gauge",
    "Counter32",
    "Counter64",
    "Gauge32",
    "Integer32",
    "IpAddress",
    "Opaque",
    "TimeTicks",
    "BITS",
    "Unsigned32",
    "NULL",
    "NetworkAddress" };

  // SMIv2 complete type definitions
  final public static int
    SMI_INTEGER = 0,  // both Integer32 and Integer
    SMI_OCTETSTRING = 1,   // SMIv1 & 2
    SMI_OID = 2,   // SMIv1 & 2
    SMI_COUNTER = 3,   // SMIv1 only
    SMI_GAUGE = 4,   // SMIv1 only
    SMI_COUNTER32 = 5,   // SMIv2 only
    SMI_COUNTER64 = 6,   // SMIv2 only
    SMI_GAUGE32 = 7,   // SMIv2 only
    SMI_INTEGER32 = 8,   // SMIv2 only
    SMI_IPADDRESS = 9,   // SMIv1 & 2
    SMI_OPAQUE = 10,   // SMIv1 & 2
    SMI_TIMETICKS = 11,  // SMIv1 & 2
    SMI_BITS = 12,   // SMIv2 only
    SMI_UNSIGNED32 = 13,// SMIv2 only
    SMI_NULL = 14,   // ASN.1
    SMI_NETWORKADDRESS = 15;
  // SMIv1 & SMIv2 supported syntax mapping
  final public static int SMIv1_SYNTAX[] = { SMI_INTEGER,
                                            SMI_OCTETSTRING,
                                            SMI_OID,
                                            SMI_COUNTER,
                                            SMI_GAUGE,
                                            SMI_IPADDRESS,
                                            SMI_OPAQUE,
                                            SMI_TIMETICKS,
                                            SMI_NULL,
                                            SMI_NETWORKADDRESS
                                          };
  // SMI constant to basic syntax mapping
  public static final int SMI_SYNTAX_MAPPING[] = {
    SYN_NUMBER,
    SYN_STRING,
    SYN_OBJECT,
    SYN_COUNTER,
    SYN_GAUGE,
    SYN_COUNTER,
    SYN_COUNTER64,
    SYN_GAUGE,
    SYN_NUMBER,
    SYN_IPADDRESS,
    SYN_OPAQUE,
    SYN_TIMETICKS,
    SYN_STRING,
    SYN_GAUGE,
    SYN_EMPTY,
    SYN_IPADDRESS
    };

  /**
   * Returns the position in smiv2MIBs, e.g. "SNMPv2-TC" gives 1, or -1; because the array element
   * is the receiver of equals, a null name also gives -1.
   */
  public static int smiv2MIB(String mib) {
    for (int i=0; i < smiv2MIBs.length; i++) {
      if (smiv2MIBs[i].equals(mib)) return i;
    }
    return -1;
  }

  public static int smiv1MIB(String mib) {
    for (int i=0; i < smiv1MIBs.length; i++) {
      if (smiv1MIBs[i].equals(mib)) return i;
    }
    return -1;
  }

  /**
   * True only for the three SMIv2 and three SMIv1 base modules; the names in pibMIBs are not
   * checked.
   */
  public static boolean isMacroDefMIB(String moduleName) {
    return smiv2MIB(moduleName) >= 0 ||
      smiv1MIB(moduleName) >= 0;
  }

    /**
     * The position in ENTRY_TYPES equals the macro construct constant, e.g. "TRAP-TYPE" gives 2 =
     * TRAP_TYPE and "OBJECT IDENTIFIER" gives 10 = OBJECT_NAME; matching is case-sensitive, and
     * null or unknown input gives -1, so SEQUENCE (11) is never returned.
     */
    public static int entryType(String entryType) {
        if (entryType == null) return -1;
        for (int i = 0; i < ENTRY_TYPES.length; i++) {
            if (entryType.equals(ENTRY_TYPES[i])) return i;
        }
        return -1;
    }

    /**
     * The position equals the ACC_ constant, e.g. "read-create" gives 3; PIB_ACCESS words, null
     * and unknown strings give -1.
     */
    public static int accessType(String access) {
        if (access == null) return -1;
        for (int i = 0; i < ACCESS.length; i++) {
            if (access.equals(ACCESS[i])) return i;
        }
        return -1;
    }

  /**
   * The 6 STATUS, 7 ACCESS and 16 SMI_SYNTAX names are merged into the 29 slots of sortedNames.
   */
  private static final String tables[][] = { STATUS, ACCESS, SMI_SYNTAX };
  private static final String sortedNames[] = new String[tables[0].length + tables[1].length +
    tables[2].length];

  static {
    // Static initializers run in textual order, so tables and sortedNames already exist here; the
    // sort is required because getCommonIdentifier relies on binarySearch, which needs ascending
    // String order.
    System.arraycopy(tables[0],0,sortedNames,0, tables[0].length);
    System.arraycopy(tables[1],0,sortedNames, tables[0].length, tables[1].length);
    System.arraycopy(tables[2],0,sortedNames,tables[0].length + tables[1].length, tables[2].length);
    Arrays.sort(sortedNames);
  }

  /**
   * For input equal to a merged keyword, the equal String held in sortedNames is returned, so
   * repeated keywords share one instance; other strings come back unchanged and null gives null.
   */
  public static final String getCommonIdentifier(String string) {
    if (string == null) {
      return null;
    }
    int index = Arrays.binarySearch(sortedNames, string);
    if (index >= 0) {
      return sortedNames[index];
    }
    return string;
  }

  /**
   * Returns the index of the group containing the keyword, not its position inside the group: (2,
   * "TEXTUAL-CONVENTION") gives 1 and (1, "TRAP-TYPE") gives 2. Version 1 picks SMIv1, a negative
   * version picks pibConstructs[|v| - 1], and 0 or any other positive value picks SMIv2.
   */
  public static int getKeyWordType(int smiversion, String keyword) {
    String [][] keywords;
    if (smiversion == 1) {
      keywords = smiv1Constructs;
    }
    else {
      // negative versions select a PIB construct set
      if (smiversion < 0) {
        // pibConstructs holds one set, so -1 is the only negative version in range; -2 throws
        // ArrayIndexOutOfBoundsException.
        keywords = pibConstructs[ Math.abs(smiversion) - 1 ];
      }
      else {
        keywords = smiv2Constructs;
      }
    }
    for (int i=0; i < keywords.length; i++) {
      for (int j=0; j < keywords[i].length; j++) {
        if (keywords[i][j].equals(keyword)) return i;
      }
    }
    return -1;
  }

  public static boolean isASN1KeyWord(String keyword) {
    for (int i=0; i < asn1Constructs.length; i++) {
      if (asn1Constructs[i].equals(keyword)) return true;
    }
    return false;
  }

  /**
   * A word found in the ASN.1 names, the SMIv2, SMIv1 or first PIB construct set counts as a
   * keyword.
   */
  public static boolean isKeyWord(String keyword) {
    return isASN1KeyWord(keyword) ||
      getKeyWordType(2, keyword) >= 0 ||
      getKeyWordType(1, keyword) >= 0 ||
      getKeyWordType(-1, keyword) >= 0;
  }

  /**
   * True for every ACCESS entry from index 2 (read-write) upward; not-accessible, read-only,
   * unknown and null give 0, 1 or -1 and so false.
   */
  static public boolean isWritable(String accessString) {
    return accessType(accessString) >= ACC_READWRITE;
  }

  static public boolean isAccessible(String accessString) {
    int access;
    // Keeps indices 1 to 3: read-only, read-write and read-create.
    if ((access = accessType(accessString)) > 0 && access < ACC_WRITEONLY) {
      return true;
    }
    else {
      return false;
    }
  }

  static public boolean isNotAccessible(String accessString) {
    if (ACC_NOACCESS == accessType(accessString)) {
      return true;
    }
    else {
      return false;
    }
  }

  static public int statusType(String statusString) {
    // Null, unknown strings and "undefined" all give 0, so callers cannot tell them apart.
    if (statusString == null) return STA_UNDEFINED;
    for (int i = 0; i < STATUS.length; i++) {
      if (statusString.equals(STATUS[i])) return i;
    }
    return STA_UNDEFINED;
  }

  /**
   * Case-insensitive search of SMI_SYNTAX, with the hit translated through SMI_SYNTAX_MAPPING;
   * e.g. "unsigned32" is at 13 and maps to SYN_GAUGE (8), and unknown names give -1. There is no
   * null check, so a null syntax throws NullPointerException, and each is* helper below inherits
   * this.
   */
  static public int basicSyntax(String syntax) {
    for (int i = 0; i < SMI_SYNTAX.length; i++) {
      if (syntax.equalsIgnoreCase(SMI_SYNTAX[i])) {
        return SMI_SYNTAX_MAPPING[i];
      }
    }
    return -1;
  }

  /**
   * Returns the raw SMI_ constant rather than the basic code, e.g. "counter32" gives 5, and maps
   * null to -1.
   */
  static public int smiSyntax(String syntax) {
    if (syntax == null) return -1;
    for (int i = 0; i < SMI_SYNTAX.length; i++) {
      if (syntax.equalsIgnoreCase(SMI_SYNTAX[i])) {
        return i;
      }
    }
    return -1;
  }

  static public boolean isNumeric(String syntax) {
    int basicSyntax;
    // With the current mapping this is true for INTEGER, Integer32, Counter, Counter32, Counter64,
    // Gauge, Gauge32, Unsigned32 and TimeTicks.
    return ((basicSyntax = basicSyntax(syntax)) == SYN_NUMBER ||
            basicSyntax == SYN_COUNTER ||
            basicSyntax == SYN_GAUGE ||
            basicSyntax == SYN_COUNTER64 ||
            basicSyntax == SYN_TIMETICKS);
  }

  static public boolean isOID(String syntax) {
    int basicSyntax;
    return ((basicSyntax = basicSyntax(syntax)) == SYN_OBJECT);
  }

  static public boolean isCounter(String syntax) {
    int basicSyntax;
    return ((basicSyntax = basicSyntax(syntax)) == SYN_COUNTER ||
            (basicSyntax == SYN_COUNTER64));
  }

  /**
   * Same as isNumeric without SYN_NUMBER, so INTEGER and Integer32 are excluded while Unsigned32
   * (SYN_GAUGE) is included.
   */
  static public boolean isUnsignedNumeric(String syntax) {
    int basicSyntax;
    return ((basicSyntax = basicSyntax(syntax)) == SYN_COUNTER ||
            basicSyntax == SYN_GAUGE ||
            basicSyntax == SYN_COUNTER64 ||
            basicSyntax == SYN_TIMETICKS);
  }

  /**
   * Adds INTEGER, Integer32, Gauge, Gauge32 and Unsigned32 to the isString types; basicSyntax runs
   * twice, here and inside isString.
   */
  static public boolean isSubTypable(String syntax) {
    int basicSyntax = SMI.basicSyntax(syntax);
    return (isString(syntax) || (basicSyntax == SYN_NUMBER) ||
      (basicSyntax == SYN_GAUGE));
  }

  /**
   * No SMI_SYNTAX entry maps to SYN_HEXSTRING, so with the current mapping this matches OCTET
   * STRING, BITS and Opaque.
   */
  static public boolean isString(String syntax) {
    int basicSyntax;
    return ((basicSyntax = basicSyntax(syntax)) == SYN_STRING ||
            (basicSyntax == SYN_HEXSTRING) ||
            (basicSyntax == SYN_OPAQUE));
  }

  /**
   * A trailing h, o or b in either case selects radix 16, 8 or 2 and parses the first token
   * between quotes, so "'1F'h" splits into "1F" and "h" and yields 31; other input is parsed as
   * decimal. Long.parseLong throws NumberFormatException for out-of-range values, stray characters
   * or an unquoted suffix such as "1Fh".
   */
  static public long parseLongConstant(String numberString) throws NumberFormatException {
    StringTokenizer st;
    if (numberString.endsWith("h") || numberString.endsWith("H")) {
      if ( ! (st = new StringTokenizer(numberString, "'")).hasMoreTokens()) {
        throw new NumberFormatException("Hex string must be enclosed in '.");
      }
      return Long.parseLong(st.nextToken(), 16);
    }
    else {
      if (numberString.endsWith("o") || numberString.endsWith("O")) {
        if ( ! (st = new StringTokenizer(numberString, "'")).hasMoreTokens()) {
          throw new NumberFormatException("Octal string must be enclosed in '.");
        }
        return Long.parseLong(st.nextToken(), 8);
      }
      else {
        if (numberString.endsWith("b") || numberString.endsWith("B")) {
          if ( ! (st = new StringTokenizer(numberString, "'")).hasMoreTokens()) {
            throw new NumberFormatException("Binary string must be enclosed in '.");
          }
          return Long.parseLong(st.nextToken(), 2);
        }
        else {
          return Long.parseLong(numberString);
        }
      }
    }
  }

  /**
   * A double-quoted literal becomes the bytes of its inner text in the platform default charset.
   * The length test keeps a lone " out of that branch, since it both starts and ends with a quote;
   * it then gets null for not starting with '.
   */
  static public byte[] stringConstantToByteArray(String str) throws NumberFormatException {
    String s;
    if (str.startsWith("\"") &&
      str.endsWith("\"") &&
      str.length() >= 2) {
      // ASCII string?
      s = str.substring(1, str.length()-1);
      return s.getBytes();
    }
    else {
      // extended hex/octal/binary string?
      if (!str.startsWith("'")) {
        return null;
      }
      // Digits per byte follow the suffix: 2 for h, 4 for o, 8 for b, and 3 in radix 10 when no
      // suffix matches.
      int radix = 10;
      int step = 3;
      if (str.endsWith("h") || str.endsWith("H")) {
        radix = 16;
        step = 2;
      }
      else if (str.endsWith("o") || str.endsWith("O")) {
        radix = 8;
        step = 4;
      }
      else if (str.endsWith("b") || str.endsWith("B")) {
        radix = 2;
        step = 8;
      }
      try {
        // Drops the opening quote plus the closing quote and radix letter: "'0A1B'h" becomes
        // "0A1B", giving bytes 10 and 27. "''h" becomes empty and yields an empty array. For a
        // lone "'" this substring throws, and the method returns null.
        str = str.substring(1, str.length()-2);     // strip off ' and radix
        if (str.length() == 0) {
          return new byte[0];
        }
        // Integer division truncates, so a length that is not a multiple of step, e.g. "ABC" in
        // hex, makes the last slice run past the end, and the catch returns null.
        byte[] value = new byte[str.length()/step];
        for (int i=0; i<str.length(); i+=step) {
          s = str.substring(i,i+step);
          // The cast keeps the low eight bits, so FF becomes -1; non-digit characters make
          // parseInt throw an uncaught NumberFormatException.
          value[i/step] = (byte)Integer.parseInt(s,radix);
        }
        return value;
      }
      catch(StringIndexOutOfBoundsException iobe) {
        return null;
      }
    }
  }

  /**
   * Returns text rather than bytes: a double-quoted literal yields the text up to the next quote
   * ("" when empty), an unquoted string comes back as is, and a '...' literal becomes \xNN
   * escapes, not decoded characters.
   */
  static public String parseStringConstant(String str) throws NumberFormatException {
    StringTokenizer st;
    if (str.startsWith("\"")) {
      if ( ! (st = new StringTokenizer(str,"\"")).hasMoreTokens()) {
        return "";
      }
      return st.nextToken();
    }
    else {
      if (!str.startsWith("'")) {
        return str;
      }
    }
    int radix = 10;
    int step = 3;
    if (str.endsWith("h") || str.endsWith("H")) {
      radix = 16;
      step = 2;
    }
    if (str.endsWith("o") || str.endsWith("O")) {
      radix = 8;
      step = 4;
    }
    if (str.endsWith("b") || str.endsWith("B")) {
      radix = 2;
      step = 8;
    }
    // Only a string made entirely of quotes has no token; otherwise the first token is the digit
    // text, e.g. "'4142'h" gives "4142".
    if ( ! (st = new StringTokenizer(str, "'")).hasMoreTokens()) {
      throw new NumberFormatException("String must be enclosed in '.");
    }
    String s = st.nextToken();
    if (s.length() == 0) {
      return "";
    }
    try {
      StringBuffer result = new StringBuffer();
      for (int i=0; i<s.length(); i+=step) {
        // Each slice becomes one code written as lowercase hex, so "4142" yields \x41\x42; a short
        // final slice throws StringIndexOutOfBoundsException, and the whole result is discarded as
        // "".
        char c = (char)Integer.parseInt(s.substring(i,i+step), radix);
        String hexValue = Integer.toHexString(c);
        for (int j=0; j<2-hexValue.length(); j++) {
          hexValue = "0"+hexValue;
        }
        result.append("\\x"+hexValue);
      }
      return result.toString();      // return escaped ASCII string
    }
    catch(StringIndexOutOfBoundsException iobe) {
      return "";
    }
  }

    /**
     * The SMIv1-only statuses mandatory and optional become current; other strings are returned
     * unchanged, and null throws NullPointerException.
     */
    static public String convertStatusToSMIv2(String status) {
        if (status.equals(STATUS[STA_MANDATORY]) ||
            status.equals(STATUS[STA_OPTIONAL])) {
            return STATUS[STA_CURRENT];
        }
        return status;
    }

}
