/*
 * Parses SMI and PIB modules like SMI2Java but tolerates faulty definitions. Several consistency
 * checks are overridden to do nothing, syntax checks only record each name's syntax, and
 * inconsistent object types are not reported. The visitor opens a module on its first SMIMib or
 * PIBMib node and hands clause nodes to the inherited read methods. After visiting the children,
 * it resolves syntaxes and closes the module. Same-named objects imported from different modules
 * are kept apart by prefixing them with their module name.
 */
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
import java.util.List;
import java.util.Vector;

@SuppressWarnings("unused")
public class LenientSMI2Java
	extends SMI2Java
{
    public LenientSMI2Java(SMIRepository repository, int options)
	{
		super(repository, options);
	}

	protected void checkVariation(String s, MIBVariation v, Token t)
	{
	}

	protected void checkAgentCaps(MIBAgentCaps ac)
		throws SMIParseException
	{
	}

	protected void checkPibObjectType(PIBObjectType ot,
		com.taldatec.smiparser.pib.PIBObjectType o)
	{
	}

	/**
	 * Records the syntax of an object under its name without checking it
	 * against previous definitions.
	 *
	 * @param oname          name of the object
	 * @param syntax         the textual syntax of the object
	 * @throws SMIParseException never thrown by this implementation
	 */
    protected void checkSyntax(String oname, String syntax)
		throws SMIParseException
	{
		String previous = (String) nameToSyntax.get(oname);
		// A later definition for the same name overwrites the earlier one without any comparison.
		nameToSyntax.put(oname, syntax);
	}

	protected void checkSyntax(StringToken oname, StringToken syntax)
		throws SMIParseException
	{
		// for non-existing syntax tokens just do nothing
		if (syntax == null) {
			return;
		}
		StringToken previous = (StringToken) nameToSyntax.get(oname);
		nameToSyntax.put(oname, syntax);
	}

	protected void checkWhetherIndexIsPositive(MIBObjectType ot)
		throws SMIParseException
	{
	}

	/**
	 * Imports the source module into the repository once and reports a failed import only the
	 * first time per source; it also reports circular imports. Each imported symbol is then
	 * registered as a known object, the import is added to the current module, and its OIDs are
	 * recreated. Returns the source name.
	 */
	protected String readImports(MIBImport list)
		throws SMIParseException
	{
		String source = list.getSource();
		List<String> entries = list.getImportsList();
		Token token[] = (Token[]) list.getUserObject();
		if (!smiRep.isModuleAlreadyImported(source)) {
			if (!smiRep.importModule(source, rep, false)) {
				// failedImports stops a source that could not be loaded from being reported again
				// by later import clauses that name it.
				if (!failedImports.contains(source)) {
					failedImports.add(source);
					this.throwLocalizedError(token[1],
					new ArrayList(Arrays.asList(new String[] { source })),
					1100,
					source);
				}
			}
		}
		// A non-null result is put into the error message, which points at the same token as the
		// failed-import report.
		String cyclic = smiRep.hasCircularImport(source, currentModule
			.getModuleName());
		if (cyclic != null) {
			this.throwLocalizedError(token[1],
				new ArrayList(Arrays.asList(new String[] { cyclic })),
				1101, source);
		}
		// adjust imports and repository objects to avoid duplicate objects
		for (String oname: entries) {
			if (!SMI.isASN1KeyWord(oname)) {
				MIBObject o = smiRep.getObject(source, oname);
				if (o != null) {
					// check if it was already imported from another source
					List<String> sources = currentModule.getImportSources(oname);
					if (sources.size() > 0) {
						if (!sources.contains(source)) {
							// rename the previously known object with its module name prefix
							MIBObject dup = smiRep.getKnownObject(oname);
							String moduleName = smiRep.getModuleName(dup.getModuleID());
							if (moduleName != null) {
								dup = dup.getClone();
								dup.setName(moduleName+"."+dup.getName());
								smiRep.replaceKnownObject(oname, dup);
							}
						}
						o = o.getClone();
						o.setName(source+"."+o.getName());
						smiRep.addKnownObject(o);
					}
					else {
						smiRep.addKnownObject(o);
					}
				}
			}
		}
		MIBImport mi = new MIBImport(source, entries, list.getComment());
		currentModule.addImport(mi);
		// Runs after the known objects have been updated, so OID creation sees the names this
		// import registered.
		smiRep.createOids(currentModule.getModuleName());
		return source;
	}

	public Object visit(SimpleNode node, Object data)
		throws SMIParseException
	{
		healBrokenNodeStructure(node, data);
		if (currentModuleInfo != null ||
			node.getId() == SMIMib.ID ||
			node.getId() == PIBMib.ID) {
			switch (node.getId()) {
			default:
				break;
			case SMIFile.ID:
				currentFile = ((SMIFile) node).getName();
				break;
			case PIBMib.ID:
			{
				smiRep.setScope(((PIBMib) node).getName(), this);
				currentModuleInfo = readModule((PIBMib) node);
				((Vector) data).addElement(currentModuleInfo);
				break;
			}
			case SMIMib.ID:
			{
				// A further SMIMib node while a module is still open is neither re-scoped nor
				// recorded again.
				if (currentModuleInfo == null) {
					smiRep.setScope(((SMIMib) node).getName(), this);
					currentModuleInfo = readModule((SMIMib) node);
					((Vector) data).addElement(currentModuleInfo);
				}
				break;
			}
			case SMITextualConvention.ID:
			{
				// The object opened by the preceding clause must be a MIBTextualConvention here,
				// or the cast fails.
				MIBTextualConvention tc = (MIBTextualConvention) currentObject;
				SMITextualConvention t = (SMITextualConvention) node;
				tc.setDisplayHint(t.getDisplayHint());
				tc.setSyntax(t.syntax);
				currentSyntax = t.syntax;
				checkSyntax(tc.getName(), currentSyntax.getSyntax());
				// Only syntax types 2 and 3 have their token checked with checkUnresolvedSyntax.
				switch (currentSyntax.getType()) {
				case 2:
				case 3:
					smiRep.checkUnresolvedSyntax((StringToken)currentSyntax.userObject);
					break;
				}
				smiRep.replaceKnownObject(tc.getName(), tc);
				break;
			}
			case SMIRevision.ID:
				readRevision((SMIRevision) node);
				break;
			case SMICompliance.ID:
				readCompliance((SMICompliance) node);
				break;
			case SMIAgentCapabilities.ID:
			    readAgentCaps((SMIAgentCapabilities) node);
			    break;
			case SMIIndex.ID:
				readIndex((SMIIndex) node);
				break;
			case SMINotifyType.ID:
				readNotifyType((SMINotifyType) node);
				break;
			case SMIObjectType.ID:
				readObjectType((SMIObjectType) node);
				break;
			case SMIModule.ID:
				readModuleIdentity((SMIModule) node);
				break;
			case SMIObject.ID:
				// Clearing currentSyntax keeps a syntax read for an earlier object from applying
				// to this one; objects of type 11 are then not read at all.
				currentSyntax = null;
				if (((SMIObject) node).getType() != 11) {
					try {
						readObject((SMIObject) node);
					}
					catch (SMIParseException re) {
						throw re;
					}
				}
				break;
			case SMISyntax.ID:
				readSyntax((SMISyntax) node);
				break;
			case SMISeqEntries.ID:
				readSeqEntries((SMISeqEntries) node);
				break;
			case SMIDescription.ID:
				if (currentObject != null) {
					currentObject.setDescription(((SMIDescription) node).getValue());
				}
				break;
			case SMIReference.ID:
				if (currentObject != null) {
					currentObject.setReference(node.toString());
				}
				break;
			case SMIDefaultValue.ID:
				if (currentObject instanceof MIBObjectType) {
					MIBObjectType ot = (MIBObjectType)currentObject;
					ot.setDefaultValue(((SMIDefaultValue)node).getDefaultValue().string);
				}
				break;
			case SMIVarType.ID:
				readVariable(new StringToken(node.toString(),
					node.getToken()));
				break;
			}
		}
		node.childrenAccept(this, data);
		// Module-level work runs only after all children are visited, so every syntax of the
		// module is recorded before resolveSyntaxes. Resetting currentModuleInfo lets the next
		// SMIMib or PIBMib open a new module.
		switch (node.getId()) {
		case SMIMib.ID:
		case PIBMib.ID:
			smiRep.resolveSyntaxes();
			moduleCount++;
			currentModuleInfo = null;
			break;
		}
		return data;
	}


	/**
	 * Does not report inconsistent object type statements.
	 *
	 * @param ot a MIBObjectType
	 * @throws SMIParseException never thrown by this implementation
	 */
	protected void throwInconsistentSyntaxError(MIBObjectType ot)
		throws SMIParseException
	{
		// do nothing
	}

}
