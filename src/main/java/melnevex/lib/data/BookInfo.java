/*
 * Carries the catalogue and ownership details of one book or issue, from identifiers and pricing
 * text to preview data and dates. Every setter is private, so values are fixed by one of the two
 * constructors and afterwards only read through the getters. Price and publish date are kept as
 * text, while the purchase, modification and price-expiry times are Date objects.
 */
package melnevex.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Date fields are returned as the stored references, so a caller that changes a returned Date also
 * changes this object's value.
 */
public class BookInfo implements Parcelable{
	private String _version;
	private String _headerID;
	private int _bookID;
	private String _thumbnailUrl;
	private String _name;
	private String _issueName;
	private String _xml;
	private String _issn;
	/**
	 * Price is stored as the given text; no parsing, currency handling or formatting happens in
	 * this class.
	 */
	private String _price;
	private String _description;
	private String _bookcode;
	private int _pageAmount;
	/**
	 * Size is a plain double with no unit applied here.
	 */
	private double _size;
	private String _productID;
	private boolean _isMyBook;
	/**
	 * Publish date is text as given, unlike the three Date fields below it.
	 */
	private String _publishDate;
	private Date _purchaseDate;
	private Date _dateModified;

	private Date _priceExpire;
	private String _parentCode;

	/**
	 * Both preview values are stored as passed in and may be null; nothing links _previewPage to
	 * _firstPreviewPage.
	 */
	private PreviewPageInfo _previewPage;

	private String _firstPreviewPage;
	
	/**
	 * Routes each argument through its private setter. Nothing is validated, so nulls, negative
	 * ids or negative counts are stored as they are. The setters are independent, so their order
	 * here does not matter.
	 */
	public BookInfo(String phVersion, String phHeaderID, int pBookID, String pProductID, String orStrThumnailUrl
			, String pName, String phIssueName, String pIssn, String pPrice, String pDescription, String pBookcode , int pPageAmount , double pSize, String pXML , boolean pIsMyBook ,String pPublishDate  , Date pPurchaseDate , Date pDateModified ,Date pPriceExpire ,String pParentCode , PreviewPageInfo previewPage , String firstpreviewpage)
	{
		this.setVersion(phVersion);
		this.setHeaderID(phHeaderID);
		this.setBookID(pBookID);
		this.setProductID(pProductID);
		this.setThumbnailUrl(orStrThumnailUrl);
		this.setName(pName);
		this.setIssueName(phIssueName);
		this.setIssn(pIssn);
		this.setPrice(pPrice);
		this.setDescription(pDescription);
		this.setBookCode(pBookcode);
		this.setPageAmout(pPageAmount);
		this.setSize(pSize);
		this.setXML(pXML);
		this.setIsMyBook(pIsMyBook);
		this.setPublishDate(pPublishDate);
		this.setPurchaseDate(pPurchaseDate);
		this.setDateModified(pDateModified);
		this.setpriceExpire(pPriceExpire);
		this.setParentCode(pParentCode);
		this.setPreviewPage(previewPage);
		this.setfirstPreviewPage(firstpreviewpage);
		
	}
	
	/**
	 * Sets only the name, thumbnail and publish date. Every other field keeps its Java default:
	 * ids and counts are 0, size is 0.0, isMyBook is false, and all object fields, including the
	 * dates and preview page, are null.
	 */
	public BookInfo(String pName, String orStrThumnailUrl, String pPublishDate){
		this.setName(pName);
		this.setThumbnailUrl(orStrThumnailUrl);
		this.setPublishDate(pPublishDate);
	}

	/**
	 * The private setters below are plain assignments, called only from the constructors.
	 */
	private void setBookCode(String pBookcode) {
		this._bookcode = pBookcode;
	}

	/**
	 * @param phBookID the phBookID to set
	 */
	private void setBookID(int phBookID) {
		this._bookID = phBookID;
	}
	private void setDateModified(Date pDateModified){
		this._dateModified = pDateModified;
	}
	/**
	 * @param phDescription the phDescription to set
	 */
	private void setDescription(String phDescription) {
		this._description = phDescription;
	}
	/**
	 * @param phHeaderID the phHeaderID to set
	 */
	private void setHeaderID(String phHeaderID) {
		this._headerID = phHeaderID;
	}

	private void setIsMyBook(boolean pIsMyBook) {
		this._isMyBook = pIsMyBook;
	}
	/**
	 * @param pIssn the pIssn to set
	 */
	private void setIssn(String pIssn) {
		this._issn = pIssn;
	}
	/**
	 * @param phIssueName the phIssueName to set
	 */
	private void setIssueName(String phIssueName) {
		this._issueName = phIssueName;
	}
	/**
	 * @param pName the pName to set
	 */
	private void setName(String pName) {
		this._name = pName;
	}

	private void setPageAmout(int pPageAmount) {
		this._pageAmount = pPageAmount;
	}

	private void setParentCode(String pParentCode){
		this._parentCode = pParentCode;
	}

	private void setPreviewPage(PreviewPageInfo previewPageInfo){
		this._previewPage = previewPageInfo;
	}

	/**
	 * @param pPrice the pPrice to set
	 */
	private void setPrice(String pPrice) {
		this._price = pPrice;
	}
	/**
	 * @param pProductID the pProductID to set
	 */
	private void setProductID(String pProductID) {
		this._productID = pProductID;
	}

	private void setPublishDate(String pPublishDate) {
		this._publishDate = pPublishDate;
	}
	private void setPurchaseDate(Date pPurchaseDate){
		this._purchaseDate = pPurchaseDate;
	}
	/**
	 * @param pSize the pSize to set
	 */
	private void setSize(double pSize) {
		this._size = pSize;
	}
	/**
	 * @param pThumbnailUrl the pThumbnailUrl to set
	 */
	private void setThumbnailUrl(String pThumbnailUrl) {
		this._thumbnailUrl = pThumbnailUrl;
	}
	/**
	 * @param pVersion the pVersion to set
	 */
	private void setVersion(String pVersion) {
		this._version = pVersion;
	}

	private void setXML(String pXML) {
		this._xml = pXML;
	}

	private void setfirstPreviewPage(String firstPreviewPage){
		this._firstPreviewPage = firstPreviewPage;
	}
	private void setpriceExpire(Date pPriceExpire){
		this._priceExpire = pPriceExpire;
	}

	public String getBookCode() {
		return _bookcode;
	}

	public int getBookID() {
		return _bookID;
	}
	
	public Date getDateModified() {
		return _dateModified;
	}

	public String getDescription() {
		return _description;
	}

	public String getFirstPreviewPage() {
		return _firstPreviewPage;
	}

	public String getHeaderID() {
		return _headerID;
	}

	public String getIssn() {
		return _issn;
	}

	public String getIssueName() {
		return _issueName;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Returns the page count set at construction, or 0 when the short constructor was used.
	 */
	public int getPageAmout() {
		return _pageAmount;
	}

	public PreviewPageInfo getPreviewPage() {
		return _previewPage;
	}

	public String getPrice() {
		return _price;
	}

	/**
	 * Null unless the full constructor was given an expiry date.
	 */
	public Date getPriceExpire(){
		return _priceExpire;
	}

	public String getProductID() {
		return _productID;
	}

	public String getPublishDate() {
		return _publishDate;
	}

	public Date getPurchaseDate() {
		return _purchaseDate;
	}

	public double getSize() {
		return _size;
	}

	public String getThumbnailUrl() {
		return _thumbnailUrl;
	}

	public String getVersion() {
		return _version;
	}

	public String getXML() {
		return _xml;
	}
	public String getparentCode(){
		return _parentCode;
	}

	public boolean isMyBook() {
		return _isMyBook;
	}
	
	/**
	 * Zero declares that the parcelled form holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel pDest, int pFlag) {
	}



}
