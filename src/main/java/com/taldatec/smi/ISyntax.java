package com.taldatec.smi;

/**
 * A SYNTAX clause: the syntax name, its kind (0 simple, 1 application, 2 sequence, 3 textual
 * convention) and its enumerations or ranges.
 */
public interface ISyntax {

	public String getSyntax();

	public int getType();

	public boolean hasEnums();

	public IEnum[] getEnums();

	public boolean hasRanges();

	public IRange[] getRanges();

}
