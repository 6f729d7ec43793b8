// Stand-in for Windows networking ("My Network Places"): reads the network from the text file named by
// the system property winaccess.network, one "parent path|name|path|type" element a line.
package com.adventnet.sym.winaccess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class WinAccessProvider
{
	static List<String[]> lines() throws IOException
	{
		List<String[]> lines = new ArrayList<>();
		for(String line : Files.readAllLines(Path.of(System.getProperty("winaccess.network", "stubs/network.txt"))))
		{
			if(!line.isBlank() && !line.startsWith("#"))
			{
				lines.add(line.split("\\|", -1));
			}
		}
		return lines;
	}

	public static List addNEChildren(String name, String path, int type) throws IOException
	{
		List<String[]> lines = lines();
		List<NetworkElementProvider> children = new ArrayList<>();
		for(String[] line : lines)
		{
			if(line[0].equals(path))
			{
				boolean hasChildren = lines.stream().anyMatch(child -> child[0].equals(line[2]));
				children.add(new NetworkElementProvider(line[1], line[2], Integer.parseInt(line[3]), hasChildren));
			}
		}
		return children;
	}
}
