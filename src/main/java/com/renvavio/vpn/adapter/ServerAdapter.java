/*
 * Lists Servers in a RecyclerView and lets the user pick one. Each row shows the country name and
 * a flag image loaded by Glide, plus a check mark when the row's id matches the id stored through
 * SharedPreference. Tapping a row saves that Server as the chosen one and redraws the whole list
 * so the check mark moves to it.
 */
package com.renvavio.vpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvavio.vpn.R;
import com.renvavio.vpn.SharedPreference;
import com.renvavio.vpn.model.Server;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ServerAdapter extends RecyclerView.Adapter< ServerAdapter.ViewHolder>{

    private Context context;
    private ArrayList<Server> serverList;
    private SharedPreference preference;

    public ServerAdapter(Context context, ArrayList<Server> serverList){
        this.context = context;
        this.serverList = serverList;
        preference = new SharedPreference(context);

    }

    @NonNull
    @Override
    public ServerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Inflating with a null parent drops the layout's root params, so full-width, wrap-height
        // params are set by hand on the next line.
        view = LayoutInflater.from(context).inflate(R.layout.item_country,null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ServerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        View view = holder.itemView;

        // Views are looked up on every bind rather than held in the ViewHolder.
        LinearLayout item_base = view.findViewById(R.id.item_base);
        ImageView item_flag_image = view.findViewById(R.id.item_flag_image);
        TextView item_name_country = view.findViewById(R.id.item_name_country);
        ImageView item_selected_check = view.findViewById(R.id.item_selected_check);



        /// design
        item_name_country.setText(serverList.get(position).getServerCountry());
        Glide.with(context).load(serverList.get(position).getServerFlagUrl()).into(item_flag_image);

        // Reads the stored Server on each bind; until one is saved its id is the text "null", so
        // no row is checked unless a server's id equals that text.
        if(serverList.get(position).getServerId().equals(preference.getServer().getServerId())){
            item_selected_check.setVisibility(View.VISIBLE);
        }else{
            item_selected_check.setVisibility(View.GONE);
        }

        item_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preference.saveServer(serverList.get(position));
                Toast.makeText(context,serverList.get(position).getServerCountry(),Toast.LENGTH_SHORT).show();
                // Rebinding every row is what clears the old check mark and shows the new one,
                // since each row compares against the freshly saved id.
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        return serverList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView){
            super(itemView);
        }
    }




}
