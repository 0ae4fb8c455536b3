/*
 * Drives the contact address screens end to end against the local shop server, checking both what
 * they show and what the server then stores. Each test registers and logs in a fresh user, then
 * creates addresses through the screens or posts them with add, and reads them back with
 * addresses, text, row and onlyRow. The login token lives in MyApplication's shared user info, so
 * direct calls act for whichever user logged in last.
 */
package com.torritor.zjch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.WheelView;
import com.torritor.zjch.activity.*;
import com.torritor.zjch.model.Address;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends AppTestBase {

    /**
     * Creates an address for the current user with a fixed phone and Beijing region, and returns
     * the id the server sends back in data. The form starts with contactPhone so each of the five
     * key, value pairs can begin with an ampersand; only the values are URL-encoded.
     */
    static long add(String contact) throws Exception {
        String form = "contactPhone=13800000000";
        String[] f = {"contact", contact, "province", "北京市", "city", "市辖区", "district", "东城区", "address", "长安街1号"};
        for (int i = 0; i < f.length; i += 2) {
            form += "&" + f[i] + "=" + URLEncoder.encode(f[i + 1], "UTF-8");
        }
        return authed("contactAddress/addContactAddress", form).getLong("data");
    }

    static JSONArray addresses() throws Exception {
        return authed("contactAddress/getContactAddresses", "").getJSONArray("data");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Renders a fresh view for row 0 and joins name, phone and address with single spaces; the
     * address view carries region and detail run together.
     */
    static String row(ListView lv) {
        View v = lv.getAdapter().getView(0, null, lv);
        return ((TextView) v.findViewById(R.id.tv_name)).getText() + " " + ((TextView) v.findViewById(R.id.tv_tel)).getText()
                + " " + ((TextView) v.findViewById(R.id.tv_address)).getText();
    }

    static String onlyRow(Activity a) {
        ListView lv = a.findViewById(R.id.lv_address);
        // The list fills asynchronously; waiting for exactly one row also proves that row 0 is the
        // only address.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        return row(lv);
    }

    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the region picker of the address screen, turns its wheels and confirms. */
    static void pick(Activity a, int province, int city) {
        a.findViewById(R.id.et_bcd).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((WheelView) d.findViewById(R.id.wv_province)).setCurrentItem(province);
        ((WheelView) d.findViewById(R.id.wv_city)).setCurrentItem(city);
        d.findViewById(R.id.btn_city_ok).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void newAddressWithPickedRegionShowsInList() throws Exception {
        loggedIn();
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class).setup();
        list.get().findViewById(R.id.iv_right_btn).performClick();
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), next.getComponent().getClassName());
        NewAddressActivity a = start(NewAddressActivity.class, next);
        ((TextView) a.findViewById(R.id.et_user)).setText("张三");
        ((TextView) a.findViewById(R.id.et_tel)).setText("13900001111");
        ((TextView) a.findViewById(R.id.et_address)).setText("解放路8号");
        // Province wheel 2 and city wheel 1, with the district wheel left alone, give 河北省唐山市路南区 in
        // the region field.
        pick(a, 2, 1);
        assertEquals("河北省唐山市路南区", text(a, R.id.et_bcd));
        a.findViewById(R.id.tv_commit).performClick();
        waitForToast("添加成功");
        assertTrue(a.isFinishing());
        // Pausing and resuming runs the list screen through onResume again, where the new address
        // is expected to appear.
        list.pause().resume();
        assertEquals("张三 13900001111 河北省唐山市路南区解放路8号", onlyRow(list.get()));
    }

    @Test
    public void newAddressRefusesEmptyFields() throws Exception {
        loggedIn();
        NewAddressActivity a = start(NewAddressActivity.class);
        int[] fields = {R.id.et_user, R.id.et_tel, R.id.et_address};
        String[] refusals = {"请输入姓名", "请输入联系电话", "请输入详细地址"};
        // Each commit runs with field i and those after it still empty, so the refusal is for the
        // first empty field; filling it lets the next commit pass that check. The loop never
        // commits the fully filled form, so nothing reaches the server.
        for (int i = 0; i < fields.length; i++) {
            a.findViewById(R.id.tv_commit).performClick();
            waitForToast(refusals[i]);
            ((TextView) a.findViewById(fields[i])).setText("x");
        }
        assertFalse(a.isFinishing());
        assertEquals(0, addresses().length());
    }

    @Test
    public void editSavesRegionAndDetailAndDeleteRemoves() throws Exception {
        loggedIn();
        add("李四");
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class).setup();
        ListView lv = list.get().findViewById(R.id.lv_address);
        onlyRow(list.get());
        lv.performItemClick(null, 0, 0);
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(EditAddressActivity.class.getName(), edit.getComponent().getClassName());
        EditAddressActivity e = start(EditAddressActivity.class, edit);
        assertEquals("李四 13800000000 北京市市辖区东城区 长安街1号", text(e, R.id.et_user) + " " + text(e, R.id.et_tel)
                + " " + text(e, R.id.et_bcd) + " " + text(e, R.id.et_address));
        // Province 3, city 0 gives 山西省太原市小店区 in place of the Beijing region.
        pick(e, 3, 0);
        ((TextView) e.findViewById(R.id.et_address)).setText("迎泽大街2号");
        e.findViewById(R.id.tv_commit).performClick();
        waitForToast("操作成功");
        assertTrue(e.isFinishing());
        list.pause().resume();
        // Both conditions are needed because right after resume the list can still show the old
        // row.
        waitFor(() -> lv.getAdapter().getCount() == 1 && row(lv).equals("李四 13800000000 山西省太原市小店区迎泽大街2号"));

        // Reusing the same intent opens the address again; the right title button deletes it and
        // the screen finishes.
        EditAddressActivity d = start(EditAddressActivity.class, edit);
        d.findViewById(R.id.tv_right_btn).performClick();
        waitFor(d::isFinishing);
        assertEquals(0, addresses().length());
    }

    @Test
    public void anotherUsersAddressIsNeitherEditedNorDeleted() throws Exception {
        loggedIn();
        Address theirs = new Address();
        // The address is added for the first user; only its id comes from the server, and the
        // other fields are changed so a successful save would show.
        theirs.setId(add("王五"));
        theirs.setName("改");
        theirs.setTel("1");
        theirs.setAddress("改");
        // Keeps the first user's token for the final check; the second loggedIn replaces it with a
        // new user's.
        String owner = MyApplication.getSharedUserInfo().getString("token", "");
        loggedIn();
        EditAddressActivity e = start(EditAddressActivity.class, new Intent().putExtra("data", theirs));
        for (int button : new int[] {R.id.tv_commit, R.id.tv_right_btn}) {
            e.findViewById(button).performClick();
            // Checked straight after the tap, before the looper idles, so the result view is
            // showing while the request is pending; its turning GONE marks the answer.
            assertEquals(View.VISIBLE, e.findViewById(R.id.result).getVisibility());
            waitFor(() -> e.findViewById(R.id.result).getVisibility() == View.GONE);
        }
        // Neither button made the screen finish, and with the owner's token restored the address
        // keeps its original contact.
        assertFalse(e.isFinishing());
        MyApplication.getSharedUserInfo().edit().putString("token", owner).commit();
        assertEquals("王五", addresses().getJSONObject(0).getString("contact"));
    }

    @Test
    public void choosersListAddressesAndAddOpensNewAddress() throws Exception {
        loggedIn();
        add("赵六");
        // Both chooser screens must show the seeded address in the same row format and open the
        // new address screen from the right title button.
        for (Class<? extends Activity> c : Arrays.asList(ChooseAddressActivity.class, ChooseAddressActivity2.class)) {
            Activity a = start(c);
            assertEquals("赵六 13800000000 北京市市辖区东城区长安街1号", onlyRow(a));
            a.findViewById(R.id.iv_right_btn).performClick();
            assertEquals(NewAddressActivity.class.getName(), started(a));
        }
    }
}
