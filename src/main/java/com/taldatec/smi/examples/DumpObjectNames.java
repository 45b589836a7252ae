/*
 * Loads every file under a directory tree as MIB modules, orders them by their imports and adds
 * all modules and their objects to one SMIRepository, then prints each object's name and OID. run
 * first asks the manager for the module infos of each file and records which file defines which
 * module name; after sorting, each file is parsed once. While parsing, the manager calls back
 * importModule for each imported module. With caching on, the objects come from modules parsed
 * earlier; otherwise the defining file is parsed again.
 */
package com.taldatec.smi.examples;

import com.taldatec.smi.IModule;
import com.taldatec.smi.IModuleInfo;
import com.taldatec.smi.IModuleInfoSorter;
import com.taldatec.smi.IObject;
import com.taldatec.smi.IRepository;
import com.taldatec.smi.SMIRepository;
import com.taldatec.smi.SMIRepositoryManager;
import com.taldatec.smi.event.ImportModuleEvent;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DumpObjectNames
  implements ImportModuleListener
{
  private SMIRepositoryManager repMan;
  private String mibFileDir;
  private boolean useCache;
  /**
   * Module name to parsed IModule; filled only when useCache is true, and read by importModule.
   */
  private Hashtable moduleHash;
  /**
   * Module name to the file defining it; a later file defining the same name replaces the earlier
   * one.
   */
  private Hashtable moduleFileNames;
  /**
   * Static counter for createModuleID, starting at 1 and shared by all instances.
   */
  private static int moduleID = 1;

  public DumpObjectNames(String license, String licenseKey, String mibFileDir, String cache)
  {
    this.useCache = false;
    this.moduleHash = new Hashtable();
    this.moduleFileNames = new Hashtable();

    // Only the text "true" in any letter case turns caching on; anything else, including null,
    // leaves it off.
    this.useCache = Boolean.valueOf(cache).booleanValue();

    this.repMan = new SMIRepositoryManager(license, licenseKey);

    this.mibFileDir = mibFileDir;
  }

  public void run()
  {
    File f = new File(this.mibFileDir);
    Vector v = getSubtree(f);
    Vector moduleInfos = new Vector();
    Vector files = new Vector();
    Enumeration en = v.elements();
    while (en.hasMoreElements()) {
      f = (File)en.nextElement();
      // A file whose module info can't be read is reported and skipped, so its modules never reach
      // the sorter or the file map.
      try {
        IModuleInfo[] mi = this.repMan.getModuleInfo(f);
        for (int i = 0; i < mi.length; i++) {
          moduleInfos.addElement(mi[i]);
          this.moduleFileNames.put(mi[i].getModuleName(), f);
        }
        files.addElement(f);
      }
      catch (Exception ex) {
        System.err.println("Error in file " + f.getPath() + ": " + ex.toString());
      }
    }

    IModuleInfo[] infoList = new IModuleInfo[moduleInfos.size()];
    moduleInfos.copyInto(infoList);

    IModuleInfoSorter sorter = new IModuleInfoSorter(infoList);

    // When some imports can't be resolved, a message is printed but the sorted list is still used.
    if (!sorter.sort()) {
      System.err.println("Could not resolve all imports!");
    }
    infoList = sorter.getSortedList();
    SMIRepository repository = new SMIRepository();
    Vector parsedFiles = new Vector();

    for (int i = 0; i < infoList.length; i++)
      try {
        f = (File)this.moduleFileNames.get(infoList[i].getModuleName());
        // One file may define several modules; parsedFiles makes each file be parsed only the
        // first time one of its modules comes up in sorted order.
        if ((f != null) && !parsedFiles.contains(f)) {
          FileInputStream fis = new FileInputStream(f);
          IModule[] modules;
          try {
            // Passing this as listener makes the manager call importModule for the imports of the
            // file's modules; the finally closes the stream even when parsing fails.
            modules = this.repMan.getModules(fis, this);
          } finally {
            fis.close();
          }
          parsedFiles.addElement(f);

          for (int j = 0; j < modules.length; j++) {
            // Caching happens before the next file is parsed, so modules sorted later find these
            // modules' objects in moduleHash.
            if (this.useCache) {
              this.moduleHash.put(modules[j].getModuleName(), modules[j]);
            }
            repository.addObject(modules[j]);
            Iterator en1 = modules[j].getObjectsList().iterator(); // a copy: addObject re-adds each object to its module
            while (en1.hasNext()) {
              repository.addObject((IObject)en1.next());
            }
          }
          // Called once per parsed file, after its modules and objects were added.
          repository.structureChanged();
        }
      }
      catch (SMIParseException pex) {
        System.out.println("Errors of " + infoList[i].getModuleName() + ":");
        // A parse exception may carry a list of individual errors, printed as numbered lines;
        // without one the exception itself is printed.
        if ((pex.getErrorList() != null) && (pex.getErrorList().size() > 0)) {
          for (int j = 0; j < pex.getErrorList().size(); j++) {
            SMIParseException p = (SMIParseException)pex.getErrorList().get(j);
            System.out.println("#" + (j + 1) + ": " + this.repMan.getErrorText(p));
          }
        }
        else {
          System.out.println(this.repMan.getErrorText(pex));
        }
      }
      catch (Exception ex)
      {
        System.out.println(ex.getMessage());
        ex.printStackTrace();
      }

    dumpRepository(repository);
  }

  /**
   * Looks up sysDescr.0 and prints the object class and instance suffix from the first two list
   * entries; any failure, including a short list, prints the fallback message. Then every object
   * in the repository is printed.
   */
  private static void dumpRepository(IRepository repository) {
    try {
      List v = repository.getObjectClassOID("sysDescr.0");
      System.out.println("Resolved OID 'sysDescr.0': class=" + v.get(0) + ", instance suffix=" + v.get(1));
    }
    catch (Exception ex) {
      System.out.println("MIB modules do not include sysDescr.0!");
    }

    Iterator en = repository.objects();
    while (en.hasNext()) {
      IObject o = (IObject)en.next();
      System.out.println(o.getName() + " = " + o.getPrintableOid());
    }
  }

  public Integer createModuleID(String moduleName) {
    // Each call returns the next number of the static counter regardless of the module name.
    return new Integer(moduleID++);
  }

  /**
   * The counter only counts up and IDs are never reused, so releasing one does nothing.
   */
  public void freeModuleID(Integer i, String moduleName)
  {
  }

  /**
   * Supplies objects for an imported module. Without caching, the defining file is parsed again
   * with this as listener, so nested imports recurse through this method; if no module in it
   * matches the name, no objects are set. Names with no known file or cache entry leave the event
   * untouched.
   */
  public void importModule(ImportModuleEvent e) {
    if (this.useCache) {
      IModule m = (IModule)this.moduleHash.get(e.getModuleName());
      if (m != null) {
        List v = m.getObjectsList();
        IObject[] objs = new IObject[v.size()];
        v.toArray(objs);
        e.setObjects(objs);
      }
    }
    else {
      File f = (File)this.moduleFileNames.get(e.getModuleName());
      if (f != null) {
        try {
          FileInputStream fis = new FileInputStream(f);
          IModule[] modules;
          try {
            modules = this.repMan.getModules(fis, this);
          } finally {
            fis.close();
          }
          for (int i = 0; i < modules.length; i++) {
            if (!modules[i].getModuleName().equals(e.getModuleName())) continue;
            IObject[] objs = new IObject[modules[i].size()];
            List v = modules[i].getObjectsList();
            v.toArray(objs);
            e.setObjects(objs);
            break;
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns all plain files below the directory, each directory's own files before those of its
   * subdirectories, recursing depth first; a non-directory gives an empty Vector. Order within one
   * directory follows listFiles, which guarantees none.
   */
  public static Vector getSubtree(File directory) {
    if (directory.isDirectory()) {
      File[] files = directory.listFiles(new FileFilter()
      {
        public boolean accept(File f)
        {
          if (!f.isDirectory()) {
            return true;
          }
          return false;
        }
      });
      File[] dirs = directory.listFiles(new FileFilter()
      {
        public boolean accept(File f)
        {
          if (f.isDirectory()) {
            return true;
          }
          return false;
        }
      });
      Vector v = new Vector(files.length, 10);
      int i = 0; for (int sz = files.length; i < sz; i++)
        v.addElement(files[i]);
      i = 0; for (int sz = dirs.length; i < sz; i++) {
        v.addAll(getSubtree(dirs[i]));
      }
      return v;
    }

    return new Vector();
  }

  /**
   * Needs four arguments; the fourth decides caching.
   */
  public static void main(String[] args) {
    if (args.length < 4) {
      System.out.println("Usage: DumpObjectNames <license> <licenseKey> <mibFileDir> <useCache>");
      System.out.println("where: <useCache>   is \"true\" or \"false\"");
      System.out.println("       <mibFileDir> is a directory containing SMIv1/v2 MIB files.");
      System.exit(1);
    }
    DumpObjectNames dumpObjectNames = new DumpObjectNames(args[0], args[1], args[2], args[3]);
    dumpObjectNames.run();
  }
}
