/*
 * Base class for asynchronous requests that run at most once. start moves an Idle request to
 * Requesting, stores the context, creates a Handler on the calling thread and then calls onStart.
 * Subclasses report through postResult from any thread. The handler then runs finish on the start
 * thread, which passes the first posted result to the listener. cancel moves a running request to
 * Cancelled and suppresses any result not yet delivered. Calling start in any state other than
 * Idle does nothing.
 */
package melnevex.lib.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class TaskRequest<E> {

	public enum RequestState {
		Requesting, 
		Idle, 
		Cancelled, 
		Finished, 
	}

	private RequestState state = RequestState.Idle;
	protected RequestCallback<E> listener;
	/**
	 * Set by the first postResult, by cancel and by finish; once it is set, later postResult calls
	 * are ignored.
	 */
	private boolean resultPosted;
	private boolean detached;
	private Handler handler;
	/**
	 * The message last sent by postResult, kept so cancel can remove it from the handler queue
	 * before it is delivered.
	 */
	private Message pendingMessage;
	protected Context context;
	
	/**
	 * Requires start to have run, because the handler is created there; the runnable executes on
	 * the thread that called start.
	 */
	protected void post(Runnable r){
		handler.post(r);
	}
	
	protected abstract void onStart();
	
	protected abstract void onCancel();
	
	protected void onFinished(){
		
	}
	
	public RequestCallback<E> getListener() {
		return listener;
	}
	
	public boolean isDetached() {
		return detached;
	}
	
	public boolean isRequesting(){
		
		return state == RequestState.Requesting;
		
	}
	
	protected synchronized void postResult(LoadResult<E> result) {
		
		// Posting before start is an error. After cancel, postResult does nothing, because cancel
		// sets resultPosted.
		if(state == RequestState.Idle){
			throw new IllegalStateException("postResult will finish after request");
		}
		if (resultPosted) {
			return;
		}
		resultPosted = true;
		
		Message msg = new Message();
		pendingMessage = msg;
		msg.obj = result;
		handler.sendMessage(msg);
		
	}
	public final void cancel(){
		
		if (state == RequestState.Requesting) {
			
			onCancel();
			// Removes a posted result that the handler has not yet delivered, so the listener is
			// not handed that result.
			if (pendingMessage != null) {
				handler.removeMessages(pendingMessage.what, pendingMessage.obj);
			}
			
			resultPosted = true;
			
			state = RequestState.Cancelled;
			
			onFinished();

		}
		
	}
	public void detach(){
		detached = true;
	}
	
	private void finish(LoadResult<E> result) {
		
		if (state == RequestState.Finished) {
			throw new IllegalStateException("resultFinished more then one");
		}
		
		if (state == RequestState.Idle) {
			throw new IllegalStateException("can't call didFinished before start");
		}
		
		// The state changes before the listener runs. A listener that calls cancel or start
		// therefore sees Finished, and both calls do nothing.
		state = RequestState.Finished;
		
		if (listener != null) {
			listener.onResult(result);
		}
		
		resultPosted = true;
		
		onFinished();
		
	}
	
	public void setListener(RequestCallback<E> listener) {
		this.listener = listener;
	}
	
	public final void start(Context context) {

		if(state != RequestState.Idle){
			return;
		}
		
		this.context = context;
		
		state = RequestState.Requesting;
		
		// Handler with a Callback binds to the calling thread's Looper, so start must be called on
		// a thread that has one.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				@SuppressWarnings("unchecked")
				LoadResult<E> result = (LoadResult<E>) msg.obj;
				finish(result);
				// A LatchResult also releases its latch after finish has run, waking any thread
				// waiting on it.
				if (msg.obj instanceof LatchResult) {
					LatchResult tmp = (LatchResult) msg.obj;
					tmp.getLatch().countDown();
				}
				return false;
			}
		});
		
		// onStart runs last, so a postResult made inside it already finds the handler and the
		// Requesting state.
		onStart();
		
	}

}
