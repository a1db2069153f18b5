/*
 * Maps content kinds to a display string and an integer code, with parsers that work from the
 * integer or from free text.
 */
package melnevex.lib.data.type;

import java.io.Serializable;

public enum ContentType implements Serializable {
	
	NONE("None", -1),
	MAGAZINE("Magazine", 0),
	BOOK("Book", 1),
	NEWSPAPER("Newspaper", 2),
	AUDIO("Audio", 3),
	COMIC("Comic", 4),
	DISNEYBOOK("Disneybook", 5),
	NOVEL("Novel", 6),
	WRITER("Writer", 7),
	SKILLLANE("SkillLane", 8),
	ARTICLE("Article", 9);
	
	private String stringValue;
	private int intValue;
	
	/**
	 * stringValue is what toString returns; intValue is what getIntValue returns and what
	 * parseType(int) matches against.
	 */
	private ContentType(String toString, int value) {
		stringValue = toString;
		intValue = value;
	}
	
	/**
	 * Matches the codes -1 through 9 exactly; any other code, such as 42, falls back to BOOK
	 * rather than NONE.
	 */
	public static ContentType parseType(int intValue) {
		if(intValue==NONE.getIntValue()) return NONE;
		else if(intValue==MAGAZINE.getIntValue()) return MAGAZINE;
		else if(intValue==AUDIO.getIntValue()) return AUDIO;
		else if(intValue==BOOK.getIntValue()) return BOOK;
		else if(intValue==NEWSPAPER.getIntValue()) return NEWSPAPER;
		else if(intValue==DISNEYBOOK.getIntValue()) return DISNEYBOOK;
		else if(intValue==COMIC.getIntValue()) return COMIC;
		else if(intValue==NOVEL.getIntValue()) return NOVEL;
		else if(intValue==WRITER.getIntValue()) return WRITER;
		else if(intValue==SKILLLANE.getIntValue()) return SKILLLANE;
		else if(intValue==ARTICLE.getIntValue()) return ARTICLE;
		else return BOOK;
	}
	
	public int getIntValue() {
		return intValue;
	}
	
	@Override
	public String toString() {
		return stringValue;
	}
	
	/**
	 * Lower-cases the text and checks substrings in a fixed order, and the first hit wins.
	 * "AudioBook" gives AUDIO because audio is tested before book, "Video Course" gives SKILLLANE,
	 * and text matching no keyword, such as "Comic", falls back to MAGAZINE. A null argument
	 * throws NullPointerException.
	 */
	public static ContentType parseType(String stringValue) {
		String value = stringValue.toLowerCase();
		if(value.contains("audio")) return ContentType.AUDIO;
		else if(value.contains("magazine")) return ContentType.MAGAZINE;
		else if(value.contains("news")) return ContentType.NEWSPAPER;
		else if(value.contains("disney")) return ContentType.DISNEYBOOK;
		else if(value.contains("novel")) return ContentType.NOVEL;
		else if(value.contains("video")) return ContentType.SKILLLANE;
		else if(value.contains("book")) return ContentType.BOOK;
		else return ContentType.MAGAZINE;
	}
}
