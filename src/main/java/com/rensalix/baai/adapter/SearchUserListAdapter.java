/*
 * Lists user search results with a follow toggle on each row. Users come in through addDataInFront
 * or addDataInBack, each of which refreshes the list. getView sets the icon and name, and styles
 * the follow button from getFavoriteStatus, where 0 means not followed; attentionListener then
 * attaches a click handler. The handler reads the state from the user stored in UserDao when one
 * exists and sends SendFavoriteCmd or DeleteFavoriteCmd. On success it sets the new status on both
 * the stored copy and the list's User, saves the copy and restyles the button.
 */
package com.rensalix.baai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.DeleteFavoriteCmd;
import com.rensalix.baai.cmd.SendFavoriteCmd;
import com.rensalix.baai.db.UserDao;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.vo.User;
import com.rensalix.baai.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserListAdapter extends BaseAdapter {

    private BaseActivity.ActivityCallBack callBack;
    private static final String TAG = SearchUserListAdapter.class.getSimpleName();

    List<User> mUsers = new ArrayList<User>();
    /**
     * Local user store, read on each click and written after each successful follow change.
     */
    UserDao userDao = new UserDao();


    public SearchUserListAdapter(BaseActivity.ActivityCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 在适配器的头部添加数据
     */
    public void addDataInFront(List<User> list) {
        // Both branches give the same order: the new users go before the held ones.
        if (mUsers.size() == 0) {
            mUsers.addAll(list);
        } else {
            mUsers.addAll(0, list);
        }
        notifyDataSetChanged();
    }

    /**
     * 在适配器的尾部添加数据
     */
    public void addDataInBack(List<User> list) {
        if (mUsers.size() == 0) {
            mUsers.addAll(list);
        } else {
            // Same as a plain append at the end.
            mUsers.addAll(mUsers.size(), list);
        }
        notifyDataSetChanged();
    }

    public List<User> getData() {
        return mUsers;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserSearchItemViewHolder itemViewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(callBack.getActivityContext());
            convertView = inflater.inflate(R.layout.user_search_result_list_item, parent, false);
            itemViewHolder = new UserSearchItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (UserSearchItemViewHolder) convertView.getTag();
        }
        // Declared final so the click handler installed by attentionListener can capture the same
        // object.
        final User user = mUsers.get(position);

        BaaiImageLoader.loadUserIcon(user.getUserIcon(), itemViewHolder.userIcon);
        itemViewHolder.userName.setText(user.getUserName());
        // Status 0 selects the not-followed text, background and colour; any other value selects
        // the followed style.
        itemViewHolder.attention.setText(user.getFavoriteStatus() == 0 ?
                R.string.not_attention : R.string.attentioned);

        itemViewHolder.attention.setBackgroundResource(user.getFavoriteStatus() == 0 ?
                R.drawable.person_attention_bg : R.drawable.person_attentioned_bg);

        itemViewHolder.attention.setTextColor(user.getFavoriteStatus() == 0 ?
                callBack.getActivityRes().getColor(R.color.sides_color) :
                callBack.getActivityRes().getColor(R.color.title_bg));

        // Installed on every bind. setOnClickListener replaces the handler left from the view's
        // previous row, so a recycled button acts for the user now shown.
        attentionListener(user, itemViewHolder.attention);


        return convertView;
    }

    /**
     * Public, so a caller can attach the same follow toggle to another TextView for a given user.
     */
    public void attentionListener(final User user, final TextView attention) {
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locally stored copy of the user, if one exists, decides the current state and
                // is the object that gets updated and saved. The list's User is used only when no
                // copy is stored, and takes the new state too, so a redrawn row keeps it.
                User u = userDao.loadUser(user.getuId());
                if (u == null) {
                    u = user;
                }
                // Effectively-final copy so the asynchronous callbacks can capture whichever
                // object was chosen.
                final User finalU = u;
                //本地id号存在，则使用本地对应的对象信息
                if (u.getFavoriteStatus() == 0) {//关注
                    // The request uses the list user's id even when the stored copy decided the
                    // state.
                    new SendFavoriteCmd(callBack.getActivityContext(), user.getuId()).exe(new Cmd.Cb<String>() {
                        @Override
                        public void done(Throwable e, String result) {
                            // On failure nothing changes: the status, the store and the button all
                            // keep their old state.
                            if (e == null) {
                                finalU.setFavoriteStatus(1);
                                // Setting the list's User as well means a later rebind from mUsers
                                // shows the followed style.
                                user.setFavoriteStatus(1);
                                userDao.saveUser(finalU);
                                // The status was just set to 1, so this picks the followed text,
                                // colour and background.
                                attention.setText(finalU.getFavoriteStatus() == 0 ?
                                        callBack.getActivityContext().getResources().getString(R.string.not_attention) :
                                        callBack.getActivityContext().getResources().getString(R.string.attentioned));

                                attention.setTextColor(finalU.getFavoriteStatus() == 0 ?
                                        callBack.getActivityContext().getResources().getColor(R.color.white) :
                                        callBack.getActivityContext().getResources().getColor(R.color.title_bg));
                                attention.setBackgroundResource(finalU.getFavoriteStatus() == 0 ?
                                        R.drawable.person_attention_bg :
                                        R.drawable.person_attentioned_bg);

                            }
                        }
                    });
                } else {//取消关注
                    // Reached for any non-zero status, which is treated as followed.
                    new DeleteFavoriteCmd(callBack.getActivityContext(), user.getuId()).exe(new Cmd.Cb<String>() {
                        @Override
                        public void done(Throwable e, String result) {
                            // Mirror of the follow branch: on success the status becomes 0 on both
                            // objects, the copy is saved and the button shows the not-followed
                            // style.
                            if (e == null) {

                                finalU.setFavoriteStatus(0);
                                user.setFavoriteStatus(0);
                                userDao.saveUser(finalU);
                                attention.setText(finalU.getFavoriteStatus() == 0 ?
                                        callBack.getActivityContext().getResources().getString(R.string.not_attention) :
                                        callBack.getActivityContext().getResources().getString(R.string.attentioned));

                                attention.setTextColor(finalU.getFavoriteStatus() == 0 ?
                                        callBack.getActivityContext().getResources().getColor(R.color.white) :
                                        callBack.getActivityContext().getResources().getColor(R.color.title_bg));
                                attention.setBackgroundResource(finalU.getFavoriteStatus() == 0 ?
                                        R.drawable.person_attention_bg :
                                        R.drawable.person_attentioned_bg);
                            }
                        }
                    });
                }

            }
        });
    }


    /**
     * Looks up the icon, name and follow button once for each inflated row.
     */
    public static class UserSearchItemViewHolder {
        public CircleImageView userIcon;
        public TextView userName;
        public TextView attention;

        public UserSearchItemViewHolder(View view) {
            userIcon = (CircleImageView) view.findViewById(R.id.search_user_head_item_cv);
            userName = (TextView) view.findViewById(R.id.search_user_nameTv);
            attention = (TextView) view.findViewById(R.id.attentionTv);
        }
    }
}
