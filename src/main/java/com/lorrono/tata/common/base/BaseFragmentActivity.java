package com.lorrono.tata.common.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

/**
 * Base of the fragment-hosting activity (MainActivity), with the debug log of BaseFragment.
 */
public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

    public void console_debug(JSONObject object) {
        Logger.json(JSON.toJSONString(object));
    }
}
