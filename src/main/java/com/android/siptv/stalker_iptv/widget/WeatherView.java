/*
 * Builds a weather panel and fills it from a JSON weather response fetched in the background for
 * the user's city. createView must run first, because it sets the context, caches the child views
 * and creates the icon mapper that the other methods use. updateWeatherInfo sets the city label
 * and requests data from SettingNetAsync. Its listener passes each non-null response to
 * getWeatherInfo, which writes place, wind, humidity, temperature, description and icon into the
 * cached views. The panel stays invisible until a positive icon resource is found.
 */
package com.android.siptv.stalker_iptv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.net.SettingNetAsync;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.WeatherCondition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherView {
    private final static String TAG = "WeatherView";

    private View mView;
    private Context mContext;
    private WeatherCondition mWeatherInfo;
    private ImageView mIcon;
    private TextView mTvTemperature, mTvStatus, mTvWind, mHumidity, mCity;
    /**
     * Offset subtracted from the Kelvin reading to get Celsius, e.g. 293.15 minus 273.15 is shown
     * as "20.0".
     */
    private final double absoulute=273.15;

    /**
     * The layout is inflated without a parent, so no container layout params apply. It starts
     * invisible so an empty panel is not shown before data arrives.
     */
    public View createView(Context context){
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_weather, null);
        view.setVisibility(View.INVISIBLE);
        mIcon = (ImageView) view.findViewById(R.id.icon);
        mTvTemperature = (TextView) view.findViewById(R.id.temperature);
        mTvStatus = (TextView) view.findViewById(R.id.status);
        mTvWind = (TextView) view.findViewById(R.id.wind);
        mHumidity = (TextView) view.findViewById(R.id.humidity);
        mCity = (TextView) view.findViewById(R.id.city);
        mView = view;
        mWeatherInfo = new WeatherCondition();
        return view;
    }

    /**
     * An empty or missing city preference falls back to Berlin. The label shows this raw value
     * until a response replaces it with name and country.
     */
    public void updateWeatherInfo(){
        String city = Prefer.getYourCity(mContext);
        if (city == null || city.length() == 0)
            city = "Berlin";
        mCity.setText(city);

        SettingNetAsync.getInstance().getWeatherInfo(mContext, city, onWeatherListener);
    }

    /**
     * A null response is ignored, so the labels keep their previous values.
     */
    SettingNetAsync.OnWeatherListener onWeatherListener = new SettingNetAsync.OnWeatherListener() {

        @Override
        public void response(String contents) {
            if (contents != null) {
                getWeatherInfo(contents);
            }
        }
    };

    /**
     * A JSONException from any required key aborts the rest of the parsing, but labels already set
     * in this call keep their new values. For example, "main" without "temp" leaves wind and
     * humidity updated and the temperature unchanged.
     */
    private void getWeatherInfo(String contents){
        String tmp_name = null;
        String tmp_city = null;

        JSONObject agetWeatherObject = null;
        try {
            agetWeatherObject = new JSONObject(contents);
            // a response without coordinates is rejected
            agetWeatherObject.getJSONObject("coord");

            if (agetWeatherObject.has("name")) {
                tmp_name = agetWeatherObject.getString("name");
                Logp.d(TAG, "getWeatherInfo => name : " + tmp_name);
            }

            if (agetWeatherObject.has("sys")) {
                tmp_city = agetWeatherObject.getJSONObject("sys").getString("country");
            }

            // The label is replaced only when both name and country were found; otherwise it keeps
            // the requested city.
            if (tmp_name != null && tmp_city != null){
                mCity.setText(tmp_name + ",  " + tmp_city);
                Logp.d(TAG, "getWeatherInfo => City : " + tmp_name + ",  " + tmp_city);
            }

            if (agetWeatherObject.has("wind")) {
                double windSpeed = agetWeatherObject.getJSONObject("wind").getDouble("speed");
                // String.format uses the default locale, so the separator may be a comma; e.g.
                // 3.46 becomes "3.5 m/s".
                mTvWind.setText(String.format("%.1f", windSpeed) + " m/s");
                Logp.d(TAG, "getWeatherInfo => Wind : " + String.format("%.1f", windSpeed) + " m/s");
            }

            if (agetWeatherObject.has("main")) {
                JSONObject mainObject = agetWeatherObject.getJSONObject("main");
                String humidity = mainObject.getString("humidity");
                // The pressure value is discarded, but a missing key still throws here, before
                // humidity or temperature are shown.
                mainObject.getString("pressure");
                mHumidity.setText(humidity + " %");
                // the temperature arrives in Kelvin
                Double tempreture = mainObject.getDouble("temp") - absoulute;

                mTvTemperature.setText(String.format("%.1f", tempreture));
                Logp.d(TAG, "getWeatherInfo => Humidity : " + humidity + " %");
                Logp.d(TAG, "getWeatherInfo => Temperature : " + String.format("%.1f", tempreture));

            }


            if (agetWeatherObject.has("weather")) {
                JSONArray weatherArray = agetWeatherObject.getJSONArray("weather");
                Logp.d(TAG, "getWeatherInfo => weather : " + weatherArray.length());
                // Only the first element that has an "id" is used, and the break below ends the
                // loop after it even when no icon matches.
                for (int i = 0; i < weatherArray.length(); i++) {
                    JSONObject weatherObject = weatherArray.getJSONObject(i);
                    if (weatherObject.has("id")) {
                        int id = weatherObject.getInt("id");
                        weatherObject.getString("main");
                        String description = weatherObject.getString("description");
                        int imageResToSet = 0;
                        Logp.d(TAG, "getWeatherInfo => id : " + id);
                        Logp.d(TAG, "getWeatherInfo => Description : " + description);

                        mTvStatus.setText(description);
                        // day icons between 7 and 17 o'clock, night icons otherwise
                        if (Dates.getCurrentHour() > 6 && Dates.getCurrentHour() < 18) {
                            imageResToSet = mWeatherInfo.getWeatherIconId(id, true);
                        } else {
                            imageResToSet = mWeatherInfo.getWeatherIconId(id, false);
                        }

                        // A result of zero or less means no icon is set, so visibility is left
                        // unchanged, which is invisible on the first response.
                        if (imageResToSet > 0) {
                            Logp.d(TAG, "getWeatherInfo => set Image : " + imageResToSet);

                            if (mIcon != null) {
                                mIcon.setImageResource(imageResToSet);
                            }
                            mView.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // Parsing errors are only printed, and the panel keeps whatever was already set.
            e.printStackTrace();
        }
    }
}
