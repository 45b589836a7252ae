package com.taldatec.smi;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.snmpvalue.Val;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides an MIB repository powered by TaldaTec Professional SMI SDK.
 */
public final class SMIRepositoryManager
    implements IRepositoryManager, RepositoryListener
{
    /**
     * All repository work is delegated to this manager. This class adds license gating of write
     * operations and relays the delegate's storage events to its own listeners.
     */
    private final DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    /**
     * Stays true unless an accepted license says otherwise, so by default every mutating method
     * below does nothing or returns null or false.
     */
    private boolean readOnly = true;
    /**
     * Null means the license carries no expiry date.
     */
    private GregorianCalendar licenseExpiry = null;
    private byte licenseType = 0;
    /**
     * Copy-on-write list: add and remove replace the whole Vector, so firing code can iterate the
     * reference it read without holding the lock. It stays null until the first listener is added.
     */
    private transient Vector listeners;

    /**
     * Decodes the license with the key and exits the JVM with status 1 if it is rejected, so a
     * constructed instance always carries an accepted license. Any exception during decoding, such
     * as malformed hex, is handled the same way.
     */
    public SMIRepositoryManager(String license, String licenseKey) {
        try {
            byte[] rawkey = Val.fromHexString(license);
            byte[] dec;
            String valString = new String(licenseKey.getBytes());
            boolean valid = false;

            // The decrypted block needs at least seven bytes, since bytes 0 to 6 are read below,
            // and its first two bytes must equal one of the four accepted pairs.
            if (((dec = Val.decrypt(rawkey, valString.toCharArray())) != null) && (dec.length >= 7) &&
                    (
                            (dec[0] == (byte) 0x10 && dec[1] == (byte) 0x03) ||
                                    (dec[0] == (byte) 0x01 && dec[1] == (byte) 0x03) ||
                                    (dec[0] == (byte) 0x50 && dec[1] == (byte) 0x03) ||
                                    (dec[0] == (byte) 0x00 && dec[1] == (byte) 0x03))) {
                // Only a license whose first byte is 0x01 leaves the manager read-only; the other
                // three accepted prefixes enable writes.
                if (dec[0] != (byte) 0x01) {
                    readOnly = false;
                }
                // Bytes 4, 5 and 6 hold the year offset from 2000, the month counted from 1, and
                // the day. For example, 5, 3, 15 gives 15 March 2005, because GregorianCalendar
                // months start at 0. Java bytes are signed, so stored values above 127 come out
                // negative.
                GregorianCalendar expLic = new GregorianCalendar((int) (2000 + dec[4]),
                        (int) ((int) (dec[5] - 1)),
                        (int) dec[6]);

                GregorianCalendar now = new GregorianCalendar();
                // If all three date bytes are zero there is no expiry, so the date built from them
                // is not compared with the current time.
                if (
                        (dec[4] != 0 || dec[5] != 0 || dec[6] != 0) &&
                                expLic.getTime().before(now.getTime())
                        ) {
                    valid = false;
                } else {
                    valid = true;
                    if (dec[4] != 0 || dec[5] != 0 || dec[6] != 0) {
                        licenseExpiry = expLic;
                    } else {
                        licenseExpiry = null;
                    }
                    // Byte 3 is stored as the license type.
                    licenseType = dec[3];
                }
            }
            // A rejected license waits ten seconds before exiting. An interrupted sleep still
            // leads to the exit.
            if (!valid) {
                try {
                    Thread.sleep(10 * 1000);
                } catch (Exception ex) {
                }

                System.err.println("Invalid license, aborting!");
                System.exit(1);
            }
        } catch (Exception ex) {
            System.err.println("Invalid license, aborting!");
            System.exit(1);
        }
        // init
        repositoryManager.verbose = false;
        // Registering here routes the delegate's read, write and delete events through this class
        // to its own listeners. This only happens after the license check has passed.
        repositoryManager.addRepositoryListener(this);
    }

    /**
     * Open an already existing MIB repository in the given directory.
     * @param directory the directory containing the MIB repository.
     * @throws IOException if the repository non-existent or broken.
     */
    @Override
    public final void open(File directory) throws IOException {
        repositoryManager.open(directory);
    }

    /**
     * Add a new set of MIB modules to the MIB repository.
     * @param file a MIB files.
     * @return an array of {@link IModuleInfo}, or null if the repository is read-only
     */
    @Override
    public final IModuleInfo[] addModules(File file) throws SMIParseException {
        // A read-only manager returns null instead of parsing, so callers must check for null
        // before using the result.
        if (readOnly) {
            return null;
        }
        return repositoryManager.addModules(file);
    }

    /**
     * Add a module object to the MIB repository.
     * @param module an {@link IModule}
     * @throws IOException
     */
    @Override
    public final void addModule(IModule module) throws IOException {
        // In read-only mode the module is silently not saved, and no exception tells the caller.
        if (readOnly) {
            return;
        }
        MIBModule _mib;
        // Other IModule implementations are converted to a MIBModule before saving; a MIBModule is
        // passed on as is.
        if (module instanceof MIBModule) {
            _mib = (MIBModule) module;
        } else {
            _mib = new MIBModule(module);
        }
        repositoryManager.saveModule(_mib);
    }

    /**
     * Parse the given MIB file and return the {@link IModule} array containing the parsed modules.
     * @param file the MIB file stream
     * @param listener an {@link ImportModuleListener}
     * @return an array of {@link IModule}, or null if the repository is read-only
     */
    @Override
    public final IModule[] getModules(InputStream file, ImportModuleListener listener) throws SMIParseException {
        // Parsing is refused in read-only mode, even though nothing is stored by this call.
        if (readOnly) {
            return null;
        }
        MIBRepository repo = repositoryManager.createRepository(file, listener);
        // The array is sized by moduleCount, so the iterator is expected to yield exactly that
        // many modules.
        IModule[] mods = new IModule[repo.moduleCount()];
        int i = 0;
        for (Iterator it = repo.modulesIterator(); it.hasNext(); i++) {
            mods[i] = (IModule) it.next();
        }
        return mods;
    }

    /**
     * Check the syntax of the given module. On success this returns with no exception on failure a {@link SMIParseException} is thrown.
     * @param file the MIB file stream
     */
    @Override
    public final void checkModules(InputStream file) throws SMIParseException {
        repositoryManager.checkModules(file);
    }

    /**
     * Check the syntax of the given module. On success this returns an array of {@link IModuleInfo}; on failure an {@link SMIParseException} is thrown.
     * @param file the MIB file stream
     * @param lenientSyntaxCheck whether the syntax check is lenient
     * @return an array of {@link IModuleInfo}
     */
    @Override
    public final IModuleInfo[] checkModules(InputStream file, boolean lenientSyntaxCheck) throws SMIParseException {
        return repositoryManager.checkModules(file, lenientSyntaxCheck, false);
    }

    /**
     * Check the syntax of the given module.
     * On success this returns an array of {@link IModuleInfo}; on failure a {@link SMIParseException} is thrown.
     * @param file the MIB file stream
     * @param lenientSyntaxCheck whether the syntax check is lenient
     * @param ignoreErrorLimit whether the error limit is ignored
     * @return an array of {@link IModuleInfo}
     */
    public final IModuleInfo[] checkModules(InputStream file, boolean lenientSyntaxCheck, boolean ignoreErrorLimit) throws SMIParseException {
        return repositoryManager.checkModules(file, lenientSyntaxCheck, ignoreErrorLimit);
    }

    /**
     * Parse the given MIB file and return the {@link IModuleInfo} array.
     * @param file the MIB file
     * @return an array of {@link IModuleInfo}
     */
    @Override
    public final IModuleInfo[] getModuleInfo(File file) throws SMIParseException {
        return repositoryManager.getModuleInfo(file);
    }

    /**
     * Parse the given MIB file and return the {@link IModuleInfo} array.
     * @param file the MIB file stream
     * @param name name of the module
     * @return an array of {@link IModuleInfo}
     */
    @Override
    public final IModuleInfo[] getModuleInfo(InputStream file, String name) throws SMIParseException {
        return repositoryManager.getModuleInfo(file, name);
    }

    /**
     * Get the {@link IModuleInfo} array of the available modules in the repository.
     * @return an array of {@link IModuleInfo}
     * @throws IOException
     */
    @Override
    public final IModuleInfo[] getModuleInfos() throws IOException {
        return repositoryManager.getModuleInfos();
    }

    /**
     * Remove the module with the given module name from the repository.
     * @param moduleName a module name.
     * @return {@code true} if the module is removed
     * @throws IOException
     */
    @Override
    public final boolean removeModule(String moduleName) throws IOException {
        // A read-only manager reports false, which looks the same as no module having been
        // removed.
        if (readOnly) {
            return false;
        }
        return repositoryManager.removeModule(moduleName);
    }

    /**
     * Reinitialize the repository reloading all stored MIB modules to reestablish all inter-module dependencies.
     * @throws IOException
     */
    @Override
    public final void initialize() throws IOException {
        // A read-only manager skips reinitialisation without notice.
        if (!readOnly) {
            repositoryManager.initialize();
        }
    }

    /**
     * Return all modules stored in the managed repository.
     * @return an array of {@link IModule}
     * @throws IOException
     */
    @Override
    public final IModule[] getModules() throws IOException {
        return repositoryManager.getModules();
    }

    /**
     * Get the {@link IModule} for the given module name.
     * @param moduleName the module name
     * @return an {@link IModule}
     * @throws IOException
     */
    @Override
    public final IModule getModule(String moduleName) throws IOException {
        return repositoryManager.getModule(moduleName, true);
    }

    /**
     * Get an array of the available module names.
     * @return an array of strings
     * @throws IOException
     */
    @Override
    public final String[] getModuleNames() throws IOException {
        return repositoryManager.getModuleNames();
    }

    /**
     * Get the {@link IObject} array for the given module name.
     * @param moduleName the module name
     * @return an array of {@link IObject}
     * @throws IOException
     */
    @Override
    public final IObject[] getObjects(String moduleName) throws IOException {
        return repositoryManager.getObjects(moduleName);
    }

    /**
     * Get the imported {@link IObject} array for the given module name.
     * @param moduleName a module name
     * @return an array of {@link IObject}
     * @throws IOException
     */
    @Override
    public final IObject[] getImportedObjects(String moduleName) throws IOException {
        return repositoryManager.getImportedObjects(moduleName);
    }

    /**
     * Get the imported {@link IObject} array for the given module name.
     * @param moduleName a module name
     * @param moduleIDs the module IDs for the imported modules
     * @return an array of {@link IObject}
     * @throws IOException
     */
    @Override
    public final IObject[] getImportedObjects(String moduleName, Map<String, Integer> moduleIDs) throws IOException {
        // The delegate takes the ID map first and the module name second, the reverse of this
        // method's parameters.
        return repositoryManager.getImportedObjects(moduleIDs, moduleName);
    }

    public final boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Return an error text for the given parse exception.
     * @param parseException an SMI Parse exception
     * @return a string representation of the given error.
     */
    @Override
    public final String getErrorText(SMIParseException parseException) {
        return DefaultRepositoryManager.getErrorText(parseException);
    }

    /**
     * Return an error text for the given error code and message.
     * @param errorCode an error code
     * @param message an error message
     * @return a string representation of the given error code.
     */
    @Override
    public final String getErrorText(int errorCode, String message) {
        // SMIParseException takes the message before the error code.
        return DefaultRepositoryManager.getErrorText(new SMIParseException(message, errorCode));
    }

    /**
     * Set the parser options used to parse the MIB modules.
     * @param options the parser options
     */
    @Override
    public final void setParserOptions(int options) {
        repositoryManager.setOptions(options);
    }

    /**
     * Get the parser options used to parse the MIB modules.
     * @return the parser options
     */
    @Override
    public final int getParserOptions() {
        return repositoryManager.getOptions();
    }

    @Override
    public final File getRepositoryDirectory() {
        return repositoryManager.getRepositoryDirectory();
    }

    /**
     * Removal also replaces the Vector rather than changing it in place, so a fire loop already
     * running keeps its old snapshot.
     */
    @Override
    public final synchronized void removeRepositoryListener(RepositoryListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            Vector v = (Vector) listeners.clone();
            v.removeElement(listener);
            listeners = v;
        }
    }

    @Override
    public final synchronized void addRepositoryListener(RepositoryListener listener) {
        // A listener already present is not added twice; in that case the copy is discarded.
        Vector v = listeners == null ? new Vector(2) : (Vector) listeners.clone();
        if (!v.contains(listener)) {
            v.addElement(listener);
            listeners = v;
        }
    }

    /**
     * Reads the field once and iterates that snapshot without locking. Listeners added or removed
     * during delivery take effect from the next event.
     */
    protected final void fireWriteModule(RepositoryEvent event) {
        if (listeners != null) {
            Vector fCopy = listeners;
            int n = fCopy.size();
            for (int i = 0; i < n; i++) {
                ((RepositoryListener) fCopy.elementAt(i)).writeModule(event);
            }
        }
    }

    protected final void fireReadModule(RepositoryEvent event) {
        if (listeners != null) {
            Vector fCopy = listeners;
            int n = fCopy.size();
            for (int i = 0; i < n; i++) {
                ((RepositoryListener) fCopy.elementAt(i)).readModule(event);
            }
        }
    }

    protected final void fireDeleteModule(RepositoryEvent event) {
        if (listeners != null) {
            Vector fCopy = listeners;
            int n = fCopy.size();
            for (int i = 0; i < n; i++) {
                ((RepositoryListener) fCopy.elementAt(i)).deleteModule(event);
            }
        }
    }

    /**
     * Relays the delegate's event with this manager as source, then copies back the output stream
     * a listener set, so the delegate writes to it.
     */
    @Override
    public final void writeModule(RepositoryEvent e) {
        RepositoryEvent re = new RepositoryEvent(this, e.getModuleName());
        fireWriteModule(re);
        e.setOutputStream(re.getOutputStream());
    }

    /**
     * Same relay for reads: the input stream a listener supplies is handed back to the delegate.
     */
    @Override
    public final void readModule(RepositoryEvent e) {
        RepositoryEvent re = new RepositoryEvent(this, e.getModuleName());
        fireReadModule(re);
        e.setInputStream(re.getInputStream());
    }

    /**
     * Same relay for deletes: the delegate learns whether a listener deleted the module.
     */
    @Override
    public final void deleteModule(RepositoryEvent e) {
        RepositoryEvent re = new RepositoryEvent(this, e.getModuleName());
        fireDeleteModule(re);
        e.setModuleDeleted(re.isModuleDeleted());
    }

    /**
     * @param maxErrors the maximum number of parse errors to report.
     */
    public final void setMaxErrors(int maxErrors) {
        repositoryManager.setMaxErrors(maxErrors);
    }

    /**
     * @return the maximum number of parse errors to report.
     */
    public final int getMaxErrors() {
        return repositoryManager.getMaxErrors();
    }

    /**
     * Create a fresh module ID to safely import modules in the repository (e.g. via the {@link #getModules(InputStream, ImportModuleListener)}).
     * @return an {@link Integer}
     * @throws IOException
     */
    @Override
    public final Integer createModuleID() throws IOException {
        return repositoryManager.createModuleID();
    }

    /**
     * @return the names of all modules currently present in the repository directory or null if they cannot be read.
     */
    @Override
    public final String[] listModuleNames() {
        // An unreadable directory yields null rather than an exception, and main uses that null to
        // report a missing repository.
        try {
            return repositoryManager.getModuleNamesFromDirectory();
        } catch (IOException ex) {
            return null;
        }
    }

    // MAIN

    /**
     * Method main test method for testing purposes.
     *
     * @param args the command line parameters
     */
    public static void main(String[] args) {
        // All three arguments are required. The constructor itself exits on a bad license before
        // open is reached.
        if (args.length < 3) {
            System.out.println("Usage: SMIRepositoryManager <license> <key> <mibrepository-dir>");
            System.exit(1);
        }
        SMIRepositoryManager mgr = new SMIRepositoryManager(args[0], args[1]);
        try {
            mgr.open(new File(args[2]));
            String[] moduleNames = mgr.listModuleNames();
            if (moduleNames != null) {
                System.out.println("Modules in '" + args[2] + "' are: " + Arrays.asList(moduleNames));
            } else {
                System.out.println("No MIB repository in '" + args[2] + "'");
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
