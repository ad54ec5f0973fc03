/*
 * Backs the friend picker list. Each row shows the friend's remark, or the screen name when the
 * remark is empty. A catalog letter header appears above the first row of each catalog group. A
 * section is the character code of a catalog's first character, and getView and the side bar find
 * where a group starts through getPositionForSection. A letter's header appears only at its first
 * row, so groups read correctly only when setFriends gets a list already sorted by catalog.
 */
package com.dratetia.clshare.weiboatfriend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dratetia.clshare.R;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter implements SectionIndexer {

    private List<WeiboFriend> friends = new ArrayList<>();
    private Context context;

    public FriendAdapter(Context context) {
        this.context = context;
    }

    public void setFriends(List<WeiboFriend> friends) {
        // Stores the caller's list itself, not a copy, and redraws. The dialog sorts that same
        // list in place before handing it over.
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids change whenever setFriends swaps the list.
        return i;
    }

    // 在getView中进行对position进行判断
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final WeiboFriend mContent = friends.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout params on the row's root in the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.clshare_weibo_selectfriend_listview_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row shows its catalog only when it is the first row of its section. For catalogs A, A,
        // B: row 1 maps to section 65, whose first row is 0, so its header is hidden. Row 2 maps
        // to 66, first found at row 2, so "B" is shown.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(mContent.getCatalog());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        // The remark wins over the screen name whenever it is non-empty.
        if (TextUtils.isEmpty(friends.get(position).getRemark())) {
            holder.title.setText(friends.get(position).getName());
        } else {
            holder.title.setText(friends.get(position).getRemark());
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView catalog;
        TextView title;
    }

    @Override
    public int getSectionForPosition(int position) { // 返回顶部第一条的item所有的字母Ascii码的
        // The char widens to its int code, so catalog "B" gives 66. This needs a non-empty
        // catalog.
        return friends.get(position).getCatalog().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose upper-cased catalog starts with the section
        // character, or -1 when none does. The side bar relies on -1 to leave the list where it
        // is.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friends.get(i).getCatalog().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
