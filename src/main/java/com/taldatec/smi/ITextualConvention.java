package com.taldatec.smi;

/**
 * Read access to a TEXTUAL-CONVENTION definition.
 */
public interface ITextualConvention extends IObject {

}
