/*
 * Command-line check that uploads one model file through a proxying gateway and prints what upload
 * returns. The client is built against the gateway, and every outgoing request is rerouted through
 * the gateway's proxy endpoint before upload runs.
 */
package com.dratemex.bim.sdk.utils;

import com.dratemex.bim.sdk.client.LetsBimClient;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

import okhttp3.Request;

public class Test {

    public static void main(String[] args) throws Exception {
        // Settings: -Dgateway=host:port, -Dtarget=host (the proxy's target), -Dfile=path of the model.
        String gateway = System.getProperty("gateway", "192.168.16.93:60817");
        String target = System.getProperty("target", "192.168.250.200");
        String file = System.getProperty("file", "D:\\\\rvt\\11.rvt");

        System.out.println(new LetsBimClient("http://" + gateway + "/gateway"
                , "YOUR_APP_KEY", "YOUR_APP_SECRET")
                .networkIntercepter(chain -> {
                    Request req = chain.request();
                    String url = "http://" + gateway + "/sending/api/proxy/http?encodeUrl=" + URLEncoder.encode(req.url()
                            .toString()
                            .replace(gateway, target), "UTF-8");
                    req = req.newBuilder().url(url).build();
                    return chain.proceed(req);
                })
                .upload(new FileInputStream(file), new File(file).length(), "11.rvt"));
    }
}
