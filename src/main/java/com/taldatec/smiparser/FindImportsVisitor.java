/*
 * Collects a ModuleInfo for each module of a parse tree, listing the modules it depends on. On
 * each SMIMib node the repository scope is set to the module name. A new ModuleInfo, seeded from
 * the module's import list, then becomes current and is appended to the Vector passed as data.
 * Later nodes add to it: import sources, modules named in compliance statements, modules supported
 * by agent capabilities, and the LAST-UPDATED date of the module identity.
 */
package com.taldatec.smiparser;

import com.taldatec.mib.MIBComplianceModule;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBSupportedModule;

import java.util.Vector;

public class FindImportsVisitor
	implements SMIParserVisitor
{
	private Vector result;

	protected ModuleInfo currentModuleInfo;

	private SMIRepository smiRep;

	public FindImportsVisitor(SMIRepository smiRep)
	{
		this.result = new Vector();
		this.currentModuleInfo = null;

		this.smiRep = smiRep;
	}

	protected ModuleInfo readModule(SMIMib current)
		throws SMIParseException
	{
		ModuleInfo moduleInfo = new ModuleInfo(current.getName());

		// Import lists without a source module contribute nothing.
		for (Object o: current.getImportList()) {
			SMIImportList importList = (SMIImportList)o;

			if (importList.getSource() != null) {
				moduleInfo.addImport(importList.getSource());
			}
		}
		return moduleInfo;
	}

	/**
	 * Until the first module node (SMIMib) is seen, no node is handled; only children are walked. The
	 * data argument must be a Vector, because every module found is appended to it.
	 */
	public Object visit(SimpleNode node, Object data) throws SMIParseException {
		if (currentModuleInfo != null || node.getId() == SMIMib.ID)
			switch (node.getId()) {
			default:
				break;
			case SMIMib.ID:
			{
				smiRep.setScope(((SMIMib) node).getName(), null);
				currentModuleInfo = readModule((SMIMib) node);
				((Vector) data).addElement(currentModuleInfo);
				break;
			}
			case SMIImportList.ID:
				// readModule may already have added this source; addImport stores it keyed by its
				// own name, so it is put again under the same key.
				if (((SMIImportList) node).getSource() != null)
					currentModuleInfo.addImport(((SMIImportList) node).getSource());
				break;
			case SMICompliance.ID:
			{
				SMICompliance n = (SMICompliance) node;
				for (int i = 0; i < n.modules.size(); i++) {
					MIBComplianceModule m = (MIBComplianceModule) n.modules
						.get(i);
					if (m.getModuleName() != null && m.getModuleName().length() > 0)
						currentModuleInfo.addImport(m.getModuleName());
				}
				break;
			}
			case SMIAgentCapabilities.ID:
			{
				SMIAgentCapabilities n = (SMIAgentCapabilities) node;
				for (int i = 0; i < n.acModules.size(); i++) {
					MIBSupportedModule m = (MIBSupportedModule) n.acModules
						.get(i);
					if (m.getSupports() != null && m.getSupports().length() > 0)
						currentModuleInfo.addImport(m.getSupports());
				}
				break;
			}
			case SMIModule.ID:
			{
				String lastUpdated = ((SMIModule) node).getLastUpdated();
				if (lastUpdated != null) {
					// An unparsable date is ignored and leaves the last-updated date unset, so a
					// malformed clause does not stop the scan.
					try {
						currentModuleInfo.setLastUpdated(MIBModule
							.getDateFromUTC(MIBObject.getUnquotedString(lastUpdated)));
					}
					catch (Exception e) {
					}
				}
				break;
			}
			}
		// Children are visited for every node, including nodes the switch does not handle, so
		// nested module and clause nodes are still reached.
		node.childrenAccept(this, data);
		return data;
	}

	public Vector getResult() { return result; }

}
