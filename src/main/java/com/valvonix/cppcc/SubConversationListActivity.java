/*
 * Shows the group-chat sub list. It sets the ac_message_list layout, titles it 群聊 and makes the
 * back view close the screen. It then places the chat kit's SubConversationListFragment into the
 * layout's frame.
 */
package com.valvonix.cppcc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import io.rong.imkit.fragment.SubConversationListFragment;

/**
 * @name 子会话群聊列表
 */
public class SubConversationListActivity extends FragmentActivity {

    private TextView tv_back;//返回键
    private TextView tv_title;// 标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_message_list);
        tv_back = findViewById(R.id.tv_back);//返回键
        tv_title = findViewById(R.id.tv_title);// 标题
        // Fixed text; nothing is read from the starting intent.
        tv_title.setText("群聊");
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only ends this activity, so the user returns to whichever screen
                // started it.
                finish();
            }
        });
        // Added on the first onCreate only; after a recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            SubConversationListFragment fragment = new SubConversationListFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // add() rather than replace() is enough because, after the check above, the frame is
            // still empty when this runs.
            transaction.add(R.id.frame_ac_message_list, fragment);
            transaction.commit();
        }
    }
}
