/*
 * Tests the typed channels LongChannel, StringChannel, LongSeqChannel, ObjectChannel and
 * PatternChannel against the device simulator that Fixture provides. Each test builds one
 * connected group for its own device name with group(). It then writes values or characteristics
 * into the simulator under "device/property" or "device/property/characteristic" and reads them
 * back through the channel, CharacteristicContextUtilities or UpdateableUtilities. Events queues
 * response callbacks so asynchronous results can be awaited in order, and put stores directory
 * defaults that, as the tests show, win over device values. Device names differ between tests, so
 * values set in one test are not seen by another.
 */
package velrano.models.channel;

import static org.junit.Assert.*;

import com.cosylab.datatypes.Condition;
import com.cosylab.datatypes.DataAccess;
import com.cosylab.datatypes.DataExchangeException;
import com.cosylab.datatypes.IllegalViewException;
import com.cosylab.datatypes.LongAccess;
import com.cosylab.datatypes.NumberAccess;
import com.cosylab.datatypes.ObjectAccess;
import com.cosylab.datatypes.PatternAccess;
import com.cosylab.datatypes.ResponseEvent;
import com.cosylab.datatypes.ResponseListener;
import com.cosylab.datatypes.StringAccess;
import com.cosylab.datatypes.ntuples.LongSeqAccess;
import com.cosylab.util.CommonException;

import java.lang.reflect.Field;
import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import velrano.Fixture;
import velrano.datatypes.CharacteristicContextUtilities;
import velrano.datatypes.UpdateableUtilities;
import velrano.datatypes.VelranoDataExchangeException;
import velrano.engine.Request;
import velrano.engine.RequestException;
import velrano.engine.Response;
import velrano.models.PropertyGroup;

public class ChannelTest {

	/**
	 * Each callback is queued as {success flag, response, request}, so index 1 is the response and
	 * index 2 the request.
	 */
	private static class Events implements ResponseListener {
		/**
		 * Unbounded, so callbacks from any thread are accepted without blocking.
		 */
		final BlockingQueue q = new LinkedBlockingQueue();

		public void responseReceived(ResponseEvent e) {
			q.add(new Object[] { Boolean.TRUE, e.getResponse(), e.getRequest() });
		}

		public void responseError(ResponseEvent e) {
			q.add(new Object[] { Boolean.FALSE, e.getResponse(), e.getRequest() });
		}

		/**
		 * Waits up to 3 seconds, fails the test if nothing arrived, and checks that the entry came
		 * from the expected callback, responseReceived for true and responseError for false.
		 */
		Object[] next(boolean ok) throws InterruptedException {
			Object[] o = (Object[]) q.poll(3, TimeUnit.SECONDS);
			assertNotNull("no event", o);
			assertEquals(Boolean.valueOf(ok), o[0]);
			return o;
		}
	}

	/**
	 * The device has no commands and one property of each channel class under the short names l,
	 * s, q, o and p; its type is "T" followed by the device name.
	 */
	private static PropertyGroup group(String d) throws Exception {
		PropertyGroup g = Fixture.group(Fixture.device(d, "T" + d, new String[0], new String[] { "l:LongChannel",
			"s:StringChannel", "q:LongSeqChannel", "o:ObjectChannel", "p:PatternChannel" }));
		g.connect();
		return g;
	}

	/**
	 * Lets method references to different channels' getDataAccess be looped over in a single
	 * array.
	 */
	private interface View {
		DataAccess get(Class c) throws IllegalViewException;
	}

	/**
	 * Reads CommonException's private "values" map by reflection and returns its "type" entry, so
	 * it depends on that field's name.
	 */
	private static Object typeOf(CommonException e) throws Exception {
		Field f = CommonException.class.getDeclaredField("values");
		f.setAccessible(true);
		return ((Map) f.get(e)).get("type");
	}

	/**
	 * Stores the value in the directory as the default characteristic for this channel's remote
	 * info.
	 */
	private static void put(Channel c, String name, Object value) throws Exception {
		CharacteristicContextUtilities.putDefaultCharacteristicValue(value, c.getRemoteInfo(), name, c);
	}

	/** Job 1: each channel type writes to the device and reads back. */
	@Test
	public void valuesRoundTripThroughDevice() throws Exception {
		PropertyGroup g = group("V1");
		LongChannel l = (LongChannel) g.get("l");
		l.setValue(42);
		assertEquals(42, l.getValue());
		StringChannel s = (StringChannel) g.get("s");
		s.setValue("on");
		assertEquals("on", s.getValue());
		// A value changed in the simulator shows on the next getValue, so the read goes to the
		// device.
		Fixture.simulator().setValue("V1/s", "remote");
		assertEquals("remote", s.getValue());
		LongSeqChannel q = (LongSeqChannel) g.get("q");
		q.setValue(new long[] { 1, 2, 3 });
		assertArrayEquals(new long[] { 1, 2, 3 }, q.getValue());
		ObjectChannel o = (ObjectChannel) g.get("o");
		Condition c = new Condition("x");
		o.setValue(c);
		// The object channel is expected to hand back the very instance it was given.
		assertSame(c, o.getValue());
		PatternChannel p = (PatternChannel) g.get("p");
		BitSet b = new BitSet();
		b.set(3);
		p.setValue(b);
		assertEquals(b, p.getValue());
	}

	/** Job 2: asynchronous get/set reach the response listeners; a failure reaches responseError. */
	@Test
	public void asynchronousRequestsNotifyListeners() throws Exception {
		PropertyGroup g = group("A1");
		LongChannel l = (LongChannel) g.get("l");
		Events ev = new Events();
		l.addResponseListener(ev);
		// The first event's response is the written value 5 as a Long.
		Request r = l.setAsynchronous(5);
		assertNotNull(r);
		assertEquals(new Long(5), ev.next(true)[1]);
		r = l.getAsynchronous();
		Object[] got = ev.next(true);
		// The event carries the same request object that getAsynchronous returned.
		assertSame(r, got[2]);
		assertEquals(new Long(5), got[1]);
		assertEquals(5, l.getValue());
		StringChannel s = (StringChannel) g.get("s");
		s.addResponseListener(ev);
		// No value was ever set for A1/s, so this get fails and arrives at responseError with a
		// RequestException.
		s.getAsynchronous();
		assertTrue(ev.next(false)[1] instanceof RequestException);
	}

	/** Job 3: characteristics come from the device unless the directory holds a default. */
	@Test
	public void characteristicsReadDeviceAndDirectoryDefaultsWin() throws Exception {
		PropertyGroup g = group("C1");
		LongChannel l = (LongChannel) g.get("l");
		LongSeqChannel q = (LongSeqChannel) g.get("q");
		PatternChannel p = (PatternChannel) g.get("p");
		Condition[] set = { new Condition("on") }, cleared = { new Condition("off") };
		BitSet mask = new BitSet();
		mask.set(1);
		// Characteristic paths and values are paired by index, for example "l/minimum" with -3 and
		// "p/bitMask" with the mask that has bit 1 set.
		String[] c = { "l/minimum", "l/maximum", "l/units", "l/format", "l/gain", "q/sequenceLength", "p/bitMask",
			"p/bitDescriptions", "p/conditionWhenSet", "p/conditionWhenCleared" };
		Object[] v = { new Long(-3), new Long(9), "V", "%d", new Double(2.5), new Long(4), mask,
			new String[] { "b0" }, set, cleared };
		for (int i = 0; i < c.length; i++)
			Fixture.simulator().setValue("C1/" + c[i], v[i]);
		assertEquals(-3, l.getMinimum());
		assertEquals(9, l.getMaximum());
		assertEquals("V", l.getUnits());
		assertEquals("%d", l.getFormat());
		assertEquals(4, q.getSequenceLength());
		assertEquals(mask, p.getBitMask());
		assertArrayEquals(new String[] { "b0" }, p.getBitDescriptions());
		assertArrayEquals(set, p.getConditionWhenSet());
		assertArrayEquals(cleared, p.getConditionWhenCleared());
		// The gain has no channel getter, so it is read through the utility with a 3000 timeout.
		assertEquals(2.5, CharacteristicContextUtilities.getDoubleCharacteristic(l.getPhysicalRemoteInfo(),
			l.getRemoteInfo(), "gain", l.getProxy(), 3000, l, l), 0);
		assertEquals("V", CharacteristicContextUtilities.getCharacteristic(l.getPhysicalRemoteInfo(), "units",
			l.getProxy(), 3000, l, l, false));
		put(l, "maximum", new Long(7));
		// A default of the wrong type is skipped: minimum still reads the device's -3, while the
		// other defaults override the device.
		put(l, "minimum", "not a number");
		put(l, "units", "mA");
		put(l, "gain", new Double(0.5));
		BitSet other = new BitSet();
		other.set(5);
		put(p, "bitMask", other);
		assertEquals(7, l.getMaximum());
		assertEquals(-3, l.getMinimum());
		assertEquals("mA", l.getUnits());
		assertEquals(other, p.getBitMask());
		assertEquals(0.5, CharacteristicContextUtilities.getDoubleCharacteristic(l.getPhysicalRemoteInfo(),
			l.getRemoteInfo(), "gain", l.getProxy(), 3000, l, l), 0);
		assertEquals("mA", CharacteristicContextUtilities.getCharacteristic(l.getPhysicalRemoteInfo(), "units",
			l.getProxy(), 3000, l, l, false));
	}

	/** Job 4: getCharacteristics merges directory defaults with device values, synchronously and asynchronously. */
	@Test
	public void characteristicsForSeveralNames() throws Exception {
		PropertyGroup g = group("M1");
		LongChannel l = (LongChannel) g.get("l");
		Fixture.simulator().setValue("M1/l/maximum", new Long(9));
		Fixture.simulator().setValue("M1/l/units", "V");
		put(l, "format", "%d");
		String[] names = { "maximum", "units", "format" };
		// The result merges maximum and units from the device with format from the directory,
		// three entries in all.
		Map m = CharacteristicContextUtilities.getCharacteristics(l.getPhysicalRemoteInfo(), names, l.getProxy(),
			3000, l, l);
		assertEquals(3, m.size());
		assertEquals(9L, ((Number) m.get("maximum")).longValue());
		assertEquals("V", m.get("units"));
		assertEquals("%d", m.get("format"));
		Events ev = new Events();
		l.addResponseListener(ev);
		// The asynchronous form returns null and delivers an equal map to the response listener.
		assertNull(CharacteristicContextUtilities.getCharacteristics(l.getPhysicalRemoteInfo(), names,
			l.getProxy(), 3000, l, l, true));
		assertEquals(m, ev.next(true)[1]);
		CharacteristicContextUtilities.getCharacteristics(l.getPhysicalRemoteInfo(), new String[] { "format" },
			l.getProxy(), 3000, l, l, true);
		assertEquals("%d", ((Map) ev.next(true)[1]).get("format"));
		// A name held neither in the directory nor on the device ends at responseError with a
		// RequestException.
		CharacteristicContextUtilities.getCharacteristics(l.getPhysicalRemoteInfo(), new String[] { "nothing" },
			l.getProxy(), 3000, l, l, true);
		assertTrue(ev.next(false)[1] instanceof RequestException);
	}

	/** Job 5: each listed view works; any other class is refused with the class under "type". */
	@Test
	public void views() throws Exception {
		PropertyGroup g = group("W1");
		LongChannel l = (LongChannel) g.get("l");
		StringChannel s = (StringChannel) g.get("s");
		LongSeqChannel q = (LongSeqChannel) g.get("q");
		ObjectChannel o = (ObjectChannel) g.get("o");
		PatternChannel p = (PatternChannel) g.get("p");
		// LongChannel is the only channel that offers two views.
		assertArrayEquals(new Class[] { LongAccess.class, NumberAccess.class }, l.getAccessTypes());
		assertArrayEquals(new Class[] { StringAccess.class }, s.getAccessTypes());
		assertArrayEquals(new Class[] { LongSeqAccess.class }, q.getAccessTypes());
		assertArrayEquals(new Class[] { ObjectAccess.class }, o.getAccessTypes());
		assertArrayEquals(new Class[] { PatternAccess.class }, p.getAccessTypes());
		assertSame(l, l.getDataAccess(LongAccess.class));
		assertSame(s, s.getDataAccess(StringAccess.class));
		assertSame(q, q.getDataAccess(LongSeqAccess.class));
		assertSame(o, o.getDataAccess(ObjectAccess.class));
		// ObjectChannel also answers for the DataAccess base type itself.
		assertSame(o, o.getDataAccess(DataAccess.class));
		assertSame(p, p.getDataAccess(PatternAccess.class));
		// Writes through the number view and through the long view both reach the same value; 12.0
		// reads back as the long 12.
		NumberAccess n = (NumberAccess) l.getDataAccess(NumberAccess.class);
		n.setValue(new Double(12.0));
		assertEquals(12, l.getValue());
		l.setValue(13);
		assertEquals(13L, n.getValue().longValue());
		View[] views = { l::getDataAccess, s::getDataAccess, q::getDataAccess, p::getDataAccess, o::getDataAccess };
		// Every channel refuses String.class, and only the first four are checked for the
		// requested class stored under "type".
		for (int i = 0; i < views.length; i++)
			try {
				views[i].get(String.class);
				fail();
			} catch (IllegalViewException e) {
				if (i < 4)
					assertSame(String.class, typeOf(e));
			}
	}

	/** Job 6: the latest received value and its response, timestamp and success follow the reads. */
	@Test
	public void latestValues() throws Exception {
		PropertyGroup g = group("L1");
		LongChannel l = (LongChannel) g.get("l");
		// Before any read, the latest value is 0 for a long channel and null for a string channel.
		assertEquals(0, l.getLatestReceivedValue());
		assertNull(((StringChannel) g.get("s")).getLatestReceivedValue());
		Fixture.simulator().setValue("L1/l", new Long(4));
		// A synchronous read also updates the latest received value.
		l.getValue();
		assertEquals(4, l.getLatestReceivedValue());
		Fixture.simulator().setValue("L1/l", new Long(6));
		Events ev = new Events();
		l.addResponseListener(ev);
		l.getAsynchronous();
		ev.next(true);
		assertEquals(6, l.getLatestReceivedValue());
		// The latest response, its timestamp and the success flag all follow the last asynchronous
		// read, which returned 6.
		Response r = (Response) UpdateableUtilities.getLatestValueResponse(g.getDatabase(), l);
		assertEquals(new Long(6), r.getValueAsObject());
		assertTrue(UpdateableUtilities.getLatestValueUpdateTimestamp(g.getDatabase(), l) > 0);
		assertTrue(UpdateableUtilities.getLatestSuccess(g.getDatabase(), l));
		ObjectChannel o = (ObjectChannel) g.get("o");
		try {
			// No value was set for L1/o, so the read fails and the latest success becomes false.
			o.getValue();
			fail();
		} catch (DataExchangeException e) {
		}
		assertFalse(UpdateableUtilities.getLatestSuccess(g.getDatabase(), o));
	}

	/** Error paths: unknown property, wrongly typed bitDescriptions, characteristic held nowhere. */
	@Test
	public void errorPaths() throws Exception {
		PropertyGroup g = group("E1");
		try {
			((LongChannel) g.get("l")).getValue();
			fail();
		} catch (DataExchangeException e) {
		}
		PatternChannel p = (PatternChannel) g.get("p");
		// bitDescriptions is stored as a single String rather than a String array, so reading it
		// fails with VelranoDataExchangeException.
		Fixture.simulator().setValue("E1/p/bitDescriptions", "b0");
		try {
			p.getBitDescriptions();
			fail();
		} catch (VelranoDataExchangeException e) {
		}
		try {
			((LongChannel) g.get("l")).getMaximum();
			fail();
		} catch (DataExchangeException e) {
		}
		try {
			CharacteristicContextUtilities.getCharacteristic(p.getPhysicalRemoteInfo(), "nothing", p.getProxy(),
				3000, p, p, false);
			fail();
		} catch (DataExchangeException e) {
		}
	}
}
