/*
 * Lays out cities as a flat list of letter sections for an indexed ListView: each section takes
 * one position for its letter bar, followed by one position per city. setCities groups the cities
 * by the first letter of their English name, A to Z, and pushes the letters present to the side
 * bar. getCount, getItem, getItemViewType and the section and letter lookups all walk the same
 * sections list. They map between flat positions and sections by adding the sizes of the earlier
 * sections plus one header for each earlier section. getView uses one row layout for both kinds of
 * row, hiding either the bar or the city part.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CityItem;
import cn.branonex.baojia.widget.StickyListSideBar;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择城市,带有索引
 */
public class CitySelectAdapter extends BaseAdapter implements SectionIndexer, StickyListSideBar.LetterIndexer, PinnedSectionListView.PinnedSectionListAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept in A-to-Z order with no empty sections; each pair holds the letter and the cities whose
     * English name starts with it, in input order.
     */
    private List<Pair<String, List<CityItem>>> sections = new ArrayList<Pair<String, List<CityItem>>>();
    /**
     * The row at this position gets the highlight background; it starts at -1, which matches no
     * row.
     */
    private int selectedPosition = -1;
    private StickyListSideBar sideBar;
    private boolean hideArrow;

    /**
     * When hideArrow is true, the arrow icon is hidden on every city row.
     */
    public CitySelectAdapter(Context context, boolean hideArrow){
        this.context = context;
        this.hideArrow = hideArrow;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify observers or update the side bar.
     */
    public void clearSections(){
        sections.clear();
    }

    public void setCities(List<CityItem> cities) {
        sections.clear();

        List<String> characterList = new ArrayList(Arrays.asList(new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" }));
        List<String> presentChars = new ArrayList<String>();


        // For each of the 26 letters the whole input is scanned, comparing case-insensitively with
        // the first character of each English name. A city whose name starts with anything outside
        // A to Z ends up in no section, and charAt(0) needs every English name to be non-empty.
        for (String character : characterList){
            List<CityItem> itemList = new ArrayList<CityItem>();
            for (CityItem city : cities){
                if(character.equalsIgnoreCase("" + city.getEngName().charAt(0))){
                    itemList.add(city);
                }
            }

            if(!itemList.isEmpty()){
                sections.add(new Pair<String, List<CityItem>>(character, itemList));
                presentChars.add(character);
            }
        }
        
        // The side bar receives only letters that have cities, so setSideBar must be called before
        // setCities for the bar to get them.
        if (sideBar != null) {
            sideBar.setSideData(presentChars);
        }
        
        notifyDataSetChanged();
    }

    public void setSideBar(StickyListSideBar sideBar) {
        this.sideBar = sideBar;
    }
    
    @Override
    public int getCount() {
        // The total is the city count plus one header row per section; for sections A with 2
        // cities and B with 3 it gives 5 + 2 = 7.
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += sections.get(i).second.size();
        }
        return count + sections.size();
    }

    @Override
    public Object getItem(int position) {
        // Header rows return null. A city at flat position p in section i sits at index p -
        // count_pre - i - 1, where count_pre is the sum of the earlier section sizes. With A(2)
        // and B(3), position 4 misses A's range 0..2, then falls in B's range 3..6 with count_pre
        // 2, giving index 4 - 2 - 1 - 1 = 0, B's first city.
        if(getItemViewType(position) == 0) {
            int count_pre = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (position >= count_pre + i && position <= count_pre + i + sections.get(i).second.size()) {
                    return sections.get(i).second.get(position - count_pre - i - 1);
                }
                count_pre += sections.get(i).second.size();
            }
        }
        
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Section i's header sits at count_pre + i, so with A(2) and B(3) the headers are at 0 and
        // 3, and every other position is a city row of type 0.
        int count_pre = 0;
        for (int i = 0; i < sections.size(); i++){
            if(position == count_pre + i) {
                return 1;
            }
            count_pre += sections.get(i).second.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CitySelectViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bj_activity_yiche_city_list_item, null);
            holder = new CitySelectViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            holder.cityBar = (TextView) convertView.findViewById(R.id.city_bar);
            holder.cityLayout = convertView.findViewById(R.id.city_layout);
            convertView.setTag(holder);
        } else {
            holder = (CitySelectViewHolder) convertView.getTag();
        }

        // Both kinds share one layout, so each bind sets both visibilities; a recycled row would
        // otherwise keep the part shown for its previous kind.
        if (getItemViewType(position) == 1) {
            holder.cityLayout.setVisibility(View.GONE);
            holder.cityBar.setVisibility(View.VISIBLE);
            holder.cityBar.setText(sections.get(getSectionForPosition(position)).first);
        } else {
            holder.cityLayout.setVisibility(View.VISIBLE);
            holder.cityBar.setVisibility(View.GONE);
            CityItem city = (CityItem) getItem(position);

            // The background is reset on every bind, so a recycled row does not keep the
            // highlight.
            if (selectedPosition == position){
                convertView.setBackgroundColor(context.getResources().getColor(R.color.bj_gray_white));
            }else {
                convertView.setBackgroundDrawable(null);
            }
            holder.cityName.setText(city.getCityName());
            if (hideArrow) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        String[] section = new String[sections.size()];
        for (int i = 0 ; i < sections.size(); i ++){
            section[i] = sections.get(i).first;
        }
        return section;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes are clamped to the first or last section. With no sections the
        // clamp gives -1, the loop does not run and 0 is returned.
        if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        if (sectionIndex >= sections.size()) {
            sectionIndex = sections.size() - 1;
        }
        int count_pre = 0;
        for (int i = 0; i < sections.size(); i++){
            if(sectionIndex == i) {
                // Returns the header row's position; with A(2) and B(3), section 1 maps to 2 + 1 =
                // 3.
                return count_pre + i;
            }
            count_pre += sections.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int count_pre = 0;
        for (int i = 0; i < sections.size(); i++){
            // The range covers the header and all cities of section i; positions past the last
            // city give -1.
            if (position >= count_pre + i && position <= count_pre + i + sections.get(i).second.size()){
                return i;
            }
            count_pre += sections.get(i).second.size();
        }
        return -1;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // No view type is pinned, so pinned-section behaviour is off for every row.
        return false;
    }

    @Override
    public int getPositionForLetter(char chars) {
        // Returns the first city row after the matching letter's header, not the header itself;
        // with A(2) and B(3), 'b' gives 2 + 1 + 1 = 4. A letter with no section gives -1.
        int count_pre = 0;
        for (int i = 0; i < sections.size(); i++){
            if(("" + chars).equalsIgnoreCase("" + sections.get(i).first.charAt(0))) {
                return count_pre + i + 1;
            }
            count_pre += sections.get(i).second.size();
        }
        return -1;
    }

    public static class CitySelectViewHolder {
        public TextView cityName;
        public ImageView arrow;
        public TextView cityBar;
        public View cityLayout;
    }

}
