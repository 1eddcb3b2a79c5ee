// Stand-in for the RongCloud IM model (see io.rong.imkit.RongIM).
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        /**
         * Only three types here. RongCloud has more, such as DISCUSSION and CHATROOM.
         */
        PRIVATE, GROUP, SYSTEM;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
