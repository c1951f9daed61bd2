/*
 * Binds each answer under a comment into a row of speaker label and answer text, keeping the
 * parent comment's position in mParentPosition.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.AnswerBean;

import java.util.List;

public class CommentReplyAdapter extends SelfBaseAdapter<AnswerBean> {

    private int mParentPosition;

    public CommentReplyAdapter(Context context, List<AnswerBean> datas, int parentPosition) {
        super(context, datas);
        mParentPosition = parentPosition;
    }

    @Override
    public void bindItemViewData(CommonViewHolder viewHolder, AnswerBean data, int position) {
        TextView replyName = viewHolder.getView(R.id.comment_list_child_item_txt_name);
        TextView replyContent = viewHolder.getView(R.id.comment_list_child_item_txt_content);

        // Answer type "1" is labelled as an official reply, "2" with the answering user's name,
        // and any other value, null included, as an administrator reply.
        if("1".equals(data.getAnswerType())){
            replyName.setText("官方回复：");
        }else {
            if("2".equals(data.getAnswerType())){
                // With answerUser "A" the label reads "A回复：".
                replyName.setText(data.getAnswerUser()+"回复：");
            }else {
                replyName.setText("管理员回复：");
            }
        }

        replyContent.setText(data.getAnswerMsg());

    }

    @Override
    public int getItemLayoutId(int position) {
        return R.layout.comment_list_child_list_item;
    }
}
