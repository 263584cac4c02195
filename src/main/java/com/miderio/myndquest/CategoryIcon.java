/*
 * Maps a numeric category id to the drawable used as its icon, with the launcher icon as the
 * fallback. The checks run in order and the first match wins. Ids 13, 14, 24 and 25 have no
 * branch, nor do zero, negative numbers or anything above 29, so all of them get the fallback.
 */
package com.miderio.myndquest;

public class CategoryIcon {


	public static int GetImage(long catId) {

		int cat_icon;
		
			// Example: catId 9 stops at the dining branch, while catId 14 skips every test and
			// ends in the final else.
			if (catId==1){
				cat_icon = R.drawable.ic_cat_commercial;
			} else if (catId==2){
				cat_icon = R.drawable.ic_cat_resedential;
			} else if (catId==3){
				cat_icon = R.drawable.ic_cat_social_service;
			} else if (catId==4){
				cat_icon = R.drawable.ic_cat_travel;
			} else if (catId==5){
				cat_icon = R.drawable.ic_cat_industrial;
			} else if (catId==6){
				cat_icon = R.drawable.ic_cat_landmark;
			} else if (catId==7){
				cat_icon = R.drawable.ic_cat_park;
			} else if (catId==8){
				cat_icon = R.drawable.ic_cat_place_of_worship;
			} else if (catId==9){
				cat_icon = R.drawable.ic_cat_dining;
			}  else if (catId==10){
				cat_icon = R.drawable.ic_cat_government;
			}  else if (catId==11){
				cat_icon = R.drawable.ic_cat_finance;
			}  else if (catId==12){
				cat_icon = R.drawable.ic_cat_outdoors;
			}  else if (catId==15){
				cat_icon = R.drawable.ic_cat_entertainment;
			}  else if (catId==16){
				cat_icon = R.drawable.ic_cat_airport;
			}  else if (catId==17){
				cat_icon = R.drawable.ic_cat_education;
			}  else if (catId==18){
				cat_icon = R.drawable.ic_cat_lodging;
			}  else if (catId==19){
				cat_icon = R.drawable.ic_cat_auto;
			}  else if (catId==20){
				cat_icon = R.drawable.ic_cat_fuel;
			}  else if (catId==21){
				cat_icon = R.drawable.ic_cat_tourist;
			}  else if (catId==22){
				cat_icon = R.drawable.ic_cat_structure;
			}  else if (catId==23){
				cat_icon = R.drawable.ic_cat_learning_center;
			}  else if (catId==26){
				cat_icon = R.drawable.ic_cat_shopping;
			}  else if (catId==27){
				cat_icon = R.drawable.ic_cat_bodies_of_water;
			}  else if (catId==28){
				cat_icon = R.drawable.ic_cat_athletics;
			}  else if (catId==29){
				cat_icon = R.drawable.ic_cat_agriculture;
			} else{
				cat_icon = R.drawable.ic_launcher;
			}
	
		return cat_icon;
	}
		
}
