/*
 * Parses one page entry from a semicolon-separated line into a page id, chapter, title, position,
 * margins, visibility flag and note. Position values are kept as given, while margins are scaled
 * by screen density. Margins also derives a width and height from its four edges.
 */
package app.library.model;

/**Entry fields, separated by ';'

 number:  0,        1,      2,      3,4,5,6
 name:    pageId,   chapter,title,  position{x,y},margins{top,right,bottom,left},visible,note
 **/

public class PageEntry {

    int pageId;
    String chapter;
    String title;
    public Position position;
    public Margins margins;
    boolean visible;
    String note;

    /**
     * Splits with limit -1 so trailing empty fields survive, which keeps arr[6] present when the
     * note is empty. The line needs seven fields, a two-number position and a four-number margin
     * list; otherwise NumberFormatException or ArrayIndexOutOfBoundsException is thrown. For
     * example, "4;Ch1;Intro;10,20;8,0,16,0;true;" at density 2 gives pageId 4, position (10,20),
     * margins top 16, right 0, bottom 32, left 0, and an empty note.
     */
    public PageEntry(String pageEntry, float density){
        position = new Position();
        margins = new Margins();
        String arr[] = pageEntry.split(";", -1);
        pageId = Integer.parseInt(arr[0]);
        chapter = arr[1];
        title = arr[2];
        String pos[] = arr[3].split(",");
        position.setX(Integer.parseInt(pos[0]));
        position.setY(Integer.parseInt(pos[1]));
        String mgr[] = arr[4].split(",");
        // The product is computed in float and then truncated toward zero, so 3 at density 1.5
        // becomes 4 (4.5 truncated).
        margins.setTop((int) (Integer.parseInt(mgr[0])*density));
        margins.setRight((int) (Integer.parseInt(mgr[1])*density));
        margins.setBottom((int) (Integer.parseInt(mgr[2])*density));
        margins.setLeft((int) (Integer.parseInt(mgr[3])*density));
        // Only "true", in any case, sets visible; any other text gives false.
        visible = Boolean.parseBoolean(arr[5]);
        note = arr[6];
    }

    public int getPageId(){
        return pageId;
    }
    public String getChapter(){
        return chapter;
    }
    public String getTitle(){
        return title;
    }
    public String getNote(){
        return note;
    }
    public boolean isVisible(){
        return visible;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public class Position{
        int x;
        int y;

        public Position(){

        }
        public int getY() {
            return y;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setX(int x) {
            this.x = x;
        }
    }
    public class Margins{
        int top, right,bottom,left;

        public Margins(){

        }
        public int getLeft() {
            return left;
        }

        public int getBottom() {
            return bottom;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getX() {
            return left;
        }

        public int getY() {
            return top;
        }

        /**
         * Width and height treat right and bottom as coordinates, not insets, so left 10 and right
         * 50 give a width of 40.
         */
        public int getWidth() {
            return right - left;
        }

        public int getHeight() {
            return bottom - top;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public void setRight(int right) {
            this.right = right;
        }
    }
}
