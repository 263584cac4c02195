/*
 * Holds a subcategory's number and name; toString yields the name.
 */
package com.miderio.myndquest;

public class SubCategory {
    public long sc_i_num;
    public String sc_s_subcategory;

    @Override
    public String toString() {
        return sc_s_subcategory;
    }
}
