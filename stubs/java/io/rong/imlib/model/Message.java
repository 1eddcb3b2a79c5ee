// Stand-in for the RongCloud IM model (see io.rong.imkit.RongIM).
package io.rong.imlib.model;

public class Message {

    /**
     * Nothing here sets extra, so getExtra is always null, unlike RongCloud's settable field.
     */
    private String extra;

    public String getExtra() {
        return extra;
    }
}
