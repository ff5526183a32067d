/*
 * Builds stalker-portal request URLs for live TV and radio and runs them asynchronously through
 * one shared instance. Each request method copies the application's header map into mRequestMap,
 * starts an HTTP task, and reads the "BODY" entry of the result map in a callback that reports to
 * one of the listener interfaces below. Stream-link and short-EPG requests run on a private
 * 18-thread pool, and the rest use AsyncTask's shared executor. Most methods store their task in a
 * static field so cancel() can stop the latest one. Parsed channels and genres are pushed into
 * ChannelManager and EPG into EpgManager, and stepChannel's parse leaves paging state in fields
 * that the getters expose.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVEPG;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.TVGuideChannel;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.PageInfo;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.xtream.XtreamService;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveNetAsync {
	private final String TAG = "LiveNetAsync";
	
	/**
	 * Created lazily by getInstance(); the constructor is private, so callers get this one object.
	 */
	private static LiveNetAsync mInstance;
	/**
	 * Holds the most recently started request from any method that assigns it; sendPlayUrl and
	 * sendConfirm do not assign it, so cancel() cannot reach their tasks.
	 */
	private static AsyncTask<String, Void, Boolean> mNetAsync;

	/**
	 * Replaced on every request with the application's header map, so it only ever holds the
	 * headers of the last call.
	 */
	private Map<String, String> mRequestMap = new HashMap<>();
	
	/**
	 * Paging state written by parseChannelJson on each channel-list response and read back through
	 * the getters; values belong to the last parsed page.
	 */
	private int mSelectedItem;
	private int mCurPage;
	private int mCntPerPage;
	private int mMaxPageCnt;
	private int mTotalCnt;

	/**
	 * Dedicated pool used only by getTmpChannelUrl and loadShortEPG, so those requests do not
	 * queue behind work on AsyncTask's shared executor.
	 */
	private ExecutorService mThreadPool;

	private LiveNetAsync() {
		// Threads are named LiveNetAsync-T0, LiveNetAsync-T1 and so on by the format string.
		mThreadPool = Executors.newFixedThreadPool(18,
				new ThreadFactoryBuilder().setNameFormat("LiveNetAsync-T%d").build());
	}
	
	public static LiveNetAsync getInstance() {
		if (mInstance == null)
			mInstance = new LiveNetAsync();
		
		return mInstance;
	}
	
    public interface OnCatchUrlListener {
        public void response(String url);
    }

    /**
     * On failure getTmpChannelUrl calls this with a null channel, an empty url and start false.
     */
    public interface OnTmpUrlListener {
        public void response(TVChannel channel, String url, boolean start);
    }

    public interface OnTVEPGListener {
        public void response(ArrayList<TVEPG> tvepgs);
    }
    
    public interface OnEpgPageListener {
        public void response(String ch_id, String date, int cur_page, int cnt_per_page, ArrayList<TVGuideChannel> list);
    }

    public interface OnFavoriteListener {
        public void response(ArrayList<String> list);
    }

    public interface OnActionListener {
        public void response(boolean b);
    }

    public interface OnGenreListener {
        public void response(ArrayList<TVGenre> tvlist);
    }

    /**
     * On failure stepChannel calls this with 0, 0 and a null list.
     */
    public interface OnChannelListListener {
        public void response(int selectedItem, int curPage, ArrayList<TVChannel> list);
    }
    
	/**
	 * Cancels only the task held in mNetAsync and returns true if one was live; returns false when
	 * there is none or it was already cancelled.
	 */
	public boolean cancel() {
		if (mNetAsync != null && !mNetAsync.isCancelled()) {
			Logp.w(TAG, "=========== Try cancel ==========");
			
			mNetAsync.cancel(true);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Fire-and-forget play log: the response is ignored (null callback), and nothing is sent while
	 * an Xtream login is active.
	 */
	public void sendPlayUrl(Context context, TVChannel channel){
		if (XtreamService.getInstance().isLoggedIn()) {
			return;
		}
		
		String url = ServerManager.getPortalUrl()+
    			 "type=stb&action=log&real_action=play&param=%5Bobject%20Object%5D&content_id=" + channel.getId()+
    			 "&tmp_type=1&streamer_id=0&link_id=0&ch_id=" + channel.getId() +
    			 "&JsHttpRequest=1-xml";
		Logp.i(TAG, "URL : "+url);

		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		new HttpNetAsyc(context, url, mRequestMap, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Always returns true; the result arrives through the callback, which gets the parsed
	 * temporary URL or null when the body is missing, empty or yields an empty URL.
	 */
	public boolean getCatchUpUrl(final Context context, String archive, final OnCatchUrlListener callback){
		String url = ServerManager.getPortalUrl()+
				"type=tv_archive&action=create_link&cmd=auto%20/media/" + archive + ".mpg&series=&forced_storage=" +
				"&disabled_ad=0&JsHttpRequest=1-xml";
		Logp.i(TAG, "URL : "+url);

		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		mNetAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> resultMap) {
				if (resultMap != null) {
					try {
						String body = (String) resultMap.get("BODY");
						// A missing body makes length() throw NullPointerException, which the
						// catch below turns into the null response.
						if (body.length() > 0) {
							String catchUrl = Parsor.getParsorHttpTempUrl(body);
							if (catchUrl.length() > 0) {
								callback.response(catchUrl);
								return;
							}
						}
					} catch (NullPointerException exception) {
						exception.printStackTrace();
					}
				}
				callback.response(null);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return true;
	}

	/**
	 * tvRadioType 0 selects the "itv" request type and any other value "radio"; the result goes to
	 * the callback together with the original channel and bStart so the caller can tell which
	 * request answered.
	 */
	public boolean getTmpChannelUrl(final Context context, int tvRadioType, final TVChannel channel,
									final boolean bStart, final OnTmpUrlListener callback) {
		String type = (tvRadioType == 0) ? "itv" : "radio";
		String url = ServerManager.getPortalUrl() + "type=" + type + "&action=create_link";
        // Portals flagged as lower version need the "ffmpeg " prefix in front of the channel
        // command before it is URL-encoded.
        String cmd = ServerManager.isLowerVersion() ? "ffmpeg " : "";
		try {
			// If encoding throws, the cmd parameter is left out and the request still goes out
			// without it.
			url += "&cmd=" + URLEncoder.encode(cmd + channel.getCmdUrl(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url += "&JsHttpRequest=1-xml";
		Logp.d(TAG, "Ch : " + channel.getChannelNum() + " to start : " + bStart);
		Logp.i(TAG, "URL : " + url);

		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		mNetAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> resultMap) {
				if (resultMap != null) {
					try {
						String body = (String) resultMap.get("BODY");
						if (body.length() > 0) {
							String tmpChannelUrl = Parsor.getParsorHttpTempUrl(body);
							Logp.d(TAG, "url length : " + tmpChannelUrl.length());
							if (tmpChannelUrl.length() > 0) {
								callback.response(channel, tmpChannelUrl, bStart);
								return;
							}
						}
					} catch (NullPointerException exception) {
						exception.printStackTrace();
					}
				}
				callback.response(null, "", false);
			}
		}).executeOnExecutor(mThreadPool);

		return true;
	}
    
    /**
     * Returns true in every case, but the three early returns below exit without calling the
     * callback, so the caller receives nothing for portal type 1, an Xtream login or a channel
     * already marked as having no EPG.
     */
    public boolean loadShortEPG(Context context, final String channelId, final OnTVEPGListener callback) {
		if(PortalManager.getInstance(context).getActivePortalType() == 1){
			return true;
		}
		if (XtreamService.getInstance().isLoggedIn()) {
			return true;
		}
		// channelId must be a numeric string; Integer.parseInt throws here before any request
		// otherwise.
		if (EpgManager.isNoEpgChannel(Integer.parseInt(channelId))) {
			return true;
		}

		String url = ServerManager.getPortalUrl()+
    			 "type=itv&action=get_short_epg&ch_id="+channelId+
    			 "&JsHttpRequest=1-xml";
		
		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		mNetAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> resultMap) {
				if (resultMap != null) {
					String body = (String) resultMap.get("BODY");
					try {
						if (body.length() > 0) {
							ArrayList<Epg> epgList = Parsor.getParsorChannelEPG(body);
							if (epgList.size() > 0) {
								int chID = Integer.parseInt(channelId);
								// The parsed entries are merged into EpgManager's cache before the
								// callback sees them.
								saveChannelEpg(epgList, chID);

								ArrayList<TVEPG> tvepgs = new ArrayList<TVEPG>();
								for (Epg epg : epgList) {
									tvepgs.add(new TVEPG(epg));
								}
								Logp.d(TAG, "Load short epg success ! ");
								callback.response(tvepgs);
								return;
							}
						}
					} catch (NullPointerException exception) {
						exception.printStackTrace();
					}
				}
				// Any failure, including an empty parsed list, marks the channel so later
				// loadShortEPG calls return early without a request.
				EpgManager.setNoEpgChannel(Integer.parseInt(channelId));
				callback.response(null);
			}
		}).executeOnExecutor(mThreadPool);

		return true;
	}
    
    /**
     * Requests one page of the EPG table for a channel and date; the callback receives the
     * requested page and the page size read into PageInfo.
     */
    public boolean loadEpgTable(Context context, final String channelId, final String strDate, 
    		final int page, final OnEpgPageListener callback) {
		if (PortalManager.getInstance(context).getActivePortalType() == 1) {
			return true;
		}
		if (XtreamService.getInstance().isLoggedIn()) {
			return true;
		}
    	String url = ServerManager.getPortalUrl()+
       			 "type=epg&action=get_simple_data_table&ch_id="+channelId+"&date="+strDate+
       			 "&p="+page+"&JsHttpRequest=1-xml";
       	Logp.d(TAG, url);
       	
       	mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
       	mNetAsync = new HttpClient(context, url, mRequestMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> resultMap) {
					if (resultMap != null) {
                        String header = (String) resultMap.get("HEADER");
                        String body = (String) resultMap.get("BODY");
                        Logp.e(TAG, body);

						// The callback is called only when the body has text.
						if (!TextUtils.isEmpty(body)) {
						    ArrayList<TVGuideChannel> tvGuideChannels = new ArrayList<>();
							PageInfo pageInfo = new PageInfo();
                            // The PageInfo object is filled by the parser as a side effect; only
                            // max_page_items is read from it afterwards.
                            for (Epg epg : Parsor.parseEpgSimpleDataTable(body, pageInfo, 0)) {
                                tvGuideChannels.add(new TVGuideChannel(epg));
                            }
						    callback.response(channelId, strDate, page, pageInfo.max_page_items, tvGuideChannels);
						}
					}
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
       	
    	return true;
    }

    /**
     * Merges EPG entries into EpgManager's cache for one channel; channel id -1 is ignored.
     */
    private void saveChannelEpg(final ArrayList<Epg> epgList, final int channelId) {
        if(channelId == -1) {
            return;
        }

        ChannelEpg channelEpg = EpgManager.getChannelEpg(channelId);
        // First load for the channel: the sorted list is stored with a timestamp of 0.
        if(channelEpg == null) { // New insert
            Logp.v(TAG,"Newly insert EPG to DB - size : "+epgList.size() + ", channel id : " + channelId);
            ArrayList<Epg> listNewEPG = EpgManager.sortChannelEpg(epgList);
            for (Epg epg : listNewEPG) {

            }
            channelEpg = new ChannelEpg(channelId, 0L, listNewEPG);
            EpgManager.setChannelEpg(channelId, channelEpg);

        } else {
            ArrayList<Epg> channelEpgList = channelEpg.getEpgList();
            Logp.v(TAG,"Channel EPG list size : " +channelEpgList.size());
            // Entries whose own channel id differs from channelId are logged and skipped.
            for (Epg epg : epgList) {
                if (epg.getChannelId() != channelId) {
                    Logp.v(TAG, "Invalid EPG => " + epg.getName() + ", channel id " + epg.getChannelId());
                    continue;
                }

                // An incoming entry is appended only if every comparison with a cached entry
                // returns -1 (null cached slots are skipped); any other result counts as an
                // overlap and blocks the insert.
                boolean bInsertUnique = true;
                // Because appended entries join channelEpgList, later entries from the same
                // response are also compared against them.
                for (int i = 0; i < channelEpgList.size(); i++) {
                    Epg channelEpg1 = channelEpgList.get(i);
                    if (channelEpg1 == null) {
                        continue;
                    }

                    int iCompareTime = channelEpg1.getRedundancyTime(epg);
                    // On result 4 the cached entry keeps its place but takes the new id and
                    // archive flag, and takes the description only if it had none.
                    if (iCompareTime == 4) {
                        // Update epg
                        channelEpg1.setId(epg.getId());
                        channelEpg1.setMarkArchive(epg.getMarkArchive() ? 1 : 0);
                        if (TextUtils.isEmpty(channelEpg1.getDescription()) && !TextUtils.isEmpty(epg.getDescription())) {
                            channelEpg1.setDescription(epg.getDescription());
                        }
                        bInsertUnique = false;
                    } else if(iCompareTime == -1) { // compare time error
                        continue;
                    } else {
                        bInsertUnique = false;
                    }
                }
                if(bInsertUnique) {
                    channelEpgList.add(epg);
                }
            }
            Logp.v(TAG,"Change EPG - size : "+ channelEpgList.size() + ", channel id : " + channelId);
            // The merged list is re-sorted and stored with the current time as its timestamp.
            ArrayList<Epg> listNewEPG = EpgManager.sortChannelEpg(channelEpgList);
            EpgManager.changeChannelEpg(channelId, new ChannelEpg(channelId, System.currentTimeMillis(), listNewEPG));
        }
    }
    
    /**
     * tvRadioType 0 asks for all favourite TV channels, any other value for favourite radio; the
     * callback gets the parsed id list (possibly empty) when the body has text, else null.
     */
    public boolean loadFavorite(Context context, int tvRadioType, final OnFavoriteListener callback) {
		Logp.e(TAG, "====================================");

		String type = (tvRadioType == 0) ? "itv" : "radio";
		String action = (tvRadioType == 0) ? "get_all_fav_channels" :
				"get_all_fav_radio";
		String url = ServerManager.getPortalUrl() + "type=" + type + "&action=" + action +
				"&fav=1&JsHttpRequest=1-xml";
		Logp.i(TAG, "URL : "+url);

		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		mNetAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> resultMap) {
				if (resultMap != null) {
					String body = (String) resultMap.get("BODY");
					try {
						if (body.length() > 0) {
							Logp.d(TAG, body);
							ArrayList<String> favlist = Parsor.getParsorFavorite(body);
							if (favlist.size() > 0) {
								Logp.d(TAG, "Load favorite success ! ");
							}
							callback.response(favlist);
							return;
						}
					} catch (NullPointerException exception) {
						exception.printStackTrace();
					}
				}
				callback.response(null);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return true;
	}

    /**
     * Success requires the JSON field "js" to be boolean true; a missing body, a false value or a
     * JSON error all report false.
     */
    public boolean setFavorite(Context context, int tvRadioType, String id, final OnActionListener callback) {
		Logp.e(TAG, "====================================");

		String type = (tvRadioType == 0) ? "itv" : "radio";
		String fav = (tvRadioType == 0) ? "fav_ch=" : "fav_radio=";
		String url = ServerManager.getPortalUrl() + "type=" + type + "&action=set_fav&" + fav + id +
				"&JsHttpRequest=1-xml";
		Logp.i(TAG, "URL : "+url);

		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		mNetAsync = new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> resultMap) {
				if (resultMap != null) {
					String body = (String) resultMap.get("BODY");
					if (body != null && body.length() > 0) {
						try {
							JSONObject jObject = new JSONObject(body);
							boolean result = jObject.getBoolean("js");
							if (result) {
								Logp.d(TAG, "Set favorite success ! ");
								callback.response(true);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				callback.response(false);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return true;
	}

    /**
     * Cancels whatever task mNetAsync holds before starting, so a pending request started by
     * another method is dropped when genres are requested.
     */
    public boolean getGenre(Context context, final OnGenreListener callback) {
		String url = ServerManager.getPortalUrl() +
				NetConfig.getParamString(context, 20);
		Logp.i(TAG, "URL : "+url);

		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		cancel();
		mNetAsync = new HttpClient(context, url, mRequestMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> resultMap) {
				if (resultMap != null) {
					try {
						String body = (String) resultMap.get("BODY");
						if (body.length() > 0) {
							ArrayList<TVGenre> genres = Parsor.parsorGenre(context, body);
							// Every parsed genre is added both to ChannelManager's group list and
							// to its group map before the callback receives the list.
							for (TVGenre genre : genres) {
								ChannelManager.addLiveGroup(genre);
								ChannelManager.putLiveGroupMap(genre);
							}
							callback.response(genres);
							return;
						}
					} catch (NullPointerException exception) {
						exception.printStackTrace();
					}
				}
				callback.response(null);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return true;
	}

	/**
	 * Has no callback; its only effect is to set the series-support flag once the portal returns a
	 * category with both a non-empty id and title. It never clears the flag.
	 */
	public void getSeriesCategory(Context context) {
		String url = ServerManager.getPortalUrl() +
				NetConfig.getParamString(context, 24);
		Logp.d(TAG, "URL : " + url);

		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		mNetAsync = new HttpClient(context, url, mRequestMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> resultMap) {
				if (resultMap != null) {
					try {
						String body = (String) resultMap.get("BODY");
						if (body.length() > 0) {
							Logp.e(TAG, body);
							JSONObject object = new JSONObject(body);
							JSONArray array = object.getJSONArray("js");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								String id = Parsor.safeGetString(json, "id", "");
								String title = Parsor.safeGetString(json, "title", "");
								// The loop stops at the first usable category, so one valid entry
								// is enough.
								if (!id.isEmpty() && !title.isEmpty()) {
									Logp.e(TAG, "Found series category ==> " + id + ", title ==> " + title);
									ServerManager.setSupportSeries(true);
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * With bFilter false both series and radio are shown regardless of server support.
	 */
	public ArrayList<Integer> getMenuString(boolean bFilter, boolean bSourceType, int iSelfIndex) {
		ArrayList<Integer> result = new ArrayList<>();
		boolean bSeries = !bFilter || ServerManager.isSupportSeries();
		boolean bRadio = !bFilter || ServerManager.isSupportRadio();

		Logp.e(TAG, "Support series : " + bSeries);
		Logp.e(TAG, "Support radio : " + bRadio);

		// Builds the menu entries for the other sections, leaving out the one at iSelfIndex
		if (bSourceType) {
			if (iSelfIndex == 0) {
				result.add(R.string.movie);
				if (bSeries)
					result.add(R.string.tv_series);
				if (bRadio)
					result.add(R.string.radio);
			} else {
				result.add(R.string.live);
				result.add(R.string.movie);
				if (bSeries)
					result.add(R.string.tv_series);
			}
		} else {
			if (iSelfIndex == 1) {
				result.add(R.string.live);
				if (bSeries)
					result.add(R.string.tv_series);
				if (bRadio)
					result.add(R.string.radio);
			} else if (iSelfIndex == 2) {
				result.add(R.string.live);
				result.add(R.string.movie);
				if (bRadio)
					result.add(R.string.radio);
			}
		}
		return result;
	}

    /**
     * Requests one page of the channel list for a genre; the callback receives the caller's
     * selectedItem and oldPage unchanged, while the values parsed from the response are read
     * through the getters.
     */
    public boolean stepChannel(Context context, int tvRadioType, String genreId, int curPage,
							   final int selectedItem, final int oldPage, final OnChannelListListener callback) {

		String type = (tvRadioType == 0) ? "itv" : "radio";
    	String get_param = "fav";
		int fav = 0;
		Logp.d(TAG, " Genre ID : " + genreId);

    	// The genre id "fav" (any case) requests favourites sorted by fav; any other genre id
    	// sorts by number.
    	if("fav".equalsIgnoreCase(genreId)) {
    		fav = 1;
		} else {
    		get_param = "number";
		}

		String url;
		// Radio lists ignore genreId and ask for all channels instead.
		if (tvRadioType == 1) {
			url = ServerManager.getPortalUrl() + "type=" + type + "&action=get_ordered_list&all=1" +
					"&fav=" + fav + "&sortby=" + get_param + "&hd=0&p=" + curPage + "&JsHttpRequest=1-xml";
		} else {
			url = ServerManager.getPortalUrl() + "type=" + type + "&action=get_ordered_list&genre=" + genreId +
					"&fav=" + fav + "&sortby=" + get_param + "&hd=0&p=" + curPage + "&JsHttpRequest=1-xml";
		}
    	Logp.i(TAG, "URL : "+url);
    	
    	mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		mNetAsync = new HttpClient(context, url, mRequestMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> resultMap) {
					if (resultMap != null) {
						
						try {
							String body = (String) resultMap.get("BODY");
							if (body.length() > 0) {
								Logp.d(TAG, body);
								// parseChannelJson runs inside the callback, so the paging fields
								// and ChannelManager are updated before the listener is called.
								callback.response(selectedItem, oldPage, parseChannelJson(body, tvRadioType));
								return;
							}
						} catch (NullPointerException exception) {
							exception.printStackTrace();
						}
					}
					callback.response(0, 0, null);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		return true;
	}
	
	public int getSelectedItem(){
		return mSelectedItem;
	}
	
	public int getCurPage(){
		return mCurPage;
	}
	
	public int getCountPerPage(){
		return mCntPerPage;
	}
	
	public int getMaxPageCnt() {
		return mMaxPageCnt;
	}

	public int getTotalCnt() {
		return mTotalCnt;
	}

    /**
     * Parses a get_ordered_list response into TVChannel objects, updating the paging fields and
     * registering each channel with ChannelManager; a JSON error returns the channels parsed so
     * far.
     */
    private ArrayList<TVChannel> parseChannelJson(String body, int tvRadioType){
    	ArrayList<TVChannel> list = new ArrayList<TVChannel>();
    	TVChannel channel = null;
    	
        try {
            JSONObject tmpRoot = new JSONObject(body);

            JSONObject root = tmpRoot.getJSONObject("js");
            
			// Parse meta data
			mTotalCnt = Integer.parseInt(root.getString("total_items"));
			mCntPerPage = Integer.parseInt(root.getString("max_page_items"));
			mSelectedItem =  Integer.parseInt(root.getString("selected_item"));
			Logp.e(TAG, "mSelectedItem ==> " +mSelectedItem );
			// The selected item is 1 base number
            if (mSelectedItem < 1) {
                mSelectedItem =  0;
            } else {
                mSelectedItem--;
            }
			Logp.e(TAG, "mSelectedItem ==> " +mSelectedItem );
			mCurPage = Integer.parseInt(root.getString("cur_page"));
			Logp.e(TAG, "mCurPage ==> " +mCurPage );
			if (mCurPage < 1) {
                mCurPage = 1;
            }
			// Page count rounds up: 25 items at 10 per page gives 25/10 = 2 plus 1 for the
			// remainder 5, so 3 pages.
			mMaxPageCnt = mTotalCnt/mCntPerPage;
			if ((mTotalCnt%mCntPerPage)>0) mMaxPageCnt++;
			
			// Parse channel list
            JSONArray jArray = root.getJSONArray("data");
			// The paging fields are already set when an empty list is returned here.
			if ((mTotalCnt == 0) || (jArray.length() == 0)) {
				Logp.e(TAG, "parseChannelJson ==> mTotalCnt : " + mTotalCnt+ ", length : " +jArray.length() );
				return list;
			}
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
				String id = jObject.getString("id");
				String name = jObject.optString("name");
				String chNo = jObject.getString("number");
				String useHttpTmpLink = Parsor.safeGetString(jObject, "use_http_tmp_link", "");
				String url = jObject.getString("cmd");
				String logo = "";
				try {
					if (jObject.has("logo")) {
						logo = jObject.optString("logo");
						if (logo != null && !logo.isEmpty()) {
							// A logo without a URI scheme, such as a bare path "/logo.png", is
							// replaced by an empty string.
							String scheme = Uri.parse(logo).getScheme();
							if (scheme == null || scheme.isEmpty()) {
								logo = "";
								Logp.w(TAG, "INVALID LOGO URL " + logo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					logo = "";
				}
				if (url.length() > 9) {
					if (url.substring(0, 5).compareTo("auto ") == 0) {
						url = url.substring(5);
					} else if (url.substring(0, 6).compareTo("ffrt2 ") == 0) {
                        url = url.substring(6);
                    } else if (url.substring(0, 6).compareTo("ffrt3 ") == 0) {
						url = url.substring(6);
					} else if (url.substring(0, 9).compareTo("flusonnic") == 0) {
						url = url.substring(9);
					} else if (url.substring(0, 7).compareTo("ffmpeg ") == 0) {
                        url = url.substring(7);
                    }
				}
				// Optional fields fall back to defaults: fav 0, genre -1, not locked, no archive.
				int fav = Parsor.safeGetInt(jObject, "fav", 0);
				int genreId = Parsor.safeGetInt(jObject, "tv_genre_id", -1);
				boolean locked = Parsor.safeGetInt(jObject, "locked", 0) != 0;
				boolean hasArchive = Parsor.safeGetInt(jObject, "archive", 0) != 0;
				channel = new TVChannel(id, name, chNo, url, useHttpTmpLink, fav, genreId, locked,
						hasArchive, tvRadioType, logo);

                list.add(channel);

                // Type 1 channels go to the radio store, all others to the live store.
                if (tvRadioType == 1) {
                    ChannelManager.addRadioChannel(channel);
                } else {
                    ChannelManager.addLiveChannel(channel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
        
        return list;
    }

	/**
	 * Saves the currently selected channel's id in PortalManager as the last TV or radio channel;
	 * returns false and saves nothing when no channel is selected.
	 */
	private boolean setLastChannel(Context context, int tvRadioType) {
		TVChannel tvChannel = ChannelManager.getSelectChannel(tvRadioType);
		if (tvChannel == null) {
			return false;
		}

		PortalManager manager = PortalManager.getInstance(context);
		if (tvRadioType == 0)
			manager.setLastChannelId(tvChannel.getId());
		else
			manager.setLastRadioChannelId(tvChannel.getId());

		return true;
	}

    /**
     * Returns false when no channel is selected; otherwise stores the id through setLastChannel,
     * logs the channel and returns true.
     */
    public boolean setLastChannelToServer(Context context, int tvRadioType, HttpCallback httpCallback) {
		TVChannel tvChannel = ChannelManager.getSelectChannel(tvRadioType);
		if (tvChannel == null) {
			return false;
		}

		setLastChannel(context, tvRadioType);
		Logp.i(TAG, "channel name : " + tvChannel.getName() + ", channel id : " + tvChannel.getId());

		return true;
	}

	/**
	 * Sends a watchdog event confirmation; the response body is only logged, and the task is not
	 * stored in mNetAsync.
	 */
	public void sendConfirm(Context context, long id) {
		String url = ServerManager.getPortalUrl()+
				"type=watchdog&action=confirm_event&event_active_id="+id+"&&JsHttpRequest=1-xml";
		Logp.i(TAG, "URL : "+url);
		
		mRequestMap = ((StalkerApplication) context.getApplicationContext()).getHeaderMap();
		new HttpNetAsyc(context, url, mRequestMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> resultMap) {
				if (resultMap != null) {

					try {
						String body = (String) resultMap.get("BODY");
						if (body.length() > 0) {
							Logp.d(TAG, body);
						}
					} catch (NullPointerException exception) {
						exception.printStackTrace();
					}
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
