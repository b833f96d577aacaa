package velrano.engine;

import java.util.ArrayList;

/**
 * Timeout ticker, which is a one single thread that takes care of
 * all requests timeout.
 */
class TimeoutTicker extends Thread
{

	private ArrayList activeRequests = null;
	private Request[] array = null;
	private Database db = null;
	private boolean working = true;

	private static final long TICKER_REFRESH = 500;

	private static final String NAME = "VelranoDBTimeoutTicker";

	/**
	 * Construct a timeout ticker.
	 *
	 * @param db database whose active requests are ticked.
	 */
	public TimeoutTicker (Database db)
	{
		super(NAME);
		assert db != null;
		this.db = db;
		activeRequests = db.getActiveRequests();
		this.setPriority(Thread.MIN_PRIORITY + 1);
	}

	public void run ()
	{

		while (working)
		{
			// A snapshot array is taken under the lock, so timeoutTick runs without holding
			// activeRequests.
			synchronized (activeRequests)
			{
				array = new Request[activeRequests.size()];
				activeRequests.toArray(array);
			}

			long tickTime = System.currentTimeMillis();

			for (int i = 0; i < array.length; i++)
				array[i].timeoutTick(tickTime);

			try
			{
				synchronized (this)
				{
					// Ticks roughly every 500 ms; destroy interrupts this wait to stop promptly.
					this.wait(TICKER_REFRESH);
				}
			}
			catch (InterruptedException ie)
			{
				// ignore
			}
		}
	}

	public void destroy ()
	{
		// Cleared before interrupting so the loop exits after the wake-up.
		working = false;
		interrupt();
	}

}
