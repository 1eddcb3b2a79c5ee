/*
 * Static helpers around one private preferences file named "userInfo": string get/set by key, JSON
 * parsing with the app's Gson, and a group id-to-name map kept as a single string under
 * USER_GROUP_LIST. saveGroupInfo reads that map through transStringToMap, adds an entry and writes
 * it back through transMapToString, so both converters must keep the same key'value^key'value
 * format. refreshGroupInfo pushes a group into the IM kit's group info cache.
 */
package com.valvonix.cppcc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class CommUtils {

    public static final String  USER_ID = "user_id";
    public static final String  USER_TOKEN = "user_token";
    public static final String  USER_NAME = "user_name";
    public static final String  USER_PIC = "user_pic";
    public static final String  USER_GROUP_LIST = "user_group_list";


    /**
     * json转bean对象，解析失败时返回null
     */
    public static <T> T getRetDetail(Class<T> t, String result) {
        try {
            // Any parse exception is logged and turned into null, so callers must null-check the
            // result.
            return MyApplication.getGson().fromJson(result, t);
        } catch (Exception e) {
            Log.i("tag","解析异常=="+e.toString());
            return null;
        }
    }

    //保存本地数据
    public static void setKeyStr(String key, String value){
        SharedPreferences preferences = MyApplication.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    //获取本地数据
    public static String getKeyStr(String key) {
        SharedPreferences preferences = MyApplication.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Missing keys read as "", never null.
        return preferences.getString(key, "");

    }

    public static void saveGroupInfo(String id,String name) {
        Map map = transStringToMap();
        if (map!=null){
            // transStringToMap always returns a map, so the id is always stored, and an id that is
            // already present has its name overwritten.
            map.put(id, name);
        }


        setKeyStr(USER_GROUP_LIST,transMapToString(map));
    }

    /**
     * @Description: 将map转换成String
     */
    public static String transMapToString(Map map){
        StringBuffer sb = new StringBuffer();
        //遍历map中的键
        for (Iterator it = map.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry) it.next();
            // Entries are written as key'value joined by ^, e.g. {g1=Team, g2=Board} becomes
            // "g1'Team^g2'Board" in the map's iteration order, and a null value is written as an
            // empty name.
            sb.append(entry.getKey().toString() + "'" +
                    (null == entry.getValue() ? "" :entry.getValue().toString())
                    + (it.hasNext() ? "^" : ""));
        }
        return sb.toString();
    }

    /**
     * @Description: 将String转换成map
     */
    public static  Map transStringToMap(){
        String mapString = getKeyStr(USER_GROUP_LIST);
        Map map = new HashMap();
        StringTokenizer items;
        // Each pass first splits one ^-separated entry on ' in the body, then the update clause
        // stores its first token as key and its second as value, or null when the entry has no
        // name; ids and names containing ' or ^ are split at those characters, and an empty stored
        // string yields an empty map.
        for(StringTokenizer entries = new StringTokenizer(mapString,"^");
            entries.hasMoreTokens();
            map.put(items.nextToken(),items.hasMoreTokens() ? items.nextToken() : null)){
            items = new StringTokenizer(entries.nextToken(),"'");
        }

        return map;
    }

    public static void refreshGroupInfo(String groupId, String groupName, String imgurl){
        // The image string is parsed as given, including "" from AddGroupActivity.
        Group group = new Group(groupId, groupName, Uri.parse(imgurl));

        RongIM.getInstance().refreshGroupInfoCache(group);

    }
}
