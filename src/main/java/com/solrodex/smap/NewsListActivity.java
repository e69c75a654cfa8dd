/*
 * Shows a screen with a header, navigation buttons and a list of news titles taken from
 * LoadDataManager. onCreate inflates the layout, builds an inner adapter that draws each title
 * from the news list into a recycled row, and attaches a click listener built around this
 * activity. The inflater field must be set before the adapter draws any row, which is why it is
 * assigned ahead of the adapter. onDestroy clears all three view fields.
 */
package com.solrodex.smap;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.entity.NewsItem;

import java.util.List;

/**
 * Shows the list of news items.
 */
public class NewsListActivity extends BaseActivity {
	private ListView listView;
	private ArrayAdapter<NewsItem> adapter = null;
	private LayoutInflater inflater;

	private AdapterView.OnItemClickListener createItemClickListener() {
        return new NewsListItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("news_list_activity_layout"));
        setupScreenWithDummy("page_title_news_info", null);
        setNavigationButtons();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) findViewById(resourceHelper.getIdentifier("lv_newsList", "id"));

        // The adapter shares the list returned by getNews() rather than a copy, so it shows
        // whatever that list holds when rows are drawn.
        adapter = new NewsListAdapter(this, LoadDataManager.getInstance().getNews());
        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(createItemClickListener());
    }

    @Override
    protected void onDestroy() {
        listView = null;
        adapter = null;
        inflater = null;

        super.onDestroy();
    }

    /**
     * Adapter showing one news item per row.
     */
    private class NewsListAdapter extends ArrayAdapter {
        /**
         * This is the same list object passed to the superclass, and getCount and getView read
         * from it directly.
         */
        private final List<NewsItem> items;

        public NewsListAdapter(Context context, List<NewsItem> items) {
            super(context, 0, items);
            this.items = items;
        }

        /**
         * Indexes the list directly, so a position outside 0 to size minus one makes List.get
         * throw IndexOutOfBoundsException.
         */
        public NewsItem getNewsAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getNewsAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row is available. Otherwise the old row is
            // restyled and given the new title, so every style below must be set on each call.
            if (null == convertView) {
                convertView = inflater.inflate(resourceHelper.getLayoutId("news_listview_layout"), null);
            }

            NewsItem news = items.get(position);

            TextView tv;
            tv = (TextView) convertView.findViewById(resourceHelper.getIdentifier("tv_newsItem", "id"));
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // The title gets two fixed lines with an ellipsis at the end, so longer titles are cut
            // off after the second line.
            tv.setLines(2);
            tv.setText(news.getTitle());
            tv.setTextColor(getColor("news_list_color"));
            tv.setBackgroundResource(getDrawableId("x02_04_newsbase"));
            tv.setPadding(25, 0, 0, 0);

            return convertView;
        }

    }


}
