/*
 * Covers two repository kinds besides the default file one. TextFileRepositoryManager keeps each
 * compiled module as SMI text in a file named by the name given to addModules, and a manager
 * reopened on the same directory finds the modules again. A DefaultRepositoryManager never opened
 * on a directory, with an InMemoryRepository listener, holds a compiled module in memory, taking
 * its imports through a MIBRepositoryImporter over an already loaded MIBRepository.
 */
package com.taldatec.repository;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import static com.taldatec.repository.MibRepositories.MIBS;
import static com.taldatec.repository.MibRepositories.SMIV2;
import static org.junit.jupiter.api.Assertions.*;

class TextAndMemoryRepositoriesTest {

  @TempDir
  File dir;

  /**
   * Returns the first object with that name, throwing NoSuchElementException when none has it.
   */
  private static MIBObject object(MIBObject[] objects, String name) {
    return Arrays.stream(objects).filter(o -> o.getName().equals(name)).findFirst().orElseThrow();
  }

  @Test
  void textFileRepositoryKeepsModulesAsSMITextUnderTheirFileNames() throws Exception {
    // The system property is set only around compilation and cleared in finally, so it can't leak
    // into other tests in the same JVM.
    System.setProperty("com.taldatec.smi.storeMIBFileName", "true");
    try {
      TextFileRepositoryManager text = new TextFileRepositoryManager();
      text.open(dir);
      // each module's imports are loaded back from the text files saved before
      for (String m : SMIV2) {
        // The second argument is the file name, here with a .txt suffix; the module name comes
        // from the text itself.
        assertEquals(m, text.addModules(new FileInputStream(new File(MIBS, m)), m + ".txt")[0].getModuleName());
      }
    } finally {
      System.clearProperty("com.taldatec.smi.storeMIBFileName");
    }
    // The stored file is the module's SMI text.
    assertTrue(Files.readString(new File(dir, "IF-MIB.txt").toPath()).contains("IF-MIB DEFINITIONS ::= BEGIN"));
    TextFileRepositoryManager reopened = new TextFileRepositoryManager();
    reopened.open(dir);
    assertTrue(reopened.isModuleAvailable("IF-MIB"));
    // The reopened manager lists exactly the six modules, in whatever order it returns them.
    assertEquals(Set.of(SMIV2), Set.of(reopened.getModuleNames()));
    assertEquals("1.3.6.1.2.1.2.2.1", object(reopened.getObjects("IF-MIB"), "ifEntry").getOid().toString());
  }

  @Test
  void inMemoryRepositoryStoresModulesImportedFromLoadedRepository() throws Exception {
    // The five modules built here are what IF-MIB imports from; all their objects go into one
    // MIBRepository for the importer.
    DefaultRepositoryManager files = MibRepositories.build(dir, "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB", "IANAifType-MIB");
    MIBRepository loaded = new MIBRepository();
    for (String m : files.getModuleNames()) {
      loaded.addAllObjects(files.getObjects(m));
    }
    // no directory: the listener holds the compiled modules, the importer supplies the imports
    DefaultRepositoryManager drm = new DefaultRepositoryManager();
    InMemoryRepository mem = new InMemoryRepository();
    drm.addRepositoryListener(mem);
    drm.addModules(new FileInputStream(new File(MIBS, "IF-MIB")), "IF-MIB", new MIBRepositoryImporter(loaded));
    // Compiling IF-MIB notified the listener, which now holds only that module.
    assertEquals(Set.of("IF-MIB"), mem.getModuleNames());
    MIBModule ifMib = drm.getModule("IF-MIB", true);
    // a new module ID follows the highest one of the loaded repository
    assertEquals(files.getModule("IANAifType-MIB").getModuleID() + 1, ifMib.getModuleID());
    assertEquals("1.3.6.1.2.1.2.2.1", object(drm.getObjects("IF-MIB"), "ifEntry").getOid().toString());
    // Removing the module from the manager removes it from the listener too.
    assertTrue(drm.removeModule("IF-MIB"));
    assertTrue(mem.getModuleNames().isEmpty());
  }
}
