/*
 * Pairs each media kind with a numeric id and a file extension. Lookups by either one throw Error
 * for unknown input.
 */
package melnevex.libv3.utilities;

public enum MediaType {

    IMAGE(0, "jpg"), AUDIO(1, "mp4"), VIDEO(2, "mp4");

    private int id;
    private String extension;
    MediaType(int id, String ext) {
        this.id = id;
        this.extension = ext;
    }

    public static MediaType fromId(int id) {
        if (id == IMAGE.getId())
            return IMAGE;
        else if (id == AUDIO.getId())
            return AUDIO;
        else if (id == VIDEO.getId())
            return VIDEO;
        else throw new Error("type id " + id + " was wrong");
    }

    /**
     * Matches on the extension. AUDIO and VIDEO share "mp4" and AUDIO is checked first, so "mp4"
     * always yields AUDIO. A null name also ends in Error, because equals on null returns false.
     */
    public static MediaType fromName(String name) {
        if (IMAGE.getName().equals(name))
        return IMAGE;
        else if (AUDIO.getName().equals(name))
        return AUDIO;
        else if (VIDEO.getName().equals(name))
        return VIDEO;
        else throw new Error("type name " + name + " was wrong");
        }

    public int getId() {
        return id;
    }

    /**
     * Returns the extension, not the constant's name.
     */
    public String getName() {
        return extension;
    }

}
