/*
 * Runs one SmiManager over a directory repository that compile() builds once from the SMIv2 and
 * SMIv1 test modules plus two SNMP framework modules, with four of them loaded. The tests format
 * and parse OIDs in every OIDFormat, values by display hint and enumeration, and table indexes.
 * They also format transport addresses, whose format depends on another column of their row.
 * Because smi is shared, a test that changes its OID or octet string format restores it in a
 * finally block, and a test that loads or unloads modules does so on a separate manager.
 */
package com.talvador.smi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldatec.repository.MibRepositories;
import com.talvador.smi.SmiManager.OIDFormat;
import com.talvador.smi.util.MemRepositoryDriver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * SmiManager (unlicensed): modules, OIDs, values, table indexes and polymorphic values, on a
 * directory repository of the test MIBs.
 */
class SmiManagerTest {

  /** snmpTargetAddrTAddress.'abc': its row index is an IMPLIED SnmpAdminString. */
  private static final OID T_ADDRESS = new OID("1.3.6.1.6.3.12.1.2.1.3.97.98.99");
  /**
   * The same row's column 2 holds the transport domain that picks the format of T_ADDRESS.
   */
  private static final OID T_DOMAIN = new OID("1.3.6.1.6.3.12.1.2.1.2.97.98.99");
  private static final OID IF_DESCR_1 = new OID("1.3.6.1.2.1.2.2.1.2.1");

  @TempDir
  static File repository;
  private static SmiManager smi;

  @BeforeAll
  static void compile() throws Exception {
    // Flattens the two module lists and the two extra names into one array for a single build.
    MibRepositories.build(repository, Stream.of(MibRepositories.SMIV2, MibRepositories.SMIV1,
        new String[] { "SNMP-FRAMEWORK-MIB", "SNMP-TARGET-MIB" }).flatMap(Stream::of).toArray(String[]::new));
    smi = new SmiManager(null, repository);
    // A failed load fails the whole class before any test runs.
    for (String module : new String[] { "SNMPv2-SMI", "RFC1213-MIB", "IF-MIB", "SNMP-TARGET-MIB" }) {
      assertTrue(smi.loadModule(module));
    }
  }

  @Test
  void listsLoadsAndUnloadsModulesOfDirectoryAndMemoryRepositories() throws Exception {
    SmiManager memory = new SmiManager(null, new MemRepositoryDriver());
    for (String module : MibRepositories.SMIV2) {
      memory.compile(new File(MibRepositories.MIBS, module));
    }
    // Both managers, directory and memory, go through the same steps, each starting with nothing
    // loaded.
    for (SmiManager manager : List.of(new SmiManager(null, repository), memory)) {
      assertTrue(Set.of(manager.listModules()).containsAll(List.of(MibRepositories.SMIV2)));
      assertEquals(0, manager.getLoadedModuleNames().length);
      assertTrue(manager.loadModule("IF-MIB"));
      assertFalse(manager.loadModule("NO-SUCH-MIB"));
      assertArrayEquals(new String[] { "IF-MIB" }, manager.getExplicitlyLoadedModuleNames());
      assertEquals("ifDescr.1", manager.format(IF_DESCR_1.getValue()));
      assertTrue(manager.unloadModule("IF-MIB"));
      assertFalse(manager.isModuleLoaded("IF-MIB"));
      assertArrayEquals(new boolean[] { true, true }, manager.loadModules(new String[] { "SNMPv2-MIB", "IF-MIB" }, 2, false));
      // IF-MIB goes with the objects it imports, but those that SNMPv2-MIB imports too stay
      assertTrue(manager.unloadModuleWithDependencies("IF-MIB") > 0);
      assertArrayEquals(new String[] { "SNMPv2-MIB" }, manager.getLoadedModuleNames());
      assertEquals("sysDescr.0", manager.format(new OID("1.3.6.1.2.1.1.1.0").getValue()));
      // Without IF-MIB, the OID is named by the deepest arc still known, mib-2 from SNMPv2-MIB,
      // and the remaining sub-identifiers 2.2.1.2.1 stay numeric.
      assertEquals("mib-2.2.2.1.2.1", manager.format(IF_DESCR_1.getValue()));
    }
    // a module that others import is deleted only when forced
    assertEquals(List.of("IF-MIB"), memory.deleteModule("IANAifType-MIB", false));
    // Unforced, deleting IANAifType-MIB only returned its importer IF-MIB; IF-MIB lists no
    // importer and is deleted.
    assertEquals(List.of(), memory.deleteModule("IF-MIB", false));
    assertFalse(Set.of(memory.listModules()).contains("IF-MIB"));
  }

  @Test
  void formatsOidsInEachFormatAndParsesThemBack() throws Exception {
    // Indexed by OIDFormat ordinal, so the entries must follow the enum's declaration order.
    String[] expected = {
        "1.3.6.1.6.3.12.1.2.1.3.97.98.99",
        "snmpTargetAddrTAddress.97.98.99",
        "snmpTargetAddrTAddress.abc",
        "snmpTargetAddrTAddress.'abc'",
        "iso(1).org(3).dod(6).internet(1).snmpV2(6).snmpModules(3).snmpTargetMIB(12).snmpTargetObjects(1)"
            + ".snmpTargetAddrTable(2).snmpTargetAddrEntry(1).snmpTargetAddrTAddress(3).97.98.99" };
    try {
      for (OIDFormat format : OIDFormat.values()) {
        smi.setOidFormat(format);
        String text = expected[format.ordinal()];
        assertEquals(text, smi.format(T_ADDRESS.getValue()));
        // The unquoted decoded form is the one format not parsed back.
        if (format != OIDFormat.ObjectNameAndDecodedIndex) {
          assertEquals(T_ADDRESS, new OID(smi.parse(text)), text);
        }
      }
    } finally {
      // Restores the quoted round-trip format that the rest of this class expects.
      smi.setOidFormat(OIDFormat.ObjectNameAndDecodedIndex4RoundTrip);
    }
    // a variable length string index is quoted with its length, and shown by its DISPLAY-HINT
    OID rcvAddress = new OID("1.3.6.1.2.1.31.1.4.1.2.2.2.97.98");
    // The index is ifIndex 2 followed by a length-prefixed string, 2.97.98: length 2 and two
    // octets. These show as 61:62 by the DISPLAY-HINT and are double-quoted because they carry
    // their length.
    assertEquals("ifRcvAddressStatus.2.\"61:62\"", smi.format(rcvAddress.getValue()));
    assertEquals(rcvAddress, new OID(smi.parse("ifRcvAddressStatus.2.\"61:62\"")));
    assertEquals(T_ADDRESS, new OID(smi.parse("SNMP-TARGET-MIB:snmpTargetAddrTAddress.'abc'")));
    assertEquals(IF_DESCR_1, new OID(smi.parse("ifDescr.1")));
    // an index cut short after a fixed-length IpAddress part gives the OID as far as it goes
    assertEquals(new OID("1.3.6.1.2.1.6.13.1.1.1.2.3.4"), new OID(smi.parse("tcpConnState.1.2.3.4")));
    assertThrows(ParseException.class, () -> smi.parse("NO-SUCH-MIB:noObject.1"));
  }

  @Test
  void formatsValuesByDisplayHintEnumerationAndConventionAndParsesThemBack() throws Exception {
    OID physAddress = new OID("1.3.6.1.2.1.2.2.1.6.1");
    OctetString mac = OctetString.fromHexString("00:01:02:0a:0b:0c");
    // With true, the instance name and = come before the value.
    assertEquals("ifPhysAddress.1 = 00:01:02:0a:0b:0c", smi.format(physAddress, mac, true));
    assertEquals(mac, smi.parse(physAddress, "00:01:02:0a:0b:0c"));
    OID adminStatus = new OID("1.3.6.1.2.1.2.2.1.7.1");
    assertEquals("down(2)", smi.format(adminStatus, new Integer32(2), false));
    // Parsing takes the label or the number and gives null for an unknown label, as the next lines
    // show.
    assertEquals(new Integer32(2), smi.parse(adminStatus, "down"));
    assertEquals(new Integer32(2), smi.parse(adminStatus, "2"));
    assertNull(smi.parse(adminStatus, "dwn"));
    assertEquals("active(1)", smi.format(new OID("1.3.6.1.6.3.12.1.2.1.9.97.98.99"), new Integer32(1), false));
    // SnmpAdminString is UTF-8 text by its DISPLAY-HINT "255t"
    OctetString utf8 = new OctetString("grüße".getBytes(StandardCharsets.UTF_8));
    OID params = new OID("1.3.6.1.6.3.12.1.2.1.7.97.98.99");
    assertEquals("grüße", smi.format(params, utf8, false));
    assertEquals(utf8, smi.parse(params, "grüße"));
    // parseByTC applies the named textual convention instead of the syntax of the given OID.
    assertEquals(utf8, smi.parseByTC(IF_DESCR_1, "SnmpAdminString", "grüße"));
    // A textual binding is split at = into the OID and a value parsed by the object's syntax.
    VariableBinding vb = smi.parseVariableBinding("ifDescr.1 = eth0");
    assertEquals(IF_DESCR_1, vb.getOid());
    assertEquals(new OctetString("eth0"), vb.getVariable());
    try {
      smi.setOctetStringDisplayHint(SmiManager.OctetStringDefaultFormat.Hexadecimal);
      // The Hexadecimal default overrides ifDescr's text form, so eth0 becomes 65:74:68:30.
      assertEquals("65:74:68:30", smi.format(IF_DESCR_1, new OctetString("eth0"), false));
    } finally {
      smi.setOctetStringDisplayHint(SmiManager.OctetStringDefaultFormat.MIB);
    }
  }

  @Test
  void decodesAndEncodesTableIndexes() {
    OID targetAddrEntry = new OID("1.3.6.1.6.3.12.1.2.1");
    OID abc = new OctetString("abc").toSubIndex(true);
    // IMPLIED means no length sub-identifier, so all of 97.98.99 decodes to abc.
    assertEquals("abc", smi.formatRowIndex(targetAddrEntry, abc));
    assertArrayEquals(new Variable[] { new OctetString("abc") }, smi.getIndexVariables(targetAddrEntry, abc));
    // Built from the row's column 1 value, the IMPLIED part gets single quotes.
    assertEquals("'abc'", smi.getIndexStringFromVariables(targetAddrEntry,
        List.of(new VariableBinding(new OID("1.3.6.1.6.3.12.1.2.1.1"), new OctetString("abc")))));
    // the SMIv1 INDEX of RFC1213-MIB: an integer and a NetworkAddress (1 and four octets)
    OID atEntry = new OID("1.3.6.1.2.1.3.1.1");
    // The text drops the NetworkAddress's leading 1, so 3.1.10.0.0.1 becomes 3.10.0.0.1.
    assertEquals("3.10.0.0.1", smi.formatRowIndex(atEntry, new OID("3.1.10.0.0.1")));
    assertArrayEquals(new Variable[] { new Integer32(3), new IpAddress("10.0.0.1") },
        smi.getIndexVariables(atEntry, new OID("3.1.10.0.0.1")));
    // a column of a table that AUGMENTS ifEntry
    assertEquals("7", smi.formatRowIndex(new OID("1.3.6.1.2.1.31.1.1.1.1"), new OID("7")));
    // The system group is not a table, so it has no index to format.
    assertThrows(IllegalArgumentException.class, () -> smi.formatRowIndex(new OID("1.3.6.1.2.1.1"), new OID("0")));
  }

  @Test
  void formatsTransportAddressesByTheDomainOfTheirRow() throws Exception {
    // Four address octets come first, then the port in two: 0 times 256 plus 161 gives 161.
    OctetString address = new OctetString(new byte[] { 127, 0, 0, 1, 0, (byte) 161 });
    List<VariableBinding> row = List.of(
        new VariableBinding(T_DOMAIN, DefaultPolymorphicVariableFormats.TRANSPORT_DOMAIN_UDP_IPV4),
        new VariableBinding(T_ADDRESS, address));
    // The domain column of the same row picks the format for the address.
    assertEquals("127.0.0.1:161", smi.formatVariable(T_ADDRESS, address, row, smi));
    // a domain without a format, or no row, leaves the value to the fallback format
    String fallback = smi.format(T_ADDRESS, address, false);
    assertEquals(fallback, smi.formatVariable(T_ADDRESS, address,
        List.of(new VariableBinding(T_DOMAIN, new OID("1.3.6.1.6.1.1"))), smi));
    assertEquals(fallback, smi.formatVariable(T_ADDRESS, address, null, smi));
    // the formats come and go with the module
    SmiManager other = new SmiManager(null, repository);
    // Without SNMP-TARGET-MIB loaded, this manager has no format for the domain, even with the row
    // given.
    assertEquals(fallback, other.formatVariable(T_ADDRESS, address, row, smi));
    other.loadModule("SNMP-TARGET-MIB");
    assertEquals("127.0.0.1:161", other.formatVariable(T_ADDRESS, address, row, smi));
    other.unloadModule("SNMP-TARGET-MIB");
    assertEquals(fallback, other.formatVariable(T_ADDRESS, address, row, smi));
  }
}
