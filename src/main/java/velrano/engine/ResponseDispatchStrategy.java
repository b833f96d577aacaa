package velrano.engine;

import java.util.LinkedList;

/**
 * Delivers started requests and their responses to the request callbacks, and ends each request
 * once it has what it expects.
 */
public abstract class ResponseDispatchStrategy {

	/**
	 * Queue of what is still to be dispatched; also the monitor that the dispatcher waits on.
	 */
	protected static class Queue {

		private final LinkedList list = new LinkedList();

		public boolean isEmpty() {
			return list.isEmpty();
		}

		public Enqueueable dequeue() {
			return (Enqueueable) list.removeFirst();
		}

		void add(Enqueueable e) {
			list.addLast(e);
		}
	}

	protected final Queue queue = new Queue();

	protected final Database database;

	public ResponseDispatchStrategy(Database database) {
		this.database = database;
	}

	public void enqueue(Enqueueable e) {
		synchronized (queue) {
			queue.add(e);
			queue.notifyAll();
		}
	}

	public abstract void start();

	public abstract void stop();

	/**
	 * A started request goes to requestStarts, a dispatchable response to requestNewResponse; a
	 * request ends with its last expected response: one for a SINGLE_REQUEST, one per target for a
	 * GroupRequest.
	 */
	protected void doDefaultDispatch(Enqueueable enq) {
		if (enq instanceof Request) {
			Request r = (Request) enq;
			if (r.isDispatchable() && r.getRequestCallback() != null)
				r.getRequestCallback().requestStarts(r);
			r.processedByDispatcher(true);
			return;
		}

		Response response = (Response) enq;
		Request r = response.getRequest();
		if (response.isDispatchable() && r.getRequestCallback() != null)
			r.getRequestCallback().requestNewResponse(response);

		boolean complete;
		synchronized (r) {
			response.processedByDispatcher(true);
			int dispatched = r.dispatchedResponsesCount;
			if (r instanceof GroupRequest)
				complete = dispatched >= ((GroupRequest) r).getTargets().length;
			else
				complete = r.getRequestType() == RequestType.SINGLE_REQUEST && dispatched >= 1;
		}
		if (complete)
			database.end(r);
	}
}
