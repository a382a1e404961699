/*
 * Lets the user pick a city from a fixed resource list, by tapping a row, by choosing a suggestion
 * from the search box, or by tapping the province name reported by the Baidu location client.
 * onViewCreated wires the views and loads the names. It then builds the search adapter, the
 * location client and the list before it starts location updates. Every path ends in selectCity,
 * which marks the row, stores the name on User.me(), saves it and closes the page. Saving goes
 * through CityUpdateTask, whose reply arrives in onTaskBack, unless AccountActivity.isOpen is set;
 * in that case the name is only written to UserPreferences.
 */
package com.belrefen.account.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrefen.account.model.User;
import com.belrefen.account.task.CityUpdateTask;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.util.AppUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.PinyinFilterAdapter;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityFragment extends BaseFragment2 implements View.OnFocusChangeListener, AdapterView.OnItemClickListener,
        BackListener {

    /**
     * City names from the string-array resource; positions in this array are the indices used by
     * the list, the search lookup, the adapter and citySelections.
     */
    private String[] cityNames;
    private ListView cityList;
    private TextView locationText;
    /**
     * One single-entry map per city, parallel to cityNames by index, holding whether that name is
     * marked as chosen; filled in setupCityList and read by CityAdapter.getView.
     */
    private List<Map<String, Boolean>> citySelections = new ArrayList<>();
    private CityAdapter cityAdapter;
    private CityUpdateTask cityTask;
    private TextView searchHint;
    private AutoCompleteTextView searchInput;
    public LocationClient locationClient;
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String coordType = "gcj02";

    /**
     * Must run after cityNames and cityList are set, since it builds one map per name. A name is
     * marked true only when it equals the user's stored city, so a stored city that is not in the
     * list leaves every row unmarked.
     */
    private void setupCityList() {
        String currentCity = User.me().getCity();
        for (int i = 0; i < cityNames.length; i++) {
            HashMap<String, Boolean> cityMap = new HashMap<>();
            if (cityNames[i].equals(currentCity)) {
                cityMap.put(cityNames[i], true);
            } else {
                cityMap.put(cityNames[i], false);
            }
            citySelections.add(cityMap);
        }
        cityAdapter = new CityAdapter();
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(this);
    }

    /**
     * Shared end point of all three selection paths; position must index cityNames. The fragment
     * finishes as soon as the save has been started, without waiting for the task.
     */
    private void selectCity(int position) {

        citySelections.get(position).put(cityNames[position], true);
        cityAdapter.notifyDataSetChanged();
        User.me().setCity(cityNames[position]);
        saveCity(position);
        finish();
    }

    private void saveCity(int position) {
        // When AccountActivity.isOpen is false the new city goes to CityUpdateTask with state 1;
        // when it is true the change is only written to local preferences.
        if (!AccountActivity.isOpen) {
            cityTask = new CityUpdateTask(cityNames[position], this, (short) 1);
            cityTask.start();
        } else {
            User me = User.me();
            me.setCity(cityNames[position]);
            UserPreferences.save(mActivity, me);
        }
    }

    private void setupSearch() {
        // A threshold of 1 starts showing suggestions after the first typed character.
        searchInput.setThreshold(1);
        PinyinFilterAdapter adapter = new PinyinFilterAdapter<>(mActivity, android.R.layout.simple_dropdown_item_1line, cityNames, -1);
        searchInput.setAdapter(adapter);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnFocusChangeListener(this);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown position refers to the filtered suggestion list, not to cityNames,
                // so the chosen text is looked up again to find its index there.
                String choose = parent.getItemAtPosition(position).toString();
                int index = 0;
                for (int i = 0; i < cityNames.length; i++) {
                    if (choose.equals(cityNames[i])) {
                        index = i;
                        break;
                    }
                }
                selectCity(index);
            }
        });
    }

    /**
     * Hides the search hint while the box holds text and shows it again when the text is cleared;
     * the other two callbacks do nothing.
     */
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                searchHint.setVisibility(View.GONE);
            } else {
                searchHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(locationMode);
        option.setCoorType(coordType);
        // A span of 1000 ms asks the client for a repeated fix each second. Fixes continue until
        // showLocatedCity gets a non-empty province or onStop stops the client.
        option.setScanSpan(1000);
        // Address data is requested because the listener reads the province from each result.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    protected int getBody() {
        return R.layout.ac_fragment_city;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                AppUtils.hideSoftInput(mActivity);
                finish();
                break;
            case R.id.city_name:
                // The shown location text is matched exactly against cityNames; if it is not in
                // the list, indexOf returns -1 and nothing is selected.
                int located = java.util.Arrays.asList(cityNames).indexOf(locationText.getText().toString());
                if (located >= 0) selectCity(located);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            searchHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectCity(position);
    }

    @Override
    public void onStop() {
        // Stops location updates when the fragment leaves the foreground; the client is started
        // only from onViewCreated.
        locationClient.stop();
        super.onStop();
    }

    @Override
    public void onTaskBack(short taskState) {
        toast(cityTask.getMessage());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cityList = (ListView) view.findViewById(R.id.lv_city);
        locationText = (TextView) view.findViewById(R.id.city_name);
        locationText.setOnClickListener(this);
        searchHint = (TextView) view.findViewById(R.id.tv_serach);
        searchInput = (AutoCompleteTextView) view.findViewById(R.id.actv);
        setTitle(R.string.city);
        addBackImage();
        // Names must be loaded before setupSearch and setupCityList, which both read cityNames.
        cityNames = getResources().getStringArray(R.array.provice);
        setupSearch();

        // The client is created after the search box is set up and started only after the list
        // exists, so a location result always has views to update.
        locationClient = new LocationClient(mActivity);
        CityLocationListener locationListener = new CityLocationListener();
        locationClient.registerLocationListener(locationListener);
        setupCityList();
        startLocation();
    }

    public class CityLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            showLocatedCity(location.getProvince());
        }
    }

    /**
     * Shows the province name from a location result. The first non-empty name stops the client,
     * while null or empty results keep updates running. Any exception here is printed and
     * swallowed.
     */
    public void showLocatedCity(String currentCity) {
        try {
            locationText.setText(currentCity);
            if (!TextUtils.isEmpty(currentCity))
                locationClient.stop();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /************************************************** adapter *****************************************/

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return citySelections.size();
        }

        @Override
        public Object getItem(int position) {
            return citySelections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows are reused through the ViewHolder kept in the view tag, so findViewById
         * runs only for newly inflated rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.item_citylist, parent, false);
                holder = new ViewHolder();
                holder.cityText = (TextView) view.findViewById(R.id.tv_city);
                holder.selectedText = (TextView) view.findViewById(R.id.tv_chosen);
                view.setTag(holder);
            } else {

                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.cityText.setText(cityNames[position]);
            Map<String, Boolean> indexMap = citySelections.get(position);
            // The key is always present because setupCityList put cityNames[position] into this
            // map, so unboxing the value does not meet a null.
            boolean temp = indexMap.get(cityNames[position]);
            holder.selectedText.setText(temp ? "已选" : "");
            return view;
        }

        class ViewHolder {

            TextView cityText;
            TextView selectedText;
        }

    }
}
