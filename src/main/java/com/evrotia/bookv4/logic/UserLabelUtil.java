/*
 * Keeps the user's interest labels in a JSON file under the user folder: label_boy.dat when attr
 * is "1", otherwise label_girl.dat. doInBackground is a plain method here, not an AsyncTask, so it
 * runs on whatever thread calls it. operation picks one path: GET_USER_LABEL posts the local
 * labels and then refreshes them from the server, merging old selections; ADD_LABEL_SELECT updates
 * one label's selected flag; GET_LABEL_SELECT joins the selected ids from both files. Results go
 * to the Handler, so the constructor without one fits only ADD_LABEL_SELECT and direct method
 * calls.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.UserLabel;
import com.evrotia.bookv4.been.UserLabelBig;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserLabelUtil {
	public static final int GET_USER_LABEL = 3;
	/** 添加安排选择的标签 **/
	public static final int ADD_LABEL_SELECT = 5;
	public static final int GET_LABEL_SELECT = 6;

	private Gson gson = new GsonBuilder().create();
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private int operation;
	public static final int GET_USER_LABEL_SUCCESS = 1002;
	public static final int GET_LABEL_SELECT_SUCCESS = 7;

	public static final String filepath = AppConfig.SDPATH + "user/";
	public String filename;

	public UserLabelUtil(Context context, int operation, String attr) {
		this.operation = operation;
		// attr must be non-null; any value other than "1" selects the girl file.
		if (attr.equals("1"))
			this.filename = "label_boy.dat";
		else
			this.filename = "label_girl.dat";
	}

	public UserLabelUtil(Context context, Handler handler, int operation, String attr) {
		this.handler = handler;
		this.operation = operation;
		if (attr.equals("1"))
			this.filename = "label_boy.dat";
		else
			this.filename = "label_girl.dat";
	}

	public Object doInBackground(Object... arg0) {

		if (operation == GET_USER_LABEL) {
			Object o = getUserLabel((String) arg0[0]);
			// getUserLabel may already have posted the local list; this second post carries the
			// merged server list, or null when no refresh was due or it failed.
			onPostExecute(o);
		} else if (operation == ADD_LABEL_SELECT) {
			addLocalLabelSelect((String) arg0[0], (UserLabel) arg0[1]);
		} else if (operation == GET_LABEL_SELECT) {
			String str = getLocalSelectLabel();
			onPostExecute(str);
		}
		return null;
	}

	/**
	 * ADD_LABEL_SELECT and unknown operations post nothing; GET_USER_LABEL and GET_LABEL_SELECT
	 * need a non-null handler.
	 */
	public void onPostExecute(Object result) {
		switch (operation) {
		case GET_USER_LABEL:
			handler.obtainMessage(GET_USER_LABEL_SUCCESS, result).sendToTarget();
			break;
		case GET_LABEL_SELECT:
			handler.obtainMessage(GET_LABEL_SELECT_SUCCESS, result).sendToTarget();
			break;
		default:
			break;
		}
	}

	/** 用户首次加载的时候用本地数据 **/
	private List<UserLabelBig> getUserLabel(String attr) {
		List<UserLabelBig> list = getLocalListLabel(); // 读本地存储数据
		if (list != null && !list.isEmpty()) {
			handler.obtainMessage(GET_USER_LABEL_SUCCESS, list).sendToTarget();
		}
		String key = filepath + filename;
		// The file path itself is the cache key, so staleness follows the label file for the
		// current attr, checked with 1440.
		if (cacheutils.isCacheDataFailurePath(key, 1440)) {
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("attr", attr);
			Result result = ApiUtil.getResult(ApiUrl.url_get_user_label_list, params, false, null);
			// A missing server result returns null, leaving the file and any already posted local
			// list as they were.
			if (result == null)
				return null;
			try {
				list = gson.fromJson(result.Content, new TypeToken<List<UserLabelBig>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (list != null && !list.isEmpty()) {
				// saveLocalLabel merges the old selections into the server list and rewrites the
				// file; its return value becomes the second message.
				return saveLocalLabel(result.Content);
			}
		}
		return null;
	}

	/** 请求服务器同步用户标签 **/
	private boolean asynUserLabel() {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		Result result = ApiUtil.getResult(ApiUrl.url_asyn_user_label_list, params, false, null);
		// A null result or a failed request maps to false, and success maps to true.
		if (result == null || result == null)
			return false;
		else if (result.Success)
			return true;
		else
			return false;
	}

	/** 存本地数据 **/
	public List<UserLabelBig> saveLocalLabel(String labeljson) {
		try {
			String value = FileUtils.ReadTxtFile(filepath + filename);

			Type type = new TypeToken<List<UserLabelBig>>() {
			}.getType();
			Gson gson = new Gson();

			// book_collect1 is the new server list; it is the list that is kept, written and
			// returned.
			List<UserLabelBig> book_collect1 = gson.fromJson(labeljson, type);

			if (!StringUtils.isEmpty(value)) {
				List<UserLabelBig> book_collect = gson.fromJson(value, type);
				if (book_collect != null) {
					for (int i = 0; i < book_collect.size(); i++) {
						for (int j = 0; j < book_collect1.size(); j++) {
							// Groups match by FtypeId, and sub-labels only at the same position k
							// with the same StypeId, up to the shorter Stype list; e.g. old [a,b]
							// and new [a,c,b] copy only a's selected flag, since b sits at index 1
							// in one and 2 in the other.
							if (book_collect1.get(j).FtypeId.equals(book_collect.get(i).FtypeId)) {
								for (int k = 0; k < book_collect.get(i).Stype.size()
										&& k < book_collect1.get(j).Stype.size(); k++) {
									if (book_collect1.get(j).Stype.get(k).StypeId.equals(book_collect.get(i).Stype
											.get(k).StypeId)) {
										book_collect1.get(j).Stype.get(k).selected = book_collect.get(i).Stype.get(k).selected;
									}
								}
							}
						}
					}
				}
				String savString = gson.toJson(book_collect1);
				FileUtils.WriterTxtFile(filepath, filename, savString, false);
			} else {
				// With no existing file content, the server JSON is written unchanged.
				FileUtils.WriterTxtFile(filepath, filename, labeljson, false);
			}
			return book_collect1;

		} catch (Exception e) {
			// Any read, parse or write error returns null, which getUserLabel passes on to the
			// handler.
			e.printStackTrace();
			return null;
		}
	}

	/** 添加本地选择情况 **/
	public boolean addLocalLabelSelect(String ftypeId, UserLabel stypeid) {
		try {
			String value = FileUtils.ReadTxtFile(filepath + filename);

			Type type = new TypeToken<List<UserLabelBig>>() {
			}.getType();
			Gson gson = new Gson();
			List<UserLabelBig> book_collect = gson.fromJson(value, type);

			if (book_collect != null) {
				for (int i = 0; i < book_collect.size(); i++) {
					// Every group with a matching FtypeId is searched, and within each only the
					// first StypeId match is updated.
					if (ftypeId.equals(book_collect.get(i).FtypeId)) {
						for (int j = 0; j < book_collect.get(i).Stype.size(); j++) {
							if (stypeid.StypeId.equals(book_collect.get(i).Stype.get(j).StypeId)) {
								book_collect.get(i).Stype.get(j).selected = stypeid.selected;
								break;
							}
						}
					}
				}
			}

			// The whole list is serialized and written back, replacing the file rather than
			// appending.
			String content = gson.toJson(book_collect);
			if (!content.equals("")) {
				FileUtils.WriterTxtFile(filepath, filename, content, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 获取本地存储的标签列表 **/
	private List<UserLabelBig> getLocalListLabel() {
		try {
			List<UserLabelBig> book_collect = new ArrayList<UserLabelBig>();
			String value = FileUtils.ReadTxtFile(filepath + filename);
			// An empty file, the literal [] and an empty parsed list all count as no labels, so
			// callers get null rather than an empty list.
			if (!StringUtils.isEmpty(value) && !value.equals("[]")) {

				Type type = new TypeToken<List<UserLabelBig>>() {
				}.getType();
				Gson gson = new Gson();
				book_collect = gson.fromJson(value, type);
			}
			if (book_collect != null && !book_collect.isEmpty()) {
				return book_collect;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/***
	 * 获取选择的标签 不区分男女生 ，只要选择了即为选择
	 */

	private String getLocalSelectLabel() {
		// Selected ids from both files are joined, each followed by a comma, boy file first; e.g.
		// 12 selected in the boy file and 7 in the girl file give "12,7,", and nothing selected
		// gives "".
		String s = "";
		List<UserLabelBig> book_collect = null;
		List<UserLabelBig> book_collect_gril = null;
		try {
			String value = FileUtils.ReadTxtFile(filepath + "label_boy.dat");
			String value1 = FileUtils.ReadTxtFile(filepath + "label_girl.dat");
			if (!StringUtils.isEmpty(value) && !value.equals("[]")) {
				Type type = new TypeToken<List<UserLabelBig>>() {
				}.getType();
				Gson gson = new Gson();
				book_collect = gson.fromJson(value, type);
			}
			if (!StringUtils.isEmpty(value1) && !value1.equals("[]")) {
				Type type = new TypeToken<List<UserLabelBig>>() {
				}.getType();
				Gson gson = new Gson();
				book_collect_gril = gson.fromJson(value1, type);
			}
			if (book_collect != null && !book_collect.isEmpty()) {
				for (UserLabelBig o : book_collect) {
					List<UserLabel> u_list = o.Stype;
					for (UserLabel u : u_list) {
						// Only selected == 1 counts as chosen.
						if (u.selected == 1) {
							s += u.StypeId + ",";
						}
					}
				}
			}

			if (book_collect_gril != null && !book_collect_gril.isEmpty()) {
				for (UserLabelBig o : book_collect_gril) {
					List<UserLabel> u_list = o.Stype;
					for (UserLabel u : u_list) {
						if (u.selected == 1) {
							s += u.StypeId + ",";
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
