/*
 * Wraps the JSON items array as a list of PointsTransaction behind ListWrapper, starting as an
 * empty ArrayList so getList is non-null until setList replaces it.
 */
package melnevex.lib.ookbeeme.service.points;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class TransactionList implements ListWrapper<PointsTransaction> {
    @JsonProperty("items")
    private List<PointsTransaction> transactions = new ArrayList<>();

    public List<PointsTransaction> getList() {
        return transactions;
    }

    /**
     * Replaces the list reference itself, so getList then returns exactly what was passed,
     * including null.
     */
    public void setList(List<PointsTransaction> transactions) {
        this.transactions = transactions;
    }
}
