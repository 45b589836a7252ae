package com.taldatec.mib;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Bidirectional iterator over a {@link TreeMap} whose keys map to lists of
 * values. Each value within such a list is a separate position. Positions are
 * exposed as {@link OrderedMapEntry} instances while this iterator also
 * fulfills the standard {@link Iterator} contract through
 * {@code hasNext()}/{@code next()}.
 * 
 * @param <K> the type of the keys.
 * @param <V> the type of the mapped values.
 */
public class OrderedMapIterator<K, V> implements Iterator<OrderedMapEntry<K, V>>
{
    private final TreeMap<K, List<V>> treeMap;
    private boolean beforeFirst;
    private boolean afterLast;
    K currentKey;
    int listIndex;

    OrderedMapIterator(TreeMap<K, List<V>> treeMap, boolean beforeFirst, boolean afterLast, K currentKey,
	    int listIndex)
    {
	this.treeMap = treeMap;
	this.beforeFirst = beforeFirst;
	this.afterLast = afterLast;
	this.currentKey = currentKey;
	this.listIndex = listIndex;
    }

    /**
     * @return {@code true} when positioned past the last element or when there
     *         is no current key.
     */
    public boolean atEnd()
    {
	return afterLast || currentKey == null;
    }

    /**
     * @return {@code true} when positioned before the first element.
     */
    public boolean atBegin()
    {
	return beforeFirst;
    }

    /**
     * @return {@code true} when there are more elements to iterate forward, i.e.
     *         when not positioned past the last element.
     */
    public boolean hasMoreElements()
    {
	return !afterLast;
    }

    /**
     * Advances to the next position (towards larger keys). When positioned before
     * the first element, it advances to the first element.
     */
    public void advance()
    {
	if (afterLast)
	{
	    return;
	}
	if (beforeFirst)
	{
	    if (treeMap.isEmpty())
	    {
		afterLast = true;
	    }
	    else
	    {
		currentKey = treeMap.firstKey();
		listIndex = 0;
		beforeFirst = false;
	    }
	    return;
	}
	List<V> list = treeMap.get(currentKey);
	if (list != null && listIndex + 1 < list.size())
	{
	    listIndex++;
	}
	else
	{
	    K higher = treeMap.higherKey(currentKey);
	    if (higher == null)
	    {
		afterLast = true;
		currentKey = null;
		listIndex = 0;
	    }
	    else
	    {
		currentKey = higher;
		listIndex = 0;
	    }
	}
    }

    /**
     * Moves to the previous position (towards smaller keys). When positioned past
     * the last element, it moves to the last element.
     */
    public void retreat()
    {
	if (beforeFirst)
	{
	    return;
	}
	if (afterLast)
	{
	    if (treeMap.isEmpty())
	    {
		beforeFirst = true;
		afterLast = false;
	    }
	    else
	    {
		currentKey = treeMap.lastKey();
		listIndex = treeMap.get(currentKey).size() - 1;
		afterLast = false;
	    }
	    return;
	}
	if (listIndex > 0)
	{
	    listIndex--;
	}
	else
	{
	    K lower = treeMap.lowerKey(currentKey);
	    if (lower == null)
	    {
		beforeFirst = true;
		currentKey = null;
		listIndex = 0;
	    }
	    else
	    {
		currentKey = lower;
		listIndex = treeMap.get(lower).size() - 1;
	    }
	}
    }

    /**
     * Returns the entry at the current position.
     * 
     * @return the entry at the current position or {@code null} when not on an
     *         element.
     */
    public OrderedMapEntry<K, V> get()
    {
	if (beforeFirst || afterLast || currentKey == null)
	{
	    return null;
	}
	List<V> list = treeMap.get(currentKey);
	if (list == null || listIndex >= list.size())
	{
	    return null;
	}
	return new OrderedMapEntry<>(currentKey, list.get(listIndex));
    }

    @Override
    public boolean hasNext()
    {
	return !afterLast;
    }

    @Override
    public OrderedMapEntry<K, V> next()
    {
	if (afterLast)
	{
	    throw new NoSuchElementException();
	}
	OrderedMapEntry<K, V> entry = get();
	advance();
	return entry;
    }
}
