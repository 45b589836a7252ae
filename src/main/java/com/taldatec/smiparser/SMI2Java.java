/*
 * Converts the parse tree of SMI or PIB module definitions into MIBRepository objects, checking
 * them and collecting semantic errors along the way. visit dispatches on each node's id. A module
 * node goes through readModule, which creates the MIBModule and reads its imports. An object node
 * goes through readObject, which sets currentObject, and the nodes visited after it (syntax,
 * ranges, enums, index, entry lists, descriptions) fill in currentObject and currentSyntax. After
 * a module node's children are visited, checkModule resolves the names and syntaxes deferred in
 * the SMIRepository and runs the cross-object checks. Every error passes through error(), which
 * keeps unique exceptions and throws once maxErrors is reached.
 */
package com.taldatec.smiparser;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBAgentCaps;
import com.taldatec.mib.MIBCompliance;
import com.taldatec.mib.MIBComplianceModule;
import com.taldatec.mib.MIBCondGroup;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBException;
import com.taldatec.mib.MIBGroup;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBIndexPart;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBNotifyType;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRange;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBRevision;
import com.taldatec.mib.MIBSupportedModule;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.MIBVariation;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.mib.OrderedMapEntry;
import com.taldatec.mib.pib.PIBIndexPart;
import com.taldatec.mib.pib.PIBModule;
import com.taldatec.mib.pib.PIBObjectType;
import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smiparser.pib.PIBIndex;
import com.taldatec.smiparser.pib.PIBMib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Converts a SimpleNode tree (abstract syntax tree) of a
 * parsed SMIv1/v2 file (SimpleNodes) into the MIBRepository
 * classes.
 *
 */

public class SMI2Java implements SMIParserVisitor, SMIParseExceptionHandler {

    /**
     * Syntax names that mark PIB tag and reference columns. checkPibObjectType and
     * checkPibObjectTypeRefs compare an object's declared syntax name against them to decide which
     * PIB clauses the object may carry and which it must carry.
     */
    public static final String PIB_TAG_REFERENCE_ID = "TagReferenceId";
    public static final String PIB_REFERENCE_ID = "ReferenceId";
    public static final String PIB_TAG_ID = "TagId";
    /**
     * Receives the module being converted and every object read from it; getRepository hands it
     * out. Objects of other modules are looked up in smiRep.scope.rep instead, so several checks
     * try one repository and then the other.
     */
    protected MIBRepository rep = null;
    /**
     * Shared parse context: the scope repository, the known-object table, sequences parked by
     * name, and the lists of unresolved names, unresolved syntaxes and wrong types that
     * checkModule reports.
     */
    protected SMIRepository smiRep;
    /**
     * Module whose objects are being read. readModule replaces it for each module node, and
     * setParseContext replaces it for a preloaded module; objects created by readObject take its
     * module ID.
     */
    protected MIBModule currentModule = null;
    protected boolean currentModuleImportListFound = false;
    /**
     * Non-null while a module is active. visit only hands a node to a read method when this is set
     * or the node is itself a module node, and it resets this to null after checkModule, so nodes
     * outside any module are walked but not read.
     */
    protected ModuleInfo currentModuleInfo = null;
    /**
     * Target for the nodes that follow an object node: descriptions, references, syntaxes, index
     * parts and variables. readObject sets it to null when the object's OID cannot be resolved,
     * and those nodes are then dropped by their null or instanceof checks.
     */
    protected MIBObject currentObject = null;
    protected MIBObjectType currentObjectType = null;
    /**
     * Syntax that ranges and enums are added to. The object node resets it to null, readObjectType
     * or the textual convention case then sets it, and readSyntax only fills it while it is still
     * null, so the first syntax of an object wins.
     */
    protected MIBSyntax currentSyntax = null;
    /**
     * Maps a capitalised row syntax name to the object type that declares it, so readSeqEntries
     * can find the object from the name of the type that lists its entries.
     */
    protected Map tableEntryToObject = null;
    /**
     * Last syntax recorded for each object name. checkSyntax compares each new declaration against
     * it to detect one name declared with two different syntaxes.
     */
    protected Map nameToSyntax = null;
    /**
     * Maps an entry-name list to the parsed entries with their tokens. checkSequence looks up a
     * row's entry list here so an ordering error lands on the offending entry rather than on the
     * row.
     */
    protected Map<List<String>, List<OrderedMapEntry<StringToken, StringToken>>> nameSequences;
    /**
     * Keyed by the group or notification name, a space and the member name; holds the token where
     * the member was listed, so membership errors point at that listing.
     */
    protected Map<String, StringToken> objectLists;
    /**
     * Names used in a PIB index before they could be resolved, each mapped to the object type
     * whose index used it. checkPibObjectType checks the named object's syntax once that object is
     * read.
     */
    protected Map<String, PIBObjectType> pibInstanceIds;
    /**
     * Every group read or preloaded. isPartOfGroup scans it linearly when checkGroups decides
     * whether an object belongs to a group.
     */
    protected Vector<MIBGroup> groups = null;
    /**
     * Bit flags tested by the checks: bit 1 suppresses missing-group errors, bit 2 the syntax
     * redeclaration and row child-count checks, bit 4 the status comparison with groups, and bit 8
     * the whole of checkAccess. The constructor argument replaces the default 4.
     */
    protected int options = 4;
    /**
     * readModule copies the module node's version, readModuleIdentity sets 2 and
     * readPibModuleIdentity sets -1. checkAccess picks its error keyword by it, and
     * checkNoDescendant runs the entry OID check only when it is not 1.
     */
    protected int currentSMIVersion = 1;
    protected String currentFile = "";
    protected int moduleCount = 0;
    /**
     * error() throws once a newly added exception brings the error list to this size. With the
     * default 0 the first new error throws; with 3 the third distinct error does.
     */
    protected int maxErrors = 0;
    /**
     * Shared error list, which setErrors may swap for a caller's list. visit tells the limit
     * exception apart from other exceptions by its error list being this very list.
     */
    protected List errors = new LinkedList();
    /**
     * Sources already reported as not importable. readImports reports 1100 only once per source,
     * and names imported from such a source do not also raise 1112.
     */
    protected ArrayList failedImports = new ArrayList();
    /**
     * Read from a system property once per instance. When true, readModule stores the base name of
     * currentFile in the module.
     */
    protected boolean storeFileName = Boolean.getBoolean("com.taldatec.smi.storeMIBFileName");
    protected static final Object[][] IMPORT_MAPPINGS = new Object[][]{
            {
                    12,
                    SMI.SMI_SYNTAX[12]
            }
    };

    /**
     * Starts with an empty repository and empty caches, sized for a typical module; the options
     * passed here replace the default bit set.
     */
    public SMI2Java(SMIRepository smiRep, int options) {
        this.smiRep = smiRep;
        this.options = options;
        rep = new MIBRepository();
        tableEntryToObject = new HashMap(150);
        nameToSyntax = new HashMap(150);
        nameSequences = new HashMap(50);
        objectLists = new HashMap(20);
        pibInstanceIds = new HashMap(10);
        groups = new Vector(10, 10);
    }

    /**
     * Gets the currently processed object.
     *
     * @return the MIBObject last processed.
     */
    public MIBObject getCurrentObject() {
        return currentObject;
    }

    /**
     * Adds a fully parsed module to the parsing context to allow
     * vendor or draft specific extensions of the module (add rows,
     * groups, etc.). Note that objects specified in the <code>excludedObjectNames</code>
     * collection will not be added since they are replaced by the current module.
     *
     * @param module The already parsed <code>MIBModule</code> to be included in the context.
     * @param excludedObjectNames A set with object names that are already part of module and so
     *                            should be excluded in the context.
     */
    public void setParseContext(MIBModule module, Set excludedObjectNames) {
        // First pass: each non-excluded context object is registered in the scope and as a known
        // object, and the caches that reading its source would have filled are rebuilt, so the
        // module read next can refer to and extend it.
        for (Iterator<MIBObject> it = module.objects(); it.hasNext(); ) {
            MIBObject o = it.next();
            if (excludedObjectNames.contains(o.getName())) {
                continue;
            }
            // getClone's result goes into the scope's object set, while the known-object table
            // gets o itself.
            smiRep.scope.addObject((MIBObject) o.getClone());
            try {
                // A failure to register o as known is ignored, so the remaining context objects
                // are still loaded.
                smiRep.scope.addKnownObject(o);
            } catch (SMIParseException ex) {
                // ignored
            }
            switch (o) {
                case MIBObjectType ot -> {
                    if (ot.isTable()) {
                        // Entries get token-less StringTokens and are keyed by the row's own entry
                        // list, so checkSequence finds them and falls back to the row's token when
                        // it reports an ordering error.
                        Vector seq = new Vector();
                        for (String n : ot.getTableEntriesList()) {
                            seq.add(new StringToken(n, null));
                        }
                        nameSequences.put(ot.getTableEntriesList(), seq);
                    }
                    MIBSyntax syn = ot.getSyntax();
                    // Same condition readObjectType uses to register a row syntax name, so
                    // readSeqEntries can map a later entry list onto this object.
                    if ((syn != null) && Character.isUpperCase(syn.getSyntax().charAt(0)) &&
                            (syn.getType() == 3)) {
                        // add this row's implicit SEQUENCE syntax
                        tableEntryToObject.put(syn.getSyntax(), ot);
                    }
                }
                // Preloaded groups must be in groups, so objects of the current module listed in
                // them count as grouped in checkGroups.
                case MIBGroup mibGroup -> groups.add((MIBGroup) o);
                case MIBCompliance mibCompliance -> {
                    // must import modules defined in module compliance
                    List<MIBComplianceModule> modules = mibCompliance.getModules();
                    // Modules named by a compliance statement are imported here, as readCompliance
                    // does while reading, so checkCompliance can later find them in the scope
                    // repository.
                    if (modules != null) {
                        for (Object mo : modules) {
                            if (mo instanceof MIBComplianceModule mcm) {
                                String moduleName = mcm.getModuleName();
                                if ((moduleName != null) &&
                                        !moduleName.trim().isEmpty() &&
                                        !smiRep.isModuleAlreadyImported(moduleName)) {
                                    smiRep.importModule(moduleName, rep, true);
                                }
                            }
                        }
                    }
                }
                case MIBAgentCaps mibAgentCaps -> {
                    // must import all modules supported
                    for (MIBSupportedModule sm : mibAgentCaps.getModules()) {
                        // Supported modules are imported the same way readAgentCaps does, with the
                        // third importModule argument set to true.
                        if (!smiRep.isModuleAlreadyImported(sm.getSupports())) {
                            smiRep.importModule(sm.getSupports(), rep, true);
                        }
                    }
                }
                default -> {
                }
            }
        }
        // add imports ...
        for (MIBImport imp : module.getImportsList()) {
            // Second pass: the context module's own import clauses are replayed. Each imported
            // non-keyword name found in the scope repository under its source becomes a known
            // object; a failure to register it is printed, not reported as a parse error.
            if (!smiRep.isModuleAlreadyImported(imp.getSource())) {
                smiRep.importModule(imp.getSource(), rep, false);
            }
            String[] is = imp.getImports();
            for (String s : is) {
                if (!SMI.isKeyWord(s)) {
                    MIBObject o = smiRep.scope.rep.getObject(imp.getSource(), s);
                    if (o != null) {
                        try {
                            smiRep.addKnownObject(o);
                        } catch (SMIParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        // Because currentModuleInfo becomes non-null here, visit reads the following nodes right
        // away, and a module node that follows is not read again by the SMIMib case.
        currentModule = (MIBModule) module.getClone();
        currentModuleInfo = new ModuleInfo(module.getModuleName(),
                module.getImportSources());
        // add the module's remaining objects to the repository
        for (Iterator<MIBObject> it = module.objects(); it.hasNext(); ) {
            MIBObject o = it.next();
            if (!excludedObjectNames.contains(o.getName())) {
                rep.addObject(((MIBObject) o.getClone()));
            }
        }

    }

    /**
     * Gets the <code>MIBRepository</code> holding all definitions of
     * the handled SMI file(s).
     *
     * @return MIBRepository
     */
    public final MIBRepository getRepository() {
        return rep;
    }

    /**
     * Parser token kinds passed as the preceding token, so throwLocalizedError moves the error
     * position forward to that keyword in the object's token chain.
     */
    protected final int getTokenSUPPORTS() {
        return SMIParserConstants.SUPPORTS;
    }

    protected final int getTokenDEFVAL() {
        return SMIParserConstants.DEFVAL;
    }

    protected final int getTokenSYNTAX() {
        return SMIParserConstants.SYNTAX;
    }

    protected final int getTokenWRITESYNTAX() {
        return SMIParserConstants.WRITE_SYNTAX;
    }

    protected void checkRestrictedSyntax(Token t, String oname, MIBSyntax syntax,
                                         int syntaxTokenType)
            throws SMIParseException {
        // Reports 4000 one token after the given keyword kind when the syntax, judged against the
        // scope repository, is not restrictive. recheckObject calls it for non-table object types
        // whose syntax has type 3.
        if (!syntax.isRestrictiveSyntax(smiRep.scope.rep)) {
            throwLocalizedError(t, new Vector(Arrays.asList(new String[]{oname})),
                    4000,
                    syntaxTokenType,
                    1);
        }
    }

    protected void checkDisplayHint(MIBTextualConvention tc)
            throws SMIParseException {
        // Only textual conventions with both a display hint and a syntax are checked.
        if ((tc == null) || !tc.hasDisplayHint()) {
            return;
        }
        MIBSyntax syntax = tc.getSyntax();
        if (syntax == null) {
            return;
        }
        //check forbidden syntaxes
        if (syntax.hasEnums() ||
                SMI.SMI_SYNTAX[2].equals(syntax.getSyntax()) ||
                SMI.SMI_SYNTAX[12].equals(syntax.getSyntax()) ||
                SMI.SMI_SYNTAX[3].equals(syntax.getSyntax()) ||
                SMI.SMI_SYNTAX[5].equals(syntax.getSyntax()) ||
                SMI.SMI_SYNTAX[6].equals(syntax.getSyntax()) ||
                SMI.SMI_SYNTAX[9].equals(syntax.getSyntax())) {
            // A hint is rejected with 4100 for a syntax with enums or for any of the listed
            // syntaxes. Otherwise a hint matching DISPLAYHINT_FORMATS[1] is rejected for
            // SMI_SYNTAX[1], and any other hint is rejected for every syntax except SMI_SYNTAX[1];
            // both of these cases report 4101 with the name and the hint.
            throwLocalizedError(tc, new Vector(Arrays.asList(new String[]{tc.getName()})),
                    4100,
                    80,
                    1);
        } else if (Pattern.matches(SMIParser.DISPLAYHINT_FORMATS[1],
                tc.getDisplayHint())) {
            if (SMI.SMI_SYNTAX[1].equals(
                    syntax.getSyntax())) {
                throwLocalizedError(tc,
                        new Vector(Arrays.asList(
                                new String[]{
                                        tc.getName(),
                                        tc.getDisplayHint()
                                })),
                        4101,
                        80,
                        1);

            }
        } else if (!SMI.SMI_SYNTAX[1].equals(
                syntax.getSyntax())) {
            throwLocalizedError(tc,
                    new Vector(Arrays.asList(
                            new String[]{
                                    tc.getName(),
                                    tc.getDisplayHint()
                            })),
                    4101,
                    80,
                    1);
        }
    }

    protected void checkSyntax(StringToken oname,
                               StringToken syntax)
            throws SMIParseException {
        // A missing syntax is neither compared nor recorded, so an earlier record for the same
        // name stays in place.
        if (syntax == null) {
            return;
        }
        // Example: an entry list declares rowIndex with Unsigned32, and the OBJECT-TYPE rowIndex
        // later declares Integer32. The stored StringToken differs, so 1200 is reported unless
        // options bit 2 is set. It is located at the object's own token when rep has the object
        // with one, else at the name token.
        StringToken s = (StringToken) nameToSyntax.get(oname);
        if ((s != null) &&
                !syntax.equals(s) &&
                ((options & 2) == 0)) {
            MIBObject o = rep.getObject(oname.string);
            if ((o != null) && (o.userObject instanceof Token)) {
                Token t = (Token) o.userObject;
                SemanticError err =
                        new SemanticError(1200,
                                t.beginLine, t.beginColumn, t.endPos,
                                t, t.image, oname.string, new String[]{});
                error(new SMIParseException(err,
                        1200));
            } else {
                throwLocalizedError(oname.token,
                        1200);
            }
        }
        // The newest syntax replaces the stored one even after a mismatch, unless error() threw
        // because the limit was reached.
        nameToSyntax.put(oname, syntax);
    }

    protected ModuleInfo readModule(SMIMib current) throws SMIParseException {
        currentSMIVersion = current.version;
        ImportModuleListener l = smiRep.getModuleImporter();
        // The importer may assign a module ID; when it gives none, the count of modules checked so
        // far serves instead.
        Integer moduleID = l.createModuleID(current.getName());
        if (moduleID == null) {
            moduleID = moduleCount;
        }
        // PIB definitions get a PIBModule, so the later PIB-only branches (categories, PIB object
        // types, PIB index parts) can test for it.
        if (current instanceof PIBMib) {
            currentModule = new PIBModule(current.getName(), moduleID);
        } else {
            currentModule = new MIBModule(current.getName(), moduleID);
        }
        // Cleared so that description or reference nodes before the first object of this module
        // are dropped instead of landing on an object of the previous module.
        currentObject = null;
        // The last-change date is the conversion time, not a date taken from the source.
        currentModule.setLastChange(new Date(System.currentTimeMillis()));
        if (storeFileName) {
            try {
                // Any failure while building the base name is ignored and leaves the file name
                // unset.
                currentModule.setFileName((new File(currentFile)).getName());
            } catch (Exception e) {
                //do nothing
            }
        }
        currentModule.setName(current.getName());
        if (current.getToken() != null) {
            // Start offset of the module name: end position minus image length, e.g. a name of 7
            // characters ending at 120 starts at 113.
            currentModule.setStartPosition(current.getToken().endPos - current.getToken().image.length());
        }
        // Starts as an empty ObjectID; a type 5 object later passes its OID to rep.renameObject
        // for this module.
        currentModule.setOid(new ObjectID());
        currentModule.setSMIVersion(currentSMIVersion);
        currentModule.setCopyrightComment(current.asn1Comment);
        currentModule.setCopyrightCommentEnd(current.asn1EndComment);
        // Added before the imports are read, since readImports records each clause in
        // currentModule and asks smiRep to derive OIDs for this module's name.
        rep.addObject(currentModule);
        for (MIBImport mibImport : current.getImports()) {
            readImports(mibImport);
        }
        return new ModuleInfo(currentModule.getModuleName(),
                current.getImportSources().toArray(new String[0]));
    }

    protected void readModuleIdentity(SMIModule o) throws SMIParseException {
        // The field drives checkAccess and checkNoDescendant, while the module's own version, set
        // to 2 below, is what checkModule tests to enable checkAccess, checkGroups and
        // recheckObject.
        currentSMIVersion = 2;
        currentModule.setRevisionsVector(null); // in case we reread it the 2nd time
        currentModule.setOrganization(o.getOrganization());
        currentModule.setContactInfo(o.getContactInfo());
        currentModule.setLastUpdated(o.getLastUpdated());
        currentModule.setSMIVersion(2);
        currentModule.setReleased(1);
        // for description, reference and revisions (if any)
        // currentModule is current object
        currentObject = currentModule;
    }

    protected void readPibModuleIdentity(com.taldatec.smiparser.pib.PIBModule o) throws SMIParseException {
        currentSMIVersion = -1;
        // Categories are only copied when readModule created a PIBModule; readEnum may add more
        // later while this module is the current object.
        if (currentModule instanceof PIBModule) {
            ((PIBModule) currentModule).setCategories(o.getCategories());
        }
        currentModule.setRevisionsVector(null); // in case we reread it the 2nd time
        currentModule.setOrganization(o.getOrganization());
        currentModule.setContactInfo(o.getContactInfo());
        currentModule.setLastUpdated(o.getLastUpdated());
        // -1 selects the PIB tables in checkImports (pibMIBs[v + 1] gives index 0) and still
        // passes the version tests in checkModule, which only exclude 1.
        currentModule.setSMIVersion(-1);
        currentModule.setReleased(1);
        // for description, reference and revisions (if any)
        // currentModule is current object
        currentObject = currentModule;
    }


    protected void readObject(SMIObject currentSMIObject)
            throws SMIParseException {
        // The OID is built from the printable form the parsed object resolves through smiRep; when
        // a sub-identifier is still a name, the result is invalid.
        ObjectID oid = new ObjectID(currentSMIObject.getPrintableOid(smiRep));
        if (!oid.isValid()) {
            StringToken unresolved = currentSMIObject.getFirstUnresolvedSubId(smiRep);
            // An empty unresolved name skips all reporting; the invalid OID then leads to
            // currentObject being set to null below.
            if ((unresolved != null) && !unresolved.string.isEmpty()) {
                // A capitalised first unresolved name is treated as module-qualified: sub-ID 0 is
                // taken as the module and sub-ID 1 as the object name, and the pair is resolved
                // through smiRep.
                if (Character.isUpperCase(unresolved.string.charAt(0))) {
                    //possibly enum label
                    String moduleName = oid.getSubID(0);
                    String uname = oid.getSubID(1);
                    ObjectID parent = smiRep.getObjectID(moduleName, uname);
                    if (parent != null) {
                        // The sub-identifiers after the module-qualified name follow its OID.
                        StringBuilder full = new StringBuilder(parent.toString());
                        // Example: sub-IDs M, x, 3, 1 with M.x resolving to 1.3.6.1.4 give
                        // 1.3.6.1.4.3.1; the loop stops at the first missing sub-ID.
                        for (int i = 2; oid.getSubID(i) != null; i++) {
                            full.append('.').append(oid.getSubID(i));
                        }
                        parent = new ObjectID(full.toString());
                    }
                    oid = parent;
                    // No OID for the qualified name: 1502 is reported at the most precise place
                    // available, in this order: the unresolved token, the object's token, or just
                    // the name.
                    if (oid == null) {
                        if (unresolved.token != null) {
                            throwLocalizedError(unresolved.token,
                                    1502);
                        } else if (currentSMIObject.getToken() != null) {
                            Token t = currentSMIObject.getToken();
                            error(new SMIParseException(new SemanticError(
                                    1502,
                                    t.beginLine, t.beginColumn, t.endPos,
                                    t, unresolved.string, t.image, new String[]{}),
                                    1502));
                        } else {
                            error(new SMIParseException(unresolved.string,
                                    1502));
                        }
                    }
                } else { //otherwise report the undefined object
                    // A lower-case unresolved name cannot be qualified, so it is reported
                    // directly, with the same fallback order of locations.
                    if (unresolved.token != null) {
                        throwLocalizedError(unresolved.token,
                                1502);
                    } else if (currentSMIObject.getToken() != null) {
                        Token t = currentSMIObject.getToken();
                        error(new SMIParseException(new SemanticError(
                                1502,
                                t.beginLine, t.beginColumn, t.endPos,
                                t, unresolved.string, t.image, new String[]{}),
                                1502));
                    } else {
                        error(new SMIParseException(unresolved.string,
                                1502));
                    }
                }
            }
        }
        // textual conventions need no valid OID
        if ((currentSMIObject.getType() == 4) ||
                ((oid != null) && oid.isValid())) {
            // Each type builds its matching repository class and registers it in rep and as a
            // known object, so later names and syntaxes can resolve to it. Type 4 needs no valid
            // OID, and oid may even be null for it.
            switch (currentSMIObject.getType()) {
                case 1:
                    // Inside a PIB module, object types become PIBObjectType, which
                    // readPibObjectType and the PIB checks require.
                    if (currentModule instanceof PIBModule) {
                        currentObject = new com.taldatec.mib.pib.PIBObjectType(
                                oid,
                                currentSMIObject.getName(),
                                currentModule.getModuleID());
                    } else {
                        currentObject = new MIBObjectType(
                                oid,
                                currentSMIObject.getName(),
                                currentModule.getModuleID());
                    }
                    currentObject.setStatus(currentSMIObject.getStatus());
                    // addKnownObject may throw SMIParseException; visit catches it for object
                    // nodes and records it through error().
                    rep.addObject(currentObject);
                    smiRep.addKnownObject(currentObject);
                    break;
                case 2:
                case 3:
                    currentObject = new MIBNotifyType(oid,
                            currentSMIObject.getName(),
                            currentModule.getModuleID(),
                            currentSMIObject.getType());
                    currentObject.setStatus(currentSMIObject.getStatus());
                    rep.addObject(currentObject);
                    smiRep.addKnownObject(currentObject);
                    break;
                case 4:
                    currentObject = new MIBTextualConvention(currentSMIObject.getName(),
                            currentModule.getModuleID());
                    currentObject.setStatus(currentSMIObject.getStatus());
                    rep.addObject(currentObject);
                    smiRep.addKnownObject(currentObject);
                    break;
                case 5:
                    // This type creates no new object: it gives the module itself its OID, name,
                    // status and comments, and currentObject keeps whatever it held before.
                    rep.renameObject(currentModule,
                            oid,
                            currentSMIObject.getName());
                    currentModule.setStatus(currentSMIObject.getStatus());
                    currentModule.setComment(currentSMIObject.asn1Comment);
                    currentModule.setInlineComment(currentSMIObject.inlineAsn1Comment);
                    break;
                case 6:
                case 7:
                    currentObject = new MIBGroup(oid,
                            currentSMIObject.getName(),
                            currentModule.getModuleID(),
                            currentSMIObject.getType());
                    currentObject.setStatus(currentSMIObject.getStatus());
                    rep.addObject(currentObject);
                    // Groups also go into groups, so isPartOfGroup can find them without searching
                    // rep.
                    groups.addElement((MIBGroup) currentObject);
                    smiRep.addKnownObject(currentObject);
                    break;
                case 8:
                    currentObject = new MIBCompliance(oid,
                            currentSMIObject.getName(),
                            currentModule.getModuleID());
                    currentObject.setStatus(currentSMIObject.getStatus());
                    rep.addObject(currentObject);
                    smiRep.addKnownObject(currentObject);
                    break;
                case 9:
                    currentObject = new MIBAgentCaps(oid,
                            currentSMIObject.getName(),
                            currentModule.getModuleID());
                    currentObject.setStatus(currentSMIObject.getStatus());
                    rep.addObject(currentObject);
                    smiRep.addKnownObject(currentObject);
                    break;
                default:
                    currentObject = new MIBObject(oid,
                            currentSMIObject.getName(),
                            currentModule.getModuleID());
                    currentObject.setStatus(currentSMIObject.getStatus());
                    rep.addObject(currentObject);
                    smiRep.addKnownObject(currentObject);
            }
            // For type 5 this block works on the previous currentObject; if that is null, a plain
            // MIBObject with the name and printable OID is put into smiRep instead.
            if (currentObject != null) {
                currentObject.setModuleID(currentModule.getModuleID());
                currentObject.setSequenceID(currentSMIObject.sequenceID); // restore original sequence ID
                // A comment already on the object is kept; the parsed ASN.1 comment only fills an
                // empty slot, and the same holds for the inline comment.
                if (!currentObject.hasComment()) {
                    currentObject.setComment(currentSMIObject.asn1Comment);
                }
                if (!currentObject.hasInlineComment()) {
                    currentObject.setInlineComment(currentSMIObject.inlineAsn1Comment);
                }
                currentObject.setReleased(1);
                // This token is where the MIBObject forms of throwLocalizedError start their walk
                // when placing errors on the object.
                currentObject.userObject = currentSMIObject.getToken();
                smiRep.addObject(currentObject);
            } else {
                MIBObject o = new MIBObject(new ObjectID(
                        currentSMIObject.getPrintableOid(smiRep)),
                        currentSMIObject.getName());
                smiRep.addObject(o);
            }
        } else {
            // Unresolvable object: the child nodes that follow find no currentObject and are
            // ignored.
            currentObject = null;
        }
    }

    protected final StringToken getStringToken(MIBSyntax syn) {
        // Prefers the StringToken readSyntax stored in the syntax, so errors keep their source
        // position; otherwise a token-less one is built from the syntax name.
        if (syn == null) {
            return null;
        }
        return (syn.userObject != null) ? (StringToken) syn.userObject :
                new StringToken(syn.getSyntax(), null);
    }

    protected void readPibObjectType(com.taldatec.smiparser.pib.PIBObjectType o)
            throws SMIParseException {
        // Only object types that readObject created as PIBObjectType are handled; for anything
        // else the node adds nothing.
        if (!(currentObject instanceof PIBObjectType)) {
            return;
        }

        // The common part runs first, so the syntax is set before the PIB clause checks compare
        // syntax names.
        readObjectType(o);
        PIBObjectType pot = (PIBObjectType) currentObject;
        pot.setInstallErrors(o.getInstallErrors());
        pot.setUniqueObjects(convertStringToken(o.getUniqueObjects()));
        pot.setPibReferences(convertStringToken(o.getPibReferences()));
        pot.setTag(convertStringToken(o.getTag()));
        checkPibObjectType(pot, o);
    }

    protected void readObjectType(SMIObjectType o)
            throws SMIParseException {
        if (!(currentObject instanceof MIBObjectType)) {
            return;
        }
        MIBObjectType ot = (MIBObjectType) currentObject;

        ot.setAccess(o.getAccess());
        ot.setUnits(o.getUnits());
        ot.setSyntax(o.syntax);

        MIBSyntax syn = o.syntax;
        // Set here, before the object type's child nodes are visited, so ranges and enums attach
        // to this syntax and readSyntax leaves it in place.
        currentSyntax = syn;

        // Without a syntax, access and units are still set, but no syntax checks or row
        // registration happen.
        if (syn == null) {
            return;
        }
        // Redeclaration check against a syntax recorded for the same name from an entry list,
        // keyed by the object's name and located at its token.
        checkSyntax(new StringToken(ot.getName(), (Token) ot.userObject),
                (StringToken) syn.userObject);
        // store unresolved syntax if neccessary
        if ((syn.getType() == 3) ||
                (syn.getType() == 2)) {
            // Syntaxes of types 2 and 3 are registered with smiRep as unresolved until
            // checkModule's resolve passes find them or report 1500.
            smiRep.checkUnresolvedSyntax(getStringToken(syn));
        }
        if (Character.isUpperCase(syn.getSyntax().charAt(0)) &&
                (syn.getType() == 3)) {
            // add this row's implicit SEQUENCE syntax
            tableEntryToObject.put(syn.getSyntax(), ot);
            // An entry list read before this object was parked under the syntax name by
            // readSeqEntries; if one exists, its names become the table entries now.
            Vector v = smiRep.getSequence(syn.getSyntax());
            if ((v != null) && (v.size() > 0)) {
                // instantly cache the object
                MIBObject tc = new MIBTextualConvention(syn.getSyntax());
                tc.userObject = getStringToken(syn).token;
                smiRep.addKnownObject(tc);
                Vector vn = new Vector(v.size() + 1);
                Enumeration en = v.elements();
                while (en.hasMoreElements()) {
                    StringToken st = (StringToken) en.nextElement();
                    vn.addElement(st.string);
                }
                ot.setTableEntriesVector(vn);
            }
        }
    }

    /**
     * Checks the given PIB specific fields of an PIB object type.
     *
     * @param ot a PIBObjectType that is already consistency checked.
     * @param o  the originally parsed SMIObjectType.
     * @throws SMIParseException if any error in the checked PIB field exists.
     */
    protected void checkPibObjectType(PIBObjectType ot, com.taldatec.smiparser.pib.PIBObjectType o)
            throws SMIParseException {
        // The tag clause is only allowed with TagReferenceId syntax (6001) and the references
        // clause only with ReferenceId (6002); those syntaxes in turn require their clause (6003,
        // 6004). A present references clause is registered for resolution to a PIBObjectType.
        if ((ot.getTag() != null) && (ot.getSyntax() != null) && !PIB_TAG_REFERENCE_ID.equals(ot.getSyntax().getSyntax())) {
            throwLocalizedError(o.getTag().token, null,
                    6001, getTokenPIBTAG(), 0);
        }
        if ((ot.getPibReferences() != null) && (ot.getSyntax() != null) && !PIB_REFERENCE_ID.equals(ot.getSyntax().getSyntax())) {
            throwLocalizedError(o.getPibReferences().token, null,
                    6002, getTokenPIBREFERENCES(), 0);
        }
        if ((ot.getSyntax() != null) && PIB_TAG_REFERENCE_ID.equals(ot.getSyntax().getSyntax()) && (ot.getTag() == null)) {
            throwLocalizedError(ot, null, 6003, getTokenPIBREFERENCES(), 0);
        }
        if ((ot.getSyntax() != null) && PIB_REFERENCE_ID.equals(ot.getSyntax().getSyntax()) && (ot.getPibReferences() == null)) {
            throwLocalizedError((Token) ot.userObject, null, 6004, -1, 0);
        } else if (ot.getPibReferences() != null) {
            smiRep.checkUnresolvedObject(o.getPibReferences(), PIBObjectType.class);
        }
        // With a PIB INDEX, each uniqueness entry must not be an index component (6005) nor be
        // listed twice (6006). Example: index a and uniqueness b, a, b report 6005 for a and 6006
        // for the second b.
        if ((ot.getUniqueObjects() != null) && (ot.getIndex() instanceof PIBIndexPart) && ((PIBIndexPart) ot.getIndex()).isIndex()) {
            HashSet<String> uniqueSet = new HashSet<>(ot.getUniqueObjects().size());
            for (String unique : ot.getUniqueObjects()) {
                if (ot.getIndex().getIndexPartList().contains(unique)) {
                    throwLocalizedError(ot, new Vector(Arrays.asList(new String[]{ot.getName(), unique})),
                            6005, getTokenUNIQENESS(), 0);
                }
                if (uniqueSet.contains(unique)) {
                    throwLocalizedError(ot, new Vector(Arrays.asList(new String[]{ot.getName(), unique})),
                            6006, getTokenUNIQENESS(), 0);
                }
                uniqueSet.add(unique);
            }
        }

        if (ot.getInstallErrors() != null) {
            for (MIBEnum installError : ot.getInstallErrors()) {
                // Install error values must be valid and within 0..65535; 70000 and -1 both give
                // 6007.
                if (!installError.hasValidValue() || installError.getLongValue() < 0 || installError.getLongValue() > 65535) {
                    throwLocalizedError(ot, new Vector(Arrays.asList(new String[]{ot.getName(),
                                    installError.getValue(), installError.getLabel()})),
                            6007, getTokenINSTALLERRORS(), 0);
                }
            }
        }
        // Set by readIndex when this object was named in a PIB index before it was read. If that
        // index part has type 1, this object must carry syntax InstanceId of type 3, else 6000.
        PIBObjectType pibIndexObjectType = pibInstanceIds.get(ot.getName());
        if ((pibIndexObjectType != null) && (pibIndexObjectType.getIndexPart() != null) && (pibIndexObjectType.getIndexPart().getType() == 1)) {
            MIBSyntax syntax = ot.getSyntax();
            if ((syntax == null) || (syntax.getType() != 3) ||
                    !"InstanceId".equals(syntax.getSyntax())) {
                throwLocalizedError(pibIndexObjectType, null, 6000,
                        getTokenPIBINDEX(), 0);
            }
        }
    }

    protected void readNotifyType(SMINotifyType o)
            throws SMIParseException {
        // Only the enterprise is taken here; variables arrive through readVariable or
        // readSeqEntries.
        if (currentObject instanceof MIBNotifyType nt) {
            nt.setEnterprise(o.getEnterprise());
        }
    }

    protected void readSeqEntries(SMISeqEntries s)
            throws SMIParseException {
        // The parent node is an SMIObject; an empty parent name leaves nothing to attach the
        // entries to.
        String parent = ((SMIObject) s.jjtGetParent()).getName();
        MIBObject obj = null;
        if (parent.isEmpty()) {
            return;
        }
        // A capitalised parent is a row syntax name, found through tableEntryToObject; a
        // lower-case one is an object name looked up in rep.
        if (Character.isUpperCase(parent.charAt(0))) {
            obj = (MIBObject) tableEntryToObject.get(parent);
        } else {
            obj = rep.getObject(parent);
        }
        List<OrderedMapEntry<StringToken, StringToken>> entries = s.entries();
        List<String> names = new ArrayList<>(entries.size());
        for (OrderedMapEntry<StringToken, StringToken> p : entries) {
            names.add(p.getKey().string);
            Class c = null;
            // Expected kind of each entry: members of object types and notifications must be
            // object types, members of groups of type 6 object types, members of other groups
            // notifications; for anything else null is passed and no kind is enforced.
            if ((obj instanceof MIBObjectType) || (obj instanceof MIBNotifyType)) {
                c = MIBObjectType.class;
            }
            if ((obj instanceof MIBGroup) &&
                    (obj.getType() == 6)) {
                c = MIBObjectType.class;
            } else if (obj instanceof MIBGroup) {
                c = MIBNotifyType.class;
            }
            smiRep.checkUnresolvedObject(p.getKey(), c);
            // Entries carrying a syntax are checked against what the named object declares,
            // whichever of the two is read first.
            if (p.getValue() != null) {
                checkSyntax(p.getKey(), p.getValue());
            }
        }
        // Kept under the name list, so checkSequence can locate each entry's token.
        nameSequences.put(names, entries);
        if (obj != null) {
            if (obj instanceof MIBObjectType ot) {
                // A row object without an index part is reported as inconsistent, but its entries
                // are still set when error() returns.
                if (!ot.hasIndexPart()) {
                    throwInconsistentSyntaxError(ot);
                }
                ot.setTableEntriesVector(names);
                // instantly cache the object
                if (ot.getSyntax() != null) {
                    MIBObject tc = new MIBTextualConvention(ot.getSyntax().getSyntax());
                    tc.userObject = getStringToken(ot.getSyntax());
                    smiRep.addKnownObject(tc);
                }
            }
            if (obj instanceof MIBNotifyType nt) {
                nt.setVariablesVector(names);
            }
            if (obj instanceof MIBGroup mg) {
                mg.setObjectsVector(names);
            }
        } else { // defer if object not yet defined
            // Object not read yet: the names are appended to the sequence smiRep keeps under the
            // parent name, which readObjectType later picks up.
            Vector<StringToken> v = smiRep.getSequence(parent);
            if (v != null) {
                for (OrderedMapEntry<StringToken, StringToken> st : entries) {
                    v.add(st.getKey());
                }
            }
        }
    }

    protected void throwInconsistentSyntaxError(MIBObjectType ot)
            throws SMIParseException {
        // Located one token past the first token of kind 63 in the object's chain when it has a
        // token; otherwise reported by name only.
        if (ot.userObject instanceof Token) {
            throwLocalizedError(ot, new Vector(Arrays.asList(new String[]{ot.getName()})),
                    1200,
                    63, 1);
        } else {
            error(new SMIParseException(ot.getName(),
                    1200));
        }
    }

    protected List<String> convertStringToken(List<StringToken> stringTokens) {
        // Null stays null, so an absent PIB clause remains distinguishable from an empty one in
        // checkPibObjectType.
        if (stringTokens == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>(stringTokens.size());
        for (StringToken stringToken : stringTokens) {
            result.add(stringToken.string);
        }
        return result;
    }

    protected String convertStringToken(StringToken stringToken) {
        return (stringToken == null) ? null : stringToken.string;
    }

    protected void readRevision(SMIRevision r)
            throws SMIParseException {
        // Revisions go to currentModule regardless of currentObject and are appended in visiting
        // order.
        currentModule.addRevision(new MIBRevision(r.getRevision(),
                r.getDescription()));
    }

    protected void readSyntax(SMISyntax syn)
            throws SMIParseException {
        MIBSyntax s = null;
        // The parsed StringToken is kept in userObject, so getStringToken and checkSyntax can
        // later point at the source position.
        s = new MIBSyntax(syn.getSyntax().string, syn.getType());
        s.userObject = syn.getSyntax(); // store StringToken#token
        // Only agent-capability syntaxes outside entry lists are registered here; object types and
        // textual conventions register theirs in their own read steps.
        if ((!(syn.jjtGetParent() instanceof SMISeqEntries)) &&
                (currentObject instanceof MIBAgentCaps) &&
                ((syn.getType() == 3) ||
                        (syn.getType() == 2))) {
            smiRep.checkUnresolvedSyntax(getStringToken(s));
        }
        if (currentSyntax == null) {
            // this is the main syntax
            currentSyntax = s;
        }
    }

    protected void readRange(SMIRange r)
            throws SMIParseException {
        // A range seen before any syntax has nothing to attach to and is dropped.
        if (currentSyntax != null) {
            currentSyntax.addRange(new MIBRange(r.getLower(), r.getUpper()));
        }
    }

    protected void readEnum(SMIEnum e)
            throws SMIParseException {
        // Enums belong to the current syntax. Without one, inside a PIB module identity, they are
        // the module's categories, and that list is created on first use.
        if (currentSyntax != null) {
            currentSyntax.addEnum(new MIBEnum(e.getLabel(), e.getValue(),
                    e.comment));
        } else if (currentObject instanceof PIBModule) { //add categories
            PIBModule pModule = (PIBModule) currentObject;
            List<MIBEnum> clist;
            if (pModule.getCategories() == null) {
                clist = new ArrayList<>();
                pModule.setCategories(clist);
            } else {
                clist = (List<MIBEnum>) pModule.getCategories();
            }
            clist.add(new MIBEnum(e.getLabel(), e.getValue(), e.comment));
        }

    }

    protected void readVariable(StringToken v) {
        Class c = null;
        // Notification groups (type 7) list notifications; any other object lists object types.
        if ((currentObject instanceof MIBGroup) &&
                (((MIBGroup) currentObject).getType() ==
                        7)) {
            c = MIBNotifyType.class;
        } else {
            c = MIBObjectType.class;
        }
        // Each listed name is registered for resolution with its token, and the token is also kept
        // in objectLists for later membership errors.
        smiRep.checkUnresolvedObject(v, c);
        if (currentObject instanceof MIBNotifyType) {
            MIBNotifyType nt = (MIBNotifyType) currentObject;
            nt.addVariable(v.string);
            addObjectToObjectsList(nt.getName(), v);
        }
        if (currentObject instanceof MIBGroup) {
            MIBGroup mg = (MIBGroup) currentObject;
            mg.addObject(v.string);
            addObjectToObjectsList(mg.getName(), v);
        }
    }

    protected void addObjectToObjectsList(String objectName, StringToken objectItem) {
        // Example: member col in group grp is stored under "grp col"; checkAccess and checkGroups
        // rebuild the same key.
        objectLists.put(objectName + " " + objectItem.string, objectItem);
    }

    protected void readIndex(SMIIndex index)
            throws SMIParseException {
        // ot is null when readObject could not create the object; the loop still validates the
        // names, then the method returns before building an index part.
        Vector entries = index.getIndecies();
        Vector indexes = new Vector(entries.size() + 1);
        MIBObjectType ot = (MIBObjectType) currentObject;
        Enumeration en = entries.elements();
        while (en.hasMoreElements()) {
            // check syntax
            Class c = MIBObjectType.class;
            StringToken s = (StringToken) en.nextElement();
            // SMIv1 allows ASN.1 keywords as index
            if ((currentModule.getSMIVersion() != 1) ||
                    !SMI.isASN1KeyWord(s.string)) {
                smiRep.checkUnresolvedObject(s, c);
                // PIB index components are resolved through the current module's imports or its
                // own objects. Unknown ones are parked in pibInstanceIds; known ones must be PIB
                // object types and, for index type 1, columnar (else 1810), and then of InstanceId
                // syntax (else 6000).
                if (ot instanceof PIBObjectType) {
                    String module = currentModule.getImportSource(s.string);
                    MIBObject at = null;
                    if (module == null) {
                        at = currentModule.getObjectByName(s.string);
                    } else {
                        at = smiRep.getObject(module,
                                s.string);
                    }
                    if (at == null) {
                        smiRep.checkUnresolvedSyntax(new StringToken(s.string, s.token));
                        pibInstanceIds.put(s.string, (PIBObjectType) ot);
                    } else if (!(at instanceof PIBObjectType) ||
                            ((index.getType() == 1) &&
                                    !((MIBObjectType) at).isColumnarObject())) {
                        throwInvalidIndex(ot, 1810);
                    } else if (index.getType() == 1) {
                        MIBSyntax syntax = ((PIBObjectType) at).getSyntax();
                        if ((syntax == null) || (syntax.getType() != 3) ||
                                !"InstanceId".equals(syntax.getSyntax())) {
                            throwLocalizedError(s.token, 6000);
                        }
                    }
                }
            }
            indexes.add(s.string);
        }
        if (ot == null) {
            return;
        }
        // Index types 2 and 3 are kept; any other type becomes 1.
        int type = (index.getType() == 2) ? 2 :
                ((index.getType() == 3) ? 3 :
                        1);
        MIBIndexPart ip = null;
        if (index instanceof PIBIndex) {
            ip = new PIBIndexPart(type, indexes);
        } else {
            ip = new MIBIndexPart(type, indexes);
        }
        ip.setImplied(index.getImplied());
        // A PIB object type reached by a non-PIB index node keeps it as its MIB index part, and
        // the PIB index part is set from a PIB index node.
        if (ot instanceof PIBObjectType) {
            if (!(index instanceof PIBIndex)) {
                ((PIBObjectType) ot).setMibIndexPart(ip);
            } else {
                ot.setIndexPart(ip);
            }
        } else {
            ot.setIndexPart(ip);
        }
        boolean pibExtends = (ip instanceof PIBIndexPart) && ((PIBIndexPart) ip).isExtends();
        // For augmenting or PIB-extending rows the first component names the target row, which is
        // resolved through the imports or the current module; an unknown target is registered for
        // resolution at the index token.
        if (ip.isAugment() || pibExtends) {
            String augmented = (String) ip.getIndexPartList().get(0);
            String module = currentModule.getImportSource(augmented);
            MIBObject at = null;
            if (module == null) {
                at = currentModule.getObjectByName(augmented);
            } else {
                at = smiRep.getObject(module, augmented);
            }
            if (at == null) {
                smiRep.checkUnresolvedSyntax(new StringToken(augmented, index.getToken()));
            } else if (pibExtends) {
                // An EXTENDS target must be a conceptual row as isPibConceptualRow defines it,
                // else 1600 with the target's type string.
                if (!isPibConceptualRow(at)) {
                    throwLocalizedError(ot,
                            new Vector(Arrays.asList(
                                    new String[]{
                                            augmented,
                                            at.getTypeString()
                                    })),
                            1600,
                            getTokenINDEX(),
                            1);
                }
            } else if (at instanceof MIBObjectType && ((MIBObjectType) at).isTable()) {
                // Reported as 1810 only for non-PIB index parts whose target's own index part
                // augments.
                if (((MIBObjectType) at).getIndexPart() != null &&
                        !(ip instanceof PIBIndexPart) &&
                        ((MIBObjectType) at).getIndexPart().isAugment()) {
                    // an augmenting row must not be augmented itself
                    throwInvalidIndex(ot);
                }
            } else {
                // A target that is not a table object type gives 1600 with its type string.
                throwLocalizedError(ot,
                        new Vector(Arrays.asList(
                                new String[]{
                                        augmented,
                                        at.getTypeString()
                                })),
                        1600,
                        getTokenINDEX(),
                        1);
            }
        }
    }

    private boolean isPibConceptualRow(MIBObject at) {
        // A row is a table object type, or one whose PIB index part is an INDEX or EXTENDS clause.
        if (!(at instanceof MIBObjectType row)) {
            return false;
        }
        if (row.isTable()) {
            return true;
        }

        MIBIndexPart indexPart = row.getIndexPart();
        return (indexPart instanceof PIBIndexPart) &&
                ((((PIBIndexPart) indexPart).isIndex()) ||
                        (((PIBIndexPart) indexPart).isExtends()));
    }

    private void checkIndexLength(MIBObjectType ot, MIBIndexPart indexPart) throws SMIParseException {
        if (indexPart == null) {
            return;
        }
        IndexStruct[] is;
        is = indexPart.getIndexStruct(smiRep.scope.rep);
        if (is == null) {
            is = indexPart.getIndexStruct(rep);
        }
        if (is == null) {
            return;
        }
        // check if index is too long
        int sumLength = ot.getOid().size();
        for (int i = 0; i < is.length; i++) {
            if (is[i] == null) {
                continue;
            }
            sumLength += is[i].minLength;
            if (is[i].minLength != is[i].maxLength) {
                sumLength++;
            }
        }
        // check implied
        if (is[is.length - 1] != null) {
            int maxLength = is[is.length - 1].maxLength;
            if ((maxLength <= 0) || (sumLength > 128)) {
                throwInvalidIndex(ot, 1812);
            }
            int minLength = is[is.length - 1].minLength;
            if (indexPart.isImplied() &&
                    (minLength != maxLength) && (minLength == 0)) {
                throwInvalidImpliedLengthIndex(ot);
            }
        }
    }

    protected int getTokenINDEX() {
        return SMIParserConstants.INDEX;
    }

    private void throwInvalidIndex(MIBObjectType ot)
            throws SMIParseException {
        throwInvalidIndex(ot, 1810);
    }

    private void throwInvalidIndex(MIBObjectType ot, int error)
            throws SMIParseException {
        // Located at the start of the object's token, with no search for a keyword.
        if ((ot.userObject != null) &&
                (ot.userObject instanceof Token)) {
            Token t = (Token) ot.userObject;
            error(new SMIParseException(new SemanticError(error,
                    t.beginLine, t.beginColumn, t.endPos,
                    t, ot.getName(), t.image, new String[]{}),
                    error));
        } else {
            error(new SMIParseException(ot.getName(), error));
        }
    }

    private void throwInvalidImpliedLengthIndex(MIBObjectType ot)
            throws SMIParseException {
        throwInvalidIndex(ot, 1813);
    }

    /**
     * Tries to find the token in the list of tokens of the object at the specified
     * position and generate an appropriate exception.
     *
     * @param ot    the MIBObject for which to generate the exception
     * @param error the type of exception
     * @param preceedingToken the token that should preceed the error, or <code>-1</code> if not applicable
     * @throws SMIParseException
     */
    public final void throwLocalizedError(MIBObject ot,
                                          List<String> objects,
                                          int error,
                                          int preceedingToken,
                                          int offset)
            throws SMIParseException {
        // Walks forward from the object's token to the first token of kind preceedingToken, or to
        // the end of the chain, then offset tokens more. Example: a chain name OBJECT-TYPE SYNTAX
        // Foo, searched for the SYNTAX kind with offset 1, lands on Foo. Without a token only the
        // name is reported.
        if (ot.userObject instanceof Token t) {
            while ((t.next != null) &&
                    (t.kind != preceedingToken)) {
                t = t.next;
            }
            int i = 0;
            // The offset skips that many tokens but stops early at the end of the chain.
            while ((i < offset) &&
                    (t.next != null)) {
                t = t.next;
                i++;
            }
            // error() only throws at the limit, so this method usually returns and the caller
            // carries on with its checks.
            error(new SMIParseException(new SemanticError(error,
                    t.beginLine, t.beginColumn, t.endPos,
                    t, ot.getName(), t.image, new String[]{}),
                    error, objects));
        } else {
            error(new SMIParseException(ot.getName(), error, objects));
        }
    }

    /**
     * Tries to find the token in the list of tokens of the object at the specified
     * position and generate an appropriate exception.
     *
     * @param ot    the MIBObject for which to generate the exception
     * @param error the type of exception
     * @param preceedingToken the token that should preceed the error, or <code>-1</code> if not applicable
     * @param errorObjectIndex if >= 0 the index of the error object in the list of objects
     * @throws SMIParseException
     */
    public final void throwLocalizedError(MIBObject ot, List<String> objects,
                                          int error, int preceedingToken,
                                          int offset, int errorObjectIndex)
            throws SMIParseException {
        if (ot.userObject instanceof Token t) {
            while ((t.next != null) && (t.kind != preceedingToken)) {
                t = t.next;
            }
            int i = 0;
            while ((i < offset) && (t.next != null)) {
                t = t.next;
                i++;
            }
            // A negative errorObjectIndex reports the object's name; otherwise that element of
            // objects is reported as the name.
            error(new SMIParseException(new SemanticError(error,
                    t.beginLine, t.beginColumn, t.endPos,
                    t, (errorObjectIndex < 0) ? ot.getName() : objects.get(errorObjectIndex),
                    t.image, new String[]{}),
                    error, objects));
        } else {
            error(new SMIParseException(ot.getName(), error, objects));
        }
    }

    /**
     * Tries to find the token in the list of tokens of the object at the specified
     * position and generate an appropriate exception.
     *
     * @param t     the Token for which to generate the exception
     * @param error the type of exception
     * @param preceedingToken the token that should preceed the error, or <code>-1</code> if not applicable.
     * @throws SMIParseException
     */
    public final void throwLocalizedError(Token t,
                                          List<String> objects,
                                          int error, int preceedingToken,
                                          int offset)
            throws SMIParseException {
        // A negative preceedingToken leaves the position at t before the offset is applied.
        if (preceedingToken >= 0) {
            while ((t.next != null) && (t.kind != preceedingToken)) {
                t = t.next;
            }
        }
        int i = 0;
        while ((i < offset) && (t.next != null)) {
            t = t.next;
            i++;
        }
        // The reported name is the first element of objects when there is a non-null one, else the
        // token's own image.
        error(new SMIParseException(new SemanticError(error,
                t.beginLine, t.beginColumn, t.endPos,
                t,
                ((objects == null) || (objects.isEmpty()) ||
                        (objects.getFirst() == null)) ? t.image : objects.get(0).toString(),
                t.image, new String[]{}),
                error, objects));
    }

    /**
     * Tries to find the token in the list of tokens of the object at the specified
     * position and generate an appropriate exception.
     *
     * @param t     the Token for which to generate the exception
     * @param error the type of exception
     * @param preceedingToken the token that should preceed the error.
     * @param foundImage  the expected image that must be found to match the error location.
     * @throws SMIParseException
     */
    public final void throwLocalizedError(Token t,
                                          List<String> objects,
                                          int error,
                                          int preceedingToken,
                                          String foundImage)
            throws SMIParseException {
        if (preceedingToken >= 0) {
            while ((t.next != null) && (t.kind != preceedingToken)) {
                t = t.next;
            }
        }
        // After the keyword search, scans on to the first token whose image equals foundImage; if
        // none matches, it stops at the last token.
        if (foundImage != null) {
            while ((t.next != null) && !t.image.equals(foundImage)) {
                t = t.next;
            }
        }
        // With a null foundImage the first element of objects becomes the name, so objects must
        // then be non-empty.
        error(new SMIParseException(new SemanticError(error,
                t.beginLine, t.beginColumn, t.endPos,
                t, (foundImage == null) ? objects.getFirst() : foundImage,
                t.image, new String[]{}),
                error, objects));
    }

    /**
     * Tries to find the token in the list of tokens of the object at the specified
     * position and generate an appropriate exception.
     *
     * @param t     the Token for which to generate the exception
     * @param error the type of exception
     * @param foundImage  the expected image that must be found to match the error location.
     * @throws SMIParseException
     */
    public final void throwLocalizedError(Token t,
                                          List objects,
                                          int error,
                                          String foundImage)
            throws SMIParseException {
        if (foundImage != null) {
            while ((t.next != null) && !t.image.equals(foundImage)) {
                t = t.next;
            }
        }
        error(new SMIParseException(new SemanticError(error,
                t.beginLine, t.beginColumn, t.endPos,
                t, (foundImage == null) ?
                objects.getFirst().toString() : foundImage,
                t.image, new String[]{}),
                error, objects));
    }

    /**
     * Generates an exception located at the given token.
     *
     * @param t     the Token for which to generate the exception
     * @param error the type of exception
     * @throws SMIParseException
     */
    public final void throwLocalizedError(Token t,
                                          int error)
            throws SMIParseException {
        // Reported exactly at t, with its image as the name and an empty objects list.
        error(new SMIParseException(new SemanticError(error,
                t.beginLine, t.beginColumn, t.endPos,
                t, t.image, t.image, new String[]{}),
                error, new ArrayList(1)));
    }

    /**
     * throws negative index exception.
     */
    public final void throwNegativeIndex(MIBObjectType ot, String oname)
            throws SMIParseException {
        ArrayList<String> v = new ArrayList<>(2);
        v.add(ot.getName());
        v.add(oname);
        // Located two tokens past the first token of kind 54; the objects carry the row name and
        // the index object's name.
        if (ot.userObject instanceof Token t) {
            while ((t.next != null) &&
                    (t.kind != 54)) {
                t = t.next;
            }
            int i = 0;
            while ((i < 2) && (t.next != null)) {
                t = t.next;
                i++;
            }
            error(new SMIParseException(new SemanticError(
                    1820,
                    t.beginLine, t.beginColumn, t.endPos,
                    t, ot.getName(), t.image, new String[]{}),
                    1820,
                    v));
        } else {
            error(new SMIParseException(ot.getName(),
                    1820, v));
        }
    }

    protected void checkDefaultValue(MIBObjectType ot, MIBSyntax refinement,
                                     String defaultValue,
                                     Token objectToken,
                                     int tokenType)
            throws SMIParseException {
        // Used for refinements in variations: refinement is the syntax the default is parsed
        // against, and objectToken is the token chain in which errors are located.
        if (!ot.hasDefaultValue()) {
            return;
        }
        Object value =
                MIBObjectType.getDefaultValue(smiRep.scope.rep,
                        refinement,
                        defaultValue);
        // An unparsable default gives 3002 two tokens past the tokenType keyword; since error()
        // may return, the value-type checks below then find no matching type.
        if (value == null) {
            throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                    3002, tokenType, 2);
        }
        MIBTextualConvention tc =
                smiRep.scope.rep.getEffectiveSyntax(refinement);
        if (tc.getSyntax() != null) {
            // No default is allowed for counter syntaxes (3003).
            if (SMI.isCounter(tc.getSyntax().getSyntax())) {
                throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                        3003,
                        tokenType, 2);
            }
            // Numeric defaults must lie in the declared ranges, within 0..4294967295 for unsigned
            // numeric bases, and within the signed 32-bit range for SMI_SYNTAX[8]. Example: -1 for
            // an unsigned base gives 3000.
            if (value instanceof Number) {
                long v = ((Long) value).longValue();
                if (!tc.getSyntax().isIncludedInRanges(v) ||
                        (SMI.isUnsignedNumeric(tc.getSyntax().getSyntax()) &&
                                (v < 0 || (v > 4294967295L))) ||
                        (SMI.SMI_SYNTAX[8].equals(tc.getSyntax().getSyntax()) &&
                                (v < -2147483648L || (v > 2147483647L)))
                ) {
                    throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                            3000,
                            tokenType, 2);
                }
            } else if (value instanceof byte[]) {
                // Byte-array defaults must fit the ranges as a length, and must be exactly 4 bytes
                // long for SMI_SYNTAX[9].
                long len = ((byte[]) value).length;
                if ((tc.getSyntax().getSyntax().equals(SMI.SMI_SYNTAX[9]) &&
                        (len != 4)) ||
                        !tc.getSyntax().isIncludedInRanges(len)) {
                    throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                            3000,
                            tokenType, 2);
                }
            } else if (value instanceof ObjectID) {
                // OID defaults may have at most 128 sub-identifiers.
                long len = ((ObjectID) value).size();
                if (len > 128) {
                    throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                            3000,
                            tokenType, 2);
                }
            }
        }
    }

    public void checkDefaultValue(MIBObjectType ot) throws SMIParseException {
        // check default value
        if (ot.hasDefaultValue() && (ot.getSyntax() != null)) {
            // Same rules as the refinement form, applied to the object's own syntax and located
            // from its DEFVAL keyword; recheckObject calls it for each object type.
            Object value = ot.getDefaultValue(smiRep.scope.rep);
            if (value == null) {
                throwLocalizedError(ot, Arrays.asList(new String[]{ot.getName()}),
                        3002,
                        getTokenDEFVAL(), 2);
            }
            if (ot.getSyntax() != null) {
                MIBTextualConvention tc =
                        smiRep.scope.rep.getEffectiveSyntax(ot.getSyntax());
                if (SMI.isCounter(tc.getSyntax().getSyntax())) {
                    throwLocalizedError(ot, new Vector(Arrays.asList(ot.getName())),
                            3003,
                            getTokenDEFVAL(), 2);
                }
                if (value instanceof Number) {
                    long v = ((Long) value).longValue();
                    if (!tc.getSyntax().isIncludedInRanges(v) ||
                            (SMI.isUnsignedNumeric(tc.getSyntax().getSyntax()) &&
                                    (v < 0 || (v > 4294967295L))) ||
                            (SMI.SMI_SYNTAX[8].equals(tc.getSyntax().getSyntax()) &&
                                    (v < -2147483648L || (v > 2147483647L)))
                    ) {
                        throwLocalizedError(ot, Arrays.asList(new String[]{ot.getName()}),
                                3000,
                                getTokenDEFVAL(), 2);
                    }
                } else if (value instanceof byte[]) {
                    long len = ((byte[]) value).length;
                    if ((tc.getSyntax().getSyntax().equals(SMI.SMI_SYNTAX[9]) &&
                            (len != 4)) ||
                            !tc.getSyntax().isIncludedInRanges(len)) {
                        throwLocalizedError(ot, Arrays.asList(new String[]{ot.getName()}),
                                3000,
                                getTokenDEFVAL(), 2);
                    }
                } else if (value instanceof ObjectID) {
                    long len = ((ObjectID) value).size();
                    if (len > 128) {
                        throwLocalizedError(ot, Arrays.asList(new String[]{ot.getName()}),
                                3000,
                                getTokenDEFVAL(), 2);
                    }
                }
            }
        }
    }

    protected void checkVariation(String module, MIBVariation mv, Token t)
            throws SMIParseException {
        // Resolves the variation in rep when the module is the current one or empty, otherwise in
        // the scope repository under the supported module.
        MIBObject o = null;
        MIBObjectType ot = null;
        if ((module == null) || module.isEmpty() ||
                module.equals(currentModule.getModuleName())) {
            o = rep.getObject(mv.getVariation());
        } else {
            o = smiRep.scope.rep.getObject(module,
                    mv.getVariation());
        }
        if (o == null) {
            // maybe it has not been added to rep yet
            String srcModule =
                    currentModule.getImportSource(mv.getVariation());
            // Not found there: retried in the module that the current module imports the name
            // from.
            if (srcModule != null) {
                MIBModule src = smiRep.scope.rep.getModule(srcModule);
                if (src != null) {
                    o = src.getObjectByName(mv.getVariation());
                }
            }
        }
        // A conditional group variation must name a group (1601); "undefined" is reported as the
        // type when nothing was found.
        if (mv instanceof MIBCondGroup) {
            if (!(o instanceof MIBGroup)) {
                throwLocalizedError(t,
                        Arrays.asList(new String[]{
                                (o == null) ? "undefined" : o.getTypeString(),
                                mv.getVariation()
                        }),
                        1601, -1, 0);
            }
        } else if (o instanceof MIBNotifyType) {
            // For a notification only access ACCESS[6] is allowed, and SYNTAX, WRITE-SYNTAX and
            // DEFVAL refinements each give 1050 at their keyword.
            if (mv.hasAccess() &&
                    !(mv.getAccess().equals(SMI.ACCESS[6]))) {
                throwLocalizedError(t,
                        Arrays.asList(new String[]{mv.getVariation()}),
                        1050,
                        getTokenACCESS(), 0);
            }
            if (mv instanceof MIBException) {
                if (((MIBException) mv).hasAccess() &&
                        !mv.getAccess().equals(SMI.ACCESS[6])) {
                    throwLocalizedError(t,
                            new Vector(Arrays.asList(new String[]{mv.getVariation()})),
                            1050,
                            getTokenACCESS(), 0);
                }
            }
            if (mv.hasSyntax()) {
                throwLocalizedError(t,
                        Arrays.asList(new String[]{mv.getVariation()}),
                        1050,
                        getTokenSYNTAX(), 0);
            }
            if (mv.hasWriteSyntax()) {
                throwLocalizedError(t,
                        Arrays.asList(new String[]{mv.getVariation()}),
                        1050,
                        getTokenWRITESYNTAX(), 0);
            }
            if (mv.hasDefaultValue()) {
                throwLocalizedError(t,
                        Arrays.asList(new String[]{mv.getVariation()}),
                        1050,
                        getTokenDEFVAL(), 0);
            }
        } else if (o == null) {
            // Neither a notification nor found at all: 1502; found but not an object type: 1602
            // with its type string.
            throwLocalizedError(t, new Vector(Arrays.asList(new String[]{mv.getVariation()})),
                    1502, -1, 0);
        } else if (!(o instanceof MIBObjectType)) {
            throwLocalizedError(t,
                    Arrays.asList(new String[]{mv.getVariation(), o.getTypeString()}),
                    1602, -1, 0);
        } else {
            ot = (MIBObjectType) o;
            if (ot.getSyntax() != null) {
                // syntax starts as the object's effective syntax and becomes the refined one when
                // SYNTAX is given, so a DEFVAL is parsed against the refinement; DEFVAL is only
                // checked here when SYNTAX is refined too.
                MIBSyntax syntax =
                        smiRep.scope.rep.getEffectiveSyntax(ot.getSyntax()).getSyntax();
                if (mv.hasSyntax()) {
                    syntax = smiRep.scope.rep.getEffectiveSyntax(mv.getSyntax()).getSyntax();
                    // A refinement that is not restrictive with respect to the object's syntax
                    // gives 4000 one token after SYNTAX.
                    if (!ot.getSyntax().isRestrictiveSyntax(smiRep.scope.rep,
                            mv.getSyntax())) {
                        throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                                4000,
                                getTokenSYNTAX(), 1);
                    }
                }
                if (mv.hasSyntax()) {
                    if (SMI.isCounter(mv.getSyntax().getSyntax())) {
                        throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                                3003,
                                getTokenSYNTAX(), 1);
                    } else if (mv.hasDefaultValue()) {
                        checkDefaultValue(ot, syntax, mv.getDefval(), t,
                                getTokenDEFVAL());
                    }
                }
                // WRITE-SYNTAX follows the same counter and restriction rules, located after its
                // own keyword.
                if (mv.hasWriteSyntax()) {
                    if (SMI.isCounter(mv.getWriteSyntax().getSyntax())) {
                        throwLocalizedError(t,
                                new Vector(Arrays.asList(new String[]{mv.getVariation()})),
                                3003,
                                getTokenWRITESYNTAX(), 1);
                    }
                    if (!ot.getSyntax().isRestrictiveSyntax(smiRep.scope.rep,
                            mv.getWriteSyntax())) {
                        throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                                4000,
                                getTokenWRITESYNTAX(), 1);
                    }
                }
                // check creation requires within agent caps
                if (mv.hasCreationRequires()) {
                    // CREATION-REQUIRES is only valid on table objects (else 1220). Each named
                    // column found as an object type must be columnar with ACCESS[3], else 1221,
                    // located by scanning for the column's name; names not found as object types
                    // are skipped.
                    if (ot.isTable()) {
                        for (String cr : mv.getCreationRequiresList()) {
                            MIBObject col;
                            if ((module == null) || module.isEmpty() ||
                                    module.equals(currentModule.getModuleName())) {
                                col = rep.getObject(cr);
                            } else {
                                col = smiRep.scope.rep.getObject(module, cr);
                            }
                            if (col instanceof MIBObjectType) {
                                MIBObjectType column = (MIBObjectType) col;
                                if (!column.isColumnarObject() ||
                                        !column.getAccess().equals(SMI.ACCESS[3])) {
                                    throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                                            1221,
                                            getTokenCREATION_REQUIRES(), cr);
                                }
                            }
                        }
                    } else {
                        throwLocalizedError(t,
                                Arrays.asList(new String[]{mv.getVariation()}),
                                1220,
                                getTokenCREATION_REQUIRES(), 0);
                    }
                }
            }
        }
    }

    protected final int getTokenCREATION_REQUIRES() {
        return SMIParserConstants.CREATION_REQUIRES;
    }

    protected final int getTokenACCESS() {
        return SMIParserConstants.ACCESS;
    }

    protected void checkWhetherIndexIsPositive(MIBObjectType ot) throws SMIParseException {
        // check whether index is positive
        if ((!ot.getIndexPart().isAugment()) &&
                (ot.getIndexPart().getType() != 3) &&
                (ot.getOid() != null) && ot.getOid().isValid()) {
            // Index parts are checked here only for non-augmenting index types other than 3 on
            // objects with a valid OID; a non-table object carrying one gives 1851.
            if (!ot.isTable()) {
                throwLocalizedError(ot, Collections.emptyList(),
                        1851,
                        54, 0);
            }
            // check parts
            int n = 0;
            // For PIB object types the MIB index part is checked, for other types the regular one.
            MIBIndexPart indexPart = (ot instanceof PIBObjectType) ?
                    ((PIBObjectType) ot).getMibIndexPart() :
                    ot.getIndexPart();
            if (indexPart != null) {
                Iterator en = indexPart.getIndexPartList().iterator();
                while (en.hasNext()) {
                    String oname = (String) en.next();
                    // Components are looked up in the scope repository first and then among known
                    // objects; anything that is not an object type is an invalid index (1810).
                    MIBObject o = smiRep.scope.rep.getObject(oname);
                    if (o == null) {
                        o = smiRep.getKnownObject(oname);
                    }
                    if (!(o instanceof MIBObjectType)) {
                        throwInvalidIndex(ot);
                    } else {
                        if (!((MIBObjectType) o).isColumnarObject()) {
                            // index object is not a columnar object
                            ArrayList<String> objs = new ArrayList<>(2);
                            objs.add(ot.getName());
                            objs.add(oname);
                            // Located past the kind-54 token with two more tokens per earlier
                            // component: the first component uses offset 2, the second 4, and so
                            // on.
                            throwLocalizedError(ot,
                                    objs,
                                    1850,
                                    54,
                                    2 + n * 2);
                        }
                        if (((MIBObjectType) o).getSyntax() != null) {
                            MIBTextualConvention tc = rep.getEffectiveSyntax(((MIBObjectType) o).getSyntax());
                            MIBSyntax effective = tc.getSyntax();
                            // A signed numeric component where the larger of its lowest range
                            // bound and lowest enum value is negative gives 1820 through
                            // throwNegativeIndex.
                            if ((!SMI.isUnsignedNumeric(effective.getSyntax()) &&
                                    SMI.isNumeric(effective.getSyntax())) &&
                                    (Math.max(effective.getMinOfRanges(),
                                            effective.getMinOfEnums()) < 0)) {
                                throwNegativeIndex(ot, o.getName());
                            }
                        }
                    }
                    n++;
                }
            }
            // Length is checked for the regular index part and, for PIB object types, also for the
            // MIB index part.
            checkIndexLength(ot, ot.getIndexPart());
            if (ot instanceof PIBObjectType) {
                checkIndexLength(ot, indexPart);
            }
        }
    }

    /**
     * throws exception if source is non-null and is not an
     * imported module.
     */
    protected String readImports(MIBImport list)
            throws SMIParseException {
        String source = list.getSource();
        List<String> entries = list.getImportsList();
        // The import clause carries two tokens: errors about the source are located from token[1],
        // errors about imported names from token[0].
        Token[] token = (Token[]) list.getUserObject();
        // report a module that could not be imported only once
        if (!smiRep.isModuleAlreadyImported(source) &&
                !smiRep.importModule(source, rep, false) &&
                !failedImports.contains(source)) {
            // Not imported before and importModule fails: reported once per source with 1100 at
            // the source's image; later clauses from that source stay silent.
            failedImports.add(source);
            throwLocalizedError(token[1],
                    Arrays.asList(new String[]{source}),
                    1100,
                    source);
        }
        // A circular import found by smiRep is reported as 1101 with the string it returns.
        String cyclic = smiRep.hasCircularImport(source, currentModule.getModuleName());
        if (cyclic != null) {
            throwLocalizedError(token[1],
                    new Vector(Arrays.asList(new String[]{cyclic})),
                    1101,
                    source);
        }
        for (String oname : entries) {
            // ASN.1 keywords cannot be imported, and neither can notification types; both give
            // 1114 located at the name.
            if (SMI.isASN1KeyWord(oname)) {
                throwLocalizedError(token[0],
                        Arrays.asList(new String[]{oname}),
                        1114, oname);
            } else {
                MIBObject o = smiRep.getObject(source,
                        oname);
                if (o instanceof MIBNotifyType) {
                    ArrayList<String> v = new ArrayList<>(1);
                    v.add(o.getName());
                    throwLocalizedError(token[0], v, 1114, o.getName());
                } else if (o != null) {
                    // The sources come from earlier import clauses only, since this clause is
                    // added to currentModule after the loop.
                    List<String> sources =
                            currentModule.getImportSources(oname);
                    if (!sources.isEmpty()) {
                        // Example: x imported from M1 and now from M2: the known x is replaced by
                        // a getClone result renamed M1.x, and one renamed M2.x is added. Importing
                        // x twice from the same source gives 1113 instead.
                        if (!sources.contains(source)) {
                            // object is imported from more than one module
                            MIBObject dup = smiRep.getKnownObject(oname);
                            // The earlier known object is qualified with its own module's name;
                            // when that name is unknown it is left unqualified.
                            String moduleName = smiRep.getModuleName(dup.getModuleID());
                            if (moduleName != null) {
                                dup = (MIBObject) dup.getClone();
                                dup.setName(moduleName + "." + dup.getName());
                                smiRep.replaceKnownObject(oname, dup);
                            }
                        } else {
                            ArrayList<String> v = new ArrayList<>(2);
                            v.add(oname);
                            v.add(source);
                            throwLocalizedError(token[0], v,
                                    1113,
                                    null);
                        }
                        o = (MIBObject) o.getClone();
                        // Each import of a name after its first is registered qualified with its
                        // source, e.g. M2.x.
                        o.setName(source + "." + o.getName());
                        smiRep.addKnownObject(o);
                    } else {
                        // First import of the name: registered unqualified.
                        smiRep.addKnownObject(o);
                    }
                } else {
                    // Unknown names are reported as 1112 unless they are keywords or their source
                    // already failed to import.
                    if (!SMI.isKeyWord(oname) && (source != null) &&
                            !failedImports.contains(source)) {
                        ArrayList<String> v = new ArrayList<>(2);
                        v.add(oname);
                        v.add(source);
                        throwLocalizedError(token[0].next, v,
                                1112,
                                null);
                    }
                }
            }
        }
        // Keeps the clause as written, including names that failed, in currentModule's import
        // list.
        MIBImport mi = new MIBImport(source, entries,
                list.getComment());
        currentModule.addImport(mi);
        // maybe imported object can be used as OID root of currentModule
        smiRep.createOids(currentModule.getModuleName());
        return source;
    }

    protected void checkAgentCaps(MIBAgentCaps ac)
            throws SMIParseException {
        for (MIBSupportedModule m : ac.getModules()) {
            for (MIBVariation mv : m.getVariationsList()) {
                // Each variation name is registered for resolution without a required kind before
                // checkVariation validates it against the supported module.
                smiRep.checkUnresolvedObject(
                        new StringToken(mv.getVariation(), null), null);
                checkVariation(m.getSupports(),
                        mv,
                        (Token) mv.getUserObject());
            }
        }
    }

    protected void readAgentCaps(SMIAgentCapabilities node)
            throws SMIParseException {
        // Null when readObject could not create the capabilities object; the node is then ignored.
        MIBAgentCaps ac = (MIBAgentCaps) currentObject;
        if (ac == null) {
            return;
        }
        ac.setProductRelease(node.productRelease);
        Vector v = node.acModules;
        ac.setModules(v);
        Enumeration en = v.elements();
        while (en.hasMoreElements()) {
            MIBSupportedModule sm =
                    (MIBSupportedModule) en.nextElement();
            // add imports to currentModule
            if (!smiRep.isModuleAlreadyImported(sm.getSupports())) {
                // A supported module that cannot be imported gives 1100, located at its name after
                // SUPPORTS.
                if (!smiRep.importModule(sm.getSupports(), rep, true)) {
                    throwLocalizedError((Token) sm.getUserObject(),
                            Arrays.asList(new String[]{sm.getSupports()}),
                            1100,
                            getTokenSUPPORTS(),
                            sm.getSupports());
                }
            }
            // check includes
            for (int i = 0; i < sm.getIncludes().size(); i++) {
                // The cast shows the entries are StringTokens at this point; each is replaced in
                // place by its name, so later code sees plain strings.
                StringToken str = (StringToken) (Object) sm.getIncludes().get(i);
                sm.getIncludes().set(i, str.string);
                Class<MIBGroup> c = MIBGroup.class;
                smiRep.checkUnresolvedObject(str, c);
            }
            // check variations
            for (MIBVariation mv : sm.getVariationsList()) {
                smiRep.checkUnresolvedObject(
                        new StringToken(mv.getVariation(), null), null);
                // creation requires can be unresolved yet
                for (int i = 0; i < mv.getCreationRequiresList().size(); i++) {
                    // Creation-requires entries get the same in-place conversion, which
                    // checkVariation relies on when it iterates them as strings.
                    StringToken str = (StringToken) (Object) mv.getCreationRequiresList().get(i);
                    mv.getCreationRequiresList().set(i, str.string);
                    Class<MIBObjectType> c = MIBObjectType.class;
                    smiRep.checkUnresolvedObject(str, c);
                }
            }
        }
    }

    protected void readCompliance(SMICompliance node)
            throws SMIParseException {
        if (currentObject instanceof MIBCompliance mc) {
            // Modules are stored as parsed; an import failure here goes unreported, leaving
            // checkCompliance to report 1100 when the module is missing.
            mc.setModules(node.modules);

            // must import modules defined in module compliance
            if (node.modules != null) {
                for (Object mo : node.modules) {
                    if (mo instanceof MIBComplianceModule mcm) {
                        String moduleName = mcm.getModuleName();
                        if ((moduleName != null) &&
                                !moduleName.trim().isEmpty() &&
                                !smiRep.isModuleAlreadyImported(moduleName)) {
                            smiRep.importModule(moduleName, rep, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Defines the generic behavior for a visiting a SimpleNode object.
     *
     * @param node the SimpleNode object
     * @param data and optional passed object
     * @return an optional object (normally returned unmodified)
     * @throws SMIParseException
     */
    @Override
    public Object visit(SimpleNode node, Object data)
            throws SMIParseException {

        // Runs before the dispatch, so a module node nested below an unexpected parent still
        // starts a module.
        healBrokenNodeStructure(node, data);

        // Nodes are read only inside an active module; module nodes always pass so they can start
        // one.
        if ((currentModuleInfo != null) || (node.getId() == SMIMib.ID) ||
                (node.getId() == PIBMib.ID)) {
            switch (node.getId()) {
                // PIB object type nodes go through readPibObjectType, which also does the common
                // object-type work.
                case com.taldatec.smiparser.pib.PIBObjectType.ID: // PIB object type
                    readPibObjectType((com.taldatec.smiparser.pib.PIBObjectType) node);
                    break;
                case com.taldatec.smiparser.pib.PIBModule.ID: // PIB module identity
                    readPibModuleIdentity((com.taldatec.smiparser.pib.PIBModule) node);
                    break;
                case PIBMib.ID: // PIB
                    // The scope is switched to this module before readModule reads its imports;
                    // data must be a Vector collecting the ModuleInfo of each module.
                    smiRep.setScope(((PIBMib) node).getName(), this);
                    currentModuleInfo = readModule((PIBMib) node);
                    ((Vector) data).addElement(currentModuleInfo);
                    break;
                case SMIReference.ID: // reference
                    // A reference without a current object is dropped.
                    if (currentObject != null) {
                        currentObject.setReference(node.toString());
                    }
                    break;
                case SMIVarType.ID: // variable
                    // Each listed variable arrives as its own node carrying its token.
                    readVariable(new StringToken(node.toString(), node.getToken()));
                    break;
                case SMITextualConvention.ID: { // textual convention
                    // currentObject here is the textual convention readObject created; its syntax
                    // becomes currentSyntax, so ranges and enums below attach to it.
                    MIBTextualConvention tc =
                            (MIBTextualConvention) currentObject;
                    SMITextualConvention t = (SMITextualConvention) node;
                    tc.setDisplayHint(t.getDisplayHint());
                    tc.setSyntax(t.syntax);
                    currentSyntax = t.syntax;
                    // Same redeclaration and unresolved-syntax handling as readObjectType, after
                    // which the known entry is replaced by this filled-in instance.
                    checkSyntax(new StringToken(tc.getName(),
                                    (Token) tc.userObject),
                            (StringToken) currentSyntax.userObject);
                    switch (currentSyntax.getType()) {
                        case 2:
                        case 3:
                            smiRep.checkUnresolvedSyntax(getStringToken(currentSyntax));
                            break;
                        default:
                            break;
                    }
                    //needed for defval
                    smiRep.replaceKnownObject(tc.getName(), tc);
                }
                break;
                case SMISyntax.ID: // syntax
                    readSyntax((SMISyntax) node);
                    break;
                case SMISeqEntries.ID: // sequence entries
                    readSeqEntries((SMISeqEntries) node);
                    break;
                case SMIRevision.ID: // revision
                    readRevision((SMIRevision) node);
                    break;
                case SMIObjectType.ID: // object type
                    readObjectType((SMIObjectType) node);
                    break;
                case SMINotifyType.ID: // notification type
                    readNotifyType((SMINotifyType) node);
                    break;
                case SMIIndex.ID: // index part
                    // Index nodes follow their object type, which must already be currentObject.
                    readIndex((SMIIndex) node);
                    break;
                case SMICompliance.ID: // compliance
                    readCompliance((SMICompliance) node);
                    break;
                case SMIAgentCapabilities.ID: // agent capabilities
                    readAgentCaps((SMIAgentCapabilities) node);
                    break;
                case SMIDefaultValue.ID: // default value
                    if (currentObject instanceof MIBObjectType ot) {
                        // The default is stored as text. A value containing braces is skipped;
                        // otherwise, for SMI_SYNTAX[2] syntax, the value is a name that must
                        // resolve to some object.
                        ot.setDefaultValue(((SMIDefaultValue) node).getDefaultValue().string);
                        if (ot.hasDefaultValue() &&
                                (ot.getSyntax() != null) &&
                                !ot.getDefaultValue().contains("{")) {
                            if (ot.getSyntax().getSyntax().equals(
                                    SMI.SMI_SYNTAX[2])) {
                                smiRep.checkUnresolvedObject(
                                        ((SMIDefaultValue) node).getDefaultValue(),
                                        MIBObject.class);
                            }
                        }
                    }
                    break;
                case SMIDescription.ID: // description
                    if (currentObject != null) {
                        SMIDescription descr = (SMIDescription) node;
                        // Descriptions marked alreadyAssigned are skipped, so they do not
                        // overwrite what the object holds.
                        if (!descr.alreadyAssigned) {
                            currentObject.setDescription(descr.getValue());
                        }
                    }
                    break;
                case SMIFile.ID: // file
                    // The file name is remembered for modules started later in this file.
                    currentFile = ((SMIFile) node).getName();
                    break;
                case SMIMib.ID: // MIB
                    // A MIB node seen while a module is already active, such as one
                    // healBrokenNodeStructure started, is not read again.
                    if (currentModuleInfo == null) { // only first module
                        smiRep.setScope(((SMIMib) node).getName(), this);
                        currentModuleInfo = readModule((SMIMib) node);
                        ((Vector) data).addElement(currentModuleInfo);
                    }
                    break;
                case SMIModule.ID: // module identity
                    // Module identity switches the module to version 2 and makes it the current
                    // object.
                    readModuleIdentity((SMIModule) node);
                    break;
                case SMIObject.ID: // object
                    currentSyntax = null;
                    // Objects of type 11 are skipped, but currentSyntax has still been reset.
                    if (((SMIObject) node).getType() == 11) {
                        break;
                    }
                    // Errors from reading a single object are collected, so the remaining objects
                    // of the module are still read, until the error limit ends reading.
                    try {
                        readObject((SMIObject) node);
                    } catch (SMIParseException re) {
                        // The limit exception is identified by its error list being this.errors,
                        // which error() sets only when the limit is reached.
                        if (re.getErrorList() == errors) {
                            throw re;
                        }
                        error(re);
                    }
                    break;
                default:
                    break;
            }
        }
        // Children are visited after the node itself, so they see the state it set, even when the
        // node was not read.
        node.childrenAccept(this, data);
        // post processing
        if ((node.getId() == SMIMib.ID) || (node.getId() == PIBMib.ID)) {
            checkModule();
            // Cleared after the checks, so nodes after this module are not read until the next
            // module node.
            currentModuleInfo = null;
        }
        return data;
    }

    
    /**
     * Check whether we missed importing at the beginning of the
     * node tree and heal the broken node structure. Note that
     * we cannot simply ignore this code, since the smiRep may contain
     * some modules that are declared but not loaded yet.
     *
     * @param node a SimpleNode to be checked.
     * @param data the caller-provided data to pass to the visit method of the node.
     * @throws SMIParseException In case of an error.
     */
    protected void healBrokenNodeStructure(SimpleNode node, Object data) throws SMIParseException {
        // Applies only when no module is active and the node is not node id 0, a module, a PIB or
        // a file node. Its direct children are scanned: a MIB child starts a module and the scan
        // goes on, a PIB child starts one and ends the scan.
        if ((currentModuleInfo == null) && (node.getId() != 0) &&
                (node.getId() != SMIMib.ID) &&
                (node.getId() != PIBMib.ID) &&
                (node.getId() != SMIFile.ID) && (node.children != null)) {
            // Only direct children are scanned, so a module node deeper down is not found here.
            for (Node childNode : node.children) {
                if (childNode instanceof SimpleNode simpleNode) {
                    if (simpleNode.getId() == SMIMib.ID) {
                        smiRep.setScope(((SMIMib) simpleNode).getName(), this);
                        currentModuleInfo = readModule((SMIMib) simpleNode);
                        ((Vector) data).addElement(currentModuleInfo);
                    } else if (simpleNode.getId() == PIBMib.ID) {
                        smiRep.setScope(((PIBMib) simpleNode).getName(), this);
                        currentModuleInfo = readModule((PIBMib) simpleNode);
                        ((Vector) data).addElement(currentModuleInfo);
                        return;
                    }
                }
            }
        }
    }

    public void checkModule() throws SMIParseException {
        // POST PROCESSING
        smiRep.resolveNames();
        // Syntaxes are resolved once before unresolved names are reported and once again
        // afterwards, before unresolved syntaxes are reported.
        smiRep.resolveSyntaxes();
        if (smiRep.existsUnresolvedNames()) {
            checkUnresolvedNames();
        }
        smiRep.resolveSyntaxes();
        if (smiRep.existsUnresolvedSyntaxes()) {
            Iterator en = smiRep.getUnresolvedSyntaxes();
            // iterate and create corresponding exceptions
            while (en.hasNext()) {
                Map.Entry entry = (Map.Entry) en.next();
                StringToken st = (StringToken) entry.getKey();
                // Unresolved syntaxes without a token are reported by name, the others at their
                // token, each as 1500.
                if (st.token == null) {
                    error(new SMIParseException(st.string,
                            1500,
                            new Vector(Arrays.asList(new String[]{st.string}))));
                } else {
                    throwLocalizedError(st.token, 1500);
                }
            }
        }
        //wrong types
        if (smiRep.existsWrongTypes()) {
            Iterator en = smiRep.getWrongTypes();
            while (en.hasNext()) {
                // The first element of each wrong-type record is the StringToken that was used;
                // the whole record becomes the objects list of a 1700 error.
                Object[] wrongType = (Object[]) en.next();
                throwLocalizedError(((StringToken) wrongType[0]).token,
                        Arrays.asList(wrongType),
                        1700,
                        null);
            }
        }
        int v = currentModule.getSMIVersion();
        // Version 1 modules skip checkAccess, the group and descendant checks, and recheckObject.
        if (v != 1) {
            rep.structureChanged();
            checkAccess();
        }
        // check Imports
        Hashtable h = buildImportHash(currentModule);
        Iterator<MIBObject> en = rep.objectsByName();
        while (en.hasNext()) {
            MIBObject o = en.next();
            // Objects are visited by name, and those with another module ID are skipped, so each
            // module's checks see only its own objects.
            if ((currentModule != null) &&
                    !o.getModuleID().equals(currentModule.getModuleID())) {
                continue;
            }
            checkImports(currentModule, o, h);
            if (v != 1) {
                checkGroups(o);
                recheckObject(o);
            }
        }

        // Also the fallback module ID for the next readModule.
        moduleCount++;
    }

    public void recheckObject(MIBObject o)
            throws SMIParseException {
        if (o instanceof MIBObjectType ot) {
            // These checks look up other objects, so they run after the whole module has been
            // read.
            if (ot.hasIndexPart()) {
                checkWhetherIndexIsPositive(ot);
            }
            // Only non-table object types with a type 3 syntax get the restrictive-syntax check.
            if (!ot.isTable() && (ot.getSyntax() != null)) {
                if (ot.getSyntax().getType() == 3) {
                    checkRestrictedSyntax((Token) ot.userObject, ot.getName(),
                            ot.getSyntax(), getTokenSYNTAX());
                }
            }
            checkDefaultValue(ot);
            if (ot instanceof PIBObjectType) {
                checkPibObjectTypeRefs((PIBObjectType) ot);
            }

            if (ot.getSyntax() != null) {
                Object stringToken = ot.getSyntax().userObject;
                if (stringToken instanceof StringToken) {
                    checkRanges(((StringToken) stringToken).token, ot.getSyntax());
                }
            }
        }
        // check agent caps now
        else if (o instanceof MIBAgentCaps) {
            checkAgentCaps((MIBAgentCaps) o);
        } else if (o instanceof MIBCompliance) {
            checkCompliance((MIBCompliance) o);
        } else if (o instanceof MIBTextualConvention tc) {
            checkDisplayHint(tc);
            if (tc.getSyntax() != null) {
                Object stringToken = tc.getSyntax().userObject;
                if (stringToken instanceof StringToken) {
                    checkRanges(((StringToken) stringToken).token, tc.getSyntax());
                }
            }
        }
    }

    private void checkRanges(Token token, MIBSyntax mibSyntax) throws SMIParseException {
        // Ranges are checked against the effective base syntax: for an unsigned base, any negative
        // lower bound gives 4010 with a message naming the bound and the base, e.g. boundary -1
        // for the range (-1..10).
        MIBTextualConvention base = smiRep.scope.rep.getEffectiveSyntax(mibSyntax);
        boolean isUsignedNumeric = SMI.isUnsignedNumeric(base.getSyntax().getSyntax());
        if (isUsignedNumeric && mibSyntax.hasRanges()) {
            List<MIBRange> ranges = mibSyntax.getRangesList();
            for (MIBRange r : ranges) {
                if (r.getLowerValue() < 0) {
                    List<String> params = Arrays.asList("boundary " +
                            r.getLowerValue() + " is negative although SYNTAX '" + base.getSyntax().getSyntax() + "' is unsigned");
                    throwLocalizedError(token, params, 4010, getTokenRANGE(), null);
                }
            }
        }
    }

    private void checkPibObjectTypeRefs(PIBObjectType ot) throws SMIParseException {
        // A TagReferenceId object's tag must name an object in rep (else 1501), and that object
        // must be an object type with TagId syntax (else 1700); anything else gives 1602 with its
        // type string.
        if ((ot.getSyntax() != null) && PIB_TAG_REFERENCE_ID.equals(ot.getSyntax().getSyntax()) && (ot.getTag() != null)) {
            MIBObject refObject = rep.getObject(ot.getTag());
            ArrayList<String> v = new ArrayList<>(2);
            v.add(ot.getName());
            v.add(ot.getTag());
            if (refObject == null) {
                throwLocalizedError((Token) ot.userObject, v,
                        1501,
                        getTokenPIBTAG(),
                        ot.getTag());
            } else if (!(refObject instanceof MIBObjectType) ||
                    (((MIBObjectType) refObject).getSyntax() == null) ||
                    !PIB_TAG_ID.equals(((MIBObjectType) refObject).getSyntax().getSyntax())) {
                if (refObject instanceof MIBObjectType) {
                    throwLocalizedError(ot, Arrays.asList(new String[]{ot.getTag(), PIB_TAG_ID,
                                    (((MIBObjectType) refObject).getSyntax() != null) ?
                                            ((MIBObjectType) refObject).getSyntax().getSyntax() : "''"}),
                            1700, getTokenPIBTAG(), 0);
                } else {
                    throwLocalizedError(ot, Arrays.asList(new String[]{ot.getTag(),
                                    refObject.getTypeString()}),
                            1602, getTokenPIBTAG(), 0);
                }
            }
        }
        // A ReferenceId object's references clause must name, in rep or among known objects, a
        // table object type; a missing one gives 1501, anything else 1700.
        if ((ot.getSyntax() != null) && PIB_REFERENCE_ID.equals(ot.getSyntax().getSyntax()) && (ot.getPibReferences() != null)) {
            MIBObject refObject = rep.getObject(ot.getPibReferences());
            if (refObject == null) {
                refObject = smiRep.getKnownObject(ot.getPibReferences());
            }
            ArrayList<String> v = new ArrayList<>(2);
            v.add(ot.getName());
            v.add(ot.getPibReferences());
            if (refObject == null) {
                throwLocalizedError((Token) ot.userObject, v,
                        1501,
                        getTokenPIBREFERENCES(), getTokenPIBREFERENCES());
            } else if (!(refObject instanceof MIBObjectType) || !((MIBObjectType) refObject).isTable()) {
                throwLocalizedError(ot, Arrays.asList(new String[]{ot.getPibReferences(),
                                "OBJECT-TYPE (Entry)",
                                refObject.getTypeString()}),
                        1700, getTokenPIBREFERENCES(), 0);
            }
        }
    }

    protected void checkCompliance(MIBCompliance mc)
            throws SMIParseException {
        // Each compliance module is checked in the compliance's own module, or in the scope
        // repository's module of that name when the names differ; none found gives 1100.
        if (mc.getModules() != null) {
            for (MIBComplianceModule mibComplianceModule : mc.getModules()) {
                MIBModule m = rep.getModule(mc.getModuleID());
                MIBComplianceModule module = mibComplianceModule;
                if ((module.getModuleName() != null) &&
                        !module.getModuleName().equals(m.getModuleName())) {
                    m = smiRep.scope.rep.getModule(module.getModuleName());
                }
                // src starts as the target module and is switched to an import-source module only
                // while one name is looked up.
                MIBModule src = m;
                if (m == null) {
                    throwLocalizedError((Token) module.getUserObject(),
                            Arrays.asList(new String[]{module.getModuleName()}),
                            1100, -1, 0);
                } else {
                    // check mandatory groups
                    if (module.hasMandatory()) {
                        // Mandatory groups are looked up in the target module, then in the module
                        // the current module imports the name from. A name with no import source
                        // gives 1502, and anything that is not a group gives 1601, both located at
                        // the name after MANDATORY-GROUPS.
                        for (String mandatory : module.getMandatoryList()) {
                            MIBObject ref = m.getObjectByName(mandatory);
                            if (ref == null) {
                                String srcModule =
                                        currentModule.getImportSource(mandatory);
                                if (srcModule != null) {
                                    src = smiRep.scope.rep.getModule(srcModule);
                                    if (src != null) {
                                        ref = src.getObjectByName(mandatory);
                                    }
                                } else {
                                    // fresh undefined object , therfore flag error
                                    throwLocalizedError((Token) mc.userObject,
                                            Arrays.asList(new String[]{mandatory}),
                                            1502,
                                            getTokenMANDATORYGROUPS(), mandatory);
                                }
                            }
                            if (!(ref instanceof MIBGroup)) {
                                throwLocalizedError((Token) mc.userObject,
                                        Arrays.asList(new String[]{
                                                mandatory,
                                                (ref == null) ? "unknown" : ref.getTypeString()
                                        }),
                                        1601,
                                        getTokenMANDATORYGROUPS(), mandatory);
                            }
                        }
                    }
                    // src is reset to the target module before each variation, so one lookup's
                    // module does not leak into the next.
                    src = m;

                    // check conditionals
                    if (module.hasVariations()) {
                        for (MIBVariation var : module.getVariationsList()) {
                            // Conditional groups follow the same lookup and group rules as
                            // mandatory ones and may not also be listed as mandatory (1210).
                            if (var instanceof MIBCondGroup) {
                                MIBObject ref = m.getObjectByName(var.getVariation());
                                if (ref == null) {
                                    String srcModule = currentModule.getImportSource(var.getVariation());
                                    if (srcModule != null) {
                                        src = smiRep.scope.rep.getModule(srcModule);
                                        if (src != null) {
                                            ref = src.getObjectByName(var.getVariation());
                                        }
                                    } else {
                                        // fresh undefined object , therfore flag error
                                        throwLocalizedError((Token) var.getUserObject(),
                                                Arrays.asList(new String[]{var.getVariation()}),
                                                1502, -1, 0);
                                    }
                                }
                                if (!(ref instanceof MIBGroup)) {
                                    throwLocalizedError((Token) var.getUserObject(),
                                            Arrays.asList(new String[]{var.getVariation(),
                                                    (ref == null) ? "unknown" : ref.getTypeString()}),
                                            1601, -1, 0);
                                }
                                if (module.hasMandatory() &&
                                        module.getMandatoryList().contains(var.getVariation())) {
                                    throwLocalizedError((Token) var.getUserObject(),
                                            Arrays.asList(new String[]{var.getVariation(),
                                                    (ref == null) ? "unknown" : ref.getTypeString()}),
                                            1210, -1, 0);
                                }
                                src = m;
                            } else {
                                MIBObject ref = m.getObjectByName(var.getVariation());
                                if (ref == null) {
                                    String srcModule =
                                            currentModule.getImportSource(var.getVariation());
                                    if (srcModule != null) {
                                        src = smiRep.scope.rep.getModule(srcModule);
                                        if (src != null) {
                                            ref = src.getObjectByName(var.getVariation());
                                        }
                                    } else {
                                        // fresh undefined object , therfore flag error
                                        throwLocalizedError((Token) var.getUserObject(),
                                                new Vector(Arrays.asList(new String[]{var.getVariation()})),
                                                1502, -1, 0);
                                    }
                                }
                                String moduleName = module.getModuleName();
                                MIBRepository r = rep;
                                // Objects of the current module are checked in rep, those of any
                                // other module in the scope repository.
                                if (src != currentModule) {
                                    r = smiRep.scope.rep;
                                }
                                // A variation that isReferencedBy rejects gives 1211; otherwise
                                // checkVariation validates it.
                                if (!(r.isReferencedBy(var.getVariation(), src, module))) {
                                    throwLocalizedError((Token) var.getUserObject(),
                                            new Vector(Arrays.asList(new String[]{var.getVariation()})),
                                            1211, -1, 0);
                                } else {
                                    // check whether variation is ok
                                    checkVariation(moduleName, var,
                                            (Token) var.getUserObject());
                                }
                                src = m;
                            }
                        }
                    }
                }
            }
        }
    }

    protected final int getTokenOBJECT() {
        return SMIParserConstants.OBJECT;
    }

    protected final int getTokenMANDATORYGROUPS() {
        return SMIParserConstants.MANDATORY_GROUPS;
    }

    protected final int getTokenGROUP() {
        return SMIParserConstants.GROUP;
    }

    protected final int getTokenPIBTAG() {
        return SMIParserConstants.PIB_TAG;
    }

    protected final int getTokenPIBINDEX() {
        return SMIParserConstants.PIB_INDEX;
    }

    protected final int getTokenPIBREFERENCES() {
        return SMIParserConstants.PIB_REFERENCES;
    }

    protected final int getTokenUNIQENESS() {
        return SMIParserConstants.UNIQUENESS;
    }

    protected final int getTokenINSTALLERRORS() {
        return SMIParserConstants.INSTALL_ERRORS;
    }

    protected final int getTokenRANGE() {
        return SMIParserConstants.DOTDOT;
    }

    protected void checkAccess()
            throws SMIParseException {
        // Options bit 8 turns the whole check off.
        if ((options & 8) > 0) {
            return;
        }
        Iterator<MIBObject> en = rep.objects();
        while (en.hasNext()) {
            MIBObject o = en.next();
            if (o instanceof MIBObjectType ot) {
                // For each non-PIB table object, columns are scanned in order; once a column with
                // ACCESS[3] and one with ACCESS[2] have both been seen, 1202 is raised for the
                // column completing the pair and for each later one.
                if (ot.isTable() && !(o instanceof com.taldatec.mib.pib.PIBObjectType)) {
                    List<? extends MIBObjectType> v = rep.getColumnarObjectsOfTable(ot, false, true);
                    boolean noReadWrite = false;
                    String isReadWrite = null;
                    for (int i = 0; i < v.size(); i++) {
                        MIBObjectType c = v.get(i);
                        if (c.getAccess() == null) {
                            if (c instanceof PIBObjectType) {
                                continue;
                            }
                        }
                        if (c.getAccess().equals(SMI.ACCESS[3])) {
                            noReadWrite = true;
                        } else if (c.getAccess().equals(SMI.ACCESS[2])) {
                            isReadWrite = c.getName();
                        }
                        if (noReadWrite && (isReadWrite != null)) {
                            // Example: columns a with ACCESS[2], b with ACCESS[3], then c: 1202
                            // arises at b and again at c. With a token the error is located in the
                            // table's tokens by a keyword that depends on currentSMIVersion, else
                            // reported with the ACCESS[2] column's name.
                            if (c.userObject instanceof Token) {
                                throwLocalizedError(ot, Collections.emptyList(),
                                        1202,
                                        (currentSMIVersion == 1) ?
                                                59 : 58,
                                        1);
                            } else {
                                error(new SMIParseException(isReadWrite,
                                        1202));
                            }
                        }
                    }
                }
            } else if (o instanceof MIBNotifyType nt) {
                // Each notification variable that is not accessible gives 5101, located where the
                // variable was listed if objectLists has it, else at the notification.
                if (nt.hasVariables()) {
                    Collection<String> objectNames =
                            nt.getVariablesList();
                    for (String objectName : objectNames) {
                        MIBObject mo = rep.getObject(objectName);
                        if ((mo instanceof MIBObjectType) &&
                                SMI.isNotAccessible(((MIBObjectType) mo).getAccess())) {
                            // throw error
                            Token t = (Token) o.userObject;
                            StringToken objToken = objectLists.get(nt.getName() + " " + objectName);
                            if (objToken != null) {
                                t = objToken.token;
                            }
                            SemanticError err = new SemanticError(
                                    5101,
                                    t.beginLine, t.beginColumn, t.endPos,
                                    t, t.image, nt.getName(), new String[]{objectName});
                            error(new SMIParseException(err, 5101));
                        }
                    }
                }
            }
        }
    }

    protected void checkSequence(MIBObjectType ot) throws SMIParseException {
        // Only table objects with a valid OID are checked.
        if (!ot.isTable() || (ot.getOid() == null) || !ot.getOid().isValid()) {
            return;
        }
        List<String> sequence = ot.getTableEntriesList();
        List<MIBObjectType> v = new ArrayList<>();
        List<? extends MIBObjectType> cols =
                rep.getColumnarObjectsOfTable(ot, true, true);
        if (cols != null) {
            v.addAll(cols);
        }
        // With no columns in rep, the scope repository is asked for the table's columns in the
        // current module's context; none there gives 1800 naming the row and the first entry,
        // otherwise columns from a second rep query are added.
        if (cols == null) { // lookup columns in the parse context
            v = smiRep.scope.rep.getColumnarObjectsOfTable(currentModule, ot,
                    true, false);
            if (v == null) {
                Token t = (Token) ot.userObject;
                ArrayList<String> val = new ArrayList(sequence.subList(0, 1));
                val.addFirst(ot.getName());
                error(new SMIParseException(new SemanticError(
                        1800,
                        t.beginLine, t.beginColumn, t.endPos,
                        t, ot.getName(), t.image, new String[]{}),
                        1800,
                        val));
                return;
            }
            List<? extends MIBObjectType> av = rep.getColumnarObjectsOfTable(ot, false, true);
            if (av == null) {
                return;
            }
            v.addAll(av);
        }
        // Columns are sorted by their natural order, and the sequence must then list them at
        // strictly increasing positions.
        Collections.sort(v);
        List<String> vNames = new ArrayList<>(v.size());
        for (MIBObjectType mibObjectType : v) {
            vNames.add(mibObjectType.getName());
        }
        int max = -1;
        for (int i = 0; i < sequence.size(); i++) {
            // Example: sorted columns a, b, c and sequence a, c, b: a is at 0, c at 2, then b at
            // 1, which is not above 2, so 1800 for b. A name missing from the columns has position
            // -1 and always fails.
            int pos = vNames.indexOf(sequence.get(i));
            if (pos <= max) {
                ArrayList<String> val = new ArrayList<>(2);
                val.add(ot.getName());
                val.add(sequence.get(i));
                // The error is placed at the entry's token when nameSequences holds one for this
                // list, else at the row's token.
                List<?> tokens = nameSequences.get(sequence);
                if ((tokens != null) && (tokens.get(i) instanceof OrderedMapEntry<?, ?> entry) &&
                        (entry.getKey() instanceof StringToken key) && (key.token != null)) {
                    Token t = key.token;
                    throwLocalizedError(t,
                            val,
                            1800,
                            null);
                } else {
                    Token t = (Token) ot.userObject;
                    error(new SMIParseException(new SemanticError(
                            1800,
                            t.beginLine, t.beginColumn, t.endPos,
                            t, ot.getName(), t.image, new String[]{}),
                            1800,
                            val));
                }
            } else {
                max = pos;
            }
        }
    }

    protected void checkNoDescendant(MIBObject o)
            throws SMIParseException {
        ObjectID id = o.getOid();
        // could be a textual convention or a non registered object yet
        if (id == null) {
            return;
        }

        // no check for these object types
        if ((o.getType() == 0) ||
                (o.getType() == 10) ||
                (o.getType() == 5)) {
            return;
        }

        // For object types the descendants are checked relative to the table entry that rep
        // associates with the object.
        if (o instanceof MIBObjectType ot) {
            List<? extends MIBObject> v = rep.getDescendants(o);
            MIBObjectType table = rep.getTableEntry(ot);

            // entry must not have descendants
            if (table != null) {
                // Outside version 1, an object that is not itself the entry must have an OID equal
                // to the entry's trimmed OID, and the entry must end in sub-ID 1; otherwise 2010
                // on the entry unless its status is STATUS[3]. OID format errors are ignored.
                if (currentSMIVersion != 1) {
                    try {
                        if ((ot != table) &&
                                (!((ot.getOid()).equals(table.getOid().trim()))
                                        ||
                                        (table.getOid().getLastSubID() != 1))) {
                            MIBObject illegalObj = table;
                            if (!SMI.STATUS[3].equals(illegalObj.getStatus())) {
                                Token t = (Token) illegalObj.userObject;
                                String[] exp = new String[]{o.getName(), illegalObj.getPrintableOid()};
                                error(new SMIParseException(new SemanticError(
                                        2010,
                                        t.beginLine, t.beginColumn, t.endPos,
                                        t, illegalObj.getName(), t.image, exp),
                                        2010));
                            }
                        }
                    } catch (ObjectIDFormatException ex) {
                    }
                }
                // The entry's sequence order is checked here as part of the descendant check.
                checkSequence(table);
                if (table != ot) {
                    Iterator<? extends MIBObject> en = v.iterator();
                    while (en.hasNext()) {
                        MIBObject illegalObj = en.next();
                        // Descendants other than the entry that are not directly below its OID, by
                        // size or by trimmed OID, give 2010 unless their status is STATUS[3].
                        if (!table.equals(illegalObj) &&
                                ((illegalObj.getOid().size() !=
                                        (table.getOid().size() + 1)) ||
                                        !(illegalObj.getOid().trim().equals(
                                                table.getOid()))) &&
                                !SMI.STATUS[3].equals(
                                        illegalObj.getStatus())) {
                            Token t = (Token) illegalObj.userObject;
                            String[] exp = new String[]{o.getName(), illegalObj.getPrintableOid()};
                            error(new SMIParseException(new SemanticError(
                                    2010,
                                    t.beginLine, t.beginColumn, t.endPos,
                                    t, illegalObj.getName(), t.image, exp),
                                    2010)
                            );
                        }
                    }
                }
            }
            Iterator<? extends MIBObject> en = v.iterator();
            while (en.hasNext()) {
                // Any descendant that is neither an object type nor of type string ENTRY_TYPES[10]
                // gives 2010 unless its status is STATUS[3].
                MIBObject d = en.next();

                // object types are allowed because of INDEX
                // table entries because these may have implied indexes
                if (!(d instanceof MIBObjectType) &&
                        !SMI.ENTRY_TYPES[10].equals(d.getTypeString()) &&
                        !SMI.STATUS[3].equals(d.getStatus())) {
                    Token t = (Token) d.userObject;
                    String[] exp = new String[]{o.getName(), d.getPrintableOid()};
                    error(new SMIParseException(new SemanticError(
                            2010,
                            t.beginLine, t.beginColumn, t.endPos,
                            t, d.getName(), t.image, exp),
                            2010));
                }

            }
        } else {
            // For other objects, the object rep returns as next after this OID is checked: if
            // isRootOf holds for the two OIDs, 2010 is reported at its token or by name.
            MIBObject next = rep.getNextObject(id);
            if ((next != null) && (next.getOid() != null)) {
                if (id.isRootOf(next.getOid()) &&
                        !SMI.STATUS[3].equals(next.getStatus())) {
                    ArrayList<String> v = new ArrayList<>();
                    v.add(next.getName());
                    v.add(o.getName());
                    v.add(next.getPrintableOid());
                    if (next.userObject instanceof Token t) {
                        String[] exp = new String[]{o.getName(), next.getPrintableOid()};
                        error(new SMIParseException(new SemanticError(
                                2010,
                                t.beginLine, t.beginColumn, t.endPos,
                                t, next.getName(), t.image, exp),
                                2010));
                    } else {
                        error(new SMIParseException("Illegal object registration",
                                2010, v));
                    }
                }
            }
        }
    }

    protected void checkGroups(MIBObject o)
            throws SMIParseException {
        // The descendant check runs first for every object, before the group rules.
        checkNoDescendant(o);
        if (o instanceof MIBObjectType ot) {
            // Unless options bit 2 is set, a table object with a valid OID must have as many
            // children in rep as its entry list has names, else 1801.
            if (ot.isTable() &&
                    (ot.getOid() != null) &&
                    ot.getOid().isValid() &&
                    (options & 2) == 0) {
                // a row must have as many children as its entry sequence has entries
                if (rep.getChildren(ot).size() !=
                        ot.getTableEntriesList().size()) {
                    Token t = (Token) ot.userObject;
                    error(new SMIParseException(new SemanticError(
                            1801,
                            t.beginLine, t.beginColumn, t.endPos,
                            t, ot.getName(), t.image, new String[]{}),
                            1801));
                }
            }

            // Accessible plain objects, meaning non-table, non-sequence, non-PIB ones with a
            // non-zero access type, must be in an object group (type 6) unless options bit 1 is
            // set; if they are, and bit 4 is clear, their status is compared with each group.
            if (!ot.isTable() &&
                    !ot.isTableSequence() &&
                    !(o instanceof com.taldatec.mib.pib.PIBObjectType) &&
                    (SMI.accessType(ot.getAccess()) != 0)) {
                // all accessible objects must be part of an object group
                ArrayList<MIBGroup> v = isPartOfGroup(ot.getName(), 6);
                if (v.isEmpty() && ((options & 1) == 0)) {
                    if (ot.userObject instanceof Token t) {
                        error(new SMIParseException(new SemanticError(
                                5000,
                                t.beginLine, t.beginColumn, t.endPos,
                                t, ot.getName(), t.image, new String[]{}),
                                5000));
                    } else {
                        error(new SMIParseException(ot.getName(),
                                5000));
                    }
                } else if ((options & 4) == 0) {
                    Iterator<MIBGroup> en = v.iterator();
                    while (en.hasNext()) {
                        MIBGroup g = en.next();
                        checkStatus(ot, g);
                    }
                }
            } else if (!(o instanceof com.taldatec.mib.pib.PIBObjectType)) {
                // Tables, sequences and inaccessible objects must not be group members: the first
                // group listing one gives 5100, located where it was listed.
                ArrayList<MIBGroup> v = isPartOfGroup(ot.getName(), 6);
                if (!v.isEmpty()) {
                    MIBGroup g = v.getFirst();
                    Token t = (Token) g.userObject;
                    StringToken objToken = objectLists.get(g.getName() + " " + ot.getName());
                    if (objToken != null) {
                        t = objToken.token;
                    }
                    ArrayList<String> list = new ArrayList<>(3);
                    list.add(g.getName());
                    list.add(ot.getName());
                    error(new SMIParseException(new SemanticError(
                            5100,
                            t.beginLine, t.beginColumn, t.endPos,
                            t, g.getName(), t.image, new String[]{}),
                            5100,
                            list));
                }
            }
        } else if (o instanceof MIBNotifyType nt) {
            // Notifications must be in a notification group (type 7), with the same option bits
            // governing the missing-group and status errors.
            ArrayList<MIBGroup> v = isPartOfGroup(nt.getName(), 7);
            if (v.isEmpty() && ((options & 1) == 0)) {
                if (nt.userObject instanceof Token t) {
                    error(new SMIParseException(new SemanticError(
                            5000,
                            t.beginLine, t.beginColumn, t.endPos,
                            t, nt.getName(), t.image, new String[]{}),
                            5000));
                } else {
                    error(new SMIParseException(nt.getName(),
                            5000));
                }
            } else if ((options & 4) == 0) {
                Iterator<MIBGroup> en = v.iterator();
                while (en.hasNext()) {
                    MIBGroup g = en.next();
                    checkStatus(nt, g);
                }
            }
        }
    }

    protected void checkStatus(MIBObject o, MIBGroup g)
            throws SMIParseException {
        // 1201 when SMI.statusType gives the object a lower value than its group, located one
        // token past kind 62.
        if (SMI.statusType(o.getStatus()) <
                SMI.statusType(g.getStatus())) {
            if (o.userObject instanceof Token) {
                throwLocalizedError(o, Arrays.asList(new String[]{o.getName(), g.getName()}),
                        1201,
                        62, 1);
            } else {
                error(new SMIParseException(o.getName() + ":" + g.getName(),
                        1201));
            }
        }
    }

    private ArrayList<MIBGroup> isPartOfGroup(String name, int type) {
        // Returns every group of the given type that contains the name; the list is empty when
        // none does.
        ArrayList<MIBGroup> v = new ArrayList<>();
        Enumeration<MIBGroup> en = groups.elements();
        while (en.hasMoreElements()) {
            MIBGroup g = en.nextElement();
            if ((g.getType() == type) && g.contains(name)) {
                v.add(g);
            }
        }
        return v;
    }

    protected void checkUnresolvedNames()
            throws SMIParseException {
        HashSet undefined = new HashSet();
        Iterator en = smiRep.getUnresolvedNames();
        while (en.hasNext()) {
            List references = (List) en.next();
            for (Object reference : references) {
                OrderedMapEntry p = (OrderedMapEntry) reference;
                StringToken[] st = (StringToken[]) p.getKey();
                StringToken uname = null;
                // The unresolved name is the first path element with a non-digit character, e.g.
                // 1, 3, fooBar, 2 gives fooBar; all-digit paths report nothing.
                for (int i = 0; (uname == null) && (i < st.length); i++) {
                    // get first unresolved name
                    String s = st[i].string;
                    for (int j = 0; j < s.length(); j++) {
                        if (!Character.isDigit(s.charAt(j))) {
                            uname = st[i];
                            break;
                        }
                    }
                }
                if ((uname != null) && !uname.string.isEmpty() && !undefined.contains(uname)) {
                    // A missing token is borrowed from the reference's value when that is a
                    // StringToken.
                    if ((uname.token == null) && (p.getValue() instanceof StringToken)) {
                        uname.token = ((StringToken) p.getValue()).token;
                    }
                    undefined.add(uname); // report each name only once
                    Token t = uname.token;
                    // With a token the error is 1502 at it, else 1501 by name.
                    if (t != null) {
                        throwLocalizedError(t,
                                1502);
                    } else {
                        error(new SMIParseException(uname.string,
                                1501));
                    }
                }
            }
        }
    }

    public void setOptions(int options) {
        this.options = options;
    }

    /**
     * visit recognises the limit exception by identity with this list, so the list set here is the
     * one that must be in use while parsing.
     */
    public void setErrors(List errors) {
        this.errors = errors;
    }

    /**
     * Limit on distinct errors; error() throws when the list reaches it.
     */
    public void setMaxErrors(int maxErrors) {
        this.maxErrors = maxErrors;
    }

    public int getOptions() {
        return options;
    }

    public List getErrors() {
        return errors;
    }

    public int getMaxErrors() {
        return maxErrors;
    }

    protected Hashtable buildImportHash(MIBModule m) {
        List<MIBImport> v = m.getImportsList();
        if (v == null) {
            return new Hashtable(1);
        }
        // Each imported name maps to its source; a name imported twice keeps the later clause's
        // source.
        Hashtable h = new Hashtable(v.size() * 5 + 1);
        for (MIBImport imp : v) {
            List<String> iv = imp.getImportsList();
            if (iv == null) {
                continue;
            }
            for (String s : iv) {
                h.put(s, imp.getSource());
            }
        }
        return h;
    }

    /**
     * Checks that the SMI keywords and syntaxes used by the object are
     * imported from the expected modules.
     */
    public void checkImports(MIBModule m, MIBObject o, Hashtable imports)
            throws SMIParseException {
        // Objects of other modules are ignored.
        if (!o.getModuleID().equals(m.getModuleID())) {
            return;
        }
        int v = m.getSMIVersion();
        String ots = o.getTypeString();

        // ENTRY_TYPES[5] objects without an object ID, and textual conventions without status or
        // with status type 0, are exempt.
        if ((SMI.ENTRY_TYPES[5].equals(ots)) &&
                ((o.getObjectID() == null) || o.getObjectID().isEmpty())) {
            return;
        }

        if ((SMI.ENTRY_TYPES[4].equals(ots)) &&
                (!((MIBTextualConvention) o).hasStatus() ||
                        (SMI.statusType(((MIBTextualConvention) o).getStatus()) ==
                                0))) {
            return;
        }

        // The object's type string is looked up as a keyword; a non-negative result selects the
        // module expected to define it: smiMIBs[v - 1] for v above 0, pibMIBs[v + 1] otherwise,
        // e.g. v 2 uses smiMIBs[1] and v -1 uses pibMIBs[0].
        int keywordType = SMI.getKeyWordType(v, ots);

        String source = (String) imports.get(ots);
        if (keywordType >= 0) {
            String expectedSource = (v > 0) ?
                    SMI.smiMIBs[v - 1][keywordType] :
                    SMI.pibMIBs[v + 1][keywordType];
            // No import is needed when the current module is that defining module; otherwise the
            // keyword must be imported (1111) and from that module (1110).
            if (!expectedSource.equals(m.getModuleName())) {
                // imported?
                checkImport(source, ots, o, true);
                // correct import?
                checkImport(source, expectedSource, ots, o, true);
            }
        }

        String s = null;
        if (o instanceof MIBObjectType ot) {
            if (ot.getSyntax() == null) {
                return;
            }
            s = ot.getSyntax().getSyntax();
        } else if (o instanceof MIBTextualConvention ot) {
            if (ot.getSyntax() == null) {
                return;
            }
            s = ot.getSyntax().getSyntax();
        } else {
            return;
        }
        // The syntax name gets the same two checks, located after SYNTAX instead of at the
        // object's first token.
        int t = SMI.getKeyWordType(v, s);
        if (t >= 0) {
            source = (String) imports.get(s);
            // is defined within this module? (= not imported)
            String expectedSource = (v > 0) ?
                    SMI.smiMIBs[v - 1][t] :
                    SMI.pibMIBs[v + 1][t];
            if (expectedSource.equals(m.getModuleName())) {
                return;
            }
            // imported?
            checkImport(source, s, o, false);
            // correct module?
            checkImport(source, expectedSource, s, o, false);
        }
    }

    protected void checkImport(String source, String o, MIBObject mo,
                               boolean checkForSmiObject)
            throws SMIParseException {
        // Only a missing import is reported here, as 1111.
        if (source == null) {
            ArrayList<String> v = new ArrayList<>(1);
            v.add(o);
            StringToken token = smiRep.getUnresolvedSyntax(o);
            if ((token == null) && (mo != null) && (mo.userObject instanceof Token)) {
                // Located from the object's token: for keyword checks the search matches the first
                // token's own kind at once, then moves 2 tokens for textual conventions or 1
                // otherwise; for syntax checks it lands one past SYNTAX. A recorded
                // unresolved-syntax token takes precedence over this.
                throwLocalizedError(mo,
                        v,
                        1111,
                        checkForSmiObject ? ((Token) mo.userObject).kind : getTokenSYNTAX(),
                        checkForSmiObject && (mo instanceof MIBTextualConvention) ? 2 : 1,
                        0);
            } else if (token != null) {
                throwLocalizedError(token.token,
                        1111);
            } else if (mo != null) {
                error(new SMIParseException(mo.getName(),
                        1111,
                        v));
            }
        }
    }

    protected void checkImport(String source, String expectedSource,
                               String o, MIBObject ot, boolean checkForSmiObject)
            throws SMIParseException {
        // A present source that differs from the expected module gives 1110 with the name, the
        // actual source and the expected source; a null source is left to the other checkImport.
        if (!expectedSource.equals(source) && (source != null)) {
            ArrayList<String> v = new ArrayList<>(3);
            v.add(o);
            v.add(source);
            v.add(expectedSource);
            throwLocalizedError(ot,
                    v,
                    1110,
                    checkForSmiObject && (ot.userObject instanceof Token) ?
                            ((Token) ot.userObject).kind : getTokenSYNTAX(),
                    checkForSmiObject && (ot instanceof MIBTextualConvention) ?
                            2 : 1,
                    0);
        }
    }

    @Override
    public void error(SMIParseException parseException)
            throws SMIParseException {
        // only throw exception if it contains new information
        boolean added = SMIParseException.addUniqueException(errors, parseException);
        // Duplicates never throw. A new exception that brings the list to maxErrors makes the
        // first collected one, carrying the whole list, be thrown; below the limit this returns,
        // so every throwLocalizedError caller continues. Example: with maxErrors 5 the fifth
        // distinct error throws errors.get(0).
        if (added && (errors.size() >= maxErrors)) {
            SMIParseException pex = (SMIParseException) errors.get(0);
            pex.setErrorList(errors);
            throw pex;
        }
    }
}
