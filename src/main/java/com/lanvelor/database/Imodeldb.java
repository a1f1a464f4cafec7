/*
 * Supplies a row's column values and target table for BookContentDB.Create.
 */
package com.lanvelor.database;

import android.content.ContentValues;

public interface Imodeldb {
	ContentValues GetValues();

	String GetTableName();
}
