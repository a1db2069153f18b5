/*
 * Pairs one PurchaseOption with a PriceInfo2, both set once. Note that the constructor takes the
 * price info first and the option second.
 */
package melnevex.lib.v3.data;

public class IssuePricePair {

  private PurchaseOption issue;
  private PriceInfo2 priceInfo;

  public IssuePricePair(PriceInfo2 priceInfo, PurchaseOption issue) {
    this.priceInfo = priceInfo;
    this.issue = issue;
  }
  
  public PurchaseOption getIssue() {
    return issue;
  }
  
  public PriceInfo2 getPriceInfo() {
    return priceInfo;
  }
  
  
  
}
