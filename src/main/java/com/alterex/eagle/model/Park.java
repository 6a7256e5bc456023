/*
 * The interface extends Serializable, so an implementation can be passed as an Intent or Bundle
 * extra.
 */
package com.alterex.eagle.model;

import java.io.Serializable;

/**
 * 车场：纠错页只要它的名字（传进来的是 ParkBatt.ParkItem）
 */
public interface Park extends Serializable {

	String getParkName();
}
