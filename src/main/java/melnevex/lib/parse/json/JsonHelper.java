/*
 * Class in the JSON parsing package that declares no members.
 */
package melnevex.lib.parse.json;

public class JsonHelper {

}
