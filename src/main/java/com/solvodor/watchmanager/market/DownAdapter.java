/*
 * Binds download records to list rows. A ViewHolder kept in each row's tag caches its child views.
 * Each bind sets the name, the description, the icon from iconUrl, the progress and a status
 * label. Tapping the label calls triggerEvent to pause or resume the download and then redraws the
 * label from the record's new status, and a completed download shows the install text.
 */
package com.solvodor.watchmanager.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.ImageRequest;

/**
 * 下载管理列表适配器
 *
 */
public class DownAdapter extends ArrayAdapter<DownAppListInfo> {

    public static final String TAG = DownAdapter.class.getSimpleName();

    /**
     * layout
     */
    private int layoutResource;
    private LayoutInflater inflater = null;
    private Context context;

    public DownAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.layoutResource = resource;
        // The inflater is looked up once here and reused for every new row.
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the record ids, so an id stays tied to its download however the list is
        // ordered.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        /**
         * 判断是否为空
         */
        if (convertView == null) {
            // Inflated with attachToRoot false; the list view adds the row itself.
            convertView = inflater.inflate(layoutResource,
                    parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DownAppListInfo info = getItem(position);// 取得一个应用信息

        /**
         * 设置VIEW属性值
         */
        holder.name.setText(info.name);// 设置名字
        holder.description.setText(info.description);
        // Progress and status are reset before the record's values are applied, so a recycled row
        // keeps nothing from its previous item.
        holder.progress.setProgress(0);
        holder.status.setText(context.getString(R.string.download_file));
        context.getResources().getDrawable(R.drawable.ic_down).setBounds(0, 0, 36, 36);

        final TextView status = (TextView) convertView.findViewById(R.id.status);
        final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        if (info.iconUrl != null) {
            ImageRequest.loadingImage(context, icon, info.iconUrl);
        }

        // Made anew on each bind, capturing this row's info, so a recycled label acts on the
        // record it now shows.
        status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                info.triggerEvent(context);
                status.setText(info.getStatusText(context));
            }
        });

        status.setText(info.getStatusText(context));
        // A completed download gets the install label in place of the status text from the label
        // map.
        if (DownAppListInfo.STATUS_COMPLETE.equals(info.finish)) {//完成状态
        		status.setText(context.getResources().getString(R.string.install));
        }

        // Overwrites the reset above with the record's stored progress.
        progress.setProgress(info.progress);

        return convertView;
    }

    /**
     * Cached in the row's tag so rebinding skips the findViewById calls.
     */
    private static final class ViewHolder {
        ImageView icon;
        TextView name;
        TextView description;
        TextView status;
        ProgressBar progress;
    }
}
