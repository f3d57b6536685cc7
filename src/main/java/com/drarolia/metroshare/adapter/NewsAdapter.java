/*
 * Builds rows for a news feed from News entries. Each row is one item_news layout, and each call
 * chooses among its advert block, video player block and plain news block by toggling their
 * visibility. The news layout, with the image on the right (the _o views) or the image below (the
 * _h views), is read from the static NewsTypeAdapter.selectIndex. The category list's selection
 * therefore decides how this list draws, and this list has to be redrawn after that index changes.
 * Images are loaded through Glide, and image paths without http are completed with
 * SystemConfig.avatarurl.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.News;
import com.drarolia.metroshare.express.views.VideoPlayerStandard;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

    public static final String TAG = "NewsAdapter";
    private int curPosition = -1;
    private LayoutInflater inflater;
    /**
     * Holds the row built most recently; every getView call replaces it, so it only ever refers to
     * the last row built.
     */
    private ViewHolder viewHolder;
    public ArrayList<News> list;
    Context context;

    public NewsAdapter(Context context, ArrayList<News> list) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public News getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int positionInList, View convertView, ViewGroup parent) {
        // A fresh item_news row is inflated on every call and convertView is not read, so each
        // visibility and text set below starts from the layout's defaults rather than from an
        // earlier item.
        View view = inflater.inflate(R.layout.item_news, null);
        viewHolder = new ViewHolder();
        // 布局
        viewHolder.lin_advert = (LinearLayout) view.findViewById(R.id.lin_advert); // 广告布局
        viewHolder.lin_news = (LinearLayout) view.findViewById(R.id.lin_news); // 新闻布局
        viewHolder.lin_news_h = (LinearLayout) view.findViewById(R.id.lin_news_h); // 新闻布局
        viewHolder.lin_news_o = (LinearLayout) view.findViewById(R.id.lin_news_o); // 新闻布局
        // 控件
        viewHolder.tv_news_name_h = (TextView) view.findViewById(R.id.tv_news_name_h);
        viewHolder.tv_news_source_h = (TextView) view.findViewById(R.id.tv_news_source_h);
        viewHolder.tv_news_source_hc = view.findViewById(R.id.tv_news_source_hc);
        viewHolder.tv_news_source_oc = view.findViewById(R.id.tv_news_source_oc);
        viewHolder.tv_news_name_o = (TextView) view.findViewById(R.id.tv_news_name_o);
        viewHolder.tv_news_source_o = (TextView) view.findViewById(R.id.tv_news_source_o);
        viewHolder.tv_news_name_ad = (TextView) view.findViewById(R.id.tv_news_name_ad); // 广告
        viewHolder.img_news_advert = (ImageView) view.findViewById(R.id.img_news_advert); // 广告
        viewHolder.img_news_h = (ImageView) view.findViewById(R.id.img_news_h);
        viewHolder.img_news_o = (ImageView) view.findViewById(R.id.img_news_o);
        // 视频组件
        viewHolder.lin_video = (LinearLayout) view.findViewById(R.id.lin_video); // 视频
        viewHolder.jzVideoPlayer = (VideoPlayerStandard) view.findViewById(R.id.videoplayer); // 视频播放
        viewHolder.view_advert = view.findViewById(R.id.view_advert); // 底部分割线
        view.setTag(viewHolder);
        // The list is read directly here, so unlike getCount this path needs a non-null list.
        News news = list.get(positionInList);
        // Only a state of exactly METROAD marks an advert; a null state falls through to the video
        // and news branch.
        if (news.getState() != null && news.getState().equals("METROAD")) { // 判断是否广告
            viewHolder.lin_advert.setVisibility(View.VISIBLE);
            viewHolder.lin_video.setVisibility(View.GONE);
            viewHolder.lin_news.setVisibility(View.GONE);
            // img stays empty when the item has no image, and the length checks before each Glide
            // call then skip loading; a relative path such as /a.jpg becomes
            // SystemConfig.avatarurl followed by /a.jpg.
            String img = "";
            if (news.getImage() != null && news.getImage().length() > 0) { // 判断是否有图片
                img = news.getImage();
                if (!news.getImage().contains("http")) {  // 相对路径时补全图片地址
                    img = SystemConfig.avatarurl + news.getImage(); // 获取图片
                }
            }
            // Only adverts after the first row can be drawn as news; the advert at position 0
            // keeps the advert block but hides its title.
            if (positionInList != 0) { // 判断是否是第一条显示的广告
                // A non-null showType other than "0" draws the advert as a news-style row; a null
                // or "0" showType keeps the advert block with its image and title.
                if (news.getShowType() != null && !news.getShowType().equals("0")) { // 在资讯中显示广告
                    viewHolder.lin_advert.setVisibility(View.GONE);
                    viewHolder.lin_news.setVisibility(View.VISIBLE);
                    // Same rule as for plain news: selectIndex 0 picks the right-image row, and
                    // any other value, including -1, picks the image-below row.
                    if (NewsTypeAdapter.selectIndex == 0) { // 图片靠右显示
                        viewHolder.lin_news_o.setVisibility(View.VISIBLE);
                        viewHolder.lin_news_h.setVisibility(View.GONE);
                        viewHolder.tv_news_name_o.setText(news.getTitle());
                        // Adverts show the tv_news_source_oc view in place of the site and time
                        // text that real news shows.
                        viewHolder.tv_news_source_oc.setVisibility(View.VISIBLE);
                        viewHolder.tv_news_source_o.setVisibility(View.GONE);
                        if(img.length()>0) {
                            Glide.with(context).load(img).into(viewHolder.img_news_o);
                        }
                    } else { // 图片在下方居中显示
                        viewHolder.lin_news_h.setVisibility(View.VISIBLE);
                        viewHolder.lin_news_o.setVisibility(View.GONE);
                        viewHolder.tv_news_name_h.setText(news.getTitle());
                        viewHolder.tv_news_source_hc.setVisibility(View.VISIBLE);
                        viewHolder.tv_news_source_h.setVisibility(View.GONE);
                        if(img.length()>0) {
                            Glide.with(context).load(img).into(viewHolder.img_news_h);
                        }
                    }
                } else {
                    if(img.length()>0) {
                        Glide.with(context).load(img).into(viewHolder.img_news_advert);
                    }
                    viewHolder.tv_news_name_ad.setText(news.getTitle());
                }
                // Adverts after the first hide the bottom divider; the first advert keeps it.
                viewHolder.view_advert.setVisibility(View.GONE);
            } else {
                viewHolder.tv_news_name_ad.setVisibility(View.GONE);
            }
            // Runs for every advert with an image, whichever branch ran above, and loads the same
            // completed URL into img_news_advert; for adverts drawn as news, that view sits inside
            // the hidden advert block.
            if (news.getImage() != null && news.getImage().length() > 0) {
                String img2 = news.getImage();
                if (!news.getImage().contains("http")) {  // 相对路径时补全图片地址
                    img2 = SystemConfig.avatarurl + news.getImage();
                }

                Glide.with(context).load(img2).into(viewHolder.img_news_advert);
            }
        } else {
            if (news.getVideo() != null && news.getVideo().length() > 0) { // 判断是否有视频
                // The video URL is passed as given, and its thumbnail uses news.getImage() without
                // the avatarurl completion applied to adverts.
                viewHolder.jzVideoPlayer.setUp(news.getVideo(), 1, context, news.getTitle());
                Glide.with(context).load(news.getImage()).into(viewHolder.jzVideoPlayer.thumbImageView); // 视频缩略图大图显示
                viewHolder.jzVideoPlayer.positionInList = positionInList;
                viewHolder.lin_video.setVisibility(View.VISIBLE);
                viewHolder.lin_news.setVisibility(View.GONE);
                viewHolder.lin_advert.setVisibility(View.GONE);
            } else {
                viewHolder.lin_news.setVisibility(View.VISIBLE);
                viewHolder.lin_video.setVisibility(View.GONE);
                if (news.getImage() != null && news.getImage().length() > 0) { // 判断是否有图片
                    String img = news.getImage();
                    if (NewsTypeAdapter.selectIndex == 0) { // 新闻与缩略图左右横款布局
                        Glide.with(context).load(img).into(viewHolder.img_news_o);
                    } else { // 新闻与缩略图上下竖款布局
                        Glide.with(context).load(img).into(viewHolder.img_news_h);
                    }
                } else { // 无图片时隐藏缩略图
                    // Both thumbnails are hidden because the layout that becomes visible is chosen
                    // only after this step.
                    viewHolder.img_news_o.setVisibility(View.GONE);
                    viewHolder.img_news_h.setVisibility(View.GONE);
                }
            }
            // Also runs for video items, filling the title and source of the hidden news block;
            // the source is site, two spaces, then time, so site S and time T read "S  T".
            if (NewsTypeAdapter.selectIndex == 0) { // 新闻与缩略图左右横款布局
                viewHolder.lin_news_o.setVisibility(View.VISIBLE);
                viewHolder.lin_news_h.setVisibility(View.GONE);
                viewHolder.tv_news_name_o.setText(news.getTitle());
                viewHolder.tv_news_source_o.setText(news.getSite() + "  " + news.getTime());
            } else { // 新闻与缩略图上下竖款布局
                viewHolder.lin_news_h.setVisibility(View.VISIBLE);
                viewHolder.lin_news_o.setVisibility(View.GONE);
                viewHolder.tv_news_name_h.setText(news.getTitle());
                viewHolder.tv_news_source_h.setText(news.getSite() + "  " + news.getTime());
            }
        }
        return view;
    }

    class ViewHolder {

        LinearLayout lin_advert;
        LinearLayout lin_news;
        LinearLayout lin_news_h;
        LinearLayout lin_news_o;
        ImageView img_news_advert;
        ImageView img_news_h;
        ImageView img_news_o;
        TextView tv_news_name_h;
        TextView tv_news_source_h;
        View tv_news_source_hc;
        View tv_news_source_oc;

        TextView tv_news_name_o;
        TextView tv_news_source_o;
        TextView tv_news_name_ad;
        LinearLayout lin_video;
        TextView tv_news_video_mb;
        TextView tv_news_name_v;
        VideoPlayerStandard jzVideoPlayer;
        View view_advert;
    }

    SurfaceHolder surfaceHolder;
    protected boolean isPlay;
}
