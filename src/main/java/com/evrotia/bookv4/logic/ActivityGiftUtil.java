/*
 * Keeps a per-user file listing the activities whose gifts have already been claimed. It is stored
 * as JSON at SDPATH/user/<ggid>_activity_had_gift_list.dat. The reader returns the parsed list, or
 * null when the file is missing, empty or unparsable, or holds an empty array. The saver loads
 * that list, drops any entry with the same id, appends the new gift and writes the whole list
 * back.
 */
package com.evrotia.bookv4.logic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测活动列表中已经领取过的礼物
 *
 */
public class ActivityGiftUtil {

	
	private static Gson gson =  new GsonBuilder().create();
	private static String filepath=AppConfig.SDPATH+"/user/";
	private static String filename="_activity_had_gift_list.dat";
	
	/**
	 * 获取已经领取过的
	 */
	public static List<ActivityGift> getHaveOntainActivityList(String ggid)
	{
		List<ActivityGift> list=null;
		
		String cache = FileUtils.ReadTxtFile(filepath+ggid+filename);
		
		try {
			if(cache!=null&&!TextUtils.isEmpty(cache))
			{
				list = gson.fromJson(cache, new TypeToken<List<ActivityGift>>(){}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Empty lists are turned into null, so callers only need a null check.
		return (list==null||list.isEmpty())?null:list;
	}
	
	/**
	 * 保存已经领取过礼物的活动
	 */
	public static boolean saveOntainActivityList(ActivityGift activityGift,String ggid)
	{
		boolean flag=false;
		
		List<ActivityGift> list=getHaveOntainActivityList(ggid);

		
		// Removing a matching id before appending moves that activity to the end instead of
		// duplicating it. For example, with ids [a,b], saving a removes it at index 0 and then
		// appends it, giving [b,a].
		if(list!=null&&!list.isEmpty())
		{
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).id.equals(activityGift.id))
				{
					list.remove(i);
				}
			}
			
			list.add(activityGift);
		}else
		{
			list = new ArrayList<ActivityGift>();
			list.add(activityGift);
		}
		
		try {
			
			String cacheByList=gson.toJson(list, new TypeToken<List<ActivityGift>>(){}.getType());

			
			FileUtils.WriterTxtFile(filepath, ggid+filename, cacheByList, false);
			
			// Set only when serialization and the write call both return without throwing.
			flag=true;
		} catch (Exception e) {
			e.printStackTrace();
			flag=false;
		}
		
		return flag;
	}
}
