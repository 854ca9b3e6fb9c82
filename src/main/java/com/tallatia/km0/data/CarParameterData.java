/*
 * Read-only holder of an example post's car specification as eleven text values. The getters
 * return each stored value unchanged. Nothing here converts units or fills a gap, so a field that
 * was never set reads as null.
 */
package com.tallatia.km0.data;

/**
 * The car of an example post. Every value is text; an empty one is not shown.
 */
public class CarParameterData {

	private String brand; //汽车品牌
	private String model; //汽车型号
	private String cc; //引擎排量
	private String turbo; //发动机
	private String gearbox; //变速箱类型
	private String drive; //驱动方式
	private String speed; //百米加速耗时
	private String power; //马力
	private String torque; //扭矩
	private String tyre; //轮胎直径
	private String fuel_consumption; //油耗

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getCc() {
		return cc;
	}

	public String getTurbo() {
		return turbo;
	}

	public String getGearbox() {
		return gearbox;
	}

	public String getDrive() {
		return drive;
	}

	public String getSpeed() {
		return speed;
	}

	public String getPower() {
		return power;
	}

	public String getTorque() {
		return torque;
	}

	public String getTyre() {
		return tyre;
	}

	public String getFuel_consumption() {
		return fuel_consumption;
	}
}
