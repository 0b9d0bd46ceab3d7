/*
 * Result of every job: ret for success, msg with "code:N" text on failure, and obj holding the
 * job's data.
 */
package cc.makepower.blesdk.bean;

public class ResultBean {

	private boolean ret;
	private String msg;
	private Object obj;

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
