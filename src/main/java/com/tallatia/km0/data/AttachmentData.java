/*
 * Holds one attachment's paths, size, title and upload state as plain fields with getters and
 * setters. IMAGE, POST and VIDEO are integer codes that no field here checks. The only setter with
 * a side effect is setUpload_temp_path, which writes upload_path as well.
 */
package com.tallatia.km0.data;

public class AttachmentData {
	public static final int IMAGE = 1;
	public static final int POST = 2;
	public static final int VIDEO = 3;
	

	
	private String access_path; // 完整的图片路径
	private String upload_path; // 网络端图片访问路径
	private String title;
	private int pid; //内链的目标帖
	private int rtype;
	private String rdes;
	
	
	private String vmpic;  //图片地址
	private int upload_temp_id;
	private String upload_temp_path; // 临时图片路径
	private int imgWidth;
	private int imgHeight;


	/**
	 * Starts false; only setUpload changes it.
	 */
	private boolean isUpload = false;

    private String litimg;
	
	
	

	public int getRtype() {
		return rtype;
	}

	public void setRtype(int rtype) {
		this.rtype = rtype;
	}

	public String getRdes() {
		return rdes;
	}

	public void setRdes(String rdes) {
		this.rdes = rdes;
	}

	public String getAccess_path() {
		return access_path;
	}

	public void setAccess_path(String access_path) {
		this.access_path = access_path;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpload_path() {

		return upload_path;
	}

	public void setUpload_path(String upload_path) {
		this.upload_path = upload_path;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public String getVmpic() {
		return vmpic;
	}

	public void setVmpic(String vmpic) {
		this.vmpic = vmpic;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getUpload_temp_path() {
		return upload_temp_path;
	}

	public void setUpload_temp_path(String upload_temp_path) {
		// upload_path is overwritten too, so getUpload_path returns the temporary path until
		// setUpload_path is called afterwards; calling setUpload_path first and this second leaves
		// upload_path equal to the temporary path.
		this.upload_path = upload_temp_path;
		this.upload_temp_path = upload_temp_path;
	}

	public int getUpload_temp_id() {
		return upload_temp_id;
	}

	public void setUpload_temp_id(int upload_temp_id) {
		this.upload_temp_id = upload_temp_id;
	}

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }
}
