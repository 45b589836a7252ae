package com.taldatec.smiparser;

import com.taldatec.mib.MIBAgentCaps;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.MIBVariation;
import com.taldatec.mib.pib.PIBObjectType;
import com.taldatec.smiparser.pib.PIBMib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The Class LenientSMI2Java.
 */
public class LenientSMI2Java extends SMI2Java {

    /**
     * Instantiates a new lenient SMI 2 java.
     *
     * @param r the r
     * @param options the options
     */
    public LenientSMI2Java(SMIRepository r, int options) {
        super(r, options);
    }

    /* (non-Javadoc)
     * @see com.taldatec.smiparser.SMI2Java#checkPibObjectType(com.taldatec.mib.pib.PIBObjectType, com.taldatec.smiparser.pib.PIBObjectType)
     */
    @SuppressWarnings("deprecation")
	protected void checkPibObjectType(PIBObjectType ot,
                                      com.taldatec.smiparser.pib.PIBObjectType pibType) {
    }
    
    /* (non-Javadoc)
     * @see com.taldatec.smiparser.SMI2Java#checkWhetherIndexIsPositive(com.taldatec.mib.MIBObjectType)
     */
    protected void checkWhetherIndexIsPositive(MIBObjectType ot)
            throws SMIParseException {
    }
    
    /**
     * Records the syntax for the given object name without any consistency check.
     *
     * @param oname the object name
     * @param syntax the syntax
     * @throws SMIParseException the SMI parse exception
     */
    protected void checkSyntax(String oname, String syntax) throws SMIParseException {
        // The previous syntax is read but never compared, so a redefinition replaces the old
        // syntax without an error.
        String oldSyntax;
        oldSyntax = (String)nameToSyntax.get(oname);
        nameToSyntax.put(oname, syntax);
    }

    /* (non-Javadoc)
     * @see com.taldatec.smiparser.SMI2Java#checkSyntax(com.taldatec.smiparser.StringToken, com.taldatec.smiparser.StringToken)
     */
    protected void checkSyntax(StringToken oname, StringToken syntax)
            throws SMIParseException {
        // A null syntax leaves any recorded syntax for the name as it is.
        if (syntax == null) return;
        StringToken oldSyntax = (StringToken) nameToSyntax.get(oname);
        nameToSyntax.put(oname, syntax);
    }

    /* (non-Javadoc)
     * @see com.taldatec.smiparser.SMI2Java#readImports(com.taldatec.mib.MIBImport)
     */
    protected String readImports(MIBImport list) throws SMIParseException {
        String source = list.getSource();
        List names = list.getImportsList();
        Token[] tk = (Token[]) list.getUserObject();
        // Each failing source is reported once only, tracked through failedImports; a failed
        // import does not stop the names from being processed.
        if (!smiRep.isModuleAlreadyImported(source)) {
            // first try to import
            if (!smiRep.importModule(source, rep, false)) {
                if (!failedImports.contains(source)) {
                    failedImports.add(source);
                    // tk[1] is the token the error points to, so the user object must be an array
                    // of at least two tokens.
                    throwLocalizedError(tk[1], new ArrayList(Arrays.asList(new String[] { source })),
                            1100, source);
                }
            }
        }

        // A circular import is reported but processing continues when throwLocalizedError does not
        // throw.
        String circularImport = smiRep.hasCircularImport(source, currentModule.getModuleName());
        if (circularImport != null) {
            throwLocalizedError(tk[1], new ArrayList(Arrays.asList(new String[] { circularImport })),
                    1101, source);
        }

        String name;
        MIBObject o;
        Iterator iter = names.iterator();
        while (iter.hasNext()) {
            name = (String) iter.next();
            // ASN.1 keywords in the import list are not looked up as objects.
            if (SMI.isASN1KeyWord(name)) continue;
            o = smiRep.getObject(source, name);
            // Names the source module does not define are skipped without an error.
            if (o == null) {
                // the name is not known in the source module
                continue;
            }
            List l = currentModule.getImportSources(name);
            // The name is already imported from some module; when that module differs, both
            // objects stay known under prefixed names.
            if (l.size() > 0) {
                if (!l.contains(source)) {
                    MIBObject known = smiRep.getKnownObject(name);
                    String oldSource = smiRep.getModuleName(known.getModuleID());
                    if (oldSource != null) {
                        // create a copy of the old object and change its name
                        MIBObject renamed = known.getClone();
                        // The earlier object is renamed e.g. from ifIndex to IF-MIB.ifIndex, so
                        // the two definitions no longer share one key.
                        renamed.setName(oldSource + "." + renamed.getName());
                        // and replace the known object with the renamed copy
                        smiRep.replaceKnownObject(name, renamed);
                    }
                }
                // prefix name of given object with module name and
                // add the object with its new source as current object
                o = o.getClone();
                o.setName(source + "." + o.getName());
            }
            smiRep.addKnownObject(o);
        }
        MIBImport mibi =
                new MIBImport(source, names, list.getComment());
        currentModule.addImport(mibi);
        // OIDs are recreated after each import, so later names in this module resolve against the
        // objects just added.
        smiRep.createOids(currentModule.getModuleName());
        return source;
    }

    /* (non-Javadoc)
     * @see com.taldatec.smiparser.SMI2Java#visit(com.taldatec.smiparser.SimpleNode, java.lang.Object)
     */
    public Object visit(SimpleNode node, Object data)
            throws SMIParseException {
        // first heal node if necessary regarding broken structure
        healBrokenNodeStructure(node, data);

        // MIB and PIB nodes are always handled; any other node only once a module is current.
        if ((currentModuleInfo != null) ||
                (node.getId() == -4) ||
                (node.getId() == -29)) {
            switch (node.getId()) {
                case -5: // file
                    currentFile = ((SMIFile) node).getName();
                    break;
                case -4: // MIB
                    // A nested or repeated MIB node keeps the module already in progress instead
                    // of starting a new one.
                    if (currentModuleInfo == null) {
                        // only if not already set
                        smiRep.setScope(((SMIMib) node).getName(), this);
                        currentModuleInfo = readModule((SMIMib) node);
                        ((Vector) data).addElement(currentModuleInfo);
                    }
                    break;
                case -29: // PIB
                    // A PIB always starts a new module, unlike a MIB, replacing any current one.
                    smiRep.setScope(((PIBMib) node).getName(), this);
                    currentModuleInfo = readModule((PIBMib) node);
                    ((Vector) data).addElement(currentModuleInfo);
                    break;
                case -3: // module identity
                    readModuleIdentity((SMIModule) node);
                    break;
                case -1: // object
                    currentSyntax = null;
                    // Objects of type 11 are not read here.
                    if (((SMIObject) node).getType() != 11) {
                        try {
                            readObject((SMIObject) node);
                        } catch (SMIParseException ex) {
                            // Parse errors are rethrown unchanged.
                            throw ex;
                        }
                    }
                    break;
                case -23: // variation
                    readVariable(new StringToken(node.toString(), node.getToken()));
                    break;
                case -16: // object type
                    readObjectType((SMIObjectType) node);
                    break;
                case -15: // notification type
                    readNotifyType((SMINotifyType) node);
                    break;
                case -7: // description
                    // Descriptions and references seen with no current object are ignored.
                    if (currentObject != null) {
                        currentObject.setDescription(((SMIDescription) node).getValue());
                    }
                    break;
                case -14: // index
                    readIndex((SMIIndex) node);
                    break;
                case -8: // default value
                    if ((currentObject != null) &&
                            (currentObject instanceof MIBObjectType)) {
                        MIBObjectType ot = (MIBObjectType) currentObject;
                        StringToken stringToken = ((SMIDefaultValue) node).getDefaultValue();
                        // Only object types take a default value; for anything else the node is
                        // ignored.
                        ot.setDefaultValue(stringToken.string);
                    }
                    break;
                case -11: // module compliance
                    readCompliance((SMICompliance) node);
                    break;
                case -9: { // agent capabilities
                    readAgentCaps((SMIAgentCapabilities) node);
                    break;
                }
                case -24: // reference
                    if (currentObject != null) {
                        currentObject.setReference(node.toString());
                    }
                    break;
                case -20: // sequence entries
                    readSeqEntries((SMISeqEntries) node);
                    break;
                case -22: // textual convention
                    // Assumes the current object is a textual convention; any other type makes
                    // this cast fail.
                    MIBTextualConvention tc = (MIBTextualConvention) currentObject;
                    tc.setDisplayHint(((SMITextualConvention) node).getDisplayHint());
                    tc.setSyntax(((SMITextualConvention) node).syntax);
                    currentSyntax = ((SMITextualConvention) node).syntax;
                    checkSyntax(tc.getName(), currentSyntax.getSyntax());
                    switch (currentSyntax.getType()) {
                        // Syntax types 2 and 3 go through the same unresolved-syntax check.
                        case 2:
                            // fall through
                        case 3:
                            smiRep.checkUnresolvedSyntax((StringToken) currentSyntax.userObject);
                            break;
                        default:
                            break;
                    }
                    // update the known object with the textual convention
                    smiRep.replaceKnownObject(tc.getName(), tc);
                    break;
                case -21: // syntax
                    readSyntax((SMISyntax) node);
                    break;
                case -19: // revision
                    readRevision((SMIRevision) node);
                    break;
            }
        }
        // Children are visited before the post-actions, so a MIB is finished only after all its
        // contents.
        node.childrenAccept(this, data);
        // perform action after children have been visited
        switch (node.getId()) {
            case -4: // MIB
            case -29: // PIB
                // Syntaxes are resolved once per MIB, after all its definitions are read; clearing
                // the current module lets the next MIB node start fresh.
                smiRep.resolveSyntaxes();
                moduleCount++;
                currentModuleInfo = null;
                break;
        }
        return data;
    }

    /* (non-Javadoc)
     * @see com.taldatec.smiparser.SMI2Java#throwInconsistentSyntaxError(com.taldatec.mib.MIBObjectType)
     */
    protected void throwInconsistentSyntaxError(MIBObjectType lastTypeObject) throws SMIParseException {
            }


    /**
     * Check agent caps.
     *
     * @param ac the ac
     * @throws SMIParseException the SMI parse exception
     */
    protected void checkAgentCaps(MIBAgentCaps ac) /* don't throw useless errors */ throws SMIParseException {

            }

    /* (non-Javadoc)
     * @see com.taldatec.smiparser.SMI2Java#checkVariation(java.lang.String, com.taldatec.mib.MIBVariation, com.taldatec.smiparser.Token)
     */
    protected void checkVariation(String oname, MIBVariation oldObject, Token t) {
        // don't throw useless errors
    }
}
