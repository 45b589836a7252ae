package com.taldatec.smi;

import java.util.List;

/**
 * Read access to an object identifier and its relations to other object identifiers.
 */
public interface IObjectID {

	public int size();

	public boolean isEmpty();

	public boolean isValid();

	public String getSubID(int index);

	public long[] getLongArray();

	public List<String> getSubIdentifiers();

	public String getLastSubIdentifier();

	public IObjectID trim();

	public boolean isLessThan(IObjectID oid);

	public boolean isParentOf(IObjectID child);

	public boolean isRootOf(IObjectID descendant);

	public boolean isDescendantOf(IObjectID parent, int level);

	public boolean isChildOf(IObjectID parent);

}
