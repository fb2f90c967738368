/** Stand-in for the constraint-layout library's ConstraintLayout: places children by top/start/end constraints to the parent or sibling views (not the real library). */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {

    private static final int UNRESOLVED = 0;
    private static final int RESOLVING = 1;
    private static final int RESOLVED = 2;

    // Layout state used while resolving children in onMeasure.
    private int availableWidth;
    private int heightMode;
    private int heightSize;

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        availableWidth = widthMode == MeasureSpec.UNSPECIFIED ? -1 : widthSize;
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).state = UNRESOLVED;
        }
        int maxRight = getPaddingLeft();
        int maxBottom = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            resolve(child);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                maxRight = Math.max(maxRight, lp.resolvedLeft + lp.resolvedWidth + lp.getMarginEnd());
                maxBottom = Math.max(maxBottom, lp.resolvedTop + lp.resolvedHeight + lp.bottomMargin);
            }
        }

        // Under an AT_MOST or EXACTLY width spec, this stub always takes the full spec size, so a
        // wrap_content ConstraintLayout fills the offered width. The library measures wrap_content
        // to its content.
        int width = widthMode == MeasureSpec.UNSPECIFIED ? maxRight + getPaddingRight() : widthSize;
        int height = maxBottom + getPaddingBottom();
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.resolvedLeft, lp.resolvedTop,
                    lp.resolvedLeft + child.getMeasuredWidth(),
                    lp.resolvedTop + child.getMeasuredHeight());
        }
    }

    /** Measures and positions one child, resolving its anchors first. */
    private void resolve(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.state != UNRESOLVED) {
            return;
        }
        lp.state = RESOLVING;
        boolean gone = child.getVisibility() == GONE;
        int marginStart = gone ? 0 : lp.getMarginStart();
        int marginEnd = gone ? 0 : lp.getMarginEnd();
        int marginTop = gone ? 0 : lp.topMargin;
        int marginBottom = gone ? 0 : lp.bottomMargin;

        // Horizontal anchors.
        boolean hasStart = lp.startToStart != LayoutParams.UNSET;
        boolean hasEnd = lp.endToEnd != LayoutParams.UNSET;
        // In this stub, start is always the left edge (left padding and resolvedLeft), even in
        // right-to-left layouts, where the library's ConstraintLayout mirrors start and end.
        int startX = getPaddingLeft();
        int endX = 0;
        if (hasStart) {
            View anchor = resolvedAnchor(lp.startToStart);
            if (anchor != null) {
                startX = ((LayoutParams) anchor.getLayoutParams()).resolvedLeft;
            }
        }
        if (hasEnd) {
            View anchor = resolvedAnchor(lp.endToEnd);
            if (anchor != null) {
                LayoutParams alp = (LayoutParams) anchor.getLayoutParams();
                endX = alp.resolvedLeft + alp.resolvedWidth;
            } else if (availableWidth >= 0) {
                endX = availableWidth - getPaddingRight();
            } else {
                hasEnd = false;
            }
        }
        boolean matchConstraint = hasStart && hasEnd && lp.width == LayoutParams.MATCH_CONSTRAINT;

        // Vertical anchor.
        int top = getPaddingTop();
        if (lp.topToBottom != LayoutParams.UNSET) {
            View anchor = resolvedAnchor(lp.topToBottom);
            if (anchor != null) {
                LayoutParams alp = (LayoutParams) anchor.getLayoutParams();
                top = alp.resolvedTop + alp.resolvedHeight;
            }
        } else if (lp.topToTop != LayoutParams.UNSET) {
            View anchor = resolvedAnchor(lp.topToTop);
            if (anchor != null) {
                top = ((LayoutParams) anchor.getLayoutParams()).resolvedTop;
            }
        }
        top += marginTop;

        int childWidth = 0;
        int childHeight = 0;
        if (!gone) {
            int widthSpec;
            int room = availableWidth - getPaddingLeft() - getPaddingRight() - marginStart - marginEnd;
            if (matchConstraint) {
                widthSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, endX - marginEnd - (startX + marginStart)), MeasureSpec.EXACTLY);
            } else if (lp.width > 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else if (availableWidth < 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (lp.width == LayoutParams.MATCH_PARENT) {
                widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, room), MeasureSpec.EXACTLY);
            } else {
                widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, room), MeasureSpec.AT_MOST);
            }
            int heightRoom = heightSize - getPaddingTop() - getPaddingBottom() - marginTop - marginBottom;
            int heightSpec;
            if (lp.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightRoom), MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightRoom), MeasureSpec.AT_MOST);
            }
            child.measure(widthSpec, heightSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
        }

        int left;
        if (hasStart && hasEnd && !matchConstraint) {
            // Centred between both anchors.
            int from = startX + marginStart;
            int to = endX - marginEnd;
            left = from + (to - from - childWidth) / 2;
        } else if (hasStart) {
            left = startX + marginStart;
        } else if (hasEnd) {
            left = endX - marginEnd - childWidth;
        } else {
            left = getPaddingLeft();
        }

        lp.resolvedLeft = left;
        lp.resolvedTop = top;
        lp.resolvedWidth = childWidth;
        lp.resolvedHeight = childHeight;
        lp.state = RESOLVED;
    }

    /** The child an anchor id names, resolved; null when the anchor is the parent (or is unusable). */
    private View resolvedAnchor(int id) {
        if (id == LayoutParams.PARENT_ID || id == View.NO_ID || id == getId()) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View candidate = getChildAt(i);
            if (candidate.getId() == id) {
                LayoutParams alp = (LayoutParams) candidate.getLayoutParams();
                if (alp.state == RESOLVING) {
                    return null; // a constraint cycle: fall back to the parent
                }
                resolve(candidate);
                return candidate;
            }
        }
        return null;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Size, margins and the top/start/end constraints of one child. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /** No constraint on that side. */
        public static final int UNSET = -1;
        /** Anchor id meaning the ConstraintLayout itself. */
        public static final int PARENT_ID = 0;
        /** Width or height that fills the space between the view's constraints. */
        public static final int MATCH_CONSTRAINT = 0;

        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int startToStart = UNSET;
        public int endToEnd = UNSET;

        int state;
        int resolvedLeft;
        int resolvedTop;
        int resolvedWidth;
        int resolvedHeight;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // This stub reads only these four constraint attributes. Others, such as bottom,
            // left/right, baseline, bias or dimension ratio, are ignored here, whereas the library
            // honours them.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("layout_constraintTop_toTopOf".equals(name)) {
                    topToTop = attrs.getAttributeResourceValue(i, PARENT_ID);
                } else if ("layout_constraintTop_toBottomOf".equals(name)) {
                    topToBottom = attrs.getAttributeResourceValue(i, PARENT_ID);
                } else if ("layout_constraintStart_toStartOf".equals(name)) {
                    startToStart = attrs.getAttributeResourceValue(i, PARENT_ID);
                } else if ("layout_constraintEnd_toEndOf".equals(name)) {
                    endToEnd = attrs.getAttributeResourceValue(i, PARENT_ID);
                }
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin,
                        margins.bottomMargin);
                setMarginStart(margins.getMarginStart());
                setMarginEnd(margins.getMarginEnd());
            }
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                topToTop = other.topToTop;
                topToBottom = other.topToBottom;
                startToStart = other.startToStart;
                endToEnd = other.endToEnd;
            }
        }
    }
}
