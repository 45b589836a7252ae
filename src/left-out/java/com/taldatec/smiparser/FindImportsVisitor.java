package com.taldatec.smiparser;

import com.taldatec.mib.MIBComplianceModule;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBSupportedModule;

import java.util.Iterator;
import java.util.Vector;

/**
 * A visitor for finding the imported modules of MIB modules
 * by a simple traversal over the AST.
 */
public class FindImportsVisitor 
	implements SMIParserVisitor
{
	
	/** The result. */
	private Vector result = new Vector();
	
	/** The current module info. */
	protected ModuleInfo currentModuleInfo = null;

	/** The repository. */
	private SMIRepository repository;
	
	/**
	 * Instantiates a new find imports visitor.
	 *
	 * @param smiRep the smi rep
	 */
	public FindImportsVisitor(SMIRepository smiRep)
	{
		repository = smiRep;
	}
	
	/**
	 * Read module.
	 *
	 * @param current the current
	 * @return the module info
	 * @throws SMIParseException the SMI parse exception
	 */
	protected ModuleInfo readModule(SMIMib current) 
		throws SMIParseException
	{
		// Null sources are left out, so the import set holds only named modules; duplicates
		// collapse because ModuleInfo keys imports by name.
		ModuleInfo result = new ModuleInfo(current.getName());
		String source;
		Iterator imports = current.getImportList().iterator();
		while (imports.hasNext()) {
			SMIImportList imp = (SMIImportList)imports.next();
			source = imp.getSource();
			if (source != null) {
				result.addImport(imp.getSource());
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.taldatec.smiparser.SMIParserVisitor#visit(com.taldatec.smiparser.SimpleNode, java.lang.Object)
	 */
	public Object visit(SimpleNode node, Object data) 
		throws SMIParseException
	{
		// Nodes before the first MIB node are ignored until a MIB sets the current module; their
		// children are still visited below.
		if (currentModuleInfo != null || node.getId() == -4) {
			switch (node.getId()) {
			case -4: // MIB
				// Each new MIB replaces the current module info, so later nodes add imports to the
				// most recent MIB.
				repository.setScope(((SMIMib)node).getName(), null);
				currentModuleInfo = readModule((SMIMib)node);
				((Vector)data).addElement(currentModuleInfo);
				break;
			case -3: { // module identity
				String lastUpdated = ((SMIModule)node).getLastUpdated();
				if (lastUpdated != null) {
					// A last-updated value that cannot be parsed is dropped silently and leaves
					// the date unset.
					try {
						currentModuleInfo.setLastUpdated(
							MIBModule.getDateFromUTC(
								MIBObject.getUnquotedString(lastUpdated))
						);
					} catch (Exception e) {}
				}
			} break;
			case -13: // import list
				if (((SMIImportList)node).getSource() != null)
					currentModuleInfo.addImport( ((SMIImportList)node).getSource());
				break;
			case -9: { // agent capabilities
				SMIAgentCapabilities ac = (SMIAgentCapabilities)node;
				for (int i=0; i<ac.acModules.size(); i++) {
					MIBSupportedModule module = (MIBSupportedModule)ac.acModules.get(i);
					// Supported modules of agent capabilities count as imports, so the module
					// sorts after them; empty names are skipped.
					if ((module.getSupports() != null) && (module.getSupports().length() > 0)) {
						currentModuleInfo.addImport(module.getSupports());
					}
				}
				break;
			}
			case -11: { // module compliance
				SMICompliance c = (SMICompliance)node;
				for (int i=0; i<c.modules.size(); i++) {
					MIBComplianceModule module = (MIBComplianceModule)c.modules.get(i);
					// Modules named in a compliance statement count as imports as well; null or
					// empty names are skipped.
					if ((module.getModuleName() != null) && (module.getModuleName().length() > 0)) {
						currentModuleInfo.addImport(module.getModuleName());
					}
				}
				
				break;
			}
			}
		}
		// Children are always visited, whether or not this node was handled, so nested MIBs are
		// found.
		node.childrenAccept(this, data);
		return data;
	}
	
	/**
	 * Gets the result.
	 *
	 * @return the result
	 */
	public Vector getResult()
	{
		return result;
	}

}
