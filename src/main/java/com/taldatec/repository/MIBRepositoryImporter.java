package com.taldatec.repository;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.smi.event.ImportModuleEvent;
import com.taldatec.smi.event.ImportModuleListener;

import java.util.Iterator;

/**
 * The <code>MIBRepositoryImporter</code> imports modules
 * from a given MIB repository.
 */
public class MIBRepositoryImporter implements ImportModuleListener {

  private MIBRepository repository;
  /**
   * -1 means the repository has not yet been scanned for the highest ID.
   */
  private int lastModuleID = -1;
  private boolean cloneObjects = true;

  public MIBRepositoryImporter(MIBRepository rep) {
    repository = rep;
  }

  /**
   * Creates a new <code>MIBRepositoryImporter</code>.
   *
   * @param rep
   *    the {@link MIBRepository} for retrieving MIB objects and MIB module IDs.
   * @param cloneObjects
   *    if <code>true</code> then MIB objects are cloned when they get imported.
   */
  public MIBRepositoryImporter(MIBRepository rep, boolean cloneObjects) {
    this(rep);
    this.cloneObjects = cloneObjects;
  }

  /**
   * Create a new module ID for a module with the specified name.
   *
   * @param moduleName
   *    the name of the MIB module as specified in the IMPORTS clause.
   *
   * @return
   *    the module ID of the module in the repository, or an unused integer
   *    value if the repository does not contain it.
   */
  public Integer createModuleID(String moduleName) {
    // A module already in the repository keeps its own ID.
    MIBObject mo = repository.getModule(moduleName);
    if (mo != null)
      return mo.getModuleID();
    return nextFreeModuleID();
  }

  /**
   * The first call scans once for the highest ID and later calls only count up, e.g. IDs 0, 3 and
   * 7 give 8, then 9. Modules added to the repository afterwards are not rescanned. With no IDs at
   * or above 0 the first ID is 0.
   */
  private synchronized int nextFreeModuleID() {
    if (lastModuleID < 0) {
      Iterator it = repository.getModulesSortedByName();
      while (it.hasNext()) {
        MIBModule m = (MIBModule)it.next();
        Integer moduleID = m.getModuleID();
        if ((moduleID != null) && (moduleID.intValue() > lastModuleID)) {
          lastModuleID = moduleID.intValue();
        }
      }
    }
    int nextFreeModuleID = lastModuleID + 1;
    lastModuleID++;

    return nextFreeModuleID;
  }

  /**
   * Free a module ID (not needed for this implementation).
   *
   * @param moduleID
   *    a module ID.
   *
   * @param moduleName
   *    the name of the MIB module as specified in the IMPORTS clause.
   */
  public void freeModuleID(Integer moduleID, String moduleName) {
  }

  /**
   * Imports a MIB module by adding all objects
   * of the module to the provided
   * {@link com.taldatec.smi.event.ImportModuleEvent}.
   *
   * @param e
   *    an ImportModuleEvent.
   */
  public void importModule(ImportModuleEvent e) {
    String moduleName = e.getModuleName();
    MIBModule module = repository.getModule(moduleName);
    // For an unknown module the event is left unchanged.
    if (module != null) {
      MIBObject[] mibObjects = module.getObjects();
      // With cloneObjects set, the event receives clones rather than the repository's own
      // instances.
      if (cloneObjects) {
        // clone the imported objects
        for (int i=0; i<mibObjects.length; i++) {
          mibObjects[i] = (MIBObject) mibObjects[i].getClone();
        }
      }
      e.setObjects(mibObjects);
    }
  }
}
