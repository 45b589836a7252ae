/*
 * Exercises MIBInstance in two roles: as a command-line converter that reads a serialized list of
 * long-term snapshots of instances and writes the matching SNMP4J variable bindings, and as a
 * factory of Swing value editors chosen by an object's syntax. The editor tests share one static
 * MIBRepository, filled once by loadTestMib from the SMIv2 base modules and an inline test module,
 * and each test asks editorFor for the editor of one object. typeInto drives an editor as a user
 * would, setting its text and committing it, so a refused value surfaces as a ParseException and
 * the previous value stays in place.
 */
package com.taldatec.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.klg.jclass.field.JCComboField;
import com.klg.jclass.field.JCFieldComponent;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.JCTextField;
import com.taldatec.explorer.editors.IpAddressField;
import com.taldatec.explorer.editors.ObjectIDField;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmpvalue.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

class MIBInstanceTest {

  static {
    // Set in a static initializer, which runs before any test touches AWT or Swing classes, so the
    // toolkit starts in headless mode and the editors can be built without a display.
    System.setProperty("java.awt.headless", "true");
  }

  /**
   * JUnit gives each test its own fresh directory for the snapshot and binding files.
   */
  @TempDir
  Path dir;

  @Test
  void convertsSnapshotOfInstancesToVariableBindings() throws Exception {
    // One binding of each value kind the converter must round-trip: integer, octet string, object
    // identifier and IP address, the last under a table instance OID whose index is the address
    // itself.
    List<VariableBinding> bindings = List.of(
        new VariableBinding(new OID("1.3.6.1.2.1.1.7.0"), new Integer32(72)),
        new VariableBinding(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("router")),
        new VariableBinding(new OID("1.3.6.1.2.1.1.2.0"), new OID("1.3.6.1.4.1.4976")),
        new VariableBinding(new OID("1.3.6.1.2.1.4.20.1.1.192.0.2.1"), new IpAddress("192.0.2.1")));
    ArrayList<Object> snapshot = new ArrayList<>();
    for (VariableBinding vb : bindings) {
      // The list holds what getLongTermSerializable returns rather than the instances, which is
      // the form main reads from its input file.
      snapshot.add(MIBInstance.createFrom(vb).getLongTermSerializable());
    }
    Path in = dir.resolve("snapshot.ser");
    Path out = dir.resolve("bindings.ser");
    try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(in))) {
      oos.writeObject(snapshot);
    }

    // main runs in-process with an input and an output path; the output must hold an ArrayList of
    // VariableBinding in the input's order, compared below by OID and value.
    MIBInstance.main(new String[] { in.toString(), out.toString() });

    List<?> converted;
    try (ObjectInputStream ois = new ObjectInputStream(Files.newInputStream(out))) {
      converted = assertInstanceOf(ArrayList.class, ois.readObject());
    }
    assertEquals(bindings.size(), converted.size());
    for (int i = 0; i < bindings.size(); i++) {
      VariableBinding vb = (VariableBinding) converted.get(i);
      assertEquals(bindings.get(i).getOid(), vb.getOid());
      assertEquals(bindings.get(i).getVariable(), vb.getVariable());
    }
  }

  @Test
  void missingOutFileGivesUsageAndExitCode1() throws Exception {
    // Run in a child JVM on the test class path because the usage path ends the process with exit
    // code 1, which would end the test JVM if main were called directly.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), MIBInstance.class.getName(), "in-only")
        .redirectErrorStream(true).start();
    // All output is read before waitFor so the child can't block on a full pipe; error output is
    // merged into the same stream.
    String output = new String(p.getInputStream().readAllBytes());
    assertEquals(1, p.waitFor());
    // Only the start of the usage line is checked, and the whole output is the failure message.
    assertTrue(output.contains("SnapshotConv.jar [-h] <"), output);
  }

  @Test
  void integerEditorSpinsWithinIntegerBounds() throws Exception {
    // The editor checks the Integer32 range, not the declared 1..10: 2147483648 is one past
    // Integer.MAX_VALUE and is refused, and at Integer.MAX_VALUE there is no next value while the
    // previous one is MAX_VALUE - 1.
    JCSpinField field = assertInstanceOf(JCSpinField.class, editorFor("testLevel"));
    JFormattedTextField text = ((JSpinner.DefaultEditor) field.getEditor()).getTextField();

    assertEquals(7, typeInto(text, "7"));
    assertEquals(7, field.getValue());
    // A refused edit throws from commitEdit and leaves the field's value at 7.
    assertThrows(ParseException.class, () -> typeInto(text, "2147483648"));
    assertEquals(7, field.getValue());
    field.setValue(Integer.MAX_VALUE);
    assertNull(field.getNextValue());
    assertEquals(Integer.MAX_VALUE - 1, field.getPreviousValue());
  }

  @Test
  void counter64EditorTakesUnsigned64BitValues() throws Exception {
    // Counter64 is unsigned 64-bit, so values come back as BigDecimal: 18446744073709551615 is
    // 2^64 - 1, the largest accepted, and one more is refused.
    JCSpinField field = assertInstanceOf(JCSpinField.class, editorFor("testOctets"));
    JFormattedTextField text = ((JSpinner.DefaultEditor) field.getEditor()).getTextField();

    assertEquals(new BigDecimal("18446744073709551615"), typeInto(text, "18446744073709551615"));
    assertThrows(ParseException.class, () -> typeInto(text, "18446744073709551616"));
  }

  @Test
  void enumerationEditorTakesOnlyEnumValues() throws Exception {
    // testState is INTEGER { up(1), down(2) }; the combo starts at the first enumerated value and
    // ignores setValue with 3, which names no enum value.
    JCComboField field = assertInstanceOf(JCComboField.class, editorFor("testState"));

    assertEquals(1, field.getValue());
    field.setValue(2);
    assertEquals(2, field.getValue());
    field.setValue(3);
    assertEquals(2, field.getValue());
  }

  @Test
  void displayHintEditorScansTextByHint() throws Exception {
    // MacAddress carries a display hint, so the text is scanned by it as hex octets joined by
    // colons; "zz" is not hex and is refused.
    JCTextField field = assertInstanceOf(JCTextField.class, editorFor("testMac"));

    assertEquals("0a:1b:ff", typeInto(field, "0a:1b:ff"));
    assertThrows(ParseException.class, () -> typeInto(field, "0a:zz"));
    assertEquals("0a:1b:ff", field.getValue());
  }

  @Test
  void ipAddressEditorTakesDottedQuads() throws Exception {
    IpAddressField field = assertInstanceOf(IpAddressField.class, editorFor("testAddress"));

    assertEquals("0.0.0.0", field.getValue());
    assertEquals("192.0.2.1", typeInto(field, "192.0.2.1"));
    assertThrows(ParseException.class, () -> typeInto(field, "192.0.2.256"));
    assertEquals("192.0.2.1", field.getValue());
  }

  @Test
  void objectIdEditorResolvesObjectNames() throws Exception {
    // Names are resolved through the repository: testLevel is { testObjects 1 }, testObjects is {
    // testEditorMIB 1 } and testEditorMIB is { experimental 4242 }, so testLevel.0 becomes
    // 1.3.6.1.3.4242.1.1.0; a name the repository lacks is refused.
    ObjectIDField field = assertInstanceOf(ObjectIDField.class, editorFor("testTarget"));

    assertEquals("1.3.6.1.3.4242.1.1.0", typeInto(field, "testLevel.0"));
    assertThrows(ParseException.class, () -> typeInto(field, "noSuchObject.0"));
  }

  /** Compiles TEST-EDITOR-MIB and loads it as the library loads a module: imported objects first. */
  @BeforeAll
  static void loadTestMib(@TempDir Path repositoryDir) throws Exception {
    // The repository directory comes in as a parameter because a static @BeforeAll method can't
    // use the instance TempDir field.
    DefaultRepositoryManager drm = new DefaultRepositoryManager();
    drm.open(repositoryDir.toFile());
    // The three base modules are compiled first because TEST-EDITOR-MIB imports from each of them.
    for (String base : new String[] { "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF" }) {
      drm.addModules(new File("src/test/resources/mibs", base));
    }
    drm.addModules(new ByteArrayInputStream(TEST_MIB.getBytes(StandardCharsets.US_ASCII)), "TEST-EDITOR-MIB");
    MIBModule module = drm.getModule("TEST-EDITOR-MIB", true);
    // The same map is passed to both addAllObjects calls, so whatever the first call records in it
    // is visible to the second.
    Map<String, Integer> imported = new HashMap<>();
    repository = new MIBRepository();
    repository.addAllObjects(drm.getImportedObjects("TEST-EDITOR-MIB"), null, false, imported);
    // The module itself is added before the objects that are passed with it as their module
    // argument.
    repository.addObject(module);
    repository.addAllObjects(module.getObjects(), module, false, imported);
  }

  /**
   * The cast assumes the name is an OBJECT-TYPE; a ValueConverter for its syntax decides which
   * editor getEditor returns, and the last argument is null in every test.
   */
  private static JCFieldComponent editorFor(String objectName) {
    MIBObjectType type = (MIBObjectType) repository.getObject(objectName);
    return MIBInstance.getEditor(repository, ValueConverter.create(type, repository), null);
  }

  /**
   * Written once by loadTestMib and only read by the tests afterwards.
   */
  private static MIBRepository repository;

  /**
   * One object per editor kind under testObjects, read-write except the Counter64 one, plus a
   * group listing all six; every syntax used is imported.
   */
  private static final String TEST_MIB =
      "TEST-EDITOR-MIB DEFINITIONS ::= BEGIN\n" +
      "IMPORTS MODULE-IDENTITY, OBJECT-TYPE, Integer32, IpAddress, Counter64, experimental FROM SNMPv2-SMI\n" +
      "        MacAddress FROM SNMPv2-TC OBJECT-GROUP FROM SNMPv2-CONF;\n" +
      "testEditorMIB MODULE-IDENTITY LAST-UPDATED \"202401010000Z\" ORGANIZATION \"test\"\n" +
      "  CONTACT-INFO \"test\" DESCRIPTION \"Objects for the value editors.\" ::= { experimental 4242 }\n" +
      "testObjects OBJECT IDENTIFIER ::= { testEditorMIB 1 }\n" +
      object("testLevel", "Integer32 (1..10)", "read-write", 1) +
      object("testState", "INTEGER { up(1), down(2) }", "read-write", 2) +
      object("testMac", "MacAddress", "read-write", 3) +
      object("testAddress", "IpAddress", "read-write", 4) +
      object("testOctets", "Counter64", "read-only", 5) +
      object("testTarget", "OBJECT IDENTIFIER", "read-write", 6) +
      "testGroup OBJECT-GROUP OBJECTS { testLevel, testState, testMac, testAddress, testOctets, testTarget }\n" +
      "  STATUS current DESCRIPTION \"All objects.\" ::= { testEditorMIB 2 }\n" +
      "END\n";

  /**
   * Builds one OBJECT-TYPE definition whose DESCRIPTION is its name; id is its last
   * sub-identifier, so testLevel with id 1 sits at { testObjects 1 }.
   */
  private static String object(String name, String syntax, String access, int id) {
    return name + " OBJECT-TYPE SYNTAX " + syntax + " MAX-ACCESS " + access +
        " STATUS current DESCRIPTION \"" + name + "\" ::= { testObjects " + id + " }\n";
  }

  /**
   * commitEdit parses the text with the field's formatter and throws ParseException when it
   * refuses it, in which case getValue still returns the last committed value.
   */
  private static Object typeInto(JFormattedTextField field, String text) throws ParseException {
    field.setText(text);
    field.commitEdit();
    return field.getValue();
  }
}
