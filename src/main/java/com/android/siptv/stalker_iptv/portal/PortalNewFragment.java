/*
 * Shows two leanback rows of portal entries, one for portal servers (type 0) and one for M3U
 * playlists (type 1), each led by an id-0 entry whose click opens the add flow. onResume rebuilds
 * both in-memory lists from PortalManager and turns them into rows through fillPortalAdapter,
 * which every later add, edit, delete or file import also calls to redraw the row it changed. The
 * selection listener keeps mSelectedPortal current, so colour keys passed to onKeyDown can delete
 * or edit that entry behind a PIN dialog, while digit keys open a code dialog that adds an
 * activated portal. While the fragment is started, a media-mount receiver looks for portal.txt on
 * the mounted volume, parses it after a storage permission check and offers to replace the stored
 * lists with its entries.
 */
package com.android.siptv.stalker_iptv.portal;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.db.PortalActivationDB;
import com.android.siptv.stalker_iptv.define.PortalActivationData;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.dialog.PinCodeDialog;
import com.android.siptv.stalker_iptv.dialog.PortalCodeDialog;
import com.android.siptv.stalker_iptv.net.SettingNetAsync;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * Browse fragment listing the registered portals and M3U playlists
 */
public class PortalNewFragment extends BrowseSupportFragment {
    private static final String TAG = PortalNewFragment.class.getSimpleName();

    /**
     * Index of each row inside mRowsAdapter. In every mapping below, portal type 0 goes to
     * ROW_PORTAL and type 1 to ROW_M3U.
     */
    private static final int ROW_PORTAL = 0;   // Portal list
    private static final int ROW_M3U = 1;      // M3U list

    /**
     * Only createRows reads this flag; when it is false, neither mListM3u nor the M3U row is
     * built.
     */
    private boolean enableM3u = true;
    /**
     * Last item reported by the selection listener; it stays null until something is selected, and
     * onKeyDown reads it to choose between single and bulk actions.
     */
    private Portal mSelectedPortal;

    /**
     * Top-level adapter holding one ListRow per portal type; fillPortalAdapter replaces or inserts
     * rows in it by index.
     */
    private ArrayObjectAdapter mRowsAdapter;

    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 100;
    /**
     * Written by the mount receiver and kept in a field so the permission-result callback can
     * parse the same path once the asynchronous request finishes.
     */
    private String mPortalInfoPath = null;

    private static final String portalFileName = "portal.txt";

    /**
     * In-memory copies of each row's items; after each rebuild, index 0 holds the id-0 add entry,
     * and new ids are derived from the last element.
     */
    ArrayList<Portal> mListPortal;
    ArrayList<Portal> mListM3u;

    /**
     * Maps a row index to its localized header; any other value yields an empty string.
     */
    private String getHeaderText(int rowId) {
        String headerText = "";

        if (rowId == ROW_PORTAL) {
            headerText = getContext().getString(R.string.portals);
        }
        else if (rowId == ROW_M3U) {
            headerText = getContext().getString(R.string.playlist);
        }

        return headerText;
    }

    /**
     * setupUIElements calls prepareEntranceTransition here; the rows themselves are filled in
     * onResume, which then starts that transition.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupUIElements();
        setupRowAdapter();
        setupEventListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mount broadcasts carry a file: URI, and an IntentFilter with no data scheme matches only
        // intents without data, so without this scheme the receiver would never fire.
        IntentFilter usbFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        usbFilter.addDataScheme("file");
        getActivity().registerReceiver(mUsbMountReceiver, usbFilter, null, null);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(mUsbMountReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists and rows are rebuilt on every resume, so changes stored while the fragment
        // was hidden appear; the entrance transition starts only after the rows exist.
        createRows();

        startEntranceTransition();
    }

    /**
     * Handles remote keys forwarded to it and returns true for the keys it consumes, false
     * otherwise, so the caller can fall back to default handling. Each F-key and its colour-key
     * twin trigger the same action.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int nKeyCode = event.getKeyCode();
        boolean ret;

        switch(nKeyCode) {
            case KeyEvent.KEYCODE_F5:
            case KeyEvent.KEYCODE_PROG_RED:
                if (mSelectedPortal == null || mSelectedPortal.getId() == 0) {
                    // "Add" item selected : remove all registered portals
                    removeAllPortals(getActivity());
                }
                else {
                    // Portal selected : remove only this portal
                    processDeletePortal(getActivity(), mSelectedPortal);
                }
                ret = true;
                break;
            case KeyEvent.KEYCODE_F6:
            case KeyEvent.KEYCODE_PROG_GREEN:
                // With no selection or with the add entry selected, the key is still consumed but
                // nothing happens.
                if (mSelectedPortal != null && mSelectedPortal.getId() != 0)
                    processEditPortal(getActivity(), mSelectedPortal);
                ret = true;
                break;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
                // Android digit key codes run consecutively from KEYCODE_0, so KEYCODE_7 minus
                // KEYCODE_0 gives 7; that single digit seeds the code dialog.
                int nPinAction = keyCode - KeyEvent.KEYCODE_0;
                Logp.d(TAG, "Input portal code is " + String.valueOf(nPinAction));

                processReservedCode(String.valueOf(nPinAction));
                ret = true;
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * With permission already granted, the file is parsed at once. Otherwise a request is made,
     * unless a rationale should be shown, in which case nothing further happens and the file is
     * not read. A granted request is handled later in onRequestPermissionsResult.
     */
    private boolean checkPermissionAndScanPortalFile() {
        boolean bScanFile = false;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.d("PORTAL", "Permission already granted.");
            parsePortalFile(mPortalInfoPath);
        } else {
            Log.d("PORTAL", "Permission --NOT-- granted.");
            // Request the permission unless a rationale should be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
                // The callback method gets the result of the request.
            }
        }

        return bScanFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only this fragment's request code is handled; a denied or cancelled request returns
        // without parsing.
        switch (requestCode) {
            case MY_PERMISSIONS_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, scan the portal file
                    Log.d("PORTAL", "filePath=" + mPortalInfoPath);
                    // The existence check is only logged; a missing file surfaces as an
                    // IOException inside parsePortalFile.
                    File file = new File(mPortalInfoPath);
                    Log.d("PORTAL", "file.exists()=" + file.exists());
                    parsePortalFile(mPortalInfoPath);
                } else {
                    // permission denied
                    return;
                }
            }
        }
    }

    /**
     * Walks the in-memory list of the given type (0 for portals, anything else for M3U), so only
     * loaded entries, the id-0 add entry included, are passed to removePortal. With isAskDelete
     * true, each entry's database is also removed through DbManager. Afterwards the active portal
     * for the type is set to 0. Callers must run this before clearing the list, because the list
     * is what supplies the ids.
     */
    private void removeAllPortalDb(final int type, final boolean isAskDelete) {
        // remove every portal of the given type from storage
        Context context = getActivity().getApplicationContext();
        ArrayList<Portal> menuList = null;

        if (type == 0)
            menuList = mListPortal;
        else
            menuList = mListM3u;

        for (Portal deleteItem : menuList) {
            int portal_id = deleteItem.getId();

            PortalManager.getInstance(context).removePortal(type, portal_id);
            if (isAskDelete)
                DbManager.deleteDB(context, type, portal_id);
        } // end - for()

        PortalManager.getInstance(context).setActivePortal(type, 0);
    }

    /**
     * Reads key=value lines from the file into separate portal and M3U lists, numbering ids from 1
     * per type in file order, then asks the user whether to apply them.
     */
    private void parsePortalFile(String fileName) {
        ArrayList<Portal> portalList = new ArrayList<>();
        ArrayList<Portal> m3uList = new ArrayList<>();
        Log.d("PORTAL", "parsePortalFile()");

        // try-with-resources closes all three streams even when reading fails; after an
        // IOException, any entries parsed before the failure are still offered.
        try (FileInputStream fstream = new FileInputStream(fileName);
             // Get the object of DataInputStream
             DataInputStream in = new DataInputStream(fstream);
             BufferedReader br = new BufferedReader(new InputStreamReader(in))) {

            String strLine;
            int portal_id = 1, m3u_id = 1;

            //Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                Log.d("PORTAL", "readLine = " + strLine);

                // Lines starting with # are treated as comments and skipped.
                if (strLine.startsWith("#")) {
                    ;
                }
                else {
                    String[] tokens;
                    int pos = strLine.indexOf('=');

                    // pos <= 0 drops lines with no '=' as well as lines whose key would be empty.
                    if (pos <= 0) {
                        continue;
                    }

                    String key = strLine.substring(0, pos);
                    String value = strLine.substring(pos + 1);

                    if (key.equalsIgnoreCase("portal")) {
                        tokens = value.split(",");
                        if (tokens.length >= 2) {     // portal=<title>,<url>
                            String title = tokens[0];
                            String url = tokens[1];
                            String mac = "";

                            portalList.add(new Portal(portal_id, 0, title, url, mac));
                            portal_id++;
                        } // end - if()

                    }
                    else if (key.equalsIgnoreCase("m3u") || key.equalsIgnoreCase("m3u8")) {
                        tokens = value.split(",");
                        if (tokens.length >= 2) {     // m3u=<title>,<url>
                            String title = tokens[0];
                            String url = tokens[1];
                            String mac = "";

                            m3uList.add(new Portal(m3u_id, 1, title, url, mac));
                            m3u_id++;
                        } // end - if()

                    } // end - if()
                } // end - if ()
            } // end - while()
        } catch (IOException e) {
            e.printStackTrace();
        } // end - try() catch()

        // The dialog appears only when at least one entry of either type was parsed.
        if (portalList.size() > 0 || m3uList.size() > 0) {
            String strDetails = "";

            Iterator<Portal> it1 = portalList.iterator();

            while (it1.hasNext()) {
                Portal portal = (Portal) it1.next();

                strDetails += "Portal : " + portal.getTitle() + "," + portal.getUrl() + "\n";
            } // end - while()

            it1 = m3uList.iterator();

            while (it1.hasNext()) {
                Portal portal = (Portal) it1.next();

                strDetails += "M3U : " + portal.getTitle() + "," + portal.getUrl() + "\n";

            } // end - while()

            MessageDialog messageDialog = new MessageDialog(getContext());
            messageDialog.setDialogSetting(257, true, R.drawable.check_icon);
            messageDialog.setTitle("Portal file detected !");
            messageDialog.setContent("Do you want to apply list from file ?");
            // OK replaces both types, including a type whose parsed list is empty; that type's
            // stored entries are removed, and its row keeps only the add entry.
            messageDialog.setLeftButton(R.string.ok, (dialog, which) -> {
                applyPortalFile(portalList, 0);
                applyPortalFile(m3uList, 1);

                dialog.dismiss();
            });

            messageDialog.setRightButton(R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
            });

            messageDialog.setFocusButton(1);
            messageDialog.show();
        }

    }


    /**
     * Replaces the stored entries of one type with those from the file. It removes the current
     * entries without deleting their databases, resets the list to the add entry, appends and
     * stores each file entry under the id parsePortalFile gave it, and redraws the row. Because
     * file ids run from 1 in order, later additions keep getting the last id plus one.
     */
    public void applyPortalFile(ArrayList<Portal> portalListFromFile, final int type) {
        // replace the portals of the given type with the ones read from file
        Context context = getActivity().getApplicationContext();
        ArrayList<Portal> menuList = null;
        int section = 0;

        if (type == 0) {
            section = ROW_PORTAL;
            menuList = mListPortal;
        }
        else {
            section = ROW_M3U;
            menuList = mListM3u;
        }

        // remove all registered portal
        removeAllPortalDb(type, false);

        // The clear must follow removeAllPortalDb, which reads this list to find the ids to
        // remove.
        menuList.clear();
        Portal portal = new Portal(0, type);
        menuList.add(portal);

        Iterator<Portal> it = portalListFromFile.iterator();

        while (it.hasNext()) {
            portal = (Portal) it.next();
            int portal_id = portal.getId();

            menuList.add(portal);
            PortalManager.getInstance(context).storePortal(type, portal_id, portal);
        }


        fillPortalAdapter(section, getHeaderText(section), menuList);
    }

    /**
     * A single ListRowPresenter renders every row; the rows themselves are added later by
     * fillPortalAdapter.
     */
    private void setupRowAdapter() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);
    }


    /**
     * Builds a fresh ListRow from the whole list each time. If a row already exists at rowIndex it
     * is replaced in place; otherwise it is inserted there. ArrayObjectAdapter.add with an index
     * beyond the current size throws, so ROW_PORTAL must exist before ROW_M3U is first added.
     */
    private void fillPortalAdapter(final int rowIndex, final String headTitle, ArrayList<Portal> menuList) {

        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new PortalCardPresenter());

        Iterator<Portal> it = menuList.iterator();

        while (it.hasNext()) {
            Portal portal = (Portal)it.next();

            listRowAdapter.add(portal);
        }

        HeaderItem header = new HeaderItem(headTitle);
        ListRow row = new ListRow(header, listRowAdapter);

        if (mRowsAdapter.size() > rowIndex && mRowsAdapter.get(rowIndex) != null)
            mRowsAdapter.replace(rowIndex, row);
        else
            mRowsAdapter.add(rowIndex, row);
    }

    /**
     * Makes new lists on each call, each starting with the id-0 add entry followed by what
     * getPortalList appends for that type. The portal row is filled first so that index 0 exists
     * before the M3U row goes in at index 1.
     */
    private void createRows() {
        // load portal rows
        mListPortal = new ArrayList<>();

        Portal portal = new Portal(0, 0);
        mListPortal.add(portal);
        PortalManager.getInstance(getActivity().getApplicationContext()).getPortalList(0, mListPortal, false);

        fillPortalAdapter(ROW_PORTAL, getHeaderText(ROW_PORTAL), mListPortal);


        if (enableM3u) {
            mListM3u = new ArrayList<Portal>();

            portal = new Portal(0, 1);
            mListM3u.add(portal);
            PortalManager.getInstance(getActivity().getApplicationContext()).getPortalList(1, mListM3u, false);

            fillPortalAdapter(ROW_M3U, getHeaderText(ROW_M3U), mListM3u);
        }

    }


    private void setupUIElements() {
        // Headers are hidden and cannot be reopened with Back; prepareEntranceTransition is
        // completed by startEntranceTransition in onResume.
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);

        // set fastLane (or headers) background color
        setBrandColor(getResources().getColor(R.color.fastlane_background));
        prepareEntranceTransition();
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }


    /**
     * Reads only the type and id: the URL is looked up from PortalManager, not taken from the
     * Portal object, and only a URL accepted by Utils.isPortalUrl leads to goLogin and then
     * cancelling SettingNetAsync; otherwise nothing happens. Any Portal with a matching type and
     * id therefore works as an argument.
     */
    private void processConnectPortal(Context context, Portal portal) {
        int type = portal.getType();
        int id = portal.getId();

        Logp.d(TAG, "Connect portal : " + id + ", type : " + type);

        if (Utils.isPortalUrl(PortalManager.getInstance(context).getPortalUrl(type, id))) {
            ServerManager.goLogin(requireActivity(), type, id, true);
            SettingNetAsync.getInstance().cancel();
        } // end - if()
    }

    private void removeAllPortals(Context context) {
            // Only a passing PIN leads on to the confirmation dialog; a failed or abandoned entry
            // leaves every portal in place.
            PinCodeDialog pinCodeDialog = new PinCodeDialog(context, 1);
            pinCodeDialog.setPinMode(0);
            pinCodeDialog.setPinAction(3);
            pinCodeDialog.setOnPinocdeInputListener((isPass, pinCode) -> {
                if (isPass) {
                    askAndDeleteAllPortal();
                }
            });
            pinCodeDialog.show();
    }


    /**
     * On OK, both types are removed from storage together with their databases, both lists go back
     * to just the add entry, and both rows are redrawn; Cancel only closes the dialog.
     */
    private void askAndDeleteAllPortal() {
        Context context = getContext();
        final ButtonListDialog buttonListDialog = new ButtonListDialog(context, getString(R.string.delete_all_portal));
        buttonListDialog.addNoHighlightButton(R.string.ok, () -> {
            // remove all registered portal and re-renewal
            removeAllPortalDb(0, true);
            mListPortal.clear();
            Portal portal = new Portal(0, 0);
            mListPortal.add(portal);

            removeAllPortalDb(1, true);
            mListM3u.clear();
            portal = new Portal(0, 1);
            mListM3u.add(portal);

            fillPortalAdapter(ROW_PORTAL, getHeaderText(ROW_PORTAL), mListPortal);
            fillPortalAdapter(ROW_M3U, getHeaderText(ROW_M3U), mListM3u);
        }, false);

        buttonListDialog.addNoHighlightButton(R.string.cancel, null, true);

        buttonListDialog.show();
    }

    private void processReservedCode(String pinCode) {
        Logp.e(TAG, "type =================> ");

        // The dialog opens prefilled with the pressed digit; its listener receives the full code
        // and looks it up in PortalActivationDB, and when no record matches, nothing changes.
        PortalCodeDialog dialog = new PortalCodeDialog(getContext(), pinCode);

        dialog.setOnPortalCodeInputListener(pinCode1 -> {
            Logp.e(TAG, "=========== PARENTAL_CHECK ================");
            PortalActivationDB.setup(getMainFragment().getContext());
            PortalActivationData portalActivationData = PortalActivationDB.getInstance().searchByPinCode(pinCode1);

            if (portalActivationData != null) {
                int id, count, last;
                Portal portal;
                count = mListPortal.size();

                // The id is 1 when the list holds only the add entry, otherwise the last entry's
                // id plus one: ids 0, 1, 4 give 5. It follows list order, not the largest id.
                if (count == 1)
                    id = 1;
                else {
                    last = count - 1;
                    id = mListPortal.get(last).getId() + 1;
                }

                // The activation record's pin code becomes the title and its URL the address, with
                // an empty MAC; the entry is always added as type 0.
                portal = new Portal(id, 0, portalActivationData.getPinCode(), portalActivationData.getUrl(), "", true);

                PortalManager portalManager = PortalManager.getInstance(getActivity());
                int active_portal = portalManager.getActivePortal(0);

                // The in-memory status of the previously active entry is set to 0 before the new
                // entry is given status 1, so the redrawn row marks only one of them.
                if (active_portal > 0) {
                    Iterator<Portal> it = mListPortal.iterator();
                    while (it.hasNext()) {
                        Portal activeItem = (Portal) it.next();

                        if (activeItem.getId() == active_portal) {
                            activeItem.setStatus(0);
                            break;
                        }  // end - if()
                    }
                }

                // store
                portalManager.storePortal(portal.getType(), portal.getId(), portal, pinCode1);

                // set the default portal
                portalManager.setActivePortal(portal.getType(), id);

                portal.setStatus(1);
                // add to local list
                mListPortal.add(portal);

                // update adapter
                fillPortalAdapter(ROW_PORTAL, getHeaderText(ROW_PORTAL), mListPortal);
            } // end - if()
        });

        dialog.show();
    }

    /**
     * Picks the new id with the same rule as processReservedCode (last id plus one, or 1 when only
     * the add entry exists) before the PIN dialog opens, and captures it with the list for the
     * listeners.
     */
    private void processNewPortal(final int type) {
        // select new portal
        ArrayList<Portal> menuList = null;
        int itemCount = 0;

        if (type == 0)
            menuList = mListPortal;
        else
            menuList = mListM3u;

        itemCount = menuList.size();
        final ArrayList<Portal> portalList = menuList;

        int id, count, last;
        count = itemCount;

        if (count == 1)
            id = 1;
        else {
            last = count - 1;
            id = menuList.get(last).getId() + 1;
        }

        final int portal_id = id;

        PinCodeDialog pinCodeDialog = new PinCodeDialog(getContext(), 1);
        pinCodeDialog.setPinMode(0);
        pinCodeDialog.setPinAction(3);
        // After the PIN passes, PortalNewDialog is seeded with an empty Portal carrying the new id
        // and type. On apply, the returned entry is appended, the row redrawn, the entry stored
        // under portal_id rather than its own id, and the connection is made through portal1,
        // which suffices because processConnectPortal reads only id and type.
        pinCodeDialog.setOnPinocdeInputListener((isPass, pinCode) -> {
            if (isPass) {
                Portal portal1 = new Portal(portal_id, type);
                PortalNewDialog portalNewDialog = new PortalNewDialog(getContext(), getActivity());

                if (type == 0)
                    portalNewDialog.setTitleText(getString(R.string.add_portal));
                else
                    portalNewDialog.setTitleText(getString(R.string.add_m3u_server));

                portalNewDialog.setLeftButtonText(getString(R.string.connect));
                portalNewDialog.setPortal(portal1);
                portalNewDialog.setOnApplyListener(portal3 -> {
                    portalList.add(portal3);

                    int rowIndex;


                    if (type == 0)
                        rowIndex = ROW_PORTAL;
                    else
                        rowIndex = ROW_M3U;

                    fillPortalAdapter(rowIndex, getHeaderText(rowIndex), portalList);
                    // store
                    PortalManager.getInstance(getActivity().getApplicationContext()).storePortal(type, portal_id, portal3);

                    Logp.e(TAG, "ADD Portal ==> id : " + portal_id + ", type : " + type);
                    processConnectPortal(getActivity(), portal1);
                });

                portalNewDialog.show();
            }
        });

        pinCodeDialog.show();
    }

    /**
     * After the PIN passes, the dialog edits the selected entry. On apply, the result is stored
     * under its own id and made the active portal of its type, and the row is redrawn from the
     * in-memory list; the returned object itself is not inserted into that list.
     */
    private void processEditPortal(Context context, final Portal portal) {
        PinCodeDialog pinCodeDialog = new PinCodeDialog(context, 1);

        final ArrayList<Portal> portalList;

        if (portal.getType() == 0)
            portalList = mListPortal;
        else
            portalList = mListM3u;

        final int type = portal.getType();

        pinCodeDialog.setPinMode(0);
        pinCodeDialog.setPinAction(3);
        pinCodeDialog.setOnPinocdeInputListener((isPass, pinCode) -> {
            if (isPass) {
                PortalNewDialog portalNewDialog = new PortalNewDialog(getContext(), getActivity());

                if (type == 0)
                    portalNewDialog.setTitleText(getString(R.string.edit_server));
                else
                    portalNewDialog.setTitleText(getString(R.string.edit_m3u_server));

                portalNewDialog.setLeftButtonText(getString(R.string.ok));
                portalNewDialog.setPortal(portal);
                portalNewDialog.setOnApplyListener(portal2 -> {
                    // store
                    int portal_id = portal2.getId();
                    Context context1 = getActivity().getApplicationContext();

                    PortalManager.getInstance(context1).storePortal(type, portal_id, portal2);
                    PortalManager.getInstance(context1).setActivePortal(type, portal_id);

                    int rowIndex;

                    if (portal2.getType() == 0)
                        rowIndex = ROW_PORTAL;
                    else
                        rowIndex = ROW_M3U;

                    fillPortalAdapter(rowIndex, getHeaderText(rowIndex), portalList);
                });

                portalNewDialog.show();
            }
        });

        pinCodeDialog.show();
    }

    private void processDeletePortal(Context context, Portal selectedItem) {
            // A passing PIN is required before the delete confirmation appears.
            PinCodeDialog pinCodeDialog = new PinCodeDialog(context, 1);
            pinCodeDialog.setPinMode(0);
            pinCodeDialog.setPinAction(3);
            pinCodeDialog.setOnPinocdeInputListener((isPass, pinCode) -> {
                if (isPass) {
                    askAndDeletePortal(selectedItem);
                }
            });
            pinCodeDialog.show();
    }

    /**
     * Type and id are copied before the dialog opens. On OK, the object is removed from the list,
     * the row is redrawn, the entry and its database are removed from storage, and the active
     * portal is reset to 0 only if it was this one.
     */
    private void askAndDeletePortal(Portal portal) {
        final ArrayList<Portal> portalList;

        if (portal.getType() == 0)
            portalList = mListPortal;
        else
            portalList = mListM3u;

        final int mPortalId = portal.getId();
        final int mPortalType = portal.getType();

        Context context = getContext();
        final ButtonListDialog buttonListDialog = new ButtonListDialog(context, getString(R.string.delete) + " " + portal.getTitle());

        buttonListDialog.addNoHighlightButton(R.string.ok, () -> {
            // remove the portal and refresh its row
            portalList.remove(portal);
            int rowIndex;

            if (portal.getType() == 0)
                rowIndex = ROW_PORTAL;
            else
                rowIndex = ROW_M3U;

            fillPortalAdapter(rowIndex, getHeaderText(rowIndex), portalList);
            PortalManager.getInstance(context).removePortal(mPortalType, mPortalId);
            DbManager.deleteDB(context, mPortalType, mPortalId);

            if (mPortalId == PortalManager.getInstance(context).getActivePortal(mPortalType))
                PortalManager.getInstance(context).setActivePortal(mPortalType, 0);

        }, false);

        buttonListDialog.addNoHighlightButton(R.string.cancel, null, true);

        buttonListDialog.show();
    }

    /**
     * Returns the last selected item, which is null before any selection.
     */
    public Portal getSelectedPortal() {
        return mSelectedPortal;
    }


    /**
     * The id-0 entry opens the add flow for its row's type; any other entry connects directly.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            Portal portal = (Portal) item;

            if (portal.getId() == 0)
                processNewPortal(portal.getType());
            else
                processConnectPortal(getActivity(), portal);
        }
    }


    /**
     * Records every selection, including a null item, which onKeyDown treats the same as the add
     * entry.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            mSelectedPortal = (Portal) item;

            if (mSelectedPortal != null)
                Logp.e(TAG, "Portal type : " + mSelectedPortal.getType() + ", Portal id : " + mSelectedPortal.getId());
        }
    }

    BroadcastReceiver mUsbMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            Log.d("PORTAL", "mUsbMountReceiver() :" + action);

            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)){
                Log.d("PORTAL", "intent.getDataString():" + intent.getDataString());
                if (intent.getDataString().startsWith("file://")){
                    mPortalInfoPath = intent.getDataString().substring(7) + "/" + portalFileName;
                    checkPermissionAndScanPortalFile();
                } // end - if()

            } // end - if()
        } // end - onReceive()
    }; // end - mUsbMountReceiver


} // end - PortalNewFragment{}
