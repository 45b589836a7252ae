/*
 * Root parse node that keeps one ParseScope per module name plus a current scope, through which
 * nearly all lookups and registrations pass. addScope or setScope selects the current scope.
 * Object, OID, syntax and unresolved-name calls then delegate to it, and they return null, false
 * or nothing while no scope is set. SMIObjectIdentifier.createOid feeds it known objects and
 * unresolved names. The importer given to setImporter is shared with every scope and also drives
 * the circular-import search.
 */
package com.taldatec.smiparser;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.smi.IObject;
import com.taldatec.smi.event.ImportModuleEvent;
import com.taldatec.smi.event.ImportModuleListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SMIRepository extends SimpleNode {

	// ModuleImporter interface
	private ImportModuleListener importer = null;
	
	/**
	 * Maps each module name to its ParseScope; the map uses raw types, so entries are cast when
	 * read.
	 */
	protected Map modules = new HashMap();
	/**
	 * Null until addScope or setScope runs, which is why every delegating method checks it first.
	 */
	protected ParseScope scope = null;

	public SMIRepository() {
		super(0);
	}

	public SMIRepository(int id) {
		super(id);
	}

	/**
	 * Reinitialize this repository: all module scopes stored will be lost.
	 */
	public void reinit() {
		// Only the map is replaced. The current scope field keeps its old value, so delegating
		// calls still reach that scope until addScope or setScope is called.
		modules = new HashMap();
	}

	/**
 	 * Sets the module importer for the current scope and all known module
 	 * scopes.
 	 */
  public void setImporter(ImportModuleListener importer) {
    // Stored first so that scopes created later by addScope receive the same importer.
    this.importer = importer;
    if (scope != null) {
    	scope.setImporter(importer);
    }
    // set importer also for the other modules
    for (Object obj: modules.values()) {
    	((ParseScope)obj).setImporter(importer);
    }
  }

  public void addScope(String moduleName) {
  	// The new scope becomes current and replaces any scope already stored under the same module
  	// name.
  	scope = new ParseScope(moduleName, importer);
  	modules.put(moduleName, scope);
  }

  public void setScope(String moduleName, SMIParseExceptionHandler errorHandler) {
  	// The module must have been added with addScope first; otherwise get returns null and the next
  	// line throws NullPointerException.
  	scope = (ParseScope)modules.get(moduleName);
  	scope.setErrorHandler(errorHandler);
  }

  protected ParseScope getScope(String moduleName) {
    return (ParseScope)modules.get(moduleName);
  }

  public boolean importModule(String moduleName, MIBRepository localCache, boolean addAllToKnownObjects) {
  	if (scope == null) {
  		return false;
  	}
		return scope.importModule(moduleName, localCache, addAllToKnownObjects);
  }

  public String hasCircularImport(String from, String to) {
    return hasCircularImport(from, to, new HashSet<String>());
  }

  private String hasCircularImport(String from, String to, Set<String> visited) {
    // visited.add returns false for a module that was already searched, which ends loops such as A
    // imports B imports A. Without an importer there is nothing to look up.
    if (importer == null || !visited.add(from)) {
      return null;
    }
    ImportModuleEvent event = new ImportModuleEvent(this, from);
    importer.importModule(event);
    if (event.getObjects() != null) {
      IObject[] res = event.getObjects();
      for (IObject o: res) {
        if (o instanceof MIBModule) {
          MIBModule mod = (MIBModule)o;
          // A returned module that imports from either name closes a cycle, and from is reported.
          // Otherwise the search goes depth-first into each import source, sharing the same
          // visited set. For from A and to B, if A's module imports C and C's module imports B,
          // the inner call returns C.
          if (mod.importsFrom(from) || mod.importsFrom(to)) {
            return from;
          }
          else if (mod.hasImports()) {
            String[] froms = mod.getImportSources();
            for (String f: froms) {
              String result = hasCircularImport(f, to, visited);
              if (result != null) {
                return result;
              }
            }
          }
        }
      }
    }
    return null;
  }

  public MIBObject getObject(String moduleName, String objectName) {
  	if (scope == null) {
  		return null;
  	}
		return scope.getObject(moduleName, objectName);
  }

  public boolean setErrorHandler(SMIParseExceptionHandler eh)
  {
  	if (scope != null) {
  		scope.setErrorHandler(eh);
  		return true;
  	}
  	else {
  		return false;
  	}
  }

  public ObjectID getObjectID(String objectName) {
  	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getObjectID(objectName);
  	}
  }

  public ObjectID getObjectID(String moduleName, String objectName) {
  	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getObjectID(moduleName, objectName);
  	}
  }

  public boolean isModuleAlreadyImported(String moduleName) {
  	if (scope == null) {
  		return false;
  	}
  	else {
  		return scope.isModuleAlreadyImported(moduleName);
  	}
 }

  public boolean isObjectKnown(String n) {
   	if (scope == null) {
  		return false;
  	}
  	else {
  		return scope.isObjectKnown(n);
  	}
  }

  public MIBObject getKnownObject(String n) {
   	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getKnownObject(n);
  	}
  }

  public String getModuleName(Integer id) {
  	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getModuleName(id);
  	}
  }

  /**
   * Visits the whole tree with CreateOidsVisitor. An exception ends the visit at that point
   * without being reported.
   */
  public void createOids() {
    try {
      jjtAccept(new CreateOidsVisitor(this), null);
    }
    catch (Exception cause) {
      // errors while creating OIDs are ignored
    }
  }

  public void createOids(String moduleIdentifier) {
    try {
      // Same visit, except the visitor is also given moduleIdentifier.
      jjtAccept(new CreateOidsVisitor(this, moduleIdentifier), null);
    }
    catch (Exception cause) {
      // errors while creating OIDs are ignored
    }
  }

	public void addObject(MIBObject object) {
  	if (scope != null) {
  		scope.addObject(object);
  	}
  }
	
  /**
   * Declared to throw because the scope may reject the object; createOid catches and ignores that
   * exception.
   */
  public void addKnownObject(MIBObject object) throws SMIParseException {
  	if (scope != null) {
  		scope.addKnownObject(object);
  	}
  }

  public void replaceKnownObject(String n, MIBObject object) {
  	if (scope != null) {
  		scope.replaceKnownObject(n, object);
  	}
  }

  /**
   * createOid calls this with the partial OID tokens when a name in the OID is not yet known; it
   * does not add that name as a known object.
   */
  public void addUnresolvedName(StringToken[] oidCRList, StringToken unresolvedName) {
  	if (scope != null) {
  		scope.addUnresolvedName(oidCRList, unresolvedName);
  	}
  }

  /**
   * createOid calls this after a named OID resolved fully and was added as a known object.
   */
  public void checkUnresolved(StringToken name, StringToken[] oidTokens) {
  	if (scope != null) {
  		scope.checkUnresolved(name, oidTokens);
  	}
  }

  public void resolveNames() {
  	if (scope != null) {
  		scope.resolveNames();
  	}
  }

  public boolean existsUnresolvedNames() {
  	if (scope == null) {
  		return false;
  	}
  	else {
  		return scope.existsUnresolvedNames();
  	}
  }

  public Iterator getUnresolvedNames() {
  	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getUnresolvedNames();
  	}
  }

  public StringToken getUnresolvedSyntax(String name) {
   	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getUnresolvedSyntax(name);
  	}
 }

  public void checkUnresolvedSyntax(StringToken st) {
  	if (scope != null) {
  		scope.checkUnresolvedSyntax(st);
  	}
 }

  public void checkUnresolvedObject(StringToken st, Class cls) {
  	if (scope != null) {
  		scope.checkUnresolvedObject(st, cls);
  	}
  }

  public boolean existsUnresolvedSyntaxes() {
   	if (scope == null) {
  		return false;
  	}
  	else {
  		return scope.existsUnresolvedSyntaxes();
  	}
 }

  public boolean existsWrongTypes() {
   	if (scope == null) {
  		return false;
  	}
  	else {
  		return scope.existsWrongTypes();
  	}
 }

  public void resolveSyntaxes() {
  	if (scope != null) {
  		scope.resolveSyntaxes();
  	}
  }

  public Iterator getWrongTypes() {
   	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getWrongTypes();
  	}
  }

  public Iterator getUnresolvedSyntaxes() {
   	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getUnresolvedSyntaxes();
  	}
  }

  public void addSequence(String identifier) {
  	if (scope != null) {
  		scope.addSequence(identifier);
  	}
  }

  public Vector<StringToken> getSequence(String identifier) {
  	if (scope == null) {
  		return null;
  	}
  	else {
  		return scope.getSequence(identifier);
  	}
  }

	/**
	 * @return List the lower-case first-char known names.
	 */
	public List<String> getKnownLowerCaseNames() {
  	// Returns null, not an empty list, while no scope is set.
  	if (scope == null) {
  		return null;
  	}
  	else {
  	  return scope.getKnownLowerCaseNames();
  	}
	}

	/**
	 * @return List the upper-case first-char known names.
	 */
	public List<String> getKnownUpperCaseNames() {
  	if (scope == null) {
  		return null;
  	}
  	else {
  	  return scope.getKnownUpperCaseNames();
  	}
	}
	
	public ImportModuleListener getModuleImporter() {
		return importer;
	}

}
