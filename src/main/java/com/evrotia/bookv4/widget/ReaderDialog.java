package com.evrotia.bookv4.widget;
import android.app.Dialog;
import android.content.Context;
import com.evrotia.bookv4.been.ActivityGift;
import java.util.List;
/* SKELETON: compile-only, to be replaced with the real class. */
public class ReaderDialog extends Dialog {
	public interface OnDialogClickListener { void onDialogClick(int state); }
	public ReaderDialog(Context c, int theme, int type, String message) { super(c, theme); }
	public ReaderDialog(Context c, int theme, int type, String title, String content) { super(c, theme); }
	public ReaderDialog(Context c, int theme, int type, String title, int icon, String content, OnDialogClickListener l) { super(c, theme); }
	public ReaderDialog(Context c, int theme, int type, String title, String message, String ok, String cancel, OnDialogClickListener l) { super(c, theme); }
	public ReaderDialog(Context c, int theme, int type, String title, String tip, String content) { super(c, theme); }
	public ReaderDialog(Context c, int theme, int type, String title, List<ActivityGift> gifts, OnDialogClickListener l) { super(c, theme); }
	public ReaderDialog(Context c, int theme, int type, int titleDrawable, String title, String content, String button, OnDialogClickListener l) { super(c, theme); }
}
