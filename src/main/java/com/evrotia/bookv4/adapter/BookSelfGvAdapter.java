/*
 * Builds the bookshelf grid. Each cell shows a cover, name, serial status, an update badge, unread
 * info and an optional selection checkbox. The public fields showCheckBox and checkMap are set by
 * the owning screen and read on each bind; this adapter does not change them. Tapping the "add"
 * view starts BookREActivity for a result, which requires the context to be an Activity. Cover
 * size is derived from the screen width, not from the width argument.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.ui.BookREActivity;
import com.evrotia.bookweb3.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookSelfGvAdapter extends BaseAdapter {
    private static final String TAG = BookSelfGvAdapter.class.getSimpleName();
    private Context context;
    private List<BookInfo> list;
    private FinalBitmap finalBitmap;

    /**
     * The failure image img_default_failed differs from the loading image img_default, so a broken
     * cover is visibly distinct from one still loading.
     */
    public BookSelfGvAdapter(Context context, List<BookInfo> list, int width) {
        this.context = context;
        this.list = list;
        this.width = width;
        finalBitmap = FinalBitmap.create(context);
        finalBitmap.configLoadfailImage(R.drawable.img_default_failed);
        finalBitmap.configLoadingImage(R.drawable.img_default);
    }

    int width;
    public boolean showCheckBox = false;
    /**
     * Keys are grid positions, not books, and a missing key means unchecked. If books are removed
     * from the list, the owner must rebuild this map for the checks to stay with the right books.
     */
    public Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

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
    public View getView(int position, View conversView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (conversView == null) {
            viewHolder = new ViewHolder();
            conversView = LayoutInflater.from(context).inflate(R.layout.item_book_self_gv, null);
            viewHolder.iv_book_self_item = (ImageView) conversView.findViewById(R.id.iv_book_self_item);
            viewHolder.iv_update = (ImageView) conversView.findViewById(R.id.iv_update);
            viewHolder.tv_writing_progress = (TextView) conversView.findViewById(R.id.tv_writing_progress);
            viewHolder.book_name = (TextView) conversView.findViewById(R.id.book_name);
            viewHolder.remaining_page = (TextView) conversView.findViewById(R.id.remaining_page);
            viewHolder.cb_coll = (CheckBox) conversView.findViewById(R.id.cb_collection_delete1);
            viewHolder.add = (TextView) conversView.findViewById(R.id.add);
            // The listener is attached only once, when the cell is inflated, because it does not
            // depend on the position.
            viewHolder.add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cast throws ClassCastException if the adapter was built with a
                    // non-Activity context. Request code 3 is what the owner's onActivityResult
                    // receives.
                    Intent intent = new Intent(context, BookREActivity.class);
                    ((Activity) context).startActivityForResult(intent,3);
                }
            });
            // The cover is a quarter of the screen width, with the height at 4/3 of that width in
            // integer steps. On a 1080 px screen this gives 270 by 360. On a 1000 px screen it
            // gives 250 wide, 250/3 = 83, so 332 high rather than 333.
            int iv_width = context.getResources().getDisplayMetrics().widthPixels / 4;
            int iv_height = iv_width / 3 * 4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv_width, iv_height);
            viewHolder.iv_book_self_item.setLayoutParams(params);
            conversView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) conversView.getTag();
        }
        BookInfo bookInfo = list.get(position);
        // Visibility is set on every bind so that recycled cells follow the current selection
        // mode.
        viewHolder.cb_coll.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // An absent key is explicitly unchecked; otherwise a recycled cell would keep the check
        // state of the cell it last showed.
        if (checkMap.containsKey(Integer.valueOf(position))) {
            viewHolder.cb_coll.setChecked(checkMap.get(Integer.valueOf(position)));
        } else {
            viewHolder.cb_coll.setChecked(false);
        }
        // 完结情况：Status 2 是完结
        if (bookInfo.Status == 2) {
            // Status 2 shows the finished string and any other status shows the continuing string.
            // Both branches make the label visible.
            viewHolder.tv_writing_progress.setVisibility(View.VISIBLE);
            viewHolder.tv_writing_progress.setText(context.getResources().getString(R.string.book_status_end));
        } else {
            viewHolder.tv_writing_progress.setVisibility(View.VISIBLE);
            viewHolder.tv_writing_progress.setText(context.getResources().getString(R.string.book_status_continued));
        }
        viewHolder.book_name.setText(bookInfo.BookName);
        // IsNewUpdate 0 hides the badge, and any other value shows it.
        if (bookInfo.IsNewUpdate == 0) {
            viewHolder.iv_update.setVisibility(View.GONE);
        } else {
            viewHolder.iv_update.setVisibility(View.VISIBLE);
        }
        // Empty unread info clears the text so that a recycled cell shows nothing.
        if (StringUtils.isEmpty(bookInfo.unReadInfo)) {
            viewHolder.remaining_page.setText("");
        } else {
            viewHolder.remaining_page.setText(bookInfo.unReadInfo);
        }
        // A book with an empty Webface gets the bundled default_book image without going through
        // FinalBitmap at all.
        if (StringUtils.isEmpty(bookInfo.Webface)) {
            viewHolder.iv_book_self_item.setImageResource(R.drawable.default_book);
        } else {
            finalBitmap.display(viewHolder.iv_book_self_item, bookInfo.Webface);
        }
        return conversView;
    }

    private class ViewHolder {
        CheckBox cb_coll;
        ImageView iv_book_self_item;
        ImageView iv_update;
        TextView add;
        TextView book_name;
        TextView remaining_page;
        TextView tv_writing_progress;
    }
}
