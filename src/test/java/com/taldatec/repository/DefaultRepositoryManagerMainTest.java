/*
 * Runs DefaultRepositoryManager's main in a child JVM: with only a directory it verifies each
 * module file and exits 0, 1 for an invalid file, or 2 when the repository can't be opened; with a
 * module name and an output path it dumps that module's stored file. A repository opened on an
 * empty directory offers no built-in modules.
 */
package com.taldatec.repository;

import com.taldatec.mib.MIBModule;
import com.taldatec.repository.MibRepositories.Run;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class DefaultRepositoryManagerMainTest {

  @TempDir
  File repo;

  @Test
  void verifiesRepositoryAndDumpsModuleFile() throws Exception {
    MibRepositories.build(repo, "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB");
    Run verify = MibRepositories.run(DefaultRepositoryManager.class, repo.getPath());
    assertEquals(0, verify.exit(), verify.out());
    // SNMPv2-MIB, the fourth module built, is reported with ID 4.
    assertTrue(verify.out().contains("Verified SNMPv2-MIB with ID 4"), verify.out());
    assertTrue(verify.out().endsWith("Repository '" + repo.getPath() + "' is OK.\n"), verify.out());

    File out = new File(repo, "SNMPv2-MIB.dump");
    Run dump = MibRepositories.run(DefaultRepositoryManager.class, repo.getPath(), "SNMPv2-MIB", out.getPath());
    // The reported byte count must equal the size of the file the run wrote.
    assertEquals("Written " + out.length() + " bytes to " + out.getPath() + "\n", dump.out());
    // the module is stored uncompressed: the dump is the stored file and reads back as the module
    File copy = new File(repo, "copy");
    copy.mkdir();
    // The dump is copied under the module's name into a new directory, which is then opened as a
    // repository of its own.
    Files.copy(out.toPath(), new File(copy, "SNMPv2-MIB").toPath());
    DefaultRepositoryManager drm = new DefaultRepositoryManager();
    drm.open(copy);
    MIBModule module = drm.getModule("SNMPv2-MIB", true);
    assertEquals("SNMPv2-MIB", module.getModuleName());
    assertNotNull(module.getObject("sysDescr"));
  }

  @Test
  void verifyReportsInvalidModuleFile() throws Exception {
    MibRepositories.build(repo, "SNMPv2-SMI");
    // A file that holds no stored module makes verification fail and name that file.
    Files.writeString(new File(repo, "BROKEN-MIB").toPath(), "no module");
    Run verify = MibRepositories.run(DefaultRepositoryManager.class, repo.getPath());
    assertEquals(1, verify.exit());
    assertTrue(verify.out().endsWith("File 'BROKEN-MIB' is invalid.\n"), verify.out());
    // A directory that doesn't exist can't be opened, which gives exit code 2.
    Run missing = MibRepositories.run(DefaultRepositoryManager.class, new File(repo, "none").getPath());
    assertEquals(2, missing.exit());
    assertTrue(missing.out().startsWith("Failed to open repository: "), missing.out());
  }

  @Test
  void noModulesAreBuiltIn() throws Exception {
    DefaultRepositoryManager drm = new DefaultRepositoryManager();
    drm.open(repo);
    assertArrayEquals(new String[0], drm.getBuiltinModuleNames());
    // With nothing compiled and nothing built in, asking for SNMPv2-SMI throws
    // FileNotFoundException.
    assertThrows(FileNotFoundException.class, () -> drm.getModule("SNMPv2-SMI"));
  }
}
