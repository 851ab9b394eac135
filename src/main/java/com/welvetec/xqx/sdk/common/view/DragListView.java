/*
 * A ListView whose rows can be reordered by dragging and deleted by swiping left, both working on
 * the ListBaseAdapter that setAdapter requires. onTouchEvent routes each gesture. A DOWN on the
 * right half of a data row starts a drag, a mostly horizontal leftward MOVE starts a swipe, and
 * anything else goes to normal ListView handling. During a drag, a bitmap of the row floats in its
 * own window while adapter items are swapped. A swipe past its threshold is finished by a Scroller
 * in computeScroll, which then removes the item.
 */
package com.welvetec.xqx.sdk.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.welvetec.xqx.sdk.common.adapter.ListBaseAdapter;
import com.welvetec.xqx.sdk.common.util.MathUtils;

public class DragListView extends ListView {
  private static final String TAG = DragListView.class.getSimpleName();
  private float flingThreshold;
  private int maxDistance = 30;
  private int dragFromPosition;
  private int dragToPosition;
  private int downX;
  private int downY;
  private int moveX;
  private int moveY;
  private int downPosition;
  private int dragOffsetX;
  private int dragOffsetY;
  private int itemOffsetX;
  private int itemOffsetY;
  private int minDragY;
  private int maxDragY;
  private int dragItemHeight;
  private boolean dragging = false;
  private boolean verticalMoved;
  private boolean scrollLocked;
  private View swipeView;
  private int headerHeight = 0;
  private int footerHeight = 0;
  private int swipePosition;
  private boolean draggable = false;
  private boolean deletable = false;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  private Bitmap dragBitmap;
  private ImageView dragImageView;
  private boolean swiping;
  private float savedAlpha;
  private Scroller scroller;
  private VelocityTracker velocityTracker;
  private OnItemLongClickListener savedLongClickListener;
  private ListBaseAdapter dragAdapter;

  public DragListView(Context context) {
    super(context);
    init();
  }

  public DragListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DragListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // Gives -60 dp in pixels: density 2 gives (int)(-120 + 0.5) = -119. endSwipe compares it with
    // x velocity in pixels per 100 ms, where leftward speed is negative.
    flingThreshold = MathUtils.dpToPx(getContext(), -60);
    setSelector(android.R.color.transparent);
    setCacheColorHint(Color.TRANSPARENT);
    scroller = new Scroller(getContext());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = true;
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        // Restores the listener that a previous swipe cleared through super, since that call
        // bypasses the saved copy.
        setOnItemLongClickListener(savedLongClickListener);
        if (velocityTracker == null) {
          velocityTracker = VelocityTracker.obtain();
        } else {
          velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
        downX = (int) event.getX();
        downY = (int) event.getY();
        downPosition = pointToPosition(downX, downY);
        // A drag starts only from the right half of a data row; other touches go to the ListView.
        // When a drag starts, super never sees this DOWN.
        if (isValidPosition(downPosition) && downX >= getWidth() * 2 / 4) {
          dragFromPosition = dragToPosition = downPosition;
          // Raw minus local coordinates give the list's offset on screen, so the floating window
          // can be placed in screen coordinates.
          dragOffsetX = (int) (event.getRawX() - downX);
          dragOffsetY = (int) (event.getRawY() - downY);
          // startDrag fails when dragging is off or the row is not on screen, and the DOWN then
          // goes to the ListView as usual.
          if (!startDrag()) {
            handled = super.onTouchEvent(event);
          }
        } else {
          handled = super.onTouchEvent(event);
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        velocityTracker.addMovement(event);
        moveX = (int) event.getX();
        moveY = (int) event.getY();
        if (dragging) {
          updateDragView();
          updateDragTarget();
        } else if (swiping) {
          moveSwipeView();
        } else if (!verticalMoved && !scrollLocked
                && downX - moveX >= 10 && Math.abs(moveY - downY) <= 10) {
          // A swipe starts once the finger has moved at least 10 px left while staying within 10
          // px vertically, and only before any 10 px vertical move in this gesture. The long-click
          // listener is cleared so holding still afterwards does not also fire a long click.
          swipePosition = pointToPosition(downX, downY);
          super.setOnItemLongClickListener(null);
          if (isValidPosition(swipePosition)) {
            beginSwipe();
          } else {
            handled = super.onTouchEvent(event);
          }
        } else {
          if (Math.abs(moveY - downY) >= 10) {
            // Once this is set, the gesture can no longer become a swipe. It is cleared only on an
            // UP or CANCEL that reaches the ListView.
            verticalMoved = true;
          }
          handled = super.onTouchEvent(event);
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        unlockScroll();
        if (dragging) {
          endDrag();
          releaseVelocityTracker();
        } else if (swiping) {
          endSwipe();
          releaseVelocityTracker();
        } else {
          verticalMoved = false;
          releaseVelocityTracker();
          handled = super.onTouchEvent(event);
        }
        break;
    }
    return handled;
  }

  /**
   * True only for rows backed by adapter data, which excludes headers and footers. Needs the
   * adapter from setAdapter.
   */
  private boolean isValidPosition(int position) {
    return position != INVALID_POSITION
            && position >= getHeaderViewsCount()
            && position < (getHeaderViewsCount() + dragAdapter.getCount());
  }

  private void releaseVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  /**
   * Swiping is entered only when deleting is enabled. The row's alpha is saved so resetSwipeView
   * can restore it.
   */
  private void beginSwipe() {
    if (deletable) {
      swiping = true;
      swipeView = getViewForPosition(swipePosition);
      if (swipeView != null) {
        savedAlpha = swipeView.getAlpha();
        swipeView.setAlpha(0.8f);
      }
    }
  }

  private void moveSwipeView() {
    if (swipeView != null) {
      // Leftward travel, never negative. scrollTo shifts the row's content left, and alpha fades
      // from 0.8 to 0 across the row width: width 400 and distance 100 give fraction 0.25 and
      // alpha 0.6.
      int distance = downX - moveX;
      distance = Math.max(distance, 0);
      int width = swipeView.getWidth();
      float alpha = MathUtils.lerp(0.8f, 0f, MathUtils.inverseLerp(0, width, Math.min(distance, width)));
      swipeView.scrollTo(distance, 0);
      swipeView.setAlpha(alpha);
    }
  }

  private void endSwipe() {
    if (swipeView != null) {
      int scrollX = swipeView.getScrollX();
      int width = swipeView.getWidth();
      velocityTracker.computeCurrentVelocity(100);
      // The row is deleted if it has slid past a third of its width or was flung left faster than
      // flingThreshold. Otherwise it snaps back.
      if (scrollX > width / 3 || velocityTracker.getXVelocity() < flingThreshold) {
        int dx = width - scrollX;
        // Duration shrinks with the distance left. Width 300 and scrollX 100 give dx 200, fraction
        // (200 - 300) / (0 - 300) = 0.33 and 166 ms. A row already fully out gets 0 ms.
        int duration = MathUtils.lerpInt(250, 0, MathUtils.inverseLerp(width, 0, dx));
        scroller.startScroll(scrollX, 0, dx, 0, duration);
        invalidate();
      } else {
        resetSwipeView();
      }
    }
    swiping = false;
  }

  private void resetSwipeView() {
    if (swipeView != null) {
      swipeView.scrollTo(0, 0);
      swipeView.setAlpha(savedAlpha);
      swipeView = null;
    }
  }

  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      swipeView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidate();
      if (scroller.isFinished()) {
        if (isContentShort() && swipePosition == getAdapter().getCount() - 1) {
          //内容较短且删除的是最后一项时,只释放引用,不复位视图
          swipeView = null;
        } else {
          resetSwipeView();
        }
        // Removal waits for the slide-out to finish. The adapter index is the list position minus
        // the header count.
        dragAdapter.removeItem(swipePosition - getHeaderViewsCount());
      }
    }
    super.computeScroll();
  }

  private boolean startDrag() {
    boolean result = true;
    // Returns false with no drag state set when dragging is off or the touched row is not on
    // screen.
    final View view = getViewForPosition(downPosition);
    if (view != null && draggable) {
      dragging = true;
      view.setDrawingCacheEnabled(true);
      // The copy is needed because turning the drawing cache off discards the cached bitmap.
      dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
      view.setDrawingCacheEnabled(false);

      Animation fadeAnimation = new AlphaAnimation(1f, 0.8f);
      fadeAnimation.setDuration(50);
      fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Hides the original row after the fade only if the drag is still on and has not moved
          // yet. Once it moves, updateDragTarget manages which row is hidden.
          if (dragging && dragToPosition == downPosition) {
            view.setVisibility(INVISIBLE);
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      view.startAnimation(fadeAnimation);

      itemOffsetX = downX - view.getLeft();
      itemOffsetY = downY - view.getTop();
      dragItemHeight = view.getHeight();
      // Drag bounds are in screen coordinates. The top is the list's top; the bottom is the last
      // row's top for short content, or the list's bottom minus one row.
      minDragY = dragOffsetY;

      if (isContentShort()) {
        //如果内容长度小于listview
        View lastChild = getChildAt(getChildCount() - 1);
        maxDragY = dragOffsetY + lastChild.getTop();
      } else {
        maxDragY = dragOffsetY + (getHeight() - dragItemHeight);
      }
      showDragView();
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Estimates content height as first-row height plus divider, times the item count. For example,
   * 80 px rows, a 1 px divider and 5 items give 405, which is short in a 600 px list. With no
   * children it reports short.
   */
  private boolean isContentShort() {
    boolean result = true;//默认为短内容
    if (getChildCount() != 0) {
      View itemView = getChildAt(0);
      int itemHeight = itemView.getBottom() - itemView.getTop() + getDividerHeight();
      int contentHeight = itemHeight * getAdapter().getCount();
      if (contentHeight >= getHeight()) {
        result = false;
      }
    }

    return result;
  }

  private void showDragView() {
    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    layoutParams = new WindowManager.LayoutParams();
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.TOP | Gravity.START;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    // Not focusable or touchable, so touches keep reaching this list. LAYOUT_IN_SCREEN and
    // TOP|START gravity make x and y screen coordinates from the top-left.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    layoutParams.windowAnimations = 0;
    layoutParams.alpha = 0.8f;
    // Places the image over the row. Touch y 150, list at screen y 200 and grip 30 give window y
    // 320, which is then clamped to the drag bounds.
    layoutParams.x = downX + dragOffsetX - itemOffsetX;
    layoutParams.y = clampY(downY + dragOffsetY - itemOffsetY);

    dragImageView = new ImageView(getContext());
    dragImageView.setImageBitmap(dragBitmap);
    windowManager.addView(dragImageView, layoutParams);
  }

  private int clampY(int y) {
    if (y < minDragY) {
      y = minDragY;
    } else if (y > maxDragY) {
      y = maxDragY;
    }
    return y;
  }

  private View getViewForPosition(int position) {
    View view = null;
    if (position >= 0 && position < getAdapter().getCount()) {
      view = getChildAt(position - getFirstVisiblePosition());
    }
    return view;
  }

  private void updateDragView() {
    if (dragImageView != null) {
      layoutParams.y = clampY(moveY + dragOffsetY - itemOffsetY);
      windowManager.updateViewLayout(dragImageView, layoutParams);
    }
  }

  private void updateDragTarget() {
    int position = pointToPosition(moveX, moveY);
    if (isValidPosition(position)) {
      dragToPosition = position;
    }
    // Each change of target swaps the old and new items, shows the old row again and hides the new
    // slot, so the gap follows the finger.
    if (dragFromPosition != dragToPosition && moveDragItem()) {
      View fromView = getViewForPosition(dragFromPosition);
      if (fromView != null) {
        fromView.setVisibility(VISIBLE);
      }
      View toView = getViewForPosition(dragToPosition);
      if (toView != null) {
        toView.setVisibility(INVISIBLE);
      }
      dragFromPosition = dragToPosition;
    }
    // Top of the floating image in list coordinates. Within one row height of an edge, the list is
    // nudged by up to 10 px per MOVE, more the closer the image is to the edge: row height 80 and
    // offset 20 give fraction 0.75 and a 7 px shift.
    int offset = moveY - itemOffsetY;
    if (offset < dragItemHeight) {//上拉
      offset = Math.max(0, offset);
      float fraction = MathUtils.inverseLerp(dragItemHeight, 0, offset);
      View view = getViewForPosition(dragToPosition);
      if (view != null) {
        int top = view.getTop();
        top += MathUtils.lerpInt(0, 10, fraction);
        setSelectionFromTop(dragToPosition, top);
      }
    } else if (offset > getHeight() - dragItemHeight * 2) {//下拉
      offset = Math.max(0, getHeight() - offset - dragItemHeight);
      float fraction = MathUtils.inverseLerp(dragItemHeight, 0, offset);
      View view = getViewForPosition(dragToPosition);
      if (view != null) {
        int top = view.getTop();
        top += MathUtils.lerpInt(0, -10, fraction);
        setSelectionFromTop(dragToPosition, top);
      }
    }
  }

  public void unlockScroll() {
    scrollLocked = false;
  }

  private void endDrag() {
    // Shows the row at the final slot, then removes the floating window before recycling its
    // bitmap.
    View view = getViewForPosition(dragToPosition);
    if (view != null) {
      view.setVisibility(VISIBLE);
    }
    if (dragImageView != null) {
      windowManager.removeView(dragImageView);
      dragImageView.setImageDrawable(null);
      dragBitmap.recycle();
      dragBitmap = null;
      dragImageView = null;
    }
    dragging = false;
  }

  /**
   * Checks both positions against the adapter count, then swaps items by header-adjusted index. A
   * false result leaves the row views untouched.
   */
  private boolean moveDragItem() {
    boolean result = true;
    int count = getAdapter().getCount();
    if (dragFromPosition < 0 || dragFromPosition >= count ||
            dragToPosition < 0 || dragToPosition >= count) {
      result = false;
    } else {
      dragAdapter.swapItems(dragFromPosition - getHeaderViewsCount(), dragToPosition - getHeaderViewsCount());
    }
    return result;
  }

  /**
   * Remembers the last non-null listener. Passing null clears it only until the next DOWN restores
   * the saved one.
   */
  @Override
  public void setOnItemLongClickListener(OnItemLongClickListener listener) {
    super.setOnItemLongClickListener(listener);
    if (listener != null) {
      savedLongClickListener = listener;
    }
  }

  @Override
  public void addHeaderView(View v) {
    headerHeight = headerHeight + v.getMeasuredHeight();
    super.addHeaderView(v);
  }


  @Override
  public void addFooterView(View v) {
    footerHeight = footerHeight + v.getMeasuredHeight();
    super.addFooterView(v);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // Every touch path needs dragAdapter, so any other adapter type is refused with a
    // RuntimeException.
    if (!(adapter instanceof ListBaseAdapter)) {
      throw new RuntimeException("Please use its own adapter: DragListViewAdapter");
    }

    dragAdapter = (ListBaseAdapter) adapter;
    super.setAdapter(adapter);
  }

  public void setMaxDistance(int maxDistance) {
    if (maxDistance > 0) {
      this.maxDistance = maxDistance;
    }
  }

  public int getMaxDistance() {
    return maxDistance;
  }

  public void setDraggable(boolean draggable) {
    this.draggable = draggable;
  }

  public void setDeletable(boolean deletable) {
    this.deletable = deletable;
  }


}
