/*
 * Pairs a list of items with the kind of change made to them.
 */
package melnevex.lib.download;

import java.util.List;

public class ListChange<E>
{
    private List<E> items;

    public enum ChangeType
    {
        Add,
        Update,
        Delete,
        UpDateResult
    }

    private ChangeType changeType;

    public ListChange(List<E> items,ChangeType changeType)
    {
        this.items = items;
        this.changeType  = changeType;
    }

    public ChangeType getChangeType()
    {
        return changeType;
    }

    public List<E> getItems()
    {
        return items;
    }

}
