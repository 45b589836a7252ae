package com.taldatec.pib;

import com.taldatec.smi.IEnum;
import com.taldatec.smi.IModule;

import java.util.List;

/**
 * Read access to a PIB module (SPPI, RFC 3159), which adds the subject categories to a module.
 */
public interface IPibModule extends IModule {

	public List<? extends IEnum> getCategories();

}
