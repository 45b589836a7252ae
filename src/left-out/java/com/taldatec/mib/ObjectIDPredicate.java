package com.taldatec.mib;

import com.taldatec.smi.IObjectID;
import com.objectspace.jgl.BinaryPredicate;

/**
 * An <code>ObjectIDPredicate</code> implements the logical 
 * operator with respect to object identifier order 
 * (see {@link com.taldatec.mib.ObjectID#isLessThan(IObjectID)}).
 */
public class ObjectIDPredicate implements BinaryPredicate
{
	/**
	 * The unique instance of an <code>ObjectIDPredicate</code>.
	 */
	public static final ObjectIDPredicate instance = new ObjectIDPredicate();

	public boolean execute(Object a, Object b)
	{
		try
		{
			// Arguments that are not IObjectID, or whose comparison throws, give false, so execute
			// means strictly less.
			return ((IObjectID) a).isLessThan((IObjectID) b);
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
