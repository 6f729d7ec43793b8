// Stand-in for the maker's persistence framework: a column of a table; "*" means every column.
package com.adventnet.ds.query;

public class Column
{
	final String table;
	final String sql;

	public Column(String table, String column)
	{
		this.table = table;
		this.sql = table + "." + column;
	}
}
