/*
 * Looks up the device's public IP, country and city from an IP lookup service and shows them in
 * upper case. Each successful lookup is appended as a text entry to a log list that is stored as
 * JSON under "log" in the "ListOfLog" preferences, the same store LogsFragment reads and writes.
 * onCreateView finds the views and then initializeLogic opens the preferences and runs the first
 * lookup; a pull-to-refresh runs it again. getIp shows placeholder text and the spinner, then
 * sends an asynchronous GET whose listener fills in the views, reloads the stored log, appends an
 * entry and writes the whole list back.
 */
package com.renvavio.vpn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IpPreviewFragment extends Fragment {

    /**
     * In-memory copy of the log; getLogs replaces it with the stored list whenever one exists,
     * otherwise it keeps its current contents.
     */
    private ArrayList<HashMap<String, Object>> ListOfLog = new ArrayList<>();
    private SharedPreferences logtmp;

    private SwipeRefreshLayout swiperefreshlayout;
    private TextView fill_ip;
    private TextView fill_country;
    private TextView fill_country_city;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_ip_preview, container, false);

        // The views must be found first, because initializeLogic calls getIp, which writes to them
        // straight away.
        initializeView(savedInstanceState, _view);

        initializeLogic();
        initializeClick();

        return _view;
    }

    private void initializeView(Bundle _savedInstanceState, View _view) {
        swiperefreshlayout = _view.findViewById(R.id.swipeRefreshLayout);
        fill_ip = _view.findViewById(R.id.fill_ip);
        fill_country = _view.findViewById(R.id.fill_country);
        fill_country_city = _view.findViewById(R.id.fill_country_city);
    }

    private void initializeLogic() {
        // getActivity() is non-null here since onCreateView only runs while the fragment is
        // attached.
        logtmp = getActivity().getSharedPreferences("ListOfLog", Activity.MODE_PRIVATE);
        getIp();
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getIp();
            }
        });
        initializeClick();
    }

    private void initializeClick(){

    }

    private void getLogs() {
        // When nothing is stored yet, the default empty string is returned and the existing
        // in-memory list is left as it is.
        if (!logtmp.getString("log", "").equals("")) {
            String json = logtmp.getString("log", "");
            // The anonymous TypeToken subclass keeps the generic list-of-maps type at run time, so
            // Gson builds HashMaps rather than untyped objects.
            ListOfLog = new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());
        }
    }

    public void getIp(){
        fill_country.setText("CHECKING COUNTRY");
        fill_ip.setText("CHECKING IP");
        fill_country_city.setText("CHECKING CITY");
        swiperefreshlayout.setRefreshing(true);
        AndroidNetworking.get(Constant.GET_IP)
                .setTag("ipcek")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getString throws JSONException when a key is missing; the fields are
                            // set in order, so for example a reply with "country" and "query" but
                            // no "city" updates two labels, leaves the city placeholder and logs
                            // nothing.
                            JSONObject object = new JSONObject(response);
                            fill_country.setText(object.getString("country").toUpperCase());
                            fill_ip.setText(object.getString("query").toUpperCase());
                            fill_country_city.setText(object.getString("city").toUpperCase());
                            // The stored log is reloaded before appending, so entries LogsFragment
                            // wrote since the last load are kept when the list is saved back.
                            getLogs();
                            Calendar date = Calendar.getInstance();
                            HashMap<String, Object> map = new HashMap<>();
                            // An entry reads like "> [date] : checking IP" followed by three lines
                            // such as "- currentIP : VALUE".
                            map.put("log", "> [" + date.getTime().toString() + "] : checking IP\n" +
                                    "- currentIP : " + object.getString("query").toUpperCase() + "\n" +
                                    "- currentCity : " + object.getString("city").toUpperCase() + "\n" +
                                    "- currentCountry : " + object.getString("country").toUpperCase());
                            ListOfLog.add(map);
                            // The whole list is serialised and replaces the previous value, so it
                            // grows by one entry per successful lookup.
                            logtmp.edit().putString("log", new Gson().toJson(ListOfLog)).apply();
                        } catch (JSONException e) {
                        }
                        // The spinner is stopped after both a parsed reply and a parse failure.
                        swiperefreshlayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the city label keeps its "CHECKING CITY" placeholder,
                        // and no log entry is written.
                        swiperefreshlayout.setRefreshing(false);
                        fill_country.setText("NO NETWORK");
                        fill_ip.setText("0.0.0.0");
                    }
                });
    }


}
