/*
 * Plain record of a category's name, numeric id and description; CategoryAdapter reads all three.
 */
package com.miderio.myndquest;

public class Category {
	
	public String c_s_category;
	public long c_i_num;
	public String c_s_description;
	
}
