/*
 * Shows the stored activity log as a scrolling list. It shares the "log" key of the "ListOfLog"
 * preferences with IpPreviewFragment, which appends lookup entries there. Each time the view is
 * created, initializeLogic appends an "opened" entry with the current time, saves the list, then
 * reloads it and binds it to the RecyclerView. A pull-to-refresh reloads the stored list, so
 * entries added elsewhere appear.
 */
package com.renvavio.vpn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class LogsFragment extends Fragment {

    private SharedPreferences logtmp;
    private ArrayList<HashMap<String, Object>> ListOfLog = new ArrayList<>();
    private HashMap<String, Object> mapOfLog = new HashMap<>();

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_logs, container, false);

        initializeView(savedInstanceState, _view);

        initializeLogic();
        initializeClick();

        return _view;
    }

    private void initializeView(Bundle _savedInstanceState, View _view) {
        swiperefreshlayout = _view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = _view.findViewById(R.id.recyclerView);
    }

    private void initializeLogic() {
        logtmp = getActivity().getSharedPreferences("ListOfLog", Activity.MODE_PRIVATE);
        Calendar date = Calendar.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("log", "> [" + date.getTime().toString() + "] : Renvavio VPN Opened");
        // Stored history is loaded first so that the "opened" entry is appended to it.
        getLogs();
        ListOfLog.add(map);
        // Each view creation adds and saves one more "opened" entry, so returning to this fragment
        // lengthens the log.
        logtmp.edit().putString("log", new Gson().toJson(ListOfLog)).apply();
        // This second load binds the just-saved list; apply() has already updated the in-memory
        // preferences, so the read sees the new entry.
        getLogs();
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLogs();
            }
        });
        initializeClick();
    }

    private void initializeClick(){

    }

    /**
     * Each load parses the stored JSON and installs a new adapter and layout manager; the spinner
     * is stopped even when nothing is stored, which ends a pull-to-refresh with an unchanged list.
     */
    public void getLogs(){
        if (!logtmp.getString("log", "").equals("")) {
            String json = logtmp.getString("log", "");
            ListOfLog = new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
            recyclerView.setAdapter(new RecyclerViewLogs(ListOfLog));
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        swiperefreshlayout.setRefreshing(false);
    }



    /**
     * Binding reads the fragment's ListOfLog rather than _data; both refer to the same list
     * because getLogs creates a new adapter every time it reassigns ListOfLog.
     */
    public class RecyclerViewLogs extends RecyclerView.Adapter<RecyclerViewLogs.ViewHolder> {

        ArrayList<HashMap<String, Object>> _data;

        public RecyclerViewLogs(ArrayList<HashMap<String, Object>> _arr) {
            _data = _arr;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater _inflater = getLayoutInflater();
            // Inflating with a null parent drops the root layout parameters from the XML, so
            // full-width, content-height parameters are set explicitly next.
            View _v = _inflater.inflate(R.layout.item_logs, null);
            RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _v.setLayoutParams(_lp);
            return new ViewHolder(_v);
        }


        @Override
        public void onBindViewHolder(ViewHolder _holder, final int _position) {
            View _v = _holder.itemView;

            LinearLayout item_base = _v.findViewById(R.id.item_base);
            TextView item_logs = _v.findViewById(R.id.item_logs);

            // Each map holds its whole entry text under "log", so one map becomes one row.
            item_logs.setText(ListOfLog.get(_position).get("log").toString());


        }


        @Override
        public int getItemCount() {
            return _data.size();
        }


        /**
         * The holder keeps no view references, so onBindViewHolder looks up the row's views on
         * every bind.
         */
        public  class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View v) {
                super(v);
            }
        }
    }


}
