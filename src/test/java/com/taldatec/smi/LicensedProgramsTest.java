/*
 * Runs four programs in child JVMs with a made-up licence key pair and checks that each prints the
 * same refusal, exits 1 and leaves the repository directory as it was. The remaining tests do,
 * directly through the library, the work those programs would do: compiling a file holding two
 * modules, listing module files, sorting modules by their imports and parsing them in memory into
 * an SMIRepository, and listing object types by OID.
 */
package com.taldatec.smi;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.repository.MIBRepositoryImporter;
import com.taldatec.repository.MibRepositories;
import com.taldatec.repository.MibRepositories.Run;
import com.taldatec.smi.examples.CompileMIB;
import com.taldatec.smi.examples.DumpObjectNames;
import com.taldatec.smi.examples.DumpObjectTypes;
import com.taldatec.smiparser.SMIParseException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.taldatec.repository.MibRepositories.MIBS;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The programs that need a licence key pair stop at the check; the work behind it runs through
 * DefaultRepositoryManager and SMIRepository.
 */
class LicensedProgramsTest {

  @TempDir
  File dir;

  @Test
  void programsStopAtLicenceCheck() throws Exception {
    // The directory holds a compiled module and SNMPv2-TC is passed as an input file, so a program
    // that got past the check would have work to do.
    MibRepositories.build(dir, "SNMPv2-SMI");
    String[] before = dir.list();
    for (Class<?> program : List.of(CompileMIB.class, DumpObjectNames.class, DumpObjectTypes.class, SMIRepositoryManager.class)) {
      Run run = MibRepositories.run(program, "no-licence", "no-key", dir.getPath(), new File(MIBS, "SNMPv2-TC").getPath());
      assertEquals(1, run.exit(), program.getName());
      assertEquals("Invalid license, aborting!\n", run.out(), program.getName());
    }
    // An unchanged listing shows no program wrote or removed a file before stopping.
    assertArrayEquals(before, dir.list());
  }

  @Test
  void compileMIBWork() throws Exception {
    DefaultRepositoryManager drm = MibRepositories.build(dir, "SNMPv2-SMI");
    File two = new File(dir, "two-modules.mib");
    // Two modules concatenated into one file; addModules returns one info per module, in file
    // order.
    Files.write(two.toPath(), (Files.readString(new File(MIBS, "SNMPv2-TC").toPath()) + "\n"
        + Files.readString(new File(MIBS, "SNMPv2-CONF").toPath())).getBytes());
    assertEquals(List.of("SNMPv2-TC", "SNMPv2-CONF"),
        Arrays.stream(drm.addModules(two)).map(IModuleInfo::getModuleName).toList());
    // IF-MIB imports from IANAifType-MIB, which this repository lacks, so compiling fails; one of
    // the collected errors has code 1100 and names the missing module.
    SMIParseException e = assertThrows(SMIParseException.class, () -> drm.addModules(new File(MIBS, "IF-MIB")));
    assertTrue(e.getErrorList().stream().map(x -> DefaultRepositoryManager.getErrorText((SMIParseException) x))
        .anyMatch(t -> t.startsWith("Error 1100: ") && t.contains("IANAifType-MIB")), e.getErrorList().toString());
  }

  @Test
  void smiRepositoryManagerListWork() throws Exception {
    DefaultRepositoryManager drm = MibRepositories.build(dir, "SNMPv2-SMI", "SNMPv2-TC");
    // Sorted before comparing, so the order the directory yields doesn't matter.
    assertEquals(List.of("SNMPv2-SMI", "SNMPv2-TC"), Arrays.stream(drm.getModuleNamesFromDirectory()).sorted().toList());
  }

  @Test
  void dumpObjectNamesWork() throws Exception {
    // This manager is never opened on a directory; it only reads module information and parses
    // modules.
    DefaultRepositoryManager drm = new DefaultRepositoryManager();
    List<IModuleInfo> infos = new ArrayList<>();
    for (String m : new String[] { "SNMPv2-MIB", "SNMPv2-CONF", "SNMPv2-SMI", "SNMPv2-TC" }) {
      infos.addAll(Arrays.asList(drm.getModuleInfo(new File(MIBS, m))));
    }
    IModuleInfoSorter sorter = new IModuleInfoSorter(infos.toArray(new IModuleInfo[0]));
    // sort returns true for these four files, and the asserted order puts SNMPv2-MIB, which
    // imports from the other three, last.
    assertTrue(sorter.sort());
    List<String> sorted = Arrays.stream(sorter.getSortedList()).map(IModuleInfo::getModuleName).toList();
    assertEquals(List.of("SNMPv2-CONF", "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-MIB"), sorted);

    // parsed in memory, each module's imports from the modules parsed before it
    MIBRepository parsed = new MIBRepository();
    SMIRepository repository = new SMIRepository();
    for (String m : sorted) {
      // Each module is parsed with an importer over the objects of the modules parsed before it,
      // so the sorted order matters.
      MIBRepository r = drm.createRepository(new FileInputStream(new File(MIBS, m)), new MIBRepositoryImporter(parsed));
      MIBModule module = r.getModule(m);
      parsed.addAllObjects(module.getObjects());
      // The SMIRepository gets the module and then its objects, and structureChanged follows each
      // module's objects.
      repository.addObject(module);
      for (MIBObject o : module.getObjectsList()) {
        repository.addObject(o);
      }
      repository.structureChanged();
    }
    // An instance name splits into the object's OID and the remaining suffix: sysDescr.0 gives
    // 1.3.6.1.2.1.1.1 and 0.
    assertEquals(List.of("1.3.6.1.2.1.1.1", "0"), repository.getObjectClassOID("sysDescr.0"));
    List<String> lines = new ArrayList<>();
    repository.objects().forEachRemaining(o -> lines.add(((IObject) o).getName() + " = " + ((IObject) o).getPrintableOid()));
    assertTrue(lines.contains("sysDescr = 1.3.6.1.2.1.1.1"), lines.toString());
  }

  @Test
  void dumpObjectTypesWork() throws Exception {
    DefaultRepositoryManager drm = MibRepositories.build(dir, MibRepositories.SMIV2);
    List<String> lines = new ArrayList<>();
    // objectsByOid yields IF-MIB's objects in OID order; only object types are listed, each with
    // access, status and syntax.
    for (MIBObject o : drm.getModule("IF-MIB", true).objectsByOid().values()) {
      if (o instanceof IObjectType ot) {
        lines.add(ot.getName() + " = " + ot.getPrintableOid() + "; " + ot.getAccess() + "; " + ot.getStatus() + "; "
            + ot.getSyntaxDef().getSyntax());
      }
    }
    // ifNumber is IF-MIB's first object type by OID, and column 10, ifInOctets, directly follows
    // column 9, ifLastChange.
    assertEquals("ifNumber = 1.3.6.1.2.1.2.1; read-only; current; Integer32", lines.get(0));
    assertEquals("ifInOctets = 1.3.6.1.2.1.2.2.1.10; read-only; current; Counter32", lines.get(lines.indexOf(
        "ifLastChange = 1.3.6.1.2.1.2.2.1.9; read-only; current; TimeTicks") + 1));
  }
}
