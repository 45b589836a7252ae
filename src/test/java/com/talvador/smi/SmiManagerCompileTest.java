/*
 * Compiles MIB modules through SmiManager into a directory or MemRepositoryDriver repository, and
 * checks the results. The modules come from the test MIB directory, a zip archive or text built in
 * memory. The compile calls take the inputs, an optional progress monitor, and the target,
 * overwrite and strictness modes, and each test varies one of these. files and testMib make the
 * inputs; compiled fails on any result with errors and otherwise returns the module names in
 * result order, so ordering can be asserted too. Modules that others import must be stored before
 * them or compiled alongside them.
 */
package com.talvador.smi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldatec.repository.MibRepositories;
import com.talvador.smi.SmiCompiler.OverwriteMode;
import com.talvador.smi.SmiCompiler.Strictness;
import com.talvador.smi.SmiCompiler.TargetMode;
import com.talvador.smi.util.MemRepositoryDriver;
import com.talvador.smi.util.json.CompilationResultJsonConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compiling MIB files with SmiManager (unlicensed) into a repository. */
class SmiManagerCompileTest {

  @TempDir
  File tmp;

  private static NamedInputStream[] files(String... modules) throws Exception {
    NamedInputStream[] streams = new NamedInputStream[modules.length];
    for (int i = 0; i < modules.length; i++) {
      streams[i] = SmiManager.createNamedInputStream(new File(MibRepositories.MIBS, modules[i]));
    }
    return streams;
  }

  /**
   * Only LAST-UPDATED varies, so the same module can be offered as older or newer than the stored
   * copy. Its imports need SNMPv2-SMI and SNMPv2-CONF in the repository.
   */
  private static NamedInputStream testMib(String lastUpdated) {
    String text = "TEST-MIB DEFINITIONS ::= BEGIN\n"
        + "IMPORTS MODULE-IDENTITY, OBJECT-TYPE, Integer32, mib-2 FROM SNMPv2-SMI\n"
        + "        OBJECT-GROUP FROM SNMPv2-CONF;\n"
        + "testMIB MODULE-IDENTITY LAST-UPDATED \"" + lastUpdated + "\" ORGANIZATION \"o\" CONTACT-INFO \"c\"\n"
        + "  DESCRIPTION \"d\" ::= { mib-2 9999 }\n"
        + "testValue OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only STATUS current\n"
        + "  DESCRIPTION \"d\" ::= { testMIB 1 }\n"
        + "testGroup OBJECT-GROUP OBJECTS { testValue } STATUS current DESCRIPTION \"d\" ::= { testMIB 2 }\n"
        + "END\n";
    return new NamedInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), "TEST-MIB.txt");
  }

  private static List<String> compiled(List<CompilationResult> results) {
    List<String> names = new ArrayList<>();
    for (CompilationResult result : results) {
      assertFalse(result.hasErrors(), result.toString());
      names.addAll(result.getModuleNames());
    }
    return names;
  }

  @Test
  void compilesPlainAndZippedMibFiles() throws Exception {
    File zip = new File(tmp, "base.zip");
    // Each archive entry is named after the module it holds.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      for (String module : new String[] { "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF" }) {
        out.putNextEntry(new ZipEntry(module));
        out.write(Files.readAllBytes(new File(MibRepositories.MIBS, module).toPath()));
      }
    }
    File repository = Files.createDirectory(new File(tmp, "repository").toPath()).toFile();
    SmiManager smi = new SmiManager(null, repository);
    // The archive's modules come back in entry order and are stored, so SNMPv2-MIB, compiled next,
    // finds its imports in the repository.
    assertArrayEquals(new String[] { "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF" }, smi.compile(zip));
    assertArrayEquals(new String[] { "SNMPv2-MIB" }, smi.compile(new File(MibRepositories.MIBS, "SNMPv2-MIB")));
    // the array form sorts by imports and reads the entries of an archive as files of their own
    List<CompilationResult> results = new SmiManager(null, new MemRepositoryDriver()).compile(
        new NamedInputStream[] { files("IF-MIB")[0], files("IANAifType-MIB")[0], SmiManager.createNamedInputStream(zip),
            files("SNMPv2-MIB")[0] }, null, TargetMode.storeIntoRepositoryAndLoad, OverwriteMode.addNewOnly,
        Strictness.standard);
    List<String> modules = compiled(results);
    assertEquals(Set.of(MibRepositories.SMIV2), Set.copyOf(modules));
    // The inputs come as IF-MIB, IANAifType-MIB, archive, SNMPv2-MIB. Sorting by imports still
    // puts SNMPv2-SMI first, and IF-MIB, which imports from the others, at index 5.
    assertEquals("SNMPv2-SMI", modules.get(0));
    assertEquals("IF-MIB", modules.get(5));
    // The first result came from the archive and keeps its file name.
    assertEquals("base.zip", new File(results.get(0).getZipFileName()).getName());
    // The memory compile left the directory alone: a fresh manager on it lists just the four
    // modules stored there.
    assertEquals(Set.of("SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB"),
        Set.of(new SmiManager(null, repository).listModules()));
  }

  @Test
  void targetModesStoreLoadOrOnlyCheck() throws Exception {
    SmiManager smi = new SmiManager(null, new MemRepositoryDriver());
    // without the modules it imports, SNMPv2-MIB has many errors; the dry run stops at the limit
    assertEquals(20, smi.compile(files("SNMPv2-MIB"), null, TargetMode.dryRun, OverwriteMode.addNewOnly,
        Strictness.standard).get(0).getSmiErrorList().size());
    // Without the limit, the same dry run reports more than the 20 errors kept above.
    assertTrue(smi.compile(files("SNMPv2-MIB"), null, TargetMode.dryRunWithoutErrorLimit, OverwriteMode.addNewOnly,
        Strictness.standard).get(0).getSmiErrorList().size() > 20);
    // A clean dry run reports the module name but stores nothing, as the empty listing below
    // shows.
    assertEquals(List.of("SNMPv2-SMI"), compiled(smi.compile(files("SNMPv2-SMI"), null, TargetMode.dryRun,
        OverwriteMode.addNewOnly, Strictness.standard)));
    assertEquals(0, smi.listModules().length);
    // The modules are stored without loading: they are listed in the repository but absent from
    // the loaded names.
    compiled(smi.compile(files("SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF"), null, TargetMode.storeIntoRepositoryNoLoad,
        OverwriteMode.addNewOnly, Strictness.standard));
    assertEquals(3, smi.listModules().length);
    assertEquals(0, smi.getLoadedModuleNames().length);
    compiled(smi.compile(files("SNMPv2-MIB"), null, TargetMode.storeIntoRepositoryAndLoad, OverwriteMode.addNewOnly,
        Strictness.standard));
    assertTrue(smi.isModuleLoaded("SNMPv2-MIB"));
  }

  @Test
  void strictnessDecidesWhetherSmiViolationsAreAccepted() throws Exception {
    SmiManager smi = new SmiManager(null, new MemRepositoryDriver());
    // RFC1155-SMI is stored first, so that RFC1158-MIB fails only on its SMI violations and not on
    // unknown imports.
    compiled(smi.compile(files("RFC1155-SMI"), null, TargetMode.storeIntoRepositoryNoLoad, OverwriteMode.addNewOnly,
        Strictness.standard));
    // RFC1158-MIB has rows without INDEX (error 1811), which only lenient compiling takes
    CompilationResult failed = smi.compile(files("RFC1158-MIB"), null, TargetMode.dryRun, OverwriteMode.addNewOnly,
        Strictness.standard).get(0);
    assertEquals(1811, failed.getSmiErrorList().get(0).getErrorNumber());
    // The dry run stores nothing, so RFC1158-MIB is still new to the repository in the calls
    // below.
    assertEquals(List.of("RFC1158-MIB"), compiled(smi.compile(files("RFC1158-MIB"), null, TargetMode.dryRun,
        OverwriteMode.addNewOnly, Strictness.lenient)));
    List<Strictness> used = new ArrayList<>();
    // Records the strictness of each compilation attempt the compiler reports; the other callbacks
    // only return true.
    CompilationMonitor monitor = new CompilationMonitor() {
      public boolean loadingProgress(String fileName, int current, int maxCount) {
        return true;
      }

      public boolean sortingProgress(String fileName, int current, int maxCount) {
        return true;
      }

      public boolean compilationProgress(String moduleName, int current, int maxCount, Strictness strictness) {
        used.add(strictness);
        return true;
      }
    };
    // a module whose imports are unknown is not tried again leniently
    CompilationResult unknownImport = smi.compile(files("RFC-1212"), monitor, TargetMode.storeIntoRepositoryNoLoad,
        OverwriteMode.addNewOnly, Strictness.lenientIfStandardFails).get(0);
    // 1100 is the unknown-module error: RFC-1212 imports from a module not in the repository,
    // which the next call supplies alongside it.
    assertEquals(1100, unknownImport.getSmiErrorList().get(0).getErrorNumber());
    // Sorted by imports, RFC1158-MIB compiles first, failing the standard pass and passing
    // leniently; RFC-1212 then passes on the standard one.
    assertEquals(List.of("RFC1158-MIB", "RFC-1212"), compiled(smi.compile(files("RFC-1212", "RFC1158-MIB"), monitor,
        TargetMode.storeIntoRepositoryNoLoad, OverwriteMode.addNewOnly, Strictness.lenientIfStandardFails)));
    // All three entries come from the second call, so the lone RFC-1212 call, stopped by its
    // unknown import, reported no attempt and was not retried.
    assertEquals(List.of(Strictness.standard, Strictness.lenient, Strictness.standard), used);
  }

  @Test
  void overwriteModesReplaceExistingModules() throws Exception {
    SmiManager smi = new SmiManager(null, new MemRepositoryDriver());
    compiled(smi.compile(files("SNMPv2-SMI", "SNMPv2-CONF"), null, TargetMode.storeIntoRepositoryNoLoad,
        OverwriteMode.addNewOnly, Strictness.standard));
    assertEquals(List.of("TEST-MIB"), compiled(smi.compile(new NamedInputStream[] { testMib("201001010000Z") }, null,
        TargetMode.storeIntoRepositoryNoLoad, OverwriteMode.addNewOnly, Strictness.standard)));
    // existing modules are skipped, unless the new one is newer or overwriting is always wanted
    assertEquals(List.of(), smi.compile(new NamedInputStream[] { testMib("202001010000Z") }, null,
        TargetMode.storeIntoRepositoryNoLoad, OverwriteMode.addNewOnly, Strictness.standard));
    // overwriteIfNewer compares LAST-UPDATED with the stored copy: an older module is skipped with
    // no result at all, and a newer one replaces it.
    assertEquals(List.of(), smi.compile(new NamedInputStream[] { testMib("200001010000Z") }, null,
        TargetMode.storeIntoRepositoryNoLoad, OverwriteMode.overwriteIfNewer, Strictness.standard));
    assertEquals(List.of("TEST-MIB"), compiled(smi.compile(new NamedInputStream[] { testMib("202001010000Z") }, null,
        TargetMode.storeIntoRepositoryNoLoad, OverwriteMode.overwriteIfNewer, Strictness.standard)));
    // overwriteAlways replaces the newer stored copy even with the oldest version.
    assertEquals(List.of("TEST-MIB"), compiled(smi.compile(new NamedInputStream[] { testMib("200001010000Z") }, null,
        TargetMode.storeIntoRepositoryNoLoad, OverwriteMode.overwriteAlways, Strictness.standard)));
  }

  @Test
  void errorsAreReportedWithTheirLocationAndAsJson() throws Exception {
    SmiManager smi = new SmiManager(null, new MemRepositoryDriver());
    // the failure (unknown imports) comes after the success
    List<CompilationResult> results = smi.compile(files("IF-MIB", "SNMPv2-SMI"), null, TargetMode.dryRun,
        OverwriteMode.addNewOnly, Strictness.standard);
    // SNMPv2-SMI sorts first and compiles, but a dry run does not store it, so IF-MIB cannot
    // resolve its import from it.
    assertFalse(results.get(0).hasErrors());
    SmiError error = results.get(1).getSmiErrorList().get(0);
    assertEquals(1100, error.getErrorNumber());
    assertEquals("SNMPv2-SMI", error.getDefectiveText());
    // Row and column point into IF-MIB's IMPORTS, and getPosition is the character offset in the
    // whole file, at the first occurrence of the name.
    assertEquals(7, error.getRow());
    assertEquals(51, error.getColumn());
    String text = Files.readString(new File(MibRepositories.MIBS, "IF-MIB").toPath());
    assertEquals(text.indexOf("SNMPv2-SMI"), error.getPosition());
    assertEquals("Unknown module: SNMPv2-SMI", error.getShortMessage());
    // In JSON, a failed result has moduleNames null and lists errors carrying the SmiError
    // messages; a successful result lists its modules.
    JSONObject json = new JSONObject(CompilationResultJsonConverter.toJson(results.get(1)));
    assertTrue(json.getBoolean("hasErrors"));
    assertTrue(json.isNull("moduleNames"));
    assertEquals(error.getMessage(), json.getJSONArray("errors").getJSONObject(0).getString("message"));
    assertEquals(List.of("SNMPv2-SMI"),
        new JSONObject(CompilationResultJsonConverter.toJson(results.get(0))).getJSONArray("moduleNames").toList());
  }
}
