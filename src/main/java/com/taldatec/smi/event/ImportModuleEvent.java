package com.taldatec.smi.event;

import com.taldatec.smi.IObject;

import java.util.EventObject;

/**
 * The Class ImportModuleEvent.
 */
public class ImportModuleEvent extends EventObject {

	/** The objects. */
	private IObject[] objects;
	
	/** The module name. */
	private String moduleName;
	
	/**
     * Instantiates a new import module event.
     *
     * @param source the source
     * @param moduleName the module name
     */
    public ImportModuleEvent(Object source, String moduleName) {
		// The objects array starts out null and stays null until setObjects is called; listeners
		// must handle a missing result.
		super(source);
		this.moduleName = moduleName;
	}

	/**
     * Gets the imported objects.
     *
     * @return the objects
     */
    public IObject[] getObjects() {
		// Returns the stored array itself, so changes made by a caller are seen by every other
		// holder of this event.
		return objects;
	}

	/**
     * Sets the imported objects.
     *
     * @param newObjects the new objects
     */
    public void setObjects(IObject[] newObjects) {
		objects = newObjects;
	}

	/**
     * Gets the module name.
     *
     * @return the module name
     */
    public String getModuleName() {
		return moduleName;
	}	

	
}
