/*
 * Shows the user's bookshelf in one of three styles held in bookStyle (1 collected, 2 offline, 3
 * native), as a list or a grid, and lets the user switch style from a popup, tick books and delete
 * them, or reopen the last-read book. Each load runs as a background task that reports to one
 * shared handler. That handler drops books flagged isDelete, keeps the rest in collListAll and
 * copies the head into collListTemp, which both adapters display as the same list instance. Style,
 * list/grid mode, one-shot refresh flags and the update badge count live in the "bookrack"
 * preferences, and the host activity must be an IndexActivity because several methods cast to it.
 */
package com.evrotia.bookv4.widget;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.BookSelfGvAdapter;
import com.evrotia.bookv4.adapter.BookrackPopLVAdapter;
import com.evrotia.bookv4.adapter.BookselfAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookNativeDeleteUtil;
import com.evrotia.bookv4.logic.BookNativeUtil;
import com.evrotia.bookv4.logic.BookOfflineDeleteUtil;
import com.evrotia.bookv4.logic.BookOfflineUtil;
import com.evrotia.bookv4.logic.BookSubscribeUtil;
import com.evrotia.bookv4.logic.UpdateBookUpdateState;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookNativeReadActivity;
import com.evrotia.bookv4.ui.BookREActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single listener for clicks, item clicks, long-presses and list scrolling on all its
 * views, and tells the sources apart by view id.
 */
public class FragmentBookself extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	/**
	 * The msg.what value a loader's result must carry for handler to use it.
	 */
	public static final int BOOKSELF_LIST = 1001;
	public static final String FILENAME_COLLECT = "book_collect.dat";
	public static final String FILENAME_SUBSCRIBE = "book_subscribe.dat";
	public static final String FILENAME_NATIVE = "book_native.dat";
	public static final int BOOK_IMPORT = 2;
	public static final int IMPORT_REQUEST = 3;

	private static final String TAG = FragmentBookself.class.getSimpleName();

	private ListView lv_bookself;
	private GridView gr_bookself;
	private TextView findBt;
	private Button deleteBt, cancelBt, selectAllBt;
	private View noCollectView, collectionView, pop_top;
	public View deleteMenu;
	private ImageView tv_list_show, tv_image_show;// 书籍显示排列样式

	private LinearLayout bookrack_style_layout;
	private ImageView bookrack_style_btn;
	private ImageView current_read_iv;// 当前阅读的历史书籍按钮

	private LinearLayout current_read_layout;// 当前阅读的书籍名

	private TextView current_read_book_name_tv; // 书名

	private TextView current_read_tips;// 当前阅读的提示

	private TextView bookrack_style;// 图书架的名字

	// 暂无数据的提示
	private TextView noDataTips;
	private TextView no_add;

	private List<String> popDatas;

	private String bookself_collect, bookself_order, bookself_offline,
			bookself_record;

	private LinearLayout lv_collection_layout;// listview 所在的布局

	private PopupWindow popupWindow;

	private BookrackPopLVAdapter popLVAdapter;

	private View popView;
	private ListView pop_lv;

	private String pop_datas[];

	private BookselfAdapter bookselfAdapter; // 书架列表的adapter

	/**
	 * Every loaded book not flagged isDelete, in the order the loader returned them.
	 */
	private List<BookInfo> collListAll = new ArrayList<BookInfo>();
	/**
	 * The books actually shown: a head of collListAll, held as the same instance by both
	 * bookselfAdapter and bookSelfGvAdapter.
	 */
	private List<BookInfo> collListTemp = new ArrayList<BookInfo>();
	/**
	 * Page size used when copying collListAll into collListTemp; see getCollTempList.
	 */
	private final int PAGESIZE = 50;
	private int currentSize = 0;
	private int pageNow = 1;
	public int total = 0;
	private boolean stateChanged = false;// listview 是否滚动过

	/**
	 * 1 shows the ListView, any other value the GridView; selection, select-all and deletion read
	 * the checkMap of the matching adapter.
	 */
	private int flag = 2;
	private View bookselfV;
	private boolean firstComein;

	/**
	 * 1 while the current-read name bar is expanded, 0 while it is collapsed; current_read_iv
	 * toggles it and initHistory reads it.
	 */
	private int anim_flag = 1;

	private BookCollectionUtil collectionUtil;
	private BookSubscribeUtil subscribeUtil;
	private BookOfflineUtil offlineUtil;
	private BookNativeUtil nativeUtil;

	private boolean loading;
	private IndexView.FindBoutiqueListen onCollectNoListener;

	/**
	 * Static, so every instance shares it and it survives the view being recreated; it is also
	 * saved under the bookrack_style preference.
	 */
	public static int bookStyle = 1;// 书架显示风格。1收藏的 2.下载的 3 导入的

	private ReaderApplication readerApplication;


	BookSelfGvAdapter bookSelfGvAdapter;

	private BookHistory bookHistory;// 记录的历史书籍

	private LayoutInflater inflater;

	/**
	 * True from onCreate until the first onResume, which uses it to skip its refresh checks once.
	 */
	private boolean isOnCreate;

	/**
	 * Last value passed to setUserVisibleHint; onResume consumes the current-read flag only while
	 * this is true.
	 */
	private boolean isVisibleToUser;

	private FrameLayout lead_tips;

	private ViewGroup container;

	/**
	 * Shared callback for all shelf loaders: getCollection, getSubscribe, getOffline and getNative
	 * all hand this handler to their task. Only a BOOKSELF_LIST message is used, with a List of
	 * BookInfo in msg.obj; null or an empty list shows the empty page. Because one handler serves
	 * every style, a task still running after a style switch could replace the shelf, which is why
	 * style switches call cancelPreAction first.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case FragmentBookself.BOOKSELF_LIST:
				LogUtils.debug(TAG, " handleMessage msg.obj:" + msg.obj);
				if (msg.obj != null) {
					List<BookInfo> listTemp = (List<BookInfo>) msg.obj;
					if (!listTemp.isEmpty()) {
						// Books flagged isDelete are dropped here, so neither adapter ever shows
						// them. Example: 3 returned books with one flagged leaves 2 in
						// collListAll.
						List<BookInfo> list = new ArrayList<BookInfo>();
						for (BookInfo bookInfo : listTemp) {
							if (!bookInfo.isDelete) {
								list.add(bookInfo);
							}
						}

						// Both lists are cleared and refilled in place rather than replaced,
						// because the two adapters hold these exact List instances.
						collListAll.clear();
						collListTemp.clear();
						collListAll.addAll(list);

						// getCollTempList only appends, so collListTemp must be cleared first, as
						// it is just above.
						getCollTempList(true);
						refreshCollection();
						refreshGridViewCollection();

						noCollectView.setVisibility(View.GONE);
						collectionView.setVisibility(View.VISIBLE);
						// Reached when every returned book was flagged isDelete: the empty page
						// shows, but without the per-style tip text that updateNoDataView would
						// set.
						if (collListAll == null || collListAll.isEmpty()) {
							collectionView.setVisibility(View.GONE);
							noCollectView.setVisibility(View.VISIBLE);
						}

					} else {
						updateNoDataView();
					}
				} else {
					updateNoDataView();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Captures the screen width used for grid cover sizes and marks that the next onResume
	 * directly follows creation, since onCreateView already loads the list and history.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWidth = getResources().getDisplayMetrics().widthPixels;
		readerApplication = (ReaderApplication) getActivity().getApplication();
		isOnCreate = true;
	}

	/**
	 * Binds all views, wires the listeners, restores the saved style and list/grid mode, loads the
	 * last-read book and starts the shelf load, then stores this instance in
	 * ReaderApplication.fragmentBookself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("bookself",
				"onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)");
		this.inflater = inflater;
		this.container = container;
		bookselfV = inflater.inflate(R.layout.fragment_bookself, container,
				false);

		tv_image_show = (ImageView) bookselfV.findViewById(R.id.tv_image_show);
		tv_list_show = (ImageView) bookselfV.findViewById(R.id.tv_list_show);
		noCollectView = bookselfV.findViewById(R.id.lo_bookself_no_collect);
		findBt = (TextView) bookselfV.findViewById(R.id.bt_boobself_find);
		lv_bookself = (ListView) bookselfV.findViewById(R.id.lv_collection);
		gr_bookself = (GridView) bookselfV.findViewById(R.id.gr_bookself);
		deleteMenu = bookselfV.findViewById(R.id.lo_bookself_delete_menu);
		deleteBt = (Button) bookselfV.findViewById(R.id.bt_collection_delete);
		cancelBt = (Button) bookselfV.findViewById(R.id.bt_collection_back);
		selectAllBt = (Button) bookselfV.findViewById(R.id.bt_collection_select);

		collectionView = bookselfV.findViewById(R.id.lo_bookself_collect);
		bookrack_style = (TextView) bookselfV.findViewById(R.id.bookrack_style);
		bookrack_style_btn = (ImageView) bookselfV
				.findViewById(R.id.bookrack_style_btn);
		bookrack_style_layout = (LinearLayout) bookselfV
				.findViewById(R.id.bookrack_style_layout);

		current_read_iv = (ImageView) bookselfV
				.findViewById(R.id.current_read_iv);

		current_read_layout = (LinearLayout) bookselfV
				.findViewById(R.id.current_read_layout);

		current_read_book_name_tv = (TextView) bookselfV
				.findViewById(R.id.current_read_book_name_tv);

		noDataTips = (TextView) bookselfV.findViewById(R.id.textView1);

		no_add = (TextView) bookselfV.findViewById(R.id.no_add);

		lv_collection_layout = (LinearLayout) bookselfV
				.findViewById(R.id.lv_collection_layout);

		pop_top = bookselfV.findViewById(R.id.pop_top);

		lead_tips = (FrameLayout) bookselfV.findViewById(R.id.lead_tips);

		current_read_tips = (TextView) bookselfV
				.findViewById(R.id.current_read_tips);

		// The ticked state used for deletion is kept in bookselfAdapter.checkMap, not in the
		// ListView's own checked items.
		lv_bookself.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		lv_bookself.setOnScrollListener(this);

		// Inflated without a parent because initPop later hands this view to a PopupWindow.
		popView = inflater.inflate(R.layout.bookrack_pop, null);
		pop_lv = (ListView) popView.findViewById(R.id.pop_lv);

		findBt.setOnClickListener(this);
		tv_image_show.setOnClickListener(this);
		tv_list_show.setOnClickListener(this);
		selectAllBt.setOnClickListener(this);
		// The tag is a Boolean meaning every row is currently ticked; bt_collection_select flips
		// it and resetSelectAll sets it back to false.
		selectAllBt.setTag(false);
		cancelBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
		bookrack_style_layout.setOnClickListener(this);
		current_read_iv.setOnClickListener(this);
		current_read_layout.setOnClickListener(this);
		no_add.setOnClickListener(this);
		pop_lv.setOnItemClickListener(this);
		gr_bookself.setOnItemClickListener(this);
		gr_bookself.setOnItemLongClickListener(this);
		lv_bookself.setOnItemClickListener(this);
		lv_bookself.setOnItemLongClickListener(this);

		// 弹出列表加一个隐藏的头部
		View headerView = new View(getActivity());
		// The invisible header occupies position 0 of pop_lv, so item positions there are shifted
		// by one; onItemClick reads the clicked row's text instead of using the position.
		pop_lv.addHeaderView(headerView);
		headerView.setVisibility(View.GONE);

		// initData must run before getList because it sets bookStyle, which decides which loader
		// getList starts.
		initData();
		initHistory();
		getList(false);


		readerApplication.fragmentBookself=this;

		return bookselfV;
	}

	/**
	 * Restores bookStyle and the list/grid mode from the "bookrack" preferences, sets the header
	 * label and builds popDatas from the bookrackitem array with the current style left out.
	 */
	private void initData() {
		bookself_collect = getResources().getString(R.string.bookself_collect);// 收藏
		bookself_order = getResources().getString(R.string.bookself_order);// 订阅
		bookself_offline = getResources()
				.getString(R.string.bookself_offline);// 下载
		bookself_record = getResources().getString(R.string.bookself_record);// 记录

		bookStyle = SharePreferenceUtils.getInt(getActivity(), "bookrack",
				"bookrack_style");

		// A stored 0 is treated as style 1, so the shelf opens on collected books when no style
		// has been saved.
		if (bookStyle == 0) {
			bookStyle = 1;
		}

		switch (bookStyle) {
		case 1:
			// 收藏
			bookrack_style.setText(bookself_collect);
			break;
		case 2:
			bookrack_style.setText(bookself_offline);
			break;
		case 3:
			bookrack_style.setText(bookself_record);
			break;
		default:
			break;
		}



		pop_datas = getResources().getStringArray(R.array.bookrackitem);

		popDatas = new ArrayList<String>();

		// Entry i-1 of the array is taken as the label for style i. Example: with three entries
		// and bookStyle 2, popDatas holds entries 0 and 2.
		for (int i = 1; i < pop_datas.length + 1; i++) {
			if (i != bookStyle) {// 排除当前的style
				popDatas.add(pop_datas[i - 1]);
			}
		}

		// Only a stored 1 selects the list. Any other value, 0 included, shows the grid, and flag
		// keeps that value, which the rest of the class treats as grid because it only tests flag
		// == 1.
		flag = SharePreferenceUtils.getInt(getActivity(), "bookrack",
				"bookrack_list_or_grid");

		if (flag == 1) {
			gr_bookself.setVisibility(View.GONE);
			lv_collection_layout.setVisibility(View.VISIBLE);
			setSelect(1);
		} else {
			gr_bookself.setVisibility(View.VISIBLE);
			lv_collection_layout.setVisibility(View.GONE);
			setSelect(2);

		}

	}

	public View getDeleteView() {
		return deleteMenu;
	}

	/**
	 * Creates the popup adapter over popDatas once; later calls only notify it, which is enough
	 * because updatePopDatas edits popDatas in place.
	 */
	private void updatePop() {


		if(popLVAdapter==null){
			popLVAdapter=new BookrackPopLVAdapter(getActivity(), popDatas);
			pop_lv.setAdapter(popLVAdapter);
		}else{
			popLVAdapter.notifyDataSetChanged();
		}


	}

	// 初始化上次阅读的。
	public void initHistory() {
		// The null check covers calls that can arrive before onCreateView has bound the views,
		// such as setUserVisibleHint, which calls this on every visibility change.
		if (current_read_book_name_tv != null) {
			// BookHistoryUtil runs with argument 5; its result arrives in message.obj as a
			// BookHistory, or null when there is none.
			new BookHistoryUtil(new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message message) {

					bookHistory = (BookHistory) message.obj;
					if (bookHistory != null) {
						if (getActivity() != null) {
							current_read_book_name_tv.setText(new StringBuilder(
									getActivity().getResources().getString(
											R.string.current_read_tips))
									.append("《").append(bookHistory.book_name)
									.append("》").toString());

							// When expanded (anim_flag 1) the name bar is shown along with the
							// icon; when collapsed (0) only the icon is shown.
							if (anim_flag == 1) {
								current_read_iv.setVisibility(View.VISIBLE);
								current_read_layout
										.setVisibility(View.VISIBLE);
							} else if (anim_flag == 0) {
								current_read_iv.setVisibility(View.VISIBLE);
							}

						}

						// One-shot flag: it is cleared as soon as it is read, so the 5-second tip
						// shows once for each time the flag is set.
						if (SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips")) {
							SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips", false);
							brevityShowCurrentTips();
						}

					} else {
						// INVISIBLE rather than GONE keeps the space these views take in the
						// layout.
						current_read_iv.setVisibility(View.INVISIBLE);
						current_read_layout.setVisibility(View.INVISIBLE);
					}

					return false;
				}
			})).execute(5);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pop_top:// 关闭pop
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.bookrack_style_layout:

			// Opening the style popup also hides the lead tip that brevityShowOfflineTips may be
			// showing.
			lead_tips.setVisibility(View.GONE);

			// initPop creates the popup on first use, so popupWindow is not null past this line.
			initPop();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {

				bookrack_style.setBackgroundColor(getResources().getColor(
						R.color._FEFBEA));
				// 箭头转上
				bookrack_style_btn.setBackgroundResource(R.drawable.arrow_up);

				// A PopupWindow with a background drawable and focus lets outside touches and the
				// back key dismiss it, which runs the dismiss listener from initPop that restores
				// the arrow and header colour.
				ColorDrawable cd = new ColorDrawable(0);
				popupWindow.setBackgroundDrawable(cd);
				popupWindow.setFocusable(true);
				popupWindow.update();
				popupWindow.setAnimationStyle(R.anim.alpha_out);
				popupWindow.showAsDropDown(bookrack_style_layout);
			}

			break;
		case R.id.tv_image_show:// 显示图片

			// Switching to grid ends any selection mode on both adapters, hides the delete bar and
			// saves the choice so initData restores it. The list case below mirrors this with flag
			// 1.
			flag = 2;
			lv_collection_layout.setVisibility(View.GONE);
			gr_bookself.setVisibility(View.VISIBLE);
			if (bookselfAdapter != null) {
				bookselfAdapter.showCheckBox = false;
				bookselfAdapter.notifyDataSetChanged();
			}
			if (bookSelfGvAdapter != null) {
				bookSelfGvAdapter.checkMap.clear();
				bookSelfGvAdapter.showCheckBox = false;
				bookSelfGvAdapter.notifyDataSetChanged();
			}
			deleteMenu.setVisibility(View.GONE);
			resetSelectAll();
			setSelect(2);
			SharePreferenceUtils.putInt(getActivity(), "bookrack",
					"bookrack_list_or_grid", 2);

			break;
		case R.id.tv_list_show:// 显示列表
			flag = 1;
			gr_bookself.setVisibility(View.GONE);
			lv_collection_layout.setVisibility(View.VISIBLE);

			if (bookselfAdapter != null) {
				bookselfAdapter.showCheckBox = false;
				bookselfAdapter.notifyDataSetChanged();
			}
			if (bookSelfGvAdapter != null) {
				bookSelfGvAdapter.checkMap.clear();
				bookSelfGvAdapter.showCheckBox = false;
				bookSelfGvAdapter.notifyDataSetChanged();
			}
			deleteMenu.setVisibility(View.GONE);
			resetSelectAll();

			setSelect(1);
			SharePreferenceUtils.putInt(getActivity(), "bookrack",
					"bookrack_list_or_grid", 1);
			break;
		case R.id.bt_boobself_find:
			if (onCollectNoListener != null) {
				onCollectNoListener.onTurn();
			}
			break;
		case R.id.no_add:
			// The import screen is opened for a result; onActivityResult handles IMPORT_REQUEST.
			Intent i = new Intent(getActivity(), BookREActivity.class);
			startActivityForResult(i, IMPORT_REQUEST);
			break;
		case R.id.bt_collection_select:

			// Select-all flips between ticking and unticking every loaded row. Both maps are
			// cleared, then only the visible mode's map is filled for positions 0 to
			// collListTemp.size()-1 with the negated tag. Example: tag false and 50 loaded books
			// puts true at 0..49, then the tag becomes true and the label becomes collection_none.
			bookselfAdapter.checkMap.clear();
            bookSelfGvAdapter.checkMap.clear();

			if (flag == 1) {

				for (int i1 = 0; i1 < collListTemp.size(); i1++) {
					bookselfAdapter.checkMap.put(i1,
							!(Boolean) selectAllBt.getTag());
				}
				bookselfAdapter.notifyDataSetChanged();

			} else {
                for (int i1 = 0; i1 < collListTemp.size(); i1++) {
                    bookSelfGvAdapter.checkMap.put(i1,
                            !(Boolean) selectAllBt.getTag());
                }
                bookSelfGvAdapter.notifyDataSetChanged();
			}

			selectAllBt.setTag(!(Boolean) selectAllBt.getTag());
			selectAllBt
					.setText((Boolean) selectAllBt.getTag() ? R.string.collection_none
							: R.string.collection_all);

			break;
		case R.id.bt_collection_delete:// 处理删除

			// The ticked books of the visible mode are gathered from its checkMap; a position
			// missing from the map counts as unticked.
			List<BookInfo> deleteList = new ArrayList<BookInfo>();

			if (flag == 1) {

				for (int i1 = 0; i1 < collListTemp.size(); i1++) {
					if (bookselfAdapter.checkMap.get(i1) != null
							&& bookselfAdapter.checkMap.get(i1)) {

						deleteList.add(collListTemp.get(i1));
					}
				}
			} else {
				for (int i1 = 0; i1 < collListTemp.size(); i1++) {
					if (bookSelfGvAdapter.checkMap.get(i1) != null
							&& bookSelfGvAdapter.checkMap.get(i1)) {

						deleteList.add(collListTemp.get(i1));
					}
				}
			}

			Log.i("collection", "需要删除的长度--" + deleteList.size());

			// The user key comes from the disk cache entry "ggid"; null or empty falls back to
			// "tourist", and it is passed to the collection delete task.
			String userFlag = CacheUtils.getInstance().getDiskCache("ggid");
			if (userFlag == null || userFlag.equals("")) {
				userFlag = "tourist";
			}
			Log.i("collection", "删除时选择的用户类型-->" + userFlag);

			// 提前把要删除的书从展示数据list中去除

			int index = 0;
			// Books leave the display before the background delete runs. Each removal uses the
			// same index in collListTemp and collListAll, which lines up because collListTemp is
			// filled from the head of collListAll in the same order. The inner loop breaks on the
			// first match, so one entry is removed per selected book.
			if (flag == 1) {

				for (int i1 = 0; i1 < deleteList.size(); i1++) {
						for (int le = 0; le < collListTemp.size(); le++) {
							if (deleteList.get(i1).BookId == collListTemp.get(le).BookId) {
								Log.i("collection", "删除le --" + le);


								collListTemp.remove(le);
								collListAll.remove(le);

								// index counts removed books that carried the new-update mark, so
								// checkUpdateCount can lower the stored badge count by that
								// amount.
								if (deleteList.get(i1).IsNewUpdate == 1) {
									index++;
								}


								break;
							}
						}
				}

				// When nothing is left, selection mode ends and the empty page shows;
				// checkUpdateCount is not called here, and updateNoDataView hides the badge for
				// style 1 instead.
				if (collListTemp.isEmpty()) {
					Log.i("collection", "删除为空了");
					deleteMenu.setVisibility(View.GONE);
					bookselfAdapter.showCheckBox = false;
					bookSelfGvAdapter.showCheckBox = false;
					bookselfAdapter.checkMap.clear();

					updateNoDataView();

				} else {

					checkUpdateCount(index);

					bookselfAdapter.checkMap.clear();
					bookselfAdapter.notifyDataSetChanged();
				}
			} else {
                // The grid branch repeats the same removal using bookSelfGvAdapter's checkMap.
                for (int i2 = 0; i2 < deleteList.size(); i2++) {
                    for (int le2 = 0; le2 < collListTemp.size(); le2++) {
                        if (deleteList.get(i2).BookId == collListTemp
                                .get(le2).BookId) {
                            Log.i("collection", "删除le --" + le2);

                            collListTemp.remove(le2);
                            collListAll.remove(le2);

							if (deleteList.get(i2).IsNewUpdate == 1) {
								index++;
							}

                            break;
                        }
                    }
                }

                if (collListTemp.isEmpty()) {
                    Log.i("collection", "删除为空了");
                    deleteMenu.setVisibility(View.GONE);
                    bookselfAdapter.showCheckBox = false;
                    bookSelfGvAdapter.showCheckBox = false;
                    bookSelfGvAdapter.checkMap.clear();

                    updateNoDataView();

                } else {

					checkUpdateCount(index);

                    bookSelfGvAdapter.checkMap.clear();
                    bookSelfGvAdapter.notifyDataSetChanged();
                }
			}
			resetSelectAll();

			// The stored copy is deleted in the background by a task chosen by bookStyle. Each
			// handler ignores the task's result, so the display does not change again whatever the
			// task reports.
			if (bookStyle == 1) {// 书架是收藏的
				new BookCollectionAsynUtil(getActivity(), deleteList, userFlag,
						new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								return false;
							}
						})).execute(2);

			} else if (bookStyle == 2) // 下载的
			{
				new BookOfflineDeleteUtil(deleteList, new Handler(new Handler.Callback() {// 删除下载的书籍
							
							@Override
							public boolean handleMessage(Message msg) {
								return false;
							}
						})).execute();


			} else if (bookStyle == 3) // 书架是导入的
			{
				new BookNativeDeleteUtil(deleteList, new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								return false;
							}
						})).execute();

			}

			break;
		case R.id.bt_collection_back:
			setDeleteGone();
			break;
		case R.id.current_read_iv:
			// The toggle only acts once initHistory has written a book name into
			// current_read_book_name_tv.
			if (current_read_book_name_tv != null
					&& current_read_book_name_tv.getText() != null
					&& !"".equals(current_read_book_name_tv.getText())) {

				current_read_tips.setVisibility(View.GONE);

				// anim_flag 0 expands the name bar with a 300 ms scale animation and switches the
				// icon to its pressed image; anim_flag 1 shrinks it and restores the normal icon
				// only when the animation ends.
				if (anim_flag == 0) {
					anim_flag = 1;
					current_read_iv
							.setBackgroundResource(R.drawable.current_read_pre);
					Animation extend_scaleAnimation = AnimationUtils
							.loadAnimation(getActivity(), R.anim.scale_extend);
					extend_scaleAnimation.setDuration(300);
					current_read_layout.setAnimation(extend_scaleAnimation);
					current_read_layout.setVisibility(View.VISIBLE);
				} else if (anim_flag == 1) {
					anim_flag = 0;
					Animation shrink_scaleAnimation = AnimationUtils
							.loadAnimation(getActivity(), R.anim.scale_shrink);
					shrink_scaleAnimation.setDuration(300);
					current_read_layout.setAnimation(shrink_scaleAnimation);
					current_read_layout.setVisibility(View.INVISIBLE);

					shrink_scaleAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									current_read_iv
											.setBackgroundResource(R.drawable.current_read);
								}
							});
				}
			}
			break;
		case R.id.current_read_layout:// 开始读取的阅读的书籍

			// Opens the last-read book. BookHistoryUtil with argument 6 and the book id looks up
			// that book's history; id, name and author come from the bookHistory field filled by
			// initHistory, while the chapter comes from this lookup.
			new BookHistoryUtil(new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					BookHistory bookhis = (BookHistory) msg.obj;

					BookInfo info = new BookInfo();
					info.BookId = bookHistory.book_id; // 书籍id
					info.BookName = bookHistory.book_name; // 书籍名字
					info.Author = bookHistory.author_name; // 作者名字

					// The chapter defaults to 1 when there is no history or its menu_id is 0 or
					// less, so lastReadMenu is at least 1 and continueread is 1 on this path.
					int lastReadMenu = 1;
					if (bookhis != null && bookhis.menu_id > 0)
						lastReadMenu = bookhis.menu_id;

					Intent intent = new Intent();
					intent.putExtra("bookInfo", info);
					intent.putExtra("menuid", lastReadMenu);
					intent.putExtra("continueread", lastReadMenu < 1 ? 0 : 1);
					String readStyle = AppConfig
							.getAppConfig(FragmentBookself.this.getActivity())
							.getPref("rdreadspecialeffects", "0");
					// Preference rdreadspecialeffects "0" or "2" opens the paged reader and any
					// other value the vertical one; onItemClick uses the same rule.
					if (readStyle.equals("0") || readStyle.equals("2")) {
						intent.setClass(getActivity(), BookReadActivity.class);
					} else{
						intent.setClass(getActivity(),
								BookReadVerticalActivity.class);
					}
					// Started from the activity with request code 30002, so the result goes to the
					// activity's onActivityResult rather than this fragment's.
					getActivity().startActivityForResult(intent, 30002);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.alpha_out);

					return false;
				}
			})).execute(6, bookHistory.book_id);

			break;
		}
	}

	/**
	 * Subtracts the deleted updated books from the stored update_books_count and shows the host's
	 * badge only while the result stays above 0. Example: stored 3 and index 2 gives 1, and the
	 * badge stays; index 3 gives 0 and it hides. An index of 0 leaves both untouched.
	 */
	private void checkUpdateCount(int index) {
		if (index != 0) {
			int count = SharePreferenceUtils.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count");
			count -= index;
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", count);
			if (count > 0) {
				((IndexActivity) getActivity()).getHas_book_update().setVisibility(View.VISIBLE);
			} else {
				((IndexActivity) getActivity()).getHas_book_update().setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The popup is built once at the header's width at that moment, so it takes the width the
	 * header has on the first open; the outside-touch and dismiss settings are reapplied on every
	 * call.
	 */
	private void initPop() {

		if (popupWindow == null) {
			int w = bookrack_style_layout.getWidth();
			LogUtils.debug(TAG, "w:" + w);
			popupWindow = new PopupWindow(popView, w,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 箭头转下
				bookrack_style_btn
						.setBackgroundResource(R.drawable.arrow_down);
				bookrack_style.setBackgroundColor(getResources().getColor(
						R.color._FEFBF4));
			}
		});


		updatePop();

	}

	/** The select-all button goes back to "all", as when nothing is ticked. */
	private void resetSelectAll() {
		selectAllBt.setTag(false);
		selectAllBt.setText(R.string.collection_all);
	}

	/**
	 * Leaves selection mode on both adapters, clearing their ticks, and hides the delete bar; each
	 * step checks for null, so it can run before the first load.
	 */
	public void setDeleteGone() {
		if (bookselfAdapter != null) {

			bookselfAdapter.checkMap.clear();
			bookselfAdapter.showCheckBox = false;
			bookselfAdapter.notifyDataSetChanged();
		}

		if (bookSelfGvAdapter != null) {
            bookSelfGvAdapter.checkMap.clear();
			bookSelfGvAdapter.showCheckBox = false;
			bookSelfGvAdapter.notifyDataSetChanged();


		}

		if (deleteMenu != null) {
			deleteMenu.setVisibility(View.GONE);
			resetSelectAll();
		}
	}

	/**
	 * 1 highlights the list icon and 2 the grid icon; each icon shows its selected image only for
	 * its own value.
	 */
	private void setSelect(int i) {

		if (i == 1) {
			tv_list_show.setImageResource(R.drawable.book_collection_list_select);
		} else {
			tv_list_show.setImageResource(R.drawable.book_collection_list_def);
		}

		if (i == 2) {
			tv_image_show.setImageResource(R.drawable.book_collection_photo_select);
		} else {
			tv_image_show.setImageResource(R.drawable.book_collection_photo_def);
		}
	}

	/**
	 * With first set and currentSize 0, copies the head of collListAll into collListTemp, capped
	 * at PAGESIZE. Example: 120 books copies positions 0..49, while 30 books are all copied. It
	 * only appends, so the caller clears collListTemp first.
	 */
	private void getCollTempList(boolean first) {
		if (first) {
			if (collListAll.size() >= PAGESIZE) {

				// 收藏的大于一页
				if (currentSize > 0 && currentSize <= collListAll.size()) {
					for (int i = 0; i < (pageNow) * PAGESIZE; i++) {
						collListTemp.add(collListAll.get(i));
					}
				} else {// 初始

					for (int i = 0; i < PAGESIZE; i++) {
						collListTemp.add(collListAll.get(i));
					}

				}
			} else {

				for (int i = 0; i < collListAll.size(); i++) {
					collListTemp.add(collListAll.get(i));
				}
			}
		} else {

			// 上滑拉
			if (collListAll.size() < (pageNow + 1) * PAGESIZE) {

				for (int i = pageNow * PAGESIZE; i < collListAll.size(); i++) {
					collListTemp.add(collListAll.get(i));
				}
				pageNow++;
			} else {// 够1页
				pageNow++;

				for (int i = 0; i < (pageNow) * PAGESIZE; i++) {
					collListTemp.add(collListAll.get(i));
				}

			}

		}

	}

	// 重新获取同步列表
	public void getListAfterSYN(boolean mustRefresh) {
		// 取消可能正在执行的无关任务
		cancelPreAction();

		// Cancelling first keeps a late result from the running task from reaching the shared
		// handler after the new load.
		getList(mustRefresh);
	}

	/**
	 * Any bookStyle other than 1, 2 or 3 starts no load.
	 */
	public void getList(boolean mustRefresh) {
		LogUtils.debug(TAG, "mustRefresh:" + mustRefresh);
		// 获取数据
		switch (bookStyle) {
		case 1:
			getCollection(mustRefresh);
			break;
		case 2:
			getOffline(mustRefresh);
			break;
		case 3:
			getNative(mustRefresh);
			break;
		}
	}

	private void getCollection(boolean mustRefresh) {
		LogUtils.debug(TAG, "getCollection");

		// A network refresh is requested by the caller or by the one-shot preference
		// refresh_collect_with_net, which is cleared here so it applies to one load only.
		// getSubscribe, getOffline and getNative follow the same pattern with their own keys.
		boolean hasRefreshNet = mustRefresh;

		if (SharePreferenceUtils.getBoolean(getActivity(), "bookrack", "refresh_collect_with_net")) {
			hasRefreshNet = true;
			SharePreferenceUtils.putBoolean(getActivity(), "bookrack", "refresh_collect_with_net", false);
		}

		collectionUtil = new BookCollectionUtil(getActivity(), handler,
				hasRefreshNet);
		// From API 11 on, AsyncTask.execute runs tasks one at a time, so executeOnExecutor with
		// the thread pool lets this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= 11) {// 3.0以上
			collectionUtil.executeOnExecutor(
					BookCollectionUtil.THREAD_POOL_EXECUTOR, new Integer[0]);
		} else {
			collectionUtil.execute(new Integer[0]);
		}
	}

	private void getSubscribe(boolean mustRefresh) {

		boolean hasRefreshNet = mustRefresh;

		if (SharePreferenceUtils.getBoolean(getActivity(), "bookrack", "refresh_order_with_net")) {
			hasRefreshNet = true;
			SharePreferenceUtils.putBoolean(getActivity(), "bookrack", "refresh_order_with_net", false);
		}


		// The subscription loader is started with argument 8 and reports to the shared handler
		// like the others.
		subscribeUtil = new BookSubscribeUtil(handler, hasRefreshNet);
		if (Build.VERSION.SDK_INT >= 11) {// 3.0以上
			subscribeUtil.executeOnExecutor(
					BookSubscribeUtil.THREAD_POOL_EXECUTOR,
					8);
		} else {
			subscribeUtil.execute(8);
		}
	}

	private void getOffline(boolean mustRefresh) {

		boolean hasRefreshNet = mustRefresh;

		if (SharePreferenceUtils.getBoolean(getActivity(), "bookrack", "refresh_offline_with_net")) {
			hasRefreshNet = true;
			SharePreferenceUtils.putBoolean(getActivity(), "bookrack", "refresh_offline_with_net", false);
		}


		offlineUtil = new BookOfflineUtil(handler,hasRefreshNet);
		if (Build.VERSION.SDK_INT >= 11) {// 3.0以上
			offlineUtil.executeOnExecutor(
					BookOfflineUtil.THREAD_POOL_EXECUTOR, new Integer[0]);
		} else {
			offlineUtil.execute(new Integer[0]);
		}
		
	}

	private void getNative(boolean mustRefresh) {
		boolean hasRefreshNet = mustRefresh;

		if (SharePreferenceUtils.getBoolean(getActivity(), "bookrack", "refresh_record_with_net")) {
			hasRefreshNet = true;
			SharePreferenceUtils.putBoolean(getActivity(), "bookrack", "refresh_record_with_net", false);
		}


		// Style 3 loader, started by getList and by choosing that style in the popup.
		nativeUtil=new BookNativeUtil(handler,hasRefreshNet);
		if(Build.VERSION.SDK_INT >= 11){//3.0以上
			nativeUtil.executeOnExecutor(BookNativeUtil.THREAD_POOL_EXECUTOR, new Integer[0]);
		}else{
			nativeUtil.execute(new Integer[0]);
		}
	}

	/**
	 * 刷新收藏数据
	 */
	private void refreshCollection() {// 刷新收藏数据

		// The update badge is tied only to the collected shelf; other styles leave it as it is.
		if (bookStyle == 1) {
			updateRed();
		}

		// The adapter is created once over collListTemp; after that only notifyDataSetChanged is
		// needed because the list is refilled in place.
		if (bookselfAdapter == null) {
			bookselfAdapter = new BookselfAdapter(getActivity(), collListTemp);
			lv_bookself.setAdapter(bookselfAdapter);
		} else {
			bookselfAdapter.notifyDataSetChanged();
		}

	}

	/** 屏幕宽度 **/
	int mWidth;

	private void refreshGridViewCollection() {// 刷新收藏数据
		if (bookStyle == 1) {
			updateRed();
		}
		// Cover width is the screen width minus two outer margins, three gaps and one further
		// margin, split over three columns. Example: if the dimensions resolve to 14, 24 and 40 px
		// on a 1080 px screen, (1080 - 28 - 72 - 40) / 3 = 313 px. The width is fixed when the
		// adapter is first created.
		if (bookSelfGvAdapter == null) {
			// 获取圖書封面的寬度

			int width = (mWidth
					- (int) getResources()
							.getDimension(R.dimen.bookself_iv_margin_7) * 2
					- ((int) getResources().getDimension(R.dimen.bookself_iv_margin_12)) * 3 - (int) getResources()
						.getDimension(R.dimen.bookself_iv_margin_20)) /3;

			bookSelfGvAdapter = new BookSelfGvAdapter(getActivity(),
					collListTemp, width);
			gr_bookself.setAdapter(bookSelfGvAdapter);
		} else {
			bookSelfGvAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 没有数据时更新界面
	 */

	private void updateNoDataView() {

		// Shows the empty page with a tip chosen by bookStyle; any other style keeps the previous
		// tip text. For style 1 the host's update badge is also hidden.
		LogUtils.debug(TAG, "no data");

		if (bookStyle == 1) {
			// 没数据啦
			((IndexActivity) getActivity()).getHas_book_update().setVisibility(
					View.GONE);
		}

		collectionView.setVisibility(View.GONE);
		noCollectView.setVisibility(View.VISIBLE);
		// 重新设置空白页面的布局

		switch (bookStyle) {
		case 1:
			// 分3种情况显示页面：收藏，下载，记录。暂不处理订阅
			noDataTips.setText(getResources().getString(
					R.string.booself_no_tips_1));
			((IndexActivity) getActivity()).getHas_book_update().setVisibility(
					View.GONE);
			break;

		case 2:
			noDataTips.setText(getResources().getString(
					R.string.booself_no_tips_13));
			break;
		case 3:
			noDataTips.setText(getResources().getString(
					R.string.booself_no_tips_14));
			break;
		}
	}

	/**
	 * The find button on the empty page calls this listener's onTurn, and does nothing while it is
	 * null.
	 */
	public void setOnCollectNoListener(
			IndexView.FindBoutiqueListen onCollectNoListener) {// 收藏为空的监听
		this.onCollectNoListener = onCollectNoListener;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int postion, long id) {
		Log.i("collection", "长按了");

		// Long-press enters selection mode for styles 1 and 3, and for style 2 except on the last
		// position. Example: with 10 offline books, a long-press on position 9 does nothing. Once
		// the checkboxes show, further long-presses change nothing.
		if (bookStyle == 1 // 收藏界面长按
				||

				(bookStyle == 2 && (postion != collListTemp
						.size() - 1)) // 下载界面长按
                ||

				bookStyle == 3 // 记录界面长按

		) {

			if (flag == 1) {

				if (!bookselfAdapter.showCheckBox) {
					bookselfAdapter.showCheckBox = true;
					deleteMenu.setVisibility(View.VISIBLE);
					bookselfAdapter.notifyDataSetChanged();
				}
			} else {
				if (!bookSelfGvAdapter.showCheckBox) {

					bookSelfGvAdapter.showCheckBox = true;
					deleteMenu.setVisibility(View.VISIBLE);
					bookSelfGvAdapter.notifyDataSetChanged();
				}
			}
		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("collection", "点击了item-->" + position);
		// Read once here and captured by the history callbacks below.
		final String readStyle = AppConfig.getAppConfig(getActivity())
				.getPref("rdreadspecialeffects", "0");
		if (parent.getId() == R.id.lv_collection
				|| parent.getId() == R.id.gr_bookself) {

			// position indexes collListTemp directly; both the list and the grid display that list
			// with no header rows.
			final BookInfo bookInfo = collListTemp.get(position);

			// Opening a book with the new-update mark clears it in the background through
			// UpdateBookUpdateState, given the current bookStyle; the stored badge count is not
			// changed here.
			if (bookInfo.IsNewUpdate == 1) {
				// 清除红点标记

				new UpdateBookUpdateState(bookInfo.BookId)

						.execute(bookStyle);
			}

			if (parent.getId() == R.id.lv_collection) {
				// 从listview跳转
				if (bookselfAdapter.showCheckBox) {
					// 显示删除栏，点击后勾选和取消勾选复选框删除,收藏时候点击item

					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.cb_collection_delete);
					Log.i("collection",
							new StringBuilder(String.valueOf(position))
									.append("这个的状态是")
									.append(checkBox.isChecked()).toString());
					// In selection mode a tap toggles the row's checkbox and records it in
					// checkMap by position, which the delete button reads. The list updates the
					// checkbox view directly; the grid branch also notifies its adapter.
					checkBox.setChecked(!checkBox.isChecked());
					bookselfAdapter.checkMap.put(position, checkBox.isChecked());
				} else {

					// Styles 0 and 1 open the detail page; style 2 with a local file opens the
					// native reader; any other case looks up reading history and opens a reader at
					// the saved chapter.
					if (bookStyle == 0
							|| bookStyle == 1) {
						// 收藏的跳到书籍详情
						Intent intent = new Intent(getActivity(),
								BookDetailActivity.class);
						intent.putExtra("bookInfo", bookInfo);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.alpha_out);
					} else {// 其他直接阅读

						if (bookStyle == 2) {// 点击离线书籍直接进入阅读界面
							String bookFilePath = bookInfo.nativeFilePath;// 获取离线书籍的path

							if (!StringUtils.isEmpty(bookFilePath)) {// 阅读的是本地的离线书籍
								Intent intent = new Intent(getActivity(),
										BookNativeReadActivity.class);
								intent.putExtra("native_book_path",
										bookFilePath);
								intent.putExtra("bookInfo", bookInfo);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in, R.anim.alpha_out);

							} else {
								// The position is captured and the book is read again from
								// collListTemp when the history arrives, so it is whatever sits at
								// that position by then.
								final int index = position;

								new BookHistoryUtil(new Handler(
										new Handler.Callback() {

											@Override
											public boolean handleMessage(
													Message msg) {
												BookInfo bookInfo = collListTemp
														.get(index);
												BookHistory bookhis = (BookHistory) msg.obj;
												Intent intent = new Intent();

												intent.putExtra("bookInfo",
														bookInfo);
												// menuid is the history's chapter when it is
												// non-zero, else 1; continueread is 1 only when a
												// history exists with menu_id of at least 1.
												// Example: no history gives menuid 1 and
												// continueread 0.
												intent.putExtra(
														"menuid",
														bookhis != null
																&& bookhis.menu_id != 0 ? bookhis.menu_id
																: 1);
												intent.putExtra(
														"continueread",
														bookhis == null
																|| bookhis.menu_id < 1 ? 0
																: 1);
												if (readStyle.equals("0")
														|| readStyle
																.equals("2")) {
													intent.setClass(
															getActivity(),
															BookReadActivity.class); // 阅读
												} else {
													intent.setClass(
															getActivity(),
															BookReadVerticalActivity.class); // 阅读
												}
												getActivity()
														.startActivity(intent);
												getActivity()
														.overridePendingTransition(
																R.anim.push_left_in,
																R.anim.alpha_out); // 阅读

												return false;
											}
										})).execute(
										6,
										bookInfo.BookId);
							}


						} else {
							final int index = position;

							new BookHistoryUtil(new Handler(
									new Handler.Callback() {

										@Override
										public boolean handleMessage(Message msg) {
											BookInfo bookInfo = collListTemp
													.get(index);
											BookHistory bookhis = (BookHistory) msg.obj;
											Intent intent = new Intent();

											intent.putExtra("bookInfo",
													bookInfo);
											intent.putExtra("menuid",
													bookhis != null
															&& bookhis.menu_id != 0 ? bookhis.menu_id
															: 1);
											intent.putExtra(
													"continueread",
													bookhis == null
															|| bookhis.menu_id < 1 ? 0
															: 1);
											if (readStyle.equals("0")
													|| readStyle.equals("2")) {
												intent.setClass(getActivity(),
														BookReadActivity.class); // 阅读
											} else {
												intent.setClass(
														getActivity(),
														BookReadVerticalActivity.class); // 阅读
											}
											getActivity().startActivity(intent);
											getActivity()
													.overridePendingTransition(
															R.anim.push_left_in,
															R.anim.alpha_out); // 阅读

											return false;
										}
									})).execute(6,
									bookInfo.BookId);
						}

					}

				}
			} else {
				// 从gridview跳转
				if (bookSelfGvAdapter.showCheckBox) {
					// 显示删除栏，点击后勾选和取消勾选复选框删除,收藏时候点击item
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.cb_collection_delete1);
					Log.i("collection",
							new StringBuilder(String.valueOf(position))
									.append("这个的状态是")
									.append(checkBox.isChecked()).toString());
					checkBox.setChecked(!checkBox.isChecked());
					bookSelfGvAdapter.checkMap.put(position, checkBox.isChecked());
					bookSelfGvAdapter.notifyDataSetChanged();
				} else {
					if (bookStyle == 0
							|| bookStyle == 1) {
						Intent intent = new Intent(getActivity(),
								BookDetailActivity.class);
						intent.putExtra("bookInfo", bookInfo);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.alpha_out);
					} else {// 其他直接阅读

						if (bookStyle == 2) {// 点击离线书籍直接进入阅读界面
							String bookFilePath = bookInfo.nativeFilePath;// 获取离线书籍的path
							if (!StringUtils.isEmpty(bookFilePath)) {// 阅读的是本地的离线书籍
								Intent intent = new Intent(getActivity(),
										BookNativeReadActivity.class);
								intent.putExtra("native_book_path",
										bookFilePath);
								intent.putExtra("bookInfo", bookInfo);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in, R.anim.alpha_out);
							} else {
								final int index = position;

								new BookHistoryUtil(new Handler(
										new Handler.Callback() {

											@Override
											public boolean handleMessage(
													Message msg) {
												BookInfo bookInfo = collListTemp
														.get(index);
												BookHistory bookhis = (BookHistory) msg.obj;
												Intent intent = new Intent();

												intent.putExtra("bookInfo",
														bookInfo);
												intent.putExtra(
														"menuid",
														bookhis != null
																&& bookhis.menu_id != 0 ? bookhis.menu_id
																: 1);
												intent.putExtra(
														"continueread",
														bookhis == null
																|| bookhis.menu_id < 1 ? 0
																: 1);
												if (readStyle.equals("0")
														|| readStyle
																.equals("2")) {
													intent.setClass(
															getActivity(),
															BookReadActivity.class); // 阅读
												} else {
													intent.setClass(
															getActivity(),
															BookReadVerticalActivity.class); // 阅读
												}
												getActivity()
														.startActivity(intent);
												getActivity()
														.overridePendingTransition(
																R.anim.push_left_in,
																R.anim.alpha_out); // 阅读

												return false;
											}
										})).execute(
										6,
										bookInfo.BookId);

							}

						} else {
							final int index = position;

							new BookHistoryUtil(new Handler(
									new Handler.Callback() {

										@Override
										public boolean handleMessage(Message msg) {
											BookInfo bookInfo = collListTemp
													.get(index);
											BookHistory bookhis = (BookHistory) msg.obj;
											Intent intent = new Intent();

											intent.putExtra("bookInfo",
													bookInfo);
											intent.putExtra("menuid",
													bookhis != null
															&& bookhis.menu_id != 0 ? bookhis.menu_id
															: 1);
											intent.putExtra(
													"continueread",
													bookhis == null
															|| bookhis.menu_id < 1 ? 0
															: 1);
											if (readStyle.equals("0")
													|| readStyle.equals("2")) {
												intent.setClass(getActivity(),
														BookReadActivity.class); // 阅读
											} else {
												intent.setClass(
														getActivity(),
														BookReadVerticalActivity.class); // 阅读
											}
											getActivity().startActivity(intent);
											getActivity()
													.overridePendingTransition(
															R.anim.push_left_in,
															R.anim.alpha_out); // 阅读

											return false;
										}
									})).execute(6,
									bookInfo.BookId);
						}

					}
				}
			}

		} else if (parent.getId() == R.id.pop_lv) {
			// 取消可能正在执行的无关任务
			cancelPreAction();

			// Picking a style in the popup: the loader for the old style is cancelled before
			// bookStyle changes, then the popup closes and selection mode ends.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			setDeleteGone();

			// The clicked row's text is matched against the three label strings to find the new
			// style, so the bookrackitem entries must equal those labels; a label matching none
			// keeps index 1, the collected shelf.
			TextView bookrack_style_tv = (TextView) view
					.findViewById(R.id.bookrack_style_tv);
			String currentStyle = bookrack_style_tv.getText().toString().trim();

			bookrack_style.setText(currentStyle);

			int index = 1;

			if (bookself_collect.equals(currentStyle)) {
				index = 1;
			} else if (bookself_offline.equals(currentStyle)) {
				index = 2;
			} else if (bookself_record.equals(currentStyle)) {
				index = 3;
			}

			// After loading, popDatas is rebuilt without the new style so the next popup lists
			// only the other choices.
			switch (index) {
			case 1:
				bookStyle = 1;
				getCollection(false);
				updatePopDatas(1);
				break;
			case 2:
				bookStyle = 2;
				getOffline(false);
				updatePopDatas(2);
				break;
			case 3:
				bookStyle = 3;
				getNative(false);
				updatePopDatas(3);
				break;
			}
			// Saved so initData restores this style the next time the view is created.
			SharePreferenceUtils.putInt(getActivity(), "bookrack",
					"bookrack_style", bookStyle);
		}
    }

    /**
     * Cancels only the loader that belongs to the current bookStyle, so it must run before
     * bookStyle changes; the subscription loader is not cancelled here.
     */
    private void cancelPreAction() {

        switch (bookStyle) {
            case 1:

                if (collectionUtil != null) {
                    collectionUtil.cancel(true);
                }

                break;
            case 2:
                if (offlineUtil != null) {

                    offlineUtil.cancel(true);
                }
                break;
            case 3:
                if (nativeUtil != null) {

                    nativeUtil.cancel(true);
                }
                break;
        }
    }

	/**
	 * Rebuilds popDatas in place from pop_datas, leaving out the entry for excludeIndex. Example:
	 * excludeIndex 1 with three entries keeps entries 1 and 2. The popup adapter picks up the
	 * change when updatePop next notifies it.
	 */
	private void updatePopDatas(int excludeIndex) {
		List<String> temp = new ArrayList<String>();

		for (int i = 1; i < pop_datas.length + 1; i++) {
			if (i != excludeIndex) {
				temp.add(pop_datas[i - 1]);
			}
		}

		popDatas.clear();
		popDatas.addAll(temp);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume right after onCreate skips every check, since onCreateView has just
		// loaded the list and history.
		if (isOnCreate) {
			isOnCreate = false;
		} else {
			// 重新刷新
			if (SharePreferenceUtils.getBoolean(getActivity(), "CURRENT_READ", "CURRENT_READ") && isVisibleToUser) {
				// Each flag below is one-shot and cleared when acted on. The current-read flag is
				// only consumed while this page is visible; otherwise it waits for a later resume.
				SharePreferenceUtils.putBoolean(getActivity(), "CURRENT_READ", "CURRENT_READ", false);
				initHistory();
			}

			if (SharePreferenceUtils.getBoolean(getActivity(), "bookrack", "refresh_bookrack")) {
				SharePreferenceUtils.putBoolean(getActivity(), "bookrack", "refresh_bookrack", false);
				LogUtils.debug(TAG, "onResume  getList");
				// 重新刷新
				getList(false);
			}
			// The lead tip is shown only while the host's tab 0 is current, so the one-shot flag
			// is not spent while another tab is open.
			int currentTab = ((IndexActivity) getActivity()).getIndexView().getCurrentTab();
			LogUtils.debug(TAG, "currentTab:" + currentTab);

			if (currentTab == 0) {
				if (SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips")) {
					SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips", false);
					brevityShowOfflineTips();
				}
			}
		}
	}

	private void brevityShowOfflineTips() {
		lead_tips.setVisibility(View.VISIBLE);
		// Hidden again after 5000 ms; overlapping calls each post their own hide, so the first
		// hide to fire hides it.
		lead_tips.postDelayed(new Runnable() {

			@Override
			public void run() {
				lead_tips.setVisibility(View.GONE);
			}
		}, 5000);
	}

	private void brevityShowCurrentTips() {
		current_read_tips.setVisibility(View.VISIBLE);
		current_read_tips.postDelayed(new Runnable() {

			@Override
			public void run() {
				current_read_tips.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Shows the host's update badge while the stored update_books_count is above 0, otherwise
	 * hides it.
	 */
	private void updateRed() {
		int count = SharePreferenceUtils.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count");
		if (count > 0) {
			((IndexActivity) getActivity()).getHas_book_update()
					.setVisibility(View.VISIBLE);
		} else {
			// 没数据啦
			((IndexActivity) getActivity()).getHas_book_update()
					.setVisibility(View.GONE);
		}
	}


	/**
	 * Records visibility for onResume and reloads the last-read book on every change, shown or
	 * hidden; the lead tip flag is consumed only when the page becomes visible.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		this.isVisibleToUser = isVisibleToUser;

		LogUtils.debug(TAG, "isVisibleToUser:" + isVisibleToUser);

		initHistory();
		if (isVisibleToUser) {
			if (SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips")) {
				SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips", false);
				brevityShowOfflineTips();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The local flag shadows the list/grid field, which stays unchanged. When the import
		// screen has set refresh_bookrack, the shelf switches to style 2, saves it, loads it and
		// drops style 2 from the popup choices.
		if (IMPORT_REQUEST == requestCode) {
			// 重新刷新
            boolean flag = SharePreferenceUtils.getBoolean(getActivity(),
                    "bookrack", "refresh_bookrack");
            if (flag) {
                SharePreferenceUtils.putBoolean(getActivity(),
                        "bookrack", "refresh_bookrack", false);
                bookStyle = 2;
                bookrack_style.setText(bookself_offline);
                SharePreferenceUtils.putInt(getActivity(), "bookrack",
                        "bookrack_style", bookStyle);
                getOffline(false);
                updatePopDatas(2);
            }
		}
	}

}
