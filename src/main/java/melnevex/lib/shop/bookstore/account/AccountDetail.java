/*
 * Plain holder for an account's package ID and name, expiry date and user ID, with no logic.
 */
package melnevex.lib.shop.bookstore.account;

import java.util.Date;

public class AccountDetail {

    private int packageId;
    private String packageName;
    private Date expireDate;
    private int userId;

    public int getPackageId() {
        return packageId;
    }

    /**
     * Returns the stored Date object itself, so changing it through the returned reference changes
     * this record.
     */
    public Date getExpireDate() {
        return expireDate;
    }

    public int getUserId() {
        return userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
