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
 * The default file based implementation of the repository manager interface.
 * 
 * @see RepositoryManager
 * @see RepositoryListener
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DefaultRepositoryManager implements RepositoryManager {

    // Implementation notes:
    //
    // The default repository manager supports a compression mode as well as
    // a lenient parsing mode.
    // Both modes are switched off by default!
    //
    // If compression is activated, the repository file will be written GZIP
    // compressed.
    public static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.MEDIUM, Locale.US);
    static protected String resClassName = "com.taldatec.repository.DefaultRepositoryManagerRes";
    protected RepositoryManager rm = this;
    protected File path = null;
    protected static ResourceBundle res = null;
    @SuppressWarnings("java:S1104")
    public boolean verbose = false; // Shows parser progress.
    protected int options = 4;
    private transient List<RepositoryListener> repositoryListeners;
    private boolean importTableDependencies = false;
    private int initialModuleID = 0;
    public static final int DEFAULT_MODE = 0;
    public static final int LENIENT_MODE = 1;
    public static final int LENIENT_MODE_MODULE_INFO = Integer.MAX_VALUE;
    protected int maxErrors = 20;
    private static final int COMPRESSION_FLAG = -1;
    private static final int COMPRESSION_MODE_GZIP = 1;
    private boolean useCompression;
    private int maxCacheEntries = 20;
    private static boolean forwardUnknownErrors = false;
    private final Map<String, RepositoryCacheEntry> repCache = Collections
            .synchronizedMap(new LinkedHashMap<>(maxCacheEntries, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry eldest) {
                    return size() >= DefaultRepositoryManager.this.maxCacheEntries;
                }
            });
    private boolean extendedParserInfoEnabled;

    /**
     * Creates a new repository manager instance.
     */
    public DefaultRepositoryManager() {
        try {
            initialModuleID = Integer.parseInt(System.getProperty("com.taldatec.smi.initialModuleID", "0"));
        } catch (NumberFormatException nfex) {
            nfex.printStackTrace();
        }
    }

    /**
     * Sets the class name of the default resource bundle.
     * 
     * @param resourceClassName the class name that is used as a resource bundle.
     */
    static public void setResourceClassName(String resourceClassName) {
        resClassName = resourceClassName;
    }

    /**
     * Gets the class name of the default resource bundle.
     * 
     * @return the class name of the class used as the default resource bundle
     */
    static public String getResourceClassName() {
        return resClassName;
    }

    /**
     * Tries to open a repository on the specified local directory.
     * 
     * @param directory the directory of the repository. The directory path will be
     *                  {@link java.io.File}.
     * @exception IOException was incurred while trying to open the repository.
     */
    public void open(File directory) throws java.io.IOException {
        repCache.clear();
        path = directory;
        if (!path.exists() || !path.isDirectory())
            throw new IOException("Repository path is not a directory");
    }

    /**
     * Returns the actual directory of this repository manager.
     * 
     * @return the repository directory.
     */
    public File getRepositoryDirectory() {
        return path;
    }

    /**
     * Tries to close the repository.
     * 
     * @exception IOException was incurred while trying to close the repository.
     */
    public void close() throws IOException {
    }

    static class ModuleFileNameFilter implements FilenameFilter {
        public ModuleFileNameFilter() {
        }

        @Override
        public boolean accept(File path, String name) {
            return (name.indexOf('.') < 0);
        }
    }

    /**
     * Writes a module and the objects belonging to it to the given stream.
     * 
     * @param rep     tree of repository.
     * @param m       MIBModule to store.
     * @param output  ObjectOutputStream to write the MIBModule into.
     * @exception IOException the objects could not be stored in the repository.
     */
    private static void writeObjects(MIBRepository rep, MIBModule m, ObjectOutputStream output) throws IOException {
        int size = m.size();
        if (m.getName() != null && m.objectsByName().get(m.getName()) == null)
            size++;
        output.writeInt(size);
        output.writeObject(m);
        Iterator<MIBObject> objects = m.objects();
        while (objects.hasNext()) {
            MIBObject o = objects.next();
            // the module itself has already been written above
            if (!(o instanceof MIBModule))
                try {
                    output.writeObject(o);
                } catch (Exception ex) {
                    System.err.println("Failed to serialize object: " + o.toSMI(1, m.getSMIVersion(), rep, "\n"));
                    throw new RuntimeException(ex);
                }
        }

    }

    /**
     * Load a MIB module from the repository.
     *
     * @param moduleName name of the module to load.
     * @param moduleOnly if <code>true</code> only the module without its objects
     *                   is loaded.
     *
     * @return the loaded MIBModule instance.
     * @throws FileNotFoundException   the specified module file was not found in the
     *                                 repository.
     * @throws ClassNotFoundException  the MIB module file is incompatible with the
     *                                 current Java version.
     * @exception IOException general IO error occurred on the repository.
     */
    protected MIBModule loadModuleFromFile(String moduleName, boolean moduleOnly)
            throws java.io.IOException, java.lang.ClassNotFoundException {

        InputStream file = null;
        RepositoryEvent event = new RepositoryEvent(this, moduleName);
        fireReadModule(event);
        boolean cacheable = true;
        if (event.getInputStream() == null) {
            if (event.isUseDefaults()) {
                File f = new File(path.getPath(), moduleName);
                if (f.exists()) {
                    MIBModule m = getModuleFromCache(moduleName, f.lastModified());
                    if (m != null) {
                        return m;
                    }
                    file = Files.newInputStream(f.toPath());
                }
            }
            if (file == null) {
                // try builtin modules
                cacheable = false;
                String resourceName = "modules/" + moduleName + ".cmib";

                file = IModule.class.getResourceAsStream(resourceName);
                if (file == null) {
                    throw new FileNotFoundException(moduleName);
                }
            }
        } else {
            file = event.getInputStream();
        }

        MIBModule m;
        try {
            ObjectInputStream input = createObjectInputStream(file);

            int sz = input.readInt();
            if (sz == COMPRESSION_FLAG) {
                // GZIP compressed module data follows
                GZIPInputStream zis = new GZIPInputStream(input);
                ObjectInputStream zois = new ObjectInputStream(zis);
                sz = zois.readInt();
                m = readObjects(moduleOnly, zois, sz);
            } else {
                m = readObjects(moduleOnly, input, sz);
            }
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                // ignore
            }
        }
        event = new RepositoryEvent(this, moduleName, m);
        fireAfterReadModule(event);
        if (!moduleOnly && cacheable) {
            repCache.put(moduleName, new RepositoryCacheEntry(m));
            return (MIBModule) m.getClone();
        } else {
            return m;
        }

    }

    /**
     * Creates a Vector compatible {@link ObjectInputStream} from the passed
     * {@link InputStream}. The whole stream is read into memory first and the
     * {@link ObjectInputStream} is created on a {@link ByteArrayInputStream}.
     *
     * @param fis The source stream for creating the {@link ObjectInputStream}.
     * @return The Vector compatible {@link ObjectInputStream} created from the passed stream.
     * @throws IOException If reading the passed stream fails.
     *
     * @see VectorCompatibleObjectInputStream
     */
    private ObjectInputStream createObjectInputStream(InputStream fis) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[65535];
        int bytesRead;
        while ((bytesRead = fis.read(buffer)) != -1) {
            bos.write(buffer, 0, bytesRead);
        }
        byte[] fileBytes = bos.toByteArray();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fileBytes);
        return new VectorCompatibleObjectInputStream(byteArrayInputStream);
    }

    /**
     * Returns a String array of builtin modules loaded from the configured resources.
     *
     * @return The builtin modules
     */
    @Override
    public String[] getBuiltinModuleNames() {
        String resourceName = "modules/builtin-modules.properties";
        InputStream file = IModule.class.getResourceAsStream(resourceName);
        if (file != null) {
            Properties props = new Properties();
            try {
                props.load(file);
                return props.values().toArray(new String[0]);
            } catch (IOException e) {
                // ignore
            } finally {
                try {
                    file.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return new String[0];
    }

    /**
     * Read MIBModule and corresponding data from passed ObjectInputStream.
     *
     * @param moduleOnly If <code>true</code> the module will be read without any
     *                   objects. If <code>false</code> the objects belonging to the
     *                   module will be read as well.
     * @param input      The Stream the MIBModule is read from.
     * @param sz         The size of the objects belonging to the module.
     * @return The read module.
     * @throws ClassNotFoundException If a class was not found.
     * @throws IOException            If an I/O error occurs.
     */
    private MIBModule readObjects(boolean moduleOnly, ObjectInputStream input, int sz) throws ClassNotFoundException,
            IOException {
        MIBObject obj;
        MIBModule m = (MIBModule) input.readObject();
        m.reinit();

        if (!moduleOnly) {
            for (int i = 0; i < sz - 1; i++) {
                try {
                    obj = (MIBObject) input.readObject();
                    m.add(obj);
                } catch (EOFException eof) {
                    if (i + 1 < sz - 1) {
                        // module file holds fewer objects than announced
                        System.err.println("MIB module " + m.getModuleName() + " should have had " + sz
                                + " MIB objects, but actually has only " + (i + 1));
                    }
                }
            }
        }
        return m;
    }

    /**
     * Initialize or reset the repository. All files in the repository directory
     * will be deleted.
     * @exception IOException could not initialize the repository.
     */
    @Override
    public void initialize() throws IOException {
        // delete all files in directory
        String[] files = path.list();
        if (files != null) {
            for (String file : files) {
                File f = new File(path.getPath() + File.separator + file);
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    /**
     * Gets a list of all modules managed by this manager.
     * @exception IOException could not restore the module list.
     * @return array of module names
     */
    @Override
    public String[] getModuleNames() throws IOException {
        if (repositoryListeners != null && !repositoryListeners.isEmpty()) {
            return fireListModules();
        } else {
            return getModuleNamesFromDirectory();
        }
    }

    public String[] getModuleNamesFromDirectory() throws IOException {
        return path.list(new ModuleFileNameFilter());
    }

    /**
     * Set the {@link RepositoryManager } instance used for resolving
     * imports.
     * @param rm RepositoryManager instance
     */
    public void setRepManForImports(RepositoryManager rm) {
        this.rm = rm;
    }

    /**
     * Returns a list of all imports for a given module, including textual
     * conventions of the modules imported by it.
     * @param visitedModules map with all visited modules
     * @param moduleName     name of a MIBModule
     * @return MIBObject[] array containing all imported objects of the given module.
     * @throws IOException could not restore the all imports
     */
    @Override
    public MIBObject[] getImportedObjects(Map<String, Integer> visitedModules, String moduleName) throws IOException {
        return getImportedObjects(visitedModules, moduleName, false, false);
    }

    /**
     * Returns a list of all imports for a given module, including textual
     * conventions (and table dependencies if enabled) of the modules imported by it.
     *
     * @param visited               map of all visited modules
     * @param moduleName            name of a MIBModule
     * @param includeModule         if <code>true</code> include the module it self
     * @param includeImportedModules if <code>true</code> include all imported modules
     *                               as well
     * @return MIBObject[] array containing all imported objects of the given module.
     * @throws IOException could not restore the all imports
     */
    @Override
    public MIBObject[] getImportedObjects(Map<String, Integer> visited, String moduleName, boolean includeModule,
            boolean includeImportedModules) throws IOException {
        try {
            MIBModule m = loadModuleFromFile(moduleName, true);
            visited.put(m.getModuleName(), m.getModuleID());
            ArrayList<MIBObject> objects = new ArrayList<>();
            if (m.getImports() == null) {
                return new MIBObject[0];
            }
            if (includeModule) {
                objects.add(m);
            }
            for (int i = 0; i < m.getImports().length; i++) {
                Set<String> indexes = new HashSet<>();
                Map<String, String> imports = new HashMap<>();
                for (int j = 0; j < m.getImports()[i].getImports().length; j++) {
                    String importedObject = m.getImports()[i].getImports()[j];
                    imports.put(importedObject, importedObject);
                }
                MIBObject[] objs = getObjects(m.getImports()[i].getSource());
                if (includeImportedModules && objs != null && objs.length > 0)
                    objects.add(objs[0]);
                Map<String, MIBObject> objectDict = new HashMap<>(objs.length + 10);
                for (MIBObject o1 : objs) {
                    objectDict.put(o1.getName(), o1);
                    if ((imports.get(o1.getName()) != null) || (o1 instanceof MIBTextualConvention)) {
                        objects.add(o1);
                        if (isImportTableDependencies() && (o1 instanceof MIBObjectType ot)) {
                            if (ot.isTable()) {
                                String[] ind = ot.getIndexPart().getIndexPart();
                                Collections.addAll(indexes, ind);
                                ind = ot.getTableEntries();
                                Collections.addAll(indexes, ind);
                            }
                        }
                    }
                }
                for (String iind : indexes) {
                    MIBObject o1 = objectDict.get(iind);
                    if (o1 != null) {
                        objects.add(o1);
                    }
                }
                String src = m.getImports()[i].getSource();
                if (visited.get(src) == null) {
                    MIBObject[] imported = getImportedObjects(visited, src, includeImportedModules,
                            includeImportedModules);
                    for (MIBObject mibObject : imported) {
                        if ((mibObject instanceof MIBTextualConvention) || indexes.contains(mibObject.getName())) {
                            objects.add(mibObject);
                        }
                    }
                }
            }
            return objects.toArray(new MIBObject[0]);
        } catch (ClassNotFoundException cnfe) {
            throw new IOException("Incompatible repository format: " + cnfe.getMessage());
        }
    }

    /**
     * Returns a list of all imports for a given module.
     *
     * @param moduleName name of a MIBModule
     * @return MIBObject[] array containing all imported objects of the given module.
     * @throws IOException could not restore the module list
     */
    @Override
    public MIBObject[] getImportedObjects(String moduleName) throws IOException {
        return getImportedObjects(new HashMap(), moduleName);
    }

    /**
     * Save a module in the repository.
     * @param m module to store
     * @exception IOException the module could not be stored in the repository
     */
    @Override
    public void saveModule(MIBModule m) throws IOException {
        m.setLastChange(new Date(System.currentTimeMillis()));
        MIBRepository r = new MIBRepository(m.getObjects());
        saveModulesFromRepository(r);
    }

    /**
     * Save all modules from a repository.
     * @param rep reference to the MIBRepository from which the modules should be
     * stored.
     * @return <code>false</code> if a module file already existed or a listener
     * prevented the default storage, <code>true</code> otherwise.
     * @exception IOException the modules could not be stored in the repository
     */
    protected boolean saveModulesFromRepository(MIBRepository rep) throws IOException {
        ObjectOutputStream output;
        Iterator<MIBModule> modules;
        boolean added = true;
        modules = rep.modulesIterator();
        while (modules.hasNext()) {
            MIBModule m = modules.next();
            RepositoryEvent event = new RepositoryEvent(this, m.getModuleName(), m);
            fireWriteModule(event);
            if (event.getOutputStream() == null) {
                if (event.isUseDefaults()) {
                    File f = new File(path.getPath(), m.getModuleName());
                    if (f.exists()) {
                        added = false;
                    }
                    FileOutputStream file = new FileOutputStream(f.getPath());
                    output = new ObjectOutputStream(file);
                } else {
                    return false;
                }
            } else {
                output = new ObjectOutputStream(event.getOutputStream());
            }
            try {
                if (useCompression) {
                    output.writeInt(COMPRESSION_FLAG);
                    GZIPOutputStream zos = new GZIPOutputStream(output);
                    ObjectOutputStream zoos = new ObjectOutputStream(zos);
                    writeObjects(rep, m, zoos);
                    zoos.flush();
                    zoos.close();
                } else {
                    writeObjects(rep, m, output);
                }
                output.flush();
            } finally {
                output.close();
            }
            repCache.put(m.getModuleName(), new RepositoryCacheEntry((MIBModule) m.getClone()));
        }
        return added;
    }

    static class RepositoryCacheEntry {
        private final long lastUpdate;
        private final MIBModule module;

        public RepositoryCacheEntry(MIBModule module) {
            this.module = module;
            this.lastUpdate = System.currentTimeMillis();
        }

    }

    /**
     * Verifies all module files of the repository and corrects the stored next
     * module ID and the list of free module IDs where needed.
     * @param progress the callback to be informed about the progress, or
     * <code>null</code> to print messages to the console.
     * @return the paths of the files that failed verification, or
     * <code>null</code> if cancelled or the repository could not be read.
     */
    public String[] verifyRepository(ProgressCallback progress) {
        // first, check free list
        List<String> failed = new LinkedList<>();
        File f = new File(path.getPath() + File.separatorChar + "MODULE.IDS");
        Integer mid = initialModuleID;
        Vector freelist = new Vector();
        ObjectInputStream input;
        FileInputStream file;
        FileOutputStream fileOut;
        ObjectOutputStream output;
        try {
            if (f.exists()) {
                file = new FileInputStream(f);
                input = new ObjectInputStream(file);
                mid = (Integer) input.readObject();
                freelist = (Vector) input.readObject();
                input.close();
            }
        } catch (Exception ex) {
            failed.add(f.getPath());
        }
        boolean adjustFreeList = false;
        try {
            String[] files = getModuleNames();
            MIBModule m;
            // recheck all module IDs
            Set usedlist = new HashSet(files.length);
            for (int i = 0; i < files.length; i++) {
                try {
                    if (progress != null && progress.progressEvent(i, files.length, files[i])) {
                        // must be cancelled
                        return null;
                    }
                    m = loadModuleFromFile(files[i], false);
                    if ((m.getModuleID()) > mid) {
                        if (progress == null)
                            System.out.println("Warning: Module ID " + m.getModuleID() + " of MIB file " + files[i]
                                    + " is greater than next module ID " + mid + " (will be corrected)");
                        mid = m.getModuleID();
                        adjustFreeList = true;
                    }
                    if (freelist.contains(m.getModuleID())) {
                        freelist.remove(m.getModuleID());
                        adjustFreeList = true;
                        if (progress == null)
                            System.out.println("Verification of " + files[i] + " with ID " + m.getModuleID()
                                    + " OK, but using using free ID (will be corrected)");
                    } else if (usedlist.contains(m.getModuleID())) {
                        failed.add(files[i]);
                        if (progress == null)
                            System.out.println("Verification of " + files[i] + " failed, because its module ID "
                                    + m.getModuleID() + " is alread used by another MIB module "
                                    + "(rebuild of the MIB repository is needed)");
                    } else {
                        usedlist.add(m.getModuleID());
                        if (progress == null)
                            System.out.println("Verified " + files[i] + " with ID " + m.getModuleID());
                    }
                } catch (Exception e) {
                    failed.add(files[i]);
                    if (progress == null)
                        System.out.println("Verification of " + files[i] + " failed: " + e.getMessage());
                }
                if (adjustFreeList) {
                    try {
                        fileOut = new FileOutputStream(f);
                        output = new ObjectOutputStream(fileOut);
                        output.writeObject(mid);
                        output.writeObject(freelist);
                        output.flush();
                        output.close();
                    } catch (Exception ex) {
                        if (progress == null)
                            System.err.println("Failed to adjust free module ID list: " + ex.getMessage());
                    }
                }
            }
        } catch (IOException ex) {
            if (progress == null)
                System.err.println("Failed to verify repository: " + ex.getMessage());
            return null;
        }
        return failed.toArray(new String[0]);
    }

    /**
     * Checks all modules against their counterparts in the repository and replaces
     * outdated ones with valid modules from
     * the repository.
     * @param rep repository to refresh
     * @param updated list to which the names of all updated modules are added
     * @param removed if not null a list of all removed modules is returned
     * @param simulateOnly if <code>true</code> this method only returns which
     *          modules would be updated or removed, but does not update or
     *          remove them in <code>rep</code>.
     * @return <code>true</code> if one or more module(s) are updated or removed.
     */
    @Override
    public boolean refresh(MIBRepository rep, List<String> updated, List<String> removed, boolean simulateOnly) {
        List<String> modules = rep.getModuleNames();
        for (String name : modules) {
            MIBModule m = rep.getModule(name);
            if (m == null) {
                continue;
            }
            Date lastUpdated = m.getLastChange();
            MIBModule counterPart = null;
            try {
                counterPart = loadModuleFromFile(name, true);
            } catch (Exception e) {
                // fall through
            }
            if (counterPart == null) {
                if (removed != null) {
                    removed.add(name);
                    if (!simulateOnly) {
                        rep.remove(m);
                    }
                }

            } else {
                if (lastUpdated.before(counterPart.getLastChange())) {
                    updated.add(name);
                    if (!simulateOnly) {
                        rep.remove(m);
                        try {
                            counterPart = null;
                            counterPart = loadModuleFromFile(name, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (counterPart != null) {
                            rep.addObject(counterPart);
                            rep.addAllObjects(counterPart.getObjects());
                        }

                    }
                }
            }
        }
        if (!simulateOnly && !updated.isEmpty()) {
            rep.structureChanged();
        }
        return !updated.isEmpty() || (removed != null && !removed.isEmpty());
    }

    /**
     * Returns a list of all modules in the repository.
     * @return ModuleInfo[] array containing all modules and their imports of the
     * repository.
     * No objects are returned.
     * @exception IOException the repository could not be accessed.
     *
     */
    @Override
    public ModuleInfo[] getModuleInfos() throws IOException {
        return getModuleInfos(null);
    }

    /**
     * Returns a list of all modules in the repository.
     *
     * @param callback the callback to be informed about the progress.
     * @return ModuleInfo[] array containing all modules and their imports of the
     *         repository, or <code>null</code> if cancelled. No objects are returned.
     * @exception IOException the repository could not be accessed.
     */
    public ModuleInfo[] getModuleInfos(ProgressCallback callback) throws IOException {
        MIBModule[] modules = getModules(true, callback);
        if (modules == null) {
            return null;
        }
        ModuleInfo[] infos = new ModuleInfo[modules.length];
        for (int i = 0; i < modules.length; i++) {
            infos[i] = new ModuleInfo(modules[i].getModuleName(), modules[i].getImportSources());
            String lastUpdated = modules[i].getLastUpdated();
            if (lastUpdated != null) {
                try {
                    infos[i].setLastUpdated(MIBModule.getDateFromUTC(MIBObject.getUnquotedString(lastUpdated)));
                } catch (Exception e) {
                    // do nothing, if not convertable, then delivered null value by default
                }
            }
        }
        return infos;
    }

    @Override
    public MIBModule[] getModules() throws IOException {
        return getModules(true, null);
    }

    public MIBModule[] getModules(boolean withoutObjects, ProgressCallback progress) throws IOException {
        MIBModule[] modules;
        String[] files = null;
        if (repositoryListeners != null) {
            files = fireListModules();
        }
        if ((files == null || files.length == 0) && (path != null)) {
            files = getModuleNames();
        }
        MIBModule m;
        OrderedMap<String, MIBModule> v = new OrderedMap<>(LexicographicPredicate.instance);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                try {
                    if (progress != null && progress.progressEvent(i, files.length, files[i])) {
                        return null;
                    }
                    m = loadModuleFromFile(files[i], withoutObjects);
                    v.add(m.getModuleName(), m);
                } catch (ClassNotFoundException e) {
                    // skip modules that cannot be deserialized
                }
            }
        }
        modules = new MIBModule[v.size()];
        {
            int i = 0;
            for (MIBModule m2 : v.values()) {
                modules[i++] = m2;
            }
        }
        return modules;
    }

    @Override
    public MIBModule getModule(String moduleName) throws IOException {
        try {
            return loadModuleFromFile(moduleName, true);
        } catch (ClassNotFoundException cnfe) {
            return null;
        }
    }

    @Override
    public MIBModule getModule(String moduleName, final boolean includingObjects) throws IOException {
        try {
            return loadModuleFromFile(moduleName, !includingObjects);
        } catch (ClassNotFoundException cnfe) {
            return null;
        }
    }

    @Override
    public synchronized MIBObject[] getObjects(String moduleName) throws IOException {
        try {
            MIBObject obj;
            MIBModule m = loadModuleFromFile(moduleName, false);
            MIBObject[] objs = new MIBObject[1 + m.size()];
            objs[0] = m;
            int i = 1;
            Iterator<MIBObject> it = m.objects();
            while (it.hasNext()) {
                obj = it.next();
                objs[i] = obj;
                i++;
            }
            return objs;
        } catch (ClassNotFoundException cnfe) {
            throw new IOException(
                    "File format error while loading objects from " + moduleName + ": " + cnfe.getMessage());
        }
    }

    /**
     * Sets the options used during parsing. This setting allows to override all
     * pre defined options. Multiple options can be combined using bitwise OR.
     *
     * @param newOptions combination of options. If combined, option values must be
     *                   ORed to calculate <var>newOptions</var>.
     */
    public void setOptions(int newOptions) {
        this.options = newOptions;
    }

    /**
     * Returns the actual parser options.
     *
     * @return actual options. See {@link #setOptions(int newOptions)} .
     */
    public int getOptions() {
        return options;
    }

    /**
     * Adds module stored in file <var>file</var> to the MIB repository. If there
     * are already modules with
     * the same name in the repository they will be replaced.
     * During adding the modules posted by <var>file</var> callback may be made to
     * add imported modules.
     * See {@link ImportModuleListener} class for more info.
     * @param file name of the file that contains the MIB module(s) to add.
     * @return array of ModuleInfo objects that contain module names, last updates
     * and import source
     * module names of each added module. There may be multiple module infos for
     * each compiled file.
     * @exception SMIParseException the specified modules could not be added to
     * repository. See error code in
     * exception for details.
     * @see SMIParseException
     * @see ImportModuleListener
     * @see ModuleInfo
     * @see #addModules(InputStream file, String path)
     */
    @Override
    public ModuleInfo[] addModules(File file) throws SMIParseException {
        return addModules(file, this);
    }

    /**
     * Adds module stored in file <var>file</var> to the MIB repository. If there
     * are already modules with
     * the same name in the repository they will be replaced.
     * During adding the modules posted by <var>file</var> callback may be made to
     * add imported modules.
     * See {@link ImportModuleListener} class for more info.
     * @param file name of the file that contains the MIB module(s) to add.
     * @param importer the importer capable to handle imports
     * @return array of ModuleInfo objects that contain module names, last updates
     * and import source
     * module names of each added module. There may be multiple module infos for
     * each compiled file.
     * @exception SMIParseException the specified modules could not be added to
     * repository.
     * @see SMIParseException
     * @see ImportModuleListener
     * @see ModuleInfo
     * @see #addModules(InputStream file, String path)
     */
    public synchronized ModuleInfo[] addModules(File file, ImportModuleListener importer) throws SMIParseException {
        try {
            return addModules(new FileInputStream(file), file.getPath(), importer);
        } catch (FileNotFoundException ex) {
            throw new SMIParseException(file.getPath(), 10);
        }
    }

    /**
     * Adds module stored in <var>fi</var> to the MIB repository. If there
     * are already modules with
     * the same name in the repository they will be replaced.
     * During adding the modules callback may be made to
     * add imported modules.
     * See {@link ImportModuleListener} class for more info.
     * @param fi InputStream that contains the MIB module(s) to add.
     * @param path name of the source that was used to generate
     * <var>fi</var> InputStream
     * @return array of ModuleInfo objects that contain module names, last updates
     * and import source
     * module names of each added module. There may be multiple module infos for
     * each compiled file.
     * @exception SMIParseException the specified modules could not be added to
     * repository.
     * @see SMIParseException
     * @see ImportModuleListener
     * @see ModuleInfo
     * @see #addModules(File file)
     */
    @Override
    public ModuleInfo[] addModules(InputStream fi, String path) throws SMIParseException {
        return addModules(fi, path, this);
    }

    /**
     * Adds module stored in <var>fi</var> to the MIB repository. If there
     * are already modules with the same name in the repository they will be
     * replaced. During adding the modules callback may be made to
     * add imported modules through <var>importer</var>.
     * See {@link ImportModuleListener} class for more info.
     *
     * @param fi InputStream that contains the MIB module(s) to add.
     * @param path name of the source that was used to generate
     * <var>fi</var> InputStream
     * @param importer the importer used to import need dependencies
     * @return array of ModuleInfo objects that contain module names, last updates
     * and import source
     * module names of each added module. There may be multiple module infos for
     * each compiled file.
     * @exception SMIParseException the specified modules could not be added to
     * repository.
     * @see SMIParseException
     * @see ImportModuleListener
     * @see ModuleInfo
     * @see #addModules(File file)
     */
    public synchronized ModuleInfo[] addModules(InputStream fi, String path, ImportModuleListener importer)
            throws SMIParseException {
        return parse(fi, path, importer, false);
    }


    

    private ModuleInfo[] parse(InputStream fi, String path, ImportModuleListener importer, boolean lenient)
            throws SMIParseException {
        ParsedModule parsed = parseAndBuild(fi, path, importer, lenient);
        try {
            commit(parsed);
        } catch (SMIParseException pex) {
            if (verbose) {
                System.out.println(", failed.");
            }
            if (extendedParserInfoEnabled) {
                pex.setSmiRepository(parsed.tree);
            }
            throw pex;
        } catch (Throwable th) {
            th.printStackTrace();
            throw new SMIParseException(th.getMessage(), 0);
        }
        if (verbose) {
            System.out.println(", done.");
        }
        return parsed.info;
    }

    /**
     * Parses the MIB module(s) from <var>fi</var> and builds them without storing
     * them in the repository. Use {@link #commit(ParsedModule)} to store the result.
     *
     * @param fi       InputStream that contains the MIB module(s).
     * @param path     name of the source of <var>fi</var>.
     * @param importer the importer used to import needed dependencies.
     * @param lenient  whether to parse in lenient mode.
     * @return the parsed and built modules.
     * @exception SMIParseException parsing failed.
     */
    public ParsedModule parseAndBuild(InputStream fi, String path, ImportModuleListener importer, boolean lenient)
            throws SMIParseException {
        if (verbose) {
            System.out.print("Loading MIB file [" + path + "]...");
        }
        Parser parser = new SMIParser(fi);
        if (lenient) {
            parser.setLenient(1);
        }
        parser.setMaxErrors(maxErrors);
        SMIRepository tree = null;
        try {
            tree = parser.Input(path);
            // update OIDs so import can happen
            tree.setImporter(importer);
            tree.createOids();
        } catch (ParseException ex) {
            if (verbose) {
                ex.printStackTrace();
            }
            try {
                fi.close();
            } catch (IOException ex2) { // NOSONAR
            }

            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException nex = new SMIParseException(ex.getMessage(), ex.getShortMessage(), ex.errorType, ex);
            if (extendedParserInfoEnabled) {
                nex.setSmiRepository(tree);
            }
            nex.setErrorList(parser.getErrors());
            throw nex;
        } catch (Throwable t) {
            if (verbose) {
                t.printStackTrace();
            }
            try {
                fi.close();
            } catch (IOException ex2) { // NOSONAR
            }

            if (t instanceof TokenMgrError) {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(t.getMessage(), null, 50, (TokenMgrError) t);
            } else {
                if (verbose) {
                    System.out.println("failed.");
                }
                t.printStackTrace();
                throw new SMIParseException(t.getMessage(), 1000);
            }
        }
        if (maxErrors > 0 && parser.getErrors().size() >= maxErrors) {
            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException pex = (SMIParseException) parser.getErrors().get(0);
            if (extendedParserInfoEnabled) {
                pex.setSmiRepository(tree);
            }
            pex.setErrorList(parser.getErrors());
            throw pex;
        }
        if (verbose) {
            System.out.print("parsed");
        }
        ParsedModule parsed;
        try {
            parsed = buildRepository(tree, parser.getErrors(), lenient, path);
        } catch (SMIParseException pex) {
            if (verbose) {
                System.out.println(", failed.");
            }
            if (extendedParserInfoEnabled) {
                pex.setSmiRepository(tree);
            }
            throw pex;
        } catch (Throwable th) {
            th.printStackTrace();
            throw new SMIParseException(th.getMessage(), 0);
        }
        if (extendedParserInfoEnabled && parsed.info.length > 0) {
            parsed.info[0].userObject = tree;
        }
        try {
            fi.close();
        } catch (IOException ex) { // NOSONAR
        }
        return parsed;
    }


    /**
     * The result of parsing and building MIB modules: the parse tree, the built
     * repository and the module infos.
     */
    public static class ParsedModule {
        private final SMIRepository tree;
        private final MIBRepository builtRepo;
        private final ModuleInfo[] info;
        private final String path;
        private final boolean lenient;

        ParsedModule(SMIRepository tree, MIBRepository builtRepo, ModuleInfo[] info, String path, boolean lenient) {
            this.tree = tree;
            this.builtRepo = builtRepo;
            this.info = info;
            this.path = path;
            this.lenient = lenient;
        }

        public ModuleInfo[] getInfo() {
            return info;
        }
    }

    /**
     * Builds the modules from the parse tree, stores them in the repository and
     * returns their ModuleInfo[].
     */
    protected ModuleInfo[] updateRepository(SMIRepository rep, List parseErrors, boolean lenient, String path) throws SMIParseException {
        ParsedModule parsed = buildRepository(rep, parseErrors, lenient, path);
        commit(parsed);
        if (extendedParserInfoEnabled && parsed.info.length > 0) {
            parsed.info[0].userObject = rep;
        }
        return parsed.info;
    }

    /**
     * Build + return everything needed to persist, without touching disk.
     */
    private ParsedModule buildRepository(SMIRepository rep, List parseErrors, boolean lenient, String path) throws SMIParseException {
        // build MIB repository
        SMI2Java visitor;
        if (lenient) {
            visitor = new LenientSMI2Java(rep, options);
        } else {
            visitor = new SMI2Java(rep, options);
        }
        visitor.setErrors(parseErrors);
        visitor.setMaxErrors(this.maxErrors);

        Vector v = new Vector();
        try {
            rep.jjtAccept(visitor, v);
        } catch (Exception ex) {
            if (!visitor.getErrors().isEmpty()) {
                // rethrow errors if any
                SMIParseException pex = (SMIParseException) visitor.getErrors().getFirst();
                pex.setErrorList(visitor.getErrors());
                throw pex;
            }
            ex.printStackTrace();
            throw new SMIParseException(ex.getMessage(), 0);
        }
        if (!visitor.getErrors().isEmpty()) {
            // rethrow errors if any
            SMIParseException pex = (SMIParseException) visitor.getErrors().getFirst();
            pex.setErrorList(visitor.getErrors());
            throw pex;
        }

        MIBRepository r = visitor.getRepository();
        r.structureChanged();

        ModuleInfo[] info = new ModuleInfo[v.size()];
        v.toArray(info);
        return new ParsedModule(rep, r, info, path, lenient);
    }

    /**
     * Persists a previously built ParsedModule in the repository.
     */
    public synchronized boolean commit(ParsedModule parsed) throws SMIParseException {
        MIBRepository r = parsed.builtRepo;
        boolean storeFilename = Boolean.getBoolean("com.taldatec.smi.storeMIBFileName");
        if (parsed.lenient) {
            Iterator<MIBModule> it = r.modulesIterator();
            while (it.hasNext()) {
                MIBModule m = it.next();
                m.setParseMode(Integer.MAX_VALUE);
                if (storeFilename && parsed.path != null) {
                    m.setFileName(new File(parsed.path).getName());
                }
            }
        } else {
            if (storeFilename && parsed.path != null) {
                Iterator<MIBModule> it = r.modulesIterator();
                while (it.hasNext()) {
                    MIBModule m = it.next();
                    m.setFileName(new File(parsed.path).getName());
                }
            }
        }
        try {
            return saveModulesFromRepository(r);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new SMIParseException("Could not write to repository: " + ioe.getMessage(), 20);
        }
    }

    private SMI2Java createVisitor(SMIRepository rep, List parseErrors, boolean lenient) throws SMIParseException {
        SMI2Java visitor;
        if (lenient) {
            visitor = new LenientSMI2Java(rep, options);
        } else {
            visitor = new SMI2Java(rep, options);
        }
        visitor.setErrors(parseErrors);
        visitor.setMaxErrors(this.maxErrors);
        return visitor;
    }

    protected MIBRepository createRepository(SMIRepository rep, List parseErrors, boolean lenient, boolean ignoreErrors)
            throws SMIParseException {
        // build MIB repository
        SMI2Java visitor = createVisitor(rep, parseErrors, lenient);

        Vector v = new Vector();
        rep.jjtAccept(visitor, v);
        MIBRepository r = visitor.getRepository();
        r.freeUserObjects(); // free user objects of parser
        r.structureChanged();
        if ((!ignoreErrors) && visitor.getErrors().size() > maxErrors) {
            // rethrow errors if any
            SMIParseException pex = (SMIParseException) visitor.getErrors().get(0);
            pex.setErrorList(visitor.getErrors());
            throw pex;
        }
        if (lenient) {
            Iterator it = r.modulesIterator();
            while (it.hasNext()) {
                MIBModule m = (MIBModule) it.next();
                m.setParseMode(1);
            }
        }

        return r;
    }

    protected ModuleInfo[] getModuleInfo(SMIRepository rep) throws SMIParseException {
        ModuleInfo[] info;
        FindImportsVisitor visitor = new FindImportsVisitor(rep);
        Vector v = new Vector();
        rep.jjtAccept(visitor, v);
        info = new ModuleInfo[v.size()];
        v.toArray(info);
        if (extendedParserInfoEnabled && !v.isEmpty()) {
            info[0].userObject = rep;
        }
        return info;
    }

    @Override
    public synchronized void checkModules(InputStream file) throws SMIParseException {
        checkModules(file, false, false);
    }

    /**
     * Only checks the module(s) from <var>file</var>. No storage in repository.
     * @param file stream that contains the MIB module(s) to check.
     * @param lenient whether to check the module(s) in lenient mode.
     * @param ignoreErrorLimit if <code>true</code> no maximum number of errors
     *                         is applied to parsing.
     * @return array of ModuleInfo objects that contain module names, last updates
     * and import source
     * module names of each checked module.
     * @exception SMIParseException if the specified modules could not be checked.
     * @see SMIParseException
     */
    public synchronized ModuleInfo[] checkModules(InputStream file, boolean lenient, boolean ignoreErrorLimit)
            throws SMIParseException {
        return checkModulesUnsynchronized(file, lenient, ignoreErrorLimit);
    }

    /**
     * Checks for syntax errors in one or more MIB modules without synchronizing
     * on this repository manager. No repository manipulation is done.
     *
     * @param file              the MIB module to check.
     * @param lenient           whether to check the module in lenient mode.
     * @param ignoreErrorLimit  if <code>true</code> full parsing will be done
     *                          ignoring any maximum parsing error count limit.
     * @return  the module info of the checked module. If there are multiple modules
     *          in the file, there will be multiple module info structures returned.
     * @exception SMIParseException parsing failed.
     */
    public ModuleInfo[] checkModulesUnsynchronized(InputStream file, boolean lenient, boolean ignoreErrorLimit)
            throws SMIParseException {
        SMIParser parser = new SMIParser(file);
        SMIRepository tree = null;
        if (lenient) {
            parser.setLenient(1);
        }
        if (!ignoreErrorLimit) {
            parser.setMaxErrors(maxErrors);
        }
        try {
            tree = parser.Input("");
            // update OIDs so import can happen
            tree.setImporter(this);
            tree.createOids();
        } catch (ParseException ex) {
            if (verbose) {
                ex.printStackTrace();
            }
            try {
                file.close();
            } catch (IOException ex2) { // NOSONAR
            }

            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException nex = new SMIParseException(ex.getMessage(), ex.getShortMessage(), ex.errorType, ex);
            nex.setErrorList(parser.getErrors());
            if (extendedParserInfoEnabled) {
                nex.setSmiRepository(tree);
            }
            throw nex;
        } catch (Throwable t) {
            if (verbose) {
                t.printStackTrace();
            }
            try {
                file.close();
            } catch (IOException ex2) { // NOSONAR
            }

            if (t instanceof TokenMgrError) {
                if (verbose) {
                    System.out.println("failed.");
                }
                TokenMgrError err = (TokenMgrError) t;
                throw new SMIParseException(err.getMessage(), null, 50, err);
            } else {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(t.getMessage(), 1000);
            }
        }
        if (maxErrors > 0 && parser.getErrors().size() >= maxErrors) {
            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException pex = (SMIParseException) parser.getErrors().get(0);
            if (extendedParserInfoEnabled) {
                pex.setSmiRepository(tree);
            }
            pex.setErrorList(parser.getErrors());
            throw pex;
        }
        if (verbose) {
            System.out.print("parsed");
        }
        SMI2Java visitor;
        try {
            if (lenient) {
                visitor = new LenientSMI2Java(tree, options);
            } else {
                visitor = new SMI2Java(tree, options);
            }
            visitor.setErrors(parser.getErrors());
            visitor.setMaxErrors(ignoreErrorLimit ? Integer.MAX_VALUE : maxErrors);
            Vector v = new Vector();
            tree.jjtAccept(visitor, v);
        } catch (SMIParseException pex) {
            pex.setSmiRepository(tree);
            throw pex;
        }
        if (!visitor.getErrors().isEmpty()) {
            // rethrow new errors, if any
            SMIParseException pex = (SMIParseException) visitor.getErrors().get(0);
            pex.setErrorList(parser.getErrors());
            pex.setSmiRepository(tree);
            throw pex;
        }
        return getModuleInfo(tree);
    }

    /**
     * Gets info for the modules from <var>file</var>.
     *
     * @param file to get info from.
     * @return the information for the modules in one file.
     * @exception SMIParseException parsing failed.
     */
    @Override
    public ModuleInfo[] getModuleInfo(File file) throws SMIParseException {
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            throw new SMIParseException(file.getPath(), 10);
        }
        if (verbose) {
            System.out.print("Loading IMPORTS from file [" + file.getPath() + "]...");
        }
        return getModuleInfo(fi, file.getPath());
    }

    /**
     * Gets info for all modules from <var>file</var>.
     *
     * @param file ZipFile to get info for.
     * @return the info from a modules in <var>file</var>.
     * @exception SMIParseException parsing failed.
     */
    @Override
    public ModuleInfo[] getModuleInfo(ZipFile file) throws SMIParseException {
        try {
            Vector infos = new Vector();
            for (Enumeration en = file.entries(); en.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                InputStream is = file.getInputStream(entry);
                if (verbose) {
                    System.out.print("Loading IMPORTS from file [" + entry.getName() + "]...");
                }
                ModuleInfo[] info;
                try {
                    info = getModuleInfo(is, entry.getName());
                } catch (SMIParseException pex) {
                    info = new ModuleInfo[1];
                    info[0] = new ModuleInfo("invalid ");
                    info[0].path = new File(entry.getName());
                    Object[] zipRef = new Object[2];
                    zipRef[0] = file;
                    zipRef[1] = entry;
                    info[0].userObject = zipRef;
                }
                for (int i = 0; i < info.length; i++) {
                    Object[] zipRef = new Object[2];
                    zipRef[0] = file;
                    zipRef[1] = entry;
                    info[i].userObject = zipRef;
                }
                infos.addAll(Arrays.asList(info));
            }
            ModuleInfo[] i = new ModuleInfo[infos.size()];
            infos.toArray(i);
            return i;
        } catch (IOException iox) {
            throw new SMIParseException(iox.getMessage(), 20);
        }
    }

    /**
     * Gets info for all modules from <var>file</var>.
     *
     * @param file ZipInputStream to get info for.
     * @return the info from a modules in <var>file</var>.
     * @exception SMIParseException parsing failed.
     */
    public ModuleInfo[] getModuleInfo(ZipInputStream file) throws SMIParseException {
        try {
            List<ModuleInfo> infos = new ArrayList<>();
            ZipEntry entry;
            while ((entry = file.getNextEntry()) != null) {
                // keep the ZIP stream open when the entry stream is closed after parsing
                InputStream is = new FilterInputStream(file) {
                    @Override
                    public void close() {
                    }
                };
                if (verbose) {
                    System.out.print("Loading IMPORTS from file [" + entry.getName() + "]...");
                }
                ModuleInfo[] info;
                try {
                    info = getModuleInfo(is, entry.getName());
                } catch (SMIParseException pex) {
                    info = new ModuleInfo[1];
                    info[0] = new ModuleInfo("invalid ");
                    info[0].path = new File(entry.getName());
                    Object[] zipRef = new Object[2];
                    zipRef[0] = file;
                    zipRef[1] = entry;
                    info[0].userObject = zipRef;
                }
                for (int i = 0; i < info.length; i++) {
                    Object[] zipRef = new Object[2];
                    zipRef[0] = file;
                    zipRef[1] = entry;
                    info[i].userObject = zipRef;
                }
                infos.addAll(Arrays.asList(info));
            }
            ModuleInfo[] i = new ModuleInfo[infos.size()];
            infos.toArray(i);
            return i;
        } catch (IOException iox) {
            throw new SMIParseException(iox.getMessage(), 20);
        }
    }

    /**
     * Gets info for the modules from the input stream <var>fi</var>.
     *
     * @param fi   InputStream to read MIB module(s) from.
     * @param path name of <var>fi</var>'s source
     * @return the info for the modules in <var>fi</var>.
     * @exception SMIParseException parsing failed.
     */
    public ModuleInfo[] getModuleInfo(InputStream fi, String path) throws SMIParseException {
        ModuleInfo[] info = null;
        SMIParser parser = new SMIParser(fi);
        // most lenient parse mode
        parser.setLenient(Integer.MAX_VALUE);
        SMIRepository tree = null;
        try {
            tree = parser.Input(path);
            // update OIDs so import can happen
            tree.setImporter(this);
            tree.createOids();
        } catch (ParseException ex) {
            if (verbose) {
                ex.printStackTrace();
            }
            try {
                fi.close();
            } catch (IOException ex2) { // NOSONAR
            }

            if (verbose) {
                System.out.println("failed.");
            }
            throw new SMIParseException(ex.getMessage(), ex.errorType);
        } catch (Throwable t) {
            try {
                fi.close();
            } catch (IOException ex2) { // NOSONAR
            }

            if (t instanceof TokenMgrError) {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(t.getMessage(), t.getMessage(), 50,
                        (TokenMgrError) t);
            } else {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(t.getMessage(), 1000);
            }

        }
        if (verbose) {
            System.out.print("parsed");
        }
        try {
            info = getModuleInfo(tree);
        } catch (SMIParseException pex) {
            if (verbose) {
                System.out.println(", failed.");
            }
            throw pex;
        } catch (Throwable th) {
            th.printStackTrace();
            throw new SMIParseException(th.getMessage(), 0);
        }

        if (verbose) {
            System.out.println(", done.");
        }
        try {
            fi.close();
        } catch (IOException ex) { // NOSONAR
        }

        for (int i = 0; i < info.length; i++) {
            info[i].path = new File(path);
        }
        return info;
    }

    /**
     * Creates a repository from the MIB module(s) in {@code fi} without storing
     * them in this repository.
     */
    @Override
    synchronized public MIBRepository createRepository(InputStream fi, ImportModuleListener importer)
            throws SMIParseException {
        return createRepository(fi, importer, false);
    }

    synchronized public MIBRepository createRepository(InputStream fi, ImportModuleListener importer, boolean ignoreErrors)
            throws SMIParseException {
        MIBRepository rep = null;
        SMIParser parser = new SMIParser(fi);
        parser.setMaxErrors(ignoreErrors ? Integer.MAX_VALUE : maxErrors);
        SMIRepository tree = null;
        try {
            tree = parser.Input(fi.toString());
            // update OIDs so import can happen
            tree.setImporter(importer);
            tree.createOids();
        } catch (ParseException ex) {
            if (verbose) {
                ex.printStackTrace();
            }
            try {
                fi.close();
            } catch (IOException ex2) { // NOSONAR
            }

            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException nex = new SMIParseException(ex.getMessage(), ex.getShortMessage(), ex.errorType, ex);
            nex.setErrorList(parser.getErrors());
            throw nex;
        } catch (Throwable t) {
            try {
                fi.close();
            } catch (IOException ex2) { // NOSONAR
            }

            if (t instanceof TokenMgrError) {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(t.getMessage(), null, 50,
                        (TokenMgrError) t);
            } else {
                if (verbose) {
                    System.out.println("failed.");
                }
                throw new SMIParseException(t.getMessage(), 1000);
            }

        }
        if (verbose) {
            System.out.print("parsed");
        }
        try {
            rep = createRepository(tree, parser.getErrors(), false, ignoreErrors);
        } catch (SMIParseException pex) {
            if (verbose) {
                System.out.println(", failed.");
            }
            throw pex;
        } catch (Throwable th) {
            th.printStackTrace();
            throw new SMIParseException(th.getMessage(), 0);
        }
        if (!ignoreErrors && maxErrors > 0 && parser.getErrors().size() >= maxErrors) {
            if (verbose) {
                System.out.println("failed.");
            }
            SMIParseException pex = (SMIParseException) parser.getErrors().get(0);
            pex.setErrorList(parser.getErrors());
            throw pex;
        }
        if (verbose) {
            System.out.println(", done.");
        }
        try {
            fi.close();
        } catch (IOException ex) { // NOSONAR
        }

        return rep;
    }

    /**
     * Adds all modules stored in <var>fi</var> to the MIB repository with
     * lenient parsing.
     * During adding the modules callback may be made to
     * add imported modules.
     * See {@link ImportModuleListener} class for more info.
     * @param fi   InputStream that contains the MIB module(s) to add.
     * @param path name of the source that was used to generate
     * <var>fi</var> InputStream
     * @return array of ModuleInfo objects that contain module names, last updates
     * and import source
     * module names of each added module.
     * @exception SMIParseException the specified modules could not be added to
     * repository.
     * @see SMIParseException
     * @see ImportModuleListener
     * @see ModuleInfo
     */
    @Override
    synchronized public ModuleInfo[] addModulesLeniently(java.io.InputStream fi, String path)
            throws SMIParseException {
        return parse(fi, path, this, true);
    }

    @Override
    synchronized public ModuleInfo[] addModulesLeniently(File file) throws SMIParseException {
        try {
            return parse(new FileInputStream(file), file.getPath(), this, true);
        } catch (FileNotFoundException ex) {
            throw new SMIParseException(file.getPath(), 10);
        }
    }

    /**
     * Places a module ID in the free list of module IDs. Errors are ignored.
     * @param moduleID module ID (Integer)
     * @param moduleName name of the module. May be null if not known.
     */
    @Override
    public void freeModuleID(Integer moduleID, String moduleName) {
        try {
            freeModuleID(moduleID);
        } catch (IOException ioex) { // NOSONAR
        }
    }

    /**
     * Deletes a module from the repository and frees its associated module ID for
     * reuse.
     * @param moduleName name of the module to be removed from the repository
     * @return true if module was successfully removed
     * @throws IOException when an error occurs during process
     */
    @Override
    public boolean removeModule(String moduleName) throws IOException {
        MIBModule module;
        try {
            module = loadModuleFromFile(moduleName, true);
            if (module != null) {
                RepositoryEvent event = new RepositoryEvent(this, moduleName);
                fireDeleteModule(event);
                if (event.isModuleDeleted()) {
                    return true;
                }
                if (!event.isUseDefaults()) {
                    return false;
                }
                freeModuleID(module.getModuleID(), moduleName);
            }
        } catch (Exception e) { // NOSONAR
            // do nothing
        }
        File model = new File(path.getPath() + File.separatorChar + moduleName);
        return model.delete();
    }

    /**
     * Creates a unique module ID. The module name is not used.
     * @param moduleName name of the module
     * @return Integer of the new unique module ID, or <code>null</code> on error.
     */
    @Override
    public Integer createModuleID(String moduleName) {
        try {
            return createModuleID();
        } catch (IOException iox) {
            return null;
        }
    }

    /**
     * Returns a unique module ID. A free module ID is reused if available,
     * otherwise the next module ID is returned.
     * @return the new unique module ID
     * @exception IOException module ID file could not be read or written
     * @see #freeModuleID(Integer moduleID)
     */
    synchronized public Integer createModuleID() throws IOException {
        File f;
        ObjectInputStream input;
        ObjectOutputStream output;
        FileInputStream file;
        FileOutputStream fileOut;
        Integer nextID = initialModuleID;
        Integer mid = nextID;

        try {

            if (path != null) {
                f = new File(path.getPath() + File.separatorChar + "MODULE.IDS");
                Vector freelist = new Vector();
                if (f.exists()) {
                    file = new FileInputStream(f);
                    input = new ObjectInputStream(file);
                    mid = (Integer) input.readObject();
                    freelist = (Vector) input.readObject();
                    input.close();
                }
                if (!freelist.isEmpty()) {
                    // take the first (oldest) free id
                    nextID = (Integer) freelist.firstElement();
                    freelist.removeElementAt(0);
                } else {
                    mid = mid + 1;
                    if (mid < 0) {
                        mid = initialModuleID;
                    }
                    nextID = mid;
                }
                fileOut = new FileOutputStream(f);
                output = new ObjectOutputStream(fileOut);
                output.writeObject(mid);
                output.writeObject(freelist);
                output.flush();
                output.close();
            } else {
                nextID = initialModuleID++;
            }

            return nextID;
        } catch (Exception ex) {
            throw new IOException("Could not create unique module id: " + ex.getMessage());
        }
    }

    /**
     * Releases a no longer used module ID, so that it can be used again.
     * @param freedID the unique module ID that has been used for the removed module.
     * @exception IOException the ID could not be free'd
     */
    public synchronized void freeModuleID(Integer freedID) throws IOException {
        if (freedID <= initialModuleID) {
            // don't free reserved initialModuleID and all IDs below
            return;
        }
        try {
            File f;
            ObjectInputStream input;
            ObjectOutputStream output;
            FileInputStream file;
            FileOutputStream fileOut;
            if (path != null) {
                f = new File(path.getPath() + File.separatorChar + "MODULE.IDS");

                Integer mid = initialModuleID;
                Vector freelist = new Vector();
                if (f.exists()) {
                    file = new FileInputStream(f);
                    input = new ObjectInputStream(file);
                    mid = (Integer) input.readObject();
                    freelist = (Vector) input.readObject();
                    input.close();

                    // add Element to free list
                    freelist.addElement(freedID);
                    fileOut = new FileOutputStream(f);
                    output = new ObjectOutputStream(fileOut);
                    output.writeObject(mid);
                    output.writeObject(freelist);
                    output.flush();
                    output.close();
                }
            }
        } catch (Exception ex) {
            throw new IOException("Could not free module id: " + ex.getMessage());
        }
    }

    /**
     * Verifies a repository or writes the raw data of one of its modules to a file.
     *
     * @param args args[0] must be the repository directory. If only args[0] is
     *             given, the repository is verified and 1 is returned as exit
     *             code if a file is invalid. If args[1] (module name) and args[2]
     *             (output file) are given, the (uncompressed) data of the module
     *             file is written to the output file.
     */
    public static void main(String[] args) {
        DefaultRepositoryManager repMan = new DefaultRepositoryManager();
        try {
            repMan.open(new File(args[0]));

            if (args.length == 1) {
                String[] failed = repMan.verifyRepository(null);
                if (failed.length == 0) {
                    System.out.println("Repository '" + args[0] + "' is OK.");
                } else {
                    for (String s : failed) {
                        System.out.println("File '" + s + "' is invalid.");
                    }
                    System.exit(1);
                }
            } else if (args.length >= 3) {
                String moduleName = args[1];
                String outfile = args[2];
                long count = 0;
                long position = 0;

                InputStream file = null;
                File f = new File(repMan.path, moduleName);
                if (f.exists()) {
                    file = Files.newInputStream(f.toPath());
                } else {
                    throw new FileNotFoundException(f.getPath());
                }

                ObjectInputStream input;
                input = new ObjectInputStream(file);
                int sz = input.readInt();
                MIBModule m = null;

                if (sz == COMPRESSION_FLAG) {
                    file = new GZIPInputStream(input);
                } else {
                    input.close();
                    file = Files.newInputStream(f.toPath());
                }

                FileOutputStream outputFile = new FileOutputStream(outfile);
                ReadableByteChannel byteChannel = Channels.newChannel(file);

                // transfer up to 4 MB per call
                while ((count = outputFile.getChannel().transferFrom(byteChannel, position, 1024 * 1024 * 4)) > 0) {
                    position += count;
                }
                outputFile.flush();
                outputFile.close();
                file.close();
                System.out.println("Written " + position + " bytes to " + outfile);
            }
        } catch (IOException ex) {
            System.err.println("Failed to open repository: " + ex.getMessage());
            System.exit(2);
        }

    }

    /**
     * Parse an SMI object definition.
     * @param object    SMI representation of the object.
     * @param objectName name of the new/changed MIB object.
     * @param module   module where object should be part of after successful parsing.
     * @param parseModuleIdentity if <code>true</code> the object may be parsed as a module identity.
     * @param parseLevel if 2 the object is parsed leniently.
     * @return the parsed MIB object definition.
     * @throws SMIParseException if the object cannot be parsed in the context of a MIB module.
     */
    @Override
    public MIBObject parseObject(String object, String objectName, MIBModule module, boolean parseModuleIdentity, int parseLevel) throws SMIParseException {
        StringReader reader = new StringReader(object);
        SMIParser parser = new SMIParser(reader);

        boolean lenient = (parseLevel == 2);
        if (lenient) {
            parser.setLenient(1);
        }
        parser.setMaxErrors(maxErrors);
        SMIRepository tree = null;
        try {
            Set objectNames = new HashSet(module.size());
            MIBObject oldObject = null;
            for (Iterator it = module.objects(); it.hasNext(); ) {
                MIBObject o = (MIBObject)it.next();
                String name = o.getName();
                if (objectName.equals(name)) {
                    oldObject = o;
                } else {
                    objectNames.add(name);
                }
            }
            int parseMode = (module.getSMIVersion() == 1) ? 1 : (module.getSMIVersion() == -1) ? 16 : 2;
            if (parseModuleIdentity) {
                parseMode |= 4;
            }
            if ((oldObject instanceof MIBObjectType) && ((MIBObjectType)oldObject).isTable()) {
                parseMode |= 8;
            }
            tree = parser.InputObject(parseMode, objectNames);
            tree.addScope(module.getName());
            // update OIDs so import can happen
            tree.setImporter(this);
            tree.createOids();
        } catch (ParseException ex) {
            if (verbose) {
                ex.printStackTrace();
            }
            SMIParseException nex = new SMIParseException(ex.getMessage(), ex.getShortMessage(), ex.errorType, ex);
            if (extendedParserInfoEnabled) {
                nex.setSmiRepository(tree);
            }
            nex.setErrorList(parser.getErrors());
            throw nex;
        } catch (Throwable t) {
            if (verbose) {
                t.printStackTrace();
            }
            if ((t instanceof TokenMgrError)) {
                throw new SMIParseException(t.getMessage(), null, 50, (TokenMgrError)t);
            } else {
                throw new SMIParseException(t.getMessage(), 1000);
            }
        }
        if (!parser.getErrors().isEmpty() && parser.getErrors().size() >= maxErrors) {
            SMIParseException pex = (SMIParseException) parser.getErrors().get(0);
            if (extendedParserInfoEnabled) {
                pex.setSmiRepository(tree);
            }
            pex.setErrorList(parser.getErrors());
            throw pex;
        }
        try {
            SMI2Java visitor;
            if (lenient) {
                visitor = new LenientSMI2Java(tree, options);
            } else {
                visitor = new SMI2Java(tree, options) {
                    @Override
                    public void checkModule() {
                        // only resolve syntaxes, the full module checks are skipped here
                        smiRep.resolveSyntaxes();
                    }
                };
            }
            visitor.setErrors(parser.getErrors());
            visitor.setMaxErrors(maxErrors);
            tree.setErrorHandler(visitor);
            // handle only target context
            Set exceptions = new HashSet(1);
            exceptions.add(objectName);
            visitor.setParseContext(module, exceptions);

            Vector v = new Vector();
            tree.jjtAccept(visitor, v);
            // check again
            visitor.checkModule();

            if (!visitor.getErrors().isEmpty()) {
                SMIParseException pex = (SMIParseException) visitor.getErrors().get(0);
                pex.setErrorList(parser.getErrors());
                throw pex;
            }
            visitor.getRepository().structureChanged();
            MIBObject currentObject = visitor.getCurrentObject();
            if (currentObject != null) {
                visitor.recheckObject(currentObject);
            }
            if (!visitor.getErrors().isEmpty()) {
                SMIParseException pex = (SMIParseException) visitor.getErrors().getFirst();
                pex.setErrorList(parser.getErrors());
                throw pex;
            }
            if (extendedParserInfoEnabled && (currentObject != null)) {
                currentObject.userObject = tree;
            }
            return currentObject;
        } catch (SMIParseException pex) {
            if (extendedParserInfoEnabled) {
                pex.setSmiRepository(tree);
            }
            throw pex;
        } catch (Throwable th) {
            th.printStackTrace();
            throw new SMIParseException(th.getMessage(), 0);
        }
    }

    /**
     * Returns user visible error message text from resource bundle.
     * If all errors using offset 0 and error number is required, just use one of the simpler methods.
     *
     * @param pex             a type compliant error object.
     * @param showErrorNumber if <code>true</code> then the error number will be prepended to the returned text.
     * @param showLocation whether the result should include the location
     * @param lineOffset the offset added to the reported line numbers
     * @return a <code> String</code> error text uniquely describing the error
     */
    public static String getErrorText(SMIParseException pex, boolean showErrorNumber, boolean showLocation, int lineOffset) {
        if (res == null) {
            Locale locale = Locale.getDefault();
            res = ResourceBundle.getBundle(resClassName,
                    new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant()));
        }
        String message = showLocation ? pex.getMessage() : pex.getShortMessage();
        if (message == null) {
            message = "";
        }
        String format = getErrorTextTemplate(pex.errorType);
        String formatLocation = res.getString("txtLocation");
        Object[] o;
        if (pex.objects == null) {
            o = new Object[1];
            o[0] = message;
            if (pex.fileError instanceof SemanticError) {
                FileError err = pex.fileError;
                o = new Object[1 + err.getExpected().length];
                if (showLocation) {
                    o[0] = MessageFormat.format(formatLocation, err.getFound(), Integer.valueOf(err.getLine()+lineOffset),
                            Integer.valueOf(err.getColumn()));
                } else {
                    o[0] = err.getFound();
                }
                for (int i = 0; i < err.getExpected().length; i++) {
                    o[i + 1] = err.getExpected()[i];
                }
            }
        } else {
            o = new Object[pex.objects.size()];
            pex.objects.toArray(o);
            if (pex.fileError instanceof SemanticError) {
                FileError err = pex.fileError;
                if (o.length < 1) {
                    o = new Object[1];
                }
                if (showLocation) {
                    o[0] = MessageFormat.format(formatLocation, err.getFound(), Integer.valueOf(err.getLine()+lineOffset),
                            Integer.valueOf(err.getColumn()));
                } else {
                    o[0] = err.getFound();
                }
            }
        }
        String errorNr = new DecimalFormat("0000").format(pex.errorType);
        String r = "";
        if (showErrorNumber) {
            String formatErrNum = res.getString("txtErrNum");
            r += MessageFormat.format(formatErrNum, errorNr);
        }
        r += MessageFormat.format(format, o);
        return r;

    }

    private static String getErrorTextTemplate(int errorNr) {
        String format;
        switch (errorNr) {
            case 0:
                // forwardUnknownErrors is "true" then "errUnknownWithMessageText" is used as the format,
                // otherwise "errUnknown" is used as the default format.
                if (isForwardUnknownErrors()) {
                    format = res.getString("errUnknownWithMessageText");
                } else {
                    format = res.getString("errUnknown");
                }
                break;
            case 10:
                format = res.getString("errFileOpenError");
                break;
            case 50:
                format = res.getString("errLexical");
                break;
            case 1000:
                format = res.getString("errParser");
                break;
            case 1001:
                format = res.getString("errParserDisplayHint");
                break;
            case 1002:
                format = res.getString("errParserUTCTime");
                break;
            case 1010:
                format = res.getString("errIdentifierTooLong");
                break;
            case 1020:
                format = res.getString("errDuplicateIdentifier");
                break;
            case 1050:
                format = res.getString("errIllegalClause");
                break;
            case 1100:
                format = res.getString("errImportUnknown");
                break;
            case 1101:
                format = res.getString("errImportCyclic");
                break;
            case 1102:
                format = res.getString("errDuplicateImportSource");
                break;
            case 1110:
                format = res.getString("errWrongImport");
                break;
            case 1111:
                format = res.getString("errMissingImport");
                break;
            case 1112:
                format = res.getString("errInconsistentImport");
                break;
            case 1113:
                format = res.getString("errDuplicateImport");
                break;
            case 1114:
                format = res.getString("errIllegalImport");
                break;
            case 1150:
                format = res.getString("errModuleOrder");
                break;
            case 1200:
                format = res.getString("errInconsistentSyntax");
                break;
            case 1201:
                format = res.getString("errInconsistentStatus");
                break;
            case 1202:
                format = res.getString("errInconsistentAccess");
                break;
            case 1210:
                format = res.getString("errCondGroupIsAlsoManadatory");
                break;
            case 1211:
                format = res.getString("errVariationNotInGroup");
                break;
            case 1212:
                format = res.getString("errIllegalAccessForNotifyVariation");
                break;
            case 1220:
                format = res.getString("errCreationRequiresNotAllowed");
                break;
            case 1221:
                format = res.getString("errCreationRequiresReadCreateCols");
                break;
            case 1500:
                format = res.getString("errUndefSyntax");
                break;
            case 1501:
                format = res.getString("errUndefObject");
                break;
            case 1502:
                format = res.getString("errUndefName");
                break;
            case 1600:
                format = res.getString("errRefIsNotATable");
                break;
            case 1601:
                format = res.getString("errRefIsNotAGroup");
                break;
            case 1602:
                format = res.getString("errRefIsNotObjectType");
                break;
            case 1700:
                format = res.getString("errWrongType");
                break;
            case 1800:
                format = res.getString("errInconsistentTable");
                break;
            case 1801:
                format = res.getString("errInconsistentTableDef");
                break;
            case 1810:
                format = res.getString("errInvalidIndex");
                break;
            case 1811:
                format = res.getString("errMissingIndex");
                break;
            case 1812:
                format = res.getString("errInvalidIndexLength");
                break;
            case 1813:
                format = res.getString("errInvalidImpliedLengthIndex");
                break;
            case 1820:
                format = res.getString("errNegativeIndex");
                break;
            case 1850:
                format = res.getString("errScalarIndex");
                break;
            case 1851:
                format = res.getString("errScalarWithIndex");
                break;
            case 2000:
                format = res.getString("errDuplicateRegistration");
                break;
            case 2010:
                format = res.getString("errIllegalRegistration");
                break;
            case 3000:
                format = res.getString("errDefaultValueOutOfRange");
                break;
            case 3001:
                format = res.getString("errDefaultValueSizeOutOfRange");
                break;
            case 3002:
                format = res.getString("errDefaultValueInvalid");
                break;
            case 3003:
                format = res.getString("errDefaultValueIllegal");
                break;
            case 4000:
                format = res.getString("errInvalidSyntaxRefinement");
                break;
            case 4010:
                format = res.getString("errInvalidRange");
                break;
            case 4100:
                format = res.getString("errInvalidSyntax4DisplayHint");
                break;
            case 4101:
                format = res.getString("errDisplayHintWrongType");
                break;
            case 5000:
                format = res.getString("errNotInGroup");
                break;
            case 5100:
                format = res.getString("errNoAccessInGroup");
                break;
            case 5101:
                format = res.getString("errNoAccessInNotification");
                break;
            case 6000:
                format = res.getString("errPibIndexNotInstanceId");
                break;
            case 6001:
                format = res.getString("errInvalidPibTag");
                break;
            case 6002:
                format = res.getString("errInvalidPibReference");
                break;
            case 6003:
                format = res.getString("errMissingPibTag");
                break;
            case 6004:
                format = res.getString("errMissingPibReference");
                break;
            case 6005:
                format = res.getString("errUniquenessContainsPibIndex");
                break;
            case 6006:
                format = res.getString("errUniquenessDuplicateAttribute");
                break;
            case 6007:
                format = res.getString("errInstallErrorNumberOutofRange");
                break;
            default:
                format = res.getString("errUnknown");
                break;
        }
        return format;
    }

    /**
     * Returns user visible error message text from resource bundle.
     *
     * @param pex a type compliant error object.
     * @param showErrorNumber if <code>true</code> then the error number will be prepended to the returned text.
     * @param showLocation whether the result should include the location
     * @return a <code> String</code> error text uniquely describing the error
     */
    public static String getErrorText(SMIParseException pex, boolean showErrorNumber, boolean showLocation) {
        return getErrorText(pex, showErrorNumber, showLocation, 0);
    }

    /**
     * Returns user visible error message text from resource bundle.
     *
     * @param pex a type compliant error object including error number.
     * @param showErrorNumber if <code>true</code> then the error number will be prepended to the returned text.
     * @return a <code> String</code> error text uniquely describing the error
     */
    public static String getErrorText(SMIParseException pex, boolean showErrorNumber) {
        return getErrorText(pex, showErrorNumber, true);
    }

    /**
     * Returns user visible error message text from resource bundle including the
     * error number and the location.
     *
     * @param pex a type compliant error object.
     * @return a <code>String</code> error text uniquely describing the error
     */
    public static String getErrorText(SMIParseException pex) {
        return getErrorText(pex, true, true);
    }

    /**
     * This ImportModuleListener method sets the objects of the requested module
     * from the repository on the event. IO errors are ignored.
     * @param e an ImportModuleEvent
     */
    @Override
    public void importModule(ImportModuleEvent e) {
        MIBObject[] objs;
        try {
            objs = getObjects(e.getModuleName());
            e.setObjects(objs);
        } catch (IOException ioex) { // NOSONAR
        }

    }

    @Override
    public boolean isModuleAvailable(String moduleName) {
        File f = new File(path, moduleName);
        return (f.exists() && f.isFile());
    }

    /**
     * This method removes a listener from the listener list.
     * @param l listener to remove
     */
    synchronized public void removeRepositoryListener(RepositoryListener l) {
        if (repositoryListeners != null && repositoryListeners.contains(l)) {
            @SuppressWarnings("unchecked")
            List<RepositoryListener> v = new ArrayList<>(this.repositoryListeners);
            v.remove(l);
            repositoryListeners = v;
        }
    }

    /**
     * This method adds a listener to the listener list.
     * @param l listener to add
     */
    synchronized public void addRepositoryListener(RepositoryListener l) {
        List<RepositoryListener> v = this.repositoryListeners == null ? new ArrayList<>(1)
                : new ArrayList<>(this.repositoryListeners);
        if (!v.contains(l)) {
            v.add(l);
            repositoryListeners = v;
        }
    }

    /**
     * This method is called if the repository manager wants to write to the
     * binary file associated to a module.
     * This method is usually called only by the repository manager itself (this
     * implementation).
     * @param e a {@link RepositoryEvent}
     */
    @SuppressWarnings("java:S2445")
    protected void fireWriteModule(RepositoryEvent e) {
        if (repositoryListeners != null) {
            final List<RepositoryListener> listeners = repositoryListeners;
            for (RepositoryListener listener : listeners) {
                listener.writeModule(e);
            }
        }
    }

    /**
     * This method is called if the repository manager wants to read from the
     * binary file associated to a module.
     * This method is usually called only by the repository manager itself (this
     * implementation)
     * @param e a {@link RepositoryEvent}
     */
    @SuppressWarnings("java:S2445")
    protected void fireReadModule(RepositoryEvent e) {
        if (repositoryListeners != null) {
            final List<RepositoryListener> listeners = repositoryListeners;
            for (RepositoryListener listener : listeners) {
                listener.readModule(e);
            }
        }
    }

    /**
     * This method is called after the repository manager had performed a read
     * operation from a file associated to a module.
     * This method is usually called only by the repository manager itself (this
     * implementation)
     * @param e a {@link RepositoryEvent}
     */
    @SuppressWarnings("java:S2445")
    protected void fireAfterReadModule(RepositoryEvent e) {
        if (repositoryListeners != null) {
            final List<RepositoryListener> listeners = repositoryListeners;
            for (RepositoryListener listener : listeners) {
                if (listener instanceof ExtRepsitoryListener) {
                    ((ExtRepsitoryListener) listener).afterReadModule(e);
                }
            }
        }
    }

    /**
     * This method is called if the repository manager deletes a module
     * This method is usually called only by the repository manager itself (this
     * implementation)
     * @param e a {@link RepositoryEvent}
     */
    @SuppressWarnings("java:S2445")
    protected void fireDeleteModule(RepositoryEvent e) {
        if (repositoryListeners != null) {
            final List<RepositoryListener> listeners = repositoryListeners;
            for (RepositoryListener listener : listeners) {
                listener.deleteModule(e);
            }
        }
    }

    /**
     * This method is called if the repository manager lists all available
     * modules in all repositories attatched.
     *
     * @return returns collected modules
     */
    @SuppressWarnings("java:S2445")
    protected String[] fireListModules() {
        HashSet<String> modules = new HashSet<>();

        if (repositoryListeners != null) {
            final List<RepositoryListener> listeners = repositoryListeners;
            for (RepositoryListener listener : listeners) {
                String[] m = listener.listModuleNames();
                if (m != null) {
                    modules.addAll(Arrays.asList(m));
                }
            }
        }
        return modules.toArray(new String[0]);
    }

    /**
     * This method allows to specify whether the implicit dependencies due to
     * manually defined indexes should be taken
     * into account when determining all imported objects with
     * {@link #getImportedObjects(Map, String, boolean, boolean)}.
     *
     * @param importTableDependencies if <code>true</code> all manually defined
     *                                indexes and table entries of imported tables
     *                                are added to the list of required imported
     *                                objects
     */
    public void setImportTableDependencies(boolean importTableDependencies) {
        this.importTableDependencies = importTableDependencies;
    }

    public void setMaxErrors(int maxErrors) {
        this.maxErrors = maxErrors;
    }

    @Override
    public void setUseCompression(boolean useCompression) {
        this.useCompression = useCompression;
    }

    public static void setForwardUnknownErrors(boolean forwardUnknownErrors) {
        DefaultRepositoryManager.forwardUnknownErrors = forwardUnknownErrors;
    }

    //
    // Getters
    //
    /**
     * This method returns, if hidden table dependencies are also imported.
     *
     * @return If Table Dependencies are imported this method will return <code>true</code>.
     */
    public boolean isImportTableDependencies() {
        return importTableDependencies;
    }

    public int getMaxErrors() {
        return maxErrors;
    }

    @Override
    public boolean isUseCompression() {
        return useCompression;
    }

    public static boolean isForwardUnknownErrors() {
        return forwardUnknownErrors;
    }

    private MIBModule getModuleFromCache(String moduleName, long lastModifiedOnDisk) {
        RepositoryCacheEntry e = repCache.get(moduleName);
        if (e != null) {
            if (e.lastUpdate >= lastModifiedOnDisk) // cache entry is not older than the file on disk
            {
                return (MIBModule) e.module.getClone();
            } else {
                if (verbose) {
                    System.out.println("MIB module '" + moduleName + "' changed on disk");
                }
                repCache.remove(moduleName);
            }
        }
        return null;
    }


	public void setExtendedParserInfoEnabled(boolean extendedParserInfoEnabled) {
		this.extendedParserInfoEnabled = extendedParserInfoEnabled;
	}

	public boolean isExtendedParserInfoEnabled() {
		return extendedParserInfoEnabled;
	}
    
}
