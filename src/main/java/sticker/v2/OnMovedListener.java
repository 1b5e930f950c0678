/*
 * Callback that receives the from and to indices of a move.
 */
package sticker.v2;

public interface OnMovedListener {
    void onMoved(int from, int to);
}
