/**
 * Holds a position, size, offset and depth plus a link that lets points form a singly linked
 * chain; toString prints x and y shifted right by 8, and clearNext unlinks the whole chain
 * recursively, deepest link first.
 */
public final class Point {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int depth;
    public int x;
    public int y;
    public int mark = -1;         // -1 = unmarked
    public Point next;
    public Point() {
        this.x = -1;
        this.y = -1;
        this.next = null;
    }
    public Point(int x, int y) {
        this.x     = x;
        this.y     = y;
        this.next  = null;
    }
    public final String toString(){
        return "x:"+ (x >> 8) +" y:"+ (y >> 8);
    }
    public final void clearNext() {
        if(next!=null){
            next.clearNext();
            next = null;
        }
    }
}
