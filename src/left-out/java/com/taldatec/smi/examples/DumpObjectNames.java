/*
 * Walks a directory tree of MIB files, reads the module headers from each file, orders the modules
 * so that imported ones come first, then parses each file once into an in-memory SMIRepository and
 * prints every object's name and OID. While parsing, the manager calls back into importModule
 * whenever a module imports another one. That callback answers either from moduleCache, which
 * fills up as files are parsed, or by reparsing the file recorded in fileByModuleName. Both maps
 * are filled inside run, so the callbacks only find anything once run has read the headers.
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

/**
 * This example reads all MIB files of a directory tree and displays the names and OIDs of all objects
 * read in from the module files. It displays also how to import modules, optionally from an in-memory cache of parsed modules.
 */
public class DumpObjectNames
        implements ImportModuleListener
{
    private SMIRepositoryManager repositoryManager;
    private String mibFileDir;
    /**
     * When true, importModule answers only from moduleCache and never rereads a file, so an import
     * of a module that has not been parsed yet gets no objects.
     */
    private boolean useCache = false;
    /**
     * Maps a module name to its parsed IModule; run fills it only when useCache is set.
     */
    private Hashtable moduleCache = new Hashtable();
    /**
     * Maps a module name to the file that declared it; if two files declare the same name, the
     * file read later wins.
     */
    private Hashtable fileByModuleName = new Hashtable();
    /**
     * Static, so every instance shares it; createModuleID hands out 1, 2, 3 and so on, and ids are
     * never reused because freeModuleID does nothing.
     */
    private static int moduleIdCounter = 1;

    public DumpObjectNames(String license, String licenseKey, String mibFileDir, String useCache) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, including
        // null, turns the cache off.
        this.useCache = java.lang.Boolean.valueOf(useCache).booleanValue();
        repositoryManager = new SMIRepositoryManager(license, licenseKey);
        this.mibFileDir = mibFileDir;
    }

    public void run() {
        Vector infoList = new Vector();
        // getSubtree returns only regular files, so every file in the tree is tried, whether it
        // holds a MIB or not.
        Vector mibFiles = getSubtree(new File(mibFileDir));
        Vector modules = new Vector();
        Enumeration enums = mibFiles.elements();
        while (enums.hasMoreElements()) {
            File f = (File) enums.nextElement();
            try {
                // A file that fails here is reported and skipped, and its modules never enter the
                // sorted list; the other files still go on.
                IModuleInfo[] infos = repositoryManager.getModuleInfo(f);
                for (int i = 0; i < infos.length; i++) {
                    infoList.addElement(infos[i]);
                    fileByModuleName.put(infos[i].getModuleName(), f);
                }
                modules.addElement(f);
            } catch (Exception ex) {
                System.err.println("Error in file " + f.getPath() + ": " + ex.toString());
            }
        }
        IModuleInfo[] arr = new IModuleInfo[infoList.size()];
        infoList.copyInto(arr);

        // sort module infos to correctly add them in the repository to resolve the imported objects
        IModuleInfoSorter sorter = new IModuleInfoSorter(arr);
        // Even when sort returns false, the sorted list is still used, so modules with unresolved
        // imports are parsed anyway and report their own errors.
        if (!sorter.sort()) {
            System.err.println("Could not resolve all imports!");
        }
        arr = sorter.getSortedList();
        SMIRepository repo = new SMIRepository();
        Vector parsedFiles = new Vector();
        for (int i = 0; i < arr.length; i++){
            try {
                File f = (File)fileByModuleName.get(arr[i].getModuleName());
                // One file can declare several modules, and each of them appears in the sorted
                // list; parsedFiles makes sure such a file is parsed only the first time.
                if (f != null && !parsedFiles.contains(f)) {
                    FileInputStream moduleFile = new FileInputStream(f);
                    IModule[] mods;
                    try {
                        // Parsing calls importModule on this object for each module that the file
                        // imports.
                        mods = repositoryManager.getModules(moduleFile, this);
                    } finally {
                        moduleFile.close();
                    }
                    // The file is recorded only after a successful parse, so a file whose parse
                    // threw is parsed again if another of its modules comes up later.
                    parsedFiles.addElement(f);
                    for (int j = 0; j < mods.length; j++) {
                        if (useCache) {
                            // Caching each module right after its file is parsed lets later files
                            // that import it be answered from the cache.
                            moduleCache.put(mods[j].getModuleName(), mods[j]);
                        }
                        // The module itself is added as an object first, followed by each of its
                        // objects; structureChanged is then called once per file.
                        repo.addObject(mods[j]);
                        for (Iterator it = mods[j].objects(); it.hasNext(); ) {
                            repo.addObject((IObject) it.next());
                        }
                    }
                    repo.structureChanged();
                }
            } catch (SMIParseException e) {
                System.out.println("Errors of " + arr[i].getModuleName() + ":");
                // A parse failure may carry a list of separate errors; they are printed numbered
                // from 1, otherwise the exception's own text is printed.
                if ((e.getErrorList() != null) && e.getErrorList().size() > 0) {
                    for (int j = 0; j < e.getErrorList().size(); j++) {
                        SMIParseException ex = (SMIParseException) e.getErrorList().get(j);
                        System.out.println("#" + (j + 1) + ": " + repositoryManager.getErrorText(ex));
                    }
                } else {
                    System.out.println(repositoryManager.getErrorText(e));
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }

        IRepository smiRepo = repo;
        try {
            // The result holds the object class at index 0 and the instance suffix at index 1; any
            // failure, for example when no loaded module defines sysDescr, prints the fallback
            // message.
            List res = smiRepo.getObjectClassOID("sysDescr.0");
            System.out.println("Resolved OID 'sysDescr.0': class=" + res.get(0) + ", instance suffix=" + res.get(1));
        } catch (Exception ex) {
            System.out.println("MIB modules do not include sysDescr.0!");
        }
        IObject mo;
        for (Iterator it = smiRepo.objects(); it.hasNext();) {
            mo = (IObject) it.next();
            System.out.println(mo.getName() + " = " + mo.getPrintableOid());
        }
    }

    @Override
    public Integer createModuleID(String moduleName) {
        return new Integer(moduleIdCounter++);
    }

    @Override
    public void freeModuleID(Integer id, String moduleName) {
        // ignore it for demo purposes
    }

    @Override
    public void importModule(ImportModuleEvent event) {
        // With the cache on, a miss leaves the event's objects unset and never falls back to
        // reading the file.
        if (useCache) {
            IModule mod;
            if ((mod = (IModule) moduleCache.get(event.getModuleName())) != null) {
                List objs = mod.getObjectsList();
                IObject[] arr = new IObject[objs.size()];
                objs.toArray(arr);
                event.setObjects(arr);
            }
            return;
        }

        File f = (File) fileByModuleName.get(event.getModuleName());
        if (f != null) {
            try {
                FileInputStream moduleFile = new FileInputStream(f);
                IModule[] mods;
                try {
                    // The whole file is parsed again, which can itself trigger nested importModule
                    // calls for that file's own imports.
                    mods = repositoryManager.getModules(moduleFile, this);
                } finally {
                    moduleFile.close();
                }
                for (int j = 0; j < mods.length; j++) {
                    // Only the module whose name matches the request answers the event; if none
                    // matches, the event is left unset.
                    if (mods[j].getModuleName().equals(event.getModuleName())) {
                        IObject[] arr = new IObject[mods[j].size()];
                        mods[j].getObjectsList().toArray(arr);
                        event.setObjects(arr);
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Collects regular files recursively, putting a directory's own files before those of its
     * subdirectories; a path that is not a directory yields an empty vector.
     */
    public static Vector getSubtree(File path) {
        if (path.isDirectory()) {
            File[] allFiles = path.listFiles(new FileFilter() {
                @Override
                public final boolean accept(File _path) {
                    return _path.isDirectory() ? false : true;
                }
            });
            File[] subDirs = path.listFiles(new FileFilter() {
                @Override
                public final boolean accept(File _path) {
                    return _path.isDirectory() ? true : false;
                }
            });
            Vector v = new Vector(allFiles.length, 10);
            for (int i = 0; i < allFiles.length; i++) {
                v.addElement(allFiles[i]);
            }
            for (int i = 0; i < subDirs.length; i++) {
                v.addAll(getSubtree(subDirs[i]));
            }
            return v;
        }
        return new Vector();
    }

    public static void main(String[] args) {
        if (args.length < 4) {
            System.out.println("Usage: DumpObjectNames <license> <licenseKey> <mibFileDir> <useCache>");
            System.out.println("where: <useCache>   is \"true\" or \"false\"");
            System.out.println("       <mibFileDir> is a directory containing SMIv1/v2 MIB files.");
            System.exit(1);
        }
        DumpObjectNames main = new DumpObjectNames(args[0], args[1], args[2], args[3]);
        main.run();
    }
}
