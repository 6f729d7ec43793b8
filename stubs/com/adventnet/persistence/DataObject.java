// Stand-in for the maker's persistence framework: the rows read by a query or to be added, in order.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.List;

public class DataObject
{
	final List<Row> rows = new ArrayList<>();

	public void addRow(Row row)
	{
		rows.add(row);
	}

	public Row getFirstRow(String table)
	{
		for(Row row : rows)
		{
			if(row.table.equals(table))
			{
				return row;
			}
		}
		return null;
	}

	public boolean isEmpty()
	{
		return rows.isEmpty();
	}
}
