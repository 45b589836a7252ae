package com.taldatec.repository;

import com.taldatec.mib.LexicographicPredicate;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.OrderedMap;
import com.taldatec.mib.VectorCompatibleObjectInputStream;
import com.taldatec.smi.IModule;
import com.taldatec.smi.event.ExtRepsitoryListener;
import com.taldatec.smi.event.ImportModuleEvent;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;
import com.taldatec.smiparser.FileError;
import com.taldatec.smiparser.FindImportsVisitor;
import com.taldatec.smiparser.LenientSMI2Java;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.ParseException;
import com.taldatec.smiparser.Parser;
import com.taldatec.smiparser.SMI2Java;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.smiparser.SMIParser;
import com.taldatec.smiparser.SMIRepository;
import com.taldatec.smiparser.SemanticError;
import com.taldatec.smiparser.TokenMgrError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * This class implements a default repository manager for handling repositories with compiled <code>MIBModule</code>s
 * stored on a (local) file system.
 * <p>
 * With system property {@code com.taldatec.smi.initialModuleID} you can define the initial module ID for this repository.
 *
 * @see SMIRepository
 */
public class DefaultRepositoryManager implements RepositoryManager {

    /**
     * Date/time format (medium style, US locale).
     */
    public static final DateFormat dateFormat =
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);

    /**
     * The class name of the resource bundle with the error texts.
     */
    protected static String resClassName = "com.taldatec.repository.DefaultRepositoryManagerRes";
    protected RepositoryManager rm = this;
    protected File path = null;
    protected static ResourceBundle res = null;
    public boolean verbose = false;
    protected int options = 4;
    private transient List<RepositoryListener> listeners;
    private boolean importTableDependencies = false;
    private int nextModuleId = 0;
    /**
     * Use default values (locate definitions of all parser errors)
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * Use lenient mode for parser errors
     */
    public static final int LENIENT_MODE = 1;
    /**
     * Use lenient mode for parser errors for import information retrieval
     */
    public static final int LENIENT_MODE_MODULE_INFO = Integer.MAX_VALUE;
    /**
     * The maximum #parser errors that can occur until the parser stops processing the file.
     */
    protected int maxErrors = 20;
    private boolean useCompression;
    int cacheSize = 20;
    private static boolean forwardUnknownErrors = false;
    /**
     * The module cache map
     */
    private final Map<String, CacheEntry> moduleCache =
            Collections.synchronizedMap(new LinkedHashMap<String, CacheEntry>(cacheSize, 0.75f, true) {
                /** {@inheritDoc} */
                protected final boolean removeEldestEntry(Map.Entry eldest) {
                    // This evicts once the map reaches cacheSize, so at most cacheSize - 1 entries
                    // are kept (19 with the default of 20); access order makes the least recently
                    // used entry go first.
                    return size() >= cacheSize;
                }
            });
    private boolean extendedParserInfoEnabled;

    /**
     * Creates a new instance of DefaultRepositoryManager
     */
    public DefaultRepositoryManager() {
        // try to read initial module ID from system property
        try {
            // Defaults to 0; a value that is not a number is reported and leaves the starting ID
            // at 0.
            String initModID = System.getProperty("com.taldatec.smi.initialModuleID", "0");

            nextModuleId = Integer.parseInt(initModID);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Specifies the fully qualified class name for loading the resource bundle of error reason texts used by
     * <code>getErrorText</code> to map error codes to text messages.
     * <p>
     * The default resource class name is <code>com.taldatec.repository.DefaultRepositoryManagerRes</code>.
     *
     * @param resourceClassName the fully qualified class name of the resource bundle to use for loading human
     * readable error text for the whole application
     */
    public static void setResourceClassName(String resourceClassName) {
        resClassName = resourceClassName;
    }

    /**
     * Gets the fully qualified class name for loading a resource bundle of human readable error message patterns
     * to map error codes to text messages.
     *
     * @return the error reason resource bundle class name
     */
    public static String getResourceClassName() {
        return resClassName;
    }

    /**
     * Opens the repository manager.
     *
     * @param dir the directory to use as file repository.
     * @throws IOException if the file does not exist or is not a directory.
     */
    public void open(File dir) throws IOException {
        moduleCache.clear();
        path = dir;
        // The cache is cleared before validation, so a failed open still drops cached modules
        // while keeping the new path.
        if (!(path.exists() && path.isDirectory())) {
            throw new IOException("Repository path is not a directory");
        }
    }

    /**
     * Gets the repository directory name
     *
     * @return the repository directory
     */
    public File getRepositoryDirectory() {
        return path;
    }

    /**
     * Closes the repository manager. A close does not necessarily mean that this RepositoryManager
     * can not be reopened - it simply causes a RepositoryManager to reset its resources
     */
    public void close() throws IOException {
    }

    /**
     * This struct holds the result of  {@link #parse(SMIRepository, List, boolean, String)}.
     */
    public static class ParsedModule {
        /**
         * Contains the parsed MIB module(s)
         */
        private final SMIRepository tree;
        /**
         * Contains the MIBRepository build for tree
         */
        private final MIBRepository builtRepo;
        /**
         * Contains the toplevel ModuleInfo for tree
         */
        private final ModuleInfo[] info;
        /**
         * Contains the Path used for parse
         */
        private final String path;
        /**
         * Stores what mode the parser was called
         */
        private final boolean lenient;


        /**
         * Trivial constructor
         */
        ParsedModule(SMIRepository tree, MIBRepository builtRepo, ModuleInfo[] info, String path, boolean lenient) {
            this.tree = tree;
            this.builtRepo = builtRepo;
            this.info = info;
            this.path = path;
            this.lenient = lenient;
        }

        /**
         * Returns toplevel ModuleInfo for tree
         *
         * @return toplevel ModuleInfo for tree
         */
        public ModuleInfo[] getInfo() {
            return info;
        }
    }

    /**
     * Updates the repository using a SMIRepository tree returned by a parser.
     *
     * @param rep the SMIRepository.
     * @param parseErrors the generated errors
     * @param lenient whether the lenient converter is used
     * @param path the path of the parsed file
     * @return ModuleInfo[]
     * @throws SMIParseException
     */
    protected ModuleInfo[] updateRepository(SMIRepository rep, List parseErrors, boolean lenient, String path)
            throws
            SMIParseException {
        ParsedModule pm = parse(rep, parseErrors, lenient, path);
        commit(pm);
        // The parse tree is attached only after a successful commit.
        if (extendedParserInfoEnabled && pm.info.length > 0) {
            pm.info[0].userObject = rep;
        }
        return pm.info;
    }

    private ParsedModule parse(SMIRepository rep, List parseErrors, boolean lenient, String path)
            throws SMIParseException {
        // parse AST to generate MIBRepository
        SMI2Java smi2Java;
        if (lenient) {
            smi2Java = new LenientSMI2Java(rep, options);
        } else {
            smi2Java = new SMI2Java(rep, options);
        }
        // append previous errors
        smi2Java.setErrors(parseErrors);
        smi2Java.setMaxErrors(maxErrors);
        Vector result = new Vector();
        try {
            rep.jjtAccept(smi2Java, result);
        } catch (Exception e) {
            // check if we have SMIParseExecpetions
            if (!smi2Java.getErrors().isEmpty()) {
                // Errors collected during conversion take priority over the exception itself; the
                // first error is thrown and carries the full list.
                SMIParseException spe = (SMIParseException) smi2Java.getErrors().getFirst();
                spe.setErrorList(smi2Java.getErrors());
                throw spe;
            }
            e.printStackTrace();
            throw new SMIParseException(e.getMessage(), 0);
        }
        // Any error left after conversion is treated as fatal, so no partial repository is
        // returned.
        if (!smi2Java.getErrors().isEmpty()) {
            // only fatal errors!
            SMIParseException spe = (SMIParseException) smi2Java.getErrors().getFirst();
            spe.setErrorList(smi2Java.getErrors());
            throw spe;
        }
        MIBRepository newRep = smi2Java.getRepository();
        newRep.structureChanged();
        ModuleInfo[] infos = new ModuleInfo[result.size()];
        result.toArray(infos);
        return new ParsedModule(rep, newRep, infos, path, lenient);
    }

    /**
     * Commits a parsed module to this repository.
     *
     * @param pm a result from a call to parseAndBuild()
     * @return true if all modules were newly written, false if a module existed before or writing was declined
     * @throws SMIParseException if commit failed
     */
    public synchronized boolean commit(ParsedModule pm) throws SMIParseException {
        MIBRepository newRep = pm.builtRepo;
        // Read on each commit, so setting the system property later takes effect without a
        // restart.
        boolean storeFileName = Boolean.getBoolean("com.taldatec.smi.storeMIBFileName");
        if (pm.lenient) {
            for (Iterator it = newRep.modulesIterator(); it.hasNext(); ) {
                MIBModule m = (MIBModule) it.next();
                // Lenient parse mode is stored as Integer.MAX_VALUE here, while createRepository
                // stores LENIENT_MODE (1).
                m.setParseMode(Integer.MAX_VALUE);
                if (storeFileName && pm.path != null) {
                    m.setFileName(new File(pm.path).getName());
                }
            }
        } else if (storeFileName && pm.path != null) {
            for (Iterator it = newRep.modulesIterator(); it.hasNext(); ) {
                MIBModule m = (MIBModule) it.next();
                m.setFileName(new File(pm.path).getName());
            }
        }
        try {
            return saveModulesFromRepository(newRep);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new SMIParseException("Could not write to repository: " + ioe.getMessage(), 20);
        }
    }

    /**
     * Creates a MIB repository using a SMIRepository tree returned my a parser.
     *
     * @param rep the SMIRepository.
     * @param parseErrors the generated errors
     * @param lenient if lenient specific errors are tolerated as exceptions and stored as error information
     * @param ignoreErrors ignore all (recoverable) errors
     * @return MIBRepository
     * @throws SMIParseException if the given SMIRepository or the generated MIBRepository is invalid.
     */
    protected MIBRepository createRepository(SMIRepository rep,
                                             List parseErrors,
                                             boolean lenient,
                                             boolean ignoreErrors) throws SMIParseException {
        SMI2Java smi2Java;
        if (lenient) {
            smi2Java = new LenientSMI2Java(rep, this.options);
        } else {
            smi2Java = new SMI2Java(rep, this.options);
        }
        // append previous errors
        smi2Java.setErrors(parseErrors);
        smi2Java.setMaxErrors(maxErrors);

        rep.jjtAccept(smi2Java, new Vector());
        MIBRepository newRep = smi2Java.getRepository();
        newRep.freeUserObjects();
        newRep.structureChanged();
        // More than maxErrors errors (strictly greater) aborts; the pre-conversion checks
        // elsewhere abort at maxErrors or more.
        if (!ignoreErrors && smi2Java.getErrors().size() > maxErrors) {
            SMIParseException spe = (SMIParseException) smi2Java.getErrors().get(0);
            spe.setErrorList(smi2Java.getErrors());
            throw spe;
        }
        if (lenient) {
            for (Iterator it = newRep.modulesIterator(); it.hasNext(); ) {
                MIBModule m = (MIBModule) it.next();
                m.setParseMode(LENIENT_MODE);
            }
        }
        return newRep;
    }

    /**
     * Collects the module information (imports) from a parsed SMIRepository.
     *
     * @param rep the SMIRepository generated by the parser
     * @return ModuleInfo[]
     * @throws SMIParseException
     */
    protected ModuleInfo[] getModuleInfo(SMIRepository rep) throws SMIParseException {
        // visitor to collect ModuleInfo objects
        FindImportsVisitor fiv = new FindImportsVisitor(rep);

        Vector result = new Vector();
        rep.jjtAccept(fiv, result);
        ModuleInfo[] infos = new ModuleInfo[result.size()];
        result.toArray(infos);
        // The first info carries the parse tree only when extended parser info is on, which keeps
        // the tree reachable for callers.
        if (extendedParserInfoEnabled && !result.isEmpty()) {
            infos[0].userObject = rep;
        }
        return infos;
    }

    /** {@inheritDoc} */
    public synchronized void checkModules(InputStream inFile) throws SMIParseException {
        checkModules(inFile, false, false);
    }

    /**
     * Checks a (returned) list of modules for syntactical correctness and throws a <code>SMIParseException</code>
     * if the modules are syntactically incorrect.
     *
     * @param inFile an <code>InputStream</code> pointing to a file that contains one or more ASN.1 modules.
     * @param lenient whether to use lenient mode or not
     * @param ignoreLimits true if error count is ignored
     * @return ModuleInfo[]
     * @throws SMIParseException error check failed
     */
    public synchronized ModuleInfo[] checkModules(InputStream inFile, boolean lenient, boolean ignoreLimits)
            throws SMIParseException {
        ModuleInfo[] result = checkModulesUnsynchronized(inFile, lenient, ignoreLimits);
        return result;
    }

    public ModuleInfo[] checkModulesUnsynchronized(InputStream inFile, boolean lenient, boolean ignoreLimits)
            throws SMIParseException {
        // create the parser object
        SMIParser parser = new SMIParser(inFile);
        SMIRepository smiRepository = null;
        if (lenient) {
            parser.setLenient(1);
        }
        if (!ignoreLimits) {
            parser.setMaxErrors(maxErrors);
        }
        try {
            smiRepository = (SMIRepository) parser.Input("");
            smiRepository.setImporter(this);
            smiRepository.createOids();
        } catch (ParseException pex) {
            if (verbose) {
                pex.printStackTrace();
            }
            try {
                inFile.close();
            } catch (IOException ioex1) {
            }
            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException spex =
                    new SMIParseException(pex.getMessage(),
                            pex.getShortMessage(),
                            pex.errorType,
                            pex);
            spex.setErrorList(parser.getErrors());
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(smiRepository);
            }
            throw spex;
            // catch also errors, that are not caught by the parser!
        } catch (Throwable e) {
            if (verbose) {
                e.printStackTrace();
            }
            try {
                inFile.close();
            } catch (IOException ioex1) {
            }
            if (e instanceof TokenMgrError) {
                if (verbose) {
                    System.out.println("failed.");
                }
                TokenMgrError terr = (TokenMgrError) e;
                throw new SMIParseException(terr.getMessage(), null, 50, terr);
            } else {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(e.getMessage(), 1000);
            }
        }
        // A maxErrors of 0 or less turns off this limit.
        if ((maxErrors > 0) && (parser.getErrors().size() >= maxErrors)) {
            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException spex = (SMIParseException) parser.getErrors().get(0);
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(smiRepository);
            }
            spex.setErrorList(parser.getErrors());
            throw spex;
        }
        if (verbose) {
            System.out.print("parsed");
        }
        SMI2Java smi2Java;
        try {
            // parse AST to generate MIBRepository
            if (lenient) {
                smi2Java = new LenientSMI2Java(smiRepository, options);
            } else {
                smi2Java = new SMI2Java(smiRepository, options);
            }
            // append previous errors
            smi2Java.setErrors(parser.getErrors());
            if (!ignoreLimits) {
                smi2Java.setMaxErrors(maxErrors);
            }
            smiRepository.jjtAccept(smi2Java, new Vector());
        } catch (SMIParseException smipex1) {
            smipex1.setSmiRepository(smiRepository);
            throw smipex1;
        }
        if (smi2Java.getErrors().size() > 0) {
            // only fatal errors!
            SMIParseException spe = (SMIParseException) smi2Java.getErrors().get(0);
            // The thrown error carries the parser's error list, which converter errors were
            // appended to via setErrors.
            spe.setErrorList(parser.getErrors());
            spe.setSmiRepository(smiRepository);
            throw spe;
        }
        return getModuleInfo(smiRepository);
    }

    /** {@inheritDoc} */
    public ModuleInfo[] getModuleInfo(File inFile) throws SMIParseException {
        FileInputStream fis;
        try {
            fis = new FileInputStream(inFile);
        } catch (FileNotFoundException fnfex) {
            SMIParseException spex = new SMIParseException(inFile.getPath(), 10);
            throw spex;
        }
        if (verbose) {
            System.out.print("Loading IMPORTS from file [" + inFile.getPath() + "]...");
        }
        return getModuleInfo(fis, inFile.getPath());
    }

    /** {@inheritDoc} */
    public ModuleInfo[] getModuleInfo(ZipFile inZip) throws SMIParseException {
        try {
            ModuleInfo[] currInfos = null;
            Vector allInfos = new Vector();
            Enumeration e = inZip.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();
                InputStream in = inZip.getInputStream(ze);
                if (verbose) {
                    System.out.print("Loading IMPORTS from file [" + ze.getName() + "]...");
                }
                try {
                    currInfos = getModuleInfo(in, ze.getName());
                } catch (SMIParseException spex) {
                    currInfos = new ModuleInfo[1];
                    currInfos[0] = new ModuleInfo("invalid ");
                    currInfos[0].path = new File(ze.getName());
                    // An entry that fails to parse yields a placeholder info named "invalid " with
                    // the entry path, so one bad entry does not stop the archive scan.
                    currInfos[0].userObject = new Object[]{inZip, ze};
                }
                for (int k = 0; k < currInfos.length; k++) {
                    // Every info is tagged with the zip and entry so the caller can reopen the
                    // source of each module later.
                    currInfos[k].userObject = new Object[]{inZip, ze};
                }
                allInfos.addAll(Arrays.asList(currInfos));
            }
            ModuleInfo[] result = new ModuleInfo[allInfos.size()];
            allInfos.toArray(result);
            return result;
        } catch (IOException e) {
            throw new SMIParseException(e.getMessage(), 20);
        }
    }


    /**
     * Gets a list of imported modules from a zip input stream.
     *
     * @param inZip the ZipInputStream
     * @return the module information of all entries
     * @throws SMIParseException if a parse error occurs.
     */
    public ModuleInfo[] getModuleInfo(ZipInputStream inZip)
            throws SMIParseException {
        try {
            ModuleInfo[] currInfos = null;
            List result = new ArrayList();
            ZipEntry ze;
            while ((ze = inZip.getNextEntry()) != null) {
                // Swallowing close() matters because getModuleInfo closes its input, which would
                // otherwise close the whole archive stream.
                InputStream in = new FilterInputStream(inZip) {
                    @Override
                    public void close() {
                        // keep the zip stream open for the next entry
                    }
                };
                if (verbose) {
                    System.out.print("Loading IMPORTS from file [" + ze.getName() + "]...");
                }
                try {
                    currInfos = getModuleInfo(in, ze.getName());
                } catch (SMIParseException spex) {
                    currInfos = new ModuleInfo[1];
                    currInfos[0] = new ModuleInfo("invalid ");
                    currInfos[0].path = new File(ze.getName());
                    currInfos[0].userObject = new Object[]{inZip, ze};
                }
                for (int k = 0; k < currInfos.length; k++) {
                    currInfos[k].userObject = new Object[]{inZip, ze};
                }
                result.addAll(Arrays.asList(currInfos));
            }
            ModuleInfo[] infos = new ModuleInfo[result.size()];
            result.toArray(infos);
            return infos;
        } catch (IOException e) {
            throw new SMIParseException(e.getMessage(), 20);
        }
    }

    /**
     * Parses the stream leniently and gathers the module information (imports) of the contained modules.
     *
     * @param fi an InputStream
     * @param path the path of the module
     * @return the module information of the contained modules
     * @throws SMIParseException if a parse error occurs.
     */
    public ModuleInfo[] getModuleInfo(InputStream fi, String path) throws SMIParseException {
        SMIParser parser = new SMIParser(fi);
        // Maximal leniency is used because only imports are needed, not a valid module.
        parser.setLenient(Integer.MAX_VALUE);
        SMIRepository smiRepository;
        try {
            smiRepository = (SMIRepository) parser.Input(path);
            smiRepository.setImporter(this);
            smiRepository.createOids();
        } catch (ParseException pex) {
            if (verbose) {
                pex.printStackTrace();
            }
            try {
                fi.close();
            } catch (IOException ioex1) {
            }
            if (verbose) {
                System.out.println("failed.");
            }
            throw new SMIParseException(pex.getMessage(), pex.errorType);
            // catch also errors, that are not caught by the parser!
        } catch (Throwable e) {
            try {
                fi.close();
            } catch (IOException ioex1) {
            }
            if (e instanceof TokenMgrError) {
                if (verbose) {
                    System.out.println("failed.");
                }
                TokenMgrError terr = (TokenMgrError) e;
                throw new SMIParseException(e.getMessage(), e.getMessage(), 50, terr);
            } else {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(e.getMessage(), 1000);
            }
        }
        if (verbose) {
            System.out.print("parsed");
        }
        ModuleInfo[] result;
        try {
            result = getModuleInfo(smiRepository);
        } catch (SMIParseException spex) {
            if (verbose) {
                System.out.println(", failed.");
            }
            throw spex;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SMIParseException(e.getMessage(), 0);
        }
        if (verbose) {
            System.out.println(", done.");
        }
        try {
            fi.close();
        } catch (IOException ioex) {
        }
        for (int i = 0; i < result.length; i++) {
            // All modules found in the stream share the given path.
            result[i].path = new File(path);
        }
        return result;
    }

    /** {@inheritDoc} */
    public synchronized MIBRepository createRepository(InputStream fi, ImportModuleListener impl)
            throws SMIParseException {
        return createRepository(fi, impl, false);
    }

    /**
     * Creates and returns a new MIB repository using a stream containing one or more ASN.1 modules.
     *
     * @param fi an <code>InputStream</code> that points to a file that contains a list of ASN.1 modules.
     * @param impl an <code>ImportModuleListener</code> that resolves imports.
     * @param ignoreErrors ignore errors (only recoverable errors will be ignored)
     * @throws SMIParseException error creating the repository
     * @return the created MIBRepository
     */
    public synchronized MIBRepository createRepository(InputStream fi, ImportModuleListener impl, boolean ignoreErrors)
            throws SMIParseException {
        SMIParser parser = new SMIParser(fi);
        // With ignoreErrors the parser never stops for too many errors.
        parser.setMaxErrors(ignoreErrors ? Integer.MAX_VALUE : maxErrors);
        SMIRepository smiRepository;
        try {
            // The parse name is the stream's toString(), not a file path.
            smiRepository = (SMIRepository) parser.Input(fi.toString());
            smiRepository.setImporter(impl);
            smiRepository.createOids();
        } catch (ParseException pex) {
            if (verbose) {
                pex.printStackTrace();
            }
            try {
                fi.close();
            } catch (IOException ioex1) {
            }
            if (verbose) {
                System.out.println("failed.");
            }

            SMIParseException spex =
                    new SMIParseException(pex.getMessage(),
                            pex.getShortMessage(),
                            pex.errorType,
                            pex);

            spex.setErrorList(parser.getErrors());
            throw spex;
            // catch also errors, that are not caught by the parser!
        } catch (Throwable e) {
            try {
                fi.close();
            } catch (IOException ioex1) {
            }
            if (e instanceof TokenMgrError) {
                if (verbose) {
                    System.out.println("failed.");
                }
                TokenMgrError terr = (TokenMgrError) e;
                throw new SMIParseException(e.getMessage(), null, 50, terr);
            } else {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(e.getMessage(), 1000);
            }
        }
        if (verbose) {
            System.out.print("parsed");
        }
        MIBRepository newRep;
        try {
            newRep = createRepository(smiRepository, parser.getErrors(), false, ignoreErrors);
        } catch (SMIParseException spex) {
            if (verbose) {
                System.out.println(", failed.");
            }
            throw spex;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SMIParseException(e.getMessage(), 0);
        }
        // Checked after conversion, so conversion errors appended to the same list count towards
        // the limit.
        if (!ignoreErrors && (maxErrors > 0) && (parser.getErrors().size() >= maxErrors)) {
            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException spex = (SMIParseException) parser.getErrors().get(0);
            spex.setErrorList(parser.getErrors());
            throw spex;
        }
        if (verbose) {
            System.out.println(", done.");
        }
        try {
            fi.close();
        } catch (IOException ioex) {
        }
        return newRep;
    }

    /** {@inheritDoc} */
    public ModuleInfo[] addModules(File inFile) throws SMIParseException {
        return addModules(inFile, this);
    }

    /**
     * Adds the modules contained in the specified file to the MIB repository.
     *
     * @param inFile an <code>InputStream</code> pointing to a file that contains one or more ASN.1 modules.
     * @param impl an <code>ImportModuleListener</code> that helps to resolve import references
     * @return ModuleInfo[]
     * @throws SMIParseException error adding modules
     */
    public synchronized ModuleInfo[] addModules(File inFile, ImportModuleListener impl) throws SMIParseException {
        FileInputStream fis;
        try {
            fis = new FileInputStream(inFile);
        } catch (FileNotFoundException fnfex) {
            SMIParseException spex = new SMIParseException(inFile.getPath(), 10);
            throw spex;
        }
        return addModules(fis, inFile.getPath(), impl);
    }

    /** {@inheritDoc} */
    public ModuleInfo[] addModules(InputStream in, String path) throws SMIParseException {
        return addModules(in, path, this);
    }

    /**
     * Adds the modules contained in the specified file to the MIB repository.
     *
     * @param fi an <code>InputStream</code> pointing to a file that contains one or more ASN.1 modules.
     * @param path the path of the module
     * @param impl an <code>ImportModuleListener</code> that helps to resolve import references
     * @return ModuleInfo[]
     * @throws SMIParseException error adding modules
     */
    public synchronized ModuleInfo[] addModules(InputStream fi, String path, ImportModuleListener impl)
            throws SMIParseException {
        return addModulesInternal(fi, path, impl, false);
    }

    /**
     * Adds the modules contained in the specified file to the MIB repository.
     *
     * @param fi an <code>InputStream</code> pointing to a file that contains one or more ASN.1 modules.
     * @param path the path of the module
     * @param impl an <code>ImportModuleListener</code> that helps to resolve import references
     * @param lenient whether to parse in lenient mode
     * @throws SMIParseException error adding modules
     * @return ModuleInfo[]
     */
    private ModuleInfo[] addModulesInternal(InputStream fi, String path, ImportModuleListener impl, boolean lenient)
            throws SMIParseException {
        ParsedModule pm = parseAndBuild(fi, path, impl, lenient);
        try {
            commit(pm);
        } catch (SMIParseException spex) {
            if (verbose) {
                System.out.println(", failed.");
            }
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(pm.tree);
            }
            throw spex;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SMIParseException(e.getMessage(), 0);
        }
        if (verbose) {
            System.out.println(", done.");
        }
        return pm.info;
    }

    /**
     * Parses the given stream and builds a {@link ParsedModule} that can be stored later with
     * {@link #commit(ParsedModule)}.
     */
    public ParsedModule parseAndBuild(InputStream is, String path, ImportModuleListener impl, boolean lenient)
            throws SMIParseException {
        if (verbose) {
            System.out.print("Loading MIB file [" + path + "]...");
        }
        Parser parser = new SMIParser(is);
        if (lenient) {
            parser.setLenient(1);
        }
        parser.setMaxErrors(maxErrors);
        SMIRepository smiRepository = null;
        try {
            smiRepository = (SMIRepository) parser.Input(path);
            smiRepository.setImporter(impl);
            smiRepository.createOids();
        } catch (ParseException pex) {
            if (verbose) {
                pex.printStackTrace();
            }
            try {
                is.close();
            } catch (IOException ioex1) {
            }
            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException spex =
                    new SMIParseException(pex.getMessage(),
                            pex.getShortMessage(),
                            pex.errorType,
                            pex);
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(smiRepository);
            }
            spex.setErrorList(parser.getErrors());
            throw spex;
            // catch also errors, that are not caught by the parser!
        } catch (Throwable e) {
            if (verbose) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (IOException ioex1) {
            }
            if (e instanceof TokenMgrError) {
                if (verbose) {
                    System.out.println("failed.");
                }
                TokenMgrError terr = (TokenMgrError) e;
                throw new SMIParseException(e.getMessage(), null, 50, terr);
            } else {
                if (verbose) {
                    System.out.println("failed.");
                }
                e.printStackTrace();
                throw new SMIParseException(e.getMessage(), 1000);
            }
        }
        if ((maxErrors > 0) && (parser.getErrors().size() >= maxErrors)) {
            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException spex = (SMIParseException) parser.getErrors().get(0);
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(smiRepository);
            }
            spex.setErrorList(parser.getErrors());
            throw spex;
        }
        if (verbose) {
            System.out.print("parsed");
        }
        ParsedModule pm;
        try {
            pm = parse(smiRepository, parser.getErrors(), lenient, path);
        } catch (SMIParseException spex) {
            if (verbose) {
                System.out.println(", failed.");
            }
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(smiRepository);
            }
            throw spex;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SMIParseException(e.getMessage(), 0);
        }
        // Extended info attaches the parse tree to the first module info so it outlives this call.
        if (extendedParserInfoEnabled && pm.info.length > 0) {
            pm.info[0].userObject = smiRepository;
        }
        try {
            is.close();
        } catch (IOException ioex) {
        }
        return pm;
    }

    /**
     * Read the contents of the specified file, ignoring any syntactical errors, and adds the
     * successfully resolved modules to the MIB repository. As this method may silently discard
     * unsatisfied dependencies (e.g. import resolution failures), all optional parser error
     * checks are ignored, but a SMIParseException is still thrown for all cases, where
     * resolution is not successfully. This method may take much time for big files.
     * See also {@link RepositoryManager#addModulesLeniently(File)}.
     *
     * @param fi an <code>InputStream</code> pointing to a file that contains one or more ASN.1 modules.
     * @param path the path of the module
     * @throws SMIParseException error parser file
     * @return added modules as ModuleInfo[] array
     */
    public synchronized ModuleInfo[] addModulesLeniently(InputStream fi, String path) throws SMIParseException {
        return addModulesInternal(fi, path, this, true);
    }

    /**
     * Read the contents of the specified file, ignoring any syntactical errors, and adds the
     * successfully resolved modules to the MIB repository. As this method may silently discard
     * unsatisfied dependencies (e.g. import resolution failures), all optional parser error
     * checks are ignored, but a SMIParseException is still thrown for all cases, where
     * resolution is not successfully. This method may take much time for big files.
     *
     * @param file an <code>InputStream</code> pointing to a file that contains one or more ASN.1 modules.
     * @return added modules as ModuleInfo[] array
     * @throws SMIParseException error parser file
     */
    public synchronized ModuleInfo[] addModulesLeniently(File file) throws SMIParseException {
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException fnfex) {
            SMIParseException spex = new SMIParseException(file.getPath(), 10);
            throw spex;
        }
        return addModulesInternal(fis, file.getPath(), this, true);
    }

    /**
     * Frees the specified module id by adding it to an internal free ID list.
     *
     * @param id the module ID to free by adding it into a list for later reuse.
     * @param moduleName the module name that the ID is freed for
     */
    public void freeModuleID(Integer id, String moduleName) {
        try {
            freeModuleID(id);
        } catch (IOException iex) {
        }
    }

    /**
     * Removes the specified module.
     *
     * @param m the module name of the module to remove
     * @throws IOException i/o error removing module
     * @return TRUE if the module could be removed, FALSE otherwise.
     */
    public boolean removeModule(String m) throws IOException {
        try {
            MIBObject mo = loadModuleFromFile(m, true);
            if (mo != null) {
                RepositoryEvent rev = new RepositoryEvent(this, m);
                fireDeleteModule(rev);
                if (rev.isModuleDeleted()) {
                    return true;
                }
                if (!rev.isUseDefaults()) {
                    return false;
                }
                // The ID is freed only when no listener handled the deletion and defaults are
                // allowed; the file is deleted afterwards in either case.
                freeModuleID(mo.getModuleID(), m);
            }
        } catch (Exception ex) {
            // ignore and try to delete the file anyway
        }
        // Reached also when loading failed, so a module file that cannot be read can still be
        // deleted.
        File modFile = new File(path.getPath() + File.separatorChar + m);
        return modFile.delete();
    }

    /**
     * This method creates an ID which is unique for this ID realm and returns it.
     *
     * @param moduleName the module name that the ID is created for
     * @return a unique new module ID
     */
    public Integer createModuleID(String moduleName) {
        try {
            return createModuleID();
        } catch (IOException iex) {
        }
        return null;
    }

    /**
     * This method creates an ID which is unique for this ID realm and returns it.
     *
     * @return a unique new module ID
     * @throws IOException i/o error creating module ID
     */
    public synchronized Integer createModuleID() throws IOException {
        Integer result, result1;
        // result1 is the stored counter and result the ID returned; they differ only when a free
        // ID is reused.
        result = result1 = nextModuleId;
        try {
            if (path != null) {
                File idFile = new File(path.getPath() + File.separatorChar + "MODULE.IDS");
                Vector freeIDs = new Vector();
                FileInputStream fis;
                ObjectInputStream ois;
                if (idFile.exists()) {
                    fis = new FileInputStream(idFile);
                    ois = new ObjectInputStream(fis);
                    result1 = (Integer) ois.readObject();
                    freeIDs = (Vector) ois.readObject();
                    ois.close();
                }
                if (!freeIDs.isEmpty()) {
                    result = (Integer) freeIDs.firstElement();
                    freeIDs.removeElementAt(0);
                } else {
                    // Free IDs are reused first (FIFO, oldest freed first); only when the list is
                    // empty does the stored counter advance, e.g. stored 41 with no free IDs
                    // yields 42 and writes 42 back.
                    result1 = result1.intValue() + 1;
                    // On int overflow the counter wraps to a negative value, so it restarts at the
                    // initial module ID taken from the system property instead.
                    if (result1.intValue() < 0) {
                        result1 = nextModuleId;
                    }
                    result = result1;
                }
                // The ID file is rewritten on every call, even when the counter did not change.
                FileOutputStream fos = new FileOutputStream(idFile);
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.writeObject(result1);
                out.writeObject(freeIDs);
                out.flush();
                out.close();
            } else {
                // Without a repository directory IDs come from the in-memory counter only: the
                // first call returns the initial ID itself, while the file-backed branch returns
                // initial+1 for a fresh repository.
                result = nextModuleId++;
            }
        } catch (Exception ex) {
            throw new IOException("Could not create unique module id: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Frees the specified module id by adding it to the free module IDs.
     *
     * @param freedID the module ID to free by adding it into a list for later reuse.
     * @throws IOException i/o error freeing module ID
     */
    public synchronized void freeModuleID(Integer freedID) throws IOException {
        // do not free module IDs with a value <= nextModuleID
        if (freedID.intValue() <= nextModuleId) {
            return;
        }
        try {
            if (path != null) {
                File idFile = new File(path.getPath() + File.separatorChar + "MODULE.IDS");

                Integer result = nextModuleId;
                Vector freeIDs = new Vector();
                FileInputStream fis;
                ObjectInputStream ois;
                // A freed ID is recorded only when the ID file already exists; without it the call
                // does nothing.
                if (idFile.exists()) {
                    fis = new FileInputStream(idFile);
                    ois = new ObjectInputStream(fis);
                    result = (Integer) ois.readObject();
                    // The ID file always holds exactly two serialized objects in this order: the
                    // next-ID Integer, then the Vector of free IDs; createModuleID, freeModuleID
                    // and verifyRepository all read and write this same layout.
                    freeIDs = (Vector) ois.readObject();
                    ois.close();
                    freeIDs.addElement(freedID);
                    FileOutputStream fos = new FileOutputStream(idFile);
                    ObjectOutputStream out = new ObjectOutputStream(fos);
                    out.writeObject(result);
                    out.writeObject(freeIDs);
                    out.flush();
                    out.close();
                }
            }
        } catch (Exception ex) {
            throw new IOException("Could not free module id: " + ex.getMessage());
        }
    }

    static final class ModuleNameFilter implements FilenameFilter {
        public ModuleNameFilter() {
            super();
        }

        /** {@inheritDoc} */
        public final boolean accept(File dir, String nam) {
            // if no dot inside
            if (nam.indexOf('.') < 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Gets a list of imported MIB objects (e.g as MIBObject instances) from a module including recursive imports.
     *
     * @param visitedModules determines which modules have already been investigated for imports. New modules will
     * be added to this map, too.
     * @param moduleName the module name to get imported objects from
     * @return a
     * <code>MIBObject</code> array with all imports resolved and resolved objects.
     * @throws IOException i/o error resolving imports
     */
    @Override
    public MIBObject[] getImportedObjects(Map<String, Integer> visitedModules, String moduleName) throws IOException {
        return getImportedObjects(visitedModules, moduleName, false, false);
    }

    /**
     * Gets a list of imported MIB objects (e.g as MIBObject instances) from a module including recursive imports.
     * If import table dependencies are enabled, the indexes and entries of imported tables are added too,
     * even if they are not part of the import list.
     *
     * @param visitedModules determines which modules have already been investigated for imports. New modules will
     * be added to this map, too.
     * @param moduleName the module name to get imported objects from
     * @param includeModule whether to include the module itself as MIBObject instance in the result or not
     * @param includeImportedModules whether to include the imported modules as MIBObject instances in the result
     * @return a
     * <code>MIBObject</code> array with all imports resolved and resolved objects.
     * @throws IOException i/o error resolving imports
     */
    @Override
    public MIBObject[] getImportedObjects(Map<String, Integer> visitedModules,
                                          String moduleName,
                                          boolean includeModule,
                                          boolean includeImportedModules) throws IOException {
        try {
            MIBModule module = loadModuleFromFile(moduleName, true);
            // Recording the module before descending stops endless recursion on cyclic imports.
            visitedModules.put(module.getModuleName(), module.getModuleID());
            ArrayList result = new ArrayList();
            // no imports
            if (module.getImports() == null) {
                return new MIBObject[0];
            }
            if (includeModule) {
                result.add(module);
            }
            for (int i = 0; i < module.getImports().length; i++) {
                Set moreImports = new HashSet();
                Map myImports = new HashMap();
                for (int j = 0; j < module.getImports()[i].getImports().length; j++) {
                    String original = module.getImports()[i].getImports()[j];
                    myImports.put(original, original);
                }
                MIBObject[] mobs = getObjects(module.getImports()[i].getSource());
                if (includeImportedModules && mobs != null && mobs.length > 0) {
                    result.add(mobs[0]); // imported module itself
                }
                // Holds every object of the source module by name, so index and entry objects
                // named by imported tables can be found even if they were not imported.
                Map allFromModule = new HashMap(mobs.length + 10);
                for (MIBObject mob : mobs) {
                    allFromModule.put(mob.getName(), mob);
                    // Textual conventions of a source module are always included, whether imported
                    // or not, because imported objects may depend on them.
                    if (myImports.get(mob.getName()) != null || mob instanceof MIBTextualConvention) {
                        result.add(mob);
                        // add table index objects
                        MIBObjectType mot;
                        if (isImportTableDependencies() && mob instanceof MIBObjectType && (mot = (MIBObjectType) mob)
                                .isTable()) {
                            Collections.addAll(moreImports, mot.getIndexPart().getIndexPart());
                            Collections.addAll(moreImports, mot.getTableEntries());
                        }
                    }
                }
                for (String s : (Set<String>) moreImports) {
                    MIBObject mo = (MIBObject) allFromModule.get(s);
                    if (mo != null) {
                        result.add(mo);
                    }
                }
                // do resolve next level
                String nextModule = module.getImports()[i].getSource();
                // Only textual conventions and table dependencies are taken from deeper levels;
                // other objects that the source module itself imports are not passed on.
                if (visitedModules.get(nextModule) == null) {
                    MIBObject[] nextMobs =
                            getImportedObjects(visitedModules, nextModule, includeImportedModules,
                                    includeImportedModules);
                    for (MIBObject mob : nextMobs) {
                        if (mob instanceof MIBTextualConvention || moreImports.contains(mob.getName())) {
                            result.add(mob);
                        }
                    }
                }
            }
            MIBObject[] resArray = (MIBObject[]) result.toArray(new MIBObject[0]);

            return resArray;
        } catch (ClassNotFoundException cnfe) {
            throw new IOException("Incompatible repository format: " + cnfe.getMessage());
        }
    }

    /**
     * Gets a list of imported MIB objects (e.g as MIBObject instances) from a module.
     *
     * @param moduleName the module name to get imported objects from
     * @return a
     * <code>MIBObject</code> array with all imports resolved and resolved objects.
     * @throws IOException i/o error resolving imports
     */
    @Override
    public MIBObject[] getImportedObjects(String moduleName) throws IOException {
        return getImportedObjects(new HashMap(), moduleName);
    }

    public void saveModule(MIBModule m) throws IOException {
        m.setLastChange(new Date(System.currentTimeMillis()));
        MIBRepository mib = new MIBRepository(m.getObjects());
        saveModulesFromRepository(mib);
    }

    protected boolean saveModulesFromRepository(MIBRepository rep) throws IOException {
        boolean result = true;
        for (Iterator it = rep.modulesIterator(); it.hasNext(); ) {
            MIBModule m = (MIBModule) it.next();
            RepositoryEvent rev = new RepositoryEvent(this, m.getModuleName(), m);
            fireWriteModule(rev);
            ObjectOutputStream oos;
            if (rev.getOutputStream() == null) {
                if (!rev.isUseDefaults()) {
                    return false;
                }
                // Writing goes to the directory only when no listener supplied a stream; a
                // listener that declines defaults stops the whole save, and modules not yet
                // reached stay unwritten.
                File modFile = new File(path.getPath(), m.getModuleName());
                if (modFile.exists()) {
                    // An existing file is still overwritten; the flag only makes the method report
                    // that not every module was new.
                    result = false;
                }
                FileOutputStream os = new FileOutputStream(modFile.getPath());
                oos = new ObjectOutputStream(os);
            } else {
                oos = new ObjectOutputStream(rev.getOutputStream());
            }
            try {
                if (useCompression) {
                    // write -1 to indicate compressed format
                    oos.writeInt(-1);
                    GZIPOutputStream gzo = new GZIPOutputStream(oos);
                    ObjectOutputStream oos1 = new ObjectOutputStream(gzo);
                    writeModuleObjects(rep, m, oos1);
                    oos1.flush();
                    oos1.close();
                } else {
                    writeModuleObjects(rep, m, oos);
                }
                oos.flush();
            } finally {
                oos.close();
            }
            // The cache holds a clone so that later changes to the saved module do not affect
            // cached reads.
            moduleCache.put(m.getModuleName(), new CacheEntry((MIBModule) m.getClone()));
        }
        return result;
    }

    private static void writeModuleObjects(MIBRepository rep, MIBModule m, ObjectOutputStream oos1) throws IOException {
        int numObjs = m.size();
        // The count covers the module object plus its members; one is added when the module's own
        // name is not among its objects, because the module itself is written first as an extra
        // entry.
        if ((m.getName() != null) && (m.objectsByName().get(m.getName()) == null)) {
            ++numObjs;
        }
        oos1.writeInt(numObjs);
        oos1.writeObject(m);
        for (Iterator it2 = m.objects(); it2.hasNext(); ) {
            MIBObject mo = (MIBObject) it2.next();
            if (!(mo instanceof MIBModule)) {
                try {
                    oos1.writeObject(mo);
                } catch (Exception ex) {
                    System.err.println("Failed to serialize object: " + mo.toSMI(1, m.getSMIVersion(), rep, "\n"));
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    protected MIBModule loadModuleFromFile(String name, boolean moduleOnly)
            throws IOException, ClassNotFoundException {
        RepositoryEvent rev = new RepositoryEvent(this, name);
        fireReadModule(rev);
        InputStream is = null;
        boolean cache = true;
        if (rev.getInputStream() == null) {
            if (rev.isUseDefaults()) {
                File f = new File(path.getPath(), name);
                if (f.exists()) {
                    long mTime = f.lastModified();
                    MIBModule m = getModuleFromCache(name, mTime);
                    if (m != null) {
                        return m;
                    }
                    is = Files.newInputStream(f.toPath());
                }
            }
            if (is == null) {
                cache = false;
                String res = "modules/" + name + ".cmib";
                is = IModule.class.getResourceAsStream(res);
                if (is == null) {
                    throw new FileNotFoundException(name);
                }
            }
        } else {
            is = rev.getInputStream();
        }
        InputStream bis = is;
        // The whole stream is buffered in memory first, so the source stream can be closed
        // independently of deserialization.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int n;
        byte[] buf = new byte[65535];
        try {
            while ((n = bis.read(buf)) != -1) {
                baos.write(buf, 0, n);
            }
        } finally {
            is.close();
        }
        byte[] bdata = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(bdata);
        ObjectInputStream in = new VectorCompatibleObjectInputStream(bais);
        MIBModule result;
        // The first int is either the object count or -1, which marks a GZIP-compressed body whose
        // own first int is the real count.
        int numObjects = in.readInt();
        if (numObjects == -1) {
            // compressed
            GZIPInputStream gis = new GZIPInputStream(in);
            ObjectInputStream oin = new ObjectInputStream(gis);
            numObjects = oin.readInt();
            result = readModuleObjects(moduleOnly, oin, numObjects);
        } else {
            result = readModuleObjects(moduleOnly, in, numObjects);
        }
        try {
            in.close();
            is.close();
        } catch (IOException iex) {
        }
        fireAfterReadModule(new RepositoryEvent(this, name, result));
        if (moduleOnly) {
            return result;
        } else {
            // Modules loaded from bundled resources or from a listener-supplied stream are
            // returned without caching; only module-only reads skip the cache in every case.
            if (cache) {
                moduleCache.put(name, new CacheEntry(result));
                // The cache keeps the freshly read instance and the caller receives a clone of it.
                return (MIBModule) result.getClone();
            } else {
                return result;
            }
        }
    }

    public String[] getBuiltinModuleNames() {
        String res = "modules/builtin-modules.properties";
        InputStream bims = IModule.class.getResourceAsStream(res);
        if (bims != null) {
            Properties moduleProps = new Properties();
            try {
                moduleProps.load(bims);
                return (String[]) moduleProps.values().toArray(new String[0]);
            } catch (IOException e) {
                return new String[0];
            } finally {
                try {
                    bims.close();
                } catch (IOException ignore) {
                }
            }
        }
        return new String[0];
    }

    private static MIBModule readModuleObjects(boolean moduleOnly, ObjectInputStream oin, int numObjects)
            throws ClassNotFoundException, IOException {
        MIBModule result;
        result = (MIBModule) oin.readObject();
        result.reinit();
        if (!moduleOnly) {
            // The module itself was already read as the first of numObjects entries, so numObjects
            // - 1 member objects follow.
            for (int i = 0; i < numObjects - 1; i++) {
                try {
                    MIBObject mo = (MIBObject) oin.readObject();
                    result.add(mo);
                } catch (EOFException eofex) {
                    // report missing objects only
                    if ((i + 1) < (numObjects - 1)) {
                        System.err.println("MIB module " + result
                                .getModuleName() + " should have had " + numObjects + " MIB objects, but actually has " +
                                "only " + (i + 1));
                    }
                }
            }
        }
        return result;
    }

    private MIBModule getModuleFromCache(String name, long mTime) {
        CacheEntry cached = moduleCache.get(name);
        if (cached != null) {
            // A cached entry is valid only if it was created no earlier than the file's last
            // modification; a newer file evicts it and forces a reload.
            if (cached.timestamp >= mTime) {
                // Callers always get a clone, so changes they make never alter the cached module.
                return (MIBModule) cached.module.getClone();
            } else {
                if (verbose) {
                    System.out.println("MIB module '" + name + "' changed on disk");
                }
                moduleCache.remove(name);
            }
        }
        return null;
    }

    /**
     * Initializes the MIB repository at the given path.
     *
     * @throws IOException error initializing repository
     */
    public void initialize() throws IOException {
        String[] files;
        files = path.list();
        if (files != null) {
            for (String file : files) {
                File f;
                // Deletes every file in the directory, including MODULE.IDS; subdirectories that
                // are not empty stay.
                f = new File(path.getPath() + File.separator + file);
                f.delete();
            }
        }
    }

    /**
     * Gets an array of module identification information, such as MODULE-IDENTITY last updated.
     *
     * @return an array of <TT>ModuleInfo</TT> objects or <TT>null</TT>
     * @throws IOException i/o error retrieving module information
     */
    @Override
    public ModuleInfo[] getModuleInfos() throws IOException {
        return getModuleInfos(null);
    }

    /**
     * Gets an array of module identification information, such as MODULE-IDENTITY last updated.
     *
     * @param cb an optional progress callback to receive progress information during
     * long running operations or <code>null</code>, if no such method should be used
     * @return an array of <TT>ModuleInfo</TT> objects or <TT>null</TT>
     * @throws IOException i/o error retrieving module information
     */
    public ModuleInfo[] getModuleInfos(ProgressCallback cb) throws IOException {
        MIBModule[] mods = getModules(true, cb);
        if (mods == null) {
            return null;
        }
        ModuleInfo[] infos = new ModuleInfo[mods.length];
        for (int i = 0; i < mods.length; i++) {
            infos[i] = new ModuleInfo(mods[i].getModuleName(), mods[i].getImportSources());
            String lu = mods[i].getLastUpdated();
            if (lu != null) {
                try {
                    lu = MIBObject.getUnquotedString(lu);
                    infos[i].setLastUpdated(MIBModule.getDateFromUTC(lu));
                } catch (Exception ex) {
                    // ignore unparsable last updated value
                }
            }
        }
        return infos;
    }

    public MIBModule[] getModules(boolean withoutObjects, ProgressCallback cb) throws IOException {
        String[] modNames = null;
        if (listeners != null) {
            modNames = fireListModules();
        }
        // Falls back to the directory when listeners supply no names.
        if ((modNames == null || modNames.length == 0) && path != null) {
            modNames = getModuleNames();
        }
        // Modules are keyed and ordered lexicographically by module name, so duplicates collapse
        // to one.
        OrderedMap mods = new OrderedMap(LexicographicPredicate.instance);
        if (modNames != null) {
            for (int i = 0; i < modNames.length; i++) {
                try {
                    // A callback returning true cancels the load, and null is returned.
                    if (cb != null && cb.progressEvent(i, modNames.length, modNames[i])) {
                        return null;
                    }
                    MIBModule mod = loadModuleFromFile(modNames[i], withoutObjects);
                    mods.add(mod.getModuleName(), mod);
                } catch (ClassNotFoundException e) {
                    // ignore module
                }
            }
        }
        MIBModule[] modules = new MIBModule[mods.size()];
        int i = 0;
        for (MIBModule module : (Iterable<MIBModule>) mods.values()) {
            modules[i++] = module;
        }
        return modules;
    }

    /**
     * Gets an array of MIBModule objects in this MIB repository.
     *
     * @return an array of <TT>MIBModule</TT> objects or <TT>null</TT>
     * @throws IOException i/o error retrieving modules
     */
    @Override
    public MIBModule[] getModules() throws IOException {
        return getModules(true, null);
    }

    /**
     * Gets a MIBModule objects by name from this MIB repository.
     *
     * @param name the module name
     * @return an <TT>MIBModule</TT> object with the specified module name or <CODE>null</CODE>
     * @throws IOException i/o error retrieving module
     */
    @Override
    public MIBModule getModule(String name) throws IOException {
        try {
            return loadModuleFromFile(name, true);
        } catch (ClassNotFoundException cnf) {
            return null;
        }
    }

    /**
     * Gets a MIBModule objects by name from this MIB repository.
     *
     * @param name the module name.
     * @param includeObjects set it TRUE to get the tree with all MIB objects for the given MIB module
     * @return an <TT>MIBModule</TT> object with the specified module name or <CODE>null</CODE>
     * @throws IOException i/o error retrieving module
     */
    public MIBModule getModule(String name, boolean includeObjects) throws IOException {
        try {
            return loadModuleFromFile(name, !includeObjects);
        } catch (ClassNotFoundException cnf) {
            return null;
        }
    }

    /**
     * Gets the objects of the specified modules.
     *
     * @param modName the module name to get objects from
     * @return an array of <TT>MIBObject</TT> objects
     * @throws IOException an error occurred loading modules
     */
    public synchronized MIBObject[] getObjects(String modName) throws IOException {
        try {
            MIBModule m = loadModuleFromFile(modName, false);
            MIBObject[] result = new MIBObject[1 + m.size()];
            result[0] = m;
            int i = 1;
            for (Iterator it = m.objects(); it.hasNext(); ) {
                result[i] = (MIBObject) it.next();
                i++;
            }
            return result;
        } catch (ClassNotFoundException cnfe) {
            throw new IOException("File format error while loading objects from " + modName + ": " +
                    cnfe.getMessage());
        }
    }

    /**
     * Gets an array of module names in this MIB repository.
     *
     * @return an array of <TT>String</TT> objects or <TT>null</TT>
     * @throws IOException i/o error retrieving module names
     */
    public String[] getModuleNames() throws IOException {
        if (listeners != null && !listeners.isEmpty()) {
            return fireListModules();
        } else {
            return getModuleNamesFromDirectory();
        }
    }

    public String[] getModuleNamesFromDirectory() throws IOException {
        return path.list(new ModuleNameFilter());
    }

    /**
     * Sets the RepositoryManager used to resolve module imports. Defaults to <CODE>this</CODE> for a standard
     * <CODE>DefaultRepositoryManager</CODE> implementation.
     *
     * @param rm the RepositoryManager.
     */
    public void setRepManForImports(RepositoryManager rm) {
        this.rm = rm;
    }

    /**
     * Gets the error text for the specified SMIParseExcpetion with all details
     * (equal to {@code getErrorText(pex,true,true)}).
     *
     * @return the error text in the default locale
     */
    public static String getErrorText(SMIParseException pex) {
        return getErrorText(pex, true, true);
    }

    /**
     * Gets the error text for the specified {@code SMIParseExcpetion}
     * (equal to {@code getErrorText(pex,showErrorNumber,true)}).
     *
     * @param showErrorNumber show a leading error value (if TRUE)
     * @return the error text in the default locale
     */
    public static String getErrorText(SMIParseException pex, boolean showErrorNumber) {
        return getErrorText(pex, showErrorNumber, true);
    }

    /**
     * Gets the error text for the specified {@code SMIParseExcpetion}. To use your own
     * error reason patterns, change the system-wide resouce class name
     * using method {@link #setResourceClassName(String)}.
     *
     * @param showErrorNumber show a leading error value
     * @param showLocation if TRUE a location description will be included
     * @return the error text in the default locale
     */
    public static String getErrorText(SMIParseException pex, boolean showErrorNumber, boolean showLocation) {
        return getErrorText(pex, showErrorNumber, showLocation, 0);
    }

    /**
     * Gets the error text for the specified {@code SMIParseExcpetion}. To use your own
     * error reason patterns, change the system-wide resouce class name
     * using method {@link #setResourceClassName(String)}.
     *
     * @param showErrorNumber show a leading error value
     * @param showLocation if TRUE a location description will be included
     * @param lineOffset line offset to add to the position line number
     * @return the error text in the default locale
     */
    public static String getErrorText(SMIParseException pex,
                                      boolean showErrorNumber,
                                      boolean showLocation,
                                      int lineOffset) {
        // The bundle is loaded once, lazily, and shared by all callers; a later
        // setResourceClassName has no effect after the first lookup.
        if (res == null) {
            Locale loc = Locale.getDefault();
            res = ResourceBundle.getBundle(resClassName,
                    new Locale(loc.getLanguage(), loc.getCountry(), loc.getVariant()));
        }
        String pattern;
        String message = showLocation ? pex.getMessage() : pex.getShortMessage();
        if (message == null) {
            message = "";
        }
        switch (pex.errorType) {
            case 0:
                if (isForwardUnknownErrors()) {
                    pattern = res.getString("errUnknownWithMessageText");
                } else {
                    pattern = res.getString("errUnknown");
                }
                break;
            case 10:
                pattern = res.getString("errFileOpenError");
                break;
            case 50:
                pattern = res.getString("errLexical");
                break;
            case 1000:
                pattern = res.getString("errParser");
                break;
            case 1001:
                pattern = res.getString("errParserDisplayHint");
                break;
            case 1002:
                pattern = res.getString("errParserUTCTime");
                break;
            case 1010:
                pattern = res.getString("errIdentifierTooLong");
                break;
            case 1020:
                pattern = res.getString("errDuplicateIdentifier");
                break;
            case 1050:
                pattern = res.getString("errIllegalClause");
                break;
            case 1100:
                pattern = res.getString("errImportUnknown");
                break;
            case 1101:
                pattern = res.getString("errImportCyclic");
                break;
            case 1102:
                pattern = res.getString("errDuplicateImportSource");
                break;
            case 1110:
                pattern = res.getString("errWrongImport");
                break;
            case 1111:
                pattern = res.getString("errMissingImport");
                break;
            case 1112:
                pattern = res.getString("errInconsistentImport");
                break;
            case 1113:
                pattern = res.getString("errDuplicateImport");
                break;
            case 1114:
                pattern = res.getString("errIllegalImport");
                break;
            case 1150:
                pattern = res.getString("errModuleOrder");
                break;
            case 1200:
                pattern = res.getString("errInconsistentSyntax");
                break;
            case 1201:
                pattern = res.getString("errInconsistentStatus");
                break;
            case 1202:
                pattern = res.getString("errInconsistentAccess");
                break;
            case 1210:
                pattern = res.getString("errCondGroupIsAlsoManadatory");
                break;
            case 1211:
                pattern = res.getString("errVariationNotInGroup");
                break;
            case 1212:
                pattern = res.getString("errIllegalAccessForNotifyVariation");
                break;
            case 1220:
                pattern = res.getString("errCreationRequiresNotAllowed");
                break;
            case 1221:
                pattern = res.getString("errCreationRequiresReadCreateCols");
                break;
            case 1500:
                pattern = res.getString("errUndefSyntax");
                break;
            case 1501:
                pattern = res.getString("errUndefObject");
                break;
            case 1502:
                pattern = res.getString("errUndefName");
                break;
            case 1600:
                pattern = res.getString("errRefIsNotATable");
                break;
            case 1601:
                pattern = res.getString("errRefIsNotAGroup");
                break;
            case 1602:
                pattern = res.getString("errRefIsNotObjectType");
                break;
            case 1700:
                pattern = res.getString("errWrongType");
                break;
            case 1800:
                pattern = res.getString("errInconsistentTable");
                break;
            case 1801:
                pattern = res.getString("errInconsistentTableDef");
                break;
            case 1810:
                pattern = res.getString("errInvalidIndex");
                break;
            case 1811:
                pattern = res.getString("errMissingIndex");
                break;
            case 1812:
                pattern = res.getString("errInvalidIndexLength");
                break;
            case 1813:
                pattern = res.getString("errInvalidImpliedLengthIndex");
                break;
            case 1820:
                pattern = res.getString("errNegativeIndex");
                break;
            case 1850:
                pattern = res.getString("errScalarIndex");
                break;
            case 1851:
                pattern = res.getString("errScalarWithIndex");
                break;
            case 2000:
                pattern = res.getString("errDuplicateRegistration");
                break;
            case 2010:
                pattern = res.getString("errIllegalRegistration");
                break;
            case 3000:
                pattern = res.getString("errDefaultValueOutOfRange");
                break;
            case 3001:
                pattern = res.getString("errDefaultValueSizeOutOfRange");
                break;
            case 3002:
                pattern = res.getString("errDefaultValueInvalid");
                break;
            case 3003:
                pattern = res.getString("errDefaultValueIllegal");
                break;
            case 4000:
                pattern = res.getString("errInvalidSyntaxRefinement");
                break;
            case 4010:
                pattern = res.getString("errInvalidRange");
                break;
            case 4100:
                pattern = res.getString("errInvalidSyntax4DisplayHint");
                break;
            case 4101:
                pattern = res.getString("errDisplayHintWrongType");
                break;
            case 5000:
                pattern = res.getString("errNotInGroup");
                break;
            case 5100:
                pattern = res.getString("errNoAccessInGroup");
                break;
            case 5101:
                pattern = res.getString("errNoAccessInNotification");
                break;
            case 6000:
                pattern = res.getString("errPibIndexNotInstanceId");
                break;
            case 6001:
                pattern = res.getString("errInvalidPibTag");
                break;
            case 6002:
                pattern = res.getString("errInvalidPibReference");
                break;
            case 6003:
                pattern = res.getString("errMissingPibTag");
                break;
            case 6004:
                pattern = res.getString("errMissingPibReference");
                break;
            case 6005:
                pattern = res.getString("errUniquenessContainsPibIndex");
                break;
            case 6006:
                pattern = res.getString("errUniquenessDuplicateAttribute");
                break;
            case 6007:
                pattern = res.getString("errInstallErrorNumberOutofRange");
                break;
            default:
                pattern = res.getString("errUnknown");
        }
        String locPat = res.getString("txtLocation");
        Object[] params;
        // Without explicit objects the message is the only argument; for semantic errors argument
        // 0 becomes the location, followed by the expected tokens.
        if (pex.objects == null) {
            params = new Object[]{message};
            if (pex.fileError instanceof SemanticError) {
                final FileError err = pex.fileError;
                params = new Object[1 + err.getExpected().length];
                if (showLocation) {
                    params[0] = MessageFormat.format(locPat,
                            err.getFound(),
                            (err.getLine() + lineOffset),
                            err.getColumn());
                } else {
                    params[0] = err.getFound();
                }
                for (int i = 0; i < err.getExpected().length; i++) {
                    params[i + 1] = err.getExpected()[i];
                }
            }
        } else {
            params = new Object[pex.objects.size()];
            pex.objects.toArray(params);
            if (pex.fileError instanceof SemanticError) {
                final FileError err = pex.fileError;
                // An empty object list is widened to one slot so the location can be placed at
                // index 0, which overwrites the first object otherwise.
                if (params.length <= 0) {
                    params = new Object[1];
                }
                if (showLocation) {
                    params[0] = MessageFormat.format(locPat,
                            err.getFound(),
                            (err.getLine() + lineOffset),
                            err.getColumn());
                } else {
                    params[0] = err.getFound();
                }
            }
        }
        // Error numbers are zero-padded to four digits, e.g. 50 becomes "0050".
        DecimalFormat df = new DecimalFormat("0000");
        String errNumText = df.format(pex.errorType);
        String errTxt = "";
        if (showErrorNumber) {
            errTxt = MessageFormat.format(res.getString("txtErrNum"), errNumText);
        }

        errTxt = errTxt + MessageFormat.format(pattern, params);
        return errTxt;
    }

    /**
     * Sets the options used for converting parse trees into MIB repositories. The default value is 4.
     *
     * @param options the new options
     */
    public void setOptions(int options) {
        this.options = options;
    }

    /**
     * Gets all current options on how the parse tree is converted to a (fast) MIB repository.
     * For possible values, see {@link #setOptions(int)}.
     *
     * @return the current options.
     */
    public int getOptions() {
        return this.options;
    }

    /**
     * Imports the described module into the repository and updates the supplied event's data members with the result
     * of the operation.
     *
     * @param e the event describing the import.
     */
    public void importModule(ImportModuleEvent e) {
        try {
            e.setObjects(this.getObjects(e.getModuleName()));
        } catch (IOException iex) {

        }
    }

    @Override
    public boolean isModuleAvailable(String identifier) {
        // Checks the directory only; listeners and built-in resources are not consulted.
        File f = new File(path, identifier);
        return f.exists() && f.isFile();
    }

    /**
     * Removes the listener to receive events for the module information source.
     *
     * @param l the listener to remove
     */
    public synchronized void removeRepositoryListener(RepositoryListener l) {
        if (listeners != null && listeners.contains(l)) {
            List v = new ArrayList(listeners);
            v.remove(l);
            listeners = v;
        }
    }

    /**
     * Adds the listener to receive events about the module information source.
     *
     * @param l the listener to add.
     */
    public synchronized void addRepositoryListener(RepositoryListener l) {
        // Copy-on-write: the list is replaced, never changed in place, so fire methods can iterate
        // a snapshot without locking.
        List v = listeners == null ? new ArrayList(1) : new ArrayList(listeners);
        if (!v.contains(l)) {
            v.add(l);
            listeners = v;
        }
    }

    /**
     * Invokes the writeModule method for each listener.
     *
     * @param rev the event to pass to each listener.
     */
    protected void fireWriteModule(RepositoryEvent rev) {
        if (listeners != null) {
            List v = listeners;
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                RepositoryListener rl = (RepositoryListener) it.next();
                rl.writeModule(rev);
            }
        }
    }

    /**
     * Invokes the readModule method for each listener.
     *
     * @param rev the event to pass to each listener.
     */
    protected void fireReadModule(RepositoryEvent rev) {
        if (listeners != null) {
            List v = listeners;
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                RepositoryListener rl = (RepositoryListener) it.next();
                rl.readModule(rev);
            }
        }
    }

    /**
     * Invokes the afterReadModule method for each listener implementing the ExtRepsitoryListener.
     *
     * @param rev the event to pass to each listener.
     */
    protected void fireAfterReadModule(RepositoryEvent rev) {
        if (listeners != null) {
            List v = listeners;
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                RepositoryListener rl = (RepositoryListener) it.next();
                if (rl instanceof ExtRepsitoryListener) {
                    ((ExtRepsitoryListener) rl).afterReadModule(rev);
                }
            }
        }
    }

    /**
     * Invokes the deleteModule method for each listener.
     *
     * @param rev the event to pass to each listener.
     */
    protected void fireDeleteModule(RepositoryEvent rev) {
        if (listeners != null) {
            List v = listeners;
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                RepositoryListener rl = (RepositoryListener) it.next();
                rl.deleteModule(rev);
            }
        }
    }

    /**
     * Invokes the listModuleNames method for each listener.
     *
     * @return a list with all module names of all listener.
     */
    protected String[] fireListModules() {
        Set result = new HashSet();
        if (listeners != null) {
            List v = listeners;
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                RepositoryListener rl = (RepositoryListener) it.next();
                String[] mnames = rl.listModuleNames();
                if (mnames != null) {
                    result.addAll(Arrays.asList(mnames));
                }
            }
        }
        String[] modNames = new String[0];
        modNames = (String[]) result.toArray(modNames);
        return modNames;
    }

    /**
     * Sets the optional table dependency handling when answering import requests.
     * If this flag is TRUE, this repository manager includes automatically
     * all table dependencies (indexes and entry object type) into the import list if a table
     * is imported. If this flag is FALSE, table dependencies are not included automatically.
     *
     * @param importTables set it to TRUE if table indexes and entry objects should be included in
     *  imports.
     */
    public void setImportTableDependencies(boolean importTables) {
        this.importTableDependencies = importTables;
    }

    /**
     * Sets the max number of errors or warnings that can occur until this repository manager stops
     * parsing the ASN.1 input
     *
     * @param nmax the new maximum number of errors that occur until the parser stops processing, by default
     * only 20 errors are reported
     */
    public void setMaxErrors(int nmax) {
        this.maxErrors = nmax;
    }

    /**
     * Sets the compression flag.
     *
     * @see #isUseCompression()
     */
    public void setUseCompression(boolean compress) {
        this.useCompression = compress;
    }

    /**
     * Sets the flag to forward the message text of unknown errors in error texts.
     *
     * @param forward TRUE to forward unknown errors
     */
    public static void setForwardUnknownErrors(boolean forward) {
        DefaultRepositoryManager.forwardUnknownErrors = forward;
    }

    /**
     * If TRUE, this repository manager includes automatically
     * all table dependencies (indexes and entry object type) into the import list if a table
     * is imported.
     *
     * @return TRUE, if import table dependencies are handled.
     */
    public boolean isImportTableDependencies() {
        return this.importTableDependencies;
    }

    /**
     * Gets the max number of errors that occur until the repository manager stops parsing the SMI input.
     *
     * @return the max number of errors
     */
    public int getMaxErrors() {
        return this.maxErrors;
    }

    /**
     * Gets the compression flag. If set to TRUE, compressed MIB object streams are stored in this
     * file repository.
     *
     * @return TRUE if compression is used
     */

    public boolean isUseCompression() {
        return useCompression;
    }

    /**
     * Gets the flag to forward the message text of unknown errors in error texts.
     *
     * @return TRUE to forward unknown errors
     */
    public static boolean isForwardUnknownErrors() {
        return forwardUnknownErrors;
    }

    /**
     * Verifies the repository in the directory given as first argument. With three arguments,
     * the stored content of the module file given as second argument (decompressed if needed)
     * is written to the file given as third argument.
     */
    public static void main(String[] args) {
        DefaultRepositoryManager mibRep = new DefaultRepositoryManager();
        try {
            mibRep.open(new File(args[0]));
            if (args.length == 1) {
                String[] cerrors = mibRep.verifyRepository(null);
                if (cerrors.length == 0) {
                    System.out.println("Repository '" + args[0] + "' is OK.");
                } else {
                    for (String s : cerrors) {
                        System.out.println("File '" + s + "' is invalid.");
                    }
                    System.exit(1);
                }
            } else if (args.length >= 3) {
                String modFileName = args[1];
                String outFileName = args[2];
                long count = 0L;
                InputStream in = null;
                File f = new File(mibRep.path, modFileName);
                if (f.exists()) {
                    in = Files.newInputStream(f.toPath());
                } else {
                    throw new FileNotFoundException(f.getPath());
                }
                // The file is read as an object stream only to get the leading int; for compressed
                // files the remaining bytes are what gets copied.
                ObjectInputStream oin = new ObjectInputStream(in);
                int numObjects = oin.readInt();
                if (numObjects == -1) {
                    in = new GZIPInputStream(oin);
                }
                FileOutputStream outFile = new FileOutputStream(outFileName);
                ReadableByteChannel inCh = Channels.newChannel(in);
                long cnt;
                // transfer in chunks of 4 MB
                while ((cnt = outFile.getChannel().transferFrom(inCh, count, 0x400000)) > 0) {
                    count += cnt;
                }
                outFile.flush();
                outFile.close();
                in.close();
                System.out.println("Written " + count + " bytes to " + outFileName);
            }
        } catch (IOException ioe) {
            System.err.println("Failed to open repository: " + ioe.getMessage());
            System.exit(2);
        }
    }

    /**
     * Parses a single MIB object definition in the context of the given MIB module.
     *
     * @param object the SMI text of the object
     * @param objectName the name of the object
     * @param module the MIB module the object belongs to
     * @param parseModuleIdentity whether a MODULE-IDENTITY may be parsed
     * @param parseLevel the parse level (2 for lenient parsing)
     * @return the parsed object or <code>null</code>
     * @throws SMIParseException if the object is invalid
     */
    @Override
    public MIBObject parseObject(String object, String objectName, MIBModule module, boolean parseModuleIdentity,
                                 int parseLevel) throws SMIParseException {
        StringReader reader = new StringReader(object);
        SMIParser parser = new SMIParser(reader);
        boolean lenient = (parseLevel == 2);
        if (lenient) {
            parser.setLenient(1);
        }
        parser.setMaxErrors(maxErrors);
        SMIRepository smiRepository = null;
        try {
            // names of all other objects of the module
            Set otherNames = new HashSet(module.size());
            MIBObject oldObject = null;
            for (Iterator it = module.objects(); it.hasNext(); ) {
                MIBObject mo = (MIBObject) it.next();
                String name = mo.getName();
                // The object being reparsed is left out of the known names so its own definition
                // is not reported as a duplicate.
                if (objectName.equals(name)) {
                    oldObject = mo;
                    continue;
                }
                otherNames.add(name);
            }
            // The mode bit encodes the SMI version: 1 for version 1, 16 for version -1, 2
            // otherwise; 4 allows MODULE-IDENTITY, 8 marks a table being replaced.
            int mode = module.getSMIVersion() == 1 ? 1 : module.getSMIVersion() == -1 ? 16 : 2;
            if (parseModuleIdentity) {
                mode |= 4;
            }
            if (oldObject instanceof MIBObjectType && ((MIBObjectType) oldObject).isTable()) {
                mode |= 8;
            }
            smiRepository = parser.InputObject(mode, otherNames);
            smiRepository.addScope(module.getName());
            smiRepository.setImporter(this);
            smiRepository.createOids();
        } catch (ParseException pex) {
            if (verbose) {
                pex.printStackTrace();
            }
            SMIParseException spex =
                    new SMIParseException(pex.getMessage(),
                            pex.getShortMessage(),
                            pex.errorType,
                            pex);
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(smiRepository);
            }
            spex.setErrorList(parser.getErrors());
            throw spex;
        } catch (Throwable e) {
            if (verbose) {
                e.printStackTrace();
            }
            if (e instanceof TokenMgrError) {
                throw new SMIParseException(e.getMessage(), null, 50, (TokenMgrError) e);
            }
            throw new SMIParseException(e.getMessage(), 1000);
        }
        if (!parser.getErrors().isEmpty() && parser.getErrors().size() >= maxErrors) {
            SMIParseException spex = (SMIParseException) parser.getErrors().get(0);
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(smiRepository);
            }
            spex.setErrorList(parser.getErrors());
            throw spex;
        }
        try {
            SMI2Java smi2Java;
            if (lenient) {
                smi2Java = new LenientSMI2Java(smiRepository, options);
            } else {
                // In strict mode the module check is narrowed to resolving syntaxes, because a
                // single object cannot pass a full module check.
                smi2Java = new SMI2Java(smiRepository, options) {
                    @Override
                    public final void checkModule() {
                        // only resolve syntaxes instead of a full module check
                        smiRep.resolveSyntaxes();
                    }
                };
            }
            smi2Java.setErrors(parser.getErrors());
            smi2Java.setMaxErrors(maxErrors);
            smiRepository.setErrorHandler(smi2Java);
            HashSet parsedNames = new HashSet(1);
            parsedNames.add(objectName);
            smi2Java.setParseContext(module, parsedNames);
            smiRepository.jjtAccept(smi2Java, new Vector());
            smi2Java.checkModule();
            if (!smi2Java.getErrors().isEmpty()) {
                SMIParseException spe = (SMIParseException) smi2Java.getErrors().get(0);
                spe.setErrorList(parser.getErrors());
                throw spe;
            }
            smi2Java.getRepository().structureChanged();
            MIBObject currentObject = smi2Java.getCurrentObject();
            if (currentObject != null) {
                // The object is checked again after structureChanged so that checks needing the
                // updated structure can run.
                smi2Java.recheckObject(currentObject);
            }
            if (!smi2Java.getErrors().isEmpty()) {
                SMIParseException spe = (SMIParseException) smi2Java.getErrors().getFirst();
                spe.setErrorList(parser.getErrors());
                throw spe;
            }
            if (extendedParserInfoEnabled && currentObject != null) {
                currentObject.userObject = smiRepository;
            }
            return currentObject;
        } catch (SMIParseException spex) {
            if (extendedParserInfoEnabled) {
                spex.setSmiRepository(smiRepository);
            }
            throw spex;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SMIParseException(e.getMessage(), 0);
        }
    }

    /**
     * Verifies all modules of this repository against the module ID file and corrects the next module ID
     * and the free module ID list where possible.
     *
     * @param progress an optional progress callback, or <code>null</code> to print progress to the console
     * @return the names of the invalid files, or <code>null</code> if cancelled or the module names could not be read
     */
    public String[] verifyRepository(ProgressCallback progress) {
        List invalid = new LinkedList();
        File idFile = new File(path.getPath() + File.separatorChar + "MODULE.IDS");
        Integer nextID = nextModuleId;
        Vector freeIDs = new Vector();
        try {
            if (idFile.exists()) {
                FileInputStream fis = new FileInputStream(idFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                nextID = (Integer) ois.readObject();
                freeIDs = (Vector) ois.readObject();
                ois.close();
            }
        } catch (Exception ex) {
            invalid.add(idFile.getPath());
        }
        boolean changed = false;
        try {
            String[] modNames = getModuleNames();
            Set usedIDs = new HashSet(modNames.length);
            for (int i = 0; i < modNames.length; i++) {
                try {
                    if (progress != null && progress.progressEvent(i, modNames.length, modNames[i])) {
                        return null;
                    }
                    MIBObject mo = loadModuleFromFile(modNames[i], false);
                    // A module ID above the stored next ID raises the counter so that later IDs do
                    // not collide with it.
                    if (mo.getModuleID().intValue() > nextID.intValue()) {
                        if (progress == null) {
                            System.out.println("Warning: Module ID " + mo.getModuleID() + " of MIB file "
                                    + modNames[i] + " is greater than next module ID " + nextID
                                    + " (will be corrected)");
                        }
                        nextID = mo.getModuleID();
                        changed = true;
                    }
                    // A module using an ID still on the free list is fixed by taking the ID off
                    // that list.
                    if (freeIDs.contains(mo.getModuleID())) {
                        freeIDs.remove(mo.getModuleID());
                        changed = true;
                        if (progress == null) {
                            System.out.println("Verification of " + modNames[i] + " with ID " + mo.getModuleID()
                                    + " OK, but using using free ID (will be corrected)");
                        }
                    } else if (usedIDs.contains(mo.getModuleID())) {
                        invalid.add(modNames[i]);
                        if (progress == null) {
                            System.out.println("Verification of " + modNames[i] + " failed, because its module ID "
                                    + mo.getModuleID()
                                    + " is alread used by another MIB module (rebuild of the MIB repository is needed)");
                        }
                    } else {
                        usedIDs.add(mo.getModuleID());
                        if (progress == null) {
                            System.out.println("Verified " + modNames[i] + " with ID " + mo.getModuleID());
                        }
                    }
                } catch (Exception ex) {
                    invalid.add(modNames[i]);
                    if (progress == null) {
                        System.out.println("Verification of " + modNames[i] + " failed: " + ex.getMessage());
                    }
                }
                // Once something has changed, the ID file is rewritten after each later module.
                if (changed) {
                    try {
                        FileOutputStream fos = new FileOutputStream(idFile);
                        ObjectOutputStream out = new ObjectOutputStream(fos);
                        out.writeObject(nextID);
                        out.writeObject(freeIDs);
                        out.flush();
                        out.close();
                    } catch (Exception ex) {
                        if (progress == null) {
                            System.err.println("Failed to adjust free module ID list: " + ex.getMessage());
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            if (progress == null) {
                System.err.println("Failed to verify repository: " + ioe.getMessage());
            }
            return null;
        }
        return (String[]) invalid.toArray(new String[0]);
    }

    /**
     * Checks if there are updates on the contained modules in the given MIB repository and
     * returns a list with the updated modules.
     *
     * @param updated the list to store the names of all updated modules
     * @return TRUE, if there are modules updated
     */
    public boolean refresh(MIBRepository mibRepository,
                           List<String> updated,
                           List<String> removed,
                           boolean dryRun) {
        for (String moduleName : mibRepository.getModuleNames()) {
            MIBModule mibModule = mibRepository.getModule(moduleName);
            if (mibModule == null) {
                continue;
            }
            Date fromMIB = mibModule.getLastChange();
            MIBModule mibRefresh = null;
            try {
                mibRefresh = loadModuleFromFile(moduleName, true);
            } catch (Exception ex) {
                // ignore
            }
            if (mibRefresh == null) {
                // Modules missing from the repository are reported and removed only when a removed
                // list is given.
                if (removed != null) {
                    removed.add(moduleName);
                    if (!dryRun) {
                        mibRepository.remove(mibModule);
                    }
                }
                continue;
            }
            // Only a strictly newer stored last-change date counts as an update.
            if (fromMIB.before(mibRefresh.getLastChange())) {
                updated.add(moduleName);
                if (!dryRun) {
                    mibRepository.remove(mibModule);
                    try {
                        mibRefresh = null;
                        mibRefresh = loadModuleFromFile(moduleName, false);
                    } catch (Exception fnfex) {
                        fnfex.printStackTrace();
                    }
                    if (mibRefresh != null) {
                        mibRepository.addObject(mibRefresh);
                        mibRepository.addAllObjects(mibRefresh.getObjects());
                    }
                }
            }
        }
        if (!dryRun && !updated.isEmpty()) {
            mibRepository.structureChanged();
        }
        return !updated.isEmpty() || (removed != null && !removed.isEmpty());
    }

    /**
     * This cache entry represents a MIB module.
     */
    static final class CacheEntry {
        /**
         * The timestamp when this entry was created.
         */
        private final long timestamp;
        /**
         * The cached module.
         */
        private final MIBModule module;

        /**
         * Creates a new instance of CacheEntry.
         *
         * @param module the module to cache
         */
        public CacheEntry(MIBModule module) {
            this.module = module;
            // The timestamp is the time of caching, compared with the file's modification time, so
            // a file written after caching makes the entry stale.
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Sets whether extended parser information (the parsed SMIRepository) is attached to module infos,
     * parsed objects and parse exceptions.
     *
     * @param extendedParserInfoEnabled set to true to attach extended parser information
     */
    @Override
    public void setExtendedParserInfoEnabled(boolean extendedParserInfoEnabled) {
        this.extendedParserInfoEnabled = extendedParserInfoEnabled;
    }

    /**
     * Returns the status of the extendedParserInfo flag.
     *
     * @return true if extended parser information is attached
     */
    @Override
    public boolean isExtendedParserInfoEnabled() {
        return extendedParserInfoEnabled;
    }
}
