/*
 * Tests the request engine against the simulated plug. It covers blocking and non-blocking simple
 * and group requests, how responses are kept, timeouts, reuse of released requests through the
 * indices, collapsing of pending responses, and operations the engine refuses. Every database a
 * test creates is recorded in dbs and destroyed after the test. Rec logs each callback together
 * with the thread it ran on, and it can hold requestStarts at a gate so that responses stay
 * pending.
 */
package velrano.engine;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static velrano.engine.EngineConstants.*;

import velrano.Fixture;
import velrano.datatypes.UpdateableUtilities;
import velrano.framework.ApplicationContext;
import velrano.models.RequestUtilities;
import velrano.pluggable.DatabaseProxy;
import velrano.pluggable.RemoteInfo;

import com.cosylab.util.NameValueList;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EngineTest {

	/**
	 * Suffix of the dispatcher thread's name; every callback that Rec logs is expected to carry
	 * it.
	 */
	private static final String D = "@SinglethreadedResponseDispatcher";

	private final List<Database> dbs = new ArrayList<Database>();

	/**
	 * When open is true the gate starts open. Otherwise requestStarts waits on it for up to 2 s,
	 * giving the test time to act on a request whose responses are still pending.
	 */
	private static class Rec implements RequestCallback {
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch ended = new CountDownLatch(1);
		final CountDownLatch gate = new CountDownLatch(1);

		Rec(boolean open) {
			if (open)
				gate.countDown();
		}

		private void add(String s) {
			log.add(s + "@" + Thread.currentThread().getName());
		}

		public void requestStarts(Request r) {
			add("starts");
			try {
				gate.await(2, SECONDS);
			} catch (InterruptedException e) {
			}
		}

		public void requestNewResponse(Response r) {
			add("new " + r.getValueAsObject());
		}

		public void requestPartialResponse(Response r) {
			add("partial");
		}

		public void requestTimeout(Request r) {
			add("timeout");
		}

		public void requestEnds(Request r) {
			add("ends");
			ended.countDown();
		}
	}

	/**
	 * Installs the simulator before creating the application context whose database the test uses.
	 */
	private Database db() throws Exception {
		Fixture.simulator();
		return add(new ApplicationContext("x").getDatabase());
	}

	private Database add(Database db) {
		dbs.add(db);
		return db;
	}

	private static RemoteInfo target(String path) {
		int i = path.indexOf('/');
		return new RemoteInfo("velrano-Simulator://" + path.substring(0, i)).createHierarchyAndQuery(path.substring(i + 1), "get");
	}

	private static SimpleRequest request(Database db, boolean blocking, String path, RequestCallback cb) {
		SimpleRequest r = db.createSimpleRequest(blocking);
		if (cb != null)
			r.setRequestCallback(cb);
		r.setRequestType(RequestType.SINGLE_REQUEST);
		r.setExpectedResponseType(ResponseType.LONG);
		r.setTarget(target(path));
		return r;
	}

	/**
	 * The first argument is true only when no callback is given, and callers that pass null expect
	 * the request to have ended once doSubmit returns.
	 */
	private static GroupRequest group(Database db, short keep, RequestCallback cb, String... paths) throws Exception {
		GroupRequest r = db.createGroupRequest(cb == null, cb);
		r.setRequestType(RequestType.REPEATED_REQUEST);
		r.setKeepsResponses(keep);
		RemoteInfo[] t = new RemoteInfo[paths.length];
		for (int i = 0; i < t.length; i++) {
			// Target i gets the value i+1 as a Double, so each response can be matched to its
			// target by value. For example, the third target gets 3.0.
			Fixture.simulator().setValue(paths[i], new Double(i + 1));
			t[i] = target(paths[i]);
		}
		r.setTargets(t);
		RequestUtilities.doSubmit(db, r);
		return r;
	}

	@After
	public void destroy() {
		for (Database db : dbs)
			db.destroy();
	}

	/** Job 1: a blocking simple request ends with its value, every callback on the dispatcher. */
	@Test
	public void blockingSimpleRequest() throws Exception {
		Fixture.simulator().setValue("E1/current", 7L);
		Database db = db();
		Rec rec = new Rec(true);
		SimpleRequest r = request(db, true, "E1/current", rec);
		RequestUtilities.doSubmit(db, r);
		// Checked before waiting on ended, because the blocking submit has already delivered the
		// value.
		assertEquals("new 7" + D, rec.log.get(1));
		assertEquals(REQ_ENDED, r.getRequestStatus());
		assertEquals(7L, ((LongResponse) r.getLastResponse()).getValue());
		assertTrue(RequestUtilities.extractSuccess(r));
		assertTrue(db.getActiveRequests().isEmpty());
		assertTrue(rec.ended.await(2, SECONDS));
		assertEquals(Arrays.asList("starts" + D, "new 7" + D, "ends" + D), rec.log);
	}

	/** Job 2: a group request ends after one response per target; KEEP_LATEST keeps the newest. */
	@Test
	public void groupRequestKeepsResponses() throws Exception {
		Database db = db();
		// Three targets with KEEP_ALL give three kept responses, in target order.
		GroupRequest all = group(db, RESPONSE_KEEP_ALL, null, "E2/a", "E2/b", "E2/c");
		assertEquals(REQ_ENDED, all.getRequestStatus());
		assertEquals(3, all.getAvailableResponseCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(all.getTargets()[i], all.getResponse(i).getTarget());
			assertEquals(new Double(i + 1), all.getResponse(i).getValueAsObject());
		}
		GroupRequest latest = group(db, RESPONSE_KEEP_LATEST, null, "E2/a", "E2/b", "E2/c");
		assertEquals(REQ_ENDED, latest.getRequestStatus());
		// KEEP_LATEST keeps one response but still counts all three, and the kept one is from the
		// third target.
		assertEquals(1, latest.getAvailableResponseCount());
		assertEquals(3, latest.getTotalResponseCount());
		assertEquals(0, latest.getRemainingResponseCount());
		assertEquals(latest.getTargets()[2], latest.getLastResponse().getTarget());
	}

	/** Job 3: an unanswered request times out, and only one with a timeout delta. */
	@Test(timeout = 3000)
	public void unansweredRequestTimesOut() throws Exception {
		// The database is initialized with a proxy that does nothing, so no request is ever
		// answered.
		Database db = add(new Database(new RemoteInfo("velrano-Simulator://DatabaseEngine")));
		db.initialize((DatabaseProxy) (d, r) -> {
		});
		SimpleRequest idle = request(db, false, "E3/current", null);
		// idle has no timeout delta and stays started; only r, with its 200 ms delta, times out.
		RequestUtilities.doSubmit(db, idle);
		Rec rec = new Rec(true);
		SimpleRequest r = request(db, true, "E3/current", rec);
		r.setTimeoutDelta(200);
		RequestUtilities.doSubmit(db, r);
		assertTrue(r.getTimeout() > 0);
		assertFalse(RequestUtilities.extractSuccess(r));
		assertTrue(rec.ended.await(2, SECONDS));
		// The log holds exactly starts, timeout and ends.
		assertEquals(3, rec.log.size());
		assertTrue(rec.log.get(1).startsWith("timeout@"));
		assertEquals(REQ_STARTED, idle.getRequestStatus());
		assertEquals(Arrays.asList(idle), db.getActiveRequests());
	}

	/** Job 3: a request that starts as another ends, between two ticks, still times out. */
	@Test(timeout = 3000)
	public void requestReplacingAnEndedOneTimesOut() throws Exception {
		Database db = add(new Database(new RemoteInfo("velrano-Simulator://DatabaseEngine")));
		db.initialize((DatabaseProxy) (d, r) -> {
		});
		SimpleRequest first = request(db, false, "E3/current", null);
		RequestUtilities.doSubmit(db, first);
		// first is answered by hand after 600 ms. next is submitted only after first has left the
		// active list, and it must still be given a timeout.
		Thread.sleep(600);
		db.deliver(first, db.createResponse(first));
		while (!db.getActiveRequests().isEmpty())
			Thread.sleep(5);
		SimpleRequest next = request(db, true, "E3/current", null);
		next.setTimeoutDelta(200);
		RequestUtilities.doSubmit(db, next);
		assertTrue(next.getTimeout() > 0);
	}

	private static SimpleRequest indexed(Database db, String key) throws Exception {
		SimpleRequest r = request(db, true, "E4/current", null);
		NameValueList p = new NameValueList(2);
		p.put(UpdateableUtilities.LATEST_REQUEST_INDEX_KEY, key);
		p.put(UpdateableUtilities.LATEST_VALUE_INDEX_KEY, key);
		r.setProperties(p);
		RequestUtilities.doSubmit(db, r);
		return r;
	}

	/** Job 4: the indices keep the latest request per key; a released, replaced one is reused. */
	@Test
	public void indicesKeepLatestAndRecycle() throws Exception {
		Fixture.simulator().setValue("E4/current", 4L);
		Database db = db();
		SimpleRequest r1 = indexed(db, "k");
		assertSame(r1, UpdateableUtilities.getLatestRequest(db, "k"));
		assertSame(r1, UpdateableUtilities.getLatestValueRequest(db, "k"));
		// Consuming the timeout and releasing r1 lets it be reused once r2 replaces it in both
		// indices.
		r1.consumeTimeout();
		r1.release();
		SimpleRequest r2 = indexed(db, "k");
		assertSame(r2, UpdateableUtilities.getLatestRequest(db, "k"));
		assertSame(r2, UpdateableUtilities.getLatestValueRequest(db, "k"));
		SimpleRequest reused = db.createSimpleRequest(false);
		// The released request is handed out again, with its properties, responses, timeout delta,
		// interval and timeout flag reset.
		assertSame(r1, reused);
		assertNull(reused.getProperties());
		assertNull(reused.getLastResponse());
		assertEquals(0, reused.getTimeoutDelta());
		assertEquals(0, reused.getRequestInterval());
		assertFalse(reused.isTimeoutConsumed());
		SimpleRequest r3 = indexed(db, "k");
		// r3 replaces r2, but r2 is not released, so it waits for collection and is only reused
		// after release.
		assertEquals(REQ_AWAITING_GC, r2.getRequestStatus());
		SimpleRequest fresh = db.createSimpleRequest(false);
		assertNotSame(r2, fresh);
		r2.release();
		assertSame(r2, db.createSimpleRequest(false));
		assertNotSame(fresh, r3);
	}

	/** Job 5: collapsed, unprocessed responses are not delivered to the callback. */
	@Test
	public void collapsedResponsesAreNotDelivered() throws Exception {
		Database db = db();
		// With the gate closed, the callback stays in requestStarts, so all three responses remain
		// pending.
		Rec rec = new Rec(false);
		GroupRequest r = group(db, RESPONSE_KEEP_ALL, rec, "E5/a", "E5/b", "E5/c");
		assertEquals(3, r.getRemainingResponseCount());
		// Collapsing three pending responses drops two and leaves the newest, 3.0, as the only one
		// delivered.
		assertEquals(2, r.collapseResponses(false));
		rec.gate.countDown();
		assertTrue(rec.ended.await(2, SECONDS));
		assertEquals(Arrays.asList("starts" + D, "new 3.0" + D, "ends" + D), rec.log);
		// Nothing is left to collapse once the request has ended, and nothing on a fresh simple
		// request.
		assertEquals(0, r.collapseResponses(true));
		assertEquals(0, request(db, false, "E5/a", null).collapseResponses(true));
	}

	/** Error paths: wrong-typed and second responses, late keep mode, unconnected submits. */
	@Test
	public void refusesWhatTheRulesForbid() throws Exception {
		Fixture.simulator().setValue("E6/current", 6L);
		Database db = db();
		SimpleRequest r = request(db, false, "E6/current", null);
		RequestUtilities.doSubmit(db, r);
		Response first = r.getLastResponse();
		long interval = r.getRequestInterval();
		// A response made for a different request is rejected, and r's count, interval and last
		// response stay unchanged.
		Response wrong = db.createResponse(db.createSimpleRequest(false));
		assertThrows(IllegalArgumentException.class, () -> db.deliver(r, wrong));
		assertEquals(1, r.getTotalResponseCount());
		assertEquals(interval, r.getRequestInterval());
		assertSame(first, r.getLastResponse());
		// A second response to this single request is refused.
		assertThrows(IllegalStateException.class, () -> db.deliver(r, db.createResponse(r)));
		assertSame(first, r.getLastResponse());
		// The keep mode can no longer be changed after submission.
		assertThrows(IllegalStateException.class, () -> r.setKeepsResponses(RESPONSE_KEEP_ALL));
		// Submits are refused both by a database that was never initialized and by one that has
		// been disconnected.
		Database off = add(new Database(new RemoteInfo("velrano-Simulator://DatabaseEngine")));
		assertThrows(RequestException.class, () -> off.submit(request(off, false, "E6/current", null)));
		db.disconnect();
		assertThrows(RequestException.class, () -> RequestUtilities.doSubmit(db, request(db, false, "E6/current", null)));
	}
}
