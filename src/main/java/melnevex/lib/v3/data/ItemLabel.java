/*
 * An immutable label with a name, a level, a size and an optional tag.
 */
package melnevex.lib.v3.data;

public class ItemLabel {

	private String name;
	private int size;
	private int level;
	private String tag;

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public int getLevel() {
		return level;
	}

	public int getSize() {
		return size;
	}

	/**
	 * The arguments come as level then size, unlike the field order; since both are int, swapping
	 * them still compiles.
	 */
	public ItemLabel(String name, int level, int size, String tag) {
		this.name = name;
		this.size = size;
		this.level = level;
		this.tag = tag;
	}

	/**
	 * Sets the tag to an empty string rather than null, so getTag never returns null for labels
	 * built this way.
	 */
	public ItemLabel(String name, int level, int size) {
		this(name, level, size, "");
	}
}
