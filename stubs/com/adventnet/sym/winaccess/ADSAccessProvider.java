// Stand-in for the directory (ADSI): reads the network file's "ADS|own domain|computer|..." line.
package com.adventnet.sym.winaccess;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ADSAccessProvider
{
	private static String[] directory() throws IOException
	{
		for(String[] line : WinAccessProvider.lines())
		{
			if(line[0].equals("ADS"))
			{
				return line;
			}
		}
		return new String[] {"ADS", null};
	}

	public static String getDomainName() throws IOException
	{
		return directory()[1];
	}

	public static List getComputers(String filter) throws IOException
	{
		String[] directory = directory();
		return Arrays.asList(directory).subList(2, directory.length);
	}
}
