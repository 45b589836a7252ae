/*
 * Runs ChangeModuleID in a child JVM in two modes over a repository of SNMPv2-SMI and SNMPv2-TC.
 * With -n it writes a copy of one module file whose module and objects carry a given ID, leaving
 * the source file's ID as it was; with -i it negates the IDs of every module in the directory,
 * objects included, and reports each change.
 */
package com.taldatec.mib.util;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.repository.MibRepositories;
import com.taldatec.repository.MibRepositories.Run;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class ChangeModuleIDTest {

  @TempDir
  File repo;

  @Test
  void negatesAllModuleIDsOfDirectoryAndSetsOneModuleID() throws Exception {
    DefaultRepositoryManager drm = MibRepositories.build(repo, "SNMPv2-SMI", "SNMPv2-TC");
    File copy = new File(repo, "COPY");
    Run set = MibRepositories.run(ChangeModuleID.class, "-n", new File(repo, "SNMPv2-TC").getPath(), "42", copy.getPath());
    // The program's output is the failure message, so a failing run shows why.
    assertEquals(0, set.exit(), set.out());
    // The source module still holds ID 2 after the copy was written.
    assertEquals(2, drm.getModule("SNMPv2-TC").getModuleID());
    MIBModule m = drm.getModule("COPY", true);
    assertEquals("SNMPv2-TC", m.getModuleName());
    assertEquals(42, m.getModuleID());
    assertTrue(m.getObjectsList().stream().allMatch(o -> o.getModuleID() == 42));
    // The copy is deleted before -i runs over the directory, so only the two original modules are
    // converted.
    assertTrue(copy.delete());

    Run negate = MibRepositories.run(ChangeModuleID.class, "-i", repo.getPath());
    assertTrue(negate.out().contains("Converting SNMPv2-TC from 2 to -2\n"), negate.out());
    // Each object is reported with its class and, after '#', its new module ID.
    assertTrue(negate.out().contains("\nDisplayString=|class com.taldatec.mib.MIBTextualConvention#-2\n"), negate.out());
    for (String name : new String[] { "SNMPv2-SMI", "SNMPv2-TC" }) {
      MIBModule n = drm.getModule(name, true);
      assertTrue(n.getModuleID() < 0);
      for (MIBObject o : n.getObjectsList()) {
        assertEquals(n.getModuleID(), o.getModuleID());
      }
    }
  }
}
