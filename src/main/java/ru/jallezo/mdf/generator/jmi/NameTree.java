/*
 * A trie of model elements keyed by the segments of a name path. add() stores an element at the
 * end of its path, and the other methods follow chains of single children to find a unique element
 * or detect branching.
 */
package ru.jallezo.mdf.generator.jmi;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.jmi.model.ModelElement;

public class NameTree<T extends ModelElement>
{
	private Map<String,NameTree<T>> children = new LinkedHashMap<String,NameTree<T>>();
	private T object;
	
	/**
	 * Starting at index, add() creates any missing child for each segment and stores the object at
	 * the last node. Adding at an existing path replaces the stored object.
	 */
	public void add(T object, String[] array, int index)
	{
		if (index < array.length)
		{
			String key = array[index];
			NameTree<T> child = children.get(key);
			if (child == null)
			{
				child = new NameTree<T>();
				children.put(key, child);
			}
			child.add(object, array, index+1);
		}
		else
			this.object = object;
	}
	
	public T getObject()
	{
		T answer = null;
		// With exactly one child, the lookup descends into it. Otherwise this node's own object is
		// returned, which may be null. Paths a.b and a.c return a's object.
		if (children.size() == 1)
			answer = children.entrySet().iterator().next().getValue().getObject();
		else
			answer = object;
		return answer;
	}

	public boolean isAmbiguous()
	{
		Map<String,NameTree<T>> c = this.children;
		// Returns true as soon as a level along the single-child chain has two or more children.
		// Paths a.b and a.c make the root ambiguous.
		while (c != null && c.size() > 0)
		{
			if (c.size() > 1)
				return true;
			c = c.entrySet().iterator().next().getValue().getChildren();
		}
		return false;
	}
	
	public Map<String,NameTree<T>> getChildren()
	{
		return children;
	}

	@Override
	public String toString()
	{
		return children.toString() + " " + object;
	}
}
