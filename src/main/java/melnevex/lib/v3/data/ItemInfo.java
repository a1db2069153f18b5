/*
 * A mutable bean that pairs an item name and label with a quantity. All fields start as null or 0
 * and are set only through the setters.
 */
package melnevex.lib.v3.data;

public class ItemInfo {

	private String name;
	private int quantity;
	private String label;

	public String getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getLabel() {
		return label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setLabel(String label) {
		this.label = label;
	}


}
