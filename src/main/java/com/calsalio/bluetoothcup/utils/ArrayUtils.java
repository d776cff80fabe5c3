/*
 * Provides combineDrinkArr, which hands back a new, empty DrinkModel list for any input.
 */
package com.calsalio.bluetoothcup.utils;

import com.calsalio.app.model.DrinkModel;

import java.util.ArrayList;

public class ArrayUtils {
	public ArrayList<DrinkModel> combineDrinkArr(ArrayList<DrinkModel> sourceData){
		return new ArrayList<DrinkModel>();
	}
}
