/*
 * Fills a grid of liked-by user icons from a list fixed at construction, capped at fourteen cells.
 * Each getView inflates a new cell and loads the user's icon from the network, except the last
 * cell, which shows a "more" icon instead.
 */
package com.rensalix.baai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.vo.User;
import com.rensalix.baai.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PostPageLikeAdapter extends BaseAdapter {

    private BaseActivity.ActivityCallBack callBack;
    private List<User> likeList;

    public PostPageLikeAdapter(BaseActivity.ActivityCallBack callBack, List<User> beLikedList) {
        // A null list becomes an empty one, so getCount is 0. A non-null list is held as given,
        // not copied.
        if (beLikedList == null) {
            likeList = new ArrayList<User>();
        } else {
            likeList = beLikedList;
        }
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        // Fourteen cells at most: the last is "more".
        return Math.min(likeList.size(), 14);
    }

    @Override
    public Object getItem(int position) {
        return likeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String uri = likeList.get(position).getUserIcon();
        LayoutInflater inflater = LayoutInflater.from(callBack.getActivityContext());
        View view = inflater.inflate(R.layout.person_love_img_item, parent, false);
        CircleImageView iv = (CircleImageView) view.findViewById(R.id.one_love_item);
        // With 20 likes the grid has 14 cells: positions 0 to 12 show icons and 13 shows "more".
        // With exactly 14 likes, position 13 still shows "more". An empty or null icon URI leaves
        // the cell's default image.
        if (position == 13) {
            iv.setImageResource(R.drawable.person_love_more);
        } else if (uri != null && !uri.isEmpty()) {
            BaaiImageLoader.displayImageFromNet(uri, iv);
        }
        return view;
    }
}
