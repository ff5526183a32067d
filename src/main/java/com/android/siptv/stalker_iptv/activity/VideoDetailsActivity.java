/*
 * Shows the detail screen for one VOD item passed in the launching intent, and resolves a play URL
 * or a season list for it from the portal. initValues first derives a search name and a language
 * code from the title and category, and both are handed to VideoDetailsFragment as arguments. For
 * type 2 items, onCreate posts a season step to mVODHandler. Its callback stores the seasons in
 * the static SeriesManager, and only then is the fragment created by putSeriesInfo. Playback is a
 * chain of handler steps: getMoviePlayUrl posts the first one, each network listener posts the
 * next or starts the player, and every step reads and updates the shared mVodInfo.
 */
package com.android.siptv.stalker_iptv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.PlayerSetting;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.leanback.view.VideoDetailsFragment;
import com.android.siptv.stalker_iptv.net.SeriesService;
import com.android.siptv.stalker_iptv.net.VodNetAsync;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.LanguageDetector;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.SeriesManager;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
 * VideoDetailsActivity shows the details of a movie or series and resolves its play URL.
 */
public class VideoDetailsActivity extends FragmentActivity {
    private static final String TAG = VideoDetailsActivity.class.getSimpleName();
    private Context mContext;

    /**
     * Keys used both for the launching intent extras and for the fragment arguments, so the
     * fragment reads its values under the same names.
     */
    private static final String VOD_INFO = "VODInfo";
    private static final String VOD_TYPE = "VODType";
    private static final String MENU_TYPE = "MenuType";
    private static final String CATEGORY_ID = "CategoryID";
    private static final String CATEGORY_NAME = "CategoryName";
    private static final String TMDB_NAME = "TmdbName";
    private static final String TMDB_LANGUAGE = "TmdbLanguage";

    /**
     * Step codes for mVODHandler. 21 to 24 resolve a movie play URL and 25 to 27 load a season
     * list; handleMessage only needs them to be distinct.
     */
    private static final int VODLIST_STEP_CMD_GET_TMP_LINK = 21;
    private static final int VODLIST_STEP_GET_CMD_ALL = 22;
    private static final int VODLIST_STEP_CMD_GET_TMP_LINK_USE_EXT_INFO = 23;
    private static final int VODLIST_STEP_GET_CMD_ALL_USE_EXT_INFO = 24;

    private static final int TVSERIESLIST_STEP_GET_SEASONLIST = 25;
    private static final int TVSERIESLIST_STEP_CREATE_SEASONLIST = 26;
    private static final int TVSERIESLIST_STEP_GET_SEASON_ID = 27;

    private VODHandler mVODHandler;

    /**
     * Type 1 gets its fragment straight away in onCreate, while type 2 waits for a season step to
     * finish. A missing extra defaults to 1.
     */
    private int mVodType;
    private int mMenuType;
    private String mCategoryID;
    private String mCategoryName;
    /**
     * Both are filled by initValues through getSearchKeyWord before any fragment is built, and
     * mTmdbLanguage falls back to the server default when no code is found.
     */
    private String mTmdbName;
    private String mTmdbLanguage;
    private VODInfo mVodInfo;
    private ProgressBarEx mProgressBarEx;

    /**
     * Reloaded at the start of every handler step, so a per-title player choice saved after the
     * screen opened is still used for the next playback.
     */
    private int mCurPlayerType = -1;
    private boolean mInitFavorite;

    private ArrayList<String> mLanguageList = new ArrayList<>();
    /**
     * Title tokens: a leading match is stripped from the title, and a match in the text after a
     * parsed bracket makes parsePattern drop that text.
     */
    private ArrayList<String> mExceptionList = new ArrayList<>();
    /**
     * Years that getSearchKeyWord cuts off the end of the search name, checked in list order.
     */
    private ArrayList<String> mYearList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        this.setContentView(R.layout.activity_detail_example);

        mVodType = getIntent().getIntExtra(VOD_TYPE, 1);
        mMenuType = getIntent().getIntExtra(MENU_TYPE, 1);
        mCategoryID = getIntent().getStringExtra(CATEGORY_ID);
        mCategoryName = getIntent().getStringExtra(CATEGORY_NAME);
        mVodInfo = (VODInfo) getIntent().getSerializableExtra(VOD_INFO);

        // Every later step dereferences mVodInfo, so a missing extra fails here instead of in a
        // network callback.
        if (mVodInfo == null) {
            throw new IllegalArgumentException("VODInfo shouldn't be null !!!");
        }

        // Must run before the fragment arguments are built, because it computes mTmdbName and
        // mTmdbLanguage and creates mVODHandler, which the series branch below posts to.
        initValues();

        // On recreation the fragment manager restores the earlier fragment itself, so a new one is
        // only made on first creation.
        if (mVodType == 1 && savedInstanceState == null) {
            VideoDetailsFragment detailsFragment = new VideoDetailsFragment();

            Bundle args = new Bundle();

            args.putInt(VOD_TYPE, mVodType);
            args.putString(CATEGORY_ID, mCategoryID);
            args.putString(CATEGORY_NAME, mCategoryName);
            args.putString(TMDB_NAME, mTmdbName);
            args.putString(TMDB_LANGUAGE, mTmdbLanguage);
            args.putSerializable(VOD_INFO, mVodInfo);

            detailsFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.details_fragment, detailsFragment)
                    .commit();
        }

        // Picks how the season list is obtained. Flagged series on a compat or higher server query
        // the portal by id. An item that already carries series entries becomes its own single
        // season without any network call. All other items download the list.
        if (mVodType == 2) {
            if (mVodInfo.getIsSeries() > 0 && (ServerManager.isCompatVersion() || ServerManager.isHigherVersion(mContext))) {
                Logp.e(TAG, "==================  1  ===========================");
                Logp.e(TAG, "==================  1  ===========================");
                Logp.e(TAG, "==================  1  ===========================");
                // The step is queued on the main looper, so it runs after onCreate has returned
                // and the receiver below is registered.
                mVODHandler.sendMessage(Message.obtain(mVODHandler, TVSERIESLIST_STEP_GET_SEASON_ID));
            } else if (mVodInfo.getSeries().size() > 0) {
                Logp.e(TAG, "==================  2  ===========================");
                Logp.e(TAG, "==================  2  ===========================");
                Logp.e(TAG, "==================  2  ===========================");
                mVODHandler.sendMessage(Message.obtain(mVODHandler, TVSERIESLIST_STEP_CREATE_SEASONLIST));
            } else {
                Logp.e(TAG, "==================  3  ===========================");
                Logp.e(TAG, "==================  3  ===========================");
                Logp.e(TAG, "==================  3  ===========================");
                mVODHandler.sendMessage(Message.obtain(mVODHandler, TVSERIESLIST_STEP_GET_SEASONLIST));
            }
        }

        // Close this screen when system dialogs are dismissed (home / recent apps key)
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered with no permission and no scheduler, so onReceive runs on the main thread;
        // onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, filter, null, null);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The screen closes for any non-null reason; homekey and recentapps only change what
            // is logged.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }
                    finish();
                }
            }
        }
    };

    /**
     * Shows a long custom toast centered on screen with the movie-info warning text, and does
     * nothing once the activity is finishing.
     */
    public void showErrorActivity() {
        if (isFinishing()) {
            return;
        }

        View layout = getLayoutInflater().inflate(R.layout.toast_border, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView tv = layout.findViewById(R.id.text);
        tv.setText(R.string.warn_receive_movie_info);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Builds the fragment with the same arguments as onCreate. Each caller stores the season list
     * in SeriesManager first, and replacing the details_fragment container means a repeated call
     * swaps the old fragment out.
     */
    private void putSeriesInfo() {
        VideoDetailsFragment detailsFragment = new VideoDetailsFragment();

        Bundle args = new Bundle();

        args.putInt(VOD_TYPE, mVodType);
        args.putString(CATEGORY_ID, mCategoryID);
        args.putString(CATEGORY_NAME, mCategoryName);
        args.putString(TMDB_NAME, mTmdbName);
        args.putString(TMDB_LANGUAGE, mTmdbLanguage);
        args.putSerializable(VOD_INFO, mVodInfo);

        detailsFragment.setArguments(args);

        printSeriesInfo();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.details_fragment, detailsFragment)
                .commit();
    }

    private void printSeriesInfo() {
        Logp.w(TAG, "Vod Info Name : " + mVodInfo.getName() + ", id : " + mVodInfo.getId());
        SeriesManager.printSeasonInfo();
    }

    /**
     * Cleared on every resume and set in onDestroy; handleMessage uses it to drop steps still
     * queued after the activity is destroyed.
     */
    private boolean isDestroyed;

    @Override
    protected void onResume() {
        super.onResume();
        isDestroyed = false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        isDestroyed = true;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen and reports the key as handled; other keys go to the
        // default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void initValues() {
        mVODHandler = new VODHandler(this);

        // SeriesManager is static, so season data left by a previously opened title is cleared
        // before this screen's season steps fill it again.
        SeriesManager.setTmdbSeasonNum(0);
        SeriesManager.clearTmdbSeasonInfo();
        SeriesManager.clearSeasonInfoList();

        mLanguageList.add("|TR|");
        mLanguageList.add("|AR|");
        mLanguageList.add("|MA|");
        mLanguageList.add("|FR|");
        mLanguageList.add("SP|");
        mLanguageList.add("IT|");
        mLanguageList.add("FR|");
        mLanguageList.add("SD|");
        mLanguageList.add("AR|");

        // Order matters because the prefix loop in getSearchKeyWord stops at the first match:
        // "4K-DBV|Name" becomes "Name", but with "4K" checked first it would become "-DBV|Name".
        mExceptionList.add("4K-DBV");
        mExceptionList.add("4K");
        mExceptionList.add("TV");
        mExceptionList.add("DO");
        mExceptionList.add("3D");
        mExceptionList.add("VO");
        mExceptionList.add("VFSTFR");

        mYearList.add("2023");
        mYearList.add("2022");
        mYearList.add("2021");
        mYearList.add("2020");
        mYearList.add("2019");
        mYearList.add("2018");

        printSeriesInfo();

        mInitFavorite = mVodInfo.getFav();
        mCurPlayerType = readPlayerSetting();

        // getSearchKeyWord resets mTmdbLanguage to "" before setting it, so the empty check below
        // never sees null. The trim also removes the trailing space left by the symbol and year
        // cuts.
        mTmdbName = getSearchKeyWord().trim();
        Logp.e(TAG, "Search it as Real Name: " + mTmdbName);

        if (mTmdbLanguage.isEmpty()) {
            mTmdbLanguage = ServerManager.getDefaultTmdbLanguage(mContext);
        }
        Logp.e(TAG, "mTmdbLanguage: " + mTmdbLanguage);
    }

    /**
     * Picks the first step of the play chain. Ext-info servers run getVodInfo, then
     * mVodExtInfoListener, then a temp-link request with ext info, then mTmpUrlListener. Compat
     * servers run getVodInfo, then mVodInfoListener, which either plays an m3u8 command directly
     * or falls back to a temp link. All other servers request a temp link at once.
     */
    public void getMoviePlayUrl() {
        if (ServerManager.isHigherVersion(mContext) || ServerManager.isCompatPortal(this, ServerManager.mPortalList_2)) {
            mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_GET_CMD_ALL_USE_EXT_INFO));
        } else if (ServerManager.isCompatVersion() || ServerManager.isCompatPortal(this, ServerManager.mPortalList_1)) {
            mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_GET_CMD_ALL));
        } else {
            mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_CMD_GET_TMP_LINK));
        }
    }


    public void startVodChooseEpisode() {
        // Uses the same condition as the first series branch in onCreate, and passes its outcome
        // on as the flag.
        if (mVodInfo.getIsSeries() > 0 && (ServerManager.isCompatVersion() || ServerManager.isHigherVersion(mContext))) {
            Logp.e(TAG, "===> [onChooseEpisod] 1");
            ServerManager.startTmdbVodChooseEpisode(true, mMenuType, mCategoryID, mVodInfo, this);
        } else {
            Logp.e(TAG, "===> [onChooseEpisod] 2");
            ServerManager.startTmdbVodChooseEpisode(false, mMenuType, mCategoryID, mVodInfo, this);
        }
    }

    /**
     * A row stored in DbManager under the title name wins. Otherwise the global preference is
     * read, with mVodType == 2 selecting the series setting. The -1 initial value is always
     * overwritten.
     */
    private int readPlayerSetting() {
        int player = -1;
        PlayerSetting playerSetting = DbManager.searchPlayerSettingData(mVodInfo.getName());
        Logp.e(TAG, "Player DB Key ========> " + mVodInfo.getName());
        if (playerSetting != null) {
            player = playerSetting.getPlayerType();
            Logp.e(TAG, "Player type from DB ========> " + player);
        } else {
            player = Prefer.getVodPlayerSettingType(this, mVodType == 2);
            Logp.e(TAG, "Player type from Global setting ========> " + player);
        }
        return player;
    }

    /**
     * Returns true for an empty string because the loop never runs; "2018" gives true and "20a"
     * gives false.
     */
    private static boolean isAllDigit(CharSequence cs) {
        boolean alldigit = true;
        char[] val = cs.toString().toCharArray();
        for (char c : val) {
            if (!Character.isDigit(c)) {
                alldigit = false;
                break;
            }
        }
        return alldigit;
    }

    /**
     * Collects the first run of letters, skipping symbols before it, and returns "" if a digit
     * appears before that run ends. Only a two-letter run is accepted. "FR" and " fr " give
     * "fr-FR", "SA-EN-FR" gives "sa-SA", "DOWN-SD" gives "" (four letters), and "FHD2160S-FR/2HD"
     * gives "" because of the digit after "FHD".
     */
    private String getLangCode(CharSequence cs) {
        char[] val = cs.toString().toCharArray();
        StringBuilder sbTemp = new StringBuilder();
        for (char c : val) {
            if (Character.isDigit(c)) {
                Logp.d(TAG, "Not found LANG CODE ==========> : " + sbTemp);
                return "";
            } else {
                if (Character.isAlphabetic(c)) {
                    sbTemp.append(c);
                } else {
                    if (!sbTemp.toString().isEmpty()) {
                        break;
                    }
                }
            }
        }
        if (sbTemp.toString().length() != 2) {
            Logp.d(TAG, "Invalid LANG CODE ==========> : " + sbTemp);
            return "";
        }
        sbTemp = new StringBuilder(sbTemp.toString().toLowerCase() + "-" + sbTemp.toString().toUpperCase());

        Logp.d(TAG, "LANG CODE ==========> : " + sbTemp);
        return sbTemp.toString();
    }

    /**
     * Looks for post only after the first character of the first pre, so "|TR| x" with "|","|" is
     * true and a single "|" is false. A null name throws a NullPointerException, which is caught
     * and gives false.
     */
    private boolean havePattern(String vodName, String pre, String post) {
        boolean found = false;

        try {
            if (vodName.contains(pre)) {
                int preIdx = vodName.indexOf(pre) + 1;
                String checkStr = vodName.substring(preIdx);
                if (checkStr.contains(post)) {
                    found = true;
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return found;
    }

    /**
     * Splits at the first prefix and at the first postfix after it, with both assumed to be one
     * character. A two-letter language code between them overwrites mTmdbLanguage. For "Mei & Die
     * (2018) [FHD2160S-FR/2HD]" with "[","]", the text before is "Mei & Die (2018) ", the code
     * check fails and the text after is "", so the text before is returned.
     */
    private String parsePattern(String vodName, String prefix, String postfix) {
        String prefix_ = "";
        String postfix_ = "";

        try {
            int startIdx = vodName.indexOf(prefix);
            prefix_ = vodName.substring(0, startIdx);

            startIdx = startIdx + 1;
            String restStr = vodName.substring(startIdx);
            int endIdx = restStr.indexOf(postfix);
            String content = restStr.substring(0, endIdx);
            postfix_ = restStr.substring(endIdx + 1);

            Logp.d(TAG, "prefix ==========> " + prefix_);
            Logp.d(TAG, "postfix ==========> " + postfix_);

            if (!getLangCode(content).isEmpty()) {
                mTmdbLanguage = getLangCode(content);
                Logp.d(TAG, "Found LANG CODE ==========> : " + mTmdbLanguage);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A token from mExceptionList in the text after the brackets discards that text: " 3D HD"
        // gives back only the text before the marker.
        int count = mExceptionList.size();
        for (int i = 0; i < count; i++) {
            if (postfix_.contains(mExceptionList.get(i))) {
                Logp.d(TAG, "Search name ===> " + prefix_);
                return prefix_;
            }
        }

        Logp.d(TAG, "Search name ===> " + prefix_ + postfix_);
        return prefix_ + postfix_;
    }

    /**
     * Runs a fixed series of passes over the title. Passes 2 to 6 are skipped once a language code
     * has been found, while passes 1 and 7 to 9 always run and may overwrite it. After that, a
     * category prefix can replace the code, and the name is trimmed of a trailing number, of
     * everything from the first late symbol, and of a known year.
     */
    private String getSearchKeyWord() {
        Logp.d(TAG, "Category Name : " + mCategoryName);
        Logp.d(TAG, "Selected Title : " + mVodInfo.getName());
        String vodName = mVodInfo.getName();
        String prefix = "";
        String postfix = "";
        mTmdbLanguage = "";

        // Strips a leading token: "4K|Dune" gives "Dune" and "4K Dune" gives "Dune" after the
        // trim. For "TVShow" no "|" follows and the token is not a 4K one, so the name stays the
        // same, though the loop still stops there.
        for (String exception : mExceptionList) {
            if (vodName.startsWith(exception)) {
                int startExIdx = exception.length();
                String leftVodName = vodName.substring(startExIdx);
                if (leftVodName.startsWith("|")) {
                    vodName = leftVodName.substring(1);
                    Logp.d(TAG, "[0] Found exception word : " + exception + ", vodName =>" + vodName);
                } else if (exception.startsWith("4K") || exception.startsWith("4K-DBV")) {
                    Logp.d(TAG, "[1] Found exception word : " + exception + ", vodName =>" + leftVodName);
                    vodName = leftVodName;
                }
                vodName = vodName.trim();
                break;
            }
        }

        // Ex: 메이 12월. -  Mei & Die (2018) [FHD2160S-FR/2HD]
        if (havePattern(vodName, "[", "]")) {
            vodName = parsePattern(vodName, "[", "]");
            Logp.d(TAG, "<1> TMDB Name --> " + vodName);
        }

        // Ex: BE - 그대들은 제국에 맞선다 (2018) (DOWN-SD)
        if (mTmdbLanguage.isEmpty() && havePattern(vodName, "(", ")")) {
            vodName = parsePattern(vodName, "(", ")");
            Logp.d(TAG, "<2> TMDB Name --> " + vodName);
        }

        // Ex: |TR| Vodname 1080
        if (mTmdbLanguage.isEmpty() && vodName.startsWith("|")) {
            String leftVodName = vodName.substring(1);
            if (leftVodName.contains("|")) {
                vodName = parsePattern(vodName, "|", "|");
                Logp.d(TAG, "<3> TMDB Name --> " + vodName);
            }
        }

        // Ex: FR|Vodname
        if (mTmdbLanguage.isEmpty() && vodName.contains("|") && (vodName.indexOf("|") >= 2 && vodName.indexOf("|") < 5)) {
            int tagEndIndex = vodName.indexOf("|");
            String languageTag = vodName.substring(tagEndIndex - 2, tagEndIndex);

            Logp.d(TAG, "<4> TMDB Language candidate --> " + languageTag);
            Logp.d(TAG, "<4> start : " + (tagEndIndex - 2) + ", end : " + (tagEndIndex));

            if (!getLangCode(languageTag).isEmpty()) {
                mTmdbLanguage = getLangCode(languageTag);
                Logp.d(TAG, "Found LANG CODE ==========> : " + mTmdbLanguage);

                vodName = vodName.substring(tagEndIndex + 1);
                Logp.d(TAG, "<4> TMDB Name --> " + vodName);
            }
        }

        // Ex: ML 2018 Ч/Ф LT/EN 720p
        // Ex: ML 2018 МЕЛО/DRAM LT/EN 720p
        if (mTmdbLanguage.isEmpty() && vodName.contains("/")) {
            String name1 = vodName.substring(0, vodName.indexOf("/"));
            String name2 = vodName.substring(vodName.indexOf("/") + 1);

            prefix = name1;
            postfix = name2;

            Logp.d(TAG, "prefix ==========> " + prefix);
            Logp.d(TAG, "postfix ==========> " + postfix);

            // Use the part after "/" unless the part before it is English and the rest has no "LT/EN"
            if (name2.contains("LT/EN") || !LanguageDetector.isEnglish(name1.trim())) {
                prefix = name2;
            }

            if (prefix.contains("LT/EN")) {
                vodName = prefix.substring(0, prefix.indexOf("LT/EN"));
                Logp.d(TAG, "<5-1> TMDB Name --> " + vodName);
            } else {
                vodName = prefix;
            }
            Logp.d(TAG, "<5> TMDB Name --> " + vodName);
        }

        // Ex: FR:Vodname
        if (mTmdbLanguage.isEmpty() && vodName.contains(":")) {
            String language = vodName.substring(0, vodName.indexOf(":"));
            vodName = vodName.substring(vodName.indexOf(":") + 1);

            Logp.d(TAG, "prefix ==========> " + language);
            Logp.d(TAG, "postfix ==========> " + vodName);

            if (!getLangCode(language).isEmpty()) {
                mTmdbLanguage = getLangCode(language);
                Logp.d(TAG, "Found LANG CODE ==========> : " + mTmdbLanguage);
            }
            Logp.d(TAG, "<6> TMDB Name --> " + vodName);
        }

        String tmdbName = vodName.trim();
        Logp.d(TAG, " TMDB Name --> " + tmdbName);

        // Ex: [SA-EN-FR] Enemy Within S01E01 1080p MULTi x264 mp4
        if (havePattern(tmdbName, "[", "]")) {
            Logp.d(TAG, "<7> TMDB Name --> " + tmdbName);
            tmdbName = parsePattern(tmdbName, "[", "]").trim();
            Logp.d(TAG, "<7-1> TMDB Name --> " + tmdbName);
        }
        if (havePattern(tmdbName, "(", ")")) {
            Logp.d(TAG, "<8> TMDB Name --> " + tmdbName);
            tmdbName = parsePattern(tmdbName, "(", ")").trim();
            Logp.d(TAG, "<8-1> TMDB Name --> " + tmdbName);
        }
        if (havePattern(tmdbName, "|", "|")) {
            Logp.d(TAG, "<9> TMDB Name --> " + tmdbName);
            tmdbName = parsePattern(tmdbName, "|", "|").trim();
            Logp.d(TAG, "<9-1> TMDB Name --> " + tmdbName);
        }

        // Category names like "FR - Movies" carry the language in their first two letters
        if (mCategoryName.contains(" - ")) {
            Logp.e(TAG, "[Group] mCategoryName: " + mCategoryName);
            String languageTag = mCategoryName.substring(0, 2);
            Logp.e(TAG, "[Group] language candidate : " + languageTag);

            if (!getLangCode(languageTag).isEmpty()) {
                mTmdbLanguage = getLangCode(languageTag);
                Logp.d(TAG, "<10> Found LANG CODE ==========> : " + mTmdbLanguage);
            }
        }

        // Cut a trailing number of two or more digits off the name
        if (!isAllDigit(tmdbName) && Character.isDigit(tmdbName.charAt(tmdbName.length() - 1))) {
            String rNumber = "";
            int length = tmdbName.length();

            for (int i = length - 1; i > 0; i--) {
                char c = tmdbName.charAt(i);
                if (Character.isDigit(c)) {
                    rNumber += tmdbName.charAt(i);
                } else {
                    Logp.e(TAG, "rNumber = " + rNumber);
                    break;
                }
            }

            if (!rNumber.isEmpty()) {
                String number = Utils.reverse(rNumber);
                Logp.e(TAG, "number = " + number);
                int year = 0;
                try {
                    // A run too long for an int throws here, and year stays 0, so nothing is cut.
                    year = Integer.parseInt(number);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The cut ends one character before the first place the number text occurs, so the
                // separating space is dropped too; a number found at index 0 is not cut.
                if (year >= 10) {
                    if (tmdbName.indexOf(number) > 0) {
                        tmdbName = tmdbName.substring(0, tmdbName.indexOf(number) - 1);
                        Logp.e(TAG, "<10> TMDB Name --> " + tmdbName);
                    }
                }
            }
        }

        // Cut the name at the first symbol after the fourth character
        for (int i = 0; i < tmdbName.length(); i++) {
            char c = tmdbName.charAt(i);
            if (!Character.isDigit(c) && !Character.isAlphabetic(c) && !Character.isSpaceChar(c)) {
                if (i > 3) {
                    tmdbName = tmdbName.substring(0, i);
                    Logp.e(TAG, "TmdbNamee : " + tmdbName + ", index : " + i);
                    break;
                }
            }
        }

        // The first listed year found after index 0 cuts the name one character before it, so
        // "Dune 2021 Part" becomes "Dune".
        for (String year : mYearList) {
            if (tmdbName.indexOf(year) > 0) {
                tmdbName = tmdbName.substring(0, tmdbName.indexOf(year) - 1);
                Logp.w(TAG, "Extraction : " + year);
                break;
            }
        }

        return tmdbName;
    }

    /**
     * On a zero result with seasons it stores them and shows the fragment. Any other outcome only
     * closes the dialog, and no fragment is added.
     */
    private SeriesService.onCallback mSeasonListCallback = new SeriesService.onCallback() {
        @Override
        public void onResponse(int result, ArrayList<VODInfo> seasonList) {
            Logp.d(TAG, "Download season list complete >> " + result + ", season list : " + seasonList.size());
            if (isFinishing()) {
                return;
            }

            dismissProgressDialog();
            if (result == 0 && seasonList.size() > 0) {
                SeriesManager.setSeasonInfoList(seasonList);
                putSeriesInfo();
            }
        }
    };

    /**
     * Handles the portal series query from the season-id step: the JSON is parsed into seasons for
     * SeriesManager, and an empty reply only closes the dialog.
     */
    private VodNetAsync.OnSeriesResponseListener mSeasonInfoListener = new VodNetAsync.OnSeriesResponseListener() {
        @Override
        public void response(String seasonId, String episodeNo, String jsonStr) {
            if (isFinishing()) {
                return;
            }

            dismissProgressDialog();
            if (jsonStr != null && jsonStr.length() > 0) {
                ArrayList<VODInfo> seasonList = Parsor.parseSeasonInfoJson(jsonStr);
                SeriesManager.setSeasonInfoList(seasonList);
                putSeriesInfo();
            }
        }
    };

    private void handleMessage(Message msg) {
        // Read before the destroyed check, so a player chosen after the screen opened applies to
        // this step.
        mCurPlayerType = readPlayerSetting();

        if (isDestroyed) {
            return;
        }

        Object obj = msg.obj;

        switch (msg.what) {
            case VODLIST_STEP_CMD_GET_TMP_LINK:
                VodNetAsync.getInstance().getTmpPlayUrl(this, mVodInfo.getCmd(), "", false, mTmpUrlListener);
                break;

            case VODLIST_STEP_CMD_GET_TMP_LINK_USE_EXT_INFO:
                VodNetAsync.getInstance().getTmpPlayUrl(this, mVodInfo.getCmd(), "", true, mTmpUrlListener);
                break;

            case VODLIST_STEP_GET_CMD_ALL:
                VodNetAsync.getInstance().getVodInfo(this, mVodType, mVodInfo.getId(), mCategoryID, mVodInfoListener);
                break;

            case VODLIST_STEP_GET_CMD_ALL_USE_EXT_INFO:
                VodNetAsync.getInstance().getVodInfo(this, mVodType, mVodInfo.getId(), mCategoryID, mVodExtInfoListener);
                break;

            // Needs no network: the item itself becomes the only season, and no progress dialog is
            // shown.
            case TVSERIESLIST_STEP_CREATE_SEASONLIST:
                Logp.e(TAG, "TVSERIESLIST_STEP_CREATE_SEASONLIST -> " + mVodInfo.getId());
                ArrayList<VODInfo> seasonInfoList = new ArrayList<>();
                seasonInfoList.add(mVodInfo);
                SeriesManager.setSeasonInfoList(seasonInfoList);
                putSeriesInfo();
                break;

            case TVSERIESLIST_STEP_GET_SEASONLIST:
                Logp.e(TAG, "TVSERIESLIST_STEP_GET_SEASONLIST -> " + mVodInfo.getId());
                showProgressDialog("");
                // An Xtream login takes priority over the portal season download. Both paths end
                // in putSeriesInfo on success, and a failure only closes the dialog.
                if (XtreamService.getInstance().isLoggedIn()) {
                    XtreamService.getInstance().fetchSeriesInfo(this, mVodInfo.getCmd(), new XtreamService.XtreamResponse() {
                        @Override
                        public void onSuccess(Object result) {
                            if (isFinishing()) {
                                return;
                            }
                            SeriesManager.setSeasonInfoList((ArrayList<VODInfo>) result);
                            putSeriesInfo();
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(String error) {
                            dismissProgressDialog();
                        }
                    });
                } else {
                    SeriesService.getInstance().downloadSeasonList(this, mCategoryID, mVodInfo.getId(), mSeasonListCallback);
                }
                break;

            case TVSERIESLIST_STEP_GET_SEASON_ID:
                Logp.e(TAG, "TVSERIESLIST_STEP_GET_SEASON_ID -> " + mVodInfo.getId() + " Menu Type : " + mMenuType);
                showProgressDialog("");
                // The response goes to mSeasonInfoListener, which closes the dialog shown just
                // above.
                VodNetAsync.getInstance().getSeriesInfo(this, mMenuType, mVodInfo.getId(), "0", "0", mCategoryID, 1, mSeasonInfoListener);
                break;
        }
    }

    /**
     * Copies the id and command from the parsed reply. An m3u8 command is passed through
     * Utils.hexStringToByteArray, stored back and played at once; any other command moves on to
     * the plain temp-link step. Empty or unparsable replies show the not-found toast.
     */
    private VodNetAsync.OnSeriesResponseListener mVodInfoListener = new VodNetAsync.OnSeriesResponseListener() {
        @Override
        public void response(String seasonId, String episodeNo, String jsonStr) {
            if (isFinishing()) {
                return;
            }

            if (jsonStr != null && jsonStr.length() > 0) {
                VODInfo vodInfo = Parsor.parseVodInfoJson(jsonStr);
                if (vodInfo != null) {
                    mVodInfo.setId(vodInfo.getId());
                    mVodInfo.setCmd(vodInfo.getCmd());

                    String cmd = mVodInfo.getCmd();
                    Logp.w(TAG, "------------------------------------------------------");
                    Logp.d(TAG, "Cmd Url ==> " + cmd);
                    Logp.e(TAG, "HEX URL => " + Utils.stringToHex(cmd));
                    Logp.w(TAG, "------------------------------------------------------");
                    if (cmd.contains("m3u8")) {
                        String playUrl = "";
                        // URL Revision
                        playUrl = Utils.hexStringToByteArray(cmd);
                        Logp.d(TAG, "Fixed URL => " + playUrl);
                        Logp.e(TAG, "HEX URL => " + Utils.stringToHex(playUrl));
                        Logp.w(TAG, "------------------------------------------------------");
                        mVodInfo.setCmd(playUrl);
                        ServerManager.startVod(playUrl, mVodInfo.getName(), mCurPlayerType, VideoDetailsActivity.this);
                        // Titles that ChannelManager reports as adult are played but not written
                        // to the watch history.
                        if (!ChannelManager.isAdultVod(mVodInfo.getName())) {
                            DbManager.updateVodHistoryData(mVodInfo, 1);
                        }
                    } else {
                        mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_CMD_GET_TMP_LINK));
                    }
                    return;
                }
            }
            Logp.showToast(VideoDetailsActivity.this, getString(R.string.vodlist_not_found_vod_url));
        }
    };


    /**
     * Merges the extended info into mVodInfo and always continues with the ext-info temp-link
     * step, or shows the not-found toast on an empty reply.
     */
    private VodNetAsync.OnSeriesResponseListener mVodExtInfoListener = new VodNetAsync.OnSeriesResponseListener() {
        @Override
        public void response(String seasonId, String episodeNo, String jsonStr) {
            if (isFinishing()) {
                return;
            }

            if (jsonStr != null && jsonStr.length() > 0) {
                // mVodInfo now refers to the object returned by the parser, so every later step
                // and putSeriesInfo use that object.
                mVodInfo = Parsor.parseVodExtInfoJson(jsonStr, mVodInfo);
                Logp.w(TAG, "------------------------------------------------------");
                Logp.d(TAG, "Cmd Url ==> " + mVodInfo.getCmd());
                Logp.w(TAG, "------------------------------------------------------");
                mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_CMD_GET_TMP_LINK_USE_EXT_INFO));
            } else {
                Logp.showToast(VideoDetailsActivity.this, getString(R.string.vodlist_not_found_vod_url));
            }
        }
    };

    /**
     * Last step of every play chain: it starts the player, records history for non-adult titles
     * and reports the movie and item ids with the URL; an empty URL shows the not-found toast.
     */
    private VodNetAsync.OnTmpUrlListener mTmpUrlListener = new VodNetAsync.OnTmpUrlListener() {
        @Override
        public void response(String tmpurl) {
            if (isFinishing()) {
                return;
            }

            if (tmpurl != null && tmpurl.length() > 0) {
                ServerManager.startVod(tmpurl, mVodInfo.getName(), mCurPlayerType, VideoDetailsActivity.this);
                if (!ChannelManager.isAdultVod(mVodInfo.getName())) {
                    DbManager.updateVodHistoryData(mVodInfo, 1);
                }

                VodNetAsync.getInstance().reportContentId(VideoDetailsActivity.this, mVodInfo.getMovieId(), mVodInfo.getId(), tmpurl);
            } else {
                Logp.showToast(VideoDetailsActivity.this, getString(R.string.vodlist_not_found_vod_url));
            }
        }
    };

    /**
     * Holds the activity weakly, so queued steps don't keep a closed screen in memory; once it has
     * been collected, messages are dropped.
     */
    private static class VODHandler extends Handler {
        private final WeakReference<VideoDetailsActivity> mActivityRef;

        VODHandler(VideoDetailsActivity Activity) {
            mActivityRef = new WeakReference<>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoDetailsActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Any dialog still open is dismissed first, so at most one is referenced at a time.
     */
    private void showProgressDialog(String message) {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }

        mProgressBarEx = new ProgressBarEx(this, message);
        mProgressBarEx.show();
    }

    /**
     * Safe to call when no dialog is open, which lets callbacks call it on every outcome.
     */
    private void dismissProgressDialog() {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
    }
}
