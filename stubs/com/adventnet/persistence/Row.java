// Stand-in for the maker's persistence framework: one row of a table, its values by column name.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class Row
{
	final String table;
	final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String table)
	{
		this.table = table;
	}

	public void set(String column, Object value)
	{
		values.put(column, value);
	}

	/**
	 * A column not yet set reads as a holder of the value the database gives it: DataAccess.add fills
	 * the holder with the generated key, so every row that copied it stores that key too.
	 */
	public Object get(String column)
	{
		if(!values.containsKey(column))
		{
			values.put(column, new AtomicReference<Object>());
		}
		return values.get(column);
	}

	public String toString()
	{
		return table + values;
	}
}
