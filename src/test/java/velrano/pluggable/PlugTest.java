/*
 * Tests the plug layer's connect and disconnect paths with the simulated plug from Fixture and
 * with AsyncPlug, an AbstractAsynchronousPlug that answers startConnect and startDisconnect from a
 * new thread. install creates the simulator and registers one shared AsyncPlug with Root's
 * component manager once for the class, and the tests then share that instance and its fields.
 * AsyncPlug's threads wait on its latch go, so nothing they do finishes until a test counts it
 * down. Once counted down the latch stays open. Log records connection and link callbacks as words
 * in order, so a test can compare the whole sequence at once.
 */
package velrano.pluggable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

import velrano.Fixture;
import velrano.core.Root;
import velrano.engine.Database;
import velrano.framework.ApplicationContext;
import velrano.models.Connectable;
import velrano.models.ConnectionEvent;
import velrano.models.ConnectionListener;
import velrano.models.LinkEvent;
import velrano.models.LinkListener;
import velrano.models.channel.Channel;

public class PlugTest {

	private static final AsyncPlug async = new AsyncPlug();

	@BeforeClass
	public static void install() throws Exception {
		Fixture.simulator();
		Root.getComponentManager().installComponent(async);
	}

	/** Job 1: the simulated plug connects a context's database, and connects, disconnects and reconnects a channel. */
	@Test
	public void simulatedPlugConnectsAndDisconnects() throws Exception {
		// A fresh context's database comes up connected without any explicit connect.
		assertEquals(Connectable.CONNECTABLE_CONNECTED, new ApplicationContext("Job1").getDatabase().getConnectionStatus());
		Log log = new Log();
		Channel c = channel("PS1", log);
		c.connect();
		assertEquals("[connecting, linked]", log.toString());
		assertNotNull(c.getProxy());
		c.disconnect();
		// The simulated plug reports lost then ready on disconnect, with no disconnecting event,
		// and leaves the channel with no proxy.
		assertEquals("[connecting, linked, lost, ready]", log.toString());
		assertEquals(Connectable.CONNECTABLE_READY, c.getConnectionStatus());
		assertNull(c.getProxy());
		// Reads the simulator plug's private proxyMap by reflection to confirm that the channel's
		// entry was removed.
		Field proxies = AbstractPlug.class.getDeclaredField("proxyMap");
		proxies.setAccessible(true);
		assertFalse(((Map<?, ?>) proxies.get(Fixture.simulator())).containsKey(c));
		c.connect();
		assertTrue(c.isLinked());
	}

	/** Job 2: an asynchronous plug connects when its answer arrives, connect waits for it, disconnect ends READY. */
	@Test
	public void asynchronousPlugConnectsWhenAnswered() throws Exception {
		Log log = new Log();
		Channel c = channel("PS2", log);
		// Connecting without waiting returns at once, with the channel CONNECTING and no proxy
		// yet.
		async.connect(c, false);
		assertEquals(Connectable.CONNECTABLE_CONNECTING, c.getConnectionStatus());
		assertNull(async.getProxy(c));
		// Releasing the latch lets the pending thread call connected; the loop then polls for up
		// to three seconds.
		async.go.countDown();
		for (long end = System.currentTimeMillis() + 3000; !c.isLinked() && System.currentTimeMillis() < end;)
			Thread.sleep(5);
		assertSame(async.proxy, c.getProxy());
		assertSame(async.proxy, async.getProxy(c));
		async.disconnect(c);
		// startDisconnect sees DISCONNECTING, so that status is set before the plug is asked.
		assertEquals(Connectable.CONNECTABLE_DISCONNECTING, async.seen);
		// The channel is READY as soon as disconnect returns, even though the plug answers from
		// another thread.
		assertEquals(Connectable.CONNECTABLE_READY, c.getConnectionStatus());
		assertNull(async.getProxy(c));
		async.connect(c, true);
		assertTrue(c.isLinked());
		assertEquals("[connecting, linked, disconnecting, lost, ready, connecting, linked]", log.toString());
	}

	/** Job 2: the engine's database connects and disconnects through the asynchronous plug, ending READY. */
	@Test(timeout = 5000)
	public void asynchronousPlugDisconnectsDatabase() throws Exception {
		// The plug is chosen through the "Async" in the address, the same name passed to
		// AsyncPlug's constructor.
		Database db = new Database(new RemoteInfo("velrano-Async://DatabaseEngine"));
		async.connect(db, true);
		assertEquals(Connectable.CONNECTABLE_CONNECTED, db.getConnectionStatus());
		async.disconnect(db);
		assertEquals(Connectable.CONNECTABLE_READY, db.getConnectionStatus());
	}

	/** Job 3: a throwing startConnect fails the connect; connecting a connected channel again throws only in debug mode; a destroyed plug connects nothing. */
	@Test
	public void failedAndRepeatedConnects() throws Exception {
		Log log = new Log();
		Channel c = channel("PS3", log);
		// startConnect throws for this channel, so connect raises PlugException and the channel
		// ends CONNECTION_FAILED.
		async.refused = c;
		try {
			async.connect(c, true);
			fail();
		} catch (PlugException e) {
			assertEquals(Connectable.CONNECTABLE_CONNECTION_FAILED, c.getConnectionStatus());
		}
		c.connect();
		Proxy p = c.getProxy();
		// A repeated internalConnect passes without the debug property; with it set, it throws and
		// keeps the existing proxy.
		Fixture.simulator().internalConnect(c);
		System.setProperty("velrano.debug", "true");
		try {
			Fixture.simulator().internalConnect(c);
			fail();
		} catch (RemoteException e) {
			assertSame(p, c.getProxy());
		} finally {
			// Cleared in finally so that no later test runs in debug mode.
			System.clearProperty("velrano.debug");
		}
		// The repeated internalConnect calls add no events to the log.
		assertEquals("[connecting, failed, connecting, linked]", log.toString());
		// A plug whose latch is already open is destroyed, then asked to connect; the sleep leaves
		// time for any threaded answer before the status is checked.
		AsyncPlug destroyed = new AsyncPlug();
		destroyed.go.countDown();
		destroyed.destroy();
		Channel d = channel("PS4", new Log());
		assertThrows(PlugException.class, () -> destroyed.connect(d, true));
		Thread.sleep(300);
		assertEquals(Connectable.CONNECTABLE_CONNECTION_FAILED, d.getConnectionStatus());
	}

	/**
	 * Returns the unconnected "current" channel of a one-property device, with the log listening
	 * for both connection and link events.
	 */
	private static Channel channel(String device, Log log) throws Exception {
		Channel c = (Channel) Fixture.group(Fixture.device(device, device + "Type", new String[0],
			new String[] { "current:LongChannel" })).get("current");
		c.addConnectionListener(log);
		c.addLinkListener(log);
		return c;
	}

	private static class AsyncPlug extends AbstractAsynchronousPlug {
		/**
		 * Handed to connected and later compared by identity.
		 */
		final Proxy proxy = new Proxy() {
		};
		final CountDownLatch go = new CountDownLatch(1);
		/**
		 * Volatile because these fields are set and read on different threads.
		 */
		volatile Connectable refused;
		volatile short seen;

		AsyncPlug() {
			super("Async");
		}

		/**
		 * A database proxy that never answers any request.
		 */
		protected DatabaseProxy createDatabaseProxy() {
			return (db, r) -> {
			};
		}

		protected String getDescription() {
			return "answers from another thread";
		}

		protected void startConnect(Connectable c, RemoteInfo ri) throws RemoteException {
			if (c == refused)
				throw new RemoteException(this, "refused");
			// The answer comes from another thread, after the latch opens and 50 ms more.
			later(() -> connected(proxy, c));
		}

		protected void startDisconnect(Proxy p, Connectable c, RemoteInfo ri) {
			seen = c.getConnectionStatus();
			later(() -> disconnected(c, null));
		}

		/**
		 * Runs r on a new thread after go opens and a 50 ms sleep, and still runs it if the wait
		 * is interrupted.
		 */
		private void later(Runnable r) {
			new Thread(() -> {
				try {
					go.await();
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				r.run();
			}).start();
		}
	}

	/**
	 * Suspend and resume callbacks record nothing, so only connection and link changes appear in
	 * the log.
	 */
	private static class Log extends CopyOnWriteArrayList<String> implements ConnectionListener, LinkListener {
		public void connectableInitialState(ConnectionEvent e) {
			add("initial");
		}

		public void connectableConnecting(ConnectionEvent e) {
			add("connecting");
		}

		public void connectableReady(ConnectionEvent e) {
			add("ready");
		}

		public void connectableConnectionFailed(ConnectionEvent e) {
			add("failed");
		}

		public void connectableDisconnecting(ConnectionEvent e) {
			add("disconnecting");
		}

		public void connectableDestroyed(ConnectionEvent e) {
			add("destroyed");
		}

		public void linkEstablished(LinkEvent e) {
			add("linked");
		}

		public void linkLost(LinkEvent e) {
			add("lost");
		}

		public void linkableSuspended(LinkEvent e) {
		}

		public void linkableResumed(LinkEvent e) {
		}
	}
}
