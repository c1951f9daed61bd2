/*
 * Offers a fixed list of two customer levels and returns the tapped one to the caller. The layout
 * and row views are shared with other list screens: each row is a supplier_list_item whose text
 * view shows one array entry.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorroro.R;

/*
* 选择客户分级，结果通过 level 返回
* */
public class CustomerLevelActivity extends BaseUI {
    /**
     * The list position matches the array index, so the returned text is the entry itself; tapping
     * the second row sends "普通客户".
     */
    private String [] array = {"重要客户","普通客户"};
    private ListView mLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industy);
        initView();
        initData();
    }

    private void initView() {
        getHeadTitle().setText(R.string.head_customer_levle);
        mLv = (ListView) findViewById(R.id.industy_lv);
    }

    private void initData() {
        ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.supplier_list_item,R.id.sp_list_activity_sp_list_item_txt_name,array) ;
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(R.id.sp_list_activity_sp_list_item_img_selected);
                // Shows a check mark on the tapped row just before the screen closes.
                imageView.setImageResource(R.mipmap.choice);
                Intent intent = new Intent();
                intent.putExtra("level",array[position]);
                // The result is set before finish(), so the caller's onActivityResult sees
                // RESULT_OK and the "level" extra.
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }
}
