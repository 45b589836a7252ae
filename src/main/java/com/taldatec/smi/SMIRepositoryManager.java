/*
 * Wraps a DefaultRepositoryManager behind the IRepositoryManager interface, gated by a license
 * checked in the constructor. The constructor hex-decodes the license and decrypts it with the
 * key. A failed check ends the process; a passing one sets whether writes are allowed, the
 * expiration date and the mode byte. Query and parse calls pass straight through, while calls that
 * change the repository or build modules return null, false or nothing when read-only. The manager
 * registers itself as a listener on the inner manager, so each read, write or delete request is
 * re-sent as a new event to this object's own listeners and their answer is copied back.
 */
package com.taldatec.smi;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.snmpvalue.Val;

public final class SMIRepositoryManager
  implements IRepositoryManager, com.taldatec.smi.event.RepositoryListener
{
  /**
   * Inner manager that does the actual storage and parsing; it is created once, and every
   * delegating method uses it.
   */
  private final DefaultRepositoryManager repMan;
  /**
   * Starts true and is cleared only by a license whose first decrypted byte is not 1; while true,
   * addModules, addModule, getModules(InputStream, ...), removeModule and initialize do nothing.
   */
  private boolean readonly;
  /**
   * Null when the license carries the all-zero date, otherwise the date it ends on.
   */
  private java.util.GregorianCalendar licenseExpiration;
  private byte licenseMode;
  /**
   * Copy-on-write list: add and remove replace it with a changed clone, so the fire methods can
   * loop over the reference they read without locking. Stays null until the first listener is
   * added.
   */
  private transient java.util.Vector repositoryListeners;

  public SMIRepositoryManager(String license, String licenseKey) {
    this.repMan = new DefaultRepositoryManager();
    this.readonly = true;
    this.licenseExpiration = null;
    this.licenseMode = 0;
    this.repositoryListeners = null;
    // Any exception here, such as a bad hex string or a null key, leads to the same exit as a
    // failed check.
    try
    {
      byte[] lic = Val.fromHexString(license);
      if (!validateLicense(lic, licenseKey.getBytes())) {
        try {
          // On a rejected license the constructor waits ten seconds before reporting and exiting;
          // an interrupt during the wait is ignored.
          Thread.sleep(10000L);
        } catch (Exception localException1) {
        }
        System.err.println("Invalid license, aborting!");
        // Exits the whole JVM with status 1, so no object is returned to the caller.
        System.exit(1);
      }
    } catch (Exception ex) {
      System.err.println("Invalid license, aborting!");
      System.exit(1);
    }

    this.repMan.verbose = false;
    // Routes the inner manager's module read, write and delete requests through this object's
    // RepositoryListener methods.
    this.repMan.addRepositoryListener(this);
  }

  /**
   * Decrypts the license with the key's characters and accepts it only if it has at least seven
   * bytes, byte 1 is 3 and byte 0 is one of four allowed values. As a side effect it sets
   * readonly, licenseExpiration and licenseMode, so it must run before those fields are read.
   */
  private boolean validateLicense(byte[] license, byte[] licenseKey) {
    byte[] lic = Val.decrypt(license, new String(licenseKey).toCharArray());

    if ((lic != null) && (lic.length >= 7) && (((lic[0] == 16) && (lic[1] == 3)) || ((lic[0] == 1) && (lic[1] == 3)) || ((lic[0] == 80) && (lic[1] == 3)) || ((lic[0] == 0) && (lic[1] == 3))))
    {
      // Only a first byte of 1 keeps the manager read-only; the other three accepted values enable
      // writes.
      if (lic[0] != 1) {
        this.readonly = false;
      }
      // Bytes 4 to 6 hold the years after 2000, a 1-based month and a day; for example 24, 12, 31
      // gives 2024-12-31, since GregorianCalendar months start at 0.
      java.util.GregorianCalendar licGC = new java.util.GregorianCalendar(2000 + lic[4], lic[5] - 1, lic[6]);

      java.util.GregorianCalendar now = new java.util.GregorianCalendar();
      // an all-zero date means the license never expires
      boolean neverExpires = (lic[4] == 0) && (lic[5] == 0) && (lic[6] == 0);
      // The date is taken at midnight at its start, so the check fails from that moment on; the
      // all-zero date skips the comparison.
      if ((neverExpires) || (!licGC.getTime().before(now.getTime())))
      {
        if ((lic[4] == 0) && (lic[5] == 0) && (lic[6] == 0))
        {
          this.licenseExpiration = null;
        } else {
          this.licenseExpiration = licGC;
        }
        // The mode is taken from byte 3; byte 2 is not read here.
        this.licenseMode = lic[3];
        return true;
      }
      return false;
    }
    return false;
  }

  public void open(java.io.File directory)
    throws java.io.IOException
  {
    this.repMan.open(directory);
  }

  /**
   * Returns null instead of parsing when the manager is read-only.
   */
  public IModuleInfo[] addModules(java.io.File file)
    throws SMIParseException
  {
    if (this.readonly) {
      return null;
    }
    return this.repMan.addModules(file);
  }

  public void addModule(IModule module)
    throws java.io.IOException
  {
    if (this.readonly) {
      return;
    }
    MIBModule m;
    // Modules of another IModule type are wrapped in a new MIBModule before saving, because
    // saveModule is given a MIBModule.
    if ((module instanceof MIBModule)) {
      m = (MIBModule)module;
    }
    else {
      m = new MIBModule(module);
    }
    this.repMan.saveModule(m);
  }

  /**
   * Parses the stream into a fresh MIBRepository, handing the listener to the inner manager, and
   * copies its modules into an array sized by moduleCount; returns null when read-only.
   */
  public IModule[] getModules(java.io.InputStream file, com.taldatec.smi.event.ImportModuleListener listener)
    throws SMIParseException
  {
    if (this.readonly) {
      return null;
    }
    MIBRepository rep = this.repMan.createRepository(file, listener);
    IModule[] ms = new IModule[rep.moduleCount()];
    int i = 0;
    java.util.Iterator modules = rep.modulesIterator();
    while (modules.hasNext()) {
      IModule m = (IModule)modules.next();
      ms[i] = m;
      i++;
    }

    return ms;
  }

  public void checkModules(java.io.InputStream file)
    throws SMIParseException
  {
    this.repMan.checkModules(file);
  }

  public IModuleInfo[] checkModules(java.io.InputStream file, boolean lenientSyntaxCheck)
    throws SMIParseException
  {
    return this.repMan.checkModules(file, lenientSyntaxCheck, false);
  }

  public IModuleInfo[] checkModules(java.io.InputStream file, boolean lenientSyntaxCheck, boolean ignoreErrorLimit)
    throws SMIParseException
  {
    return this.repMan.checkModules(file, lenientSyntaxCheck, ignoreErrorLimit);
  }

  public IModuleInfo[] getModuleInfo(java.io.File file)
    throws SMIParseException
  {
    return this.repMan.getModuleInfo(file);
  }

  public IModuleInfo[] getModuleInfo(java.io.InputStream file, String name)
    throws SMIParseException
  {
    return this.repMan.getModuleInfo(file, name);
  }

  public IModuleInfo[] getModuleInfos()
    throws java.io.IOException
  {
    return this.repMan.getModuleInfos();
  }

  public boolean removeModule(String moduleName)
    throws java.io.IOException
  {
    if (this.readonly) {
      return false;
    }
    return this.repMan.removeModule(moduleName);
  }

  public void initialize()
    throws java.io.IOException
  {
    if (this.readonly) {
      return;
    }
    this.repMan.initialize();
  }

  public IModule[] getModules()
    throws java.io.IOException
  {
    return this.repMan.getModules();
  }

  /**
   * Passes true as the second argument to the inner manager's getModule.
   */
  public IModule getModule(String moduleName)
    throws java.io.IOException
  {
    return this.repMan.getModule(moduleName, true);
  }

  public String[] getModuleNames()
    throws java.io.IOException
  {
    return this.repMan.getModuleNames();
  }

  public IObject[] getObjects(String moduleName)
    throws java.io.IOException
  {
    return this.repMan.getObjects(moduleName);
  }

  public IObject[] getImportedObjects(String moduleName)
    throws java.io.IOException
  {
    return this.repMan.getImportedObjects(moduleName);
  }

  public IObject[] getImportedObjects(String moduleName, java.util.Map<String, Integer> moduleIDs)
    throws java.io.IOException
  {
    // The inner manager takes the map first and the module name second.
    return this.repMan.getImportedObjects(moduleIDs, moduleName);
  }

  public boolean isReadOnly()
  {
    return this.readonly;
  }

  public String getErrorText(SMIParseException parseException)
  {
    DefaultRepositoryManager repMan = this.repMan;
    return DefaultRepositoryManager.getErrorText(parseException);
  }

  /**
   * Wraps the code and message in a new SMIParseException so that the same static lookup as the
   * other overload builds the text.
   */
  public String getErrorText(int errorCode, String message)
  {
    DefaultRepositoryManager repMan = this.repMan;
    return DefaultRepositoryManager.getErrorText(new SMIParseException(message, errorCode));
  }

  public void setParserOptions(int options)
  {
    this.repMan.setOptions(options);
  }

  public int getParserOptions()
  {
    return this.repMan.getOptions();
  }

  public java.io.File getRepositoryDirectory()
  {
    return this.repMan.getRepositoryDirectory();
  }

  /**
   * Removes by replacing the list with a clone lacking the listener, so a fire loop already
   * running keeps its own snapshot; unknown listeners are ignored.
   */
  public synchronized void removeRepositoryListener(com.taldatec.smi.event.RepositoryListener l)
  {
    if ((this.repositoryListeners != null) && (this.repositoryListeners.contains(l))) {
      java.util.Vector v = (java.util.Vector)this.repositoryListeners.clone();
      v.removeElement(l);
      this.repositoryListeners = v;
    }
  }

  public synchronized void addRepositoryListener(com.taldatec.smi.event.RepositoryListener l)
  {
    // Duplicates are ignored; the first add creates a list with room for two.
    java.util.Vector v = this.repositoryListeners == null ? new java.util.Vector(2) : (java.util.Vector)this.repositoryListeners.clone();

    if (!v.contains(l)) {
      v.addElement(l);
      this.repositoryListeners = v;
    }
  }

  /**
   * Reads the field once into a local, so listeners added or removed during the loop do not affect
   * this pass.
   */
  protected void fireWriteModule(com.taldatec.smi.event.RepositoryEvent e)
  {
    if (this.repositoryListeners != null) {
      java.util.Vector listeners = this.repositoryListeners;
      int count = listeners.size();

      for (int i = 0; i < count; i++)
        ((com.taldatec.smi.event.RepositoryListener)listeners.elementAt(i)).writeModule(e);
    }
  }

  protected void fireReadModule(com.taldatec.smi.event.RepositoryEvent e) {
    if (this.repositoryListeners != null) {
      java.util.Vector listeners = this.repositoryListeners;
      int count = listeners.size();

      for (int i = 0; i < count; i++)
        ((com.taldatec.smi.event.RepositoryListener)listeners.elementAt(i)).readModule(e);
    }
  }

  protected void fireDeleteModule(com.taldatec.smi.event.RepositoryEvent e)
  {
    if (this.repositoryListeners != null) {
      java.util.Vector listeners = this.repositoryListeners;
      int count = listeners.size();

      for (int i = 0; i < count; i++)
        ((com.taldatec.smi.event.RepositoryListener)listeners.elementAt(i)).deleteModule(e);
    }
  }

  /**
   * Re-sends the inner manager's write request with this object as source; the output stream left
   * on the copy after all listeners ran is passed back on the original event.
   */
  public void writeModule(com.taldatec.smi.event.RepositoryEvent e)
  {
    com.taldatec.smi.event.RepositoryEvent event = new com.taldatec.smi.event.RepositoryEvent(this, e.getModuleName());

    fireWriteModule(event);
    e.setOutputStream(event.getOutputStream());
  }

  /**
   * Re-sends the read request with this object as source and hands the input stream left on the
   * copy back to the inner manager's event.
   */
  public void readModule(com.taldatec.smi.event.RepositoryEvent e)
  {
    com.taldatec.smi.event.RepositoryEvent event = new com.taldatec.smi.event.RepositoryEvent(this, e.getModuleName());

    fireReadModule(event);
    e.setInputStream(event.getInputStream());
  }

  /**
   * Re-sends the delete request and copies the deletion flag set by the listeners back to the
   * original event.
   */
  public void deleteModule(com.taldatec.smi.event.RepositoryEvent e)
  {
    com.taldatec.smi.event.RepositoryEvent event = new com.taldatec.smi.event.RepositoryEvent(this, e.getModuleName());

    fireDeleteModule(event);
    e.setModuleDeleted(event.isModuleDeleted());
  }

  public void setMaxErrors(int maxErrors) {
    this.repMan.setMaxErrors(maxErrors);
  }

  public int getMaxErrors() {
    return this.repMan.getMaxErrors();
  }

  public Integer createModuleID()
    throws java.io.IOException
  {
    return this.repMan.createModuleID();
  }

  /**
   * Lists module names from the repository directory, returning null rather than throwing when the
   * inner manager reports an IOException.
   */
  public String[] listModuleNames()
  {
    try {
      return this.repMan.getModuleNamesFromDirectory();
    } catch (java.io.IOException ex) {
    }
    return null;
  }

  /**
   * Command-line check: builds a manager from license and key, opens the given directory and
   * prints its module names, or a notice when none are found.
   */
  public static void main(String[] args)
  {
    if (args.length < 3) {
      System.out.println("Usage: SMIRepositoryManager <license> <key> <mibrepository-dir>");
      System.exit(1);
    }

    SMIRepositoryManager manager = new SMIRepositoryManager(args[0], args[1]);
    try
    {
      manager.open(new java.io.File(args[2]));
      String[] mlist = manager.listModuleNames();
      if (mlist != null)
        System.out.println("Modules in '" + args[2] + "' are: " + java.util.Arrays.asList(mlist));
      else
        System.out.println("No MIB repository in '" + args[2] + "'");
    }
    catch (java.io.IOException ex) {
      ex.printStackTrace();
    }
  }
}
