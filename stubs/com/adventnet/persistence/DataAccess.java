// Stand-in for the maker's persistence framework: reads and writes rows in the H2 database named by
// the system property db.url, whose schema, schema.sql, is run when it is first opened.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class DataAccess
{
	private static Connection connection;

	private static synchronized Connection connection() throws SQLException
	{
		if(connection == null)
		{
			connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:./discovery"));
			connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
		}
		return connection;
	}

	public static DataObject constructDataObject()
	{
		return new DataObject();
	}

	public static DataObject get(SelectQueryImpl query) throws SQLException
	{
		DataObject dobj = new DataObject();
		PreparedStatement ps = connection().prepareStatement(query.sql());
		if(query.criteria != null)
		{
			ps.setObject(1, query.criteria.value);
		}
		ResultSet rs = ps.executeQuery();
		while(rs.next())
		{
			Row row = new Row(query.table());
			for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			{
				row.set(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
			}
			dobj.addRow(row);
		}
		ps.close();
		return dobj;
	}

	public static void add(DataObject dobj) throws SQLException
	{
		for(Row row : dobj.rows)
		{
			List<String> columns = new ArrayList<>();
			List<Object> values = new ArrayList<>();
			for(Map.Entry<String, Object> e : row.values.entrySet())
			{
				Object value = e.getValue();
				if(value instanceof AtomicReference && (value = ((AtomicReference<?>)value).get()) == null)
				{
					continue; // left for the database to generate
				}
				columns.add(e.getKey());
				values.add(value);
			}
			PreparedStatement ps = connection().prepareStatement("INSERT INTO " + row.table + " (" + String.join(", ", columns)
				+ ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", Statement.RETURN_GENERATED_KEYS);
			for(int i = 0; i < values.size(); i++)
			{
				ps.setObject(i + 1, values.get(i));
			}
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			while(keys.next())
			{
				for(int i = 1; i <= keys.getMetaData().getColumnCount(); i++)
				{
					Object holder = row.values.get(keys.getMetaData().getColumnLabel(i));
					if(holder instanceof AtomicReference)
					{
						((AtomicReference<Object>)holder).set(keys.getObject(i));
					}
				}
			}
			ps.close();
		}
	}

	public static void delete(Criteria criteria) throws SQLException
	{
		PreparedStatement ps = connection().prepareStatement("DELETE FROM " + criteria.table + " WHERE " + criteria.sql);
		ps.setObject(1, criteria.value);
		ps.executeUpdate();
		ps.close();
	}
}
