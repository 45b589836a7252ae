/*
 * Holds the working state of one MIB module while it is parsed: a repository of imported and
 * defined objects, a name-to-object table, an OID registry used to report duplicate registrations,
 * OID references that still name undefined objects, syntax references awaiting a definition,
 * detected type mismatches and SEQUENCE member lists. The constructor calls init, which seeds the
 * tables from a fresh repository; importModule then pulls in imported modules' objects. While
 * parsing, definitions go through addKnownObject, and forward references are queued by
 * addUnresolvedName and checkUnresolvedSyntax/checkUnresolvedObject. checkUnresolved resolves
 * queued OIDs as names become defined, and resolveNames and resolveSyntaxes make a final pass
 * before the exists and get methods report what is left.
 */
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
 * A helper class which holds the current state 
 * of the scope variables during the parse
 * of an MIB module.
 *   
 */
public class ParseScope {

    /**
     * The constructor calls init, which replaces this repository and the five maps below with new
     * instances, so these initializers only cover the time before init runs.
     */
    protected MIBRepository rep = new MIBRepository();
    /**
     * Maps each symbolic sub-ID name to the (OID parts, defined name) pairs waiting for it; one
     * pair is listed under every non-numeric part of its OID.
     */
    protected Map<StringToken, LinkedList<OrderedMapEntry<StringToken[], StringToken>>> unresolved =
            new HashMap<StringToken, LinkedList<OrderedMapEntry<StringToken[], StringToken>>>(10);
    /**
     * The value is the class an object is expected to have; String.class marks a plain syntax
     * reference, for which resolveSyntaxes skips the type check.
     */
    protected Map<StringToken, Class> unresolvedSyntaxes = new HashMap<StringToken, Class>(10);
    protected Map<String, MIBObject> knownObjects = new HashMap<String, MIBObject>(100);
    /**
     * Keyed by OID, not by name, so addKnownObject can spot a second object registered under the
     * same OID.
     */
    protected Map registeredObjects = new HashMap(100);
    protected Map<String, Vector<StringToken>> sequences = new HashMap<String, Vector<StringToken>>(100);
    /**
     * Each element is an Object[] of three values: the unresolved token, the expected type string
     * and the found type string.
     */
    protected Vector wrongTypes = new Vector<Object>(10);
    protected String scope = null;
    protected ImportModuleListener importer = null;
    protected SMIParseExceptionHandler errorHandler;

    public ParseScope(String moduleName, ImportModuleListener importer) {
        scope = moduleName;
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

    public void setErrorHandler(SMIParseExceptionHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void init() {
        // Because the constructor calls this before any setErrorHandler call, duplicate OIDs among
        // the seeded objects are never reported, and any exception is swallowed below.
        rep = new MIBRepository(true);
        unresolved = new Hashtable<StringToken, LinkedList<OrderedMapEntry<StringToken[], StringToken>>>(10);
        unresolvedSyntaxes = new Hashtable<StringToken, Class>(10);
        knownObjects = new Hashtable<String, MIBObject>(100, 10);
        registeredObjects = new Hashtable(100);
        sequences = new Hashtable<String, Vector<StringToken>>(100);
        Iterator<MIBObject> en = rep.objects();
        MIBObject o;
        while (en.hasNext()) {
            o = (MIBObject) en.next();
            try {
                addKnownObject(o);
            } catch (SMIParseException e) {
                // ignore them
            }
        }
    }

    /**
     * Looks in localCache first and asks the importer only when the module is not cached; returns
     * false when neither source exists or the importer supplies no objects.
     */
    public boolean importModule(String moduleName, MIBRepository localCache,
                                 boolean addAllToKnownObjects) {
        IObject[] objs = null;
        MIBModule m = localCache.getModule(moduleName);
        if (m != null) {
            objs = m.getObjects();
        } else if (importer != null) {
            ImportModuleEvent e = new ImportModuleEvent(this, moduleName);
            importer.importModule(e);
            objs = e.getObjects();
        }
        else {
            return false;
        }
        if (objs == null) {
            return false;
        }
        for (IObject obj : objs) {
            // IObjects that are not MIBObjects are skipped.
            if (obj instanceof MIBObject) {
                MIBObject mo = (MIBObject) obj;
                rep.addObject(mo);
                if (addAllToKnownObjects) {
                    // This bypasses addKnownObject, so no duplicate-OID check runs and an existing
                    // entry with the same name is overwritten.
                    knownObjects.put(obj.getName(), mo);
                }
            }
        }
        return true;
    }

    public MIBObject getObject(String moduleName, String objectName) {
        return rep.getObject(moduleName, objectName);
    }

    /**
     * Resolves through knownObjects only, so it finds names defined or imported into this scope
     * and returns null otherwise.
     */
    public ObjectID getObjectID(String objectName) {
        MIBObject o = (MIBObject) knownObjects.get(objectName);
        if (o == null) {
            return null;
        }
        return o.getOid();
    }

    public ObjectID getObjectID(String moduleName, String objectName) {
        return rep.getObjectID(moduleName, objectName);
    }

    public boolean isModuleAlreadyImported(String moduleName)
    {
        return (moduleName != null)? (rep.getModule(moduleName) != null):false;
    }

    public boolean isObjectKnown(String objectName) {
        return knownObjects.get(objectName) != null;
    }

    public MIBObject getKnownObject(String objectName) {
        return (MIBObject) knownObjects.get(objectName);
    }

    public String getModuleName(Integer moduleID) {
        MIBModule m = rep.getModule(moduleID);
        if (m == null) {
            return null;
        }
        return m.getModuleName();
    }

    public void addObject(MIBObject o) {
        rep.addObject(o);
    }

    /**
     * Objects of types 4 and 10 skip the OID registry; every other object is checked against
     * registeredObjects and reported to the error handler, if one is set, when its OID is already
     * taken, then registered anyway so the newer object replaces the older one.
     */
    public void addKnownObject(MIBObject o) throws SMIParseException {
        switch (o.getType()) {
            case 4:
            case 10: {
                // duplicate OIDs allowed
                break;
            }
            default: {
                MIBObject other = (MIBObject) registeredObjects.get(o.getOid());
                if (other != null) {
                    Vector<String> v = new Vector<String>();
                    v.addElement(o.getName());
                    v.addElement(other.getName());
                    v.addElement(o.getPrintableOid());
                    if (errorHandler != null) {
                        // A Token in userObject gives the error an exact source position;
                        // otherwise a message-only exception is reported with the same code and
                        // arguments.
                        if (o.userObject instanceof Token) {
                            Token t = (Token) o.userObject;
                            errorHandler.error(new SMIParseException(
                                    new SemanticError(2000,
                                            t.beginLine, t.beginColumn,
                                            t.endPos,
                                            t, o.getName(), o.getName(), new String[0]),
                                    2000,
                                    v)
                            );
                        } else {
                            errorHandler.error(new SMIParseException("Duplicate OID registration", 2000, v));
                        }
                    }
                }
                registeredObjects.put(o.getOid(), o);
            }
        }
        MIBObject obj = (MIBObject) knownObjects.get(o.getName());
        // An existing name is kept unless its module ID is negative, so the first definition with
        // a non-negative module ID wins over later ones.
        if (obj == null || obj.getModuleID().intValue() < 0) {
            knownObjects.put(o.getName(), o);
        }
    }

    /**
     * Removing the name first lets addKnownObject store o even when the old entry would otherwise
     * win.
     */
    public final void replaceKnownObject(String name, MIBObject o) {
        knownObjects.remove(name);
        try {
            addKnownObject(o);
        } catch (SMIParseException e) {
        }
    }

    public final void addUnresolvedName(StringToken[] oid, StringToken name) {
        OrderedMapEntry<StringToken[], StringToken> pair;
        pair = new OrderedMapEntry<StringToken[], StringToken>(oid, name);
        // For an OID such as {ifEntry 5} only ifEntry is listed, so the pair waits in one list;
        // numeric and empty parts are never keys.
        LinkedList<String> unres = getUnresolvedSubIDs(oid);
        for (String subID : unres) {
            StringToken st = new StringToken(subID, null);
            LinkedList<OrderedMapEntry<StringToken[], StringToken>> references = unresolved.computeIfAbsent(st, k -> new LinkedList<>());
            references.add(pair);
        }
    }

    /**
     * Returns the unresolved sub IDs of the given oid.
     *
     * @param oid the oid.
     * @return the unresolved sub IDs.
     */
    private static LinkedList<String> getUnresolvedSubIDs(StringToken[] oid) {
        LinkedList<String> unresolvedSubIDs = new LinkedList<String>();
        // Filter names
        for (StringToken stringToken : oid) {
            String subID = stringToken.string;
            // An empty part is skipped before charAt(0), which would otherwise throw.
            if (subID.isEmpty() ||
                    (Character.isDigit(subID.charAt(0)))) {
                continue;
            }
            unresolvedSubIDs.add(subID);
        }
        return unresolvedSubIDs;
    }

    /**
     * Called when name has just been defined with the OID parts oid; it replaces name inside every
     * pending OID that uses it and registers the waiting object once the result is a valid
     * ObjectID.
     */
    @SuppressWarnings("unchecked")
    public final void checkUnresolved(StringToken name, StringToken[] oid) {
        OrderedMapEntry<StringToken[], StringToken> pair;
        LinkedList<OrderedMapEntry<StringToken[], StringToken>> unres = unresolved.get(name);
        if (unres == null) {
            return;
        }
        ListIterator<OrderedMapEntry<StringToken[], StringToken>> it = unres.listIterator();
        StringToken[] unresOid;
        StringToken unresName, newOid[];
        int pos;
        ObjectID objid;

        while (it.hasNext()) {
            pair = it.next();
            unresOid = pair.getKey();
            unresName = pair.getValue();
            // The name is searched linearly since the OID parts are not sorted; the position
            // is only used when the name is found before the last element.
            pos = Arrays.asList(unresOid).indexOf(name);
            // A match in the last position is left alone; only a name followed by further sub-IDs
            // is substituted here.
            if ((pos >= 0) && (pos < unresOid.length - 1)) {
                // Try to resolve the subpart
                newOid = createResolvedOID(oid, unresOid, pos);
                objid = SMIObjectIdentifier.buildObjectID(newOid);
                if (objid.isValid()) {
                    it.remove();
                    try {
                        addKnownObject(new MIBObject(objid, unresName.string));
                    } catch (SMIParseException e) {
                        //ignore it
                    }
                } else {
                    // The OID still contains other names, so the partly resolved form is kept and
                    // the pair stays queued.
                    pair.setKey(newOid);
                }
            }
        }
    }

    /**
     * Create a new OID out of the original OID, the OID from the resolved object and the position.
     *
     * @param oid      the original OID.
     * @param unresOid the unresolved OID.
     * @param pos      the position.
     * @return the created OID.
     */
    private static StringToken[] createResolvedOID(StringToken[] oid, StringToken[] unresOid, int pos) {
        // Splices oid in place of the element at pos. For example unresOid {x, a, 5} with pos 1
        // and oid {1, 2} gives length 3 - 1 + 2 = 4 and the result {x, 1, 2, 5}.
        StringToken[] newOid = new StringToken[unresOid.length - 1 + oid.length];
        if (pos > 0) {
            System.arraycopy(unresOid, 0, newOid, 0, pos);
        }
        if (oid.length > 0) {
            System.arraycopy(oid, 0, newOid, pos, oid.length);
        }
        System.arraycopy(unresOid, pos + 1, newOid, pos + oid.length, unresOid.length - pos - 1);
        return newOid;
    }

    /**
     * Uses Long.parseLong, so "-1" counts as a number, while a digit string too large for a long
     * does not.
     */
    private static boolean isNumber(String s)
    {
        try {
            Long.parseLong(s);
            return true;
        }
        catch (NumberFormatException nfex) {
            // Ignore
        }
        return false;
    }

    /**
     * Final pass over all queued OIDs: for each pair the first non-numeric part is looked up in
     * the repository, by module-qualified name when it starts with an upper-case letter and
     * contains a dot, otherwise by plain name.
     */
    @SuppressWarnings("unchecked")
    public void resolveNames() {
        OrderedMapEntry<StringToken[], StringToken> pair;
        Iterator<LinkedList<OrderedMapEntry<StringToken[], StringToken>>> en =
                (Iterator<LinkedList<OrderedMapEntry<StringToken[], StringToken>>>) unresolved.values().iterator();
        while (en.hasNext()) {
            LinkedList<OrderedMapEntry<StringToken[], StringToken>> unres = en.next();
            ListIterator<OrderedMapEntry<StringToken[], StringToken>> it = unres.listIterator();
            StringToken[] unresOid;
            StringToken unresName, newOid[], st[];
            StringToken uname;
            int pos;
            ObjectID objid, roid;
            while (it.hasNext()) {
                pair = it.next();
                unresOid = pair.getKey();
                unresName = pair.getValue();
                roid = null;
                uname = null;
                pos = -1;
                for (int i=0; i<unresOid.length; i++) {
                    if (!isNumber(unresOid[i].string)) {
                        uname = unresOid[i];
                        pos = i;
                        break;
                    }
                }
                // An upper-case part without a dot leaves roid null, so the pair stays unresolved.
                if ((uname != null) && (Character.isUpperCase(uname.string.charAt(0)))) {
                    int dot = uname.string.indexOf('.');
                    if (dot >= 0) {
                        String moduleName = uname.string.substring(0, dot);
                        String oname = uname.string.substring(dot + 1);
                        roid = rep.getObjectID(moduleName, oname);
                        if (roid != null) {
                            // The shared token is rewritten to the bare object name only when the
                            // qualified lookup succeeded.
                            uname.string = oname;
                        }
                    }
                }
                else if (uname != null) {
                    roid = rep.getObjectID(uname.string);
                }
                if (roid != null) {
                    // The resolved OID is split back into single sub-ID tokens so
                    // createResolvedOID can splice them in place of the name at pos.
                    String[] rsoid = ObjectID.toArray(roid.toString());
                    st = new StringToken[rsoid.length];
                    for (int i=0; i<rsoid.length; i++) {
                        st[i] = new StringToken(rsoid[i], null);
                    }
                    // Yes, resolve
                    newOid = createResolvedOID(st, unresOid, pos);
                    objid = new ObjectID(SMIObjectIdentifier.buildObjectID(newOid));
                    if (objid.isValid()) {
                        it.remove();
                        try {
                            MIBObject mo = new MIBObject(objid, unresName.string);
                            // The spliced token array is kept on the object so the parts it came
                            // from can be inspected later.
                            mo.userObject = newOid;
                            addKnownObject(mo);
                        } catch (SMIParseException e) {
                            //ignore it
                        }
                    } else {
                        pair.setKey(newOid);
                    }
                }
            }
            // Lists that became empty are removed through the iterator so that
            // existsUnresolvedNames sees an empty map once everything is resolved.
            if (unres.isEmpty()) {
                en.remove();
            }
        }
    }

    /**
     * Runs resolveNames first, so calling it changes the queue as well as reporting on it.
     */
    public boolean existsUnresolvedNames()
    {
        resolveNames();
        return !unresolved.isEmpty();
    }

    public Iterator<LinkedList<OrderedMapEntry<StringToken[], StringToken>>> getUnresolvedNames() {
        return unresolved.values().iterator();
    }

    /**
     * Queued with String.class, so resolveSyntaxes only checks that the name becomes defined.
     */
    public void checkUnresolvedSyntax(StringToken syntax) {
        if (knownObjects.get(syntax.string) == null) {
            unresolvedSyntaxes.put(syntax, String.class);
        }
    }

    /**
     * Scans the keys linearly by string value, returning the first matching token or null.
     */
    public StringToken getUnresolvedSyntax(String syntax) {
        for (StringToken token : unresolvedSyntaxes.keySet()) {
            if (syntax.equals(token.string)) {
                return token;
            }
        }
        return null;
    }

    /**
     * Checks if object classes do not match. The following cases match:
     *
     * - exact match of classes.
     * - c1 is assignable from c2.
     * - c2 is assignable from c1.
     *
     * For example, a MIBBits type might be assignable from a MIBEnum. So this
     * case will not handled as an type error. For some cases this could be an
     * error, but for resolving a model this is not a serious problem.
     *
     * @param c1 object type 1.
     * @param c2 object type 2.
     * @return true if the classes do not match.
     */
    @SuppressWarnings("unchecked")
    private boolean isObjectClassNotMatching(Class c1, Class c2) {
        return !c1.equals(c2) &&
                !c1.isAssignableFrom(c2) &&
                !c2.isAssignableFrom(c1);
    }

    /**
     * A reference stays open if the name is unknown, names a textual convention, has an empty OID,
     * or its object's class is unrelated to type; a null type is queued as String.class.
     */
    public void checkUnresolvedObject(StringToken objectName, @SuppressWarnings("rawtypes") Class type) {
        MIBObject o = (MIBObject) knownObjects.get(objectName.string);
        if ((o == null) ||
                (o instanceof MIBTextualConvention) ||
                (o.getOid().isEmpty()) ||
                ((type != null) && (isObjectClassNotMatching(o.getClass(), type)))
                ) {
            if (type == null) {
                unresolvedSyntaxes.put(objectName, String.class);
            } else {
                unresolvedSyntaxes.put(objectName, type);
            }
        }
    }

    public boolean existsUnresolvedSyntaxes() {
        return unresolvedSyntaxes.size() > 0;
    }

    public void resolveSyntaxes() {
        boolean found = true;
        // Every match removes its entry from the map it is iterating, so the loop breaks out right
        // away and restarts the scan; it ends after a full pass that finds no known name.
        while (found) {
            found = false;
            for (Map.Entry<StringToken, Class> entry : unresolvedSyntaxes.entrySet()) {
                StringToken ur = entry.getKey();
                @SuppressWarnings("rawtypes")
                Class type = entry.getValue();
                MIBObject o = (MIBObject) knownObjects.get(ur.string);
                if (o != null) {
                    unresolvedSyntaxes.remove(ur);
                    if (!type.equals(String.class)) {
                        // Do a simple type check here
                        try {
                            // The expected class is instantiated through its no-argument
                            // constructor only to read its type string; any reflection failure is
                            // printed and the entry stays removed without a type check.
                            String typeStringExpected = ((MIBObject) type.getDeclaredConstructor().newInstance()).getTypeString();
                            String typeStringGot = ((MIBObject) o).getTypeString();
                            if (isObjectClassNotMatching(o.getClass(), type)) {
                                // There are cases where it might difficult to declare the proper type. So
                                // for cases that declare MIBRow as type we do not report any error
                                // but we cannot say if there isn't any semantic error.
                                if (!SMI.ENTRY_TYPES[10].equals(typeStringExpected)) {
                                    wrongTypes.add(new Object[]{ur, typeStringExpected, typeStringGot});
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // reset iteration
                    found = true;
                    break;
                }
            }
        }
    }

    public boolean existsWrongTypes() {
        return !wrongTypes.isEmpty();
    }

    @SuppressWarnings("rawtypes")
    public Iterator getWrongTypes() {
        return wrongTypes.iterator();
    }

    public Iterator getUnresolvedSyntaxes() {
        return unresolvedSyntaxes.entrySet().iterator();
    }

    /**
     * Calling this again with the same identifier replaces the list with an empty one.
     */
    public void addSequence(String sequenceIdentifier) {
        sequences.put(sequenceIdentifier, new Vector<StringToken>());
    }

    public Vector<StringToken> getSequence(String sequenceIdentifier) {
        return (Vector<StringToken>) sequences.get(sequenceIdentifier);
    }

    /**
     * Empty names and names starting with a character that is not a lower-case letter are left
     * out; getKnownUpperCaseNames applies the same rule for upper case, so names starting with a
     * digit or symbol appear in neither list.
     */
    public List<String> getKnownLowerCaseNames()
    {
        List<String> result = new ArrayList<String>();
        for (String name : knownObjects.keySet()) {
            if (!name.isEmpty() && Character.isLowerCase(name.charAt(0))) {
                result.add(name);
            }
        }
        return result;
    }

    public List<String> getKnownUpperCaseNames()
    {
        List<String> result = new ArrayList<String>();
        for (String name : knownObjects.keySet()) {
            if (!name.isEmpty() && Character.isUpperCase(name.charAt(0))) {
                result.add(name);
            }
        }
        return result;
    }
}
