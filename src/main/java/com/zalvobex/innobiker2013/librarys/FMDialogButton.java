/*
 * Bundles an int title id and a DialogInterface.OnClickListener, set by the constructor and kept
 * in public fields, to describe one dialog button.
 */
package com.zalvobex.innobiker2013.librarys;

import android.content.DialogInterface;

public class FMDialogButton
{
	public int titleId = 0;
	public DialogInterface.OnClickListener listener = null;

	public FMDialogButton(int _titleId, DialogInterface.OnClickListener _listener)
	{
		titleId = _titleId;
		listener = _listener;
	}
}
