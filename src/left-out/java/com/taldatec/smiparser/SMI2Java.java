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

public class SMI2Java implements SMIParseExceptionHandler, SMIParserVisitor {

    public static final String PIB_TAG_REFERENCE_ID = "TagReferenceId";
    public static final String PIB_REFERENCE_ID = "ReferenceId";
    public static final String PIB_TAG_ID = "TagId";
// === instance fields ===
    protected MIBRepository rep = null;
    protected SMIRepository smiRep;
    protected MIBModule currentModule = null;
    protected boolean currentModuleImportListFound = false;
    protected ModuleInfo currentModuleInfo = null;
    protected MIBObject currentObject = null;
    protected MIBObjectType currentObjectType = null;
    protected MIBSyntax currentSyntax = null;
    //this hash contains all MIBObjects which are table entries, where -
    //the key of the Hashtable is the syntax of the table entry 
    //the values of the hashtable are the MIBObjectType objects
    //which are the table in case.
    //This hashtable is used in readSeqEntries()
    protected Map tableEntryToObject = null;
    //this Hashtable is used to store syntaxes together with their objects
    //names. is set on readObjectType and checked in checkSyntax. syntaxes
    //are compared using equals().
    protected Map nameToSyntax = null;
    //stores the entries of the sequences read so far, keyed by the list of
    //the entry names
    protected Map<List<String>, List<OrderedMapEntry<StringToken, StringToken>>> nameSequences;
    //maps "<object name> <item name>" to the token of the item within the
    //OBJECTS or VARIABLES clause of that object. Used to localize errors.
    protected Map<String, StringToken> objectLists;
    protected Map<String, PIBObjectType> pibInstanceIds;
    //groups read so far
    protected Vector<MIBGroup> groups = null;
    //conversion options
    protected int options = 4;
    // holds the smi version value. Is set within readModule and readModuleIdentity
    protected int currentSMIVersion = 1;
    //current compiled file name
    protected String currentFile = "";
    //counts how many modules have been parsed in the current session
    //used for module ids
    protected int moduleCount = 0;
    protected int maxErrors = 0;
    //list to store all SemanticErrors which were found during processing. This
    //list can be passed to this class an will be filled up from this class
    protected List errors = new LinkedList<>();
    //holds name of modules which could not be imported to avoid that these modules
    // will be located multiple times.
    protected ArrayList failedImports = new ArrayList<>();
    //determines whether the fileName of the module should be stored in the module.
    //it might by rather confusing for build repositories in case the compiled
    //file name differs from the actual module name.
    //default is not to store the file name.
    //it can be set by using the system property
    //-Dcom.taldatec.smi.storeMIBFileName=true
    protected boolean storeFileName = Boolean.getBoolean("com.taldatec.smi.storeMIBFileName");
    //the first element of each mapping denotes the keyword index, the second
    //one the keyword string
    protected static final Object[][] IMPORT_MAPPINGS = {
        {12, SMI.SMI_SYNTAX[12]},};

    /** 
     * constructor which creates a new empty MIBRepository and initializes the reader 
     * with a valid options setting.
     *
     * @param smiRep SMIRepository used for scoping module imports
     * @param options optional flags defined in SMIParser
     * @see SMIParser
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
     * Returns the object currently processed
     *  
     * @return currentObject MIBObject 
     */
    public MIBObject getCurrentObject() {
        return currentObject;
    }

    /**
     * Preloads a parsed module into the checker state so that later visits can check against its
     * objects. Excluded names are neither registered in scope nor re-added to the local
     * repository.
     */
    public void setParseContext(MIBModule module, Set excludedObjectNames) {
        MIBObject obj;

        // we traverse through the objects in order to register them to the smi repository
        for (Iterator it = module.objects(); it.hasNext();) {
            obj = (MIBObject) it.next();
            if (excludedObjectNames.contains(obj.getName())) {
                continue;
            }
            // A clone goes into the scope so that changes made during checking do not reach the
            // caller's module instance.
            smiRep.scope.addObject(obj.getClone());
            try {
                // the object might already be registered, so this registration may fail. Just skip it...
                smiRep.scope.addKnownObject(obj);
            } catch (SMIParseException ex) {
                // skip this exception
            }

            switch (obj) {
                case MIBObjectType mIBObjectType -> {
                    // register all tables that have been declared in the module
                    if (mIBObjectType.isTable()) {
                        List vec2 = new Vector();
                        for (Iterator it2 = mIBObjectType.getTableEntriesList().iterator(); it2.hasNext();) {
                            vec2.add(new StringToken((String) it2.next(), null));
                        }
                        // The sequence tokens carry no source token, so errors found later for
                        // preloaded sequences cannot be localized.
                        nameSequences.put(mIBObjectType.getTableEntriesList(), vec2);
                    }
                    MIBSyntax syntax = mIBObjectType.getSyntax();
                    // Only named (upper-case) type-3 syntaxes are row sequence types, and the map
                    // lets readSeqEntries find the table that uses each one.
                    if (syntax != null && Character.isUpperCase(syntax.getSyntax().charAt(0)) && syntax.getType() == 3) {
                        tableEntryToObject.put(syntax.getSyntax(), mIBObjectType);
                    }
                }
                case MIBGroup mIBGroup ->
                    groups.add((MIBGroup) obj);
                case MIBCompliance mIBCompliance -> {
                    // register all modules that are going to be imported (in case that they have not been loaded before, this might lead to a recursive module load chain
                    List modules = mIBCompliance.getModules();
                    if (modules != null) {
                        for (Iterator it2 = modules.iterator(); it2.hasNext();) {
                            Object o = it2.next();
                            if (o instanceof MIBComplianceModule) {
                                MIBComplianceModule m = (MIBComplianceModule) o;
                                String s = m.getModuleName();
                                if (s == null || s.trim().isEmpty()) {
                                    continue;
                                }
                                if (!smiRep.isModuleAlreadyImported(s)) {
                                    smiRep.importModule(s, rep, true);
                                }
                            }
                        }
                    }
                }
                case MIBAgentCaps mIBAgentCaps -> {
                    for (Iterator it2 = mIBAgentCaps.getModules().iterator(); it2.hasNext();) {
                        MIBSupportedModule m = (MIBSupportedModule) it2.next();

                        if (!smiRep.isModuleAlreadyImported(m.getSupports())) {
                            smiRep.importModule(m.getSupports(), rep, true);
                        }
                    }
                }
                default -> {
                }
            }
        }

        // Imports are loaded before this module's objects are added locally, so imported names
        // resolve when checks run.
        for (MIBImport imp : module.getImportsList()) {
            if (!smiRep.isModuleAlreadyImported(imp.getSource())) {
                // load the modules that are being imported
                smiRep.importModule(imp.getSource(), rep, false);
            }

            // register the imported objects that might be referred by this module
            String[] imports = imp.getImports();
            for (String name : imports) {
                // Keywords are not objects and are never registered as known objects.
                if (SMI.isKeyWord(name)) {
                    continue;
                }
                MIBObject object = smiRep.scope.rep.getObject(imp.getSource(), name);
                if (object != null) {
                    try {
                        smiRep.addKnownObject(object);
                    } catch (SMIParseException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // A clone of the module becomes current, so later setters do not change the argument.
        currentModule = (MIBModule) module.getClone();
        currentModuleInfo = new ModuleInfo(module.getModuleName(), module.getImportSources());

        for (Iterator it = module.objects(); it.hasNext();) {
            obj = (MIBObject) it.next();
            if (excludedObjectNames.contains(obj.getName())) {
                continue;
            }
            rep.addObject(obj.getClone());
        }
    }

    /**
     * Returns the reference to an MIBRepository containing all parsed objects
     * of the processed MIB file(s)
     * @return mibRepository reference
     */
    public final MIBRepository getRepository() {
        return rep;
    }

    /**
     * to make the code more readable
     * @return int
     */
    protected final int getTokenSUPPORTS() {
        return 97;
    }

    /**
     * to make the code more readable
     * @return int
     */
    protected final int getTokenDEFVAL() {
        return 55;
    }

    protected final int getTokenSYNTAX() {
        return 63;
    }

    protected final int getTokenWRITESYNTAX() {
        return 89;
    }

    /**
     * Reports error 4000 when the syntax does not restrict its base type, pointing one token past
     * the given token kind.
     */
    protected void checkRestrictedSyntax(Token t, String oname, MIBSyntax syntax,
            int syntaxTokenType) throws SMIParseException {
        if (!syntax.isRestrictiveSyntax(smiRep.scope.rep)) {
            Vector args = new Vector(Arrays.asList(new String[]{oname}));
            throwLocalizedError(t, args, 4000,
                    syntaxTokenType, 1);
        }
    }

    protected void checkDisplayHint(MIBTextualConvention tc)
            throws SMIParseException {
        if (tc == null) {
            return;
        }
        if (!tc.hasDisplayHint()) {
            return;
        }
        MIBSyntax syntax = tc.getSyntax();
        if (syntax == null) {
            return;
        }
        // Display hints are rejected for enumerated syntaxes and for the listed base types.
        if (syntax.hasEnums()
                || SMI.SMI_SYNTAX[2].equals(syntax.getSyntax())
                || SMI.SMI_SYNTAX[12].equals(syntax.getSyntax())
                || SMI.SMI_SYNTAX[3].equals(syntax.getSyntax())
                || SMI.SMI_SYNTAX[5].equals(syntax.getSyntax())
                || SMI.SMI_SYNTAX[6].equals(syntax.getSyntax())
                || SMI.SMI_SYNTAX[9].equals(syntax.getSyntax())) {
            // do not allow display hint for types with enums or for these base types
            throwLocalizedError(tc, new Vector(Arrays.asList(new String[]{tc.getName()})),
                    4100, 80, 1);
            return;
        }
        // the hint format must fit the base syntax
        if (Pattern.matches(SMIParser.DISPLAYHINT_FORMATS[1],
                tc.getDisplayHint())) {
            // this hint format is not allowed for SMI_SYNTAX[1]
            if (SMI.SMI_SYNTAX[1].equals(syntax.getSyntax())) {
                throwLocalizedError(tc, new Vector(Arrays.asList(new String[]{tc.getName(),
                    tc.getDisplayHint()})),
                        4101, 80, 1);
                return;
            }
        } else if (!SMI.SMI_SYNTAX[1].equals(syntax.getSyntax())) {
            // any other hint format is only allowed for SMI_SYNTAX[1]
            throwLocalizedError(tc, new Vector(Arrays.asList(new String[]{tc.getName(),
                tc.getDisplayHint()})),
                    4101, 80, 1);
            return;
        }
    }

    /**
     * ensure that a symbol has a fixed type. since the repository keeps
     * only one MIBObject per name, but we possibly need to check all
     * definitions of a symbol name for syntax we have to check this manually
     * first check the hash for a previously registered syntax, then register
     * current syntax and if there was a previous one compare both
     *
     * @param oname StringToken object holding the object name
     * @param syntax StringToken holding the syntax string value
     */
    protected void checkSyntax(StringToken oname, StringToken syntax)
            throws SMIParseException {

        // Every call with a non-null syntax records it, so the first definition of a name becomes
        // the reference that later ones are compared with.
        if (syntax == null) {
            return;
        }

        //check wether there is a former syntax for this object
        StringToken oldSyntax = (StringToken) nameToSyntax.get(oname);

        if ((oldSyntax != null) && (!syntax.equals(oldSyntax))) {
            // Option bit 2 suppresses mismatch errors, but the newest syntax is still stored.
            if ((options & 2) == 0) {
                MIBObject oldObj = rep.getObject(oname.string);

                // The error is placed at the earlier definition when its token is known, otherwise
                // at the current one.
                if ((oldObj != null) && (oldObj.userObject instanceof Token)) {
                    Token toke = (Token) oldObj.userObject;
                    SemanticError serr = new SemanticError(
                            1200, toke.beginLine, toke.beginColumn, toke.endPos,
                            toke, toke.image, //default output
                            oname.string, new String[]{});
                    error(new SMIParseException(serr,
                            1200));
                } else {
                    Token token = oname.token;
                    throwLocalizedError(token, 1200);
                }
            }
        }
        nameToSyntax.put(oname, syntax);
    }

    // Visitor method for <I>ASTModule</I> node.
    protected ModuleInfo readModule(SMIMib current)
            throws SMIParseException {
        currentSMIVersion = current.version;
        ImportModuleListener moduleImporter = this.smiRep.getModuleImporter();
        // The importer may supply a module ID; when it returns null, the running module count is
        // used instead.
        Integer metaModuleID = moduleImporter.createModuleID(current.getName());
        if (metaModuleID == null) {
            metaModuleID = moduleCount;
        }
        if (current instanceof PIBMib) {
            this.currentModule = new PIBModule(current.getName(), metaModuleID);
        } else {
            this.currentModule = new MIBModule(current.getName(), metaModuleID);

        }
        this.currentObject = null;
        this.currentModule.setLastChange(new Date(System.currentTimeMillis()));
        if (this.storeFileName) {
            try {
                File file = new File(currentFile);
                this.currentModule.setFileName(file.getName());
            } catch (Exception ex) {
            }
        }
        this.currentModule.setName(current.getName());
        if (current.getToken() != null) {
            // The start offset is the token's end position minus the length of its text.
            this.currentModule.setStartPosition(current.getToken().endPos - current.getToken().image.length());
        }
        this.currentModule.setOid(new ObjectID());
        this.currentModule.setSMIVersion(currentSMIVersion);
        this.currentModule.setCopyrightComment(current.asn1Comment);
        this.currentModule.setCopyrightCommentEnd(current.asn1EndComment);

        // The module is added before its imports are read, since readImports adds imports to
        // currentModule and qualifies names against it.
        rep.addObject(currentModule);

        for (MIBImport mibimport : current.getImports()) {
            readImports(mibimport);
        }

        return new ModuleInfo(currentModule.getModuleName(),
                current.getImportSources().toArray(new String[0]));
    } // readModule(...)

    // Visitor method for <I>ASTModuleIdentity</I> node.
    protected void readModuleIdentity(SMIModule o)
            throws SMIParseException {
        // A MODULE-IDENTITY marks SMIv2 regardless of the version reported by the parser, which
        // later SMIv1-only skips rely on.
        currentSMIVersion = 2;
        currentModule.setRevisionsVector(null);
        currentModule.setOrganization(o.getOrganization());
        currentModule.setContactInfo(o.getContactInfo());
        currentModule.setLastUpdated(o.getLastUpdated());

// just set it to version 2, because the module identity is no residence
// for the really used version in the following objects.
        currentModule.setSMIVersion(2);

// set module released flag to true
        currentModule.setReleased(1);

        currentObject = currentModule;
    } // readModuleIdentity(...)

    protected void readPibModuleIdentity(com.taldatec.smiparser.pib.PIBModule o)
            throws SMIParseException {
        // -1 marks PIB modules; checkImports maps it to pibMIBs[0].
        currentSMIVersion = -1;

        if (currentModule instanceof PIBModule) {
            ((PIBModule) currentModule).setCategories(o.getCategories());
        }
        currentModule.setRevisionsVector(null);
        currentModule.setOrganization(o.getOrganization());
        currentModule.setContactInfo(o.getContactInfo());
        currentModule.setLastUpdated(o.getLastUpdated());

        // set it to the PIB version (-1)
        currentModule.setSMIVersion(-1);

        // set module released flag to true
        currentModule.setReleased(1);

        currentObject = currentModule;
    } // readModuleIdentity

    // Visitor method for <I>ASTObject</I> node.
    protected void readObject(SMIObject currentSMIObject)
            throws SMIParseException {

        // create the object id from the printable oid of the object
        ObjectID oid = new ObjectID(currentSMIObject.getPrintableOid(smiRep));
        // if the oid is not valid, there might be a symbolic sub-identifier that could not be resolved so far.
        // If it begins with an upper case character, it is looked up as module base.
        if (!oid.isValid()) {
            // An unresolved first symbol beginning with an upper case letter is taken as a module
            // name plus object name and resolved in that module.
            StringToken t = currentSMIObject.getFirstUnresolvedSubId(smiRep);

            if (t != null && !t.string.isEmpty()) {
                if (Character.isUpperCase(t.string.charAt(0))) {
                    String parentOid = oid.getSubID(0);
                    String parentName = oid.getSubID(1);
                    ObjectID base = smiRep.getObjectID(parentOid, parentName);
                    if (base != null) {
                        // The sub-identifiers after the module-qualified name follow its OID.
                        StringBuilder full = new StringBuilder(base.toString());
                        for (int i = 2; oid.getSubID(i) != null; i++) {
                            full.append('.').append(oid.getSubID(i));
                        }
                        base = new ObjectID(full.toString());
                    }
                    oid = base;
                    if (oid == null) {
                        if (t.token != null) {
                            throwLocalizedError(t.token, 1502);
                        } else {
                            if (currentSMIObject.getToken() != null) {
                                Token toke = currentSMIObject.getToken();
                                SemanticError serr = new SemanticError(
                                        1502, toke.beginLine, toke.beginColumn, toke.endPos,
                                        toke, t.string, //symbol
                                        toke.image, //default output
                                        new String[]{});
                                error(new SMIParseException(serr,
                                        1502));
                            } else {
                                error(new SMIParseException(t.string,
                                        1502));
                            }
                        }
                    }
                } else {
                    if (t.token != null) {
                        throwLocalizedError(t.token, 1502);
                    } else {
                        if (currentSMIObject.getToken() != null) {
                            Token toke = currentSMIObject.getToken();
                            SemanticError serr = new SemanticError(
                                    1502, toke.beginLine, toke.beginColumn, toke.endPos,
                                    toke, t.string, //symbol
                                    toke.image, //default output
                                    new String[]{});
                            error(new SMIParseException(serr,
                                    1502));
                        } else {
                            error(new SMIParseException(t.string,
                                    1502));
                        }
                    }
                }
            }
        }

        //if there is no oid resolved at all, then nothing usefull can
        //actually be done with this MIBObject, except if this is a 
        //TEXTUAL-CONVENTION (in this case the oid is optional and
        //might be left out).
        if ((currentSMIObject.getType() != 4)
                && (oid == null || !oid.isValid())) {
            currentObject = null; //otherwise, nothing to become done here
            return;
        }

        // create an MIBObject of the correct subtype depending on the SMI
        // object type
        switch (currentSMIObject.getType()) {
            case 1:
                if (currentModule instanceof PIBModule) {
                    this.currentObject = new PIBObjectType(
                            oid,
                            currentSMIObject.getName(), currentModule.getModuleID());
                } else {
                    this.currentObject = new MIBObjectType(
                            oid,
                            currentSMIObject.getName(), currentModule.getModuleID());
                }
                this.currentObject.setStatus(currentSMIObject.getStatus());
                rep.addObject(currentObject);
                smiRep.addKnownObject(currentObject);
                break;
            case 2:
            case 3:
                currentObject = new MIBNotifyType(
                        oid,
                        currentSMIObject.getName(), currentModule.getModuleID(),
                        currentSMIObject.getType());
                currentObject.setStatus(currentSMIObject.getStatus());
                rep.addObject(currentObject);
                smiRep.addKnownObject(currentObject);
                break;
            case 4:
                currentObject = new MIBTextualConvention(
                        currentSMIObject.getName(), currentModule.getModuleID());
                currentObject.setStatus(currentSMIObject.getStatus());
                rep.addObject(currentObject);
                smiRep.addKnownObject(currentObject);
                break;
            case 5:
                // Type 5 renames the module object to the identity's name and OID, so
                // currentObject stays as set by readModuleIdentity, or null.
                rep.renameObject(currentModule,
                        oid,
                        currentSMIObject.getName());
                // copy smi object open status into module open status
                this.currentModule.setStatus(currentSMIObject.getStatus());
                currentModule.setComment(currentSMIObject.asn1Comment);
                currentModule.setInlineComment(currentSMIObject.inlineAsn1Comment);
                break;
            case 6:
            case 7:
                currentObject = new MIBGroup(oid,
                        currentSMIObject.getName(), currentModule.getModuleID(),
                        currentSMIObject.getType());
                currentObject.setStatus(currentSMIObject.getStatus());
                rep.addObject(currentObject);
                groups.addElement((MIBGroup) currentObject);
                smiRep.addKnownObject(currentObject);
                break;
            case 8:
                currentObject = new MIBCompliance(oid,
                        currentSMIObject.getName(), currentModule.getModuleID());
                currentObject.setStatus(currentSMIObject.getStatus());
                rep.addObject(currentObject);
                smiRep.addKnownObject(currentObject);
                break;
            case 9:
                currentObject = new MIBAgentCaps(oid,
                        currentSMIObject.getName(), currentModule.getModuleID());
                currentObject.setStatus(currentSMIObject.getStatus());
                rep.addObject(currentObject);
                smiRep.addKnownObject(currentObject);
                break;
            default:
                currentObject = new MIBObject(oid,
                        currentSMIObject.getName(), currentModule.getModuleID());
                currentObject.setStatus(currentSMIObject.getStatus());
                rep.addObject(currentObject);
                smiRep.addKnownObject(currentObject);
                break;
        }
        if (currentObject != null) {
            currentObject.setModuleID(currentModule.getModuleID());
            currentObject.setSequenceID(currentSMIObject.sequenceID);
            if (!currentObject.hasComment()) {
                currentObject.setComment(currentSMIObject.asn1Comment);
            }
            if (!currentObject.hasInlineComment()) {
                currentObject.setInlineComment(currentSMIObject.inlineAsn1Comment);
            }
            currentObject.setReleased(1);

            //store the token of this object into the object, to report syntax
            //exceptions with a nice localized string after having completely
            //parsed the module
            currentObject.userObject = currentSMIObject.getToken();
            smiRep.addObject(currentObject);
        } else {
            // Even without a current object, the name is registered in scope so that later
            // references to it resolve.
            smiRep.addObject(new MIBObject(new ObjectID(currentSMIObject.getPrintableOid(smiRep)),
                    currentSMIObject.getName()));
        }
    } // readObject(...)

    protected final StringToken getStringToken(MIBSyntax syn) {
        if (syn == null) {
            return null;
        }
        // Returns the syntax's own source token when present; otherwise a position-less token is
        // built from the syntax name.
        if (syn.userObject != null) {
            return (StringToken) (syn.userObject);
        }
        return new StringToken(syn.getSyntax(), null);
    }

    protected void readPibObjectType(com.taldatec.smiparser.pib.PIBObjectType o) throws SMIParseException {
        // only PIB object types are handled here
        if (!(this.currentObject instanceof PIBObjectType)) {
            // there is a problem, just return without executing stuff below
            return;
        }
        // The common object-type fields are read first, and the PIB checks then rely on the syntax
        // set there.
        readObjectType(o);
        PIBObjectType mibot = (PIBObjectType) this.currentObject;
        mibot.setInstallErrors(o.getInstallErrors());
        mibot.setUniqueObjects(convertStringToken(o.getUniqueObjects()));
        mibot.setPibReferences(convertStringToken(o.getPibReferences()));
        mibot.setTag(convertStringToken(o.getTag()));
        this.checkPibObjectType(mibot, o);
    }

    // Visitor method for <I>ASTObjectType</I> node.
    protected void readObjectType(SMIObjectType o) throws SMIParseException {

        // only object types are handled here
        if (!(this.currentObject instanceof MIBObjectType)) {
            // there is a problem, just return without executing stuff below
            return;
        }

        MIBObjectType mibot = (MIBObjectType) this.currentObject;

        mibot.setAccess(o.getAccess());

        mibot.setUnits(o.getUnits());

        mibot.setSyntax(o.syntax);
        MIBSyntax syntax = o.syntax;
        currentSyntax = syntax;
        // Objects without a SYNTAX clause skip all syntax checks.
        if (syntax == null) {
            return;
        }

        // check if there was a former syntax for this object (both must be
        // identical)
        checkSyntax(new StringToken(mibot.getName(), (Token) mibot.userObject),
                (StringToken) syntax.userObject);

        if (syntax.getType() == 3
                || syntax.getType() == 2) {
            smiRep.checkUnresolvedSyntax(getStringToken(syntax));
        }
        // check whether the object is a table entry
        // if this object has an upper case syntax, it should be an unresolved
        // entry. memorize it to be able to add the entries as descendants to
        // this object after the read entries has been done.
        if (Character.isUpperCase(syntax.getSyntax().charAt(0))
                && syntax.getType() == 3) {
            tableEntryToObject.put(syntax.getSyntax(), mibot);
            Vector sequence = smiRep.getSequence(syntax.getSyntax());

            // When the sequence was already read, it is registered as a textual convention right
            // away and copied into the table's entries.
            if (sequence != null && sequence.size() > 0) {
                MIBTextualConvention mibtc = new MIBTextualConvention(syntax.getSyntax());
                mibtc.userObject = getStringToken(syntax).token;

                //register the sequence type as textual convention
                smiRep.addKnownObject(mibtc);

                Vector vec2 = new Vector(sequence.size() + 1);

                for (Enumeration it2 = sequence.elements(); it2.hasMoreElements();) {
                    vec2.addElement(((StringToken) it2.nextElement()).string);
                }
                mibot.setTableEntriesVector(vec2);
            }
        }
    }

    protected void checkPibObjectType(PIBObjectType ot, com.taldatec.smiparser.pib.PIBObjectType o) throws SMIParseException {
        //test whether a valid tag is assigned as PibReference
        if (ot.getTag() != null) {
            if (ot.getSyntax() != null) {
                if (!PIB_TAG_REFERENCE_ID.equals(ot.getSyntax().getSyntax())) {
                    // no error is generated if there is no syntax defined for this object type
                    throwLocalizedError(
                            o.getTag().token,
                            null,
                            6001,
                            this.getTokenPIBTAG(),
                            0);
                }
            }
        }
        //test whether a valid pib reference is assigned 
        if (ot.getPibReferences() != null) {
            if (ot.getSyntax() != null) {

                // A PIB-REFERENCES clause is only allowed with syntax ReferenceId.
                if (!PIB_REFERENCE_ID.equals(ot.getSyntax().getSyntax())) {
                    throwLocalizedError(
                            o.getPibReferences().token,
                            null,
                            6002,
                            this.getTokenPIBREFERENCES(),
                            0);
                }

            }
        }

//      the syntax TagReferenceId requires a PIB-TAG clause
        if (ot.getSyntax() != null) {
            if (PIB_TAG_REFERENCE_ID.equals(ot.getSyntax().getSyntax())) {
                if (ot.getTag() == null) {
                    throwLocalizedError(
                            ot,
                            null,
                            6003,
                            this.getTokenPIBREFERENCES(),
                            0);

                }
            }
        }

//      the syntax ReferenceId requires a PIB-REFERENCES clause
        if (ot.getSyntax() != null) {
            if (PIB_REFERENCE_ID.equals(ot.getSyntax().getSyntax())) {
                if (ot.getPibReferences() == null) {
                    throwLocalizedError(
                            (Token) ot.userObject,
                            null,
                            6004,
                            -1,
                            0);
                }
            }
        }

        if (ot.getPibReferences() != null) {
            // store references to the object
            smiRep.checkUnresolvedObject(o.getPibReferences(),
                    PIBObjectType.class);
        }

        // check for unique objects
        if (ot.getUniqueObjects() != null) {
            // UNIQUENESS is checked only for PIB INDEX clauses: an item must not be an index
            // column and must not be listed twice.
            if (ot.getIndex() instanceof PIBIndexPart) {
                // is uniqueness constraint an index only
                if (((PIBIndexPart) ot.getIndex()).isIndex()) {
                    HashSet hs = new HashSet(ot.getUniqueObjects().size());

                    for (final String s : ot.getUniqueObjects()) {
                        // check for unique objects that are part of the index
                        if (ot.getIndex().getIndexPartList().contains(s)) {
                            throwLocalizedError(
                                    ot,
                                    new Vector(Arrays.asList(new String[]{ot.getName(), s})),
                                    6005,
                                    this.getTokenUNIQENESS(),
                                    0);
                        }
                        // check for doubled definitions of this object
                        if (hs.contains(s)) {
                            throwLocalizedError(
                                    ot,
                                    new Vector(Arrays.asList(new String[]{ot.getName(), s})),
                                    6006,
                                    this.getTokenUNIQENESS(),
                                    0);
                        }
                        hs.add(s);
                    }
                }
            }
        }

        // check that installation errors fit into short (16 bit unsigned)
        if (ot.getInstallErrors() != null) {
            for (MIBEnum e : ot.getInstallErrors()) {
                // Install error values must fit 0..65535, an unsigned 16-bit value; entries
                // without a valid value are reported as well.
                if (e.hasValidValue() && e.getLongValue() >= 0 && e.getLongValue() <= 65535) {
                    continue;
                }
                throwLocalizedError(
                        ot,
                        new Vector(Arrays.asList(new String[]{ot.getName(), e.getValue(), e.getLabel()})),
                        6007,
                        this.getTokenINSTALLERRORS(),
                        0);
            }
        }
        // check if an instance id references the object type and that the type of the index is correct
        PIBObjectType index = pibInstanceIds.get(ot.getName());
        if (index != null) {
            if (index.getIndexPart() != null) {
                if (index.getIndexPart().getType() == 1) {
                    MIBSyntax syntax = ot.getSyntax();
                    if (syntax == null || syntax.getType() != 3 || !"InstanceId".equals(syntax.getSyntax())) {
                        throwLocalizedError(
                                index,
                                null,
                                6000,
                                this.getTokenPIBINDEX(),
                                0);
                    }
                }
            }
        }
    }

    protected void readNotifyType(SMINotifyType o)
            throws SMIParseException {

        if (currentObject instanceof MIBNotifyType) {
            ((MIBNotifyType) currentObject).setEnterprise(o.getEnterprise());
            return;
        } else {
            return;
        }
    } // readNotifyType(...)

    // Visitor method for <I>ASTSeqEntries</I> node.
    protected void readSeqEntries(SMISeqEntries s) throws SMIParseException {
        // The enclosing node names the entry. Upper-case names are SEQUENCE types mapped to their
        // table; lower-case names are objects or groups.
        String entryName = ((SMIObject) s.jjtGetParent()).getName();
        if (entryName.isEmpty()) {
            return;
        }
        MIBObject currentObject;
        if (Character.isUpperCase(entryName.charAt(0))) {
            currentObject = (MIBObject) tableEntryToObject.get(entryName);
        } else {
            currentObject = rep.getObject(entryName);
        }

        List tmp = s.entries();
        List enums = new ArrayList(tmp.size());

        for (OrderedMapEntry entry : (List<OrderedMapEntry>) tmp) {
            enums.add(((StringToken) entry.getKey()).string);
            Class oracle = null;

            if (currentObject instanceof MIBObjectType
                    || currentObject instanceof MIBNotifyType) {
                oracle = MIBObjectType.class;
            }

            // This test overrides the oracle chosen above. Object groups (type 6) expect object
            // types, and other groups expect notifications.
            if (currentObject instanceof MIBGroup
                    && currentObject.getType() == 6) {
                oracle = MIBObjectType.class;
            } else if (currentObject instanceof MIBGroup) {
                // notification group
                oracle = MIBNotifyType.class;
            }
            smiRep.checkUnresolvedObject((StringToken) entry.getKey(), oracle);
            if (entry.getValue() != null) {
                // check for wrong types
                checkSyntax((StringToken) entry.getKey(), (StringToken) entry.getValue());
            }
        }

        // store sequence for resolving uniqueness constraints in INDEX clause
        nameSequences.put(enums, tmp);

        if (currentObject != null) {
            if (currentObject instanceof MIBObjectType) {
                // a row object needs an index clause
                MIBObjectType obj = (MIBObjectType) currentObject;
                // A table given a SEQUENCE must have an INDEX clause; otherwise error 1200 is
                // reported.
                if (!obj.hasIndexPart()) {
                    throwInconsistentSyntaxError(obj);
                }

                obj.setTableEntriesVector(enums);
                // register the row syntax as textual convention
                if (obj.getSyntax() != null) {
                    MIBTextualConvention mibtc
                            = new MIBTextualConvention(obj.getSyntax().getSyntax());
                    mibtc.userObject = getStringToken(obj.getSyntax());

                    smiRep.addKnownObject(mibtc);
                }
            }

            if (currentObject instanceof MIBNotifyType) {
                // cast to (Mib)NOTIFICATION-TYPE
                MIBNotifyType mibnt = (MIBNotifyType) currentObject;
                mibnt.setVariablesVector(enums);
            }
            if (currentObject instanceof MIBGroup) {
                MIBGroup mibg = (MIBGroup) currentObject;
                mibg.setObjectsVector(enums);
            }
        } else {
            // When no table uses the sequence yet, the entries go into the repository's pending
            // sequence, which readObjectType picks up.
            Vector sequence = smiRep.getSequence(entryName);
            if (sequence != null) {

                for (OrderedMapEntry entry : (List<OrderedMapEntry>) tmp) {
                    sequence.add((StringToken) entry.getKey());
                }
            }
        }
    } // readSeqEntries(...)

    protected void throwInconsistentSyntaxError(MIBObjectType ot) throws SMIParseException {
        if (ot.userObject instanceof Token) {
            throwLocalizedError(ot, new Vector(Arrays.asList(new String[]{ot.getName()})),
                    1200, 63, 1);
        } else {
            error(new SMIParseException(ot.getName(),
                    1200));
        }
    }

    /**
     * converts a list of StringToken objects to a list of string
     * @param list List
     * @return List
     */
    protected List<String> convertStringToken(List<StringToken> list) {
        if (list == null) {
            return null;
        }
        List<String> tmp = new ArrayList(list.size());
        for (StringToken s : list) {
            tmp.add(s.string);
        }
        return tmp;
    }

    /**
     * converts a StringToken into a string
     * @param st StringToken
     * @return String
     */
    protected String convertStringToken(StringToken st) {
        if (st == null) {
            return null;
        }
        return st.string;
    }

    // Visitor method for <I>ASTRevision</I> node.
    protected void readRevision(SMIRevision r)
            throws SMIParseException {
        currentModule.addRevision(new MIBRevision(r.getRevision(),
                r.getDescription()));
    } // readRevision(...)

    // Visitor method for <I>ASTSyntax</I> node.
    // Registers unresolved syntaxes of agent capabilities and keeps the first
    // syntax read as current syntax.
    protected void readSyntax(SMISyntax syn) throws SMIParseException {
        MIBSyntax mibs = new MIBSyntax(syn.getSyntax().string, syn.getType());
        mibs.userObject = syn.getSyntax();

        if ((!(syn.jjtGetParent() instanceof SMISeqEntries))
                && (currentObject instanceof MIBAgentCaps)) {
            if ((syn.getType() == 3)
                    || (syn.getType() == 2)) {
                smiRep.checkUnresolvedSyntax(getStringToken(mibs));
            }
        }

        if (currentSyntax == null) {
            currentSyntax = mibs;
        }
    } // readSyntax(...)

    // Visitor method for <I>ASTRange</I> node.
    protected void readRange(SMIRange r)
            throws SMIParseException {
        if (currentSyntax != null) {
            currentSyntax.addRange(new MIBRange(r.getLower(), r.getUpper()));
        }
    } // readRange(...)

    // Visitor method for <I>ASTEnum</I> node.
    protected void readEnum(SMIEnum e)
            throws SMIParseException {
        if (currentSyntax != null) {
            currentSyntax.addEnum(new MIBEnum(e.getLabel(), e.getValue(),
                    e.comment));
        } else if (currentObject instanceof PIBModule) {
            PIBModule m = (PIBModule) currentObject;
            List list;
            if (m.getCategories() == null) {
                list = new ArrayList();
                m.setCategories(list);
            } else {
                list = m.getCategories();
            }
            list.add(new MIBEnum(e.getLabel(), e.getValue(), e.comment));
        }
    }

// Visitor method for <I>ASTObjectsClause</I> node.
    protected void readVariable(StringToken v) {
        Class oracle;
        String smiObjectName = null;
        // Notification groups (type 7) expect notifications; everything else expects object types.
        if ((currentObject instanceof MIBGroup)
                && (((MIBGroup) currentObject).getType()
                == 7)) {
            oracle = MIBNotifyType.class;
        } else {
            oracle = MIBObjectType.class;
        }

        smiRep.checkUnresolvedObject(v, oracle);

        if (currentObject instanceof MIBNotifyType) {
            MIBNotifyType mibnt = (MIBNotifyType) currentObject;
            smiObjectName = mibnt.getName();
            mibnt.addVariable(v.string);
            addObjectToObjectsList(smiObjectName, v);
        }
        if (currentObject instanceof MIBGroup) {
            MIBGroup mibg = (MIBGroup) currentObject;
            smiObjectName = mibg.getName();
            mibg.addObject(v.string);
            addObjectToObjectsList(smiObjectName, v);
        }
    } // readVariable(...)

    /**
     * The key "object item" lets access and group errors point at the exact OBJECTS entry.
     */
    protected void addObjectToObjectsList(String objectName, StringToken objectItem) {
        objectLists.put(objectName + " " + objectItem.string, objectItem);
    }

// Visitor method for <I>ASTIndex</I> node.
    protected void readIndex(SMIIndex index)
            throws SMIParseException {

        // unfortunatelly we encountered tables in the wild that use
        // illegal ASN1 keywords in their tables, so we cannot reject
        // the INDEX clause here.

        // set the indecies to the object
        Vector src = index.getIndecies();
        Vector dst = new Vector(src.size() + 1);

        // The cast fails if an INDEX clause appears under anything other than an object type; a
        // null current object passes and only skips storing.
        MIBObjectType currentObjectType = (MIBObjectType) currentObject;

        for (Enumeration en = src.elements(); en.hasMoreElements();) {
            Class oracle = MIBObjectType.class;

            StringToken s = (StringToken) en.nextElement();
            // ASN.1 key words within SMIv1 indexes are not resolved
            if (!((currentModule.getSMIVersion() == 1)
                    && SMI.isASN1KeyWord(s.string))) {
                smiRep.checkUnresolvedObject(s, oracle);

                // PIB indexes are looked up in the current module or in the
                // module they are imported from
                if (currentObjectType instanceof PIBObjectType) {
                    String mibModule
                            = currentModule.getImportSource(s.string);
                    MIBObject obj = null;
                    if (mibModule == null) {
                        obj = currentModule.getObjectByName(s.string);
                    } else {
                        obj = smiRep.getObject(mibModule, s.string);
                    }
                    if (obj == null) {
                        //-  not found in locally defined objects (in case of
                        //   a PIB-TAG reference, the oid assignment is made
                        //   after the index clause is processed
                        //-  not found in locally imported objects
                        smiRep.checkUnresolvedSyntax(new StringToken(s.string, s.token));
                        // An unresolved PIB index name is recorded so that its type can be checked
                        // once the object is defined, in checkPibObjectType.
                        pibInstanceIds.put(s.string, (PIBObjectType) currentObjectType);
                    } else {
                        //target must be a PIB object type and, for an
                        //INDEX clause, a column of a table
                        if ((!(obj instanceof PIBObjectType)) || ((index.getType()
                                == 1)
                                && !((MIBObjectType) obj).isColumnarObject())) {
                            reportError(currentObjectType,
                                    1810);
                        } else {
                            // check if index references an instance identifier
                            MIBSyntax mibIndexSyntax;
                            if ((index.getType() == 1)
                                    && ((mibIndexSyntax = ((MIBObjectType) obj).getSyntax()) == null
                                    || mibIndexSyntax.getType() != 3
                                    || !"InstanceId".equals(mibIndexSyntax.getSyntax()))) {
                                throwLocalizedError(s.token,
                                        6000);
                            }
                        }
                    }
                }
            }
            // Every index name is kept, even an unresolvable one, so the stored index part matches
            // the clause.
            dst.add(s.string);
        }

        if (currentObjectType == null) {
            return;
        }

        // Index types other than 2 and 3 are stored as type 1.
        int indexType = 1;
        if (index.getType() == 2) {
            indexType = 2;
        } else if (index.getType() == 3) {
            indexType = 3;
        }

        MIBIndexPart idx;
        if (index instanceof PIBIndex) {
            idx = new PIBIndexPart(indexType, dst);
        } else {
            idx = new MIBIndexPart(indexType, dst);
        }

        idx.setImplied(index.getImplied());

        // a PIB object type stores a non-PIB index clause as MIB index part
        if (currentObjectType instanceof PIBObjectType) {
            if (!(index instanceof PIBIndex)) {
                ((PIBObjectType) currentObjectType).setMibIndexPart(idx);
            } else {
                ((PIBObjectType) currentObjectType).setIndexPart(idx);
            }
        } else {
            currentObjectType.setIndexPart(idx);
        }

        boolean extendsType = (idx instanceof PIBIndexPart)
                && ((PIBIndexPart) idx).isExtends();

        if (idx.isAugment() || extendsType) {
            // first element of AUGMENTS clause must conform with a table row
            //check if an object exists that conforms this name

            String objectName = (String) idx.getIndexPartList().get(0);

            String mibModule = currentModule.getImportSource(objectName);
            MIBObject target = null;

            if (mibModule == null) {
                target = currentModule.getObjectByName(objectName);
            } else {
                target = smiRep.getObject(mibModule, objectName);
            }

            // An unknown target is left for deferred syntax resolution instead of being reported
            // here.
            if (target == null) {
                smiRep.checkUnresolvedSyntax(new StringToken(objectName, index.getToken()));
                return;
            }
            // an extended object must be a row or a PIB object with an
            // INDEX or EXTENDS clause
            boolean augmentsError = false;
            // An EXTENDS target must be a table row or a PIB object with its own INDEX or EXTENDS
            // clause.
            if (extendsType) {
                if (target instanceof MIBObjectType) {
                    MIBObjectType mibo = (MIBObjectType) target;
                    if (mibo.isTable()) {
                        augmentsError = false;
                    } else if (mibo.getIndexPart() instanceof PIBIndexPart) {
                        PIBIndexPart pip = (PIBIndexPart) (mibo.getIndexPart());
                        if (pip.isIndex() || pip.isExtends()) {
                            augmentsError = false;
                        } else {
                            augmentsError = true;
                        }

                    } else {
                        augmentsError = true;
                    }
                } else {
                    augmentsError = true;
                }
            } else if (!(target instanceof MIBObjectType)
                    || !((MIBObjectType) target).isTable()) {
                augmentsError = true;
            }

            if (augmentsError) {
                throwLocalizedError(currentObjectType,
                        new Vector(Arrays.asList(new String[]{objectName,
                            target.getTypeString()})),
                        1600,
                        getTokenINDEX(), 1);
                return;
            } else if (!extendsType && ((MIBObjectType) target).getIndexPart() != null) {
                // not allowed to augment other augmenting tables
                if (!(idx instanceof PIBIndexPart)
                        && ((MIBObjectType) target).getIndexPart().isAugment()) {
                    reportIndexError(currentObjectType);
                }
            }
        }

    }

    private void checkIndexStruct(MIBObjectType ot, MIBIndexPart idx) throws SMIParseException {
//      analyze the length of the index part

        if (idx == null) {
            return;
        }

        // The index structure is resolved against the scope repository first and falls back to the
        // local repository when parts are only known there.
        IndexStruct[] struct = idx.getIndexStruct(smiRep.scope.rep);

        if (struct == null) {
            struct = idx.getIndexStruct(rep);

        }

        if (struct == null) {
            return;
        }

        // The index length starts from the table's own sub-identifier count, and each index part
        // adds its minimum length. A variable-length part adds one more for its length prefix. For
        // example, a 10-arc row OID with a fixed 1-arc part and a 0..4 string part gives 10 + 1 +
        // 0 + 1 = 12.
        int length = ot.getOid().size();
        for (int i = 0; i < struct.length; i++) {
            if (struct[i] == null) {
                continue;
            }
            length += struct[i].minLength;
            if (struct[i].minLength != struct[i].maxLength) {
                length++;
            }
        }
        if (struct[struct.length - 1] != null) {
            int maxLen = struct[struct.length - 1].maxLength;
            // Only the last index part is checked for an unbounded maximum; 128 is the total
            // length limit applied to the computed instance length.
            if (maxLen <= 0 || length > 128) {
                reportError(ot, 1812);
            }
            int minLen = struct[struct.length - 1].minLength;
            // An IMPLIED last part of variable length that may be empty is reported, because with
            // no length prefix it could not be told apart from the end of the instance.
            if (idx.isImplied() && (minLen != maxLen) && minLen == 0) {
                reportError(ot, 1813);
            }
        }
    }

    protected int getTokenINDEX() {
        return 54;
    }

    private void reportIndexError(MIBObjectType ot) throws SMIParseException {
        reportError(ot, 1810);
    }

    private void reportError(MIBObjectType ot, int error) throws SMIParseException {
        // Localizes the error at the object's token when known; otherwise only the name is
        // reported.
        if ((ot.userObject != null) && ot.userObject instanceof Token) {
            Token token2 = (Token) ot.userObject;
            SemanticError serr = new SemanticError(
                    error, token2.beginLine, token2.beginColumn, token2.endPos,
                    token2, ot.getName(), //symbol
                    token2.image, //default output
                    new String[]{});
            error(new SMIParseException(serr,
                    error));
        } else {
            error(new SMIParseException(ot.getName(),
                    error));
        }
    }

    /**
     * if currently a localized string cannot be written throw at least a
     * SMIParseException of the passed type
     */
    public final void throwLocalizedError(MIBObject o, List<String> s,
            int defaultErrorType, int nextTokenType, int goToNextToken) throws SMIParseException {

        if (o.userObject instanceof Token) {
            Token token = (Token) o.userObject;

            // loop to the token which defines the object identifier
            while ((token.next != null) && token.kind != nextTokenType) {
                token = token.next;
            }

            for (int i = 0; i < goToNextToken; i++) {
                if (token.next == null) {
                    break;
                }
                token = token.next;
            }
            error(new SMIParseException(new SemanticError(
                    defaultErrorType, token.beginLine, token.beginColumn,
                    token.endPos, token, o.getName(), token.image,
                    new String[]{}), defaultErrorType, s));

        } else {
            error(new SMIParseException(o.getName(), defaultErrorType, s));
        }
    }

    public final void throwLocalizedError(MIBObject o, List<String> s,
            int defaultErrorType, int nextTokenType,
            int goToNextToken, int errorObject) throws SMIParseException {

        if (o.userObject instanceof Token) {
            Token token = (Token) o.userObject;

            // loop to the token which defines the object identifier
            while ((token.next != null) && token.kind != nextTokenType) {
                token = token.next;
            }

            for (int i = 0; i < goToNextToken; i++) {
                if (token.next == null) {
                    break;
                }
                token = token.next;
            }
            error(new SMIParseException(new SemanticError(
                    defaultErrorType, token.beginLine, token.beginColumn,
                    token.endPos, token, (errorObject < 0) ? o.getName() : s.get(errorObject),
                    token.image, new String[]{}), defaultErrorType, s));

        } else {
            error(new SMIParseException(o.getName(), defaultErrorType, s));
        }
    }

    /**
     * if currently a localized string cannot be written throw at least a
     * SMIParseException of the passed type
     */
    public final void throwLocalizedError(Token token, List<String> s,
            int defaultErrorType, int nextTokenType,
            int goToNextToken) throws SMIParseException {

        // loop to the token which defines the object identifier
        if (nextTokenType >= 0) {
            while ((token.next != null) && (token.kind != nextTokenType)) {
                token = token.next;
            }
        }

        for (int i = 0; i < goToNextToken; i++) {
            if (token.next == null) {
                break;
            }
            token = token.next;
        }

        error(new SMIParseException(new SemanticError(
                defaultErrorType, token.beginLine, token.beginColumn,
                token.endPos, token, (s != null) && !s.isEmpty() && (s.getFirst() != null)
                ? s.get(0).toString() : token.image, //symbol
                token.image, //default output
                new String[]{}), defaultErrorType, s));
    }

    /**
     * if currently a localized string cannot be written throw at least a
     * SMIParseException of the passed type
     */
    public final void throwLocalizedError(Token token, List<String> s,
            int defaultErrorType, int nextTokenType,
            String firstTypeToken) throws SMIParseException {

        // loop to the token which defines the object identifier
        if (nextTokenType >= 0) {
            while ((token.next != null) && (token.kind != nextTokenType)) {
                token = token.next;
            }
        }

        // loop to token which defines the object 's type
        if (firstTypeToken != null) {
            while ((token.next != null) && (!token.image.equals(firstTypeToken))) {
                token = token.next;
            }
        }
        error(new SMIParseException(new SemanticError(
                defaultErrorType, token.beginLine, token.beginColumn,
                token.endPos, token, (firstTypeToken == null) ? s.getFirst()
                : firstTypeToken, //symbol
                token.image, //default output
                new String[]{}), defaultErrorType, s));
    }

    /**
     * if currently a localized string cannot be written throw at least a
     * SMIParseException of the passed type
     */
    public final void throwLocalizedError(Token token, List s,
            int defaultErrorType, String firstTypeToken) throws SMIParseException {

        if (firstTypeToken != null) {
            while ((token.next != null) && (!token.image.equals(firstTypeToken))) {
                token = token.next;
            }
        }

        error(new SMIParseException(new SemanticError(
                defaultErrorType, token.beginLine, token.beginColumn,
                token.endPos, token, (firstTypeToken == null) ? s.getFirst().toString()
                : firstTypeToken, //symbol
                token.image, //default output
                new String[]{}), defaultErrorType, s));

    }

    public final void throwLocalizedError(Token token, int defaultErrorType) throws SMIParseException {
        error(new SMIParseException(new SemanticError(
                defaultErrorType, token.beginLine, token.beginColumn,
                token.endPos, token, token.image, //symbol
                token.image, //default output
                new String[]{}), defaultErrorType, new ArrayList(1)));
    }

    //throw negative index exception
    public final void throwNegativeIndex(MIBObjectType o, String s) throws SMIParseException {

        ArrayList v = new ArrayList(2);
        v.add(o.getName());
        v.add(s);

        if (o.userObject instanceof Token) {
            Token token = (Token) o.userObject;

            // loop to the INDEX token
            while ((token.next != null) && token.kind != 54) {
                token = token.next;
            }

            for (int i = 0; i < 2; i++) {
                if (token.next == null) {
                    break;
                }
                token = token.next;
            }
            error(new SMIParseException(new SemanticError(
                    1820,
                    token.beginLine, token.beginColumn, token.endPos, token,
                    o.getName(), token.image, new String[]{}),
                    1820, v));

        } else {
            error(new SMIParseException(o.getName(), 1820, v));
        }
    }

    /**
     * validates a DEFVAL value whether it is in the range of the defined
     * integer values (restrictions) textual convention restrictions are not
     * regarded here. If the syntax of the textual convention is defined as
     * 'refinement' the default value is checked against this refinement
     * definition, too.
     *
     * @param ot the object to check
     * @param refinement MIBSyntax
     * @param defaultValue String the default value to check
     * @param objectToken the token used to localize errors
     * @param tokenType the token type to localize errors
     * @throws SMIParseException
     */
    protected void checkDefaultValue(MIBObjectType ot, MIBSyntax refinement,
            String defaultValue, Token objectToken, int tokenType)
            throws SMIParseException {
        //check only if there is a default value defined
        if (!ot.hasDefaultValue()) {
            return;
        }

        // check whether the default value is defined including all refinements
        Object defval = MIBObjectType.getDefaultValue(
                smiRep.scope.rep, refinement, defaultValue);

        // include range and enum check
        if (defval == null) {
            // Reporting does not stop the method unless maxErrors is reached, so the checks below
            // still run with defval set to null.
            throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                    3002, tokenType, 2);
        }

        MIBTextualConvention tc = smiRep.scope.rep.getEffectiveSyntax(refinement);
        // The effective syntax is resolved from the refinement, so counter and range checks use
        // the refined base type.
        if (tc.getSyntax() != null) {

            // check if object syntax is a counter, which is illegal ;-(
            if (SMI.isCounter(tc.getSyntax().getSyntax())) {
                throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                        3003, tokenType, 2);
            }

            // check for included ranges
            if (defval instanceof Number) {
                // The default value is cast to Long even though the check accepts any Number, so
                // other Number types would fail here.
                long tmp = (Long) defval;
                if (!tc.getSyntax().isIncludedInRanges(tmp)
                        || (SMI.isUnsignedNumeric(tc.getSyntax().getSyntax())
                        && ((tmp < 0) || (tmp > 0xFFFFFFFFL)))
                        || (SMI.SMI_SYNTAX[8].equals(tc.getSyntax().getSyntax())
                        && ((tmp < Integer.MIN_VALUE) || (tmp > Integer.MAX_VALUE)))) {
                    throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                            3000, tokenType, 2);
                }
            } else if (defval instanceof byte[]) {
                long tmp = ((byte[]) defval).length;
                // A byte-string default for SMI_SYNTAX[9] must be exactly 4 bytes long; every
                // byte-string default must also fit the size ranges.
                if ((tc.getSyntax().getSyntax().equals(SMI.SMI_SYNTAX[9])
                        && tmp != 4) || !tc.getSyntax().isIncludedInRanges(tmp)) {
                    throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                            3000, tokenType, 2);
                }
            } else if (defval instanceof ObjectID) {
                long tmp = ((ObjectID) defval).size();
                // OID defaults longer than 128 sub-identifiers are rejected, the same limit used
                // for index length.
                if ((tmp > 128)) {
                    throwLocalizedError(objectToken, Arrays.asList(new String[]{ot.getName()}),
                            3000, tokenType, 2);
                }
            }

        }
    }

    public void checkDefaultValue(MIBObjectType ot)
            throws SMIParseException {
        //check only if there is a default value defined
        if (!ot.hasDefaultValue()) {
            return;
        }
        if (ot.getSyntax() == null) {
            return;
        }

        // check whether the default value is defined including all refinements
        Object defval = ot.getDefaultValue(smiRep.scope.rep);

        // include range and enum check
        if (defval == null) {
            throwLocalizedError(ot, Arrays.asList(new String[]{ot.getName()}),
                    3002, getTokenDEFVAL(), 2);
        }

        if (ot.getSyntax() != null) {
            // check if object syntax is a counter, which is illegal ;-(
            MIBTextualConvention tc
                    = smiRep.scope.rep.getEffectiveSyntax(ot.getSyntax());
            if (SMI.isCounter(tc.getSyntax().getSyntax())) {
                throwLocalizedError(ot, new Vector(Arrays.asList(ot.getName())),
                        3003, getTokenDEFVAL(), 2);
            }

            // check for included ranges
            if (defval instanceof Number) {
                long tmp = (Long) defval;
                if (!tc.getSyntax().isIncludedInRanges(tmp)
                        || (SMI.isUnsignedNumeric(tc.getSyntax().getSyntax())
                        && ((tmp < 0) || (tmp > 0xFFFFFFFFL)))
                        || (SMI.SMI_SYNTAX[8].equals(tc.getSyntax().getSyntax())
                        && ((tmp < Integer.MIN_VALUE) || (tmp > Integer.MAX_VALUE)))) {
                    throwLocalizedError(ot, Arrays.asList(new String[]{ot.getName()}),
                            3000, getTokenDEFVAL(), 2);
                }
            } else if (defval instanceof byte[]) {
                long tmp = ((byte[]) defval).length;
                if ((tc.getSyntax().getSyntax().equals(SMI.SMI_SYNTAX[9])
                        && tmp != 4) || !tc.getSyntax().isIncludedInRanges(tmp)) {
                    throwLocalizedError(ot, Arrays.asList(new String[]{ot.getName()}),
                            3000, getTokenDEFVAL(), 2);
                }
            } else if (defval instanceof ObjectID) {
                long tmp = ((ObjectID) defval).size();
                if ((tmp > 128)) {
                    throwLocalizedError(ot, Arrays.asList(new String[]{ot.getName()}),
                            3000, getTokenDEFVAL(), 2);
                }
            }
        }
    }

    /**
     * Validates whether variations are valid. The checks are restricted to
     * the following items: - conditional groups have to reference groups -
     * notification variations must not refine access, syntax or default
     * values - other variations have to reference object types whose
     * refinements are valid.
     *
     * @param module
     * @param mv
     * @param t
     * @throws SMIParseException
     */
    protected void checkVariation(String module, MIBVariation mv, Token t) throws SMIParseException {

        MIBObject obj = null;

        // A missing module or one equal to the current module is looked up locally; any other
        // module is looked up in the scope repository.
        if ((module == null) || (module.isEmpty())) {
            obj = rep.getObject(mv.getVariation());
        } else if (module.equals(currentModule.getModuleName())) {
            obj = rep.getObject(mv.getVariation());
        } else {
            obj = smiRep.scope.rep.getObject(module, mv.getVariation());
        }

        // As a fallback, the name is looked up in the module it is imported from.
        if (obj == null) {

            String mibModule
                    = this.currentModule.getImportSource(mv.getVariation());
            if (mibModule != null) {
                MIBModule mibToModule
                        = this.smiRep.scope.rep.getModule(mibModule);
                if (mibToModule != null) {
                    obj = mibToModule.getObjectByName(mv.getVariation());

                }
            }
        }

        // Conditional groups only need to resolve to a group; no further refinement checks apply
        // to them.
        if (mv instanceof MIBCondGroup) {
            //in case of a conditional group, this object
            //must be a group
            if (!(obj instanceof MIBGroup)) {
                throwLocalizedError(t, Arrays.asList(new String[]{(obj == null)
                    ? "undefined" : obj.getTypeString(), mv.getVariation()}),
                        1601, -1, 0);
            }
            return;
        }

        if (obj instanceof MIBNotifyType) {
            // A notification variation may only carry access SMI.ACCESS[6] and must not refine
            // syntax, write syntax or DEFVAL.
            if (mv.hasAccess() && !mv.getAccess().equals(SMI.ACCESS[6])) {
                throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                        1050, getTokenACCESS(), 0);
            }
            if (mv instanceof MIBException
                    && ((MIBException) mv).hasAccess()
                    && !mv.getAccess().equals(SMI.ACCESS[6])) {
                throwLocalizedError(t, new Vector(Arrays.asList(new String[]{mv.getVariation()})),
                        1050, getTokenACCESS(), 0);
            }
            if (mv.hasSyntax()) {
                throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                        1050, getTokenSYNTAX(), 0);
            }
            if (mv.hasWriteSyntax()) {
                throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                        1050, getTokenWRITESYNTAX(), 0);
            }
            if (mv.hasDefaultValue()) {
                throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                        1050, getTokenDEFVAL(), 0);
            }
            return;
        }
        if (obj == null) {
            throwLocalizedError(t, new Vector(Arrays.asList(
                    new String[]{mv.getVariation()})),
                    1502, -1, 0);
            return;
        }
        if (!(obj instanceof MIBObjectType)) {
            throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation(),
                obj.getTypeString()}),
                    1602, -1, 0);
            return;
        }
        MIBObjectType mibo = (MIBObjectType) obj;
        if (mibo.getSyntax() == null) {
            return;
        }
        // Without a refined SYNTAX, the DEFVAL is not checked here; refinement only replaces the
        // object's own effective syntax when a SYNTAX clause is present.
        MIBSyntax refinement
                = smiRep.scope.rep.getEffectiveSyntax(mibo.getSyntax()).getSyntax();

        if (mv.hasSyntax()) {
            refinement = smiRep.scope.rep.getEffectiveSyntax(mv.getSyntax()).getSyntax();
            //the refined syntax has to be a restriction of the object's syntax
            if (!(mibo.getSyntax().isRestrictiveSyntax(smiRep.scope.rep,
                    mv.getSyntax()))) {
                throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                        4000, getTokenSYNTAX(), 1);
            }

        }

        if (mv.hasSyntax()) {
            // check if object syntax is a counter, which is illegal ;-(
            if (SMI.isCounter(mv.getSyntax().getSyntax())) {
                throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                        3003, getTokenSYNTAX(), 1);
            } // check the default value against the refined syntax
            else if (mv.hasDefaultValue()) {
                this.checkDefaultValue(mibo, refinement, mv.getDefval(), t, getTokenDEFVAL());
            }

        }

        if (mv.hasWriteSyntax()) {
            // check if object syntax is a counter, which is illegal ;-(
            if (SMI.isCounter(mv.getWriteSyntax().getSyntax())) {
                throwLocalizedError(t, new Vector(Arrays.asList(new String[]{mv.getVariation()})),
                        3003, getTokenWRITESYNTAX(), 1);
            }
            if (!(mibo.getSyntax().isRestrictiveSyntax(smiRep.scope.rep,
                    mv.getWriteSyntax()))) {
                throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                        4000, getTokenWRITESYNTAX(), 1);
            }
        }

        //CREATION-REQUIRES is only valid for table rows
        if (mv.hasCreationRequires()) {
            if (!mibo.isTable()) {
                throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                        1220, getTokenCREATION_REQUIRES(), 0);
                return;
            }

            for (Iterator it2 = mv.getCreationRequiresList().iterator(); it2.hasNext();) {
                String requiredName = (String) it2.next();
                MIBObject requiredObj = null;

                if ((module == null) || (module.isEmpty())) {
                    requiredObj = rep.getObject(requiredName);
                } else if (module.equals(currentModule.getModuleName())) {
                    requiredObj = rep.getObject(requiredName);
                } else {
                    requiredObj = smiRep.scope.rep.getObject(module, requiredName);
                }
                if (requiredObj instanceof MIBObjectType) {
                    MIBObjectType requiredObject = (MIBObjectType) requiredObj;
                    if ((!requiredObject.isColumnarObject())
                            || (!requiredObject.getAccess().equals(SMI.ACCESS[3]))) {
                        throwLocalizedError(t, Arrays.asList(new String[]{mv.getVariation()}),
                                1221,
                                getTokenCREATION_REQUIRES(), requiredName);
                    }

                }
            }

        }
    } //checkVariants

    protected final int getTokenCREATION_REQUIRES() {
        return 100;
    }

    protected final int getTokenACCESS() {
        return 59;
    }

    /**
     * chekcs whether all indizies are positive, this check is performed after
     * the complete module has been parsed, because index objects might be
     * defined after the table...?
     *
     * @param ot MIBObjectType
     * @throws SMIParseException
     */
    protected void checkWhetherIndexIsPositive(MIBObjectType ot)
            throws SMIParseException {

        // augmenting or extending index clauses are not checked here
        if ((ot.getIndexPart().isAugment())
                || (ot.getIndexPart().getType() == 3)) {
            // Type 3 index parts are skipped along with AUGMENTS because their columns belong to
            // another row.
            return;
        }

        // objects without a valid oid are not checked
        if ((ot.getOid() == null) || (!ot.getOid().isValid())) {
            return;
        }

        // check whether this object is not a table (this is illegal!)
        if (!ot.isTable()) {
            this.throwLocalizedError(ot, Collections.emptyList(),
                    1851, 54, 0);
        }

        // check whether each indexpart is positive
        MIBIndexPart idxPart;
        if (ot instanceof PIBObjectType) {
            idxPart = ((PIBObjectType) ot).getMibIndexPart();
        } else {
            idxPart = ot.getIndexPart();

        }
        if (idxPart != null) {
            int count = 0;
            for (String s : idxPart.getIndexPartList()) {
                MIBObject ico = smiRep.scope.rep.getObject(s);
                if (ico == null) {
                    ico = smiRep.getKnownObject(s);
                }

                if (!(ico instanceof MIBObjectType)) {
                    this.reportIndexError(ot);
                } else {
                    // has the index column been a columnar object?
                    if (!((MIBObjectType) ico).isColumnarObject()) {
                        ArrayList al = new ArrayList(2);
                        al.add(ot.getName());
                        al.add(s);
                        // The error token is placed by skipping past INDEX, its brace and two
                        // tokens per earlier index item, so count must advance for every item,
                        // including reported ones, to keep the position correct.
                        this.throwLocalizedError(ot, al,
                                1850, 54, 2 + 2 * count);
                    }

                    // if the index has been of an integer type should this not
                    // be negative?
                    if (((MIBObjectType) ico).getSyntax() != null) {
                        MIBTextualConvention effectiveType;
                        MIBSyntax sy;
                        if (!(SMI.isUnsignedNumeric(
                                (sy
                                = (effectiveType
                                = this.rep.getEffectiveSyntax(
                                        ((MIBObjectType) ico).getSyntax())).
                                        getSyntax()).getSyntax()))) {
                            if (SMI.isNumeric(sy.getSyntax())) {
                                // The smaller of the range and enum minimums is taken as the
                                // lowest possible value; any negative value makes the index column
                                // illegal for signed numeric syntaxes.
                                long min = Math.max(sy.getMinOfRanges(),
                                        sy.getMinOfEnums());
                                if (min < 0) {
                                    this.throwNegativeIndex(ot, ico.getName());
                                }
                            }
                        }
                    }
                }

                // add to list of indizies
                count++;
            }
        }

        // The plain index part is always checked, and for PIB object types the MIB index part is
        // checked as well, because readIndex stores the two separately.
        checkIndexStruct(ot, ot.getIndexPart());
        if (ot instanceof PIBObjectType) {
            checkIndexStruct(ot, idxPart);
        }
    } //checkWhetherIndexIsPositive

    protected String readImports(MIBImport mibImport) throws SMIParseException {
        String source = mibImport.getSource();
        List importsList = mibImport.getImportsList();
        // token of the imported symbols and token of the source module
        Token[] tokens = (Token[]) mibImport.getUserObject();

        // Each source module that fails to import is reported once; later references to it are not
        // reported as missing symbols at line 1901.
        if (!smiRep.isModuleAlreadyImported(source)
                && !smiRep.importModule(source, rep, false)
                && !failedImports.contains(source)) {
            failedImports.add(source);
            throwLocalizedError(tokens[1], Arrays.asList(new String[]{source}),
                    1100, source);
        }

        // A circular import is still reported even after the import itself has failed.
        String circularModule = smiRep.hasCircularImport(source, currentModule.getModuleName());
        if (circularModule != null) {
            throwLocalizedError(tokens[1], new Vector(Arrays.asList(new String[]{circularModule})),
                    1101, source);
        }

        for (String name : (List<String>) importsList) {
            if (SMI.isASN1KeyWord(name)) {
                throwLocalizedError(tokens[0], Arrays.asList(new String[]{name}), 1114, name);
                continue;
            }
            MIBObject object = smiRep.getObject(source, name);
            // Notification types cannot be imported here and are reported with the same error code
            // as ASN.1 keywords.
            if (object instanceof MIBNotifyType) {
                ArrayList value = new ArrayList(1);
                value.add(object.getName());
                throwLocalizedError(tokens[0], value, 1114, object.getName());
                continue;
            }
            if (object != null) {
                List importSources = currentModule.getImportSources(name);
                // When the name is imported from more than one module, both known entries are
                // qualified as "Module.name" so that neither shadows the other.
                if (!importSources.isEmpty()) {
                    // The same name imported twice from the same source is a duplicate import and
                    // is reported as 1113.
                    if (!importSources.contains(source)) {
                        // the same name is imported from another module, so
                        // the known object is qualified with its module name
                        MIBObject knownObject = smiRep.getKnownObject(name);
                        String moduleName = smiRep.getModuleName(knownObject.getModuleID());
                        if (moduleName != null) {
                            MIBObject clone = knownObject.getClone();
                            clone.setName(moduleName + "." + clone.getName());
                            smiRep.replaceKnownObject(name, clone);
                        }
                    } else {
                        ArrayList value = new ArrayList(2);
                        value.add(name);
                        value.add(source);
                        throwLocalizedError(tokens[0], value, 1113, null);
                    }
                    object = object.getClone();
                    object.setName(source + "." + object.getName());
                }
                smiRep.addKnownObject(object);
                continue;
            }
            if (!SMI.isKeyWord(name) && source != null && !failedImports.contains(source)) {
                ArrayList value = new ArrayList(2);
                value.add(name);
                value.add(source);
                throwLocalizedError(tokens[0].next, value, 1112, null);
            }
        }

        MIBImport mibimport = new MIBImport(source, importsList, mibImport.getComment());
        currentModule.addImport(mibimport);
        // OIDs are recomputed after each import, since newly known objects can resolve
        // sub-identifiers that were pending.
        smiRep.createOids(currentModule.getModuleName());
        return source;
    }

    /**
     * to make code more readable
     *
     * @return int
     */
    protected final int getTokenOBJECT() {
        return 88;
    }

    protected final int getTokenMANDATORYGROUPS() {
        return 85;
    }

    /**
     * to make the code more readable
     *
     * @return int
     */
    protected final int getTokenGROUP() {
        return 87;
    }

    protected final int getTokenPIBTAG() {
        return 110;
    }

    protected final int getTokenPIBINDEX() {
        return 105;
    }

    protected final int getTokenPIBREFERENCES() {
        return 109;
    }

    protected final int getTokenUNIQENESS() {
        return 112;
    }

    protected final int getTokenINSTALLERRORS() {
        return 108;
    }

    protected final int getTokenRANGE() {
        return 77;
    }

    /**
     * Validates the column access of tables and whether the objects of
     * notifications are accessible.
     *
     * @throws SMIParseException when a violation occurred
     */
    protected void checkAccess() throws SMIParseException {

        // Option bit 8 disables all access checks.
        if ((options & 8) > 0) {
            return;
        }

// walk through all objects whether there is an object type available
        for (Iterator it = rep.objects(); it.hasNext();) {
            MIBObject obj = (MIBObject) it.next();

            if (obj instanceof MIBObjectType) {
                MIBObjectType ot = (MIBObjectType) obj;
                if ((ot.isTable()) && (!(ot instanceof PIBObjectType))) {
                    List children = rep.getColumnarObjectsOfTable(ot, false, true);
                    boolean ready = false;

                    String readerr = null;

                    for (int i = 0; i < children.size(); i++) {
                        MIBObjectType rowObj = (MIBObjectType) children.get(i);
                        // PIB columns without an access clause are skipped, since the null access
                        // value would fail the comparisons below.
                        if ((rowObj.getAccess() == null) && (rowObj instanceof PIBObjectType)) {
                            continue;
                        }
                        if (rowObj.getAccess().equals(SMI.ACCESS[3])) {
                            ready = true;
                        } else if (rowObj.getAccess().equals(SMI.ACCESS[2])) {
                            readerr = rowObj.getName();
                        }

                        // a table must not mix SMI.ACCESS[3] and
                        // SMI.ACCESS[2] columns
                        if (ready && (readerr != null)) {
                            if (rowObj.userObject instanceof Token) {
                                this.throwLocalizedError(ot, Collections.emptyList(),
                                        1202,
                                        (this.currentSMIVersion == 1)
                                        ? 59 : 58, 1);
                            } else {
                                this.error(new SMIParseException(
                                        readerr, //symbol
                                        1202));
                            }
                        }
                    }
                }
            } else if (obj instanceof MIBNotifyType) {
                // check accessible attributes
                MIBNotifyType notifyObject = ((MIBNotifyType) obj);
                if (notifyObject.hasVariables()) {

// iterate through all variables
                    for (String entryItem : notifyObject.getVariablesList()) {

// check whether this item is really referring to an SMI object type
                        MIBObject lnk = rep.getObject(entryItem);

                        if (lnk instanceof MIBObjectType) {
// check if not accessible
                            if (SMI.isNotAccessible(((MIBObjectType) lnk).getAccess())) {
                                Token token = (Token) obj.userObject;

                                //check whether the object was defined within the OBJECTS
                                // clause, in order to print a more localized error
                                StringToken vt = objectLists.get(notifyObject.getName() + " " + entryItem);
                                if (vt != null) {
                                    token = vt.token;
                                }
                                SemanticError serr = new SemanticError(
                                        5101,
                                        token.beginLine, token.beginColumn,
                                        token.endPos, token,
                                        token.image, //symbol
                                        //default output
                                        notifyObject.getName(), //name of object type
                                        new String[]{entryItem}); //name of never accessible object

                                this.error(new SMIParseException(serr,
                                        5101));
                            }
                        }
                    } // for iterates through all entries
                } // if there are variables
            } // if instanceof notify type
        } // for items in the table
    }

    protected void checkSequence(MIBObjectType ot) throws SMIParseException {

        if (!ot.isTable()) {
            return;
        }

        if (ot.getOid() == null || !ot.getOid().isValid()) {
            return;
        }

// otherwise, here is a table, so we need to proceed
// get vector of sequence elements
        List<String> seqEntries = ot.getTableEntriesList();

        List descendants = new ArrayList();

        List columns = rep.getColumnarObjectsOfTable(ot, true, true);

        if (columns != null) {
            descendants.addAll(columns);
        }

        // When no columns are found locally, the scope repository is asked for columns in the
        // current module, and local columns are then added as well. If the scope has none either,
        // a 1800 is reported against the first sequence entry.
        if (columns == null) {
            descendants = smiRep.scope.rep.getColumnarObjectsOfTable(currentModule, ot, true, false);
            if (descendants == null) {
                Token token = (Token) ot.userObject;
                ArrayList tmp = new ArrayList(seqEntries.subList(0, 1));
                tmp.addFirst(ot.getName());
                this.error(new SMIParseException(
                        new SemanticError(1800,
                        token.beginLine, token.beginColumn, token.endPos,
                        token, ot.getName(), //symbol
                        token.image, //default output
                        new String[]{}),
                        1800, tmp));
                return;
            }

            columns = rep.getColumnarObjectsOfTable(ot, false, true);

// have been there any descendants defined locally?
            if (columns == null) {
                return;
            }

            descendants.addAll(columns);
        }
        // sort table descendants
        Collections.sort(descendants);

        List<String> columnNames = new ArrayList(descendants.size());

        for (Iterator it = descendants.iterator(); it.hasNext();) {
            MIBObjectType so = (MIBObjectType) it.next();
            columnNames.add(so.getName());
        }

// the sequence entries have to be in the order of the columns
        int last = -1;

        // Each sequence entry must map to a column position strictly greater than the one before,
        // which enforces that SEQUENCE order follows the sorted column order. A name with no
        // matching column yields -1 and is always reported.
        for (int count = 0; count < seqEntries.size(); count++) {

            // so search for each item in the sequence within the table entries
            int pos = columnNames.indexOf(seqEntries.get(count));

            // are we out of order?
            if (pos <= last) {

                ArrayList tmp = new ArrayList(2);
                tmp.add(ot.getName());
                tmp.add((String) seqEntries.get(count));

                // The sequence tokens are looked up by the same entry-name list used as the key in
                // readSeqEntries and setParseContext, so the list must compare equal element by
                // element for a precise error position.
                List seq = nameSequences.get(seqEntries);
                Object item = (seq != null) ? seq.get(count) : null;
                Token itemToken = (item instanceof OrderedMapEntry)
                        ? ((StringToken) ((OrderedMapEntry) item).getKey()).token : null;

                if (itemToken != null) {

                    this.throwLocalizedError(
                            itemToken,
                            tmp, //ArrayList with the current name and the entry
                            1800, null);
                } else {
                    Token token = (Token) ot.userObject;
                    this.error(new SMIParseException(
                            new SemanticError(1800,
                            token.beginLine, token.beginColumn, token.endPos,
                            token, ot.getName(), //symbol
                            token.image, //default output
                            new String[]{}),
                            1800, tmp));
                }
            } else {
                last = pos;
            }

        }

    }

    protected void checkNoDescendant(MIBObject o) throws SMIParseException {

// get oid
        ObjectID oid = o.getOid();

        if (oid == null) {
            return;
        }

        // Types 0, 10 and 5 are exempt from the descendant check; type 5 also appears in
        // readObject as the module identity case.
        if (o.getType() == 0
                || o.getType() == 10
                || o.getType() == 5) {
            return;
        }

        if (o instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType) o;

            // catch Table objects here
            List numericDescendants = rep.getDescendants(o);
            MIBObjectType tableEntry = rep.getTableEntry(ot);
            if (tableEntry != null) {
// the entry has to be registered directly below the table with sub-identifier 1
                if ((currentSMIVersion != 1) && (tableEntry != ot)) {
                    try {
                        // For SMIv2 the entry must be the child .1 of its table, so its trimmed
                        // OID must equal the table OID and its last sub-identifier must be 1.
                        if ((!ot.getOid().equals(tableEntry.getOid().trim()))
                                || (tableEntry.getOid().getLastSubID() != 1)) {
                            // do not complain about obsolete entries
                            if (!SMI.STATUS[3].equals(tableEntry.getStatus())) {
                                Token token = (Token) tableEntry.userObject;
                                String[] args = new String[2];
                                args[0] = o.getName();
                                args[1] = tableEntry.getPrintableOid();
                                this.error(new SMIParseException(
                                        new SemanticError(
                                        2010,
                                        token.beginLine,
                                        token.beginColumn,
                                        token.endPos,
                                        token, tableEntry.getName(), //name of table entry
                                        token.image, //default output
                                        args), //error details
                                        2010));
                            }
                        }
                    } catch (ObjectIDFormatException oide) {
                    }
                }

                // check sequence of table entry
                this.checkSequence(tableEntry);

// check descendants of the entry (e.g. row objects must not contain descendants)
                if (tableEntry != ot) {
                    for (Iterator childIt = numericDescendants.iterator(); childIt.hasNext();) {
                        MIBObject childObject = (MIBObject) childIt.next();
                        if (tableEntry.equals(childObject)) {
                            continue; // ignore table entries

                        }
                        // columns (ObjectIDs of length n + 1) are ignored here
                        if ((childObject.getOid().size() == tableEntry.getOid().size() + 1)
                                && (childObject.getOid().trim().equals(tableEntry.getOid()))) {
                            continue;
                        }
                        // otherwise ignore obsolete objects
                        if (SMI.STATUS[3].equals(childObject.getStatus())) {
                            continue;
                        }
                        Token token = (Token) childObject.userObject;
                        String[] args = new String[2];
                        args[0] = o.getName();
                        args[1] = childObject.getPrintableOid();
                        this.error(new SMIParseException(
                                new SemanticError(
                                2010,
                                token.beginLine,
                                token.beginColumn, token.endPos, token,
                                childObject.getName(), //symbol
                                token.image, //default output
                                args), //error details
                                2010));

                    }
                }
            }

            for (Iterator childIt = numericDescendants.iterator(); childIt.hasNext();) {
                MIBObject childObject = (MIBObject) childIt.next();
                if (!(childObject instanceof MIBObjectType)) {
                    // Non-object-type descendants are reported unless they have entry type 10 or
                    // are obsolete.
                    if (!SMI.ENTRY_TYPES[10].equals(childObject.getTypeString())) {
                        if (!SMI.STATUS[3].equals(childObject.getStatus())) {

                            Token token = (Token) childObject.userObject;
                            String[] args = new String[2];
                            args[0] = o.getName();
                            args[1] = childObject.getPrintableOid();
                            this.error(new SMIParseException(
                                    new SemanticError(
                                    2010,
                                    token.beginLine, token.beginColumn,
                                    token.endPos, token,
                                    childObject.getName(), //symbol
                                    token.image, //default output
                                    args), //error details
                                    2010));

                        }
                    }
                }

            }
            return;
        }

// get the object following this oid
        MIBObject obj = rep.getNextObject(oid);

        if (obj == null) {
            return;
        }

        if (obj.getOid() == null) {
            return;
        }

        // For non-object-types only the next registered OID is examined; if it lies under this
        // object and is not obsolete, the registration is reported.
        if (oid.isRootOf(obj.getOid())) {
            if (!SMI.STATUS[3].equals(obj.getStatus())) {
                // the following object is registered below this object
                ArrayList al = new ArrayList();
                al.add(obj.getName());
                al.add(o.getName());
                al.add(obj.getPrintableOid());
                if (obj.userObject instanceof Token) {
                    String[] tmp = new String[2];
                    tmp[0] = o.getName();
                    tmp[1] = obj.getPrintableOid();
                    Token token = (Token) obj.userObject;
                    error(new SMIParseException(
                            new SemanticError(2010,
                            token.beginLine, token.beginColumn, token.endPos,
                            token, obj.getName(), token.image, //symbol
                            tmp),
                            2010));
                    // After a localized error the method returns, while the unlocalized branch
                    // falls through to the end, which has the same effect.
                    return;
                } else {
                    this.error(new SMIParseException(
                            "Illegal object registration",
                            2010, al));
                }

            }
        }
    }

    /** 
     * walk through the module and check for each object wether it has a 
     * group object which matches. if not, that's a 5000.
     * objects that must not be referenced by a group are reported with 5100.
     */
    protected void checkGroups(MIBObject o)
            throws SMIParseException {

// first check for illegal indexing (which might be introduced by the use
// of imported arbitrary MIBObjects to index a table.
        checkNoDescendant(o);

        if (o instanceof MIBObjectType) {
            MIBObjectType tw = (MIBObjectType) o;
            // the number of children of a row has to match its sequence
            if (tw.isTable()
                    && tw.getOid() != null
                    && tw.getOid().isValid()
                    && (options & 2) == 0
                    && rep.getChildren(tw).size() != tw.getTableEntriesList().size()) {
                Token token
                        = (Token) tw.userObject;
                SemanticError serr = new SemanticError(
                        1801,
                        token.beginLine, token.beginColumn, token.endPos,
                        token, tw.getName(), //name of table object
                        token.image, //default output
                        new String[0]);
                this.error(new SMIParseException(serr,
                        1801));
            }
            // and now check column objects
            if (!tw.isTable()
                    && !tw.isTableSequence()
                    && !(o instanceof PIBObjectType)
                    && SMI.accessType(tw.getAccess()) != 0) {

                // check whether there is any group known
                List candidates = getGroups(tw.getName(), 6);

                // Option bit 1 suppresses the missing-group error, and option bit 4 suppresses the
                // status comparison against groups. The default options value of 4 therefore skips
                // status checks.
                if (!candidates.isEmpty() || ((options & 1) != 0)) {
                    if ((options & 4) == 0) {
                        for (Iterator it = candidates.iterator(); it.hasNext();) {
                            MIBGroup mibg = (MIBGroup) it.next();
                            checkStatus(tw, mibg);
                        }
                    }
                    return;
                }

                if (tw.userObject instanceof Token) {
                    Token token2 = (Token) tw.userObject;
                    SemanticError serr = new SemanticError(
                            5000,
                            token2.beginLine, token2.beginColumn,
                            token2.endPos, token2, tw.getName(), //name of object
                            token2.image, //default output
                            new String[0]);  //no further args
                    error(new SMIParseException(serr,
                            5000));
                } else {
                    error(new SMIParseException(
                            tw.getName(),
                            5000));
                }
            } else if (!(o instanceof PIBObjectType)) {
                // tables and rows must not be referenced by an object group
                ArrayList<MIBGroup> candidates = getGroups(tw.getName(), 6);
                if (!candidates.isEmpty()) {
                    MIBGroup first = candidates.getFirst();
                    Token token2 = (Token) first.userObject;
                    StringToken vt = objectLists.get(first.getName() + " " + tw.getName());
                    if (vt != null) {
                        token2 = vt.token;
                    }
                    ArrayList args = new ArrayList(3);
                    args.add(first.getName());
                    args.add(tw.getName());
                    error(new SMIParseException(new SemanticError(
                            5100,
                            token2.beginLine, token2.beginColumn,
                            token2.endPos, token2, first.getName(),
                            token2.image,
                            new String[0]),
                            5100, args));
                }
                return;
            }

        } // ok, the candidate is an MIBObjectType
        else if (o instanceof MIBNotifyType) {
            MIBNotifyType no = (MIBNotifyType) o;
            List candidates = getGroups(no.getName(), 7);
            if (candidates.isEmpty() && ((options & 1) == 0)) {
                if (no.userObject instanceof Token) {
                    Token token2 = (Token) no.userObject;
                    SemanticError serr = new SemanticError(
                            5000,
                            token2.beginLine, token2.beginColumn, token2.endPos,
                            token2, no.getName(), //offending object
                            token2.image, //default output
                            new String[0]);
                    // no further args
                    this.error(new SMIParseException(serr,
                            5000));
                } else {
                    this.error(new SMIParseException(no.getName(),
                            5000));
                }
                return;
            } // no notification group registered for this notification type
            if ((options & 4) == 0) {
                for (Iterator it = candidates.iterator(); it.hasNext();) {
                    MIBGroup mibg = (MIBGroup) it.next();
                    checkStatus(no, mibg);
                }
            }
        } // its a NOTIFICATION-TYPE
    } // checkgroup(:

    /** 
     * check if current grouped item and its group have the same status.
     * @param o grouped object to check
     */
    protected void checkStatus(MIBObject o, MIBGroup g) throws SMIParseException {

        // A grouped item must not have a status that ranks below its group's status in
        // SMI.statusType ordering.
        if (SMI.statusType(o.getStatus()) < SMI.statusType(g.getStatus())) {
            // there is a group violation
            if (o.userObject instanceof Token) {
                this.throwLocalizedError(o, Arrays.asList(new String[]{o.getName(), g.getName()}),
                        1201, 62, 1);

            } else {
                error(new SMIParseException(
                        o.getName() + ":" + g.getName(),
                        1201));
            }

        }

    }

    /**
     * Returns the groups of the given type (6 object, 7 notification) that list the name.
     */
    private ArrayList<MIBGroup> getGroups(String s, int type) {
        ArrayList result = new ArrayList();
        for (MIBGroup g : groups) {
            // Type 6 selects object groups and type 7 notification groups, matching the MIBGroup
            // types created in readObject cases 6 and 7.
            if (g.getType() == type && g.contains(s)) {
                result.add(g);
            }
        }
        return result;
    }

    /**
     * Executes check upon unresolved descendants (which are unresolved
     * identifier within other MIBObject syntax declarations, meaning that there
     * is an object name used to index a table which is not defined within the
     * same MIB module)
     *
     * @throws SMIParseException
     */
    protected void checkUnresolvedNames()
            throws SMIParseException {

        HashSet nameVector = new HashSet();

// now lookup each item within the syntax list
        for (Iterator it = smiRep.getUnresolvedNames(); it.hasNext();) {
            List va = (List) it.next();

            // report the first non-numeric sub-identifier of each unresolved name
            for (Iterator it2 = va.iterator(); it2.hasNext();) {
                OrderedMapEntry me = (OrderedMapEntry) it2.next();
                StringToken[] k = (StringToken[]) me.getKey();

                StringToken token = null;

                // The first sub-identifier containing a non-digit character is reported; purely
                // numeric paths carry no name to report and are skipped.
                for (int ti = 0; (token == null) && (ti < k.length); ti++) {
                    String s = k[ti].string;
                    for (int si = 0; si < s.length(); si++) {
                        if (!Character.isDigit(s.charAt(si))) {
                            token = k[ti];
                            break;
                        }
                    }
                }
                if (token == null) {
                    continue;
                }
                if (token.string.isEmpty()) {
                    continue;
                }

                // The set stops the same unresolved name token from being reported several times
                // when it occurs in multiple unresolved paths.
                if (!nameVector.contains(token)) {
                    // A token without a source position borrows the position of the referencing
                    // entry so that the error can still be localized.
                    if (token.token == null && me.getValue() instanceof StringToken) {
                        token.token = ((StringToken) me.getValue()).token;
                    }
                    nameVector.add(token);
                    if (token.token != null) {
                        throwLocalizedError(token.token, 1502);
                    } else {
                        error(new SMIParseException(token.string,
                                1501));
                    }
                }
            }
        }
    } //checkUnresolvedNames

    public void setOptions(int options) {
        this.options = options;
    }

    public void setErrors(List vec) {
        this.errors = vec;
    }

    public void setMaxErrors(int m) {
        this.maxErrors = m;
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

    /**
     * Builds a reverse lookup hash for all imports within one MIB module.
     *
     * @param m MIBModule with the imports clause
     * @return Hashtable with keys = imported objectnames mapped to values =
     * moduleNames
     */
    protected Hashtable buildImportHash(MIBModule m) {
        List<MIBImport> imports = m.getImportsList();
        if (imports == null) {
            return new Hashtable(1);
        }

        Hashtable result = new Hashtable(imports.size() * 5 + 1);

        for (MIBImport mibimport : imports) {
            List tmp = mibimport.getImportsList();
            // Imports without a list are skipped; names imported from two modules map to the last
            // source read.
            if (tmp == null) {
                continue;
            }
            for (Iterator it = tmp.iterator(); it.hasNext();) {
                result.put((String) it.next(),
                        mibimport.getSource());
            }
        }
        return result;
    }

    /**
     * Conformance check for given object within a given MIB module.
     *
     * @param m MIBModule
     * @param o MIBObject
     * @param imports Hashtable produced by buildImportHash. The Hashtable
     * should be built once and reused for all objects of the same MIB module.
     */
    public void checkImports(MIBModule m, MIBObject o, Hashtable imports) throws SMIParseException {

        // is this object in the right module?
        if (!o.getModuleID().equals(m.getModuleID())) {
            return;
        }

// get MIB version: MIB module object will be maintained by the
// MIBRepository as well as the object types
        int smiVersion = m.getSMIVersion();

        String typeString = o.getTypeString();

        // Entry type 5 objects with no object ID are not checked for imports.
        if (SMI.ENTRY_TYPES[5].equals(typeString)
                && (o.getObjectID() == null || o.getObjectID().isEmpty())) {
            return;
        }

        // check only relevant objects
        if (SMI.ENTRY_TYPES[4].equals(typeString)
                && (!((MIBTextualConvention) o).hasStatus()
                || SMI.statusType(((MIBTextualConvention) o).getStatus()) == 0)) {
            return;
        }

// now get key word and determine the original MIB module
        int type = SMI.getKeyWordType(smiVersion, typeString);

        // get name of MIB module where I originally came from
        String mibModule = (String) imports.get(typeString);

        String originalMIB = null;

        // test what kind of string is in fact
        if (type >= 0) {
            // perhaps it's a SMI keyword
            if (smiVersion > 0) {
                // The keyword's defining module is looked up by SMI version. Version 1 or 2
                // indexes smiMIBs[version - 1]; the PIB version -1 indexes pibMIBs[0].
                originalMIB = SMI.smiMIBs[smiVersion - 1][type];
            } else {
                // maybe it's a PIB keyword
                originalMIB = SMI.pibMIBs[smiVersion + 1][type];
            }
            // Nothing is required when the module defines the keyword itself; otherwise it must be
            // imported, and imported from that module.
            if (!originalMIB.equals(m.getModuleName())) {
                // the keyword has to be imported from its defining module
                checkImport(mibModule, typeString, o, true);
                checkImport(mibModule, originalMIB, typeString, o, true);
            }
        }

// check syntax
        if (o instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType) o;
            if (ot.getSyntax() == null) {
                return;
            }

            typeString = ot.getSyntax().getSyntax();
        } else if (o instanceof MIBTextualConvention) {
            MIBTextualConvention mibtc = (MIBTextualConvention) o;
            if (mibtc.getSyntax() == null) {
                return;
            }

            typeString = mibtc.getSyntax().getSyntax();
        } else {
            return;
        }

        type = SMI.getKeyWordType(smiVersion, typeString);
        if (type < 0) {
            return;
        }

        // get name of MIB module where I originally came from
        mibModule = (String) imports.get(typeString);

// test what kind of string is in fact
        originalMIB = null;
        if (smiVersion > 0) {
            originalMIB = SMI.smiMIBs[smiVersion - 1][type];
        } else {
            originalMIB = SMI.pibMIBs[smiVersion + 1][type];
        }

        if (!originalMIB.equals(m.getModuleName())) {
            // the syntax has to be imported from its defining module
            checkImport(mibModule, typeString, o, false);
            checkImport(mibModule, originalMIB, typeString, o, false);
        }

    } //checkImports

    /**
     * checks whether the passed imported module assertion is correct
     */
    protected void checkImport(String originalMIB, String typeString,
            MIBObject mo, boolean isObjectIdentifier)
            throws SMIParseException {

        // A non-null argument means the symbol was imported, so no missing-import error is needed.
        if (originalMIB != null) {
            return;
        }

        ArrayList value = new ArrayList(1);

        //get token to create a localized string
        //in order the get the correct token, distinguish between objectIdentifier
        //and syntax
        value.add(typeString);

        StringToken st = smiRep.getUnresolvedSyntax(typeString);

        if ((st == null) && (mo != null) && mo.userObject instanceof Token) {

            throwLocalizedError(mo, value, 1111,
                    (isObjectIdentifier) ? ((Token) mo.userObject).kind
                    : getTokenSYNTAX(),
                    (isObjectIdentifier && (mo instanceof MIBTextualConvention)) ? 2 : 1, 0);
        } else if (st != null) {
            throwLocalizedError(st.token, 1111);
        } else if (mo != null) {
            error(new SMIParseException(mo.getName(), //symbol
                    1111, value));
        }
    } //checkImport

    protected void checkImport(String importedMIB, String originalMIB, String typeString,
            MIBObject mo, boolean isObjectIdentifier) throws SMIParseException {

// is undefined as yet?
        if (originalMIB.equals(importedMIB)
                || (importedMIB == null)) {
            return;
        }

        ArrayList value = new ArrayList(3);

        //get token to create a localized string
        //in order the get the correct token, distinguish between objectIdentifier
        //and syntax
        value.add(typeString);
        value.add(importedMIB);
        value.add(originalMIB);

        this.throwLocalizedError(mo, value, 1110,
                (isObjectIdentifier && (mo.userObject instanceof Token))
                ? ((Token) mo.userObject).kind : getTokenSYNTAX(),
                (isObjectIdentifier && (mo instanceof MIBTextualConvention)) ? 2 : 1, 0);

    } //checkImport

    /**
     * Adds an SMIParseException to the errors list if a maximum error count was
     * not yet reached. If the configured maximum error count was reached, then
     * this exception will be raised immediately (abort processing).
     *
     * @param e
     * @throws SMIParseException
     */
    @Override
    public void error(SMIParseException e) throws SMIParseException {
        // Duplicate exceptions are not added, so they neither grow the list nor count towards
        // maxErrors; only a newly added error can trigger the abort.
        boolean added = SMIParseException.addUniqueException(errors, e);
        if (added) {
            // With the default maxErrors of 0 the first added error already reaches the limit and
            // is thrown, so callers that want to collect errors must raise maxErrors first.
            if (errors.size() >= maxErrors) {
                // The first collected exception is the one thrown, carrying the full error list;
                // later errors travel only inside that list.
                SMIParseException tmp = (SMIParseException) errors.get(0);
                tmp.setErrorList(errors);
                throw tmp;
            }
        }
    }

    protected void checkAgentCaps(
            MIBAgentCaps ac) throws SMIParseException {

        // now scan through all variants whether they reference defined objects
        // and whether the refer to valid modules.
        for (Iterator it = ac.getModules().iterator(); it.hasNext();) {
            MIBSupportedModule msm = (MIBSupportedModule) it.next();
            for (MIBVariation mv : msm.getVariationsList()) {

                // register variation to the SMIrep
                smiRep.checkUnresolvedObject(
                        new StringToken(mv.getVariation(), null), null);

                checkVariation(msm.getSupports(), mv, (Token) mv.getUserObject());
            }
        }

    }

    protected void readAgentCaps(
            SMIAgentCapabilities node) throws SMIParseException {

        // cast to MIBAgentCaps
        MIBAgentCaps mibAgentCaps;
        // The cast fails if the current object is not agent capabilities; null returns early.
        if ((mibAgentCaps = (MIBAgentCaps) currentObject) == null) {
            return;
        }

        mibAgentCaps.setProductRelease(node.productRelease);
        Vector modules = node.acModules;
        mibAgentCaps.setModules(modules);

        // now scan through all variants whether they reference defined objects
        // and whether the refer to valid modules.
        for (Enumeration it = modules.elements(); it.hasMoreElements();) {
            MIBSupportedModule msm = (MIBSupportedModule) it.nextElement();
            if (!smiRep.isModuleAlreadyImported(msm.getSupports())) {
                // An unresolvable SUPPORTS module is reported at its own token.
                if (!smiRep.importModule(msm.getSupports(), rep, true)) {

                    // the supported module could not be imported
                    throwLocalizedError((Token) msm.getUserObject(),
                            Arrays.asList(new String[]{msm.getSupports()}),
                            1100, getTokenSUPPORTS(),
                            msm.getSupports());
                }
            }
            // resolve the included groups
            for (int count = 0; count < msm.getIncludes().size(); count++) {
                StringToken st
                        = (StringToken) msm.getIncludes().get(count);
                // Include entries are replaced in place by plain strings after being queued for
                // group resolution, so this runs only once per module.
                msm.getIncludes().set(count, st.string);
                smiRep.checkUnresolvedObject(st, MIBGroup.class);
            }

            for (MIBVariation mv : msm.getVariationsList()) {
                smiRep.checkUnresolvedObject(
                        new StringToken(mv.getVariation(), null), null);

                for (int count = 0; count < mv.getCreationRequiresList().size(); count++) {
                    StringToken st
                            = (StringToken) mv.getCreationRequiresList().get(count);
                    // CREATION-REQUIRES entries are likewise converted to strings in place after
                    // being queued as object types.
                    mv.getCreationRequiresList().set(count, st.string);
                    smiRep.checkUnresolvedObject(st, MIBObjectType.class);

                }
            }
        }

    }

    protected void readCompliance(
            SMICompliance node) throws SMIParseException {
        // cast to MIBCompliance
        MIBObject mibc = currentObject;
        if (!(mibc instanceof MIBCompliance)) {
            return;
        }

        ((MIBCompliance) mibc).setModules(node.modules);

        if (node.modules != null) {
            for (Object o : node.modules) {
                if (o instanceof MIBComplianceModule) {
                    MIBComplianceModule m = (MIBComplianceModule) o;
                    String s = m.getModuleName();
                    if (s == null || s.trim().isEmpty()) {
                        continue;
                    }
                    if (!smiRep.isModuleAlreadyImported(s)) {
                        smiRep.importModule(s, rep, true);
                    }
                }
            }
        }
    } // readCompliance

    /**
     * ok included for the visitor pattern
     */
    @Override
    public Object visit(SimpleNode node, Object data)
            throws SMIParseException {

        // This runs before the id switch so that a module node nested under an unexpected parent
        // still establishes currentModuleInfo; otherwise every child node would be ignored.
        healBrokenNodeStructure(node, data);

// map every node entry to its counterpart in the mib repository
        if ((this.currentModuleInfo != null)
                || (node.getId() == -4)
                || (node.getId() == -29)) {
            switch (node.getId()) {
                case -4:
                    // SMIMib
                    if (this.currentModuleInfo == null) {
                        this.smiRep.setScope(((SMIMib) node).getName(), this);
                        this.currentModuleInfo
                                = this.readModule((SMIMib) node);
                        ((Vector) data).addElement(this.currentModuleInfo);
                    }
                    break;
                case -29:
                    // PIBMib
                    this.smiRep.setScope(((PIBMib) node).getName(), this);
                    this.currentModuleInfo
                            = this.readModule((PIBMib) node);
                    ((Vector) data).addElement(this.currentModuleInfo);
                    break;
                case -5:
                    this.currentFile
                            = ((SMIFile) node).getName();
                    break;
                case -7:
                    SMIDescription sd;
// store description into current object, unless it has already been assigned
                    if (this.currentObject != null) {
                        if (!(sd = (SMIDescription) node).alreadyAssigned) {
                            this.currentObject.setDescription(sd.getValue());
                        }
                    }
                    break;
                case -24:
                    if (this.currentObject != null) {
                        this.currentObject.setReference(node.toString());
                    }
                    break;
                case -3:
                    this.readModuleIdentity((SMIModule) node);
                    break;
                case -30:
                    this.readPibModuleIdentity((com.taldatec.smiparser.pib.PIBModule) node);
                    break;
                case -1:
                    // The current syntax is reset for each new object so that ranges and enums of
                    // the previous object are not attached to this one.
                    currentSyntax = null;
                    // Type 11 objects are never turned into repository objects here.
                    if (((SMIObject) node).getType() != 11) {
                        try {
                            readObject((SMIObject) node);
                        } catch (SMIParseException ex) {

                            // Errors from a single object are collected instead of thrown, so the
                            // remaining nodes are still visited until maxErrors is reached.
                            this.error(ex); // fire error event to mib compilation listener

                        }
                    }
                    break;
                case -16:
                    readObjectType((SMIObjectType) node);
                    break;
                case -15:
                    readNotifyType((SMINotifyType) node);
                    break;
                case -20:
                    readSeqEntries((SMISeqEntries) node);
                    break;
                case -14:
                    readIndex((SMIIndex) node);
                    break;
                case -19:
                    readRevision((SMIRevision) node);
                    break;
// do the syntax stuff
                case -21:
                    readSyntax((SMISyntax) node);
                    break;
                /* the textual convention */
                case -22:
                    SMITextualConvention stc = (SMITextualConvention) node;
                    // This cast assumes the preceding object node created a textual convention; if
                    // readObject left currentObject null, the setters here fail.
                    MIBTextualConvention mibtc = (MIBTextualConvention) currentObject;
                    mibtc.setDisplayHint(stc.getDisplayHint());
                    mibtc.setSyntax(stc.syntax);
// get the embedded syntax node for further checks
                    currentSyntax = stc.syntax;

// do name resolution and syntax check
// this symbol must have a syntax field assigned
                    checkSyntax(new StringToken(mibtc.getName(), (Token) mibtc.userObject), (StringToken) currentSyntax.userObject);
// register objects which are used as syntax
                    switch (currentSyntax.getType()) {
                        case 3:
                        case 2:
                            smiRep.checkUnresolvedSyntax(getStringToken(currentSyntax));
                            break;
                        default:
// do nothing
                            break;
                    }

// replace current object with this syntax object within global repository
                    smiRep.replaceKnownObject(mibtc.getName(),
                            mibtc);
                    break;
                case -31:
                    this.readPibObjectType((com.taldatec.smiparser.pib.PIBObjectType) node);
                    break;
                case -8:
                    MIBObject tmpO;
                    if ((tmpO = this.currentObject) instanceof MIBObjectType) {
                        MIBObjectType mibot = (MIBObjectType) tmpO;
                        mibot.setDefaultValue(((SMIDefaultValue) node).getDefaultValue().string);
                        // check the referenced symbol
                        if (mibot.hasDefaultValue() && (mibot.getSyntax() != null)) {
                            // Only a plain symbolic DEFVAL, not a braced value, is checked as an
                            // object reference, and only when the base syntax is SMI_SYNTAX[2].
                            if (!mibot.getDefaultValue().contains("{")) {
                                if (mibot.getSyntax().getSyntax().equals(SMI.SMI_SYNTAX[2])) {
                                    smiRep.checkUnresolvedObject(((SMIDefaultValue) node).getDefaultValue(), MIBObject.class);
                                }
                            }
                        }
                    }
                    break;

                case -9:
                    readAgentCaps((SMIAgentCapabilities) node);
                    break;
                case -23:
                    readVariable(new StringToken(node.toString(), node.getToken()));
                    break;

                case -11:
                    readCompliance((SMICompliance) node);
                    break;
                default:
                    break;
            }
        } // if current module information has been read

        // and call visitor part on its children
        node.childrenAccept(this, data);

        // Module checks run after all children have been visited, and the module info is cleared
        // so that the next module in the same file is accepted.
        if ((node.getId() == -4) || (node.getId() == -29)) {

            checkModule();
            this.currentModuleInfo = null;
        }
        return data;
    }

    /**
     * Test whether a broken node structure can be healed. In case of module not
     * and having children, search in all of them, whether there is yet a
     * SMIMib node.
     *
     * @param node
     * @param data
     * @throws SMIParseException
     */
    protected void healBrokenNodeStructure(SimpleNode node, Object data)
            throws SMIParseException {

        if ((this.currentModuleInfo == null)
                && (node.getId() != 0)
                && (node.getId() != -4)
                && (node.getId() != -29)
                && (node.getId() != -5)
                && (node.children != null)) {
            for (Node childNode : node.children) {
                if (childNode instanceof SimpleNode) {
                    SimpleNode simpleChild = (SimpleNode) childNode;
                    // Scanning continues after an SMI module is found but stops after a PIB
                    // module.
                    if (simpleChild.getId() == -4) {
                        this.smiRep.setScope(((SMIMib) simpleChild).getName(), this);
                        this.currentModuleInfo
                                = this.readModule((SMIMib) simpleChild);
                        ((Vector) data).addElement(this.currentModuleInfo);
                    } else if (simpleChild.getId() == -29) {
                        this.smiRep.setScope(((PIBMib) simpleChild).getName(), this);
                        this.currentModuleInfo
                                = this.readModule((PIBMib) simpleChild);
                        ((Vector) data).addElement(this.currentModuleInfo);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Check a module (when a MODULE-x was encountered.)
     *
     * @throws SMIParseException
     *
     */
    public void checkModule()
            throws SMIParseException {

        /* now resolve all names
		 */
        smiRep.resolveNames();
        // Syntaxes are resolved both before and after names are reported, since resolving names
        // may make more syntaxes resolvable.
        smiRep.resolveSyntaxes();

        if (smiRep.existsUnresolvedNames()) {
            this.checkUnresolvedNames();
        }

        smiRep.resolveSyntaxes();

        if (smiRep.existsUnresolvedSyntaxes()) {
            for (Iterator it
                    = smiRep.getUnresolvedSyntaxes(); it.hasNext();) {

                // report each unresolved syntax
                Map.Entry entry = (Map.Entry) it.next();
                StringToken token = (StringToken) entry.getKey();

                if (token.token == null) {
                    error(new SMIParseException(token.string, 1500, new Vector(Arrays.asList(token.string))));
                } else {
                    throwLocalizedError(token.token, 1500);
                }
            }
        }

// throw any exception on wrong type definitions
        if (smiRep.existsWrongTypes()) {

            for (Iterator it = smiRep.getWrongTypes(); it.hasNext();) {
                Object[] tmp = (Object[]) it.next();
                StringToken entry = (StringToken) tmp[0];

                throwLocalizedError(entry.token, Arrays.asList(tmp),
                        1700, null);
            }
        }

        int smiVersion = currentModule.getSMIVersion();

        // Access and group checks are skipped for SMIv1 modules; the structure is refreshed first
        // so that column lookups in checkAccess see the complete tree.
        if (smiVersion != 1) {
            rep.structureChanged();
            checkAccess();
        }
        // Build hashtable for faster import lookups
        Hashtable imports = buildImportHash(currentModule);
        for (Iterator it = rep.objectsByName(); it.hasNext();) {
            MIBObject o = (MIBObject) it.next();
            // Only objects of the current module are checked; imported objects loaded into the
            // same repository are left alone.
            if ((currentModule == null)
                    || (o.getModuleID().equals(currentModule.getModuleID()))) {

                checkImports(currentModule, o, imports);

                // the following checks are not done for SMIv1 modules
                if (smiVersion != 1) {
                    checkGroups(o);
                    this.recheckObject(o);

                }
            }
        }

        // moduleCount serves as a fallback module ID in readModule, so it must advance once per
        // checked module.
        moduleCount++;

    }

    /**
     * Called after all symbols are described
     *
     * @param o MIBObject for which checks are made.
     * @throws SMIParseException
     */
    public void recheckObject(MIBObject o)
            throws SMIParseException {

        if (o instanceof MIBObjectType) {
            MIBObjectType ot = (MIBObjectType) o;
            // Only objects with an INDEX clause get index checks; row objects pass all index
            // checks there.
            if (ot.hasIndexPart()) {
                this.checkWhetherIndexIsPositive(ot);
            }

            // Non-row objects with a named syntax of type 3 must restrict their base type.
            if (!ot.isTable()
                    && (ot.getSyntax() != null)
                    && (ot.getSyntax().getType() == 3)) {
                checkRestrictedSyntax((Token) ot.userObject, ot.getName(), ot.getSyntax(), getTokenSYNTAX());
            }

            checkDefaultValue(ot);
            if (ot instanceof PIBObjectType) {
                PIBObjectType pibot = (PIBObjectType) ot;
                // test whether references to tag ids or pib references are defined
                if (pibot.getSyntax() != null) {
                    // The tag must name an object whose syntax is TagId.
                    if (PIB_TAG_REFERENCE_ID.equals(pibot.getSyntax().getSyntax())) {
                        if (pibot.getTag() != null) {
                            MIBObject tmp = this.rep.getObject(pibot.getTag());
                            // try to resolve reference
                            ArrayList tmp2 = new ArrayList(2);
                            tmp2.add(pibot.getName());
                            tmp2.add(pibot.getTag());
                            if (tmp == null) {
                                this.throwLocalizedError((Token) pibot.userObject,
                                        tmp2,
                                        1501,
                                        getTokenPIBTAG(),
                                        pibot.getTag());
                            } else if (!(tmp instanceof MIBObjectType)
                                    || (((MIBObjectType) tmp).getSyntax() == null) || (!PIB_TAG_ID.equals(((MIBObjectType) tmp).getSyntax().getSyntax()))) {
                                // the tag has to reference an object of syntax TagId
                                if (tmp instanceof MIBObjectType) {
                                    this.throwLocalizedError(pibot,
                                            Arrays.asList(new String[]{pibot.getTag(), "TagId", (((MIBObjectType) tmp).getSyntax() != null ? ((MIBObjectType) tmp).getSyntax().getSyntax() : "''")}),
                                            1700,
                                            this.getTokenPIBTAG(), 0);
                                } else {
                                    this.throwLocalizedError(pibot,
                                            Arrays.asList(new String[]{pibot.getTag(), tmp.getTypeString()}),
                                            1602,
                                            this.getTokenPIBTAG(), 0);
                                }
                            }
                        }

                    }
                    // A reference must name a table row, searched locally first and then among
                    // known objects.
                    if (PIB_REFERENCE_ID.equals(pibot.getSyntax().getSyntax())) {
                        if (pibot.getPibReferences() != null) {
                            MIBObject tmp = this.rep.getObject(pibot.getPibReferences());
                            if (tmp == null) {
                                tmp = smiRep.getKnownObject(pibot.getPibReferences());
                            }
                            // try to resolve reference
                            ArrayList tmp2 = new ArrayList(2);
                            tmp2.add(pibot.getName());
                            tmp2.add(pibot.getPibReferences());

                            if (tmp == null) {
                                this.throwLocalizedError((Token) pibot.userObject,
                                        tmp2,
                                        1501,
                                        this.getTokenPIBREFERENCES(),
                                        pibot.getPibReferences());
                            } else if ((!(tmp instanceof MIBObjectType))
                                    || !(((MIBObjectType) tmp)).isTable()) {

                                // the reference has to denote a row object
                                this.throwLocalizedError(pibot,
                                        Arrays.asList(new String[]{pibot.getPibReferences(), "OBJECT-TYPE (Entry)", tmp.getTypeString()}),
                                        1700,
                                        this.getTokenPIBREFERENCES(), 0);
                            }

                        }
                    }
                }
            }

            if (ot.getSyntax() != null) {
                // test with unsigned object whether all its ranges are >= 0
                Object tmp = null;
                if ((tmp = ot.getSyntax().userObject) instanceof StringToken) {
                    checkUnsignedRanges(((StringToken) tmp).token, ot.getSyntax());
                }
            }
        } else if (o instanceof MIBAgentCaps) {
            this.checkAgentCaps((MIBAgentCaps) o);
        } else if (o instanceof MIBCompliance) {
            checkCompliance((MIBCompliance) o);
        } else if (o instanceof MIBTextualConvention) {
            MIBTextualConvention mibc = (MIBTextualConvention) o;

            this.checkDisplayHint(mibc);

            // test with unsigned object whether all its ranges are >= 0
            Object tmp = null;
            if (mibc.getSyntax() != null) {
                if ((tmp = mibc.getSyntax().userObject) instanceof StringToken) {
                    checkUnsignedRanges(((StringToken) tmp).token, mibc.getSyntax());
                }
            }
        }
    } //recheckObject(...)

    /**
     * Reports negative lower range boundaries of syntaxes whose effective
     * syntax is unsigned.
     */
    private void checkUnsignedRanges(Token token, MIBSyntax syntax) throws SMIParseException {
        MIBTextualConvention tc = smiRep.scope.rep.getEffectiveSyntax(syntax);
// first check for unsigned numerics
        if (SMI.isUnsignedNumeric(tc.getSyntax().getSyntax())) {
            if (!syntax.hasRanges()) {
                return;
            }

            for (Iterator it = syntax.getRangesList().iterator(); it.hasNext();) {
                MIBRange r = (MIBRange) it.next();
                // Negative lower bounds are reported when the effective base syntax is unsigned.
                if ((r.getLowerValue() < 0)) {
                    throwLocalizedError(token,
                            Arrays.asList(new String[]{"boundary " + r.getLowerValue() + " is negative although SYNTAX '" + tc.getSyntax().getSyntax() + "' is unsigned"}),
                            4010,
                            getTokenRANGE(), null);
                }
            }
        }
    }

    /**
     * Check a compliance object
     *
     * @param mc MIBCompliance for which checks are made.
     * @throws SMIParseException
     *
     */
    protected void checkCompliance(MIBCompliance mc)
            throws SMIParseException {

// check that ranges and symbols exist for current MIB or import module
        if (mc.getModules() == null) {
            return;
        }

// check mandatory entries
        for (MIBComplianceModule complMod : mc.getModules()) {

            MIBObject current;

// first get the MIBModule, which has this compliance group assigned
            MIBModule module = rep.getModule(mc.getModuleID());

// a compliance module of another module is looked up in the scope
            if (complMod.getModuleName() != null) {
                if (!complMod.getModuleName().equals(module.getModuleName())) {
                    module = smiRep.scope.rep.getModule(complMod.getModuleName());
                }
            }

            if (module == null) {
                // unknown MODULE
                this.throwLocalizedError(
                        (Token) complMod.getUserObject(),
                        Arrays.asList(new String[]{
                    complMod.getModuleName()}),
                        1100, -1, 0);
                continue;
            }

// check mandatory objects of this complianceModule
            if (complMod.hasMandatory()) {
                for (String mObject : complMod.getMandatoryList()) {

                    current = module.getObjectByName(mObject);

                    // A mandatory name not found in the module is searched in its import source; a
                    // name with no import source is reported 1502, and every non-group is then
                    // reported 1601.
                    if (current == null) {
                        String mibModule = currentModule.getImportSource(mObject);
                        if (mibModule != null) {
                            MIBModule m2 = smiRep.scope.rep.getModule(mibModule);
                            if (m2 != null) {
                                current = m2.getObjectByName(mObject);
                            }
                        } else {
                            throwLocalizedError((Token) mc.userObject,
                                    Arrays.asList(new String[]{mObject}),
                                    1502, getTokenMANDATORYGROUPS(),
                                    mObject);
                        }
                    }
                    // in both cases this group is ILLEGAL
                    if (!(current instanceof MIBGroup)) {
                        throwLocalizedError((Token) mc.userObject,
                                Arrays.asList(new String[]{
                            mObject, (current == null) ? "unknown" : current.getTypeString()}),
                                1601, getTokenMANDATORYGROUPS(), mObject);
                    }
                }
            }
            // now do further checks on variations
            MIBModule lookupModule = module;

            if (!complMod.hasVariations()) {
                continue;
            }

            for (MIBVariation current2 : complMod.getVariationsList()) {

                // conditional groups have to reference groups
                if (current2 instanceof MIBCondGroup) {
                    MIBObject obj = module.getObjectByName(current2.getVariation());
                    if (obj == null) {
                        String mibModule = currentModule.getImportSource(current2.getVariation());
                        if (mibModule != null) {
                            // does referred group exist at all?
                            lookupModule = smiRep.scope.rep.getModule(mibModule);

                            if (lookupModule != null) {
                                obj = lookupModule.getObjectByName(current2.getVariation());
                            }
                        } else {
                            throwLocalizedError((Token) current2.getUserObject(),
                                    Arrays.asList(new String[]{
                                current2.getVariation()}),
                                    1502, -1, 0);
                        }
                    }
                    if (!(obj instanceof MIBGroup)) {
                        throwLocalizedError((Token) current2.getUserObject(),
                                Arrays.asList(new String[]{
                            current2.getVariation(), (obj == null) ? "unknown" : obj.getTypeString()}),
                                1601, -1, 0);
                    }

                    // check also that there is no duplicate definition of this object groups
                    // in mandatoryGroups and condGroups clause
                    if (complMod.hasMandatory()) {
                        if (complMod.getMandatoryList().contains(current2.getVariation())) {
                            throwLocalizedError((Token) current2.getUserObject(),
                                    Arrays.asList(new String[]{
                                current2.getVariation(), (obj == null) ? "unknown" : obj.getTypeString()}),
                                    1210, -1, 0);
                        }

                    }
                    //in general, do not perform further checks
                    lookupModule = module;
                    continue;
                }

                MIBObject obj = module.getObjectByName(current2.getVariation());

                if (obj == null) {
                    String mibModule
                            = currentModule.getImportSource(current2.getVariation());
                    if (mibModule != null) {
                        if ((lookupModule = smiRep.scope.rep.getModule(mibModule)) != null) {
                            // The object found in the import module is not stored; only
                            // lookupModule changes, and it is used below.
                            lookupModule.getObjectByName(current2.getVariation());
                        }
                    } else {
                        this.
                                throwLocalizedError((Token) current2.getUserObject(),
                                        new Vector(Arrays.asList(new String[]{
                                    current2.getVariation()})),
                                        1502, -1, 0);

                    }
                }

// ensure that MIBObject was added in current module or in imported module
                String moduleN = complMod.getModuleName();
                MIBRepository r = this.rep;
                // When the lookup module is not the current one, references are checked against
                // the scope repository.
                if (lookupModule != currentModule) {
                    r = this.smiRep.scope.rep;
                }

                if (!r.isReferencedBy(current2.getVariation(), lookupModule, complMod)) {
                    this.
                            throwLocalizedError((Token) current2.getUserObject(),
                                    new Vector(Arrays.asList(new String[]{
                                current2.getVariation()})),
                                    1211, -1, 0);
                } else {
                    checkVariation(moduleN, current2, (Token) current2.getUserObject());
                }

                // lookupModule is reset so that the next variation starts from the compliance
                // module.
                lookupModule = module;
            }
        }
    } // checkCompliance
}
