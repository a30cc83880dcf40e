/*
 * Shared behaviour for the app's QMUI fragments. Subclasses inherit debug logging, short toasts, a
 * jump to the login page, a form post that reports reward progress for the stored user, and a
 * full-screen image pager shown in a dialog. The reward post reads the token from
 * AppUtils.get_user_info and sends the answer to console_debug. The image pager's pages close the
 * dialog when tapped.
 */
package com.lorrono.tata.common.base;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.fragment.LoginFragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Base of the app's fragments: debug log, toast, the login page, the reward report and the
 * full-screen image browser.
 */
public abstract class BaseFragment extends QMUIFragment {
    private static final String CFC_UPDATE_URL = "https://api.example/api/users/cfc_update";

    /**
     * Serializes the object with fastjson and hands the text to Logger.json, which pretty-prints
     * it in the log.
     */
    public void console_debug(JSONObject object) {
        Logger.json(JSON.toJSONString(object));
    }

    /**
     * Uses the fragment's context, so call it only while the fragment is attached.
     */
    public void toast_msg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pushes LoginFragment onto this fragment's QMUI stack.
     */
    public void toLogin() {
        startFragment(new LoginFragment());
    }

    /**
     * Reports a reward task (relate_object, type, process, name, callback, uid) for the logged-in
     * user; each key goes as a form field. Nothing is sent when logged out.
     */
    public void cfc_upadte(JSONObject param) {
        // get_user_info never returns null and puts "" in for a missing Token, so isEmpty can be
        // called without a null check.
        JSONObject userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            return;
        }
        // Builds a separate client with 2-second read, write and connect limits; .client() applies
        // it to this request only.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        // The token goes as a header, while the param keys go as form fields.
        PostRequest<JSONObject> request = OkGo.<JSONObject>post(CFC_UPDATE_URL)
                .tag(this)
                .headers("token", userinfo.getString("Token"))
                .client(builder.build());
        // Every value is sent through getString, so a number such as 3 goes as the text "3".
        for (String key : param.keySet()) {
            request.params(key, param.getString(key));
        }
        // The answer is only logged. A body that is not a JSON object fails JsonCallback's
        // conversion and ends in onError.
        request.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                console_debug(response.body());
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Full-screen image browser: one page per URL, opened at position; a tap closes it.
     */
    public void open_photos(View view, int position, ArrayList<String> urls) {
        // The full-screen black theme without a title bar makes the pager cover the whole screen.
        final Dialog dialog = new Dialog(view.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(view.getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per URL, so an empty list shows an empty black dialog that only the
                // back key closes.
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its own ImageView, which is what instantiateItem
                // returns.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                // A fresh ImageView is made each time the pager creates a page, and Picasso fills
                // it asynchronously.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Picasso.get().load(urls.get(index)).into(imageView);
                // The view is both added to the container and returned as the key, and destroyItem
                // removes that same view.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the position to 0..count-1, so an out-of-range position opens the first
        // or last image.
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }
}
