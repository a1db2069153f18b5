/*
 * Lists the content formats, each with a display label and an integer code. fromCode maps a code
 * back to its constant, and any code it does not recognise, including NONE's own -404, falls
 * through to NONE. For example, 3 gives Audio and 7 gives NONE.
 */
package melnevex.lib.content;

public enum ContentFormat2 {
    /**
     * Codes are not in declaration order: Audio is 3 and IXVAVEL is 2. NONE uses -404 as the
     * fallback.
     */
    PDF("PDF",0),Epub("ePub",1),Audio("Audio",3),IXVAVEL("Mobile Friendly",2),NONE("NONE",-404);
    private String label;
    private int code;

    public int getCode() {
        return code;
    }

    private ContentFormat2(String label, int code) {
        this.label = label;
        this.code = code;
    }
    public static ContentFormat2 fromCode(int code){
        if(code == ContentFormat2.PDF.code){
            return ContentFormat2.PDF;
        }else  if(code == ContentFormat2.Epub.code){
            return ContentFormat2.Epub;
        }else  if(code == ContentFormat2.Audio.code){
            return ContentFormat2.Audio;
        }else  if(code == ContentFormat2.IXVAVEL.code){
            return ContentFormat2.IXVAVEL;
        }else {
            return ContentFormat2.NONE;
        }
    }
    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns the same text as the labels for IXVAVEL and Epub; every other constant falls back to
     * its label through toString.
     */
    public String getDisplayName() {
        if(this == ContentFormat2.IXVAVEL){
            return "Mobile Friendly";
        }else if(this ==ContentFormat2.Epub){
            return "ePub";
        }
        return toString();
    }
}
