/*
 * Binds a list of file names: each row shows the name, and its icon is picked from the text after
 * the last dot, video for mp3 and document for txt.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;

public class FileListAdapter extends AbsAdapter<String>
{

	public FileListAdapter(Context context,int res)
	{
		super(context,res);
	}
	@Override
	public void bindDatas(ViewHolder holder, String item, int position)
	{
		TextView txt = (TextView) holder
				.getView(R.id.download_activity_download_list_item_txt_name);
		txt.setText(item);

		String ext=item.substring(item.lastIndexOf(".") + 1, item.length());

		ImageView img = (ImageView) holder
				.getView(R.id.download_activity_download_list_item_img_category);
		
		// Other extensions leave the icon unset, as do names with no dot, since lastIndexOf gives
		// -1 and ext becomes the whole name.
		if("mp3".equals(ext)){
			img.setImageResource(R.mipmap.video);
		}else if("txt".equals(ext)){
			img.setImageResource(R.mipmap.document);
		}
	}
}
