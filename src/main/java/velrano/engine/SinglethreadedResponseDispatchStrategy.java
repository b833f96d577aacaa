package velrano.engine;

/**
 * Singlethreaded response dispatch strategy.
 * Responses are dispatched by single dispatching thread.
 */
public class SinglethreadedResponseDispatchStrategy extends ResponseDispatchStrategy
{

	private Dispatcher dispatcher = null;

	/**
	 * Working.
	 */
	private boolean working = true;

	/**
	 * This class uses single thread to take care of dispatching.
	 */
	public SinglethreadedResponseDispatchStrategy (Database db)
	{
		super(db);
		assert db != null;
	}

	public void start ()
	{
		// Reset so the strategy can be started again after stop.
		working = true;
		dispatcher = new Dispatcher();
		dispatcher.start();
	}

	public void stop ()
	{
		// Cleared before the interrupt so the woken thread sees it and returns.
		working = false;
		// dispatcher can be null (start has not been invoked)
		if (dispatcher != null)
			dispatcher.interrupt();
	}

	private class Dispatcher extends Thread
	{

		public Dispatcher ()
		{
			super("SinglethreadedResponseDispatcher");
			setPriority(3);
		}

		/**
		 * Main dispatching loop.
		 */
		public void run ()
		{

			while (working)
			{
				Enqueueable enq = null;

				synchronized (queue)
				{
					// Waiting in a loop guards against spurious wakeups; an interrupt while still
					// working just resumes waiting.
					while (queue.isEmpty())
					{
						try
						{
							queue.wait();
						}
						catch (InterruptedException ie)
						{
							if (!working)
								return;
						}
					}

					// Rechecked after waking, so stop ends the thread before another dispatch.
					if (!working || isInterrupted())
						return;

					// dummy test for empty
					if (queue.isEmpty())
						continue;

					enq = queue.dequeue();
				}

				// Dispatch runs outside the queue lock so producers are not blocked meanwhile.
				doDefaultDispatch(enq);
			}
		}

	}

}
