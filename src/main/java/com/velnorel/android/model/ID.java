/*
 * Wraps a 40-character key that starts with a three-digit type code; newID builds one from a code
 * and a random UUID, while the String constructor, valueOf and isId accept or test existing keys.
 */
package com.velnorel.android.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * Id类,不定类型的主键类
 */
public final  class ID implements Serializable {
	private static final long serialVersionUID = -7605201976360085170L;

	/**
	 * Indexed by the digit count of the type code, giving the zeros that pad it to three digits;
	 * index 0 is never used.
	 */
	private final static String[] PREFIX_SPACE = new String[] {
			null, 
			"00",
			"0",
			""};
	
	/**
	 * 主键类型码
	 */
	private final int _typeCode;

	/**
	 * 主键的String值
	 */
	private final String _id;

	/**
	 * 根据typeCode创建一个新的id
	 * 
	 * @param typeCode
	 */
	public static ID newID(int typeCode) {
		if (typeCode < 0 || typeCode > 999) {
			throw new IllegalArgumentException("typeCode=" + typeCode);
		}
		String wrapNumber = String.valueOf(typeCode);
		// Example: typeCode 7 gives "007-" plus a 36-character UUID, 40 characters in all.
		return new ID(PREFIX_SPACE[wrapNumber.length()] + wrapNumber + "-" + UUID.randomUUID().toString());
	}

	/**
	 * 判断value是否是一个有效的id<br>
	 * 支持的类型有:{@link ID},{@link String}
	 * 
	 * @param value
	 */
	public static boolean isId(Object value) {
		boolean isId = false;
		if (value != null) {
			if (value instanceof ID) {
				isId = true;
			}
			else {
				try {
					// A wrong length or a non-numeric prefix both end up in the catch below, since
					// NumberFormatException is an IllegalArgumentException.
					new ID(value.toString());
					isId = true;
				}
				catch (IllegalArgumentException ex) {}
			}
		}
		return isId;
	}

	/**
	 * 将对象值转换成为一个{id}对象.<br>
	 * 支持类型:{@link ID}{@link String}
	 * 
	 * @param value
	 */
	public static ID valueOf(Object value) {
		if (value == null) {
			throw new IllegalArgumentException("id could't be null");
		}
		if (value instanceof ID)
			return (ID) value;
		return new ID(value.toString());
	}

	/**
	 * 根据id创建一个新的ID对象
	 * 
	 * @param uid
	 */
	public ID(String uid) {
		if (uid == null) {
			throw new NullPointerException("Id的值不能为空。");
		}
		// Counts bytes in the default charset, not characters.
		if (uid.getBytes().length != 40) {
			throw new IllegalArgumentException("Id值的长度错误。[ id: " + uid + ", length:" + uid.length() + "]");
		}
		this._typeCode = Integer.valueOf(uid.substring(0, 3));
		this._id = uid;
	}

	/**
	 * 取得
	 * 主键的类型码
	 */
	public int getTypeCode() {
		return this._typeCode;
	}

	@Override
	public String toString() {
		return this._id;
	}

	/**
	 * 主键的hash值
	 */
	@Override
	public int hashCode() {
		return this._id.hashCode();
	}

	/**
	 * 比较主键值<br>
	 * 支持类型:{@link String}{@link ID}
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (obj instanceof String) {
			// A String with the same text is equal, consistent with hashCode using _id.
			return this._id.equals((String) obj);
		}
		else if (obj instanceof ID) {
			return ((ID) obj)._id.equals(this._id);
		}
		return false;
	}

}
