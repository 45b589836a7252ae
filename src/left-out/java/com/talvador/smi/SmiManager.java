package com.talvador.smi;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBAgentCaps;
import com.taldatec.mib.MIBCompliance;
import com.taldatec.mib.MIBComplianceModule;
import com.taldatec.mib.MIBCondGroup;
import com.taldatec.mib.MIBGroup;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBIndexPart;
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
 * The {@code SmiManager} class is the central class in the com.talvador.smi library package.
 * It manages a MIB repository that can be used to resolve numeric OIDs into
 * user-friendly names, to decode row indexes of table instance OIDs, and to
 * convert strings that represent variable values into SNMP variables and vice versa.
 */
public final class SmiManager
        implements SmiCompiler, PolymorphicVariableFormatter, OIDTextFormat,
        VariableTextFormat {

    private static final LogAdapter logger = LogFactory.getLogger(SmiManager.class);


    /**
     * The {@code OctetStringDefaultFormat} enumeration defines a set of
     * predefined {@code DISPLAY-HINT}s that can be used for formatting OCTET STRING values.
     */
    public enum OctetStringDefaultFormat {
        /**
         * The default behavior. Only the DISPLAY-HINTs defined in the MIB are evaluated.
         */
        MIB(""),
        /**
         * All OCTET STRING values are rendered as ASCII strings.
         */
        ASCII("255a"),
        /**
         * All OCTET STRING values are rendered as hexadecimal representation:
         * Format specification: '1x:'.
         */
        Hexadecimal("1x:"),
        /**
         * All OCTET STRING values are rendered as decimal representation
         * separated by a '.' (dot) character: Format specification: '1d.'.
         */
        Decimal("1d."),
        /**
         * All OCTET STRING values are rendered as binary representation
         * separated by a ':' (colon) character: Format specification: '1b:'.
         */
        Binary("1b:");

        /**
         * Constructor.
         * @param displayHint
         *    the display hint associated with the enumeration item.
         */
        OctetStringDefaultFormat(String displayHint) {
            // The MIB constant carries an empty hint, which createValueConverter and format treat
            // as no override.
            this.displayHint = displayHint;
        }

        /**
         * Gets the display hint string associated with this octet string
         * default format.
         * @return
         *    a SMI DISPLAY-HINT string.
         */
        public final String getDisplayHint() {
            return displayHint;
        }

        private final String displayHint;
    }


    /**
     * The {@code OIDFormat} enumeration specifies supported formats for textual OID
     * and OID index representation.
     */
    public enum OIDFormat {

        /**
         * Only numeric OIDs and indices are rendered.
         */
        Numbers,
        /**
         * OIDs consisting of object names and numeric instance/index information
         * (e.g. ifHCInOctets.1 instead of 1.3.6.1.2.1.31.1.1.1.6.1).
         */
        ObjectNameNumIndex,
        /**
         * The OIDs are resolved into object names with decoded index information.
         */
        ObjectNameAndDecodedIndex,
        /**
         * The OIDs are resolved into object names with decoded index information.
         * String index values are quoted, so that the formatted OID can be parsed
         * back into the same OID.
         */
        ObjectNameAndDecodedIndex4RoundTrip,
        /**
         * The OIDs are represented using a combination of names and numbers.
         * When parsing, a sub-identifier may be given as {@code name(number)}.
         */
        NameAndNumber
    }


    /**
     * The {@code NonPrintableStringFormat} enumeration specifies how non printable string
     * characters of index values are rendered with format
     * {@link SmiManager.OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}.
     */
    public enum NonPrintableStringFormat {
        /**
         * Opaque strings will be passed to the output as-is.
         */
        asIs('\0', 0),
        /**
         * Opaque strings will be rendered as hexadecimal representation
         * with ':' as separator.
         */
        hex(':', 16),
        /**
         * Opaque strings will be rendered as decimal representation
         * with '.' as separator.
         */
        decimal('.', 10),
        /**
         * Opaque strings will be rendered as octal representation
         * with ':' as separator.
         */
        octal(':', 8),
        /**
         * Opaque strings will be rendered as binary representation
         * with ':' as separator.
         */
        binary(':', 2);

        /**
         * Constructor.
         * @param separator
         *    the separator character for blocks in the octet string.
         * @param radix
         *    the radix or number base for numeric non-printable character representation.
         */
        NonPrintableStringFormat(char separator, int radix) {
            this.separator = separator;
            // getQuotedIndexedName selects the string format by radix; asIs uses radix 0.
            this.radix = radix;
        }

        /**
         * Returns the radix or number base for numeric string representation.
         * @return
         *    one of radix = 0 (as-is), 2 (binary), 8 (octal), 10 (decimal), or 16 (hex)
         */
        public final int getRadix() {
            return radix;
        }

        /**
         * Returns the block separator character.
         * @return
         *    the separator character set for this format.
         */
        public final char getSeparator() {
            return separator;
        }

        private final char separator;
        private final int radix;
    }


    /**
     * Holds the objects loaded into memory. The persisted, compiled modules are handled by
     * repositoryManager.
     */
    private final MIBRepository mibRepository = new MIBRepository();
    /**
     * Names of modules registered through registerModule. Modules pulled in only as imports are
     * not included.
     */
    private final Set<String> explicitlyLoadedModules = new HashSet<>();

    // format settings
    private OctetStringDefaultFormat octetStringDisplayHint = OctetStringDefaultFormat.MIB;
    private OIDFormat oidFormat = OIDFormat.ObjectNameAndDecodedIndex4RoundTrip;
    private NonPrintableStringFormat nonPrintableStringFormat = NonPrintableStringFormat.asIs;

    /**
     * Suffix used to name unnamed input streams in compile(NamedInputStream).
     */
    private int nameCounter = 1;

    /**
     * When null, RepositoryListener leaves module I/O to the repository manager's default
     * handling.
     */
    private RepositoryDriver repositoryDriver;

    /**
     * Without a key, modules under the enterprise subtree are refused on read. fullLicense
     * separately gates the find methods and wrapObject.
     */
    private final boolean licensed;
    private boolean fullLicense;

    private char fixedLengthQuote = '\'';
    private char variableLengthQuote = '"';
    private String fixedLengthQuoteEscape = "\\\'";
    private String variableLengthQuoteEscape = "\\\"";
    private char quoteEscapeCharacter = '\\';

    /**
     * Keyed by base OID. formatVariable picks the longest base OID that prefixes the variable's
     * OID.
     */
    private final Map<OID, PolymorphicColumnType> polymorphicTypeMappings = new HashMap<>();
    /**
     * A null factory disables polymorphic format registration.
     */
    private PolymorphicVariableFormatterFactory polymorphicFormatterFactory =
            new DefaultPolymorphicVariableFormats();

    private DefaultRepositoryManager repositoryManager;

    /**
     * Create an {@code SmiManager} instance that uses the specified local MIB repository directory.
     * @param licenseKey
     *            a valid license key.
     * @param repositoryDirectory
     *            the directory of the local MIB repository.
     * @throws IOException
     *            if the repository directory is not accessible.
     */
    public SmiManager(String licenseKey, File repositoryDirectory)
            throws IOException {
        // The private constructor runs the license check first and may end the JVM before the
        // directory is checked.
        this(licenseKey);
        // Write access is required because compiled modules are stored in this directory.
        if (!repositoryDirectory.isDirectory() ||
                !repositoryDirectory.canRead() ||
                !repositoryDirectory.canWrite()) {
            throw new IOException("MIB repository directory is not accessible: " +
                    repositoryDirectory);
        }
        this.repositoryManager = new DefaultRepositoryManager();
        repositoryManager.verbose = false;
        repositoryManager.addRepositoryListener(new RepositoryListener());
        repositoryManager.open(repositoryDirectory);
        String[] files = repositoryDirectory.list();
        // The counter that names unnamed input streams starts at the number of files. list()
        // returns null on an I/O error, which counts as 0.
        nameCounter = (files == null) ? 0 : files.length;
    }


    /**
     * Creates an {@code SmiManager} based on a repository driver implementation.
     * @param licenseKey
     *         a valid license key.
     * @param repositoryDriver
     *         a {@link RepositoryDriver} implementation.
     */
    public SmiManager(String licenseKey, RepositoryDriver repositoryDriver) {
        this(licenseKey);
        // No directory is opened here: module I/O goes through this driver via RepositoryListener.
        // Compression is switched on by default in this mode.
        this.repositoryDriver = repositoryDriver;
        repositoryManager = new DefaultRepositoryManager();
        repositoryManager.verbose = false;
        repositoryManager.setUseCompression(true);
        RepositoryListener repos = new RepositoryListener();
        repositoryManager.addRepositoryListener(repos);
    }

    /**
     * Set this option to TRUE to cause compression during serialization
     * of compiled MIB modules.
     * @param useCompression
     *    specifies whether to compress compiled MIB modules (if <code>true</code>) or not (if <code>false</code>).
     * @return
     *    this {@code SmiManager} instance to allow method chaining.
     */
    public final SmiManager useCompression(boolean useCompression) {
        repositoryManager.setUseCompression(useCompression);
        return this;
    }

    /**
     * Determines if compression during serialization
     * of compiled MIB modules is used or not.
     * @return
     *    <code>true</code> if compression is used.
     */
    public final boolean isUseCompression() {
        return repositoryManager.isUseCompression();
    }

    /**
     * Determines the caching state of the index clause reference.
     *
     * @return <code>true</code> if the caching of the index clause references is enabled.
     */
    public final boolean isIndexClauseReferenceCachingEnabled() {
        // The repository stores the inverse flag.
        return !mibRepository.isIndexStructCacheDisabled();
    }

    /**
     * Enables or disables the caching of the index clause reference.
     *
     * @param indexClauseReferenceCachingEnabled
     *    enables this feature if set to <code>true</code> and disables it, otherwise.
     * @see #isIndexClauseReferenceCachingEnabled()
     */
    public final void setIndexClauseReferenceCachingEnabled(final boolean indexClauseReferenceCachingEnabled) {
        mibRepository.setIndexStructCacheDisabled(!indexClauseReferenceCachingEnabled);
    }

    private SmiManager(String licenseKey) {
        // A null key selects the unlicensed mode, in which afterReadModule refuses enterprise
        // modules.
        if (licenseKey != null) {
            try {
                // The key has the form "hex/password": the hex part is decrypted with the
                // password. A key without '/' throws, which ends in the catch below and exits the
                // process.
                String[] keyPassSplit = licenseKey.split("/");
                // Keys starting with this prefix are rejected outright.
                if (keyPassSplit[0].startsWith("bf 6 5d 61 f ec b0 b4")) {
                    System.err.println("Invalid license, aborting!");
                    System.exit(1);
                }
                byte[] key = Val.fromHexString(keyPassSplit[0].trim());
                byte[] pass = keyPassSplit[1].trim().getBytes();
                byte[] randomBytes = Val.decrypt(key, new String(pass).toCharArray());
                boolean randomBytesValid = false;
                // At least 7 bytes are needed because bytes 0 to 6 are read.
                if ((randomBytes != null) && (randomBytes.length >= 7)) {
                    if (((randomBytes[0] == 7) || (randomBytes[0] == 8)) &&
                            (randomBytes[1] == 2)) {
                        // A first byte of 8 sets fullLicense, which the find methods and
                        // wrapObject require. A first byte of 7 is accepted without it.
                        this.fullLicense = (randomBytes[0] == 8);
                        // Bytes 4 to 6 hold the year offset from 2000, the 1-based month and the
                        // day. GregorianCalendar expects a 0-based month, hence the -1.
                        GregorianCalendar cal = new GregorianCalendar(2000 +
                                randomBytes[4], randomBytes[5] - 1, randomBytes[6]);
                        GregorianCalendar now = new GregorianCalendar();
                        // Three zero bytes mean the key does not expire. Otherwise, the date must
                        // not lie before the current time.
                        randomBytesValid = (((randomBytes[4] == 0) &&
                                (randomBytes[5] == 0) && (randomBytes[6] == 0)) ||
                                (!cal.getTime().before(now.getTime())));
                    }
                }
                if (!randomBytesValid) {
                    try {
                        // An invalid key delays the exit by 10 seconds.
                        Thread.sleep(10000L);
                    }
                    catch (Exception ignore) {
                    }
                    System.err.println("Invalid license, aborting!");
                    // System.exit ends the whole JVM, not only this instance.
                    System.exit(1);
                }
            }
            catch (Exception ex) {
                System.err.println("Invalid license, aborting!");
                System.exit(1);
            }
            // Reached only when the key passed every check, since every failure exits above.
            licensed = true;
        }
        else {
            licensed = false;
        }
    }

    /**
     * Gets the selected OIDFormat.
     * @return
     *    the value of the {@link OIDFormat} enumeration.
     */
    public final OIDFormat getOidFormat() {
        return oidFormat;
    }

    /**
     * Sets the desired OIDFormat.
     * @param oidFormat
     *    the value of a {@link OIDFormat} enumeration.
     */
    public final void setOidFormat(OIDFormat oidFormat) {
        this.oidFormat = oidFormat;
    }

    /**
     * Gets the current octet string display hint as MIB default.
     * @return
     *    one of the enumeration values of {@link SmiManager.OctetStringDefaultFormat}.
     */
    public final OctetStringDefaultFormat getOctetStringDisplayHint() {
        return octetStringDisplayHint;
    }

    /**
     * Sets the octet string display hint to be used as MIB default value.
     * @param octetStringDisplayHint
     *    one of the enumeration values of {@link SmiManager.OctetStringDefaultFormat}.
     */
    public final void setOctetStringDisplayHint(OctetStringDefaultFormat octetStringDisplayHint) {
        this.octetStringDisplayHint = octetStringDisplayHint;
    }

    /**
     * Gets the currently available (persisted) modules.
     * @return
     *    a String array containing the modules names of all compiled modules
     *    stored in the module repository.
     * @throws IOException
     *    if the module names cannot be listed.
     */
    public final String[] listModules() throws IOException {
        try {
            return repositoryManager.getModuleNames();
        }
        catch (IOException iox) {
            throw new IOException(iox.getMessage());
        }
    }

    /**
     * Returns the names of all loaded modules including modules that have been
     * added automatically.
     *
     * @return
     *    an array of modules names of all modules loaded by this {@code SmiManager} instance
     */
    public final String[] getLoadedModuleNames() {
        // Also includes modules loaded only as dependencies, unlike
        // getExplicitlyLoadedModuleNames.
        List<String> moduleList = mibRepository.getModuleNames();
        return moduleList.toArray(new String[0]);
    }

    /**
     * Returns the names of all explicitly loaded modules.
     * @return
     *    a String array containing the names of all loaded modules.
     */
    public final String[] getExplicitlyLoadedModuleNames() {
        return explicitlyLoadedModules.toArray(new String[0]);
    }

    /**
     * Returns the {@link SmiModule} items for all loaded modules.
     * @return
     *    a list of loaded {@link SmiModule} instances.
     * @throws IOException
     *    if the module repository is not accessible.
     */
    public final List<SmiModule> getLoadedSmiModules() throws IOException {
        String[] modules = getLoadedModuleNames();
        List<SmiModule> smiModules = new ArrayList<>(modules.length);
        for (String moduleName : modules) {
            // findSmiModule throws UnsupportedOperationException without a full license, so this
            // method requires one.
            SmiModule module = findSmiModule(moduleName);
            if (module != null) {
                smiModules.add(module);
            }
            else {
                logger.warn("Loaded MODULE '"+moduleName+"' could not be found in repository, inconsistent state detected");
            }
        }
        return smiModules;
    }

    /**
     * Loads the module with the specified module name into memory.
     * @param moduleName
     *    the name of the MIB module to load.
     * @return
     *    {@code true} if the module could be loaded successfully.
     */
    public final synchronized boolean loadModule(String moduleName) {
        MIBModule module;
        try {
            // An I/O error yields false, and a null module is reported as false by registerModule.
            module = repositoryManager.getModule(moduleName, true);
        }
        catch (IOException iox) {
            return false;
        }
        return registerModule(module, true);
    }

    /**
     * Imported objects are added first, with no owning module, then the module object and its own
     * objects, and finally the collected import relations. Returns false for a null module or an
     * I/O error while fetching imports. Every module registered here counts as explicitly loaded,
     * including those loaded through loadModules and compile.
     */
    private synchronized boolean registerModule(MIBModule module, boolean overwriteExisting) {
        if (module == null) return false;
        // Filled by both addAllObjects calls and then stored inverted in the repository.
        HashMap importedModulesMap = new HashMap<>();
        try {
            MIBObject[] imports = repositoryManager.getImportedObjects(module.getModuleName());
            mibRepository.addAllObjects(imports, null, overwriteExisting,
                    importedModulesMap);
            mibRepository.addObject(module);
            mibRepository.addAllObjects(module.getObjects(), module, overwriteExisting,
                    importedModulesMap);
            mibRepository.addImportedModuleIDsInverted(importedModulesMap);
            explicitlyLoadedModules.add(module.getModuleName());
            // With the factory set to null, no polymorphic formats are registered.
            if (polymorphicFormatterFactory != null) {
                polymorphicFormatterFactory.registerFormatter(module.getModuleName(), this);
            }
        } catch (IOException iox) {
            return false;
        }
        return true;
    }

    /**
     * Loads all available MIB modules into memory.
     * @return
     *  the list of modules that could be loaded.
     * @throws IOException
     *    if the module repository is not accessible.
     */
    public final List<SmiModule> loadAllModules() throws IOException {
        String[] moduleNames = listModules();
        // Uses one loader thread per processor and keeps objects that are already loaded.
        boolean[] loaded = loadModules(moduleNames, Runtime.getRuntime().availableProcessors(), false);
        List<SmiModule> loadedModules = new ArrayList<>();
        for (int i = 0; i < moduleNames.length; i++) {
            if (loaded[i]) {
                // findSmiModule requires a full license, so this method does too.
                loadedModules.add(findSmiModule(moduleNames[i]));
            }
        }
        return loadedModules;
    }

    /**
     * Loads a list of modules (by name) and returns an array of booleans that
     * indicate the outcome of each module load operation.
     * @param moduleNames
     *    the names of the modules to load.
     * @param maxConcurrentModulesToLoad
     *    the maximum number of concurrent load operations to allow. If zero or less,
     *    the modules are loaded sequentially on the calling thread.
     * @param overwriteExistingObjects
     *    set this parameter to {@code true} to overwrite objects with the
     *    same name that are already loaded.
     * @return
     *    a {@code boolean} array indicating the the outcome of the corresponding
     *    loading operation.
     */
    public final boolean[] loadModules(final String[] moduleNames,
                                       int maxConcurrentModulesToLoad,
                                       boolean overwriteExistingObjects) {
        // Zero or a negative value means sequential loading on the calling thread. So does an
        // empty name list, which yields an empty result array.
        int numThreads = Math.min(moduleNames.length, maxConcurrentModulesToLoad);
        if (numThreads <= 0) {
            boolean[] result = new boolean[moduleNames.length];
            for (int i = 0; i < moduleNames.length; i++) {
                MIBModule module = fetchModule(moduleNames[i]);
                result[i] = registerModule(module, overwriteExistingObjects);
            }
            return result;
        }
        // close(), called by try-with-resources, waits for submitted tasks.
        try (ExecutorService threadPool = Executors.newFixedThreadPool(numThreads,
                SNMP4JSettings.getThreadFactory())) {

            // All modules are fetched before any is registered. Registration then runs as a second
            // batch on the same pool.
            List<Callable<MIBModule>> tasks = new ArrayList<>();
            for (final String moduleName : moduleNames) {
                tasks.add(() -> fetchModule(moduleName));
            }
            MIBModule[] modules = new MIBModule[moduleNames.length];
            try {
                List<Future<MIBModule>> futures = threadPool.invokeAll(tasks);
                // Collect results
                for (int i = 0; i < futures.size(); i++) {
                    modules[i] = futures.get(i).get();
                    if (modules[i] == null) {
                        // Unlike the sequential path, a module that cannot be fetched aborts the
                        // whole call with IllegalStateException instead of producing a false
                        // entry.
                        throw new IllegalStateException("Module loading returned null for: " + moduleNames[i]);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Module loading interrupted", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("Error loading modules", e);
            }
            boolean[] result = new boolean[moduleNames.length];
            try {
                List<Callable<Boolean>> tasks2 = new ArrayList<>();
                for (final MIBModule module : modules) {
                    tasks2.add(() -> registerModule(module, overwriteExistingObjects));
                }
                List<Future<Boolean>> futures = threadPool.invokeAll(tasks2);
                // Collect results
                for (int i = 0; i < futures.size(); i++) {
                    // Futures come in task order, so result[i] belongs to moduleNames[i].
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

    private MIBModule fetchModule(String moduleName) {
        try {
            // I/O errors are turned into null.
            return repositoryManager.getModule(moduleName, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Gets the {@link PolymorphicVariableFormatterFactory} that is used to register
     * polymorphic variable formats for loaded modules.
     * @return
     *    the {@link DefaultPolymorphicVariableFormats} factory by default or the custom
     *    factory that has been set, or {@code null} if polymorphic variable format
     *    support is disabled.
     */
    public final PolymorphicVariableFormatterFactory getPolymorphicFormatterFactory() {
        return polymorphicFormatterFactory;
    }

    /**
     * Sets the {@link PolymorphicVariableFormatterFactory} that is used to register
     * polymorphic variable formats for loaded modules.
     * @param polymorphicFormatterFactory
     *    a {@link PolymorphicVariableFormatterFactory} implementation. The default
     *    implementation is {@link DefaultPolymorphicVariableFormats}. Set this value
     *    to {@code null} to disable polymorphic variable format support.
     */
    public final void setPolymorphicFormatterFactory(PolymorphicVariableFormatterFactory polymorphicFormatterFactory) {
        this.polymorphicFormatterFactory = polymorphicFormatterFactory;
    }

    /**
     * Removes a MIB module from the list of loaded modules.
     * @param moduleName
     *    the name of the module to unload.
     * @return
     *    {@code true} if the module removed successfully because it existed in the
     *    list of loaded modules before the call to this method.
     */
    public final synchronized boolean unloadModule(String moduleName) {
        boolean result = mibRepository.removeModule(moduleName);
        // The formatter is unregistered only for a module that was actually loaded.
        if (result) {
            explicitlyLoadedModules.remove(moduleName);
            if (polymorphicFormatterFactory != null) {
                polymorphicFormatterFactory.unregisterFormatter(moduleName, this);
            }
        }
        return result;
    }

    /**
     * Removes all MIB modules from the list of loaded modules.
     */
    public final synchronized void resetModules() {
        mibRepository.clear();
        explicitlyLoadedModules.clear();
    }

    /**
     * Unloads the specified module and all other modules that are not required by
     * any other loaded module.
     * @param moduleName
     *    the name of the MIB module to unload.
     * @return
     *    the number of modules removed from the list of loaded modules.
     */
    public final synchronized int unloadModuleWithDependencies(String moduleName) {
        MIBModule thisModule = mibRepository.getModule(moduleName);
        // The module is removed from the explicit set first, so the set handed to remove no longer
        // names it. The other explicitly loaded modules remain in it.
        explicitlyLoadedModules.remove(moduleName);
        if (thisModule != null) {
            return mibRepository.remove(thisModule, explicitlyLoadedModules);
        }
        return 0;
    }

    /**
     * Determines, whether a module has been loaded or not.
     * Some modules might be loaded during resolving the dependencies
     * of a loaded module.
     * @param moduleName
     *    the name of the MIB module to check.
     * @return
     *    <code>true</code> if the module is loaded.
     */
    public final boolean isModuleLoaded(String moduleName) {
        return (mibRepository.getModule(moduleName) != null);
    }


    /**
     * Delete an already compiled MIB module. If <em>force</em> is set to false and
     * at least one other module import the specified module, the deletion will
     * be refused and the names of the other modules that depend on it will
     * be returned as the method result. If <em>force</em> is set to false and
     * no other module imports the specified, the module will be deleted.
     *
     * @param moduleName
     *    the name of the module to delete.
     * @param force
     *    if <em>true</em> the module will be deleted without testing if other
     *    modules import objects from it.
     * @return
     *    the list of other modules that depend on the <code>moduleName</code> or
     *    an empty list if the deletion was successful. If the module could not be deleted,
     *    a list with <em>moduleName</em> is returned.
     */
    public final List<String> deleteModule(String moduleName, boolean force) {
        List<String> modules = new ArrayList<>();
        try {
            // With force set, the importer check is skipped.
            if (!force) {
                for (ModuleInfo moduleInfo : repositoryManager.getModuleInfos()) {
                    if (!moduleName.equals(moduleInfo.getModuleName())) {
                        if (moduleInfo.importsFrom(moduleName)) {
                            modules.add(moduleInfo.getModuleName());
                        }
                    }
                }
            }
            // Deletion happens only when no importer was found. If the returned list contains
            // moduleName itself, the deletion failed; any other names are importers that blocked
            // it.
            if (modules.isEmpty()) {
                if (!repositoryManager.removeModule(moduleName)) {
                    modules.add(moduleName);
                }
            }
        }
        catch (IOException iox) {
            logger.error("IO error while deleting MIB module '"+moduleName+"': "+iox.getMessage(), iox);
            modules.add(moduleName);
        }
        return modules;
    }


    /**
     * Compile a SNMPv2 MIB file and store the results into the MIB repository.
     *
     * @param mibFile
     *            the file to compile.
     * @return String[] the names of the compiled modules if complation was
     *         successfully.
     * @throws SmiParseException
     *            if an error occurred while parsing the MIB modules, e.g. syntax errors.
     * @throws FileNotFoundException
     *          if the specified file could not be found.
     */
    public final String[] compile(File mibFile) throws SmiParseException, FileNotFoundException {
        NamedInputStream in = createNamedInputStream(mibFile);
        String[] result;
        try {
            result = compile(in);
        }
        finally {
            try {
                // The stream is closed after compiling, and a close failure is only logged.
                in.getInputStream().close();
            }
            catch (IOException iox) {
                logger.error("IOException while closing FileInputStream in compile(File): ", iox);
            }
        }
        return result;
    }

    /**
     * Resets the OID quoting settings to default of SNMP4J-SMI ({@code '} for fixed apostrophe,
     * {@code "} for variable apostrophe, apostrophe and quote being escaped with backslash).
     */
    public final void resetOidQuoting() {
        fixedLengthQuote = '\'';
        variableLengthQuote = '"';
        fixedLengthQuoteEscape = "\\\'";
        variableLengthQuoteEscape = "\\\"";
        quoteEscapeCharacter = '\\';
    }

    /**
     * Gets the character that is used for quoting fixed length OCTET STRING index elements
     * when rendering or parsing OIDs in format {@link OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}.
     * The default value is {@code '}.
     * @return
     *    the fixed length quote character.
     */
    public final char getOidFixedLengthStringQuote() {
        return fixedLengthQuote;
    }

    /**
     * Sets the character that is used for quoting fixed length OCTET STRING index elements
     * when rendering or parsing OIDs in format {@link OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}.
     * The default value is {@code '}.
     * @param fixedLengthQuote
     *    the fixed-length quote character to set
     */
    public final void setOidFixedLengthStringQuote(char fixedLengthQuote) {
        this.fixedLengthQuote = fixedLengthQuote;
    }

    /**
     * Gets the character that is used for quoting variable-length OCTET STRING index elements
     * when rendering or parsing OIDs in format {@link OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}.
     * The default value is {@code "}.
     * @return
     *    the variable-length quote character.
     */
    public final char getOidVariableLengthStringQuote() {
        return variableLengthQuote;
    }

    /**
     * Sets the character that is used for quoting variable length OCTET STRING index elements
     * when rendering or parsing OIDs in format {@link OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}.
     * The default value is {@code "}.
     * @param variableLengthQuote
     *    the variable-length quote character to set.
     */
    public final void setOidVariableLengthStringQuote(char variableLengthQuote) {
        this.variableLengthQuote = variableLengthQuote;
    }

    /**
     * Gets the fixed-length quote escape sequence that is used in
     * {@link OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}
     * formatted OIDs.
     * The default value is the apostrophe {@code '} preceded by a backslash ({@code \}),
     * hence the default is {@code \'}.
     * @return
     *   the fixed-length quote escape sequence.
     */
    public final String getOidFixedLengthStringQuoteEscapeSequence() {
        return fixedLengthQuoteEscape;
    }

    /**
     * Sets the fixed-length quote escape sequence that is used in
     * {@link OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}
     * formatted OIDs.
     * The default value is the apostrophe {@code '} preceded by a backslash ({@code \}),
     * hence the default is {@code \'}.
     * @param fixedLengthQuoteEscape
     *    the fixed-length quote escape sequence to set.
     */
    public final void setOidFixedLengthStringQuoteEscapeSequence(String fixedLengthQuoteEscape) {
        this.fixedLengthQuoteEscape = fixedLengthQuoteEscape;
    }

    /**
     * Gets the variable-length quote escape sequence that is used in
     * {@link OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}
     * formatted OIDs.
     * The default value is the quote {@code "} preceded by a backslash ({@code \}),
     * hence the default is {@code \"}.
     * @return
     *   the variable-length quote escape sequence.
     */
    public final String getOidVariableLengthStringQuoteEscapeSequence() {
        return variableLengthQuoteEscape;
    }

    /**
     * Sets the variable-length quote escape sequence that is used in
     * {@link OIDFormat#ObjectNameAndDecodedIndex4RoundTrip}
     * formatted OIDs.
     * The default value is the quote {@code "} preceded by a backslash ({@code \}),
     * hence the default is {@code \"}.
     * @param variableLengthQuoteEscape
     *    the variable-length quote escape sequence to set.
     */
    public final void setOidVariableLengthStringQuoteEscapeSequence(String variableLengthQuoteEscape) {
        this.variableLengthQuoteEscape = variableLengthQuoteEscape;
    }

    /**
     * Gets the quote escape character, i.e. usually a backslash ({@code \}).
     *
     * @return
     *    the quote escape character.
     */
    public final char getOidStringQuoteEscapeCharacter() {
        return quoteEscapeCharacter;
    }

    /**
     * Sets the quote escape character, i.e. usually a backslash ({@code \}).
     *
     * @param quoteEscapeCharacter
     *    the quote escape character to set.
     */
    public final void setOidStringQuoteEscapeCharacter(char quoteEscapeCharacter) {
        this.quoteEscapeCharacter = quoteEscapeCharacter;
    }

    /**
     * Gets a {@link NamedInputStream} for the given {@code mibFile}.
     * @param mibFile
     *    a MIB file (text or ZIP archive).
     * @return
     *    a {@link NamedInputStream} for the given {@code mibFile}.
     * @throws FileNotFoundException
     *    if the {@code mibFile} does not exist.
     */
    public static NamedInputStream createNamedInputStream(File mibFile) throws FileNotFoundException {
        NamedInputStream.ZipFormat zipFormat = NamedInputStream.ZipFormat.none;
        // A ZIP archive is detected by file extension only, ignoring case.
        if (mibFile.getName().toLowerCase().endsWith(".zip")) {
            zipFormat = NamedInputStream.ZipFormat.ZIP;
        }
        FileInputStream fin = new FileInputStream(mibFile);
        return new NamedInputStream(fin, mibFile.getPath(), zipFormat);
    }

    /**
     * Compile a SNMPv2 MIB file and store the results into the MIB repository.
     *
     * @param mibFile
     *            the MIB file to compile.
     * @return String[] the names of the compiled modules if compilation was successfully.
     * @throws SmiParseException
     *            if an error occurred while parsing the MIB modules, e.g. syntax errors.
     */
    public final String[] compile(NamedInputStream mibFile) throws SmiParseException {
        // The counter advances even when the stream has a name. Example: with nameCounter at 3, an
        // unnamed stream is stored as "SNMP4J-SMI_3".
        String filename = "SNMP4J-SMI_" + nameCounter++;
        if (mibFile.getName() != null) {
            filename = mibFile.getName();
        }
        try {
            ModuleInfo[] moduleInfos = repositoryManager.addModules(mibFile.getInputStream(), filename);
            String[] moduleNames = new String[moduleInfos.length];
            for (int i = 0; i < moduleInfos.length; i++) {
                moduleNames[i] = moduleInfos[i].getModuleName();
            }
            return moduleNames;
        }
        catch (SMIParseException spx) {
            throw toSmiParseException(spx, filename);
        }
    }

    /**
     * Compile a list of SNMPv2 MIB files and store the results into the MIB
     * repository.
     *
     * @param mibFiles
     *            the MIB files to compile.
     * @param compilationMonitor
     *            a monitor that is notified about the compilation progress, or {@code null} if
     *            the compilation progress or sorting progress is not of interest.
     * @param loadCompiledModules
     *            if {@code true} successfully compiled modules will be loaded into
     *            memory.
     * @param updateExistent
     *            if {@code false} no files will be compiled that correspond to already
     *            compiled and stored modules.
     * @param compileLeniently
     *            if true more lenient ASN.1 syntax rules apply during parsing.
     * @return
     *    a detailed list of {@link CompilationResult} items for the compiled files.
     * @throws java.io.IOException
     *    if a file cannot be accessed that should be compiled.
     */
    public final List<CompilationResult> compile(final File[] mibFiles,
                                                 CompilationMonitor compilationMonitor,
                                                 boolean loadCompiledModules,
                                                 boolean updateExistent,
                                                 boolean compileLeniently) throws IOException {
        NamedInputStream[] inputStreams = new NamedInputStream[mibFiles.length];
        try {
            for (int i = 0; i < mibFiles.length; i++) {
                inputStreams[i] = createNamedInputStream(mibFiles[i]);
            }
            return compile(inputStreams, compilationMonitor, loadCompiledModules,
                    updateExistent, compileLeniently);
        }
        catch (IOException iox) {
            throw iox;
        }
        finally {
            // Streams are closed even when compile fails. Entries stay null if creating a later
            // stream failed.
            for (NamedInputStream stream : inputStreams) {
                if (stream != null) {
                    stream.getInputStream().close();
                }
            }
        }
    }

    /**
     * Compiles ASN.1 module definitions from the given input streams. It returns the compile
     * result of each compiled file (with the modules in it) in order to pin point
     * syntax errors.
     * @param mibFiles
     *    an array of MIB input stream definitions. The {@link NamedInputStream} extends
     *    the {@code InputStream} with a {@link NamedInputStream#getName()} property that
     *    is used for error reporting. Set the {@link NamedInputStream.ZipFormat}
     *    accordingly for ZIP archives.
     * @param compilationMonitor
     *    an optional monitor that is notified about the compilation progress.
     * @param compilerTargetMode
     *    whether to store all modules in the repository and load them into the
     *    {@link MIBRepository} for immediate use or not. Use {@code dryRun} or {@code dryRunWithoutErrorLimit}
     *    to check an input stream without storing them or updating this {@code SmiManager}'s repository and
     *    {@link MIBRepository}. Use {@code dryRunWithoutErrorLimit} if you want
     *    that ALL errors are returned.
     * @param  overwriteMode
     *    if {@code addNewOnly} modules in the {@code mibFiles} argument that already exist
     *    in the repository are ignored. If a module appears
     *    more than once, the newest revision is added. If {@code overwriteIfNewer} is used,
     *    the same modules are overwritten, if the last updated timestamp in the {@code mibFiles}
     *    argument is later than the one in the repository. If {@code overwriteAlways} is used,
     *    all modules in the {@code mibFiles} are stored in the repository and module that were already
     *    stored are completely overwritten.
     * @param compilerStrictness
     *   the strictness level that is used to parse an input file.
     * @return
     *    a detailed list of {@code CompilationResult} items for the compiled input streams.
     * @throws java.io.IOException
     *   if a zip archive cannot be read or if the repository is not accessible.
     */
    @Override
    public final List<CompilationResult> compile(NamedInputStream[] mibFiles,
                                                 CompilationMonitor compilationMonitor,
                                                 TargetMode compilerTargetMode,
                                                 OverwriteMode overwriteMode,
                                                 Strictness compilerStrictness) throws IOException {
        // With one thread, compilation runs sequentially.
        return compile(mibFiles, compilationMonitor, compilerTargetMode, overwriteMode, compilerStrictness, 1);
    }


    /**
     * Compiles ASN.1 module definitions from the given input streams. It returns the compile
     * result of each compiled file (with the modules in it) in order to pin point
     * syntax errors. If {@code maxThreads} is larger than 1, the input streams are
     * compiled concurrently. In any case, input
     * streams are compiled sorted by their dependencies. Concurrent compilation will
     * still adhere to this sort order but may compile independent modules in parallel.
     *
     * @param mibFiles
     *    an array of MIB input stream definitions. The {@link NamedInputStream} extends
     *    the {@code InputStream} with a {@link NamedInputStream#getName()} property that
     *    is used for error reporting. Set the {@link NamedInputStream.ZipFormat}
     *    accordingly for ZIP archives.
     * @param compilationMonitor
     *    an optional monitor that is notified about the compilation progress.
     * @param compilerTargetMode
     *    whether to store all modules in the repository and load them into the
     *    {@link MIBRepository} for immediate use or not. Use {@code dryRun} or {@code dryRunWithoutErrorLimit}
     *    to check an input stream without storing them or updating this {@code SmiManager}'s repository and
     *    {@link MIBRepository}. Use {@code dryRunWithoutErrorLimit} if you want
     *    that ALL errors are returned.
     * @param  overwriteMode
     *    if {@code addNewOnly} modules in the {@code mibFiles} argument that already exist
     *    in the repository are ignored. If a module appears
     *    more than once, the newest revision is added. If {@code overwriteIfNewer} is used,
     *    the same modules are overwritten, if the last updated timestamp in the {@code mibFiles}
     *    argument is later than the one in the repository. If {@code overwriteAlways} is used,
     *    all modules in the {@code mibFiles} are stored in the repository and module that were already
     *    stored are completely overwritten.
     * @param compilerStrictness
     *   the strictness level that is used to parse an input file.
     * @param maxThreads
     *     the number of threads to use for concurrent compilation. The value is limited to the
     *     range from 1 to the number of available processors.
     * @return
     *    a detailed list of {@code CompilationResult} items for the compiled input streams.
     * @throws java.io.IOException
     *   if a zip archive cannot be read or if the repository is not accessible.
     */
    public final List<CompilationResult> compile(NamedInputStream[] mibFiles,
                                                 CompilationMonitor compilationMonitor,
                                                 TargetMode compilerTargetMode,
                                                 OverwriteMode overwriteMode,
                                                 Strictness compilerStrictness,
                                                 int maxThreads) throws IOException {

        List<BufferedMibStream> streams = new ArrayList<>(mibFiles.length);
        int currentMibFile = 1;
        for (NamedInputStream namedInputStream : mibFiles) {
            // The monitor can cancel while files are being read. At that point nothing has been
            // parsed or stored, and an empty list is returned.
            if (compilationMonitor != null &&
                    !compilationMonitor.loadingProgress(
                            namedInputStream.getName(), currentMibFile++,
                            mibFiles.length)) {
                return Collections.emptyList();
            }
            // A ZIP archive expands into one buffered stream per entry, each remembering the
            // archive name; a plain stream becomes a single buffered stream. All input is read
            // into memory before sorting starts.
            streams.addAll(BufferedMibStream.readEntries(namedInputStream));
        }
        List<CompilationResult> results = new ArrayList<>();
        int completed = 0;
        List<ModuleInfo> moduleInfos = new ArrayList<>(streams.size());
        boolean sortingCancelled = false;
        for (int i = 0; !sortingCancelled && i< streams.size(); i++) {
            BufferedMibStream mibStream = streams.get(i);
            try {
                // Cancellation is recorded before the current stream's header is read, but that
                // stream is still processed. The loop stops before the next one.
                sortingCancelled = compilationMonitor != null &&
                        !compilationMonitor.sortingProgress(mibStream.getName(), i + 1, streams.size());
                // Each module info carries its source stream as user object. This link is how the
                // sorted modules are mapped back to the streams that are compiled later.
                ModuleInfo[] modules =
                        repositoryManager.getModuleInfo(mibStream.openStream(), mibStream.getName());
                for (ModuleInfo info : modules) {
                    info.userObject = mibStream;
                }
                Collections.addAll(moduleInfos, modules);
            } catch (Exception e) {
                // A stream whose header cannot be read becomes a placeholder module named "invalid
                // ". It still passes through sorting and compilation, so its parse errors appear
                // in the result list.
                ModuleInfo info = new ModuleInfo("invalid ");
                info.path = new File(mibStream.getName());
                info.userObject = mibStream;
                moduleInfos.add(info);
            }
        }
        if (sortingCancelled) {
            return Collections.emptyList();
        }

        ModuleInfo[] existentModules = repositoryManager.getModuleInfos();
        // Unless overwriteAlways is requested, input modules whose name already exists in the
        // repository are dropped; with overwriteIfNewer, a newer input module is kept. remove(i--)
        // keeps the index on the element that has moved into slot i.
        if (overwriteMode != OverwriteMode.overwriteAlways) {
            for (ModuleInfo addModule : existentModules) {
                ModuleInfo sourceInfo;
                for (int i = 0; i < moduleInfos.size(); i++) {
                    sourceInfo = moduleInfos.get(i);
                    if (sourceInfo.getModuleName().equals(addModule.getModuleName())) {
                        if (overwriteMode == OverwriteMode.overwriteIfNewer &&
                                isNewerThan(addModule, sourceInfo)) {
                            continue;
                        }
                        moduleInfos.remove(i--);
                    }
                }
            }
        }
        // For duplicate module names in the input, the newest LAST-UPDATED wins. On a tie, or when
        // dates are missing, the first occurrence wins. Replacing a value in a LinkedHashMap keeps
        // the key's original position.
        Map<String, ModuleInfo> deDupList = new LinkedHashMap<>();
        for (ModuleInfo moduleInfo : moduleInfos) {
            ModuleInfo existingInfo = deDupList.get(moduleInfo.getModuleName());
            if (existingInfo == null || isNewerThan(existingInfo, moduleInfo)) {
                deDupList.put(moduleInfo.getModuleName(), moduleInfo);
            }
        }
        ModuleInfo[] parsingList = deDupList.values().toArray(new ModuleInfo[0]);
        ModuleInfoSorter sorter = new ModuleInfoSorter(parsingList);
        // Already stored modules and built-in module names can satisfy imports without being
        // compiled again.
        sorter.setPool(existentModules);
        sorter.setBackupPool(repositoryManager.getBuiltinModuleNames());
        sorter.sort();

        // The sorted list has dependencies before dependents. The failed list holds modules whose
        // imports could not be resolved, and they are compiled after the sorted ones.
        ModuleInfo[] moduleSortList = sorter.getSortedList();
        ModuleInfo[] missingList = sorter.getFailedList();

        // Rank each stream by its first position in the sorted list, failed modules last
        Map<BufferedMibStream, Integer> streamRanking = new HashMap<>();
        int streamRankingNumber = 0;

        // A file with several modules appears here once per module. The alreadyParsed set below
        // ensures it is compiled only once.
        List<BufferedMibStream> sortedStreams = new ArrayList<>(moduleSortList.length + missingList.length);
        for (ModuleInfo moduleInfo : moduleSortList) {
            final BufferedMibStream stream = (BufferedMibStream) moduleInfo.userObject;
            streamRankingNumber = streamRankingNumber+1;
            // putIfAbsent keeps the first position. Example: modules A and B in file1 and C in
            // file2, sorted as A, B, C, give file1 rank 1 and file2 rank 3.
            streamRanking.putIfAbsent(stream, streamRankingNumber);
            sortedStreams.add((BufferedMibStream) moduleInfo.userObject);
        }
        for (ModuleInfo moduleInfo : missingList) {
            final BufferedMibStream stream = (BufferedMibStream) moduleInfo.userObject;
            streamRankingNumber = streamRankingNumber+1;
            streamRanking.putIfAbsent(stream, streamRankingNumber);
            sortedStreams.add((BufferedMibStream) moduleInfo.userObject);
        }

        boolean parsingCancelled = false;
        if (compilationMonitor != null) {
            List<SmiModuleImport> smiModuleImports = new ArrayList<>(moduleSortList.length);
            for (ModuleInfo info : moduleSortList) {
                smiModuleImports.add(new SmiModuleImportImpl(info.getModuleName(), info.getImports()));
            }
            for (ModuleInfo info : missingList) {
                smiModuleImports.add(new SmiModuleImportImpl(info.getModuleName(), info.getImports()));
            }
            // The second argument is the 1-based position of the first failed module in the list
            // passed, or 0 when none failed. Example: 5 sorted and 2 failed modules give 6.
            parsingCancelled =
                !compilationMonitor.sorted(smiModuleImports,
                        missingList.length == 0 ? 0 : moduleSortList.length+1,
                        Set.of(sorter.getMissingModules()));
        }
        if (parsingCancelled) {
            return Collections.emptyList();
        }
        Map<BufferedMibStream, CompileOutcome> preParsed = Collections.emptyMap();
        // The thread count is kept within 1 and the number of available processors, so 0 becomes 1
        // and 64 becomes 8 on an 8-core host. Only the sorted list is compiled in parallel;
        // streams of failed modules always take the sequential path below.
        int threads = Math.clamp(maxThreads, 1, Runtime.getRuntime().availableProcessors());
        if (threads > 1) {
            preParsed = compileParallel(moduleSortList, compilerTargetMode, compilerStrictness, threads);
        }
        Set<BufferedMibStream> alreadyParsed = new HashSet<BufferedMibStream>();
        for (int i = 0; i < sortedStreams.size(); i++) {
            final BufferedMibStream stream = sortedStreams.get(i);
            if (!alreadyParsed.contains(stream)) {
                alreadyParsed.add(stream);
                // Repeated entries are counted too (in the else branch), so the progress total
                // matches sortedStreams.size().
                completed++;
                CompileOutcome outcome = preParsed.get(stream);
                if (outcome == null) {
                    // Sequential compilation of units that have not been compiled in parallel
                    outcome = compileUnit(stream, compilerTargetMode, compilerStrictness,
                            false);
                }
                if (outcome.ioError != null) {
                    // An I/O error in any unit aborts the whole call, and results collected so far
                    // are discarded.
                    throw outcome.ioError;
                }
                ModuleInfo[] modules = outcome.moduleInfos;
                SMIParseException spx = outcome.parseError;
                Strictness unitStrictness = outcome.strictness;
                if (spx == null) {
                    List<String> moduleNames = new ArrayList<>();
                    for (ModuleInfo moduleInfo : modules) {
                        moduleNames.add(moduleInfo.moduleName);
                        // Loading registers with overwriteExisting set to false, so objects
                        // already in memory are kept.
                        if (compilerTargetMode == TargetMode.storeIntoRepositoryAndLoad) {
                            // load the module with all its dependencies
                            MIBModule module = repositoryManager.getModule(moduleInfo.moduleName, true);
                            registerModule(module, false);
                        }
                    }
                    // If the monitor cancels after a successful unit, the loop stops before that
                    // unit's result is added. For a failed unit, the result is added before the
                    // monitor is asked.
                    if (compilationMonitor != null && !compilationMonitor.compilationProgress(moduleNames.isEmpty() ? null : moduleNames.getFirst(), completed, sortedStreams.size(), unitStrictness)) {
                        break;
                    }
                    CompilationResult result = new CompilationResult(stream.getName(), moduleNames, null, stream.archiveName);
                    // Successful units get rank 0, so they sort ahead of all failures.
                    result.setRanking(0);
                    results.add(result);
                }
                else {
                    spx.freeUnusedTokens();
                    CompilationResult result = new CompilationResult(sortedStreams.get(i).getName(), null, toSmiParseException(spx, sortedStreams.get(i).getName()).getErrorList(), sortedStreams.get(i).archiveName);
                    // Failed units are ordered by their position in the dependency order, so
                    // errors of a module come before errors of the modules that depend on it. A
                    // stream without a ranking goes last.
                    result.setRanking(streamRanking.getOrDefault(stream, Integer.MAX_VALUE));
                    results.add(result);
                    if (compilationMonitor != null && !compilationMonitor.compilationProgress(null, completed, sortedStreams.size(), unitStrictness)) {
                        break;
                    }
                }
            }
            else {
                completed++;
            }
        }
        // List.sort is stable, so successful results keep their compile order.
        results.sort(Comparator.comparingInt(CompilationResult::getRanking));
        return results;
    }

    /**
     * Adds the modules of one input stream to the repository (honouring the
     * requested {@link SmiCompiler.TargetMode}) and returns their module infos.
     * In {@code dryRun} modes the repository is not modified.
     */
    private ModuleInfo[] addOrCheckModules(BufferedMibStream stream,
            TargetMode compilerTargetMode, boolean lenient)
            throws SMIParseException, IOException {
        // Both dry-run modes only check the input. The last argument lifts the error limit for
        // dryRunWithoutErrorLimit.
        boolean dryRun = compilerTargetMode == TargetMode.dryRun ||
                compilerTargetMode == TargetMode.dryRunWithoutErrorLimit;
        if (dryRun) {
            return repositoryManager.checkModules(stream.openStream(), lenient,
                    compilerTargetMode == TargetMode.dryRunWithoutErrorLimit);
        }
        return lenient ?
                repositoryManager.addModulesLeniently(stream.openStream(), stream.getName()) :
                repositoryManager.addModules(stream.openStream(), stream.getName());
    }

    /**
     * Holds a parsed (not yet committed) module and its module infos.
     */
    private static final class ParsedResult {
        /**
         * parsedModule is null for sequential and dry-run parses, because there is nothing to
         * commit later.
         */
        private final DefaultRepositoryManager.ParsedModule parsedModule;
        private final ModuleInfo[] moduleInfos;

        private ParsedResult(DefaultRepositoryManager.ParsedModule parsedModule, ModuleInfo[] moduleInfos) {
            this.parsedModule = parsedModule;
            this.moduleInfos = moduleInfos;
        }
    }

    /**
     * Parses one input unit and returns the parsed module and the module infos.
     * In the parallel path the parsed module is not committed; {@code commit(...)}
     * is performed by the calling thread.
     */
    private ParsedResult parseUnit(BufferedMibStream stream, TargetMode compilerTargetMode,
            boolean lenient, boolean parallel) throws SMIParseException, IOException {
        boolean dryRun = compilerTargetMode == TargetMode.dryRun ||
                compilerTargetMode == TargetMode.dryRunWithoutErrorLimit;
        // Outside worker threads, the modules are added or checked directly, so nothing is left to
        // commit.
        if (!parallel) {
            return new ParsedResult(null, addOrCheckModules(stream, compilerTargetMode, lenient));
        }
        if (dryRun) {
            // Worker threads use the unsynchronized check variant. A dry run never changes the
            // repository.
            return new ParsedResult(null, repositoryManager.checkModulesUnsynchronized(stream.openStream(),
                    lenient, compilerTargetMode == TargetMode.dryRunWithoutErrorLimit));
        }
        // In store mode the module is only built here. compileParallel commits it on the calling
        // thread, so the repository is changed from one thread and in level order.
        DefaultRepositoryManager.ParsedModule parsedModule =
                repositoryManager.parseAndBuild(stream.openStream(), stream.getName(), repositoryManager, lenient);
        return new ParsedResult(parsedModule, parsedModule.getInfo());
    }

    /**
     * Compiles one input unit and packages the result into a {@link CompileOutcome}.
     *
     * @param stream
     *      the input unit to compile.
     * @param strictness
     *      the requested compiler strictness. {@link Strictness#lenientIfStandardFails}
     *      causes a re-parse in lenient mode if the unit cannot be parsed in standard mode.
     * @param parallel
     *      {@code true} if this method is called from a worker thread. The parsed module
     *      is then committed by the calling thread.
     * @return
     *      the outcome of the compilation.
     */
    private CompileOutcome compileUnit(BufferedMibStream stream, TargetMode compilerTargetMode,
                                       final Strictness strictness,
                                       boolean parallel) {
        CompileOutcome outcome = new CompileOutcome();
        SMIParseException spx = null;
        try {
            ParsedResult parsed = parseUnit(stream, compilerTargetMode,
                    strictness == Strictness.lenient, parallel);
            outcome.parsedModule = parsed.parsedModule;
            outcome.moduleInfos = parsed.moduleInfos;
        } catch (SMIParseException e) {
            spx = e;
        } catch (IOException iox) {
            // no module info could be parsed in the input stream
            outcome.ioError = iox;
            outcome.strictness = strictness;
            return outcome;
        }

        // lenientIfStandardFails is reported as standard unless the lenient retry below actually
        // runs.
        Strictness effectiveStrictness =
                strictness == Strictness.lenientIfStandardFails ? Strictness.standard : strictness;
        // errors of type 1100 are not retried leniently
        if (spx != null && strictness == Strictness.lenientIfStandardFails &&
                spx.errorType != 1100) {
            // A 1100 error nested in the error list also suppresses the retry, not only one at the
            // top level.
            boolean checkChildren = false;
            if (spx.getErrorList() != null) {
                for (Object errx : spx.getErrorList()) {
                    if (((SMIParseException) errx).errorType == 1100) {
                        checkChildren = true;
                        break;
                    }
                }
            }
            if (!checkChildren) {
                // The standard-mode error is dropped before the retry, so the outcome reflects
                // only the lenient attempt.
                spx.freeUnusedTokens();
                spx = null;
                try {
                    // This is set before the retry so that an error from the lenient attempt is
                    // reported with lenient strictness.
                    effectiveStrictness = Strictness.lenient;
                    ParsedResult parsed = parseUnit(stream, compilerTargetMode,
                            true, parallel);
                    outcome.parsedModule = parsed.parsedModule;
                    outcome.moduleInfos = parsed.moduleInfos;
                } catch (SMIParseException e) {
                    spx = e;
                } catch (IOException iox) {
                    // no module info could be parsed in the input stream
                    outcome.ioError = iox;
                    outcome.strictness = effectiveStrictness;
                    return outcome;
                }

            }
        }

        outcome.parseError = spx;
        outcome.strictness = effectiveStrictness;
        return outcome;
    }

    /**
     * When ioError is set, the other fields carry no result. parsedModule is non-null only between
     * a parallel store-mode parse and its commit. moduleInfos is null whenever parseError is set.
     */
    private static final class CompileOutcome {
        private DefaultRepositoryManager.ParsedModule parsedModule;
        private ModuleInfo[] moduleInfos;
        private SMIParseException parseError;
        private Strictness strictness;
        private IOException ioError;
    }

    /**
     * Compiles the given units concurrently, subject to the dependency order.
     * Units are grouped into levels: a level contains every unit whose in-list
     * dependencies all lie in earlier levels. Within a level all units are
     * parsed in parallel. Commits are performed afterwards on the calling thread,
     * in level order.
     *
     * @param parsingList
     *      the sorted module infos (dependencies before dependents), each with
     *      its {@link BufferedMibStream} set as user object.
     * @return
     *      a map of {@link CompileOutcome} items keyed by the module unit.
     * @throws IOException
     *      if the compilation was interrupted or a compile task failed.
     */
    private Map<BufferedMibStream, CompileOutcome> compileParallel(
            ModuleInfo[] parsingList, TargetMode compilerTargetMode,
            final Strictness compilerStrictness, int threads) throws IOException {

        // Several modules from one file map to the same stream, so the graph nodes are files, not
        // modules.
        Map<String, BufferedMibStream> moduleNameToStream = new HashMap<>();
        for (ModuleInfo info : parsingList) {
            moduleNameToStream.put(info.getModuleName(), (BufferedMibStream) info.userObject);
        }
        // Insertion order follows the dependency-sorted list, so every level keeps that order and
        // the seeds below are queued in it.
        LinkedHashSet<BufferedMibStream> streams = new LinkedHashSet<>();
        for (ModuleInfo info : parsingList) {
            streams.add((BufferedMibStream) info.userObject);
        }
        // Build dependency graph among units (dependency -> dependents)
        Map<BufferedMibStream, LinkedHashSet<BufferedMibStream>> dependents = new HashMap<>();
        Map<BufferedMibStream, Integer> indegree = new HashMap<>();
        for (BufferedMibStream stream : streams) {
            dependents.put(stream, new LinkedHashSet<>());
            indegree.put(stream, 0);
        }
        // Each dependency/dependent pair is counted once, because LinkedHashSet.add returns false
        // for a repeat. This keeps the in-degree and its later decrements balanced. Imports
        // between modules of the same unit add no edge, and neither do imports of modules outside
        // the list, such as stored or built-in ones.
        for (ModuleInfo info : parsingList) {
            BufferedMibStream unit = (BufferedMibStream) info.userObject;
            for (String importedModuleName : info.getImports()) {
                BufferedMibStream dependency = moduleNameToStream.get(importedModuleName);
                if (dependency != null && dependency != unit && dependents.get(dependency).add(unit)) {
                    indegree.merge(unit, 1, Integer::sum);
                }
            }
        }
        // Levels are assigned by a Kahn-style walk. A unit gets one more than the highest level of
        // any of its in-list dependencies, and it is queued only once its last dependency has been
        // placed, so its level is final when it is polled. Example: if B imports A, and C imports
        // both A and B, then A is level 0, B level 1 and C level 2.
        Map<BufferedMibStream, Integer> level = new HashMap<>();
        Deque<BufferedMibStream> ready = new ArrayDeque<>();
        for (BufferedMibStream stream : streams) {
            if (indegree.get(stream) == 0) {
                level.put(stream, 0);
                ready.add(stream);
            }
        }
        // collect elements in levels (kept in the sorted order)
        Map<Integer, List<BufferedMibStream>> levels = new TreeMap<>();
        // Units caught in an import cycle never reach an in-degree of zero. They get no level and
        // no outcome here, so compile() finds no pre-parsed outcome for them and compiles them
        // sequentially afterwards.
        while (!ready.isEmpty()) {
            BufferedMibStream unit = ready.poll();
            int levelNumber = level.get(unit);
            levels.computeIfAbsent(levelNumber, k -> new ArrayList<>()).add(unit);
            for (BufferedMibStream dependent : dependents.get(unit)) {
                Integer dependentLevel = level.get(dependent);
                if (dependentLevel == null || levelNumber + 1 > dependentLevel) {
                    level.put(dependent, levelNumber + 1);
                }
                if (indegree.merge(dependent, -1, Integer::sum) == 0) {
                    ready.add(dependent);
                }
            }
        }
        final int workerCount = threads;
        final Map<BufferedMibStream, CompileOutcome> outcomes = new HashMap<>();
        // One pool serves all waves. invokeAll blocks until every task of a wave has finished, so
        // a wave starts only after the previous wave has been committed. close() at the end of the
        // try waits for any remaining work.
        try (ExecutorService executor = Executors.newFixedThreadPool(workerCount,
                SNMP4JSettings.getThreadFactory())) {
            for (List<BufferedMibStream> wave : levels.values()) {
                List<Callable<CompileOutcome>> tasks = new ArrayList<>(wave.size());
                for (BufferedMibStream stream : wave) {
                    tasks.add(() -> compileUnit(stream, compilerTargetMode, compilerStrictness, true));
                }
                List<Future<CompileOutcome>> results;
                try {
                    results = executor.invokeAll(tasks);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("MIB compilation interrupted", e);
                }
                // Commit this wave on the calling thread
                for (int i = 0; i < results.size(); i++) {
                    CompileOutcome outcome;
                    try {
                        outcome = results.get(i).get();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException("MIB compilation interrupted", e);
                    } catch (ExecutionException e) {
                        // compileUnit catches parse and I/O errors itself, so only an unchecked
                        // exception from a task arrives here, and it aborts the whole compilation.
                        throw new IOException("MIB compilation failed: " + e.getMessage(), e);
                    }
                    // Only a successful store-mode parse has a parsed module to commit; dry runs
                    // and failed units pass through unchanged. A commit failure becomes a parse
                    // error with no module infos, so compile() reports the unit as failed instead
                    // of loading it.
                    if (outcome.parseError == null && outcome.ioError == null &&
                            outcome.parsedModule != null) {
                        try {
                            repositoryManager.commit(outcome.parsedModule);
                        } catch (SMIParseException spx) {
                            outcome.parseError = spx;
                            outcome.moduleInfos = null;
                        }
                    }
                    // Once committed, the parsed module is released, and the outcome keeps only
                    // module infos and errors.
                    outcome.parsedModule = null;
                    outcomes.put(wave.get(i), outcome);
                }
            }
        }
        return outcomes;
    }

    /**
     * Checks if the last-updated revision of m2 is newer than the one of m1
     * (or m1 has none while m2 has one).
     * @param m1
     *    a module info to compare.
     * @param m2
     *    the other module info to compare.
     * @return
     *    {@code true} if the last update in m2 is newer than the one in m1.
     */
    private static boolean isNewerThan(ModuleInfo m1, ModuleInfo m2) {
        // A missing date counts as oldest: m2 is newer if only m1 lacks a date. Two missing dates
        // or equal dates are not newer.
        return ((m1.getLastUpdated() == null && m2.getLastUpdated() != null) ||
        (m1.getLastUpdated() != null && m2.getLastUpdated() != null &&
                m2.getLastUpdated().after(m1.getLastUpdated())));
    }

    /**
     * Compiles ASN.1 module definitions from the given input stream. It returns the compile
     * result of each compiled file (with the modules in it) in order to pin point
     * syntax errors.
     *
     * @param mibFiles
     *    an array of MIB input stream definitions. The {@link NamedInputStream} extends
     *    the {@code InputStream} with a {@link NamedInputStream#getName()} property that
     *    is used for error reporting. Set the {@link NamedInputStream.ZipFormat}
     *    accordingly for ZIP archives.
     * @param compilationMonitor
     *    an optional monitor that is notified about the compilation progress.
     * @param loadCompiledModules
     *            if {@code true} the successfully compiled modules are loaded into
     *            memory.
     * @param updateExistent
     *            if {@code false} no files will be compiled that correspond to already
     *            compiled and stored modules.
     * @param compileLeniently
     *            if true more lenient ASN.1 syntax rules apply during parsing.
     * @return
     *    a detailed list of {@code CompilationResult} items for the compiled input streams.
     * @throws java.io.IOException
     *    if a file cannot be accessed that should be compiled.
     */
    @Deprecated
    public final List<CompilationResult> compile(NamedInputStream[] mibFiles,
                                                 CompilationMonitor compilationMonitor,
                                                 boolean loadCompiledModules,
                                                 boolean updateExistent,
                                                 boolean compileLeniently) throws IOException {
        // updateExistent maps to overwriteAlways, and false maps to addNewOnly.
        return compile(mibFiles, compilationMonitor,
                loadCompiledModules ? TargetMode.storeIntoRepositoryAndLoad : TargetMode.storeIntoRepositoryNoLoad,
                updateExistent ? OverwriteMode.overwriteAlways : OverwriteMode.addNewOnly,
                compileLeniently ? Strictness.lenient : Strictness.standard
        );
    }

    /**
     * Here the MIB's DISPLAY-HINT wins, and the default octet string format only fills in where
     * the MIB has none. format(OID, Variable, boolean) behaves differently: it overrides any MIB
     * hint.
     */
    private ValueConverter createValueConverter(MIBObjectType objectType) {
        MIBTextualConvention stc = mibRepository.getEffectiveSyntax(objectType.getSyntax());
        String displayHint = stc.getDisplayHint();
        if ((displayHint == null) &&
                ((octetStringDisplayHint != null) &&
                !octetStringDisplayHint.getDisplayHint().isEmpty())) {
            displayHint = octetStringDisplayHint.getDisplayHint();
        }
        return new ValueConverter(objectType, stc.getSyntax(),
                displayHint);
    }

    private static SmiParseException toSmiParseException(SMIParseException spx,String filename) {
        List<SmiError> errors = new ArrayList<>();
        // Without a nested error list, the exception itself is the only error.
        for (Object o : (spx.getErrorList() == null || spx.getErrorList().isEmpty()) ? Collections.singletonList(spx) : spx.getErrorList()) {
            SMIParseException ex = (SMIParseException) o;
            String actionMessage = "[" + filename + "] " + DefaultRepositoryManager.getErrorText(ex);
            String errorMessage = DefaultRepositoryManager.getErrorText(ex, false, false);
            int line = -1;
            int column = -1;
            int endLine = -1;
            int endColumn = -1;
            int errorType = ex.errorType;
            int position = -1;
            String[] lastExpected = null;
            String found = null;
            if (ex.fileError != null) {
                line = ex.fileError.getLine();
                column = ex.fileError.getColumn();
                endLine = ex.fileError.getEndLine();
                endColumn = ex.fileError.getEndColumn();
                errorType = ex.fileError.getErrorType();
                found = ex.fileError.getFoundTokenImage() == null ? ex.fileError.getFound() : ex.fileError.getFoundTokenImage();
                position = ex.fileError.getEndPosition();
                if (found != null) {
                    // The end position minus the length of the found token gives the token's
                    // start, not below 0. Example: end 120 with found "INTEGR" gives 114.
                    position = Math.max(0, position - found.length());
                }
                lastExpected = ex.fileError.getLastExpectedImages();
            }
            errors.add(new SmiError(filename,
                            line, column,
                            endLine, endColumn,
                            position,
                            errorType,
                            actionMessage,
                            errorMessage,
                            found,
                            lastExpected));
        }
        // Errors are ordered by position. Errors without a file position keep -1 and come first.
        Collections.sort(errors, new ErrorComparator());
        return new SmiParseException(errors);
    }

    @Override
    public final String format(OID fullOID, Variable variable, boolean appendIndex) {
        StringBuilder sb = new StringBuilder();
        // The OID part is joined with " = ", the separator that parseVariableBinding splits on.
        if (appendIndex) {
            sb.append(format(fullOID.getValue())).append(" = ");
        }
        ValueConverter valueConverter;
        MIBObjectType objectType = mibRepository.getObjectType(new ObjectID(fullOID.getValue()));
        if (objectType != null) {
            valueConverter = createValueConverter(objectType);
        }
        else {
            // An OID without a loaded object type is formatted by the variable's own class.
            valueConverter = new ValueConverter(variable.getClass());
        }
        logger.debug("Formatting variable with OID: " + fullOID + " valueConverter: " + valueConverter);
        // A non-MIB default format replaces the converter's hint even when the MIB defines one, so
        // Hexadecimal renders every value with "1x:".
        if (octetStringDisplayHint != null &&
                (!octetStringDisplayHint.getDisplayHint().isEmpty())) {
            valueConverter.setDisplayHint(octetStringDisplayHint.getDisplayHint());
        }
        Object nativeValue = valueConverter.toNative(variable, true);
        if (nativeValue != null) {
            logger.debug("Formatted variable: "+nativeValue+" of "+nativeValue.getClass());
            sb.append(nativeValue);
        }
        else {
            // toString is used when the converter yields no native value.
            sb.append(variable.toString());
        }
        return sb.toString();
    }

    /**
     * Parses a formatted variable binding by extracting the string parts before
     * and after the {@code " = "} string separator .
     * The method uses {@link #parse(String)} and {@link #parse(OID, String)} for the
     * corresponding parts and creates a {@link VariableBinding}.
     *
     * @param variableBindingString
     *         a variable binding string by combining the result of {@link #format(int[])}
     *         and {@link #format(OID, Variable, boolean)} separated by  {@code " = "}.
     * @return
     *         the new {@link VariableBinding}.
     * @throws ParseException
     *         if the {@code variableBindingString} cannot be parsed.
     */
    @Override
    public final VariableBinding parseVariableBinding(String variableBindingString)
            throws ParseException {
        // The split is at the first " = ", so the value may contain " = " but the OID text may
        // not. An index of 0, meaning empty OID text, is rejected as well.
        final int splitIndex = variableBindingString.indexOf(" = ");
        if (splitIndex <= 0) {
            throw new ParseException("Could not locate assignment ' = ' string in '"+variableBindingString, 0);
        }
        OID oid = new OID(parse(variableBindingString.substring(0, splitIndex)));
        Variable variable = parse(oid, variableBindingString.substring(splitIndex+3));
        return new VariableBinding(oid, variable);
    }

    @Override
    public final Variable parse(OID fullOID, String variableString) throws ParseException {
        ValueConverter valueConverter = null;
        MIBObjectType objectType = mibRepository.getObjectType(new ObjectID(fullOID.getValue()));
        if (objectType != null) {
            valueConverter = createValueConverter(objectType);
        }
        // An OID without a loaded object type yields null rather than an exception.
        if (valueConverter == null) {
            return null;
        }
        return valueConverter.fromString(variableString);
    }

    @Override
    public final Variable parse(int snmp4jSyntax, String variableString) throws ParseException {
        ValueConverter valueConverter = new ValueConverter(ValueConverter.getSmiSyntax(snmp4jSyntax));
        return valueConverter.fromString(variableString);
    }

    /**
     * Parse a string that represents a variable value. The {@code typeObjectName} is used to
     * resolve a particular textual conventions that is not contained in the variable declaration
     * directly.
     *
     * @param instanceOID
     *    the instance or column OID (e.g. sysDescr.0)
     * @param typeObjectName
     *    a textual convention object name.
     * @param variableString
     *    the string representation of the variable value.
     * @return
     *    the parsed {@link Variable}, or {@code null} if the object or the textual convention
     *    could not be found.
     */
    public final Variable parseByTC(OID instanceOID, String typeObjectName, String variableString) {
        ValueConverter valueConverter;
        MIBObjectType objectType = mibRepository.getObjectType(new ObjectID(instanceOID.getValue()));
        if (objectType != null) {
            // The textual convention is looked up by name across all loaded modules. A name that
            // is not a textual convention yields null.
            MIBObject tc = mibRepository.getObject(typeObjectName);
            if (tc instanceof MIBTextualConvention) {
                MIBTextualConvention stc = (MIBTextualConvention) tc;
                String displayHint = stc.getDisplayHint();
                if ((displayHint == null) &&
                        ((octetStringDisplayHint != null) &&
                                !octetStringDisplayHint.getDisplayHint().isEmpty())) {
                    displayHint = octetStringDisplayHint.getDisplayHint();
                }
                valueConverter = new ValueConverter(objectType, stc.getSyntax(), displayHint);
                return valueConverter.fromString(variableString);
            }
        }
        return null;
    }


    @Override
    public final String format(int[] oid) {
        ObjectID oi = new ObjectID(oid);

        OIDFormat format = oidFormat;

        switch (format) {
            case Numbers:
                return oi.toString();
            case ObjectNameNumIndex:
                return mibRepository.getPathSuffix(oi);
            case ObjectNameAndDecodedIndex:
                return getIndexedName(oi);
            case ObjectNameAndDecodedIndex4RoundTrip:
                return getQuotedIndexedName(oi);
            case NameAndNumber:
                return mibRepository.getPath(new ObjectID(oid), true);
        }
        // Reached only for a format constant not listed in the switch.
        return oi.toString();
    }

    /**
     * Formats the row index of a table entry or columnar object.
     *
     * @param columnOID
     *    the OID of a table entry or columnar object, or {@code null}.
     * @param indexOID
     *    the instance OID suffix that represents the row index.
     * @return
     *    the formatted row index, or the numeric {@code indexOID} if {@code columnOID}
     *    is {@code null} or the index cannot be decoded.
     * @throws IllegalArgumentException
     *    if {@code columnOID} does not identify a table entry object or one of its columns.
     */
    public final String formatRowIndex(OID columnOID, OID indexOID) {
        if (columnOID == null) {
            return indexOID.toString();
        }
        ObjectID oi = new ObjectID(columnOID.getValue());
        MIBObject obj = mibRepository.getObject(oi);
        // A column is replaced by its parent entry, so both column and entry OIDs are accepted.
        if ((obj instanceof MIBObjectType) && !((MIBObjectType)obj).isTable()) {
            obj = mibRepository.getParent(obj);
        }
        String formatted;
        if ((obj instanceof MIBObjectType) && ((MIBObjectType)obj).hasIndexPart()) {
            MIBObjectType tableEntry = (MIBObjectType) obj;
            MIBIndexPart index = tableEntry.getIndexPart();
            if ((index != null) && (index.getIndexPart() != null)) {
                // An AUGMENTS entry has no index of its own. The base entry named in the clause
                // supplies the index structure and converters.
                if (index.isAugment()) {
                    obj = mibRepository.getObject(index.getIndexPart()[0]);
                    tableEntry = (MIBObjectType) obj;
                }
                IndexStruct[] struct = index.getIndexStruct(mibRepository);
                if (struct != null) {
                    try {
                        ObjectID[] ids = mibRepository.getIndexObjectIDs(new ObjectID(indexOID.getValue()), struct);
                        ValueConverter[] valueConverters = getIndexConverters(tableEntry);
                        formatted = IndexConverter.getIndexString(valueConverters, struct, ids);
                    } catch (NullPointerException ioob) {
                        // A NullPointerException while decoding falls back to the numeric index
                        // instead of failing.
                        logger.debug("Failed to format index for OID " + indexOID + ": " + ioob.getMessage());
                        formatted = indexOID.toString();
                    }
                }
                else {
                    formatted = indexOID.toString();
                }
            }
            else {
                formatted = indexOID.toString();
            }
        }
        else {
            throw new IllegalArgumentException("OID "+columnOID+" is not a table entry object");
        }
        return formatted;
    }

    @Override
    public final String formatForRoundTrip(int[] oid) {
        OIDFormat format = oidFormat;

        switch (format) {
            case Numbers:
                return SimpleOIDTextFormat.formatOID(oid);
            case ObjectNameNumIndex:
            // These formats render the index numerically: a decoded index without quoting cannot
            // be parsed back unambiguously.
            case ObjectNameAndDecodedIndex:
                return mibRepository.getPathSuffix(new ObjectID(oid));
            case ObjectNameAndDecodedIndex4RoundTrip:
                return getQuotedIndexedName(new ObjectID(oid));
            case NameAndNumber:
                return mibRepository.getPath(new ObjectID(oid), true);
        }
        return SimpleOIDTextFormat.formatOID(oid);
    }

    @Override
    public final int[] parse(String oidString) throws ParseException {
        String oidNumbers = oidString;
        String moduleName = null;
        // An empty string yields the empty OID rather than an error.
        if (oidString.isEmpty()) {
            return new int[0];
        }
        // A leading upper-case letter is taken as a module name prefix, such as "IF-MIB:ifDescr.1"
        // or "IF-MIB.ifDescr". A ':' is preferred, and the first dot separates only when there is
        // no ':'.
        if (Character.isUpperCase(oidString.charAt(0))) {
            // module name?
            int p = oidString.indexOf(':');
            if (p < 0) p = oidString.indexOf('.');
            if (p > 0) {
                moduleName = oidString.substring(0, p);
                // A module that is not yet loaded is loaded on demand, so parsing can change the
                // set of loaded modules.
                if (!isModuleLoaded(moduleName) && !loadModule(moduleName)) {
                    throw new ParseException("MIB module '"+moduleName+"' not found", 0);
                }
                oidNumbers = oidString.substring(p+1);
            }
        }
        if (oidFormat == OIDFormat.NameAndNumber) {
            // Each sub-identifier is either a number or name(number). Only the number is used and
            // the name is not checked. A bare name without parentheses fails with
            // NumberFormatException instead of ParseException.
            String[] oidParts = oidNumbers.split("\\.");
            int[] id = new int[oidParts.length];
            for (int i=0; i<oidParts.length; i++) {
                if (oidParts[i].endsWith(")")) {
                    int p = oidParts[i].indexOf('(');
                    if (p < 0) {
                        throw new ParseException(oidParts[i], i);
                    }
                    // Parsing as long and then calling intValue keeps the low 32 bits, so
                    // 4294967295 is stored as -1, which the OID treats as the unsigned value.
                    id[i] = Long.valueOf(oidParts[i].substring(p+1,oidParts[i].length()-1)).intValue();
                }
                else {
                    id[i] = Long.valueOf(oidParts[i]).intValue();
                }
            }
            return id;
        }
        else if (oidFormat == OIDFormat.ObjectNameAndDecodedIndex4RoundTrip) {
            int p = oidNumbers.indexOf('.');
            char startC = oidNumbers.charAt(0);
            // Decoded index handling applies only to "name.index" input that starts with a letter
            // or a quote character and contains a dot. Any other input goes straight to generic
            // resolution at the end of the method.
            if ((p >= 0) && ((Character.isLetter(startC) || (startC == fixedLengthQuote) ||
                    (startC == variableLengthQuote)))) {
                // The split is made at the first dot. The object name is the part before it and
                // the whole index is the part after it, so "ifDescr.1" gives "ifDescr" and "1".
                String idx = oidNumbers.substring(p+1);
                oidNumbers = oidNumbers.substring(0, p);
                MIBObject obj;
                if (moduleName != null) {
                    obj = mibRepository.getObject(moduleName, oidNumbers);
                } else {
                    obj = mibRepository.getObject(oidNumbers);
                }
                if (obj instanceof MIBObjectType) {
                    MIBObjectType mot = (MIBObjectType) obj;
                    if (mot.isColumnarObject()) {
                        MIBObject row = mibRepository.getParent(mot);
                        if (row instanceof MIBObjectType) {
                            MIBObjectType table = (MIBObjectType) row;
                            try {
                                // The instance starts as the column OID, and each decoded index
                                // element is appended to it in order.
                                OID instance = new OID(mot.getOid().asIntArray());
                                IndexStruct[] indexes = table.getIndexPart().getIndexStruct(mibRepository);
                                // Quote characters are kept so that a quoted element stays one
                                // token even if it contains dots. The quote is then recognised
                                // below as marking a string value.
                                List<String> elems = tokenizeQuotedString(idx,
                                        ""+variableLengthQuote+fixedLengthQuote,
                                        quoteEscapeCharacter, ".", true);
                                ValueConverter[] conv = IndexConverter.getIndexValueConverter(
                                        mibRepository, table);
                                int varbindIndex = 0;
                                boolean addedRemainder = false;
                                int addRemainder = 0;
                                // Decoding stops at the shortest of the token list, the converter
                                // array and the index definitions.
                                while ((conv != null) && ((varbindIndex + addRemainder < elems.size()) &&
                                        (varbindIndex < Math.min(conv.length, indexes.length)))) {
                                    // addRemainder counts the extra tokens consumed by values that
                                    // span several tokens, so varbindIndex + addRemainder is
                                    // always the next unread token.
                                    String elem = elems.get(varbindIndex + addRemainder);
                                    if ((elem.charAt(0) == variableLengthQuote) ||
                                            (elem.charAt(0) == fixedLengthQuote)) {
                                        // The surrounding quotes are stripped first. A value
                                        // starting with '#' is an encoded string whose first two
                                        // characters name the format. A leading escape character
                                        // is dropped so that a literal string can start with '#'.
                                        // Both rules apply only to values longer than two
                                        // characters.
                                        elem = elem.substring(1, elem.length() - 1);
                                        if (elem.length() > 2) {
                                            if (elem.charAt(0) == '#') {
                                                IndexConverter.StringFormat format = IndexConverter.StringFormat.getFormat(elem.substring(0, 2));
                                                if (format == null) {
                                                    throw new IllegalArgumentException("Unknown index format '" + elem.substring(0, 2) + "'");
                                                }
                                                OctetString os = OctetString.fromString(elem.substring(2), format.getDelimiter(), format.getRadix());
                                                elem = new String(os.getValue());
                                            } else if (elem.charAt(0) == quoteEscapeCharacter) {
                                                elem = elem.substring(1);
                                            }
                                        }
                                        Variable v = conv[varbindIndex].fromString(elem);
                                        if (v != null) {
                                            // With implied length, toSubIndex adds no length
                                            // sub-identifier. Otherwise the length precedes the
                                            // octets.
                                            instance.append(v.toSubIndex(indexes[varbindIndex].impliedLength));
                                        }
                                    }
                                    else if (indexes[varbindIndex].impliedLength) {
                                        for (int i=varbindIndex+addRemainder; i<elems.size(); i++) {
                                            instance.append(elems.get(i));
                                        }
                                        addedRemainder = true;
                                        break;
                                    }
                                    else if (indexes[varbindIndex].minLength == indexes[varbindIndex].maxLength) {
                                        int len = indexes[varbindIndex].minLength;
                                        for (int i=varbindIndex+addRemainder; (i<elems.size()) &&
                                                (i<varbindIndex+addRemainder+len); i++) {
                                            instance.append(elems.get(i));
                                        }
                                        addRemainder += len - 1;
                                    }
                                    else {
                                        int len = Integer.parseInt(elem);

                                        for (int i=varbindIndex+addRemainder; (i<elems.size()) &&
                                                (i<varbindIndex+addRemainder+len+1); i++) {
                                            instance.append(elems.get(i));
                                        }
                                        addRemainder += len;
                                    }
                                    varbindIndex++;
                                }
                                // Tokens beyond the defined index elements are appended
                                // generically, without an index definition.
                                if ((!addedRemainder) && (elems.size() > varbindIndex + addRemainder)) {
                                    appendIndexValues(idx, varbindIndex + addRemainder, instance);
                                }
                                return instance.getValue();
                            }
                            catch (ObjectIDFormatException ioob) {
                                // fall through to get the exception and proper error message
                            }
                        }
                        // If the parent is not an object type, or the OID cannot be built,
                        // "name.index" is put back together and resolved generically below.
                        oidNumbers += "."+idx;
                    }
                    else if (mot.isScalar()) {
                        // A scalar's instance suffix is kept as it was given and resolved
                        // generically.
                        oidNumbers += "."+idx;
                    }
                }
                else if (obj != null) {
                    // Named nodes that are not object types take their whole index through the
                    // generic conversion.
                    try {
                        OID instance = new OID(obj.getOid().asIntArray());
                        appendIndexValues(idx, 0, instance);
                        return instance.getValue();
                    }
                    catch (ObjectIDFormatException ioob) {
                        // fall through to get the exception and proper error message
                    }
                }
            }
        }
        // resolveOID maps names to numbers. An unknown name ends in a ParseException that quotes
        // the original input.
        ObjectID parsedOID = mibRepository.resolveOID(new ObjectID(oidNumbers));
        if (parsedOID != null) {
            try {
                return parsedOID.asIntArray();
            }
            catch (ObjectIDFormatException oife) {
                throw new ParseException("Could not resolve OID '"+parsedOID+"'", 0);
            }
        }
        else {
            throw new ParseException("Could not resolve OID '"+oidString+"'", 0);
        }
    }

    /**
     * Converts index tokens from position varbindIndex on without any index definition. Quoted
     * tokens become OCTET STRING sub-indexes and all other tokens become numeric sub-identifiers.
     */
    private void appendIndexValues(String idx, int varbindIndex, OID instance) {
        List<String> oidtokens = tokenizeQuotedString(idx,
                ""+fixedLengthQuote+variableLengthQuote,
                quoteEscapeCharacter, ".", true);
        String qeQuote = ""+quoteEscapeCharacter+"#";
        for (int i=varbindIndex; i<oidtokens.size(); i++) {
            String value = oidtokens.get(i);
            // Empty tokens, such as the one between two consecutive dots, are skipped.
            if (!value.isEmpty()) {
                char quote = value.charAt(0);
                if ((quote == fixedLengthQuote) || (quote == variableLengthQuote)) {
                    if (value.length() > 2) {
                        if (value.charAt(1) == '#') {
                            IndexConverter.StringFormat format = IndexConverter.StringFormat.getFormat(value.substring(1, 3));
                            if (format != null) {
                                OctetString os = OctetString.fromString(value.substring(3, value.length() - 1), format.getDelimiter(), format.getRadix());
                                // A fixed-length quote marks an implied-length string. Example:
                                // 'abc' gives 97.98.99, while "abc" gives 3.97.98.99.
                                instance.append(os.toSubIndex((quote == fixedLengthQuote)));
                            }
                            // A token with an unknown format code is dropped without any error.
                            continue;
                        } else if (value.startsWith(qeQuote, 1)) {
                            // A quote followed by the escape character and '#' is a literal string
                            // starting with '#'. The quote, the escape character and the closing
                            // quote are removed.
                            OctetString os = new OctetString(value.substring(2, value.length() - 1));
                            instance.append(os.toSubIndex((quote == fixedLengthQuote)));
                            continue;
                        }
                    }
                    OctetString os = new OctetString(value.substring(1, value.length() - 1));
                    instance.append(os.toSubIndex((quote == fixedLengthQuote)));
                } else {
                    instance.append(new OID(value));
                }
            }
        }
    }

    /**
     * Splits str at separator characters that lie outside quotes. An escape character makes the
     * next character literal and is itself removed, so a doubled escape yields one escape
     * character. Inside a quote, only the same quote character closes it. preserveQuoting keeps
     * the quote characters in the tokens. An empty string gives an empty list. Example with quote
     * '"', escape '\' and separator '.': 1."a.b".3 gives [1, "a.b", 3], or [1, a.b, 3] without
     * preserveQuoting, and a\.b gives [a.b].
     */
    public static List<String> tokenizeQuotedString(final String str,
                                                   final String quotes,
                                                   final char quoteEscapeCharacter,
                                                   final String separators,
                                                   final boolean preserveQuoting) {
        List<String> elements = new ArrayList<>();
        int currentTokenStart = 0;
        boolean previousEscape = false;
        int escapePos = -1;
        boolean inQuote = false;
        Character quoteChar = null;

        StringBuilder currentToken = new StringBuilder();
        for (int i=0; i<str.length(); i++) {
            char c = str.charAt(i);
            if (c == quoteEscapeCharacter) {
                if (previousEscape) {
                    previousEscape = false;
                    // Text up to the first escape character is copied, followed by the escaped
                    // character alone, so the escape character itself never reaches the token.
                    currentToken.append(str, currentTokenStart, escapePos);
                    currentToken.append(c);
                    currentTokenStart = i + 1;
                }
                else {
                    previousEscape = true;
                    escapePos = i;
                }
            }
            else if (previousEscape) {
                previousEscape = false;
                currentToken.append(str, currentTokenStart, escapePos);
                currentToken.append(c);
                currentTokenStart = i+1;
            }
            else {
                if (quotes.indexOf(c) >= 0) {
                    if (!inQuote) {
                        inQuote = true;
                        quoteChar = c;
                        if (!preserveQuoting) {
                            // Without preserveQuoting, the text before the quote is moved into the
                            // buffer and the quote character is skipped.
                            currentToken.append(str, currentTokenStart, i);
                            currentTokenStart = i+1;
                        }
                    }
                    else if (quoteChar == c) {
                        inQuote = false;
                        quoteChar = null;
                        if (!preserveQuoting) {
                            currentToken.append(str, currentTokenStart, i);
                            currentTokenStart = i + 1;
                        }
                    }
                }
                // escaped characters never end a token
                boolean endOfString = (i == str.length() - 1);
                if (endOfString) {
                    // The last character always closes the final token.
                    elements.add(currentToken + str.substring(currentTokenStart));
                    currentToken.setLength(0);
                }
                else if ((separators.indexOf(str.charAt(i)) >= 0) && (!inQuote)) {
                    elements.add(currentToken + str.substring(currentTokenStart, i));
                    currentTokenStart = i + 1;
                    currentToken.setLength(0);
                }
            }
        }
        return elements;
    }

    private String getIndexedName(ObjectID oid) {
        String elementName = null;
        try {
            // The OID is split into the longest known object OID and the remaining instance
            // suffix. An empty suffix, or any failure, falls back to the name plus the numeric
            // suffix.
            OrderedMapEntry se = mibRepository.getSplittedObjectID(oid);
            if ((se.getValue() != null) && (!((ObjectID) se.getValue()).isEmpty())) {
                ObjectID columnOID = (ObjectID) se.getKey();
                ObjectID index = (ObjectID) se.getValue();
                MIBObject col = mibRepository.getObject(columnOID);
                MIBObjectType entry = (MIBObjectType) mibRepository.getParent(col);
                if ((entry != null) && (entry.getIndexPart() != null) && (entry.getIndexPart().getIndexPart() != null)) {
                    MIBIndexPart index2 = entry.getIndexPart();
                    // For an AUGMENTS entry, the base entry's index is decoded.
                    if (index2.isAugment()) {
                        entry = (MIBObjectType) mibRepository.getObject(entry.getIndexPart().getIndexPart()[0]);
                    }
                    IndexStruct[] struct = entry.getIndexPart().getIndexStruct(mibRepository);
                    if (struct != null) {
                        try {
                            ObjectID[] ids = mibRepository.getIndexObjectIDs(index, struct);
                            ValueConverter[] converter = getIndexConverters(entry);
                            elementName = col.getName() + "." + IndexConverter.getIndexString(converter, struct, ids);
                        }
                        catch (NullPointerException noidx) {
                            logger.error("Error getting index string for object " + col.getName(), noidx);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any failure while decoding is logged and ends in the numeric-suffix fallback below.
            logger.error("Error getting index string for OID "+oid, ex);
        }
        if (elementName == null) {
            elementName = mibRepository.getPathSuffix(oid);
        }
        return elementName;
    }

    private String getQuotedIndexedName(ObjectID oid) {
        String elementName = null;
        try {
            OrderedMapEntry se = mibRepository.getSplittedObjectID(oid);
            if ((se.getValue() != null) && (!((ObjectID) se.getValue()).isEmpty())) {
                ObjectID columnOID = (ObjectID) se.getKey();
                ObjectID index = (ObjectID) se.getValue();
                MIBObject col = mibRepository.getObject(columnOID);
                MIBObject parent = mibRepository.getParent(col);
                // Unlike getIndexedName, the parent is checked with instanceof, so a non-table
                // parent falls back without an exception.
                if ((parent instanceof MIBObjectType) && (((MIBObjectType) parent).getIndexPart() != null) &&
                        (((MIBObjectType) parent).getIndexPart().getIndexPart() != null)) {
                    MIBObjectType entry = (MIBObjectType) parent;
                    MIBIndexPart index2 = entry.getIndexPart();
                    if (index2.isAugment()) {
                        entry = (MIBObjectType) mibRepository.getObject(index2.getIndexPart()[0]);
                    }
                    IndexStruct[] struct = entry.getIndexPart().getIndexStruct(mibRepository);
                    if (struct != null) {
                        try {
                            ObjectID[] ids = mibRepository.getIndexObjectIDs(index, struct);
                            ValueConverter[] converter = getIndexConverters(entry);

                            if ((ids != null) && (converter != null)) {
                                // Uses the configured quote characters, escape sequences and
                                // non-printable format, so parse() with the same settings can
                                // rebuild the OID.
                                elementName =
                                        col.getName() + "." +
                                                IndexConverter.getIndexString(converter,
                                                        struct,
                                                        ids,
                                                        true,
                                                        "" +fixedLengthQuote,
                                                        "" +variableLengthQuote,
                                                        fixedLengthQuoteEscape,
                                                        variableLengthQuoteEscape,
                                                        IndexConverter.StringFormat.getFormat(nonPrintableStringFormat.getRadix()));
                            }
                        } catch (NullPointerException noidx) {
                            logger.error("Error getting index string for OID: " + oid, noidx);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            logger.error("Error getting index string for OID: " + oid, ex);
        }
        if (elementName == null) {
            elementName = mibRepository.getPathSuffix(oid);
        }
        return elementName;
    }

    /**
     * Gets the formatting of OCTET STRINGs that have non-printable characters and
     * thus cannot be rendered as string.
     * @return
     *     one of the {@link NonPrintableStringFormat} enumeration values.
     */
    public final NonPrintableStringFormat getOidFormatNonPrintableStrings() {
        return nonPrintableStringFormat;
    }

    /**
     * Sets the formatting of OCTET STRINGs that have non-printable characters and
     * thus cannot be rendered as string.
     * @param nonPrintableStringFormat
     *    the string format to use.
     */
    public final void setOidFormatNonPrintableStrings(NonPrintableStringFormat nonPrintableStringFormat) {
        // Null is rejected because the radix is read whenever quoted indexes are formatted.
        if (nonPrintableStringFormat == null) throw new NullPointerException();
        this.nonPrintableStringFormat = nonPrintableStringFormat;
    }

    /**
     * Gets the (index) variables of a row instance identified by the given table and instance OID.
     * @param table
     *    the OID of a table entry.
     * @param instance
     *    the suffix OID of the row (instance OID).
     * @return
     *    the index variables contained in the instance OID, or {@code null} if the
     *    table entry or its index could not be determined.
     */
    public final Variable[] getIndexVariables(OID table, OID instance) {
        // table must be the entry OID itself; a column OID is not mapped to its entry here.
        MIBObject obj = mibRepository.getObject(new ObjectID(table.getValue()));
        if (obj instanceof MIBObjectType) {
            MIBObjectType tableEntry = (MIBObjectType) obj;
            if (tableEntry.getIndexPart() != null) {
                if (tableEntry.getIndexPart().isAugment() && tableEntry.getIndexPart().getIndexPart() != null) {
                    tableEntry = (MIBObjectType) mibRepository.getObject(tableEntry.getIndexPart().getIndexPart()[0]);
                }
                IndexStruct[] struct = tableEntry.getIndexPart().getIndexStruct(mibRepository);
                if (struct != null) {
                    ObjectID[] ids = mibRepository.getIndexObjectIDs(new ObjectID(instance.getValue()), struct);
                    return IndexConverter.getIndexVariables(struct, ids);
                }
            }
        }
        return null;
    }

    /**
     * Gets the index string from the table OID and a list of index variable bindings.
     * @param table
     *    the OID of a table entry.
     * @param indexComponents
     *    the list of index variable bindings. The {@link VariableBinding#getVariable()}
     *    is used for representing the index components.
     * @return
     *    a textual representation of the given index variables, or {@code null} if
     *    the table entry or its index could not be determined.
     */
    public final String getIndexStringFromVariables(OID table, List<VariableBinding> indexComponents) {
        MIBObject obj = mibRepository.getObject(new ObjectID(table.getValue()));
        if (obj instanceof MIBObjectType) {
            MIBObjectType tableEntry = (MIBObjectType) obj;
            MIBIndexPart index = tableEntry.getIndexPart();
            if ((index != null) && (index.getIndexPart() != null)) {
                if (index.isAugment()) {
                    tableEntry = (MIBObjectType) mibRepository.getObject(index.getIndexPart()[0]);
                }
                // Only the variables are used, in list order; the OIDs of the bindings are
                // ignored.
                Variable[] indexIds = new Variable[indexComponents.size()];
                int i = 0;
                for (VariableBinding vb : indexComponents) {
                    indexIds[i++] = vb.getVariable();
                }
                return IndexConverter.getIndexValueString(mibRepository, tableEntry,
                        indexIds , true, ""+fixedLengthQuote, ""+variableLengthQuote,
                        fixedLengthQuoteEscape, variableLengthQuoteEscape,
                        IndexConverter.StringFormat.getFormat(nonPrintableStringFormat.getRadix()));
            }
        }
        return null;
    }

    /**
     * Finds a {@link SmiObject} identified by an object ID of an object defined
     * by any loaded MIB module. The object identifiers are resolved through the
     * {@code MIBRepository}.
     *
     * @param objectID
     *         an {@link OID} that identifies the object.
     * @return
     *    the {@link SmiObject} if found in any loaded MIB module.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final SmiObject findSmiObject(OID objectID) {
        if (!fullLicense) {
            throw new UnsupportedOperationException();
        }
        SmiObject result = null;
        MIBObject obj = mibRepository.getObject(new ObjectID(objectID.getValue()));
        if (obj != null) {
            result = wrapObject(obj, objectID);
        }
        return result;
    }

    /**
     * Gets the table entry object of a columnar OID.
     * @param columnarOID
     *    an OID identifying any column object or the column OID itself.
     * @return
     *    the {@link SmiObjectType} that represents the table entry identified
     *    by any of the objects contained in the table, if the given {@code columnarOID}
     *    is valid.
     */
    public final SmiObjectType getTableEntry(OID columnarOID) {
        if ((columnarOID != null) && (columnarOID.size() >= 2)) {
            OID baseOID = columnarOID;
            // An OID not ending in 1 gets 1 appended, so a table OID such as 1.3.6.1.2.1.2.2 is
            // looked up as its entry 1.3.6.1.2.1.2.2.1. Without a full license, findSmiObject
            // throws.
            if (columnarOID.last() != 1) {
                baseOID = new OID(columnarOID.getValue(), 1);
            }
            SmiObject obj = findSmiObject(baseOID);
            if ((obj instanceof SmiObjectType) && ((SmiObjectType)obj).isTableEntry()) {
                return (SmiObjectType) obj;
            }
        }
        return null;
    }

    /**
     * Finds a {@link SmiObjectType} identified by an object ID of an instance
     * defined by any loaded MIB module. The object identifiers are resolved through the
     * {@code MIBRepository}.
     *
     * @param instanceID
     *         an {@link OID} that identifies the instance (including an index,
     *         if necessary).
     * @return
     *    the base {@link SmiObjectType} if found in any loaded MIB module.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final SmiObjectType findSmiObjectType(OID instanceID) {
        if (!fullLicense) {
            throw new UnsupportedOperationException();
        }
        MIBObjectType obj = mibRepository.getObjectType(new ObjectID(instanceID.getValue()));
        if (obj != null) {
            try {
                // The object type is wrapped with its own OID, without the instance suffix of
                // instanceID.
                return (SmiObjectType) wrapObject(obj, new OID(obj.getOid().asIntArray()));
            }
            catch (ObjectIDFormatException ofix) {
                return null;
            }
        }
        return null;
    }

    /**
     * Finds the first {@link SmiObject} of the repository if any.
     *
     * @return
     *    the first {@link SmiObject} registered in this {@code SmiManager}'s repository.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final SmiObject findRootSmiObject() {
        if (!fullLicense) {
            throw new UnsupportedOperationException();
        }
        // The empty OID precedes every OID, so the next object is the first one in OID order.
        MIBObject obj = mibRepository.getNextObject(new ObjectID());
        if (obj != null) {
            return wrapObject(obj, new OID(obj.getPrintableOid()));
        }
        return null;
    }

    /**
     * Finds the first {@link SmiObject} of a module identified by its name.
     * @param moduleName
     *        a {@link String} that identifies the module.
     * @return
     *    the first {@link SmiObject} registered with the given {@code moduleName}.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final SmiObject findRootSmiObject(String moduleName) {
        if (!fullLicense) {
            throw new UnsupportedOperationException();
        }
        MIBObject module = mibRepository.getModule(moduleName);
        if (module != null) {
            Integer id = module.getModuleID();
            ObjectID lastId = new ObjectID();
            MIBObject obj;
            // The whole repository is walked in OID order until an object of the module appears,
            // so the cost grows with the number of loaded objects.
            do {
                obj = mibRepository.getNextObject(lastId);
                if ((obj != null) && (obj.getOid() != null)) {
                    lastId = obj.getOid();
                }
            } while ((obj != null) && (!id.equals(obj.getModuleID())));
            if (obj != null) {
                return wrapObject(obj, new OID(obj.getPrintableOid()));
            }
            return null;
        }
        return null;
    }

    /**
     * Finds a {@link SmiModule} registered with the specified {@code moduleName}.
     *
     * @param moduleName
     *        a {@link String} that identifies the module.
     * @return
     *    the module with the given {@code moduleName} or {@code null} if there is
     *    no such module registered with this SMI manager.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final SmiModule findSmiModule(String moduleName) {
        if (!fullLicense) {
            throw new UnsupportedOperationException();
        }
        MIBModule module = mibRepository.getModule(moduleName);
        if (module != null) {
            return new ModuleImpl(module, new OID(module.getPrintableOid()));
        }
        return null;
    }

    /**
     * Finds all (loaded) modules that define an object at {@code objectOID}.
     * @param objectOID
     *         an SMI OID that identifies a {@link SmiObject}.
     * @return
     *    a list of all loaded modules that define an object for the given {@code objectOID},
     *    or {@code null} if there is no such object.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final List<SmiModule> findSmiModules(OID objectOID) {
        if (!fullLicense) {
            throw new UnsupportedOperationException();
        }
        MIBObject[] objects = mibRepository.getObjectsByOid(new ObjectID(objectOID.getValue()));
        if ((objects != null) && (objects.length > 0)) {
            Set<SmiModule> modules = new HashSet<>(objects.length);
            for (MIBObject obj : objects) {
                MIBModule mod = mibRepository.getModule(obj.getModuleID());
                if (mod != null) {
                    modules.add(new ModuleImpl(mod, new OID(mod.getPrintableOid())));
                    System.out.println("smiModule="+mod.getModuleID()+"="+mod.getOid()+
                        "|"+obj.getOid()+"="+obj.getName());
                }
            }
            List<SmiModule> smiModules = new ArrayList<>(modules);
            return smiModules;
        }
        return null;
    }

    /**
     * Finds a {@link SmiObject} identified by an object name of an object in
     * a particular MIB module.
     *
     * @param moduleName
     *         an {@link String} that identifies the module that contains the object.
     * @param objectName
     *         an {@link String} that identifies the object in the module.
     * @return
     *    the {@link SmiObject} if found in the given MIB module.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final SmiObject findSmiObject(String moduleName, String objectName) {
        if (!fullLicense) throw new UnsupportedOperationException();
        MIBObject obj = mibRepository.getObject(moduleName, objectName);
        if (obj != null) {
            return wrapObject(obj, (obj.getOid() != null) ? new OID(obj.getPrintableOid()): null);
        }
        return null;
    }

    /**
     * Finds a {@link SmiObject} identified by an object name of an object in
     * a particular MIB module.
     *
     * @param startModuleName
     *         an {@link String} that identifies the module to start the search with.
     * @param objectName
     *         an {@link String} that identifies the object in the module.
     * @param searchImportedModules
     *      if {@code true} the modules from which the object is imported are searched
     *      recursively, until the object could be located.
     * @return
     *    the {@link SmiObject} if found in the given MIB {@code moduleName} or in any (recursively)
     *    imported modules.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final SmiObject findSmiObject(String startModuleName, String objectName, boolean searchImportedModules) {
        if (!fullLicense) throw new UnsupportedOperationException();
        MIBObject obj;
        boolean searchNextModule;
        String moduleName = startModuleName;
        do {
            searchNextModule = false;
            obj = mibRepository.getObject(moduleName, objectName);
            if ((obj != null) || !searchImportedModules) {
                break;
            }
            // The search follows the import chain one module at a time. It ends when a module is
            // not loaded or the name is not imported there.
            MIBModule module = mibRepository.getModule(moduleName);
            if (module != null) {
                String importedFrom = module.getImportSource(objectName);
                if (importedFrom != null) {
                    searchNextModule = true;
                    moduleName = importedFrom;
                }
            }
        } while (searchNextModule);
        if (obj != null) {
            return wrapObject(obj, (obj.getOid() != null) ? new OID(obj.getPrintableOid()): null);
        }
        return null;
    }

    /**
     * Finds all {@link SmiObject} instances that pass the given filter within a specified module
     * (or any module, if {@code moduleName} is {@code null}).
     *
     * @param <S>
     *         the SmiObject implementation type that the returned list contains.
     * @param moduleName
     *         the name of a module to search for object instances or {@code null} to
     *         search all modules.
     * @param filter
     *         a filter to apply to the objects to find.
     * @return
     *    a list containing the {@link SmiObject} instances passing the filter, or
     *    {@code null} if the specified module is not loaded.
     * @throws UnsupportedOperationException
     *    this feature is part of the licensed full version of
     *    {@code com.talvador.smi.SmiManager}.
     */
    public final <S extends SmiObject> List<S> findSmiObject(String moduleName, SmiObjectFilter<S> filter) {
        if (!fullLicense) throw new UnsupportedOperationException();
        List<S> objects = new ArrayList<>();
        Iterator<MIBObject> modObjects = mibRepository.objects();
        if (moduleName != null) {
            MIBModule module = mibRepository.getModule(moduleName);
            // An unloaded module yields null, not an empty list. A null moduleName searches all
            // loaded objects.
            if (module == null) {
                return null;
            }
            modObjects = module.objects();
        }
        while (modObjects.hasNext()) {
            MIBObject obj = modObjects.next();
            SmiType smiType;
            if (obj instanceof MIBObjectType) {
                smiType = getObjectSmiType((MIBObjectType) obj);
            }
            else {
                smiType = SmiType.fromJasmiType(obj.getType());
            }
            // The filter is asked twice: first by type, so an object is wrapped only when its type
            // passes, and then on the wrapped object.
            if (filter.passesFilter(smiType)) {
                SmiObjectImpl smiObject = wrapObject(obj,
                        (obj.getOid() != null) ? new OID(obj.getPrintableOid()) : null);
                if (((SmiObjectFilter) filter).passesFilter((SmiObject) smiObject)) {
                    objects.add((S)smiObject);
                }
            }
        }
        return objects;
    }

    /**
     * Determines whether errors while parsing resolved OIDs or enumeration values
     * should include the reason for the error or not.
     * @param include
     *         if {@code true} additional information about why the error occurred
     *         is forwarded additionally to the {@link SmiParseException} and included
     *         into the error text.
     */
    public final void setIncludeUnknownErrorsCause(boolean include) {
        // This is a static setting, so it affects every SmiManager in the JVM.
        DefaultRepositoryManager.setForwardUnknownErrors(include);
    }

    /**
     * Determines whether the unknown parse errors should include additional information
     * about why the error occurred.
     * @return
     *    {@code true} if additional information about why the error occurred
     *    is forwarded additionally to the {@link SmiParseException} and included
     *    into the error text.
     */
    public final boolean isIncludeUnknownErrorsCause() {
        return DefaultRepositoryManager.isForwardUnknownErrors();
    }

    /**
     * Sets the resource bundle class name to be used for generating error messages (e.g.
     * during ASN.1 parsing).
     * @param className
     *    a fully qualified resource bundle class name. e.g. "com.mycompany.util.ErrorResourceBundle"
     */
    public final void setSmiErrorTextResourceBundle(String className) {
        // This is a static setting, so it affects every SmiManager in the JVM.
        DefaultRepositoryManager.setResourceClassName(className);
    }

    /**
     * Sets the {@code com.taldatec.smi.storeMIBFileName} system property that controls
     * whether MIB source file names are stored in the repository for each object.
     * @param store
     *     if {@code true} the source file name is added to each persisted MIB object.
     */
    public final void setStoreFilenamesInRepository(boolean store) {
        // A system property applies to every instance in the JVM.
        System.setProperty("com.taldatec.smi.storeMIBFileName",
                Boolean.toString(store));
    }

    /**
     * Determines whether file names are written to the compiled MIB objects of the repository
     * or not, based on the {@code com.taldatec.smi.storeMIBFileName} system property.
     * @return {@code true} if file names are written to the compiled objects.
     */
    public final boolean isStoreFilenamesInRepository() {
        return Boolean.getBoolean("com.taldatec.smi.storeMIBFileName");
    }

    /**
     * Formats a polymorphic columnar object.
     *
     * @param oid         the OID of the polymorphic variable.
     * @param variable    the variable to format.
     * @param columnData a list of all columns (variable bindings) belonging to the current row
     * @param defaultFormatter the formatter to use if the variable is not polymorphic.
     * @return the formatted variable.
     */
    @Override
    public final String formatVariable(OID oid, Variable variable, List<? extends VariableBinding> columnData, VariableTextFormat defaultFormatter) {
        OID longestMatch = null;
        PolymorphicColumnType polymorphicColumnType = null;
        for (Map.Entry<OID, PolymorphicColumnType> match : polymorphicTypeMappings.entrySet()) {
            OID baseOID = match.getKey();
            if (oid.startsWith(baseOID) &&
                    (longestMatch==null || (baseOID.size() > longestMatch.size()))) {
                longestMatch = baseOID;
                polymorphicColumnType = match.getValue();
            }
        }
        // Without a mapping or row data, the variable is formatted as a plain value without its
        // OID.
        if (polymorphicColumnType == null || columnData == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No columnType found or no row data given, using fallback formatter");
            }
            return defaultFormatter.format(oid, variable, false);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Matched columnType: "+polymorphicColumnType.typeColumnOID()+" with longestMatch="+longestMatch);
        }
        OID typeColumnBaseOID = polymorphicColumnType.typeColumnOID();
        Variable typeValue = null;
        // The first binding of the row under the type column supplies the selector value.
        for (VariableBinding vb : columnData) {
            if (vb.getOid().startsWith(typeColumnBaseOID)) {
                typeValue = vb.getVariable();
                break;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Type selector value resolved: "+typeValue+" for typeColumnBase="+typeColumnBaseOID);
        }
        if (typeValue == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No typeValue found, using fallback formatter");
            }
            return defaultFormatter.format(oid, variable, false);
        }
        // The selector value is the map key, so the type column's value must equal a key in both
        // class and value.
        SmiSyntax smiSyntax = polymorphicColumnType.variableColumnOIDToSyntaxMap().get(typeValue);
        if (logger.isDebugEnabled()) {
            logger.debug("SmiSyntax resolved: "+(smiSyntax != null ? smiSyntax.getSyntaxClause() : "null")+
                    " for typeValue="+typeValue+" with resolved DISPLAY-HINT "+
                    (smiSyntax != null ? smiSyntax.getResolvedDisplayHint():null));
        }
        if (smiSyntax == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No smiSyntax found, using fallback formatter");
            }
            return defaultFormatter.format(oid, variable, false);
        }
        SmiSyntax baseSyntax = smiSyntax.getResolvedSyntax();
        if (baseSyntax == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No resolvedSyntax found, using fallback formatter");
            }
            return defaultFormatter.format(oid, variable, false);
        }
        ValueConverter valueConverter;
        MIBObjectType objectType = mibRepository.getObjectType(new ObjectID(oid.getValue()));
        if (objectType != null) {
            // The display hint of the selected syntax applies only when the OID resolves to a
            // loaded object type. Otherwise, the variable's own class decides the format.
            valueConverter = new ValueConverter(objectType, new MIBSyntax(baseSyntax), smiSyntax.getResolvedDisplayHint());
            if (logger.isDebugEnabled()) {
                logger.debug("Using fully defined value converter: "+valueConverter);
            }
        } else {
            valueConverter = new ValueConverter(variable.getClass());
            if (logger.isDebugEnabled()) {
                logger.debug("Using value converter derived from syntax: "+valueConverter);
            }
        }
        StringBuilder sb = new StringBuilder();
        Object nativeValue = valueConverter.toNative(variable, true);
        if (nativeValue != null) {
            sb.append(nativeValue);
        }
        else {
            sb.append(variable.toString());
        }
        String result = sb.toString();
        if (logger.isDebugEnabled()) {
            logger.debug("formatVariable returning: "+result);
        }
        return result;
    }

    /**
     * Adds a mapping of a type column OID to a {@link PolymorphicColumnType} definition describing
     * the polymorphic variable values in the corresponding variable columns.
     * @param typeColumnOID
     *    the base OID used to match polymorphic variable OIDs.
     * @param mapping
     *    the mapping descriptor that describes the polymorphic types.
     * @return
     *    the previously mapped {@link PolymorphicColumnType} descriptor or {@code null} if
     *    there was none for {@code typeColumnOID}.
     */
    @Override
    public final PolymorphicColumnType addPolymorphicVariableTypeMapping(OID typeColumnOID, PolymorphicColumnType mapping) {
        return polymorphicTypeMappings.put(typeColumnOID, mapping);
    }

    /**
     * Removes the mapping of the given {@code variableColumnOID} base OID to a
     * {@link PolymorphicColumnType} definition.
     * @param variableColumnOID
     *    the base OID of the mapping to remove.
     * @return
     *    the previously mapped and now removed {@link PolymorphicColumnType} descriptor or
     *    {@code null} if there was none.
     */
    @Override
    public final PolymorphicColumnType removePolymorphicVariableTypeMapping(OID variableColumnOID) {
        return polymorphicTypeMappings.remove(variableColumnOID);
    }

    // Returns null without a full license
    private SmiObjectImpl wrapObject(MIBObject obj, OID oid) {
        if (fullLicense) {
            if (obj instanceof MIBObjectType) {
                return new ObjectTypeImpl((MIBObjectType) obj, oid);
            }
            else if (obj instanceof MIBTextualConvention) {
                return new TextualConventionImpl((MIBTextualConvention) obj);
            }
            else if (obj instanceof MIBGroup) {
                return new GroupImpl((MIBGroup) obj, oid);
            }
            else if (obj instanceof MIBModule) {
                return new ModuleImpl((MIBModule) obj, oid);
            }
            else if (obj instanceof MIBNotifyType) {
                return new NotificationImpl((MIBNotifyType) obj, oid);
            }
            else if (obj instanceof MIBCompliance) {
                return new ComplianceImpl((MIBCompliance) obj, oid);
            }
            else if (obj instanceof MIBAgentCaps) {
                return new AgentCapsImpl((MIBAgentCaps) obj, oid);
            }
            else {
                return new SmiObjectImpl(obj, oid);
            }
        }
        return null;
    }

    private ValueConverter[] getIndexConverters(MIBObjectType objectType) {
        // isTable is true for table entries, as in getObjectSmiType, so only entries get
        // converters.
        if (!objectType.isTable()) {
            return null;
        }
        // The arguments select the index columns, as in getIndexObjects, so the converters are
        // positional to the index.
        List<MIBObjectType> cols = mibRepository.getColumnarObjectsOfTable(objectType, true, false);
        if (cols == null) {
            return null;
        }
        // Converters are cached on the MIB object's userObject. Unlike createValueConverter, they
        // ignore the default octet string format, and later changes of that setting do not affect
        // them.
        if (objectType.userObject instanceof ValueConverter[])
        {
            return (ValueConverter[]) objectType.userObject;
        }
        ValueConverter[] converters = new ValueConverter[cols.size()];
        for (int i = 0; i < converters.length; i++) {
            MIBObjectType col = cols.get(i);
            MIBTextualConvention tc = mibRepository.getEffectiveSyntax(col.getSyntax());
            converters[i] = new ValueConverter(col, tc.getSyntax(), tc.getDisplayHint());
        }
        objectType.userObject = converters;
        return converters;
    }

    // Internal class for repository support by user
    private final class RepositoryListener implements ExtRepsitoryListener {

        @Override
        public final void writeModule(RepositoryEvent event) {
            // apply the same license check as for read modules
            afterReadModule(event);
            RepositoryIO repIO = new RepositoryIO(this, event.getModuleName());
            // With a driver, the driver supplies the output stream and default handling is
            // switched off. Without one, the repository manager's default handling applies.
            if (repositoryDriver != null) {
                repositoryDriver.writeModule(repIO);
                event.setUseDefaults(false);
                event.setOutputStream(repIO.getOutputStream());
            }
            else {
                event.setUseDefaults(true);
            }
        }

        @Override
        public final void readModule(RepositoryEvent event) {
            RepositoryIO repIO = new RepositoryIO(this, event.getModuleName());
            if (repositoryDriver != null) {
                // With a driver, the driver supplies the input stream that the repository manager
                // reads instead of its default source.
                repositoryDriver.readModule(repIO);
                event.setInputStream(repIO.getInputStream());
                event.setUseDefaults(false);
            }
            else {
                event.setUseDefaults(true);
            }
        }

        @Override
        public final void deleteModule(RepositoryEvent event) {
            RepositoryIO repIO = new RepositoryIO(this, event.getModuleName());
            if (repositoryDriver != null) {
                repositoryDriver.deleteModule(repIO);
                // The driver reports whether the module was actually deleted.
                event.setModuleDeleted(repIO.isModuleDeleted());
                event.setUseDefaults(false);
            }
            else {
                event.setUseDefaults(true);
            }
        }

        @Override
        public final String[] listModuleNames() {
            if (repositoryDriver != null) {
                return repositoryDriver.listModuleNames();
            }
            try {
                return repositoryManager.getModuleNamesFromDirectory();
            }
            catch (IOException iox) {
                logger.error("Unable to read MIB repository: " + iox.getMessage(), iox);
            }
            // Null is returned when the directory cannot be read.
            return null;
        }

        @Override
        public final void afterReadModule(RepositoryEvent event) {
            // Without a license key, modules whose OID starts with the 1.3.6.1.4 prefix are
            // rejected. The exception is thrown to the repository manager.
            if (!licensed &&
                    event.getModule().getPrintableOid().startsWith("1.3.6.1.4")) {
                throw new RuntimeException("Please purchase the full SNMP4J-SMI version to use enterprise specific MIB modules");
            }
        }
    }

    /**
     * Buffers the content of a MIB input stream or ZIP entry, so that it can be read more than once.
     */
    private static final class BufferedMibStream extends NamedInputStream {
        private byte[] content;
        private String archiveName;

        private static List<BufferedMibStream> readEntries(NamedInputStream stream)  throws IOException {
            if (stream.getZipFormat() == ZipFormat.ZIP) {
                List<BufferedMibStream> result = new ArrayList<>();
                // Each entry is read until ZipInputStream signals its end, which gives one buffer
                // per entry, named by the entry path and keeping the archive name for the results.
                ZipInputStream zip = new ZipInputStream(stream.getInputStream());
                ZipEntry entry;
                while ( (entry = zip.getNextEntry()) != null) {
                    result.add(new BufferedMibStream(readStream(zip), entry.getName(), stream.getName()));
                }
                return result;
            }
            // A plain stream keeps its own name and has no archive name.
            return Collections.singletonList(new BufferedMibStream(readStream(stream.getInputStream()), stream.getName(), null));
        }

        private BufferedMibStream(byte[] content, String zipEntryName, String archiveName) {
            // The superclass gets no stream. openStream serves the buffered bytes, so the content
            // can be read any number of times.
            super(null, zipEntryName, ZipFormat.none);
            this.content = content;
            this.archiveName = archiveName;
        }

        private static byte[] readStream(InputStream in) throws IOException {
            // The wrapper is not closed, because closing it would close the underlying stream, and
            // for a ZIP archive would close it before the next entry.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int bytesRead;
            while ((bytesRead = bufferedInputStream.read(buf, 0, buf.length))
                    != -1) {
                outputStream.write(buf, 0, bytesRead);
            }
            outputStream.flush();
            return outputStream.toByteArray();
        }

        public final InputStream openStream() throws IOException {
            if (content == null) {
                content = readStream(getInputStream());
            }
            // Each call returns a fresh stream positioned at the first byte.
            return new ByteArrayInputStream(content);
        }
    }

    // maps the parser's SMI syntax code to the SNMP4J (BER) syntax value
    private static int smiSyntaxCode(int mibSyntax) {
            // The results are BER tags: 2 INTEGER, 4 OCTET STRING, 6 OBJECT IDENTIFIER, 64
            // IpAddress, 65 Counter32, 66 Gauge32, 67 TimeTicks, 68 Opaque and 70 Counter64. Any
            // unlisted code yields 5 (NULL).
            switch (mibSyntax) {
                case 0:
                case 8:
                    return 2;

                case 1:
                    return 4;

                case 2:
                    return 6;

                case 3:
                case 5:
                    return 65;

                case 4:
                case 7:
                case 13:
                    return 66;

                case 6:
                    return 70;

                case 9:
                case 15:
                    return 64;

                case 10:
                    return 68;

                case 11:
                    return 67;

                case 12:
                    return 4;

                default:
                    return 5;
            }
    }

    /**
     * The <code>SmiObjectImpl</code> implements the basic elements of
     * the SmiObject interface.
     */
    private class SmiObjectImpl implements SmiObject {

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
            return this.oid;
        }

        @Override
        public int getSmiSyntax() {
            // Computed once. All non object types, and objects without a syntax, report 0.
            if ((cachedSmiSyntax == null) && (mibObject instanceof MIBObjectType)) {
                MIBObjectType mit = (MIBObjectType) mibObject;
                if (mit.getSyntax() != null) {
                    MIBTextualConvention tc =
                            mibRepository.getEffectiveSyntax(mit.getSyntax());
                    cachedSmiSyntax = SmiManager.smiSyntaxCode(SMI.smiSyntax(tc.getSyntax().getSyntax()));
                }
            }
            if (cachedSmiSyntax == null) {
                return 0;
            }
            return cachedSmiSyntax;
        }

        @Override
        public SmiSyntax getSyntax() {
            // Only subclasses provide a syntax.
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
            List<MIBObject> subTree = mibRepository.getChildren(mibObject);
            List<SmiObject> tree = new ArrayList<>();
            for (MIBObject obj : subTree) {
                tree.add(wrapObject(obj, new OID(obj.getOid().toString())));
            }
            return Collections.unmodifiableList(tree);
        }

        @Override
        public SmiObject getParent() {
            ObjectID id = mibObject.getOid();
            MIBObject parent = mibRepository.getNextParent(id);
            if (parent != null) {
                return wrapObject(parent, new OID(parent.getPrintableOid()));
            }
            return null;
        }

        @Override
        public String getReference() {
            return mibObject.getReference();
        }

        @Override
        public SmiStatus getStatus() {
            return SmiStatus.valueOf(mibObject.getStatus());
        }

        @Override
        public String[] getAsn1Comments() {
            return new String[] { mibObject.getComment(), mibObject.getInlineComment() };
        }

        @Override
        public String toString() {
            return mibObject.toSMI(1, 2, mibRepository, "\n");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Equality requires the exact same class, so an ObjectTypeImpl never equals an
            // IndexedColumnImpl wrapping the same MIB object.
            if ((o == null) || (getClass() != o.getClass())) return false;
            SmiObjectImpl that = (SmiObjectImpl) o;
            return Objects.equals(mibObject, that.mibObject);
        }

        @Override
        public int hashCode() {
            return (mibObject != null) ? mibObject.hashCode() : 0;
        }

        @Override
        public int compareTo(Object o) {
            SmiObject other = (SmiObject) o;
            if (other == null) {
                throw new IllegalArgumentException("Cannot compare to a null object.");
            }
            OID otherOID = other.getOID();
            // An object without an OID sorts before any object that has one.
            if (oid == null) {
                if (otherOID != null) {
                    return -1;
                } else {
                    return 0;
                }
            }
            if (otherOID == null) {
                return 1;
            }
            int d = oid.compareTo(otherOID);
            // Equal OIDs are ordered by syntax code, then by the MIB objects, or by name for other
            // SmiObject implementations.
            if (d == 0) {
                if (getSmiSyntax() == other.getSmiSyntax()) {
                    if (other instanceof SmiObjectImpl) {
                        return mibObject.compareTo(((SmiObjectImpl)other).mibObject);
                    }
                    else {
                        return this.getObjectName().compareTo(other.getObjectName());
                    }
                }
                else {
                    return Integer.compare(getSmiSyntax(), other.getSmiSyntax());
                }
            }
            return d;
        }

        protected MIBObject mibObject;
        private final OID oid;
        private Integer cachedSmiSyntax;
    }


    /**
     * The {@code TextualConventionImpl} implements the {@link SmiTextualConvention} interface.
     */
    private final class TextualConventionImpl extends SmiObjectImpl implements SmiTextualConvention, SmiValueType {

        private SmiSyntaxImpl syntaxImpl;

        private TextualConventionImpl(MIBTextualConvention mibTextualConvention) {
            // Textual conventions are wrapped without an OID, so getOID returns null and they sort
            // first.
            super(mibTextualConvention, null);
        }

        @Override
        public final SmiSyntax getSyntax() {
            if ((syntaxImpl == null) && (((MIBTextualConvention)mibObject).getSyntax() != null)) {
                MIBSyntax mibSyntax = ((MIBTextualConvention)mibObject).getSyntax();
                String name = mibSyntax.getSyntax();
                SmiSyntaxType type = SmiManager.getSyntaxType(mibSyntax);
                int smiSyntax = getSmiSyntax();
                syntaxImpl = new SmiSyntaxImpl(name, type, smiSyntax,
                        getSyntaxElements(mibSyntax));
            }
            return syntaxImpl;
        }

        @Override
        public final String getDisplayHint() {
            return MIBObject.getUnquotedString(((MIBTextualConvention)mibObject).getDisplayHint());
        }

        @Override
        public final List<SmiObject> getChildren() {
            return null;
        }

        @Override
        public final SmiObject getParent() {
            return null;
        }
    }


    /**
     * The {@code NotificationImpl} class encapsulates a notification/trap definition.
     */
    private final class NotificationImpl extends SmiObjectImpl implements SmiNotificationType {

        private List<SmiObjectType> objectsCache;

        private NotificationImpl(MIBNotifyType mibNotification, OID oid) {
            super(mibNotification, oid);
        }

        @Override
        public final synchronized List<SmiObjectType> getObjects() {
            // Variable names are resolved in the notification's own module. Names that do not
            // resolve to an object type are left out, so the list can be shorter than
            // getObjectNames.
            if (objectsCache == null) {
                Integer moduleID = mibObject.getModuleID();
                MIBModule module = mibRepository.getModule(moduleID);
                if ((module != null) && (((MIBNotifyType)mibObject).getVariables() != null)) {
                    objectsCache = new ArrayList<>(((MIBNotifyType)mibObject).getVariables().length);
                    for (String variable : ((MIBNotifyType)mibObject).getVariables()) {
                        SmiObject object = SmiManager.this.findSmiObject(module.getModuleName(), variable);
                        if (object instanceof SmiObjectType) {
                            objectsCache.add((SmiObjectType)object);
                        }
                    }
                }
                else {
                    objectsCache = new ArrayList<>(0);
                }
            }
            return objectsCache;
        }

        @Override
        public final List<String> getObjectNames() {
            if (((MIBNotifyType)mibObject).hasVariables()) {
                return Arrays.asList(((MIBNotifyType)mibObject).getVariables());
            }
            else {
                return Collections.emptyList();
            }
        }
    }


    /**
     * The {@code ObjectTypeImpl} class encapsulates a MIB object definition.
     */
    private class ObjectTypeImpl extends SmiObjectImpl implements SmiObjectType {

        private ObjectTypeImpl(MIBObjectType mibObjectType, OID oid) {
            super(mibObjectType, oid);
        }

        @Override
        public MaxAccess getMaxAccess() {
            return MaxAccess.fromSmiValue(((MIBObjectType)mibObject).getAccess());
        }

        @Override
        public String getUnits() {
            return MIBObject.getUnquotedString(((MIBObjectType)mibObject).getUnits());
        }

        @Override
        public int getMaxValueLength() {
            MIBObjectType mit = (MIBObjectType) mibObject;
            if (mit.getSyntax() != null) {
                MIBTextualConvention tc =
                        mibRepository.getEffectiveSyntax(mit.getSyntax());
                MIBSyntax is = tc.getSyntax();
                if (is.getSyntax().equals("INTEGER") || is.getSyntax().equals("Integer32") ||
                        is.getSyntax().equals("Counter") || is.getSyntax().equals("Counter32") ||
                        is.getSyntax().equals("Counter64") || is.getSyntax().equals("UInteger32") ||
                        is.getSyntax().equals("Unsigned32") || is.getSyntax().equals("Gauge") ||
                        is.getSyntax().equals("Gauge32") || is.getSyntax().equals("TimeTicks") ||
                        is.getSyntax().equals("TimeStamp")) {
                    // With enumerations and the MIB format, values are rendered as labels, so the
                    // longest label length is returned.
                    if ((is.hasEnums()) && (OctetStringDefaultFormat.MIB == SmiManager.this.getOctetStringDisplayHint())) {
                        return is.getMaxEnumLabelLength();
                    }
                    // The maximum defaults to 4294967295 (2^32-1) unless ranges give another.
                    long maxValue = (long) (Math.pow(2d, 32d) - 1);
                    if (is.hasRanges()) {
                        maxValue = is.getMaxOfRanges();
                    }
                    if (tc.hasDisplayHint()) {
                        String str = ValueConverter.formatLong(maxValue, MIBObject.getUnquotedString(tc.getDisplayHint()));
                        if (str == null) {
                            // If the hint cannot format the number, its decimal digit count is
                            // used; 4294967295 has 10 digits.
                            return (int) Math.log10(maxValue)+1;
                        }
                        return str.length();
                    }
                    else {
                        // Without a hint, the length of the formatted maximum value is measured.
                        Variable maxVar = AbstractVariable.createFromSyntax(getSmiSyntax());
                        if (maxVar instanceof AssignableFromInteger) {
                            ((AssignableFromInteger)maxVar).setValue((int) maxValue);
                        }
                        else if (maxVar instanceof AssignableFromLong) {
                            ((AssignableFromLong)maxVar).setValue(maxValue);
                        }
                        return SmiManager.this.format(getOID(), maxVar, false).length();
                    }
                }
                else if (is.getSyntax().equals("IpAddress")) {
                    return 15;
                }
                else if (is.getSyntax().equals("NetworkAddress")) {
                    return 15;
                }
                else if (is.getSyntax().startsWith("OBJECT IDENTIFIER")) {
                    switch (getOidFormat()) {
                        case ObjectNameNumIndex:
                            return 74;
                    }
                    return 1279;
                }
                else if (is.getSyntax().startsWith("OCTET") || is.getSyntax().startsWith("BITS") ||
                        is.getSyntax().startsWith("Opaque")) {
                    // OCTET STRING, BITS and Opaque default to 32767 unless a size range is given,
                    // in which case its maximum is the length itself.
                    long maxValue = 32767;
                    if (is.hasRanges()) {
                        maxValue = is.getMaxOfRanges();
                    }
                    return (int) maxValue;
                }
            }
            // -1 for objects without a syntax or with any other base syntax.
            return -1;
        }

        @Override
        public int getMinValueLength() {
            MIBObjectType mit = (MIBObjectType) mibObject;
            if (mit.getSyntax() != null) {
                MIBTextualConvention tc =
                        mibRepository.getEffectiveSyntax(mit.getSyntax());
                MIBSyntax is = tc.getSyntax();
                if (is.getSyntax().equals("INTEGER") || is.getSyntax().equals("Integer32") ||
                        is.getSyntax().equals("Counter") || is.getSyntax().equals("Counter32") ||
                        is.getSyntax().equals("Counter64") || is.getSyntax().equals("UInteger32") ||
                        is.getSyntax().equals("Unsigned32") || is.getSyntax().equals("Gauge") ||
                        is.getSyntax().equals("Gauge32") || is.getSyntax().equals("TimeTicks") ||
                        is.getSyntax().equals("TimeStamp")) {
                    if ((is.hasEnums()) && (OctetStringDefaultFormat.MIB == SmiManager.this.getOctetStringDisplayHint())) {
                        return is.getMinEnumLabelLength();
                    }
                    long minValue = 0l;
                    if (is.hasRanges()) {
                        minValue = is.getMinOfRanges();
                    }
                    if (tc.hasDisplayHint()) {
                        String str = ValueConverter.formatLong(minValue, MIBObject.getUnquotedString(tc.getDisplayHint()));
                        if (str == null) {
                            return 0;
                        }
                        return str.length();
                    }
                    else {
                        Variable minVar = AbstractVariable.createFromSyntax(getSmiSyntax());
                        if (minVar instanceof AssignableFromInteger) {
                            ((AssignableFromInteger)minVar).setValue((int) minValue);
                        }
                        else if (minVar instanceof AssignableFromLong) {
                            ((AssignableFromLong)minVar).setValue(minValue);
                        }
                        return SmiManager.this.format(getOID(), minVar, false).length();
                    }
                }
                else if (is.getSyntax().equals("IpAddress")) {
                    return 7;
                }
                else if (is.getSyntax().equals("NetworkAddress")) {
                    return 7;
                }
                else if (is.getSyntax().startsWith("OBJECT IDENTIFIER")) {
                    return 1;
                }
                else if (is.getSyntax().startsWith("OCTET") || is.getSyntax().startsWith("BITS") ||
                        is.getSyntax().startsWith("Opaque")) {
                    long minValue = 0;
                    if (is.hasRanges()) {
                        minValue = is.getMinOfRanges();
                    }
                    return (int) minValue;
                }
            }
            return -1;
        }

        @Override
        public String getDefaultValue() {
            MIBObjectType mit = (MIBObjectType) mibObject;
            return mit.getDefaultValue();
        }

        @Override
        public Variable getDefaultVariable() {
            return createVariable(true);
        }

        @Override
        public Variable createNewVariable() {
            return createVariable(false);
        }

        private Variable createVariable(boolean createDefault) {
            MIBObjectType mit = (MIBObjectType) mibObject;
            ValueConverter vc = createValueConverter(mit);
            Variable defaultVar = ValueConverter.getDefaultValue(mibRepository,
                    mit, vc.getEffectiveSyntax());
            // getDefaultVariable returns null when there is no DEFVAL. createNewVariable then
            // falls back to a new variable of the object's syntax.
            if (!createDefault && (defaultVar == null)) {
                defaultVar = AbstractVariable.createFromSyntax(ValueConverter.getSnmpSyntax(
                        vc.getSMISyntax()));
            }
            return defaultVar;
        }

        @Override
        public SmiType getType() {
            return SmiManager.getObjectSmiType((MIBObjectType) mibObject);
        }

        @Override
        public SmiSyntax getSyntax() {
            if (syntaxCache == null) {
                MIBSyntax syntax = ((MIBObjectType) mibObject).getSyntax();
                syntaxCache = SmiManager.this.toSmiSyntaxImpl(syntax);
            }
            return syntaxCache;
        }

        @Override
        public List<SmiObjectType> getColumns() {
            MIBObjectType mit = (MIBObjectType) mibObject;
            // Only table entries have columns; other objects give null.
            if (mit.hasIndexPart()) {
                List<MIBObjectType> columnList =
                        mibRepository.getColumnarObjectsOfTable(mit, false, true);
                if (columnList == null) return null;
                List<SmiObjectType> retList = new ArrayList<>(columnList.size());
                for (MIBObjectType col : columnList) {
                    retList.add(new ObjectTypeImpl(col, new OID(col.getPrintableOid())));
                }
                return Collections.unmodifiableList(retList);
            }
            else {
                return null;
            }
        }

        @Override
        public List<SmiObjectTypeIndex> getIndexObjects() {
            MIBObjectType mit = (MIBObjectType) mibObject;
            if (mit.hasIndexPart()) {
                IndexStruct[] is = mit.getIndexPart().getIndexStruct(mibRepository);
                List<MIBObjectType> indexList =
                        mibRepository.getColumnarObjectsOfTable(mit, true, false);
                if (indexList == null) return null;
                List<SmiObjectTypeIndex> retList = new ArrayList<>(indexList.size());
                // Index columns and index definitions are paired by position, up to the shorter
                // list.
                for (int i=0; (i<indexList.size()) && (i < is.length); i++) {
                    MIBObjectType col = indexList.get(i);
                    IndexStruct struct = is[i];
                    retList.add(new IndexedColumnImpl(this, col, struct, new OID(col.getPrintableOid())));
                }
                return Collections.unmodifiableList(retList);
            }
            else {
                return null;
            }
        }

        private SmiSyntaxImpl syntaxCache;

        private final class IndexedColumnImpl extends ObjectTypeImpl implements SmiObjectTypeIndex {

            private IndexedColumnImpl(ObjectTypeImpl tableEntry, MIBObjectType col, IndexStruct struct, OID oid) {
                super(col, oid);
                this.tableEntry = tableEntry;
                this.indexInfo = new IndexInfoImpl(struct);
            }

            @Override
            public final SmiIndexInfo getIndexInfo() {
                return indexInfo;
            }

            private final SmiObjectType tableEntry;
            private final IndexInfoImpl indexInfo;

            private final class IndexInfoImpl implements SmiIndexInfo {

                private final IndexStruct indexStruct;

                private IndexInfoImpl(IndexStruct indexStruct) {
                    this.indexStruct = indexStruct;
                }

                @Override
                public final boolean hasImpliedLength() {
                    return indexStruct.impliedLength;
                }

                @Override
                public final int getMinLength() {
                    return indexStruct.minLength;
                }

                @Override
                public final int getMaxLength() {
                    return indexStruct.maxLength;
                }

                @Override
                public final int getSnmpSyntax() {
                    return ValueConverter.getSnmpSyntax(indexStruct.baseType);
                }

                @Override
                public final SmiObjectType getTableEntry() {
                    return tableEntry;
                }
            }
        }
    }

    private SmiSyntaxImpl toSmiSyntaxImpl(ISyntax syntax) {
        SmiSyntaxType type = getSyntaxType(syntax);
        SmiSyntaxImpl resolvedSyntax = null;
        String resolvedDisplayHint = null;
        if (syntax != null) {
            MIBTextualConvention tc = mibRepository.getEffectiveSyntax(syntax);
            // For a textual convention, the resolved base syntax and the TC display hint are
            // filled in. Other syntaxes leave both null, and a null syntax yields null.
            if (type == SmiSyntaxType.CONVENTION && tc != null) {
                resolvedSyntax = new SmiSyntaxImpl(tc.getSyntax().getSyntax(), getSyntaxType(tc.getSyntax()),
                        getEffectiveSmiSyntax(syntax), getSyntaxElements(tc.getSyntax()));
                resolvedDisplayHint = tc.getDisplayHint();
            }
            List<SmiSyntaxElement> elements = getSyntaxElements(syntax);
            return new SmiSyntaxImpl(syntax.getSyntax(), type, getEffectiveSmiSyntax(syntax), elements,
                    resolvedSyntax, resolvedDisplayHint);
        }
        return null;
    }

    private int getEffectiveSmiSyntax(ISyntax syntax) {
        if (syntax != null) {
            MIBTextualConvention tc = mibRepository.getEffectiveSyntax(syntax);
            return smiSyntaxCode(SMI.smiSyntax(tc.getSyntax().getSyntax()));
        }
        return 0;
    }

    private static SmiType getObjectSmiType(MIBObjectType objectType) {
        // Order matters: an entry is tested before column and table.
        if (objectType.isTable()) {
            return SmiType.OBJECT_TYPE_TABLE_ENTRY;
        }
        if (objectType.isColumnarObject()) {
            return SmiType.OBJECT_TYPE_COLUMN;
        }
        if (objectType.isTableSequence()) {
            return SmiType.OBJECT_TYPE_TABLE;
        }
        return SmiType.OBJECT_TYPE_SCALAR;
    }

    private static List<SmiSyntaxElement> getSyntaxElements(ISyntax syntax) {
        List<SmiSyntaxElement> elements = new ArrayList<>();
        // Enumerations take precedence, so the ranges of a syntax with enums are not reported.
        if (syntax.hasEnums()) {
            for (IEnum enumValue : syntax.getEnums()) {
                elements.add(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Enumeration, enumValue.getLabel(),
                        enumValue.getLongValue(), null, enumValue.getComment()));
            }
        }
        else if (syntax.hasRanges()) {
            for (IRange range : syntax.getRanges()) {
                elements.add(new SmiSyntaxElementImpl(SmiSyntaxElement.Type.Range, null, range.getLowerValue(),
                        range.getUpper(), null));
            }
        }
        return Collections.unmodifiableList(elements);
    }


    /**
     * The {@code GroupImpl} class implements the {@link SmiGroup} interface.
     */
    private final class GroupImpl extends SmiObjectImpl implements SmiGroup {

        public GroupImpl(MIBGroup group, OID oid) {
            super(group, oid);
        }

        @Override
        public final SmiGroupType getGroupType() {
            // Anything that is not an object group is reported as a notification group.
            if (((MIBGroup)mibObject).isObjectGroup()) {
                return SmiGroupType.OBJECT_GROUP;
            }
            return SmiGroupType.NOTIFICATION_GROUP;
        }

        @Override
        public final List<String> getObjectNames() {
            return Arrays.asList(((MIBGroup)mibObject).getObjects());
        }
    }


    /**
     * The {@code ModuleImpl} class encapsulates the default implementation
     * of the {@link SmiModule} interface.
     */
    private final class ModuleImpl extends SmiObjectImpl implements SmiModuleIdentity {

        /**
         * The caches use double-checked locking, and volatile publishes each fully built list.
         */
        private volatile List<String> textualConventionNamesCache;
        private volatile List<String> objectNamesCache;
        private volatile Collection<OID> objectIdentifiersCache;

        private ModuleImpl(MIBModule mibModule, OID oid) {
            super(mibModule, oid);
        }

        @Override
        public final String getOrganization() {
            return MIBObject.getUnquotedString(((MIBModule)mibObject).getOrganization());
        }

        @Override
        public final String getContactInfo() {
            return MIBObject.getUnquotedString(((MIBModule)mibObject).getContactInfo());
        }

        @Override
        public final String getLastUpdatedString() {
            return MIBObject.getUnquotedString(((MIBModule)mibObject).getLastUpdated());
        }

        @Override
        public final GregorianCalendar getLastUpdated() {
            return MIBModule.getDateAndTimeFromUTC(getLastUpdatedString());
        }

        @Override
        public final List<SmiRevision> getRevisions() {
            IRevision[] revs = ((MIBModule)mibObject).getRevisions();
            List<SmiRevision> revisions = new ArrayList<>(revs.length);
            for (IRevision rev : revs) {
                revisions.add(new RevisionImpl(rev));
            }
            return Collections.unmodifiableList(revisions);
        }

        @Override
        public final List<SmiImport> getImports() {
            List<SmiImport> imports = new ArrayList<>();
            if (((MIBModule)mibObject).hasImports()) {
                for (MIBImport mibImport : ((MIBModule)mibObject).getImportsList()) {
                    imports.add(new ImportImpl(mibImport));
                }
            }
            return Collections.unmodifiableList(imports);
        }

        @Override
        public final List<String> getObjectNames() {
            if (objectNamesCache == null) {
                synchronized (this) {
                    if (objectNamesCache == null) {
                        List<MIBObject> objectsList = ((MIBModule)mibObject).getObjectsList();
                        List<String> objectList = new ArrayList<>(objectsList.size());
                        for (MIBObject obj : objectsList) {
                            objectList.add(obj.getName());
                        }
                        objectNamesCache = Collections.unmodifiableList(objectList);
                    }
                }
            }
            return objectNamesCache;
        }

        @Override
        public final Collection<OID> getObjectIdentifiers(OIDComparator.OIDOrder orderBy) {
            if (objectIdentifiersCache == null) {
                synchronized (this) {
                    if (objectIdentifiersCache == null) {
                        List<MIBObject> objectsList = ((MIBModule)mibObject).getObjectsList();
                        Set<OID> oids = new TreeSet<>(); // default natural order
                        for (MIBObject obc : objectsList) {
                            ObjectID oid = obc.getOid();
                            if ((oid != null) && !oid.isEmpty()) {
                                // OIDs that cannot be converted are skipped.
                                try {
                                    oids.add(new OID(oid.asIntArray()));
                                } catch (ObjectIDFormatException ignore) {
                                }
                            }
                        }
                        objectIdentifiersCache = Collections.unmodifiableCollection(oids);
                    }
                }
            }
            // The cache stays in natural order. Breadth-first order is produced as a new sorted
            // copy on each call.
            if (orderBy == OIDComparator.OIDOrder.breadthFirstOrder) {
                TreeSet<OID> breadthFirstOIDs = new TreeSet<>(new OIDComparator(OIDComparator.OIDOrder.breadthFirstOrder));
                breadthFirstOIDs.addAll(objectIdentifiersCache);
                return Collections.unmodifiableCollection(breadthFirstOIDs);
            }
            return objectIdentifiersCache;
        }

        @Override
        public final List<String> getTextualConventionNames() {
            if (textualConventionNamesCache == null) {
                synchronized (this) {
                    if (textualConventionNamesCache == null) {
                        List<MIBTextualConvention> objectsList = ((MIBModule)mibObject).getTextualConventions();
                        List<String> objectList = new ArrayList<>(objectsList.size());
                        for (MIBTextualConvention ts : objectsList) {
                            objectList.add(ts.getName());
                        }
                        textualConventionNamesCache = Collections.unmodifiableList(objectList);
                    }
                }
            }
            return textualConventionNamesCache;
        }

        @Override
        public final String getSourceFilename() {
            return ((MIBModule)mibObject).getFileName();
        }

        @Override
        public final String getSmiModuleDefinition() {
            return ((MIBModule)mibObject).toSMI(1, mibRepository, "\n");
        }

        @Override
        public final Strictness getCompilerStrictness() {
            // Any non-zero parse mode counts as lenient.
            if (((MIBModule)mibObject).getParseMode() != 0) {
                return Strictness.lenient;
            }
            return Strictness.standard;
        }

        @Override
        public final String getModuleName() {
            return ((MIBModule)mibObject).getModuleName();
        }

        @Override
        public final String[] getAsn1Comments() {
            return new String[] { ((MIBModule) mibObject).getCopyrightComment(),
                    ((MIBModule) mibObject).getComment(),
                    ((MIBModule) mibObject).getInlineComment(),
                    ((MIBModule) mibObject).getCopyrightCommentEnd()
            };
        }
    }

    /**
     * The {@code ComplianceImpl} class implements the {@link SmiModuleCompliance} interface.
     */
    private final class ComplianceImpl extends SmiObjectImpl implements SmiModuleCompliance {

        private List<SmiComplianceModule> modules;

        public ComplianceImpl(MIBCompliance moduleCompliance, OID oid) {
            super(moduleCompliance, oid);
        }

        @Override
        public final synchronized List<SmiComplianceModule> getModules() {
            if (modules == null) {
                MIBCompliance compliance = (MIBCompliance) mibObject;
                modules = new ArrayList<>(compliance.getModules().size());
                for (MIBComplianceModule mm : compliance.getModules()) {
                    modules.add(new ComplianceModuleImpl(mm));
                }
            }
            return modules;
        }
    }

    /**
     * The {@code ComplianceModuleImpl} class implements the {@link SmiComplianceModule}
     * interface.
     */
    private final class ComplianceModuleImpl implements SmiComplianceModule {

        private final MIBComplianceModule mibModule;
        private List<SmiGroup> mandatoryGroupsCache;
        private List<SmiObjectCompliance> objectCompliancesCache;

        public ComplianceModuleImpl(MIBComplianceModule mibModule) {
            this.mibModule = mibModule;
        }

        @Override
        public final List<String> getMandatoryGroupNames() {
            return Collections.unmodifiableList(mibModule.getMandatoryList());
        }

        @Override
        public final synchronized List<SmiGroup> getMandatoryGroups() {
            // Returns null when the module has no MANDATORY-GROUPS list. Names that do not resolve
            // to a group in the compliance module's named module are skipped.
            if ((mandatoryGroupsCache == null) && (mibModule.getMandatoryList() != null)) {
                mandatoryGroupsCache = new ArrayList<>(mibModule.getMandatoryList().size());
                for (String group : mibModule.getMandatory()) {
                    SmiObject object = SmiManager.this.findSmiObject(mibModule.getModuleName(), group);
                    if (object instanceof SmiGroup) {
                        mandatoryGroupsCache.add((SmiGroup)object);
                    }
                }
            }
            return mandatoryGroupsCache;
        }

        @Override
        public final synchronized List<SmiObjectCompliance> getObjectCompliances() {
            // Returns null when the module has no variations list.
            if ((objectCompliancesCache == null) && (mibModule.getVariationsList() != null)) {
                objectCompliancesCache = new ArrayList<>(mibModule.getVariationsList().size());
                for (IVariation variation : mibModule.getVariations()) {
                    objectCompliancesCache.add(new ObjectComplianceImpl(variation));
                }
            }
            return objectCompliancesCache;
        }
    }

    /**
     * The {@code AgentCapsImpl} class implements the {@link SmiAgentCapabilities} interface.
     */
    private final class AgentCapsImpl extends SmiObjectImpl implements SmiAgentCapabilities {

        private List<SmiSupportedModule> supportedModulesCache;

        public AgentCapsImpl(MIBAgentCaps agentCaps, OID oid) {
            super(agentCaps, oid);
        }

        @Override
        public final String getProductRelease() {
            return MIBObject.getUnquotedString(((MIBAgentCaps)mibObject).getProductRelease());
        }

        @Override
        public final synchronized List<SmiSupportedModule> getSupportedModules() {
            if (supportedModulesCache == null) {
                MIBAgentCaps caps = (MIBAgentCaps) mibObject;
                supportedModulesCache = new ArrayList<>(caps.getModules().size());
                for (MIBSupportedModule module : caps.getModules()) {
                    supportedModulesCache.add(new SupportedModuleImpl(module));
                }
            }
            return supportedModulesCache;
        }
    }

    /**
     * The {@code SupportedModuleImpl} class implements the {@link SmiSupportedModule} interface.
     */
    private final class SupportedModuleImpl implements SmiSupportedModule {

        private final MIBSupportedModule mibSupportedModule;
        private List<SmiObjectVariation> variationsCache;

        public SupportedModuleImpl(MIBSupportedModule mibSupportedModule) {
            this.mibSupportedModule = mibSupportedModule;
        }

        @Override
        public final String getModuleName() {
            return MIBObject.getUnquotedString(mibSupportedModule.getSupports());
        }

        @Override
        public final List<String> getIncludedGroupNames() {
            return Arrays.asList(mibSupportedModule.getIncludedGroups());
        }

        @Override
        public final synchronized List<SmiObjectVariation> getVariations() {
            if (variationsCache == null) {
                variationsCache = new ArrayList<>(mibSupportedModule.getVariationsList().size());
                for (IVariation smiVariation : mibSupportedModule.getVariations()) {
                    variationsCache.add(new VariationImpl(smiVariation));
                }
            }
            return variationsCache;
        }
    }

    /**
     * The {@code VariationImpl} class implements the {@link SmiObjectVariation} interface.
     */
    private final class VariationImpl implements SmiObjectVariation {

        private final IVariation variation;

        public VariationImpl(IVariation variationSubclass) {
            this.variation = variationSubclass;
        }

        @Override
        public final String getDefaultValue() {
            return variation.getDefval();
        }

        @Override
        public final List<String> getCreationRequirements() {
            return Arrays.asList(variation.getCreationRequires());
        }

        @Override
        public final SmiSyntax getSyntax() {
            return SmiManager.this.toSmiSyntaxImpl(variation.getSyntaxDef());
        }

        @Override
        public final SmiSyntax getWriteSyntax() {
            return SmiManager.this.toSmiSyntaxImpl(variation.getWriteSyntaxDef());
        }

        @Override
        public final SmiAccess getAccess() {
            return SmiAccess.fromSmiValue(variation.getAccess());
        }

        @Override
        public final String getDescription() {
            return MIBObject.getUnquotedString(variation.getDescription());
        }

        @Override
        public final String getName() {
            return variation.getVariation();
        }

        @Override
        public final SmiComplianceType getComplianceType() {
            return SmiComplianceType.Variation;
        }
    }

    /**
     * The {@code ObjectComplianceImpl} class implements the {@link SmiObjectCompliance} interface.
     */
    private final class ObjectComplianceImpl implements SmiObjectCompliance {

        private final IVariation variation;

        protected ObjectComplianceImpl(IVariation variationSubclass) {
            this.variation = variationSubclass;
        }

        @Override
        public final String getName() {
            return variation.getVariation();
        }

        @Override
        public final SmiComplianceType getComplianceType() {
            // Conditional groups are group compliances; every other variation is an object
            // compliance.
            if (variation instanceof MIBCondGroup) {
                return SmiComplianceType.GroupCompliance;
            }
            return SmiComplianceType.ObjectCompliance;
        }

        @Override
        public final SmiSyntax getSyntax() {
            return SmiManager.this.toSmiSyntaxImpl(variation.getSyntaxDef());
        }

        @Override
        public final SmiSyntax getWriteSyntax() {
            return SmiManager.this.toSmiSyntaxImpl(variation.getWriteSyntaxDef());
        }

        @Override
        public final SmiAccess getAccess() {
            return SmiAccess.fromSmiValue(variation.getAccess());
        }

        @Override
        public final String getDescription() {
            return MIBObject.getUnquotedString(variation.getDescription());
        }
    }


    private static SmiSyntaxType getSyntaxType(ISyntax syntax) {
        if (syntax == null) {
            return null;
        }
        switch (syntax.getType()) {
            case 0: {
                return SmiSyntaxType.SIMPLE;
            }
            case 1: {
                return SmiSyntaxType.APPLICATION;
            }
            case 2: {
                return SmiSyntaxType.SEQUENCE;
            }
            case 3: {
                return SmiSyntaxType.CONVENTION;
            }
        }
        // Other type codes give null.
        return null;
    }

    /**
     * The {@code RevisionImpl} class encapsulates a MIB module revision (= change history) entry.
     */
    private final class RevisionImpl implements SmiRevision {

        private final IRevision revision;

        private RevisionImpl(IRevision jrevision) {
            this.revision = jrevision;
        }

        @Override
        public final String getRevisionString() {
            return MIBObject.getUnquotedString(revision.getRevision());
        }

        @Override
        public final GregorianCalendar getRevision() {
            return MIBModule.getDateAndTimeFromUTC(getRevisionString());
        }

        @Override
        public final String getDescription() {
            return MIBObject.getUnquotedString(revision.getDescription());
        }

        @Override
        public final String toString() {
            // Unlike getRevisionString, this returns the stored text without unquoting.
            return revision.getRevision();
        }
    }


    /**
     * The {@code ImportImpl} class implements the {@link SmiImport} interface.
     */
    private final class ImportImpl implements SmiImport {

        private final MIBImport mibImport;

        private ImportImpl(MIBImport mibImport) {
            this.mibImport = mibImport;
        }

        @Override
        public final String getSourceModuleName() {
            return mibImport.getSource();
        }

        @Override
        public final String getAsn1Comment() {
            return mibImport.getComment();
        }

        @Override
        public final List<String> getImportedObjectNames() {
            return Collections.unmodifiableList(mibImport.getImportsList());
        }

        @Override
        public final String toString() {
            return mibImport.toSMI(SmiManager.this.mibRepository, 1, "\n");
        }
    }

    private static final class ErrorComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            SmiError err1 = (SmiError) o1;
            SmiError err2 = (SmiError) o2;
            // Errors are in ascending position order, so errors without a position (-1) sort
            // first.
            return err1.getPosition() - err2.getPosition();
        }
    }

    /**
     * Basic {@link SmiModuleImport} implementation.
     */
    public static class SmiModuleImportImpl implements SmiModuleImport {
        private final String moduleName;
        private final String[] importedModules;

        public SmiModuleImportImpl(String moduleName, String[] importedModules) {
            this.moduleName = moduleName;
            this.importedModules = importedModules;
        }

        @Override
        public String getModuleName() {
            return moduleName;
        }

        @Override
        public String[] getImportedModuleNames() {
            // The array passed to the constructor is returned as it is, so changes made by either
            // side are visible to the other.
            return importedModules;
        }

        @Override
        public String toString() {
            return moduleName+" imports "+Arrays.toString(importedModules);
        }
    }
}
