/*
 * Lists trips in two row layouts chosen by whether the trip is over. Finished trips show distance,
 * duration and fuel with a delete button, and trips in progress show an end snippet with a cancel
 * button. The two view types make the list recycle each layout only into rows of the same kind, so
 * a holder taken from a view's tag has the fields its branch uses. Delete and cancel pass the row
 * position to DeleteOrCancelClickListener. Tapping the map image opens the image preview with that
 * trip's single image. refrushData swaps the backing list and redraws.
 */
package com.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.MyTrip;
import com.zenmelia.ImagePreviewActivity;
import com.zenmelia.R;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import java.util.List;

public class MyTripsAdapter extends BaseAdapter {
    private int selected = 0;
    private LayoutInflater mLayoutInflater;
    private List<MyTrip> list;
    private Context context;
    /**
     * May be null; each button handler checks it before calling.
     */
    private final DeleteOrCancelClickListener listener;

    public MyTripsAdapter(Context context, List<MyTrip> _list, DeleteOrCancelClickListener listener) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = _list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyTrip getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching the two values getItemViewType returns, so a recycled row always
        // arrives with the layout of its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for a finished trip and 1 for a trip in progress; list entries must be non-null.
        return list.get(position).isOver() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder;
        if (convertView == null) {
            // The layout is chosen only when inflating; a recycled view already has this type's
            // layout, so its holder carries the delete or cancel button the branch below needs.
            if(getItemViewType(position)==0){
                viewHolder = new MyViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.my_trips_item_overd, parent, false);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_oil = (TextView) convertView.findViewById(R.id.tv_oil);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_startTime);
                viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                viewHolder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                viewHolder.image_map = (ImageView) convertView.findViewById(R.id.image_map);
                viewHolder.tv_delete = (Button) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = new MyViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.my_trips_item_proceedd, parent, false);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_startTime);
                viewHolder.image_map = (ImageView) convertView.findViewById(R.id.image_map);
                viewHolder.tv_cancel = (Button) convertView.findViewById(R.id.tv_cancel);
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        // Final so the map-click handler keeps this row's trip after the method returns.
        final MyTrip trip=list.get(position);
        if(getItemViewType(position)==0){
            // A new listener is set on every bind, so a recycled button reports the row it now
            // shows and not the one it was built for.
            viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.delete(position);
                    }
                }
            });
            viewHolder.tv_title.setText(trip.getEndTitle());
            // Values are joined as-is between a fixed prefix and unit, so a distance of 12.5 shows
            // the prefix followed by 12.5KM.
            viewHolder.tv_distance.setText("总里程" + trip.getDistance() + "KM");
            viewHolder.tv_duration.setText("用时" + trip.getDuration() + "分钟");
            viewHolder.tv_oil.setText("耗油" + trip.getUsedOil() + "升");
        }else {
            viewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.cacel(position);
                    }
                }
            });
            viewHolder.tv_title.setText(trip.getEndTitle());
            viewHolder.tv_snippet.setText(trip.getEndSnippet());
        }
        // Time, image and the image click are set for both row types.
        viewHolder.tv_time.setText(trip.getTime());
        Tools.getImage(context,viewHolder.image_map,trip.getImagePath(),context.getResources().getDrawable(R.mipmap.abc_map));
        viewHolder.image_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // The preview screen reads a photo list under "list" and the page under "imgPos".
                java.util.ArrayList<com.db.bean.PhotoMsg> photos=new java.util.ArrayList<com.db.bean.PhotoMsg>();
                // The single image path fills both constructor arguments.
                photos.add(new com.db.bean.PhotoMsg(trip.getImagePath(),trip.getImagePath()));
                bundle.putSerializable("list",photos);
                bundle.putInt("imgPos",0);
                ScreenSwitch.startActivity(context, ImagePreviewActivity.class, bundle);
            }
        });
        return convertView;
    }

    private class MyViewHolder {
        public TextView tv_time;
        public TextView tv_title;
        public TextView tv_snippet;
        public TextView tv_distance;
        public ImageView image_map;
        public Button tv_delete;
        public Button tv_cancel;
        public TextView tv_oil;
        public TextView tv_duration;
    }

    public void refrushData(List<MyTrip> _list) {
        this.list = _list;
        notifyDataSetChanged();
    }

    /**
     * delete is called from finished rows and cacel from rows in progress.
     */
    public interface DeleteOrCancelClickListener {
        void delete(int pos);

        void cacel(int pos);
    }
}
