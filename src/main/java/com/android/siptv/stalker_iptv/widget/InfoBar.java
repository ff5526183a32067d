/*
 * Builds a bottom information bar as a RelativeLayout with two horizontal rows: a full-width info
 * row for caller-supplied views, and a guide row of bold white text labels, each with a left icon.
 * Callers identify each guide label by an integer id. The view id is that id plus a fixed offset,
 * so removal and opacity changes rebuild the same view id to find the label, while idArray keeps
 * the caller ids that were added. Both rows are created in every constructor with default params.
 * The setInfoBar and setInfoBarGuide methods replace those params to size and place the rows, with
 * dp values converted to pixels.
 */
package com.android.siptv.stalker_iptv.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class InfoBar extends RelativeLayout {

    /**
     * Added to every caller id to form a label's view id, for example id 3 becomes view id 4099;
     * adding, removing and fading labels all apply this same offset, so they stay in step.
     */
    private final int INFO_BOTTOM_View_ID = 4096;
    Context mContext;

    LinearLayout guideLayout = null;
    /**
     * Caller ids in the order added; addInfoBarGuide does no duplicate check, so an id added twice
     * appears twice.
     */
    ArrayList<Integer> idArray = new ArrayList<Integer>();
    LinearLayout infoLayout = null;

    public InfoBar(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public InfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public InfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public InfoBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * The info row fills the width and is pinned to the bottom. The guide row gets no alignment
     * rules here, so it sits at the top-left until setInfoBarGuide gives it new params.
     */
    private void init() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        infoLayout = new LinearLayout(mContext);
        infoLayout.setLayoutParams(params);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(infoLayout);

        LayoutParams params2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        guideLayout = new LinearLayout(mContext);
        guideLayout.setLayoutParams(params2);
        guideLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(guideLayout);
    }

    /**
     * The defaults are raw pixels, not dp, because the five-argument overload passes them straight
     * to setCompoundDrawablePadding and setMargins without conversion.
     */
    public void addInfoBarGuide(int res, String text, int id) {    //default padding=4, default margin_left=15
        addInfoBarGuide(res, text, 4, 15, id);
    }

    public void addInfoBarGuide(int res, String text, int pad, int margin_left, int id) {
        TextView text1 = new TextView(mContext);
        // The icon is drawn left of the text at its intrinsic size; a res of 0 leaves that side
        // without a drawable.
        text1.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        text1.setCompoundDrawablePadding(pad);
        text1.setTypeface(Typeface.DEFAULT_BOLD);
        // -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
        text1.setTextColor(-1);
        text1.setId(id + INFO_BOTTOM_View_ID);
        text1.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(margin_left, 0, 0, 0);
        text1.setLayoutParams(params);
        text1.setGravity(Gravity.CENTER_VERTICAL);
        guideLayout.addView(text1);
        idArray.add(id);
    }

    public void addInfoItem(View view, int dp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int)convertDpToPixel(dp),
                LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(params);
        infoLayout.addView(view);
    }

    /**
     * Compares by reference against direct children of the info row only, so a view that was never
     * added through addInfoItem is left unchanged.
     */
    public void changeInfoItemSize(View view, int dp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int)convertDpToPixel(dp),
                LayoutParams.MATCH_PARENT
        );
        if(infoLayout.getChildCount() > 0) {
            for (int i = 0; i < infoLayout.getChildCount(); i++) {
                if(infoLayout.getChildAt(i) == view) {
                    infoLayout.getChildAt(i).setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Scales by densityDpi/160, for example 20dp at 320dpi gives 40px. Callers cast to int, which
     * truncates: 15dp at 240dpi is 22.5 and becomes 22.
     */
    private float convertDpToPixel(float dp) {
        int density = mContext.getResources().getDisplayMetrics().densityDpi;
        float px = dp * (density / 160f);
        return px;
    }

    public LinearLayout getGuideLayout() { return guideLayout; }
    public ArrayList<Integer> getIdArray() { return idArray; }
    /**
     * Clears the views and the id list together so the list keeps matching the labels actually
     * shown.
     */
    public void removeAllInfoBarGuide() {
        guideLayout.removeAllViews();
        idArray.clear();
    }
    /**
     * Removes only the first list entry equal to id. get(i) is an Integer, and comparing it with
     * the int id unboxes it, so values are compared rather than references.
     */
    public void removeInfoBarBottomView(int id) {
        TextView text1 = (TextView)guideLayout.findViewById(id + INFO_BOTTOM_View_ID);
        guideLayout.removeView(text1);
        for(int i = 0; i < idArray.size(); i++) {
            if(idArray.get(i) == id) {
                idArray.remove(i);
                break;
            }
        }
    }

    /**
     * A res of 0 keeps the current background. The new params replace the ones from init, giving
     * the row a fixed height in dp and raising it by bottom dp while it stays pinned to the
     * bottom.
     */
    public void setInfoBar(int res, int height, int bottom) {
        if(res != 0) {
            infoLayout.setBackgroundResource(res);
        }
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int)convertDpToPixel(height)
        );
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.setMargins(0, 0, 0, (int)convertDpToPixel(bottom));
        infoLayout.setLayoutParams(params);
    }

    /**
     * Pins the guide row to the bottom-right corner, raises it by bottom dp, and keeps its labels
     * pad dp away from the right edge.
     */
    public void setInfoBarGuide(int pad, int bottom) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.setMargins(0, 0, 0, (int)convertDpToPixel(bottom));
        guideLayout.setLayoutParams(params);
        guideLayout.setPadding(0, 0, (int)convertDpToPixel(pad), 0);
    }

    /**
     * A size of 0 is not converted and so becomes 0px, while negative values such as MATCH_PARENT
     * (-1) or WRAP_CONTENT (-2) pass through unchanged.
     */
    public void setInfoBarGuide(int width, int height, int pad, int bottom) {
        // positive sizes are in dp, others are layout constants
        if(width > 0 ) {
            width = (int)convertDpToPixel(width);
        }
        if(height > 0) {
            height = (int)convertDpToPixel(height);
        }
        LayoutParams params = new LayoutParams(
                width,
                height
        );
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.setMargins(0, 0, 0, (int)convertDpToPixel(bottom));
        guideLayout.setLayoutParams(params);
        guideLayout.setPadding(0, 0, (int)convertDpToPixel(pad), 0);
        // Right gravity keeps the labels against the right edge when the row is wider than its
        // contents.
        guideLayout.setGravity(Gravity.RIGHT);
    }

    /**
     * Ids with no matching label are skipped, so the array may include ids that were removed or
     * never added.
     */
    public void setInfoBarOpacity(int[] ids, float alpha) {
        for (int i = 0; i < ids.length; i++) {
            TextView text = (TextView) guideLayout.findViewById(ids[i] + INFO_BOTTOM_View_ID);
            if(text != null) {
                text.setAlpha(alpha);
            }
        }
    }

}
