/*
 * Fills a sign-in leaderboard from a list of SigninRankDto. Each getView call inflates a new row,
 * so no state carries over between positions. It sets the name, falling back to the account when
 * there is no nickname, and the total sign-in days. It loads the avatar with Glide, prefixing
 * relative paths with a base URL that is lazily cached in SystemConfig.avatarurl. It then marks
 * the top ten positions with rank icons, and the first position also gets extra styling.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.web.dto.SigninRankDto;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.ArrayList;

/**
 * 签到排行榜适配器
 */
public class CheckInPaihangAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private ItemClass itemClass;
    public ArrayList<SigninRankDto> list;

    public CheckInPaihangAdapter(Context context, ArrayList<SigninRankDto> list) {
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

        // convertView is ignored and a new row is inflated every time; the tag set below is never
        // read back in this class.
        convertView = inflater.inflate(R.layout.item_checink_paihang, null);
        itemClass = new ItemClass();
        itemClass.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
        itemClass.tv_checkin_days = (TextView) convertView.findViewById(R.id.tv_checkin_days);
        itemClass.tv_white = (TextView) convertView.findViewById(R.id.tv_white);
        itemClass.line = (TextView) convertView.findViewById(R.id.line);
        itemClass.img_position = (ImageView) convertView.findViewById(R.id.img_position);
        itemClass.img_my_head = (ImageView) convertView.findViewById(R.id.img_my_head);
        itemClass.img_king = (ImageView) convertView.findViewById(R.id.img_king);
        itemClass.lin_first = (RelativeLayout) convertView.findViewById(R.id.lin_first);
        convertView.setTag(itemClass);
        SigninRankDto signinRankDto = list.get(position);
        String name = signinRankDto.getNickName();
        // Only a null nickname falls back to the account, so an empty nickname shows as blank.
        if (name == null) {
            name = signinRankDto.getAccount();
        }
        itemClass.tv_user_name.setText(name);
        // Every "N" in the template is replaced by the total; for example, a template "N days"
        // with a total of "12" reads "12 days".
        itemClass.tv_checkin_days.setText(context.getString(R.string.mine_checkin_days_u)
                .replace("N", signinRankDto.getTotalSignDay()));
        String avatar = signinRankDto.getAvatar();
        // Avatars that are null or only one character long are skipped, which leaves the layout's
        // default image.
        if (avatar != null && avatar.length() > 1) {
            // Any path not starting with "http", which covers "https" too, is treated as relative
            // to the avatar base URL.
            if (!signinRankDto.getAvatar().startsWith("http")) {
                // The base URL is fetched once from NativeDataService and kept in the static
                // field. It is plain string-joined to the path with no separator added.
                if (SystemConfig.avatarurl.length() == 0) {
                    SystemConfig.avatarurl = NativeDataService.getInstance().loadImgURL(context);
                }
                avatar = SystemConfig.avatarurl + signinRankDto.getAvatar();
            }

            Glide.with(context).load(avatar).into(itemClass.img_my_head);
        }
        // Position 0 gets a different background, shows the img_king and tv_white views, and hides
        // the divider. Positions 1 to 9 only change the rank icon, and positions from 10 on keep
        // the layout's default icon. Because each row is newly inflated, these changes never need
        // undoing.
        switch (position) {
            case 0:
                itemClass.lin_first.setBackgroundResource(R.drawable.bg_shap_fen_nopadding);
                itemClass.img_king.setVisibility(View.VISIBLE);
                itemClass.tv_white.setVisibility(View.VISIBLE);
                itemClass.line.setVisibility(View.GONE);
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_1);
                break;
            case 1:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_2);
                break;
            case 2:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_3);
                break;
            case 3:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_4);
                break;
            case 4:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_5);
                break;
            case 5:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_6);
                break;
            case 6:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_7);
                break;
            case 7:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_8);
                break;
            case 8:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_9);
                break;
            case 9:
                itemClass.img_position.setImageResource(R.drawable.qdph_icon_10);
                break;
            default:
                break;
        }
        return convertView;
    }

    class ItemClass {
        TextView tv_user_name;
        TextView tv_checkin_days;
        TextView tv_white;
        TextView line;
        ImageView img_position;
        ImageView img_my_head;
        ImageView img_king;
        RelativeLayout lin_first;
    }
}
