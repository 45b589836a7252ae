/*
 * Checks that modules written back to SMI text compile again to the same module: an SMIv2 module
 * through MIBModule.toSMI with comments, and an SMIv1 module through SMIRepository.printModule.
 * writeBackAndCompile drives both: it writes the text from the module's imported and own objects,
 * replaces the stored module with that text, writes once more and compares the two texts.
 */
package com.taldatec.mib;

import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.repository.MibRepositories;
import com.taldatec.smi.SMIRepository;
import com.taldatec.smiparser.SMI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

class ModuleToSMITest {

  @TempDir
  File repo;

  /**
   * Writes the module with its imports loaded, compiles the text in place of the module and writes
   * it again: the texts differ in white space only.
   */
  private static void writeBackAndCompile(DefaultRepositoryManager drm, String module,
      Function<MIBObject[], String> write) throws Exception {
    String text = write.apply(objects(drm, module));
    // The stored module is removed first, so the text compiled next takes its place under the same
    // name.
    drm.removeModule(module);
    assertEquals(module, drm.addModules(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), module)[0]
        .getModuleName());
    // Runs of white space become one space on both sides, so layout, tabs and line breaks don't
    // count as differences.
    assertEquals(text.replaceAll("\\s+", " "), write.apply(objects(drm, module)).replaceAll("\\s+", " "));
  }

  private static MIBObject[] objects(DefaultRepositoryManager drm, String module) throws Exception {
    MIBObject[] imported = drm.getImportedObjects(module);
    MIBObject[] own = drm.getObjects(module);
    // Imported objects come first and the module's own objects follow, the order both writers
    // receive.
    MIBObject[] all = Arrays.copyOf(imported, imported.length + own.length);
    System.arraycopy(own, 0, all, imported.length, own.length);
    return all;
  }

  @Test
  void smiv2ModuleWrittenWithCommentsCompilesAgain() throws Exception {
    DefaultRepositoryManager drm = MibRepositories.build(repo, MibRepositories.SMIV2);
    writeBackAndCompile(drm, "IF-MIB", objects -> {
      MIBRepository rep = new MIBRepository(objects);
      // With WITH_COMMENTS, the LAST-UPDATED value 200006140000Z is followed by a comment giving
      // the same instant as a readable date and time.
      String text = rep.getModule("IF-MIB").toSMI(SMI.STANDARD | SMI.WITH_COMMENTS, rep, "\n");
      assertTrue(text.contains("\tLAST-UPDATED \"200006140000Z\"\t-- 2000-06-14 00:00:00\n"), text);
      return text;
    });
    // The recompiled module is still recognised as SMIv2.
    assertEquals(2, drm.getModule("IF-MIB").getSMIVersion());
  }

  @Test
  void smiv1ModulePrintedCompilesAgain() throws Exception {
    DefaultRepositoryManager drm = MibRepositories.build(repo, MibRepositories.SMIV1);
    writeBackAndCompile(drm, "RFC1213-MIB", objects -> {
      SMIRepository rep = new SMIRepository();
      for (MIBObject o : objects) {
        rep.addObject(o);
      }
      // structureChanged is called once every object is added and before the module is printed.
      rep.structureChanged();
      String text = rep.printModule("RFC1213-MIB");
      assertTrue(text.contains("sysDescr OBJECT-TYPE\n\tSYNTAX  DisplayString (SIZE (0..255))\n\tACCESS  read-only\n"), text);
      return text;
    });
    // The printed SMIv1 text compiles back as an SMIv1 module.
    assertEquals(1, drm.getModule("RFC1213-MIB").getSMIVersion());
  }
}
