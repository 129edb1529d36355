/*
 * Shows a list of DownloadFile records as list rows, each with the file name, total size,
 * downloaded size and a progress bar. The bar is the downloaded share of the total as a whole
 * percent. Rows come from the list passed in, read at display time, so edits to that list appear
 * once the view is refreshed.
 */
package com.download.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obvato.zhongyou.R;

import com.download.file.mode.DownloadFile;

import java.util.List;

/**
 * 文件下载适配器
 *
 */
public class FileAdapter extends BaseAdapter {

    /**
     * Kept as the caller's own list object rather than a copy, so count, items and rows always
     * reflect its current contents.
     */
    private List<DownloadFile> list = null;

    private Context mContext;

    public FileAdapter(Context mContext, List<DownloadFile> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return list.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflates only when no recycled row is handed in; a reused row keeps its inflated
            // views and just gets new text and progress below.
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_item, null);
        }

        TextView fileName = (TextView) view.findViewById(R.id.fileName);
        TextView fileSize = (TextView) view.findViewById(R.id.fileSize);
        ProgressBar filepro = (ProgressBar) view.findViewById(R.id.filepro);
        TextView downSize = (TextView) view.findViewById(R.id.downSize);

        fileName.setText(list.get(position).getFileName());
        fileSize.setText(list.get(position).getFileSize()+"");
        downSize.setText(list.get(position).getDownloadSize()+"");

        // Truncated percent: 1000 downloaded of 3000 gives 0.333 × 100 = 33.33, cast to 33.
        filepro.setProgress((int) (100.0*((double)list.get(position).getDownloadSize()/(double)list.get(position).getFileSize())));

        return view;
    }

}
