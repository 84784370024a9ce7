/*
 * Screen for reading settings: font size, line spacing, window brightness, a background and text
 * colour pair, and a page-turn effect. initUI derives the font and spacing ranges from the screen
 * width, loads stored AppConfig preferences into the controls, and builds the grid data and a
 * BookReadPreview. Listeners and grid clicks then update the preview and write the matching
 * preference. Brightness changes only this window's attributes through SetLight, and leaving the
 * screen returns RESULT_SETTING.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.ReadSetingBgAdapter;
import com.evrotia.bookv4.adapter.ReadSetingSpecialEAdapter;
import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.widget.BookReadPreview;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class ReadSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backBt;
	private Button bt_reset;
	private DollGridView mBgGridView;
	DollGridView mSpecialGridView;
	private RelativeLayout rl_text_frame;
	private CheckBox cb_light_system;
	private SeekBar sizeSb, spacingSb, lightSb;
	private TextView tv_readsetting_tip;
	/**
	 * Parallel arrays indexed by background position 0 to 5; that index is what "rdreadstyle"
	 * stores and what pre_rb_bg holds.
	 */
	private int[] arrBgColor = new int[6];
	private int[] arrTextColor = new int[6];
	private int pre_rb_bg = 0;
	// 字体大小范围（像素）
	private float minFontSize;
	private float maxFontSize;
	/**
	 * Divisors of the screen width: at 720 px wide the font range is 720/30 = 24 to 720/10 = 72
	 * pixels.
	 */
	private final int MIN_FONT_COUNT = 10;
	private final int MAX_FONT_COUNT = 30;
	// 预览
	private BookReadPreview bookReadPreview;
	private Bitmap preview_bitmap; // 画板
	private Canvas preview_canvas; // 画布

	private int width_screen;

	public static final int RESULT_SETTING = 1001;

	List<ReadSettingBg> readSettingBgs = new ArrayList<ReadSettingBg>();
	/**
	 * Spacing shown and stored is spaceDistance plus the spacing bar's progress, so the defaults
	 * give 20 to 60.
	 */
	private int spaceMax = 60;
	private int spaceDistance = 20;
	private int sizeIndex = 0;

	ReadSetingBgAdapter bgAdapter;

	List<ReadSettingBg> specialData = new ArrayList<ReadSettingBg>();
	ReadSetingSpecialEAdapter setingSpecialEAdapter;

	/**
	 * Index into specialData, persisted as "rdreadspecialeffects".
	 */
	private int specialIndex = 0;// 阅读方式的默认为常规阅读

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_setting);
		initUI();
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.bt_back_about);
		backBt.setOnClickListener(this);
		tv_readsetting_tip = (TextView) findViewById(R.id.tv_readsetting_tip);
		bt_reset = (Button) findViewById(R.id.bt_reset);
		bt_reset.setOnClickListener(this);
		sizeSb = (SeekBar) findViewById(R.id.sb_word_size);
		spacingSb = (SeekBar) findViewById(R.id.sb_spacing);
		width_screen = getResources().getDisplayMetrics().widthPixels;

		// The division is done in int before widening to float, so 480 px gives exactly 16 and 48.
		minFontSize = width_screen / MAX_FONT_COUNT;
		maxFontSize = width_screen / MIN_FONT_COUNT;
		// Narrow screens get a smaller spacing range and offset; screens wider than 480 keep the
		// field defaults and the bar maximum from the layout.
		if (width_screen <= 320) {
			spaceMax = 30;
			spacingSb.setMax(30);
			spaceDistance = 0;
		} else if (width_screen <= 480) {
			spaceMax = 50;
			spacingSb.setMax(40);
			spaceDistance = 10;
		}
		// The default is one third of the way up the range, e.g. (72 - 24) / 3 + 24 = 40 at 720
		// px. A stored "rdfontsize" replaces it.
		int fontsize = ((int) (maxFontSize - minFontSize) / 3)
				+ (int) minFontSize;
		fontsize = StringUtils.toInt(AppConfig.getAppConfig(this).getPref(
				"rdfontsize", String.valueOf(fontsize)));
		// Default spacing is likewise one third up: (60 - 20) / 3 + 20 = 33.
		int fontspace = ((spaceMax - spaceDistance) / 3 + spaceDistance);
		fontspace = StringUtils.toInt(AppConfig.getAppConfig(this).getPref(
				"rdfontpadding", String.valueOf(fontspace)));
		// The bar holds the offset above spaceDistance, not the spacing itself.
		spacingSb.setProgress(fontspace - spaceDistance);
		sizeSb.setMax(((int) maxFontSize - (int) minFontSize));
		int size = fontsize - (int) minFontSize;
		// At 480 px the range is 32 and 32 % 3 = 2, so sizeIndex becomes 1; the int remainder
		// passes the 1.5 test only when it is 2.
		if (width_screen == 480) {
			if ((int) (maxFontSize - minFontSize) % 3 >= 1.5) {
				sizeIndex = 1;
			} else {
				sizeIndex = -1;
			}
		}
		sizeSb.setProgress(size);

		cb_light_system = (CheckBox) findViewById(R.id.cb_light_system);
		lightSb = (SeekBar) findViewById(R.id.sb_light);
		lightSb.setMax(255);
		// Listeners are attached after the initial setProgress calls, because their callbacks use
		// bookReadPreview, which is only created further down.
		sizeSb.setOnSeekBarChangeListener(sizeSbChangeListener);
		spacingSb.setOnSeekBarChangeListener(spacingSbChangeListener);

		try {
			int ligh_sys = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			ligh_sys = StringUtils.toInt(AppConfig.getAppConfig(this)
					.getPref("rdbrightness", ligh_sys + ""));

			// The bar shows the stored manual level even when system brightness is in effect.
			lightSb.setProgress(ligh_sys);
			// The same floor of 10 as the seek bar listener keeps the window from going dark.
			if (ligh_sys < 10) {
				ligh_sys = 10;
			}
			if (AppConfig.getAppConfig(this).getBooleanPref(
					"rdbrightnessSystem", true)) {
				// -255 makes SetLight write -1.0, a negative screenBrightness that leaves the
				// window on the system's own brightness.
				ligh_sys = -255;
			}
			SetLight(ligh_sys);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// Attached after setProgress so loading the stored level does not run the listener.
		lightSb.setOnSeekBarChangeListener(lightSbChangeListener);
		cb_light_system.setOnClickListener(this);
		arrBgColor[0] = Color.rgb(242, 242, 218);
		arrBgColor[1] = Color.rgb(218, 242, 242);
		arrBgColor[2] = Color.rgb(218, 242, 224);
		arrBgColor[3] = Color.rgb(242, 218, 235);

		arrBgColor[4] = Color.rgb(229, 229, 229);
		arrBgColor[5] = Color.rgb(22, 22, 22);

		arrTextColor[0] = Color.rgb(76, 74, 66);
		arrTextColor[1] = Color.rgb(76, 89, 81);
		arrTextColor[2] = Color.rgb(76, 80, 89);
		arrTextColor[3] = Color.rgb(89, 76, 86);

		arrTextColor[4] = Color.rgb(64, 64, 64);
		arrTextColor[5] = Color.rgb(86, 86, 86);

		mSpecialGridView = (DollGridView) findViewById(R.id.gr_read_special_effects);
		mSpecialGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clears the old flag before moving the index so exactly one effect stays
						// selected in the adapter's data.
						specialData.get(specialIndex).setSelect(false);
						specialIndex = position;
						specialData.get(specialIndex).setSelect(true);
						setingSpecialEAdapter.notifyDataSetChanged();
						AppConfig.getAppConfig(ReadSettingActivity.this)
								.setPref("rdreadspecialeffects",
										String.valueOf(position));
					}
				});

		mBgGridView = (DollGridView) findViewById(R.id.gr_read_setting_bg);
		mBgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same single-selection swap as the effect grid, and the preview takes the colour
				// pair at the clicked position.
				readSettingBgs.get(pre_rb_bg).setSelect(false);
				pre_rb_bg = position;
				readSettingBgs.get(pre_rb_bg).setSelect(true);
				bookReadPreview.setM_backColor(arrBgColor[position]);
				bookReadPreview.setM_textColor(arrTextColor[position]);

				bookReadPreview.invalidate();
				bgAdapter.notifyDataSetChanged();

				AppConfig.getAppConfig(ReadSettingActivity.this).setPref(
						"rdreadstyle", String.valueOf(position));

			}
		});

		// Both stored indices must be read before initBgData so the initial selection flags match
		// them.
		final String fontbg = AppConfig.getAppConfig(this).getPref("rdreadstyle", "0");
		pre_rb_bg = StringUtils.toInt(fontbg);
		specialIndex = StringUtils.toInt(AppConfig.getAppConfig(this).getPref(
				"rdreadspecialeffects", "0"));

		// Requires arrBgColor to be filled first, since the background items copy those colours.
		initBgData();

		rl_text_frame = (RelativeLayout) findViewById(R.id.rl_text_frame);
		// Preview width is the screen width less 30 dp; the height comes from the layout's fixed
		// frame height, and createBitmap rejects a size that is not positive.
		int preview_width = width_screen - dip2px(this, 30f);
		int preview_hight = rl_text_frame.getLayoutParams().height;
		bookReadPreview = new BookReadPreview(this, preview_width, preview_hight);
		rl_text_frame.addView(bookReadPreview);
		preview_bitmap = Bitmap.createBitmap(preview_width, preview_hight,
				Bitmap.Config.ARGB_8888);
		preview_canvas = new Canvas(preview_bitmap);
		bookReadPreview.setM_fontSize(fontsize);
		bookReadPreview.setM_fontpadding(fontspace);
		bookReadPreview.setM_backColor(arrBgColor[StringUtils.toInt(fontbg)]);
		bookReadPreview.setM_textColor(arrTextColor[StringUtils.toInt(fontbg)]);
		// Renders once into the offscreen bitmap with the loaded font, spacing and colours.
		bookReadPreview.draw(preview_canvas);
		if (AppConfig.getAppConfig(this).getBooleanPref("rdbrightnessSystem",
				true)) {
			cb_light_system.setChecked(true);
		}

	}

	/**
	 * Builds six colour items and three effect items, marking the one whose index matches the
	 * stored choice. The effect items carry string resource ids in their bg field, not colours.
	 */
	private void initBgData() {
		for (int i = 0; i < 6; i++) {
			ReadSettingBg bgData = new ReadSettingBg();
			bgData.setBg(arrBgColor[i]);
			if (pre_rb_bg == i) {
				bgData.setSelect(true);
			} else {
				bgData.setSelect(false);
			}
			readSettingBgs.add(bgData);
		}
		int[] array = new int[] { R.string.book_special_effects_base,
				R.string.book_special_effects_downup,
				R.string.book_special_effects_3d };
		for (int j = 0; j < 3; j++) {
			ReadSettingBg bgData = new ReadSettingBg();
			bgData.setBg(array[j]);
			if (specialIndex == j) {
				bgData.setSelect(true);
			} else {
				bgData.setSelect(false);
			}
			specialData.add(bgData);
		}
		bgAdapter = new ReadSetingBgAdapter(this, readSettingBgs, 0);
		mBgGridView.setAdapter(bgAdapter);
		setingSpecialEAdapter = new ReadSetingSpecialEAdapter(this, specialData);
		mSpecialGridView.setAdapter(setingSpecialEAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_about:
			onBackPressed();
			break;
		case R.id.cb_light_system:
			// Checked means follow the system. Mode 1 is automatic brightness and maps to -255;
			// otherwise the current manual system level (0 to 255) is applied. If reading the mode
			// fails, mode stays 0 and the manual level is used.
			if (cb_light_system.isChecked()) {
				int mode = 0;
				try {
					mode = Settings.System.getInt(getContentResolver(),
							"screen_brightness_mode");
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				try {
					int ligh_sys;
					if (mode == 1) {
						ligh_sys = -255;
					} else {
						ligh_sys = Settings.System.getInt(getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS);
					}
					SetLight(ligh_sys);
					AppConfig.getAppConfig(ReadSettingActivity.this)
							.setBooleanPref("rdbrightnessSystem", true);
					tv_readsetting_tip.setVisibility(View.GONE);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Unchecked: fall back to the bar's level with the same floor of 10.
				AppConfig.getAppConfig(ReadSettingActivity.this)
						.setBooleanPref("rdbrightnessSystem", false);
				int tvalue = lightSb.getProgress();
				if (tvalue < 10) {
					tvalue = 10;
				}
				SetLight(tvalue);
			}
			break;
		case R.id.bt_reset:
			// Setting progress fires the size and spacing listeners, which update the preview and
			// save the default values.
			sizeSb.setProgress((int) (maxFontSize - minFontSize) / 3);
			spacingSb.setProgress((spaceMax - spaceDistance) / 3);
			AppConfig.getAppConfig(ReadSettingActivity.this).setBooleanPref(
					"rdbrightnessSystem", true);
			SetLight(-255);
			cb_light_system.setChecked(true);
			// Clears the current selection before forcing background 0, keeping the
			// single-selection rule.
			readSettingBgs.get(pre_rb_bg).setSelect(false);
			readSettingBgs.get(0).setSelect(true);
			bgAdapter.notifyDataSetChanged();
			AppConfig.getAppConfig(ReadSettingActivity.this).setPref(
					"rdreadstyle", String.valueOf(0));
			pre_rb_bg = 0;
			bookReadPreview.setM_backColor(arrBgColor[pre_rb_bg]);
			bookReadPreview.setM_textColor(arrTextColor[pre_rb_bg]);
			bookReadPreview.invalidate();
			tv_readsetting_tip.setVisibility(View.GONE);
		default:
			break;
		}
	}

	/**
	 * The callback matches no message codes and returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
			return false;
		}
	});

	// Seekbar监听
	private SeekBar.OnSeekBarChangeListener sizeSbChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Font size is minFontSize plus progress, e.g. 24 + 16 = 40 at 720 px. It is saved on
			// every change and shown in the tip.
			int tvalue = seekBar.getProgress();
			bookReadPreview.setM_fontSize((int) minFontSize + tvalue);
			bookReadPreview.invalidate();
			AppConfig.getAppConfig(ReadSettingActivity.this).setPref(
					"rdfontsize",
					String.valueOf(seekBar.getProgress() + (int) minFontSize));
			tv_readsetting_tip.setText((int) minFontSize + tvalue + "");
			tv_readsetting_tip.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			tv_readsetting_tip.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			tv_readsetting_tip.setVisibility(View.GONE);
		}
	};

	private SeekBar.OnSeekBarChangeListener spacingSbChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Spacing is spaceDistance plus progress, saved on every change and echoed in the tip.
			int tvalue = seekBar.getProgress();
			bookReadPreview.setM_fontpadding(spaceDistance + tvalue);
			bookReadPreview.invalidate();
			AppConfig.getAppConfig(ReadSettingActivity.this).setPref(
					"rdfontpadding",
					String.valueOf(spaceDistance + tvalue));
			System.out.println("spacedd:"+tvalue);
			tv_readsetting_tip.setText(spaceDistance + tvalue + "");
			tv_readsetting_tip.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			tv_readsetting_tip.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			tv_readsetting_tip.setVisibility(View.GONE);
		}
	};

	private SeekBar.OnSeekBarChangeListener lightSbChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Levels under 10 are raised to 10 before applying so the window cannot go almost
			// black; the tip shows the raised value.
			int tvalue = seekBar.getProgress();
			if (tvalue < 10) {
				tvalue = 10;
			}
			SetLight(tvalue);
			tv_readsetting_tip.setText(tvalue + "");
			tv_readsetting_tip.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			tv_readsetting_tip.setVisibility(View.VISIBLE);
			// Touching the bar switches off system brightness in both the checkbox and the
			// preference.
			cb_light_system.setChecked(false);
			AppConfig.getAppConfig(ReadSettingActivity.this).setBooleanPref(
					"rdbrightnessSystem", false);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			tv_readsetting_tip.setVisibility(View.GONE);
			// Stores the raw progress, possibly below 10; the floor is applied again when the
			// level is loaded.
			AppConfig.getAppConfig(ReadSettingActivity.this).setPref(
					"rdbrightness", Integer.toString(seekBar.getProgress()));
		}
	};

	/**
	 * Maps a 0 to 255 level to the 0.0 to 1.0 window brightness, e.g. 128 gives about 0.50. It
	 * affects only this window, not the system setting.
	 */
	private void SetLight(int tmpInt) {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		float tmpFloat = (float) tmpInt / 255;
		wl.screenBrightness = tmpFloat;

		getWindow().setAttributes(wl);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel: 30 dp at density 1.5 gives
		// 45.5, which becomes 45.
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed so the caller receives RESULT_SETTING when the activity
		// finishes.
		setResult(RESULT_SETTING);
		super.onBackPressed();
		finish();
		// Replaces the default exit transition with a fade-in and a slide out to the right.
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

}
