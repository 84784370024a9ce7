/*
 * Main screen: a FlipperLayout holds the user centre panel beneath the index view, and the
 * OnOpenListener callback slides the panel open. Back presses are handled in a fixed order: close
 * the panel, leave bookshelf delete mode, return to the middle page, and only then show an update
 * prompt or the exit dialog. Activity results are routed here: recharges update the shown
 * balances, and camera or gallery photos are written to the user centre's image path and sent to
 * ImageViewZoomActivity, whose RETURN_IMAGE result refreshes the avatar. The activity stores
 * itself in the static mInstance and registers with AppManager.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.UpdateManager;
import com.evrotia.bookv4.widget.FlipperLayout;
import com.evrotia.bookv4.widget.IndexView;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookv4.widget.UserCenterView;
import com.evrotia.bookweb3.R;

public class IndexActivity extends FragmentActivity implements
		FlipperLayout.OnOpenListener, FlipperLayout.OnCloseListener {

	private FlipperLayout mRoot;
	private IndexView indexView;
	private UserCenterView userCenterView;
	private ReaderApplication readerApplication;
	private int  indexTab;
	public  static Activity mInstance;
	private final static int IMAGECROP = 10201;
	private  String  imagePath = null;
	ReaderDialog dialog;
	ReaderDialog versionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.getIntent() != null){
			// Opens tab 1 when the extra is absent.
			indexTab = this.getIntent().getIntExtra("index", 1) ;
		}
		readerApplication = (ReaderApplication) getApplication();
		mRoot = new FlipperLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRoot.setLayoutParams(params);
		indexView = new IndexView(this, this, readerApplication,indexTab);
		userCenterView = new UserCenterView(this, this, readerApplication);
		mRoot.addView(userCenterView.getView(), params);
		// The index view is added last, so it is drawn over the user centre panel.
		mRoot.addView(indexView.getView(), params);
		setContentView(mRoot);
		setListener();
		mInstance = this;
		AppManager.getAppManager().addActivity(this);
		readerApplication.registerPluginReceiver();
	}
	
	/**
	 * 是否显示更新提示图标
	 * @param flag
	 */
	public void setNewTip(boolean flag) {
		if(indexView != null){
			indexView.setiv_new_tip(flag);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 4 serves as "no tab requested"; any other value switches the tab.
		int index = intent.getIntExtra("index", 4);
		if(index != 4){
			indexView.setCurrentTab(index);
		}
	}

	private void setListener() {
		mRoot.setOnOpenListener(this);
		indexView.setOnOpenListener(this);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	public void open() {
		// User info is reloaded before the panel opens; open() runs only when the screen state is
		// 0, the same state that exit() treats as not open.
		userCenterView.getUserInfo();
		userCenterView.cancelLoadingDialog();
		if (mRoot.getScreenState() == 0)
			mRoot.open();
	}

	private void exit() {
		if (mRoot.getScreenState() != 0) {
			mRoot.close(indexView.getView());
		}else if(indexView != null && indexView.getFragmentBookself() != null 
				&& indexView.getFragmentBookself().getDeleteView() != null && indexView.getFragmentBookself().getDeleteView().getVisibility() == View.VISIBLE){
			//判断：是否处于删除状态
			indexView.getFragmentBookself().setDeleteGone();
		}
		else {
			// From pages 0 or 2, back returns to page 1; only on page 1 does back lead to the
			// update check or the exit dialog.
			if (indexView.viewPager.getCurrentItem() == 0 || indexView.viewPager.getCurrentItem() == 2) {
				indexView.viewPager.setCurrentItem(1);
			} else {
				if(ReaderApplication.APK_READ_INSTALL){
					AppContext appContext = AppContext.getInstance();
					int bookid = 10000000;
					if(appContext.GetPlatformId() == 600){
						bookid = 10000000;
					}
					// When the install flag is set, back starts this app check instead of showing
					// the exit dialog.
					UpdateManager updMgr = UpdateManager.getUpdateManager();
					updMgr.checkApp(IndexActivity.this, indexView.getBookselfBtView());
					updMgr.setApkUrl(ReaderApplication.APK_READ_INSTALL_URL, ReaderApplication.APK_READ_INSTALL_MSG, ReaderApplication.APK_READ_INSTALL_CODE,bookid,true);
				}else{
					// The dialog is built once and reused on later back presses.
					if(dialog==null){
						dialog = new ReaderDialog(IndexActivity.this, R.style.readerDialog, 3, getString(R.string.dialog_title), R.drawable.dialog_exit_icon, getString(R.string.dialog_content), dialogClickListener);
					}
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}

		}
	}

	public ImageView getHas_book_update() {
		return indexView.getHas_book_update();
	}

	/**
	 * 获取首页view
	 * @return IndexView
	 */
	public IndexView getIndexView() {
		return indexView;
	}

	ReaderDialog.OnDialogClickListener dialogClickListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int status) {
			// Status 10001 closes the whole app through AppManager; any other status only
			// dismisses the dialog.
			if (status == 10001) {
				// 退出
				AppManager.getAppManager().App_Exit();
			} else {
				// 取消
				dialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			// data is read without a null check when the result is 1000. Example: with a balance
			// of 50, kind 1 and count 20, the balance shown becomes 70.
			if (resultCode == 1000) {
				int money_kind = data.getExtras().getInt("money_kind");
				int count = data.getExtras().getInt("money_count");
				if (money_kind == 1) {
					readerApplication.bookUser.balance = readerApplication.bookUser.balance + count;
					userCenterView.guliTv.setText(""
							+ readerApplication.bookUser.balance);
				} else if (money_kind == 2) {
					readerApplication.bookUser.doudou = readerApplication.bookUser.doudou + count;
					userCenterView.doudouTv.setText(""
							+ readerApplication.bookUser.doudou);
				}
			}
			break;
		case 10001://拍照
			// The camera is expected to have written to the user centre's path; that file is
			// compressed and then opened for cropping.
			imagePath = userCenterView.getImagePath();
			if (resultCode == RESULT_OK&&imagePath!=null) {
				Display display = getWindowManager().getDefaultDisplay();
				PhotoUtil.compressImage(imagePath, 100, display);
				Intent intent = new Intent(this, ImageViewZoomActivity.class);
				intent.putExtra("imagePath", imagePath);
				startActivityForResult(intent, IMAGECROP);
			}
			break;
		case 10002:// 照片的结果
			// The gallery image is decoded for this display and, for content: URIs only, rotated
			// by the angle read from the file. The result is written to the user centre's path, so
			// the crop screen always reads a file.
			imagePath = userCenterView.getImagePath();
			if (resultCode == RESULT_OK&&data!=null) {
				Uri uri = data.getData();
				Display display = getWindowManager().getDefaultDisplay();
				Bitmap bitmap = PhotoUtil.getBitpMap(this, uri, display);
				if (bitmap != null) {
					Matrix matrix=new Matrix();
					if(uri.toString().startsWith("content:")){
						int degree = PhotoUtil.readPictureDegree(PhotoUtil.getFilePath(this, uri));//读取图片的旋转属性
						matrix.setRotate(degree);
					}
					Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					PhotoUtil.writeToFile(imagePath, bitmap1, 100);
					bitmap.recycle();
					Intent intent = new Intent(this, ImageViewZoomActivity.class);
					intent.putExtra("imagePath", imagePath);
					startActivityForResult(intent, IMAGECROP);
				}
			}
			break;
		case IMAGECROP:// 裁剪后的图片
			// Only RETURN_IMAGE refreshes the avatar; leaving the crop screen with back yields
			// another code and changes nothing.
			if (resultCode == ImageViewZoomActivity.RETURN_IMAGE) {
				userCenterView.setAvatar();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void close() {
		System.out.println("关闭了");
	}
	
	/**
	 * 重写onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, including after the crop screen.
		userCenterView.refreshUI();
	}

	// 保存状态栏高度
	@Override
	protected void onPause() {
		// The top of the visible display frame is the status bar height while the bar is shown; it
		// is saved under "statusBarHeight".
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		AppConfig.getAppConfig(this).setIntPref("statusBarHeight", statusBarHeight);
		super.onPause();
	}
	
}
