/*
 * Base for actions identified only by a book isbn, which is serialized under the isbn key.
 */
package app.model.action;

import com.google.gson.annotations.SerializedName;

public abstract class IsbnAction extends Action {

    @SerializedName("isbn")
    protected String isbn;

    public String getIsbn() {
        return isbn;
    }


    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

}
