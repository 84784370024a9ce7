/*
 * Shows SearchFile entries as rows with an icon, a name and, for files only, a checkbox.
 * Directories get a folder icon and no checkbox. Files get an icon picked from their name and a
 * checked state read from a map keyed by position. That map is shared: getIsSelect returns the
 * same instance and setIsSetlect replaces it, so whoever holds it can mark rows and see them on
 * the next redraw.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.been.SearchFile;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookweb3.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExplorerAdapter extends BaseAdapter {

	private List<SearchFile> datas;
	private LayoutInflater layoutInflater;
	/**
	 * Keys are list positions, not files, so the entries only stay right while the list order is
	 * unchanged. A missing key counts as unchecked.
	 */
	private Map<Integer, Boolean> checkMap=new HashMap<Integer,Boolean>();
	
	public ExplorerAdapter(List<SearchFile> datas){
		this.datas=datas;
		layoutInflater=(LayoutInflater) ReaderApplication.getInstance().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Views are looked up once per inflated row and kept in the tag, so a recycled row skips
		// findViewById.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.explorer_lv_item, null);
			viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
			viewHolder.filename=(TextView)convertView.findViewById(R.id.filename);
			viewHolder.ischecked=(CheckBox)convertView.findViewById(R.id.ischecked);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		SearchFile message=datas.get(position);
		File f=new File(message.getFilePath());
		if(f.isDirectory()){
			viewHolder.icon.setBackgroundResource(R.drawable.files);
			viewHolder.ischecked.setVisibility(View.GONE);
		}else{
			// Matching uses contains, not endsWith, so a name such as "notes.txt.bak" still gets
			// the txt icon.
			if(f.getName().contains(".txt")){
				viewHolder.icon.setBackgroundResource(R.drawable.file_txt);
			}else if(f.getName().contains(".umd")){
				viewHolder.icon.setBackgroundResource(R.drawable.file_umd);
			}else if(f.getName().contains(".epub")){
				viewHolder.icon.setBackgroundResource(R.drawable.file_epub);
			}
			viewHolder.ischecked.setVisibility(View.VISIBLE);
			// The checkbox is set in both branches because a recycled row may still show the
			// previous item's state. getView only reads checkMap and never writes it.
			if(checkMap.containsKey(position))
				viewHolder.ischecked.setChecked(checkMap.get(position));
			else
				viewHolder.ischecked.setChecked(false);
				
		}
		viewHolder.filename.setText(message.getFileName());
		return convertView;
	}
	
	public void setIsSetlect(HashMap<Integer, Boolean> isSelected){
		this.checkMap = isSelected;
	}
	
	public Map<Integer, Boolean> getIsSelect(){
		return checkMap;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView filename;
		CheckBox ischecked;
	}

}
