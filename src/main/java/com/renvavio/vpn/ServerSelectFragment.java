/*
 * Fetches the server list when the view is created and on each swipe-to-refresh, parses the JSON
 * response into Server objects and shows them in a RecyclerView through ServerAdapter. When no
 * server has been chosen yet, the parsed list is passed to SharedPreference.setServerRecommended.
 * Each outcome appends a log entry: the stored list is reloaded through getLogs, one map is added,
 * and the whole list is written back. The refresh spinner is started by getServer and stopped in
 * the response and error callbacks.
 */
package com.renvavio.vpn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvavio.vpn.adapter.ServerAdapter;
import com.renvavio.vpn.model.Server;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the server list from Constant.GET_SERVER and shows it. Each outcome is logged to the
 * "ListOfLog" preferences, which the activity and the other tabs share.
 */
public class ServerSelectFragment extends Fragment {
    
    /**
     * Filled by the response callback; getServer swaps in a new list before each request.
     */
    private ArrayList<Server> serverLists = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * In-memory copy of the stored log, replaced by getLogs before each append when the store
     * holds text.
     */
    private ArrayList<HashMap<String, Object>> ListOfLog = new ArrayList<>();
    private SharedPreference preference;
    private SwipeRefreshLayout swiperefreshlayout;
    private SharedPreferences logtmp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_select, container, false);
        initializeView(savedInstanceState, view);
        initializeLogic();
        initializeClick();
        return view;

    }

    private void initializeView(Bundle savedInstanceState, View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        swiperefreshlayout = view.findViewById(R.id.swipeRefreshLayout);
    }

    private void initializeLogic() {
        // Same preferences file as MainActivity's logtmp, so entries from both end up interleaved
        // in one JSON list.
        logtmp = getActivity().getSharedPreferences("ListOfLog", Activity.MODE_PRIVATE);
        preference = new SharedPreference(getActivity());
        // Loads on every view creation, for example each time the pager recreates this page, and
        // again on each pull-to-refresh.
        getServer();
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getServer();
            }
        });
        initializeClick();
    }

    private void getLogs(){
        // Unlike MainActivity.setLog, an empty store is no reason to skip. ListOfLog keeps its
        // in-memory contents, so the next write here creates the stored list that setLog needs
        // before it will append.
        if (!logtmp.getString("log", "").equals("")) {
            String json = logtmp.getString("log", "");
            ListOfLog = new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());
        }
    }

    private void getServer(){
        // The spinner stays on for the whole request and is turned off in the callbacks.
        swiperefreshlayout.setRefreshing(true);
        // A new list before the request, so that a refresh replaces the list instead of adding to
        // it, and the adapter on screen keeps its own list until a new adapter is set.
        serverLists = new ArrayList<>();
        AndroidNetworking.get(Constant.GET_SERVER)
                .setTag("get_server")
                .setUserAgent("APP:RENVAVIO-VPN")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response needs a "success" key whose value reads as "true" and a
                            // "message" array. A response without the key logs nothing and only
                            // stops the spinner.
                            if (jsonObject.has("success")) {
                                if (jsonObject.getString("success").equals("true")) {
                                    JSONArray data = jsonObject.getJSONArray("message");
                                    // Each element must carry all eleven string fields. A missing
                                    // one throws JSONException, so the whole response is treated
                                    // as an error and no adapter is set, though entries parsed
                                    // before it stay in serverLists.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        serverLists.add(new Server(
                                                object.getString("serverId"),
                                                object.getString("serverKode"),
                                                object.getString("serverCountry"),
                                                object.getString("serverFlagUrl"),
                                                object.getString("serverUserName"),
                                                object.getString("serverUserPassword"),
                                                object.getString("serverConfig"),
                                                object.getString("serverType"),
                                                object.getString("serverRecommended"),
                                                object.getString("serverCreated"),
                                                object.getString("serverExpired")));
                                    }

                                    // The literal config "null" means no server has been saved, so
                                    // the fresh list is passed to setServerRecommended; a saved
                                    // choice is left alone.
                                    if (preference.getServer().getServerConfig().equals("null")) {
                                        preference.setServerRecommended(serverLists);
                                    }

                                    getLogs();
                                    Calendar cal = Calendar.getInstance();
                                    HashMap<String, Object> mapOfLog = new HashMap<>();
                                    // For example, three parsed entries log "> [time] : SERVER (3
                                    // AVAILABLE)".
                                    mapOfLog.put("log", "> [" + cal.getTime().toString() + "] : SERVER ("+String.valueOf(serverLists.size())+" AVAILABLE)");
                                    ListOfLog.add(mapOfLog);
                                    logtmp.edit().putString("log", new Gson().toJson(ListOfLog)).apply();

                                    // An empty result, or a screen already left, leaves the
                                    // previously set adapter.
                                    if (!serverLists.isEmpty() && getActivity() != null) {
                                        // A new adapter and layout manager are set on each
                                        // non-empty load, so the list shows the latest response.
                                        recyclerView.setAdapter(new ServerAdapter(getActivity(), serverLists));
                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                } else {
                                    // A success value other than "true" logs FAIL RESPONSE, and
                                    // shows a toast only while the fragment is still attached.
                                    getLogs();
                                    Calendar cal = Calendar.getInstance();
                                    HashMap<String, Object> mapOfLog = new HashMap<>();
                                    mapOfLog.put("log", "> [" + cal.getTime().toString() + "] : SERVER (FAIL RESPONSE)");
                                    ListOfLog.add(mapOfLog);
                                    logtmp.edit().putString("log", new Gson().toJson(ListOfLog)).apply();
                                    if (getActivity() != null) Toast.makeText(getActivity(), "SERVER (FAIL RESPONSE)", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing field ends here, logged as ERROR
                            // RESPONSE.
                            getLogs();
                            Calendar cal = Calendar.getInstance();
                            HashMap<String, Object> mapOfLog = new HashMap<>();
                            mapOfLog.put("log", "> [" + cal.getTime().toString() + "] : SERVER (ERROR RESPONSE)");
                            ListOfLog.add(mapOfLog);
                            logtmp.edit().putString("log", new Gson().toJson(ListOfLog)).apply();
                            if (getActivity() != null) Toast.makeText(getActivity(), "SERVER (ERROR RESPONSE)", Toast.LENGTH_SHORT).show();
                        }
                        swiperefreshlayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure stops the spinner and logs FAILED CONNECT SERVER
                        // without a toast, leaving the current list on screen.
                        swiperefreshlayout.setRefreshing(false);
                        getLogs();
                        Calendar cal = Calendar.getInstance();
                        HashMap<String, Object> mapOfLog = new HashMap<>();
                        mapOfLog.put("log", "> [" + cal.getTime().toString() + "] : SERVER (FAILED CONNECT SERVER)");
                        ListOfLog.add(mapOfLog);
                        logtmp.edit().putString("log", new Gson().toJson(ListOfLog)).apply();
                    }
                });

    }

    private void initializeClick(){
    }




}
