/*
 * Shows the signed-in user's profile and account settings as a grouped list. It lets the user
 * change avatar, nickname and introduction, open the password screen, clear the cache, log out or
 * delete the account. The user JSON loaded in onCreate fills the rows, and one shared click
 * listener routes each row, by its label text, to the matching action. Avatar changes go through
 * the image picker; imgAjax then uploads the file and passes the returned URL to save, which also
 * handles nickname and introduction edits. The ajaxing flag is shared by del_user, imgAjax and
 * save so that only one of their requests runs at a time, and successful changes are announced
 * over EventBus.
 */
package com.lorrono.tata.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.DataCleanManager;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.common.view.WeChatPresenter;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoFragment extends BaseFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView, so it is null before that call.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    /**
     * Circular image shown as the avatar row's accessory; save reloads it after a successful
     * avatar update.
     */
    private QMUIRadiusImageView avatarView;
    /**
     * Holds only the most recent dialog from showProgress, and hideProgress dismisses only that
     * one, so each show must be paired with one hide.
     */
    private QMUITipDialog tipDialog;
    /**
     * Row references are kept so that save and the cache-clear handler can change their detail
     * text after the list is built.
     */
    private QMUICommonListItemView itemName;
    private QMUICommonListItemView itemintroduce;
    private QMUICommonListItemView itemCache;
    /**
     * JSON of the signed-in user; the code reads the avatar, username, phone, introduce and Token
     * keys, and save writes accepted changes back into it.
     */
    private JSONObject userinfo;

    /**
     * Rebuilt before each request with 2000 ms read, write and connect timeouts; OkGo receives the
     * built client through client(...).
     */
    private OkHttpClient.Builder builder;
    /**
     * Set to 1 while a request from del_user, imgAjax or save is in flight, and each of them
     * returns at once while it is 1. Both onSuccess and onError reset it to 0.
     */
    private int ajaxing = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by unregister in onDestroy; without that, the bus would keep a reference to the
        // destroyed fragment.
        EventBus.getDefault().register(this);
        // Loaded here, before onCreateView, because initGroupListView reads it to fill the rows.
        userinfo = AppUtils.get_user_info();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives MessageEvents on the main thread while the fragment is registered between onCreate
     * and onDestroy; each message is expected to carry an event_type string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;
        if (message.getString("event_type").equals("editname_update")) {

        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.setting, null);
        ButterKnife.bind(this, root);
        // Top padding equal to the status-bar height keeps the body content below the status bar.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        // Both init calls rely on the views that ButterKnife has just bound, so they must come
        // after bind.
        initTopBar();
        initGroupListView();
        return root;
    }

    private void initTopBar() {

        // The left image button pops this fragment off the back stack.
        mTopBar.addLeftImageButton(R.mipmap.back, R.id.topbar_left_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        mTopBar.setTitle("系统设置");

    }

    private void initGroupListView() {

        // Row labels double as dispatch keys: onClickListener compares each row's text with these
        // exact strings, so any label change must be mirrored there.
        QMUICommonListItemView itemHome = mGroupListView.createItemView("头像");
        itemHome.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        itemHome.setOrientation(QMUICommonListItemView.HORIZONTAL);
        itemHome.setMinWidth(100);

        // The 60x60 size is in raw pixels, because ViewGroup.LayoutParams takes pixel sizes.
        avatarView = new QMUIRadiusImageView(getContext());
        avatarView.setCircle(true);
        avatarView.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
        // The avatar is loaded only when the key exists with a non-null value, and Picasso shows
        // the placeholder until loading finishes.
        if (userinfo.containsKey("avatar") && userinfo.get("avatar") != null) {
            Picasso.get().load(userinfo.getString("avatar")).placeholder(R.mipmap.avatar).into(avatarView);
        }
        itemHome.addAccessoryCustomView(avatarView);
        // Tapping the image opens the picker, just as tapping the row does.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touxiang();
            }
        });


        itemName = mGroupListView.createItemView("昵称");
        itemName.setDetailText(userinfo.getString("username"));
        itemName.setOrientation(QMUICommonListItemView.HORIZONTAL);
        // An empty phone string is shown as "未绑定" instead.
        String phone = !userinfo.getString("phone").isEmpty() ? userinfo.getString("phone") : "未绑定";

        QMUICommonListItemView itemPhone = mGroupListView.createItemView("手机号");
        itemPhone.setDetailText(phone);
        itemPhone.setOrientation(QMUICommonListItemView.HORIZONTAL);

        QMUICommonListItemView itemPass = mGroupListView.createItemView("修改密码");
        itemPass.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemPass.setOrientation(QMUICommonListItemView.HORIZONTAL);

        // Falls back to "0MB" when the size lookup throws, so the row still shows a value.
        String TotalCacheSize = "0MB";
        try {
            TotalCacheSize = DataCleanManager.getTotalCacheSize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        itemCache = mGroupListView.createItemView("清理缓存");
        itemCache.setDetailText(TotalCacheSize);
        itemCache.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemCache.setOrientation(QMUICommonListItemView.HORIZONTAL);

        itemintroduce = mGroupListView.createItemView("简介");
        itemintroduce.setDetailText(userinfo.getString("introduce"));
        itemintroduce.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemintroduce.setOrientation(QMUICommonListItemView.HORIZONTAL);

        // These two rows use the createItemView overload that takes an icon and no detail text;
        // setOrientation then switches them to vertical.
        QMUICommonListItemView itemDel = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), R.mipmap.mark), "注销账号", null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemDel.setOrientation(QMUICommonListItemView.VERTICAL);

        QMUICommonListItemView itemLogout = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), R.mipmap.mark), "退出登录", null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemLogout.setOrientation(QMUICommonListItemView.VERTICAL);

        // One listener serves every row. It ignores views that are not QMUICommonListItemView and
        // runs the action whose label equals the row text; text that matches no label does
        // nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    CharSequence text = ((QMUICommonListItemView) v).getText();
                    if (text.toString().equals("头像")) {
                        touxiang();
                    }
                    if (text.toString().equals("昵称")) {
                        edit_name();
                    }
                    if (text.toString().equals("简介")) {
                        edit_introduce();
                    }
                    if (text.toString().equals("修改密码")) {
                        startFragment(new SetPasswordFragment());
                    }
                    if (text.toString().equals("退出登录")) {
                        logout();
                    }
                    if (text.toString().equals("注销账号")) {
                        del_user_dialog();
                    }
                    if (text.toString().equals("清理缓存")) {
                        // The stored userinfo and setting strings are read before the wipe and
                        // written back after it, and firstopen is set to "1", so these entries
                        // keep those values whatever clearAllCache removes. This local userinfo is
                        // the stored string and shadows the field.
                        String userinfo = PreferenceUtils.getString("userinfo", "");
                        String str_setting = (PreferenceUtils.getString("setting", ""));

                        DataCleanManager.clearAllCache(getContext());

                        PreferenceUtils.setString("userinfo", userinfo);
                        PreferenceUtils.setString("setting", str_setting);
                        PreferenceUtils.setString("firstopen", "1");

                        // Shows "0MB" straight away without measuring the cache again.
                        itemCache.setDetailText("0MB");
                        toast_msg("清除完成");

                    }
                }
            }
        };

        // Converts 20 dp to pixels for the left icon width; the separator inset below uses 16 dp.
        int size = QMUIDisplayHelper.dp2px(getContext(), 20);
        // The first section holds the profile rows, in the order they are added here.
        QMUIGroupListView.newSection(getContext())
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(itemHome, onClickListener)
                .addItemView(itemName, onClickListener)
                .addItemView(itemPass, onClickListener)
                .addItemView(itemPhone, onClickListener)
                .addItemView(itemCache, onClickListener)
                .addItemView(itemintroduce, onClickListener)
                .setMiddleSeparatorInset(QMUIDisplayHelper.dp2px(getContext(), 16), 0)
                .addTo(mGroupListView);

        // The second section holds the delete and logout rows, with separators drawn only at its
        // start and end.
        QMUIGroupListView.newSection(getContext())
                .setTitle("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(itemDel, onClickListener)
                .addItemView(itemLogout, onClickListener)
                .setOnlyShowStartEndSeparator(true)
                .setMiddleSeparatorInset(QMUIDisplayHelper.dp2px(getContext(), 16), 0)
                .addTo(mGroupListView);
    }


    /**
     * Asks for confirmation first; only the positive button calls del_user, and it closes the
     * dialog before doing so.
     */
    private void del_user_dialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity());
        builder.setTitle("提示")
                .setMessage("是否注销用户？")
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        //执行注销账号操作
                        del_user();
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }


    /**
     * Posts the delete request with the user's Token header and does nothing while another request
     * is in flight. On code 200 it clears the local user data, posts userinfo_update and then
     * follow_update events, and closes the fragment. Any other code shows the server's error text
     * in a toast.
     */
    private void del_user() {
        if (ajaxing == 1) {
            return;
        }
        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>post("https://api.example/api/users/user_del").tag(this) // 请求方式和请求url
                .headers("token", (String) userinfo.getString("Token"))
                .client(builder.build())
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // Reset first, so later requests are not blocked whatever the body holds.
                        ajaxing = 0;
                        JSONObject body = response.body();
                        console_debug(body);
                        int code = body.getIntValue("code");
                        if (code == 200) {
                            AppUtils.clear_userinfo();

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("event_type", "userinfo_update");
                            EventBus.getDefault().post(new MessageEvent(jsonObject));//发布用户更新

                            // Reuses the same JSONObject, overwriting its event_type for the
                            // second post.
                            jsonObject.put("event_type", "follow_update");
                            EventBus.getDefault().post(new MessageEvent(jsonObject));//发布用户更新

                            popBackStack();
                        } else {
                            Toast.makeText(getContext(), body.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // Without this reset, a failed request would leave ajaxing at 1 and block
                        // every later request.
                        ajaxing = 0;
                    }
                });
    }

    /**
     * Opens the picker for one still image, with GIFs filtered out, inside a square 1:1 crop
     * frame, and hands the chosen file path to imgAjax.
     */
    private void touxiang() {
        ImagePicker.withMulti(new WeChatPresenter())//指定presenter
                .mimeTypes(MimeType.ofImage())//设置要加载的文件类型，可指定单一类型
                .filterMimeTypes(MimeType.GIF)//过滤加载的文件类型，不加载设置的类型文件
                .setMaxCount(1) //最大选择图片数量
                .setSinglePickWithAutoComplete(false)//设置单选是否自动返回
                .setSelectMode(0)//单选多选模式
                .cropSaveInDCIM(false)
                .setCropRatio(1, 1)//剪切框宽高比
                .cropRectMinMargin(50)//剪切框最小边距
                .cropStyle(1)//剪切框样式
                .cropGapBackgroundColor(Color.TRANSPARENT) //剪切框外背景色
                .crop(getActivity(),
                        new OnImagePickCompleteListener() {
                            @Override
                            public void onImagePickComplete(ArrayList<ImageItem> items) {
                                // Prefers the cropped file when its URL is non-empty and otherwise
                                // uses the original path. With several items the last one wins,
                                // and with none imgAjax receives an empty string.
                                String url = "";
                                for (ImageItem itt : items) {
                                    if (itt.getCropUrl() != null && itt.getCropUrl().length() > 0) {
                                        url = itt.getCropUrl();
                                    } else {
                                        url = itt.path;
                                    }
                                }
                                imgAjax(url);
                            }
                        });
    }


    /**
     * Uploads the image at imgPath with the Token header while a loading dialog is shown. On
     * success it forwards the returned URL to save under the avatar key; otherwise it shows the
     * server's message in a toast.
     */
    private void imgAjax(String imgPath) {
        if (ajaxing == 1) {
            return;
        }
        ajaxing = 1;

        // The dialog stays up until onSuccess or onError hides it.
        showProgress();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        ArrayList<File> files = new ArrayList<>();

        // Sent as a multipart file parameter named "file".
        files.add(new File(imgPath));

        OkGo.<JSONObject>post("https://api.example/api/upload/ossupload").tag(this) // 请求方式和请求url
                .client(builder.build())
                .headers("token", (String) userinfo.getString("Token"))
                .addFileParams("file", files)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        hideProgress();
                        // The reset must come before save, because save returns at once while
                        // ajaxing is 1; in the reverse order the avatar URL would never be saved.
                        ajaxing = 0;
                        JSONObject body = response.body();
                        console_debug(body);
                        // A true uploaded flag means the body carries the new image url; otherwise
                        // the message is read from the nested error object.
                        if (body.getBoolean("uploaded")) {
                            //把获取到的图片地址保存到用户资料里
                            save("avatar", body.getString("url"));
                        } else {

                            Toast.makeText(getContext(), body.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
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


    /**
     * Creates a new loading dialog on each call and keeps it in tipDialog for hideProgress.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress() {
        tipDialog.dismiss();
    }


    /**
     * Prompts for a nickname. An empty entry leaves the dialog open and shows a toast; any other
     * text goes to save under the username key, and the dialog closes without waiting for the
     * request.
     */
    private void edit_name() {
        // This local builder shadows the builder field, and the confirm action reads its EditText
        // when pressed.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle("修改")
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setPlaceholder("在此输入您的昵称")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        CharSequence text = builder.getEditText().getText();
                        if (text != null && text.length() > 0) {

                            String name = text.toString();

                            save("username", name);

                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "请填入昵称", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    /**
     * Same flow as edit_name, but it accepts multi-line text and saves it under the introduce key.
     */
    private void edit_introduce() {
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle("修改简介")
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setPlaceholder("在此输入简介")
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        CharSequence text = builder.getEditText().getText();
                        if (text != null && text.length() > 0) {

                            String name = text.toString();

                            save("introduce", name);

                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "请填入简介", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }


    /**
     * Logs out locally with no server request: after confirmation it clears the stored user data,
     * posts the same two events as del_user and closes the fragment.
     */
    private void logout() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity());
        builder.setTitle("提示")
                .setMessage("是否注销用户登录状态？")
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        //执行退出操作
                        AppUtils.clear_userinfo();

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("event_type", "userinfo_update");
                        EventBus.getDefault().post(new MessageEvent(jsonObject));//发布用户更新

                        jsonObject.put("event_type", "follow_update");
                        EventBus.getDefault().post(new MessageEvent(jsonObject));//发布用户更新

                        popBackStack();
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }


    /**
     * Sends one form field whose key is the profile field name and whose value is the new text;
     * for example, save("username", "Tom") posts username=Tom. On code 200 it writes the pair into
     * userinfo, stores the whole JSON under the userinfo preference, posts a userinfo_update event
     * carrying the response body, and refreshes the matching row.
     */
    private void save(String name, String user_name) {
        if (ajaxing == 1) {
            return;
        }
        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>post("https://api.example/api/users/save").tag(this) // 请求方式和请求url
                .headers("token", (String) userinfo.getString("Token"))
                .client(builder.build())
                .params(name, user_name)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        JSONObject body = response.body();
                        console_debug(body);
                        int code = body.getIntValue("code");
                        if (code == 200) {
                            Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                            // The local copy changes only after the server accepts the change, so
                            // a rejected or failed save leaves the rows and stored data as they
                            // were.
                            userinfo.put(name, user_name);
                            PreferenceUtils.setString("userinfo", userinfo.toString());

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("event_type", "userinfo_update");
                            jsonObject.put("data", body);
                            EventBus.getDefault().post(new MessageEvent(jsonObject));//发布用户更新

                            // Only username, avatar and introduce have rows to refresh; any other
                            // key updates only the stored data.
                            if (name.equals("username")) {
                                itemName.setDetailText(user_name);
                            }
                            if (name.equals("avatar") ) {
                                Picasso.get().load((String) userinfo.getString("avatar")).placeholder(R.mipmap.avatar).into(avatarView);
                            }
                            if (name.equals("introduce")) {
                                itemintroduce.setDetailText(user_name);
                            }

                        } else {
                            Toast.makeText(getContext(), body.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                    }
                });
    }
}
