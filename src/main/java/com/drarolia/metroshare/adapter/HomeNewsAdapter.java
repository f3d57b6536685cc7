/*
 * Lists news items as cells with a title and an optional Glide-loaded picture. getView inflates a
 * new item_home_news view per position and may write back into the News object. It copies the
 * first entry of the image-id list into the image field, and that field then decides whether the
 * picture is shown.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.News;

import java.util.List;

public class HomeNewsAdapter extends BaseAdapter {

    Context context;
    public List<News> list;
    private LayoutInflater inflater;
    private Item itemClass;

    class Item {
        TextView tv_news_name;
    }

    public HomeNewsAdapter(Context context, List<News> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.item_home_news,
                null);
        ImageView img_news = (ImageView) convertView.findViewById(R.id.img_news);
        itemClass = new Item();
        itemClass.tv_news_name = (TextView) convertView.findViewById(R.id.tv_news_name);

        News news = list.get(position);
        itemClass.tv_news_name.setText(news.getTitle());
        // When getImgIds is null, the image field is neither updated nor checked, and the picture
        // view keeps the visibility it has in the layout.
        if (news.getImgIds() != null) {
            if (news.getImgIds().size() > 0) {
                news.setImage(news.getImgIds().get(0));
            }
            // A null or empty image string sets the picture view to GONE, which removes its space
            // from the cell.
            if (news.getImage() != null && news.getImage().length() > 0) {
                String mImgSrc = news.getImage();
                Glide.with(context).load(mImgSrc).into(img_news);
            } else {
                img_news.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
