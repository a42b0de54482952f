/*
 * Keeps one shared list adapter in one of two modes: friends from a JSON array, each row showing a
 * name and a picture downloaded through CallAPI, or device contacts read from email data, each row
 * showing a name and an address. All rows are built up front into itemView, and isChoose holds
 * each row's selection flag by stored index. showMatchFriends records rows whose name lacks a
 * search string in hiddenPositions, and getView and setItemClickPosition map on-screen positions
 * past those rows with storedIndex. Selections come back as comma-joined strings from
 * getFBInviteId or getFriendInvitedEmail.
 */
package com.zalvobex.innobiker2013.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends BaseAdapter {

	Activity activity;
	JSONArray jArray;
	boolean[] isChoose;
	View[] itemView;
	int checked_cnt;
	/**
	 * Stored indices of rows hidden by the last search, added in ascending order, which
	 * storedIndex relies on.
	 */
	ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();
    /**
     * Built only by the first getInstance call, so later calls ignore their arguments until
     * removeInstance clears it.
     */
    static FriendsAdapter instance = null;
	/**
	 * Phone.NUMBER is the same generic data column that getSIMContacts reads as Phone.DATA1, which
	 * holds the address on email rows.
	 */
	private final String[] PROJECTION = new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
	private ArrayList<String> nameList;
	private ArrayList<String> phoneList;
	private ArrayList<String> emailList;

	private FriendsAdapter(Activity activity, JSONArray jArray) {
		this.activity = activity;
		this.jArray = jArray;
		isChoose = new boolean[jArray.length()];
		System.out.println("caca jArray:" + jArray);
		itemView = new View[jArray.length()];
		for (int i = 0; i < jArray.length(); i++) {
			try {
				// A friend whose object, "name" or "id" cannot be read keeps a null slot.
				makeItemView(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private FriendsAdapter(Activity activity){
		System.out.println("caca email adapter");
		this.activity = activity;
		// Must run first, because the arrays below are sized from emailList.
		getSIMContacts();
		isChoose = new boolean[emailList.size()];
		itemView = new View[emailList.size()];
		for (int i = 0; i < emailList.size(); i++) {
				makeEmailItemView(i);
		}
	}
	
	public static FriendsAdapter getInstance(Activity activity, JSONArray jArray){
		if(instance == null){
			instance = new FriendsAdapter(activity, jArray);
		}
		return instance;
	}
	
	public static FriendsAdapter getInstance(Activity activity){
		if(instance == null){
			instance = new FriendsAdapter(activity);
		}
		return instance;
	}
	
	public static FriendsAdapter getInstance(){
		return instance;
	}

	/**
	 * Matches against the text shown in each row as a case-sensitive substring; an empty match
	 * hides nothing.
	 */
	public void showMatchFriends(String match) {
		int index = 0;
		hiddenPositions.clear();
		for (View view : itemView) {
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			String name = tv_name.getText().toString();
			if (name.indexOf(match) == -1) {
				hiddenPositions.add(index);
			}
			index++;
		}
		notifyDataSetChanged();
	}

	/**
	 * Flips both the choice flag and the check mark of the row shown at the given list position
	 * (hidden rows skipped, as getView does); checked_cnt follows the check mark's visibility, so
	 * the two stay in step only while the row is on screen.
	 */
	public void setItemClickPosition(int position) {
		position = storedIndex(position);
		ImageView imagok = (ImageView) itemView[position].findViewById(R.id.img_ok);
		isChoose[position] = !isChoose[position];
		if (imagok.isShown()) {
			checked_cnt--;
			imagok.setVisibility(View.GONE);
		} else {
			checked_cnt++;
			imagok.setVisibility(View.VISIBLE);
		}
	}
	
	private void makeEmailItemView(int index) {
		View cell = activity.getLayoutInflater().inflate(R.layout.cell_friends, null);
		TextView tv_name = (TextView) cell.findViewById(R.id.tv_name);
		TextView tv_mail = (TextView) cell.findViewById(R.id.tv_mail);
		ImageView img_ok = (ImageView) cell.findViewById(R.id.img_ok);
		// Restores the check mark from the flag, so rows rebuilt by setFriendEmail keep their
		// selection.
		if (isChoose[index]) {
			img_ok.setVisibility(View.VISIBLE);
		}
		tv_name.setText(nameList.get(index));
		tv_mail.setText(emailList.get(index));
		tv_mail.setVisibility(View.VISIBLE);
		itemView[index] = cell;	
	}
	
	private void makeItemView(final int i) throws JSONException {
		final JSONObject friend = jArray.getJSONObject(i);
		View cell = activity.getLayoutInflater().inflate(R.layout.cell_friends, null);
		TextView tv_name = (TextView) cell.findViewById(R.id.tv_name);
		final ImageView img_photo = (ImageView) cell.findViewById(R.id.img_photo);

		tv_name.setText(friend.getString("name"));

		CallAPI api = new CallAPI(activity);
		api.setOnFileDownloaded(new CallAPI.OnFileDownloaded() {

			@Override
			public void doFileDownloadedTinghs(File file) {
				img_photo.setImageURI(Uri.fromFile(file));
			}
		});
		// The picture URL is built from the friend's "id"; CallAPI hands the downloaded file to
		// the callback above, which shows it in img_photo.
		api.downloadFile(String.format("http://graph.facebook.com/%s/picture", friend.getString("id")));
		itemView[i] = cell;
	}

	public String getFBInviteId() {

		String _ids = "";

		if (jArray != null) {
			for (int i = 0; i < jArray.length(); i++) {
				try {
					JSONObject friend = jArray.getJSONObject(i);
					if (isChoose[i]) {
						_ids += friend.getString("id") + ",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Drops the trailing comma, so selected ids "a" and "c" become "a,c"; no selection
			// gives "".
			_ids = (_ids.equals("")) ? "" : _ids.substring(0, _ids.length() - 1);
		}

		return _ids;
	}
	
	public String getFriendInvitedEmail(){
		
		String _ids = "";
		
		if(emailList != null){
			for(int i = 0; i < emailList.size(); i++){
				if(isChoose[i]){
					_ids += emailList.get(i) + ",";
				}
			}
		}
		// Same joining as getFBInviteId; in JSON mode emailList is null and the result is "".
		_ids = (_ids.equals("")) ? "" : _ids.substring(0, _ids.length() - 1);
		return _ids;
	}
	
	public void clearHiddenRecord() {
		hiddenPositions.clear();
	}
	
	public void getSIMContacts() {
		nameList = new ArrayList<String>();
		phoneList = new ArrayList<String>();
		emailList = new ArrayList<String>();
		ContentResolver cr = activity.getContentResolver();
		// Each row of the Email content URI is one stored address, so a contact with two addresses
		// appears twice.
		Cursor cursor = cr.query(Email.CONTENT_URI,this.PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                final int idIndex;
                final int nameIndex;
                final int emailIndex;
                idIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                emailIndex = cursor.getColumnIndex(Phone.DATA1);
                
                String name = null;
                String email = null;
                while (cursor.moveToNext()) {
                    cursor.getLong(idIndex);
                    name = cursor.getString(nameIndex);
                    email = cursor.getString(emailIndex);
                    this.nameList.add(name);
                    this.emailList.add(email);
                }
            } finally {
                cursor.close();
            }
        }
	}
	
	/**
	 * Inserts a typed address at the top as a selected row with an empty name, shifts every
	 * earlier flag down one and rebuilds all rows; checked_cnt rises by one to count it.
	 */
	public void setFriendEmail(String email){
		System.out.println("caca setFriendEmail :" + email);
		this.nameList.add(0, "");
		this.emailList.add(0,email);
		boolean[] tmp_isChoose = this.isChoose;
		this.isChoose = new boolean[emailList.size()];
		this.itemView = new View[emailList.size()];
		this.isChoose[0] = true;
		for(int i = 1; i < emailList.size(); i++){
			this.isChoose[i] = tmp_isChoose[i-1];
		}
		for (int i = 0; i < emailList.size(); i++) {
			makeEmailItemView(i);
		}
		this.checked_cnt++;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (this.jArray != null) ? this.jArray.length() - hiddenPositions.size() : this.emailList.size() - hiddenPositions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return itemView[storedIndex(position)];
	}

	/**
	 * Steps over each hidden index at or before the running position: with hidden [1, 3], position
	 * 2 becomes 3 after index 1 and 4 after index 3, the third visible row.
	 */
	private int storedIndex(int position) {
		for(Integer hiddenIndex : hiddenPositions){
			if(hiddenIndex <= position)
				position++;
		}
		return position;
	}

	public int getCheckedCnt() {
		return checked_cnt;
	}
	
	public void removeInstance(){
		instance = null;
	}
}
