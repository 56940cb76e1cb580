/*
 * Holds one camera's ID, name, user, password and status; only setters are present.
 */
package object.p2pipcam.bean;

/**
 * The parameters of one camera in a camera list.
 */
public class CameraParamsBean {
	private String did;
	private String name;
	private String user;
	private String pwd;
	private int status;

	public void setDid(String did) {
		this.did = did;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
