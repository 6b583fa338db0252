/*
 * Holds one server's data as eleven strings, set through the constructor and changeable through
 * plain setters. SharedPreference writes each field under its own key and rebuilds a Server from
 * those keys with this constructor, while ServerAdapter uses the id to mark the chosen row and the
 * country and flag URL to draw it. No field is validated or parsed here, so dates, type and the
 * recommended value stay as whatever text was given.
 */
package com.renvavio.vpn.model;

public class Server {


    /**
     * Compared by ServerAdapter against the stored id to decide which row is checked.
     */
    private String serverId;
    private String serverKode;
    private String serverCountry;
    private String serverFlagUrl;
    private String serverUserName;
    private String serverUserPassword;
    private String serverConfig;
    private String serverType;
    private String serverRecommended;
    private String serverCreated;
    private String serverExpired;



    /**
     * All eleven parameters are Strings, so arguments passed in the wrong order still compile;
     * getServer in SharedPreference depends on this exact order.
     */
    public Server(String serverId,String serverKode, String serverCountry,String serverFlagUrl,String serverUserName,String serverUserPassword,String serverConfig,String serverType,String serverRecommended ,String serverCreated,String serverExpired){
        this.serverId = serverId;
        this.serverKode = serverKode;
        this.serverCountry=serverCountry;
        this.serverFlagUrl = serverFlagUrl;
        this.serverUserName = serverUserName;
        this.serverUserPassword = serverUserPassword;
        this.serverConfig = serverConfig;
        this.serverType = serverType;
        this.serverRecommended = serverRecommended;
        this.serverCreated = serverCreated;
        this.serverExpired = serverExpired;


    }

    public String getServerId(){
        return serverId;
    };
    public String getServerKode(){
        return serverKode;
    }
    public String getServerCountry(){
        return serverCountry;
    }
    public String getServerFlagUrl(){
        return serverFlagUrl;
    }
    public String getServerUserName(){
        return serverUserName;
    }

    public String getServerUserPassword(){
        return serverUserPassword;
    }
    public String getServerConfig(){
        return serverConfig;
    }
    public String getServerType(){
        return serverType;
    }
    public String getServerRecommended(){
        return serverRecommended;
    }
    public String getServerCreated(){
        return serverCreated;
    }

    public String getServerExpired() {
        return serverExpired;
    }


    // Setters
    public void setServerId(String serverId){
         // Like every setter here, stores the value as given, null included; saveServer then drops
         // that key and getServer returns "null" for it.
         this.serverId = serverId;
    }
    public void setServerKode(String serverKode){
        this.serverKode = serverKode;
    }
    public void setServerCountry(String serverCountry){
        this.serverCountry = serverCountry;
    }
    public void setServerFlagUrl(String serverFlagUrl){
        this.serverFlagUrl = serverFlagUrl;
    }
    public void setServerUserName(String serverUserName){
        this.serverUserName = serverUserName;
    }
    public void setServerUserPassword(String serverUserPassword){
        this.serverUserPassword = serverUserPassword;
    }
    public void setServerConfig(String serverConfig){
        this.serverConfig = serverConfig;
    }
    public void setServerType(String serverType){
        this.serverType = serverType;
    }
    public void setServerRecommended(String serverRecommended){
        this.serverRecommended = serverRecommended;
    }
    public void setServerCreated(String serverCreated){
        this.serverCreated = serverCreated;
    }

    public void setServerExpired(String serverExpired){
        this.serverExpired = serverExpired;
    }

}
