/*
 * Walks external storage recursively for files whose names end with one of the given suffixes, and
 * posts the collected SearchFile list as SEARCH_RESULT. Each match raises a running count through
 * publishProgress, and onProgressUpdate writes it into a text view of the hosting
 * BookREDialogActivity. All recursive calls share one fileList and fill it in place.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.been.SearchFile;
import com.evrotia.bookv4.ui.BookREDialogActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描SDCard,智能搜索文件
 *
 */
public class ScanSDCardUtil extends AsyncTask<Void, Integer, List<SearchFile>>{
	public static final int SEARCH_RESULT = 0x0100;
	
	/**
	 * Must be a BookREDialogActivity, because onProgressUpdate casts it. Any other Context throws
	 * ClassCastException on the first match.
	 */
	private Context context;
	private Handler handler;
	
	private List<String> params;
	/**
	 * When true, files smaller than 10 * 1024 = 10240 bytes are skipped, so a 9000-byte match is
	 * left out.
	 */
	private boolean isExcludeLessTen;
	/**
	 * Running count of matches across the whole scan. It is read only through publishProgress.
	 */
	private int num = 0;

	public ScanSDCardUtil(Context context, Handler handler, List<String> params, boolean isExcludeLessTen) {
		this.context = context;
		this.handler = handler;
		this.params = params;
		this.isExcludeLessTen = isExcludeLessTen;
	}

	@Override
	protected List<SearchFile> doInBackground(Void... params) {
		// Returns null, not an empty list, when no suffixes are given or storage is not mounted.
		// The handler must accept null.
		if(this.params==null||this.params.size()<=0||!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return null;
		}
		
		File file = Environment.getExternalStorageDirectory();
		if(file.isDirectory()) {
			List<SearchFile> fileList = new ArrayList<SearchFile>();
			return searchFiles(file , this.params , fileList , isExcludeLessTen);
		} else {
			return null;
		}
	}
	
	/***
	 * 遍历目录下所有文件
	 * 
	 * @param filePath 遍历根目录
	 * @param suffixs  	后缀数组
	 */
	private List<SearchFile> searchFiles(File filePath , List<String> suffixs, List<SearchFile> fileList ,boolean isExcludeLessTen) {
		File[] files = filePath.listFiles();
		
		if(files != null && files.length>0) {
			for (File file : files) {
				if (file.isDirectory() && file.canRead()) { //文件夹
					
					// Directories whose names start with a dot are not entered.
					if(!file.getName().startsWith(".")) {//去除隐藏文件夹
						// The return value is not needed, because the recursion adds to the same
						// fileList.
						searchFiles(file , suffixs ,fileList ,isExcludeLessTen); // 递归
					}
					
				} else {
					//文件
					if(suffixs.size()>0) {
						// Matching uses endsWith, so it is case-sensitive: with the suffix ".txt",
						// the file "a.TXT" is not found.
						for(String suffix:suffixs) {
							
							boolean isSuccess = true;
							isSuccess = isExcludeLessTen ? file.length()>=10*1024 : true;
							
							if(isSuccess && file.getName().endsWith(suffix)) {
								SearchFile sFile = new SearchFile();
								sFile.setFileName(file.getName());
								try {
									// If the canonical path cannot be resolved, the file is still
									// added, without a path.
									sFile.setFilePath(file.getCanonicalPath());
								} catch (IOException e) {
									e.printStackTrace();
								}
								fileList.add(sFile);
								publishProgress(++num);//更新进去，传递一个文件的num
								// Stops after the first matching suffix, so a file is counted once
								// even if both ".txt" and "txt" match it.
								break;
							}
						}
					}
					continue;
				}
			}
			return fileList;
		} else {
			return fileList;
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the count after the latest match, for example 5 after the fifth file, and
		// it is shown as text.
		super.onProgressUpdate(values);
		
		((BookREDialogActivity)context).getFilenum().setText(values[0]+"");
		
	}

	@Override
	protected void onPostExecute(List<SearchFile> result) {
		super.onPostExecute(result);
		
		// Delivers the list, or the null from doInBackground, to the handler's thread.
		Message msg = handler.obtainMessage(SEARCH_RESULT, result) ;
		msg.sendToTarget() ;
		
	}
}
