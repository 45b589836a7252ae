package com.taldatec.smiparser;

import com.taldatec.mib.OrderedMap;
import com.taldatec.smi.IModuleInfo;

import java.io.File;
import java.util.Date;
import java.util.Iterator;

/**
 * Holds information about a module, its imports, and
 * update time.
 */
public class ModuleInfo 
	implements IModuleInfo
{
	
	/** The module name. */
	public String moduleName;
	
	/** The path. */
	public File path = null;
	
	/** The imp. */
	public OrderedMap<String, String> imp = new OrderedMap<String, String>();
	
	/** The user object. */
	public Object userObject = null;
	
	/** The last updated. */
	private Date lastUpdated;

	/**
	 * Instantiates a new module info.
	 *
	 * @param moduleName the module name
	 */
	public ModuleInfo(String moduleName)
	{
		this.moduleName = moduleName;
	}
	
	/**
	 * Instantiates a new module info.
	 *
	 * @param moduleName the module name
	 * @param imports the imports
	 */
	public ModuleInfo(String moduleName, String[] imports)
	{
		this.moduleName = moduleName;
		if (imports != null) {
			for (String s : imports) {
				// Imports are keyed by name, so a duplicate is stored once; a null array gives no
				// imports.
				imp.put(s,s);
			}
		}
	}
	
	/**
	 * Instantiates a new module info.
	 *
	 * @param moduleName the module name
	 * @param imports the imports
	 * @param lastUpdated the last updated
	 */
	public ModuleInfo(String moduleName, String imports[], Date lastUpdated)
	{
		this(moduleName, imports);
		this.lastUpdated = lastUpdated;
	}
	
	/**
	 * Gets the module name.
	 *
	 * @return the module name
	 */
	public String getModuleName()
	{
		return moduleName;
	}

	/**
	 * Reset imports.
	 */
	public void resetImports()
	{
		imp.clear();
	}
	
	/**
	 * Gets the imports.
	 *
	 * @return the imports
	 */
	public String[] getImports()
	{
		String[] result = new String[imp.size()];
		int i=0;
		// Iteration order of the ordered map gives the order of first insertion.
		for (String s : imp) {
			result[i++] = s;
		}
		return result;
	}
	
	/**
	 * Checks for imports.
	 *
	 * @return true, if successful
	 */
	public boolean hasImports()
	{
		if (imp.size() > 0) return true;
		return false;
	}
	
	/**
	 * Imports from.
	 *
	 * @param moduleName the module name
	 * @return true, if successful
	 */
	public boolean importsFrom(String moduleName)
	{
		if (imp.get(moduleName) != null) return true;
		return false;
	}
	
	/**
	 * Imports.
	 *
	 * @return the iterator
	 */
	public Iterator<String> imports()
	{
		return imp.iterator();
	}
	
	/**
	 * Adds the import.
	 *
	 * @param moduleName the module name
	 */
	public void addImport(String moduleName)
	{
		// Adding an import already present leaves the import count unchanged.
		imp.put(moduleName,moduleName);
	}
	
	/**
	 * Gets the import list.
	 *
	 * @return the import list
	 */
	public String getImportList()
	{
		// Joins imports with a comma and a space, e.g. "A, B"; no imports give an empty string.
		Iterator imports = imports();
		StringBuilder buf = new StringBuilder();
		boolean first = true;
		while (imports.hasNext()) {
			if (first) {
				first = false;
			} else {
				buf.append(", ");
			}
			buf.append((String)imports.next());
		}
		return buf.toString();
	}
	
	/**
	 * Sets the last updated.
	 *
	 * @param lastUpdate the last date
	 */
	public void setLastUpdated(Date lastUpdate)
	{
		this.lastUpdated = lastUpdate;
	}
	
	/**
	 * Gets the last date.
	 *
	 * @return the last date
	 */
	public Date getLastUpdated()
	{
		return lastUpdated;
	}
	
	/**
	 * Returns the module name.
	 *
	 * @return the module name
	 */
	public String toString()
	{
		return moduleName;
	}

}
