/*
 * Shows video thumbnails with their time labels in a RecyclerView and opens VideoActivity with a
 * playlist when a thumbnail is tapped. The list passed in is kept by reference, so addVideo and
 * setList also change the caller's list, and each change rebinds every row.
 */
package com.talnovex.driver.module.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.driver.R;
import com.talnovex.driver.app.DriverApplication;
import com.talnovex.driver.module.home.bean.Video;
import com.talnovex.driver.module.player.VideoActivity;
import com.talnovex.driver.utils.DensityUtils;

import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder>  {

    private List<Video> mList;
    private Context mContext;

    public HorizontalAdapter(List<Video> data, Context context){
        mList = data;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_item,parent,false);
        return new ViewHolder(view);
    }

    public void addVideo(Video video) {
        // New videos go in at index 0, so the newest shows first.
        mList.add(0, video);
        notifyDataSetChanged();
    }

    public void setList(List<Video> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public List<Video> getList() {
        return mList;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null list or null entry leaves the row unbound.
        if(mList == null || mList.get(position) == null) {
            return;
        }
        String imagePath = mList.get(position).getImagePath();
        String time = mList.get(position).getTime();

        // Thumbnails load from local files into 100dp squares and skip Picasso's memory cache both
        // ways, so a .jpg regenerated at the same path is read fresh. RGB_565 uses 2 bytes per
        // pixel instead of 4.
        Picasso.with(DriverApplication.getContext())
                .load("file://" + imagePath)
                .resize(DensityUtils.dp2px(DriverApplication.getContext(), 100),
                        DensityUtils.dp2px(DriverApplication.getContext(), 100))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .error(R.mipmap.ic_launcher)
                .centerInside()
                .into(holder.image);
        holder.name.setText(time);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the playlist from the tapped item back to index 0; for example, position
                // 2 gives [item 2, item 1, item 0]. The position used is the one captured when
                // this row was bound.
                String[] videoUrls = new String[position + 1];// 0 - position
                for(int i = position, j = 0 ; i >=0 ; i-- , j++) {
                    videoUrls[j] = mList.get(i).getVideoPath();
                }
                Intent intent = new Intent();
                intent.putExtra(VideoActivity.VIDEO_URL, videoUrls);
                intent.setClass(mContext, VideoActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView image;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }
}
