package com.taldatec.smi.examples;

import com.taldatec.smi.IModuleInfo;
import com.taldatec.smi.SMIRepositoryManager;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;

/**
 * This tests if a single MIB file compiles successfully against a given MIB repository or not. The call parameters are described
 * in the error message. If the given MIB file compiles successfully a message is written to the standard console. How errors are
 * retrieved is also demonstrated in this example.
 */
public class CompileMIB
{
    private SMIRepositoryManager repositoryManager;

    /**
     * Opens the repository, compiles the MIB file into it and prints the names of the modules the
     * file contains. All errors are printed here; none is rethrown.
     */
    public CompileMIB(String license, String licenseKey, String repositoryPath, String mibPath) {
        repositoryManager = new SMIRepositoryManager(license, licenseKey);
        try {
            repositoryManager.open(new File(repositoryPath));
            // if successful this returns an IModuleInfo array that describes the successfully added MIB module
            IModuleInfo[] infos = repositoryManager.addModules(new File(mibPath));
            System.out.print("Compiled " + mibPath + " successfully, it contains ");
            for (int i = 0; i < infos.length; i++) {
                System.out.print(infos[i].getModuleName());
                // The comma goes only between names, so two modules print as "A, B".
                if ((i + 1) < infos.length) {
                    System.out.print(", ");
                }
            }
            System.out.println();
        } catch (SMIParseException e) {
            // When the parser collected several errors, each one is printed, numbered from 1.
            // Otherwise the exception itself is the only error.
            if ((e.getErrorList() != null) && e.getErrorList().size() > 0) {
                for (int i = 0; i < e.getErrorList().size(); i++) {
                    SMIParseException ex = (SMIParseException) e.getErrorList().get(i);
                    System.out.println("#" + (i+1) + ": " + repositoryManager.getErrorText(ex));
                }
            } else {
                System.out.println(repositoryManager.getErrorText(e));
            }
        } catch (Exception e) {
            // catch any other exception, such as IOException
            System.out.println(e.getMessage());
        }
    }

    public static void main(String[] args) {
        if (args.length < 4) {
            System.out.println("Usage: CompileMIB <license> <licenseKey> <repositoryPath> <mibFile>");
            System.exit(1);
        }
        new CompileMIB(args[0], args[1], args[2], args[3]);
    }
}
