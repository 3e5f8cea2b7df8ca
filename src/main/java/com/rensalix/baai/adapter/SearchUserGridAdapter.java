/*
 * Shows user search results as a grid of cells, each with an icon, a name and a formatted
 * attention line. setDate replaces or clears the list and refreshes the grid. getView binds each
 * user through a recycled holder, filling R.string.attention with the user's favorites value and
 * rendering the result as HTML.
 */
package com.rensalix.baai.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.vo.User;
import com.rensalix.baai.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserGridAdapter extends BaseAdapter {

    private BaseActivity.ActivityCallBack callBack;
    private static final String TAG = SearchUserGridAdapter.class.getSimpleName();

    List<User> users = new ArrayList<User>();

    public SearchUserGridAdapter(BaseActivity.ActivityCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * A non-null list is held as given, not copied. Null empties the list the adapter already
     * holds, which may be a list a caller passed in earlier.
     */
    public void setDate(List<User> userList) {
        if (userList != null) {
            this.users = userList;
        }else {
            users.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This holder is the nested class below, not the class of the same name in
        // ReCoAcGridAdapter.
        RecActivityItemViewHolder itemViewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(callBack.getActivityContext());
            convertView = inflater.inflate(R.layout.user_search_result_grid_item, parent, false);
            itemViewHolder = new RecActivityItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (RecActivityItemViewHolder) convertView.getTag();
        }
        User user = users.get(position);

        BaaiImageLoader.loadUserIcon(user.getUserIcon(), itemViewHolder.userIcon);
        itemViewHolder.userName.setText(user.getUserName());
        // getFavorites fills the format's placeholder and the result is parsed as HTML, so markup
        // in the string resource styles the text.
        itemViewHolder.attention.setText(Html.fromHtml(String.format(
                callBack.getActivityContext().getString(R.string.attention),
                user.getFavorites())));

        return convertView;
    }

    /**
     * Looks up the icon, name and attention views once for each inflated cell.
     */
    public static class RecActivityItemViewHolder {
        public CircleImageView userIcon;
        public TextView userName;
        public TextView attention;

        public RecActivityItemViewHolder(View view) {
            userIcon = (CircleImageView) view.findViewById(R.id.search_user_head_item_cv);
            userName = (TextView) view.findViewById(R.id.search_user_name);
            attention = (TextView) view.findViewById(R.id.noticeTv);
        }
    }
}
