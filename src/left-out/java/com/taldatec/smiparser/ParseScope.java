package com.taldatec.smiparser;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.OrderedMapEntry;
import com.taldatec.smi.IObject;
import com.taldatec.smi.event.ImportModuleEvent;
import com.taldatec.smi.event.ImportModuleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

/**
 * The parse scope holds a list of known symbols at a specific point within a
 * set of MIB files.
 */
public class ParseScope {

  protected MIBRepository rep = new MIBRepository();

  /**
   * Contains all names whose OID was not available at parse time.
   */
  protected Map<StringToken, LinkedList<OrderedMapEntry<StringToken[], StringToken>>> unresolved =
          new HashMap<>(10);

  protected Map<StringToken, Class> unresolvedSyntaxes = new HashMap<>(10);

  protected Map<String, MIBObject> knownObjects = new HashMap<>(100);

  protected Map registeredObjects = new HashMap<>(100);

  protected Map<String, Vector<StringToken>> sequences = new HashMap<>(100);

  protected Vector wrongTypes = new Vector<>(10);

  protected String scope = null;

  protected ImportModuleListener importer = null;

  protected SMIParseExceptionHandler errorHandler;

  public ParseScope(String scope, ImportModuleListener importer) {
    this.scope = scope;
    this.importer = importer;
    init();
  }

  public String getScope() {
    return scope;
  }

  public SMIParseExceptionHandler getErrorHandler() {
    return errorHandler;
  }

  public void setImporter(ImportModuleListener importer) {
    this.importer = importer;
  }

  public void setErrorHandler(SMIParseExceptionHandler handler) {
    this.errorHandler = handler;
  }

  /**
   * Every map is replaced, which discards earlier state, and then all objects of the new
   * repository are registered. Hashtable rejects null keys and values, so callers must not store
   * nulls.
   */
  public void init() {
    rep = new MIBRepository(true);
    unresolved = new Hashtable<>(10);
    unresolvedSyntaxes = new Hashtable<>(10);
    knownObjects = new Hashtable<>(100, 10.0f);
    registeredObjects = new Hashtable<>(100);
    sequences = new Hashtable<>(100);
    Iterator it = rep.objects();
    while (it.hasNext()) {
      MIBObject obj = (MIBObject) it.next();
      try {
        // Duplicate-OID errors are reported through the error handler, if one is set. The
        // exception is ignored so initialization continues.
        addKnownObject(obj);
      } catch (SMIParseException e) {
      }
    }
  }

  /**
   * Imports a module into this scope. The import is done from the local
   * MIB repository or from the registered ImportModuleListener if the module
   * is not in the local repository.
   * <p>
   * All objects of the module are added to the parse scope anyways, but if
   * knownToo is true then the imported objects are added to the known objects
   * of this parse scope as well.
   *
   * @param moduleName the name of the module to import.
   * @param repository the local MIB repository.
   * @param knownToo   whether the imported objects are added to the known
   *                   objects of this parse scope as well.
   * @return false if the module to import could not be found.
   */
  public boolean importModule(String moduleName, MIBRepository repository,
                              boolean knownToo) {

    // The local repository is checked first. The importer is asked only when the module is absent
    // there, and a missing importer or null result means the module was not found.
    MIBModule module = repository.getModule(moduleName);
    IObject[] objs = null;
    if (module != null) {
      objs = module.getObjects();
    } else {
      if (importer == null) {
        return false;
      }
      ImportModuleEvent importEvent = new ImportModuleEvent(this, moduleName);
      importer.importModule(importEvent);
      objs = importEvent.getObjects();
    }
    if (objs == null) {
      return false;
    }
    for (IObject obj1 : objs) {
      IObject obj = obj1;
      // Only MIBObject instances are kept. The knownToo put bypasses addKnownObject, so it skips
      // the duplicate OID check and overwrites any existing name.
      if (obj instanceof MIBObject) {
        MIBObject o1 = (MIBObject) obj;
        rep.addObject(o1);
        if (knownToo) {
          knownObjects.put(obj.getName(), o1);
        }
      }
    }
    return true;
  }

  public MIBObject getObject(String moduleName, String identifier) {
    return rep.getObject(moduleName, identifier);
  }

  /**
   * Returns the OID of the known object with the given name.
   *
   * @param identifier the object identifier
   * @return ObjectID, or null if the object is not known
   */
  public ObjectID getObjectID(String identifier) {
    MIBObject o = knownObjects.get(identifier);
    if (o == null) {
      return null;
    }
    return o.getOid();
  }

  /**
   * Returns the OID of the object identified by the given arguments.
   *
   * @param moduleName the module name
   * @param identifier the object identifier
   * @return ObjectID
   */
  public ObjectID getObjectID(String moduleName, String identifier) {
    return rep.getObjectID(moduleName, identifier);
  }

  public boolean isModuleAlreadyImported(String moduleName) {
    if (moduleName == null) {
      return false;
    }
    if (rep.getModule(moduleName) != null) {
      return true;
    }
    return false;
  }

  public boolean isObjectKnown(String name) {
    if (knownObjects.get(name) != null) {
      return true;
    }
    return false;
  }

  public MIBObject getKnownObject(String name) {
    return knownObjects.get(name);
  }

  /**
   * Gets the module name for the given module id.
   *
   * @param moduleId an Integer uniquely identifying a module
   * @return a module name, or null if the MIBModule can not be found
   */
  public String getModuleName(Integer moduleId) {
    MIBModule mod = rep.getModule(moduleId);
    if (mod == null) {
      return null;
    } else {
      return mod.getModuleName();
    }
  }

  public void addObject(MIBObject o) {
    rep.addObject(o);
  }

  public void addKnownObject(MIBObject object) throws SMIParseException {

    switch (object.getType()) {
      // Types 4 and 10 skip the duplicate OID check and are never entered into registeredObjects.
      case 4:
      case 10:
        break;
      default: {
        // registeredObjects is keyed by OID. A duplicate is only reported, never rejected: the new
        // object still replaces the old one below. Nothing is reported when no error handler is
        // set.
        MIBObject o = (MIBObject) registeredObjects.get(object.getOid());
        // we already know an object with that OID?
        if (o != null) {
          Vector args = new Vector();
          args.addElement(object.getName());
          args.addElement(o.getName());
          args.addElement(object.getPrintableOid());
          if (errorHandler != null) {
            Object userObject = object.userObject;
            // Objects whose userObject is not a Token, such as those built in resolveNames with a
            // token array, get the plain message without a position.
            if (userObject instanceof Token) {
              Token tToken = (Token) userObject;
              errorHandler.error(new SMIParseException(new SemanticError(
                      2000,
                      tToken.beginLine,
                      tToken.beginColumn,
                      tToken.endPos,
                      tToken,
                      object.getName(), object.getName(),
                      new String[]{}),
                      2000, args));
            } else {
              errorHandler.error(new SMIParseException(
                      "Duplicate OID registration",
                      2000, args));
            }
          }
        }
        registeredObjects.put(object.getOid(), object);
      }
    }
    MIBObject o = knownObjects.get(object.getName());
    // A name already known is only overwritten when the existing object has a negative module ID.
    // Otherwise the first registration under a name wins.
    if ((o == null) || (o.getModuleID().intValue() < 0)) {
      knownObjects.put(object.getName(), object);
    }
  }

  /**
   * Removes the known object with the given name and adds the new object to
   * the known objects.
   *
   * @param oldName The old name under which this object is known.
   * @param object  The object to replace the old object.
   */
  public final void replaceKnownObject(String oldName, MIBObject object) {
    // The old name is removed first so the keep-first-registration rule in addKnownObject cannot
    // keep the old object under that name.
    knownObjects.remove(oldName);
    try {
      addKnownObject(object);
    } catch (SMIParseException e) {
    }
  }

  public final void addUnresolvedName(StringToken[] tokens, StringToken oidName) {
    OrderedMapEntry<StringToken[], StringToken> entry =
            new OrderedMapEntry<>(tokens, oidName);

    // ignore all number tokens in unresolved names
    LinkedList<String> names = new LinkedList<>();
    for (StringToken token : tokens) {
      String tv = token.string;
      // Tokens that are empty or start with a digit are not indexed. The same entry instance is
      // added to the list of every remaining name, so a key change made through one list is seen
      // through all of them.
      if (!tv.isEmpty() && !Character.isDigit(tv.charAt(0))) {
        names.add(tv);
      }
    }

    for (String oidTokenValue : names) {
      StringToken name = new StringToken(oidTokenValue, null);
      LinkedList<OrderedMapEntry<StringToken[], StringToken>> v =
              unresolved.computeIfAbsent(name, k -> new LinkedList<>());
      v.add(entry);
    }
  }

  /**
   * A new OID name has been resolved. Check if it was used in conjunction with
   * an unresolved name. If so resolve it as well and try adding the OID to the
   * known OIDs.
   */
  public final void checkUnresolved(StringToken name, StringToken[] tokens) {

    // check if this name was required in conjunction with unresolved names
    LinkedList<OrderedMapEntry<StringToken[], StringToken>> l = unresolved.get(name);
    if (l != null) {
      ListIterator<OrderedMapEntry<StringToken[], StringToken>> it = l.listIterator();
      // loop over the list of names that were not known at the time of parsing them
      while (it.hasNext()) {
        OrderedMapEntry<StringToken[], StringToken> entry = it.next();
        StringToken[] entryKey = entry.getKey();
        StringToken v = entry.getValue();

        // find broken OID name; if name appears twice only one occurrence is found
        int startPos = -1;
        for (int i = 0; (i < entryKey.length) && (startPos < 0); i++) {
          if (name.string.equals(entryKey[i].string)) {
            startPos = i;
          }
        }
        // A match at the last position is not spliced.
        if ((startPos >= 0) && (startPos < (entryKey.length - 1))) {
          // replace 'name' with tokens
          entryKey = spliceTokens(tokens, entryKey, startPos);

          ObjectID oid;
          if ((oid = SMIObjectIdentifier.buildObjectID(entryKey)).isValid()) {
            // Removal goes through the iterator so the list can be changed while it is walked.
            it.remove();
            try {
              addKnownObject(new MIBObject(oid, v.string));
            } catch (SMIParseException e) {
            }
          } else { // still invalid (e.g. because we got another name here)

            // replace previous array stored in map with new array
            // this reduces the required number of token copy operations
            entry.setKey(entryKey);
          }
        }
      }
    }
  }

  private static StringToken[] spliceTokens(StringToken[] spliceTokens, StringToken[] entryKey,
                                           int startPos) {
    // The new key replaces one token with all splice tokens. For example, a key [a, x, 5] with x
    // at position 1 and splice tokens [1, 3, 6] gives length 3 - 1 + 3 = 5: [a, 1, 3, 6, 5].
    StringToken[] newEntryKey = new StringToken[entryKey.length - 1 + spliceTokens.length];
    if (startPos > 0) {
      System.arraycopy(entryKey, 0, newEntryKey, 0, startPos);
    }
    if (spliceTokens.length > 0) {
      System.arraycopy(spliceTokens, 0, newEntryKey, startPos, spliceTokens.length);
    }
    System.arraycopy(entryKey, startPos + 1, newEntryKey, startPos
            + spliceTokens.length, entryKey.length - startPos - 1);
    return newEntryKey;
  }

  private static boolean isNumber(String v) {
    try {
      Long.parseLong(v);
      return true;
    } catch (NumberFormatException ex) {
      return false;
    }
  }

  public void resolveNames() {
    Iterator<LinkedList<OrderedMapEntry<StringToken[], StringToken>>> it = unresolved.values().iterator();
    while (it.hasNext()) {
      LinkedList<OrderedMapEntry<StringToken[], StringToken>> l = it.next();
      ListIterator<OrderedMapEntry<StringToken[], StringToken>> lt = l.listIterator();
      while (lt.hasNext()) {
        OrderedMapEntry<StringToken[], StringToken> entry = lt.next();
        StringToken[] entryKey = entry.getKey();
        StringToken v = entry.getValue();
        // find the first non-numeric token of the OID

        ObjectID oid = null;
        StringToken name = null;
        int spIndex = -1;
        // A key made only of numbers leaves name null and spIndex -1, so the entry is kept
        // unchanged.
        for (int i = 0; i < entryKey.length; i++) {
          if (!isNumber(entryKey[i].string)) {
            name = entryKey[i];
            spIndex = i;
            break;
          }
        }
        // is the name an upper case name?
        if ((name != null) && Character.isUpperCase(name.string.charAt(0))) {
          // check for fully qualifed name
          int dotPos = name.string.indexOf('.');
          if (dotPos >= 0) {
            String moduleName = name.string.substring(0, dotPos);
            String symbolicName = name.string.substring(dotPos + 1);
            oid = rep.getObjectID(moduleName, symbolicName);
            if (oid != null) {
              // The shared token is renamed to its unqualified symbol only when the lookup
              // succeeded.
              name.string = symbolicName;
            }
          }
        } else if (name != null) {
          oid = rep.getObjectID(name.string);
        }

        if (oid != null) {
          // The resolved OID is split into one token per arc so it can be spliced in place of the
          // name.
          String[] stringRep = ObjectID.toArray(oid.toString());
          StringToken[] oidTokens = new StringToken[stringRep.length];
          for (int i = 0; i < oidTokens.length; i++) {
            oidTokens[i] = new StringToken(stringRep[i], null);
          }

          // replace 'name' with oidTokens
          entryKey = spliceTokens(oidTokens, entryKey, spIndex);

          ObjectID soid;
          if ((soid = new ObjectID(SMIObjectIdentifier.buildObjectID(entryKey))).isValid()) {
            lt.remove();
            try {
              MIBObject o = new MIBObject(soid, v.string);
              // The resolved token path is kept on the object as its user object.
              o.userObject = entryKey;
              addKnownObject(o);
            } catch (SMIParseException e) {
            }
          } else {
            // keep the partially resolved key for later attempts
            entry.setKey(entryKey);
          }
        }
      }
      // Empty lists are dropped so existsUnresolvedNames reports only names that still have
      // pending entries.
      if (l.isEmpty()) {
        it.remove();
      }
    }
  }

  public boolean existsUnresolvedNames() {
    // This runs a resolution pass first, so calling it changes the scope's state.
    resolveNames();
    if (!unresolved.isEmpty()) {
      return true;
    }
    return false;
  }

  public Iterator<LinkedList<OrderedMapEntry<StringToken[], StringToken>>> getUnresolvedNames() {
    return unresolved.values().iterator();
  }

  public void checkUnresolvedSyntax(StringToken token) {
    if (knownObjects.get(token.string) == null) {
      unresolvedSyntaxes.put(token, String.class);
    }
  }

  public StringToken getUnresolvedSyntax(String objectName) {
    for (StringToken stringToken : unresolvedSyntaxes.keySet()) {
      if (objectName.equals(stringToken.string)) {
        return stringToken;
      }
    }
    return null;
  }

  /**
   * Classes are incompatible only if they differ and neither is assignable from the other, so a
   * subclass or superclass in either direction is accepted.
   */
  private static boolean isIncompatible(Class required, Class object) {
    return !(required.equals(object) || (required.isAssignableFrom(object)) ||
            (object.isAssignableFrom(required)));
  }

  public void checkUnresolvedObject(StringToken token, Class requiredClass) {
    MIBObject o = knownObjects.get(token.string);
    // Textual conventions and objects with an empty OID count as unresolved here, even when a
    // known object with that name exists.
    if ((o == null) || (o instanceof MIBTextualConvention)
            || o.getOid().isEmpty() ||
            ((requiredClass != null) &&
                    isIncompatible(o.getClass(), requiredClass))) {
      if (requiredClass == null) {
        unresolvedSyntaxes.put(token, String.class);
      } else {
        unresolvedSyntaxes.put(token, requiredClass);
      }
    }
  }

  public boolean existsUnresolvedSyntaxes() {
    if (unresolvedSyntaxes.size() > 0) {
      return true;
    }
    return false;
  }

  public void resolveSyntaxes() {
    boolean found = true;
    while (found) {
      found = false;
      // Each pass restarts iteration after one removal, because removing from unresolvedSyntaxes
      // inside the for-each would invalidate the iterator. The loop ends only after a full pass
      // finds no known object.
      for (Map.Entry<StringToken, Class> entry : unresolvedSyntaxes.entrySet()) {
        StringToken token = entry.getKey();
        Class requiredClass = entry.getValue();
        Object o;
        if ((o = knownObjects.get(token.string)) != null) {
          unresolvedSyntaxes.remove(token);
          // String.class is the marker for "no specific class required", so such entries are only
          // checked for existence, not type.
          if (!requiredClass.equals(String.class)) {
            try {
              // This needs requiredClass to have a no-argument constructor yielding a MIBObject.
              // Any exception is printed and the entry stays removed, so it is not reported as a
              // wrong type.
              String v1 = ((MIBObject) requiredClass.getDeclaredConstructor().newInstance()).getTypeString();
              String v2 = ((MIBObject) o).getTypeString();
              if ((isIncompatible(o.getClass(), requiredClass)) &&
                      (!SMI.ENTRY_TYPES[10].equals(v1))) {
                wrongTypes.addElement(new Object[]{
                        token,
                        v1,
                        v2});
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          found = true;
          break;
        }
      }
    }
  }

  public boolean existsWrongTypes() {
    if (!wrongTypes.isEmpty()) {
      return true;
    }
    return false;
  }

  public Iterator getWrongTypes() {
    return wrongTypes.iterator();
  }

  public Iterator getUnresolvedSyntaxes() {
    return unresolvedSyntaxes.entrySet().iterator();
  }

  public void addSequence(String name) {
    sequences.put(name, new Vector<>());
  }

  public Vector<StringToken> getSequence(String name) {
    return sequences.get(name);
  }

  public List<String> getKnownLowerCaseNames() {
    List<String> list = new ArrayList<>();
    for (String s : knownObjects.keySet()) {
      // Empty names, and names starting with a character that is neither lower nor upper case,
      // appear in neither list.
      if (!s.isEmpty() && Character.isLowerCase(s.charAt(0))) {
        list.add(s);
      }
    }
    return list;
  }

  public List<String> getKnownUpperCaseNames() {
    List<String> list = new ArrayList<>();
    for (String s : knownObjects.keySet()) {
      if (!s.isEmpty() && Character.isUpperCase(s.charAt(0))) {
        list.add(s);
      }
    }
    return list;
  }

}
