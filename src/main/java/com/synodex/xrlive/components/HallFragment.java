/*
 * Builds the hall screen: a horizontally scrolling row of category titles above a ViewPager of
 * room-list pages, an advertisement carousel and a search button. onCreateView finds the views and
 * starts one HTTP request, and its JSON reply supplies both the carousel entries and the category
 * list. getCategorys turns the categories into RoomCategory objects, and displayCategory then
 * creates one HallTitleComponent and one HallListPageFragment per category, linked by position.
 * Tab clicks and page swipes both go through selectedTab, which highlights the chosen title and
 * scrolls the title row, tracking its scroll position in offset.
 */
package com.synodex.xrlive.components;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.synodex.xrlive.R;
import com.synodex.xrlive.SearchActivity;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.data.RoomCategory;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallFragment extends Fragment {
    private View mview;
    private HorizontalScrollView titleScrollView;
    private LinearLayout categoryTitleContainer;
    private ViewPager listPager;
    private List<Fragment> mFragments;
    private GiftfragmentPagerAdapter pagerAdapter;
    private List<HallTitleComponent> hallTitleComponents;
    private List<RoomCategory> roomCategories;
    /**
     * Horizontal scroll distance of titleScrollView as counted by selectedTab; it changes only by
     * the amounts selectedTab passes to smoothScrollBy, so scrolling the title row by hand is not
     * reflected in it.
     */
    private int offset = 0;
    private  int scrollViewWidth = 0;
    private ImageView searchBtn;
    private HallClick hallClick;


    /**
     * Ad entries from the last reply, kept in a field so the carousel click listener can read the
     * url of the clicked position.
     */
    private JSONArray jsonArray;


    private RollPagerView mAdvRollPagerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.main_hall_index,container,false);
        categoryTitleContainer = mview.findViewById(R.id.category_title_container);
        listPager = mview.findViewById(R.id.list_pager);
        // Filled by displayCategory with one page per category; created here so it already exists
        // when the reply arrives.
        mFragments = new ArrayList<>();
        titleScrollView = mview.findViewById(R.id.title_scroll_view);
        searchBtn = mview.findViewById(R.id.img_search);
        hallClick = new HallClick();
        searchBtn.setOnClickListener(hallClick);

        mAdvRollPagerView = mview.findViewById(R.id.adv_roll_pager_view);
        // Only starts the fetch; tabs, pages and carousel are all built later in the reply
        // callback, so the view returned below starts without them.
        loadAdvs();

        return mview;
    }

    private void loadAdvs(){
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String s) {
                // The reply can arrive after the fragment has been detached; with no context,
                // getString and the view work below would fail, so the reply is dropped.
                if(getContext()==null){return;}
                // A blank reply means no data: only the carousel is hidden, and no categories or
                // pages are created.
                if(!s.trim().equals("")) {
                    try {
                        JSONObject joj = new JSONObject(s.trim());
                        jsonArray = joj.getJSONArray("adv");

                        // Reached only if the adv array was found; a missing category array throws
                        // here and also skips the carousel setup, because the whole block shares
                        // one catch.
                        getCategorys(joj.getJSONArray("category"));

                        TestLoopAdapter mLoopAdapter = new TestLoopAdapter(mAdvRollPagerView);
                        mLoopAdapter.setAdvs(jsonArray);
                        mAdvRollPagerView.setAdapter(mLoopAdapter);
                        mAdvRollPagerView.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(int position) {
                                try {
                                    // Position indexes the same adv array the adapter draws from;
                                    // a missing url key or no app able to open the link is caught
                                    // and the click does nothing.
                                    String url = jsonArray.getJSONObject(position).getString("url");
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }catch (JSONException | ActivityNotFoundException e){}
                            }
                        });
                    }catch (JSONException e){}

                }else{
                    mAdvRollPagerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
        getHttpTask.execute("https://www.live-hall.example/index/show/getappadv","");

    }

    /**
     * Feeds the RollPagerView carousel from the adv JSON array; setAdvs must be called before the
     * adapter is attached, because getRealCount reads advs directly.
     */
    private class TestLoopAdapter extends LoopPagerAdapter {
        private JSONArray advs;

        public void setAdvs(JSONArray advs){
            this.advs=advs;
        }
        public TestLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());
            try {
                String url = advs.getJSONObject(position).getString("image");
                // The image value is a path appended to the site origin before loading; if the
                // entry lacks an image key, the ImageView is returned empty.
                Glide.with(getContext()).asBitmap().load("https://www.live-hall.example" +url).into(view);
            }catch (JSONException e){}

            // FIT_XY stretches the bitmap to fill the whole carousel slot, ignoring its aspect
            // ratio.
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            return view;
        }

        @Override
        public int getRealCount() {
            return advs.length();
        }
    }


    private RoomCategory createRoomCategory(int categoryId, String categoryName, String type){
        RoomCategory roomCategory = new RoomCategory();
        roomCategory.cateoryID = categoryId;
        roomCategory.categoryName = categoryName;
        roomCategory.type = type;
        return roomCategory;
    }

    private void getCategorys(JSONArray categoryArray) {
        roomCategories = new ArrayList<>();
        // A fixed first category with id 0 and an empty type always takes index 0; the empty type
        // selects the MainHallAdapter layout in HallListPageFragment. So 3 server categories yield
        // 4 tabs and 4 pages.
        roomCategories.add(createRoomCategory(0, getString(R.string.tuijian), ""));

        try {
            for (int i=0;i < categoryArray.length();i++){
                JSONObject jsObj = categoryArray.getJSONObject(i);
                int cateoryID = jsObj.getInt("categoryID");
                String categoryName = jsObj.getString("categoryName");
                // Every server category gets type duorenyule, which in HallListPageFragment
                // selects the two-column GridAdapter list and opens rooms in RoomActivity on a
                // normal click.
                roomCategories.add(createRoomCategory(cateoryID,categoryName,"duorenyule"));
            }
        }catch (JSONException e){
        }
        // If parsing fails partway, the categories read so far are still displayed, since the
        // catch is empty and this call comes after it.
        displayCategory();
    }

    /**
     * Marks only tab index as selected, then scrolls the title row so that tab is fully visible.
     * Example: width 1000, offset 0 and a tab right edge at 1200 scroll by 200, making offset 200;
     * a later tab with left edge 150 then scrolls by -50, leaving offset 150.
     */
    private void selectedTab(int index){
        //标题区域选中
        for (int i = 0; i < hallTitleComponents.size(); i++) {
            hallTitleComponents.get(i).clearSelected();
        }
        hallTitleComponents.get(index).setSelected();
        int titleScrollViewWidth = titleScrollView.getWidth();
        scrollViewWidth = titleScrollViewWidth;
        if(offset + titleScrollViewWidth < hallTitleComponents.get(index).getRight()){
            // The local offset shadows the field: this.offset is the stored scroll position, and
            // the local one is the distance still needed to bring the right edge into view.
            int offset = hallTitleComponents.get(index).getRight() - (titleScrollViewWidth + this.offset);
            titleScrollView.smoothScrollBy(offset,0);
            this.offset += offset;

        }
        // Checked after the right-edge case, against the offset that case may just have updated,
        // so a tab wider than the row ends up aligned to its left edge.
        if(offset > hallTitleComponents.get(index).getLeft()){
            int offset =  hallTitleComponents.get(index).getLeft() - this.offset;
            titleScrollView.smoothScrollBy(offset,0);
            this.offset += offset ;
        }
    }
    /**
     * Must run after getCategorys has filled roomCategories; title i and page i are created
     * together, so the index stored on each title is also its page position.
     */
    private void displayCategory() {
        hallTitleComponents = new ArrayList<>();
        for (int i = 0; i < roomCategories.size(); i++) {
            HallTitleComponent titleComponent = new HallTitleComponent(this.getContext());
            titleComponent.index = i;
            //区域点击事件
            titleComponent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HallTitleComponent component = (HallTitleComponent) v;
                    selectedTab(component.index);
                    // The title's own index picks the page; when the page changes, onPageSelected
                    // calls selectedTab again with the same index.
                    listPager.setCurrentItem(component.index);
                }
            });
            titleComponent.setRoomCategory(this.roomCategories.get(i));
            categoryTitleContainer.addView(titleComponent);
            hallTitleComponents.add(titleComponent);
            HallListPageFragment hallDataNewFragment = new HallListPageFragment();
            // setParam must happen before the page fragment creates its view, because its type
            // decides the layout and adapter there.
            hallDataNewFragment.setParam(this.roomCategories.get(i).type, this.roomCategories.get(i).cateoryID);
            mFragments.add(hallDataNewFragment);

            if(i == 0){
                titleComponent.setSelected();
            }
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new GiftfragmentPagerAdapter(this.getChildFragmentManager(), mFragments);
        listPager.setAdapter(pagerAdapter);
        listPager.setCurrentItem(0);
        // Called even though title 0 was already marked above, so the scroll offset logic also
        // runs for the first tab.
        this.selectedTab(0);

        //视图滚动事件
        listPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping pages keeps the title row in step, the reverse direction of the title
                // click listener.
                selectedTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Shared click listener that checks the view id; only the search image is registered with it,
     * and that opens SearchActivity.
     */
    private class HallClick  implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.img_search ){
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);

            }
        }
    }


}
