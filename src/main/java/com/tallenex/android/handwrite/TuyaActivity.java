/*
 * Drives a handwriting screen built from a horizontal scroll view with two panes: a side menu with
 * pen, size, save and share controls, and a pane with a drawing surface over a grid of written
 * characters. The grid is backed by imagesPath, where null marks a blank cell, and by the static
 * curPosition cursor. The toolbar buttons move the cursor, insert blanks or delete entries, then
 * redraw through HandImageAdapter. captureHandler, which is handed to that adapter, runs
 * TestUtils.shoot and, on message 1, either returns to the calling editor or stores a new note
 * with an image attachment. Much of the state lives in static InfoConstants and Setting fields, so
 * setDisplaySize must run before onCreate reads the brush size.
 */
package com.tallenex.android.handwrite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.R;
import com.tallenex.android.telriRioApplication;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.Attachment;
import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.ui.mSeekBar;
import com.tallenex.utils.ImageTools;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 手写板控制逻辑
 */
public class TuyaActivity extends TelririoBaseActivity implements
		GestureDetector.OnGestureListener {
	/** 是否保存手写板信息 */
	public static boolean saveFlag = false;

	static int baseCount = 0;

	/** 汉字的当前位置 */
	public static int curPosition = 0;

	/** 手写汉字序列的适配器 */
	public HandImageAdapter adapter;

	/** 汉字输入控件 */
	public GridView gridview;
	/**
	 * Created in onCreate from the shared database instance and used only by the save paths, for
	 * category lookup and note and attachment inserts.
	 */
	private DatabaseRobot idb;
	/**
	 * menu is the side pane and app is the writing pane; both are inflated in onCreate and passed
	 * to the scroll view in that order, so index 0 is menu and index 1 is app.
	 */
	View menu;
	View app;
	MyHorizontalScrollView scrollView;
	boolean menuOut = false;
    int btnWidth;
	/**
	 * One entry per grid cell, in display order; null is a blank cell. clearHw and initGridView
	 * leave exactly one null entry, so the list is never empty and cursor 0 always points at a
	 * valid cell.
	 */
	public ArrayList<String> imagesPath = new ArrayList<String>();

	private PaperView tuyaView = null;
	private ImageView rb1 = null;
	private ImageView rb2 = null;
	private ImageView brushImg = null;
	private mSeekBar seekBar = null;
	private Button backBtn = null;
	private Button imageBtn = null;
	private Button saveBtn = null;
	private Button mailBtn = null; // 分享邮件
	private Button smsBtn = null; // 分享短信
	private Button clearBtn = null; // 清空手写板
	private Button goBackBtn = null; // 返回首页
	private Button goOnBtn = null; // 继续手写
	private Button toLeftBtn = null;
	private Button miBtn = null;
	private Button leftBtn = null; // 左移
	private Button rightBtn = null; // 右移
	private Button delBtn = null; // 删除
	private Button enterBtn = null; // 回车键
	public ImageView bgTv = null; // 覆盖在汉字输入控件上的米字格
	public TextView bgTv2 = null; // 覆盖在汉字输入控件上的米字格(可监听事件)

	/**
	 * Filled in by save from the current or default category just before the note is inserted.
	 */
	private String notebook = null;
	private long notebookId = Setting.DEFAULT_CATEGORY_ID;

	@Override
	public void onResume() {
		super.onResume();
		// Session tracking is paired with onPause below, so each visible period of the screen is
		// reported.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// Handler：截取手写内容后恢复界面，msg.what为1时保存笔记
	Handler captureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 截图前暂时隐藏工具条按钮
			toLeftBtn.setVisibility(View.INVISIBLE);
			leftBtn.setVisibility(View.INVISIBLE);
			miBtn.setVisibility(View.INVISIBLE);
			rightBtn.setVisibility(View.INVISIBLE);
			delBtn.setVisibility(View.INVISIBLE);
			enterBtn.setVisibility(View.INVISIBLE);
			// The grid overlay is restored to this saved state afterwards rather than forced
			// visible, so a user who hid it with the grid button keeps it hidden.
			int tempState = bgTv.getVisibility();
			bgTv.setVisibility(View.INVISIBLE);
			// GONE hides the drawing surface while shoot runs; it is not made visible again here,
			// and goon shows it again the next time the pane is reopened.
			tuyaView.setVisibility(View.GONE);
			TestUtils test = new  TestUtils(TuyaActivity.this);
			test.shoot();
			toLeftBtn.setBackgroundResource(R.drawable.btn_wn6_action);
			// 截图后恢复工具条按钮
			toLeftBtn.setVisibility(View.VISIBLE);
			leftBtn.setVisibility(View.VISIBLE);
			miBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			delBtn.setVisibility(View.VISIBLE);
			enterBtn.setVisibility(View.VISIBLE);
			bgTv.setVisibility(tempState);
			scrollView.smoothScrollTo(0, 0);
			// Marks the writing pane inactive, matching the scroll back to x = 0 above; goon
			// checks this flag to choose between saving and reopening the pane.
			InfoConstants.orientation = false;
			// Only message 1 stores anything; any other value just takes the capture and restores
			// the layout.
			if(msg.what == 1){
				if(InfoConstants.notetohandwrite){
					// saveToCreateNote finishes the activity with result code 10, and clearHw then
					// resets the grid so the static cursor does not carry into the next session.
					saveToCreateNote();
					clearHw();
					InfoConstants.notetohandwrite = false;
				}else{
					saveToNote();
				}
				saveFlag = false;
			}

		}
	};

	@Override
	protected void onRestart() {
		// 重新初始化手写图片界面为主界面(汉字横向滑动界面)
		if (InfoConstants.orientation == false) {
			scrollView.smoothScrollTo(0, 0);
			InfoConstants.orientation = false;
		}
		super.onRestart();
	}

	/**
	 * Picks brush settings from the exact screen density. For density 2.0 the size is "150pt" with
	 * minimum 45. For 1.5 and 1.0 it is "88pt" with minimum 10. Any other value, such as 3.0, gets
	 * "80pt" and leaves baseW at its earlier value. brushSize must stay a number followed by "pt",
	 * because regisiterListener strips "pt" and parses the rest as an int.
	 */
	private void setDisplaySize() {
		// 标记当前为手写界面
		InfoConstants.orientation = true;
		// 初始化手写板临时保存手稿的文件夹
		File file = new File(Setting.BRUSHTEMP_IMG_TEMP_PATH);
		if (!file.exists()) {
			// mkdir creates only the last folder, so this succeeds only if the parent directory
			// already exists.
			file.mkdir();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.density == 2) {
			InfoConstants.scaleFactor = 150;
			InfoConstants.brushSize = "150pt";
			InfoConstants.minBrushSize = 45;
			InfoConstants.baseW = 20;
		} else if (dm.density == 1.5) {
			InfoConstants.scaleFactor = 75;
			InfoConstants.brushSize = "88pt";
			InfoConstants.minBrushSize = 10;
			InfoConstants.baseW = 10;
		} else if (dm.density == 1) {
			InfoConstants.scaleFactor = 75;
			InfoConstants.brushSize = "88pt";
			InfoConstants.minBrushSize = 10;
			InfoConstants.baseW = 10;
		} else {
			InfoConstants.scaleFactor = 95;
			InfoConstants.brushSize = "80pt";
			InfoConstants.minBrushSize = 10;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, so this call must stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before the seek bar and tuyaView.setFudeSize read InfoConstants.brushSize.
		setDisplaySize();
		
		// Registers this screen with the application object, which keeps its own list of
		// activities.
		telriRioApplication.getInstance().addActivity(this);
		
		context = this;
		idb = new DatabaseRobot(telriRioDatabase.getInstance());
		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.horz_scroll_with_list_menu, null);

		setContentView(scrollView);
		menu = inflater.inflate(R.layout.horz_scroll_menu, null); // 手写菜单界面
		app = inflater.inflate(R.layout.horz_scroll_app, null); // 汉字横向滑动界面
		// 汉字输入控件底部的工具条
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);

		// 画笔类型单选按钮初始化
		rb1 = (ImageView) menu.findViewById(R.id.rb1);
		rb2 = (ImageView) menu.findViewById(R.id.rb2);
		// These defaults are overwritten just below according to paintType; type 1 highlights rb1
		// and any other value highlights rb2.
		rb1.setImageResource(R.drawable.wnm5_2);
		rb2.setImageResource(R.drawable.wnm5);
		// 画笔粗细控件初始化
		seekBar = (mSeekBar) menu.findViewById(R.id.seek);
		brushImg = (ImageView) menu.findViewById(R.id.brush_img); // 左侧画笔图片
		// 根据不同画笔类型设置界面
		if (InfoConstants.paintType == 1) {
			brushImg.setImageResource(R.drawable.brush_img);
			rb1.setImageResource(R.drawable.wnm5_2);
			rb2.setImageResource(R.drawable.wnm5);
		} else {
			brushImg.setImageResource(R.drawable.pen_img);
			rb1.setImageResource(R.drawable.wnm5);
			rb2.setImageResource(R.drawable.wnm5_2);
		}
		// 控制菜单按钮
		backBtn = (Button) menu.findViewById(R.id.back_btn);
		saveBtn = (Button) menu.findViewById(R.id.save_btn);
		imageBtn = (Button) menu.findViewById(R.id.image_btn);
		mailBtn = (Button) menu.findViewById(R.id.share_mail_btn);
		smsBtn = (Button) menu.findViewById(R.id.share_sms_btn);
		clearBtn = (Button) menu.findViewById(R.id.clear_btn);
		goBackBtn = (Button) menu.findViewById(R.id.go_back_btn);
		goOnBtn = (Button) menu.findViewById(R.id.go_on_btn);
		// 控制工具条
		leftBtn = (Button) app.findViewById(R.id.wn_btn2);
		miBtn = (Button) app.findViewById(R.id.mi_btn);
		rightBtn = (Button) app.findViewById(R.id.wn_btn3);
		delBtn = (Button) app.findViewById(R.id.wn_btn5);
		enterBtn = (Button) app.findViewById(R.id.wn_btn4);
		bgTv = (ImageView) app.findViewById(R.id.bg_tv);
		bgTv2 = (TextView) app.findViewById(R.id.bg_tv2);
		// Needs app to be inflated already, since the grid is looked up inside it.
		initGridView();

		// 左侧菜单滑动按钮
		Button btnSlide = (Button) tabBar.findViewById(R.id.toleft);
		toLeftBtn = btnSlide;
		toLeftBtn.setOnClickListener(new ClickListenerForScrolling(this,
				scrollView, menu, btnSlide));

		// 添加左侧菜单和手写界面两个子视图
		View[] children = new View[] { menu, app };
		// Index 1 is app, so the screen opens on the writing pane and not on the menu.
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(btnSlide));

		tuyaView = (PaperView) app.findViewById(R.id.tuya);
		// Passes the density-based size chosen in setDisplaySize to the drawing surface.
		tuyaView.setFudeSize(InfoConstants.brushSize);
		// 其他按钮监听事件
		regisiterListener();
	}

	/**
	 * Creates the adapter over the same imagesPath list that the buttons edit, together with
	 * captureHandler. Adding one null gives an empty grid a single blank cell for the cursor.
	 */
	private void initGridView() {
		adapter = new HandImageAdapter(this, imagesPath, captureHandler);
		gridview = (GridView) app.findViewById(R.id.gridview);
		// 图片序列初始为一个空位
		imagesPath.add(null);
		gridview.setAdapter(adapter);
	}

	// 注册其他按钮监听事件
	private void regisiterListener() {
		// 左上角返回按钮点击监听事件
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showQuitDialog();
			}

		});

		// 截屏保存图片到相册
		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns the path of the stored image, which is then put into a file URI for the
				// broadcast below.
				String saved = TestUtils.saveImageToLocal(TuyaActivity.this); // 将手写内容分享到图库作为图片保存
				// Asks the media scanner to add the new image, so the gallery shows it.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + saved)));

			}
		});

		// 保存手稿
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveFlag = false;

				// When the screen was opened from note creation, nothing is written here; result
				// code 10 tells the caller to continue, and the static flag is cleared so later
				// sessions save as new notes.
				if (InfoConstants.notetohandwrite)
				{//创建笔记-跳转至手写板界面：清空手写,直接返回创建笔记界面
					clearHw();
					setResult(10);
					InfoConstants.notetohandwrite = false;
					finish();
				}
				else
				{
					saveToNote();
				}
			}
		});

		// 选择笔
		brushImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles between pen type 1 and type 2, updating the preview image and the two
				// radio images to match; any other paintType value leaves everything unchanged.
				switch (InfoConstants.paintType) {
				case 1:
					InfoConstants.paintType = 2;
					brushImg.setImageResource(R.drawable.pen_img);
					rb1.setImageResource(R.drawable.wnm5);
					rb2.setImageResource(R.drawable.wnm5_2);
					showToast("已选择为钢笔");
					break;
				case 2:
					InfoConstants.paintType = 1;
					brushImg.setImageResource(R.drawable.brush_img);
					rb1.setImageResource(R.drawable.wnm5_2);
					rb2.setImageResource(R.drawable.wnm5);
					showToast("已选择为毛笔");
					break;
				default:
					break;
				}
			}

		});

		// Starts the slider at the current size, for example "88pt" becomes 88.
		seekBar.setProgress(Integer.parseInt(InfoConstants.brushSize.replace(
				"pt", "")));
		seekBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				int bSize = seekBar.getProgress();
				InfoConstants.brushSize = String.valueOf(bSize) + "pt";
				tuyaView.setFudeSize(InfoConstants.brushSize);
				// 针对不同尺寸的手机，有不同的背景笔划粗细值设置
				if (Setting.disW == 800 && Setting.disH == 1280) {
					if (bSize >= 100) {
						InfoConstants.minBrushSize = 45;
					} else {
						InfoConstants.minBrushSize = 10;
					}

				} else if (Setting.disW == 720 && Setting.disH == 1280) {
					if (bSize >= 100) {
						InfoConstants.minBrushSize = 45;
					} else {
						InfoConstants.minBrushSize = 10;
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) {
			}

		});

		// 邮件分享功能
		mailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set before leaving for another app; it is read elsewhere through InfoConstants.
				InfoConstants.pick = true;
				Intent it = new Intent(Intent.ACTION_SEND);
				PackageManager pm = getPackageManager();
				pm.queryIntentActivities(it, 0);
				String[] tos = { "" };
				String[] ccs = { "" };
				it.putExtra(Intent.EXTRA_EMAIL, tos);
				it.putExtra(Intent.EXTRA_CC, ccs);
				// The user's nickname goes into the subject only when it is non-empty and at most
				// four characters; otherwise a fixed subject is used.
				if(Setting.USER_NICKNAME.equals("")||Setting.USER_NICKNAME.length()>4)
				{
					it.putExtra(Intent.EXTRA_SUBJECT, "【微笔记】给您发来的亲笔信"); //邮箱主题
				}
				else 
				{
					it.putExtra(Intent.EXTRA_SUBJECT, Setting.USER_NICKNAME+"给您发来的亲笔信"); //邮箱主题
				}
				it.putExtra(Intent.EXTRA_TEXT, "(来自微笔记Android版：http://www.vnotes.example)");
				// Attaches the image at HANDWRITE_IMG_PATH, so the handwriting has to have been
				// captured there before sharing.
				it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
						Setting.HANDWRITE_IMG_PATH)));
				it.setType("text/html");
				// Tries a fixed compose activity first, then a second one. startActivity throws
				// when that component is not installed, which leads to the next attempt.
				try {//启动邮箱
					it.setClassName("com.android.email",
							"com.android.email.activity.MessageCompose");
					startActivity(it);

				} catch (Exception e) {
					try {
						it.setClassName("com.htc.android.mail",
								"com.htc.android.mail.ComposeActivity");
						startActivity(it);
					}

					catch (Exception e1) {
						// Last resort: a plain ACTION_SEND with no component, which the system
						// resolves to any app that accepts the text/html type.
						it = new Intent(Intent.ACTION_SEND);
						PackageManager pm1 = getPackageManager();
						List<ResolveInfo> mApps1 = pm1.queryIntentActivities(it, 0);
						for (int i = 0; i < mApps1.size(); i++) {
							ResolveInfo info = mApps1.get(i);
						}
						String[] tos1 = { "" };
						String[] ccs1 = { "" };
						it.putExtra(Intent.EXTRA_EMAIL, tos1);
						it.putExtra(Intent.EXTRA_CC, ccs1);
						it.putExtra(Intent.EXTRA_TEXT, "(来自微笔记Android版：http://www.vnotes.example)");
						if(Setting.USER_NICKNAME.equals("")||Setting.USER_NICKNAME.length()>4)
						{
							it.putExtra(Intent.EXTRA_SUBJECT, "【微笔记】给您发来的亲笔信"); //邮箱主题
						}
						else 
						{
							it.putExtra(Intent.EXTRA_SUBJECT, Setting.USER_NICKNAME+"给您发来的亲笔信"); //邮箱主题
						}
						it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
								Setting.HANDWRITE_IMG_PATH)));
						it.setType("text/html");
						startActivity(it);
					}
				}

			}
		});

		// 短信分享功能
		smsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				InfoConstants.pick = true;
				Intent intent1 = null;
				// Same sequence as mail: three fixed component names of the platform messaging app
				// are tried in turn, each failing with an exception when absent, then an
				// unaddressed ACTION_SEND.
				try {// 依次尝试不同机型的短信界面
					Uri imageUri = Uri.parse("file://"
							+ Setting.HANDWRITE_IMG_PATH);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, "(来自微笔记Android版：http://www.vnotes.example)");
					// The same link text is put under both the standard text extra and the
					// sms_body key, since receivers may read either one.
					shareIntent.putExtra("sms_body", "(来自微笔记Android版：http://www.vnotes.example)");
					if(Setting.USER_NICKNAME.equals("")||Setting.USER_NICKNAME.length()>4)
					{
						shareIntent.putExtra("subject", "【微笔记】给您发来的亲笔信");
					}
					else 
					{
						shareIntent.putExtra("subject", Setting.USER_NICKNAME+"给您发来的亲笔信");
					}
					shareIntent.setType("image/png");
					shareIntent
					.setClassName("com.android.mms",
					"com.android.mms.ui.ComposeMessageActivity");
					startActivity(shareIntent);
				} catch (Exception e) {
					try {
						Uri imageUri = Uri.parse("file://"
								+ Setting.HANDWRITE_IMG_PATH);
						intent1 = new Intent(Intent.ACTION_SEND);
						intent1.putExtra(Intent.EXTRA_STREAM, imageUri);
						intent1.putExtra(Intent.EXTRA_TEXT, "(来自微笔记Android版：http://www.vnotes.example)");
						intent1.putExtra("sms_body", "(来自微笔记Android版：http://www.vnotes.example)");
						if(Setting.USER_NICKNAME.equals("")||Setting.USER_NICKNAME.length()>4)
						{
							intent1.putExtra("subject", "【微笔记】给您发来的亲笔信");
						}
						else 
						{
							intent1.putExtra("subject", Setting.USER_NICKNAME+"给您发来的亲笔信");
						}
						intent1.setType("image/png");
						intent1
						.setClassName("com.android.mms",
						"com.android.mms.ui.ConversationComposer");
						startActivity(intent1);
					} catch (Exception es) {
						try {
							Uri imageUri = Uri.parse("file://"
									+ Setting.HANDWRITE_IMG_PATH);
							intent1 = new Intent(Intent.ACTION_SEND);
							intent1.putExtra(Intent.EXTRA_STREAM, imageUri);
							intent1.putExtra(Intent.EXTRA_TEXT, "(来自微笔记Android版：http://www.vnotes.example)");
							intent1.putExtra("sms_body", "(来自微笔记Android版：http://www.vnotes.example)");
							if(Setting.USER_NICKNAME.equals("")||Setting.USER_NICKNAME.length()>4)
							{
								intent1.putExtra("subject", "【微笔记】给您发来的亲笔信");
							}
							else 
							{
								intent1.putExtra("subject", Setting.USER_NICKNAME+"给您发来的亲笔信");
							}
							intent1.setType("image/png");
							intent1
							.setClassName("com.android.mms",
							"com.android.mms.ui.ComposeMessageRouterActivity");
							startActivity(intent1);
						} catch (Exception e1) {
							// This final intent has no component, so any app that accepts
							// image/png can receive it.
							intent1 = new Intent(Intent.ACTION_SEND);
							if(Setting.USER_NICKNAME.equals("")||Setting.USER_NICKNAME.length()>4)
							{
								intent1.putExtra("subject", "【微笔记】给您发来的亲笔信");
							}
							else 
							{
								intent1.putExtra("subject", Setting.USER_NICKNAME+"给您发来的亲笔信");
							}
							intent1.putExtra("sms_body", "The SMS text");
							intent1.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(new File(
											Setting.HANDWRITE_IMG_PATH)));
							intent1.setType("image/png");
							startActivity(intent1);
						}

					}
				}
			}
		});

		// 清空手写内容
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing only happens after confirmation; cancel closes the dialog and leaves
				// the grid as it is.
				new AlertDialog.Builder(TuyaActivity.this)
				.setTitle("温馨提示").setMessage("是否清空手写内容？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						clearHw();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				}).create().show();
			}

		});

		// In the note-creation flow the back-to-home button is relabelled, though it still opens
		// the same quit dialog.
		if (InfoConstants.notetohandwrite) {
			goBackBtn.setText("返回编辑界面");
		}

		// 返回
		goBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showQuitDialog();
			}

		});

		// 继续输入手写内容
		goOnBtn.setOnClickListener(new ClickListenerForScrolling(this,
				scrollView, menu, toLeftBtn));

		// 背景本文字输入控件响应
		bgTv2.setOnClickListener(new ClickListenerForScrolling(this, scrollView,
				menu, toLeftBtn));

		// 背景汉字输入界面下部功能按钮的米字格按钮的监听事件：每点一次在显示背景米字格和不显示背景米字格之间切换
		miBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the grid overlay between INVISIBLE and VISIBLE and reports an analytics
				// event only when it is turned on.
				if (bgTv.getVisibility() == View.INVISIBLE) {
					bgTv.setVisibility(View.VISIBLE);
					MobclickAgent.onEvent(TuyaActivity.this, "mi");
				} else {
					bgTv.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 背景汉字输入界面下部功能按钮的左移按钮的监听事件：游标向汉字序列的前部移动一位
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// At 0 the click does nothing, so the cursor never goes negative.
				if (curPosition > 0) {
					curPosition--;
					adapter.notifyDataSetChanged();
				}
			}
		});
		// 背景汉字输入界面下部功能按钮的右移按钮的监听事件：游标向汉字序列的后部移动一位
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Inside the list the cursor steps right unless it is already at 64 or beyond,
				// where a warning is shown and nothing moves.
				if (curPosition < imagesPath.size() - 1) { // imagesPath存放每个汉字或标点的内容
					if (curPosition >= 64) {
						showToast("超出最大输入！");
					} else {
						curPosition++;
						adapter.notifyDataSetChanged();
					}
				} else if (curPosition == imagesPath.size() - 1) { // 在句末，右移时 补空格
					int tempCur = curPosition;
					boolean full = false;
					if (tempCur >= 64)
						full = true;
					if (full) {
						showToast("超出最大输入！");
					} else {
						if (tempCur >= 0 && tempCur < 1) {
							tempCur = 1 - tempCur;
						} else {
							while (true) {
								if (tempCur - 1 < 0) {
									break;
								}
								tempCur = tempCur - 1;
							}
							tempCur = 1 - tempCur;
						}

						for (int i = 0; i < tempCur; i++) {
							imagesPath.add(curPosition, null);
							curPosition++;
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// 背景汉字输入界面下部功能按钮的删除按钮的监听事件：前一个汉字被删除，游标左移
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing at cursor 0, since nothing precedes it, or past the end. Otherwise
				// the cell just before the cursor is removed and the cursor follows it.
				if (curPosition > imagesPath.size() - 1 || curPosition <= 0) {

				} else {
					imagesPath.remove(curPosition - 1);
					curPosition--;
					adapter.notifyDataSetChanged();
					for (int i = 0; i < imagesPath.size(); i++) {
					}
				}
			}
		});
		// 背景汉字输入界面下部功能按钮的回车按钮的监听事件：游标移到下一个8的整数倍位置，例如游标为74，按下回车游标将为80
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int tempCur = curPosition;
				boolean full = false;
				// Enter is refused when the list has at least 57 cells and the cursor is at 57 or
				// beyond, or when some existing cell from index 56 to 63 holds content. A short
				// list, such as 10 cells, always passes.
				if (imagesPath.size() >= 57
						&& (tempCur >= 57 || imagesPath.get(56) != null)) {
					full = true;
				} else if (imagesPath.size() >= 58
						&& (tempCur >= 57 || imagesPath.get(57) != null)) {
					full = true;
				} else if (imagesPath.size() >= 59
						&& (tempCur >= 57 || imagesPath.get(58) != null)) {
					full = true;
				} else if (imagesPath.size() >= 60
						&& (tempCur >= 57 || imagesPath.get(59) != null)) {
					full = true;
				} else if (imagesPath.size() >= 61
						&& (tempCur >= 57 || imagesPath.get(60) != null)) {
					full = true;
				} else if (imagesPath.size() >= 62
						&& (tempCur >= 57 || imagesPath.get(61) != null)) {
					full = true;
				} else if (imagesPath.size() >= 63
						&& (tempCur >= 57 || imagesPath.get(62) != null)) {
					full = true;
				} else if (imagesPath.size() >= 64
						&& (tempCur >= 57 || imagesPath.get(63) != null)) {
					full = true;
				}
				if (full) {
					showToast("超出最大输入！不允许使用回车");
				} else {
					// Both branches give 8 minus (cursor mod 8). Cursor 13: 13 - 8 = 5, so 3
					// blanks are inserted and the cursor ends at 16. Cursor 16: the remainder is
					// 0, so a full 8 blanks are inserted and the cursor ends at 24.
					if (tempCur >= 0 && tempCur < 8) {
						tempCur = 8 - tempCur;
					} else {
						while (true) {
							if (tempCur - 8 < 0) {
								break;
							}
							tempCur = tempCur - 8;
						}
						tempCur = 8 - tempCur;
					}
					// Each blank goes in at the cursor, which then advances, so existing content
					// from the cursor onward shifts right by tempCur cells.
					for (int i = 0; i < tempCur; i++) {
						imagesPath.add(curPosition, null);
						curPosition++;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * 点击后切换到手写界面或保存当前手稿
	 */
	class ClickListenerForScrolling implements View.OnClickListener {
		/**
		 * The scroll view, menu and context are stored but onClick uses only btn, through the
		 * outer goon.
		 */
		HorizontalScrollView scrollView;
		View menu;
		Context context;
		Button btn;

		public ClickListenerForScrolling(Context context,
				HorizontalScrollView scrollView, View menu, Button btn) {
			this.context = context;
			this.scrollView = scrollView;
			this.menu = menu;
			this.btn = btn;
		}

		@Override
		public void onClick(View v) {
			goon(btn);
		}
	}

	// 表现继续输入手写内容的功能按钮的响应
	private void goon(Button btn) {
		// Measured width of the side menu; scrolling to it leaves the writing pane in view.
		int menuWidth = menu.getMeasuredWidth();

		// Ensure menu is visible
		menu.setVisibility(View.VISIBLE);

		// The same button does two jobs. While the writing pane is active it asks the adapter to
		// store the current stroke. Otherwise it reopens the pane, scrolls it into view and marks
		// it active.
		if (InfoConstants.orientation) { // 为TRUE时，为可手写界面
			saveImg(0); // 保存当前手稿
		} else {
			saveFlag = false;
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			tuyaView.setVisibility(View.VISIBLE); // 手写界面可视化
			scrollView.smoothScrollTo(menuWidth, 0);
			InfoConstants.orientation = true; // 记录当前页面为可手写板界面
			btn.setBackgroundResource(R.drawable.btn_wn1_action);
		}
	}

	/**
	 * Helper that remembers the width of the 'slide' button, so that the
	 * 'slide' button remains in view, even when the menu is showing.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {

		/**
		 * Filled in by onGlobalLayout, so it is 0 until the layout pass measures the slide button.
		 */
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			btnWidth = btnSlide.getMeasuredWidth();
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			if (idx == 0) {
				dims[0] = w - btnWidth - 35;
			}
		}
	}

	// 返回创建笔记界面
	public void saveToCreateNote() {
		// Result code 10 is the value the note-creation flow receives, the same one the save
		// button sends.
		setResult(10);
		this.finish();
	}
	public void saveToNote()
	{
		// Turns the captured image into a new note. The image at HANDWRITE_IMG_PATH is copied to
		// an attachment path built from a fresh note id, a bitmap named after the id is written
		// when the icon loads, the temp brush folder is deleted, and save inserts the records. If
		// the path is empty, nothing is stored and the activity stays open.
		Note currentNote = new Note();
		currentNote.note_id = Utils.generateID(Setting.USER_ID);
		String newImagePath = Utils.generateAttachmentPath(currentNote.note_id,
		"jpg");
		String oldImagePath = Setting.HANDWRITE_IMG_PATH;
		if (!oldImagePath.equals("")) {
		Utils.copyFile(oldImagePath, newImagePath);
		Attachment attachment = new Attachment((telriRioApplication) getApplicationContext(),null,1);
		attachment.setFilePath(newImagePath);
		if (attachment.loadIcon()) {
		try {
		    ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id), newImagePath);
			} catch (IOException e) {
			e.printStackTrace();
			}
		}
		//清空文件夹
		MyUtils.deleteFile(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH));
		 save(currentNote, attachment);
		} 
	}

	/**
	 * Fills the note's metadata; a current category of 0 means the user's default category is
	 * used. Only when insertNote returns a positive value is the attachment inserted, the grid
	 * cleared and the activity finished with result 1119. Otherwise it returns false and the
	 * screen stays as it was.
	 */
	private boolean save(Note currentNote, Attachment attachment) {
		boolean result = true;

		currentNote.content = "";

		notebookId = Setting.CURRENT_CATEGORY_ID;
		if (notebookId == 0)
			notebookId = idb.getDefaultCategory(Setting.USER_ID);

		notebook = idb.getCategoryName(notebookId);
		currentNote.category_id = notebookId;
		currentNote.category = notebook;
		currentNote.description = "";
		currentNote.title = "手写笔记";
		currentNote.create_time = new java.util.Date();

		currentNote.update_time = currentNote.create_time;
		currentNote.sync_time = currentNote.create_time;
		currentNote.user_id = Setting.USER_ID;
		currentNote.size = 0;
		currentNote.type = 1;
		currentNote.gps_x = Setting.gpx_x;
		currentNote.gps_y = Setting.gpx_y;
		// The result of insertNote is tested before the attachment insert, so an attachment is
		// never written for a note that failed to insert.
		if (currentNote != null && idb.getDB().insertNote(currentNote) > 0) {
			saveAttachment(currentNote, attachment);
			clearHw();
			this.setResult(1119);
			this.finish();
			saveFlag = false;
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Links the attachment to the note by note_id and gives it a new id from Utils.generateID
	 * before inserting it.
	 */
	private void saveAttachment(Note note, Attachment attachment) {
		HashMap<String, String> attIds = new HashMap<String, String>();
		long lastId = 0;
		attachment.note_id = note.note_id;
		attachment.create_time = new Date();
		attachment.attachment_id = Utils.generateID(Setting.USER_ID);
		if (true == attIds.containsKey(String.valueOf(attachment.attachment_id)))
			attachment.attachment_id = lastId + 1;

		lastId = attachment.attachment_id;
		attIds.put(String.valueOf(attachment.attachment_id),
				attachment.client_path);
		idb.getDB().insertAttachment(attachment);
	}
	
	
	private void saveToAttachment() {

		// Reads the note id from the launching intent. Long.parseLong throws NumberFormatException
		// when the extra is missing or not numeric.
		String noteIdStr = getIntent().getStringExtra("note_id");
		String newImagePath = Utils.generateAttachmentPath(
				Long.parseLong(noteIdStr), "jpg");
		String oldImagePath = Setting.HANDWRITE_IMG_PATH;
		Attachment attachment = new Attachment((telriRioApplication)getApplicationContext(),
				null, 1);
		// When the image path is empty, no file is copied, yet the attachment record is still
		// inserted below with this note id.
		if (!oldImagePath.equals("")) {
			Utils.copyFile(oldImagePath, newImagePath);
			attachment.setFilePath(newImagePath);
			if (attachment.loadIcon()) {
				try {
					ImageTools.saveMyBitmap(noteIdStr,
							newImagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//清空文件夹
			MyUtils.deleteFile(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH));
		}

		HashMap<String, String> attIds = new HashMap<String, String>();
		long lastId = 0;
		attachment.note_id = Long.parseLong(noteIdStr);
		attachment.create_time = new Date();
		attachment.attachment_id = Utils.generateID(Setting.USER_ID);
		if (true == attIds.containsKey(String.valueOf(attachment.attachment_id)))
			attachment.attachment_id = lastId + 1;

		lastId = attachment.attachment_id;
		attIds.put(String.valueOf(attachment.attachment_id),
				attachment.client_path);

		idb.getDB().insertAttachment(attachment);
	}

	public void clearHw() {
		// Static cursor and list go back to the single blank cell that initGridView starts with,
		// so later cursor checks stay in range.
		curPosition = 0; // 游标移到起点
		imagesPath.clear();
		imagesPath.add(null);
		adapter.notifyDataSetChanged(); // 更新GRIDVIEW界面
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void saveImg(int which) {
		// Sets the static flag before asking the adapter to act on cell `which`; goon always
		// passes 0.
		saveFlag = true;
		adapter.notifyData(which);
	}

	/**
	 * 刷新相册
	 */
	public void updateablum() {
		// Broadcasts a mount event for the external storage root so media apps rescan it.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
				+ Environment.getExternalStorageDirectory())));
	}

	public void showToast(String str)
	{
		Toast.makeText(TuyaActivity.this, str, 1000).show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; key repeats from holding the key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showQuitDialog();
			// 消耗掉这个事件，super.onKeyDown(keyCode, event)会调用onbackPress()
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming resets the save and note-creation flags, clears the grid, deletes the temp brush
	 * folder and finishes; cancel just closes the dialog. The back button, backBtn and goBackBtn
	 * all use this dialog.
	 */
	private void showQuitDialog() {
		AlertDialog isQuit = new AlertDialog.Builder(this)
		.setTitle("是否退出手写界面？").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				saveFlag = false;
				InfoConstants.notetohandwrite = false;
				clearHw();
				//清空文件夹
				MyUtils.deleteFile(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH));
				TuyaActivity.this.finish();
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		isQuit.show();
	}
}
