/*
 * Lets the user publish a video post: pick one video, upload it from the device straight to an OSS
 * bucket, optionally swap its generated cover for a gallery image, choose a category and send the
 * text, category and media URLs to the feeds API. Every upload and delete uses one OSS client
 * built in onCreateView, whose credentials come from an STS token endpoint, and upload callbacks
 * post back to the UI thread before touching views. The shared formdata object carries CoverURL,
 * PlayURL, videoId and time from the upload step to the thumbnail, the cover-select screen and
 * finally save. video_count limits the post to one video until the thumbnail's delete icon resets
 * it, and ajaxing blocks a second submit while one is in flight. A cover can also arrive as a
 * CoverSelect EventBus message, which is why the fragment stays registered from onCreate to
 * onDestroy.
 */
package com.lorrono.tata.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.view.WeChatPresenter;
import com.lorrono.tata.view.IconView;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PubVideoFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    QMUIGroupListView mGroupListView;

    @BindView(R.id.textCat)
    TextView textCat;

    /**
     * Busy flag for the submit request. It is 1 while a request is in flight and 0 again once its
     * success or error callback runs, and save returns early while it is 1.
     */
    private int ajaxing = 0;
    /**
     * Category list read from preferences each time the sheet opens. Sheet positions map
     * one-to-one to indexes in this array.
     */
    private JSONArray newsterm;
    private JSONObject userinfo;
    private OkHttpClient.Builder builder;
    private VODUploadClient uploader;

    @BindView(R.id.post_fileds)
    QMUIFloatLayout post_fileds;

    private JSONArray photos = new JSONArray();
    /**
     * Media state for the post. After a video upload it holds CoverURL, PlayURL, videoId and time.
     * The delete icon replaces it with an empty object, which save then treats as no video.
     */
    private JSONObject formdata = new JSONObject();

    @BindView(R.id.imageAdd)
    QMUILinearLayout imageAdd;

    @BindView(R.id.usericon3)
    LinearLayout usericon3;

    @BindView(R.id.textImg)
    TextView textImg;

    /**
     * Either 0 or 1. It is set to 1 only after a video upload succeeds and back to 0 only by the
     * delete icon, so touxiang refuses to open the picker for a second video.
     */
    private int video_count = 0;

    @BindView(R.id.content)
    EditText content;

    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;

    /**
     * Dialog from the latest showProgress call. hideProgress dismisses only this instance, so
     * showProgress must have run before any hideProgress.
     */
    private MProgressBarDialog mProgressBarDialog;

    /**
     * OSS object key of the latest video upload. Its success callback reads it to build the play
     * URL.
     */
    private String videoname="";

    /**
     * Built by init_aliyunoss during onCreateView. Every upload and delete below goes through it,
     * so it must exist before any picker callback fires.
     */
    private OSS oss;

    /**
     * Thumbnail inside the current upload_item view. addimg replaces it on each call, and the
     * custom cover upload loads into whichever instance is current.
     */
    private QMUIRadiusImageView imageView;

    /**
     * Object key of a cover uploaded from the gallery. When it is not empty, the delete icon
     * removes that object as well as the video.
     */
    private String custom_cover_key = "";

    /**
     * Selected category id. While it is 0, save refuses to submit.
     */
    private  int tid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than per view, so CoverSelect messages
        // are still received while another fragment is shown on top.
        EventBus.getDefault().register(this);
        // Read once here. Its Token value is sent as a header by the submit request.
        userinfo = AppUtils.get_user_info();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);   //反注册EventBus
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;
        // Only CoverSelect events are handled; any other event_type is ignored.
        if (message.getString("event_type").equals("CoverSelect")) {
            String imgurl = message.getString("cover");
            formdata.put("CoverURL", imgurl);
            // Pops the fragment on top of the back stack to return to this screen.
            getActivity().getSupportFragmentManager().popBackStack();
            // addimg always inserts the thumbnail at index 0, so the old thumbnail is removed and
            // rebuilt from the new CoverURL.
            post_fileds.removeViewAt(0);
            addimg();
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pubvideo_fragment, null);
        // Binds the @BindView fields to the inflated layout. Every later view access depends on
        // this having run.
        ButterKnife.bind(this, root);

        //沉侵式通知栏
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()),0,0);

        // initTopBar wires all click listeners, and init_aliyunoss must run before any picker
        // result triggers an upload.
        initTopBar();
        init_aliyunoss();
        return root;
    }

    private void initTopBar() {
        mTopBar.addLeftImageButton(R.mipmap.back, R.id.topbar_left_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.colorTheme));
        mTopBar.setTitle("发布动态-视频");

        // Custom cover picking stays hidden until a video thumbnail exists. addimg shows it and
        // the delete icon hides it again.
        textImg.setVisibility(View.GONE);

        //动态设置图片尺寸
        int width = (QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dp2px(getContext(), 62))/ 4;
        // Square side is a quarter of the screen width minus 62dp. For example, a 1080px screen at
        // density 3 gives (1080 - 186) / 4 = 223px.
        imageAdd.setLayoutParams(new ViewGroup.LayoutParams(width,width));//宽、高
        imageAdd.setPadding(0, 0, 0, 0);

        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touxiang();
            }
        });

        textImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videocover();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        textCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnlikeBottomSheet();
            }
        });
    }

    private void showUnlikeBottomSheet() {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle("请选择动态分类")
                .setAddCancelBtn(false)
                .setAllowDrag(true)
                .setNeedRightMark(true)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        // Items are added below in newsterm order, so the clicked position indexes
                        // the same category object. Its id and name are then copied into tid and
                        // the label.
                        if (newsterm.getJSONObject(position) != null) {
                            tid = newsterm.getJSONObject(position).getInteger("id");
                            textCat.setText(newsterm.getJSONObject(position).getString("name"));
                        }
                    }
                }
                );
        builder.setCheckedIndex(40);//选中指定项
        // Reloaded on every opening, so the items shown and the click handler read the same array.
        newsterm = AppUtils.get_prefs_array("FeedsClass");
        for (int i = 0; i < newsterm.size(); i++) {
            builder.addItem(newsterm.getJSONObject(i).getString("name"));
        }
        builder.build().show();
    }

    private void videocover() {

        // Single image pick with GIFs excluded. Each returned item, at most one, is uploaded as
        // the custom cover.
        ImagePicker.withMulti(new WeChatPresenter())//指定presenter
                .mimeTypes(MimeType.ofImage())
                .filterMimeTypes(MimeType.GIF)
                .setMaxCount(1)
                .setSelectMode(1)
                .cropSaveInDCIM(false)
                .pick(getActivity(), new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        // The dialog is shown once before the loop; the upload's success or
                        // failure callback dismisses it.
                        showProgress("上传中...");
                        for (ImageItem item : items) {
                            String imgurl = item.path;
                            // A cropped copy takes precedence over the original path when the
                            // picker produced one.
                            if (item.getCropUrl() != null && item.getCropUrl().length() > 0) {
                                imgurl = item.getCropUrl();
                            }
                            cover_aliyunupload(imgurl);
                        }
                    }
                });
    }

    //上传图片到阿里云
    private void cover_aliyunupload(String imgurl) {
        Log.d("aliyunUpload imgurl", imgurl);
        // Extension is taken after the last dot, so /sdcard/a.JPG gives JPG. A path with no dot
        // yields the whole path, because lastIndexOf returns -1 and substring(0) keeps everything.
        int gsfsds = imgurl.lastIndexOf(".");
        String prefix = imgurl.substring(gsfsds+1);
        Log.d("aliyunUpload prefix", prefix);

        Date date = new Date(System.currentTimeMillis());
        // The seed is the current millis plus a random fraction in [0,1), so uploads in the same
        // millisecond still get different seeds. The MD5 of that text plus the extension is
        // lowercased, so JPG ends up as jpg.
        double r = date.getTime() + Math.random();
        String dx = "" + r;
        String key = "";
        try {
            key = 	"dongtai-tupian/"+ AppUtils.md5(dx) + "." + prefix;
            key = key.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Uploads the local file at imgurl to the lorrono bucket under the generated key.
        PutObjectRequest put = new PutObjectRequest("lorrono", key, imgurl);

        // Copied into a final local so the anonymous callback can read it.
        final String imagename = key;

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("aliyunPutObject", "UploadSuccess");
                Log.d("aliyunETag", result.getETag());
                Log.d("aliyunRequestId", result.getRequestId());
                // Dialog and view updates are posted to the UI thread from the upload callback.
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Overwrites the snapshot cover set by the video upload. The key is kept
                        // so deleting the video also removes this image.
                        formdata.put("CoverURL", "http://media.example/" + imagename);
                        custom_cover_key = imagename;
                        // Loads into the current thumbnail in place instead of rebuilding it
                        // through addimg.
                        Picasso.get().load(formdata.getString("CoverURL")).placeholder(R.mipmap.piccover).into(imageView);
                        Log.d("aliyunPutObject", "UploadSuccess3");

                    }
                });



            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    Log.e("aliyunErrorCode", clientExcepion.getMessage()+"aliyunErrorCode");
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("aliyunErrorCode", serviceException.getErrorCode());
                    Log.e("aliyunRequestId", serviceException.getRequestId());
                    Log.e("aliyunHostId", serviceException.getHostId());
                    Log.e("aliyunRawMessage", serviceException.getRawMessage());
                }
                // On failure only the dialog is dismissed. formdata and the current thumbnail keep
                // their previous cover.
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Opens the cover-select screen with the video URL and a duration value. The thumbnail click
     * passes the stored time multiplied by 1000.
     */
    private void SelectCover(String imgurl, long duration) {
        Bundle args = new Bundle();
        args.putLong("duration", duration);
        args.putString("imgurl", imgurl);
        // 加入数据
        CoverSelectFragment Fragment = new CoverSelectFragment();
        Fragment.setArguments(args);
        //启动
        startFragment(Fragment);
    }

    private void addimg() {
        // Builds the thumbnail from whatever CoverURL currently holds, so callers set formdata
        // before calling.
        String imgurl = formdata.getString("CoverURL");
        //动态设置图片尺寸
        int width = (QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dp2px(getContext(), 62))/ 4;

        View v = View.inflate(getContext(), R.layout.upload_item, null);
        Log.d("PutObject", "UploadSuccess33");
        imageView= v.findViewById(R.id.img1);
        imageView .setLayoutParams(new RelativeLayout.LayoutParams(width,width));//宽、高
        imageView .setPadding(0, 0, 0, 0);//左、顶、右、底
        imageView.setBorderWidth(0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(imgurl).placeholder(R.mipmap.piccover).into(imageView);


        IconView icon = v.findViewById(R.id.delicon);
        // Removes the thumbnail and deletes the video object, whose key is PlayURL with the media
        // host prefix stripped. The custom cover is deleted too if one exists. Null callbacks mean
        // delete results are not reported.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_fileds.removeViewAt(0);
                String key = formdata.getString("PlayURL").replace("http://media.example/", "");
                DeleteObjectRequest delete = new DeleteObjectRequest("lorrono", key);
                oss.asyncDeleteObject(delete, null);

                if (!custom_cover_key.equals("")) {
                    DeleteObjectRequest delete1 = new DeleteObjectRequest("lorrono", custom_cover_key);
                    oss.asyncDeleteObject(delete1, null);
                }

                // A fresh object drops PlayURL, so save will ask for a video again. Resetting
                // video_count reopens the picker.
                formdata = new JSONObject();
                video_count = 0;
                textImg.setVisibility(View.GONE);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a stored time of 15 is sent as a duration of 15000.
                SelectCover(formdata.getString("PlayURL"), formdata.getLongValue("time") * 1000);
            }
        });
        // Inserted at index 0, the position that onMessageEvent and the delete icon later remove
        // by index.
        post_fileds.addView(v, 0);
        textImg.setVisibility(View.VISIBLE);

    }

    private void init_aliyunoss() {
        OSSAuthCredentialsProvider credentialProvider;
        String stsServer = "https://api.example/api/feeds/ststoken";
        // The provider fetches temporary credentials from the STS endpoint on demand, rather than
        // keeping keys in the app.
        credentialProvider = new OSSAuthCredentialsProvider(stsServer);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数



        String endpoint = "http://oss-cn-hangzhou.aliyuncs.com";
        // Built with the application context rather than the activity.
        oss = new OSSClient(getActivity().getApplicationContext(), endpoint, credentialProvider, conf);
    }

    private void touxiang() {
        // At most one video per post. video_count only returns to 0 through the delete icon.
        if (video_count > 0) {
            Toast.makeText(getContext(), "已达上传上限！", Toast.LENGTH_SHORT).show();
            return;
        }
        video_count = 0;

        // Single video pick from MP4, AVI, MPEG or QuickTime files, with camera capture and
        // preview allowed.
        ImagePicker.withMulti(new WeChatPresenter())//指定presenter
                .mimeTypes(MimeType.of(MimeType.MP4, MimeType.AVI, MimeType.MPEG, MimeType.QUICKTIME))
                .setMaxCount(1)
                .setSinglePickWithAutoComplete(false)
                .setSelectMode(0)
                .showCamera(true)
                .setPreviewVideo(true)
                .setVideoSinglePick(true)
                .pick(getActivity(), new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        String imgurl ="";
                        long time = 0;
                        // The loop keeps the last item, and with a max count of 1 there is at most
                        // one. time is ten times the picker duration, so a duration of 15000 gives
                        // 150000.
                        for (ImageItem item : items) {
                            imgurl = item.path;
                            time = 10 * item.duration;
                            Log.d("aliyunUpload time", time+"");
                        }

                        aliyunUpload(imgurl, time);

                    }
                });
    }

    private void aliyunUpload(String imgurl, long time){
        // The dialog starts at 0%, and the progress callback below advances this same instance.
        showProgress("上传中...");
        Log.d("aliyunUpload imgurl", imgurl);
        int gsfsds = imgurl.lastIndexOf(".");
        String prefix = imgurl.substring(gsfsds+1);
        Log.d("aliyunUpload prefix", prefix);

        Date date = new Date(System.currentTimeMillis());
        double r = date.getTime() + Math.random();
        String dx = "" + r;
        String key = "";
        try {
            // Same key scheme as the cover upload, but under the video folder.
            key = 	"dongtai-shipin-shangchuan/"+ AppUtils.md5(dx) + "." + prefix;
            key = key.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PutObjectRequest put = new PutObjectRequest("lorrono", key, imgurl);
        // Stored in a field so the success callback can build the play URL from it.
        videoname = key;

// 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rounds to a whole percentage with no fraction digits, so 512 of 1024
                        // bytes gives 50.0, which becomes "50" and then 50 on the bar.
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        numberFormat.setMaximumFractionDigits(0);
                        String  pec = numberFormat.format((float) currentSize / (float) totalSize * 100);
                        int  pect = Integer.parseInt(pec);
                        Log.d("PutObject",pect+"");
                        Log.d("PutObject pec",pec+"");
                        mProgressBarDialog.showProgress(pect,0,"已上传"+pect+"%",true);
                    }
                });
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("PutObject",	"UploadSuccess2");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        // The play URL is the media host plus the key. The cover is a server-side
                        // jpg snapshot of that same object, requested through x-oss-process
                        // parameters, so no separate image upload is needed.
                        String videourl = "http://media.example/" + videoname;
                        String cover_url = videourl + "?x-oss-process=video/snapshot,t_10000,f_jpg,h_640";

                        Log.d("PutObject", videourl);
                        formdata.put("CoverURL", cover_url);
                        formdata.put("PlayURL", videourl);
                        formdata.put("videoId", "");
                        Log.d("PutObject",	"UploadSuccess4");
                        // time was ten times the picker duration, so dividing by 10000 leaves
                        // duration / 1000 with integer truncation. For example, 150000 gives 15,
                        // while a duration of 150 gives 1500 and then 0.
                        formdata.put("time", time/10000);
                        // formdata must be complete before addimg, which reads CoverURL and wires
                        // clicks that read PlayURL and time.
                        addimg();
                        Log.d("PutObject", "UploadSuccess3");

                        // Set only on success, so after a failed upload the user can pick again.
                        video_count = 1;
                    }
                });
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure leaves formdata untouched, so no thumbnail or PlayURL appears
                        // and save still asks for a video.
                        hideProgress();
                        Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void videoAjax(String imgurl) {
        if (ajaxing == 1) {
            return;
        }

        ajaxing = 1;
        showProgress("上传中...");
        builder = new OkHttpClient.Builder();
        //这里设置超时间为200秒
        builder.readTimeout(200000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(200000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(200000, TimeUnit.MILLISECONDS);

        //创建上传文件对象
        List<File> files = new ArrayList<>();
        File file = new File(imgurl);
        files.add(file);
        String url = "https://api.example/api/upload/ossupload";

        OkGo.<JSONObject>post(url)
                .tag(this)
                .client(builder.build())
                .headers("token",userinfo.getString("Token"))
                .params("dir", "dongtai-shipin-shangchuan/")
                .addFileParams("file", files)
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        hideProgress();
                        ajaxing = 0;
                        JSONObject res = response.body();
                        console_debug(res);
                        if (res.getBoolean("uploaded")) {
                            String videourl = res.getString("url");
                            String cover_url = videourl + "?x-oss-process=video/snapshot,t_10000,f_jpg,h_378";

                            //本地上传暂时没有视频时长
                            formdata.put("CoverURL", cover_url);
                            formdata.put("PlayURL", videourl);
                            formdata.put("videoId", "");
                            formdata.put("time", "");
                            addimg();
                        } else {
                            Toast.makeText(getContext(), res.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);

                        ajaxing = 0;
                        hideProgress();
                    }
                });
    }

    private void showProgress(String s){
        // Builds a new dialog on every call and replaces the field, so only the most recent one
        // can be dismissed by hideProgress.
        mProgressBarDialog = new MProgressBarDialog.Builder(getContext())
                .isWindowFullscreen(true)
                .setStyle(1)
                .setStrokeWidth(2.0f)
                .setCornerRadius(10.0f)
                .setProgressbarBackgroundColor(Color.DKGRAY)
                .setProgressColor(Color.WHITE)
                .setCircleProgressBarWidth(4)
                .setCircleProgressBarBackgroundWidth(4)
                .setProgressCornerRadius(0)
                .setHorizontalProgressBarHeight(10)
                .build();
        mProgressBarDialog.showProgress(0,0,"上传中..",true);

    }
    private void hideProgress(){
        // Requires a prior showProgress; otherwise the field is still null.
        mProgressBarDialog.dismiss();
    }

    private void save(){

        String msg = content.getText().toString();

        // Validation order is text, then category, then uploaded video, and each failure shows a
        // toast and returns.
        if(msg.isEmpty()){
            Toast.makeText(getContext(), "请填写内容", Toast.LENGTH_SHORT).show();
            return;
        }

        if(tid == 0){
            Toast.makeText(getContext(), "请选择分类", Toast.LENGTH_SHORT).show();
            return;
        }

        // PlayURL must be present and non-empty; the empty branch is the passing case.
        if(formdata.containsKey("PlayURL") && !formdata.getString("PlayURL").equals("") ){

        }else{
            Toast.makeText(getContext(), "请上传视频！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked after validation, so taps during an in-flight request do nothing.
        if (ajaxing == 1) {
            return;
        }

        ajaxing = 1;

        // Short 2-second timeouts are used because this request only carries text and URLs; the
        // media already went to OSS before save can pass.
        builder = new OkHttpClient.Builder();
        //这里设置超时间为2秒
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        String url = "https://api.example/api/feeds/add";
        // video_time sends the stored time as text, so 15 is sent as "15".
        OkGo.<JSONObject>post(url)
                .tag(this)
                .headers("token",userinfo.getString("Token"))
                .client(builder.build())
                .params("content", msg)
                .params("tid", tid)
                .params("CoverURL", formdata.getString("CoverURL"))
                .params("videoId", formdata.getString("videoId"))
                .params("video_time", formdata.getString("time"))
                .params("VideoURL", formdata.getString("PlayURL"))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // Reset before parsing, so a failed server response still allows another
                        // submit.
                        ajaxing = 0;
                        JSONObject res = response.body();
                        console_debug(res);
                        // On code 200 the confirmation dialog's button closes this screen. Any
                        // other code shows the server message in a toast and keeps the form for a
                        // retry.
                        if(res.getIntValue("code") == 200){
                            QMUIDialog.MessageDialogBuilder dialog = new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(res.getString("msg"))
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction(0, "确定", 0,new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                            popBackStack();
                                        }
                                    });
                            QMUIDialog dialog1 = dialog.create(R.style.QMUI_Dialog);
                            dialog1.show();
                        }else{
                            Toast.makeText(getContext(), res.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // Network or parse errors reset the flag so the user can submit again.
                        ajaxing = 0;
                    }
                });
    }

}
