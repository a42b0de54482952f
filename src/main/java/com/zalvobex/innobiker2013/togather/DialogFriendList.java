/*
 * A dialog that shows the dialog_fd_list layout with the given theme id and keeps its context.
 */
package com.zalvobex.innobiker2013.togather;

import android.app.Dialog;
import android.content.Context;

import com.zalvobex.innobiker2013.R;

public class DialogFriendList extends Dialog{

	Context context ;
	
	public DialogFriendList(Context context, int id) {
		super(context, id);
		this.context = context ;
		this.setContentView(R.layout.dialog_fd_list);
	}

	
}
