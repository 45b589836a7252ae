/*
 * Prints the object types of one MIB module: name, OID, access, status and syntax, in objectsByOid
 * iteration order. If the path is a directory, the manager opens it as the repository. Otherwise
 * the path is treated as a zip or jar archive, and this object, registered as repository listener,
 * answers the manager's read requests with the archive entry named after the module. All the work,
 * including printing, happens in the constructor.
 */
package com.taldatec.smi.examples;

import com.taldatec.smi.IModule;
import com.taldatec.smi.IObjectType;
import com.taldatec.smi.SMIRepositoryManager;

import java.util.Enumeration;
import java.util.Iterator;

public class DumpObjectTypes
  implements com.taldatec.smi.event.RepositoryListener
{
  private SMIRepositoryManager repMan;
  private java.io.File repositoryFile;

  public DumpObjectTypes(String license, String licenseKey, String repositoryPath, String moduleName)
  {
    this.repMan = new SMIRepositoryManager(license, licenseKey);
    try
    {
      this.repositoryFile = new java.io.File(repositoryPath);
      // Only a non-directory path registers the listener; a directory is opened directly and
      // readModule is not used.
      if (this.repositoryFile.isDirectory())
        this.repMan.open(this.repositoryFile);
      else {
        this.repMan.addRepositoryListener(this);
      }
      IModule module = this.repMan.getModule(moduleName);
      // Only IObjectType values are printed; other objects in the module are skipped.
      Iterator objs = module.objectsByOid().values().iterator();
      while (objs.hasNext()) {
        Object o = objs.next();
        if ((o instanceof IObjectType)) {
          IObjectType ot = (IObjectType)o;
          System.out.println(ot.getName() + " = " + ot.getPrintableOid() + "; " + ot.getAccess() + "; " + ot.getStatus() + "; " + ot.getSyntaxDef().getSyntax());
        }
      }

    }
    catch (java.io.IOException ex)
    {
      System.out.println(ex.getMessage());
    }
  }

  public static void main(String[] args) {
    if (args.length < 4) {
      System.out.println("Usage: DumpObjectTypes <license> <licenseKey> <repositoryPath> <moduleName>");
      System.exit(1);
    }
    DumpObjectTypes dumpObjectNames = new DumpObjectTypes(args[0], args[1], args[2], args[3]);
  }

  /**
   * Leaves the event unchanged, so no output stream is supplied for writes.
   */
  public void writeModule(com.taldatec.smi.event.RepositoryEvent event)
  {
  }

  /**
   * Leaves the event unchanged, so the deletion flag is not set here.
   */
  public void deleteModule(com.taldatec.smi.event.RepositoryEvent event)
  {
  }

  /**
   * Opens the archive for each request, as a JarFile when the path ends in .jar in any case and as
   * a ZipFile otherwise, and looks up the entry whose name is exactly the module name.
   */
  public void readModule(com.taldatec.smi.event.RepositoryEvent event)
  {
    try
    {
      java.util.zip.ZipFile rep;
      if (this.repositoryFile.getPath().toUpperCase().endsWith(".JAR")) {
        rep = new java.util.jar.JarFile(this.repositoryFile);
      }
      else {
        rep = new java.util.zip.ZipFile(this.repositoryFile);
      }

      java.util.zip.ZipEntry entry = rep.getEntry(event.getModuleName());
      try {
        // A missing entry or an unreadable archive only prints an error and leaves the event's
        // input stream unset.
        if (entry == null) {
          System.err.print("Could not find MIB module '" + event.getModuleName() + "' in repository: " +
              this.repositoryFile.getPath());
          return;
        }
        // The entry is copied, because the archive is closed before the module is read.
        event.setInputStream(new java.io.ByteArrayInputStream(rep.getInputStream(entry).readAllBytes()));
      }
      finally {
        rep.close();
      }
    }
    catch (java.io.IOException iox) {
      System.err.print("Could not open repository '" + this.repositoryFile.getPath() + "' to load MIB module: " + event.getModuleName());
    }
  }

  /**
   * Returns every entry name in the archive, directory entries included, or null when it can't be
   * opened or read; the archive is closed before returning in either case.
   */
  public String[] listModuleNames()
  {
    try
    {
      java.util.zip.ZipFile rep;
      if (this.repositoryFile.getPath().toUpperCase().endsWith(".JAR")) {
        rep = new java.util.jar.JarFile(this.repositoryFile);
      }
      else {
        rep = new java.util.zip.ZipFile(this.repositoryFile);
      }
      java.util.List names = new java.util.ArrayList();
      try {
        Enumeration en = rep.entries();
        while (en.hasMoreElements()) {
          java.util.zip.ZipEntry entry = (java.util.zip.ZipEntry)en.nextElement();
          names.add(entry.getName());
        }
        return (String[])names.toArray(new String[names.size()]);
      }
      finally {
        rep.close();
      }
    }
    catch (java.io.IOException iox) {
      System.err.print("Could not open repository '" + this.repositoryFile.getPath() + "': " + iox.getMessage());
    }
    return null;
  }
}
