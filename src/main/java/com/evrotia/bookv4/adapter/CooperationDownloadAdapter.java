/*
 * Lists partner apps, each with an icon, a name and a button that starts or cancels its download.
 * Download state lives in AppService.downloadIdList, a map from download queue id to item id.
 * getView reads it to label each button, and the click handler reads it again before acting.
 * Clicking an item found in the map removes it from AppService.downloadManager and from the map.
 * Otherwise, when storage is present, the item goes to AppService, or on older platforms its url
 * is opened in a viewer.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookweb3.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @Title: CooperationDownloadAdapter.java
 * @Package com.evrotia.bookv4.adapter
 */
public class CooperationDownloadAdapter extends BaseAdapter{

	private Context context;
	private FinalBitmap finalBitmap;
	private List<DownLoadCooperation> list;
	/**
	 * Scratch state written per row in getView and onClick; it holds only the values of the most
	 * recent row.
	 */
	private boolean downloading;
	private long dlQueueId;

	public CooperationDownloadAdapter(Context context, List<DownLoadCooperation> list)
	{
		this.context = context;
		this.list = list;
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.ic_launcher);
		finalBitmap.configLoadingImage((R.drawable.ic_launcher));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup arg2) {
		ViewHolder holder;
		if(conversView == null){
			holder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_cooperation_download, null);
			holder.downloadBt = (Button) conversView.findViewById(R.id.bt_cooperation_download);
			holder.softIv = (ImageView) conversView.findViewById(R.id.iv_cooperation_download);
			holder.nameTv = (TextView) conversView.findViewById(R.id.tv_download_name);
			conversView.setTag(holder);
		}else{
			holder = (ViewHolder) conversView.getTag();
		}
		holder.nameTv.setText(list.get(position).name);
		finalBitmap.display(holder.softIv,list.get(position).img);
		holder.downloadBt.setText(R.string.download_start);
		// The button is reset to "start" first, because a recycled row may still show "cancel"
		// from another item.
		downloading = false;
		// Scans the whole map; if several queue ids point to this item, the last one seen wins.
		for(Map.Entry<Long, String> entry : AppService.downloadIdList.entrySet()){
			if(entry.getValue().equals(list.get(position).id)){
				holder.downloadBt.setText(R.string.download_cancel);
				downloading = true;
				dlQueueId = entry.getKey();
				Log.i("download", "下载队列--->"+dlQueueId);
			}
		}
		holder.downloadBt.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The state and queue id are looked up again at click time, because the fields may
				// hold another row's.
				downloading = false;
				for(Map.Entry<Long, String> entry : AppService.downloadIdList.entrySet()){
					if(entry.getValue().equals(list.get(position).id)){
						downloading = true;
						dlQueueId = entry.getKey();
						Log.i("download", "下载队列--->"+dlQueueId);
					}
				}
				if(downloading){
					// Cancels by queue id in the system download manager, then removes the same
					// key from the map so later scans see the item as idle.
					AppService.downloadManager.remove(dlQueueId);
					AppService.downloadIdList.remove(dlQueueId);
					downloading = false;
					((Button) v).setText(R.string.download_start);
					return;
				}
				// When no storage is reported, the click does nothing.
				if(AppContext.isExistSD(context)){
					// Build.VERSION.SDK holds the API level as a string. Above 10, the download
					// goes through AppService with request type 1001 and the serialized item; at
					// level 10 and below, the url is opened with a view intent.
					if(Integer.parseInt(Build.VERSION.SDK)>10){
						downloading = true;
						Intent intent = new Intent(context, AppService.class);
						intent.putExtra("type", 1001);
						intent.putExtra("soft", (Serializable)list.get(position));
						context.startService(intent);
						((Button) v).setText(R.string.download_cancel);
					}else{
						Intent it = new Intent("android.intent.action.VIEW", Uri.parse(list.get(position).url));  
		                context.startActivity(it);
					}
				}
			}
		});
		Log.i("download", list.get(position).url);
		return conversView;
	}

	private class ViewHolder{
		Button downloadBt;
		ImageView softIv;
		TextView nameTv;
	}
}
