/*
 * Pages the home banners one view per banner. Each page is a text view showing the banner's name,
 * and tapping it starts SongByCatActivity with the banner's type, id, name and songs string as
 * extras. The pager creates and drops pages through instantiateItem and destroyItem. It matches a
 * page to its key by identity, since the view itself is returned as the key.
 */
package com.ralteren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralteren.R;
import com.ralteren.item.Banner;
import com.ralteren.onlinemp3.SongByCatActivity;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import java.util.ArrayList;

/** The home banners; a tap opens the banner's songs. */
public class BannerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<Banner> banners;

    public BannerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Banner banner = banners.get(position);
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        view.setText(banner.getName());
        // The tag is the library's position prefix followed by the page index, so page 2 is tagged
        // with the prefix plus "2".
        view.setTag(EnchantedViewPager.ENCHANTED_VIEWPAGER_POSITION + position);
        view.setOnClickListener(v -> {
            Intent intent = new Intent(context, SongByCatActivity.class);
            intent.putExtra("type", context.getString(R.string.banner));
            intent.putExtra("id", banner.getId());
            intent.putExtra("name", banner.getName());
            intent.putExtra("songs", banner.getSongs());
            context.startActivity(intent);
        });
        // PagerAdapter leaves adding the page to the container to this method; the returned view
        // is also the key later given to destroyItem and isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
