/*
 * Runs DomainDiscovery against a network described in a temporary text file and checks which
 * domain/host pairs end up in the H2 tables. Before each test, clean sets the system properties
 * and empties DiscoveredDomains. Each run call then writes the network file, runs a discovery, and
 * reads back every stored domain joined to its hosts.
 */
package com.adventnet.sa.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DomainDiscoveryTest
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes, so the
	 * test and DataAccess see the same data.
	 */
	static final String URL = "jdbc:h2:mem:discovery;DB_CLOSE_DELAY=-1";
	// PRN, not type 2, ends the provider's list, so LATE after it is skipped; EMPTY has no hosts.
	static final String NETWORK = "|NET|NET|1\nNET|CORP|CORP|2\nNET|LAB|LAB|2\nNET|EMPTY|EMPTY|2\nNET|PRN|PRN|3\nNET|LATE|LATE|2\n"
		+ "CORP|CORP\\PC1|\\\\PC1|3\nCORP|corp\\pc1|\\\\pc1|3\nLAB|\\\\LB1|\\\\LB1|3\nLATE|X|X|3\nADS|CORP|PC1|PC9\n";
	/**
	 * Expected cold-start rows: the two case variants of PC1 give one row, PC9 comes only from the
	 * ADS line, \\LB1 is stored as LB1, and EMPTY, PRN and LATE are absent.
	 */
	static final List<String> FIRST = List.of("CORP/PC1", "CORP/PC9", "LAB/LB1");

	@TempDir
	Path dir;

	@BeforeEach
	void clean() throws Exception
	{
		System.setProperty("db.url", URL);
		// A Windows name lets discovery proceed; otherSystemsAreRefused overrides it.
		System.setProperty("os.name", "Windows 10");
		System.clearProperty("ADSI");
		try(Connection c = DriverManager.getConnection(URL))
		{
			// Emptying DiscoveredDomains makes every test start cold, whatever an earlier test
			// stored.
			c.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'; DELETE FROM DiscoveredDomains");
		}
	}

	List<String> run(String network, String... name) throws Exception
	{
		// Files.writeString returns the path it wrote, which becomes the network file that
		// WinAccessProvider reads.
		System.setProperty("winaccess.network", Files.writeString(dir.resolve("network.txt"), network).toString());
		(name.length > 0 ? new DomainDiscovery(name[0]) : new DomainDiscovery()).run();
		List<String> stored = new ArrayList<>();
		// With the LEFT JOIN, a domain without hosts would show as "NAME/null". ORDER BY keeps the
		// list order fixed.
		try(Connection c = DriverManager.getConnection(URL); ResultSet rs = c.createStatement().executeQuery(
			"SELECT d.NAME, h.NAME FROM DiscoveredDomains d LEFT JOIN DiscoveredHosts h ON h.DID = d.DID ORDER BY 1, 2"))
		{
			while(rs.next())
			{
				stored.add(rs.getString(1) + "/" + rs.getString(2));
			}
		}
		return stored;
	}

	@Test
	void coldStartStoresEachDomainWithItsHostsAndTheDirectorysComputers() throws Exception
	{
		assertEquals(FIRST, run(NETWORK));
	}

	@Test
	void warmStartChangesNothing() throws Exception
	{
		run(NETWORK);
		// LB2 in the second network must not reach the store, because a plain run leaves stored
		// domains as they are.
		assertEquals(FIRST, run(NETWORK.replace("LB1", "LB2")));
	}

	@Test
	void allReplacesEveryDomainsHosts() throws Exception
	{
		run(NETWORK);
		assertEquals(List.of("CORP/PC1", "CORP/PC9", "LAB/LB2"), run(NETWORK.replace("LB1", "LB2"), "all"));
	}

	@Test
	void aNameRediscoversOnlyThatStoredDomain() throws Exception
	{
		run(NETWORK);
		String changed = NETWORK.replace("LB1", "LB2").replace("PC1", "PC2");
		// Only LAB is refreshed, so PC2 in CORP is ignored.
		assertEquals(List.of("CORP/PC1", "CORP/PC9", "LAB/LB2"), run(changed, "LAB"));
		// An unknown name changes nothing.
		assertEquals(List.of("CORP/PC1", "CORP/PC9", "LAB/LB2"), run(changed, "NOPE"));
	}

	@Test
	void otherSystemsAreRefused() throws Exception
	{
		System.setProperty("os.name", "Linux");
		assertEquals(List.of(), run(NETWORK));
	}

	@Test
	void adsiSetMergesNoDirectoryComputers() throws Exception
	{
		System.setProperty("ADSI", "off");
		assertEquals(List.of("CORP/PC1", "LAB/LB1"), run(NETWORK));
	}
}
