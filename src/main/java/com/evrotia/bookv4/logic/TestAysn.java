/*
 * Subclasses NetUtil with a constructor, parameter hook and result hook that each only pass
 * through to NetUtil.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

import com.evrotia.bookv4.api.NetUtil;

import java.util.Map;

public class TestAysn extends NetUtil {

	public TestAysn(Context c, String url,Object methodObj) {
		super(c,url,methodObj);
	}

	@Override
	protected void setParam(Map<String, Object> map) {
		super.setParam(map);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
}
