/*
 * Stores the application and one Gson in static fields on start, for CommUtils and the activities
 * to use. It also initialises the RongIM kit and registers a connection status listener and a
 * message listener, both of which only log. The static getters read those fields, so they depend
 * on onCreate having already run.
 */
package com.valvonix.cppcc;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MyApplication extends Application {
    private static Gson gson;

    public static Context applicationContext;

    public static MyApplication baseApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        gson = new Gson();

        baseApplication = this;


        RongIM.init(this,"YOUR_RONG_APP_KEY");

        //发送消息时携带用户信息
        RongIM.getInstance().setMessageAttachedUserInfo(true);


        //连接状态监听
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                Log.i("tag","融云状态改变====onChanged="+connectionStatus.getMessage()+"==="+connectionStatus.getValue()+"==="+connectionStatus.name());
            }
        });

        //消息监听
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {

                Log.i("tag","消息监听=====onReceived="+"是否是离线消息:"+offline+"===;消息的内容："+message.getExtra());
                return false;
            }
        });

    }




    public static Gson getGson()
    {
        // Before onCreate has set the field, each call builds and returns a new Gson that is not
        // kept.
        return (gson != null) ? gson : new Gson();
    }

    public static MyApplication getApplication() {
        // Returns null until onCreate has run, and CommUtils' preference helpers use it without a
        // check.
        return baseApplication;
    }



}
