package melnevex.lib.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Serializable, so it can travel between Android components; price, title and issue code may be
 * null.
 */
public class PayItemInfo implements Serializable  {
	
	private String purchaseCode;
	private int issueCount;
	private String productType;
	private Float price = null;
	private String title = null;
    private String issueCode = null;
	
	/**
	 * Purchase code and product type are marked non-null; the other three arguments may be null.
	 */
	public PayItemInfo(@NonNull String purchaseCode, int issueCount, @NonNull String productType, @Nullable Float price, @Nullable String title, @Nullable String issueCode){
		this.purchaseCode = purchaseCode;
		this.issueCount = issueCount;
		this.productType = productType;
		this.price = price;
		this.title = title;
        this.issueCode = issueCode;
	}
	
	/**
     * Get the issue code
     * @return
     */
	public String getIssueCode() {
		return issueCode;
	}

    /**
     * Get the issue count
     * @return
     */
    public int getIssueCount() {
        return issueCount;
    }
	
	/**
     * Get the price
     * @return
     */
    public Float getPrice() {
        return price;
    }

    /**
     * Get the product's type
     * @return
     */
    public String getProductType() {
        return productType;
    }

    /**
     * Get the purchase code
     * @return
     */
    public String getPurchaseCode() {
        return purchaseCode;
    }

    /**
     * Get the product title
     * @return
     */
    public String getTitle() {
        return title;
    }
    
}
