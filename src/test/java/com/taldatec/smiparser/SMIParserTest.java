/*
 * Tests the SMI parser through DefaultRepositoryManager and directly: SMIv2 and SMIv1 modules
 * compile with their tables, indexes, access, hints and enumerations kept; a broken module yields
 * several located errors from one parse; lenient mode accepts text strict mode refuses; and the
 * token kind constants keep fixed values. Each compiling test uses a fresh repository in its own
 * temporary directory, opened through open.
 */
package com.taldatec.smiparser;

import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.repository.DefaultRepositoryManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SMIParserTest {

  private static final File MIBS = new File("src/test/resources/mibs");

  @TempDir
  File repo;

  private DefaultRepositoryManager open() throws Exception {
    DefaultRepositoryManager drm = new DefaultRepositoryManager();
    drm.open(repo);
    return drm;
  }

  /**
   * Finds a compiled object of the module by name, throwing when there is none.
   */
  private static MIBObject object(DefaultRepositoryManager drm, String module, String name) throws Exception {
    return Arrays.stream(drm.getObjects(module)).filter(o -> o.getName().equals(name)).findFirst().orElseThrow();
  }

  @Test
  void smiv2ModulesCompileIntoRepository() throws Exception {
    DefaultRepositoryManager drm = open();
    for (String m : new String[] { "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB", "IANAifType-MIB", "IF-MIB" }) {
      // Modules are compiled in import order, so each one's imports are already in the repository.
      assertEquals(m, drm.addModules(new File(MIBS, m))[0].getModuleName());
    }
    MIBObjectType ifEntry = (MIBObjectType) object(drm, "IF-MIB", "ifEntry");
    assertEquals("1.3.6.1.2.1.2.2.1", ifEntry.getOid().toString());
    // ifEntry is indexed by ifIndex alone, which is also the row's first column.
    assertEquals(List.of("ifIndex"), ifEntry.getIndexPart().getIndexPartList());
    assertEquals("ifIndex", ifEntry.getTableEntriesList().get(0));
    // ifXEntry has no INDEX of its own; its index part AUGMENTS another row.
    assertTrue(((MIBObjectType) object(drm, "IF-MIB", "ifXEntry")).getIndexPart().isAugment());
    assertEquals("read-write", ((MIBObjectType) object(drm, "IF-MIB", "ifAdminStatus")).getAccess());
    // The display hint is returned with its quotes.
    assertEquals("\"255a\"", ((MIBTextualConvention) object(drm, "SNMPv2-TC", "DisplayString")).getDisplayHint());
    // IF-MIB places linkDown under snmpTraps from SNMPv2-MIB, so its OID resolves through that
    // module.
    assertEquals("1.3.6.1.6.3.1.1.5.3", object(drm, "IF-MIB", "linkDown").getOid().toString());
    // module information only (lenient level Integer.MAX_VALUE)
    ModuleInfo info = drm.getModuleInfo(new File(MIBS, "IF-MIB"))[0];
    // importsFrom is true for each module named in IF-MIB's IMPORTS.
    assertTrue(info.importsFrom("SNMPv2-TC") && info.importsFrom("IANAifType-MIB"));
    // an error limit of 0 fails no module that has no errors
    drm.setMaxErrors(0);
    assertEquals("SNMP-FRAMEWORK-MIB", drm.addModules(new File(MIBS, "SNMP-FRAMEWORK-MIB"))[0].getModuleName());
  }

  @Test
  void smiv1ModulesCompileIntoRepository() throws Exception {
    DefaultRepositoryManager drm = open();
    drm.addModules(new File(MIBS, "RFC1155-SMI"));
    // RFC-1212 imports from this older module, which has rows without INDEX: only lenient mode takes it
    SMIParseException e = assertThrows(SMIParseException.class, () -> drm.addModules(new File(MIBS, "RFC1158-MIB")));
    // The strict failure carries the MISSING_INDEX type.
    assertEquals(SMIParseException.MISSING_INDEX, e.errorType);
    // Parsing and committing in two steps, with the last argument true, stores the module the
    // plain addModules refused; commit returns true once it is stored.
    assertTrue(drm.commit(drm.parseAndBuild(new FileInputStream(new File(MIBS, "RFC1158-MIB")), "RFC1158-MIB", drm, true)));
    for (String m : new String[] { "RFC-1212", "RFC-1215", "RFC1213-MIB" }) {
      assertEquals(m, drm.addModules(new File(MIBS, m))[0].getModuleName());
    }
    MIBObjectType atEntry = (MIBObjectType) object(drm, "RFC1213-MIB", "atEntry");
    assertEquals("1.3.6.1.2.1.3.1.1", atEntry.getOid().toString());
    // atEntry has two index objects, listed in INDEX order.
    assertEquals(List.of("atIfIndex", "atNetAddress"), atEntry.getIndexPart().getIndexPartList());
    MIBObjectType ifType = (MIBObjectType) object(drm, "RFC1213-MIB", "ifType");
    assertEquals("mandatory", ifType.getStatus());
    // The SMIv1 status "mandatory" is kept as written, and enum labels resolve to numbers:
    // ethernet-csmacd is 6.
    assertEquals(6, ifType.getSyntax().getEnumValue("ethernet-csmacd"));
  }

  /**
   * a lacks "::=" before its value, and d has the range 5..1 whose bounds run backward; b is
   * defined nowhere and SNMPv2-SMI is missing from a fresh repository.
   */
  private static final String BROKEN =
      "BROKEN-MIB DEFINITIONS ::= BEGIN\n" +
      "IMPORTS OBJECT-TYPE, Integer32 FROM SNMPv2-SMI;\n" +
      "a OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only STATUS current\n" +
      "  DESCRIPTION \"a\" { b 1 }\n" +
      "c OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only STATUS current\n" +
      "  DESCRIPTION \"c\" ::= { b 2 }\n" +
      "d OBJECT-TYPE SYNTAX Integer32 (5..1) MAX-ACCESS read-only STATUS current\n" +
      "  DESCRIPTION \"d\" ::= { b 3 }\n" +
      "END\n";

  @Test
  void errorsCarryLocationFoundAndExpected() throws Exception {
    SMIParseException e = assertThrows(SMIParseException.class,
        () -> open().addModules(new ByteArrayInputStream(BROKEN.getBytes(StandardCharsets.US_ASCII)), "BROKEN-MIB"));
    FileError syntax = e.getErrorList().get(0).fileError;
    assertEquals(SMIParseException.PARSE, syntax.getErrorType());
    assertEquals(4, syntax.getLine());
    assertEquals(19, syntax.getColumn());
    assertEquals("{", syntax.getFound());
    assertTrue(Arrays.asList(syntax.getExpected()).contains("\"::=\" ..."));
    // Positions count characters over the whole input rather than within a line: "{" at offset n
    // gives an end position of n + 1, the token being one character.
    assertEquals(BROKEN.indexOf("{ b 1 }") + 1, syntax.getEndPosition());
    // the parse went on past the broken definition and found the invalid range
    FileError range = e.getErrorList().get(1).fileError;
    assertEquals(SMIParseException.INVALID_RANGE, range.getErrorType());
    assertEquals(7, range.getLine());
    // the error text of the type names the item in error, which the parser gives as the message
    assertEquals("5..1: invalid range", DefaultRepositoryManager.getErrorText(e.getErrorList().get(1), false));
    // SNMPv2-SMI is not in the fresh repository
    assertTrue(e.getErrorList().stream().anyMatch(x -> x.errorType == SMIParseException.IMPORT_UNKNOWN));
  }

  @Test
  void lenientModeAcceptsWhatStrictModeRefuses() throws Exception {
    // SMIv1 ACCESS and STATUS mandatory with SMIv2 imports, no DESCRIPTION, and a name with an
    // underscore; strict parsing records exactly one error for this text.
    String text = "MIXED-MIB DEFINITIONS ::= BEGIN\n" +
        "IMPORTS OBJECT-TYPE, Integer32 FROM SNMPv2-SMI;\n" +
        "my_obj OBJECT-TYPE SYNTAX Integer32 ACCESS read-only STATUS mandatory\n" +
        "  ::= { b 1 }\n" +
        "END\n";
    // The parser runs on its own with no repository, and errors are collected in a list rather
    // than thrown.
    SMIParser strict = new SMIParser(new StringReader(text));
    strict.Input("");
    assertEquals(1, strict.getErrors().size());
    SMIParser lenient = new SMIParser(new StringReader(text));
    // Leniency level 1 is enough for this text to parse with no errors.
    lenient.setLenient(1);
    SMIRepository tree = lenient.Input("");
    assertTrue(lenient.getErrors().isEmpty());
    // In the returned tree, the module's second child is the object, and the object's second child
    // holds its type clauses.
    SMIObject object = (SMIObject) tree.jjtGetChild(0).jjtGetChild(1);
    assertEquals("my_obj", object.getName());
    assertEquals("read-only", ((SMIObjectType) object.jjtGetChild(1)).getAccess());
  }

  @Test
  void tokenKindsComparedBySMI2JavaAreFixed() {
    int[] kinds = { SMIParserConstants.INDEX, SMIParserConstants.DEFVAL, SMIParserConstants.MAX_ACCESS,
        SMIParserConstants.ACCESS, SMIParserConstants.STATUS, SMIParserConstants.SYNTAX, SMIParserConstants.DOTDOT,
        SMIParserConstants.DISPLAY_HINT, SMIParserConstants.MANDATORY_GROUPS, SMIParserConstants.GROUP,
        SMIParserConstants.OBJECT, SMIParserConstants.WRITE_SYNTAX, SMIParserConstants.SUPPORTS,
        SMIParserConstants.CREATION_REQUIRES, SMIParserConstants.PIB_INDEX, SMIParserConstants.INSTALL_ERRORS,
        SMIParserConstants.PIB_REFERENCES, SMIParserConstants.PIB_TAG, SMIParserConstants.UNIQUENESS };
    // Each constant is pinned to a number in the listed order, so a grammar change that renumbers
    // tokens fails here before code comparing token kinds sees it.
    assertArrayEquals(new int[] { 54, 55, 58, 59, 62, 63, 77, 80, 85, 87, 88, 89, 97, 100, 105, 108, 109, 110, 112 },
        kinds);
  }
}
