/*
 * Shows a ViewPager's page titles as a scrolling row of tabs with a sliding indicator drawn
 * underneath. setViewPager builds one TextView per adapter page and installs PageListener on the
 * pager. From then on, each scroll event records the current page and offset, scrolls the row,
 * redraws the indicator and passes the event on to the caller's delegate. The style setters may be
 * called before or after setViewPager, because updateTabs restyles whatever tabs exist at that
 * moment.
 */
package app.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The titles of a ViewPager's pages in a row, the current one selected and underlined by an
 * indicator that follows the scrolling; a tap on a title shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * The pager holds a single listener slot, which setViewPager takes. Other listeners register
     * here instead and receive every event forwarded.
     */
    private ViewPager.OnPageChangeListener delegate;
    /**
     * Changes only when a page is selected and decides which title is drawn selected.
     * currentPosition and currentOffset follow each scroll frame and place the indicator.
     */
    private int selectedPosition;
    private int currentPosition;
    private float currentOffset;

    /**
     * Defaults in pixels, replaced through setTabSizes.
     */
    private int tabPadding = 24;
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int textSize = 12;
    private ColorStateList textColor;
    private boolean shouldExpand;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A HorizontalScrollView skips its own onDraw by default, so setWillNotDraw(false) is what
        // lets the indicator be drawn. Fill-viewport lets expanded tabs span the full width.
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        tabs.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabs);
    }

    /** Space left and right of each title, the indicator's distance from the left edge when scrolled, its height (px). */
    public void setTabSizes(int tabPadding, int scrollOffset, int indicatorHeight) {
        this.tabPadding = tabPadding;
        this.scrollOffset = scrollOffset;
        this.indicatorHeight = indicatorHeight;
        updateTabs();
    }

    /** Title size in px. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabs();
    }

    /** Title colours by state; the current title is selected. */
    public void setTextColorStateList(int colorRes) {
        textColor = getResources().getColorStateList(colorRes);
        updateTabs();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** With true the titles share the whole width. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    /** One title a page of the pager's adapter. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Replaces any listener already set on the pager.
        pager.setOnPageChangeListener(new PageListener());
        tabs.removeAllViews();
        // Needs the pager's adapter to be set already; the tabs are built from its current page
        // count.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy for the click listener, so each tab opens its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab);
        }
        // Both start on the current item so the selection and the indicator agree before the first
        // scroll.
        selectedPosition = currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // When expanding, each tab gets width 0 and weight 1, so four tabs each take a quarter
            // of the width.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textColor != null) {
                tab.setTextColor(textColor);
            }
            // The selected state picks the matching colour from the ColorStateList.
            tab.setSelected(i == selectedPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There are no tabs before setViewPager is called, or when the adapter is empty.
        if (tabs.getChildCount() == 0) {
            return;
        }
        // The indicator slides from the current title towards the next by the scroll offset.
        View current = tabs.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Interpolates toward the next tab. With currentPosition 1, offset 0.25, tab 1's left at
        // 100 and tab 2's left at 180, the left edge becomes 100 + 0.25 × 80 = 120; the right edge
        // moves the same way.
        if (currentOffset > 0f && currentPosition < tabs.getChildCount() - 1) {
            View next = tabs.getChildAt(currentPosition + 1);
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        // A band indicatorHeight pixels tall along the bottom edge.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    /**
     * Scrolls so the tab sits scrollOffset pixels from the left edge. The first tab at rest
     * scrolls to its own left instead. For example, position 2 with left 300 and offset 0 gives x
     * = 300 − 52 = 248 with the default offset.
     */
    private void scrollToChild(int position, int offset) {
        int x = tabs.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            x -= scrollOffset;
        }
        scrollTo(x, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            // Converts the page fraction into pixels of the current tab's width, so the row moves
            // in step with the swipe.
            scrollToChild(position, (int) (positionOffset * tabs.getChildAt(position).getWidth()));
            invalidate();
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = currentPosition = position;
            // The indicator rests under the selected tab until the next scroll.
            currentOffset = 0f;
            updateTabs();
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the swipe settles, the row is realigned on the current item with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    }
}
