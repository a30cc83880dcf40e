/*
 * Drives the membership purchase against the test backend and then reads the membership detail
 * page. A logged-in user opens the pay page from the club home's mask and taps to buy. The test
 * checks that one order request reached the backend, that the unpaid answer shows as a toast, and
 * that the membership stays unopened on both the backend and the detail page. A second test checks
 * the detail page of a user who is already a member. Both tests rely on PublishTest for the top
 * fragment, backend log counting and authenticated GETs.
 */
package com.lorrono.tata;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.fragment.PayFragment;
import com.lorrono.tata.fragment.VipDetialFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import static com.lorrono.tata.PublishTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Membership: the pay page (billing answers unpaid) and the membership detail. */
public class PayTest extends AppTest {

    @Test
    public void payCreatesAnOrderButBillingAnswersUnpaidAndMembershipStays() throws Exception {
        TestHost.login("13800000001");
        MainActivity a = ClubTest.clubHome();
        View mask = top(a).getView().findViewById(R.id.mask);
        TestHost.clickText(mask, "开通会员");
        View p = top(a).getView();
        TestHost.waitFor("the price", () -> TestHost.findText(p, "年卡/今日特价68.00元") != null, 5000);
        assertTrue(TestHost.texts(p).containsAll(Arrays.asList("原价198.00元", "开通年卡会员，解锁全部部落", "+2")));

        // The backend log may already hold this line from earlier tests, so the count is taken
        // first. Comparing it with the count after the tap shows the tap sent exactly one order
        // request.
        int orders = PublishTest.logCount("GET api.example/api/alipay/pay");
        TestHost.clickText(p, "立即开通");
        TestHost.waitFor("the answer", () -> "支付失败，请联系客服".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(orders + 1, PublishTest.logCount("GET api.example/api/alipay/pay"));
        assertTrue(top(a) instanceof PayFragment);
        // The request carries the stored user's token, so data.validity reads "0" only if this
        // user still has no membership on the backend.
        JSONObject validity = JSON.parseObject(new String(PublishTest.get("http://jz.app.example/api/feeds/validity"), StandardCharsets.UTF_8));
        assertEquals("0", validity.getJSONObject("data").getString("validity"));
        a.popBackStack();
        // After the pay page is popped, the club's mask must still be visible because the user is
        // still not a member.
        assertEquals(View.VISIBLE, mask.getVisibility());

        MainActivity v = PublishTest.open(VipDetialFragment.class, null);
        assertTrue(TestHost.texts(top(v).getView()).contains("会员状态：未开通"));
    }

    @Test
    public void vipDetailShowsAMembersExpiry() throws Exception {
        TestHost.login("13800000004");
        MainActivity v = PublishTest.open(VipDetialFragment.class, null);
        // The expected date is formatted with the default locale and time zone from fixed epoch
        // seconds, multiplied by 1000 to get milliseconds. This makes the expectation follow the
        // zone the test runs in. The page's whole text must be exactly these two lines.
        String until = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(1893456000L * 1000L);
        assertEquals(Arrays.asList("会员状态：已开通", "有效期至：" + until), TestHost.texts(top(v).getView()));
    }
}
