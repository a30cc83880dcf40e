/*
 * Posts a short video: the user picks one video, it is uploaded straight to an OSS bucket, a tile
 * showing its cover appears, and a form with the caption, category and media URLs is then posted
 * to the backend. The shared formdata object carries progress between steps: aliyunUpload fills
 * PlayURL, CoverURL, videoId and time, cover_aliyunupload or a CoverSelect event replaces
 * CoverURL, the category sheet sets type, and save reads them all. The OSS client built in
 * init_aliyunoss during onCreateView must exist before any upload or delete runs. video_count
 * limits the screen to one video, and ajaxing blocks a second backend request while one is in
 * flight.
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
import com.lzy.okgo.request.PostRequest;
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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PubSmallVideoFragment extends BaseFragment {

    @BindView(R.id.content)
    EditText content;
    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;
    @BindView(R.id.usericon3)
    LinearLayout usericon3;
    @BindView(R.id.textImg)
    TextView textImg;
    @BindView(R.id.imageAdd)
    QMUILinearLayout imageAdd;
    @BindView(R.id.textCat)
    TextView textCat;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.post_fileds)
    QMUIFloatLayout post_fileds;
    /**
     * Not bound by ButterKnife and not assigned anywhere in this class.
     */
    QMUIGroupListView mGroupListView;
    /**
     * Request-in-flight flag, 0 or 1; set to 1 before a backend POST and reset to 0 in both its
     * success and error callbacks.
     */
    private int ajaxing = 0;

    /**
     * Logged-in user data read once in onCreate; its "Token" value is sent as the token header on
     * every backend POST.
     */
    private JSONObject userinfo;
    private JSONArray photos = new JSONArray();
    /**
     * Form state keyed by the names save sends: CoverURL, PlayURL, videoId, time and type. The
     * delete handler replaces it with a fresh object that keeps only type.
     */
    private JSONObject formdata = new JSONObject();
    /**
     * Replaced by a new dialog on each showProgress call, so hideProgress only closes the most
     * recent one.
     */
    private MProgressBarDialog mProgressBarDialog ;
    /**
     * Category list read from prefs each time the category sheet opens; a sheet item's position
     * indexes into it.
     */
    private JSONArray newsterm;
    /**
     * 0 while no video tile exists, 1 after a successful video upload; touxiang refuses to open
     * the picker when it is above 0.
     */
    private int video_count = 0;
    /**
     * OSS object key of the last video upload, read later on the UI thread to build PlayURL.
     */
    private String videoname = "";
    private VODUploadClient uploader;
    /**
     * Image view of the current video tile, set by addimg; a custom cover upload loads its result
     * into this view.
     */
    private QMUIRadiusImageView imageView;
    /**
     * OSS key of a user-uploaded cover, or empty when the cover comes from the video snapshot; the
     * delete handler removes this object only when it is not empty.
     */
    private String custom_cover_key = "";
    private OkHttpClient.Builder builder;
    /**
     * Client created in init_aliyunoss and shared by both uploads and the delete handler.
     */
    private OSS oss;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy keeps CoverSelect events arriving for
        // the whole fragment lifetime, including while CoverSelectFragment is on top.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        userinfo = AppUtils.get_user_info();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //订阅方法，当接收到事件的时候，会调用该方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events that are not CoverSelect are ignored; event_type must be present, or equals is
        // called on null.
        JSONObject data = event.message;
        if(data.getString("event_type").equals("CoverSelect")){
            String message2 = data.getString("cover");
            // A frame picked in CoverSelectFragment replaces the current cover URL before the tile
            // is rebuilt.
            formdata.put("CoverURL",message2);
            // Closes CoverSelectFragment and brings this screen back.
            getActivity().getSupportFragmentManager().popBackStack();
            // The video tile is always inserted at index 0 of post_fileds, so removing index 0
            // drops the old tile and addimg re-adds one with the new cover; this assumes a tile is
            // present.
            post_fileds.removeViewAt(0);
            addimg();
        }
    }

    @Override
    protected View onCreateView() {


        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pubsmallvideo_fragment, null);
        ButterKnife.bind(this, root);
        // Top padding equal to the status bar height keeps the top bar below the status bar.
        root.findViewById(R.id.body)
                .setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        // initTopBar uses the bound views, so it must run after ButterKnife.bind.
        initTopBar();
        // Builds the OSS client here, before any click handler that uploads or deletes can fire.
        init_aliyunoss();
        return root;
    }




    private void initTopBar() {

        mTopBar.addLeftImageButton(R.mipmap.back , R.id.topbar_left_change_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        mTopBar.setTitle("发布小视频");

        // Tile size: screen width minus 62dp, split into four columns. For a 1080px screen at
        // density 3, 62dp is 186px, so (1080 - 186) / 4 = 223px square.
        int width = (QMUIDisplayHelper.getScreenWidth(getContext())- QMUIDisplayHelper.dp2px(getContext(),62))/4;
        // The cover button stays hidden until addimg creates a video tile; the delete handler
        // hides it again.
        textImg.setVisibility(View.GONE);

        imageAdd.setLayoutParams(new ViewGroup.LayoutParams(width, width));
        imageAdd.setPadding(0,0,0,0);
        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the video picker, which leads to aliyunUpload and then addimg.
                touxiang();
            }
        });

        textImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videocover();
            }
        });
        textCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category selection writes formdata "type", which save requires.
                showUnlikeBottomSheet();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // save validates the caption, category and video before posting.
               save();
            }
        });



    }



    private void showUnlikeBottomSheet() {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle("请选择视频分类")
                .setAddCancelBtn(false)
                .setAllowDrag(true)
                .setNeedRightMark(true)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        // The item position matches the order in which newsterm entries were added
                        // below, so it indexes the same entry.
                        dialog.dismiss();
                        if(newsterm.getJSONObject(position) != null) {
                            // Stores the entry's video_type as the form value and shows its name
                            // as the label.
                            formdata.put("type",newsterm.getJSONObject(position).getString("video_type"));
                            textCat.setText(newsterm.getJSONObject(position).getString("name"));
                        }
                    }
                });
        builder.setCheckedIndex(40);

        // Reloaded on every open so the positions used in the click listener always match the
        // items added here.
        this.newsterm= AppUtils.get_prefs_array("VideoClass");

        for (int i = 0; i < newsterm.size(); i++) {
            builder.addItem(newsterm.getJSONObject(i).getString("name"));
        }

        builder.build().show();
    }

    private void videocover(){
        // Picks one still image (GIFs excluded), opens the cropper at a 640:378 ratio, then
        // uploads the result as a custom cover.
        ImagePicker.withMulti(new WeChatPresenter())//指定presenter
                .mimeTypes(MimeType.ofImage())//设置要加载的文件类型，可选参数
                .filterMimeTypes(MimeType.GIF)//过滤选择的文件类型
                .setMaxCount(1)//设置最大的可选数
                .setSinglePickWithAutoComplete(false)//不开启单选自动完成
                .setSelectMode(0)
                .cropSaveInDCIM(false)
                .setCropRatio(640,378)
                .cropRectMinMargin(50)//剪裁矩形与屏幕边缘的最小margin
                .cropStyle(1)//裁剪框的形状
                .cropGapBackgroundColor(0) //裁剪框间隙的颜色
                .crop(getActivity(), new OnImagePickCompleteListener() {//自动跳转裁剪，裁剪完成后回调
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        //阿里oss云上传

                        showProgress("上传中...");
                        // With a max count of 1 the loop runs once; the cropped file is used when
                        // the crop produced a path, otherwise the original image path.
                        String imgurl = "";
                        for(ImageItem item : items) {
                            if(item.getCropUrl() != null && item.getCropUrl().length()>0) {
                                imgurl = item.getCropUrl();
                            }else{
                                imgurl = item.path;
                            }
                        }

                        cover_aliyunupload(imgurl);
                    }
                });
    }
    private void cover_aliyunupload(String imgurl){
        Log.d("aliyunUpload imgurl",imgurl);
        //获取文件后缀名
        String prefix=imgurl.substring(imgurl.lastIndexOf(".")+1);
        Log.d("aliyunUpload prefix",prefix);
        Date date=new Date(System.currentTimeMillis());// 获取当前时间
        // Current epoch milliseconds plus a random fraction in [0, 1), so two uploads in the same
        // millisecond still get different strings to hash.
        double num=date.getTime()+Math.random(); // 获取当前时间的毫秒数加随机数
        String mobile = "";
        String imagename= "";
        String img_md5=num+"";
        try {
            mobile = AppUtils.md5(img_md5);
            // Object key is folder + MD5 of that string + "." + extension, lowercased as a whole;
            // if MD5 throws, imagename stays empty.
            imagename="smallvideo-fengmian/"+mobile+"."+prefix;
            imagename=(imagename).toLowerCase();   //转为小写
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        PutObjectRequest put = new PutObjectRequest("lorrono", imagename, imgurl);
        // Copied to a final local so the callback builds the URL from the key of this upload.
        final String coverKey = imagename;
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("aliyunPutObject", "UploadSuccess");

                Log.d("aliyunETag", result.getETag());
                Log.d("aliyunRequestId", result.getRequestId());
                // OSS callbacks arrive off the main thread, so dialog, formdata and view changes
                // are posted to the UI thread.
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        formdata.put("CoverURL","http://media.example/"+coverKey);
                        // Remembered so deleting the video tile also removes this cover object
                        // from the bucket.
                        custom_cover_key = coverKey;
                        // Loads the new cover into the current tile's image view, which addimg
                        // must already have created.
                        Picasso.get().load(formdata.getString("CoverURL")).placeholder(R.mipmap.piccover).into(imageView) ;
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
                // On any failure the dialog is closed and a toast shown; formdata and the tile
                // keep the previous cover.
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getContext(),"上传失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }


    //小视频封面调用
    private void SelectCover(String cover , long time){
        // CoverSelectFragment receives the video URL and a duration, and reports the chosen frame
        // back via a CoverSelect MessageEvent handled in onMessageEvent.
        Bundle bundle = new Bundle();
        bundle.putLong("duration",time);
        bundle.putString("imgurl",cover);
        CoverSelectFragment coverSelectFragment = new CoverSelectFragment();
        coverSelectFragment.setArguments(bundle);
        startFragment(coverSelectFragment);
    }

    private void addimg(){

        // Builds the video tile from the current formdata, so callers must set CoverURL, and
        // PlayURL for the delete and cover-select handlers, first.
        String imgurl = formdata.getString("CoverURL");
        int width = (QMUIDisplayHelper.getScreenWidth(getContext())- QMUIDisplayHelper.dp2px(getContext(),62))/4;

        View itemView = View.inflate(getContext(), R.layout.upload_item, null);

        Log.d("PutObject", "UploadSuccess33");
        // Kept in a field so a later custom cover upload can load its image into this tile.
        imageView = (QMUIRadiusImageView)itemView.findViewById(R.id.img1);
        RelativeLayout.LayoutParams l_img = new RelativeLayout.LayoutParams(width,width);
        imageView.setLayoutParams(l_img);
        imageView.setPadding(0,0,0,0);
        imageView.setBorderWidth(0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        Picasso.get().load(imgurl).placeholder(R.mipmap.piccover).into(imageView) ;

        IconView del = itemView.findViewById(R.id.delicon);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the tile before cleanup; index 0 is where addimg inserted it.
                post_fileds.removeViewAt(0);
                // Turns PlayURL back into the object key by stripping the media host prefix, e.g.
                // prefix + "smallvideo-shangchuan/ab12.mp4" gives
                // "smallvideo-shangchuan/ab12.mp4".
                String delkey = formdata.getString("PlayURL").replace("http://media.example/","");
                DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest("lorrono",delkey);
                // Fire-and-forget deletes with no callback; the tile is removed whether or not the
                // delete succeeds.
                oss.asyncDeleteObject(deleteObjectRequest, null);
                if(!custom_cover_key.equals("")) {
                    DeleteObjectRequest deleteObjectRequest2 = new DeleteObjectRequest("lorrono", custom_cover_key);
                    oss.asyncDeleteObject(deleteObjectRequest2, null);
                }

                String type = formdata.getString("type");
                // Clears the cover, video and duration fields but keeps the chosen category, so
                // save then fails its video check until a new upload.
                formdata = new JSONObject();
                if (type != null) {
                    formdata.put("type", type);
                }
                // Resetting the count lets touxiang open the picker again.
                video_count = 0;

                textImg.setVisibility(View.GONE);
            }
        });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // formdata is read at click time, so a later cover change or a delete is
                    // reflected. Stored time is multiplied back by 1000, e.g. time 15 becomes
                    // 15000.
                    SelectCover(formdata.getString("PlayURL"), formdata.getLongValue("time") * 1000);
                }
            });


        // Inserted at index 0, the position that the delete handler and onMessageEvent remove.
        post_fileds.addView(itemView,0);
        textImg.setVisibility(View.VISIBLE);

    }

    /**
     * STS mode: the credential provider obtains temporary tokens from the backend endpoint, so no
     * long-lived keys are held here.
     */
    private void init_aliyunoss(){
        // STS模式初始化
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("https://api.example/api/feeds/ststoken");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        // At most 5 concurrent OSS requests, each failed request retried up to 2 times, with
        // 15-second connect and socket timeouts.
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

        String endpoint = "http://oss-cn-hangzhou.aliyuncs.com";

        // Uses the application context so the client is not tied to the activity.
        oss = new OSSClient(getActivity().getApplicationContext(),endpoint , credentialProvider);
    }

    private void touxiang() {



        // Only one video per post; video_count becomes 1 after a successful upload and drops to 0
        // when the tile is deleted.
        if (video_count > 0) {
            Toast.makeText(getContext(),"已达上传上限！",Toast.LENGTH_SHORT).show();
            return;
        }
        video_count = 0;
        ImagePicker.withMulti(new WeChatPresenter())//指定presenter
                .mimeTypes(MimeType.of(MimeType.MP4, MimeType.AVI, MimeType.MPEG, MimeType.QUICKTIME))//设置要加载的文件类型，可选参数
                .setMaxCount(1)//设置最大的可选数
                .setSinglePickWithAutoComplete(false)//不开启单选自动完成
                .setSelectMode(0)
                .showCamera(true)
                .setPreviewVideo(true)//设置预览视频
                .setVideoSinglePick(true)//(设置视频是否为单选)
                .pick(getActivity(), new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        String filename = "";
                        long time2 = 0;
                        // One video can be picked, so the loop keeps that item's path and its
                        // duration multiplied by 10.
                        for (ImageItem item : items) {
                            filename = item.path;
                            time2 = item.duration * 10;

                            Log.d("aliyunUpload time",time2+"");
                        }

                        // Called even if the picker returned no items; filename then stays empty.
                        aliyunUpload(filename,time2);

                    }
                });
    }

    /**
     * Uploads the picked video under a hashed key, shows percentage progress, then fills formdata
     * and adds the tile. duration arrives as the picker's duration times 10.
     */
    private void aliyunUpload(String imgurl , long duration){
        showProgress("上传中...");
        Log.d("aliyunUpload imgurl",imgurl);
        // Extension after the last dot, e.g. "clip.MP4" gives "MP4", lowercased with the whole key
        // below.
        String prefix=imgurl.substring(imgurl.lastIndexOf(".")+1);
        Log.d("aliyunUpload prefix",prefix);
        Date date=new Date(System.currentTimeMillis());// 获取当前时间
        double num=date.getTime()+Math.random(); // 获取当前时间的毫秒数加随机数
        String mobile = "";
        String imagename= "";
        String img_md5=num+"";
        try {
            mobile = AppUtils.md5(img_md5);
            // Same naming scheme as cover uploads, but under the video folder.
            imagename="smallvideo-shangchuan/"+mobile+"."+prefix;
            imagename=(imagename).toLowerCase();   //转为小写
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        PutObjectRequest put = new PutObjectRequest("lorrono", imagename, imgurl);

        // Saved in a field because the success callback builds PlayURL from it.
        videoname = imagename;
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request,final long currentSize,final long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // 使用 HttpUtils 回调到主线程
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int progress;
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        // 不保留小数位
                        numberFormat.setMaximumFractionDigits(0);
                        // Percentage with no decimals, e.g. 512 of 2048 bytes gives 25.0,
                        // formatted as "25"; values stay between 0 and 100, so no grouping
                        // separator appears and parseInt succeeds.
                        String result = numberFormat.format((float) currentSize / (float) totalSize * 100);
                        progress = Integer.parseInt(result);

                        Log.d("PutObject", progress+"");
                        Log.d("PutObject pec", result+"");

                        // Updates the dialog that showProgress created at the start of this
                        // method.
                        mProgressBarDialog.showProgress(progress, 0,"已上传" + progress + "%",true);


                    }
                });
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("PutObject", "UploadSuccess2");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Public URL is the media host prefix plus the object key.
                        String new_img = "http://media.example/" + videoname;
                        // Cover defaults to an OSS video-snapshot processing URL, so a JPEG frame
                        // of the uploaded video serves as the cover without a separate upload.
                        String img_cover = new_img + "?x-oss-process=video/snapshot,t_10000,f_jpg,h_378";
                        Log.d("PutObject",new_img);
                        formdata.put("CoverURL",img_cover);
                        formdata.put("PlayURL",new_img);
                        // Empty, since the file is stored in OSS directly rather than through a
                        // video service id.
                        formdata.put("videoId","");

                        Log.d("PutObject", "UploadSuccess4");

                        // Integer division undoes the earlier scaling: a picker duration of 15300
                        // became 153000, and 153000 / 10000 stores 15.
                        formdata.put("time",duration/10000);
                        // formdata must hold CoverURL and PlayURL before addimg builds the tile
                        // and its click handlers.
                        addimg();
                        Log.d("PutObject", "UploadSuccess3");

                        // Set only on success, so a failed upload leaves the picker usable.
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
                // Failure only closes the dialog and toasts; formdata, the tile and video_count
                // are unchanged.
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getContext(),"上传失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void videoAjax(String filename) {
        // Drops the call while another backend request is in flight.
        if (this.ajaxing == 1)
            return;
        this.ajaxing = 1;
        showProgress("上传中...");

        // Long timeouts of 200 seconds each for connect, read and write.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(200000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(200000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(200000, TimeUnit.MILLISECONDS);

        ArrayList<File> files = new ArrayList<>();
        File f = new File(filename);
        files.add(f);
        // Multipart POST: the file goes as "file" together with the target folder as "dir".
        PostRequest<JSONObject> postRequest = OkGo.<JSONObject>post("https://api.example/api/upload/ossupload");

        postRequest.tag(this)
                .client(builder.build()) // 设置特定的okhttp
                .headers("token", this.userinfo.getString("Token"))
                .params("dir", "smallvideo-shangchuan/")
                .addFileParams("file", files)
                .execute(new JsonCallback<JSONObject>() {
                             @Override
                             public void onSuccess(Response<JSONObject> response) {
                                 hideProgress();
                                 ajaxing = 0;
                                 final JSONObject data = response.body();
                                 console_debug(data);
                                 // Server returns uploaded=true with a url on success, or an error
                                 // object whose message is shown as a toast.
                                 if (data.getBoolean("uploaded")) {

                                     String new_img = data.getString("url");
                                     String img_cover = new_img + "?x-oss-process=video/snapshot,t_10000,f_jpg,h_378";

                                     formdata.put("CoverURL",img_cover);
                                     formdata.put("PlayURL",new_img);
                                     formdata.put("videoId","");
                                     // time is set to an empty string here, unlike aliyunUpload,
                                     // which stores a number.
                                     formdata.put("time","");

                                     addimg();

                                 } else {
                                     Toast.makeText(getContext(), data.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                 }
                             }

                             @Override
                             public void onError(Response<JSONObject> response) {
                                 super.onError(response);
                                 // Clears the flag so the user can retry after a network or parse
                                 // error.
                                 ajaxing = 0;
                                 hideProgress();
                             }
                         }
                );
    }



    /**
     * Every call builds a new dialog starting at 0% and replaces the field; pair each call with
     * one hideProgress.
     */
    private void showProgress(String message) {
        //显示进度dialog
        mProgressBarDialog = new MProgressBarDialog.Builder(getContext())
                .isWindowFullscreen(true)//是否是全屏
                .setStyle(1)//设置样式
                .setStrokeWidth(2)//对话框描边宽度
                .setCornerRadius(10)//设置对话框圆角角度
                .setProgressbarBackgroundColor(Color.DKGRAY)//设置进度条背景色
                .setProgressColor(Color.WHITE)//设置进度条颜色
                .setCircleProgressBarWidth(4)//设置圆形进度的宽度，当样式为STYLE_CIRCULAR才生效
                .setCircleProgressBarBackgroundWidth(4)//设置圆形进度底部背景宽度，当样式为STYLE_CIRCULAR才生效
                .setProgressCornerRadius(0)//设置进度条的圆角弧度，当样式为STYLE_HORIZONTAL才生效
                .setHorizontalProgressBarHeight(10)//设置进度条高度，当样式为STYLE_HORIZONTAL才生效
                .build();

        //设置dialog的显示进度，以及提示消息
        mProgressBarDialog.showProgress(0, 0,"上传中..",true);
    }

    /**
     * Requires showProgress to have run first; it dismisses only the dialog held in the field.
     */
    private void hideProgress() {
        //关闭对话框
        mProgressBarDialog.dismiss();
    }



    /**
     * Checks run in order: caption, category, uploaded video, then the in-flight flag; each
     * failing check shows a toast and returns, except the flag check, which returns silently.
     */
    private void save(){
        final String text = content.getText().toString();
        if(text.isEmpty()){
            Toast.makeText(getContext(),"请填写内容",Toast.LENGTH_SHORT).show();
            return;
        }

        // Covers both a missing key and an empty category value.
        if(!formdata.containsKey("type")||formdata.getString("type").equals("")){
            Toast.makeText(getContext(),"请选择视频分类！",Toast.LENGTH_SHORT).show();
            return;
        }

        // PlayURL is set only by a successful upload and cleared by the delete handler.
        if(!formdata.containsKey("PlayURL")||formdata.getString("PlayURL").equals("")){
            Toast.makeText(getContext(),"请上传视频！",Toast.LENGTH_SHORT).show();
            return;
        }


        // Setting the flag before the request stops repeated taps from posting the form twice.
        if (this.ajaxing == 1)
            return;
        this.ajaxing = 1;
        //        设置超时
        builder = new OkHttpClient.Builder();
        // Short 2-second timeouts for connect, read and write, since this form carries no file.
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        String postUrl = "https://api.example/api/video/add";

        PostRequest<JSONObject> postRequest = OkGo.<JSONObject>post(postUrl);
        postRequest.tag(this)
                .headers("token", this.userinfo.getString("Token"))
                .client(builder.build()) // 设置特定的okhttp
                .params("title",text)
                .params("CoverURL",formdata.getString("CoverURL"))
                .params("videoId",formdata.getString("videoId"))
                .params("video_time",formdata.getString("time"))
                .params("VideoURL",formdata.getString("PlayURL"))
                .params("type",formdata.getString("type"))
                .execute(new JsonCallback<JSONObject>() {
                             @Override
                             public void onSuccess(Response<JSONObject> response) {

                                 ajaxing = 0;
                                 final JSONObject data = response.body();
                                 console_debug(data);
                                 console_debug(formdata);
                                 // Only code 200 counts as success; any other code shows the
                                 // server's msg.
                                 if (data.getIntValue("code") == 200) {
                                     new QMUIDialog.MessageDialogBuilder(getActivity())
                                             .setTitle("提示")
                                             .setMessage(data.getString("msg"))
                                             .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                             .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                                                 @Override
                                                 public void onClick(QMUIDialog dialog, int index) {
                                                     dialog.dismiss();

                                                     // Closing the dialog also leaves this screen, since
                                                     // the video is published.
                                                     popBackStack();
                                                 }
                                             })
                                             .create(R.style.QMUI_Dialog).show();
                                 } else {
                                     Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();

                                 }
                             }

                             @Override
                             public void onError(Response<JSONObject> response) {
                                 super.onError(response);
                                 // Resets the flag so save can be tried again; no dialog or toast
                                 // is shown here.
                                 ajaxing = 0;
                             }
                         }
                );
    }

}
