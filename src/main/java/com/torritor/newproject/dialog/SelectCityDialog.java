/*
 * Expects the JSON to map each province name to an object whose keys are city names and whose
 * values are arrays of district names. Moving the province wheel rebuilds the city list, and
 * rebuilding cities always rebuilds districts, so the three arrays stay in step with their wheels;
 * each setAdapter puts its wheel back to item 0. The getters read each wheel's current pick and
 * work only after onCreate. A missing or unreadable file leaves every wheel empty and makes every
 * getter return an empty string.
 */
package com.torritor.newproject.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.torritor.newproject.widget.DbtnLinster;
import com.torritor.newproject.widget.OnWheelChangedListener;
import com.torritor.newproject.widget.WheelAdapter;
import com.torritor.newproject.widget.WheelView;
import com.torritor.zjch.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Province, city and district wheels filled from assets/pca.json.
 */
public class SelectCityDialog extends Dialog implements OnWheelChangedListener {

    private JSONObject root;
    /**
     * Each array is in the same order as its wheel's items, so a wheel index picks the matching
     * name.
     */
    private String[] provinces, cities, districts;
    private WheelView wv_province, wv_city, wv_district;
    /**
     * Optional. It receives the OK button's view when that button is tapped, and the dialog is not
     * dismissed here.
     */
    private DbtnLinster ok_linster;

    public SelectCityDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public void setOk_linster(DbtnLinster ok_linster) {
        this.ok_linster = ok_linster;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_city);
        wv_province = (WheelView) findViewById(R.id.wv_province);
        wv_city = (WheelView) findViewById(R.id.wv_city);
        wv_district = (WheelView) findViewById(R.id.wv_district);
        try {
            InputStream in = getContext().getAssets().open("pca.json");
            // The \\A delimiter makes next() return the whole stream as one token; an empty file
            // throws and lands in the catch.
            root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        } catch (Exception e) {
            // Any failure, such as a missing asset or bad JSON, leaves root empty, so all three
            // wheels come up empty.
            root = new JSONObject();
        }
        provinces = names(root);
        wv_province.setAdapter(new ArrayAdapter(provinces));
        // Only the province and city wheels are listened to, because a district change needs no
        // follow-up.
        wv_province.addChangingListener(this);
        wv_city.addChangingListener(this);
        // Fills cities and districts for province 0, which matches the adapter just set.
        updateCities();
        findViewById(R.id.btn_city_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ok_linster != null) ok_linster.onClick(v);
            }
        });
    }

    private static String[] names(JSONObject obj) {
        List<String> list = new ArrayList<String>();
        // Collects the object's keys in the order keys() gives them.
        for (Iterator<String> it = obj.keys(); it.hasNext();) list.add(it.next());
        return list.toArray(new String[0]);
    }

    private JSONObject cityObject() {
        // Returns the city object of the selected province; when there are no provinces it returns
        // a new empty object, which gives zero cities.
        return provinces.length == 0 ? new JSONObject() : root.optJSONObject(provinces[wv_province.getCurrentItem()]);
    }

    private void updateCities() {
        // The new city adapter starts at item 0, so districts are rebuilt for the first city of
        // the new province.
        cities = names(cityObject());
        wv_city.setAdapter(new ArrayAdapter(cities));
        updateDistricts();
    }

    private void updateDistricts() {
        // optJSONArray returns null when the city's value is not an array; that case and an empty
        // city list both give zero districts.
        JSONArray array = cities.length == 0 ? null : cityObject().optJSONArray(cities[wv_city.getCurrentItem()]);
        districts = new String[array == null ? 0 : array.length()];
        // optString turns entries that are not strings into text, so 5 becomes "5".
        for (int i = 0; i < districts.length; i++) districts[i] = array.optString(i);
        wv_district.setAdapter(new ArrayAdapter(districts));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Any other wheel that reaches here is the city wheel, because only these two are
        // registered.
        if (wheel == wv_province) updateCities();
        else updateDistricts();
    }

    private static String pick(String[] items, WheelView wheel) {
        // Returns an empty string for an empty list; otherwise the name at the wheel's current
        // index.
        return items.length == 0 ? "" : items[wheel.getCurrentItem()];
    }

    public String getCity1() {
        return pick(provinces, wv_province);
    }

    public String getCity2() {
        return pick(cities, wv_city);
    }

    public String getCity3() {
        return pick(districts, wv_district);
    }

    private static class ArrayAdapter implements WheelAdapter {
        private final String[] items;

        ArrayAdapter(String[] items) {
            this.items = items;
        }

        public int getItemsCount() {
            return items.length;
        }

        public String getItem(int index) {
            return items[index];
        }

        public int getMaximumLength() {
            return -1;
        }
    }
}
