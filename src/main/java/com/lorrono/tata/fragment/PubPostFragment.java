/*
 * Provides the screen for composing a post from text, a category and up to 30 images. onCreate
 * registers for EventBus events and reads the stored user info. onCreateView inflates and binds
 * the layout, sets up the top bar and click handlers, and creates the OSS client that every later
 * upload and delete needs. Picking images sends each file to object storage through aliyunUpload;
 * each success adds a thumbnail and its public URL to photos through addimg. save checks the input
 * and posts the text, the chosen category id tid and the comma-joined URLs, while the ajaxing flag
 * blocks a second request until the first one answers.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.HttpUtils;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PubPostFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.content)
    EditText content;
    @BindView(R.id.textImg)
    TextView textImg;
    @BindView(R.id.post_fileds)
    QMUIFloatLayout post_fileds;
    @BindView(R.id.imageAdd)
    QMUILinearLayout imageAdd;
    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;
    @BindView(R.id.usericon3)
    LinearLayout usericon3;
    QMUIGroupListView mGroupListView;
    /**
     * Busy flag shared by imgAjax and save: it is set to 1 before a request and reset to 0 in both
     * the success and error callbacks, and while it is 1 any new call returns at once.
     */
    private int ajaxing = 0;
    /**
     * Rebuilt at the start of every request, so each request gets its own timeouts.
     */
    private OkHttpClient.Builder builder;
    private JSONObject userinfo;
    @BindView(R.id.textCat)
    TextView textCat;
    /**
     * newsterm stays null until the category sheet first opens, and sheet positions index it
     * directly. photos holds the uploaded URLs in the same order as the thumbnails in post_fileds,
     * so index i of each refers to the same image.
     */
    private JSONArray newsterm,photos =  new JSONArray();
    private QMUITipDialog tipDialog;
    /**
     * upload_count and will_upload track the current picker batch, and max_upload caps photos. A
     * tid of 0 means no category is chosen, and save rejects it.
     */
    private int upload_count = 0, will_upload = 0, max_upload = 30, tid = 0;

    /**
     * Null until init_aliyunoss runs in onCreateView, so no upload or delete can start before the
     * view exists.
     */
    private OSS oss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscription lasts exactly as long as the
        // fragment.
        EventBus.getDefault().register(this);
        // Read once per fragment; its "Token" entry is sent as the token header by both imgAjax
        // and save, so it must be present.
        userinfo = AppUtils.get_user_info();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        JSONObject postData = event.message;
        // Every posted event must carry event_type; getString gives null for a missing key, and
        // equals would then throw.
        final String event_type = postData.getString("event_type");
        if(event_type.equals("editname_update")){

        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pubpost_fragment, null);
        ButterKnife.bind(this,root);

        // Adds top padding equal to the status bar height so the body content starts below the
        // status bar.
        root.findViewById(R.id.body).setPadding(0,QMUIDisplayHelper.getStatusBarHeight(getContext()),0,0);

        initTopBar();
        // Must run here, before any image can be picked, because aliyunUpload and the delete
        // handler both use oss.
        init_aliyunoss();

        return root;
    }

    private void initTopBar() {
        // 返回按钮
        mTopBar.addLeftImageButton(R.mipmap.back, R.id.topbar_left_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        mTopBar.setTitle("发布动态-图文");

        int gap = 31;
        // Tile size for four squares per row after a 31dp margin on each side. For example, with a
        // 1080px screen at density 3: (1080 - 186) / 4 = 223px. addimg repeats the same sum so
        // that thumbnails match the add tile.
        int wh = (QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dp2px(getContext(), gap*2))/4;
        imageAdd.setLayoutParams(new ViewGroup.LayoutParams(wh, wh));
        imageAdd.setPadding(0, 0, 0, 0);
        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touxiang();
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
            public void onClick(View view) {
                showUnlikeBottomSheet();
            }
        });
    }

    /**
     * Lists the category names from newsterm; tapping one stores its id in tid and shows its name
     * in textCat.
     */
    private void showUnlikeBottomSheet() {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());

        builder.setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle("请选择动态分类").setAddCancelBtn(false).setAllowDrag(true).setNeedRightMark(true).setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                dialog.dismiss();
                // Skips entries that are not JSON objects, so tid and the label stay unchanged.
                if(newsterm.getJSONObject(position)!=null){
                    tid = newsterm.getJSONObject(position).getInteger("id");
                    textCat.setText(newsterm.getJSONObject(position).getString("name"));
                }
            }
        });
        builder.setCheckedIndex(40);
        // Reloaded each time the sheet opens, so the positions the click handler receives match
        // the list that was shown.
        newsterm = AppUtils.get_prefs_array("FeedsClass");
        for(int i = 0;i<newsterm.size();i++){
            builder.addItem(newsterm.getJSONObject(i).getString("name"));
        }
        builder.build().show();
    }


    /**
     * Builds one thumbnail tile for an uploaded URL, with a delete icon that removes the image
     * from the view, from photos and from storage.
     */
    private void addimg(final String url){

        View ll;
        int gap = 31;
        int wh = (QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dp2px(getContext(), gap*2))/4;

        ll = View.inflate(getContext(), R.layout.upload_item, null);
        QMUIRadiusImageView img = ll.findViewById(R.id.img1);
        img.setLayoutParams(new RelativeLayout.LayoutParams(wh,wh));
        img.setPadding(0, 0, 0, 0);
        img.setBorderWidth(0);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(url).placeholder(R.mipmap.piccover).into(img);
        // Taken before the URL is added, so the tile is inserted at the same index that the URL
        // gets in photos.
        int this_index = photos.size();

        IconView delicon = ll.findViewById(R.id.delicon);

        delicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int del_index = 0;
                // The loop does not break, so the last matching entry's index is the one used.
                for(int i=0;i<photos.size();i++){
                    if(url == photos.getString(i)){
                        del_index = i;
                    }
                }
                // Strips the public media prefix that aliyunUpload added, recovering the object
                // key, for example dongtai-tupian/<md5>.jpg.
                String fileName = url.replace("http://media.oss.example/", "");
                // The view and the URL are removed at the same index, which keeps post_fileds and
                // photos aligned for later deletes.
                post_fileds.removeViewAt(del_index);
                photos.remove(del_index);
                String img_count_text = photos.size()+"/"+ max_upload;
                textImg.setText(img_count_text);
                DeleteObjectRequest delete = new DeleteObjectRequest("demo-bucket", fileName);
                // Sent without a callback, so the result of the storage delete is never observed,
                // and the UI has already been updated.
                oss.asyncDeleteObject(delete, null);

            }
        });

        post_fileds.addView(ll,this_index);

        photos.add(url);
        String img_count_text = photos.size()+"/"+ max_upload;
        textImg.setText(img_count_text);
    }


    private void init_aliyunoss(){
        // The provider fetches temporary credentials from the app's API endpoint instead of
        // holding storage keys in the client.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("https://api.example/api/feeds/ststoken");

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        // With at most 5 requests at once, a batch of up to 30 picked images is queued inside the
        // SDK.
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // Needs getActivity() to be non-null, which holds here because this runs from
        // onCreateView.
        oss = new OSSClient(getActivity().getApplicationContext(), "http://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);

    }

    /**
     * Uploads one local file under a random lower-case key and reports completion on the UI thread
     * through upload_finished.
     */
    private void aliyunUpload(String imgurl){


        Log.d("aliyunUpload imgurl",imgurl);
        // Takes the extension after the last dot, so a path ending in a.JPG gives JPG, which later
        // becomes jpg. A path with no dot makes lastIndexOf return -1, and the whole path is used.
        String prefix = imgurl.substring(imgurl.lastIndexOf(".") + 1);
        Log.d("aliyunUpload prefix",prefix);
        double cha = Math.random();
        // A long plus a double gives a double, so the string is the millisecond count with a
        // random fraction. That value is then hashed to MD5 for the key.
        String filename = "" + (new Date(System.currentTimeMillis()).getTime() + cha);
        String objectName = "";

        try {
            // 用时间戳加随机数的MD5作为文件名
            objectName = "dongtai-tupian/" + AppUtils.md5(filename)+"."+prefix;
            // 转为小写
            objectName = objectName.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The third argument is the local file path that the SDK reads from.
        PutObjectRequest put = new PutObjectRequest("demo-bucket", objectName, imgurl);
        final String imagename = objectName;

        // The SDK calls these callbacks off the main thread, so all view work is posted through
        // HttpUtils.runOnUiThread.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("aliyunPutObject", "UploadSuccess");

                Log.d("aliyunETag", result.getETag());
                Log.d("aliyunRequestId", result.getRequestId());
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counted first so that the dialog closes once the batch is done, even if
                        // addimg fails later.
                        upload_finished();

                        // The public URL is the media prefix plus the key; the delete handler in
                        // addimg strips this same prefix.
                        String img = "http://media.oss.example/" + imagename;
                        addimg(img);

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
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures count toward the batch as well; otherwise upload_count would
                        // never reach will_upload and the loading dialog would stay open.
                        upload_finished();
                    }
                });
            }
        });


    }


    /**
     * Counts one finished upload, whether it succeeded or failed; the dialog closes after the last.
     */
    private void upload_finished(){
        upload_count++;
        if(upload_count == will_upload){
            hideProgress();
        }
    }

    /**
     * Opens the multi-image picker and starts one upload per chosen image.
     */
    private  void touxiang(){
        if(photos.size()>=max_upload){
            Toast.makeText(getContext(),"已达最大上传张数",Toast.LENGTH_SHORT).show();
            return;
        }
        upload_count = 0;
        // Limits the picker to the free slots; for example, with 27 photos only 3 more can be
        // chosen.
        int maxImgCount = max_upload - photos.size();
        ImagePicker.withMulti(new WeChatPresenter())//指定presenter
                .mimeTypes(MimeType.ofImage())// 设置要加载的文件类型，可指定单一类型
                .filterMimeTypes(MimeType.GIF)//过滤出不想要显示的文件类型
                .setMaxCount(maxImgCount)//设置最大选择数量
                .setSelectMode(1)
                .cropSaveInDCIM(false)
                .pick(getActivity(),new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        // Set before any upload starts, and with upload_count reset to 0 above,
                        // upload_finished closes the dialog after exactly this many callbacks.
                        will_upload = items.size();
                        showProgress("上传中...");
                        for (ImageItem item:items) {
                            String path = "";
                            // Uses the crop output when there is one; otherwise it uses the
                            // original file path.
                            if(item.getCropUrl()!=null && item.getCropUrl().length()>0){
                                path = item.getCropUrl();
                            }else{
                                path = item.path;
                            }
                            aliyunUpload(path);
                        }
                    }
                });
    }


    /**
     * Uploads a single file as multipart through the app server instead of directly to storage.
     * The JSON response holds uploaded and url on success, or error.message on failure.
     */
    private void imgAjax(String filePath){
        if(ajaxing==1){
            return;
        }

        ajaxing = 1;

        showProgress("正在加载");

        builder = new OkHttpClient.Builder();
        // Allows 200 seconds per phase for large files, compared with the 2 seconds that save
        // uses.
        builder.readTimeout(200000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(200000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(200000,TimeUnit.MILLISECONDS);

        PostRequest postRequest = OkGo.post("https://api.example/api/upload/ossupload")//
                .tag(this)//
                .client(builder.build())
                .headers("token",userinfo.getString("Token"))
                .params("dir", "dongtai-tupian/", new boolean[0]);

        ArrayList<File> files = new ArrayList<>();
        File file = new File(filePath);
        files.add(file);
        postRequest.addFileParams("file",files);

        postRequest.execute(new JsonCallback<JSONObject>(){
            @Override
            public void onSuccess(Response<JSONObject> response) {
                hideProgress();
                ajaxing = 0;
                JSONObject result = response.body();
                console_debug(result);
                if(result.getBoolean("uploaded")){
                    addimg(result.getString("url"));
                }else{
                    Toast.makeText(getContext(),result.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                ajaxing =0;
                hideProgress();
            }
        });
    }


    /**
     * Creates a new dialog on every call and keeps only the latest one; hideProgress dismisses
     * that one, so it must come after a showProgress call.
     */
    private void showProgress(String text){
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(text)
                .create();
        tipDialog.show();
    }

    private void hideProgress(){
        tipDialog.dismiss();
    }

    /**
     * Checks run in order: content first, then category, then the busy flag. So a second tap
     * during a request does nothing, while invalid input still shows its toast.
     */
    private void save(){
        final String content_val = content.getText().toString();

        if(content_val.isEmpty()){
            Toast.makeText(getContext(),"请填写内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if(tid==0){
            Toast.makeText(getContext(),"请选择分类", Toast.LENGTH_SHORT).show();
            return;
        }
        String picUrls = "";
        if(photos.size()>0){
            // For example, photos holding u1 and u2 gives "u1,u2"; with no photos picurl is sent
            // as an empty string.
            picUrls = TextUtils.join(",", photos);
        }

        if(ajaxing==1){
            return;
        }

        ajaxing = 1;

        builder = new OkHttpClient.Builder();
        // Two-second timeouts; a slow server ends in onError, which clears ajaxing so the user can
        // tap again.
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000,TimeUnit.MILLISECONDS);
        PostRequest postRequest = OkGo.post("https://api.example/api/feeds/add")//
                .tag(this)//
                .headers("token",userinfo.getString("Token"))
                .client(builder.build())
                .params("content", content_val, new boolean[0])
                .params("tid", tid, new boolean[0])
                .params("picurl", picUrls, new boolean[0]);


        postRequest.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                ajaxing = 0;
                JSONObject result = response.body();

                console_debug(result);

                // getIntValue returns 0 when code is missing, so such a response takes the toast
                // branch.
                int code = result.getIntValue("code");

                if(code == 200){
                    QMUIDialog.MessageDialogBuilder builder2 = new QMUIDialog.MessageDialogBuilder(getActivity());
                    builder2.setTitle("提示")
                            .setMessage(result.getString("msg"))
                            .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                            .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    // Leaves the screen only after the user confirms the success
                                    // message.
                                    popBackStack();
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();
                }else{
                    Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // Resets the flag so a failed request does not block later submits.
                ajaxing =0;
            }
        });


    }



}
