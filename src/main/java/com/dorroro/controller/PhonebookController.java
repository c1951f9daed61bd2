/*
 * Reads contacts from the phone's contacts provider and from the SIM card into items, one map per
 * number row. It sorts them by the first character of the name's spelling and lists them with a
 * letter index bar, a name search and ticks for single rows and for select-all. loadPagerData
 * fills items only when READ_CONTACTS is already granted, bindDataToSuccessView sorts the list and
 * builds the adapter, and initEvent wires the index bar, row clicks, search and select-all.
 * checkMaps holds tick state keyed by position in the sorted items, and clicks made in a search
 * result are mapped back to that position. Contacts whose number is stored as true in shared
 * preferences count as imported and are never ticked by a click or by select-all.
 */
package com.dorroro.controller;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.PhonebookActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.utils.AdapterListViewUtils;
import com.dorroro.utils.CnToSpell;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.IndexedView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhonebookController extends BaseController {
    /**
     * Column positions in PHONES_PROJECTION: the name is read from column 0 and the number from
     * column 1, so these constants and the array must change together.
     */
    private final static int PHONES_DISPLAY_NAME_INDEX = 0;
    private final static int PHONES_NUMBER_INDEX = 1;
    /**
     * Keys of each contact map in items. FIELD_SORT holds a single character, either an
     * upper-cased first spelling character or "#", and FIELD_IS_IMPORT holds a Boolean.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SORT = "sort";
    public static final String FIELD_PHONE_NUMBER = "phone_number";
    public static final String FIELD_IS_IMPORT = "is_import";

    /**
     * The SIM query uses the same projection, so both cursors are read with the same indexes.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1
    };

    private ArrayList<Map<String, Object>> items;
    private PhonebookActivity mActivity;
    private ListView mContactsLv;
    private IndexedView mIndexedView;
    /**
     * Tick state keyed by index in the sorted items. Only non-imported rows are ever put into it.
     */
    private Map<Integer,Boolean> checkMaps = new HashMap<Integer, Boolean>();
    /**
     * First position in items of each sort letter, filled by the ContactsAdapter constructor.
     */
    private Map<String,Integer> alphaIndexs;
    private TextView overlay;
    private ContactsAdapter contactsAdapter;
    private EditText searchEt;
    private ImageView searchIv;
    /**
     * The latest search result. The item click reads it whenever the adapter's row count differs
     * from items.size().
     */
    private ArrayList<Map<String,Object>> searchList;
    private RelativeLayout selectAll;
    private TextView selectAllTv;
    private CheckBox selectAllCb;
    /**
     * Select-all toggle state, which bindDataToSuccessView copies into selectAllCb.
     */
    private boolean isSelectAll;

    public PhonebookController(Context context) {
        super(context);
        // The context must be a PhonebookActivity or this cast throws. The same activity is the
        // one asked for the contacts permission.
        mActivity = (PhonebookActivity) context;
        items = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers see the sorted order and any later changes. Keys in
     * checkMaps are positions in this list.
     */
    public ArrayList<Map<String, Object>> getItems() {
        return items;
    }

    public Map<Integer, Boolean> getCheckMaps() {
        return checkMaps;
    }

    @Override
    public View initSuccessView() {
        View successView = mLayoutInflater.inflate(R.layout.controller_phone_book_view, null);
        mContactsLv = (ListView) successView.findViewById(R.id.controller_phone_book_lv);
        mIndexedView = (IndexedView) successView.findViewById(R.id.controller_phone_book_indexed);
        searchEt = (EditText)successView.findViewById(R.id.search_et);
        searchIv = (ImageView)successView.findViewById(R.id.search_iv);
        selectAll = (RelativeLayout) successView.findViewById(R.id.controller_select_all_rl);
        selectAllCb = (CheckBox) successView.findViewById(R.id.controller_select_cb);
        selectAllTv = (TextView) successView.findViewById(R.id.controller_select_all_tv);
        initOverlay();
        return successView;
    }

    @Override
    protected View initPagerEmpty() {
        View view = super.initPagerEmpty();
        TextView txt = (TextView) view.findViewById(R.id.textView);
        txt.setText("没有找到联系人");
        return view;
    }

    @Override
    public int loadPagerData() {
        // Without READ_CONTACTS this only requests it, with request code 118, and adds nothing to
        // items, so a first load ends in the empty state.
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                        118);
        } else {
            // Phone contacts are added first, then SIM contacts. The stable sort in
            // bindDataToSuccessView keeps that order within each letter.
            getPhoneContacts();
            getSIMContacts();
        }
        return items.size() == 0 ? STATE_PAGER_LOAD_EMPTY : STATE_PAGER_LOAD_SUCCESS;
    }

    @Override
    public void bindDataToSuccessView() {
        // The sort has to come before the adapter is built, because the adapter's letter index and
        // the keys in checkMaps both refer to positions in this sorted order.
        Collections.sort(items, new ContactComparator());
        LogUtils.d("init,联系人的个数：" + items.size());
        LogUtils.d("init,选中联系人的个数：" + checkMaps.size());
        selectAllCb.setChecked(isSelectAll);
        contactsAdapter = new ContactsAdapter(mContext, items);
        mContactsLv.setAdapter(contactsAdapter);
        AdapterListViewUtils.setListViewHeightBasedOnChildren(mContactsLv);
    }

    @Override
    public void initEvent() {
        mIndexedView.setOnTouchIndexChangeListener(new IndexedView.OnTouchIndexChangeListener() {
            @Override
            public void onTouchIndexChange(String indexStr) {
                // A letter with no contacts does nothing. Otherwise the list jumps to that
                // letter's first row and the overlay shows the letter until a task posted for 2000
                // ms later hides it.
                if (alphaIndexs.get(indexStr) != null) {
                    overlay.setText(indexStr);
                    overlay.setVisibility(View.VISIBLE);
                    mContactsLv.setSelection(alphaIndexs.get(indexStr));
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            overlay.setVisibility(View.GONE);

                        }
                    }, 2000);
                }
            }
        });

        mContactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Map<String,Object>> list;
                // The full list is assumed when the adapter's row count equals items.size(). Any
                // other count means searchList is on screen.
                if (mContactsLv.getAdapter().getCount() == items.size()) {
                    list = items;
                } else{
                    list = searchList;
                }
                boolean isImport = (boolean) list.get(position).get(FIELD_IS_IMPORT);
                if (isImport){
                    ToastUtils.showToast("此联系人已经存在，无需导入！",mContext);
                }else{
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_contact_check);
                    boolean checked = checkBox.isChecked();
                    checkBox.setChecked(!checked);
                    // In a search result, position is not an index in items, so the contact is
                    // found again by equal name and number, and every match gets the new state.
                    // Example: two items entries with name "A" and number "123" are both ticked by
                    // one click on that search row.
                    if (list.size() != items.size()){
                        for (int i = 0; i < items.size(); i++) {
                            boolean isSamePhoneNum = ((String)items.get(i).get(FIELD_PHONE_NUMBER)).equals(list.get(position).get(FIELD_PHONE_NUMBER));
                            boolean isSameName = ((String)items.get(i).get(FIELD_NAME)).equals(list.get(position).get(FIELD_NAME));
                            if (isSamePhoneNum && isSameName){
                                checkMaps.put(i,!checked);
                            }
                        }
                    }else {
                        // In the full list, position is already the index into items.
                        checkMaps.put(position,!checked);
                    }
                }
            }
        });

        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches any name that contains the trimmed text, comparing case by case.
                // Example: "an" finds both "Zhang" and "Wang".
                String searchText = searchEt.getText().toString().trim();

                if (TextUtils.isEmpty(searchText)){
                    ToastUtils.showToast("搜索的联系人不能为空!",mContext);
                }else{
                    searchList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        Map<String, Object> stringObjectMap = items.get(i);
                        String contact = (String)stringObjectMap.get(FIELD_NAME);
                        if (contact.equals(searchText)||contact.contains(searchText)){
                            searchList.add(stringObjectMap);
                        }
                    }
                    // An empty result only shows a toast and keeps whatever list is already shown,
                    // either the full list or an earlier search.
                    if (searchList.size() > 0){
                        contactsAdapter.setChangeAdapterData(searchList);
                        contactsAdapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showToast("没有找到相关的联系人！",mContext);
                    }
                }
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box puts items back into the adapter. Other edits leave the shown
                // list unchanged until the search icon is tapped.
                if (s.length() == 0){
                    contactsAdapter.setChangeAdapterData(items);
                    contactsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.size() == 0) {
                    ToastUtils.showToast("当前没有可选联系人",mContext);
                } else {
                    // Flips the flag, swaps the label between the select-all and unselect strings,
                    // and marks every non-imported item. notifyDataSetChanged then redraws the
                    // rows from checkMaps.
                    isSelectAll = !isSelectAll;
                    if (isSelectAll) {
                        selectAllTv.setText(getResources().getText(R.string.select_all_not));
                        selectAllCb.setChecked(isSelectAll);
                        selectAllContact(true);
                    } else {
                        selectAllTv.setText(getResources().getText(R.string.select_all));
                        selectAllCb.setChecked(isSelectAll);
                        selectAllContact(false);
                    }
                    contactsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Imported entries are skipped, so this method never gives them an entry in checkMaps.
     */
    private void selectAllContact(boolean value) {
        for (int i = 0; i < items.size(); i++) {
            boolean isImport = (boolean)items.get(i).get(FIELD_IS_IMPORT);
            if (!isImport)
                checkMaps.put(i, value);
        }
    }
    private void initOverlay() {
        overlay = (TextView) mLayoutInflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        //初始化预览图
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION
                , WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The overlay is its own application window, added through WindowManager rather than
        // placed in successView, so it floats over the list. The not-touchable and not-focusable
        // flags let touches and key input pass through to the screen beneath it.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
        ContentResolver resolver = mContext.getContentResolver();
        // 获取手机联系人  
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码  
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环  
                if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() < 3) continue;
                // The number is used untrimmed here, so " 12" counts as 3 characters and is kept.
                Map<String,Object> map = new HashMap<>();
                //得到联系人名称  
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //得到联系人名称的拼音首字母
                String contactSort = TextUtils.isEmpty(contactName) ? "#" : CnToSpell.getFullSpell(contactName).toUpperCase().substring(0,1);
                // An empty name, and any name whose spelling starts with a digit, is grouped under
                // "#". For example, "5G group" sorts as "#".
                if (contactSort.equals("0")||contactSort.equals("1")||contactSort.equals("2")||
                        contactSort.equals("3")||contactSort.equals("4")||contactSort.equals("5")||
                        contactSort.equals("6")||contactSort.equals("7")||contactSort.equals("8")||
                        contactSort.equals("9")){
                    contactSort = "#";
                }
                map.put(FIELD_NAME, contactName);
                map.put(FIELD_PHONE_NUMBER, phoneNumber);
                map.put(FIELD_SORT, contactSort);
                // Looks up the imported flag in shared preferences with the number as key, giving
                // false when no value is stored.
                map.put(FIELD_IS_IMPORT,SharePrefUtil.getInstance(mContext).getBoolean(phoneNumber,false));
                items.add(map);
            }

            phoneCursor.close();
        }
    }

    /**
     * 得到手机SIM卡联系人人信息
     **/
    private void getSIMContacts() {
        ContentResolver resolver = mContext.getContentResolver();
        // 获取Sims卡联系人  
        Uri uri = Uri.parse("content://icc/adn");
        // A null cursor adds nothing to items.
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (phoneNumber != null) {
                    // Trimming comes before the length check, so " 12 " becomes "12" and is
                    // skipped for being shorter than 3 characters.
                    phoneNumber = phoneNumber.trim();
                }
                //当手机号码为空的或者为空字段 跳过当前循环  
                if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() < 3) continue;
                //得到联系人名称  
                Map<String,Object> map = new HashMap<>();
                // The name, sort character and imported flag follow the same steps as in
                // getPhoneContacts, including "#" for a digit.
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //得到联系人名称的拼音首字母
                String contactSort = TextUtils.isEmpty(contactName) ? "#" : CnToSpell.getFullSpell(contactName).toUpperCase().substring(0,1);
                if (contactSort.equals("0")||contactSort.equals("1")||contactSort.equals("2")||
                        contactSort.equals("3")||contactSort.equals("4")||contactSort.equals("5")||
                        contactSort.equals("6")||contactSort.equals("7")||contactSort.equals("8")||
                        contactSort.equals("9")){
                    contactSort = "#";
                }
                map.put(FIELD_NAME, contactName);
                map.put(FIELD_PHONE_NUMBER, phoneNumber);
                map.put(FIELD_SORT, contactSort);
                map.put(FIELD_IS_IMPORT,SharePrefUtil.getInstance(mContext).getBoolean(phoneNumber,false));
                items.add(map);
            }

            phoneCursor.close();
        }
    }

    /**
     * True only when every character is an ASCII digit, e.g. "0123" gives true and "12a" gives
     * false.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Adapter over a list of contact maps. Its constructor fills the controller's alphaIndexs from
     * the list it is given.
     */
    class ContactsAdapter extends SelfBaseAdapter<Map<String,Object>>{

        public ContactsAdapter(Context context, List<Map<String,Object>> list) {
            super(context, list);
            alphaIndexs = new HashMap<String, Integer>();
            // Records where each run of the same letter starts, e.g. sort values A, A, B, C give
            // A→0, B→2 and C→3. This needs the list already sorted, so that each letter forms a
            // single run.
            for (int i = 0; i < list.size(); i++) {
                String currentStr = (String) list.get(i).get(FIELD_SORT);
                String preStr = (i - 1) >= 0 ? (String) list.get(i - 1).get(FIELD_SORT) : " ";
                if (!preStr.equals(currentStr)) {
                    alphaIndexs.put(currentStr,i);
                }
            }
        }

        @Override
        public void bindItemViewData(CommonViewHolder viewHolder, Map<String,Object> data, int position) {
            CheckBox contactCheck = (CheckBox) viewHolder.getView(R.id.item_contact_check);
            TextView contactName = (TextView) viewHolder.getView(R.id.item_contact_tv);
            TextView contactAlpha = (TextView) viewHolder.getView(R.id.item_contact_alpha);
            View contactLiner = viewHolder.getView(R.id.item_contact_liner);
            boolean isImport = (boolean)data.get(FIELD_IS_IMPORT);
            if (isImport){
                contactCheck.setEnabled(true);
            }else{
                contactCheck.setEnabled(false);
                // The tick state is read by the row's index in items, also in a search result. A
                // false entry is removed once it has been shown, so checkMaps ends up holding only
                // ticked rows.
                int index = mDatas == items ? position : items.indexOf(data);
                Boolean isCheck = checkMaps.get(index);
                if (isCheck != null){
                    if (isCheck) {
                        contactCheck.setChecked(true);
                    }else{
                        contactCheck.setChecked(false);
                        checkMaps.remove(index);
                    }
                }else{
                    contactCheck.setChecked(false);
                }
            }
            contactName.setText((String)data.get(FIELD_NAME));
            String currentStr = (String)data.get(FIELD_SORT);
            // The letter header and divider show only when the letter differs from the previous
            // row shown. Row 0 is compared with " ", so it always shows its header.
            String preStr = (position-1)>=0?(String)mDatas.get(position-1).get(FIELD_SORT):" ";
            if (!preStr.equals(currentStr)){
                contactAlpha.setVisibility(View.VISIBLE);
                contactLiner.setVisibility(View.VISIBLE);
                contactAlpha.setText(currentStr);
            }else{
                contactAlpha.setVisibility(View.GONE);
                contactLiner.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_contact_view;
        }
    }

    /**
     * Orders contacts by FIELD_SORT only, using an English Collator. Because Collections.sort is
     * stable, contacts with the same letter keep the order they were loaded in.
     */
    class ContactComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            Map<String, Object> map1 = (Map<String, Object>) object1;
            Map<String, Object> map2 = (Map<String, Object>) object2;

            Collator collator = Collator.getInstance(Locale.ENGLISH);
            return collator.compare(map1.get(FIELD_SORT), map2.get(FIELD_SORT));
        }
    }

}
