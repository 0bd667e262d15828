/*
 * Shows a three-column grid of cat or person videos from the server, marks the ones whose files
 * are already in the local download folder, and lets the user download or cut them. The list type
 * comes from the intent extra set by start. initData scans that type's download folder into
 * downloadFilesName first and only then requests the list, so the response handlers can match each
 * server id against a local file name. Tapping an item either downloads it, writes it to the type
 * folder and opens the cut page, or opens the cut page straight away. A successful result from a
 * started activity is passed back to the caller, and then this page closes.
 */
package com.ixvera.miaowtalknew.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.adapter.AFinalRecyclerViewAdapter;
import com.ixvera.miaowtalknew.adapter.VideoAdapter;
import com.ixvera.miaowtalknew.config.RequestCodeUtils;
import com.ixvera.miaowtalknew.config.SystemDir;
import com.ixvera.miaowtalknew.data.VideoBean;
import com.ixvera.miaowtalknew.mediacodec.utils.FileUtils;
import com.ixvera.miaowtalknew.repository.dao.Repository;
import com.ixvera.miaowtalknew.repository.domain.MouthBean;
import com.ixvera.miaowtalknew.repository.domain.ResponseBean;
import com.ixvera.miaowtalknew.repository.observer.RxBaseObserver;
import com.ixvera.miaowtalknew.repository.observer.RxProgressDialogObserver;
import com.ixvera.miaowtalknew.repository.observer.RxSchedulersHelper;
import com.ixvera.miaowtalknew.widget.VideoAdapterDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class SelectVideoActivity extends MultiActivity {

    /**
     * Log tag for the request callbacks. writeResponseBodyToDisk logs with the same text as a
     * literal instead of this constant.
     */
    public static final String TAG = "chuyibo";
    private RecyclerView rvVideo;
    private VideoAdapter videoAdapter;
    private ImageView ivBack;
    private Repository repository;

    private TextView tvTitle;
    /**
     * 列表类型的参数键
     */
    public static String TYPE_KEY = "typeKey";
    /**
     * 影片列表 类型为猫咪影片
     */
    public static final int TYPE_CAT = 1;
    /**
     * 影片列表 类型为真人影片
     */
    public static final int TYPE_PERSON = 2;

    private FFmpegMediaMetadataRetriever mmr;


    /**
     * 已经下载好的视频文件列表
     */
    List<String> downloadFilesName = new ArrayList<>();

    @Override
    protected void initData() {
        // The repository has to exist before checkVideo runs, because checkVideo starts the list
        // request through it.
        repository = new Repository(this);
        FileUtils.copyModelFiles(this);
        checkVideo();

    }

    /**
     * Collects the base names of the files in the type's download folder and then requests the
     * matching list. Each name is cut at its last dot, so "abc.mp4" is stored as "abc" and later
     * compared with server item ids. If the folder does not exist, the list stays empty and every
     * item starts as not downloaded.
     */
    private void checkVideo() {
        //视频下载文件夹
        File downloadDir = null;

        //检查下载目录中是否存在下载好的视频
        switch (getType()) {
            case TYPE_CAT:
                downloadDir = new File(SystemDir.DIR_DOWNLOAD_CAT_VIDEO);
                break;
            case TYPE_PERSON:
                downloadDir = new File(SystemDir.DIR_DOWNLOAD_PERSON_VIDEO);
                break;
        }


        if (downloadDir.exists()) {
            File[] files = downloadDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String name = file.getName();
                name = name.substring(0, name.lastIndexOf("."));
                downloadFilesName.add(name);
            }
        }
        //分开请求视频列表
        switch (getType()) {
            case TYPE_CAT:
                getCatVideoData();
                break;
            case TYPE_PERSON:
                getPersonVideoData();
                break;
        }
    }

    @Override
    protected void initView() {

        rvVideo = findViewById(R.id.rv_video);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);


        switch (getType()) {
            case TYPE_CAT:
                tvTitle.setText(getResources().getString(R.string.cat_lib));
                break;
            case TYPE_PERSON:
                tvTitle.setText(getResources().getString(R.string.mouth_lib));
                break;
        }


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter starts empty. It is only filled when a list request succeeds.
        videoAdapter = new VideoAdapter(mContext);

        //未下载的视频先下载，已下载的进入剪辑页面
        videoAdapter.setOnItemClickListener(new AFinalRecyclerViewAdapter.OnItemClickListener<VideoBean>() {
            @Override
            public void onItemClick(View parentView, int position, VideoBean item) {
                // The adapter position is passed along so that the write step can mark this same
                // item once the file is saved.
                if (!item.isDownload()) {
                    downloadingVideo(item.getVideourl(), item.getId(), position);
                } else {

                    // A downloaded item opens the cut page with its stored local path. The cut
                    // type follows the list type.
                    if (getType() == TYPE_CAT) {
                        CutVideoActivity.start(mContext, item.getVideoLoadPath(), CutVideoActivity.TYPE_CUT_CAT);
                    }
                    if (getType() == TYPE_PERSON) {
                        CutVideoActivity.start(mContext, item.getVideoLoadPath(), CutVideoActivity.TYPE_CUT_PERSON);
                    }
                }
            }

            @Override
            public void onItemLongClick(View parentView, int position, VideoBean item) {

            }
        });
        // Three items per row.
        rvVideo.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvVideo.addItemDecoration(new VideoAdapterDecoration(mContext));
        rvVideo.setAdapter(videoAdapter);
    }

    /**
     * Opens the list for a result with REQUEST_CODE_SELECT_VIDEO. Pass TYPE_CAT or TYPE_PERSON,
     * because the switches here only handle those two values.
     */
    public static void start(Activity context, int type) {
        Intent intent = new Intent(context, SelectVideoActivity.class);
        intent.putExtra(TYPE_KEY, type);
        context.startActivityForResult(intent, RequestCodeUtils.REQUEST_CODE_SELECT_VIDEO);
    }

    /**
     * Reads the list type from the launching intent. If the extra is missing, it falls back to
     * TYPE_CAT, so the page acts as the cat list.
     */
    private int getType() {
        return getIntent().getIntExtra(TYPE_KEY, TYPE_CAT);
    }

    /**
     * 获取猫咪影片数据
     */
    private void getCatVideoData() {
        // Requests page 1 only; nothing here asks for later pages. On code 1 with a non-empty
        // list, each MouthBean is copied field by field into a VideoBean and the whole batch is
        // appended to the adapter. Any other code shows the server message as a toast. A null
        // response, null data or an empty list adds nothing. Errors and timeouts are only logged,
        // which leaves the grid empty.
        repository.getCatVideo(1).compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ResponseBean<List<MouthBean>>>() {

                    @Override
                    protected void success(ResponseBean<List<MouthBean>> responseData) {
                        if (responseData != null) {
                            if (responseData.getCode() == 1) {
                                if (responseData.getData() != null && !responseData.getData().isEmpty()) {
                                    List<VideoBean> videos = new ArrayList<>();
                                    for (int i = 0; i < responseData.getData().size(); i++) {
                                        VideoBean videoBean = new VideoBean();
                                        videoBean.setImgurl(responseData.getData().get(i).getImgurl());
                                        videoBean.setId(responseData.getData().get(i).getId());
                                        videoBean.setVideoSize(responseData.getData().get(i).getVideoSize());
                                        videoBean.setVideoTime(responseData.getData().get(i).getVideoTime());
                                        videoBean.setVideourl(responseData.getData().get(i).getVideourl());
                                        //说明已经下载好该视频
                                        for (int j = 0; j < downloadFilesName.size(); j++) {
                                            // An item counts as downloaded when its id equals a
                                            // stored base name. The path is then rebuilt as folder
                                            // + "/" + name + ".mp4". For id "42" that gives
                                            // DIR_DOWNLOAD_CAT_VIDEO/42.mp4, whatever extension
                                            // the file on disk actually has.
                                            if (downloadFilesName.get(j).equals(responseData.getData().get(i).getId())) {
                                                videoBean.setDownload(true);
                                                //设置已经下载好的视频地址
                                                videoBean.setVideoLoadPath(SystemDir.DIR_DOWNLOAD_CAT_VIDEO + "/" + downloadFilesName.get(j) + ".mp4");
                                            }
                                        }
                                        videos.add(videoBean);
                                    }
                                    videoAdapter.appendToList(videos);
                                }
                            } else {
                                showToast(responseData.getMsg());
                            }
                        }

                    }

                    @Override
                    protected void error(String errorMsg) {
                        Log.i(TAG, "error" + errorMsg);
                    }

                    @Override
                    protected void timeOut() {
                        Log.i(TAG, "timeOut");
                    }
                });

    }

    /**
     * 获取真人影片数据
     */
    private void getPersonVideoData() {
        // Same flow as getCatVideoData, but it uses the person endpoint and builds local paths
        // under DIR_DOWNLOAD_PERSON_VIDEO.
        repository.getPersonVideo(1).compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ResponseBean<List<MouthBean>>>() {

                    @Override
                    protected void success(ResponseBean<List<MouthBean>> responseData) {

                        if (responseData != null) {
                            if (responseData.getCode() == 1) {
                                if (responseData.getData() != null && !responseData.getData().isEmpty()) {
                                    List<VideoBean> videos = new ArrayList<>();
                                    for (int i = 0; i < responseData.getData().size(); i++) {
                                        VideoBean videoBean = new VideoBean();
                                        videoBean.setImgurl(responseData.getData().get(i).getImgurl());
                                        videoBean.setId(responseData.getData().get(i).getId());
                                        videoBean.setVideoSize(responseData.getData().get(i).getVideoSize());
                                        videoBean.setVideoTime(responseData.getData().get(i).getVideoTime());
                                        videoBean.setVideourl(responseData.getData().get(i).getVideourl());
                                        //说明已经下载好该视频
                                        for (int j = 0; j < downloadFilesName.size(); j++) {
                                            // Matching works the same way as in the cat list:
                                            // exact equality of the id with a stored base name.
                                            if (downloadFilesName.get(j).equals(responseData.getData().get(i).getId())) {
                                                videoBean.setDownload(true);
                                                //设置已经下载好的视频地址
                                                videoBean.setVideoLoadPath(SystemDir.DIR_DOWNLOAD_PERSON_VIDEO + "/" + downloadFilesName.get(j) + ".mp4");
                                            }
                                        }
                                        videos.add(videoBean);
                                    }
                                    videoAdapter.appendToList(videos);
                                }
                            } else {
                                showToast(responseData.getMsg());
                            }

                        }

                    }

                    @Override
                    protected void error(String errorMsg) {
                        Log.i(TAG, "error" + errorMsg);
                    }

                    @Override
                    protected void timeOut() {
                        Log.i(TAG, "timeOut");
                    }
                });

    }

    /**
     * 下载视频到本地默认目录
     *
     * @param fileUrl
     * @param fileId
     */
    private void downloadingVideo(String fileUrl, final String fileId, final int position) {
        // Fetches the raw file body. On success it is handed to writeResponseBodyToDisk together
        // with the item id, which becomes the file name, and the adapter position, which gets
        // marked. Errors and timeouts are only logged, so the item stays marked as not downloaded
        // and the user can tap it again.
        repository.downloadVideo(fileUrl).compose(RxSchedulersHelper.toMain())
                .subscribe(new RxProgressDialogObserver<ResponseBody>(this, true) {


                    @Override
                    protected void success(ResponseBody responseData) {
                        writeResponseBodyToDisk(responseData, fileId, position);
                    }

                    @Override
                    protected void error(String errorMsg) {
                        Log.i(TAG, "error" + errorMsg);
                    }

                    @Override
                    protected void timeOut() {
                        Log.i(TAG, "timeOut");
                    }
                });
    }


    /**
     * Writes the body to "<type folder>/<fileId>.mp4", creating the folder if needed.
     * FileOutputStream truncates an existing file, so a repeat download replaces the old content.
     * On success it marks the item, refreshes the grid, opens the cut page and returns true. Any
     * IOException is logged and returns false; a failed copy deletes the file.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String fileId, int position) {
        try {
            File file = null;
            File dir = null;
            switch (getType()) {
                case TYPE_CAT:
                    dir = new File(SystemDir.DIR_DOWNLOAD_CAT_VIDEO);
                    break;
                case TYPE_PERSON:
                    dir = new File(SystemDir.DIR_DOWNLOAD_PERSON_VIDEO);
                    break;
            }
            // The folder may be missing on the first download for this type. mkdirs also creates
            // any missing parent folders.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The file is named after the item id, the same name checkVideo later strips and
            // matches against server ids.
            file = new File(dir, fileId + ".mp4");
            if (!file.exists()) {
                file.createNewFile();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in chunks of up to 4096 bytes until read returns -1. A 10000-byte body is
                // written as 4096, 4096 and 1808 bytes.
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();
                //当前下载完成
                videoAdapter.getItem(position).setDownload(true);
                videoAdapter.getItem(position).setVideoLoadPath(file.getPath());
                // Redraws the whole grid so the item's new downloaded state shows.
                videoAdapter.notifyDataSetChanged();
                //下载好后进入剪辑页面
                if (getType() == TYPE_CAT) {
                    CutVideoActivity.start(mContext, file.getPath(), CutVideoActivity.TYPE_CUT_CAT);
                }
                if (getType() == TYPE_PERSON) {
                    CutVideoActivity.start(mContext, file.getPath(), CutVideoActivity.TYPE_CUT_PERSON);
                }
                return true;
            } catch (IOException e) {
                Log.i("chuyibo", "写入出错 ： " + e.toString());
                // A part-written file would be taken as downloaded on the next visit.
                file.delete();
                return false;
            } finally {
                // Both streams are closed here whether the copy succeeded or failed. An exception
                // from close goes to the outer catch.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            Log.i("chuyibo", "写入出错 ： " + e.toString());
            return false;
        }
    }


    /**
     * 剪辑界面回传数据
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only RESULT_OK matters. The returned intent is forwarded
        // unchanged under RESULT_CODE_SELECT_VIDEO to the activity that called start, and then
        // this page closes. Any other result code leaves the list open.
        if (resultCode == Activity.RESULT_OK) {
            //回传数据
            setResult(RequestCodeUtils.RESULT_CODE_SELECT_VIDEO, data);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_video;
    }
}
