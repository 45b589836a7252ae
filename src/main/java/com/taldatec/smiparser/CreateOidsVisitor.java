/*
 * Walks a parse tree and asks each SMIObjectIdentifier node to create its OID in the repository,
 * after setting the repository scope to the enclosing module's name. When a scope name was given,
 * the subtrees of modules with any other name are not descended into.
 */
package com.taldatec.smiparser;

public class CreateOidsVisitor
	implements SMIParserVisitor
{
	private String scope;

	private SMIRepository smiRep;

	public CreateOidsVisitor(SMIRepository simRep)
	{
		this.scope = null;
		this.smiRep = simRep;
	}

	public CreateOidsVisitor(SMIRepository simRep, String scope)
	{
		this.scope = null;

		this.smiRep = simRep;
		this.scope = scope;
	}

	public Object visit(SimpleNode node, Object data) throws SMIParseException
	{
		boolean skip = false;

		if (node instanceof SMIMib) {
			if ((scope != null) && (!scope.equals(((SMIMib) node).getName()))) {
				skip = true;
			}
			else {
				smiRep.setScope(((SMIMib) node).getName(), null);
			}
		}
		else if (node instanceof SMIObjectIdentifier) {
			SMIObjectIdentifier oid = (SMIObjectIdentifier) node;

			oid.createOid(smiRep);
		}

		if (!skip) {
			return node.childrenAccept(this, data);
		}
		else {
			return null;
		}
	}

}
