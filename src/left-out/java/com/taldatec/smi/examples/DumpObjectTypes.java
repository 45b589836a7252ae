/*
 * Loads one named module from a repository and prints each object that is an IObjectType, with its
 * OID, access, status and syntax. If the path is a directory, it is opened as a repository.
 * Otherwise this object registers as a repository listener, and the manager then asks readModule
 * to supply module content from the path, read as a zip or jar archive; listModuleNames lists that
 * archive's entries. All the work runs in the constructor.
 */
package com.taldatec.smi.examples;

import com.taldatec.smi.IModule;
import com.taldatec.smi.IObjectType;
import com.taldatec.smi.SMIRepositoryManager;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This example reads in some particular module from a given repository path and prints all objects that are
 * an {@link IObjectType}. It prints the OID as well as some properties such as the syntax.
 */
public class DumpObjectTypes
        implements RepositoryListener
{
    private SMIRepositoryManager repositoryManager;
    private File repositoryFile;

    public DumpObjectTypes(String license, String licenseKey, String repositoryPath, String moduleName) {
        repositoryManager = new SMIRepositoryManager(license, licenseKey);
        try {
            repositoryFile = new File(repositoryPath);
            // In the archive case no repository is opened, so getModule can obtain module data
            // only through the readModule callback.
            if (repositoryFile.isDirectory()) {
                repositoryManager.open(repositoryFile);
            } else {
                // otherwise the path is treated as a zip/jar file
                repositoryManager.addRepositoryListener(this);
            }
            IModule module = repositoryManager.getModule(moduleName);

            // Output follows the ordering of the objectsByOid map's values, and objects of any
            // other kind are skipped.
            for (Iterator it = module.objectsByOid().values().iterator(); it.hasNext(); ) {
                Object obj;
                if ((obj = it.next()) instanceof IObjectType) {
                    IObjectType objType = (IObjectType) obj;
                    System.out.println(objType.getName() + " = " + objType.getPrintableOid() + "; " +
                            objType.getAccess() + "; " + objType.getStatus() + "; "
                            + objType.getSyntaxDef().getSyntax());
                }
            }
        } catch (IOException ioe) {
            System.out.println(ioe.getMessage());
        }
    }

    public static void main(String[] args) {
        if (args.length < 4) {
            System.out.println("Usage: DumpObjectTypes <license> <licenseKey> <repositoryPath> <moduleName>");
            System.exit(1);
        }
        new DumpObjectTypes(args[0], args[1], args[2], args[3]);
    }

    /**
     * Writes and deletes are ignored, so the events leave here unchanged.
     */
    @Override
    public void writeModule(RepositoryEvent e) { }

    @Override
    public void deleteModule(RepositoryEvent e) { }

    @Override
    public void readModule(RepositoryEvent e) {
        // The archive is opened anew for each request and closed in finally; the module name is
        // used directly as the entry name, so an entry must be stored under exactly that name.
        ZipFile zip = null;
        try {
            // The ".jar" suffix is matched in any letter case to choose JarFile; any other path is
            // opened as a plain ZIP.
            if (repositoryFile.getPath().toUpperCase().endsWith(".JAR")) {
                zip = new JarFile(repositoryFile);
            } else {
                zip = new ZipFile(repositoryFile);
            }
            ZipEntry entry = zip.getEntry(e.getModuleName());
            if (entry == null) {
                System.err.print("Could not find MIB module '" + e.getModuleName() + "' in repository: " +
                        repositoryFile.getPath());
                // When the entry is missing, the event gets no input stream, and the message is
                // printed without a line break.
                return;
            }
            InputStream in = zip.getInputStream(entry);
            // The entry is copied into memory in 4096-byte reads because closing the ZipFile in
            // finally makes the entry's stream unusable.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            e.setInputStream(new ByteArrayInputStream(buf.toByteArray()));
        } catch (IOException ioe) {
            System.err.print("Could not open repository '" + repositoryFile.getPath() + "' to load MIB module: " +
                    e.getModuleName());
        } finally {
            closeQuietly(zip);
        }
    }

    private static void closeQuietly(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns every entry name, directory entries included, or null when the archive cannot be
     * opened.
     */
    @Override
    public String[] listModuleNames() {
        ZipFile zip = null;
        try {
            if (repositoryFile.getPath().toUpperCase().endsWith(".JAR")) {
                zip = new JarFile(repositoryFile);
            } else {
                zip = new ZipFile(repositoryFile);
            }
            List fileNames = new ArrayList();
            for (Enumeration en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                fileNames.add(entry.getName());
            }
            return (String[]) fileNames.toArray(new String[fileNames.size()]);
        } catch (IOException ioe) {
            System.err.print("Could not open repository '" + repositoryFile.getPath() + "': " + ioe.getMessage());
            return null;
        } finally {
            closeQuietly(zip);
        }
    }
}
