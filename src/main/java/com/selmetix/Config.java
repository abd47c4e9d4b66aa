package com.selmetix;

public class Config {

    private String URL_LOGIN = "http://203.0.113.10/v1/login_android/login_android/";
    private String URL_LAPOR ="http://203.0.113.10/v1/jalan_android/";

    Config(){

    }


    String geturl_login(){
        return  URL_LOGIN ;
    }

    String geturl_lapor(){
        return URL_LAPOR;
    }
}
