package com.taldatec.smi.event;

import com.taldatec.smi.IModule;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventObject;

/**
 * The Class RepositoryEvent.
 */
public class RepositoryEvent extends EventObject {

    /** The Constant READ_MIB_MODULE. */
    public static final int READ_MIB_MODULE = 1;
    
    /** The Constant WRITE_MIB_MODULE. */
    public static final int WRITE_MIB_MODULE = 2;
    
	/** The input stream. */
	private InputStream inputStream;
	
	/** The output stream. */
	private OutputStream outputStream;
	
	/** The module name. */
	private String moduleName;
	
	/** The module deleted. */
	private boolean moduleDeleted = false;
	
	/** The module. */
	private IModule module;
	
	/** The use defaults. */
	private boolean useDefaults = true;
	
	/** The last modified. */
	private long lastModified;
	
	/**
     * Instantiates a new repository event.
     *
     * @param source the source
     * @param moduleName the module name
     * @param module the module
     */
    public RepositoryEvent(Object source, String moduleName, IModule module) {
		// The module may be null here; the two-argument constructor always leaves it null.
		super(source);
		this.moduleName = moduleName;
		this.module = module;
	}
	
	/**
     * Instantiates a new repository event.
     *
     * @param source the source
     * @param moduleName the module name
     */
    public RepositoryEvent(Object source, String moduleName) {
		super(source);
		this.moduleName = moduleName;
		// Events built without a module report null from getModule until nothing else sets it, as
		// no setter exists.
		this.module = null;
	}

	/**
     * Gets the input stream.
     *
     * @return the input stream
     */
    public InputStream getInputStream() {
		return inputStream;
	}
	
	/**
     * Sets the input stream.
     *
     * @param inputStream the new input stream
     */
    public void setInputStream(InputStream inputStream) {
		// The event only carries the stream; it never opens or closes it, so the party that set it
		// keeps ownership.
		this.inputStream = inputStream;
	}
	
	/**
     * Sets the output stream.
     *
     * @param outputStream the new output stream
     */
    public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
	
	/**
     * Gets the output stream.
     *
     * @return the output stream
     */
    public OutputStream getOutputStream() {
		return outputStream;
	}

	/**
     * Gets the module name.
     *
     * @return the module name
     */
    public String getModuleName() {
		return moduleName;
	}
	
	/**
	 * The deleted flag starts out false and only changes through this setter.
	 */
	public void setModuleDeleted(boolean moduleDeleted) {
		this.moduleDeleted = moduleDeleted;
	}
	
    /**
     * Sets whether the default modules shall be used or not. By
     * default, this flag is set to true.
     * 
     * @param useDefaults
     *      if <code>true</code> the default module will be used instead of
     *      requested module.
     */
    public void setUseDefaults(boolean useDefaults) {
    	// Starts as true, so a listener that never calls this keeps the default module in place of
    	// the requested one.
    	this.useDefaults = useDefaults;
    }
    
    /**
     * Starts at zero until set, so zero cannot be told apart from a value that was never supplied.
     */
    public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public boolean isModuleDeleted() {
		return moduleDeleted;
	}

	/**
     * Gets the module.
     *
     * @return the module
     */
    public IModule getModule() {
		return module;
	}
	
	public boolean isUseDefaults() {
		return useDefaults;
	}

	public long getLastModified() {
		return lastModified;
	}
}
