/*
 * Empty Serializable base type, letting subclasses such as CarInfo serialize.
 */
package com.soltaren.model;

import java.io.Serializable;

/**	
 * 数据包
 *
 */
public class DataPacket implements Serializable {

	private static final long serialVersionUID = -7060210544600464481L;

}
