/*
 * Wraps one value, possibly null, fixed at construction with no setter.
 */
package melnevex.lib.download;

public class ValueHolder<E> 
{
	private E value;
	public ValueHolder(E aValue)
	{
		value = aValue;
	}
	
	public E getValue()
	{
		return value;
	}
}
