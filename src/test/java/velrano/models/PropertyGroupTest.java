/*
 * Tests PropertyGroup against devices built by Fixture.device, which takes a device name, a type,
 * command names and property specs written as a name or as name:ChannelClass. Most tests build a
 * group with Fixture.group and then drive it through its public calls. setRemoteInfo fills the
 * group with channels, and connect and disconnect walk the connection states and fire listener
 * events. executeCommand and checkRequestForErrors go through the group's Database, and destroy
 * detaches the group from its ApplicationContext. Several tests swap the Database's proxy with
 * initialize part way through, so the order of those calls decides which answer each request gets.
 */
package velrano.models;

import static org.junit.Assert.*;

import velrano.Fixture;
import velrano.core.AssertionFailed;
import velrano.datatypes.TypelessProperty;
import velrano.engine.CompletionException;
import velrano.engine.Database;
import velrano.engine.RequestException;
import velrano.engine.RequestType;
import velrano.engine.Response;
import velrano.engine.SimpleRequest;
import velrano.framework.ApplicationContext;
import velrano.framework.ReportEvent;
import velrano.models.channel.Channel;
import velrano.models.channel.LongChannel;
import velrano.models.channel.ObjectChannel;
import velrano.models.channel.StringChannel;
import velrano.pluggable.DatabaseProxy;
import velrano.pluggable.RemoteException;
import velrano.pluggable.RemoteInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class PropertyGroupTest {

	/**
	 * Passed wherever a device has no commands or no properties.
	 */
	private static final String[] NONE = new String[0];

	/**
	 * Polls up to 200 times with 10 ms sleeps, about two seconds, then asserts once more, so a
	 * condition still false after the last sleep fails the test instead of returning quietly.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	/** Job 1: setRemoteInfo creates one channel of the named class per property, and the group answers for them; a new remote info replaces them. */
	@Test
	public void setRemoteInfoCreatesTypedChannels() throws Exception {
		// Specs without a class become ObjectChannel, as the check on "raw" shows, and "sub/x"
		// makes a property nested one level below the device.
		RemoteInfo ri = Fixture.device("D1", "T1", NONE, new String[] { "value:LongChannel", "name:StringChannel", "raw", "sub/x" });
		PropertyGroup g = Fixture.group(ri);
		// Setting the remote info alone leaves the group READY; it is not connected until connect
		// is called.
		assertEquals(Connectable.CONNECTABLE_READY, g.getConnectionStatus());
		assertTrue(g.get("value") instanceof LongChannel);
		assertTrue(g.get("name") instanceof StringChannel);
		assertTrue(g.get("raw") instanceof ObjectChannel);
		assertSame(g, g.get("value").getParent());
		// The same channel is found by its short name and by the device RemoteInfo's string
		// followed by "/value".
		assertSame(g.get("value"), g.get(ri + "/value"));
		assertTrue(g.contains(ri + "/sub/x"));
		// Only the full relative path matches; the last segment of a nested name on its own does
		// not.
		assertFalse(g.contains("x"));
		// A nested channel's remote info equals the device info extended one segment at a time.
		assertEquals(ri.createHierarchy("sub").createHierarchy("x"), ((Channel) g.get("sub/x")).getRemoteInfo());
		HashSet<String> names = new HashSet<>(Arrays.asList("value", "name", "raw", "sub/x"));
		assertEquals(names, new HashSet<>(Arrays.asList(g.getPropertyNames())));
		assertEquals(4, g.propertiesCount());
		// The iterator, toPropertyArray and the typed toPropertyArray must all yield the same four
		// channels.
		HashSet<Object> all = new HashSet<>();
		for (PropertyIterator it = g.propertyIterator(); it.hasNext();)
			all.add(it.nextProperty());
		assertEquals(4, all.size());
		assertEquals(all, new HashSet<>(Arrays.asList(g.toPropertyArray())));
		assertEquals(all, new HashSet<>(Arrays.asList(g.toPropertyArray(new TypelessProperty[0]))));
		assertTrue(g.containsAll(g));
		// A group built separately for the same device holds its own channels, so neither group
		// contains the other's.
		assertFalse(g.containsAll(Fixture.group(ri)));
		PropertyGroup moved = Fixture.group(ri);
		// On a group that is not yet connected, new remote info replaces the whole property set.
		moved.setRemoteInfo(Fixture.device("D9", "T9", NONE, new String[] { "other" }));
		assertEquals(Arrays.asList("other"), Arrays.asList(moved.getPropertyNames()));
		moved.connect();
		assertEquals(Connectable.CONNECTABLE_CONNECTED, moved.getConnectionStatus());
	}

	/** Job 2: connecting and disconnecting report the group's status and links, and suspend/resume/refresh reach each channel. */
	@Test
	public void connectAndDisconnect() throws Exception {
		RemoteInfo ri = Fixture.device("D2", "T2", NONE, new String[] { "value:LongChannel", "raw" });
		PropertyGroup a = Fixture.group(ri);
		a.asyncConnect();
		// Another group on the same device is connected first, so g connects while the device
		// already has a connected group.
		waitFor(() -> a.getConnectionStatus() == Connectable.CONNECTABLE_CONNECTED && a.isLinked());
		PropertyGroup g = Fixture.group(ri);
		List<String> events = new ArrayList<>();
		// A dynamic proxy serves as both listener types at once; it records each callback's method
		// name and adds "-child" when the event's source is a channel rather than g.
		Object l = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ConnectionListener.class, LinkListener.class }, (p, m, args) -> {
				events.add(m.getName() + (((EventObject) args[0]).getSource() == g ? "" : "-child"));
				return null;
			});
		g.addConnectionListener((ConnectionListener) l);
		g.addLinkListener((LinkListener) l);
		g.connect();
		// Expected order: the group reports connecting, then each of its two channels links, and
		// only then the group's own link.
		assertEquals(Arrays.asList("connectableConnecting", "linkEstablished-child", "linkEstablished-child", "linkEstablished"), events);
		assertEquals(Connectable.CONNECTABLE_CONNECTED, g.getConnectionStatus());
		assertTrue(g.isLinked());
		g.suspend();
		assertTrue(g.isSuspended() && g.get("raw").isSuspended());
		g.resume();
		assertFalse(g.get("value").isSuspended() || g.get("raw").isSuspended());
		// Values set in the simulator reach the channels only through refresh, and delivery is
		// awaited because it happens asynchronously.
		Fixture.simulator().setValue("D2/value", 5L);
		Fixture.simulator().setValue("D2/raw", "r");
		g.refresh();
		waitFor(() -> Long.valueOf(5).equals(((Channel) g.get("value")).getLatestReceivedValueAsObject())
			&& "r".equals(((Channel) g.get("raw")).getLatestReceivedValueAsObject()));
		events.clear();
		g.disconnect();
		assertEquals(Arrays.asList("connectableDisconnecting", "linkLost-child", "linkLost-child", "linkLost"), events);
		// The group ends in CONNECTION_LOST after disconnect, not READY.
		assertEquals(Connectable.CONNECTABLE_CONNECTION_LOST, g.getConnectionStatus());
		assertFalse(g.isLinked());
		// A group with no properties still passes through connected and connection lost.
		PropertyGroup empty = Fixture.group(Fixture.device("D8", "T8", NONE, NONE));
		empty.connect();
		assertEquals(Connectable.CONNECTABLE_CONNECTED, empty.getConnectionStatus());
		empty.disconnect();
		assertEquals(Connectable.CONNECTABLE_CONNECTION_LOST, empty.getConnectionStatus());
	}

	/** Job 3: commands are listed and executed on the device; a failed command request throws RemoteException. */
	@Test(timeout = 5000)
	public void executeCommand() throws Exception {
		RemoteInfo ri = Fixture.device("D3", "T3", new String[] { "on", "off" }, new String[] { "v" });
		PropertyGroup g = Fixture.group(ri);
		// Command names come back in the order the device declared them.
		assertEquals(Arrays.asList("on", "off"), Arrays.asList(g.getCommandNames()));
		g.executeCommand("on");
		Database db = g.getDatabase();
		List<String> targets = new ArrayList<>();
		// From here every request goes to this proxy, which records its target and answers with a
		// type 1 response carrying a CompletionException.
		db.initialize((DatabaseProxy) (d, r) -> {
			targets.add(((SimpleRequest) r).getTarget().toString());
			Response p = d.createResponse(r);
			p.setType(1);
			p.setError(new CompletionException(null, "x", r));
			d.deliver(r, p);
		});
		assertThrows(RemoteException.class, () -> g.executeCommand("off"));
		// Exactly one request was sent, aimed at the device info followed by "/off?execute".
		assertEquals(Arrays.asList(ri + "/off?execute"), targets);
		// A proxy that never delivers must still end in RemoteException; the 5 second timeout
		// fails the test if executeCommand hangs.
		db.initialize((DatabaseProxy) (d, r) -> {
		});
		assertThrows(RemoteException.class, () -> g.executeCommand("off"));
		db.initialize(null);
		assertThrows(RemoteException.class, () -> g.executeCommand("off"));
		// New remote info replaces the command list as well as the properties.
		g.setRemoteInfo(Fixture.device("D10", "T10", new String[] { "reset" }, NONE));
		assertEquals(Arrays.asList("reset"), Arrays.asList(g.getCommandNames()));
	}

	/** Job 4: an erroneous request is reported to the report listeners and, when asked, thrown. */
	@Test(timeout = 5000)
	public void checkRequestForErrors() throws Exception {
		RemoteInfo ri = Fixture.device("D4", "T4", NONE, NONE);
		PropertyGroup g = Fixture.group(ri);
		List<ReportEvent> reports = new ArrayList<>();
		g.addReportListener(reports::add);
		Database db = g.getDatabase();
		SimpleRequest ok = db.createSimpleRequest(false);
		ok.setTarget(ri);
		ok.addResponse(db.createResponse(ok));
		// A request whose only response carries no error is neither reported nor thrown.
		g.checkRequestForErrors(ok, true);
		assertEquals(0, reports.size());
		SimpleRequest failed = db.createSimpleRequest(false);
		failed.setTarget(ri);
		failed.setError(new RequestException(null, "x", failed));
		// A request-level error is reported on every check, and the throwing check reports too, so
		// the count goes from 1 to 2.
		g.checkRequestForErrors(failed, false);
		assertEquals(1, reports.size());
		assertThrows(RequestException.class, () -> g.checkRequestForErrors(failed, true));
		assertEquals(2, reports.size());
		SimpleRequest erroneous = db.createSimpleRequest(false);
		erroneous.setTarget(ri);
		// Here the error sits on the response rather than on the request, and it is reported and
		// thrown the same way.
		Response p = db.createResponse(erroneous);
		p.setType(1);
		p.setError(new CompletionException(null, "x", erroneous));
		erroneous.addResponse(p);
		g.checkRequestForErrors(erroneous, false);
		assertEquals(3, reports.size());
		assertThrows(RequestException.class, () -> g.checkRequestForErrors(erroneous, true));
		SimpleRequest late = db.createSimpleRequest(true);
		late.setRequestType(RequestType.SINGLE_REQUEST);
		late.setTarget(ri);
		late.setTimeoutDelta(200);
		// The never-answering proxy is installed before the submit, so the 200 ms request gets no
		// response.
		db.initialize((DatabaseProxy) (d, r) -> {
		});
		RequestUtilities.doSubmit(db, late);
		// Cleared so that the count below holds only what the check itself adds.
		reports.clear();
		// An unanswered request counts as an error: one report, and a RequestException when
		// throwing is asked for.
		g.checkRequestForErrors(late, false);
		assertEquals(1, reports.size());
		assertThrows(RequestException.class, () -> g.checkRequestForErrors(late, true));
	}

	/** Job 5: destroy removes the group from its application context. */
	@Test
	public void destroyRemovesFromContext() throws Exception {
		RemoteInfo ri = Fixture.device("D5", "T5", NONE, new String[] { "v" });
		// Called only for its effect, because this group is built by hand instead of through
		// Fixture.group.
		Fixture.simulator();
		ApplicationContext context = new ApplicationContext("C5");
		PropertyGroup g = new PropertyGroup(context);
		g.setRemoteInfo(ri);
		// The group joins its context's children once its remote info is set.
		assertTrue(Arrays.asList(context.getChildren()).contains(g));
		g.destroy();
		assertFalse(Arrays.asList(context.getChildren()).contains(g));
		assertTrue(g.isDestroyed());
	}

	/** Error paths: connect when not READY, setRemoteInfo while connected or with null, and a property class that cannot be made. */
	@Test
	public void errorPaths() throws Exception {
		RemoteInfo ri = Fixture.device("D6", "T6", NONE, new String[] { "v" });
		Fixture.simulator();
		PropertyGroup fresh = new PropertyGroup(new ApplicationContext("C6"));
		// A group with no remote info is not READY, so connect fails an assertion.
		assertThrows(AssertionFailed.class, fresh::connect);
		assertThrows(NullPointerException.class, () -> fresh.setRemoteInfo(null));
		PropertyGroup g = Fixture.group(ri);
		g.connect();
		// A second connect on a connected group fails the same way, and its remote info can no
		// longer be changed.
		assertThrows(AssertionFailed.class, g::connect);
		assertThrows(IllegalStateException.class, () -> g.setRemoteInfo(ri));
		RemoteInfo bad = Fixture.device("D7", "T7", NONE, new String[] { "bad:NoSuchChannel" });
		// An unknown channel class fails while Fixture.group builds the group.
		assertThrows(AssertionFailed.class, () -> Fixture.group(bad));
	}
}
