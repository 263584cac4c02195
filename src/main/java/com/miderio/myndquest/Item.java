package com.miderio.myndquest;

/**
 * These are a place's item and all associated values
 *
 */
public class Item
{
    /**
     * Gson fills these fields by name from the server's JSON, so renaming one stops it from being
     * populated.
     */
    public String i_s_name, ii_s_issue_id, u_s_username,
            p_s_city, p_s_admin_area, p_s_name;
    public long ii_i_num, i_i_num, ii_i_value, ip_unix_timestamp;
    public int ui_i_is_archived, ui_i_num;

    Item() {}
}
