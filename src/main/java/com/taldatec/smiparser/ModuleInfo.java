package com.taldatec.smiparser;

import com.taldatec.mib.OrderedMap;
import com.taldatec.smi.IModuleInfo;

import java.io.File;
import java.util.Date;
import java.util.Iterator;

/**
 * ModuleInfo is a POJO that describes the same information as MIBModule but in
 * a simplified form. In addition, ModuleInfo holds a reference to
 * the path of the file that defines this module.
 *
 */
public class ModuleInfo implements IModuleInfo
{
    /**
     * The name of an SMI module with this info.
     */
    public String moduleName;

    /**
     * The file that defines this module (per default: {@code null}).
     */
    public File path;

    /**
     * An ordered map of module names the MIB module defined by this ModuleInfo
     * imports.
     */
    public OrderedMap<String, String> imp;

    /**
     * A user object (per default:
     * {@code null}) for storing module dependent information.
     */
    public Object userObject;

    /**
     * Holds
     * the date-time of the last modification as returned by the
     * LAST-UPDATE clause of the MODULE-IDENTITY clause.
     */
    private Date lastUpdated;

    /**
     * The path, user object and last-updated date stay null until they are set explicitly.
     */
    public ModuleInfo(String moduleName) {
        this.path = null;
        // The imports are keyed by module name, with the name itself as value, so adding the same
        // name twice leaves a single entry.
        this.imp = new OrderedMap<String, String>();
        this.userObject = null;
        this.moduleName = moduleName;
    }

    /**
     * A null array yields a module with no imports.
     */
    public ModuleInfo(String moduleName, String[] imports)
    {
        this(moduleName);
        if (imports != null) {
            for (String anImport : imports) {
                imp.put(anImport, anImport);
            }
        }
    }

    public ModuleInfo(String moduleName, String[] imports,
                      Date lastUpdated)
    {
        this(moduleName, imports);
        this.lastUpdated = lastUpdated;
    }

    /**
     * Returns the module's name.
     *
     * @return a String containing the module's name.
     */
    public String getModuleName()
    {
        return moduleName;
    }

    public void resetImports() { imp.clear(); }

    /**
     * Returns all module names that are imported by the described module.
     *
     * @return a String[] an array containing the names of the imported modules
     * in the order of the internal ordered map.
     */
    public String[] getImports() {
        // The array is sized from imp.size() and filled by iterating the keys, so both must agree.
        String[] result = new String[imp.size()];
        int j=0;
        for (String key : imp) {
            result[j++] = key;
        }
        return result;
    }

    /**
     * Checks whether there are imports.
     *
     * @return true if there are module imports.
     */
    public boolean hasImports() { return imp.size() > 0; }

    /**
     * Check if module imports from a particular module.
     *
     * @param sourceModule
     *          the source module names to check for a MIB import.
     * @return
     *          <code>true</code> if an import statement for a
     *          symbol from a module with <code>sourceModule</code>
     *          name exists.
     */
    public boolean importsFrom(String sourceModule) {
        // Values always equal their non-null keys, so a null result means that the module is not
        // imported.
        return imp.get(sourceModule) != null;
    }

    /**
     * Returns module names that are imported by the described module.
     *
     * @return an Iterator that iterates over the
     * imported module names.
     */
    public Iterator<String> imports()
    {
        return imp.iterator();
    }

    /**
     * Adds a new import to the ModuleInfo representation.
     *
     * @param source source module name
     */
    public void addImport(String source)
    {
		imp.put(source, source);
    }

    /**
     * Returns the list of known module imports as one string listing them with a
     * comma separator.
     *
     * @return a String containing all module imports separated by
     * <code>,</code>.
     */
    public String getImportList()
    {
        return getImportList(imports());
    }

    /**
     * Set's the <code>lastUpdated</code> date of the MIBModuleIdentity clause.
     *
     * @param lastUpdate a Date with the last update time of the MODULE
     */
    public void setLastUpdated(Date lastUpdate)
    {
		lastUpdated = lastUpdate;
    }

	/**
	 * Joins names with ", ". For example, A, B, C gives "A, B, C"; an empty iterator gives "". The
	 * iterator is consumed.
	 */
	static String getImportList(Iterator<String> i)
	{
		StringBuilder imports = new StringBuilder();
		boolean first = true;
        while (i.hasNext()) {
			if (first) {
				first = false;
			}
			else {
				imports.append(", ");
			}
            imports.append(i.next());
        }
		return imports.toString();
    }

    /**
     * Gets the date-time of the last modification as returned by the
     * <code>LAST-UPDATE</code> clause of the <code>MODULE-IDENTITY</code>
     * clause.
     *
     * @return a Date with the time of the last update of the module described
     * by this ModuleInfo.
     */
    public Date getLastUpdated()
    {
        // Null unless set by the three-argument constructor or setLastUpdated.
        return lastUpdated;
    }

    /**
     * The string representation of a ModuleInfo instance is its module name.
     *
     * @return a String with the module's name.
     */
    public String toString()
    {
        return moduleName;
    }
}
