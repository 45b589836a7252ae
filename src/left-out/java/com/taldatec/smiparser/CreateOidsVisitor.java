package com.taldatec.smiparser;

/**
 * A visitor to create OIDS for a specific scope for the entire AST.
 */
public class CreateOidsVisitor 
	implements SMIParserVisitor
{
	
	/** The scope. */
	private String scope = null;
	
	/** The repository. */
	private SMIRepository repository;
	
	/**
	 * Instantiates a new creates the oids visitor.
	 *
	 * @param simRep the sim rep
	 */
	public CreateOidsVisitor(SMIRepository simRep)
	{
		repository = simRep;
	}
	
	/**
	 * Instantiates a new creates the oids visitor.
	 *
	 * @param simRep the sim rep
	 * @param scope the scope
	 */
	public CreateOidsVisitor(SMIRepository simRep, String scope)
	{
		repository = simRep;
		this.scope = scope;
	}	

	/* (non-Javadoc)
	 * @see com.taldatec.smiparser.SMIParserVisitor#visit(com.taldatec.smiparser.SimpleNode, java.lang.Object)
	 */
@Override
	public Object visit(SimpleNode node, Object data) 
		throws SMIParseException
	{
		boolean skip = false;
		if (node instanceof SMIMib) {
			// With a scope set, only the MIB whose name equals it is processed; any other MIB
			// returns early and its subtree is not visited.
			if (scope != null && !scope.equals(((SMIMib)node).getName())) {
				skip = true;
			}
			else {
				// The scope must be set before children are visited, since the OIDs created below
				// are resolved within it.
				repository.setScope(((SMIMib)node).getName(), null);
			}
		}
		else if (node instanceof SMIObjectIdentifier) {
			SMIObjectIdentifier oid = (SMIObjectIdentifier)node;
			// OIDs are created in visit order, so an identifier is built after every identifier
			// visited earlier in the same tree.
			oid.createOid(repository);
		}
		if (skip) return null;
		// Skipped MIBs return null instead of the children's result.
		return node.childrenAccept(this, data);
	}

}
