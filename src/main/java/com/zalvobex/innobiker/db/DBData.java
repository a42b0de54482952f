/*
 * Holds a query result as a list of rows, each mapping column name to string value, and reads
 * single cells by row index and column name.
 */
package com.zalvobex.innobiker.db;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class DBData {
	final String tag="DBData";

	List<HashMap<String,String>> data;
	public void setData(List<HashMap<String,String>> data){
		this.data=data;
	}
	
	public String getData(int column,String key){
		if(data==null)Log.e(tag,"getData is null");
		return data.get(column).get(key);
	}
	public int getDataLength(){
		return data.size();		
	}
}
