// Stand-in for the maker's persistence framework: a SELECT on one table.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl
{
	private final Table table;
	private final List<String> columns = new ArrayList<>();
	public Criteria criteria;

	public SelectQueryImpl(Table table)
	{
		this.table = table;
	}

	public void addSelectColumn(Column column)
	{
		columns.add(column.sql);
	}

	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}

	public String table()
	{
		return table.name;
	}

	public String sql()
	{
		return "SELECT " + String.join(", ", columns) + " FROM " + table.name + (criteria == null ? "" : " WHERE " + criteria.sql);
	}
}
