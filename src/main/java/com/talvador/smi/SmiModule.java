/*
 * Describes a MIB module, itself an SMI object, by its name, source file, imports, object and
 * textual convention names, OIDs and SMI text.
 */
package com.talvador.smi;

import com.taldatec.mib.util.OIDComparator;

import java.util.Collection;
import java.util.List;

import org.snmp4j.smi.OID;

/**
 * A loaded MIB module.
 */
public interface SmiModule extends SmiObject {

    String getModuleName();

    String getSourceFilename();

    List<SmiImport> getImports();

    List<String> getObjectNames();

    List<String> getTextualConventionNames();

    /**
     * The OIDs come back in the order the given OIDOrder selects.
     */
    Collection<OID> getObjectIdentifiers(OIDComparator.OIDOrder orderBy);

    /**
     * @return the module as SMI text.
     */
    String getSmiModuleDefinition();

    SmiCompiler.Strictness getCompilerStrictness();
}
