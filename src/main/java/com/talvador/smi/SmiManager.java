package com.talvador.smi;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBAgentCaps;
import com.taldatec.mib.MIBCompliance;
import com.taldatec.mib.MIBComplianceModule;
import com.taldatec.mib.MIBCondGroup;
import com.taldatec.mib.MIBGroup;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBNotifyType;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSupportedModule;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.mib.OrderedMapEntry;
import com.taldatec.mib.util.OIDComparator;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smi.IEnum;
import com.taldatec.smi.IRange;
import com.taldatec.smi.IRevision;
import com.taldatec.smi.ISyntax;
import com.taldatec.smi.IVariation;
import com.taldatec.smi.event.ExtRepsitoryListener;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.ModuleInfoSorter;
import com.taldatec.smiparser.SMI;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.snmpvalue.IndexConverter;
import com.taldatec.snmpvalue.Val;
import com.taldatec.snmpvalue.ValueConverter;
import com.talvador.smi.polymorphic.PolymorphicColumnType;
import com.talvador.smi.polymorphic.PolymorphicVariableFormatter;
import com.talvador.smi.polymorphic.PolymorphicVariableFormatterFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.snmp4j.SNMP4JSettings;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.AssignableFromInteger;
import org.snmp4j.smi.AssignableFromLong;
import org.snmp4j.smi.MaxAccess;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.OIDTextFormat;
import org.snmp4j.util.SimpleOIDTextFormat;
import org.snmp4j.util.VariableTextFormat;

/**
 * This class provides a simple API to SNMP4J-SMI (Sparta).
 */
public final class SmiManager implements OIDTextFormat, VariableTextFormat, SmiCompiler, PolymorphicVariableFormatter {

    private static final LogAdapter logger = LogFactory.getLogger(SmiManager.class);
    private static final String MIB_REPOSITORY_STORE_FILENAME = "com.taldatec.smi.storeMIBFileName";

    private DefaultRepositoryManager repositoryManager;

    /**
     * The directory must exist and be readable and writable before the repository is opened.
     * Otherwise an IOException is thrown.
     */
    public SmiManager(String licenseKey, File repositoryDirectory) throws IOException {
        this(licenseKey);
        if (!repositoryDirectory.isDirectory() || !repositoryDirectory.canRead() || !repositoryDirectory.canWrite()) {
            throw new IOException("MIB repository directory is not accessible: " + repositoryDirectory);
        }
        repositoryManager = new DefaultRepositoryManager();
        repositoryManager.verbose = false;
        repositoryManager.addRepositoryListener(new RepositoryAdapter());
        repositoryManager.open(repositoryDirectory);
        String[] files = repositoryDirectory.list();
        fileCount = (files == null) ? 0 : files.length;
    }

    /**
     * Module storage is delegated to the driver through RepositoryAdapter, and compression is
     * switched on by default.
     */
    public SmiManager(String licenseKey, RepositoryDriver repositoryDriver) {
        this(licenseKey);
        this.repositoryDriver = repositoryDriver;
        repositoryManager = new DefaultRepositoryManager();
        repositoryManager.verbose = false;
        repositoryManager.setUseCompression(true);
        RepositoryAdapter repositoryAdapter = new RepositoryAdapter();
        repositoryManager.addRepositoryListener(repositoryAdapter);
    }

    /**
     * Allows optional compression of compiled module files on storing the modules in the repository.
     *
     * @param enableCompressionOfCompiledModules {@code true} enables compression of the compiled module files.
     * @return the reference to this instance for fluent programming.
     */
    public SmiManager useCompression(boolean enableCompressionOfCompiledModules) {
        repositoryManager.setUseCompression(enableCompressionOfCompiledModules);
        return this;
    }

    /**
     * Get whether the compiled module files are stored in a compressed format in the repository.
     *
     * @return {@code true} if the compiled module files are stored compressed.
     */
    public boolean isUseCompression() {
        return repositoryManager.isUseCompression();
    }

    /**
     * Is internal caching of index clause references enabled?
     *
     * @return {@code true} if enabled.
     */
    public boolean isIndexClauseReferenceCachingEnabled() {
        return !repository.isIndexStructCacheDisabled();
    }

    /**
     * Change the internal caching of index clause references (index structures) of tables.
     *
     * @param indexClauseReferenceCachingEnabled {@code true} to enable caching.
     */
    public void setIndexClauseReferenceCachingEnabled(boolean indexClauseReferenceCachingEnabled) {
        repository.setIndexStructCacheDisabled(!indexClauseReferenceCachingEnabled);
    }

    public enum OctetStringDefaultFormat {
        MIB(""),
        ASCII("255a"),
        Hexadecimal("1x:"),
        Decimal("1d."),
        Binary("1b:");

        private final String displayHint;

        OctetStringDefaultFormat(String displayHint) {
            this.displayHint = displayHint;
        }

        public String getDisplayHint() {
            return displayHint;
        }
    }

    public enum OIDFormat {
        Numbers,
        ObjectNameNumIndex,
        ObjectNameAndDecodedIndex,
        ObjectNameAndDecodedIndex4RoundTrip,
        NameAndNumber
    }

    public enum NonPrintableStringFormat {
        asIs((char)0, 0),
        hex((char)':', 16),
        decimal((char)'.', 10),
        octal((char)':', 8),
        binary((char)':', 2);

        private final char separator;
        private final int radix;

        NonPrintableStringFormat(char separator, int radix) {
            this.separator = separator;
            this.radix = radix;
        }

        public int getRadix() {
            return radix;
        }

        public char getSeparator() {
            return separator;
        }
    }

    /**
     * The MIB repository.
     */
    private final MIBRepository repository = new MIBRepository();
    private final Set<String> loadedModules = new HashSet<>();

    private OctetStringDefaultFormat octetStringDisplayHint = OctetStringDefaultFormat.MIB;
    private OIDFormat oidFormat = OIDFormat.ObjectNameAndDecodedIndex4RoundTrip;
    private NonPrintableStringFormat oidFormatNonPrintableStrings = NonPrintableStringFormat.asIs;
    private int fileCount = 1;

    /**
     * The repository driver may be used for persisting the MIB repository into external stores.
     */
    private RepositoryDriver repositoryDriver;
    private final boolean unlimited;
    private boolean proEdition;

    private char oidFixedLengthStringQuote = '\'';
    private char oidVariableLengthStringQuote = '"';
    private String oidFixedLengthStringQuoteEscapeSequence = "\\'";
    private String oidVariableLengthStringQuoteEscapeSequence = "\\\"";
    private char oidStringQuoteEscapeCharacter = '\\';
    private final Map<OID, PolymorphicColumnType> polymorphicVariableTypeMappings = new HashMap<>();
    private PolymorphicVariableFormatterFactory polymorphicFormatterFactory = new DefaultPolymorphicVariableFormats();

    /**
     * Creates the manager and verifies the given license key. Without a key, enterprise specific MIB modules
     * cannot be loaded; an invalid key aborts the application.
     *
     * @param licenseKey
     *         a license key or {@code null}.
     */
    private SmiManager(String licenseKey) {
        // A null key leaves the manager limited, and afterReadModule then rejects modules under
        // the enterprise subtree. Any malformed key, such as one without a "/" part, ends the JVM
        // through the catch block.
        if (licenseKey != null) {
            try {
                String[] licFragments = licenseKey.split("/");
                if (licFragments[0].startsWith("bf 6 5d 61 f ec b0 b4")) {
                    System.err.println("Invalid license, aborting!");
                    System.exit(1);
                }
                byte[] lic = Val.fromHexString(licFragments[0].trim());
                if (!getTime(lic, licFragments[1].trim().getBytes())) {
                    try {
                        Thread.sleep(10000);
                    }
                    catch (Exception ignored) {
                    }
                    System.err.println("Invalid license, aborting!");
                    System.exit(1);
                }
            }
            catch (Exception ex) {
                System.err.println("Invalid license, aborting!");
                System.exit(1);
            }
            // Reaching this point with a key means the check passed, so no module restriction
            // applies.
            unlimited = true;
        }
        else {
            unlimited = false;
        }
    }

    /**
     * Gets a value indicating the format of OIDs returned by the various formatting methods.
     * @return an {@link OIDFormat} value.
     */
    public OIDFormat getOidFormat() {
        return oidFormat;
    }

    /**
     * Sets the format to render OIDs as generated by {@link #format(int[])}.
     * @param oidFormat
     *    an {@link OIDFormat} value.
     */
    public void setOidFormat(OIDFormat oidFormat) {
        this.oidFormat = oidFormat;
    }

    /**
     * Gets the default octet string format for rendering octet string values
     * without MIB specific display hints.
     *
     * @return the format for rendering octet strings.
     */
    public OctetStringDefaultFormat getOctetStringDisplayHint() {
        return octetStringDisplayHint;
    }

    /**
     * Allows specifying the default octet string format for rendering octet string values
     * without MIB specific display hints.
     *
     * @param octetStringDisplayHint
     *    an {@link OctetStringDefaultFormat} instance.
     */
    public void setOctetStringDisplayHint(OctetStringDefaultFormat octetStringDisplayHint) {
        this.octetStringDisplayHint = octetStringDisplayHint;
    }


    private boolean getTime(byte[] license, byte[] cs) {
        byte[] lic = Val.decrypt(license, new String(cs).toCharArray());
        // The decrypted block must be at least 7 bytes long, start with 7 or 8, and have 2 as its
        // second byte. A first byte of 8 enables the pro features.
        if ((lic == null) || (lic.length < 7) ||
                ((lic[0] != 7) && (lic[0] != 8)) ||
                (lic[1] != 2)) {
            return false;
        }
        proEdition = lic[0] == 8;
        GregorianCalendar licGC = new GregorianCalendar(2000 + lic[4],
                lic[5] - 1,
                lic[6]);
        GregorianCalendar now = new GregorianCalendar();

        // Bytes 4 to 6 give an expiry year (offset from 2000), month and day. All three at zero
        // means no expiry. Otherwise the key is valid through that day, until it lies before now.
        return (lic[4] == 0) && (lic[5] == 0) && (lic[6] == 0) ||
                !licGC.getTime().before(now.getTime());
    }

    /**
     * Get an array of module names which are accessible by this manager.
     *
     * @return an array of module names.
     * @throws IOException if an IO error occurs on reading the repository or its list of modules.
     */
    public String[] listModules() throws IOException {
        try {
            return repositoryManager.getModuleNames();
        }
        catch (IOException iox) {
            throw new IOException(iox.getMessage());
        }
    }

    /**
     * Returns an array of module names for all modules loaded in this instance of the {@link SmiManager}.
     *
     * @return an array of module names which are currently loaded in memory.
     */
    public String[] getLoadedModuleNames() {
        List<String> moduleNames = repository.getModuleNames();
        return moduleNames.toArray(new String[0]);
    }

    /**
     * Returns an array of module names for all modules that are explicitly loaded by the application.
     * That is, as opposed to modules loaded by transitive import relations.
     *
     * @return an array of module names which are currently loaded in memory.
     */
    public String[] getExplicitlyLoadedModuleNames() {
        return loadedModules.toArray(new String[0]);
    }

    /**
     * Returns the modules that are loaded by this instance of the {@link SmiManager}.
     *
     * @return a list of the modules which are currently loaded in memory.
     *
     * @throws IOException if the available module could not be determined from the repository.
     */
    public List<SmiModule> getLoadedSmiModules() throws IOException {
        String[] modules = getLoadedModuleNames();
        List<SmiModule> smiModules = new ArrayList<>(modules.length);
        for (String moduleName : modules) {
            SmiModule loadedModule = findSmiModule(moduleName);
            if (loadedModule != null) {
                smiModules.add(loadedModule);
            }
            else {
                logger.warn("Loaded MODULE '" + moduleName +
                    "' could not be found in repository, inconsistent state detected");
            }
        }
        return smiModules;
    }

    /**
     * Load a module from the MIB storage into the active MIB repository for
     * easy access to the contained objects. This method also loads the objects
     * imported by the loaded module.
     *
     * @param moduleName
     *         the name of the module to load.
     * @return {@code true} if the given module was loaded successfully
     * else {@code false}.
     */
    public synchronized boolean loadModule(String moduleName) {
        MIBModule module = null;
        try {
            module = repositoryManager.getModule(moduleName, true);
        }
        catch (IOException iox) {
            return false;
        }

        return loadModuleInternally(module, true);
    }

    /**
     * Order matters: imported objects go into the repository before the module and its own
     * objects, so references to them can be resolved. The import id map gathered during both
     * additions is registered last.
     */
    private synchronized boolean loadModuleInternally(MIBModule module, boolean removeExistingObjects) {
        if (module == null) {
            return false;
        }
        Map<String,Integer> importedModules = new HashMap<>();
        try {
            MIBObject[] imported = repositoryManager.getImportedObjects(module.getModuleName());
            repository.addAllObjects(imported, null, removeExistingObjects, importedModules);
            repository.addObject(module);
            repository.addAllObjects(module.getObjects(), module, removeExistingObjects, importedModules);
            repository.addImportedModuleIDsInverted(importedModules);
            // Only modules reaching this point are recorded as explicitly loaded; modules pulled
            // in by imports are not.
            loadedModules.add(module.getModuleName());
            // A formatter factory set to null disables formatter registration for newly loaded
            // modules.
            if (polymorphicFormatterFactory != null) {
                polymorphicFormatterFactory.registerFormatter(module.getModuleName(), this);
            }
        }
        catch (IOException iox) {
            return false;
        }

        return true;
    }

    /**
     * Loads all MIB modules currently available in the MIB module repository.
     * @return a list of all loaded {@link SmiModule} instances that have successfully loaded.
     * @throws IOException if the available module could not be determined from the repository.
     */
    public List<SmiModule> loadAllModules() throws IOException {
        String[] modules = listModules();
        boolean[] success = loadModules(modules, Runtime.getRuntime().availableProcessors(), false);
        List<SmiModule> smiModules = new ArrayList<>();
        for (int i = 0; i < modules.length; i++) {
            if (success[i]) {
                smiModules.add(findSmiModule(modules[i]));
            }
        }
        return smiModules;
    }

    /**
     * Load a list of modules in parallel.
     *
     * @param moduleNames an array of module names.
     * @param maxThreads the number of threads for parallel loading of the specified modules. If {@code maxThreads} is {@code 0}
     *                this results in sequential loading.
     * @param overwriteExistingObjects whether existing objects shall be overwritten or not.
     * @return the array of {@code boolean} elements for each module stating whether module got successfully loaded ({@code true})
     *      or not.
     */
    public boolean[] loadModules(String[] moduleNames, int maxThreads, boolean overwriteExistingObjects) {
        // With maxThreads 0, an empty name array, or a negative count, loading is sequential and a
        // failed module yields false rather than an exception.
        int threadCount = Math.min(moduleNames.length, maxThreads);
        if (threadCount < 1) {
            boolean[] result = new boolean[moduleNames.length];
            for (int i = 0; i < moduleNames.length; i++) {
                MIBModule module = loadModuleOnly(moduleNames[i]);
                result[i] = loadModuleInternally(module, overwriteExistingObjects);
            }
            return result;
        }
        // On the parallel path, all modules are read first and only then added to the in-memory
        // repository. A module that cannot be read throws instead of yielding false.
        try (ExecutorService executor = Executors.newFixedThreadPool(threadCount, SNMP4JSettings.getThreadFactory())) {
            List<Callable<MIBModule>> moduleTasks = new ArrayList<>();
            for (String moduleName : moduleNames) {
                moduleTasks.add(() -> loadModuleOnly(moduleName));
            }

            MIBModule[] modules = new MIBModule[moduleNames.length];
            try {
                List<Future<MIBModule>> futures = executor.invokeAll(moduleTasks);
                for (int i = 0; i < futures.size(); i++) {
                    modules[i] = futures.get(i).get();
                    // loadModuleOnly maps an IOException to null, which turns into an
                    // IllegalStateException here. That exception is wrapped as the cause of the
                    // ExecutionException that the catch below handles.
                    if (modules[i] == null) {
                        throw new IllegalStateException("Module loading returned null for: " + moduleNames[i]);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Module loading interrupted", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("Error loading modules", e);
            }

            // The result array is indexed like moduleNames, because invokeAll returns futures in
            // task order.
            boolean[] result = new boolean[moduleNames.length];
            try {
                List<Callable<Boolean>> tasks = new ArrayList<>();
                for (MIBModule module : modules) {
                    tasks.add(() -> loadModuleInternally(module, overwriteExistingObjects));
                }
                List<Future<Boolean>> futures = executor.invokeAll(tasks);
                for (int i = 0; i < futures.size(); i++) {
                    result[i] = futures.get(i).get();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Module loading interrupted", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("Error loading modules internally", e);
            }
            return result;
        }
    }

    private MIBModule loadModuleOnly(String moduleName) {
        try {
            return repositoryManager.getModule(moduleName, true);
        }
        catch (IOException iox) {
            return null;
        }
    }

    /**
     * Returns the currently set {@link PolymorphicVariableFormatterFactory} that creates {@link PolymorphicVariableFormatter}
     * instances based on the loaded MIB modules.
     *
     * @return the {@link PolymorphicVariableFormatterFactory} or {@code null} if none is set.
     */
    public PolymorphicVariableFormatterFactory getPolymorphicFormatterFactory() {
        return polymorphicFormatterFactory;
    }

    /**
     * Set an alternative {@link PolymorphicVariableFormatterFactory} to be used for creation of {@link PolymorphicVariableFormatter} instances.
     * @param polymorphicFormatterFactory
     *      the factory that is used to create {@link PolymorphicVariableFormatter} instances for (newly) loaded modules.
     */
    public void setPolymorphicFormatterFactory(PolymorphicVariableFormatterFactory polymorphicFormatterFactory) {
        this.polymorphicFormatterFactory = polymorphicFormatterFactory;
    }

    /**
     * Unload a module from the active repository.
     *
     * @param moduleName
     *         the name of the module to unload.
     * @return {@code true} if the given module was unloaded from the in-memory
     * repository successfully else {@code false}.
     */
    public synchronized boolean unloadModule(String moduleName) {
        if (repository.removeModule(moduleName)) {
            loadedModules.remove(moduleName);
            if (polymorphicFormatterFactory != null) {
                polymorphicFormatterFactory.unregisterFormatter(moduleName, this);
            }
            return true;
        }
        return false;
    }

    /**
     * Reset the in-memory MIB model for loaded modules.
     */
    public synchronized void resetModules() {
        repository.clear();
        loadedModules.clear();
    }

    /**
     * Unload a module including all dependent modules from the active repository. This method checks
     * all currently loaded modules for a dependency (import) on the module to unload.
     *
     * @param moduleName
     *         the name of the module to unload.
     * @return the result of removing the module from the in-memory repository or 0 if the module is not loaded.
     */
    public final synchronized int unloadModuleWithDependencies(String moduleName) {
        // The module is dropped from the explicit set before removal. The remaining explicit names
        // are passed so dependent handling can take them into account.
        MIBModule mibModule = repository.getModule(moduleName);
        loadedModules.remove(moduleName);
        if (mibModule != null) {
            return repository.remove(mibModule, loadedModules);
        }
        return 0;
    }

    /**
     * Checks whether a module with the given name is loaded in the in-memory
     * repository of this manager.
     *
     * @param moduleName
     *         the name of the module.
     * @return {@code true} if an MIB module with the given name
     * exists else {@code false}.
     */
    public final boolean isModuleLoaded(String moduleName) {
        return repository.getModule(moduleName) != null;
    }

    /**
     * Delete a module from the MIB module storage (repository) but <em>not</em>
     * from the currently in-memory active repository.
     * <p>
     * Optionally, dependent modules can be considered by passing {@code forceDeletion = false}.
     * In this case, module deletion will be aborted and a non-<code>null</code> list with module names
     * of <em>dependent</em> modules will be returned.
     *
     * @param moduleName
     *         the name of the MIB module to delete.
     * @param forceDeletion
     *         pass {@code false}, if the module shall not be deleted if other modules import it or
     *         {@code true} for unconditional module deletion.
     * @return a list of the names of modules which depend (imports from) the specified module <em>moduleName</em>. An empty
     *         list is returned if the module has been deleted.
     */
    public final List<String> deleteModule(String moduleName, boolean forceDeletion) {
        // When forceDeletion is false, any other module importing this one blocks the deletion,
        // and the importers' names are returned. An empty list means the module was removed.
        List<String> dependentModuleNames = new ArrayList<>();
        try {
            if (!forceDeletion) {
                ModuleInfo[] moduleInfos = repositoryManager.getModuleInfos();
                for (ModuleInfo info : moduleInfos) {
                    if (!moduleName.equals(info.getModuleName()) && info.importsFrom(moduleName)) {
                        dependentModuleNames.add(info.getModuleName());
                    }
                }
            }
            // A removal that fails, or an IOException, returns the module's own name so the result
            // is non-empty.
            if (dependentModuleNames.isEmpty() && !repositoryManager.removeModule(moduleName)) {
                dependentModuleNames.add(moduleName);
            }
        }
        catch (IOException e) {
            logger.error("IO error while deleting MIB module '" + moduleName + "': " + e.getMessage(), e);
            dependentModuleNames.add(moduleName);
        }
        return dependentModuleNames;
    }

    /**
     * Compiles a single MIB file and adds it to the local MIB storage (repository).
     *
     * @param textOrZipFile
     *         the MIB file to compile and add to the MIB storage. If the filename ends with ".zip",
     *         and contains file entries, these are added in order to the MIB repository.
     * @return the list of module names that have been added to the repository. For example "SNMPv2-MIB".
     *         If the file contains more than one module compile the returned list shall contain
     *         more than one entry.
     * @throws SmiParseException
     *         if the MIB file in <em>textOrZipFile</em> contains syntax errors.
     * @throws FileNotFoundException if the MIB file denoted in <em>textOrZipFile</em> can not be found in the file system.
     * @see #compile(NamedInputStream)
     */
    public final String[] compile(File textOrZipFile) throws SmiParseException, FileNotFoundException {
        // The stream opened here is closed after compiling even when the compile throws, via
        // try/finally; a close failure is only logged.
        NamedInputStream namedInputStream = createNamedInputStream(textOrZipFile);
        try {
            return compile(namedInputStream);
        } finally {
            try {
                namedInputStream.getInputStream().close();
            } catch (IOException e) {
                logger.error("IOException while closing FileInputStream in compile(File): ", e);
            }
        }
    }

    public void resetOidQuoting() {
        oidFixedLengthStringQuote = '\'';
        oidVariableLengthStringQuote = '"';
        oidFixedLengthStringQuoteEscapeSequence = "\\'";
        oidVariableLengthStringQuoteEscapeSequence = "\\\"";
        oidStringQuoteEscapeCharacter = '\\';
    }

    public char getOidFixedLengthStringQuote() {
        return oidFixedLengthStringQuote;
    }

    public void setOidFixedLengthStringQuote(char oidFixedLengthStringQuote) {
        this.oidFixedLengthStringQuote = oidFixedLengthStringQuote;
    }

    public char getOidVariableLengthStringQuote() {
        return oidVariableLengthStringQuote;
    }

    public void setOidVariableLengthStringQuote(char oidVariableLengthStringQuote) {
        this.oidVariableLengthStringQuote = oidVariableLengthStringQuote;
    }

    public String getOidFixedLengthStringQuoteEscapeSequence() {
        return oidFixedLengthStringQuoteEscapeSequence;
    }

    public void setOidFixedLengthStringQuoteEscapeSequence(String oidFixedLengthStringQuoteEscapeSequence) {
        this.oidFixedLengthStringQuoteEscapeSequence = oidFixedLengthStringQuoteEscapeSequence;
    }

    public String getOidVariableLengthStringQuoteEscapeSequence() {
        return oidVariableLengthStringQuoteEscapeSequence;
    }

    public void setOidVariableLengthStringQuoteEscapeSequence(String oidVariableLengthStringQuoteEscapeSequence) {
        this.oidVariableLengthStringQuoteEscapeSequence = oidVariableLengthStringQuoteEscapeSequence;
    }

    public char getOidStringQuoteEscapeCharacter() {
        return oidStringQuoteEscapeCharacter;
    }

    public void setOidStringQuoteEscapeCharacter(char oidStringQuoteEscapeCharacter) {
        this.oidStringQuoteEscapeCharacter = oidStringQuoteEscapeCharacter;
    }

    public static NamedInputStream createNamedInputStream(File textOrZipFile) throws FileNotFoundException {
        NamedInputStream.ZipFormat zipFormat = NamedInputStream.ZipFormat.none;
        if (textOrZipFile.getName().toLowerCase().endsWith(".zip")) {
            zipFormat = NamedInputStream.ZipFormat.ZIP;
        }
        FileInputStream fileInputStream = new FileInputStream(textOrZipFile);
        return new NamedInputStream(fileInputStream, textOrZipFile.getPath(), zipFormat);
    }

    /**
     * Compiles the modules of the given input stream and adds them to the MIB storage.
     *
     * @param mibFile
     *         the MIB file to compile and add to the MIB storage.
     * @return the list of module names that have been added to the repository. For example "SNMPv2-MIB". If the file contains
     *         more than one module compile the returned list shall contain more than one entry.
     * @throws SmiParseException
     *         if the MIB file in <code>mibFile</code> contains syntax errors.
     */
    public String[] compile(NamedInputStream mibFile) throws SmiParseException {
        // Unnamed streams get a generated name from a counter. The counter starts at 1 and, for a
        // directory repository, at the number of files in it.
        String fileName = "SNMP4J-SMI_" + (fileCount++);
        if (mibFile.getName() != null) {
            fileName = mibFile.getName();
        }
        if (mibFile.getZipFormat() == NamedInputStream.ZipFormat.ZIP) {
            // the entries of a ZIP archive are compiled one after another, in their order
            List<String> moduleNames = new ArrayList<>();
            try {
                for (CachedNamedInputStream entry : CachedNamedInputStream.createCachedStreams(mibFile)) {
                    moduleNames.addAll(Arrays.asList(compile(new NamedInputStream(entry.getCachedInputStream(), entry.getName()))));
                }
            }
            catch (IOException iox) {
                throw createSmiParseException(new SMIParseException(iox.getMessage(), SMIParseException.FILE_NOT_FOUND), fileName);
            }
            return moduleNames.toArray(new String[0]);
        }
        try {
            ModuleInfo[] moduleInfos = repositoryManager.addModules(mibFile.getInputStream(), fileName);
            String[] moduleNames = new String[moduleInfos.length];
            for (int i = 0; i < moduleInfos.length; i++) {
                moduleNames[i] = moduleInfos[i].getModuleName();
            }
            return moduleNames;
        }
        catch (SMIParseException parseException) {
            throw createSmiParseException(parseException, fileName);
        }
    }

    /**
     * Compile one or more files into one or more modules using the settings of the {@link SmiCompiler}.
     *
     * @param files
     *         an array of files containing the modules
     * @param compilationMonitor
     *         the optional {@link CompilationMonitor} that is called before starting loading the given set of MIB files.
     *         If it (the monitor) aborts the loading the returned list will be empty.
     * @param loadIntoRepository
     *         {@code true} to automatically load successfully compiled modules into the active memory repository provided by this manager or
     *         {@code false} only to store the compiled module files into the MIB repository.
     * @param updateExistent
     *         {@code true} to overwrite existing modules in the repository or {@code false} otherwise.
     * @param compileLeniently
     *         {@code true} to compile leniently.
     * @return a list of {@link CompilationResult} instances for each input file containing the compiled module names and the specific errors
     *         of failed compilation attempts.
     * @throws IOException if an I/O error occurs on loading the MIB files.
     */
    public List<CompilationResult> compile(File[] files, CompilationMonitor compilationMonitor, boolean loadIntoRepository, boolean updateExistent, boolean compileLeniently) throws IOException {
        NamedInputStream[] namedInputStreams = new NamedInputStream[files.length];
        int i = 0;
        try {
            for (File f : files) {
                namedInputStreams[i++] = createNamedInputStream(f);
            }
            return compile(namedInputStreams, compilationMonitor, loadIntoRepository, updateExistent, compileLeniently);
        }
        catch (IOException iox) {
            throw iox;
        }
        finally {
            // Every stream opened so far is closed, including when opening a later file fails.
            for (NamedInputStream namedInputStream : namedInputStreams) {
                // streams of files that could not be opened are null
                if (namedInputStream != null) {
                    namedInputStream.getInputStream().close();
                }
            }
        }
    }

    /**
     * Compile one or more files into one or more modules using the settings of the {@link SmiCompiler}.
     *
     * @param files
     *         an array of input streams containing the modules
     * @param compilationMonitor
     *         the optional {@link CompilationMonitor} that is called before starting loading the given set of MIB files.
     *         If it (the monitor) aborts the loading the returned list will be empty.
     * @param compilerTargetMode
     *      the target mode
     * @param overwriteMode
     *      the overwrite mode
     * @param strictness
     *      the syntax strictness mode
     * @return a list of {@link CompilationResult} instances for each input file containing the compiled module names and the specific errors
     *         of failed compilation attempts.
     * @throws IOException
     *         if an I/O error occurs on loading the MIB files.
     *
     * @see #compile(NamedInputStream[], CompilationMonitor, boolean, boolean, boolean)
     */
    @Override
    public List<CompilationResult> compile(NamedInputStream[] files, CompilationMonitor compilationMonitor, TargetMode compilerTargetMode,
                                           OverwriteMode overwriteMode, Strictness strictness) throws IOException {
        return compile(files, compilationMonitor, compilerTargetMode, overwriteMode, strictness, 1);
    }

    /**
     * Compile one or more files into one or more modules using the settings of the {@link SmiCompiler}.
     *
     * @param files
     *         an array of input streams containing the modules
     * @param compilationMonitor
     *         the optional {@link CompilationMonitor} that is called before starting loading the given set of MIB files.
     *         If it (the monitor) aborts the loading the returned list will be empty.
     * @param compilerTargetMode
     *      the target mode
     * @param overwriteMode
     *      the overwrite mode
     * @param strictness
     *      the syntax strictness mode
     * @param maxThreads
     *      the maximum number of threads to use for parallel parsing
     * @return a list of {@link CompilationResult} instances for each input file containing the compiled module names and the specific errors
     *         of failed compilation attempts.
     * @throws IOException
     *         if an I/O error occurs on loading the MIB files.
     */
    public List<CompilationResult> compile(NamedInputStream[] files, CompilationMonitor compilationMonitor, TargetMode compilerTargetMode,
                                           OverwriteMode overwriteMode, Strictness strictness, int maxThreads) throws IOException {
        List<CachedNamedInputStream> cachedFiles = new ArrayList<>(files.length);
        int processed = 1;
        for (NamedInputStream namedInputStream : files) {
            // The monitor is asked before each input is read. A false return aborts with an empty
            // list before anything is parsed.
            if ((compilationMonitor != null) && !compilationMonitor.loadingProgress(namedInputStream.getName(), processed++, files.length)) {
                // abort
                return Collections.emptyList();
            }
            // A ZIP input expands to one cached stream per entry; every other input yields exactly
            // one.
            cachedFiles.addAll(CachedNamedInputStream.createCachedStreams(namedInputStream));
        }
        ArrayList<CompilationResult> results = new ArrayList<>();
        int total = 0;
        ArrayList<ModuleInfo> candidates = new ArrayList<>(cachedFiles.size());
        boolean cancelled = false;
        for (int j = 0; !cancelled && j < cachedFiles.size(); j++) {
            CachedNamedInputStream file = cachedFiles.get(j);
            try {
                cancelled = compilationMonitor != null
                        && !compilationMonitor.sortingProgress(file.getName(), j + 1, cachedFiles.size());
                ModuleInfo[] info = repositoryManager.getModuleInfo(file.getCachedInputStream(), file.getName());
                for (ModuleInfo moduleInfo : info) {
                    // store reference to cachedNamedStream
                    moduleInfo.userObject = file;
                    // The full info array is added once per module in the file. Duplicates are
                    // removed later by the uniqueModules map.
                    Collections.addAll(candidates, info);
                }
            } catch (Exception ex) {
                ModuleInfo inf = new ModuleInfo("invalid ");
                inf.path = new File(file.getName());
                inf.userObject = file;
                candidates.add(inf);
            }
        }
        if (cancelled) {
            return Collections.emptyList();
        }
        ModuleInfo[] existent = repositoryManager.getModuleInfos();
        // Unless overwriting always, a candidate whose module name already exists in the
        // repository is dropped. With overwriteIfNewer, a candidate with a later last-updated date
        // is kept.
        if ((overwriteMode != OverwriteMode.overwriteAlways)) {
            for (ModuleInfo anExistent : existent) {
                for (int j = 0; j < candidates.size(); j++) {
                    ModuleInfo inf = candidates.get(j);
                    if (inf.getModuleName().equals(anExistent.getModuleName())) {
                        if (overwriteMode == OverwriteMode.overwriteIfNewer) {
                            if (isModuleInfoNewer(anExistent, inf)) {
                                // continue parsing
                                continue;
                            }
                        }
                        candidates.remove(j);
                        // The index steps back after a removal, so the element shifted into slot j
                        // is checked as well.
                        j--;
                    }
                }
            }
        }
        // Duplicate module names among the candidates keep the newest one. With equal or missing
        // dates, the first occurrence wins, and insertion order is preserved for the sorter.
        LinkedHashMap<String, ModuleInfo> uniqueModules = new LinkedHashMap<>();
        for (ModuleInfo inf : candidates) {
            ModuleInfo prev = uniqueModules.get(inf.getModuleName());
            if ((prev == null) || isModuleInfoNewer(prev, inf)) {
                uniqueModules.put(inf.getModuleName(), inf);
            }
        }
        ModuleInfo[] list = uniqueModules.values().toArray(new ModuleInfo[0]);
        candidates = null;
        // The sorter resolves imports against modules already in the repository and then against
        // the built-in module names. Modules whose imports cannot be resolved end up in the failed
        // list.
        ModuleInfoSorter sorter = new ModuleInfoSorter(list);
        sorter.setPool(existent);
        sorter.setBackupPool(repositoryManager.getBuiltinModuleNames());
        sorter.sort();
        ModuleInfo[] sorted = sorter.getSortedList();
        ModuleInfo[] failed = sorter.getFailedList();
        // The rank is the position of a file's first module across the sorted list followed by the
        // failed list. putIfAbsent keeps the earliest rank for files with several modules.
        Map<CachedNamedInputStream, Integer> rankByFile = new HashMap<>();
        int rank = 0;
        List<CachedNamedInputStream> files4Parsing = new ArrayList<>(sorted.length + failed.length);
        for (ModuleInfo sm : sorted) {
            CachedNamedInputStream userObject = (CachedNamedInputStream) sm.userObject;
            rank++;
            rankByFile.putIfAbsent(userObject, rank);
            files4Parsing.add((CachedNamedInputStream) sm.userObject);
        }
        for (ModuleInfo fm : failed) {
            CachedNamedInputStream userObject = (CachedNamedInputStream) fm.userObject;
            rank++;
            rankByFile.putIfAbsent(userObject, rank);
            files4Parsing.add((CachedNamedInputStream) fm.userObject);
        }
        if (compilationMonitor != null) {
            List<SmiModuleImport> sortedModuleNames = new ArrayList<>(sorted.length);
            for (ModuleInfo moduleInfo : sorted) {
                sortedModuleNames.add(new SmiModuleImportImpl(moduleInfo.getModuleName(), moduleInfo.getImports()));
            }
            for (ModuleInfo moduleInfo : failed) {
                sortedModuleNames.add(new SmiModuleImportImpl(moduleInfo.getModuleName(), moduleInfo.getImports()));
            }
            // The second argument is the index (1-based count plus one) where failed modules
            // begin, or 0 if none failed. A false return from the monitor cancels the whole
            // compilation.
            if (!compilationMonitor.sorted(sortedModuleNames, failed.length == 0 ? 0 : sorted.length + 1,
                    Set.of(sorter.getMissingModules()))) {
                return Collections.emptyList();
            }
        }

        // With more than one thread, the sorted modules are precompiled in parallel per import level
        // (see computeStreamLevelGroups); files without a precompiled outcome are compiled sequentially below.
        Map<CachedNamedInputStream, Outcome> outcomes = Collections.emptyMap();
        // maxThreads is clamped to the range 1..available processors. With 1, nothing is
        // precompiled and every file goes through attemptCompile in the loop below.
        int effectiveThreads = Math.clamp(maxThreads, 1, Runtime.getRuntime().availableProcessors());
        if (effectiveThreads > 1) {
            outcomes = precompileInParallel(sorted, compilerTargetMode, strictness, effectiveThreads);
        }

        CachedNamedInputStream currentFile = null;
        Set<CachedNamedInputStream> parsed = new HashSet<>();
        for (CachedNamedInputStream file2Parse : files4Parsing) {
            currentFile = file2Parse;
            // A file holding several modules shows up once per module in files4Parsing. Only the
            // first occurrence is compiled, but every occurrence still advances the progress
            // counter.
            if (parsed.contains(file2Parse)) { // skip if we already have the result
                total++;
                continue; // already compiled
            } else {
                parsed.add(file2Parse);
            }
            total++;
            // A file without a precompiled outcome is compiled here directly. This covers files in
            // an import cycle and files from the sorter's failed list.
            Outcome outcome = outcomes.get(file2Parse);
            if (outcome == null) {
                outcome = attemptCompile(file2Parse, compilerTargetMode, strictness, false);
            }
            // An I/O error aborts the whole batch; a parse error only produces a failure result
            // for that file.
            if (outcome.ioError != null) {
                throw outcome.ioError;
            }
            ModuleInfo[] info = outcome.info;
            SMIParseException pex = outcome.failure;
            Strictness usedStrictness = outcome.usedStrictness;
            if (pex == null) {
                // everything is fine
                List<String> successModuleNames = new ArrayList<>();
                for (ModuleInfo anInfo : info) {
                    successModuleNames.add(anInfo.moduleName);
                    if (compilerTargetMode == TargetMode.storeIntoRepositoryAndLoad) {
                        loadModuleInternally(repositoryManager.getModule(anInfo.moduleName, true), false);
                    }
                }
                if ((compilationMonitor == null) ||
                        compilationMonitor.compilationProgress(successModuleNames.isEmpty() ? null : successModuleNames.getFirst(), total, files4Parsing.size(), usedStrictness)) {
                    CompilationResult successResult = new CompilationResult(file2Parse.getName(),
                            successModuleNames,null, file2Parse.zipFileName);
                    successResult.setRanking(0);
                    results.add(successResult);
                } else {
                    // aborted by monitor
                    break;
                }
            } else {
                pex.freeUnusedTokens();
                CompilationResult failureResult = new CompilationResult(currentFile.getName(), null,
                        createSmiParseException(pex, currentFile.getName()).getErrorList(), currentFile.zipFileName);
                // Successful results get rank 0, so after sorting they come first. Failures keep
                // their position in the dependency order, and a file missing from the rank map
                // goes last.
                failureResult.setRanking(rankByFile.getOrDefault(file2Parse, Integer.MAX_VALUE));
                results.add(failureResult);
                if ((compilationMonitor == null) ||
                        compilationMonitor.compilationProgress(null, total, files4Parsing.size(), usedStrictness)) {
                    // continue
                } else {
                    // abort
                    break;
                }
            }
        }
        // The sort is stable, so files with equal rank keep the order in which they were
        // processed.
        results.sort(Comparator.comparingInt(CompilationResult::getRanking));
        return results;
    }

    private ModuleInfo[] compileModule(CachedNamedInputStream file, TargetMode compilerTargetMode, boolean leniently) throws SMIParseException, IOException {
        // Dry runs only check the modules and store nothing; the variant without an error limit
        // reports every error.
        if (compilerTargetMode == TargetMode.dryRun || compilerTargetMode == TargetMode.dryRunWithoutErrorLimit) {
            return repositoryManager.checkModules(file.getCachedInputStream(), leniently, (compilerTargetMode == TargetMode.dryRunWithoutErrorLimit));
        }
        else if (leniently) {
            return repositoryManager.addModulesLeniently(file.getCachedInputStream(), file.getName());
        } else {
            // Non-lenient, non-dry-run compilation stores directly into the repository and reports
            // any error as SMIParseException.
            return repositoryManager.addModules(file.getCachedInputStream(), file.getName());
        }
    }

    /**
     * The result of compiling one MIB file: the module infos or the parse failure, the strictness used,
     * and an I/O error if the file could not be read. If {@link #failure} is {@code null} parsing was successful.
     */
    private static final class Outcome {
        /** Built but not yet committed compilation result, or {@code null}. */
        private DefaultRepositoryManager.ParsedModule holder;
        private ModuleInfo[] info;
        private SMIParseException failure;
        private Strictness usedStrictness;
        private IOException ioError;
    }

    /**
     * The module infos of one compilation attempt together with its not yet committed compilation result, if any.
     */
    private static final class Built {
        private final DefaultRepositoryManager.ParsedModule holder;
        private final ModuleInfo[] info;
        private Built(DefaultRepositoryManager.ParsedModule holder, ModuleInfo[] info) {
            this.holder = holder;
            this.info = info;
        }
    }

    /**
     * Compiles a single MIB file with the given strictness. With {@link Strictness#lenientIfStandardFails} the file is
     * compiled again leniently if the standard attempt fails for another reason than an unknown import.
     * Parse errors are captured in the returned outcome, I/O errors are reported via {@link Outcome#ioError}.
     */
    private Outcome attemptCompile(CachedNamedInputStream file, TargetMode targetMode, Strictness strictness, boolean deferCommit) {
        Outcome outcome = new Outcome();
        SMIParseException failure = null;
        try {
            Built built = compileOnce(file, targetMode, strictness == Strictness.lenient, deferCommit);
            outcome.holder = built.holder;
            outcome.info = built.info;
        } catch (SMIParseException pex) {
            failure = pex;
        } catch (IOException iox) {
            outcome.ioError = iox;
            outcome.usedStrictness = strictness;
            return outcome;
        }
        // With lenientIfStandardFails, the first attempt is a standard one, so the reported
        // strictness stays standard unless the lenient retry runs.
        Strictness usedStrictness = (strictness == Strictness.lenientIfStandardFails)
                ? Strictness.standard : strictness;
        // An unknown import would fail leniently too, so no retry is made in that case. The error
        // of the first attempt is kept.
        if (failure != null && strictness == Strictness.lenientIfStandardFails
                && !hasImportUnknownError(failure)) {
            // The tokens of the discarded first failure are released before the second parse.
            failure.freeUnusedTokens();
            failure = null;
            try {
                usedStrictness = Strictness.lenient;
                Built built = compileOnce(file, targetMode, true, deferCommit);
                outcome.holder = built.holder;
                outcome.info = built.info;
            } catch (SMIParseException pex) {
                failure = pex;
            } catch (IOException iox) {
                outcome.ioError = iox;
                outcome.usedStrictness = usedStrictness;
                return outcome;
            }
        }
        outcome.failure = failure;
        outcome.usedStrictness = usedStrictness;
        return outcome;
    }

    /**
     * One compilation attempt for {@link #attemptCompile}. With {@code deferCommit == false} the module is compiled
     * directly by {@link #compileModule} and no holder is produced. With {@code deferCommit == true} the module is only
     * parsed and built; the returned holder must then be
     * {@link DefaultRepositoryManager#commit(DefaultRepositoryManager.ParsedModule) committed}. Dry runs never produce a holder.
     */
    private Built compileOnce(CachedNamedInputStream file, TargetMode targetMode, boolean leniently, boolean deferCommit)
            throws SMIParseException, IOException {
        // Without deferral, compileModule writes straight into the repository.
        if (!deferCommit) {
            return new Built(null, compileModule(file, targetMode, leniently));
        }
        if (targetMode == TargetMode.dryRun || targetMode == TargetMode.dryRunWithoutErrorLimit) {
            return new Built(null, repositoryManager.checkModulesUnsynchronized(file.getCachedInputStream(), leniently,
                    targetMode == TargetMode.dryRunWithoutErrorLimit));
        }
        // The built module is returned uncommitted and must be passed to commit later, otherwise
        // it never reaches the repository.
        DefaultRepositoryManager.ParsedModule parsed =
                repositoryManager.parseAndBuild(file.getCachedInputStream(), file.getName(), repositoryManager, leniently);
        return new Built(parsed, parsed.getInfo());
    }

    /**
     * Parses and builds the given sorted modules on a fixed-size worker pool, grouped by import level (see
     * {@link #computeStreamLevelGroups}). The built modules of a level are committed one by one before the next
     * level is processed.
     *
     * @return the compilation outcome for each precompiled file.
     */
    private Map<CachedNamedInputStream, Outcome> precompileInParallel(ModuleInfo[] sortedModules, TargetMode targetMode,
                                                                      Strictness strictness, int threads) throws IOException {
        // Levels are processed strictly one after another. A level is built only after all lower
        // levels are committed, so its imports already exist in the repository.
        List<List<CachedNamedInputStream>> streamLevelGroups = computeStreamLevelGroups(sortedModules);
        Map<CachedNamedInputStream, Outcome> outcomes = new HashMap<>();
        try (ExecutorService executor = Executors.newFixedThreadPool(threads, SNMP4JSettings.getThreadFactory())) {
            for (List<CachedNamedInputStream> levelStreams : streamLevelGroups) {
                // Phase 1: parse and build every MIB in this level in parallel.
                List<Callable<Outcome>> tasks = new ArrayList<>(levelStreams.size());
                for (CachedNamedInputStream stream : levelStreams) {
                    tasks.add(() -> attemptCompile(stream, targetMode, strictness, true));
                }
                List<Future<Outcome>> futures;
                try {
                    // invokeAll waits for every task of the level, so all builds have finished
                    // before the commits below begin.
                    futures = executor.invokeAll(tasks);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IOException("MIB compilation interrupted", ie);
                }
                // Phase 2: commit the built modules of the level one by one.
                for (int i = 0; i < levelStreams.size(); i++) {
                    Outcome outcome;
                    try {
                        outcome = futures.get(i).get();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        throw new IOException("MIB compilation interrupted", ie);
                    } catch (ExecutionException ee) {
                        throw new IOException("MIB compilation failed: " + ee.getMessage(), ee);
                    }
                    // Only a successful build with a holder is committed. Failed builds and dry
                    // runs, which never produce a holder, are stored in the map unchanged.
                    if (outcome.failure == null && outcome.ioError == null && outcome.holder != null) {
                        try {
                            repositoryManager.commit(outcome.holder);
                        } catch (SMIParseException pex) {
                            // a failed commit is reported as compilation failure of the file
                            outcome.failure = pex;
                            outcome.info = null;
                        }
                    }
                    // The holder is cleared even after a failed commit. Outcomes left in the map
                    // then keep only the infos, the failure and the strictness.
                    outcome.holder = null; // release the built module for garbage collection
                    outcomes.put(levelStreams.get(i), outcome);
                }
            }
        }
        return outcomes;
    }

    /**
     * Partitions the files of the given compile-sorted modules into import levels based on the modules' imports:
     * a file is placed on a level greater than the level of every file of this compile set it imports from.
     * Imports of modules outside this compile set are ignored.
     * <br>All files of a level only import from files of lower levels and may thus be built together.
     *
     * @return the stream groups, lowest level first
     */
    private List<List<CachedNamedInputStream>> computeStreamLevelGroups(ModuleInfo[] sortedModules) {
        Map<String, CachedNamedInputStream> moduleToStream = new HashMap<>();
        for (ModuleInfo moduleInfo : sortedModules) {
            moduleToStream.put(moduleInfo.getModuleName(), (CachedNamedInputStream) moduleInfo.userObject);
        }
        // Collect the distinct streams (a file may contain several modules)
        // and their inter-stream dependencies from the imports.
        LinkedHashSet<CachedNamedInputStream> streams = new LinkedHashSet<>();
        // Inter-file edges come from each module's imports; an import that resolves to the same
        // file, or to a module outside this compile set, adds no edge. An edge already recorded
        // between two files is not counted twice in the indegree.
        for (ModuleInfo moduleInfo : sortedModules) {
            streams.add((CachedNamedInputStream) moduleInfo.userObject);
        }
        Map<CachedNamedInputStream, LinkedHashSet<CachedNamedInputStream>> successors = new HashMap<>();
        Map<CachedNamedInputStream, Integer> indegree = new HashMap<>();
        for (CachedNamedInputStream stream : streams) {
            successors.put(stream, new LinkedHashSet<>());
            indegree.put(stream, 0);
        }
        for (ModuleInfo moduleInfo : sortedModules) {
            CachedNamedInputStream dependent = (CachedNamedInputStream) moduleInfo.userObject;
            for (String importedModule : moduleInfo.getImports()) {
                CachedNamedInputStream provider = moduleToStream.get(importedModule);
                if ((provider != null) && (provider != dependent) && successors.get(provider).add(dependent)) {
                    indegree.merge(dependent, 1, Integer::sum);
                }
            }
        }
        // Assign levels by Kahn's algorithm.
        Map<CachedNamedInputStream, Integer> level = new HashMap<>();
        Deque<CachedNamedInputStream> ready = new ArrayDeque<>();
        for (CachedNamedInputStream stream : streams) {
            if (indegree.get(stream) == 0) {
                level.put(stream, 0);
                ready.add(stream);
            }
        }
        TreeMap<Integer, List<CachedNamedInputStream>> byLevel = new TreeMap<>();
        while (!ready.isEmpty()) {
            CachedNamedInputStream stream = ready.poll();
            int streamLevel = level.get(stream);
            byLevel.computeIfAbsent(streamLevel, k -> new ArrayList<>()).add(stream);
            for (CachedNamedInputStream dependent : successors.get(stream)) {
                Integer current = level.get(dependent);
                // A file can be reached from several providers, so the level is raised, never
                // lowered. This keeps it above every provider.
                if ((current == null) || (streamLevel + 1 > current)) {
                    level.put(dependent, streamLevel + 1);
                }
                if (indegree.merge(dependent, -1, Integer::sum) == 0) {
                    ready.add(dependent);
                }
            }
        }
        // Streams not reached are part of an import cycle; they are not grouped here
        // and get compiled sequentially in the sorted order.
        return new ArrayList<>(byLevel.values());
    }

    /** Whether the parse error or one of its nested errors denotes an unknown import (error type 1100). */
    private boolean hasImportUnknownError(SMIParseException parseException) {
        // The unknown-import condition counts whether it is on the top-level exception or on any
        // entry of its error list.
        if (parseException.errorType == 1100) {
            return true;
        } else if (parseException.getErrorList() != null) {
            for (SMIParseException error : parseException.getErrorList()) {
                if (error.errorType == 1100) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isModuleInfoNewer(ModuleInfo existing, ModuleInfo checkIfNewer) {
        // A candidate is newer if it has a last-updated date and the other does not, or if its
        // date is strictly later. Two missing dates count as not newer.
        return (existing.getLastUpdated() == null && checkIfNewer.getLastUpdated() != null) ||
                (existing.getLastUpdated() != null && checkIfNewer.getLastUpdated() != null &&
                        checkIfNewer.getLastUpdated().after(existing.getLastUpdated()));
    }

    /**
     * Compile one or more files into one or more modules using the settings of the {@link SmiCompiler}.
     *
     * @param files
     *         an array of input streams containing the modules
     * @param compilationMonitor
     *         the optional {@link CompilationMonitor} that is called before starting loading the given set of MIB files.
     *         If it (the monitor) aborts the loading the returned list will be empty.
     * @param compileLeniently
     *         {@code true} to compile leniently.
     * @return a list of {@link CompilationResult} instances for each input file containing the compiled module names and the specific errors
     *         of failed compilation attempts.
     * @throws IOException if an I/O error occurs on loading the MIB files.
     * @deprecated Use {@link #compile(NamedInputStream[], CompilationMonitor, SmiCompiler.TargetMode, SmiCompiler.OverwriteMode, SmiCompiler.Strictness)}.
     * @see #compile(NamedInputStream[], CompilationMonitor, TargetMode, OverwriteMode, Strictness)
     */
    @Deprecated
    public List<CompilationResult> compile(NamedInputStream[] files, CompilationMonitor compilationMonitor, boolean loadIntoRepository, boolean updateExistent, boolean compileLeniently) throws IOException {
        return compile(files, compilationMonitor, (loadIntoRepository) ? TargetMode.storeIntoRepositoryAndLoad : TargetMode.storeIntoRepositoryNoLoad,
                (updateExistent) ? OverwriteMode.overwriteAlways : OverwriteMode.addNewOnly,
                (compileLeniently) ? Strictness.lenient : Strictness.standard);
    }

    private ValueConverter createValueConverter(MIBObjectType ot) {
        MIBTextualConvention tc = repository.getEffectiveSyntax(ot.getSyntax());
        String displayHint = tc.getDisplayHint();
        // An empty default hint (the MIB setting) keeps the MIB's own hint; only a null MIB hint
        // is replaced.
        if (displayHint == null && (octetStringDisplayHint != null && !octetStringDisplayHint.getDisplayHint().isEmpty())) {
            displayHint = octetStringDisplayHint.getDisplayHint();
        }
        return new ValueConverter(ot, tc.getSyntax(), displayHint);
    }

    private SmiParseException createSmiParseException(SMIParseException parseException, String fileName) {
        List<SmiError> errorList = new ArrayList<>();
        List<SMIParseException> parseExceptionList;
        if ((parseException.getErrorList() != null) && !parseException.getErrorList().isEmpty()) {
            parseExceptionList = parseException.getErrorList();
        }
        else {
            parseExceptionList = Collections.singletonList(parseException);
        }
        for (SMIParseException pex : parseExceptionList) {
            String errorText = "[" + fileName + "] " + DefaultRepositoryManager.getErrorText(pex);
            String shortErrorText = DefaultRepositoryManager.getErrorText(pex, false, false);
            int row = -1;
            int col = -1;
            int endRow = -1;
            int endCol = -1;
            String offendingText = null;
            int position = -1;
            int errorNumber = pex.errorType;
            String[] expectedText = null;
            if (pex.fileError != null) {
                row = pex.fileError.getLine();
                col = pex.fileError.getColumn();
                endRow = pex.fileError.getEndLine();
                endCol = pex.fileError.getEndColumn();
                errorNumber = pex.fileError.getErrorType();
                offendingText = (pex.fileError.getFoundTokenImage() == null) ? pex.fileError.getFound() : pex.fileError.getFoundTokenImage();
                position = pex.fileError.getEndPosition();
                if (offendingText != null) {
                    // find starting position of token/found:
                    position = Math.max(0, position - offendingText.length());
                }
                expectedText = pex.fileError.getLastExpectedImages();
            }
            errorList.add(new SmiError(fileName, row, col, endRow, endCol, position, errorNumber, errorText, shortErrorText, offendingText, expectedText));
        }
        Collections.sort(errorList, new SmiErrorComparator());
        return new SmiParseException(errorList);
    }

    /**
     * Format an object instance OID and a variable value based on the
     * loaded MIB model. The returned string has the form
     * <pre>
     * 1.3.6.1.2.1.1.1.0 = "A Sample System Description"
     * </pre>
     *
     * @param instanceOID a (scalar object/column) instance OID.
     * @param variable the variable value.
     * @param withOID if {@code true} the returned string consists of the
     *   OID followed by a {@code ' = '} string and the formatted value.
     *   If {@code false} only the formatted value is returned.
     * @return the formatted string.
     */
    @Override
    public final String format(OID instanceOID, Variable variable, boolean withOID) {
        StringBuilder buf = new StringBuilder();
        if (withOID) {
            buf.append(format(instanceOID.getValue()));
            buf.append(" = ");
        }
        MIBObjectType ot = repository.getObjectType(new ObjectID(instanceOID.getValue()));
        ValueConverter vc;
        if (ot != null) {
            vc = createValueConverter(ot);
        }
        else {
            vc = new ValueConverter(variable.getClass());
        }
        logger.debug("Formatting variable with OID: " + instanceOID + " valueConverter: " + vc);
        // A non-MIB default overrides every hint here, including hints the MIB defines, so raw
        // formats such as hex apply to all values.
        if (octetStringDisplayHint != null && !octetStringDisplayHint.getDisplayHint().isEmpty()) {
            vc.setDisplayHint(octetStringDisplayHint.getDisplayHint());
        }
        Object o = vc.toNative(variable, true);
        if (o != null) {
            logger.debug("Formatted variable: " + o + " of " + o.getClass());
            buf.append(o);
        }
        else {
            buf.append(variable.toString());
        }
        return buf.toString();
    }

    /**
     * Parses a text representation into a {@link VariableBinding} instance.
     * @param text
     *   a {@link VariableBinding#toValueString()} result.
     * @return
     *   the parsed {@link VariableBinding} instance.
     * @throws ParseException
     *   if the passed text does not appear to be correctly formatted.
     */
    @Override
    public final VariableBinding parseVariableBinding(String text) throws ParseException {
        int assignmentPos = text.indexOf(" = ");
        if (assignmentPos <= 0) {
            throw new ParseException("Could not locate assignment ' = ' string in '"+text, 0);
        }
        OID oid = new OID(parse(text.substring(0, assignmentPos)));
        Variable var = parse(oid, text.substring(assignmentPos+3));
        return new VariableBinding(oid, var);
    }

    /**
     * Parses a sub OID into the corresponding variable value.
     *
     * @param classOrInstanceOID
     *    the object OID for a simple type or the row instance OID for an
     *    aggregate type.
     * @param text
     *    the string containing the serialized variable value.
     * @return
     *    the parsed {@link Variable} instance or {@code null} if no object type
     *    with the given OID is loaded.
     * @throws ParseException
     *    if the text could not be parsed.
     */
    @Override
    public final Variable parse(OID classOrInstanceOID, String text) throws ParseException {
        ValueConverter vc = null;
        MIBObjectType ot = repository.getObjectType(new ObjectID(classOrInstanceOID.getValue()));
        if (ot != null) {
            vc = createValueConverter(ot);
        }
        if (vc == null) {
            return null;
        }
        return vc.fromString(text);
    }

    /**
     * Parses a string representation using a syntax value.
     *
     * @param smiSyntax
     *    an SMI syntax value.
     * @param text
     *    the string representation of a value described by the specified
     *    <code>smiSyntax</code> value.
     * @return
     *    the parsed {@link Variable} instance.
     * @throws ParseException
     *    if the text could not be parsed into a variable.
     */
    @Override
    public final Variable parse(int smiSyntax, String text) throws ParseException {
        ValueConverter vc = new ValueConverter(ValueConverter.getSmiSyntax(smiSyntax));
        return vc.fromString(text);
    }

    /**
     * Parse an object instance value (of a scalar object) or column value using
     * a textual convention type to determine the object syntax. For example,
     * to parse the <code>sysDescr."0"</code> instance,
     * <code>SnmpAdminString</code> can be used regardless of any SYNTAX/SEQUENCE
     * clause of the column object.
     *
     * @param classOrInstanceOID
     *    the object OID for a simple type or the row/column instance OID for an
     *    aggregate type.
     * @param textualConventionObjectName
     *    the fully qualified name or alias of a loaded {@link MIBTextualConvention}.
     * @param variableText
     *    the string containing the serialized variable value.
     * @return
     *    the parsed {@link Variable} instance or {@code null} if
     *    there is no {@link MIBObjectType} with given
     *    <code>classOrInstanceOID</code> that can be found in the
     *    loaded MIB modules or the specified <code>textualConventionObjectName</code>
     *    does not refer to a {@link MIBTextualConvention} instance.
     */
    public Variable parseByTC(OID classOrInstanceOID, String textualConventionObjectName, String variableText) {
        MIBObjectType ot = repository.getObjectType(new ObjectID(classOrInstanceOID.getValue()));
        if (ot != null) {
            MIBObject tcMibObject = repository.getObject(textualConventionObjectName);
            if (tcMibObject instanceof MIBTextualConvention) {
                MIBTextualConvention tc = (MIBTextualConvention) tcMibObject;
                String displayHint = tc.getDisplayHint();
                if (displayHint == null && (octetStringDisplayHint != null && !octetStringDisplayHint.getDisplayHint().isEmpty())) {
                    displayHint = octetStringDisplayHint.getDisplayHint();
                }
                ValueConverter vc = new ValueConverter(ot, tc.getSyntax(), displayHint);
                return vc.fromString(variableText);
            }
        }
        return null;
    }

    /**
     * Formats the passed OID depending on the value of the local
     * <em>oidFormat</em>.
     *
     * @param value
     *    an SNMP4J style OID value (array of int elements, each representing
     *    an <code>unsigned int32</code> datatype).
     * @return
     *    a string representation of the OID.
     */
    @Override
    public final String format(int[] value) {
        ObjectID oid = new ObjectID(value);
        String pathSuffix;
        switch (oidFormat) {
            case ObjectNameNumIndex:
                pathSuffix = repository.getPathSuffix(oid);
                break;
            case ObjectNameAndDecodedIndex:
                pathSuffix = getPathSuffixWithIndex(oid);
                break;
            case ObjectNameAndDecodedIndex4RoundTrip:
                pathSuffix = getPathSuffixWithIndex4RoundTrip(oid);
                break;
            case NameAndNumber:
                pathSuffix = repository.getPath(new ObjectID(value), true);
                break;
            default:
                pathSuffix = oid.toString();
                break;
        }
        return pathSuffix;
    }

    /**
     * Get the representation of an index using <code>indexOID</code> relative
     * to a table entry object or column object as specified in
     * <code>columnOrTableEntryOID</code>.
     * By specifying a column OID that does not belong to the table denoted
     * by <code>indexOID</code> the result of this method is indeterministic.
     *
     * @param columnOrTableEntryOID
     *    the OID of table entry object or column object.
     * @param indexOID
     *    the index OID relative to the table denoted by <code>columnOrTableEntryOID</code>.
     * @return
     *    the formatted index string.
     */
    public String formatRowIndex(OID columnOrTableEntryOID, OID indexOID) {
        // A column OID is mapped to its entry. An AUGMENTS entry takes the index of the augmented
        // table, and an OID that is not a table entry raises IllegalArgumentException.
        if (columnOrTableEntryOID == null) {
            return indexOID.toString();
        }
        ObjectID oid = new ObjectID(columnOrTableEntryOID.getValue());
        MIBObject tableEntry = repository.getObject(oid);
        if (tableEntry instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType)tableEntry;
            if (!ot.isTable()) {
                tableEntry = repository.getParent(tableEntry);
            }
        }
        if (tableEntry instanceof MIBObjectType) {
            MIBObjectType entryType = (MIBObjectType)tableEntry;
            if (entryType.hasIndexPart()) {
                if (entryType.getIndexPart().isAugment()) {
                    entryType = (MIBObjectType) repository.getObject(entryType.getIndexPart().getIndexPart()[0]);
                }
                IndexStruct[] ind = entryType.getIndexPart().getIndexStruct(repository);
                if (ind != null) {
                    try {
                        ObjectID[] iIDs = repository.getIndexObjectIDs(new ObjectID(indexOID.getValue()), ind);
                        ValueConverter[] indexValueConverter = getIndexValueConverter(entryType);
                        return IndexConverter.getIndexString(indexValueConverter, ind, iIDs);
                    }
                    catch (NullPointerException npex) {
                        logger.debug("Failed to format index for OID " + indexOID + ": " + npex.getMessage());
                        return indexOID.toString();
                    }
                }
            }
        }
        throw new IllegalArgumentException("OID "+columnOrTableEntryOID+" is not a table entry object");
    }

    @Override
    public String formatForRoundTrip(int[] value) {
        String pathSuffix;
        switch (oidFormat) {
            case ObjectNameNumIndex:
            case ObjectNameAndDecodedIndex:
                pathSuffix = repository.getPathSuffix(new ObjectID(value));
                break;
            case ObjectNameAndDecodedIndex4RoundTrip:
                pathSuffix = getPathSuffixWithIndex4RoundTrip(new ObjectID(value));
                break;
            case NameAndNumber:
                pathSuffix = repository.getPath(new ObjectID(value), true);
                break;
            default:
                pathSuffix = SimpleOIDTextFormat.formatOID(value);
                break;
        }
        return pathSuffix;
    }

    /**
     * Parses a string representation, which includes object names and numerical values, as
     * returned by {@link #format(int[])}.
     * @param text
     *    a formatted OID string.
     * @return
     *    the parsed <code>int[]</code> array.
     * @throws ParseException
     *    if the passed string does not represent a valid OID.
     */
    @Override
    public final int[] parse(String text) throws ParseException {
        String oidText = text;
        if (oidText.isEmpty()) {
            return new int[0];
        }
        String moduleName = null;
        // A leading uppercase letter marks a module prefix ended by ':' or by the first '.'.
        // Example: "SNMPv2-MIB:sysDescr.0" gives module "SNMPv2-MIB". A module that is not loaded
        // is loaded on demand, and a missing one raises ParseException.
        if (Character.isUpperCase(oidText.charAt(0))) {
            int pos = oidText.indexOf(':');
            if (pos < 0) {
                pos = oidText.indexOf('.');
            }
            if (pos > 0) {
                moduleName = oidText.substring(0, pos);
                if (!isModuleLoaded(moduleName)) {
                    if (!loadModule(moduleName)) {
                        throw new ParseException("MIB module '" + moduleName + "' not found", 0);
                    }
                }
                oidText = oidText.substring(pos + 1);
            }
        }
        if (oidFormat == OIDFormat.NameAndNumber) {
            // format: RFC1213-MIB.iso(1).org(3).dod(6).internet(1).mgmt(2).mib-2(1).system(1).sysDescr(1).0 = ...
            String[] subIdentifiers = oidText.split("\\.");
            int[] subIDs = new int[subIdentifiers.length];
            for (int i = 0; i < subIdentifiers.length; i++) {
                if (subIdentifiers[i].endsWith(")")) {
                    int startPos = subIdentifiers[i].indexOf('(');
                    if (startPos < 0) {
                        throw new ParseException(subIdentifiers[i], i);
                    }
                    subIDs[i] = Long.valueOf(subIdentifiers[i].substring(startPos + 1, subIdentifiers[i].length() - 1)).intValue();
                }
                else {
                    subIDs[i] = Long.valueOf(subIdentifiers[i]).intValue();
                }
            }
            return subIDs;
        }
        else if (oidFormat == OIDFormat.ObjectNameAndDecodedIndex4RoundTrip) {
            int pos = oidText.indexOf('.');
            char firstChar = oidText.charAt(0);
            // try with oid suffix "x.index"
            if ((pos >= 0) && ((Character.isLetter(firstChar)) ||
                    (firstChar == oidFixedLengthStringQuote) ||
                    (firstChar == oidVariableLengthStringQuote))) {
                String indexSuffix = oidText.substring(pos+1);
                oidText = oidText.substring(0, pos);
                MIBObject namedObject = (moduleName != null) ? repository.getObject(moduleName, oidText) : repository.getObject(oidText);
                if (namedObject instanceof MIBObjectType) {
                    MIBObjectType ot = (MIBObjectType) namedObject;
                    if (ot.isColumnarObject()) {
                        MIBObject entry = repository.getParent(ot);
                        if (entry instanceof MIBObjectType) {
                            MIBObjectType table = (MIBObjectType) entry;
                            try {
                                OID oid = new OID(ot.getOid().asIntArray());
                                IndexStruct[] indexStructs = table.getIndexPart().getIndexStruct(repository);
                                List<String> subIndexes = tokenizeQuotedString(indexSuffix, "" + oidVariableLengthStringQuote + oidFixedLengthStringQuote,
                                        oidStringQuoteEscapeCharacter, ".", true);
                                ValueConverter[] vcs = IndexConverter.getIndexValueConverter(repository, table);
                                // parse sub-indexes
                                int i = 0, offset = 0;
                                boolean parseComplete = false;
                                // i walks the index components, while i + offset is the token
                                // position. A component spanning several tokens (a fixed-length or
                                // length-prefixed string given numerically) moves offset forward
                                // by the extra tokens.
                                for (; (vcs != null) && (i + offset < subIndexes.size()) && (i < Math.min(vcs.length, indexStructs.length)); i++) {
                                    String s = subIndexes.get(i + offset);
                                    if ((s.charAt(0) == oidVariableLengthStringQuote) || (s.charAt(0) == oidFixedLengthStringQuote)) {
                                        s = s.substring(1, s.length() - 1);
                                        // Inside a quoted component, "#" plus a format letter
                                        // gives the bytes in that radix and delimiter. A leading
                                        // escape character is dropped so a literal '#' can be
                                        // written.
                                        if (s.length() > 2) {
                                            if (s.charAt(0) == '#') {
                                                IndexConverter.StringFormat format = IndexConverter.StringFormat.getFormat(s.substring(0, 2));
                                                if (format == null) {
                                                    throw new IllegalArgumentException("Unknown index format '" + s.substring(0, 2) + "'");
                                                }
                                                OctetString os = OctetString.fromString(s.substring(2), format.getDelimiter(), format.getRadix());
                                                s = new String(os.getValue());
                                            } else if (s.charAt(0) == oidStringQuoteEscapeCharacter) {
                                                s = s.substring(1);
                                            }
                                        }
                                        Variable variable = vcs[i].fromString(s);
                                        if (variable != null) {
                                            oid.append(variable.toSubIndex(indexStructs[i].impliedLength));
                                        }
                                    }
                                    else {
                                        // An implied-length component takes all remaining tokens,
                                        // so it has to be the last index.
                                        if (indexStructs[i].impliedLength) {
                                            for (int j = i + offset; j < subIndexes.size(); j++) {
                                                oid.append(subIndexes.get(j));
                                            }
                                            parseComplete = true;
                                            break;
                                        }
                                        if (indexStructs[i].minLength == indexStructs[i].maxLength) {
                                            int count = indexStructs[i].minLength;
                                            for (int j = i + offset; (j < subIndexes.size()) && (j < i + offset + count); j++) {
                                                oid.append(subIndexes.get(j));
                                            }
                                            offset += (count - 1);
                                        }
                                        else {
                                            int count = Integer.parseInt(s);
                                            for (int j = i + offset; (j < subIndexes.size()) && (j < i + offset + count + 1); j++) {
                                                oid.append(subIndexes.get(j));
                                            }
                                            offset += count;
                                        }
                                    }
                                }
                                // Tokens left after the described components, for instance beyond
                                // the table's index count, are appended by parseIndex.
                                if (!parseComplete && (subIndexes.size() > i + offset)) {
                                    parseIndex(indexSuffix, i + offset, oid);
                                }
                                return oid.getValue();
                            }
                            catch (ObjectIDFormatException ignored) {
                            }
                        }
                        // If the column's OID cannot be converted, the name and index are joined
                        // again and resolved numerically below.
                        oidText = oidText + "." + indexSuffix;
                    }
                    else if (ot.isScalar()) {
                        oidText = oidText + "." + indexSuffix;
                    }
                }
                else if (namedObject != null) {
                    // other named objects: append the parsed index to their OID
                    try {
                        OID oid = new OID(namedObject.getOid().asIntArray());
                        parseIndex(indexSuffix, 0, oid);
                        return oid.getValue();
                    }
                    catch (ObjectIDFormatException ignored) {}
                }
            }
        }
        // oidText is now set to the MIB object name and a numeric index only
        ObjectID oid = repository.resolveOID(new ObjectID(oidText));
        if (oid == null) {
            throw new ParseException("Could not resolve OID '"+text+"'", 0);
        }
        try {
            return oid.asIntArray();
        }
        catch (ObjectIDFormatException ex) {
            throw new ParseException("Could not resolve OID '"+oid+"'", 0);
        }
    }

    /**
     * Each token becomes sub-identifiers: a quoted token becomes an octet string, and any other
     * token is read as a dotted OID. A single-quote marker requests implied-length encoding, so no
     * length prefix is written. Empty tokens are skipped.
     */
    private void parseIndex(String indexSuffix, int subIndexOffset, OID oid) {
        List<String> subIndexes = tokenizeQuotedString(indexSuffix, "" + oidFixedLengthStringQuote + oidVariableLengthStringQuote, oidStringQuoteEscapeCharacter, ".", true);
        String prefix = oidStringQuoteEscapeCharacter + "#";
        for (; subIndexOffset < subIndexes.size(); subIndexOffset++) {
            String subIndex = subIndexes.get(subIndexOffset);
            if (!subIndex.isEmpty()) {
                char sc = subIndex.charAt(0);
                if ((sc == oidFixedLengthStringQuote) || (sc == oidVariableLengthStringQuote)) {
                    if (subIndex.length() > 2) {
                        // "#x" inside quotes selects a radix format for the bytes. When the format
                        // letter is unknown the token is skipped silently.
                        if (subIndex.charAt(1) == '#') {
                            IndexConverter.StringFormat format = IndexConverter.StringFormat.getFormat(subIndex.substring(1, 3));
                            if (format != null) {
                                OctetString os = OctetString.fromString(subIndex.substring(3, subIndex.length() - 1), format.getDelimiter(), format.getRadix());
                                oid.append(os.toSubIndex(sc == oidFixedLengthStringQuote));
                            }
                            continue; // omit if no format found
                        } else if (subIndex.startsWith(prefix, 1)) {
                            oid.append(new OctetString(subIndex.substring(2, subIndex.length() - 1)).toSubIndex(sc == oidFixedLengthStringQuote));
                            continue;
                        }
                    }
                    oid.append(new OctetString(subIndex.substring(1, subIndex.length() - 1)).toSubIndex(sc == oidFixedLengthStringQuote));
                } else {
                    // default to OID
                    oid.append(new OID(subIndex));
                }
            }
        }
    }

    /**
     * Splits the given string by the given separator character. At quote characters the method
     * collects all characters until the same quote character is found. This prevents treating
     * separator characters inside of quoted parts, e.g. obj."123.456.789". Nested and same-type
     * characters are not supported, e.g. obj."1'2'3.456".
     * @param text
     *    the text to process w/o preceding object name and quotes.
     * @param quotes
     *    the list of quote characters (such as a single or double quote).
     * @param escapeChar
     *    the escape character used to express the respective {@code quotes} within a token
     * @param delimiter
     *    the allowed delimiter characters.
     * @param includeQuotes
     *    {@code true} if quoted characters as a whole, including the quotation symbols,
     *    shall be included in the tokenized result.
     * @return
     *    a list of tokens between the {@code delimiter} characters except the delimiters
     *    found inside of quotes which are skipped and not part of the token even when {@code includeQuotes} is {@code true}.
     */
    public static List<String> tokenizeQuotedString(String text, String quotes, char escapeChar, String delimiter, boolean includeQuotes) {
        List<String> result = new ArrayList<>();
        int start = 0;
        int posEscape = -1;
        boolean inQuotes = false;
        Character lastQuote = null;
        boolean inEscape = false;
        StringBuilder buffer = new StringBuilder();
        // A single pass with one quote level: delimiters inside an open quote are kept, and a
        // quote of the other kind inside a quoted part counts as plain text. An escape character
        // makes the next character literal, and a doubled escape yields one escape.
        for (int current = 0; current < text.length(); current++) {
            char c = text.charAt(current);
            if (c == escapeChar) {
                if (inEscape) {
                    inEscape = false;
                    buffer.append(text, start, posEscape).append(c);
                    start = current+1;
                }
                else {
                    inEscape = true;
                    posEscape = current;
                }
            }
            else if (inEscape) {
                inEscape = false;
                // add escaped quotes
                buffer.append(text, start, posEscape).append(c);
                start = current+1;
            }
            else {
                // check quotes
                if (quotes.indexOf(c) >= 0) {
                    // check if not already in quote and push onto quote stack
                    if (lastQuote == null) {
                        inQuotes = true;
                        lastQuote = c;
                        if (!includeQuotes) {
                            buffer.append(text.substring(start, current));
                            start = current + 1;
                        }
                    }
                    // check if popping off quotes stack
                    else if (lastQuote == c) {
                        inQuotes = false;
                        lastQuote = null;
                        if (!includeQuotes) {
                            buffer.append(text, start, current);
                            start = current + 1;
                        }
                    }
                }
                // The last character always ends the final token, even when it is a delimiter.
                // Example: "a.b." yields ["a", "b."].
                boolean atLastChar = current == text.length() - 1;
                if (atLastChar) {
                    // special case: last symbol is not a token separator
                    result.add(buffer.toString() + text.substring(start));
                    buffer.setLength(0);
                }
                else if ((delimiter.indexOf(text.charAt(current)) >= 0) && !inQuotes) {
                    // commit and expect: included quotes, token and separator; finally reset
                    result.add(buffer.toString() + text.substring(start, current));
                    start = current + 1;
                    buffer.setLength(0);
                }
            }
        }
        return result;
    }

    private String getPathSuffixWithIndex(ObjectID oid) {
        try {
            OrderedMapEntry<ObjectID, ObjectID> p = repository.getSplittedObjectID(oid);
            if ((p.getValue() == null) || p.getValue().isEmpty()) {
                return repository.getPathSuffix(oid);
            }
            ObjectID entry = p.getKey();
            ObjectID index = p.getValue();
            MIBObject o = repository.getObject(entry);
            MIBObjectType ot = (MIBObjectType)repository.getParent(o);
            if (ot != null) {
                if (ot.getIndexPart().isAugment()) {
                    ot = (MIBObjectType) repository.getObject(ot.getIndexPart().getIndexPart()[0]);
                }
                IndexStruct[] ind = ot.getIndexPart().getIndexStruct(repository);
                if (ind != null) {
                    try {
                        ObjectID[] iIDs = repository.getIndexObjectIDs(index, ind);
                        ValueConverter[] indexValueConverter = getIndexValueConverter(ot);
                        return o.getName() + "." + IndexConverter.getIndexString(indexValueConverter, ind, iIDs);
                    }
                    catch (NullPointerException npex) {
                        npex.printStackTrace();
                    }

                }
            }
        }
        catch (Exception ex) {
        }
        return repository.getPathSuffix(oid);
    }

    private String getPathSuffixWithIndex4RoundTrip(ObjectID oid) {
        // Any failure falls back to name plus numeric index. The quoting settings and
        // non-printable format apply here so that parse can read the result back.
        try {
            OrderedMapEntry p = repository.getSplittedObjectID(oid);
            if ((p.getValue() == null) || ((ObjectID) p.getValue()).isEmpty()) {
                return repository.getPathSuffix(oid);
            }
            ObjectID entry = (ObjectID) p.getKey();
            ObjectID index = (ObjectID) p.getValue();
            MIBObject o = repository.getObject(entry);
            MIBObject parent = repository.getParent(o);
            if (parent instanceof MIBObjectType) {
                MIBObjectType ot = (MIBObjectType) parent;
                if (ot.getIndexPart().isAugment()) {
                    ot = (MIBObjectType) repository.getObject(ot.getIndexPart().getIndexPart()[0]);
                }
                IndexStruct[] ind = ot.getIndexPart().getIndexStruct(repository);
                if (ind != null) {
                    try {
                        ObjectID[] iIDs = repository.getIndexObjectIDs(index, ind);
                        ValueConverter[] indexValueConverter = getIndexValueConverter(ot);
                        if ((iIDs != null) && (indexValueConverter != null)) {
                            return o.getName() + "." + IndexConverter.getIndexString(indexValueConverter, ind, iIDs, true,
                                    "" + oidFixedLengthStringQuote, "" + oidVariableLengthStringQuote,
                                    oidFixedLengthStringQuoteEscapeSequence, oidVariableLengthStringQuoteEscapeSequence,
                                    IndexConverter.StringFormat.getFormat(oidFormatNonPrintableStrings.getRadix()));
                        }
                    }
                    catch (NullPointerException npex) {
                        npex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return repository.getPathSuffix(oid);
    }

    /**
     * Gets the format in which non-printable strings are rendered as part of formatted OIDs.
     * @return
     *     a {@link NonPrintableStringFormat} value.
     */
    public NonPrintableStringFormat getOidFormatNonPrintableStrings() {
        return oidFormatNonPrintableStrings;
    }

    /**
     * Specify the format in which non-printable strings are rendered as part of formatted OIDs.
     * @param oidFormatNonPrintableStrings
     *     a {@link NonPrintableStringFormat} value.
     */
    public void setOidFormatNonPrintableStrings(NonPrintableStringFormat oidFormatNonPrintableStrings) {
        if (oidFormatNonPrintableStrings == null) {
            throw new NullPointerException();
        }
        this.oidFormatNonPrintableStrings = oidFormatNonPrintableStrings;
    }

    /**
     * Returns the index objects of this SMI based on the loaded MIB model.
     * @param table OID
     *    the OID of the table or table entry object.
     * @param index
     *    the index OID of the variable.
     * @return
     *    the variables denoted by the <code>index</code> based on the SMI
     *    specification in the column objects denoted by the
     *    <code>index</code> parameter. If either of these parameters does
     *    not exist or does not belong to a table entry object in the SMI then
     *    <code>null</code> is returned.
     */
    public Variable[] getIndexVariables(OID table, OID index) {
        MIBObject o = repository.getObject(new ObjectID(table.getValue()));
        if (o instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType)o;
            if (ot.getIndexPart() != null) {
                if (ot.getIndexPart().isAugment()) {
                    ot = (MIBObjectType) repository.getObject(ot.getIndexPart().getIndexPart()[0]);
                }
                IndexStruct[] ind = ot.getIndexPart().getIndexStruct(repository);
                if (ind != null) {
                    ObjectID[] iIDs = repository.getIndexObjectIDs(new ObjectID(index.getValue()), ind);
                    return IndexConverter.getIndexVariables(ind, iIDs);
                }
            }
        }
        return null;
    }

    /**
     * Gets the text representation of an index based on the provided variable bindings in <code>indexObjects</code>.
     * @param table
     *    the OID of the table or table entry object.
     * @param indexObjects
     *    a list of variable bindings denoting the values to be formatted as index string.
     * @return
     *    the formatted index string.
     */
    public String getIndexStringFromVariables(OID table, List<VariableBinding> indexObjects) {
        MIBObject o = repository.getObject(new ObjectID(table.getValue()));
        if (o instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType)o;
            if (ot.getIndexPart() != null) {
                if (ot.getIndexPart().isAugment()) {
                    ot = (MIBObjectType) repository.getObject(ot.getIndexPart().getIndexPart()[0]);
                }
                Variable[] variables = new Variable[indexObjects.size()];
                int i=0;
                for (VariableBinding vb : indexObjects) {
                    variables[i++] = vb.getVariable();
                }
                return IndexConverter.getIndexValueString(repository, ot, variables, true,
                        ""+oidFixedLengthStringQuote, ""+oidVariableLengthStringQuote,
                        oidFixedLengthStringQuoteEscapeSequence, oidVariableLengthStringQuoteEscapeSequence,
                        IndexConverter.StringFormat.getFormat(oidFormatNonPrintableStrings.getRadix()));
            }
        }
        return null;
    }

    /**
     * Searches for an SMI object with a formal object type or value assignment with the given object identifier.
     * An object instance identifier will also cause this method to return a result, but the returned
     * {@link SmiObject#getOID()} value may not represent an object instance identifier but the object's
     * own OID, which may be shorter than the passed <code>oid</code>.
     *
     * @param oid
     *    the object or instance identifier of the object to search for.
     * @return
     *    the {@link SmiObject} representation of the object with the matching OID or {@code null} if no such
     *    object was found in the SMI.
     */
    public SmiObject findSmiObject(OID oid) {
        // All find methods and createSmiObject depend on proEdition. Without it they throw
        // UnsupportedOperationException, or return null in createSmiObject's case.
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        MIBObject mibObject = repository.getObject(new ObjectID(oid.getValue()));
        if (mibObject != null) {
            return createSmiObject(mibObject, oid);
        }
        return findSmiObjectType(oid);
    }

    /**
     * Gets the table entry object for the given column or table entry OID.
     *
     * @param colOID
     *         the OID of a table entry or of a table (to which '.1' is appended).
     * @return the {@link SmiObjectType} that represents the table entry object, or {@code null} if
     * {@code colOID} is {@code null}, has less than two sub-identifiers, or does not denote a table entry.
     */
    public SmiObjectType getTableEntry(OID colOID) {
        if ((colOID == null) || (colOID.size() < 2)) {
            return null;
        }
        OID tableOID = colOID;
        // An OID ending in 1 is taken as an entry already. Anything else is treated as a table OID
        // and gets ".1" appended.
        if (tableOID.last() != 1) {
            // append '.1' (table entry)
            tableOID = new OID(colOID.getValue(), 1);
        }
        SmiObject object = findSmiObject(tableOID);
        if ((object instanceof SmiObjectType) && ((SmiObjectType)object).isTableEntry()) {
            return (SmiObjectType) object;
        }
        return null;
    }

    /**
     * Searches for an SMI object type with a formal object type assignment with the given object identifier.
     * An object instance identifier will also cause this method to return a result.
     *
     * @param oidInstance
     *    the instance identifier of the object to search for.
     * @return
     *    the {@link SmiObjectType} representation of the object with the matching OID or {@code null} if
     *    no such object type was found in the SMI.
     */
    public SmiObjectType findSmiObjectType(OID oidInstance) {
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        MIBObjectType mibObjectType = repository.getObjectType(new ObjectID(oidInstance.getValue()));
        if (mibObjectType != null) {
            try {
                return (SmiObjectType) createSmiObject(mibObjectType, new OID(mibObjectType.getOid().asIntArray()));
            }
            catch (ObjectIDFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Finds the first object of the loaded MIB modules in OID order.
     * @return
     *    the root {@link SmiObject} or {@code null} if no object is loaded.
     */
    public SmiObject findRootSmiObject() {
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        MIBObject mibObject = repository.getNextObject(new ObjectID());
        if (mibObject != null) {
            return createSmiObject(mibObject, new OID(mibObject.getPrintableOid()));
        }
        return null;
    }

    /**
     * Finds the first loaded object, in OID order, of the module specified by its <code>moduleName</code>.
     *
     * @param moduleName
     *         the name of the module.
     * @return the root {@link SmiObject} of the module or {@code null} if no loaded
     *         MIB module with {@code moduleName} can be found or if that module does not contain such an object.
     */
    public SmiObject findRootSmiObject(String moduleName) {
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        MIBModule mibModule = repository.getModule(moduleName);
        if (mibModule != null) {
            Object moduleID = mibModule.getModuleID();
            ObjectID searchOID = new ObjectID();
            MIBObject mibObject;
            // Walks objects in OID order from the root until one belongs to the module. If none
            // does, the scan runs to the end and null is returned.
            do {
                mibObject = repository.getNextObject(searchOID);
                if ((mibObject != null) && (mibObject.getOid() != null)) {
                    searchOID = mibObject.getOid();
                }
            } while ((mibObject != null) && (!moduleID.equals(mibObject.getModuleID())));
            if (mibObject != null) {
                return createSmiObject(mibObject, new OID(mibObject.getPrintableOid()));
            }
        }
        return null;
    }

    /**
     * Finds the loaded {@link MIBModule} with the given {@code moduleName}.
     * @param moduleName
     *    the name of the loaded module.
     * @return
     *   the {@link SmiModuleIdentity} instance or {@code null} if no such module is loaded.
     */
    public SmiModule findSmiModule(String moduleName) {
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        MIBModule mibModule = repository.getModule(moduleName);
        if (mibModule != null) {
            return new SmiModuleIdentityImpl(mibModule, new OID(mibModule.getPrintableOid()));
        }
        return null;
    }

    /**
     * Finds all modules that define objects with the given object identifier.
     * @param smiObjectIdentifier
     *   the object identifier of the objects.
     * @return
     *    a list of {@link SmiModule} instances or {@code null} if no loaded
     *    object with the specified object identifier can be found.
     */
    public List<SmiModule> findSmiModules(OID smiObjectIdentifier) {
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        MIBObject[] mibObjects = repository.getObjectsByOid(new ObjectID(smiObjectIdentifier.getValue()));
        if ((mibObjects != null) && (mibObjects.length > 0)) {
            Set<SmiModule> smiModules = new HashSet<>(mibObjects.length);
            for (MIBObject mibObject : mibObjects) {
                MIBModule mibModule = repository.getModule(mibObject.getModuleID());
                if (mibModule != null) {
                    smiModules.add(new SmiModuleIdentityImpl(mibModule, new OID(mibModule.getPrintableOid())));
                }
            }
            return new ArrayList<>(smiModules);
        }
        return null;
    }

    /**
     * Gets an SMI object with a formal object type or value assignment with the given name.
     * @param moduleName
     *   the optional module name to restrict the search, may be {@code null}.
     * @param objectName
     *    the non-null name of the object to search for.
     * @return
     *    the {@link SmiObject} representation of the object with the matching name or {@code null} if
     *    no such object was found in the SMI.
     */
    public SmiObject findSmiObject(String moduleName, String objectName) {
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        MIBObject mibObject = repository.getObject(moduleName, objectName);
        if (mibObject != null) {
            return createSmiObject(mibObject, (mibObject.getOid() != null) ? new OID(mibObject.getPrintableOid()) : null);
        }
        return null;
    }

    /**
     * Gets an SMI object with a formal object type or value assignment with the given name.
     *
     * @param moduleName
     *    the optional module name to restrict the search, may be {@code null}.
     * @param objectName
     *    the non-null name of the object to search for.
     * @param includeImportedModules
     *    whether to search recursively for the object in the modules it is imported from, too.
     * @return
     *    the {@link SmiObject} representation of the object with the matching name or {@code null} if
     *    no such object was found in the SMI.
     */
    public SmiObject findSmiObject(String moduleName, String objectName, boolean includeImportedModules) {
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        MIBObject mibObject = repository.getObject(moduleName, objectName);
        if (mibObject != null) {
            return createSmiObject(mibObject, (mibObject.getOid() != null) ? new OID(mibObject.getPrintableOid()) : null);
        }
        // Follows the import chain recursively. A cyclic import source would recurse without end.
        if (includeImportedModules) {
            MIBModule mibModule = repository.getModule(moduleName);
            if (mibModule != null) {
                String importedModule = mibModule.getImportSource(objectName);
                if (importedModule != null) {
                    return findSmiObject(importedModule, objectName, true);
                }
            }
        }
        return null;
    }

    /**
     * Finds all SMI objects that match the given filter criteria.
     * @param moduleName
     *    the module for which the object matching criteria shall be checked, may be {@code null}.
     * @param filter
     *    the filter with the search criteria.
     * @return
     *    a list of {@link SmiObject} instances representing the matching objects,
     *    an empty list if no matching SMI objects found, or {@code null} if the given module is not loaded.
     * @param <S>
     *    the type of {@link SmiObject} to search for.
     */
    public <S extends SmiObject> List<S> findSmiObject(String moduleName, SmiObjectFilter<S> filter) {
        if (!proEdition) {
            throw new UnsupportedOperationException();
        }
        List<S> result = new ArrayList<>();
        Iterator<MIBObject> objectEnumeration = repository.objects();
        // A module name restricts iteration to that module's objects. An unknown module yields
        // null instead of an empty list.
        if (moduleName != null) {
            MIBModule mibModule = repository.getModule(moduleName);
            if (mibModule != null) {
                objectEnumeration = mibModule.objects();
            }
            else {
                return null;
            }
        }
        while (objectEnumeration.hasNext()) {
            MIBObject mibObject = objectEnumeration.next();
            SmiType smiType;
            if (mibObject instanceof MIBObjectType) {
                smiType = getSmiType((MIBObjectType) mibObject);
            }
            else {
                smiType = SmiType.fromJasmiType(mibObject.getType());
            }
            if (filter.passesFilter(smiType)) {
                SmiObject smiObject = createSmiObject(mibObject, (mibObject.getOid() != null) ? new OID(mibObject.getPrintableOid()) : null);
                if (((SmiObjectFilter) filter).passesFilter(smiObject)) {
                    result.add((S) smiObject);
                }
            }
        }
        return result;
    }

    /**
     * If the <code>includeUnknownErrorsCause</code> is set to {@code true} the results of nested
     * parser exceptions are included in the {@link SMIParseException#getMessage()} output.
     *
     * @param includeUnknownErrorsCause
     *   if {@code true} the causes of unknown parser errors are included.
     */
    public void setIncludeUnknownErrorsCause(boolean includeUnknownErrorsCause) {
        DefaultRepositoryManager.setForwardUnknownErrors(includeUnknownErrorsCause);
    }

    /**
     * Gets whether the results of underlying nested exceptions that cause parse exceptions are
     * included in the message.
     * @return
     *  {@code true} if the causes of unknown parser errors are included.
     */
    public boolean isIncludeUnknownErrorsCause() {
        return DefaultRepositoryManager.isForwardUnknownErrors();
    }

    /**
     * Set the fully qualified class name of a {@link java.util.ResourceBundle} to be used
     * for locale-dependent error messages.
     * @param resourceBundleClassName
     *    the fully qualified class name of a resource bundle.
     */
    public void setSmiErrorTextResourceBundle(String resourceBundleClassName) {
        DefaultRepositoryManager.setResourceClassName(resourceBundleClassName);
    }

    /**
     * If set to {@code true} the file name is stored in the SMI repository.
     *
     * @param storeFilenameInRepository
     *      {@code true} to set the {@link #MIB_REPOSITORY_STORE_FILENAME} system property to {@code true} or
     *      {@code false} to set it to {@code false}.
     */
    public void setStoreFilenamesInRepository(boolean storeFilenameInRepository) {
        System.setProperty(MIB_REPOSITORY_STORE_FILENAME, Boolean.toString(storeFilenameInRepository));
    }

    /**
     * Get whether the file name will be stored in the repository by this SMI instance.
     * @return
     *    {@code true} if the file name is stored in the repository.
     */
    public boolean isStoreFilenamesInRepository() {
        return Boolean.getBoolean(MIB_REPOSITORY_STORE_FILENAME);
    }

    @Override
    public String formatVariable(OID oid, Variable variable, List<? extends VariableBinding> rowData, VariableTextFormat fallbackFormatter) {
        PolymorphicColumnType columnType = null;
        OID longestMatch = null;
        for (Map.Entry<OID, PolymorphicColumnType> entry : polymorphicVariableTypeMappings.entrySet()) {
            OID key = entry.getKey();
            if (oid.startsWith(key) && (longestMatch == null || key.size() > longestMatch.size())) {
                longestMatch = key;
                columnType = entry.getValue();
            }
        }
        if ((columnType != null) && (rowData != null)) {
            if (logger.isDebugEnabled())
                logger.debug("Matched columnType: " + columnType.typeColumnOID() + " with longestMatch=" + longestMatch);
            OID typeColumnBase = columnType.typeColumnOID();
            Variable typeValue = null;
            // The type selector value is taken from the first row binding below the type column.
            // Without it, or without a syntax for that value, the fallback formatter is used.
            for (VariableBinding vb : rowData) {
                if (vb.getOid().startsWith(typeColumnBase)) {
                    typeValue = vb.getVariable();
                    break;
                }
            }
            if (logger.isDebugEnabled())
                logger.debug("Type selector value resolved: " + typeValue + " for typeColumnBase=" + typeColumnBase);
            if (typeValue == null) {
                if (logger.isDebugEnabled())
                    logger.debug("No typeValue found, using fallback formatter");
                return fallbackFormatter.format(oid, variable, false);
            }
            SmiSyntax smiSyntax = columnType.variableColumnOIDToSyntaxMap().get(typeValue);
            if (logger.isDebugEnabled()) {
                logger.debug("SmiSyntax resolved: " + ((smiSyntax != null) ? smiSyntax.getSyntaxClause() : "null") +
                        " for typeValue=" + typeValue +
                        " with resolved DISPLAY-HINT " + ((smiSyntax != null) ? smiSyntax.getResolvedDisplayHint() : null));
            }
            if (smiSyntax == null) {
                if (logger.isDebugEnabled())
                    logger.debug("No smiSyntax found, using fallback formatter");
                return fallbackFormatter.format(oid, variable, false);
            }
            SmiSyntax resolvedSyntax = smiSyntax.getResolvedSyntax();
            if (resolvedSyntax == null) {
                if (logger.isDebugEnabled())
                    logger.debug("No resolvedSyntax found, using fallback formatter");
                return fallbackFormatter.format(oid, variable, false);
            }
            ValueConverter vc;
            MIBObjectType ot = repository.getObjectType(new ObjectID(oid.getValue()));
            if (ot != null) {
                // Construct a ValueConverter using the fully qualified natural syntax:
                vc = new ValueConverter(ot, new MIBSyntax(resolvedSyntax), smiSyntax.getResolvedDisplayHint());
                if (logger.isDebugEnabled())
                    logger.debug("Using fully defined value converter: " + vc);
            } else {
                vc = new ValueConverter(variable.getClass());
                if (logger.isDebugEnabled())
                    logger.debug("Using value converter derived from syntax: " + vc);
            }
            StringBuilder sb = new StringBuilder();
            Object o = vc.toNative(variable, true);
            if (o != null) {
                sb.append(o);
            } else {
                sb.append(variable.toString());
            }
            String result = sb.toString();
            if (logger.isDebugEnabled())
                logger.debug("formatVariable returning: " + result);
            return result;
        }
        if (logger.isDebugEnabled())
            logger.debug("No columnType found or no row data given, using fallback formatter");
        return fallbackFormatter.format(oid, variable, false);
    }

    @Override
    public PolymorphicColumnType addPolymorphicVariableTypeMapping(OID typeColumnOID, PolymorphicColumnType polymorphicColumnType) {
        return polymorphicVariableTypeMappings.put(typeColumnOID, polymorphicColumnType);
    }

    @Override
    public PolymorphicColumnType removePolymorphicVariableTypeMapping(OID variableColumnOID) {
        return polymorphicVariableTypeMappings.remove(variableColumnOID);
    }

    private SmiObject createSmiObject(MIBObject mibObject, OID oid) {
        if (proEdition) {
            if (mibObject instanceof MIBObjectType) {
                return new SmiObjectTypeImpl((MIBObjectType) mibObject, oid);
            } else if (mibObject instanceof MIBTextualConvention) {
                return new SmiTextualConventionImpl((MIBTextualConvention) mibObject);
            } else if (mibObject instanceof MIBGroup) {
                return new SmiGroupImpl((MIBGroup) mibObject, oid);
            } else if (mibObject instanceof MIBModule) {
                return new SmiModuleIdentityImpl((MIBModule) mibObject, oid);
            } else if (mibObject instanceof MIBNotifyType) {
                return new SmiNotificationTypeImpl((MIBNotifyType) mibObject, oid);
            } else if (mibObject instanceof MIBCompliance) {
                return new SmiModuleComplianceImpl((MIBCompliance) mibObject, oid);
            } else if (mibObject instanceof MIBAgentCaps) {
                return new SmiAgentCapabilitiesImpl((MIBAgentCaps) mibObject, oid);
            } else {
                return new SmiObjectImpl(mibObject, oid);
            }
        }
        return null;
    }

    private String[] getIndexStrings(ObjectID instanceOID) {
        try {
            OrderedMapEntry<ObjectID, ObjectID> p = repository.getSplittedObjectID(instanceOID);
            if ((p.getValue() == null) || p.getValue().isEmpty()) {
                return null;
            }
            ObjectID entry = p.getKey();
            ObjectID index = p.getValue();
            MIBObject o = repository.getObject(entry);
            MIBObjectType ot = (MIBObjectType) repository.getParent(o);
            if (ot == null) {
                return null;
            }
            if (ot.getIndexPart().isAugment()) {
                ot = (MIBObjectType) repository.getObject(ot.getIndexPart().getIndexPart()[0]);
            }
            IndexStruct[] ind = ot.getIndexPart().getIndexStruct(repository);
            if (ind == null) {
                return null;
            }
            try {
                ObjectID[] iIDs = repository.getIndexObjectIDs(index, ind);
                ValueConverter[] indexValueConverter = getIndexValueConverter(ot);
                Variable[] variables = IndexConverter.getIndexVariables(ind, iIDs);
                String[] result = new String[variables.length];
                for (int i = 0; i < variables.length; i++) {
                    if ((indexValueConverter != null) && (indexValueConverter[i] != null)) {
                        result[i] = "" + indexValueConverter[i].toNative(variables[i], true);
                    }
                    else {
                        result[i] = variables[i].toString();
                    }
                }
                return result;
            }
            catch (NullPointerException npex) {
                npex.printStackTrace();
                return null;
            }
        }
        catch (Exception ex) {
            return null;
        }
    }

    private ValueConverter[] getIndexValueConverter(MIBObjectType table) {
        if (!table.isTable()) {
            return null;
        }
        // The index columns come in index clause order, matching the positions of the index
        // structures.
        List<? extends MIBObjectType> indexColumns = repository.getColumnarObjectsOfTable(table, true, false);
        // Converters are cached on the table object after the first call. Later calls return the
        // cache without rebuilding, even if the display hint settings change.
        if (indexColumns == null) {
            return null;
        }
        // the converters are cached as user object of the table entry
        if (table.userObject instanceof ValueConverter[]) {
            return (ValueConverter[]) table.userObject;
        }
        ValueConverter[] vc = new ValueConverter[indexColumns.size()];
        for (int i = 0; i < vc.length; i++) {
            MIBObjectType ot = indexColumns.get(i);
            MIBTextualConvention tc = repository.getEffectiveSyntax(ot.getSyntax());
            vc[i] = new ValueConverter(ot, tc.getSyntax(), tc.getDisplayHint());
        }
        table.userObject = vc;
        return vc;
    }

    private class SmiObjectImpl implements SmiObject {

        protected MIBObject mibObject;
        private final OID oid;
        private Integer smiSyntax;

        private SmiObjectImpl(MIBObject mibObject, OID oid) {
            this.mibObject = mibObject;
            this.oid = oid;
        }

        @Override
        public String getObjectName() {
            return mibObject.getName();
        }

        @Override
        public OID getOID() {
            return oid;
        }

        @Override
        public int getSmiSyntax() {
            if (smiSyntax == null) {
                if ((mibObject instanceof MIBObjectType) && (((MIBObjectType)mibObject).getSyntax() != null)) {
                    MIBTextualConvention effectiveSyntax = repository.getEffectiveSyntax(((MIBObjectType)mibObject).getSyntax());
                    smiSyntax = getSnmpSyntax(SMI.smiSyntax(effectiveSyntax.getSyntax().getSyntax()));
                }
            }
            return (smiSyntax == null) ? 0 : smiSyntax;
        }

        @Override
        public SmiSyntax getSyntax() {
            return null;
        }

        @Override
        public String getDescription() {
            return MIBObject.getUnquotedString(mibObject.getDescription());
        }

        @Override
        public SmiType getType() {
            return SmiType.fromJasmiType(mibObject.getType());
        }

        @Override
        public List<SmiObject> getChildren() {
            ArrayList<SmiObject> children = new ArrayList<>();
            for (MIBObject o : repository.getChildren(mibObject)) {
                children.add(createSmiObject(o, new OID(o.getOid().toString())));
            }
            return Collections.unmodifiableList(children);
        }

        @Override
        public SmiObject getParent() {
            ObjectID objectID = mibObject.getOid();
            MIBObject parent = repository.getNextParent(objectID);
            if (parent != null) {
                return createSmiObject(parent, new OID(parent.getPrintableOid()));
            }
            return null;
        }

        @Override
        public String getReference() {
            return mibObject.getReference();
        }

        @Override
        public SmiStatus getStatus() {
            return (mibObject.getStatus() == null) ? null : SmiStatus.valueOf(mibObject.getStatus());
        }

        @Override
        public String[] getAsn1Comments() {
            return new String [] { mibObject.getComment(), mibObject.getInlineComment() };
        }

        @Override
        public String toString() {
            return mibObject.toSMI(1, 2, repository, "\n");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass()))  {
                return false;
            }
            SmiObjectImpl smiObject = (SmiObjectImpl) o;
            return Objects.equals(mibObject, smiObject.mibObject);
        }

        @Override
        public int hashCode() {
            return (mibObject != null ? mibObject.hashCode() : 0);
        }

        @Override
        public int compareTo(SmiObject o) {
            if (o == null)  {
                throw new IllegalArgumentException("Cannot compare to a null object.");
            }
            OID otherOid = o.getOID();
            if (oid == null) {
                return otherOid == null ? 0 : -1;
            }
            if (otherOid == null) {
                return 1;
            }
            // Equal OIDs are ordered by SNMP syntax first, then by the underlying object or,
            // failing that, by name.
            int c = oid.compareTo(otherOid);
            if (c == 0) {
                if (getSmiSyntax() == o.getSmiSyntax()) {
                    if (o instanceof SmiObjectImpl) {
                        return mibObject.compareTo(((SmiObjectImpl) o).mibObject);
                    }
                    else {
                        return getObjectName().compareTo(o.getObjectName());
                    }
                }
                else {
                    return Integer.compare(getSmiSyntax(), o.getSmiSyntax());
                }
            }
            return c;
        }
    }

    private class SmiTextualConventionImpl extends SmiObjectImpl implements SmiTextualConvention, SmiValueType {

        private SmiSyntax syntax;

        private SmiTextualConventionImpl(MIBTextualConvention mibObject) {
            super(mibObject, null);
        }

        @Override
        public SmiSyntax getSyntax() {
            if (syntax == null) {
                MIBSyntax mibSyntax = ((MIBTextualConvention) mibObject).getSyntax();
                if (mibSyntax != null) {
                    syntax = new SmiSyntaxImpl(mibSyntax.getSyntax(), getSyntaxType(mibSyntax), getSmiSyntax(), getSmiSyntaxElementList(mibSyntax));
                }
            }
            return syntax;
        }

        @Override
        public String getDisplayHint() {
            return MIBObject.getUnquotedString(((MIBTextualConvention) mibObject).getDisplayHint());
        }

        @Override
        public List<SmiObject> getChildren() {
            return null;
        }

        @Override
        public SmiObject getParent() {
            return null;
        }
    }

    private class SmiNotificationTypeImpl extends SmiObjectImpl implements SmiNotificationType {

        private List<SmiObjectType> objectTypeList;

        private SmiNotificationTypeImpl(MIBNotifyType mibObject, OID oid) {
            super(mibObject, oid);
        }

        @Override
        public synchronized List<SmiObjectType> getObjects() {
            if (objectTypeList == null) {
                Integer moduleID = mibObject.getModuleID();
                MIBModule mibModule = repository.getModule(moduleID);
                if ((mibModule != null) && (((MIBNotifyType) mibObject).getVariables() != null)) {
                    objectTypeList = new ArrayList<>(((MIBNotifyType) mibObject).getVariables().length);
                    for (String object : ((MIBNotifyType) mibObject).getVariables()) {
                        SmiObject smiObject = findSmiObject(mibModule.getModuleName(), object);
                        if (smiObject instanceof SmiObjectType) {
                            objectTypeList.add((SmiObjectType) smiObject);
                        }
                    }
                }
                else {
                    objectTypeList = new ArrayList<>(0);
                }
            }
            return objectTypeList;
        }

        @Override
        public List<String> getObjectNames() {
            if (((MIBNotifyType) mibObject).hasVariables()) {
                return Arrays.asList(((MIBNotifyType) mibObject).getVariables());
            }
            return Collections.emptyList();
        }
    }

    private class SmiObjectTypeImpl extends SmiObjectImpl implements SmiObjectType {

        private SmiSyntax syntax;

        private SmiObjectTypeImpl(MIBObjectType mibObject, OID oid) {
            super(mibObject, oid);
        }

        @Override
        public MaxAccess getMaxAccess() {
            return MaxAccess.fromSmiValue(((MIBObjectType) mibObject).getAccess());
        }

        @Override
        public String getUnits() {
            return MIBObject.getUnquotedString(((MIBObjectType) mibObject).getUnits());
        }

        @Override
        public int getMaxValueLength() {
            MIBObjectType ot = (MIBObjectType) mibObject;
            if (ot.getSyntax() != null) {
                MIBTextualConvention tc = repository.getEffectiveSyntax(ot.getSyntax());
                MIBSyntax s = tc.getSyntax();
                if (s.getSyntax().equals("INTEGER") ||
                        s.getSyntax().equals("Integer32") ||
                        s.getSyntax().equals("Counter") ||
                        s.getSyntax().equals("Counter32") ||
                        s.getSyntax().equals("Counter64") ||
                        s.getSyntax().equals("UInteger32") ||
                        s.getSyntax().equals("Unsigned32") ||
                        s.getSyntax().equals("Gauge") ||
                        s.getSyntax().equals("Gauge32") ||
                        s.getSyntax().equals("TimeTicks") ||
                        s.getSyntax().equals("TimeStamp")) {
                    if (s.hasEnums() && OctetStringDefaultFormat.MIB == getOctetStringDisplayHint()) {
                        return s.getMaxEnumLabelLength();
                    }
                    // Without ranges, the widest integer is assumed to be 2^32-1 = 4294967295.
                    // Without a hint that gives 10 digits; a hint such as "d-2" formats it to
                    // "42949672.95", 11 characters.
                    long maxValue = (long) (Math.pow(2, 32) - 1);
                    if (s.hasRanges()) {
                        maxValue = s.getMaxOfRanges();
                    }
                    if (tc.hasDisplayHint()) {
                        String txt = ValueConverter.formatLong(maxValue, MIBObject.getUnquotedString(tc.getDisplayHint()));
                        if (txt == null) {
                            return (int) Math.log10(maxValue) + 1;
                        } else {
                            return txt.length();
                        }
                    } else {
                        Variable value = AbstractVariable.createFromSyntax(getSmiSyntax());
                        if (value instanceof AssignableFromInteger) {
                            ((AssignableFromInteger) value).setValue((int) maxValue);
                        } else if (value instanceof AssignableFromLong) {
                            ((AssignableFromLong) value).setValue(maxValue);
                        }
                        String txt = SmiManager.this.format(getOID(), value, false);
                        return txt.length();
                    }
                } else if (s.getSyntax().equals("IpAddress")) {
                    return 15;
                } else if (s.getSyntax().equals("NetworkAddress")) {
                    return 15;
                } else if (s.getSyntax().startsWith("OBJECT IDENTIFIER")) {
                    // Object name plus numeric index is assumed to fit in 74 characters; the other
                    // formats allow up to 1279.
                    return switch (getOidFormat()) {
                        case ObjectNameNumIndex -> 74;
                        default -> 1279;
                    };
                } else if (s.getSyntax().startsWith("OCTET") || s.getSyntax().startsWith("BITS") || s.getSyntax().startsWith("Opaque")) {
                    // Strings default to 32767 octets unless ranges limit them. The value counts
                    // octets, not formatted characters.
                    long maxValue = 32767;
                    if (s.hasRanges()) {
                        maxValue = s.getMaxOfRanges();
                    }
                    return (int) maxValue;
                }
            }
            return -1;
        }

        @Override
        public int getMinValueLength() {
            MIBObjectType ot = (MIBObjectType) mibObject;
            if (ot.getSyntax() != null) {
                MIBTextualConvention tc = repository.getEffectiveSyntax(ot.getSyntax());
                MIBSyntax s = tc.getSyntax();
                if (s.getSyntax().equals("INTEGER") ||
                        s.getSyntax().equals("Integer32") ||
                        s.getSyntax().equals("Counter") ||
                        s.getSyntax().equals("Counter32") ||
                        s.getSyntax().equals("Counter64") ||
                        s.getSyntax().equals("UInteger32") ||
                        s.getSyntax().equals("Unsigned32") ||
                        s.getSyntax().equals("Gauge") ||
                        s.getSyntax().equals("Gauge32") ||
                        s.getSyntax().equals("TimeTicks") ||
                        s.getSyntax().equals("TimeStamp")) {
                    if (s.hasEnums() && OctetStringDefaultFormat.MIB == getOctetStringDisplayHint()) {
                        return s.getMinEnumLabelLength();
                    }
                    long minValue = 0;
                    if (s.hasRanges()) {
                        minValue = s.getMinOfRanges();
                    }
                    if (tc.hasDisplayHint()) {
                        String txt = ValueConverter.formatLong(minValue, MIBObject.getUnquotedString(tc.getDisplayHint()));
                        if (txt == null) {
                            return 0;
                        } else {
                            return txt.length();
                        }
                    } else {
                        Variable value = AbstractVariable.createFromSyntax(getSmiSyntax());
                        if (value instanceof AssignableFromInteger) {
                            ((AssignableFromInteger) value).setValue((int) minValue);
                        } else if (value instanceof AssignableFromLong) {
                            ((AssignableFromLong) value).setValue(minValue);
                        }
                        String txt = SmiManager.this.format(getOID(), value, false);
                        return txt.length();
                    }
                } else if (s.getSyntax().equals("IpAddress")) {
                    return 7;
                } else if (s.getSyntax().equals("NetworkAddress")) {
                    return 7;
                } else if (s.getSyntax().startsWith("OBJECT IDENTIFIER")) {
                    return 1;
                } else if (s.getSyntax().startsWith("OCTET") || s.getSyntax().startsWith("BITS") || s.getSyntax().startsWith("Opaque")) {
                    long minValue = 0;
                    if (s.hasRanges()) {
                        minValue = s.getMinOfRanges();
                    }
                    return (int) minValue;
                }
            }
            return -1;
        }

        @Override
        public String getDefaultValue() {
            MIBObjectType ot = (MIBObjectType) mibObject;
            return ot.getDefaultValue();
        }

        @Override
        public Variable getDefaultVariable() {
            return getVariable(true);
        }

        @Override
        public Variable createNewVariable() {
            return getVariable(false);
        }

        private Variable getVariable(boolean onlyDefault) {
            MIBObjectType ot = (MIBObjectType) mibObject;
            ValueConverter vc = createValueConverter(ot);
            Variable variable = ValueConverter.getDefaultValue(repository, ot, vc.getEffectiveSyntax());
            if (!onlyDefault) {
                if (variable == null) {
                    variable = AbstractVariable.createFromSyntax(ValueConverter.getSnmpSyntax(vc.getSMISyntax()));
                }
            }
            return variable;
        }

        @Override
        public SmiType getType() {
            return getSmiType((MIBObjectType) mibObject);
        }

        @Override
        public SmiSyntax getSyntax() {
            if (syntax == null) {
                MIBSyntax mibSyntax = ((MIBObjectType) mibObject).getSyntax();
                syntax = createSmiSyntaxImpl(mibSyntax);
            }
            return syntax;
        }

        @Override
        public List<SmiObjectType> getColumns() {
            MIBObjectType ot = (MIBObjectType) mibObject;
            if (ot.hasIndexPart()) {
                List<? extends MIBObjectType> columns = repository.getColumnarObjectsOfTable(ot, false, true);
                if (columns == null) {
                    return null;
                }
                ArrayList<SmiObjectType> colSmiObjects = new ArrayList<>(columns.size());
                for (MIBObjectType mibObjectType : columns) {
                    colSmiObjects.add(new SmiObjectTypeImpl(mibObjectType, new OID(mibObjectType.getPrintableOid())));
                }
                return Collections.unmodifiableList(colSmiObjects);
            }
            return null;
        }

        @Override
        public List<SmiObjectTypeIndex> getIndexObjects() {
            MIBObjectType ot = (MIBObjectType) mibObject;
            if (ot.hasIndexPart()) {
                IndexStruct[] indexStructs = ot.getIndexPart().getIndexStruct(repository);
                List<? extends MIBObjectType> columns = repository.getColumnarObjectsOfTable(ot, true, false);
                if (columns == null) {
                    return null;
                }
                ArrayList<SmiObjectTypeIndex> colSmiObjects = new ArrayList<>(columns.size());
                // Pairs are formed only up to the shorter of the column list and the index
                // structure list.
                for (int i = 0; (i < columns.size()) && (i < indexStructs.length); i++) {
                    MIBObjectType mibObjectType = columns.get(i);
                    IndexStruct indexStruct = indexStructs[i];
                    colSmiObjects.add(new SmiObjectTypeIndexImpl(this, mibObjectType, indexStruct, new OID(mibObjectType.getPrintableOid())));
                }
                return Collections.unmodifiableList(colSmiObjects);
            }
            return null;
        }

    }

    private SmiSyntaxImpl createSmiSyntaxImpl(ISyntax mibSyntax) {
        SmiSyntaxType smiSyntaxType = getSyntaxType(mibSyntax);
        SmiSyntax resolvedSyntax = null;
        String resolvedDisplayHint = null;
        if (mibSyntax != null) {
            MIBTextualConvention effectiveSyntax = repository.getEffectiveSyntax(mibSyntax);
            if ((smiSyntaxType == SmiSyntaxType.CONVENTION) &&
                    (effectiveSyntax != null)) {
                resolvedSyntax = new SmiSyntaxImpl(effectiveSyntax.getSyntax().getSyntax(),
                        getSyntaxType(effectiveSyntax.getSyntax()),
                        getSmiSyntax(mibSyntax), getSmiSyntaxElementList(effectiveSyntax.getSyntax()));
                resolvedDisplayHint = effectiveSyntax.getDisplayHint();
            }
            List<SmiSyntaxElement> elementList = getSmiSyntaxElementList(mibSyntax);
            return new SmiSyntaxImpl(mibSyntax.getSyntax(), smiSyntaxType, getSmiSyntax(mibSyntax), elementList,
                    resolvedSyntax, resolvedDisplayHint);
        }
        return null;
    }

    private int getSmiSyntax(ISyntax mibSyntax) {
        if (mibSyntax != null) {
            MIBTextualConvention effectiveSyntax = repository.getEffectiveSyntax(mibSyntax);
            return getSnmpSyntax(SMI.smiSyntax(effectiveSyntax.getSyntax().getSyntax()));
        }
        return 0;
    }

    private SmiType getSmiType(MIBObjectType mibObject) {
        if (mibObject.isTable()) {
            return SmiType.OBJECT_TYPE_TABLE_ENTRY;
        }
        else if (mibObject.isColumnarObject()) {
            return SmiType.OBJECT_TYPE_COLUMN;
        }
        else if (mibObject.isTableSequence()) {
            return SmiType.OBJECT_TYPE_TABLE;
        }
        return SmiType.OBJECT_TYPE_SCALAR;
    }

    private List<SmiSyntaxElement> getSmiSyntaxElementList(ISyntax mibSyntax) {
        List<SmiSyntaxElement> elementList = null;
        ArrayList<SmiSyntaxElement> elements = new ArrayList<>();
        if (mibSyntax.hasEnums()) {
            for (IEnum e : mibSyntax.getEnums()) {
                elements.add(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration,
                        e.getLabel(), e.getLongValue(), null, e.getComment()));
            }
        }
        else if (mibSyntax.hasRanges()) {
            for (IRange mibRange : mibSyntax.getRanges()) {
                elements.add(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range,
                        null, mibRange.getLowerValue(), mibRange.getUpper(), null));
            }
        }
        elementList = Collections.unmodifiableList(elements);
        return elementList;
    }

    private class SmiObjectTypeIndexImpl extends SmiObjectTypeImpl implements SmiObjectTypeIndex {

        private final SmiObjectType tableEntry;
        private final SmiIndexInfo indexInfo;

        private SmiObjectTypeIndexImpl(SmiObjectType tableEntry, MIBObjectType mibObjectType, IndexStruct indexStruct, OID oid) {
            super(mibObjectType, oid);
            this.tableEntry = tableEntry;
            indexInfo = new SmiIndexInfoImpl(indexStruct);
        }

        @Override
        public SmiIndexInfo getIndexInfo() {
            return indexInfo;
        }

        private class SmiIndexInfoImpl implements SmiIndexInfo {

            private final IndexStruct indexStruct;

            private SmiIndexInfoImpl(IndexStruct indexStruct) {
                this.indexStruct = indexStruct;
            }

            @Override
            public boolean hasImpliedLength() {
                return indexStruct.impliedLength;
            }

            @Override
            public int getMinLength() {
                return indexStruct.minLength;
            }

            @Override
            public int getMaxLength() {
                return indexStruct.maxLength;
            }

            @Override
            public int getSnmpSyntax() {
                return ValueConverter.getSnmpSyntax(indexStruct.baseType);
            }

            @Override
            public SmiObjectType getTableEntry() {
                return tableEntry;
            }
        }
    }

    /** Maps a syntax value of the SMI parser to the corresponding SNMP4J (BER) syntax value. */
    private static int getSnmpSyntax(int smiSyntax) {
        // The result values are the ASN.1/BER tags: 2 INTEGER, 4 OCTET STRING, 6 OBJECT
        // IDENTIFIER, 64 IpAddress, 65 Counter32, 66 Gauge32, 67 TimeTicks, 68 Opaque, 70
        // Counter64, and 5 NULL as the default.
        return switch (smiSyntax) {
            case 0, 8 -> 2;
            case 1 -> 4;
            case 2 -> 6;
            case 3, 5 -> 65;
            case 4, 7, 13 -> 66;
            case 6 -> 70;
            case 9, 15 -> 64;
            case 10 -> 68;
            case 11 -> 67;
            case 12 -> 4;
            default -> 5;
        };
    }

    private static SmiSyntaxType getSyntaxType(ISyntax mibSyntax) {
        if (mibSyntax == null) {
            return null;
        }
        SmiSyntaxType type;
        switch (mibSyntax.getType()) {
            case 0:
                type = SmiSyntaxType.SIMPLE;
                break;
            case 1:
                type = SmiSyntaxType.APPLICATION;
                break;
            case 2:
                type = SmiSyntaxType.SEQUENCE;
                break;
            case 3:
                type = SmiSyntaxType.CONVENTION;
                break;
            default:
                type = null;
        }
        return type;
    }

    private class SmiRevisionImpl implements SmiRevision {

        private final IRevision mibRevision;

        private SmiRevisionImpl(IRevision mibRevision) {
            this.mibRevision = mibRevision;
        }

        @Override
        public String getRevisionString() {
            return MIBObject.getUnquotedString(mibRevision.getRevision());
        }

        @Override
        public GregorianCalendar getRevision() {
            return MIBModule.getDateAndTimeFromUTC(getRevisionString());
        }

        @Override
        public String getDescription() {
            return MIBObject.getUnquotedString(mibRevision.getDescription());
        }

        @Override
        public String toString() {
            return mibRevision.getRevision();
        }

    }

    private class SmiImportImpl implements SmiImport {

        private final MIBImport mibImport;

        private SmiImportImpl(MIBImport mibImport) {
            this.mibImport = mibImport;
        }

        @Override
        public String getSourceModuleName() {
            return mibImport.getSource();
        }

        @Override
        public String getAsn1Comment() {
            return mibImport.getComment();
        }

        @Override
        public List<String> getImportedObjectNames() {
            return Collections.unmodifiableList(mibImport.getImportsList());
        }

        @Override
        public String toString() {
            return mibImport.toSMI(repository, 1, "\n");
        }

    }

    private class SmiGroupImpl extends SmiObjectImpl implements SmiGroup {

        public SmiGroupImpl(MIBGroup mibObject, OID oid) {
            super(mibObject, oid);
        }

        @Override
        public SmiGroupType getGroupType() {
            return ((MIBGroup)mibObject).isObjectGroup() ? SmiGroupType.OBJECT_GROUP : SmiGroupType.NOTIFICATION_GROUP;
        }

        @Override
        public List<String> getObjectNames() {
            return Arrays.asList(((MIBGroup)mibObject).getObjects());
        }
    }

    private class SmiModuleIdentityImpl extends SmiObjectImpl implements SmiModuleIdentity {

        private volatile List<String> textualConventions;
        private volatile List<String> objectNames;
        private volatile Collection<OID> objectIdentifiers;

        private SmiModuleIdentityImpl(MIBModule mibModule, OID oid) {
            super(mibModule, oid);
        }

        private MIBModule getMIBModule()  {
            return (MIBModule) mibObject;
        }

        @Override
        public String getOrganization()  {
            return MIBObject.getUnquotedString(getMIBModule().getOrganization());
        }

        @Override
        public String getContactInfo()  {
            return MIBObject.getUnquotedString(getMIBModule().getContactInfo());
        }

        @Override
        public String getLastUpdatedString() {
            return MIBObject.getUnquotedString(getMIBModule().getLastUpdated());
        }

        @Override
        public GregorianCalendar getLastUpdated() {
            return MIBModule.getDateAndTimeFromUTC(getLastUpdatedString());
        }

        @Override
        public List<SmiRevision> getRevisions() {
            IRevision[] iRevisions = getMIBModule().getRevisions();
            if (iRevisions == null) {
                return Collections.emptyList();
            }
            List<SmiRevision> revisionList = new ArrayList<>(iRevisions.length);
            for (IRevision revision : iRevisions) {
                revisionList.add(new SmiRevisionImpl(revision));
            }
            return Collections.unmodifiableList(revisionList);
        }

        @Override
        public List<SmiImport> getImports() {
            ArrayList<SmiImport> smiImports = new ArrayList<>();
            if (getMIBModule().hasImports()) {
                for (MIBImport mibImport : getMIBModule().getImportsList()) {
                    smiImports.add(new SmiImportImpl(mibImport));
                }
            }
            return Collections.unmodifiableList(smiImports);
        }

        @Override
        public List<String> getObjectNames() {
            // Double-checked lazy initialisation. The field is volatile, so a fully built list is
            // published to other threads.
            if (objectNames == null) {
                synchronized (this) {
                    if (objectNames == null) {
                        List<MIBObject> mibObjects = getMIBModule().getObjectsList();
                        ArrayList<String> smiObjectName = new ArrayList<>(mibObjects.size());
                        for (MIBObject mibObject : mibObjects) {
                            smiObjectName.add(mibObject.getName());
                        }
                        objectNames = Collections.unmodifiableList(smiObjectName);
                    }
                }
            }
            return objectNames;
        }

        @Override
        public Collection<OID> getObjectIdentifiers(OIDComparator.OIDOrder orderBy) {
            if (objectIdentifiers == null) {
                synchronized (this) {
                    if (objectIdentifiers == null) {
                        List<MIBObject> mibObjects = getMIBModule().getObjectsList();
                        TreeSet<OID> oidTreeSet = new TreeSet<>();
                        for (MIBObject mibObject : mibObjects) {
                            ObjectID objectID = mibObject.getOid();
                            if ((objectID != null) && !objectID.isEmpty()) {
                                try {
                                    oidTreeSet.add(new OID(objectID.asIntArray()));
                                }
                                catch (ObjectIDFormatException ignored) {}
                            }
                        }
                        objectIdentifiers = Collections.unmodifiableCollection(oidTreeSet);
                    }
                }
            }
            // The natural-order set is cached; the breadth-first view is rebuilt on every call.
            if (orderBy == OIDComparator.OIDOrder.breadthFirstOrder) {
                TreeSet<OID> oidTreeSet = new TreeSet<>(new OIDComparator(OIDComparator.OIDOrder.breadthFirstOrder));
                oidTreeSet.addAll(objectIdentifiers);
                return Collections.unmodifiableCollection(oidTreeSet);
            }
            return objectIdentifiers;
        }

        @Override
        public List<String> getTextualConventionNames() {
            if (textualConventions == null) {
                synchronized (this) {
                    if (textualConventions == null) {
                        List<MIBTextualConvention> mibTextualConventions = getMIBModule().getTextualConventions();
                        ArrayList<String> smiTextualConventions = new ArrayList<>(mibTextualConventions.size());
                        for (MIBTextualConvention tc : mibTextualConventions) {
                            smiTextualConventions.add(tc.getName());
                        }
                        textualConventions = Collections.unmodifiableList(smiTextualConventions);
                    }
                }
            }
            return textualConventions;
        }

        @Override
        public String getSourceFilename() {
            return getMIBModule().getFileName();
        }

        @Override
        public String getSmiModuleDefinition() {
            return ((MIBModule)mibObject).toSMI(1, repository, "\n");
        }

        @Override
        public Strictness getCompilerStrictness() {
            // Any non-zero parse mode stored with the module means it was compiled leniently.
            if (getMIBModule().getParseMode() != 0) {
                return Strictness.lenient;
            }
            else {
                return Strictness.standard;
            }
        }

        @Override
        public String getModuleName() {
            return getMIBModule().getModuleName();
        }

        @Override
        public String[] getAsn1Comments() {
            return new String [] {
                    getMIBModule().getCopyrightComment(),
                    getMIBModule().getComment(),
                    getMIBModule().getInlineComment(),
                    getMIBModule().getCopyrightCommentEnd()
            };
        }

    }

    private class SmiModuleComplianceImpl extends SmiObjectImpl implements SmiModuleCompliance {

        private List<SmiComplianceModule> modules;

        public SmiModuleComplianceImpl(MIBCompliance mibObject, OID oid) {
            super(mibObject, oid);
        }

        @Override
        public synchronized List<SmiComplianceModule> getModules() {
            if (modules == null) {
                MIBCompliance mibCompliance = (MIBCompliance) mibObject;
                modules = new ArrayList<>(mibCompliance.getModules().size());
                for (MIBComplianceModule mibComplianceModule : mibCompliance.getModules()) {
                    modules.add(new SmiComplianceModuleImpl(mibComplianceModule));
                }
            }
            return modules;
        }
    }


    private class SmiComplianceModuleImpl implements SmiComplianceModule {

        private final MIBComplianceModule mibComplianceModule;
        private List<SmiGroup> smiGroups;
        private List<SmiObjectCompliance> objectCompliances;

        public SmiComplianceModuleImpl(MIBComplianceModule mibComplianceModule) {
            this.mibComplianceModule = mibComplianceModule;
        }

        @Override
        public List<String> getMandatoryGroupNames() {
            return Collections.unmodifiableList(mibComplianceModule.getMandatoryList());
        }

        @Override
        public synchronized List<SmiGroup> getMandatoryGroups() {
            if ((smiGroups == null) && (mibComplianceModule.getMandatoryList() != null)) {
                smiGroups = new ArrayList<>(mibComplianceModule.getMandatoryList().size());
                for (String group : mibComplianceModule.getMandatory()) {
                    SmiObject smiObject = findSmiObject(mibComplianceModule.getModuleName(), group);
                    if (smiObject instanceof SmiGroup) {
                        smiGroups.add((SmiGroup) smiObject);
                    }
                }
            }
            return smiGroups;
        }

        @Override
        public synchronized List<SmiObjectCompliance> getObjectCompliances() {
            if ((objectCompliances == null) && (mibComplianceModule.getVariationsList() != null)) {
                objectCompliances = new ArrayList<>(mibComplianceModule.getVariationsList().size());
                for (IVariation mibVariation :  mibComplianceModule.getVariations()) {
                    objectCompliances.add(new SmiObjectComplianceImpl(mibVariation));
                }
            }
            return objectCompliances;
        }
    }

    private class SmiAgentCapabilitiesImpl extends SmiObjectImpl implements SmiAgentCapabilities {

        private List<SmiSupportedModule> supportedModules;

        public SmiAgentCapabilitiesImpl(MIBAgentCaps agentCaps, OID oid) {
            super(agentCaps, oid);
        }

        @Override
        public String getProductRelease() {
            return MIBObject.getUnquotedString(((MIBAgentCaps)mibObject).getProductRelease());
        }

        @Override
        public synchronized List<SmiSupportedModule> getSupportedModules() {
            if (supportedModules == null) {
                MIBAgentCaps agentCaps = (MIBAgentCaps) mibObject;
                supportedModules = new ArrayList<>(agentCaps.getModules().size());
                for (MIBSupportedModule mibSupportedModule : agentCaps.getModules()) {
                    supportedModules.add(new SmiSupportedModuleImpl(mibSupportedModule));
                }
            }
            return supportedModules;
        }
    }

    private class SmiSupportedModuleImpl implements SmiSupportedModule {

        private final MIBSupportedModule mibSupportedModule;
        private List<SmiObjectVariation> variations;

        public SmiSupportedModuleImpl(MIBSupportedModule mibSupportedModule) {
            this.mibSupportedModule = mibSupportedModule;
        }

        @Override
        public String getModuleName() {
            return MIBObject.getUnquotedString(mibSupportedModule.getSupports());
        }

        @Override
        public List<String> getIncludedGroupNames() {
            return Arrays.asList(mibSupportedModule.getIncludedGroups());
        }

        @Override
        public synchronized List<SmiObjectVariation> getVariations() {
            if (variations == null) {
                variations = new ArrayList<>(mibSupportedModule.getVariationsList().size());
                for (IVariation mibVariation : mibSupportedModule.getVariations()) {
                    variations.add(new SmiObjectVariationImpl(mibVariation));
                }
            }
            return variations;
        }
    }

    private class SmiObjectVariationImpl implements SmiObjectVariation {

        private final IVariation mibVariation;

        public SmiObjectVariationImpl(IVariation mibVariation) {
            this.mibVariation = mibVariation;
        }

        @Override
        public String getDefaultValue() {
            return mibVariation.getDefval();
        }

        @Override
        public List<String> getCreationRequirements() {
            return Arrays.asList(mibVariation.getCreationRequires());
        }

        @Override
        public SmiSyntax getSyntax() {
            return createSmiSyntaxImpl(mibVariation.getSyntaxDef());
        }

        @Override
        public SmiSyntax getWriteSyntax() {
            return createSmiSyntaxImpl(mibVariation.getWriteSyntaxDef());
        }

        @Override
        public SmiAccess getAccess() {
            return SmiAccess.fromSmiValue(mibVariation.getAccess());
        }

        @Override
        public String getDescription() {
            return MIBObject.getUnquotedString(mibVariation.getDescription());
        }

        @Override
        public String getName() {
            return mibVariation.getVariation();
        }

        @Override
        public SmiComplianceType getComplianceType() {
            return SmiComplianceType.Variation;
        }
    }

    private class SmiObjectComplianceImpl implements SmiObjectCompliance {

        private final IVariation variation;

        protected SmiObjectComplianceImpl(IVariation variation) {
            this.variation = variation;
        }

        @Override
        public String getName() {
            return variation.getVariation();
        }

        @Override
        public SmiComplianceType getComplianceType() {
            return (variation instanceof MIBCondGroup) ? SmiComplianceType.GroupCompliance : SmiComplianceType.ObjectCompliance;
        }

        @Override
        public SmiSyntax getSyntax() {
            return createSmiSyntaxImpl(variation.getSyntaxDef());
        }

        @Override
        public SmiSyntax getWriteSyntax() {
            return createSmiSyntaxImpl(variation.getWriteSyntaxDef());
        }

        @Override
        public SmiAccess getAccess() {
            return SmiAccess.fromSmiValue(variation.getAccess());
        }

        @Override
        public String getDescription() {
            return MIBObject.getUnquotedString(variation.getDescription());
        }

    }

    private static class SmiErrorComparator implements Comparator<SmiError> {

        @Override
        public int compare(SmiError o1, SmiError o2) {
            // Errors are ordered by their character position in the file. Unknown positions are -1
            // and sort first.
            return o1.getPosition() - o2.getPosition();
        }
    }

    private class RepositoryAdapter implements ExtRepsitoryListener {

        /**
         * With a driver, the module's bytes go to the driver's output stream; without one, the
         * repository manager's default file handling is used.
         */
        @Override
        public void writeModule(RepositoryEvent repositoryEvent) {
            afterReadModule(repositoryEvent);
            RepositoryIO repositoryIO = new RepositoryIO(this, repositoryEvent.getModuleName());
            if (repositoryDriver != null) {
                repositoryDriver.writeModule(repositoryIO);
                repositoryEvent.setUseDefaults(false);
                repositoryEvent.setOutputStream(repositoryIO.getOutputStream());
            } else {
                repositoryEvent.setUseDefaults(true);
            }
        }

        @Override
        public void readModule(RepositoryEvent repositoryEvent) {
            RepositoryIO repositoryIO = new RepositoryIO(this, repositoryEvent.getModuleName());
            if (repositoryDriver != null) {
                repositoryDriver.readModule(repositoryIO);
                repositoryEvent.setInputStream(repositoryIO.getInputStream());
                repositoryEvent.setUseDefaults(false);
            } else {
                repositoryEvent.setUseDefaults(true);
            }
        }

        @Override
        public void deleteModule(RepositoryEvent repositoryEvent) {
            RepositoryIO repositoryIO = new RepositoryIO(this, repositoryEvent.getModuleName());
            if (repositoryDriver != null) {
                repositoryDriver.deleteModule(repositoryIO);
                repositoryEvent.setModuleDeleted(repositoryIO.isModuleDeleted());
                repositoryEvent.setUseDefaults(false);
            } else {
                repositoryEvent.setUseDefaults(true);
            }
        }

        /**
         * A null return signals that the directory could not be read. The error is logged instead
         * of thrown.
         */
        @Override
        public String[] listModuleNames() {
            if (repositoryDriver != null) {
                return repositoryDriver.listModuleNames();
            }
            try {
                return repositoryManager.getModuleNamesFromDirectory();
            } catch (IOException iox) {
                logger.error("Unable to read MIB repository: " + iox.getMessage(), iox);
                return null;
            }
        }

        @Override
        public void afterReadModule(RepositoryEvent repositoryEvent) {
            // A limited instance refuses any module whose OID lies under 1.3.6.1.4. writeModule
            // calls this too, so such modules cannot be stored either.
            if (!unlimited) {
                if (repositoryEvent.getModule().getPrintableOid().startsWith("1.3.6.1.4")) {
                    throw new RuntimeException("Please purchase the full SNMP4J-SMI version to use enterprise specific MIB modules");
                }
            }
        }
    }

    private static class CachedNamedInputStream extends NamedInputStream {

        private static final int BUF_SIZE = 16384;

        private byte[] fileContent;
        private String zipFileName;

        private static List<CachedNamedInputStream> createCachedStreams(NamedInputStream namedInputStream) throws IOException {
            if (namedInputStream.getZipFormat() == ZipFormat.ZIP) {
                List<CachedNamedInputStream> zipEntries = new ArrayList<>();
                ZipInputStream zipInputStream = new ZipInputStream(namedInputStream.getInputStream());
                ZipEntry zipEntry;
                // Each entry's bytes are read fully before moving on to the next entry. The ZIP
                // file's name is kept for the results.
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    zipEntries.add(new CachedNamedInputStream(getFileContent(zipInputStream), zipEntry.getName(), namedInputStream.getName()));
                }
                return zipEntries;
            }
            return Collections.singletonList(new CachedNamedInputStream(getFileContent(namedInputStream.getInputStream()),
                    namedInputStream.getName(), null));
        }

        private CachedNamedInputStream(InputStream inputStream, String name, ZipFormat zipFormat) {
            super(inputStream, name, zipFormat);
        }

        /**
         * Content is cached in memory, so the parse and build passes can each read the file again
         * from the start.
         */
        private CachedNamedInputStream(byte[] fileContent, String name, String zipFileName) {
            // the inputStream is not used
            super(null, name, ZipFormat.none);
            this.fileContent = fileContent;
            this.zipFileName = zipFileName;
        }

        private static byte[] getFileContent(InputStream inputStream) throws IOException {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[BUF_SIZE];
            int read = -1;
            while ((read = bis.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, read);
            }
            buffer.flush();
            return buffer.toByteArray();
        }

        /**
         * A stream built without content reads its source once, on first use, and caches it.
         */
        public InputStream getCachedInputStream() throws IOException {
            if (fileContent == null) {
                fileContent = getFileContent(getInputStream());
            }
            return new ByteArrayInputStream(fileContent);
        }
    }

    public static class SmiModuleImportImpl implements SmiModuleImport {

        private final String moduleName;
        private final String[] importedModuleNames;

        public SmiModuleImportImpl(String moduleName, String[] importedModules) {
            this.moduleName = moduleName;
            this.importedModuleNames = importedModules;
        }

        @Override
        public String getModuleName() {
            return moduleName;
        }

        @Override
        public String[] getImportedModuleNames() {
            return importedModuleNames;
        }

        @Override
        public String toString() {
            return moduleName + " imports " + Arrays.toString(importedModuleNames);
        }
    }
}
