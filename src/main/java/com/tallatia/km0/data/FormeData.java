package com.tallatia.km0.data;

/**
 * Describes one entry, either a section or a tool, with its id, display order, icon path, name,
 * description and admin id, all held as settable fields.
 */
public class FormeData  {
    /**
     * setType stores any int; nothing here restricts type to these two codes.
     */
    public  static final int FORMETYPE=1;  //栏目
    public  static final int TOOLTYPE=2;   //工具


	private int fid; //以fid标记

    private int type;   //栏目或工具

    /**
     * post_if is a plain int with no range check.
     */
    private int post_if;


	private  String circle_name;


	private int show_order; //显示的位置

	private String access_path; //栏目的图标地址
	private String name;
	private String des;  //栏目或工具的描述
	private int admin_id;

	public int getFid() {
		return fid;
	}

	/**
	 * Returns pic_path, a field separate from access_path and declared further down; each has its
	 * own setter.
	 */
	public String getPic_path() {
		return pic_path;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	public int getAdmin_id() {
		return admin_id;
	}

	public int getShow_order() {
		return show_order;
	}

	public void setShow_order(int show_order) {
		this.show_order = show_order;
	}

	/**
	 * Declared after the methods that use it, which Java allows for fields.
	 */
	private String  pic_path;  
	
	
	public void setFid(int fid) {
		this.fid = fid;
	}
	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setAdmin_id(int admin_id) {
		this.admin_id = admin_id;
	}
	public String getCircle_name() {
		return circle_name;
	}
	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}
	public String getAccess_path() {
		return access_path;
	}
	public void setAccess_path(String access_path) {
		this.access_path = access_path;
	}


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPost_if() {
        return post_if;
    }

    public void setPost_if(int post_if) {
        this.post_if = post_if;
    }

}
