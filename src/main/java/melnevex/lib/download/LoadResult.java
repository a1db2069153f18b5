/*
 * Outcome of a task: payload, message and success flag, fixed at construction, plus a done flag
 * that markDone sets. createFailure gives null data with success false; createSuccess gives the
 * supplied data with success true.
 */
package melnevex.lib.download;

public class LoadResult<E> {
	private E data;
	private String message;
	private boolean success;
	private boolean done;
	public static <E> LoadResult<E> createFailure(String msg) {
		return new LoadResult<E>(null, msg, false);
	}
	public static <E> LoadResult<E> createSuccess(E data, String msg) {
		return new LoadResult<E>(data, msg, true);
	}
	public LoadResult(E _data, String _message, boolean _success) {
		super();
		this.data = _data;
		this.message = _message;
		this.success = _success;
	}

	public E getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}
	public void markDone(){
		done=true;
	}
	public boolean isDone() {
		return done;
	}
	
}
