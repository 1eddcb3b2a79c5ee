/*
 * Cordova plugin that connects the web layer to the RongCloud chat kit. execute routes three
 * action names to login, the conversation list and a group chat, and returns false for any other
 * name. Login stores the user's id, name, token and portrait through CommUtils and connects with
 * the token. Only after a successful connect does it register the user and group info providers
 * that give the chat screens their names. Group names are fetched lazily: the group provider
 * starts an OkGo request, and the reply later refreshes the group through CommUtils.
 */
package org.apache.cordova.rongCloudIM;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valvonix.cppcc.CommUtils;
import com.valvonix.cppcc.bean.GroupInfoBean;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PARongCloudIM extends CordovaPlugin {

    /**
     * Group-info endpoint; requestGroupInfo posts a group_id form parameter to it.
     */
    private static final String REQUEST_IM_GROUP_INFO = "https://www.cppcc-server.example/cppcc/?s=/portal/rongCloud/getGroupInfo";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each handled action returns true and answers through callbackContext afterwards; false
        // tells Cordova the action is unknown.
        if (action.equals("loginIMMethod")) {
            loginIMMethod(args, callbackContext);
            return true;
        }
        if (action.equals("enterChatListMethod")) {
            enterChatListMethod(args, callbackContext);
            return true;
        }
        if (action.equals("enterChatViewMethod")) {
            enterChatViewMethod(args, callbackContext);
            return true;
        }
        return false;
    }


    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            Toast.makeText(cordova.getContext(), message, Toast.LENGTH_SHORT).show();
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * 登录融云账号方法
     */
    private void loginIMMethod(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.i("tag", "登录融云账号========loginIMMethod==");
        String userName = "";
        String userId = "";
        String userPic = "";
        String token = "";
        // Expects at least five strings: index 0 is the name, 2 the token, 3 the user id and 4 the
        // portrait URL. With fewer, nothing is stored and the empty token leads to the error
        // below.
        if (args != null && args.length() >= 5) {
            userName = args.getString(0);
            args.getString(1);
            token = args.getString(2);
            userId = args.getString(3);
            userPic = args.getString(4);
            // Stored before connecting, because the providers registered in onSuccess read
            // CommUtils, not these locals.
            CommUtils.setKeyStr(CommUtils.USER_ID, userId);
            CommUtils.setKeyStr(CommUtils.USER_NAME, userName);
            CommUtils.setKeyStr(CommUtils.USER_TOKEN, token);
            CommUtils.setKeyStr(CommUtils.USER_PIC, userPic);
        }
        // A bad token answers the same error as a failed connection.
        if (token != null && token.length() > 0) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.i("tag", "onTokenIncorrect===========");
                    callbackContext.error("链接服务器失败！");
                }

                @Override
                public void onSuccess(final String userid) {
                    cordova.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Providers are registered on the UI thread after connect. This one
                            // answers the current user's id with the stored info, and null for
                            // other users, whose info the kit takes from their messages.
                            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                @Override
                                public UserInfo getUserInfo(String userId) {
                                    Log.i("tag", "===插件====getUserInfo===="+userId);
                                    if (!userId.equals(CommUtils.getKeyStr(CommUtils.USER_ID)))
                                        return null;
                                    return new UserInfo(CommUtils.getKeyStr(CommUtils.USER_ID), CommUtils.getKeyStr(CommUtils.USER_NAME), Uri.parse(CommUtils.getKeyStr(CommUtils.USER_PIC)));
                                }
                            }, true);
                            // The same stored values go straight into the kit, as the current user
                            // and into its user cache, so the user's own name and portrait show
                            // without waiting for the provider.
                            UserInfo userInfo = new UserInfo(CommUtils.getKeyStr(CommUtils.USER_ID), CommUtils.getKeyStr(CommUtils.USER_NAME), Uri.parse(CommUtils.getKeyStr(CommUtils.USER_PIC)));
                            RongIM.getInstance().setCurrentUserInfo(userInfo);
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
                                @Override
                                public Group getGroupInfo(String groupId) {
                                    Log.i("tag", "getGroupInfo===========" + groupId);
                                    // Returns null at once, so no group name is available yet; the
                                    // request started here supplies it later through
                                    // CommUtils.refreshGroupInfo.
                                    if (groupId != null && !TextUtils.isEmpty(groupId))
                                        requestGroupInfo(groupId);
                                    return null;
                                }
                            }, true);
                            Log.i("tag", "用户：" + userid + ",链接服务器成功！");
                            // The success text carries the id the server confirmed, for example
                            // 用户：u42,链接服务器成功！
                            callbackContext.success("用户：" + userid + ",链接服务器成功！");
                        }
                    });
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.i("tag", "onError===========");
                    callbackContext.error("链接服务器失败！");
                }
            });
        } else {
            callbackContext.error("链接服务器失败！");
        }
    }

    /**
     * 进入融云会话列表方法
     */
    private void enterChatListMethod(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.i("tag", "进入会话列表方法========enterChatListMethod==" + args.toString());
        // The flag for each conversation type tells the kit whether to fold that type into one
        // aggregated entry: private and group chats stay separate, while system messages are
        // folded together.
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        map.put(Conversation.ConversationType.PRIVATE.getName(), false);
        map.put(Conversation.ConversationType.GROUP.getName(), false);
        map.put(Conversation.ConversationType.SYSTEM.getName(), true);
        RongIM.getInstance().startConversationList(cordova.getActivity(), map);
    }

    /**
     * 进入某个群聊界面方法
     */
    private void enterChatViewMethod(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.i("tag", "进入群聊界面方法,根据群聊的id来进入对应的页面========enterChatViewMethod==" + args.toString());
        String userName = "";
        String groupId = "";
        // Needs exactly two strings, the title and the group id. For example, ["委员群","g1"] opens
        // group g1 titled 委员群, while any other count leaves groupId empty and answers the error.
        if (args != null && args.length() == 2) {
            userName = args.getString(0);
            groupId = args.getString(1);//群聊id
        }
        if (groupId != null && groupId.length() > 0) {
            Conversation.ConversationType type = Conversation.ConversationType.GROUP;
            // userName is passed as the conversation's title, not as a user.
            RongIM.getInstance().startConversation(cordova.getActivity(), type, groupId, userName);
            Log.i("tag", "=====enterChatViewMethod====将进入群" + userName + "开始聊天");
            callbackContext.success();
        } else {
            callbackContext.error("失败，请稍后重试！");
        }
    }

    /**
     * 更新群聊信息请求（根据群聊id获取群聊名称并刷新）
     */
    private void requestGroupInfo(String groupId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        // This first builder only prints the parameters for the log and is never executed; the
        // request below is built the same way and is the one sent.
        Log.i("tag", ";param=" + OkGo.<String>post(REQUEST_IM_GROUP_INFO)
                .tag(this)
                .params(params).getParams().toString());
        OkGo.<String>post(REQUEST_IM_GROUP_INFO)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response != null) {
                            Log.i("tag", "===onSuccess===" + response.body().toString());
                            GroupInfoBean groupBean = CommUtils.getRetDetail(GroupInfoBean.class, response.body().toString());
                            // Only code "1" with a data block counts as success; the group is then
                            // refreshed with its id and name.
                            if (groupBean != null && "1".equals(groupBean.getCode()) && groupBean.getData() != null) {
                                CommUtils.refreshGroupInfo(groupBean.getData().getGroup_id(), groupBean.getData().getGroup_name(), "");
                            } else {
                                // Shows the server's msg (empty rather than null when absent), or
                                // a default retry text when groupBean is null.
                                Toast.makeText(cordova.getActivity(), groupBean != null ? groupBean.getMsg() : "失败，请稍后重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network or HTTP failures only show a toast; nothing here retries the
                        // request.
                        Toast.makeText(cordova.getActivity(), "失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
