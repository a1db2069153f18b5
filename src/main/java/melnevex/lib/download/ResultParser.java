package melnevex.lib.download;

/**
 * Subclasses of this abstract class produce the expected data from a string
 * response received from the web server.
 */
public abstract class ResultParser<E>
{
	/**
	 * Parses the <code>jsonText</code> and returns the expected data.
	 * 
	 * @param jsonText source JSON string
	 * @return the data parsed into <code>E</code> type
	 * @throws JsonConvertException
	 */
	abstract E parse(String jsonText) throws JsonConvertException;
}
