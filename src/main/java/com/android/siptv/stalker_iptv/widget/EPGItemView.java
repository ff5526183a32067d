/*
 * Lays out up to seven stacked row containers of equal height as a wrapping carousel over a
 * TVChannel list. Rows are built once by drawView; their content is drawn by callers through
 * ListBoxDrawListener. move calls the draw listener for each row with the list item that belongs
 * there, so the requested position lands in the middle row and indices wrap around both ends.
 * selected records the item's id, moves to it and reports it through ListBoxSelectedListener. Both
 * listeners must be set before move or selected is called. startAnim slides a row by half its
 * height in the direction stored by setKeyCode, for the duration chosen by checkKeyEvent.
 */
package com.android.siptv.stalker_iptv.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;

import java.util.ArrayList;

public class EPGItemView extends RelativeLayout {
    /**
     * Computed once at class load through ServerManager.getDensity, so every instance shares the
     * same pixel sizes.
     */
    private static final int VIEW_INFO_HEIGHT = getDensity(60);
    private static final int VIEW_HEIGHT = getDensity(60);
    private static final int VIEW_INFO_BOTTOM_MARGIN = getDensity(66);
    /**
     * Equals VIEW_COUNT_MAX / 2, the middle row that move centres the requested position on.
     */
    public static final int CENTER_ROW = 3;
    public static final int VIEW_COUNT_MAX = 7;
    private static final int VIEW_LEFT_MARGIN = 0;
	private final static String TAG = EPGItemView.class.getSimpleName();    
    private Context mContext;
    /**
     * Time of the last KEY.OK handled by checkKeyEvent; a KEY.DOWN compares against it to pick the
     * animation duration.
     */
    long mPreTime = System.currentTimeMillis();
    
    boolean isAnimSkipFlag = false;

    private ArrayList<RelativeLayout> mView = null;
    /**
     * Either 60 or 0 milliseconds, set in the KEY.DOWN branch of checkKeyEvent and used by
     * startAnim.
     */
    private int mAnimDuration = 60;
    private int ANIM_SKIP_DELAY = 300;
    private int mViewCount = 0;
    private int mViewMaxCount = VIEW_COUNT_MAX;
    private int mSelectedPos = 0;
    private int mSelectedId = 0;
    /**
     * -1 is a sentinel that getCurrPosition turns into the last list index.
     */
    private int mCurrPos = 0;
    
    /**
     * Set by refreshView when the row count must change; setViewCount consumes it by discarding
     * the old rows before drawView rebuilds them.
     */
    private boolean isDiffViewCount = false;
    private boolean isFirstDownKeyEvent = true;

    private ListBoxDrawListener mMListBoxDrawListener;
    private ListBoxSelectedListener mListBoxItemSelectedListener;

    private ArrayList<TVChannel> mList = null;

    public enum KEY {
        UP, DOWN, OK
    };
	/**
	 * mKeyCode is the direction from setKeyCode (higher index is UP); mKeyEvent is the last event
	 * passed to checkKeyEvent.
	 */
	public EPGItemView.KEY mKeyCode = KEY.OK;
	public EPGItemView.KEY mKeyEvent = KEY.OK;

	public interface ListBoxDrawListener {
        /**
         * item is the list element for the row, and position is the row index, from 0 to
         * getViewCount() - 1.
         */
        void onDraw(Object item, int position);
    }

    public interface ListBoxSelectedListener {
        void onItemSelected(Object item, int pos);
    }

    private void LOG(Object obj) {
            if (obj instanceof String)
                Log.d(TAG, String.format("%s", (String) obj));
            else if (obj instanceof Integer)
                Log.d(TAG, String.format("%d", (Integer) obj));
    }

    /**
     * The number of rows is fixed from this list's size, capped at VIEW_COUNT_MAX; an empty list
     * creates no rows until refreshList supplies items.
     */
    public EPGItemView(Context context, ArrayList<TVChannel> list) {
        super(context);
        mPreTime = System.currentTimeMillis();
        mViewCount = 0;
        mViewMaxCount = VIEW_COUNT_MAX;
        mSelectedPos = 0;
        mSelectedId = 0;
        mCurrPos = 0;
        isDiffViewCount = false;
        isFirstDownKeyEvent = true;
        mList = null;
        mView = null;
        mKeyCode = KEY.OK;
        mKeyEvent = KEY.OK;
        isAnimSkipFlag = false;
        mContext = context;
        init(list);
    }

    protected int getViewMaxCount() {
        return mViewMaxCount;
    }

    private void init(ArrayList<TVChannel> list) {
        setList(list);
        setBodyView();
		drawView();
        mKeyCode = KEY.OK;
        Logp.d(TAG, "KEY.UP => " + KEY.UP.ordinal());
        Logp.d(TAG, "KEY.DOWN => " + KEY.DOWN.ordinal());
        Logp.d(TAG, "KEY.OK => " + KEY.OK.ordinal());
    }

    private void setBodyView() {
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(param);
    }

    /**
     * Hook for subclasses to fill each new row container; findViewByViewPosition expects it to
     * have added a child at index 0.
     */
    protected void drawRowItemView(View view) {
    }
    
    /**
     * Row i gets id and tag i and sits i row-heights below the top, so with a row height of 60 px,
     * row 2 starts 120 px down.
     */
    private void drawView() {
        LayoutParams param;
        int viewMaxCount = getListSize();
        setViewCount(viewMaxCount);
        Logp.d(TAG, "MAX VIEW COUNT is >> " + getViewCount());
        RelativeLayout rl = null;
        for (int i = 0; i < getViewCount(); ++i) {
            rl = new RelativeLayout(mContext);
            rl.setId(i);
            rl.setTag(i);

            param = new LayoutParams(LayoutParams.MATCH_PARENT, VIEW_HEIGHT);
            param.addRule(ALIGN_PARENT_TOP);
            param.topMargin = VIEW_HEIGHT * i;
            param.addRule(ALIGN_PARENT_LEFT);
            param.leftMargin = VIEW_LEFT_MARGIN;
            rl.setLayoutParams(param);
            rl.setBackground(ContextCompat.getDrawable(mContext, R.drawable.view_bg));
            this.addView(rl);
            drawRowItemView(rl);
            mView.add(rl);
        }
    }

    /**
     * Compares the target with the current position: moving from 4 to 5 stores UP, from 4 to 3
     * stores DOWN, and staying stores OK.
     */
    private void setKeyCode(int next) {
        Logp.v(TAG, "setKeyCode : cur pos -> " + getCurrPosition() + ", next -> " + next);
        if (next > getCurrPosition()) {
            mKeyCode = KEY.UP;
            Logp.v(TAG, "setKeyCode : UP ");
        } else if (next < getCurrPosition()) {
            mKeyCode = KEY.DOWN;
            Logp.v(TAG, "setKeyCode : DOWN ");
        } else {
            mKeyCode = KEY.OK;
            Logp.v(TAG, "setKeyCode : OK ");
        }
        Logp.v(TAG, "next -> " + mKeyCode.ordinal());
    }

    /**
     * UP draws only while isFirstDownKeyEvent is set; otherwise it sets the flag and returns true
     * so the caller skips drawing. DOWN only picks the animation duration. OK records the time,
     * clears the flag and returns false, so drawing goes ahead.
     */
    protected boolean checkKeyEvent(KEY event) {
        mKeyEvent = event;
        Logp.d(TAG, "KEY => " + event + ", KEY ordinal => " + mKeyEvent.ordinal() + ", first key : " + isFirstDownKeyEvent);
        if (mKeyEvent.compareTo(KEY.UP) == 0) {
            if (isFirstDownKeyEvent) {
                Logp.d(TAG, "<KEY UP> return false, DRAW => ");
                return false;
            }
            isFirstDownKeyEvent = true;
            Logp.d(TAG, "<KEY UP> return true => ignore draw ");
            return isFirstDownKeyEvent;
        } else if (mKeyEvent.compareTo(KEY.DOWN) == 0) {
            // If a DOWN comes 120 ms after the last OK, this is under the 300 ms ANIM_SKIP_DELAY,
            // so the duration is 0 and the slide is skipped.
            mAnimDuration = System.currentTimeMillis() - mPreTime >= ANIM_SKIP_DELAY ? 60 : 0;
            Logp.d(TAG, "<KEY DOWN> mAnimDuration => "+mAnimDuration+", return " + isFirstDownKeyEvent);
            return isFirstDownKeyEvent;
        } else if (mKeyEvent.compareTo(KEY.OK) == 0) {
            mPreTime = System.currentTimeMillis();
            isFirstDownKeyEvent = false;
            Logp.d(TAG, "<KEY OK> always draw => ");
            return isFirstDownKeyEvent;
        }
        return isFirstDownKeyEvent;
    }

    /**
     * Returns the first child of the row container at that row index, not a list position.
     */
    public View findViewByViewPosition(int position) {
        return ((RelativeLayout) getView().get(position)).getChildAt(0);
    }
    
    /**
     * With ten items, a stored -1 becomes 9 and is kept; with an empty list it stays -1.
     */
    public int getCurrPosition() {
        if(mCurrPos == -1){
        	mCurrPos = getListSize() -1;
        	Logp.d(TAG, "getCurrPosition : reset "+mCurrPos);
        }
        Logp.d(TAG, "getCurrPosition : "+mCurrPos);
        return mCurrPos;
    }

    public void setCurrPosition(int pos) {
        mCurrPos = pos;
        Logp.d(TAG, "setCurrPosition ==> " + pos);
    }

    /**
     * Wraps by only one list length: with ten items, -1 maps to 9 and 10 maps to 0, but 25 maps to
     * 15 and returns null.
     */
    public Object getItemByPosition(int position) {
        ArrayList<TVChannel> list = getList();
        Logp.d(TAG, "getItemByPosition => size : " + getList().size() + ", pos : " + position);
        if (position < 0) {
            position += list.size();
        } else if (position > list.size()-1) {
            position -= list.size();
        }
        if(list != null && position >= 0 && position < list.size()){
        	TVChannel channel = list.get(position);
        	Logp.d(TAG, "channel name " + channel.getName() + ", id : " + channel.getIdNum());
        	return list.get(position);
        }
        return null;
    }

    public ArrayList<TVChannel> getList() {
        return mList;
    }

    private void setList(ArrayList<TVChannel> list) {
        mList = list;
    }

    public int getListSize() {
        if (mList != null && !mList.isEmpty()) {
            return mList.size();
        }
        return 0;
    }

    public int getSelectedId() {
        return mSelectedId;
    }

    public void setSelectedId(int id) {
        mSelectedId = id;
        Logp.v(TAG, "setSelectedId => " + id);
    }

    public int getSelectedPosition() {
        return mSelectedPos;
    }

    public void setSelectedPosition(int pos) {
        mSelectedPos = pos;
        Logp.v(TAG, "setSelectedPosition => " + pos);
    }

    public ArrayList<RelativeLayout> getView() {
        return mView;
    }

    public int getViewCount() {
        return mViewCount;
    }

    /**
     * Caps the row count at getViewMaxCount(); a new row list is created only when rows are needed
     * and none exist.
     */
    private void setViewCount(int count) {
        int viewMaxCount = count;
        if (count > getViewMaxCount())
            viewMaxCount = getViewMaxCount();
        if (isDiffViewCount) {
            if (mView != null) {
                for (int i = 0; i < mView.size(); i++) {
                    this.removeAllViews();
                    mView.get(i).removeAllViews();
                }
                mView.clear();
                mView = null;
            }
            isDiffViewCount = false;
        }
        if (mView == null && viewMaxCount > 0) {
            mView = new ArrayList<>(count);
        }
        mViewCount = viewMaxCount;
    }

    /**
     * The KEY.OK check records the time and clears isFirstDownKeyEvent; its false result lets
     * drawing proceed, while the event argument is not read here.
     */
    public void move(int pos, KEY event) {
        if (checkKeyEvent(KEY.OK)) {
            Logp.d(TAG, "move ==> ignore key, pos => " + pos);
            return;
        }
        setKeyCode(pos);
        
        int viewCount = getViewCount();
        int listCount = getListSize();
        Logp.d(TAG, "viewCount ==> " + viewCount + ", listSize ==> " + listCount + ", pos :" + pos);
        // A single item is drawn only in row 0, since centring would need more rows than items.
        if (listCount == 1) {
            setCurrPosition(0);
            mMListBoxDrawListener.onDraw(getList().get(0), 0);
            return;
        }
        // middlePos is 3. n is the list index shown in row 0: with ten items, position 5 gives n =
        // 2, and position 1 gives n = 8, so rows show 8, 9, 0, 1, 2, 3, 4 with item 1 in row 3.
        int middlePos = VIEW_COUNT_MAX / 2;
        int start = 0;
        // list index of the first row, so that pos is drawn in the middle row
        int n = 0;
        if(pos >= middlePos){
        	n = pos - middlePos;
        }else{
        	n = listCount - middlePos + pos;
        }
        for (int i = start; i < viewCount; ++i) {
        	// The second modulo keeps negative sums in range: with two items and position 0, n is
        	// -1, and row 0 gets ((-1 % 2) + 2) % 2 = 1.
        	int index = ((n + i) % listCount + listCount) % listCount; 
            try {
            	Logp.d(TAG, "[IDX_DEBUG] move : pos = "+pos+", i = "+i+ ", n ==> " + index+", position => "+i);
                mMListBoxDrawListener.onDraw(getList().get(index), i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }
            Logp.d(TAG, "move ==> setCurrPosition - n : " + index);
            setCurrPosition(pos);
        }
    }

    public void refresh() {
        move(getCurrPosition(), KEY.OK);
    }

    public void refreshList(ArrayList<TVChannel> list) {
        setList(list);
        refreshView(list);
    }

    /**
     * Rebuilds rows only when the capped count changes; otherwise existing rows are kept and their
     * content updates only on the next move or refresh.
     */
    public void refreshView(ArrayList<TVChannel> list) {
        int viewMaxCount = list.size();
        if (viewMaxCount > getViewMaxCount()) {
            viewMaxCount = getViewMaxCount();
        }
        if (viewMaxCount != getViewCount()) {
            isDiffViewCount = true;
            if (getListSize() > 0) {
                drawView();
            }
        }
    }

    /**
     * The id comes from whichever type the item is; move then centres it, and the listener
     * receives the item with the resulting current position.
     */
    public void selected(int pos, KEY event) {
		Object obj = null;
		obj = getItemByPosition(pos);
		if (obj instanceof ChannelEpg) {
			setSelectedId(((ChannelEpg) obj).getChannelId());
		} else if (obj instanceof TVChannel) {
			Logp.v(TAG, "selected => " + pos);
			setSelectedId(((TVChannel) obj).getIdNum());
		} else if (obj instanceof TVGenre) {
			setSelectedId(((TVGenre) obj).getGroupId());
		} else if (obj instanceof VODCategory) {
			setSelectedId(((VODCategory) obj).getIdNum());
		}
		move(pos, event);
		setSelectedPosition(getCurrPosition());
		mListBoxItemSelectedListener.onItemSelected(obj, getCurrPosition());
    }

    public void setItemSelectedListener(ListBoxSelectedListener listener) {
        mListBoxItemSelectedListener = listener;
    }

    public void setDrawListener(ListBoxDrawListener listener) {
        mMListBoxDrawListener = listener;
    }

	/**
	 * Animates only after a KEY.UP event; for UP or DOWN direction it chains two half-row slides
	 * on the view's absolute y, leaving and then returning to 0; other cases just redraw.
	 */
	public void startAnim(final View v) {
		if (mKeyEvent == KEY.UP) {
			AnimatorSet animCurrLeft = new AnimatorSet();
			AnimatorSet animPrevRight = new AnimatorSet();
			animCurrLeft.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The second half starts only when the first finishes, so the two slides never
					// overlap.
					animPrevRight.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			animPrevRight.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					// Redraws the view as it re-enters so that content drawn by the listener shows
					// during the return slide.
					v.invalidate();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			// For UP, the view leaves upward to -VIEW_HEIGHT/2 and comes back from +VIEW_HEIGHT/2;
			// DOWN mirrors this.
			if (mKeyCode == KEY.UP) {
				ObjectAnimator curr = ObjectAnimator.ofFloat(v, "y", 0, -VIEW_HEIGHT / 2)
						.setDuration(mAnimDuration);
				ObjectAnimator prev = ObjectAnimator.ofFloat(v, "y", VIEW_HEIGHT / 2, 0)
						.setDuration(mAnimDuration);
				animCurrLeft.play(curr);
				animPrevRight.play(prev);
				animCurrLeft.start();

			} else if (mKeyCode == KEY.DOWN) {
				ObjectAnimator curr = ObjectAnimator.ofFloat(v, "y", 0, VIEW_HEIGHT / 2).setDuration(mAnimDuration);
				ObjectAnimator prev = ObjectAnimator.ofFloat(v, "y", -VIEW_HEIGHT / 2, 0).setDuration(mAnimDuration);
				animCurrLeft.play(curr);
				animPrevRight.play(prev);
				animCurrLeft.start();
			} else {
				v.invalidate();
			}
		} else {
			v.invalidate();
		}
    }

    private static int getDensity(int height){
        return ServerManager.getDensity(height);
    }
}
