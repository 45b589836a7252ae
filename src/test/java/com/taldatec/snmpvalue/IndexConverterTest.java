/*
 * Encodes index values into OID sub-identifiers with SNMP4J, lets MIBRepository split the OID into
 * one part per IndexStruct, and checks that IndexConverter turns the parts back into variables and
 * into index strings. split builds the parts, and quoted feeds them to getIndexString with
 * SmiManager's quote strings. The expected strings show double quotes on parts that carry a length
 * sub-identifier and single quotes on parts without one.
 */
package com.taldatec.snmpvalue;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.ObjectID;
import com.talvador.smi.SmiManager;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * The index encoding of RFC 2578 section 7.7, as the repository splits an index and
 * IndexConverter decodes and formats it.
 */
class IndexConverterTest {

  private static final IndexStruct INTEGER = new IndexStruct("i", 0, false, 1, 1);
  private static final IndexStruct STRING = new IndexStruct("s", 1, false, 0, 127);
  private static final IndexStruct FIXED_STRING = new IndexStruct("f", 1, false, 2, 2);
  private static final IndexStruct IP_ADDRESS = new IndexStruct("a", 5, false, 4, 4);
  private static final IndexStruct NETWORK_ADDRESS = new IndexStruct("n", 12, false, 5, 5);
  private static final IndexStruct IMPLIED_OID = new IndexStruct("o", 3, true, 2, 128);

  private static final ValueConverter TEXT = new ValueConverter(null, new MIBSyntax("OCTET STRING", 0), "255a");

  private static String quoted(ValueConverter[] vc, IndexStruct[] is, Variable[] values,
                               IndexConverter.StringFormat format) {
    // SmiManager's default quotes: ' without and " with a length sub-identifier
    return IndexConverter.getIndexString(vc, is, split(is, values), true, "'", "\"", "\\'", "\\\"", format);
  }

  /**
   * IMPLIED and fixed-length parts are encoded without a length prefix; Integer32 and IpAddress
   * parts come out the same either way.
   */
  private static ObjectID[] split(IndexStruct[] is, Variable[] values) {
    OID index = new OID();
    for (int i = 0; i < values.length; i++) {
      index.append(values[i].toSubIndex(is[i].impliedLength || is[i].minLength == is[i].maxLength));
    }
    return new MIBRepository().getIndexObjectIDs(new ObjectID(index.getValue()), is);
  }

  @Test
  void decodesLengthPrefixedFixedAndImpliedParts() {
    IndexStruct[] is = { INTEGER, STRING, FIXED_STRING, IP_ADDRESS, NETWORK_ADDRESS, IMPLIED_OID };
    ObjectID[] parts = new MIBRepository().getIndexObjectIDs(
        new ObjectID("5.3.97.98.99.120.121.10.0.0.1.1.10.0.0.2.1.3.6"), is);
    Variable[] v = IndexConverter.getIndexVariables(is, parts);
    assertArrayEquals(new Variable[] { new Integer32(5), new OctetString("abc"), new OctetString("xy"),
        new IpAddress("10.0.0.1"), new IpAddress("10.0.0.2"), new OID("1.3.6") }, v);
    // an unsigned index beyond the Integer32 range
    assertEquals(new Gauge32(4294967295L),
        IndexConverter.getIndexVariables(new IndexStruct[] { INTEGER },
            new ObjectID[] { new ObjectID("4294967295") })[0]);
    assertNull(IndexConverter.getIndexVariables(is, null));
  }

  @Test
  void quotesStringsAndOidsByLengthEncoding() {
    IndexStruct[] is = { INTEGER, STRING, FIXED_STRING, IP_ADDRESS, IMPLIED_OID };
    Variable[] values = { new Integer32(5), new OctetString("abc"), new OctetString("xy"),
        new IpAddress("10.0.0.1"), new OID("1.3.6") };
    ValueConverter[] vc = { null, TEXT, TEXT, null, null };
    // abc carries its length and gets double quotes, while xy and 1.3.6 have none and get single
    // ones. Parts with a null ValueConverter stay numeric.
    assertEquals("5.\"abc\".'xy'.10.0.0.1.'1.3.6'", quoted(vc, is, values, null));
    assertEquals("5.abc.xy.10.0.0.1.1.3.6", IndexConverter.getIndexString(vc, is, split(is, values)));
    // an enumeration label is quoted, a plain number is not
    MIBSyntax enumSyntax = new MIBSyntax("INTEGER", 0);
    enumSyntax.addEnum(new MIBEnum("up", "1", null));
    ValueConverter[] enums = { new ValueConverter(null, enumSyntax, null) };
    assertEquals("\"up(1)\"", quoted(enums, new IndexStruct[] { INTEGER },
        new Variable[] { new Integer32(1) }, null));
  }

  @Test
  void escapesQuotesAndEncodesNonPrintableStrings() {
    IndexStruct[] is = { STRING };
    ValueConverter[] vc = { TEXT };
    String s = quoted(vc, is, new Variable[] { new OctetString("a\"b\\c") }, null);
    assertEquals("\"a\\\"b\\\\c\"", s);
    // SmiManager reads the quoted string back as one token, without the escapes
    assertEquals(List.of("5", "\"a\"b\\c\""), SmiManager.tokenizeQuotedString("5." + s, "\"'", '\\', ".", true));
    // a leading '#' is escaped so that it is not taken for an encoding tag
    assertEquals("\"\\\\#ab\"", quoted(vc, is, new Variable[] { new OctetString("#ab") }, null));
    OctetString binary = new OctetString(new byte[] { 1, (byte) 0xff });
    // Non-printable octets follow a # tag in the format's radix, x with colons or d with dots, so
    // 1 and 0xff become 1:ff or 1.255.
    assertEquals("\"#x1:ff\"", quoted(vc, is, new Variable[] { binary }, IndexConverter.StringFormat.hex));
    assertEquals("\"#d1.255\"", quoted(vc, is, new Variable[] { binary }, IndexConverter.StringFormat.getFormat(10)));
    // The tag gives back the delimiter and radix that OctetString.fromString needs to rebuild the
    // bytes.
    IndexConverter.StringFormat format = IndexConverter.StringFormat.getFormat("#x");
    assertArrayEquals(binary.getValue(),
        OctetString.fromString("1:ff", format.getDelimiter(), format.getRadix()).getValue());
    assertNull(IndexConverter.StringFormat.getFormat(0));
  }
}
