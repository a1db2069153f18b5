/*
 * Base for keys built by joining a class name and a subkey.
 */
package melnevex.lib.ookbeeme.service;

public abstract class CompositeKey {
	private String key;

	public CompositeKey(String className, String subkey) {
		key = className + subkey; 
	}

	protected String getKey() {
		return key;
	}
}
