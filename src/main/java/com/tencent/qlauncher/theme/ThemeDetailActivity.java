/*
 * Shows one theme's detail screen: a paged view with an info page followed by preview images, a
 * title, and one action button whose label tracks whether the theme can be applied, has to be
 * downloaded, or needs a compatible launcher first. onCreate registers for package events and
 * launcher-URL callbacks, then asks ThemeManager to load data, and notifyDataLoaded binds the
 * current theme and picks the button state. A click on the button downloads the theme package,
 * hands the theme to a supporting launcher, or requests a launcher download URL. URL and
 * download-state callbacks are posted to a main-looper Handler, which installs APKs and updates
 * the shared buttonState there.
 */
package com.tencent.qlauncher.theme;

import OPT.AppUrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qlauncher.theme.launcher.LauncherUrlManager;
import com.tencent.qlauncher.theme.memory.CacheableImageView;
import com.tencent.qlauncher.theme.memory.ImageCache;
import com.tencent.qlauncher.theme.memory.ImageRequest;
import com.tencent.qlauncher.theme.ui.DownloadButton;
import com.tencent.qlauncher.theme.ui.IThemeListener;
import com.tencent.qlauncher.theme.ui.ThemeDetailIndicator;
import com.tencent.qlauncher.theme.ui.ThemeDetailPagedView;
import com.tencent.qlauncher.theme.util.FileUtil;
import com.tencent.qlauncher.theme.util.LauncherUtil;
import com.tencent.qlauncher.theme.util.Md5Util;
import com.tencent.qlauncher.theme.util.NetworkUtil;
import com.tencent.qlauncher.theme216.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qrom.component.download.DownloadTaskData;
import qrom.component.download.QRomDownloadListener;
import qrom.component.download.QRomDownloadManager;

public class ThemeDetailActivity extends Activity 
                                implements Callback, 
                                            OnClickListener, 
                                            ComponentViewListener, 
                                            PageChangedListener, 
                                            UrlReceiveListener, 
                                            IThemeListener, 
                                            QRomDownloadListener {
    /**
     * Subdirectory name passed to ImageCache.getCacheDir for cached preview images.
     */
    public static final String PREVIEW_DIR = "preview";
    
    private TextView titleView;
    private ThemeDetailIndicator pageIndicator;
    private ThemeDetailPagedView pagedView;
    private DownloadButton applyButton;
    private LinearLayout infoView;
    
    private ImageCache imageCache;
    
    /**
     * Bound to the main looper with this activity as its Callback, so posted messages run in
     * handleMessage on the UI thread.
     */
    private Handler handler;
    
    /**
     * Last state passed to setButtonState; onClick reads it so a tap while a launcher download
     * runs only shows a toast.
     */
    private int buttonState = BTN_STATE_INITIALIZATION;
    /**
     * At most one chooser is kept; showLauncherChooser dismisses and drops the old one before
     * showing another.
     */
    private AlertDialog chooserDialog = null;
    
    /**
     * Routes package add, remove and change broadcasts to onPackageChanged, so the button is
     * recomputed when launchers are installed or removed.
     */
    private ThemeReceiver packageReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this activity to the URL manager; paired with release() in onDestroy.
        LauncherUrlManager.getInstance().init(this, this);
        
        handler = new Handler(Looper.getMainLooper(), this);
        packageReceiver = new ThemeReceiver(); 
        packageReceiver.setListener(this);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter matches
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        
        // The layout has to be set before initViews looks up views, and loadData comes last
        // because binding its result writes into those views.
        setContentView(R.layout.app_theme_activity_main);
        initViews();
        ThemeManager.getInstance().loadData(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LauncherUrlManager.getInstance().release();
        
        // Undoes the registration made in onCreate; each onCreate registration needs this matching
        // unregister.
        packageReceiver.clearListener();
        unregisterReceiver(packageReceiver);
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.app_theme_detail_title);
        applyButton = (DownloadButton) findViewById(R.id.app_theme_apply);
        pageIndicator = (ThemeDetailIndicator) findViewById(R.id.app_theme_indicator);
        pagedView = (ThemeDetailPagedView) findViewById(R.id.app_theme_viewpager);
        
        applyButton.setProgressDrawable(R.drawable.app_theme_detail_download_btn_progress);
        applyButton.setFinishDrawable(R.drawable.app_theme_detail_download_btn_finish);
        applyButton.setPressedBackground(R.drawable.app_theme_detail_download_btn_pressed_bg);
        applyButton.setMaxProgress(100);
        applyButton.setText(R.string.app_theme_apply);
        applyButton.setOnClickListener(this);
        
        pagedView.setPageListener(this);
        
        // Inflated with no parent and added as child 0; bindThemeInfo keeps this child when it
        // removes old previews.
        infoView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.app_theme_detail_info_view, null);
        pagedView.addView(infoView);
        
        // With only the info page present, the indicator starts at page 0 of 1.
        pageIndicator.setPage(0, pagedView.getChildCount());
    }
    
    private void initImageCache() {
        // Created lazily the first time a theme has previews, and reused for later binds.
        if (imageCache == null) {
            imageCache = new ImageCache(this, 
                    ImageCache.getCacheDir(this, PREVIEW_DIR, true));
            imageCache.setMemoryCachePercent(0.2f);
        }
    }
    
    /**
     * Fills the title and info page, rebuilds the preview pages and chooses the button state; a
     * null theme leaves the screen unchanged.
     */
    private void bindThemeInfo(ThemeInfo theme) {
            if (theme != null) {
                if (theme != null && !TextUtils.isEmpty(theme.title)) {
                    titleView.setText(theme.title);
                }

                bindInfoView(infoView, theme);
                
                if (theme != null && theme.previews != null && !theme.previews.isEmpty()) {
                    // Counts down to index 1, removing every preview from an earlier bind but
                    // keeping the info page; e.g. 4 children leaves 1.
                    for(int i = pagedView.getChildCount() - 1; i > 0; i--) {
                        pagedView.removeViewAt(i);
                    }

                    initImageCache();
                    for(int i = 0; i < theme.previews.size(); i++) {
                        // A string with neither the ASSETS: nor the URL: prefix still gets a page,
                        // but its request keeps the default type and path.
                        String previewStr = (String) theme.previews.get(i);
                        if(previewStr != null) {
                            CacheableImageView imageView = new CacheableImageView(this);
                            imageView.setScaleType(ScaleType.FIT_XY);
                            imageView.setBackgroundColor(Color.LTGRAY);
                            pagedView.addView(imageView);
                            ImageRequest reqInfo = new ImageRequest();
                            if (previewStr.startsWith("ASSETS:")) {
                                reqInfo.mResType = ImageRequest.TYPE_ASSET;
                                // Example: "ASSETS:assets/p1.jpg" drops the 7-character prefix to
                                // "assets/p1.jpg", and then the assets/ folder to "p1.jpg".
                                String assets = previewStr.substring(7);
                                if (assets.startsWith("assets/")) {
                                    reqInfo.mResPath = assets.substring(7);
                                } else {
                                    reqInfo.mResPath = assets;
                                }
                            } else if (previewStr.startsWith("URL:")) {
                                reqInfo.mResType = ImageRequest.TYPE_URL;
                                // "URL:" is 4 characters, so what remains is the address.
                                reqInfo.mResPath = previewStr.substring(4);
                            }
                            imageCache.loadImage(reqInfo, imageView);
                        }
                    }
                }
                // Resets to page 0 against the new child count, e.g. the info page plus 3 previews
                // gives 4 pages.
                pageIndicator.setPage(0, pagedView.getChildCount());
                
                // Mode 2 is shown as unsupported; mode 1 looks for a finished download of
                // theme.downloadUrl; any other mode depends on the installed launchers.
                if (theme.themeMode == 2) {
                    setButtonState(BTN_STATE_UNSUPPORT);
                } else if (theme.themeMode == 1) {
                    QRomDownloadManager downloadManager = QRomDownloadManager.getInstance(ThemeApplication.getInstance());
                    // The install label needs a task in state 3, its file on disk and an MD5 equal
                    // to theme.md5; any other outcome falls through to the update label.
                    DownloadTaskData data = downloadManager.getTaskDataByUrl(theme.downloadUrl);
                    boolean isSuccess = false;
                    // task state 3: download finished
                    if (data != null && data.getState() == 3) {
                        File apk = new File(data.getSaveDir(), data.getFileName());
                        if (apk.exists()) {
                            if (theme != null) {
                                String md5 = Md5Util.getFileMd5(apk.getAbsolutePath());
                                if (TextUtils.equals(md5, theme.md5)) {
                                    setButtonState(BTN_STATE_THEME_INSTALL);
                                    isSuccess = true;
                                }
                            }
                        }
                    }
                    if (!isSuccess) {
                        setButtonState(BTN_STATE_UPDATE);
                    }
                } else {
                    refreshButtonState();
                }
            }
    }
    
    private void bindInfoView(View view, ThemeInfo theme) {
        if (view == null || theme == null) {
            return;
        }
        
        Resources res = getResources();
        
        TextView authorView = (TextView) view.findViewById(R.id.app_theme_author);
        TextView uploadDateView = (TextView) view.findViewById(R.id.app_theme_update_date);
        TextView infoView = (TextView) view.findViewById(R.id.app_theme_info);
        
        final String author = res.getString(R.string.app_theme_detail_author_text);
        final String uploadDate = res.getString(R.string.app_theme_detail_update_date_text);
        final String info = res.getString(R.string.app_theme_detail_info_text);
        
        ForegroundColorSpan titleSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.app_theme_detail_item_title_color));
        ForegroundColorSpan contentSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.app_theme_detail_item_content_color));
        
        SpannableStringBuilder builder = new SpannableStringBuilder(author + theme.author);
        builder.setSpan(titleSpan, 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(contentSpan, author.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        authorView.setText(builder);
        
        builder = new SpannableStringBuilder(uploadDate + theme.updateDate);
        builder.setSpan(titleSpan, 0, uploadDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(contentSpan, uploadDate.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        uploadDateView.setText(builder);
        
        builder = new SpannableStringBuilder(info + theme.description);
        builder.setSpan(titleSpan, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(contentSpan, info.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoView.setText(builder);
    }
    
    private static final int BTN_STATE_INITIALIZATION = 0;
    private static final int BTN_STATE_APPLY = 2;
    private static final int BTN_STATE_DOWNLOAD_LAUNCHER = 1;
    private static final int BTN_STATE_DOWNLOADING_LAUNCHER = 4;
    private static final int BTN_STATE_DOWNLOADING_LAUNCHER_FINISHED = 5;
    private static final int BTN_STATE_THEME_INSTALL = 6;
    private static final int BTN_STATE_UPDATE_LAUNCHER = 7;
    private static final int BTN_STATE_UNSUPPORT = 8;
    private static final int BTN_STATE_UPDATE = 3;
    
    /**
     * Groups installed launchers by supportState (0 supported, 1 outdated, other values counted
     * only in the full list). Any supported launcher gives apply; launchers present but none
     * supported or outdated gives unsupported. Otherwise the update or download label is chosen,
     * then replaced by the finished label if the launcher APK is already on disk, or by the
     * downloading label if a task is still running.
     */
    private void refreshButtonState() {
        List<ResolveInfo> resolveInfos = LauncherUtil.queryLaunchers(this);
        List<LauncherInfo> launchers = buildLauncherList(resolveInfos);
        List<LauncherInfo> supportedLauncher = new ArrayList<LauncherInfo>();
        List<LauncherInfo> outdatedLauncher = new ArrayList<LauncherInfo>();
        for(LauncherInfo info : launchers) {
            if (info.supportState == 0) {
                supportedLauncher.add(info);
            } else if (info.supportState == 1) {
                outdatedLauncher.add(info);
            }
        }

        if (!supportedLauncher.isEmpty()) {
            setButtonState(BTN_STATE_APPLY);
        } else if (outdatedLauncher.isEmpty() && launchers != null && !launchers.isEmpty()) {
            setButtonState(BTN_STATE_UNSUPPORT);
        } else {
            int state;
            if (!outdatedLauncher.isEmpty()) {
                state = BTN_STATE_UPDATE_LAUNCHER;
            } else {
                state = BTN_STATE_DOWNLOAD_LAUNCHER; 
            }
            
            // This is the fixed path handleMessage renames a finished launcher download to, so a
            // file here counts as a completed download.
            String launcherPath = FileUtil.getDownloadDir().getAbsolutePath() 
            + File.separator
            + "com.tencent.qlauncher.apk";
            File launcherApk = new File(launcherPath);
            if (launcherApk.exists()) {
                state = BTN_STATE_DOWNLOADING_LAUNCHER_FINISHED;
            } else {
                // Each task of type 0 in states 0 to 2 gets this activity as observer, so later
                // progress reaches onTaskStateChanged, and it overrides the update or download
                // label.
                List<DownloadTaskData> datas = QRomDownloadManager.getInstance(ThemeApplication.getInstance()).getTaskDataByTaskType(0);
                if (datas != null && !datas.isEmpty()) {
                    for(DownloadTaskData data : datas) {
                        // task states 0, 1 and 2: download still in progress
                        if (data.getState() == 0
                                || data.getState() == 1
                                || data.getState() == 2) {
                            QRomDownloadManager.getInstance(ThemeApplication.getInstance()).addTaskObserver(data.getTaskId(), this);
                            state = BTN_STATE_DOWNLOADING_LAUNCHER;
                        }
                    }
                }
            }
            setButtonState(state);
        }
    }
    
    private void setButtonState(int state) {
        // Stored before the null check, so the state is kept even if no button exists yet.
        buttonState = state;
        if (applyButton == null) {
            return;
        }
        
        switch (buttonState) {
        case BTN_STATE_APPLY:
            applyButton.setText(R.string.app_theme_apply);
            break;
        case BTN_STATE_DOWNLOADING_LAUNCHER:
            applyButton.setText(R.string.app_theme_downloading);
            break;
        case BTN_STATE_DOWNLOAD_LAUNCHER:
            applyButton.setText(R.string.app_theme_download_launcher);
            break;
        case BTN_STATE_DOWNLOADING_LAUNCHER_FINISHED:
            applyButton.setText(R.string.app_theme_install_qlauncher);
            break;
        case BTN_STATE_THEME_INSTALL:
            applyButton.setText(R.string.app_theme_install_theme);
            break;
        case BTN_STATE_UPDATE_LAUNCHER:
            applyButton.setText(R.string.app_theme_update_launcher);
            break;
        case BTN_STATE_UNSUPPORT:
            applyButton.setText(R.string.app_theme_unsupport_theme);
            break;
        case BTN_STATE_UPDATE:
            applyButton.setText(R.string.app_theme_update);
            break;
        // Unlisted states, BTN_STATE_INITIALIZATION among them, show the download-launcher label.
        default:
            applyButton.setText(R.string.app_theme_download_launcher);
            break;
        }
    }
    
    /**
     * Wraps each resolved launcher activity with its package, class, label and support state for
     * the current theme; null or empty input gives an empty list, never null.
     */
    private List<LauncherInfo> buildLauncherList(List<ResolveInfo> infos) {
        List<LauncherInfo> launchers = new ArrayList<LauncherInfo>();
        if (infos != null && !infos.isEmpty()) {
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            for(ResolveInfo info : infos) {
                LauncherInfo launcher = new LauncherInfo();
                launcher.packageName = info.activityInfo.packageName;
                launcher.className = info.activityInfo.name;
                CharSequence text = info.loadLabel(getPackageManager());
                // A null label becomes "", so the chooser's item array holds no nulls.
                launcher.label = text == null ? "" : text.toString();
                launcher.supportState = LauncherUtil.getSupportState(info, theme);
                launchers.add(launcher);
            }
        }
        return launchers;
    }
    
    /**
     * Starts a download or reuses an existing one: type 0 is a launcher with a timestamped file
     * name, and type 1 is the theme package saved as this app's package name plus .apk. A finished
     * type-1 file is installed at once if its MD5 matches the current theme; otherwise it is
     * deleted and downloaded again.
     */
    public void downLoadApp(String url, String name, int type) {
        QRomDownloadManager downloadManager = QRomDownloadManager.getInstance(ThemeApplication.getInstance());
        DownloadTaskData downloadData = downloadManager.getTaskDataByUrl(url);
        // -1 stands for no existing task, so it fails the running-state test below and a new task
        // is started.
        int dataState = -1;
        if (downloadData != null) {
            dataState = downloadData.getState();
            // finished download of a theme package (app type 1)
            if (dataState == 3
                    && downloadData.getAppType() == 1) {
                File file = new File(downloadData.getSaveDir(), downloadData.getFileName());
                if (file.exists()) {
                    ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
                    if (theme != null) {
                        String md5 = Md5Util.getFileMd5(file.getAbsolutePath());
                        if (TextUtils.equals(md5, theme.md5)) {
                            FileUtil.installApk(file.getAbsolutePath());
                            return;
                        } else {
                            file.delete();
                        }
                    } else {
                        file.delete();
                    }
                }
            }
        }
        
        // The offline toast is skipped when the existing task is finished; in that case the code
        // carries on and queues a new task.
        if (!NetworkUtil.isNetworkAvailable(this)
                && dataState != 3) {
            Toast.makeText(this, R.string.app_theme_error_code_network, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // States 0 to 2 mean the task is still running, so only a toast is shown and no duplicate
        // task is created.
        if (dataState != 0
                && dataState != 1
                && dataState != 2) {
            downloadData = new DownloadTaskData();
            downloadData.setUrl(url);
            downloadData.setName(name);
            if (type == 0) {
                // The millisecond suffix gives each launcher download its own file name;
                // handleMessage renames it to the fixed APK name once it finishes.
                downloadData.setFileName("com.tencent.qlauncher" + System.currentTimeMillis());
            } else if (type == 1) {
                downloadData.setFileName(getPackageName() + ".apk");
            }
            downloadData.setSaveDir(FileUtil.getDownloadDir().getAbsolutePath());
            downloadData.setAppType(type);
            // This activity is passed as the download listener, so state changes arrive in
            // onTaskStateChanged.
            QRomDownloadManager.getInstance(ThemeApplication.getInstance()).startDownloadAtOnce(downloadData, true, this);
        } else {
            Toast.makeText(this, getResources().getString(R.string.app_theme_downloading), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * With several launchers, a dialog lists their labels and LauncherChooseListener gets the list
     * and theme type; a single launcher is used at once, and null or empty input returns.
     */
    private void showLauncherChooser(final List<LauncherInfo> launchers, final int themeType) {
        if (launchers == null || launchers.isEmpty()) {
            return;
        }
        if (launchers.size() > 1) {
            // Dropping the old dialog first keeps repeated taps from stacking choosers.
            if (chooserDialog != null) {
                if (chooserDialog.isShowing()) {
                    chooserDialog.dismiss();
                }
                chooserDialog = null;
            }
            String title = getResources().getString(R.string.app_theme_choose_qlauncher);
            String[] items = new String[launchers.size()];
            for(int i = 0; i < launchers.size(); i++) {
                items[i] = launchers.get(i).label;
            }
            chooserDialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items, new LauncherChooseListener(this, launchers, themeType))
            .show();
        } else if (launchers.size() == 1) {
            launchLauncher(this, launchers.get(0), themeType);
        } else {
            Toast.makeText(this, R.string.app_theme_unsupport_tips, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Has package access; it finishes the activity only when applyTheme returns true, otherwise a
     * toast reports the failure.
     */
    final void launchLauncher(Context context, LauncherInfo info, int themeType) {
        if (LauncherUtil.applyTheme(context, info, themeType)) {
            finish();
        } else {
            Toast.makeText(this, R.string.app_theme_start_launcher_faild, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same checks run as in bindThemeInfo, so the action matches the label: mode 2 toasts,
     * mode 1 downloads the theme package, and a running launcher download only toasts. Otherwise
     * launchers are grouped as in refreshButtonState, and a supporting one gets the theme. If
     * launchers exist but none are supported or outdated, a toast is shown; in all other cases a
     * launcher download URL is requested.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.app_theme_apply:
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            if (theme != null) {
                if (theme.themeMode == 2) {
                    Toast.makeText(this, R.string.app_theme_unsupport_tips, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (theme.themeMode == 1) {
                    downLoadApp(theme.downloadUrl, getResources().getString(R.string.app_theme_app_name), 1);
                    break;
                }
                if (buttonState == BTN_STATE_DOWNLOADING_LAUNCHER) {
                    Toast.makeText(this, getResources().getString(R.string.app_theme_downloading), Toast.LENGTH_SHORT).show();
                    break;
                }
                List<ResolveInfo> resolveInfos = LauncherUtil.queryLaunchers(this);
                List<LauncherInfo> launchers = buildLauncherList(resolveInfos);
                List<LauncherInfo> supportedLauncher = new ArrayList<LauncherInfo>();
                List<LauncherInfo> outdatedLauncher = new ArrayList<LauncherInfo>();
                for(LauncherInfo info : launchers) {
                    if (info.supportState == 0) {
                        supportedLauncher.add(info);
                    } else if (info.supportState == 1) {
                        outdatedLauncher.add(info);
                    }
                }
                if (!supportedLauncher.isEmpty()) {
                    showLauncherChooser(supportedLauncher, theme.themeType);
                } else if (outdatedLauncher.isEmpty() && !launchers.isEmpty()){
                    Toast.makeText(this, R.string.app_theme_unsupport_tips, Toast.LENGTH_SHORT).show();
                } else {
                    // The result comes back through onDownloadUrlReceive.
                    LauncherUrlManager.getInstance().requestDownloadUrl();
                }
            }
            break;
        }
    }

    @Override
    public void onPageSelected(ThemeDetailPagedView pagedView, int originalPage, int newPage) {
        // Page numbers are 0-based, with the info page as page 0.
        pageIndicator.setPage(newPage, this.pagedView.getChildCount());
    }

    @Override
    public void onDownloadUrlReceive(AppUrl appUrl) {
        // Hands the AppUrl under the key "app_url" to handleMessage on the main looper.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putSerializable("app_url", appUrl);
        msg.what = MSG_LAUNCHER_DOWNLOAD_URL_RECEIVED; 
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void notifyDataLoaded() {
        // Rebinds the whole screen from ThemeManager's current theme each time data loading
        // reports in.
        bindThemeInfo(ThemeManager.getInstance().getCurrentTheme());
    }

    private static final int MSG_LAUNCHER_DOWNLOAD_URL_RECEIVED = 0;
    private static final int MSG_DOWNLOAD_LAUNCHER_UPDATE = 1;
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_LAUNCHER_DOWNLOAD_URL_RECEIVED: {
            Bundle data = msg.getData();
            if (data != null) {
                AppUrl appUrl = (AppUrl) data.getSerializable("app_url");
                if (appUrl != null && appUrl.url != null) {
                    File file = new File(FileUtil.getDownloadDir().getAbsolutePath(), "com.tencent.qlauncher.apk");
                    if (file.exists()) {
                        String md5 = FileUtil.getMd5(file);
                        if (TextUtils.equals(md5, appUrl.md5)) {
                            FileUtil.installApk(file.getAbsolutePath());
                            break;
                        }
                    }
                    // Reached when the file is missing or its MD5 differs, so a stale copy is
                    // removed before the new download.
                    FileUtil.deleteFile(file.getAbsolutePath());
                    
                    downLoadApp(appUrl.url, getResources().getString(R.string.app_theme_qlauncher_name), 0);
                } else {
                    File file = new File(FileUtil.getDownloadDir().getAbsolutePath(), "com.tencent.qlauncher.apk");
                    if (file.exists()) {
                        // Without a URL there is no MD5 to check, so any existing file is
                        // installed.
                        FileUtil.installApk(file.getAbsolutePath());
                        break;
                    }
                    QRomDownloadManager downloadManager = QRomDownloadManager.getInstance(ThemeApplication.getInstance());
                    List<DownloadTaskData> datas = downloadManager.getTaskDataByTaskType(0);
                    if (datas != null && !datas.isEmpty()) {
                        for(DownloadTaskData data2 : datas) {
                            if (data2.getState() == 3) {
                                file = new File(data2.getSaveDir(), data2.getFileName());
                                if (file.exists()) {
                                    FileUtil.installApk(file.getAbsolutePath());
                                    // Returns after the first installable file, so at most one
                                    // install starts.
                                    return true;
                                }
                            }
                        }
                    }
                    Toast.makeText(this, R.string.app_theme_requst_download_url_failed, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
        case MSG_DOWNLOAD_LAUNCHER_UPDATE: {
            Object obj = msg.obj;
            if (obj instanceof DownloadTaskData) {
                DownloadTaskData data = (DownloadTaskData) obj;
                if (data.getState() == 1) {
                    setButtonState(BTN_STATE_DOWNLOADING_LAUNCHER);
                } else if (data.getState() == 3) {
                    if (data.getAppType() == 0) {
                        setButtonState(BTN_STATE_DOWNLOADING_LAUNCHER_FINISHED);
                        File file = new File(data.getSaveDir(), data.getFileName());
                        if (file.exists()) {
                            File newName = new File(data.getSaveDir(), "com.tencent.qlauncher.apk");
                            // The fixed name lets refreshButtonState and the URL branch find the
                            // finished APK later; the install runs only if the rename succeeds.
                            if(file.renameTo(newName)) {
                                FileUtil.installApk(newName.getAbsolutePath());
                            }
                        }
                    } else if (data.getAppType() == 1) {
                        setButtonState(BTN_STATE_THEME_INSTALL);
                    }
                } else if (data.getState() == 4
                        || data.getState() == 5){
                    setButtonState(BTN_STATE_DOWNLOAD_LAUNCHER);
                }
            }
            break;
        }
        }
        // Reports every message as handled.
        return true;
    }

    @Override
    public void onTaskStateChanged(DownloadTaskData downloadData) {
        // State 2 updates are dropped; for the rest, any queued update is removed first, so only
        // the newest state is applied.
        if (downloadData == null) {
            return;
        }
        if (downloadData.getState() != 2) {
            handler.removeMessages(MSG_DOWNLOAD_LAUNCHER_UPDATE);
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_LAUNCHER_UPDATE;
            msg.obj = downloadData;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPackageChanged() {
        ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
        // Mode 1 themes don't depend on installed launchers, so package events leave their button
        // as it is.
        if (theme == null || theme.themeMode != 1) {
            refreshButtonState();
        }
    }
}
