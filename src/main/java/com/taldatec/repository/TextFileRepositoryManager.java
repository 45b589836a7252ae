package com.taldatec.repository;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.smi.IModule;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smiparser.LenientSMI2Java;
import com.taldatec.smiparser.ParseException;
import com.taldatec.smiparser.Parser;
import com.taldatec.smiparser.SMI2Java;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.smiparser.SMIParser;
import com.taldatec.smiparser.SMIRepository;
import com.taldatec.smiparser.TokenMgrError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * The <code>TextFileRepositoryManager</code> is the implementation of a
 * {@link com.taldatec.mib.MIBRepository} that reads and saves ASN.1 MIB files
 * instead of compiled module files.
 */
public class TextFileRepositoryManager extends DefaultRepositoryManager {

  final class CacheEntry {
    private long timestamp;
    private MIBModule module;

    public CacheEntry(MIBModule m) {
      module = m;
      timestamp = System.currentTimeMillis();
    }
  }

  private boolean lenientParseMode = false;
  private int cacheSize = 50;
  /**
   * Insertion-ordered, so the oldest inserted entry is evicted. Because removal happens once
   * size() reaches cacheSize after a put, at most 49 entries stay with the default of 50.
   */
  private Map cache = new LinkedHashMap() {
    protected final boolean removeEldestEntry(Map.Entry eldest) {
      if (size() >= cacheSize) {
        return true;
      }
      return false;
    }
  };


  /**
   * Constructs a <code>TextFileRepositoryManager</code>.
   */
  public TextFileRepositoryManager() {
  }


  /**
   * Loads the specified module from disk, file system, RDBMS, LDAP, etc.
   * @param moduleName the name of the module
   * @param moduleOnly a boolean
   * @throws IOException IO exception
   * @throws java.lang.ClassNotFoundException ClassNotFoundException
   * @return module
   */
  protected MIBModule loadModuleFromFile(String moduleName,
                                                      boolean moduleOnly) throws IOException, ClassNotFoundException {
    InputStream in = null;
    boolean cache = true;
    RepositoryEvent e = new RepositoryEvent(this, moduleName);
    MIBModule module = null;

    // A listener gets the first chance to supply the stream; the modules directory, the index and
    // the jar are only tried after that.
    fireReadModule(e);
    String uri = moduleName; // URI passed to the parser
    // Check for direct input stream in RepositoryEvent
    if (e.getInputStream() == null) {
      // Check in modules directory
      if (e.isUseDefaults()) {
        File f = null;
        // A file named like the module in the repository path wins over the index entry.
        f = new File(path.getPath(), moduleName);
        if (!f.exists()) {
          // Check module index
          f = getModuleFile(moduleName);
          if (f.exists()) {
            in = new FileInputStream(f);
          }
        }
        else {
          in = new FileInputStream(f);
        }
        uri = f.getPath();
        long timestamp = f.lastModified();
        String modName = moduleName;
        // read from cache
        CacheEntry entry = (in == null) ? null : (CacheEntry)this.cache.get(modName);
        if (entry != null) {
          // The cache is used only when the entry was made after the file's last change; on equal
          // times the file is parsed again.
          if (entry.timestamp > timestamp) {
            // A clone is returned so that callers cannot change the cached module.
            module = (MIBModule)entry.module.getClone();
          }
          else {
            if (verbose)
              System.out.println("MIB module '"+modName+
                                   "' changed on disk");
            this.cache.remove(modName); // remove old entry
          }
        }
        if (module != null) {
          // Return directly from cache
          in.close();
          return module;
        }
      }
      if (in == null) {
        // Check in module classes (jar)
        cache = false;
        // Resolved relative to the package of IModule.
        String resourceName = "modules/"+moduleName+".cmib";
        in = IModule.class.getResourceAsStream(resourceName);
        if (in == null) {
          throw new FileNotFoundException(moduleName);
        }
      }
    }
    else {
      in = e.getInputStream();
    }

    try {
      MIBRepository rep = parseStream(in, uri, this, lenientParseMode);
      module = (MIBModule)rep.getModule(moduleName);
      fireAfterReadModule(e);
      // Streams supplied by a listener are still cached, under the parsed module's name.
      if (cache) {
        this.cache.put(module.getModuleName(), new CacheEntry(module));
      }
      return module;
    } catch (SMIParseException ex) {
      // Parse failures reach callers as IOException, carrying only the message.
      throw new IOException(ex.getMessage());
    }
  }

  private MIBRepository parseStream(InputStream in, String uri,
                                                 TextFileRepositoryManager importer,
                                                 boolean lenientParserMode)
      throws SMIParseException {
    if (verbose) {
      System.out.print("Loading MIB file ["+uri+"]...");
    }

    // Every failure path below closes the stream before throwing, and so does the success path.
    Parser parser = new SMIParser(in);
    if (lenientParserMode) {
      parser.setLenient(1);
    }
    parser.setMaxErrors(maxErrors);

    SMIRepository rep;
    try {

      rep = (SMIRepository)parser.Input(uri);
      // set importer to enable import on repository level (outside compiler)
      rep.setImporter(importer);

      // create legacy OIDs (e.g. ccitt = 0)
      rep.createOids();
    } catch (ParseException pe) {
      if (verbose) {
        System.out.println(pe.getMessage());
        pe.printStackTrace();
      }
      try {
        in.close();
      } catch (IOException ioex) {
        if (verbose) {
          ioex.printStackTrace();
        }
      }
      if (verbose) {
        System.out.println("failed.");
      }
      SMIParseException e = new SMIParseException(pe.getMessage(),
          pe.getShortMessage(), pe.errorType, pe);
      e.setErrorList(parser.getErrors());
      throw e;
    }
    catch (Throwable ex) {
      if (verbose) {
        System.out.println(ex.getMessage());
        ex.printStackTrace();
      }
      try {
        in.close();
      } catch (IOException ioex) {
      }
      // Lexer errors use code 50 and any other unexpected failure uses 1000, so callers can tell
      // them apart from parse errors.
      if (ex instanceof TokenMgrError) {
        if (verbose) {
          System.out.println("failed.");
        }
        SMIParseException pex =
            new SMIParseException(ex.getMessage(), null, 50,
            (TokenMgrError)ex);
        throw pex;
      }
      else {
        if (verbose) {
          System.out.println("failed.");
        }
        ex.printStackTrace();
        throw new SMIParseException(ex.getMessage(), 1000);
      }
    }
    // Reaching maxErrors fails at once with the first error, and the full list is attached to it.
    // Fewer errors are not thrown here but passed on to getRepository.
    if (parser.getErrors().size() >= maxErrors) {
      if (verbose) {
        System.out.println("failed.");
      }
      SMIParseException pe = (SMIParseException)parser.getErrors().get(0);
      pe.setErrorList(parser.getErrors());
      try {
        in.close();
      } catch (IOException ioex) {
      }
      throw pe;
    }
    if (verbose) {
      System.out.print("parsed");
    }
    MIBRepository repo = null;
    try {
      repo = getRepository(rep, parser.getErrors(), lenientParserMode);
    } catch (SMIParseException pe) {
      if (verbose) {
        System.out.println(pe.getMessage());
        pe.printStackTrace();
        System.out.println(", failed.");
      }
      throw pe;
    }
    catch (Throwable t) {
      t.printStackTrace();
      throw new SMIParseException(t.getMessage(), 0);
    }
    finally {
      try {
        in.close();
      } catch (IOException ioex) {
      }
    }

    if (verbose) {
      System.out.println(", done.");
    }

    return repo;
  }

  /**
   * Compiles a SMIRepository in order to get a MIBRepository out of it.
   *
   * @param rep
   *    the parsed module(s).
   * @param parseErrors
   *    the parse errors. To get the net parse errors from all parsed modules
   *    call [{@link com.taldatec.smiparser.Parser#getErrors()}.
   * @param lenientMode
   *    whether to compile in lenient mode or not.
   * @return MIBRepository
   * @see com.taldatec.smiparser.Parser
   */
  protected MIBRepository getRepository(SMIRepository rep, List parseErrors,
                                                     boolean lenientMode) throws SMIParseException {
    SMI2Java compiler;
    if (lenientMode) {
      compiler = new LenientSMI2Java(rep, options);
    }
    else {
      compiler = new SMI2Java(rep, options);
    }
    // Parse errors are given to the compiler so that its error list covers parsing and compiling.
    compiler.setErrors(parseErrors);
    compiler.setMaxErrors(maxErrors);
    Vector objs = new Vector();

    try {
      rep.jjtAccept(compiler, objs);
    }
    catch (Exception cex) {
      // If the compiler recorded errors, the first one is thrown with the full list, since it
      // describes the cause better than the exception itself.
      if (compiler.getErrors().size() > 0) {
        SMIParseException pe = (SMIParseException)compiler.getErrors().get(0);
        pe.setErrorList(compiler.getErrors());
        throw pe;
      }
      else {
        cex.printStackTrace();
        throw new SMIParseException(cex.getMessage(), 0);
      }
    }
    if (compiler.getErrors().size() > 0) {
      SMIParseException pe = (SMIParseException)compiler.getErrors().get(0);
      pe.setErrorList(compiler.getErrors());
      throw pe;
    }
    MIBRepository repository = compiler.getRepository();
    repository.structureChanged();
    if (lenientMode) {
      for (Iterator it = repository.modulesIterator(); it.hasNext(); ) {
        MIBModule m = (MIBModule)it.next();
        m.setParseMode(1);
      }
    }
    return repository;
  }

  protected File getModuleFile(String moduleName) throws IOException {
    Properties props = loadModuleIndex();
    // Without an index entry the module name itself is used as a path, relative to the working
    // directory.
    String path = props.getProperty(moduleName + ".file", moduleName);
    return new File(path);
  }


  private Properties loadModuleIndex() throws IOException {
    Properties props = new Properties();
    try {
      InputStream in = new FileInputStream(new File(path, "module-index.properties"));
      props.load(in);
      in.close();
    }
    catch (FileNotFoundException fex) {
      // just return empty properties
    }
    return props;
  }


  /**
   * Store the MIB modules in the repository in ASN.1 text format. If no
   * output stream is provided by a listener and
   * {@link RepositoryEvent#isUseDefaults()} is set to <code>true</code> then
   * the module is stored in the repository path using the name of its source
   * file or, if there is none, its module name.
   *
   * @param rep
   *    the MIB repository containing all modules to be saved.
   *
   * @return  boolean
   *    <code>true</code> if existing files have not been overwritten,
   *    <code>false</code> if one of the saved files already existed or if
   *    a module could be stored neither by a listener nor by default, in
   *    which case saving stops at that module.
   *
   * @throws IOException
   *    is thrown if one of the modules cannot be written.
   */
  protected synchronized boolean saveModulesFromRepository(MIBRepository rep) throws IOException {

    boolean noExistingFilesOverwritten = true;
    Properties props = loadModuleIndex();

    Iterator it = rep.modulesIterator();
    while (it.hasNext()) {
      MIBModule module = (MIBModule)it.next();
      RepositoryEvent e = new RepositoryEvent(this, module.getModuleName(), module);
      fireWriteModule(e);
      OutputStream out = e.getOutputStream();
      // Default target: the module name in the repository path, replaced by the source file's base
      // name when the module has one.
      File f = new File(path.getPath() + File.separatorChar + module.getModuleName());
      if (out == null) {
        if (!e.isUseDefaults()) {
          // module can neither be stored by a listener nor by default
          return false;
        }
        // use default = module path + file or module name
        String sourceFile = module.getFileName();
        if (sourceFile != null) {
          f = new File(path.getPath(), new File(sourceFile).getName());
        }
        if (f.exists()) {
          // The file is still overwritten; only the return value reports it.
          noExistingFilesOverwritten = false;
        }
        // The cache is refreshed at save time so that a later load can skip parsing.
        cache.put(module.getModuleName(), new CacheEntry(module)); // insert directly
        out = new FileOutputStream(f);
      }
      else {
        cache.put(module.getModuleName(), new CacheEntry(module)); // insert directly
      }
      // getBytes uses the platform default charset.
      try {
        out.write(module.toSMI(1, rep,
                               MIBObject.getLineSeparator()).getBytes());
        out.flush();
      }
      finally {
        out.close();
      }
      // update index
      props.setProperty(module.getModuleName()+".file", f.getPath());
      props.setProperty(module.getModuleName()+".id", ""+module.getModuleID());
    }
    // The index is written once, after all modules have been saved.
    OutputStream out = new FileOutputStream(new File(path, "module-index.properties"));
    props.store(out, "Text MIB Repository - Last Update: "+new Date());
    out.flush();
    out.close();
    return noExistingFilesOverwritten;
  }

  public String[] getModuleNames() throws IOException {
    String[] builtin = super.getModuleNames();
    Set moduleSet = new HashSet(Arrays.asList(builtin));
    // now add loaded modules from index
    Properties props = loadModuleIndex();
    Iterator it = props.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      String key = (String)entry.getKey();
      // Only ".file" keys name modules: "IF-MIB.file" gives "IF-MIB". Index entries whose file has
      // disappeared are skipped.
      if (key.endsWith(".file")) {
        String moduleName = key.substring(0, key.length()-5);
        // verify existence in file-system
        File file = new File((String)entry.getValue());
        if (file.exists() && file.isFile()) {
          moduleSet.add(moduleName);
        }
      }
    }

    // The set removes names that are both built in and indexed; the order of the array is not
    // defined.
    return (String[])moduleSet.toArray(new String[moduleSet.size()]);
  }

  /**
   * Check if specified module is availale.
   * @param name the name of the module
   * @return a boolean
   */
  public boolean isModuleAvailable(String name) {
    // Modules known to the superclass come first; otherwise the index entry must point to an
    // existing regular file. A read error on the index counts as not available.
    if (!super.isModuleAvailable(name)) {
      try {
        Properties props = loadModuleIndex();
        String file = props.getProperty(name+".file");
        if (file == null) {
          return false;
        }
        File f = new File(file);
        return f.exists() && f.isFile();
      }
      catch (IOException ex) {
        // ignore
        return false;
      }
    }
    return true;
  }


  public void setLenientParseMode(boolean lenientParseMode) {
    this.lenientParseMode = lenientParseMode;
  }

  public boolean isLenientParseMode() {
    return lenientParseMode;
  }
}
