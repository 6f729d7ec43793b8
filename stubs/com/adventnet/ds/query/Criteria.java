// Stand-in for the maker's persistence framework: a column compared with a value; comparison 0 is equal.
package com.adventnet.ds.query;

public class Criteria
{
	public final String table;
	public final String sql;
	public final Object value;

	public Criteria(Column column, Object value, int comparison)
	{
		this.table = column.table;
		this.sql = column.sql + new String[] {" = ?"}[comparison];
		this.value = value;
	}
}
