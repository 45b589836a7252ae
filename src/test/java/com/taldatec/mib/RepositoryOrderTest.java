/*
 * Pins the orderings that MIBRepository and OIDComparator give: objects by OID with numeric
 * sub-identifiers, object names and module names as plain strings, and module text either by OID
 * or in file order. The repository is built from the objects of the six SMIv2 modules compiled
 * into a temporary directory.
 */
package com.taldatec.mib;

import com.taldatec.mib.util.OIDComparator;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.repository.MibRepositories;
import com.taldatec.smiparser.SMI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.smi.OID;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class RepositoryOrderTest {

  @TempDir
  File repo;

  @Test
  void repositoryOrdersObjectsByOIDAndModulesAndNamesLexicographically() throws Exception {
    DefaultRepositoryManager drm = MibRepositories.build(repo, MibRepositories.SMIV2);
    // Modules are listed by name as strings, not in compile order: IANAifType-MIB comes before
    // IF-MIB because 'A' precedes 'F'.
    assertEquals(List.of("IANAifType-MIB", "IF-MIB", "SNMPv2-CONF", "SNMPv2-MIB", "SNMPv2-SMI", "SNMPv2-TC"),
        Arrays.stream(drm.getModules()).map(MIBModule::getModuleName).toList());
    // The lambda can't throw checked exceptions, so a getObjects failure is wrapped in a
    // RuntimeException.
    MIBRepository rep = new MIBRepository(Stream.of(MibRepositories.SMIV2).flatMap(m -> {
      try {
        return Arrays.stream(drm.getObjects(m));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }).toArray(MIBObject[]::new));

    // sub-identifiers compare as numbers, a parent comes before its children
    assertEquals("ifEntry", rep.getNextObject(rep.getObjectID("ifTable")).getName());
    // ifLastChange is column 9 and ifInOctets column 10 of ifEntry; 10 follows 9 as a number even
    // though "10" sorts before "9" as text.
    assertEquals("ifInOctets", rep.getNextObject(rep.getObjectID("ifLastChange")).getName());
    assertEquals("ifLastChange", rep.getPrevObject(rep.getObjectID("ifInOctets")).getName());
    // Starting at 0, below every real OID, each step checks that compareTo and isLessThan both
    // agree the OIDs never go down.
    ObjectID last = new ObjectID("0");
    for (Iterator<MIBObject> it = rep.objects(); it.hasNext(); ) {
      ObjectID oid = it.next().getOid();
      assertTrue(last.compareTo(oid) <= 0 && !oid.isLessThan(last), last + " " + oid);
      last = oid;
    }
    List<String> names = new ArrayList<>();
    rep.objectsByName().forEachRemaining(o -> names.add(o.getName()));
    // Names come out in String order, so a name starting with upper case such as IANAifType comes
    // before lower case ones like ifAdminStatus.
    assertEquals(names.stream().sorted().toList(), names);
    assertTrue(names.indexOf("IANAifType") < names.indexOf("ifAdminStatus"));

    // a module is written by OID, or in the order of its definitions in the file
    MIBModule ifMib = rep.getModule("IF-MIB");
    String byOid = ifMib.toSMI(SMI.STANDARD, rep, "\n");
    String preserved = ifMib.toSMI(SMI.STANDARD | SMI.PRESERVED_ORDER, rep, "\n");
    // interfaces has the lower OID, so it is written first by OID, while with PRESERVED_ORDER
    // ifMIBObjects comes first, as in the module's file.
    assertTrue(byOid.indexOf("\ninterfaces OBJECT") < byOid.indexOf("\nifMIBObjects OBJECT"));
    assertTrue(preserved.indexOf("\nifMIBObjects OBJECT") < preserved.indexOf("\ninterfaces OBJECT"));
  }

  @Test
  void oidComparatorOrdersDepthOrBreadthFirst() {
    List<OID> oids = Stream.of("1.3.6.1.10", "1.3.6.2", "1.3.6.1.9", "1.3.6.1").map(OID::new).toList();
    assertEquals(List.of("1.3.6.1", "1.3.6.1.9", "1.3.6.1.10", "1.3.6.2"),
        oids.stream().sorted(new OIDComparator()).map(OID::toString).toList());
    assertEquals(List.of("1.3.6.1", "1.3.6.2", "1.3.6.1.9", "1.3.6.1.10"),
        oids.stream().sorted(new OIDComparator(OIDComparator.OIDOrder.breadthFirstOrder)).map(OID::toString).toList());
  }
}
