package com.taldatec.smi;

import com.taldatec.mib.OrderedMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public interface IModule extends IObject {

	public IObject getObject(String name);

	public IObject getObjectByOID(String oid);

	public List getObjectsList();

	public int size();

	public Iterator<? extends IObject> objects();

	public OrderedMap objectsByOid();

	public Collection objectsOrderedByOccurance();

	public OrderedMap objectsByName();

	public String getModuleName();

	public String[] getImportSources();

	public boolean hasImports();

	public IImport[] getImports();

	public String getImportSource(String moduleName);

	public String getOrganization();

	public String getLastUpdated();

	public String getContactInfo();

	public int getSMIVersion();

	public boolean hasRevisions();

	public IRevision[] getRevisions();

	public String getCopyrightComment();

	public boolean hasCopyrightComment();

	public String getCopyrightCommentEnd();

	public boolean hasCopyrightCommentEnd();

	public boolean imports(String moduleName);

	/**
	 * Overload of getImportSources that takes a module name and answers with a List instead of an
	 * array.
	 */
	public List<String> getImportSources(String moduleName);

	public int getParseMode();

}
