package lorrevan.com.bodymecanix.model.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into the direction the finger moved (up, down, left or right) and passes it to
 * onSwipe, which subclasses override.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        up, down, left, right
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event can be null when the detector did not see the start of the gesture.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        Direction direction;
        // A tie, a zero movement included, counts as vertical.
        if (Math.abs(dx) > Math.abs(dy)) {
            direction = dx > 0 ? Direction.right : Direction.left;
        } else {
            // Screen y grows downwards.
            direction = dy > 0 ? Direction.down : Direction.up;
        }
        // The return value tells the detector whether the fling was used.
        return onSwipe(direction);
    }

    /**
     * Returns true when the swipe was handled. Does nothing by default.
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}
