// Stand-in for the maker's persistence framework: a table named in a query.
package com.adventnet.ds.query;

public class Table
{
	final String name;

	public Table(String name)
	{
		this.name = name;
	}
}
