/*
 * Manages a directory of SMI modules: opening and initialising it, parsing sources from files or
 * streams to add, check or describe modules, listing, fetching and removing stored modules, and
 * turning parse exceptions into error text. It also holds an int of parser options and a set of
 * RepositoryListener registrations.
 */
package com.taldatec.smi;

import com.taldatec.smi.event.ImportModuleListener;
import com.taldatec.smi.event.RepositoryListener;
import com.taldatec.smiparser.SMIParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface IRepositoryManager {

	public void open(File directory) throws IOException;

	public IModuleInfo[] addModules(File sourceFile) throws SMIParseException;

	/**
	 * Parses the modules from an input stream
	 *
	 * @param in an input stream
	 * @param listener
	 * @throws SMIParseException
	 * @return IModule[]
	 */
	public IModule[] getModules(InputStream in, ImportModuleListener listener)
			throws SMIParseException;

	public void checkModules(InputStream sourceFile) throws SMIParseException;

	/**
	 * The loose flag is given per call, and unlike the one-argument overload this form returns
	 * IModuleInfo results.
	 */
	public IModuleInfo[] checkModules(InputStream sourceFile, boolean loose)
			throws SMIParseException;

	public IModuleInfo[] getModuleInfo(File sourceFile) throws SMIParseException;

	public IModuleInfo[] getModuleInfo(InputStream in, String name)
			throws SMIParseException;

   public IModuleInfo[] getModuleInfos() throws IOException;

   public boolean removeModule(String name) throws IOException;

   /**
    * Interface fields are implicitly public static final; each flag is a distinct bit (1, 2, 4,
    * 8), so flags combine with bitwise OR, e.g. NOCHECK_NOT_IN_GROUP | NOCHECK_INCONSISTENT_STATUS
    * gives 1 | 4 = 5.
    */
   public int NOCHECK_NOT_IN_GROUP = 1 << 0;
   public int NOCHECK_INCONSISTENT_SYNTAX = 1 << 1;
   public int NOCHECK_INCONSISTENT_STATUS = 1 << 2;
   public int NOCHECK_INCONSISTENT_ACCESS = 1 << 3;

   public void initialize() throws IOException;

	public IModule[] getModules() throws IOException;

	public IModule getModule(String moduleName) throws IOException;

	public String[] getModuleNames() throws IOException;

	public IObject[] getObjects(String moduleName) throws IOException;

	public IObject[] getImportedObjects(String moduleName) throws IOException;

	public IObject[] getImportedObjects(String moduleName,
													Map<String,Integer> parsedModules) throws IOException;

	/**
	 * Returns the error text from a SMIParseException message code.
	 * @deprecated Use other method with less args
	 * @see #getErrorText(SMIParseException)
	 * @param msgCode int
	 * @param defaultMessageText String
	 * @return String
	 */
	@Deprecated
	public String getErrorText(int msgCode, String defaultMessageText);

	public String getErrorText(SMIParseException e);

	public void setParserOptions(int options);

	public int getParserOptions();

	public java.io.File getRepositoryDirectory();

	public void addRepositoryListener(RepositoryListener l);

	public void removeRepositoryListener(RepositoryListener l);

	public void addModule(IModule sourceModule) throws java.io.IOException;

	public java.lang.Integer createModuleID() throws java.io.IOException;

}
