package com.taldatec.smi;

/**
 * An OBJECT or VARIATION refinement of a compliance statement or an agent capabilities
 * definition.
 */
public interface IVariation {

	public String getVariation();

	public boolean hasSyntax();

	public ISyntax getSyntaxDef();

	public boolean hasWriteSyntax();

	public ISyntax getWriteSyntaxDef();

	public boolean hasAccess();

	public String getAccess();

	public boolean hasDefaultValue();

	public String getDefval();

	public String[] getCreationRequires();

	public String getDescription();

}
