/*
 * Base for course requests that share one server status table. mapStatus sorts a raw code into
 * group 1 to 4, and isStatusOk accepts groups 1 and 4. Subclasses call mapStatus in checkResponse
 * before reading isStatusOk.
 */
package com.belrefen.course.api;

import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.HttpTask;

public abstract class CourseRequest extends HttpTask {

	/**
	 * 状态码映射后的结果，1 和 4 视为成功
	 */
	public int type;

	public String retMsg;

	public CourseRequest(BackListener l, short taskId) {
		super(l, taskId);
	}

	/**
	 * For example, 1101 gives 4 and an unlisted code such as 7 gives 3.
	 */
	protected final void mapStatus(int type) {
		switch (type) {
			case 100:
			case 1100:
			case 2100:
			case 2200:
			case 2300:
				this.type = 1;
				break;

			case 104:
			case 105:
			case 999:
				this.type = 2;
				break;

			case 1101:
			case 2101:
			case 2301:
				this.type = 4;
				break;

			default:
				this.type = 3;
				break;
		}
	}

	public final boolean isStatusOk() {
		return type == 1 || type == 4;
	}

}
