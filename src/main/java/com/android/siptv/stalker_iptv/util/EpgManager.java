/*
 * Keeps program guide entries per channel id in a static map shared across the process, and merges
 * in guide data that arrives in two JSON layouts. loadEpgTable and loadCatchUpEpg start background
 * fetches. getEpgCatchUp reads the "js.data" layout and getXtreamEpgCatchUp reads "epg_listings";
 * both filter and dedupe entries by time overlap, then replace or insert a channel's ChannelEpg.
 * Readers such as getCurrentEpg and getNextEpg scan a channel's list against the current time. Map
 * access locks on epgMap and list access locks on each ChannelEpg, and where both are held the map
 * lock is taken first.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.net.EpgCollectThread;
import com.android.siptv.stalker_iptv.net.HttpCallbackAllEpg;
import com.android.siptv.stalker_iptv.net.HttpNetAsycAllEpg;
import com.android.siptv.stalker_iptv.net.XtreamEpgCollectThread;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgManager
{
	private static final String TAG = "EpgManager";

	/**
	 * Maps a channel id to its guide. Reads and writes of the map lock on this object, and
	 * getChannelEpg hands out the stored values themselves, so callers lock a value before walking
	 * its list.
	 */
	private static HashMap<Integer/*channelId*/, ChannelEpg> epgMap = new HashMap<>();
	/**
	 * Marks channels that have no guide. Only key presence is ever checked; the stored false value
	 * is not read anywhere in this class.
	 */
	private static HashMap<Integer/*channelId*/, Boolean> noEpgMap = new HashMap<>();
	/**
	 * Holds a single listener; each setter call replaces the previous one, and the notify methods
	 * do nothing while it is null.
	 */
	private static EpgEventCallback mOnEpgUpdateListener;
	private static CatchUpEpgEventCallback onCatchUpEpgListener;
	/**
	 * Holds the entry last passed to setCatchUpEpg, in a plain static field with no locking.
	 */
	private static Epg mCatchUpEpg;

	/**
	 * Starts a thread that fetches one channel's catch-up guide, and returns at once. Portal type
	 * 1 returns without fetching. When XtreamService is logged in, the channel must exist in
	 * ChannelManager's live list and its getIdNum value is sent instead of channelId; otherwise
	 * channelId goes straight to EpgCollectThread.
	 */
	public static void loadCatchUpEpg(Context context, int channelId, String channelName)
	{
		if(PortalManager.getInstance(context).getActivePortalType() == 1)
			return;

		Logp.w(TAG, "[CATCHUP_DEBUG] Get_CatchUpEpg --> NEW ROUTINE (EpgCollectThread) channelId = " + channelId + " start -------------------------------------");
		Map headerMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();

		XtreamService xtreamService = XtreamService.getInstance();
		if (xtreamService.isLoggedIn() == true) {

			TVChannel channel = ChannelManager.getLiveChannel(0, channelId);
			if( channel == null ) {
				Logp.e(TAG, "Invalid channel >> " + channelId );
				return;
			}

			ChannelEpg channelEpg = getChannelEpg(channelId);
			if( channelEpg != null )
				channelEpg.getEpgList().size();

			XtreamEpgCollectThread xetc = new XtreamEpgCollectThread(context, headerMap, channel.getIdNum(), channelName);
			xetc.start();

		} else {
			EpgCollectThread ect = new EpgCollectThread(context, headerMap, channelId, channelName);
			ect.start();
		}
	}

	/**
	 * Requests the whole-guide listing only when the server is connected, the portal type is not 1
	 * and XtreamService is not logged in. The request runs on the thread pool executor, so this
	 * method returns before any entries arrive.
	 */
	public static void loadEpgTable(final Context context)
	{
		if( ServerManager.isServerConnected() == false)
			return;

		if(PortalManager.getInstance(context).getActivePortalType() == 1)
			return;

		XtreamService xtreamService = XtreamService.getInstance();
		if (xtreamService.isLoggedIn() == true) {
			// nothing to load for Xtream
		} else {
			//first page EPG
			String url = String.format("%saction=get_epg_info&period=%d&type=itv&JsHttpRequest=1-xml",
					ServerManager.getPortalUrl(), 5);
			Logp.d(TAG, "GET All EPG url : " + url);

			Context appContext = context.getApplicationContext();
			Map headerMap = ((StalkerApplication) appContext).getHeaderMap();

			new HttpNetAsycAllEpg(context, url, headerMap, new HttpCallbackAllEpg()
			{
				@Override
				public void response(ArrayList<Epg> epgList)
				{
					boolean isSame;
					// Each incoming entry goes to its own channel, so one response can fill many
					// channels. A missing ChannelEpg is created empty with receive time 0 and
					// stored first, so later entries for the same channel find it.
					if (epgList != null && epgList.size() > 0) {

						for (Epg epg : epgList) {
							int channelId = epg.getChannelId();

							ChannelEpg channelEpg = getChannelEpg(channelId);
							if( channelEpg == null ) {
								channelEpg = new ChannelEpg(channelId, 0, null);
								setChannelEpg(channelId, channelEpg);
							}

							ArrayList<Epg> channelEpgList = channelEpg.getEpgList();
							Logp.v(TAG, "Channel EPG list size : " + channelEpgList.size() );

							isSame = false;
							// An entry is added only if getRedundancyTime returns -1 against every
							// entry already held; any other value counts as a time clash. Holding
							// the ChannelEpg lock keeps purgeOldEpg and getTotalEpgCount from
							// walking the list while it changes.
							synchronized (channelEpg) {
								for (Epg e : channelEpgList) {
									int rtnValue = epg.getRedundancyTime(e);
									if (rtnValue != -1)
										isSame = true;
								}

								if(isSame == false) {
									channelEpgList.add(epg);
								}
							}

						}
					}
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Empties each list before dropping the map, so code still holding a ChannelEpg from
	 * getChannelEpg sees no entries rather than old ones.
	 */
	public static void clearEPGData()
	{
		synchronized(epgMap) {

			for(ChannelEpg chepg:epgMap.values()) {
				chepg.getEpgList().clear();
			}
			epgMap.clear();
		}
		noEpgMap.clear();
	}

	public static void setChannelEpg(int channelId, ChannelEpg epgList)
	{
		synchronized (epgMap) {
			epgMap.put(channelId, epgList);
		}
	}

	public static void setNoEpgChannel(int channelId)
	{
		synchronized (epgMap) {
			noEpgMap.put(channelId, false);
		}
	}

	public static Boolean isNoEpgChannel(int channelId)
	{
		if(noEpgMap == null) return false;
		return noEpgMap.containsKey(channelId);
	}

	/**
	 * Replaces only a channel already in the map; an unknown id is logged and nothing is stored,
	 * so first-time inserts must go through setChannelEpg.
	 */
	public static void changeChannelEpg(int channelId, ChannelEpg updatedEpg)
	{
		synchronized (epgMap) {
			if (epgMap.containsKey(channelId))
				epgMap.put(channelId, updatedEpg);
			else
				Logp.e(TAG, "No keys in the map - channel id : " + channelId);
		}
	}

	/**
	 * Returns the stored object itself, or null when the channel has no entry.
	 */
	public static ChannelEpg getChannelEpg(int channelId)
	{
		if (epgMap == null) {
			Logp.d(TAG, "epgMap is null ");
			return null;
		}
		synchronized (epgMap) {
			return epgMap.containsKey(channelId) ? epgMap.get(channelId) : null;
		}
	}

	/**
	 * A channelId of -1 asks whether any channel has a guide at all. For any other id the result
	 * is true only when that channel's list is non-null and non-empty.
	 */
	public static boolean hasChannelEpg(int channelId)
	{
		if (channelId == -1)
		{
			return (epgMap == null || epgMap.size() == 0) ? false : true;
		}

		Logp.d(TAG, "hasChannelEpg channelId : " + channelId + " / epgMap.size() : " + epgMap.size() );
		if ((epgMap == null || epgMap.size() == 0)
				|| getChannelEpg(channelId) == null
				|| ((getChannelEpg(channelId)) != null && (getChannelEpg(channelId).getEpgList() == null
				|| getChannelEpg(channelId).getEpgList().size() == 0)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Removes, in place, every stored entry that ended before the limit, across all channels; a
	 * negative limit does nothing. For example, a limit of now minus 3600000 drops programs that
	 * ended more than an hour ago.
	 */
	public static void purgeOldEpg(long timeLimitMillSec)
	{
		if (epgMap == null) {
			Logp.d(TAG, "epgMap is null ");
			return;
		}
		if( timeLimitMillSec < 0 ) {
			Logp.d(TAG, "timeLimitMillSec < 0 ");
			return;
		}

		synchronized (epgMap) {
			for (Integer key : epgMap.keySet()) {
				ChannelEpg chepg = epgMap.get(key);
				if( chepg == null )
					continue;

				synchronized (chepg) {
					ArrayList<Epg> epgList = chepg.getEpgList();
					Iterator<Epg> iter = epgList.iterator();
					while (iter.hasNext()) {
						Epg epg = iter.next();
						if (epg.getTimeStampEndMillSec() < timeLimitMillSec ) {
							iter.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * Counts entries across all channels using the same map-then-channel locking as purgeOldEpg; a
	 * null ChannelEpg adds nothing.
	 */
	public static long getTotalEpgCount()
	{
		long count = 0;
		if (epgMap == null) {
			Logp.d(TAG, "epgMap is null ");
			return 0;
		}

		synchronized (epgMap) {
			for (Integer key : epgMap.keySet()) {
				ChannelEpg chepg = epgMap.get(key);

				if( chepg == null )
					continue;
				synchronized (chepg) {
					ArrayList<Epg> epgList = chepg.getEpgList();
					for (Epg epg : epgList)
						count = count + 1;
				}
			}
		}

		return count;
	}

	/**
	 * Parses one stream's epg_listings array and stores the result as that channel's whole list.
	 * Returns (0, number of entries parsed); both values are 0 when the update service is not
	 * running, the JSON is null or the array is empty. Because the method is static synchronized
	 * it locks the class, so it never runs at the same time as getEpgCatchUp.
	 */
	public static synchronized Pair<Integer, Integer> getXtreamEpgCatchUp(JSONObject js, int streamId)
	{
		String LOAD_PREV_URL;
		if( !EpgUpdateService.isRunning() ) {
			Logp.e(TAG, "EPG Service is not running !");
			return Pair.create(0, 0);
		}

		if (null == js) {
			Logp.e(TAG, "Json object is NULL !");
			return  Pair.create(0, 0);
		}

		JSONArray jsonArray;
		ArrayList<Epg> epgInsertList = null;
		try {
			jsonArray = js.getJSONArray("epg_listings");
			if (jsonArray.length() < 1) {
				return Pair.create(0, 0);
			}
			epgInsertList = new ArrayList<>();

			Logp.v(TAG, "Json array size : " + jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject object = jsonArray.getJSONObject(i);
				if(object == null)
					break;

				try {
					//epg epgInfo
					String catchupId = object.getString("id");			//Catch-up EPG id
					String start = object.getString("start");			//시작시간(년월일시분)
					String end = object.getString("end");				//끝시간(년월일시분)
					long startTimestamp = object.getLong("start_timestamp"); //시작시간(타임스탬프)
					long stopTimestamp = object.getLong("stop_timestamp");		//끝시간(타임스탬프)
					int nowPlaying = object.getInt("now_playing");		//지금 방송되는 EPG인지 아닌지를 나타내는 값이다.(1: 방송중, 0: 미방송)
					int hasArchive = object.getInt("has_archive");		//Catch-up TV를 볼수 있는지 없는지를 나타내는 값이다.
					String name = Utils.getBase64decode(Parsor.safeGetString(object, "title", ""));
					String descr = Utils.getBase64decode(Parsor.safeGetString(object, "description", ""));

					// An entry that is on air now and also has an archive is left out of the list.
					if (nowPlaying == 1 && hasArchive == 1) {
						continue;
					}

					// Timestamps arrive in seconds and are stored in milliseconds; for example,
					// 3600 becomes 3600000.
					Epg epg = new Epg(streamId, catchupId, name, descr, startTimestamp*1000, stopTimestamp*1000, hasArchive, start, end);
					epg.setStart(start);
					epgInsertList.add(epg);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

			//catchup url
			for (Epg epg : epgInsertList) {
				LOAD_PREV_URL = XtreamService.getInstance().getCatchUpUrl() +
						"&stream=" + streamId +
						epg.getParam();
				epg.setPlayUrlForXtream(LOAD_PREV_URL);
			}

			ChannelEpg channelEpg = getChannelEpg(streamId);
			// An existing channel keeps its receive time, but its entries are replaced outright
			// rather than merged. A new channel's list goes through sortChannelEpg first and gets
			// receive time 0.
			if ( channelEpg != null ) {
				ChannelEpg newChannelEpg = new ChannelEpg(streamId, channelEpg.getReceiveTime(), epgInsertList);
				newChannelEpg.refine();
				changeChannelEpg(streamId, newChannelEpg);
				Logp.d(TAG, ">>>>> success "+epgInsertList.size());
			} else {

				Logp.v(TAG, "newly insert EPG to DB - size : " + epgInsertList.size() + ", channel id : " + streamId);
				ArrayList<Epg> sortedList = sortChannelEpg(epgInsertList);
				ChannelEpg newChannelEpg = new ChannelEpg(streamId, 0, sortedList);
				newChannelEpg.refine();
				setChannelEpg(streamId, newChannelEpg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Pair.create(0, epgInsertList != null ? epgInsertList.size() : 0);
	}

	/**
	 * Parses one js.data page and merges it into a single channel's stored list, then returns
	 * (total_items, size of the parsed batch). The second value counts entries kept from this page
	 * after in-page deduplication, not how many were new to the stored list.
	 */
	public static synchronized Pair<Integer, Integer> getEpgCatchUp(JSONObject jsonObject, String channelName)
	{
		if( !EpgUpdateService.isRunning() )
			return Pair.create(0, 0);

		if (null == jsonObject) {
			return Pair.create(0, 0);
		}

		JSONArray jsonArray;
		int totalItems = 0;
		ArrayList<Epg> epgInsertList = null;

		try {
			JSONObject js = jsonObject.getJSONObject("js");
			jsonArray = js.getJSONArray("data");

			if (jsonArray.length() < 1) {
				return Pair.create(0, 0);
			}
			totalItems = js.getInt("total_items");
			epgInsertList = new ArrayList<>();
			Logp.v(TAG, "Json array size : " + jsonArray.length());
			// Ends up holding the ch_id of the last entry read. That one id decides which stored
			// channel the batch merges into, and entries with any other id are dropped at merge
			// time.
			int channelId = -1;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				if(object == null)
					break;

				// These reads sit outside the inner try, so a missing name, descr or ch_id ends
				// parsing at the outer catch and nothing is stored.
				String name = object.getString("name");
				String descr = object.getString("descr");
				channelId = object.getInt("ch_id");			//Channel id

				try {
					String real_id = object.getString("real_id");    //XMLTV channel id

					int markArchive = object.getInt("mark_archive");	//Catch-up TV를 볼수 있는지 없는지를 나타내는 값이다.
					String id = object.getString("id");			//Catch-up EPG id
					long startTimestamp = object.getLong("start_timestamp") * 1000;	//시작시간(타임스탬프)
					long stopTimestamp = object.getLong("stop_timestamp") * 1000;		//끝시간(타임스탬프)

					String time = object.getString("time");		//시작시간(시분)
					// Drops entries of zero or negative length, for example start 7200000 and stop
					// 7200000.
					if( startTimestamp >= stopTimestamp )
						continue;

					Epg epg = new Epg(channelId, id, name, descr, startTimestamp, stopTimestamp, markArchive, null, null, real_id, time);
					// Within one page the first entry wins; a later entry that gets any result
					// other than -1 from getRedundancyTime is discarded.
					if (epgInsertList.size() != 0) {
						boolean isSame = false;
						for (int k = 0; k < epgInsertList.size(); k++) {
							int rtnValue = epg.getRedundancyTime(epgInsertList.get(k));
							if ( rtnValue != -1) {
								Logp.v(TAG, "Redundant entry[" + k + "] " +epg.getName() +", start : " +epg.getStart());
								isSame = true;
								break;
							}
						}

						// check duplicate program info
						if( isSame == false ) {
							Logp.d(TAG, "Insert new EPG : " +epgInsertList.size());
							epgInsertList.add(epg);
						}

					} else {

						Logp.d(TAG, "Insert new EPG : " +epgInsertList.size());
						epgInsertList.add(epg);
					}

				} catch (Exception e ){
					e.printStackTrace();
				}
			}

			if( channelId != -1 ) {
				ChannelEpg channelEpg = getChannelEpg(channelId);
				if ( channelEpg != null ) {
					ArrayList<Epg> currentChannelEPGList;
					// Copying under the lock lets the merge run without holding it. The copy
					// shares its Epg objects with the stored list, so the setters below change
					// stored entries in place.
					synchronized (channelEpg) {
						currentChannelEPGList = new ArrayList<>(channelEpg.getEpgList());
					}
					Logp.v(TAG, "already channel have EPG : " +currentChannelEPGList.size() );

					for (Epg epg : epgInsertList) {
						if( epg.getChannelId() != channelId ) {
							Logp.v(TAG, "Invalid EPG => " +epg.getName() +", channel id " +epg.getChannelId());
							continue;
						}

						boolean isInsert = true;
						for (int j = 0; j < currentChannelEPGList.size(); j++) {
							Epg existingEpg = currentChannelEPGList.get(j);
							if( existingEpg == null )
								continue;

							int sameEpg = existingEpg.getRedundancyTime(epg);
							// Code 4 refreshes the stored entry's id and archive mark. Its
							// description is filled only if it was empty, so a non-empty
							// description is kept.
							if (sameEpg == 4) { // same EPG program , don't insert EPG and check mark archive..
								Logp.d(TAG, "same EPG : " +epg.getName() + " " +epg.getStart());
								existingEpg.setId(epg.getId());
								existingEpg.setMarkArchive(epg.getMarkArchive() ? 1 : 0);
								if (TextUtils.isEmpty(existingEpg.getDescription()) && !TextUtils.isEmpty(epg.getDescription())) {
									existingEpg.setDescription(epg.getDescription());
								}
								isInsert = false;

							} else if (sameEpg != -1) {  // redundancy EPG program, don't insert this EPG
								isInsert = false;
							}
						}

						if (isInsert == true) {
							Logp.d(TAG, "Insert new EPG !");
							currentChannelEPGList.add(epg);
						}
					}

					ArrayList<Epg> newEpgList = sortChannelEpg(currentChannelEPGList);
					// The merged and sorted list replaces the stored ChannelEpg, with the current
					// time as its receive time.
					ChannelEpg newChannelEpg = new ChannelEpg(channelId, System.currentTimeMillis(), newEpgList);

					changeChannelEpg(channelId, newChannelEpg);

				} else {

					Logp.v(TAG, "newly insert EPG to DB - size : " + epgInsertList.size() + ", channel id : " + channelId);
					ArrayList<Epg> sortedList = sortChannelEpg(epgInsertList);
					ChannelEpg newChannelEpg = new ChannelEpg(channelId, 0, sortedList);
					setChannelEpg(channelId, newChannelEpg);

				}
			}
			Logp.v(TAG, "finish transaction ");


		} catch (Exception e) {
			e.printStackTrace();
		}

		return Pair.create(totalItems, epgInsertList != null ? epgInsertList.size() : 0);
	}

	/**
	 * Sorts the given list in place by start time, then returns a new list without entries that
	 * ended more than three days ago or that start after they end. threeDays is 259200000 ms, so
	 * an entry that ended 260000000 ms before now is dropped.
	 */
	public static ArrayList<Epg> sortChannelEpg(ArrayList<Epg> epgList)
	{
		Collections.sort(epgList, comparator);

		ArrayList<Epg> newEpgList = new ArrayList<>();
		long threeDays = 3 * 24 * 3600 * 1000;
		long deleteTime = System.currentTimeMillis() - threeDays; /* to delete if over Three days */

		for( int i = 0 ; i < epgList.size() ; i++ ){
			Epg epg = epgList.get(i);

			if( epg.getTimeStampEndMillSec() < deleteTime ) {
				Logp.e(TAG, "Delete old epg - "+epg.getTimeStampEndMillSec() +" < " +deleteTime );
				continue;
			}

			if( epg.getTimeStampStartMillSec() > epg.getTimeStampEndMillSec() ){
				Logp.e(TAG, "Invalid epg - "+epg.getName() );  // catchup start time > end time
				continue;
			}

			newEpgList.add(epg);
		}

		return newEpgList;
	}

	/**
	 * Returns the first entry, in list order, whose start and end enclose the current time, with
	 * both bounds inclusive. Returns null when the channel is unknown, its list is empty or
	 * nothing is airing.
	 */
	public static Epg getCurrentEpg(int channelId)
	{
		ChannelManager.getChannelById(channelId);
		try {
			ChannelEpg channelEpg = getChannelEpg(channelId);
			if ( channelEpg != null ) {
				if( channelEpg.getEpgList().size() == 0)
					return null;

				for (Epg epg : channelEpg.getEpgList()) {
					long current = Dates.getCurrentSec()*1000;
					long start = epg.getTimeStampStartMillSec();
					long end = epg.getTimeStampEndMillSec();
					if (epg.getChannelId() == channelId && end >= current && current >= start) {

						Dates.printTime("[" + epg.getName() + "] : start ", start);
						Dates.printTime("[" + epg.getName() + "] : end ", end);

						return epg;
					}
				}
			}
		}  catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Scans entries of this channel that start strictly after now. The first one found becomes the
	 * candidate, and a later one replaces it when it starts before the candidate ends. Returns
	 * null for an unknown channel, an empty list or when nothing starts later.
	 */
	public static Epg getNextEpg(int channelId)
	{
		Epg nextEpg = null;
		try {
			ChannelEpg channelEpg = getChannelEpg(channelId);
			if ( channelEpg != null ) {

				if (channelEpg.getEpgList().size() == 0) {
					Logp.d(TAG, "No EPG found ");
					return null;
				}

				for (Epg epg : channelEpg.getEpgList()) {
					long current = Dates.getCurrentSec()*1000;
					long start = epg.getTimeStampStartMillSec();
					if (epg.getChannelId() != channelId) {
						Logp.d(TAG, "Invalid EPG : " +epg.getName() +", channel id : " +epg.getChannelId());
						continue;
					}

					if (start > current) {
						if( nextEpg == null || epg.getTimeStampStartMillSec() < nextEpg.getTimeStampEndMillSec() )
							nextEpg = epg;
					}
				}
			}
		}  catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}

		return nextEpg;
	}

	public static void setOnCatchUpEpgListener(CatchUpEpgEventCallback listener)
	{
		onCatchUpEpgListener = listener;
	}

	/**
	 * Notifies the catch-up listener with a null second argument, and does nothing when no
	 * listener is set.
	 */
	public static void onCatchUpEPGUpdateNew(int channelId)
	{
		if( onCatchUpEpgListener != null )
			onCatchUpEpgListener.onCatchUpEpgUpdate(channelId, null);
	}

	/**
	 * Forwards to the single all-guide listener; this method and the next two do nothing when no
	 * listener is registered.
	 */
	public static void onAllEpgUpdate()
	{
		if(mOnEpgUpdateListener != null)
			mOnEpgUpdateListener.onAllEpgUpdate();
	}

	public static void onAllEpgUpdateComplete()
	{
		if(mOnEpgUpdateListener != null)
			mOnEpgUpdateListener.onAllEpgUpdateComplete();
	}

	public static void onAllEpgUpdateStop()
	{
		if(mOnEpgUpdateListener != null)
			mOnEpgUpdateListener.onAllEpgUpdateStop();
	}

	public static void setOnAllEpgUpdateListener(EpgEventCallback listener)
	{
		mOnEpgUpdateListener = listener;
	}

	public static void setCatchUpEpg(Epg epg)
	{
		mCatchUpEpg = epg;
	}

	public static Epg getCatchUpEpg()
	{
		return mCatchUpEpg;
	}

	/**
	 * Orders entries by ascending start time, comparing values rather than subtracting them so
	 * large millisecond values cannot overflow. Equal starts return 0, and because
	 * Collections.sort is stable their input order is kept.
	 */
	private static Comparator<Epg> comparator = (Comparator<Epg>) (o1, o2) -> {
		if(o1.getTimeStampStartMillSec() > o2.getTimeStampStartMillSec())
			return 1;
		else if (o1.getTimeStampStartMillSec() < o2.getTimeStampStartMillSec())
			return -1;
		return 0;
	};
}
