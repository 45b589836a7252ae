package com.taldatec.smi;

/**
 * One range (lower..upper) of a syntax restriction.
 */
public interface IRange {

	public Long getLower();

	public Long getUpper();

	public long getLowerValue();

	public long getUpperValue();

}
