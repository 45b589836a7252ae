package com.taldatec.smi.event;

import java.util.EventListener;

/**
 * Called while MIB modules are imported: allocates and frees module IDs and supplies the
 * objects of imported modules.
 */
public interface ImportModuleListener extends EventListener {

	public Integer createModuleID(String moduleName);

	public void freeModuleID(Integer moduleID, String moduleName);

	public void importModule(ImportModuleEvent e);

}
