/*
 * Robolectric tests drive the create-group screen, the group sub-list screen and the round picture
 * view against the local test server. Each test starts that server first, so the app's OkGo
 * requests reach it. The add-group helper stores the signed-in user id, opens the screen and waits
 * for its loading dialog to close before rows are read. Tick state and pictures are compared by
 * the centre pixel of their bitmaps rather than by resource. A created group is checked by asking
 * the server for it directly.
 */
package com.valvonix.cppcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonix.cppcc.bean.GroupInfoBean;
import com.valvonix.cppcc.view.CircularImage;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.SubConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The create-group screen, the group sub-list and the round member pictures. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs before each test, so okgo.server is set before any screen sends a request; the server
     * itself is started once and reused.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * The user id is stored before the activity is built because the member list is requested
     * during setup; the dialog shown at once and hidden later marks that request's start and end.
     */
    private static AddGroupActivity openAddGroup(String me) throws InterruptedException {
        CommUtils.setKeyStr(CommUtils.USER_ID, me);
        AddGroupActivity activity = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.getLoadingDialog()));
        TestServer.waitFor(() -> !activity.getLoadingDialog().isShowing());
        assertFalse(activity.getLoadingDialog().isShowing());
        return activity;
    }

    /**
     * findViewByPosition gives null for a position that is not laid out, so this works only for
     * rows on screen; the tests fetch the row again after each click instead of keeping an old
     * view.
     */
    private static View row(AddGroupActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_add_group);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Reads the middle pixel, e.g. (20, 20) for a 40 by 40 bitmap; getCurrent resolves a state
     * drawable to the one now shown, and a drawable not backed by a bitmap fails the cast.
     */
    private static int centreColour(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Idling the main looper runs the work the click posted, so a toast it raises can be read at
     * once; a server answer still needs TestServer.waitFor.
     */
    private static void clickAdd(AddGroupActivity activity, String name) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et)).setText(name);
        activity.findViewById(R.id.tv_add).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createsAGroupOfTheTickedMembers() throws Exception {
        AddGroupActivity activity = openAddGroup("1");
        assertEquals("创建群聊", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("确定", ((TextView) activity.findViewById(R.id.tv_add)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_add_group);
        // User 1 is offered four members, while the refusal test expects five for u9, so the list
        // depends on who is signed in.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("李四", ((TextView) row(activity, 0).findViewById(R.id.username)).getText().toString());

        ImageView tick = row(activity, 0).findViewById(R.id.img_select);
        int unticked = centreColour(tick.getDrawable());
        // Ticking is judged by the tick image changing and then changing back on a second click,
        // so the test holds whatever the two images are.
        row(activity, 0).performClick();
        ShadowLooper.idleMainLooper();
        tick = row(activity, 0).findViewById(R.id.img_select);
        assertNotEquals(unticked, centreColour(tick.getDrawable()));
        row(activity, 0).performClick();
        ShadowLooper.idleMainLooper();
        tick = row(activity, 0).findViewById(R.id.img_select);
        assertEquals(unticked, centreColour(tick.getDrawable()));

        // A name of only spaces counts as no name; with a name but nobody ticked, the member
        // prompt shows instead.
        clickAdd(activity, "  ");
        assertEquals("请输入群聊名称", ShadowToast.getTextOfLatestToast());
        clickAdd(activity, "提案群");
        assertEquals("请输入选择群聊成员", ShadowToast.getTextOfLatestToast());

        // Row 0 was clicked twice above and is unticked again, so these clicks tick rows 0 and 2.
        row(activity, 0).performClick();
        row(activity, 2).performClick();
        clickAdd(activity, "提案群");
        // Creating the group is a server round trip, so the test waits for the screen to close;
        // the refusal test shows it stays open when refused.
        TestServer.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The chat opens through the kit's intent: its path names the conversation type and
        // targetId is the new group's id.
        Uri chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("/conversation/group", chat.getPath());
        String groupId = chat.getQueryParameter("targetId");
        // The title list shows the group's name, not its id, so the name was cached for the group
        // when its conversation opened.
        assertTrue(RongIM.getInstance().getGroupConversationTitles().contains("提案群"));
        // Reads the group back from the server itself; its member string must match exactly, order
        // included.
        GroupInfoBean group = CommUtils.getRetDetail(GroupInfoBean.class,
                TestServer.post("getGroupInfo", Map.of("group_id", groupId)));
        assertEquals("u2,u4,u1", group.getData().getJoins());
    }

    @Test
    public void serverRefusalIsShownAndBackCloses() throws Exception {
        // u9 is refused when creating a group: the refusal shows as a toast naming u9, and the
        // screen stays open.
        AddGroupActivity activity = openAddGroup("u9");
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycler_add_group)).getAdapter().getItemCount());
        row(activity, 0).performClick();
        clickAdd(activity, "提案群");
        // Waits on the dialog rather than the toast, since it closes once the answer has been
        // handled.
        TestServer.waitFor(() -> !activity.getLoadingDialog().isShowing());
        assertEquals("用户不存在：u9", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The back control finishes the activity at once, with no looper idling needed.
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subListShowsTheOpenedGroupsByName() {
        CommUtils.refreshGroupInfo("g-sub", "常委会群", "");
        RongIM.getInstance().startConversation(RuntimeEnvironment.getApplication(), Conversation.ConversationType.GROUP, "g-sub", "常委会群");
        // Resolving the kit's sub-list URI through the package manager checks that the manifest
        // routes it to the app's own SubConversationListActivity.
        Intent kitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.valvonix.cppcc/subconversationlist"));
        kitIntent.setComponent(kitIntent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(SubConversationListActivity.class.getName(), kitIntent.getComponent().getClassName());

        ActivityController<SubConversationListActivity> controller = Robolectric.buildActivity(SubConversationListActivity.class, kitIntent).setup();
        SubConversationListActivity activity = controller.get();
        assertEquals("群聊", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        SubConversationListFragment fragment = (SubConversationListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.frame_ac_message_list);
        // The fragment's view is itself the ListView whose adapter holds the titles.
        ListView groups = (ListView) fragment.getView();
        assertTrue(groups.getAdapter().getCount() > 0);
        // The last entry is checked because the titles keep the order groups were opened in, and
        // groups opened earlier may also be listed.
        assertEquals("常委会群", groups.getAdapter().getItem(groups.getAdapter().getCount() - 1));

        // After recreation exactly one fragment must be attached; adding the list fragment again
        // on restore would leave two.
        activity = controller.recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberPicturesAreRound() throws Exception {
        // NATIVE graphics mode makes drawing produce real pixels: a 40 by 40 red image must stay
        // red at the centre (20, 20) and be fully transparent at (1, 1) and (38, 38), which lie
        // about 27 and 25 pixels from the centre, outside a circle of radius 20.
        CircularImage image = new CircularImage(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        image.setImageBitmap(red);
        // Layout gives the view its 40 by 40 size; without it the view has no area to draw in.
        image.layout(0, 0, 40, 40);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(20, 20));
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
        assertEquals(0, Color.alpha(drawn.getPixel(38, 38)));

        // Row 0's picture is set later, hence the wait; its centre must equal pixel (24, 24) of
        // the default picture resource, so this row shows the default picture.
        AddGroupActivity activity = openAddGroup("1");
        ImageView picture = row(activity, 0).findViewById(R.id.pic_img);
        TestServer.waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        Bitmap defaultPicture = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.shape_user_default_pic)).getBitmap();
        assertEquals(defaultPicture.getPixel(24, 24), centreColour(picture.getDrawable()));
    }
}
