/*
 * Saves and restores the currently chosen Server through one SharedPreferences file, writing each
 * of its eleven fields under its own key. saveServer stores a given Server, setServerRecommended
 * stores one picked at random from a list, and getServer rebuilds a Server from whatever the file
 * holds. Both writers reuse the single Editor made in the constructor and overwrite the same keys,
 * so the last call to apply decides what getServer returns.
 */
package com.renvavio.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvavio.vpn.model.Server;

import java.util.ArrayList;

/**
 * Keeps one chosen Server as eleven separate string entries in the private "RenvavioVPNPref" file. A
 * second file is opened alongside it under its own name.
 */
public class SharedPreference {

    private static final String APP_PREFS_NAME = "RenvavioVPNPref";
    private static final String APP_PREFS_REC_NAME = "RenvavioVPNPrefRec";


    /**
     * Key names under which each Server field is stored; saveServer, setServerRecommended and
     * getServer must use the same key for the same field or a saved value will not be read back.
     */
    private static final String serverId = "serverId";
    private static final String serverKode = "serverKode";
    private static final String serverCountry = "serverCountry";
    private static final String serverFlagUrl = "serverFlagUrl";
    private static final String serverUserName = "serverUserName";
    private static final String serverUserPassword = "serverUserPassword";
    private static final String serverConfig = "serverConfig";
    private static final String serverType = "serverType";
    private static final String serverRecommended = "serverRecommended";
    private static final String serverCreated = "serverCreated";
    private static final String serverExpired = "serverExpired";


    private SharedPreferences mPreference;
    /**
     * One Editor is created per instance and reused by both writers; its puts stay pending until
     * apply is called at the end of each writer.
     */
    private SharedPreferences.Editor mPrefEditor;
    private SharedPreferences mPreferenceRec;
    private SharedPreferences.Editor mPrefEditorRec;
    private Context context;


    public SharedPreference(Context context) {
        mPreference = context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        mPrefEditor = mPreference.edit();

        mPreferenceRec = context.getSharedPreferences(APP_PREFS_REC_NAME, Context.MODE_PRIVATE);
        mPrefEditorRec = mPreferenceRec.edit();

        this.context = context;
    }


    /**
     * Each putString replaces the previous value for that key; a null value removes the key
     * instead, which getServer then reads back as the text "null".
     */
    public void saveServer(Server server){
        mPrefEditor.putString(serverId,server.getServerId());
        mPrefEditor.putString(serverKode,server.getServerKode());
        mPrefEditor.putString(serverCountry,server.getServerCountry());
        mPrefEditor.putString(serverFlagUrl,server.getServerFlagUrl());
        mPrefEditor.putString(serverUserName,server.getServerUserName());
        mPrefEditor.putString(serverUserPassword,server.getServerUserPassword());
        mPrefEditor.putString(serverConfig,server.getServerConfig());
        mPrefEditor.putString(serverType,server.getServerType());
        mPrefEditor.putString(serverRecommended,server.getServerRecommended());
        mPrefEditor.putString(serverCreated,server.getServerCreated());
        mPrefEditor.putString(serverExpired,server.getServerExpired());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getServer call right after this already sees the new Server.
        mPrefEditor.apply();
    }

    /**
     * A field with no stored entry comes back as the four-letter text "null" rather than a Java
     * null, so a fresh file yields a Server whose every field is that text.
     */
    public Server getServer(){
        return  new Server(
                mPreference.getString(serverId,"null"),
                mPreference.getString(serverKode, "null"),
                mPreference.getString(serverCountry,"null"),
                mPreference.getString(serverFlagUrl,"null"),
                mPreference.getString(serverUserName,"null"),
                mPreference.getString(serverUserPassword,"null"),
                mPreference.getString(serverConfig,"null"),
                mPreference.getString(serverType,"null"),
                mPreference.getString(serverRecommended,"null"),
                mPreference.getString(serverCreated,"null"),
                mPreference.getString(serverExpired,"null")

                );
    }


    /**
     * Stores one entry picked at random as the chosen Server, overwriting the same keys saveServer
     * uses; an empty list writes nothing and leaves the stored Server as it was.
     */
    public void setServerRecommended(ArrayList<Server> servers){
        int nomor_index;
        try{
            if(!servers.isEmpty()){
                // For a list of 3, random(0, 2) returns 0, 1 or 2, each a valid index into the
                // list.
                nomor_index = random(0,servers.size() - 1);
                mPrefEditor.putString(serverId, servers.get(nomor_index).getServerId());
                mPrefEditor.putString(serverKode,servers.get(nomor_index).getServerKode());
                mPrefEditor.putString(serverCountry,servers.get(nomor_index).getServerCountry());
                mPrefEditor.putString(serverFlagUrl,servers.get(nomor_index).getServerFlagUrl());
                mPrefEditor.putString(serverUserName,servers.get(nomor_index).getServerUserName());
                mPrefEditor.putString(serverUserPassword,servers.get(nomor_index).getServerUserPassword());
                mPrefEditor.putString(serverConfig,servers.get(nomor_index).getServerConfig());
                mPrefEditor.putString(serverType,servers.get(nomor_index).getServerType());
                mPrefEditor.putString(serverRecommended,servers.get(nomor_index).getServerRecommended());
                mPrefEditor.putString(serverCreated,servers.get(nomor_index).getServerCreated());
                mPrefEditor.putString(serverExpired,servers.get(nomor_index).getServerExpired());
                mPrefEditor.apply();
            }

        }catch (ArrayIndexOutOfBoundsException e){

        }

    }

    // Random integer in the inclusive range [x, y]
    private int random(int x, int y)
    {
        // Adding 1 makes y reachable: Math.random() stays below 1, so for x=0 and y=2 the range is
        // 3, and 0.7 * 3 = 2.1 truncates to 2.
        int range = (y - x) + 1;

        return x + (int)(Math.random() * range);
    }



}
