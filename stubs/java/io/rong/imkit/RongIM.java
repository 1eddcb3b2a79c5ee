// Stand-in for the RongCloud IM kit (io.rong.imkit / io.rong.imlib), which no registry here serves
// and whose server can't be had. It keeps what it is given, connects without a server (the
// stand-in issues no tokens, so a token stands for its user's id), and opens the kit's screens by
// the intents the kit uses; the kit's own list and chat screens are not rebuilt.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static Context context;
    private static RongIMClient.ConnectionStatusListener connectionStatusListener;
    private static RongIMClient.OnReceiveMessageWrapperListener receiveMessageListener;
    private static UserInfoProvider userInfoProvider;
    private static GroupInfoProvider groupInfoProvider;

    private boolean messageAttachedUserInfo;
    private UserInfo currentUserInfo;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<String, Group> groupInfoCache = new HashMap<>();
    private final Set<String> groupConversations = new LinkedHashSet<>();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /**
     * The app key is ignored in this stub; the kit uses it to set up its client.
     */
    public static void init(Context context, String appKey) {
        RongIM.context = context.getApplicationContext();
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (context == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_INIT);
            return;
        }
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
            connectionStatusListener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        }
        callback.onSuccess(token);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * The cache flags here and in setGroupInfoProvider are ignored in this stub; the kit keeps
     * provider answers in its cache when the flag is true.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
    }

    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        groupInfoCache.put(group.getId(), group);
    }

    /** Opens the kit's conversation list; each entry tells whether that type is merged. */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder uri = kitUri(context).appendPath("conversationlist");
        for (Map.Entry<String, Boolean> entry : supportedConversation.entrySet())
            uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }

    /** Opens a conversation; a group not in the cache is asked of the group-info provider. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = kitUri(context).appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        if (type == Conversation.ConversationType.GROUP) {
            groupConversations.add(targetId);
            if (!groupInfoCache.containsKey(targetId) && groupInfoProvider != null) {
                Group group = groupInfoProvider.getGroupInfo(targetId);
                if (group != null)
                    refreshGroupInfoCache(group);
            }
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** The group conversations opened so far, each by its cached name, else by its id. */
    public List<String> getGroupConversationTitles() {
        List<String> titles = new ArrayList<>();
        for (String id : groupConversations)
            titles.add(groupInfoCache.containsKey(id) ? groupInfoCache.get(id).getName() : id);
        return titles;
    }

    private static Uri.Builder kitUri(Context context) {
        return new Uri.Builder().scheme("rong").authority(context.getPackageName());
    }
}
