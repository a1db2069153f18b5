/*
 * Plain record for one book search hit, holding title, author, ID, page count, price and view
 * count, with no checks on any value.
 */
package melnevex.lib.shop.bookstore.catalog;

public class BookSearchItem {

    private String title;
    private int bookId;
    private int pageCount;
    private String author;
    /**
     * Price is an int, so a fractional amount cannot be held here.
     */
    private int price;
    private int viewCount;

    /**
     * Getters return the stored values as they are; no setter trims or checks its input.
     */
    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public String getAuthor() {
        return author;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getBookId() {
        return bookId;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

}
