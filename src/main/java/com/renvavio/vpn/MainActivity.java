/*
 * Hosts the VPN screen: a connect button, live duration and traffic figures, and a three-tab pager
 * for server choice, IP view and logs. A tap reads the saved server from SharedPreference and
 * either asks to disconnect or goes through prepareVpn, which obtains the system VPN permission
 * and hands the server's config and credentials to OpenVpnApi.startVpn. The VPN service reports
 * back through local "connectionState" broadcasts, received only between onResume and onPause, and
 * setStatus maps them to button text and the vpnStart flag. Status changes are appended by setLog
 * as timestamped entries to the "ListOfLog" preferences, which ServerSelectFragment also writes.
 */
package com.renvavio.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.renvavio.vpn.model.Server;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Scratch copies of the stored log. setLog reloads ListOfLog from the "ListOfLog" preferences
     * and builds a fresh mapOfLog on each call, so what they hold between calls carries nothing.
     */
    private ArrayList<HashMap<String, Object>> ListOfLog = new ArrayList<>();
    private HashMap<String, Object> mapOfLog = new HashMap<>();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView title_stat, fill_stat, fill_stat_speed;
    private Button actionConnectVpn;

    private Server server;

    private SharedPreference preference;
    private CheckInternetConnection connection;
    private ServerSelectFragment serverSelectFragment = new ServerSelectFragment();
    private IpPreviewFragment ipPreviewFragment = new IpPreviewFragment();
    private LogsFragment logsFragment = new LogsFragment();
    private SharedPreferences apptmp;
    private SharedPreferences logtmp;

    private OpenVPNThread vpnThread = new OpenVPNThread();
    private OpenVPNService vpnService = new OpenVPNService();

    /**
     * Set true by a successful startVpn or a CONNECTED broadcast, and false by a DISCONNECTED
     * broadcast or a successful stopVpn. The button click and prepareVpn use it to choose between
     * connecting and disconnecting.
     */
    boolean vpnStart = false;
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views are looked up first because the style and logic steps below use tabLayout,
        // viewPager and the button.
        initializeView();
        initializeStyle();
        initializeLogic();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the VPN consent screen that prepareVpn opens with request code 1. Any result
        // other than RESULT_OK resets the button to its connect state and shows a toast.
        if (resultCode == RESULT_OK) {
            startVpn();
        } else {
            status("connect");
            showToast("Permission Deny !! ");
        }
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so status and traffic updates reach the screen
        // only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));
        if (server == null) {
            server = preference.getServer();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Persists the current selection when the screen leaves view, so the next
        // preference.getServer returns it.
        if (server != null) {
            preference.saveServer(server);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initializeView() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        title_stat = findViewById(R.id.title_stat);
        fill_stat = findViewById(R.id.fill_stat);
        fill_stat_speed = findViewById(R.id.fill_stat_speed);
        actionConnectVpn = findViewById(R.id.actionConnectVpn);
    }

    private void initializeStyle() {
        // A single pressed-state entry mapped to transparent removes the ripple shown when a tab
        // is pressed.
        tabLayout.setTabRippleColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}}, new int[]{Color.TRANSPARENT}));
    }

    private void initializeLogic() {
        // The click listener is attached before preference is assigned; it only touches preference
        // when tapped, which happens after this method has finished.
        initializeClick();
        apptmp = getSharedPreferences("apptmp", Activity.MODE_PRIVATE);
        logtmp = getSharedPreferences("ListOfLog", Activity.MODE_PRIVATE);
        preference = new SharedPreference(getApplicationContext());
        server = preference.getServer();
        connection = new CheckInternetConnection();
        // Applies the service's current status before the auto-start below, so a connection
        // already reported as CONNECTED sets vpnStart and is not started a second time.
        isServiceRunning();
        VpnStatus.initLogCache(this.getCacheDir());
        startAutomaticallyVpn();
        // The adapter hands out the three fragment fields by position. The count of 3 must match
        // the cases in getItem and getPageTitle, which return null for any other position.
        viewPager.setAdapter(new MainHomeFragment(getApplicationContext(), getSupportFragmentManager(), 3));
        // A limit of 3 keeps all three pages alive. After a recreation the pager holds the restored
        // fragments, not the fields' new instances, so the tab reloads ask the adapter for the live
        // ones.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Opening the IP tab makes it fetch the address again, and opening the Logs tab
                // rereads the stored log, so each shows current data rather than what it had when
                // created.
                if (position == 1) {
                    ((IpPreviewFragment) viewPager.getAdapter().instantiateItem(viewPager, position)).getIp();
                }
                if (position == 2) {
                    ((LogsFragment) viewPager.getAdapter().instantiateItem(viewPager, position)).getLogs();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initializeClick() {
        actionConnectVpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is reread on every tap, so a choice made in the Server tab since the
                // last tap is used. A serverConfig of the literal string "null" marks that no
                // server has been chosen, and then only a toast is shown.
                server = preference.getServer();
                if (!server.getServerConfig().equals("null")) {
                    // While a connection is started or up, the tap asks for confirmation before
                    // stopping.
                    if (vpnStart) {
                        confirmDisconnect();
                    } else {
                        server = preference.getServer();
                        prepareVpn();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_server), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called once from initializeLogic. If a server with a config is saved and nothing has started
     * yet, connecting begins without a tap, through the same permission flow as the button.
     */
    public void startAutomaticallyVpn() {
        if (server != null) {
            if (!server.getServerConfig().equals("null")) {
                if (!vpnStart) {
                    server = preference.getServer();
                    prepareVpn();
                    Toast.makeText(getApplicationContext(), getString(R.string.connecting), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public boolean getInternetStatus() {
        return connection.netCheck(getApplicationContext());
    }

    /**
     * Pushes OpenVPNService's current status string through setStatus, so the button and vpnStart
     * match the service's state when the screen is created.
     */
    public void isServiceRunning() {
        setStatus(OpenVPNService.getStatus());
    }

    private void startVpn() {
        try {
            // vpnStart is set only if this call returns. A RemoteException leaves the activity in
            // its not-started state, with the message logged.
            OpenVpnApi.startVpn(getApplicationContext(), server.getServerConfig(),
                    server.getServerCountry(), server.getServerUserName(), server.getServerUserPassword());
            // When called from prepareVpn, this text is replaced at once by the connecting status
            // set right after startVpn returns.
            actionConnectVpn.setText("Connecting...");
            vpnStart = true;
        } catch (RemoteException e) {
            setLog("Remote : " + e.getMessage());
        }
    }


    public void setStatus(String connectionState) {
        // Null and any state not listed are ignored. Only DISCONNECTED and CONNECTED change
        // vpnStart. WAIT, AUTH and NONETWORK only log, and RECONNECTING also sets the button to
        // connecting.
        if (connectionState != null)
            switch (connectionState) {
                case "DISCONNECTED":
                    status("connect");
                    vpnStart = false;
                    OpenVPNService.setDefaultStatus();
                    setLog("VPN not connected");
                    break;
                case "CONNECTED":
                    vpnStart = true;
                    status("connected");
                    setLog("VPN Connected");
                    break;
                case "WAIT":
                    setLog("VPN waiting");
                    break;
                case "AUTH":
                    setLog("Auth verify...");
                    break;
                case "RECONNECTING":
                    status("connecting");
                    setLog("Reconnecting server...");
                    break;
                case "NONETWORK":
                    setLog("No internet connection");
                    break;
            }

    }

    /**
     * Maps a status key to button text plus one log entry. For "connected" the button shows the
     * disconnect label, because the next tap disconnects. An unknown key changes nothing.
     */
    public void status(String status) {

        if (status.equals("connect")) {
            actionConnectVpn.setText(getString(R.string.connect));
            setLog(getString(R.string.connect));

        } else if (status.equals("connecting")) {
            actionConnectVpn.setText(getString(R.string.connecting));
            setLog(getString(R.string.connecting));

        } else if (status.equals("connected")) {
            actionConnectVpn.setText(getString(R.string.disconnect));
            setLog(getString(R.string.disconnect));

        } else if (status.equals("tryDifferentServer")) {
            actionConnectVpn.setText("Try Different\nServer");
            setLog("Server is full try different server");


        } else if (status.equals("loading")) {
            actionConnectVpn.setText("Loading Server..");
            setLog("Loading server");


        } else if (status.equals("invalidDevice")) {
            actionConnectVpn.setText("Invalid Device");
            setLog("InvalidDevice");


        } else if (status.equals("authenticationCheck")) {
            actionConnectVpn.setText("Check auth...");
            setLog("Authentication\n- Checking...");

        }

    }

    /**
     * Only the duration and the in/out byte strings are displayed, the latter joined as "in -
     * out". For example, byteIn "1.2 MB" and byteOut "300 kB" show "1.2 MB - 300 kB".
     */
    public void updateConnectionStatus(String duration, String lastPacketReceive,
            String byteIn, String byteOut) {
        fill_stat.setText(duration);
        fill_stat_speed.setText(String.format("%s - %s", byteIn, byteOut));
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state and the traffic figures sit in separate try blocks, so a failure while
            // applying the state still lets the counters update, and the reverse.
            try {
                setStatus(intent.getStringExtra("state"));
            } catch (Exception e) {
                setLog("Exception broadcast :" + e.getMessage());
            }
            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");

                // Missing extras get defaults. A broadcast carrying only a state shows 00:00:00
                // and a dash with blanks on either side.
                if (duration == null) duration = "00:00:00";
                if (lastPacketReceive == null) lastPacketReceive = "0";
                if (byteIn == null) byteIn = " ";
                if (byteOut == null) byteOut = " ";
                updateConnectionStatus(duration, lastPacketReceive, byteIn, byteOut);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void confirmDisconnect() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.disconnect).concat(" ?"));
        // Yes stops the VPN through stopVpn; No closes the dialog and leaves the connection as it
        // is.
        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        stopVpn();
                    }
                });
        alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void prepareVpn() {
        // With nothing started, VpnService.prepare returns null when permission is already held,
        // so startVpn runs at once; otherwise the system consent screen opens and onActivityResult
        // continues. In both cases the button goes to connecting straight away. Without internet,
        // only a log entry is written.
        if (!vpnStart) {
            if (getInternetStatus()) {
                Intent intent = VpnService.prepare(getApplicationContext());

                if (intent != null) {
                    startActivityForResult(intent, 1);
                } else startVpn();
                status("connecting");
                setLog("Connecting into server " + server.getServerCountry());
            } else {
                setLog("No internet connection");
            }

        } else if (stopVpn()) {
            setLog("Disconnect Successfully");
        }
    }

    public boolean stopVpn() {
        try {
            // If stop throws, the exception message is logged, false is returned and vpnStart
            // stays as it was.
            OpenVPNThread.stop();
            status("connect");
            vpnStart = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            setLog(e.getMessage());
            return false;
        }
    }

    public void setLog(String msg) {
        // Appends only when the stored "log" string is already non-blank. The whole JSON list is
        // parsed, one entry "> [time] : msg" is added, and the full list is written back with
        // apply. Until another writer such as ServerSelectFragment seeds the key, calls here write
        // nothing.
        if (!logtmp.getString("log", "").trim().equals("")) {
            if (msg != null) {
                String json = logtmp.getString("log", "");
                ListOfLog = new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType());
                Calendar cal = Calendar.getInstance();
                mapOfLog = new HashMap<>();
                mapOfLog.put("log", "> [" + cal.getTime().toString() + "] : " + msg);
                ListOfLog.add(mapOfLog);
                logtmp.edit().putString("log", new Gson().toJson(ListOfLog)).apply();
            }
        }
    }

    /**
     * Pager adapter over the activity's three fragment fields. Position 0 is Server, 1 is IP and 2
     * is Logs, in both getItem and getPageTitle.
     */
    public class MainHomeFragment extends FragmentStatePagerAdapter {
        Context context;
        int tabCount;

        public MainHomeFragment(Context context, FragmentManager fm, int tabCount) {
            super(fm);
            this.context = context;
            this.tabCount = tabCount;
        }

        @Override
        public int getCount() {
            return this.tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = serverSelectFragment;
            }
            if (position == 1) {
                fragment = ipPreviewFragment;
            }
            if (position == 2) {
                fragment = logsFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            if (position == 0) {
                title = "Server";
            }
            if (position == 1) {
                title = "IP";
            }
            if (position == 2) {
                title = "Logs";
            }
            return title;
        }
    }

}
