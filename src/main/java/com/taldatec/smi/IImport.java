package com.taldatec.smi;

/**
 * One IMPORTS ... FROM entry of a module.
 */
public interface IImport {

	public String getSource();

	public String[] getImports();

	public String getComment();

}
