package com.tallatia.km0.data;

import java.util.ArrayList;

/**
 * Holds one post as mutable fields: author, section, title and text, counters, attachments, parts,
 * parameters and contact details. Most fields have a plain getter and setter. Codes for post type,
 * pinning and featured state are constants with static getters. getCtime returns the stored time
 * scaled by 1000, while every other getter returns its field as stored.
 */
public class PostItemData {

    /**
     * No setter checks its value against these codes; setType, setStickoff and setEssenceoff store
     * any int.
     */
    public static final int NORMAL_POST =1;
    public static final int EXAMPLE_POST =2;

    public static final int SETTOP =1;
    public static final int NOTSETTOP=0;

    public static final int CHOSEN =1;
    public static final int NOTCHOSEN=0;


    private int pid;

	private int uid;

	private int fid;

	private String head_icon;

	private String nickname;

	private String fname;

	private String des;

	private String title;
	
	private String content;

	private int stickoff;

	private int essenceoff;

	private int favortimes;

	private int commenttimes;

    private int scantimes;

    private int type;


	/**
	 * attatchs and parts are stored by reference and are null until set; their getters return the
	 * same list object.
	 */
	private ArrayList<AttachmentData> attatchs;
	
	private long ctime;
	
	private int attent_if;
	
	private int favor_if = 0;
	
	private int collect_if;
	
	/**
	 * date is a String held as given, independent of ctime.
	 */
	private String date;

    private ArrayList<PartData> parts;

    /**
     * A single object reference, null until setParameters is called.
     */
    private CarParameterData parameters;

    /**
     * productnum and production_num are separate fields, each with its own getter and setter.
     */
    private int productnum;
    private int production_num;

    /**
     * refer_cost starts at -1 rather than 0, so an untouched object can be told apart from one
     * given a cost of 0.
     */
    private int refer_cost=-1;
   	private  String address;

    private String occupation;

	private String mobile;

	private String city;

    public void setFid(int fid) {
		this.fid = fid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setHead_icon(String head_icon) {
		this.head_icon = head_icon;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setFavortimes(int favortimes) {
		this.favortimes = favortimes;
	}
	public void setCommenttimes(int commenttimes) {
		this.commenttimes = commenttimes;
	}
	public void setAttatchs(ArrayList<AttachmentData> attatchs) {
		this.attatchs = attatchs;
	}
	/**
	 * Stores the value unchanged; getCtime multiplies it, so setCtime(1700) followed by getCtime()
	 * gives 1700000.
	 */
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public void setFavor_if(int favor_if) {
		this.favor_if = favor_if;
	}


	public int getPid() {
		return pid;
	}
	public int getFid() {
		return fid;
	}
    public int getUid() {
		return uid;
	}
	public String getHead_icon() {
		return head_icon;
	}
	public String getNickname() {
		return nickname;
	}
	public String getDes() {
		return des;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	

	public int getEssenceoff() {
		return essenceoff;
	}

	public int getStickoff() {
		return stickoff;
	}

	public int getFavortimes() {
		return favortimes;
	}
	public int getCommenttimes() {
		return commenttimes;
	}
	public ArrayList<AttachmentData> getAttatchs() {
		return attatchs;
	}
	public long getCtime() {
		// The multiplication is done in long, so stored values up to about 9.2e15 scale without
		// overflow.
		return ctime*1000;
	}
	/**
	 * isAttent_if, isFavor_if and isCollect_if return the same fields as getAttent_if, getFavor_if
	 * and getCollect_if, as ints rather than booleans.
	 */
	public int isAttent_if() {
		return attent_if;
	}

    public String getFname() {
		return fname;
	}

	public int isFavor_if() {
		return favor_if;
	}

	public int isCollect_if() {
		return collect_if;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
	public void setAttent_if(int attent_if) {
		this.attent_if = attent_if;
	}
	public void setCollect_if(int collect_if) {
		this.collect_if = collect_if;
	}
	public void setEssenceoff(int essenceoff) {
		this.essenceoff = essenceoff;
	}
	public void setStickoff(int stickoff) {
		this.stickoff = stickoff;
	}

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProductnum() {
        return productnum;
    }

    public void setProductnum(int productnum) {
        this.productnum = productnum;
    }

    public int getRefer_cost() {
        return refer_cost;
    }

    public void setRefer_cost(int refer_cost) {
        this.refer_cost = refer_cost;
    }

    public int getScantimes() {
        return scantimes;
    }

    public void setScantimes(int scantimes) {
        this.scantimes = scantimes;
    }

    public ArrayList<PartData> getParts() {
        return parts;
    }

    public void setParts(ArrayList<PartData> parts) {
        this.parts = parts;
    }

    public CarParameterData getParameters() {

        return parameters;
    }

    public void setParameters(CarParameterData parameters) {
        this.parameters = parameters;
    }

    /**
     * These static accessors return the constants above, the same value as reading the field
     * directly.
     */
    public static int getChosen() {
        return CHOSEN;
    }

    public static int getSettop() {
        return SETTOP;
    }

    public static int getNotchosen() {
        return NOTCHOSEN;
    }

    public static int getNotsettop() {
        return NOTSETTOP;
    }

    public static int getNormalPost() {
        return NORMAL_POST;
    }

    public static int getExamplePost() {
        return EXAMPLE_POST;
    }

    public int getAttent_if() {
        return attent_if;
    }

    public int getFavor_if() {
        return favor_if;
    }

    public int getCollect_if() {
        return collect_if;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getProduction_num() {
        return production_num;
    }

    public void setProduction_num(int production_num) {
        this.production_num = production_num;
    }

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
