/*
 * Lazily builds one shared xUtils DbUtils for the database named kamo at version 1, with
 * transactions enabled, and hands back that same object on later calls.
 */
package com.draverel.owner.utils;

import com.draverel.owner.application.KamoApplication;
import com.lidroid.xutils.DbUtils;

public class DBUtils {
	private static DbUtils db = null;
	
	public static DbUtils newInstance(){
		 if(db == null){
			 DbUtils.DaoConfig cfg = new DbUtils.DaoConfig(KamoApplication.newInstance());
			 cfg.setDbName("kamo");
			 cfg.setDbVersion(1);
			 db = DbUtils.create(cfg);
			 db.configAllowTransaction(true);
			 return db;
		 }else{
			 return db;
		 }
	}
	
}
