// Stand-in for Windows networking: one element of the network, such as a provider, a domain or a host.
package com.adventnet.sym.winaccess;

public class NetworkElementProvider
{
	public String name;
	public String path;
	public int type;
	public boolean hasChildren;

	public NetworkElementProvider(String name, String path, int type, boolean hasChildren)
	{
		this.name = name;
		this.path = path;
		this.type = type;
		this.hasChildren = hasChildren;
	}
}
