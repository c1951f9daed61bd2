/*
 * Shows the logged-in user's avatar, nick, login name, mobile, email and remark. All values are
 * read from the UserBean singleton in onResume rather than onCreate, so a value changed in an
 * editor appears when the user comes back. Four rows share one click handler that picks the editor
 * by view id, and the mobile row gets no listener here.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.UserBean;
import com.squareup.picasso.Picasso;

/**
 * 个人资料: the logged-in user's details; nick, login name, email and resume open their editors.
 */
public class PersonnelDetailActivity extends BaseUI implements View.OnClickListener {

    private ImageView imgIcon;
    private TextView txtNick;
    private TextView txtLoginName;
    private TextView txtMobile;
    private TextView txtEmail;
    private TextView txtRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnel_detail);
        setTitle(getResources().getString(R.string.title_personnel_detail));
        imgIcon = $(R.id.personnel_detail_img_icon);
        txtNick = $(R.id.personnel_detail_txt_nick);
        txtLoginName = $(R.id.personnel_detail_txt_login_name);
        txtMobile = $(R.id.personnel_detail_txt_mobile);
        txtEmail = $(R.id.personnel_detail_txt_email);
        txtRemark = $(R.id.personnel_detail_txt_remark);
        $(R.id.personnel_detail_line_nick).setOnClickListener(this);
        $(R.id.personnel_detail_line_login_name).setOnClickListener(this);
        $(R.id.personnel_detail_line_email).setOnClickListener(this);
        $(R.id.personnel_detail_line_remark).setOnClickListener(this);
    }

    /**
     * The editors write their result into UserBean, so the values are read again on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserBean user = UserBean.getInstance();
        String imgUrl = user.getImgUrl();
        // A null or empty url shows the bundled user image directly. Otherwise Picasso loads the
        // url and falls back to the same image if the load fails.
        if (TextUtils.isEmpty(imgUrl)) {
            imgIcon.setImageResource(R.mipmap.user);
        } else {
            Picasso.with(this).load(imgUrl).error(R.mipmap.user).into(imgIcon);
        }
        txtNick.setText(user.getName());
        txtLoginName.setText(user.getLoginName());
        txtMobile.setText(user.getMobile());
        txtEmail.setText(user.getEmail());
        txtRemark.setText(user.getRemark());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Both name rows open the same ModifyNameActivity and tell it which field to edit through
        // the "update_type" extra, either "nick" or "loginName".
        switch (v.getId()) {
            case R.id.personnel_detail_line_nick:
                intent = new Intent(this, ModifyNameActivity.class);
                intent.putExtra("update_type", "nick");
                break;
            case R.id.personnel_detail_line_login_name:
                intent = new Intent(this, ModifyNameActivity.class);
                intent.putExtra("update_type", "loginName");
                break;
            case R.id.personnel_detail_line_email:
                intent = new Intent(this, ModifyEmailActivity.class);
                break;
            // Only the remark row reaches default, so it opens the resume editor. A new row
            // registered in onCreate would also land here unless it gets its own case.
            default:
                intent = new Intent(this, ModifyIndividualResumeActivity.class);
                break;
        }
        startActivity(intent);
    }
}
