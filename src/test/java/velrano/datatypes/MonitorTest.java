/*
 * Tests how the time of a channel's last value change is tracked. A MonitorImpl moves that time
 * only when the value differs. Without a monitor, UpdateableUtilities falls back to the timestamp
 * of the channel's latest value response. Each test uses its own simulated device so their values
 * cannot mix.
 */
package velrano.datatypes;

import static org.junit.Assert.*;

import org.junit.Test;

import velrano.Fixture;
import velrano.models.PropertyGroup;
import velrano.models.channel.LongChannel;

public class MonitorTest {

	/**
	 * Binds a device with the single long property v, connects its group and returns that channel.
	 */
	private static LongChannel channel(String device) throws Exception {
		PropertyGroup g = Fixture.group(Fixture.device(device, device + "Type", new String[0], new String[] { "v:LongChannel" }));
		g.connect();
		return (LongChannel) g.get("v");
	}

	/**
	 * Polls the monitor every 2 ms for up to 2 s until its event shows the value, because updates
	 * arrive asynchronously.
	 */
	private static MonitorImpl.Event await(MonitorImpl m, long value) throws Exception {
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(2)) {
			MonitorImpl.Event e = m.getEvent();
			if (e != null && Long.valueOf(value).equals(e.getLatestReceivedValueAsObject()))
				return e;
		}
		throw new AssertionError("monitor never showed " + value);
	}

	/** Job 1: a repeated value keeps the change time; a new one moves it, and a newer read of it does not. */
	@Test
	public void monitorKeepsTimeOfLastChange() throws Exception {
		LongChannel c = channel("M1");
		MonitorImpl m = new MonitorImpl(c);
		assertNull(m.getEvent());
		c.setValue(5);
		long t5 = await(m, 5).getLatestValueChangeTimestamp();
		// The sleeps keep the timestamps of successive updates apart, so an unchanged change time
		// really means the time was kept.
		Thread.sleep(5);
		c.setValue(5);
		assertEquals(t5, await(m, 5).getLatestValueChangeTimestamp());
		Thread.sleep(5);
		long before = System.currentTimeMillis();
		c.setValue(6);
		long t6 = await(m, 6).getLatestValueChangeTimestamp();
		assertTrue(t6 >= before);
		assertEquals(t6, UpdateableUtilities.getLatestValueChangeTimestamp(c));
		Thread.sleep(5);
		assertEquals(6, c.getValue());
		// Reading the value moves the update time past t6, while the change time stays at t6.
		assertTrue(c.getLatestValueUpdateTimestamp() > t6);
		assertEquals(t6, UpdateableUtilities.getLatestValueChangeTimestamp(c));
	}

	/** Job 2: without a monitor the change time is that of the channel's latest value response. */
	@Test
	public void withoutMonitorFallsBackToLatestValueResponse() throws Exception {
		LongChannel c = channel("M2");
		c.setValue(7);
		// Before any read, and with no monitor, the change time is 0.
		assertEquals(0, UpdateableUtilities.getLatestValueChangeTimestamp(c));
		long before = System.currentTimeMillis();
		assertEquals(7, c.getValue());
		long t = UpdateableUtilities.getLatestValueChangeTimestamp(c);
		assertTrue(t >= before && t <= System.currentTimeMillis());
		assertEquals(c.getLatestValueUpdateTimestamp(), t);
	}
}
