/*
 * Read-only view of an index clause: its object names, augment and implied flags.
 */
package com.taldatec.smi;

import java.util.List;

public interface IIndexPart {

	public boolean isAugment();

	public String[] getIndexObjects();

	public List<String> getIndexPartList();

	public boolean isImplied();

}
