/*
 * Lists plugin rows, each with a name from datas, an icon and an action label. The constructor
 * scans the PluginBean list by package name to set per-format flags, then builds five icons with
 * bounds. getView picks the icon and label by position, and only row 0 can become clickable. A
 * click there opens a ReaderDialog whose callback, onDialogClick on this adapter, downloads the
 * plugin through DownloadManager and stores the returned download id in shared preferences.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.been.PluginBean;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookweb3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlugAdapter extends BaseAdapter  implements ReaderDialog.OnDialogClickListener{

	private String[] datas;
	private Context context;
	private LayoutInflater layoutInflater;
	private ReaderDialog readerDialog;
	/**
	 * These are set only in the constructor; a null or empty pluginBeans leaves all of them false.
	 */
	private boolean hasTxt, hasEpub, hasUmd, hasPdf;
	private List<PluginBean> pluginBeans;
	private List<Drawable> drawables;
	
	public PlugAdapter(Context context, String[] datas, List<PluginBean> pluginBeans){
		this.datas = datas;
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pluginBeans = pluginBeans;
		
		if(pluginBeans != null && pluginBeans.size() > 0){
			for(PluginBean bean : pluginBeans){
				// Putting the constant first in equals keeps a null package name from throwing.
				if("com.evrotia.txt".equals(bean.getPakageName())){
					hasTxt = true;
				}else if("com.evrotia.epub".equals(bean.getPakageName())){
					hasEpub = true;
				}else if("com.evrotia.umd".equals(bean.getPakageName())){
					hasUmd = true;
				}else if("com.evrotia.pdf".equals(bean.getPakageName())){
					hasPdf = true;
				}
			}
		}
		initIcon();
	}
	/**
	 * Icons are added in row order, so drawables index i belongs to datas row i. setBounds is
	 * needed because setCompoundDrawables draws with each drawable's existing bounds.
	 */
	private void initIcon(){
		drawables = new ArrayList<Drawable>();
		Drawable drawable0 = context.getResources().getDrawable(R.drawable.read_plug);
		drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
		drawables.add(drawable0);
		Drawable drawable1 = context.getResources().getDrawable(R.drawable.theme_plug);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		drawables.add(drawable1);
		Drawable drawable2 = context.getResources().getDrawable(R.drawable.font_plug);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		drawables.add(drawable2);
		Drawable drawable3 = context.getResources().getDrawable(R.drawable.listen_plug);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
		drawables.add(drawable3);
		Drawable drawable4 = context.getResources().getDrawable(R.drawable.transcoding_plug);
		drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
		drawables.add(drawable4);
	}
	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.plug_item, null);
			viewHolder.action_tv = (TextView) convertView.findViewById(R.id.plug_action);
			viewHolder.plug_name = (TextView) convertView.findViewById(R.id.plug_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.plug_name.setText(datas[position]);
		// drawables always holds five entries, so datas must hold at most five names or this
		// throws IndexOutOfBoundsException.
		viewHolder.plug_name.setCompoundDrawables(drawables.get(position), null, null, null);
		
		// The listener and clickability are cleared first because a recycled view may come from
		// row 0 with its install listener still attached.
		viewHolder.action_tv.setOnClickListener(null);
		viewHolder.action_tv.setClickable(false);
		switch (position) {
		case 0:
			viewHolder.action_tv.setBackgroundResource(R.drawable.font_bg);
			// hasTxt is the only flag read in getView. When it is set, row 0 shows the installed
			// text and stays unclickable.
			if(hasTxt){
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_installed));
				viewHolder.action_tv.setClickable(false);
			}else{
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_install));
				viewHolder.action_tv.setClickable(true);
				viewHolder.action_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDilog();
					}
				});
			}
			break;
		case 1:
			// Rows 1 to 4 never get a listener; their text only follows the application's flags.
			if(ReaderApplication.getInstance().getIsPlug_theme())
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_install));
			else
				viewHolder.action_tv.setText(context.getResources().getString(R.string.expect));
			break;
		case 2:
			if(ReaderApplication.getInstance().getIsPlug_font())
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_install));
			else
				viewHolder.action_tv.setText(context.getResources().getString(R.string.expect));
			break;
		case 3:
			if(ReaderApplication.getInstance().getIsPlug_lisener())
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_install));
			else
				viewHolder.action_tv.setText(context.getResources().getString(R.string.expect));
			break;
		case 4:
			if(ReaderApplication.getInstance().getIsPlug_transcoding())
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_install));
			else
				viewHolder.action_tv.setText(context.getResources().getString(R.string.expect));
			break;
		}
		
		
		
		// This runs after the switch, so the background set here replaces the one set in case 0.
		if(position == 0){
			viewHolder.action_tv.setBackgroundResource(R.drawable.selector_common_btn);
			viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color.head_text));
		}else{
			viewHolder.action_tv.setBackgroundResource(0);
			viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color._979797));
		}
		// Odd positions are white and even ones use the _fff9e6 color, giving alternating row
		// shading.
		if(position % 2 > 0)
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		else
			convertView.setBackgroundColor(context.getResources().getColor(R.color._fff9e6));
		return convertView;
	}
	
	private void showDilog(){
		// Any earlier dialog is cancelled first, so repeated clicks leave only one dialog open.
		if(readerDialog != null)
			readerDialog.cancel();
		// This adapter is passed as the click listener, so the dialog's result comes back into
		// onDialogClick.
		readerDialog = new ReaderDialog(context, R.style.readerDialog,
				10, R.drawable.read_plug_title, context.getResources().getString(R.string.native_read),
				context.getResources().getString(R.string.native_read_content),
				context.getResources().getString(R.string.down_install), this);
		readerDialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onDialogClick(int state) {
		// Only state 10001 starts anything; any other value is ignored.
		if(state == 10001){
			Uri uri = Uri.parse("https://bookapk.example/00/plugin/textreader.apk");
			// On API 11 and above, the system DownloadManager fetches the file. Below that, the
			// link is opened with an ACTION_VIEW intent instead.
			if(Build.VERSION.SDK_INT >= 11){
				DownloadManager downoManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			    DownloadManager.Request request = new DownloadManager.Request(uri);
			    // The download may run over both mobile data and Wi-Fi.
			    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
			    if(Build.VERSION.SDK_INT >= 11){
			    	// The later setNotificationVisibility call is the one in effect, so the
			    	// notification stays visible after the download completes.
			    	request.setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE);
			    	request.setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			    }
			    // The file is saved to AppConfig.SDPATH plus "download/textreader.apk". The
			    // package-archive MIME type marks the result as an installable app package.
			    request.setDestinationUri(Uri.fromFile(new File(AppConfig.SDPATH + "download/", "textreader.apk")));
                request.setTitle("textreader");
                request.setMimeType("application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT <= 9) {
                    request.setDestinationUri(uri);
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);
                }
                // enqueue returns an id for this download, which is saved through
                // SharePreferenceUtils with "txt_plug_id" as both name arguments.
                long downoLong = downoManager.enqueue(request);
                SharePreferenceUtils.putLong(context, "txt_plug_id", "txt_plug_id", downoLong);
			}else{
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(i);
			}
		}
	}
	
	class ViewHolder{
		TextView action_tv;
		TextView plug_name;
	}

}
