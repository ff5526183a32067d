/*
 * Maps numeric weather condition codes to a drawable icon, a short group label and a longer
 * description. The constructor fills one list with every code in ascending order. Each lookup
 * walks that list and returns the first entry whose code matches. Unknown codes give icon 0 and
 * empty strings rather than null, so callers must check for 0 before using the icon. Only codes
 * 800 and 801 have separate night icons.
 */
package com.android.siptv.stalker_iptv.util;

import com.android.siptv.stalker_iptv.R;

import java.util.ArrayList;

public class WeatherCondition {
    /**
     * Filled once by the constructor with 55 entries and not changed afterwards. Each code appears
     * once, so the first match in a lookup is the only match.
     */
    ArrayList<Weather> weatherArrayList = new ArrayList<>();

    public WeatherCondition(){
        insert(200, R.drawable.w_6_lightning, "Thunderstorm", "thunderstorm with light rain");
        insert(201, R.drawable.w_6_lightning, "Thunderstorm", "thunderstorm with rain");
        insert(202, R.drawable.w_6_lightning, "Thunderstorm", "thunderstorm with heavy rain");
        insert(210, R.drawable.w_6_lightning, "Thunderstorm", "light thunderstorm");
        insert(211, R.drawable.w_6_lightning, "Thunderstorm", "thunderstorm");
        insert(212, R.drawable.w_6_lightning, "Thunderstorm", "heavy thunderstorm");
        insert(221, R.drawable.w_6_lightning, "Thunderstorm", "ragged thunderstorm");
        insert(230, R.drawable.w_6_lightning, "Thunderstorm", "thunderstorm with light drizzle");
        insert(231, R.drawable.w_6_lightning, "Thunderstorm", "thunderstorm with drizzle");
        insert(232, R.drawable.w_6_lightning, "Thunderstorm", "thunderstorm with heavy drizzle");

        insert(300, R.drawable.w_4_short_rain, "Drizzle", "light intensity drizzle");
        insert(301, R.drawable.w_4_short_rain, "Drizzle", "drizzle");
        insert(302, R.drawable.w_4_short_rain, "Drizzle", "heavy intensity drizzle");
        insert(310, R.drawable.w_4_short_rain, "Drizzle", "light intensity drizzle rain");
        insert(311, R.drawable.w_4_short_rain, "Drizzle", "drizzle rain");
        insert(312, R.drawable.w_4_short_rain, "Drizzle", "heavy intensity drizzle rain");
        insert(313, R.drawable.w_4_short_rain, "Drizzle", "shower rain and drizzle");
        insert(314, R.drawable.w_4_short_rain, "Drizzle", "heavy shower rain and drizzle");
        insert(321, R.drawable.w_4_short_rain, "Drizzle", "shower drizzle");

        insert(500, R.drawable.w_5_rain, "Rain", "light rain");
        insert(501, R.drawable.w_5_rain, "Rain", "moderate rain");
        insert(502, R.drawable.w_5_rain, "Rain", "heavy intensity rain");
        insert(503, R.drawable.w_5_rain, "Rain", "very heavy rain");
        insert(504, R.drawable.w_5_rain, "Rain", "extreme rain");
        // In the rain group this code takes the rain-and-snow icon, and the shower codes after it
        // take the short-rain icon that drizzle uses.
        insert(511, R.drawable.w_8_rain_snow, "Rain", "freezing rain");
        insert(520, R.drawable.w_4_short_rain, "Rain", "light intensity shower rain");
        insert(521, R.drawable.w_4_short_rain, "Rain", "shower rain");
        insert(522, R.drawable.w_4_short_rain, "Rain", "heavy intensity shower rain");
        insert(531, R.drawable.w_4_short_rain, "Rain", "ragged shower rain");

        insert(600, R.drawable.w_9_snow, "Snow", "light snow");
        insert(601, R.drawable.w_9_snow, "Snow", "Snow");
        insert(602, R.drawable.w_9_snow, "Snow", "Heavy snow");
        insert(611, R.drawable.w_9_snow, "Snow", "Sleet");
        insert(612, R.drawable.w_9_snow, "Snow", "Light shower sleet");
        insert(613, R.drawable.w_9_snow, "Snow", "Shower sleet");
        insert(615, R.drawable.w_9_snow, "Snow", "Light rain and snow");
        insert(616, R.drawable.w_9_snow, "Snow", "Rain and snow");
        insert(620, R.drawable.w_9_snow, "Snow", "Light shower snow");
        insert(621, R.drawable.w_9_snow, "Snow", "Shower snow");
        insert(622, R.drawable.w_9_snow, "Snow", "Heavy shower snow");

        // Every code in this group shares the fog icon but keeps its own label, so the status text
        // differs while the icon does not.
        insert(701, R.drawable.w_12_fog, "Mist", "mist");
        insert(711, R.drawable.w_12_fog, "Smoke", "Smoke");
        insert(721, R.drawable.w_12_fog, "Haze", "Haze");
        insert(731, R.drawable.w_12_fog, "Dust", "sand/ dust whirls");
        insert(741, R.drawable.w_12_fog, "Fog", "fog");
        insert(751, R.drawable.w_12_fog, "Sand", "sand");
        insert(761, R.drawable.w_12_fog, "Dust", "dust");
        insert(762, R.drawable.w_12_fog, "Ash", "volcanic ash");
        insert(771, R.drawable.w_12_fog, "Squalls", "squalls");
        insert(781, R.drawable.w_12_fog, "Tornado", "tornado");

        insert(800, R.drawable.w_0_sun, "Clear", "clear sky");
        insert(801, R.drawable.w_1_sun_cl, "Clouds", "few clouds: 11-25%");
        insert(802, R.drawable.w_2_cloudy, "Clouds", "scattered clouds: 25-50%");
        // Codes 803 and 804 share one icon; only the description tells them apart.
        insert(803, R.drawable.w_3_pasmurno, "Clouds", "broken clouds: 51-84%");
        insert(804, R.drawable.w_3_pasmurno, "Clouds", "overcast clouds: 85-100%");
    }

    /**
     * Appends without checking for an existing code, so a repeated code would be hidden behind the
     * earlier entry in every lookup.
     */
    private void insert(int code, int iconId, String main, String desc){
        Weather weather = new Weather(code, iconId, main, desc);
        weatherArrayList.add(weather);
    }

    /**
     * Finds the entry for the code, then swaps in a moon icon at night for 800 and 801 only. For
     * example, 801 with isDay false returns w_1_moon_cl and with isDay true returns w_1_sun_cl;
     * 500 returns w_5_rain either way.
     */
    public int getWeatherIconId(int code, boolean isDay) {
        for (int i = 0; i < weatherArrayList.size(); i++) {
            Weather weather = weatherArrayList.get(i);
            if (weather.code == code) {
                // The night checks run only after a match, so an unknown code still falls through
                // to the 0 below even when isDay is false.
                if (code == 800) {
                    if (!isDay) return R.drawable.w_0_moon;
                }else if (code == 801) {
                    if (!isDay) return R.drawable.w_1_moon_cl;
                }
                return weather.iconId;
            }
        }
        // 0 is not a valid resource id, so callers can test for it to detect an unknown code.
        return 0;
    }

    /**
     * Returns the group label, for example "Clouds" for 802, or an empty string when the code is
     * not in the table.
     */
    public String getWeatherStatus(int code) {
        for (int i = 0; i < weatherArrayList.size(); i++) {
            Weather weather = weatherArrayList.get(i);
            if (weather.code == code) {
                return weather.main;
            }
        }
        return "";
    }

    /**
     * Same linear search as getWeatherStatus but returns the longer text, e.g. "scattered clouds:
     * 25-50%" for 802.
     */
    public String getWeatherDesc(int code) {
        for (int i = 0; i < weatherArrayList.size(); i++) {
            Weather weather = weatherArrayList.get(i);
            if (weather.code == code) {
                return weather.desc;
            }
        }
        return "";
    }

    /**
     * Fields are private and set only in the constructor, with no setters, so an entry does not
     * change after insert creates it.
     */
    private class Weather{
        private int code;
        private int iconId;
        private String main;
        private String desc;

        private Weather(int code, int iconId, String main, String desc){
            this.code = code;
            this.iconId = iconId;
            this.main = main;
            this.desc = desc;
        }
    }
}
