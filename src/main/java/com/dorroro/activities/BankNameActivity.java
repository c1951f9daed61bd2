/*
 * Shows a fixed list of ten bank names and returns the picked one to the caller. Tapping a row
 * marks it with the chosen icon, sets RESULT_OK with bankName and bankType, and finishes. The back
 * text finishes without setting a result.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.adapters.BankListAdapter;

import java.util.ArrayList;

public class BankNameActivity extends BaseActivity {

    private TextView txtBack;
    private ListView lvBankList;

    private ArrayList<String> banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_name);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.bank_name_activity_txt_back);
        lvBankList = (ListView) findViewById(R.id.bank_name_activity_lv_bank_list);
    }

    private void initData() {
        // The order must match the banks array in AuthenticationActivity, which maps the returned
        // type back to a name with index - 1.
        banks = new ArrayList<String>();
        banks.add("中国工商银行");
        banks.add("中国农业银行");
        banks.add("中国交通银行");
        banks.add("中国光大银行");
        banks.add("中国民生银行");
        banks.add("中信银行");
        banks.add("中国邮政储蓄银行");
        banks.add("招商银行");
        banks.add("中国银行");
        banks.add("中国建设银行");

        BankListAdapter bankListAdapter = new BankListAdapter(this, R.layout.supplier_list_item);
        bankListAdapter.addDatas(banks);
        lvBankList.setAdapter(bankListAdapter);
    }

    private void setListener() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvBankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView ivItemState = (ImageView) view.findViewById(R.id.sp_list_activity_sp_list_item_img_selected);
                // The row is marked just before finish, so the mark shows only briefly.
                ivItemState.setImageResource(R.mipmap.choice);

                Intent intent = new Intent();
                // Position 0 becomes "1"; the eighth row, position 7, gives "8". The sum is
                // computed first and then turned into text by the concatenation with "".
                intent.putExtra("bankType", position + 1 +"");
                intent.putExtra("bankName", banks.get(position));
                setResult(RESULT_OK, intent);
                finish();

            }
        });

    }
}
