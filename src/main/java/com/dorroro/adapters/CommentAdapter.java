/*
 * Binds each comment into a row with name, date and message, a reply button and a like button, and
 * nests a list of its answers. Both buttons use the two listeners passed in by the owner and carry
 * the row position as their tag, so one listener serves every row and reads the tag to find the
 * comment that was tapped.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.CommentBean;
import com.dorroro.views.AdapterListView;

import java.util.List;

public class CommentAdapter extends SelfBaseAdapter<CommentBean> {

    private View.OnClickListener mReplyToCommentListener;
    private View.OnClickListener mZanListener;

    public CommentAdapter(Context context, List<CommentBean> datas,View.OnClickListener replyListener,View.OnClickListener zanListener) {
        super(context, datas);
        mReplyToCommentListener = replyListener;
        mZanListener = zanListener;
    }

    @Override
    public void bindItemViewData(CommonViewHolder viewHolder, CommentBean data, int position) {

        TextView txtName = viewHolder.getView(R.id.fragment_course_list_item_comment_txt_name);
        TextView txtDate = viewHolder.getView(R.id.fragment_course_list_item_comment_txt_date);
        TextView txtComment = viewHolder.getView(R.id.fragment_course_list_item_comment_txt_comment);
        ImageView imgComment = viewHolder.getView(R.id.fragment_course_list_item_comment_txt_comment_action);
        ImageView imgZan = viewHolder.getView(R.id.fragment_course_list_item_comment_txt_zan_action);

        AdapterListView replyView = viewHolder.getView(R.id.fragment_course_list_item_comment_replys);

        txtName.setText(data.getNickName());
        txtDate.setText(data.getCreateDate());
        txtComment.setText(data.getMsg());

        //回复问题
        imgComment.setTag(position);
        imgComment.setOnClickListener(mReplyToCommentListener);

        //点赞
        if("0".equals(data.getIsPraise())){
            imgZan.setImageResource(R.mipmap.zan);
        }else if("1".equals(data.getIsPraise())){
            imgZan.setImageResource(R.mipmap.zan_on);
        }
        // The like icon set just above follows isPraise: "0" shows the plain icon and "1" the
        // highlighted one, while any other value keeps the icon the reused row already had.
        imgZan.setTag(position);
        imgZan.setOnClickListener(mZanListener);

        //回答列表
        CommentReplyAdapter replyAdapter = new CommentReplyAdapter(mContext, data.getList(),position);
        // A new CommentReplyAdapter is built on each bind, so the nested list always matches this
        // comment's answers even when the row view is reused; it also gets this row's position.
        replyView.setAdapter(replyAdapter);

    }

    @Override
    public int getItemLayoutId(int position) {
        return R.layout.fragment_course_comment_list_item;
    }

}
