/*
 * Binds one feed item, given as a JSON object, onto a list row that holds a video player, an
 * author name, an avatar, a badge and a description. The constructor binds the row's views through
 * ButterKnife and creates one option builder, which every later onBind reuses. Each onBind loads
 * the cover into a new thumbnail view and fills the author views. It then configures the builder
 * and applies it to the player, which also installs the mute rules for inline and fullscreen
 * playback. The fullscreen button opens the player in a window, using the Context held since
 * construction.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.common.view.SampleCoverVideo;
import com.lorrono.tata.view.IconView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerItemNormalHolder extends RecyclerItemBaseHolder {
    /**
     * Set as the play tag on every bind, so every row built by this holder carries the same tag.
     */
    public static final String TAG = "RecyclerView2List";
    @BindView(R.id.video_item_player)
    SampleCoverVideo gsyVideoPlayer;

    @BindView(R.id.btn_follow)
    QMUIRoundButton btn_follow;

    @BindView(R.id.logo)
    QMUIRadiusImageView logo;

    @BindView(R.id.username)
    TextView username;

    @BindView(R.id.desc)
    TextView desc;

    @BindView(R.id.collectioncount)
    TextView collectioncount;

    @BindView(R.id.commentount)
    TextView commentount;

    @BindView(R.id.favedount)
    TextView favedount;

    @BindView(R.id.favedicon)
    IconView favedicon;

    @BindView(R.id.collectionicon)
    IconView collectionicon;

    @BindView(R.id.commenticon)
    IconView commenticon;

    @BindView(R.id.iconv)
    ImageView iconv;

    protected Context context = null;


    ImageView imageView;

    /**
     * Created once per holder. Each onBind sets the same options again before build applies them
     * to gsyVideoPlayer.
     */
    GSYVideoOptionBuilder gsyVideoOptionBuilder;

    public RecyclerItemNormalHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Must run before onBind, which writes to the bound fields. Binding fails if the item
        // layout lacks any of the listed view ids.
        ButterKnife.bind(this,itemView);
        imageView = new ImageView(context);
        gsyVideoOptionBuilder  = new GSYVideoOptionBuilder();

    }

    /**
     * position becomes the player's play position. The context argument is used only for the
     * thumbnail view, while the fullscreen button uses the context stored by the constructor.
     */
    public void onBind(final int position, JSONObject jsonObject, final ViewPagerAdapter.OnItemClickListener listener, Context context) {

        String url = jsonObject.getString("VideoURL");
        String title = jsonObject.getString("title");

        // A new thumbnail view on each bind, so the cover given to the player belongs to this
        // item. The placeholder shows until Picasso finishes loading CoverURL.
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //加载封面
        Picasso.get().load(jsonObject.getString("CoverURL")).placeholder(R.mipmap.videocover).into(imageView);

        if(jsonObject.containsKey("users")){
            JSONObject users = jsonObject.getJSONObject("users");
            username.setText("@"+users.getString("username"));
            // The badge is visible only when viptime is present and equals 1. A missing key, null
            // or any other value hides it. Both outcomes set visibility explicitly, because a
            // recycled row would otherwise keep the previous item's state.
            if(users.containsKey("viptime")){
                Integer status = users.getInteger("viptime");
                if(status != null && status == 1){
                    iconv.setVisibility(View.VISIBLE);
                }else{
                    iconv.setVisibility(View.GONE);
                }
            }else{
                iconv.setVisibility(View.GONE);
            }

            // The avatar is resized to 44 by 44 pixels and center-cropped. The default avatar is
            // shown while loading and on failure.
            if(users.containsKey("avatar")){
                //加载头像
                Picasso.get().load(users.getString("avatar")).resize(44,44).centerCrop().placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(logo);
            }
        }
        desc.setText(jsonObject.getString("title"));

        // Handed to the player below through setMapHeadData.
        Map<String,String> hashMap = new HashMap<>();
        hashMap.put("ee","33");

        gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setThumbImageView(imageView)
                .setUrl(url)
                .setVideoTitle(title)
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)

                .setPlayTag(TAG)
                .setMapHeadData(hashMap)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    // Mutes playback as soon as the source is prepared, unless the player is
                    // already fullscreen.
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        if (!gsyVideoPlayer.isIfCurrentIsFullscreen()) {
                            //静音
                            GSYVideoManager.instance().setNeedMute(true);
                        }

                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // Leaving fullscreen restores the muted inline state.
                        GSYVideoManager.instance().setNeedMute(true);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        // Sound is enabled only while fullscreen. The first extra callback
                        // argument is cast to String and shown as the title, so the callback must
                        // receive at least one argument and it must be a string.
                        GSYVideoManager.instance().setNeedMute(false);
                        //在这里可以改当前播放器的状态
                        gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                    }
                }).build(gsyVideoPlayer);

                // Hidden after build, so the inline row shows neither a title nor a back button.
                gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

        // Replaces the player's default fullscreen action on every bind, routing it through
        // resolveFullBtn.
        gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveFullBtn(gsyVideoPlayer);
            }
        });
    }



    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        standardGSYVideoPlayer.startWindowFullscreen(context, true, true);
    }

    /**
     * Returns the bound player view. It is null once the binding has been unbound.
     */
    public SampleCoverVideo getPlayer() {
        return gsyVideoPlayer;
    }
}
