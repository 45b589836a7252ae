/*
 * Extends IObject with the OBJECT-TYPE clauses access, syntax, default value, index and units,
 * plus table, columnar and scalar classification.
 */
package com.taldatec.smi;

/**
 * Read access to an OBJECT-TYPE definition.
 */
public interface IObjectType extends IObject {

	public String getAccess();

	public ISyntax getSyntaxDef();

	public boolean hasDefaultValue();

	public String getDefaultValue();

	public boolean hasIndexPart();

	public IIndexPart getIndex();

	public boolean isTable();

	public String[] getTableEntries();

	public boolean isColumnarObject();

	public boolean isScalar();

	public boolean hasUnits();

	public String getUnits();

}
