package com.selmetix;

public class Config {

    // The server's address comes from the setting selmetix.server; the tests and the start point it at the stub.
    private String SERVER = System.getProperty("selmetix.server", "http://203.0.113.10");
    private String URL_LOGIN = SERVER + "/v1/login_android/login_android/";
    private String URL_LAPOR = SERVER + "/v1/jalan_android/";

    Config(){

    }


    String geturl_login(){
        return  URL_LOGIN ;
    }

    String geturl_lapor(){
        return URL_LAPOR;
    }
}
