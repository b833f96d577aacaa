/*
 * Tests that log entries are echoed to the console from the level named in the system property
 * velrano.consoleDump. The static block sets WARNING, and the test captures System.out while
 * creating entries of several levels. It then sets the unparsable level LOUD and initializes a
 * second copy of MessageLogEntry, so that the bad level is read afresh.
 */
package velrano.core.defaults;

import static org.junit.Assert.*;

import velrano.core.Identifier;
import velrano.core.Root;

import java.io.*;
import java.net.*;
import java.util.logging.Level;

import org.junit.Test;

public class ConsoleDumpTest {

	static {
		// Set in a static initializer so the property exists before this class first touches
		// MessageLogEntry.
		System.setProperty("velrano.consoleDump", "WARNING");
	}

	/** Job 2: WARNING and above are echoed at construction, INFO not; an unparsable level turns echoing off. */
	@Test
	public void echoesFromThreshold() throws Exception {
		Root.initialize();
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			new MessageLogEntry(Root.getRoot(), "w", Level.WARNING);
			new MessageLogEntry(Root.getRoot(), "s", new IOException("!"));
			new MessageLogEntry((Identifier) null, "n", Level.SEVERE);
			new MessageLogEntry(Root.getRoot(), "i");
			new MessageLogEntry(Root.getRoot(), "i", Level.INFO);
			System.setProperty("velrano.consoleDump", "LOUD");
			// The parent of this loader is the system loader's parent, so it cannot see
			// application classes and defines MessageLogEntry anew, rerunning its class
			// initialization.
			ClassLoader cl = new URLClassLoader(new URL[] {MessageLogEntry.class.getProtectionDomain().getCodeSource().getLocation()},
				ClassLoader.getSystemClassLoader().getParent());
			Class.forName(MessageLogEntry.class.getName(), true, cl).getConstructor(cl.loadClass(Identifier.class.getName()), String.class, Level.class)
				.newInstance(null, "x", Level.SEVERE);
		} finally {
			System.setOut(old);
		}
		// Only w, s with its exception text, and the null-sourced n are echoed, followed by the
		// notice about the bad level. The INFO entries print nothing.
		assertEquals(String.format("w%ns!%nn%n!!! Unable to set level because of: Bad level \"LOUD\"%n"), b.toString());
	}
}
