/*
 * Lets the user pick an industry from a fixed list and hands the choice back to the caller. The
 * thirteen labels in datas feed an ArrayAdapter. Tapping a row marks it and finishes with
 * RESULT_OK and the label in the "industy" extra.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorroro.R;

/**
 * 选择行业
 */
public class IndustyActivity extends BaseUI{

    /**
     * Order matters, because the clicked position indexes this same array to get the returned
     * label; e.g. position 1 returns 金融业.
     */
    private String []datas = new String[]{"IT/通信/电子/互联网","金融业","生产/加工/制造","商业服务","贸易/批发/零售/租赁业"
                    ,"文化/传媒/娱乐/体育","房地产/建筑业","能源/环保","交通/运输/物流/仓库","服务业","政府/非盈利机构","农/林/牧/渔/其它","其它"};
    private ListView mLv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industy);
        initView();

        initData();
    }

    private void initView() {
        getHeadTitle().setText(R.string.head_industy);
        mLv = (ListView) findViewById(R.id.industy_lv);
    }

    private void initData() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.supplier_list_item, R.id.sp_list_activity_sp_list_item_txt_name, datas);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView image = (ImageView) view.findViewById(R.id.sp_list_activity_sp_list_item_img_selected);
                // The checkmark is set on the tapped row just before finish, so the returned
                // intent is the only lasting result.
                image.setImageResource(R.mipmap.choice);
                Intent intent = new Intent();
                intent.putExtra("industy",datas[position]);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

    }

}
