/*
 * Plain record for one place, filled by Gson from the location list JSON by matching field names;
 * the fragment and adapter read and change its public fields directly.
 */
package com.miderio.myndquest;

public class Place {
	public long p_i_num;
	public long p_i_c_num;
	public long p_i_creator_user;
	public long p_unix_timestamp;
	public int p_i_hit_points;
	public String p_s_name;
	public String p_i_longitude;
	public String p_i_latitude;
	public String p_s_city;
	public String p_s_admin_area;
	public String c_s_category;
	public String sc_s_subcategory;
	public double distance;
	public long u_i_num;
	public String u_s_username;
	public String e_s_event;
	public long ci_unix_timestamp;
	public int up_i_e_num;
	
	// Empty constructor for gson in NearLocationsTask
	Place() {}
}
