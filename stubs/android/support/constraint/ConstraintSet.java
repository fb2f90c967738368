/** Stand-in for the constraint-layout library's ConstraintSet: copies, edits and re-applies the top/start/end constraints of a ConstraintLayout's children (not the real library). */
package android.support.constraint;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ConstraintSet {

    public static final int PARENT_ID = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int START = 6;
    public static final int END = 7;

    private final Map<Integer, Constraint> constraints = new HashMap<>();
    private int layoutId = View.NO_ID;

    public void clone(ConstraintLayout layout) {
        constraints.clear();
        layoutId = layout.getId();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() == View.NO_ID
                    || !(child.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
                continue;
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) child.getLayoutParams();
            // Only anchors and margins are copied here. The library's clone also keeps each
            // child's width, height and visibility.
            Constraint c = new Constraint();
            c.topToTop = lp.topToTop;
            c.topToBottom = lp.topToBottom;
            c.startToStart = lp.startToStart;
            c.endToEnd = lp.endToEnd;
            c.topMargin = lp.topMargin;
            c.bottomMargin = lp.bottomMargin;
            c.startMargin = lp.getMarginStart();
            c.endMargin = lp.getMarginEnd();
            constraints.put(child.getId(), c);
        }
    }

    public void connect(int startID, int startSide, int endID, int endSide, int margin) {
        Constraint c = constraints.get(startID);
        if (c == null) {
            c = new Constraint();
            constraints.put(startID, c);
        }
        int anchor = (endID == PARENT_ID || endID == layoutId) ? PARENT_ID : endID;
        // LEFT and RIGHT are folded into START and END here, so in right-to-left layouts they are
        // not kept apart as in the library.
        int from = side(startSide);
        int to = side(endSide);
        if (from == TOP && to == TOP) {
            c.topToTop = anchor;
            c.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            c.topMargin = margin;
        } else if (from == TOP && to == BOTTOM) {
            c.topToBottom = anchor;
            c.topToTop = ConstraintLayout.LayoutParams.UNSET;
            c.topMargin = margin;
        } else if (from == START && to == START) {
            c.startToStart = anchor;
            c.startMargin = margin;
        } else if (from == END && to == END) {
            c.endToEnd = anchor;
            c.endMargin = margin;
        } else {
            // Any pairing other than top–top, top–bottom, start–start or end–end throws in this
            // stub. The library's ConstraintSet also accepts bottom, left/right and baseline
            // connections.
            throw new IllegalArgumentException(
                    "Unsupported connection " + startSide + " -> " + endSide);
        }
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            Constraint c = constraints.get(child.getId());
            if (c == null || !(child.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
                continue;
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) child.getLayoutParams();
            lp.topToTop = c.topToTop;
            lp.topToBottom = c.topToBottom;
            lp.startToStart = c.startToStart;
            lp.endToEnd = c.endToEnd;
            lp.topMargin = c.topMargin;
            lp.bottomMargin = c.bottomMargin;
            lp.setMarginStart(c.startMargin);
            lp.setMarginEnd(c.endMargin);
            child.setLayoutParams(lp);
        }
        layout.requestLayout();
    }

    private static int side(int side) {
        if (side == LEFT) {
            return START;
        }
        if (side == RIGHT) {
            return END;
        }
        return side;
    }

    private static class Constraint {
        int topToTop = ConstraintLayout.LayoutParams.UNSET;
        int topToBottom = ConstraintLayout.LayoutParams.UNSET;
        int startToStart = ConstraintLayout.LayoutParams.UNSET;
        int endToEnd = ConstraintLayout.LayoutParams.UNSET;
        int topMargin;
        int bottomMargin;
        int startMargin;
        int endMargin;
    }
}
