/*
 * Tests the message log in three parts. A dispatched entry is formatted and printed to standard
 * error. Exceptions record their context and reach either the log or an installed
 * ExceptionHandlerService. A plug's ignored connect failure is logged at FINE. The methods run in
 * name order because b installs components into the shared root and c replaces the entries'
 * message log, and either change would alter what a runs against.
 */
package velrano.core.defaults;

import static org.junit.Assert.*;

import velrano.core.ComponentManager;
import velrano.core.Identifiable;
import velrano.core.Root;
import velrano.datatypes.VelranoDataExchangeException;
import velrano.engine.SilentCompletionException;
import velrano.models.Connectable;
import velrano.models.channel.LongChannel;
import velrano.pluggable.*;

import com.cosylab.util.CommonException;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.logging.Level;

import org.junit.*;
import org.junit.function.ThrowingRunnable;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageLogTest {

	@BeforeClass
	public static void init() {
		Root.initialize();
	}

	/**
	 * Swaps System.err for a buffer while r runs, restores it even if r throws, and returns
	 * everything printed.
	 */
	static String err(ThrowingRunnable r) throws Throwable {
		PrintStream old = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setErr(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setErr(old);
		}
		return b.toString();
	}

	static String time(String f, long t) {
		return new SimpleDateFormat(f).format(new Date(t));
	}

	/** Job 1: a dispatched entry is printed as its short report; no source is "Unknown"; FINE is below the log's level. */
	@Test
	public void a_dispatchPrintsShortReport() throws Throwable {
		MessageLogEntry e = new MessageLogEntry(Root.getRoot(), "hello", new IOException("boom"), Level.WARNING);
		// The short report is the time to the millisecond, the level, the source name in brackets,
		// the message, then " : " and the exception.
		String report = time("yyyy-MM-dd HH:mm:ss.SSS", e.getMillis()) + " WARNING [Root] hello : java.io.IOException: boom";
		assertEquals(report, e.toString());
		assertEquals(report + System.lineSeparator(), err(e::dispatch));
		// An entry with a null source reports [Unknown]. Only the ending is compared, since the
		// time prefix varies.
		assertTrue(err(new MessageLogEntry((Identifiable) null, "anon")::dispatch).endsWith(" INFO [Unknown] anon" + System.lineSeparator()));
		// FINE lies below the log's level at this point, so the dispatch prints nothing.
		assertEquals("", err(new MessageLogEntry(Root.getRoot(), "fine", Level.FINE)::dispatch));
	}

	/** Job 3: context and user of the exceptions; reported through the log, then to an installed ExceptionHandlerService. */
	@Test
	public void b_exceptionContextAndReport() throws Throwable {
		String me = System.getProperty("user.name");
		VelranoDataExchangeException[] x = new VelranoDataExchangeException[1];
		// With no ExceptionHandlerService installed yet, constructing the exception itself logs a
		// SEVERE report through the message log.
		String out = err(() -> x[0] = new VelranoDataExchangeException(Root.getRoot(), "failed"));
		assertTrue(out, out.contains(" SEVERE [Root] ExceptionHandlerService is not available, reporting exception through MessageLogService. : " + x[0]));
		assertEquals(me, x[0].getUsername());
		assertEquals(me, new SilentCompletionException(Root.getRoot(), "s", null).getUsername());

		List<CommonException> got = new ArrayList<>();
		ComponentManager cm = Root.getComponentManager();
		// After these two installs, new exceptions take their user from the AuthenticationService
		// and are handed to the handler.
		cm.installComponent(new AuthenticationService(new User("alice")));
		cm.installComponent(new ExceptionHandlerService() {
			public void exceptionInstantiated(CommonException e) {
				got.add(e);
			}
		});
		// The empty capture shows that the handler replaced the log report, and got holds exactly
		// this one exception.
		assertEquals("", err(() -> x[0] = new VelranoDataExchangeException(Root.getRoot(), "failed", new IOException("io"))));
		assertEquals(Arrays.asList(x[0]), got);
		SilentCompletionException s = new SilentCompletionException(Root.getRoot(), "s", null);
		assertEquals("alice", s.getUsername());
		assertSame(Thread.currentThread(), s.getThread());
		assertNotNull(s.getHost());
		x[0].putValue("k", 7);
		x[0].caughtIn(this, "m");
		// toString lists the message, values, instance, thread, host, caughtIn as class::method,
		// the timestamp to the minute and the user, followed by the cause.
		assertEquals(x[0].getClass().getName() + " = { message='failed' values={k=7} instance=Root thread=" + Thread.currentThread()
			+ " host=" + x[0].getHost() + " caughtIn=" + getClass().getName() + "::m timestamp="
			+ time("yyyy-MM-dd'T'HH:mm", x[0].getTimestamp()) + " user='alice' } Cause = { java.io.IOException: io }", x[0].toString());
		assertTrue(Math.abs(System.currentTimeMillis() - x[0].getTimestamp()) < 2000);
	}

	/** Job 4: a connect failure of a destroyed channel is reported at FINE by the ExceptionIgnorer, of a live one not. */
	@Test
	public void c_ignoredFailureAtFine() throws Throwable {
		// A fresh log at Level.ALL lets the FINE report through, unlike the log that test a ran
		// against.
		MessageLog log = new MessageLog();
		log.setLevel(Level.ALL);
		MessageLogEntry.setMessageLog(log);
		// Anonymous plug whose startConnect always throws, so every connect takes the failure
		// path.
		AbstractAsynchronousPlug plug = new AbstractAsynchronousPlug("Test") {
			protected DatabaseProxy createDatabaseProxy() {
				return null;
			}

			protected void startConnect(Connectable c, RemoteInfo ri) throws RemoteException {
				throw new RemoteException(this, "down");
			}

			protected void startDisconnect(Proxy p, Connectable c, RemoteInfo ri) {
			}

			protected String getDescription() {
				return "test";
			}
		};
		LongChannel live = new LongChannel(null, new RemoteInfo("velrano-Test://D4/p"));
		LongChannel dead = new LongChannel(null, new RemoteInfo("velrano-Test://D4/q"));
		// Destroying the channel before connecting is what turns its failure into the ignorer's
		// FINE report.
		dead.destroy();
		// The same failure on the live channel prints nothing to standard error.
		assertEquals("", err(() -> plug.connect(live, false)));
		String out = err(() -> plug.connect(dead, false));
		// The reported exception is about creating the proxy, not the "down" message thrown by
		// startConnect.
		assertTrue(out, out.contains(" FINE [Test] Exception ignored. : velrano.pluggable.RemoteException: Failed to create proxy for connectable 'velrano-Test://D4/q'."));
	}
}
