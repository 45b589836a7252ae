package com.taldatec.mib;

import java.util.Comparator;

/**
 * Orders ObjectIDs lexicographically by their sub-identifiers, as
 * {@link ObjectID#compareTo(Object)} does.
 */
public class ObjectIDComparator implements Comparator<ObjectID>
{
    public static final ObjectIDComparator instance = new ObjectIDComparator();

    @Override
    public int compare(ObjectID a, ObjectID b)
    {
        return a.compareTo(b);
    }
}
