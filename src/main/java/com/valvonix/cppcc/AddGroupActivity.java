/*
 * Lets the user pick members from a server-supplied user list, name a new group chat, create it on
 * the server and open its conversation. onCreate wires the views and the adapter over the shared
 * mData list, then requestUserList fills that list, drops the current user and switches userId to
 * that user's ry_id. Tapping a row flips its select flag, and the confirm button joins the
 * selected ry_ids into a comma-separated string that addGroupRequest sends with the group name. On
 * success the group is cached in the IM kit, a group conversation starts and the activity
 * finishes; both requests share one lazily created loading dialog.
 */
package com.valvonix.cppcc;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.valvonix.cppcc.adapter.AddGroupAdapter;
import com.valvonix.cppcc.bean.GroupInfoBean;
import com.valvonix.cppcc.bean.UserListBean;
import com.valvonix.cppcc.callback.ItemClickCallback;
import com.valvonix.cppcc.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

public class AddGroupActivity extends Activity {

    private TextView tv_back,tv_title,tv_add;
    private EditText et;

    private AddGroupAdapter addGroupAdapter=null;
    private RecyclerView recyclerView=null;
    /**
     * Filled in place with clear/addAll after being handed to the adapter, and the select flag on
     * each entry is the only record of which members are chosen.
     */
    private ArrayList<UserListBean.DataBean> mData=null;

    private LoadingDialog loadingDialog; // 数据加载dialog
    /**
     * Read from preferences and "" when nothing was stored. It is used to drop the current user
     * from the list, and then holds that user's IM id (ry_id), the last entry of join_ids.
     */
    private String userId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_add_group_layout);
        Log.i("tag", "=====AddGroupActivity");
        // Read before the list request starts, so the response handler can match and remove the
        // current user by this id.
        userId=CommUtils.getKeyStr(CommUtils.USER_ID);

        tv_back=findViewById(R.id.tv_back);
        tv_title=findViewById(R.id.tv_title);
        et=findViewById(R.id.et);
        tv_add=findViewById(R.id.tv_add);
        tv_add.setVisibility(View.VISIBLE);
        tv_add.setText("确定");
        tv_title.setText("创建群聊");

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddGroupActivity.this.finish();
            }
        });

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupName=et.getText().toString().trim();
                if (!TextUtils.isEmpty(groupName)){
                    Log.i("tag", "=======onitem"+groupName);
                    // Each selected ry_id is appended with a trailing comma, e.g. selecting ry ids
                    // 7 and 9 gives "7,9,", which lets addGroupRequest append userId directly.
                    String ids="";
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData!=null&&mData.size()>i){
                            if (mData.get(i).isSelect()){
                                ids=ids+mData.get(i).getRy_id()+",";
                            }
                        }
                    }

                    // An empty string means no row was selected, so the create request is sent
                    // only when at least one member is chosen.
                    if (!TextUtils.isEmpty(ids)){
                        addGroupRequest(groupName,ids);
                    }else {
                        Log.i("tag", "=======no成人");
                        Toast.makeText(AddGroupActivity.this,"请输入选择群聊成员",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(AddGroupActivity.this,"请输入群聊名称",Toast.LENGTH_LONG).show();
                }

            }
        });


        recyclerView=findViewById(R.id.recycler_add_group);
        mData=new ArrayList<>();

        //设置RecyclerView管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addGroupAdapter = new AddGroupAdapter(this, mData);

         addGroupAdapter.setItemClickCallback(new ItemClickCallback() {
            @Override
            public void onItemClickCallback(int position) {
                Log.i("tag", "=======onitem"+mData.size()+"====="+"po="+position);
                // The bounds check ignores a click position that no longer exists after the list
                // was reloaded.
                if (mData!=null&&mData.size()>position){
                    if (mData.get(position).isSelect()){
                        mData.get(position).setSelect(false);
                    }else {
                        mData.get(position).setSelect(true);
                    }
                    // Redraws the list so the row shows its new selected state.
                    addGroupAdapter.notifyDataSetChanged();
                }
            }
        });
         recyclerView.setAdapter(addGroupAdapter);

        // Sent after the adapter is attached, so the response handler's notifyDataSetChanged
        // refreshes a list that is already on screen.
        requestUserList();

    }

    private void requestUserList(){
        getLoadingDialog().showDialog();
        OkGo.<String>get("https://service.example/cppcc/?s=/portal/rongCloud/getImUserList")//
                .tag(this)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response != null) {
                            Log.i("tag", "===onSuccess===" + response.body().toString());
                            UserListBean result = CommUtils.getRetDetail(UserListBean.class, response.body().toString());
                            // Only code "1" with data counts as success; any other code shows the
                            // server's msg, and a null result from a parse failure shows nothing.
                            if (result != null && "1".equals(result.getCode()) && result.getData()!=null) {
                                //更新数据
                                mData.clear();
                                mData.addAll(result.getData());
                                // 列表中去掉当前用户自己
                                for (int i = 0; i < mData.size(); i++) {
                                    if (mData!=null&&mData.size()>i){
                                        if (userId.equals(mData.get(i).getId())){
                                            userId=mData.get(i).getRy_id();
                                            // Removing shifts later entries down one index, so the
                                            // break stops the loop right after the first match and
                                            // at most one entry is removed.
                                            mData.remove(i);
                                            break;
                                        }
                                    }
                                }

                                addGroupAdapter.notifyDataSetChanged();
                            } else if (result != null) {
                                Toast.makeText(AddGroupActivity.this,result.getMsg(),Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(AddGroupActivity.this,"失败，请稍后重试",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismissed in onFinish so the dialog closes whether the request succeeded
                        // or failed.
                        getLoadingDialog().dismiss();
                    }
                });
    }

    private void addGroupRequest(String groupName,String ids){
        HashMap<String, String> params = new HashMap<>();
        params.put("group_name", groupName);
        // The creator's id goes last after the selected ids' trailing comma, e.g. "7,9," plus "12"
        // gives "7,9,12".
        params.put("join_ids", ids+userId);

        getLoadingDialog().showDialog();
        PostRequest<String> post = OkGo.<String>post("https://service.example/cppcc/?s=/portal/rongCloud/createGroup").tag(this).params(params);
        Log.i("tag", ";param="+post.getParams().toString());
        post.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response != null) {
                            Log.i("tag", "===onSuccess===" + response.body().toString());
                            GroupInfoBean result = CommUtils.getRetDetail(GroupInfoBean.class, response.body().toString());
                            if (result != null && "1".equals(result.getCode()) && result.getData()!=null) {

                                // An empty image string is passed, so the cached group has a name
                                // but no picture.
                                CommUtils.refreshGroupInfo(result.getData().getGroup_id(),result.getData().getGroup_name(),"");
                                RongIM.getInstance().startConversation(AddGroupActivity.this, Conversation.ConversationType.GROUP, result.getData().getGroup_id(), result.getData().getGroup_name());
                                AddGroupActivity.this.finish();
                                // Called after finish with zero animations so the activity closes
                                // without a transition.
                                overridePendingTransition(0, 0);
                            } else if (result != null) {
                              Toast.makeText(AddGroupActivity.this,result.getMsg(),Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(AddGroupActivity.this,"失败，请稍后重试",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getLoadingDialog().dismiss();
                    }
                });
    }

    public LoadingDialog getLoadingDialog() {
        // Created once on first use and reused for both requests.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(AddGroupActivity.this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        return loadingDialog;
    }
}
