/*
 * Plain holder for one user's account fields, created through a package-private constructor and
 * filled directly.
 */
package com.miderio.myndquest;

public class User {
    public long u_i_num;
    public String u_s_email;
    public String u_s_g_plus_id;
    public long ur_i_is_approved;
    public String u_s_username;
    public String u_ts_create_date;

    User() {
    }
}
