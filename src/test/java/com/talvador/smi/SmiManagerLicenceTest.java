/*
 * Checks what an SmiManager built without a licence key does with an enterprise module and with
 * the object model. A module placed under enterprises passes a dry run but is refused when it
 * should be stored. Put into a directory by MibRepositories instead, it fails to load. Every find
 * call throws UnsupportedOperationException even with IF-MIB loaded, while the JSON converter and
 * matcher are exercised on SMI objects made as dynamic proxies from a map of getter values.
 */
package com.talvador.smi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldatec.repository.MibRepositories;
import com.talvador.smi.SmiCompiler.OverwriteMode;
import com.talvador.smi.SmiCompiler.Strictness;
import com.talvador.smi.SmiCompiler.TargetMode;
import com.talvador.smi.util.MemRepositoryDriver;
import com.talvador.smi.util.json.SmiObjectJsonConverter;
import com.talvador.smi.util.json.SmiObjectJsonMatcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.smi.OID;

/**
 * Without a licence key, enterprise modules are refused and the object model (find*, and the JSON
 * form and search built on it) is not available.
 */
class SmiManagerLicenceTest {

  /**
   * Placed under enterprises, so the checks below treat it as an enterprise module; it imports
   * only from SNMPv2-SMI and SNMPv2-CONF.
   */
  private static final String ENTERPRISE_MIB = "ACME-MIB DEFINITIONS ::= BEGIN\n"
      + "IMPORTS MODULE-IDENTITY, OBJECT-TYPE, Integer32, enterprises FROM SNMPv2-SMI\n"
      + "        OBJECT-GROUP FROM SNMPv2-CONF;\n"
      + "acmeMIB MODULE-IDENTITY LAST-UPDATED \"202401010000Z\" ORGANIZATION \"Acme\" CONTACT-INFO \"c\"\n"
      + "  DESCRIPTION \"d\" ::= { enterprises 99999 }\n"
      + "acmeValue OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only STATUS current\n"
      + "  DESCRIPTION \"d\" ::= { acmeMIB 1 }\n"
      + "acmeGroup OBJECT-GROUP OBJECTS { acmeValue } STATUS current DESCRIPTION \"d\" ::= { acmeMIB 2 }\n"
      + "END\n";

  @TempDir
  File repository;

  /**
   * A new stream is made on each call, since one compile reads a stream to its end and leaves
   * nothing for the next.
   */
  private static InputStream enterpriseMib() {
    return new ByteArrayInputStream(ENTERPRISE_MIB.getBytes(StandardCharsets.US_ASCII));
  }

  private static CompilationResult compile(SmiManager smi, TargetMode targetMode) throws Exception {
    return smi.compile(new NamedInputStream[] { new NamedInputStream(enterpriseMib(), "ACME-MIB") }, null, targetMode,
        OverwriteMode.addNewOnly, Strictness.standard).get(0);
  }

  @Test
  void enterpriseModulesAreCheckedButNotStoredNorLoaded() throws Exception {
    SmiManager smi = new SmiManager(null, new MemRepositoryDriver());
    for (String module : new String[] { "SNMPv2-SMI", "SNMPv2-CONF" }) {
      smi.compile(new File(MibRepositories.MIBS, module));
    }
    assertEquals(List.of("ACME-MIB"), compile(smi, TargetMode.dryRun).getModuleNames());
    CompilationResult refused = compile(smi, TargetMode.storeIntoRepositoryAndLoad);
    // The refusal comes as an error numbered 0, and the module is not stored.
    assertEquals(0, refused.getSmiErrorList().get(0).getErrorNumber());
    assertFalse(Set.of(smi.listModules()).contains("ACME-MIB"));
    // stored without the check (the repository manager has none), the module cannot be loaded
    MibRepositories.build(repository, "SNMPv2-SMI", "SNMPv2-CONF").addModules(enterpriseMib(), "ACME-MIB");
    // This manager finds ACME-MIB in the directory but throws on loading it, while a standard
    // module still loads.
    SmiManager unlicensed = new SmiManager(null, repository);
    assertThrows(RuntimeException.class, () -> unlicensed.loadModule("ACME-MIB"));
    assertTrue(unlicensed.loadModule("SNMPv2-CONF"));
  }

  @Test
  void objectModelNeedsTheFullLicence() throws Exception {
    MibRepositories.build(repository, MibRepositories.SMIV2);
    SmiManager smi = new SmiManager(null, repository);
    // The load succeeds, so each exception below comes from the call itself and not from a missing
    // module.
    assertTrue(smi.loadModule("IF-MIB"));
    OID ifEntry = new OID("1.3.6.1.2.1.2.2.1");
    // Overloads and the two method references alike must throw UnsupportedOperationException; any
    // other outcome fails the test.
    for (Executable call : List.<Executable>of(() -> smi.findSmiObject(ifEntry),
        () -> smi.findSmiObject("IF-MIB", "ifEntry"), () -> smi.findSmiObject("IF-MIB", "ifEntry", true),
        () -> smi.findSmiObjectType(ifEntry), () -> smi.findRootSmiObject(), () -> smi.findRootSmiObject("IF-MIB"),
        () -> smi.findSmiModule("IF-MIB"), () -> smi.findSmiModules(ifEntry), () -> smi.getTableEntry(ifEntry),
        () -> smi.findSmiObject("IF-MIB", new SmiObjectJsonMatcher("{\"objectName\": \"if.*\"}")),
        smi::getLoadedSmiModules, smi::loadAllModules)) {
      assertThrows(UnsupportedOperationException.class, call);
    }
  }

  /** An SMI object of the given type whose getters return the given values, or 0, false or null. */
  private static <T extends SmiObject> T smiObject(Class<T> type, Map<String, Object> values) {
    // The handler answers by method name from the map, and otherwise returns 0 for int, false for
    // boolean and null for anything else. A getter with another primitive return type must be in
    // the map, since null cannot be returned as a primitive.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
        (proxy, method, args) -> values.containsKey(method.getName()) ? values.get(method.getName())
            : (method.getReturnType() == int.class) ? 0 : (method.getReturnType() == boolean.class) ? false : null));
  }

  @Test
  void objectsConvertToJsonThatThePatternMatcherReads() {
    SmiObjectType ifIndex = smiObject(SmiObjectType.class, Map.of("getObjectName", "ifIndex",
        "getOID", new OID("1.3.6.1.2.1.2.2.1.1"), "getSmiSyntax", 2, "getType", SmiType.OBJECT_TYPE_COLUMN,
        "getDescription", "A \"unique\" value", "getAsn1Comments", new String[] { "-- the index" }));
    JSONObject json = new JSONObject(SmiObjectJsonConverter.toJson(ifIndex));
    assertEquals("SmiObjectType", json.getString("type"));
    // The description keeps its inner quotes through the JSON round trip.
    assertEquals("A \"unique\" value", json.getString("description"));
    assertEquals(List.of("-- the index"), json.getJSONArray("asn1Comments").toList());
    // The proxy's int default of 0 still appears as a field.
    assertEquals(0, json.getInt("maxValueLength"));
    SmiModuleIdentity module = smiObject(SmiModuleIdentity.class, Map.of("getObjectName", "ifMIB",
        "getModuleName", "IF-MIB", "getObjectNames", List.of("ifIndex", "ifDescr"), "getOrganization", "IETF"));
    json = new JSONObject(SmiObjectJsonConverter.toJson(module));
    assertEquals("SmiModuleIdentity", json.getString("type"));
    assertEquals(List.of("ifIndex", "ifDescr"), json.getJSONArray("objectNames").toList());
    assertEquals("IETF", json.getString("organization"));

    // Strings in the pattern act as regular expressions and the number as a value to equal; the
    // array pattern is applied to the comments array.
    SmiObjectJsonMatcher matcher = new SmiObjectJsonMatcher(
        "{\"type\": \"SmiObjectType\", \"objectName\": \"if.*\", \"smiSyntax\": 2, \"asn1Comments\": [\"--.*\"]}");
    assertTrue(matcher.matches(ifIndex), matcher.getMatchErrorsAsString());
    // The module's JSON type is SmiModuleIdentity, not the SmiObjectType the pattern asks for.
    assertFalse(matcher.matches(module));
    // quickMatch does the same in one call, matching the module's two object names against if.*.
    assertTrue(SmiObjectJsonMatcher.quickMatch("{\"objectNames\": [\"if.*\"]}", module));
  }
}
