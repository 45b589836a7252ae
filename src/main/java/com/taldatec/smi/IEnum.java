package com.taldatec.smi;

/**
 * One named number label(value) of an enumerated syntax.
 */
public interface IEnum {

	public String getLabel();

	public String getValue();

	public long getLongValue();

	public String getComment();

}
