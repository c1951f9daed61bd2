/*
 * Extends BaseProtocal without a type argument; protocalUrl and processJson both return null for
 * any input.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;

/**
 *  供应链策划的协议
 *
 */
public class PlanProtocol extends BaseProtocal {

	public PlanProtocol(Context context) {
		super(context);
	}

	@Override
	public String protocalUrl() {
		return null;
	}

	@Override
	public Object processJson(String jsonString) {
		return null;
	}

}
