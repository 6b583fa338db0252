/*
 * Holds the request addresses: two server endpoints joined once onto a shared base address, plus a
 * separate IP lookup address.
 */
package com.renvavio.vpn;

public class Constant {

    public static String ROOT_URL = "https://vpn-api.example/v1/api/";

    public static String SERVER_CEK = Constant.ROOT_URL + "cekServer";
    public static String GET_SERVER = Constant.ROOT_URL + "listServer";
    public static String GET_IP = "http://ip-api.com/json/";
}
