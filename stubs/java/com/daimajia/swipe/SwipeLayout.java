package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the AndroidSwipeLayout library's SwipeLayout (the library is not served here).
 * It holds two children: the first is the bottom view (hidden while closed), the last is the
 * surface laid over it. A horizontal drag slides the surface aside to reveal the bottom view:
 * towards the left when the bottom view sits at the right edge (layout_gravity end/right, the
 * default), towards the right when it sits at the left edge. Let go past half the bottom view's
 * width it opens, otherwise it closes. With swiping off, drags are left to the children.
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;

    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    //MARK: Open / close
    public void open() {
        if (getChildCount() < 2) {
            return;
        }
        getBottomView().setVisibility(VISIBLE);
        getSurfaceView().setTranslationX(openTranslation());
        open = true;
    }

    public void close() {
        if (getChildCount() < 2) {
            return;
        }
        getSurfaceView().setTranslationX(0f);
        getBottomView().setVisibility(INVISIBLE);
        open = false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The bottom view stays hidden (and untouchable under the surface) until revealed.
        if (getChildCount() >= 2 && !open) {
            getBottomView().setVisibility(INVISIBLE);
        }
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * The surface's offset when open: the bottom view's width, away from the edge it sits at.
     */
    private float openTranslation() {
        View bottom = getBottomView();
        int gravity = ((LayoutParams) bottom.getLayoutParams()).gravity;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT ? bottom.getWidth() : -bottom.getWidth();
    }

    //MARK: Dragging
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStarted(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStarted(event)) {
                    float openOffset = openTranslation();
                    float translation = startTranslation + event.getX() - downX;
                    translation = openOffset < 0 ? Math.max(openOffset, Math.min(0f, translation)) : Math.min(openOffset, Math.max(0f, translation));
                    getSurfaceView().setTranslationX(translation);
                    getBottomView().setVisibility(translation != 0f ? VISIBLE : INVISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(getSurfaceView().getTranslationX()) > Math.abs(openTranslation()) / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        startTranslation = getSurfaceView().getTranslationX();
        dragging = false;
    }

    /**
     * A drag starts once the finger has moved past the touch slop, more sideways than up or down;
     * from then on the list around it may not take the gesture.
     */
    private boolean checkDragStarted(MotionEvent event) {
        if (!dragging) {
            float dx = Math.abs(event.getX() - downX);
            float dy = Math.abs(event.getY() - downY);
            if (dx > touchSlop && dx > dy) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }
}
