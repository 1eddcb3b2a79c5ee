/*
 * Robolectric tests start the app and drive the PARongCloudIM Cordova plugin through a real
 * PluginManager, built from the plugins config.xml declares and a web view that only keeps the
 * last result sent back. Each exec clears that result first, so an action that sends none yields
 * null. Actions that open screens are checked by taking the next started intent and reading its
 * URI, and login by reading CommUtils storage and the RongIM user provider.
 */
package org.apache.cordova.rongCloudIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.valvonix.cppcc.CommUtils;
import com.valvonix.cppcc.MyApplication;
import com.valvonix.cppcc.TestServer;
import com.valvonix.cppcc.bean.GroupInfoBean;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The app start, and the plugin called through Cordova's own PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class PARongCloudIMTest {

    /**
     * Set by the web view below whenever the plugin sends a result; tests read it through exec.
     */
    private PluginManager pluginManager;
    private PluginResult result;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // A real activity is needed both to read config.xml from the app's resources and to back
        // the Cordova interface the plugins receive.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        // Overriding sendPluginResult keeps each result here instead of passing it to a page; when
        // several results are sent, only the last is kept.
        CordovaWebViewImpl webView = new CordovaWebViewImpl(null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult, String callbackId) {
                result = pluginResult;
            }
        };
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), parser.getPluginEntries());
    }

    private PluginResult exec(String action, String jsonArgs) {
        result = null;
        // Only a result sent before this call returns is caught; one sent later would arrive after
        // exec has already returned null.
        pluginManager.exec("PARongCloudIM", action, "cb1", jsonArgs);
        return result;
    }

    /**
     * Each call removes the intent it returns from the application's queue of started activities,
     * and requires it to be a VIEW intent.
     */
    private static Uri nextStartedUri() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    /**
     * getStatus gives an int, so the expected enum is compared by its ordinal.
     */
    private static void assertResult(PluginResult.Status status, String message, PluginResult result) {
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(message, result.getStrMessage());
    }

    @Test
    public void appStartSetsUpTheImClient() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The one-slot array lets the anonymous callback hand back a value; it is read right after
        // connect, so the callback must run before connect returns.
        String[] connected = new String[1];
        RongIM.connect("u7", new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                connected[0] = userId;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                connected[0] = errorCode.name();
            }
        });
        // The token u7 comes back as the user id because the stub connects without a server and
        // treats a token as its user's id.
        assertEquals("u7", connected[0]);
        StringBuilder heard = new StringBuilder();
        // The connection listener the app registers at start must have logged both states under
        // the tag "tag".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag"))
            heard.append(item.msg).append('\n');
        assertTrue(heard.toString(), heard.toString().contains("===CONNECTING\n"));
        assertTrue(heard.toString(), heard.toString().contains("===CONNECTED\n"));
    }

    @Test
    public void loginStoresTheUserAndConnects() {
        // Five arguments: storage must then hold Ann as the name, u1 as both id and token, and the
        // picture URL, and the success message names the user.
        assertResult(PluginResult.Status.OK, "用户：u1,链接服务器成功！",
                exec("loginIMMethod", "[\"Ann\",\"x\",\"u1\",\"u1\",\"http://pic/1.png\"]"));
        assertEquals("u1", CommUtils.getKeyStr(CommUtils.USER_ID));
        assertEquals("Ann", CommUtils.getKeyStr(CommUtils.USER_NAME));
        assertEquals("u1", CommUtils.getKeyStr(CommUtils.USER_TOKEN));
        assertEquals("http://pic/1.png", CommUtils.getKeyStr(CommUtils.USER_PIC));
        // The user-info provider answers only for the user who just logged in; any other id gives
        // null.
        UserInfo user = RongIM.getUserInfoProvider().getUserInfo("u1");
        assertEquals("u1", user.getUserId());
        assertEquals("Ann", user.getName());
        assertNull(RongIM.getUserInfoProvider().getUserInfo("u2"));

        // Four arguments, or an empty third one, both fail with the connect-failed message.
        assertResult(PluginResult.Status.ERROR, "链接服务器失败！", exec("loginIMMethod", "[\"Ann\",\"x\",\"u1\",\"u1\"]"));
        assertResult(PluginResult.Status.ERROR, "链接服务器失败！", exec("loginIMMethod", "[\"Ann\",\"x\",\"\",\"u1\",\"\"]"));
    }

    @Test
    public void chatListMergesOnlySystemMessages() {
        // Opening the list sends no plugin result, so exec returns null.
        assertNull(exec("enterChatListMethod", "[]"));
        Uri list = nextStartedUri();
        // Each query parameter is a conversation type, and true marks that type as merged, so only
        // system conversations are merged.
        assertEquals("rong://com.valvonix.cppcc/conversationlist", list.buildUpon().clearQuery().toString());
        assertEquals("false", list.getQueryParameter("private"));
        assertEquals("false", list.getQueryParameter("group"));
        assertEquals("true", list.getQueryParameter("system"));
    }

    @Test
    public void chatViewOpensTheGroupConversation() {
        // The arguments are the title, then the group id; the chat opens as a group conversation.
        assertEquals(PluginResult.Status.OK.ordinal(), exec("enterChatViewMethod", "[\"Ann\",\"g42\"]").getStatus());
        Uri chat = nextStartedUri();
        assertEquals("/conversation/group", chat.getPath());
        assertEquals("g42", chat.getQueryParameter("targetId"));
        assertEquals("Ann", chat.getQueryParameter("title"));

        // A missing or empty group id gives the retry error and opens no chat.
        assertResult(PluginResult.Status.ERROR, "失败，请稍后重试！", exec("enterChatViewMethod", "[\"Ann\"]"));
        assertResult(PluginResult.Status.ERROR, "失败，请稍后重试！", exec("enterChatViewMethod", "[\"Ann\",\"\"]"));
    }

    @Test
    public void groupNamesComeFromTheServer() throws Exception {
        // Logs in first, then creates the group on the server directly rather than through the
        // app.
        exec("loginIMMethod", "[\"Ann\",\"x\",\"u1\",\"u1\",\"\"]");
        GroupInfoBean created = CommUtils.getRetDetail(GroupInfoBean.class,
                TestServer.post("createGroup", Map.of("group_name", "政协委员群", "join_ids", "u2,u1")));
        String groupId = created.getData().getGroup_id();

        // The name shows only after a server answer, hence the wait.
        exec("enterChatViewMethod", "[\"Ann\",\"" + groupId + "\"]");
        TestServer.waitFor(() -> RongIM.getInstance().getGroupConversationTitles().contains("政协委员群"));
        assertTrue(RongIM.getInstance().getGroupConversationTitles().contains("政协委员群"));

        // An id the server does not know ends in a toast instead of a group name.
        exec("enterChatViewMethod", "[\"Ann\",\"no-such-group\"]");
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("群聊不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownActionIsInvalid() {
        // PluginManager reports INVALID_ACTION when the plugin's execute returns false for the
        // action.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), exec("noSuchMethod", "[]").getStatus());
    }
}
