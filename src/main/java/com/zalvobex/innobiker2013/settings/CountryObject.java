package com.zalvobex.innobiker2013.settings;

/**
 * One place of a place list: its name and its id (the woeid).
 */
public class CountryObject {
	/**
	 * Both fields start empty, so the getters return null only after a setter was handed null.
	 */
	private String country_name = "";
	private String country_id = "";

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}
}
