/*
 * Fills a Leanback details card for one TMDB person: the name as title, a "Born" line with a
 * spelled-out birth date, the place of birth, and the biography. The bound item must be a
 * TmdbPersonDetailResult. Views are looked up through mResourceCache. The birth and place lines
 * are set only when their source strings are non-empty.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.tmdb.TmdbPersonDetailResult;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ResourceCache;

import javax.inject.Inject;

public class ActorDescriptorPresenter extends Presenter {
    private static final String TAG = "ActorDescriptorPresenter";
    private Context mContext;

    /**
     * One cache shared by every view holder this presenter binds.
     */
    private ResourceCache mResourceCache = new ResourceCache();

    @Inject
    public ActorDescriptorPresenter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Inflates without a parent, so layout params from the XML root are not applied against
        // the row container.
        View v = LayoutInflater.from(mContext).inflate(R.layout.actor_view_content, null);
        Logp.e(TAG, " actor_view_content ");
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        TextView title = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.primary_text);
        TextView job = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.secondary_text_first);
        TextView name = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.secondary_text_second);
        TextView place_of_birth = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.secondary_text_third);
        TextView descript = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.extra_text);
        // The cast fails with ClassCastException if the adapter supplies any other item type.
        TmdbPersonDetailResult person = (TmdbPersonDetailResult) o;
        title.setText(person.getName());
        String birthday = person.getBirthday();
        if (birthday != null && !birthday.isEmpty()) {
            // The substring positions assume a "YYYY-MM-DD" date. For example, "1974-11-09" gives
            // year "1974", month "11" and day "09".
            String year = birthday.substring(0, 4);
            String sMonth = birthday.substring(5, 7);
            String day = birthday.substring(8, 10);
            Integer iMonth = 1;

            Logp.e(TAG, "Month => "+ sMonth + ", iMonth => "+ iMonth );

            try {
                // If the month text is not a number, iMonth keeps its default of 1, which gives
                // January.
                iMonth = Integer.parseInt(sMonth);
            } catch(NumberFormatException e ) {
                e.printStackTrace();
            }

            job.setText("Born");
            // getTextByMonth takes a zero-based index, so month 11 is passed as 10.
            name.setText(mContext.getString(R.string.birthday, Dates.getTextByMonth(iMonth-1),day, year ));
        }
        String place = person.getPlaceOfBirth();
        if (place != null && !place.isEmpty()) {
            place_of_birth.setText(place);
        }
        descript.setText(person.getBiography());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
