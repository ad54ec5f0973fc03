/*
 * Picks baseUrl once, when the class is first loaded, from ForumDraftHelper.version. The values 0
 * and 1 each select a host, and any other value selects a third, so later changes to version have
 * no effect.
 */
package com.dratetia.libraries.clforum.api2;

import com.dratetia.libraries.clforum.ForumDraftHelper;

public class ApiConfig {
	
	static public String baseUrl;
	static {
		if(ForumDraftHelper.version == 0){
			baseUrl = "http://forum.example/";
		}else if(ForumDraftHelper.version == 1){
            baseUrl = "http://forum-pre.example/";
        }else{
            baseUrl = "http://forum-test.example/";
        }
	}
	
}
