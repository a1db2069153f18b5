/*
 * Holds an int array of ids that starts empty rather than null; getIds returns that same array.
 */
package melnevex.lib.ookbeeme.service.ids;

public class IdList {
    private int[] ids = new int[0];

    public int[] getIds() {
        return ids;
    }
}
