/*
 * Lists BSBluetoothDevice entries by name, recycling rows through the DeviceConvertView kept in
 * each view's tag. The device list starts empty, and setData swaps in a new list and redraws.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.drarolia.metro.best.R;

import java.util.ArrayList;

public class SHSearchAdapter extends BaseAdapter {

    Context context;
    public ArrayList<BSBluetoothDevice> devices;

    public SHSearchAdapter(Context context) {
        super();
        this.context = context;
        devices = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices == null ? null : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when no view is offered for reuse; a reused view gives back its holder
        // from the tag.
        if (view == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            view = mInflater.inflate(R.layout.deviceinfo_item, null);
            deviceView = new DeviceConvertView();
            deviceView.deviceText = (TextView) view.findViewById(R.id.device_name_text);
            view.setTag(deviceView);
        } else {
            deviceView = (DeviceConvertView) view.getTag();
        }
        BSBluetoothDevice device = (BSBluetoothDevice) getItem(position);
        deviceView.deviceText.setText(device.getmName());
        return view;
    }

    /**
     * Stores the caller's list itself, so later changes to it show after the next redraw; passing
     * null makes getCount return 0.
     */
    public void setData(ArrayList<BSBluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * Shared by all rows and overwritten by each getView call, so it only refers to the row
     * handled last.
     */
    private DeviceConvertView deviceView;

    class DeviceConvertView {
        TextView deviceText;
    }
}
