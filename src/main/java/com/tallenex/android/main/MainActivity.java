/*
 * Runs the home screen of a note app: it lists the user's notes from the local database a page at
 * a time, shows a sliding side menu of categories, and offers search, sorting, note creation and a
 * background sync. onCreate builds everything through init, which wires the views and listeners
 * and loads the first page; onRefresh and loadNotes then rebuild or extend the shared noteList
 * that the adapter displays. Sync runs in the static syncTask, and its listener and syncInfo
 * report progress by posting numbered messages to one Handler, which updates the spinner, the
 * pull-to-refresh header and the last-sync label on the main thread. Much state is shared through
 * the static Setting and InfoConstants fields and the app-wide preferences iPre.
 */
package com.tallenex.android.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.CreateNoteActivity;
import com.tallenex.android.LoginActivity;
import com.tallenex.android.LookAndEditNoteActivity;
import com.tallenex.android.MyNoteActivity;
import com.tallenex.android.MyNoteSortActivity;
import com.tallenex.android.PersonalCenterAct;
import com.tallenex.android.R;
import com.tallenex.android.RegisterActivity;
import com.tallenex.android.SettingSyncAct;
import com.tallenex.android.handwrite.TuyaActivity;
import com.tallenex.android.telriRioApplication;
import com.tallenex.data.Category;
import com.tallenex.data.Note;
import com.tallenex.data.User;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.SyncTask;
import com.tallenex.task.GenericTask;
import com.tallenex.task.TaskListener;
import com.tallenex.task.TaskParams;
import com.tallenex.task.TaskResult;
import com.tallenex.ui.MyListView;
import com.tallenex.ui.adapter.NoteArrayAdapter;
import com.tallenex.ui.base.Refreshable;
import com.tallenex.ui.main.adapter.MenuListAdapter;
import com.tallenex.ui.main.callback.SizeCallBackForMenu;
import com.tallenex.ui.main.ui.MenuHorizontalScrollView;
import com.tallenex.utils.CheckVersion;
import com.tallenex.utils.CustomDialog;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.NotificationUtils;
import com.tallenex.utils.Setting;
import com.tallenex.utils.SharedPreUtils;
import com.tallenex.utils.SpUtils;
import com.tallenex.utils.Utils;
import com.tallenex.utils.asyncimg.PortraitUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 主页
 */
public class MainActivity extends TelririoBaseActivity implements MyListView.OnNeedMoreListener, Refreshable {
    /**
     * Note kinds passed to CreateNoteActivity.createIntent by the create popup: the plain row
     * sends CREATE_NEW_NOTE, the photo row CREATE_CAMERA_NOTE and the audio row
     * CREATE_RECORD_NOTE.
     */
    public static final int CREATE_NEW_NOTE = 1;
    public static final int CREATE_CAMERA_NOTE = 2;
    public static final int CREATE_RECORD_NOTE = 3;
    //侧滑
    public static MenuListAdapter menuListAdapter;
    public LayoutInflater inflater;
    /**
     * The two views handed to the sliding scroll view, in order: a transparent placeholder first,
     * then the inflated main layout.
     */
    public View[] children;
    public MenuHorizontalScrollView scrollView;
    public View mainView;
    public Button menuBtn;
    public ListView menuList;
    public Button menuSettingBtn;
    public Button menuSyncBtn;
    public TextView menuSynctimeTv;
    public MyListView noteView;
    //标题
    public TextView titleTv;
    /**
     * Static, so it outlives this activity instance; onCreate treats non-null as a sync still in
     * progress and restarts the spinner, syncInfo checks its RUNNING status before starting
     * another, and onPostExecute sets it back to null.
     */
    public static SyncTask syncTask = null;
    private Context context = this;
    private RelativeLayout menuTopLayout = null;
    private Button createBtn;//主页面创建笔记按钮
    /**
     * Created in initUi; the back key and the add button both read it, so init must run before
     * either can be used.
     */
    private PopWindow popWindow = null;
    private DatabaseRobot idb;

    private SharedPreferences iPre;
    private NoteArrayAdapter noteAdapt;
    private CheckNetwork online;
    private ImageView headImg;
    private TextView nameTv;

    /**
     * The note most recently clicked or long-clicked; the long-click dialog and its delete
     * confirmation read this field when they run, not a copy taken at click time.
     */
    private Note note = null;
    /**
     * Grows one page at a time; its current size is the offset passed to the next database query,
     * and onRefresh clears it to start again from offset 0.
     */
    private ArrayList<Note> noteList = new ArrayList<Note>();//笔记列表
    /**
     * Holds only the most recently fetched page; each successful load replaces its contents.
     */
    private ArrayList<Note> recordNote = new ArrayList<Note>();
    /**
     * Search text and mode, set by the search box watcher; loadNotes uses them to choose between a
     * keyword search and the category listing.
     */
    private String keyword = "";
    private boolean isSearch = false;
    //侧滑
    private ArrayList<Category> cateListData = new ArrayList<Category>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance with the application's activity list.
        telriRioApplication.getInstance().addActivity(MainActivity.this);
        context = this;
        inflater = LayoutInflater.from(this);//加载窗口
        // The root layout is the sliding menu container; the note list layout is inflated
        // separately in initUi and placed inside it.
        setContentView(inflater.inflate(R.layout.menu_scroll_view, null));
        idb = new DatabaseRobot(telriRioDatabase.getInstance());
        iPre = telriRioApplication.iPref;
        online = new CheckNetwork(this);

        // init must come before importNote, because confirming the import calls onRefresh, which
        // uses the adapters and list views that init creates.
        init();
        importNote();
        SharedPreferences syncSharedpre = context.getSharedPreferences("syncinfo", Context.MODE_PRIVATE); // 判断同步状态，确认滚动条位置
        // Copies the stored sync flag into the shared InfoConstants field; onCancelled clears the
        // stored flag.
        InfoConstants.isSyncNow = syncSharedpre.getBoolean("is_sync_now", false);

        // A non-null task means a sync started earlier has not reached onPostExecute, so the
        // spinner and label are restored for this new instance.
        if (syncTask != null) { // 同步仍在进行
            // initUi sets exactly this text when no last-sync time is stored, so a match means
            // this is the first sync.
            if (menuSynctimeTv.getText().toString().equals("无同步信息")) {
                displayToast("首次同步加载速度较慢，请耐心等待！");
            }
            menuSynctimeTv.setText("正在同步中...");
            // Spins the sync button about its own centre (pivot 0.5 of its width and height): one
            // turn per 1000 ms, repeated forever, at constant speed because of the linear
            // interpolator; message 1120 stops it with clearAnimation.
            Animation animRoute = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animRoute.setDuration(1000);
            animRoute.setRepeatMode(Animation.RESTART);
            animRoute.setRepeatCount(Animation.INFINITE); // 设置了循环一直执行
            LinearInterpolator lir = new LinearInterpolator();
            animRoute.setInterpolator(lir);
            menuSyncBtn.startAnimation(animRoute);
        }

        // Runs the version check at most once per day of the month: if the stored day is 14 and
        // today is the 15th, the check runs and 15 is stored, so later launches on the 15th skip
        // it.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (SpUtils.getVDay() != day) {
            CheckVersion ch = new CheckVersion(context, true);
            ch.versionCheck();
            SpUtils.setVDay(day);
        }
    }

    public MenuHorizontalScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(MenuHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键为4
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled in order: close the create popup if open, else close the side menu
            // if it is out, else ask whether to quit; the method returns false for every key
            // without calling the superclass.
            if (popWindow.popIsShow()) {
                popWindow.dismiss();
            } else if (MenuHorizontalScrollView.menuOut == true) {
                scrollView.clickMenuBtn();
            } else {
                CustomDialog.showCustomMessageQuit(context, handler);
            }
        }
        return false;
    }

    public void init() {
        // Resets the category filter to 0 before the first page loads, because loadNotes passes
        // CURRENT_CATEGORY_ID to the query.
        Setting.CURRENT_CATEGORY_ID = 0L;
        initUi();
        registerOnClickListener();
        loadNotes();
        // Sync on login is a stored preference that defaults to off; handler messages 56 and 57
        // reset it to false.
        boolean loginsync = iPre.getBoolean("SNYC_TYPE_LOGIN", false);// 判断是否自动同步
        if (loginsync) {
            syncInfo();
        }
    }

    /**
     * 初始化UI
     */
    @SuppressWarnings("deprecation")
    private void initUi() {
        // 侧滑
        scrollView = (MenuHorizontalScrollView) findViewById(R.id.mScrollView);
        // The same query that onRefresh repeats when it reloads categories.
        cateListData = idb.searchCategoriesWithNumber(Setting.USER_ID, 0);

        menuListAdapter = new MenuListAdapter(this, cateListData);
        menuList = (ListView) findViewById(R.id.menuList);
        menuList.setAdapter(menuListAdapter);
        menuSettingBtn = (Button) findViewById(R.id.menu_setting_btn);
        menuSyncBtn = (Button) findViewById(R.id.menu_sync_btn);
        menuSynctimeTv = (TextView) findViewById(R.id.menu_synctime_tv);

        // Inflated without a parent, so its child views must be looked up on mainView rather than
        // on the activity until the scroll view takes it.
        mainView = inflater.inflate(R.layout.main_layout, null);
        menuBtn = (Button) mainView.findViewById(R.id.menuBtn);
        //标题
        titleTv = (TextView) mainView.findViewById(R.id.topbar_title);

        // These views belong to the menu layout set as content, so they are found on the activity
        // itself.
        headImg = (ImageView) findViewById(R.id.head_img);
        nameTv = (TextView) findViewById(R.id.user_name_tv);
        menuTopLayout = (RelativeLayout) findViewById(R.id.menu_bar_top);

        // "default" marks a user with no custom icon; onResume writes it back when it falls back
        // to the trial user.
        if (Setting.USERICON.equals("default")) { // 头像
            headImg.setImageResource(R.drawable.x5);
        } else {
            PortraitUtils p = new PortraitUtils(context, headImg, false);
            p.getPortrait();
        }
        // Without a login the trial-user name is shown; otherwise the nickname is read from the
        // database, and a missing user row leaves the previous name in place.
        if (InfoConstants.LoginState == false) {
            Setting.USER_NICKNAME = "体验用户";
            nameTv.setText("体验用户");
        } else {
            int user_id = Setting.USER_ID;
            User user = idb.queryUser(String.valueOf(user_id)); // 查询用户
            if (user != null) {
                Setting.USER_NICKNAME = user.nick_name;
                nameTv.setText(user.nick_name);
            }
        }

        // Toggles the side menu; the listener is a field initialised at construction, so it is
        // already set when this line runs.
        menuBtn.setOnClickListener(onClickListener);

        View leftView = new View(this);
        leftView.setBackgroundColor(Color.TRANSPARENT);
        children = new View[]{leftView, mainView};
        scrollView.initViews(children, new SizeCallBackForMenu(menuBtn), menuList);
        scrollView.setMenuBtn(menuBtn);

        // Only constructs the wrapper; the PopupWindow itself is built each time ShowWin runs.
        popWindow = new PopWindow(context);
        menuSettingBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startActivity(new Intent(context, SettingSyncAct.class));
            }

        });
        menuSyncBtn.setOnClickListener(new View.OnClickListener() { // 监听同步按钮

            public void onClick(View v) {

                syncInfo();
            }
        });

        // The key joins the user id and a fixed suffix, so user 12 reads "12LOCAL_SNYC_TIME";
        // onPreExecute writes the time when a sync starts.
        String lastSnycTime = iPre.getString(Setting.USER_ID + "LOCAL_SNYC_TIME", "");

        // An empty stored value shows the placeholder text that onCreate and message 1119 compare
        // against to detect a first sync.
        if ("".equals(lastSnycTime) || lastSnycTime == null) {
            menuSynctimeTv.setText("无同步信息");
        } else {
            menuSynctimeTv.setText(lastSnycTime);
        }

        //初始化ListView视图
        noteView = (MyListView) mainView.findViewById(R.id.custom_mynote_list);
        // The adapter is built over the same noteList object; refreshData hands it the list again
        // after each change.
        noteAdapt = new NoteArrayAdapter(context, noteList);
        noteView.setAdapter(noteAdapt);
        noteView.setOnNeedMoreListener(this);
        // Installs the scroll listener that loads the next page when the end of the list is
        // reached.
        setscroll();
        noteView.setHeaderDividersEnabled(true);
        //注册排序实现方法
        noteView.setOrder(new View.OnClickListener() {

            public void onClick(View v) {
                Intent myNoteSortIntent = new Intent(MainActivity.this, MyNoteSortActivity.class);
                myNoteSortIntent.putExtra("first", "first");
                // Request code 4660; onActivityResult switches only on the result code, so the
                // sort choice is recognised by the result code 1120 that comes back.
                startActivityForResult(myNoteSortIntent, 4660);
            }
        });
        //注册清除搜索框方法
        noteView.setClearSearch(new View.OnClickListener() {

            public void onClick(View v) {
                // isSearch is cleared before refreshing so that loadNotes goes back to the
                // category listing.
                noteView.setSearchEtEmpty();
                noteView.setClearHidden();
                isSearch = false;
                onRefresh(false);
            }
        });
        //注册搜索按钮
        noteView.setSearchEtChange(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit reloads from the first page: empty text leaves search mode and hides the
            // clear control, any other text enters search mode and hides the sort control.
            public void afterTextChanged(Editable s) {
                keyword = String.valueOf(s);
                if (true == "".equals(keyword)) {
                    isSearch = false;
                    noteView.setClearHidden();
                } else {
                    isSearch = true;
                    noteView.setOrderHidden();
                }
                onRefresh(false);
            }
        });
        //注册刷新实现方法
        noteView.setonRefreshListener(new MyListView.OnRefreshListener() {
            // Pull-to-refresh starts a sync; every path through syncInfo ends the pull header,
            // directly for a trial user or through handler message 1.
            public void onRefresh() {
                syncInfo();
            }
        });
    }

    /**
     * 注册监听
     */
    public void registerOnClickListener() {
        noteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The code treats the first two list positions as rows that are not notes, so
                // position 2 maps to noteList index 0; the same index is stored in
                // InfoConstants.noteListPosition.
                note = getContextItemNote(arg2 - 2);
                InfoConstants.noteListPosition = arg2 - 2;
                if (note != null) {
                    // The row holds the list copy, so the note is read again from the database by
                    // id. If that read returns null (the note is gone), nothing opens.
                    note = idb.getDB().queryNote(String.valueOf(note.note_id)); // 重新获取
                    // Type 1 notes open in LookAndEditNoteActivity; any other type opens
                    // MyNoteActivity with its title and description as extras, and both are marked
                    // as opened from the list.
                    if (note != null && note.type == 1) {
                        Intent i = LookAndEditNoteActivity.createIntent(note);
                        i.putExtra("list_come", true);
                        startActivityForResult(i, 0);
                    } else if (note != null) {
                        Intent i = MyNoteActivity.createIntent(note);
                        i.putExtra(Setting.EXTRA_SOURCE, Setting.FROM_DB);
                        i.putExtra("name", note.title);
                        i.putExtra("info", note.description);
                        i.putExtra("list_come", true);
                        startActivityForResult(i, 0);
                    }
                }

            }
        });
        noteView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {

                // Stores the pressed note in the shared field that the dialog callbacks below
                // read; the same minus-two position mapping applies.
                note = getContextItemNote(arg2 - 2);

                // Item indexes 0, 1 and 2 match the switch cases; privacy 0 is stored for the
                // private choice and 2 for the public one. Item 0 starts checked, but a tap on any
                // row, including row 0, runs its case.
                final String[] items = {"设置权限为私有", "设置权限为公开", "删除笔记"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("笔记列表选择");
                builder.setSingleChoiceItems(items, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        dialog.dismiss();
                                        note.privacy = 0;
                                        idb.setNotePermission(note);
                                        displayToast("设置私密成功！");
                                        onRefresh(false);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        note.privacy = 2;
                                        idb.setNotePermission(note);
                                        displayToast("设置公开成功！");
                                        onRefresh(false);
                                        break;
                                    case 2:
                                        dialog.dismiss();
                                        // Deletion asks a second time; arg2 is final so this inner
                                        // listener can pass the same list index on to deleteNote.
                                        new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("删除后将无法恢复，您确认删除吗？")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() { // 删除
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        deleteNote(note, arg2 - 2);
                                                    }
                                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() { // 取消删除
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).create().show();

                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                builder.setNegativeButton("取消操作",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                builder.create().show();

                return true;
            }
        });
        //注册个人中心
        menuTopLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A trial user gets the trial-user dialog instead of the personal centre, which
                // opens with request code 0.
                if (InfoConstants.LoginState == false) { // 体验用户登陆设置
                    CustomDialog.tiyandialog(context, handler);
                } else {
                    startActivityForResult(new Intent(context, PersonalCenterAct.class), 0);
                }
            }
        });
        //主页面添加笔记
        createBtn = (Button) findViewById(R.id.add_note_btn);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button toggles the create popup, using popIsShow as the open state.
                if (popWindow.popIsShow()) {
                    popWindow.dismiss();
                } else {
                    popWindow.ShowWin();
                }
            }
        });

    }

    //侧滑监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            scrollView.clickMenuBtn();
        }
    };

    /**
     * Hands the current list to the adapter; callers change noteList first and call this
     * afterwards.
     */
    public void refreshData() {
        noteAdapt.refresh(noteList);
    }

    public void setscroll() {

        noteView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 0 and the else branch only assigns the value it already holds, so it stays
            // 0 and the end-of-list check runs on any scroll event with the first visible row
            // above 0.
            private int mFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                InfoConstants.firstItemIndex = firstVisibleItem;

                if (firstVisibleItem != mFirstVisibleItem) {

                    // Loads more when the last visible row reaches the end: first 5, visible 6,
                    // total 11 gives 11 >= 11, so needMore runs. A short list that never scrolls
                    // off row 0 does not trigger this check.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        needMore();
                    }
                } else {
                    mFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }

    public void doRetrieve() {
    }

    /**
     * position must be a valid index into noteList; ArrayList.get throws IndexOutOfBoundsException
     * otherwise.
     */
    protected Note getContextItemNote(int position) {
        return noteList.get(position);
    }

    /**
     * Fetches the next page starting at the current list size, e.g. with 20 notes loaded and a
     * page size of 20 it asks for rows from offset 20. A search ignores the category filter. An
     * empty page changes nothing, and an exception from the query is caught and dropped, leaving
     * the list as it was.
     */
    public void loadNotes() {
        try {
            ArrayList<Note> temp = new ArrayList<Note>();
            if (true == isSearch) {
                temp = idb.searchNotes(keyword, noteList.size(), Setting.DB_PAGE_SIZE, Setting.USER_ID);
            } else {
                temp = idb.getNotes(noteList.size(), Setting.DB_PAGE_SIZE, Setting.USER_ID, Setting.CURRENT_CATEGORY_ID);
            }
            if (temp.size() > 0) {
                noteList.addAll(temp);
                recordNote.clear();
                recordNote.addAll(temp);
                refreshData();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called by MyListView through OnNeedMoreListener and by the scroll listener; both only append
     * the next page.
     */
    public void needMore() {// 获取更多
        loadNotes();

    }

    /**
     * 刷新笔记列表
     *
     * @param isGetCate 是否同时刷新分类列表
     */
    public void onRefresh(boolean isGetCate) {
        if (isGetCate) {
            if (cateListData != null) {
                cateListData.clear();
                cateListData = idb.searchCategoriesWithNumber(Setting.USER_ID, 0);
            }
            menuListAdapter.refreshData(cateListData);
        }
        noteList.clear();
        refreshData();
        loadNotes();
        noteView.setSelection(0);
    }

    /**
     * Marks the note deleted and saves it, then updates its attachments through
     * updateDelAttachment; categories are reloaded too because onRefresh is called with true.
     */
    private void deleteNote(Note note, int position) {
        note.deleted = 1;
        idb.update(note);

        idb.getDB().updateDelAttachment(note);// 删除其中的附件

        displayToast("删除成功！");
        onRefresh(true);
    }

    public void displayToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Chooses what happens on a sync request: a trial user gets the pull header closed and the
     * trial dialog; offline posts 1 and 88; with the Wi-Fi-only preference (default on) and no
     * Wi-Fi, posts 1 and a toast. Otherwise a running task posts 1 and 2, and if none is running
     * message 1119 starts the spinner and a new task is started.
     */
    private void syncInfo() {
        if (InfoConstants.LoginState == false) { // 体验用户登陆设置
            noteView.onRefreshComplete("");
            CustomDialog.tiyandialog(context, handler);
        } else {
            if (online.online()) {
                boolean wifesync = iPre.getBoolean("SNYC_TYPE_WIFE", true);// 判断是否wifi同步

                if (wifesync) { // 仅允许wifi同步
                    if (online.isWifiActive()) {
                        if (syncTask != null && syncTask.getStatus() == AsyncTask.Status.RUNNING) {
                            handler.sendEmptyMessage(1);
                            handler.sendEmptyMessage(2);
                        } else {

                            handler.sendEmptyMessage(1119);
                            // A fresh SyncTask is created for every run, because an AsyncTask
                            // instance can be executed only once.
                            syncTask = new SyncTask(context, null);
                            syncTask.setListener(syncListener);
                            syncTask.execute(new TaskParams[0]);
                        }
                    } else { // 若没有wifi连接
                        handler.sendEmptyMessage(1);
                        displayToast("当前没有连接至WiFi，无法同步哟 : (");
                    }
                } else { // 允许所有网络同步
                    if (syncTask != null && syncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        handler.sendEmptyMessage(2);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(1119);
                        syncTask = new SyncTask(context, null);
                        syncTask.setListener(syncListener);
                        syncTask.execute(new TaskParams[0]);
                    }
                }
            } else {
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(88);
            }
        }
    }

    /**
     * Created in a field initialiser on the main thread, so it runs on the main looper and its
     * cases may touch views. Codes: 1 ends the pull header, 2 warns of a running sync, 56 and 57
     * log out, 88 opens the network settings dialog, 1119 starts the spinner, 1120 stops it. No
     * method of this class sends 56 or 57; the handler is passed to CustomDialog calls.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 同步完成，滚动条消失
                    String lastSnycTime = iPre.getString(Setting.USER_ID + "LOCAL_SNYC_TIME", "");
                    noteView.onRefreshComplete(lastSnycTime);
                    break;
                case 2: // 已有同步在进行，指示

                    displayToast("目前正在同步！");
                    break;
                case 56: // 清除登录信息，进入注册页
                    // Clears the stored credentials, because putString with null removes the key,
                    // and resets the sync options to their defaults before opening the
                    // registration screen with the login extra and closing this one.
                    SharedPreferences.Editor editor = iPre.edit();
                    InfoConstants.LoginState = true;
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.putInt("userId", 0);
                    editor.putBoolean("isLog", false);
                    editor.putBoolean("ifislock", false);
                    editor.putBoolean("SRCEEN_LOCK", false);
                    //用户设置
                    editor.putBoolean("SNYC_TYPE_LOGIN", false);// 登陆自动同步，默认否
                    editor.putBoolean("SNYC_TYPE_AUTO", false);
                    editor.putBoolean("SNYC_TYPE_WIFE", true);// 仅wifi同步，默认是
                    // commit writes synchronously, so the cleared values are stored before the
                    // next activity starts and reads them.
                    editor.commit();

                    Intent i = new Intent();
                    i.putExtra("login", true);
                    i.setClass(context, RegisterActivity.class);
                    startActivity(i);
                    finish();
                    break;
                case 57: // 清除登录信息，进入登录页
                    // Same reset as case 56, but it then opens the login screen without an extra.
                    editor = iPre.edit();
                    InfoConstants.LoginState = true;
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.putInt("userId", 0);
                    editor.putBoolean("isLog", false);
                    editor.putBoolean("ifislock", false);
                    editor.putBoolean("SRCEEN_LOCK", false);
                    //用户设置
                    editor.putBoolean("SNYC_TYPE_LOGIN", false);// 登陆自动同步，默认否
                    editor.putBoolean("SNYC_TYPE_AUTO", false);
                    editor.putBoolean("SNYC_TYPE_WIFE", true);// 仅wifi同步，默认是
                    editor.commit();

                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 88:
                    CustomDialog.showSetNetWorksDialog(context);
                    break;
                case 1119: // 开始同步，滚动条动起来
                    // Reloads the portrait with the flag set to true, then shows the same label
                    // and endless spin as onCreate does for a sync already running.
                    PortraitUtils p = new PortraitUtils(context, headImg, true);
                    p.getPortrait();
                    if (menuSynctimeTv.getText().toString().equals("无同步信息")) {
                        displayToast("首次同步加载速度较慢，请耐心等待！");
                    }
                    menuSynctimeTv.setText("正在同步中...");
                    Animation animRoute = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animRoute.setDuration(1000);
                    animRoute.setRepeatMode(Animation.RESTART);
                    animRoute.setRepeatCount(Animation.INFINITE); // 设置了循环一直执行
                    LinearInterpolator lir = new LinearInterpolator();
                    animRoute.setInterpolator(lir);
                    menuSyncBtn.startAnimation(animRoute);
                    break;
                case 1120: // 同步完成，滚动条回来
                    menuSyncBtn.clearAnimation();
                    break;
            }
        }

        ;
    };

    private void importNote() { // 将体验用户的笔记同步到现有帐号
        // Counts notes that belong to the trial user. Only a logged-in user with at least one such
        // note is asked; confirming reassigns them to the current user and default category, then
        // reloads notes and categories.
        int size = idb.getTempNotes();
        if (size != 0 && InfoConstants.LoginState) {
            new AlertDialog.Builder(context)
                    .setTitle("注意")
                    .setMessage("将体验用户内容同步到此帐户中？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    idb.updateUser(Setting.USER_ID, Setting.DEFAULT_CATEGORY_ID);
                                    onRefresh(true);
                                }
                            })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }
    }

    /**
     * Acts on the result code whatever the request code was: 1120 carries a sort type as a numeric
     * string (data must be present and the string must parse as an int), 1119 reloads notes and
     * categories, 1122 reloads the portrait, and any other code is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1120:
                String sortType = data.getStringExtra("sortType");
                InfoConstants.whichOrder = Integer.parseInt(sortType);
                onRefresh(false);
                break;

            case 1119:
                onRefresh(true);
                break;
            case 1122:
                PortraitUtils p = new PortraitUtils(context, headImg, false);
                p.getPortrait();
                break;
            default:
                break;
        }
    }

    private TaskListener syncListener = new TaskListener() {

        public String getName() {
            return "syncNotesListener";
        }

        // Clears the stored is_sync_now flag, reads it back into InfoConstants and stops the
        // spinner; syncTask is not reset here.
        public void onCancelled(GenericTask task) {
            SharedPreferences settings = context.getSharedPreferences("syncinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("is_sync_now", false);
            editor.commit();
            InfoConstants.isSyncNow = settings.getBoolean("is_sync_now", false);
            MyUtils.log("线程退出");
            handler.sendEmptyMessage(1120);
        }

        public void onPreExecute(GenericTask task) {
            // Stores the start time as the last-sync time before the task runs, which is why the
            // label shows when the latest sync began.
            SharedPreferences.Editor editor = iPre.edit();
            editor.putBoolean("sync_finished", false);
            editor.putBoolean("atta_finished", false);
            editor.putString(Setting.USER_ID + "LOCAL_SNYC_TIME", String.valueOf(Utils.NYR_SFM_DATE_FORMATTER
                    .format(new Date())));
            editor.commit();
        }

        public void onPostExecute(GenericTask task, TaskResult result) {
            // Closes the side menu if it is out, then ends the pull header, stops the spinner and
            // reloads notes and categories.
            if (MenuHorizontalScrollView.menuOut) {
                scrollView.clickMenuBtn();//如果侧滑展开
            }

            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(1120);
            onRefresh(true);
            String lastSnycTime = iPre.getString(Setting.USER_ID + "LOCAL_SNYC_TIME", "");
            if ("".equals(lastSnycTime) || lastSnycTime == null) {
                menuSynctimeTv.setText("无同步信息");
            } else {
                menuSynctimeTv.setText(lastSnycTime);
            }
            displayToast("同步完成！");

            // 同步日志
            StringBuffer logBuffer = new StringBuffer();

            String oldLog = SharedPreUtils.getSharePre(context, "sync_log", "content");

            // Builds this run's entry from timestamps and counts held in InfoConstants; the entry,
            // then syncLogContent, then the older log are joined so the newest text comes first.
            String todayLog = MyUtils.dateFormat("yyyy-MM-dd kk:mm:ss", InfoConstants.syncStartTime) + "\t开始同步\n"
                    + MyUtils.dateFormat("yyyy-MM-dd kk:mm:ss", InfoConstants.syncDownloadTime) + "\t同步下载完成,更新了"
                    + InfoConstants.syncDownloadNoteCount + "篇笔记及" + InfoConstants.syncDownloadFileCount + "个文件\n"
                    + MyUtils.dateFormat("yyyy-MM-dd kk:mm:ss", InfoConstants.syncUploadTime) + "\t同步上传完成,上传了"
                    + InfoConstants.syncUploadNoteCount + "篇笔记及" + InfoConstants.syncUploadFileCount + "个文件";

            logBuffer.append(todayLog + "\n");
            logBuffer.append(InfoConstants.syncLogContent + "\n");
            logBuffer.append(oldLog);
            SharedPreUtils.setSharePre(context, "sync_log", "content", logBuffer.toString());

            NotificationUtils notificationUtils = new NotificationUtils(context);
            InfoConstants.ifThereIsNotification = notificationUtils.notificInfo();
            notificationUtils.showNotification();
            // Cleared last, so a later onCreate no longer sees a running sync and syncInfo can
            // start a new one.
            syncTask = null;
        }

        public void onProgressUpdate(GenericTask task, Object param) {
        }
    };

    /**
     * Wraps the create-note popup; as an inner class it starts activities through the enclosing
     * MainActivity. dismiss drops the PopupWindow, so every ShowWin builds a new one and popIsShow
     * tracks whether one is on screen.
     */
    class PopWindow {

        public final String ALLNOTE = "全部文章";
        public boolean popIsShow = false;
        private Context context;
        private PopupWindow mPopupWindow;
        public View view;
        public RelativeLayout photoList, audioList, handList, nomalList;

        public PopWindow(Context context) {
            super();
            this.context = context;
            mPopupWindow = null;
        }

        public void dismiss() {
            if (mPopupWindow != null) {
                mPopupWindow.setFocusable(false);
                popIsShow = false;
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }

        public void ShowWin() {
            // Closes any popup already showing, so at most one exists at a time.
            dismiss();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View foot_popupwindwow = inflater.inflate(R.layout.creat_note_popwindow, null);

            mPopupWindow = new PopupWindow(foot_popupwindwow, ViewGroup.LayoutParams.WRAP_CONTENT, /* 宽 */
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A focusable popup takes input focus while it is shown.
            mPopupWindow.setFocusable(true);// 控制popupwindow如何获得焦点
            // A touch that reaches the content view's own listener closes the popup; the four rows
            // have click listeners of their own.
            mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() { //设置弹出框的触摸事件

                public boolean onTouch(View v, MotionEvent event) {
                    popIsShow = false;
                    dismiss();
                    return true;
                }
            });
            //动画
            mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
            mPopupWindow.update();
            // Anchors the popup below the add button, shifted up by 47 dp converted to pixels for
            // this screen's density.
            mPopupWindow.showAsDropDown(((Activity) context).findViewById(R.id.add_note_btn), 0, Utils.Dp2Px(context,
                    -47));

            popIsShow = true;
            photoList = (RelativeLayout) foot_popupwindwow.findViewById(R.id.create_picture_note);
            audioList = (RelativeLayout) foot_popupwindwow.findViewById(R.id.create_audio_note);
            handList = (RelativeLayout) foot_popupwindwow.findViewById(R.id.create_hand_note);
            nomalList = (RelativeLayout) foot_popupwindwow.findViewById(R.id.create_note);

            photoList.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the photo option sets InfoConstants.pick before opening the editor.
                    InfoConstants.pick = true;
                    MobclickAgent.onEvent(MainActivity.this, "mainPhoto");// 统计
                    Intent intent = CreateNoteActivity.createIntent(CREATE_CAMERA_NOTE);
                    // Each create option uses request code 1119 and closes the popup after
                    // starting its screen.
                    startActivityForResult(intent, 1119);
                    popIsShow = false;
                    dismiss();
                }
            });
            audioList.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MobclickAgent.onEvent(MainActivity.this, "mainVoice");// 统计
                    Intent intent = CreateNoteActivity.createIntent(CREATE_RECORD_NOTE);
                    startActivityForResult(intent, 1119);
                    popIsShow = false;
                    dismiss();
                }
            });
            nomalList.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MobclickAgent.onEvent(MainActivity.this, "mainNew");// 统计
                    Intent intent = CreateNoteActivity.createIntent(CREATE_NEW_NOTE);
                    startActivityForResult(intent, 1119);
                    popIsShow = false;
                    dismiss();
                }
            });
            handList.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    MobclickAgent.onEvent(MainActivity.this, "mainHand");// 统计
                    startActivityForResult(new Intent(MainActivity.this, TuyaActivity.class), 1119);
                    popIsShow = false;
                    dismiss();
                }
            });

        }

        public boolean popIsShow() {
            return popIsShow;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("userid->" + Setting.USER_ID);
        System.out.println("InfoConstants.LoginState->" + InfoConstants.LoginState);
        // Looks the user up by the stored username, "" when none is stored; no match resets the
        // shared Setting fields and the login state to the trial user.
        User user = idb.getTelriRioUser(iPre.getString("username", "")); // 查询当前用户
        if (user == null) { // 查不到用户时恢复为体验用户
            Setting.USER_ID = 0;
            Setting.USERNAME = "体验用户";
            Setting.USERICON = "default";
            InfoConstants.LoginState = false;
            Setting.USER_NICKNAME = "体验用户";
            nameTv.setText("体验用户");
        }
        PortraitUtils p = new PortraitUtils(context, headImg, false);
        p.getPortrait();
        // Runs in both cases, so the label always shows the current shared nickname.
        nameTv.setText(Setting.USER_NICKNAME);
        MobclickAgent.onResume(context);
        // isActive is not declared in this class; when it is false the activity is marked active,
        // and the SRCEEN_LOCK preference decides whether ScreenBaseActivity is started over it.
        if (!isActive) {
            System.out.println("进入前台");
            isActive = true;
            if (iPre.getBoolean("SRCEEN_LOCK", false)) {
                startActivity(new Intent(getApplicationContext(), ScreenBaseActivity.class));
            }

        }
    }
}
