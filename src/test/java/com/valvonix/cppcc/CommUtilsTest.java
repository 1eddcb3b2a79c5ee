/*
 * Checks CommUtils storage under Robolectric: saving a group id again replaces its name and adds
 * no entry, and truncated JSON gives null rather than an exception.
 */
package com.valvonix.cppcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvonix.cppcc.bean.UserListBean;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local storage. */
@RunWith(RobolectricTestRunner.class)
public class CommUtilsTest {

    @Test
    public void groupListKeepsEachGroupOnceWithItsLatestName() {
        CommUtils.saveGroupInfo("g1", "一组");
        CommUtils.saveGroupInfo("g2", "二组");
        // Resaving g1 must overwrite it, so the size stays at 2.
        CommUtils.saveGroupInfo("g1", "新一组");
        Map<?, ?> groups = CommUtils.transStringToMap();
        assertEquals(2, groups.size());
        assertEquals("新一组", groups.get("g1"));
        assertEquals("二组", groups.get("g2"));
    }

    @Test
    public void badJsonGivesNull() {
        assertNull(CommUtils.getRetDetail(UserListBean.class, "{\"code\": [1,"));
    }
}
