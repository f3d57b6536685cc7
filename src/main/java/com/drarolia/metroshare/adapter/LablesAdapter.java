/*
 * Shows one row per label type, each holding a tag list of that type's labels. Selection state
 * lives in static strings on LablesFragment: labelIds is a comma-terminated id list and labelstr
 * is a space-separated name list. Binding a row checks every label whose id is already in
 * labelIds, then records how many were chosen. Toggling a tag edits both strings and the per-group
 * count kept in LabelTypeDto.getList(), allowing at most four per group.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.biz.dto.LabelDto;
import com.drarolia.metroshare.entity.biz.dto.LabelTypeDto;
import com.drarolia.metroshare.express.views.tag.TagListView;
import com.drarolia.metroshare.fragment.LablesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LablesAdapter extends BaseAdapter {

    Context context;
    public ArrayList<LabelTypeDto> typelist;
    private LayoutInflater inflater;
    class ChildItem {
        TextView tv_lable_type;
        TagListView lin_lables;
    }
    private ChildItem itemClass;
    private Map<Integer, Integer> map;

    public LablesAdapter(Context context, ArrayList<LabelTypeDto> typelist) {
        this.context = context;
        this.typelist = typelist;
        inflater = LayoutInflater.from(context);
        map = new HashMap<Integer, Integer>();
        // The name string is reset here so binding can rebuild it from labelIds, which is not
        // cleared.
        LablesFragment.labelstr = "";
    }

    @Override
    public int getCount() {
        return typelist == null ? 0 : typelist.size();
    }

    @Override
    public Object getItem(int position) {
        return typelist == null ? null : typelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lables,
                null);
            // The holder is kept in a field and replaced on each call, so it only describes the
            // row being bound now.
            itemClass = new ChildItem();
            itemClass.tv_lable_type = (TextView) convertView.findViewById(R.id.tv_lable_type);
            itemClass.lin_lables = (TagListView) convertView.findViewById(R.id.lin_lables);
            convertView.setTag(itemClass);
        } else {
            itemClass = (ChildItem) convertView.getTag();
        }
        // 复用的行也按本位置重新绑定
        {
            LabelTypeDto dto = typelist.get(position);
            itemClass.tv_lable_type.setText(dto.getTypeName());
            ArrayList<LabelDto> labellist = dto.getLabels();
            ArrayList<LabelDto> list = new ArrayList<>();
            int choosecount = 0;
            for (int j = 0; j < labellist.size(); j++) {
                LabelDto tag = labellist.get(j);
                // The leading comma lets the first id match whole: labelIds "3,12," becomes
                // ",3,12,", so id 3 matches ",3," but id 2 finds no ",2,".
                if (("," + LablesFragment.labelIds).contains("," + tag.getId() + ",")) {
                    if (!tag.isChecked()) // 重新绑定时不重复加入
                        LablesFragment.labelstr = LablesFragment.labelstr + tag.getName() + " ";
                    tag.setChecked(true);
                    choosecount++;
                }
                // The listener uses this stored row position to find the group whose count it must
                // change.
                tag.setGroupposition(position);
                list.add(tag);
            }

            // The group's labels are replaced by a fresh list holding the same label objects.
            dto.setLabels(list);
            itemClass.lin_lables.setTags(list);
            dto.setChoosecount(choosecount);

            itemClass.lin_lables.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
                @Override
                public void onTagCheckedChanged(CheckBox checkBox, LabelDto tag) {
                    // The count comes from LabelTypeDto.getList() at the tag's group position, not
                    // from this adapter's typelist.
                    Integer choosecount = LabelTypeDto.getList().get(tag.getGroupposition()).getChoosecount();
                    if (checkBox.isChecked()) {
                        // The count is checked before it is raised, so with four already chosen
                        // the fifth check is undone.
                        if (choosecount > 3) {
                            checkBox.setChecked(false);
                            Waiter.alertErrorMessage("不能超过4个", context);
                            return;
                        }
                        LablesFragment.labelIds = LablesFragment.labelIds + tag.getId() + ",";
                        LablesFragment.labelstr = LablesFragment.labelstr + tag.getName() + " ";
                        LabelTypeDto.getList().get(tag.getGroupposition()).setChoosecount(choosecount + 1);
                    } else {
                        // A comma is added so the first id can match, then dropped again: removing
                        // 12 from "3,12," gives ",3," and then "3,".
                        LablesFragment.labelIds = ("," + LablesFragment.labelIds).replace("," + tag.getId() + ",", ",").substring(1);
                        // Same trick with spaces for names: removing "B" from "A B " gives " A "
                        // and then "A ".
                        LablesFragment.labelstr = (" " + LablesFragment.labelstr).replace(" " + tag.getName() + " ", " ").substring(1);
                        LabelTypeDto.getList().get(tag.getGroupposition()).setChoosecount(choosecount - 1);
                    }
                }
            });
        }
        return convertView;
    }
}
