/*
 * Runs a list of TaskRequests with at most maxConcurrent in flight, four by default, and acts as a
 * TaskRequest itself. startNext moves requests from pending to running. It wraps each one's
 * listener so that completion or cancellation removes the request from running and starts the next
 * one. When both lists are empty, the queue posts a finish all result.
 */
package melnevex.lib.download;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.RequestContextManagerInfo;

public class RequestQueue extends TaskRequest<RequestContextManagerInfo> {

	private List<TaskRequest<?>> pending;
	private List<TaskRequest<?>> running;
	private Map<TaskRequest<?>, LoadResult<?>> results;
	private int maxConcurrent;
	
	public RequestQueue(Collection<TaskRequest<?>> requests) {
		
		super();
		initQueues();
		pending.addAll(requests);
				
	}
	
	/**
	 * Tasks are accepted only while the queue is running; otherwise nothing is added and false is
	 * returned.
	 */
	public boolean addRequests(Collection<TaskRequest<?>> tasks){
		
		if(isRequesting()){
			
			pending.addAll(tasks);
			startNext();
			return true;
			
		}
		
		return false;
		
	}
	
	private void startNext(){
		
		while(pending.size() != 0 && running.size() < maxConcurrent){
			
			@SuppressWarnings("unchecked")
			final TaskRequest<Object> request = (TaskRequest<Object>) pending.remove(0);
			running.add(request);
			// The wrapper calls the original listener first and then frees the slot, so every
			// queued request needs a listener set.
			final
			RequestCallback<Object> callback = request.getListener();
			request.setListener(new RequestCallback<Object>() {

				@Override
				public void onCancelled() {
					callback.onCancelled();
					running.remove(request);
					startNext();
									
				}

				@Override
				public void onResult(LoadResult<Object> result) {
					callback.onResult(result);
					running.remove(request);
					startNext();
				}
			});
			
			// Children receive the queue's own context, which exists only after the queue itself
			// has started.
			request.start(context);
			
		}
		
		// With nothing left, the queue finishes; an empty queue does so as soon as it starts.
		if(running.size() == 0 && pending.size() == 0){
			postResult(new LoadResult<RequestContextManagerInfo>(null, "finish all", true));
		}
		
	}
	
	private void initQueues(){
		
		pending = new ArrayList<TaskRequest<?>>();
		running = new ArrayList<TaskRequest<?>>();
		maxConcurrent = 4;
		results = new HashMap<TaskRequest<?>, LoadResult<?>>();
		
	}
	
	@Override
	protected void onStart() {
		startNext();
	}

	@Override
	protected void onCancel() {
		
	}
	
	/**
	 * Swaps rather than shifts: with pending A, B, C, moving C gives C, B, A. Running tasks are
	 * not affected.
	 */
	public boolean moveToFront(TaskRequest<?> task){
		
		int newFront = pending.indexOf(task);
		
		if(newFront > -1){
			Collections.swap(pending, 0, newFront);
		}
		
		return false;
		
	}
	
	/**
	 * Only pending requests can be removed; a request already running is left alone and false is
	 * returned.
	 */
	public boolean removeRequest(TaskRequest<?> request){
		
		int index = pending.indexOf(request);
		
		if(index > -1){
			pending.remove(index);
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Takes effect at the next startNext call; lowering it does not stop requests already running.
	 */
	public void setMaxConcurrent(int max){
		
		maxConcurrent = max;
		
	}
	
}
