package com.taldatec.repository;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * The <code>RepositoryManager</code> is the interface between a Repository
 * and the client.
 */
public interface RepositoryManager extends ImportModuleListener {

  /**
   * If not set errors are given for all OBJECTs that have a SYNTAX clause
   * but do not participate in an object group.
   */
  int NOCHECK_NOT_IN_GROUP = 0x1;

  /**
   * If not set errors are given for inconsistent SYNTAX clauses of
   * the same OBJECT in different groups.
   */
  int NOCHECK_INCONSISTENT_SYNTAX = 0x2;

  /**
   * If not set errors are given for inconsistent STATUS values of
   * the same OBJECT in different groups.
   */
  int NOCHECK_INCONSISTENT_STATUS = 0x4;

  /**
   * If not set errors are given for inconsistent ACCESS values of
   * the same OBJECT in different groups.
   */
  int NOCHECK_INCONSISTENT_ACCESS = 0x8;

  /**
   * The standard SMI parse mode.
   */
  int PARSE_MODE_SMI_STANDARD = 1;

  /**
   * The lenient parse mode.
   */
  int PARSE_MODE_LENIENT = 2;

  /**
   * Adds all modules contained in a (compressed) file. This method can be
   * used for adding multiple modules at once or for adding vendor MIBs that
   * are distributed via a single file.
   *
   * @param file
   *    the file that contains the modules. If file is a zip file then all
   *    files within that file are assumed to contain one or more modules.
   *
   * @return
   *    an array with the module info's for all parsed modules. Returns always
   *    a non-<code>null</code> array.
   *
   * @throws SMIParseException
   *    if an error occurred during parsing (e.g. file format error or
   *    unresolved names lead to an exception).
   */
  ModuleInfo[] addModules(File file) throws SMIParseException;

  /**
   * Adds all modules contained in a file input stream.
   *
   * @param in
   *    the <code>InputStream</code> to read from.
   *
   * @param fileName
   *    the name of that input stream corresponding to the file name.
   *
   * @throws SMIParseException
   *    if an error occurred during parsing (e.g. file format error or
   *    unresolved names lead to an exception).
   */
  ModuleInfo[] addModules(InputStream in, String fileName) throws SMIParseException;

  /**
   * Adds all modules contained in a input stream in lenient mode.
   *
   * @param in
   *    the <code>InputStream</code> to read from.
   *
   * @param fileName
   *    the name of that input stream corresponding to the file name.
   *
   * @throws SMIParseException
   *    if an error occurred during parsing (e.g. file format error or
   *    unresolved names lead to an exception).
   */
  ModuleInfo[] addModulesLeniently(InputStream in, String fileName) throws SMIParseException;

  /**
   * Creates an empty MIB repository with the <code>parseMode</code> set by
   * the repository manager (using <code>setOption(OPTION_PARSE_MODE, int)
   * </code>) and importing module using the specified import listener.
   * @param in
   *    the <code>InputStream</code> of a normal or compressed MIB module file.
   * @param importListener
   *    an <code>ImportModuleListener</code> that is able to import MIB
   *    modules by providing the objects contained in the module for a given
   *    module name. May be <code>null</code> in which case modules cannot be
   *    imported.
   * @return
   *    a <code>MIBRepository</code>.
   * @throws SMIParseException
   *    if a syntax error or a reference to a non-imported module is found.
   */
  MIBRepository createRepository(InputStream in, ImportModuleListener importListener) throws SMIParseException;

  /**
   * Adds all modules contained in a file in lenient mode. This method can be
   * used for adding multiple modules at once or for adding vendor MIBs that
   * are distributed via a single file. Lenient mode means that there is much
   * less parser checking.
   *
   * @param file
   *    the file that contains the modules. If file is a zip file then all
   *    files within that file are assumed to contain one or more modules.
   *
   * @return
   *    an array with the module info's for all parsed modules. Returns always
   *    a non-<code>null</code> array.
   *
   * @throws SMIParseException
   *    if an error occurred during parsing (e.g. file format error or
   *    unresolved names lead to an exception).
   */
  ModuleInfo[] addModulesLeniently(File file) throws SMIParseException;

  /**
   * Checks modules which are given from the specified input stream in an empty
   * MIB repository context. The input stream may contain multiple modules.
   *
   * @param in
   *    the <code>InputStream</code> that contains the modules.
   * @throws SMIParseException
   *    if a syntax error or a reference to a non-imported module is found.
   */
  void checkModules(InputStream in) throws SMIParseException;

  /**
   * Gets the module info for all modules in the given file or, if it is a zip
   * file, all files within that file.
   *
   * @param file
   *    the file to read the module data from.
   *
   * @return
   *    an array with all module info's. If parsing the file results in errors
   *    then the <code>moduleName</code> in the <code>ModuleInfo</code> is not
   *    set. Otherwise, <code>moduleName</code> contains the parsed module
   *    name.
   *
   * @throws SMIParseException
   *    if a file that is not handled as an ASN.1 module file is encountered.
   *
   * @see ModuleInfo
   */
  ModuleInfo[] getModuleInfo(File file) throws SMIParseException;

  /**
   * Gets the module info of all module files in the given zip file.
   *
   * @param zipFile
   *    the zip file to read the module data from.
   *
   * @return
   *    an array with all module info's. If parsing the file results in errors
   *    then the <code>moduleName</code> in the <code>ModuleInfo</code> is not
   *    set. Otherwise, <code>moduleName</code> contains the parsed module
   *    name.
   *
   * @throws SMIParseException
   *    if a file that is not handled as an ASN.1 module file is encountered.
   *
   * @see ModuleInfo
   */
  ModuleInfo[] getModuleInfo(ZipFile zipFile) throws SMIParseException;

  /**
   * Gets the <code>ModuleInfo</code> for available MIB modules.
   *
   * @return
   *    an array of module info's one for each currently available MIB module
   *    sorted by the their file names. Never returns <code>null</code> but
   *    may return an empty array of module info's.
   *
   * @throws IOException
   *    if some I/O error occurs.
   */
  ModuleInfo[] getModuleInfos() throws IOException;

  /**
   * Removes the modules with the given name.
   *
   * @param moduleName
   *    name of the module to be removed.
   *
   * @return
   *    if the modules has been removed then <code>true</code> else
   *    <code>false</code>.
   *
   * @throws IOException
   *    if some I/O error occurs.
   */
  boolean removeModule(String moduleName) throws IOException;

  /**
   * Reinitializes the MIBRepository.
   *
   * @throws IOException
   *    if some I/O error occurs.
   */
  void initialize() throws IOException;

  /**
   * Gets all known modules.
   *
   * @return an array with all known modules
   *
   * @throws IOException
   *    if some I/O error occurs.
   */
  MIBModule[] getModules() throws IOException;

  /**
   * Loads the MIB modules with the given name.
   * @param moduleName the name of the module.
   * @throws IOException IO exception
   * @return module
   */
  MIBModule getModule(String moduleName) throws IOException;

  /**
   * Loads the MIB modules with the given name.
   *
   * @param moduleName
   *    the name of the MIB module.
   *
   * @param shallowCopy
   *    shall a shallow copy be created (i.e. deep copy of any objects in the
   *    module but only a shallow copy of the module and its internal object
   *    lists).
   *
   * @return
   *    a <code>MIBModule</code> containing all imports specifications as it is.
   *
   * @throws IOException
   *    if module could not be loaded due to an I/O error or if the module
   *    cannot be found by this method.
   */
  MIBModule getModule(String moduleName, boolean shallowCopy) throws IOException;

  /**
   * Returns a list of all known modules.
   * @throws IOException IO exception
   * @return an array containing the module names of all known modules.
   */
  String[] getModuleNames() throws IOException;

  /**
   * Returns all objects of the given module.
   * @param moduleName
   *    the name of the module
   * @throws IOException IO exception
   * @return an array of <code>MIBObject</code>s
   */
  MIBObject[] getObjects(String moduleName) throws IOException;

  /**
   * Gets all imported objects of the given module.
   * @param importingModuleName
   *    the name of the module getting the object imports.
   * @throws IOException IO exception
   * @return
   *    an array of cloned <code>MIBObject</code> instances where objects are
   *    equal objects that are imported more than once but have different
   *    module IDs for different modules from which they have been imported.
   *    The imported objects have as module ID set to the importing module ID.
   */
  MIBObject[] getImportedObjects(String importingModuleName) throws IOException;

  /**
   * Gets all imported objects of the given module and modifies the module IDs
   * of the imported objects according to the module IDs of the already imported
   * modules provided by <code>importedModules</code>.
   *
   * @param moduleName
   *    the name of the module getting the object imports.
   *
   * @param importedModules
   *    a map that maps module names to module IDs and records the module IDs
   *    that are already assigned to a specific module name. The
   *    <code>importModules</code> parameter may be changed, i.e. if a new
   *    module name for importing objects or objects themselves from other
   *    modules is given then the mapping is changed for that module name
   *    accordingly. It is not necessary to store this parameter for subsequent
   *    calls of this method.
   *
   * @throws IOException IO exception
   * @return
   *    an array of <code>MIBObject</code> instances of the given module.
   */
  MIBObject[] getImportedObjects(
      Map<String, Integer> importedModules, String moduleName)
      throws IOException;

  /**
   * Gets all imported objects of the given module and modifies the module IDs
   * of the imported objects according to the module IDs of the already imported
   * modules provided by <code>importedModules</code>.
   *
   * @param moduleName
   *    the name of the module getting the object imports.
   *
   * @param importedModules
   *    a map that maps module names to module IDs and records the module IDs
   *    that are already assigned to a specific module name. The
   *    <code>importModules</code> parameter may be changed, i.e. if a new
   *    module name for importing objects or objects themselves from other
   *    modules is given then the mapping is changed for that module name
   *    accordingly. It is not necessary to store this parameter for subsequent
   *    calls of this method.
   * @param assignSameModuleID
   *    if <code>true</code> then the same module IDs are used for modules with
   *    objects imported but without position overlaps, otherwise the highest
   *    module ID assigned to a overlapping module is taked and incremented
   *    which means that modules do never share the same module ID.
   * @param useOriginModuleIDs
   *    whether the module IDs of the originating modules are used.
   * @throws IOException IO exception
   * @return
   *    an array of <code>MIBObject</code> instances of the given module.
   */
  MIBObject[] getImportedObjects(
      Map<String, Integer> importedModules, String moduleName,
      boolean assignSameModuleID,
      boolean useOriginModuleIDs) throws IOException;

  /**
   * Saves the MIB module.
   * @param m a MIBModule
   * @throws IOException IO exception
   */
  void saveModule(MIBModule m) throws IOException;


  /**
   * Check if specified module is availale.
   * @param name
   *    the name of the module to check.
   * @return
   *    if the module is known and available as a separate module returns
   *    <code>true</code> else <code>false</code>.
   */
  boolean isModuleAvailable(String name);

  /**
   * Sets the compression mode.
   * @param compressionMode a boolean
   */
  void setUseCompression(boolean compressionMode);

  /**
   * Gets the compression mode.
   * @return a boolean
   */
  boolean isUseCompression();

  /**
   * Adds the given ASN.1 <code>object</code> to the module with the given
   * <code>moduleName</code>.
   *
   * @param object
   *    an object in ASN.1. Valid ASN.1 could be for example:
   *    <pre>
   *      objectName OBJECT IDENTIFIER ::= { parentName 1 2 3 4 objectDescription }
   *    </pre>
   *    <p>
   *    or
   *    <pre>
   *      objectName OBJECT-TYPE
   *        SYNTAX Integer32
   *        MAX-ACCESS read-only
   *        STATUS     current
   *        DESCRIPTION "This object stands for objectName"
   *        DEFVAL { 0 }
   *        ::= { parentName 1 2 3 4 }
   *    </pre>
   *
   * @param moduleName
   *    a module name that is used to get the module from which the objects
   *    should be imported. May be <code>null</code>. If it is not null, then
   *    it must at least import the module with the given <code>moduleName
   *    </code>. Otherwise, an exception is thrown.
   *
   * @param moduleMIB
   *    the module to which the object will be added. If <code>moduleName
   *    </code> is <code>null</code> then the module will be guessed from the
   *    IMPORTS clause of the given <code>moduleMIB</code>, otherwise the
   *    given <code>moduleMIB</code> must import <code>moduleName</code>.
   *
   * @param checkObjects
   *    if <code>true</code> the consistency of the given <code>object</code>
   *    with <code>moduleMIB</code> and the resulting repository is checked
   *    before adding it to <code>moduleMIB</code>. If the check fails an
   *    exception is thrown and the repository is left unchanged.
   *
   * @param parserMode
   *    specifies the parser mode (one of <code>PARSE_MODE_SMI_STANDARD</code>
   *    or <code>PARSE_MODE_LENIENT</code>).
   *
   * @return
   *    the <code>MIBObject</code> representing the object (i.e. the same
   *    instance can be retrieved with either <code>MIBModule.getObject(OIB)
   *    <code> or <code>MIBModule.get(String)</code>). Be careful when
   *    modifying the returned object because some parts (e.g. the OID) will be
   *    changed by the <code>moduleMIB</code> if it is added to a module.
   *
   * @throws SMIParseException
   *    if the parsing fails.
   */
  MIBObject parseObject(String object, String moduleName,
                        MIBModule moduleMIB, boolean checkObjects,
                        int parserMode)
      throws SMIParseException;

  /**
   * Gets the names of all built-in MIB modules like RFC-1212, RFC-1215,
   * RFC1155-SMI, RFC1442-SMI, etc.
   *
   * @return
   *   all built-in MIB modules.
   */
  String[] getBuiltinModuleNames();

  /**
   * The <code>refresh</code> method triggers a check for changed module files.
   *
   * @param oldRepo
   *    the old repository to compare with (usually the one that was read into
   *    memory before the first call to this method).
   *
   * @param newlyLoadedModules
   *    a parameter (which should by empty by the caller) where the names of
   *    newly loaded modules are added to.
   *
   * @param modulesWithChangedObjectSet
   *    a parameter (which should by empty by the caller) where the names of
   *    modules with changed OBJECT set are added to.
   *
   * @param refreshAll
   *    if <code>true</code> force refresh all modules regardless of the
   *    timestamps or simalar.
   *
   * @return
   *    a boolean.
   */
  boolean refresh(MIBRepository oldRepo,
                  List<String> newlyLoadedModules,
                  List<String> modulesWithChangedObjectSet,
                  boolean refreshAll);
}
